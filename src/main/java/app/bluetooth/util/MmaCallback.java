/*
 * Declares the events MmaCommandTools2 passes on to its owner, such as battery, version, ANC, mode
 * responses, run info and target info. Each MmaCommandTools2 keeps the instance given to its
 * constructor, and classes in this package reach it through the static getCallback.
 * AncLevelCallback, AncModeCallback, DeviceConfigCallback2 and FunKeyMapCallback never call it
 * directly; the ANC handlers on failure and the key-map handler on success send a new run-info
 * query instead.
 */
package app.bluetooth.util;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReportDeviceStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;

/**
 * Listener supplied to MmaCommandTools2. RunInfoCallback and TargetInfoCallback call onRunInfo and
 * onTargetInfo with the device the query was sent to, and only when the response carries raw data.
 */
public interface MmaCallback {
    void onAncLevelReport(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void onAncStatus(BluetoothDeviceExt bluetoothDeviceExt, int i);

    void onBatteryInfo(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void onConnectionState(BluetoothDeviceExt bluetoothDeviceExt);

    /**
     * The only method here that takes the platform BluetoothDevice instead of BluetoothDeviceExt.
     */
    void onDeviceBonded(BluetoothDevice bluetoothDevice);

    void onDeviceName(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void onDeviceStatusReport(ReportDeviceStatusParam reportDeviceStatusParam, BluetoothDeviceExt bluetoothDeviceExt);

    /**
     * The only method with no device argument.
     */
    void onEvent(int i, Object obj, Object obj2);

    void onFirmwareVersion(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void onHardwareVersion(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void onMacAddress(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void onModelName(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void onRawData(byte[] bArr, BluetoothDeviceExt bluetoothDeviceExt);

    /**
     * Not called when the query fails, because RunInfoCallback only logs errors.
     */
    void onRunInfo(GetDeviceRunInfoResponse getDeviceRunInfoResponse, BluetoothDeviceExt bluetoothDeviceExt);

    void onSerialNumber(String str, BluetoothDeviceExt bluetoothDeviceExt);

    /**
     * Follows queryTargetInfo, which sends command type 2 with a null parameter. If the engine or
     * the device is null, that method sends nothing and logs nothing, so this is not called.
     */
    void onTargetInfo(GetTargetInfoResponse getTargetInfoResponse, BluetoothDeviceExt bluetoothDeviceExt);

    void responseAudioMode(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void responseKeyMode(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void responseAutoAskMode(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void responseMultiConnectMode(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void responseANCListMode(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void responseAncLevelMode(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void responseAncWindNoiseLevel(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void responseVirtualSurroundSound(String str, BluetoothDeviceExt bluetoothDeviceExt);

    void commonCommad(int i, String str, BluetoothDeviceExt bluetoothDeviceExt);
}
