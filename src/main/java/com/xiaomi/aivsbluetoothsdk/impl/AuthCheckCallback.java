/*
 * Checks a device's auth check reply against the bytes the caller expected. A reply only counts
 * while the device is at auth stage 0. A matching result moves the stage to 1, and every stage-0
 * reply hands its outcome to BluetoothAuth.dispatchAuthCalcResult. A mismatch, or a reply of
 * another command type, then also calls authDeviceFailed. An error reply skips the dispatch and
 * calls authDeviceFailed directly.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthCheckCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.AuthCheckResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.Arrays;

class AuthCheckCallback implements CommandCallback<CommandBase> {

    final BluetoothAuth auth;
    final BluetoothDeviceInfo deviceInfo;
    /**
     * Compared as a whole with Arrays.equals, which is true only for equal length and contents, or
     * when both are null.
     */
    final byte[] expectedResult;


     AuthCheckCallback(BluetoothAuth auth, BluetoothDeviceInfo deviceInfo, byte[] expectedResult) {
        this.auth = auth;
        this.deviceInfo = deviceInfo;
        this.expectedResult = expectedResult;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt device, CommandBase commandBase) {
        // Only stage 0 is handled. A reply arriving in any other stage, such as after a success
        // has already set it to 1, is logged and otherwise ignored.
        if (deviceInfo.getAuthStage() == 0) {
            boolean authSuccess = false;
            // A reply of any other type leaves authSuccess false, so it counts as a failed check.
            if (commandBase instanceof AuthCheckCmd) {
                byte[] retResult = ((AuthCheckResponse) ((AuthCheckCmd) commandBase).getResponse()).getResult();
                authSuccess = Arrays.equals(expectedResult, retResult);
                if (authSuccess) {
                    XLog.d("BluetoothAuth", "startAuth: ---AUTH_STAGE_TARGET--- >>> authSuccess");
                    deviceInfo.setAuthStage(1);
                } else
                    XLog.d("BluetoothAuth", "startAuth: ---AUTH_STAGE_TARGET--- >>> result:" + CHexConver.byte2HexStr(retResult, retResult.length));
            }

            // This runs before the failure path, so the dispatch sees the outcome even when the
            // device is failed just after.
            BluetoothAuth.dispatchAuthCalcResult(auth,deviceInfo, authSuccess);

            if (!authSuccess) {
                XLog.e("BluetoothAuth", "startAuth:is not auth valid");
                auth.authDeviceFailed(device);
            }
        } else {
            XLog.e("BluetoothAuth", "startAuth: unknown auth stage:" + deviceInfo.getAuthStage());
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt device, BaseError errCode) {
        XLog.e("BluetoothAuth", "startAuth:onErrCode:" + errCode);
        auth.authDeviceFailed(device);
    }
}
