/*
 * Wraps each chunk of received bytes in a DataInfo marked as type 1 and queues it on the
 * DataHandler it was built with; a missing send handler on the device is logged but does not stop
 * the queueing.
 */
package com.xiaomi.aivsbluetoothsdk.protocol;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class RecvDataParser implements CommonUtil.AddDataToParse {
    final DataHandler handler;

    RecvDataParser(DataHandler dataHandler) {
        this.handler = dataHandler;
    }

    /**
     * Calls getSendDataHandler on deviceInfo, so deviceInfo must not be null; apart from that
     * check, only the bytes are used.
     */
    public void addData(BluetoothDeviceInfo deviceInfo, byte[] data) {
        DataInfo dataInfo = new DataInfo();
        dataInfo.setType(1);
        dataInfo.setRecvData(data);
        // A missing send handler is only logged; the data is still queued below.
        if (deviceInfo.getSendDataHandler() == null) {
            XLog.e(DataHandler.getTag(), "ERROR !!!! no data handler !!!! ");
        }
        this.handler.addRecvData(dataInfo);
    }
}
