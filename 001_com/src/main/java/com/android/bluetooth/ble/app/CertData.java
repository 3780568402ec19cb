package com.android.bluetooth.ble.app;

/**
 * Certificate, key and signature bytes start null, and verified starts false, until assigned.
 */
class CertData {
   final MiuiAppCertUtil certUtil;
   byte[] certData;
   byte[] keyData;
   byte[] sigData;
   boolean verified;


   CertData(MiuiAppCertUtil util) {
      this.certUtil = util;
   }
}
