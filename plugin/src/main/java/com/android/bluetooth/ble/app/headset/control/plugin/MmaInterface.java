/*
 * Defines the callbacks a headset-control implementer receives: connection lifecycle events,
 * generic commands keyed by an int what code, and one response per headset setting. Apart from
 * connectFailed, every device-specific callback carries the BluetoothDeviceExt it concerns, so a
 * single implementer can tell several headsets apart.
 */
package com.android.bluetooth.ble.app.headset.control.plugin;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReportDeviceStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.response.OneMoreGetDeviceInfoResponse;

public interface MmaInterface {
    void connected(BluetoothDeviceExt mBluetoothDeviceExt);
    /**
     * Despite the parameter name, this callback receives a plain BluetoothDevice rather than a
     * BluetoothDeviceExt, so implementers must not assume the extended type here.
     */
    void connectFailed(BluetoothDevice mBluetoothDeviceExt);
    void disconnected(BluetoothDeviceExt mBluetoothDeviceExt);

    /**
     * The four overloads share the what code and differ only in payload shape: two objects, a byte
     * array plus an extra object, an int argument plus an object, or a single object.
     */
    void commonCommad(int what, Object obj, Object objExt);
    void commonCommad(int what, byte[] objArray, Object objExt);
    void commonCommad(int what, int arg1, Object obj);
    void commonCommad(int what, Object obj);

    void runningInfoUpdateAnc(int mAncMode, BluetoothDeviceExt mBluetoothDeviceExt);
    void setMMAConnectedStatus(BluetoothDeviceExt mBluetoothDeviceExt, int state);
    void getRunInfoResponse(GetDeviceRunInfoResponse response, BluetoothDeviceExt mBluetoothDeviceExt);

    void notifyDeviceConfig(byte[] changedParams, BluetoothDeviceExt mBluetoothDeviceExt);
    /**
     * Each response callback hands the setting over as a String; the interface fixes no format for
     * that string, so parsing it is up to the implementer.
     */
    void responseANCListMode(String value, BluetoothDeviceExt mBluetoothDeviceExt);
    void responseAudioMode(String value, BluetoothDeviceExt mBluetoothDeviceExt);
    void responseVirtualSurroundSound(String value, BluetoothDeviceExt mBluetoothDeviceExt);
    void responseAutoAskMode(String value, BluetoothDeviceExt mBluetoothDeviceExt);
    void responseKeyMode(String value, BluetoothDeviceExt mBluetoothDeviceExt);
    void responseMultiConnectMode(String value, BluetoothDeviceExt mBluetoothDeviceExt);
    void responseAncLevelMode(String value, BluetoothDeviceExt mBluetoothDeviceExt);
    void responseAncWindNoiseLevel(String value, BluetoothDeviceExt mBluetoothDeviceExt);
    void reportDeviceStatusResponse(ReportDeviceStatusParam response, BluetoothDeviceExt mBluetoothDeviceExt);

    void getOnemoreConfigure(OneMoreGetDeviceInfoResponse response, BluetoothDeviceExt mBluetoothDeviceExt);
    void getTargetInfoResponse(GetTargetInfoResponse response, BluetoothDeviceExt mBluetoothDeviceExt);
}
