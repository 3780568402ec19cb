/*
 * Holder of three raw byte arrays plus its manager; the arrays stay null until assigned.
 */
package com.android.bluetooth.ble.app;

class MiuiForXiaoAiData{
    final MiuiForXiaoAiManager manager;
    byte[] manufacturerData;
    byte[] advertiseData;
    byte[] serviceData;

    MiuiForXiaoAiData(MiuiForXiaoAiManager manager) {
        this.manager = manager;
    }
}
