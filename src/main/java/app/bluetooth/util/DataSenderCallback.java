/*
 * Passes each outgoing command buffer from the SDK's send hook to the MMA service singleton for
 * the given device, always with a key of 1.
 */
package app.bluetooth.util;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.bluetooth.mma.MiuiMMAService;

class DataSenderCallback implements CommonUtil.sendAndReceiverTools {
    final MmaCommandTools2 tools;

    DataSenderCallback(MmaCommandTools2 tools) {
        this.tools = tools;
    }

    @Override
    public void sendData(BluetoothDevice device, byte[] data, int key) {
        MiuiMMAService.getInstance().sendData(device, data, 1);
        Log.e("MmaCommandTools", "send data succeed");
    }
}
