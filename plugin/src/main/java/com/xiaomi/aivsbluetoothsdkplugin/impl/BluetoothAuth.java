/*
 * Runs mutual challenge-response authentication between the host and a Bluetooth device over BLE
 * or SPP, using native routines to make random challenges and their encrypted answers. In raw
 * mode, a repeating AuthDeviceTask on the main handler sends a challenge, and
 * startAuthDataExchange moves the device's auth stage from 0 through 1 and 2 to 3 as frames
 * arrive. In command-auth mode, startAuth sends AuthCheckCmd and the two handleReceive methods
 * answer the device's own commands through the same stages. Reaching stage 3 calls onAuthSuccess,
 * which continues connection setup on BLE or SPP, and every failure ends in authDeviceFailed. The
 * challenge, its expected answer, the retry tasks and the current transport are instance fields
 * shared by both transports, so a new start replaces the state of the pending one.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthCheckCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthSendCalcResultCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AuthCheckParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AuthSendCalcResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.Arrays;
import java.util.UUID;

public final class BluetoothAuth {
    private static final String TAG = "BluetoothAuthPlugin";
    /**
     * Gap between resends once a challenge was sent. With the 500 ms first delay and three sends,
     * the task gives up at about 0.5 + 3 × 3 = 9.5 s.
     */
    private static final long DELAY_AUTH_WAITING_TIME = 3 * 1000;
    private static final long DEFAULT_DELAY_TIME = 500;
    /**
     * Set to -1 when the native library fails to load. The methods that check it then return at
     * once, with -1, 0 or false depending on the method.
     */
    private static int mBootStatus = 0;
    static {
        // Runs once at class initialisation. UnsatisfiedLinkError is caught so the class still
        // loads and its guarded methods simply do nothing.
        try {
            System.loadLibrary("xm_bluetooth");
        } catch (UnsatisfiedLinkError e) {
            mBootStatus = -1;
            XLog.e("mma bluetooth", "error " + mBootStatus + e);
        }
    }
    /**
     * Current challenge. It is kept across retries so each resend carries the same bytes, and it
     * is cleared by the stop methods and on task failure so the next attempt makes a fresh one.
     */
    private byte[] randomData;
    /**
     * Compared byte for byte with the device's reply, and only replaced together with randomData.
     */
    private byte[] authData;//算法计算后的校验随机数
    private AuthDeviceTask mAuthBleDeviceTask;
    private AuthDeviceTask mAuthSppDeviceTask;
    /**
     * Transport of the most recent start call. It decides how onAuthSuccess continues and which
     * failure reason authDeviceFailed sets.
     */
    private int authType;
    private BluetoothEngineImpl mEngineImpl;
    
    //auth type
    public static final int AUTH_TYPE_BLE = 0;
    public static final int AUTH_TYPE_SPP = 1;
    /**
     * Five-byte pass frame. It is sent when the device's answer matches and expected back from the
     * device to finish; its length and 0x02 lead byte fit the 5-byte case checkValidAuthData
     * accepts.
     */
    byte[] authSuccess = new byte[] {0x02, 'p', 'a', 's', 's'};
    
    /**
     * Native init runs only if the library loaded. The engine gives access to the BLE, SPP and
     * base layers used for sending and for reporting results.
     */
    public BluetoothAuth(BluetoothEngineImpl mEngineImpl) {
        if (mBootStatus!= -1){
        XLog.d(TAG, "mma bluetooth load succeed");
        BluetoothReflectHelper.AuthNativeInit();
        }
        else {
            XLog.e(TAG, "mma bluetooth load failed");
        }
        this.mEngineImpl = mEngineImpl;
    }
    
    /**
     * 登记设备的认证码（link key）
     * @return 负值失败
     */
    public int setDeviceConnectionLinkKey(byte[] linkKey) {
        if (mBootStatus == -1) return -1;
        return BluetoothReflectHelper.AuthSetLinkKey(linkKey);

    }
    
    /**
     * 使用Spp或者Ble向设备发送数据
     * @param deviceInfo 设备信息
     * @param data 数据
     */
    public int sendDataToDevice(BluetoothDeviceInfo deviceInfo, byte[] data) {
        if (mBootStatus == -1) return 0 ;

        int result = 0;
        // SPP statuses 4 and 2 route to SPP. Any other status goes to BLE on UUID_SERVICE, using
        // the command-auth write characteristic when isAuthWithCommand is set.
        try {
            // SPP状态为4或2时走SPP通道
            if (deviceInfo.getSppStatus() == 4
                    || deviceInfo.getSppStatus() == 2) {
                result = mEngineImpl.getBluetoothSpp().writeDataToSppDevice(deviceInfo, data);
            } else {
                UUID tempUuid = BluetoothConstant.UUID_WRITE;
                if (deviceInfo.isAuthWithCommand()) {
                    //如果是在命令阶段，用命令认证专用的写UUID
                    tempUuid = BluetoothConstant.UUID_WRITE_ANBEI;
                }
                result =
                        mEngineImpl.getBluetoothBle().writeDataToBleDevice(deviceInfo, BluetoothConstant.UUID_SERVICE, tempUuid, data);
            }
        } catch (Exception e) {
            XLog.e(TAG, "Write data exception " + e.toString());
        }

        return result;
    }
    
    /**
     * 验证设备授权是否成功
     */
    public boolean checkDeviceIsCertify(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) return false;
        // Unlike isDeviceCertified, a command-auth device counts as certified here at any stage,
        // while a raw-auth device needs stage 3.
        return deviceInfo.getAuthStage() == 3 || deviceInfo.isAuthWithCommand();
    }
    
    /**
     * 检测设备是否已经认证成功，用来防止登陆模块封装的命令绕过认证流程直接执行，造成UNSUPPORT
     * @param cmdOpCode 即将要发送的命令的opCode
     * @return 不在认证阶段已经认证过的返回true，其他返回false
     */
    public boolean isDeviceCertified(BluetoothDeviceInfo deviceInfo, int cmdOpCode) {
        if (mBootStatus == -1) return false;
        // Example: a command-auth device at stage 1 gets true for opcode 80 or 81 and false for
        // any other opcode until stage 3. Raw-auth devices pass whatever their stage.
        return deviceInfo.getAuthStage() == 3
                || !deviceInfo.isAuthWithCommand() // 非命令认证流程直接返回true
                || cmdOpCode == 80 || cmdOpCode == 81;
    }
    
    /**
     * Frames that start FE DC BA and end EF are refused. Frames that are accepted are either 17
     * bytes led by 0x00 or 0x01, or 5 bytes led by 0x02 like authSuccess.
     */
    private boolean checkValidAuthData(byte[] data) {
        if (mBootStatus == -1) return false;

        //忽略通信过程中收到的0xFEDCBA...0xEF数据
        if (data[0] == (byte) 0xFE && data[1] == (byte) 0xDC && data[2] == (byte) 0xBA
                && data[data.length - 1] == (byte) 0xEF) {
            return false;
        } else if (data.length == 17 && (data[0] == 0x00 || data[0] == 0x01)) {
            return true;
        } else return data.length == 5 && data[0] == 0x02;
    }

    /**
     * 进行认证数据的交互过程
     * @param deviceInfo 对端设备的信息
     * @param receivedData 收到的数据，已经进行错误处理过的数据
     */
    public int startAuthDataExchange(BluetoothDeviceInfo deviceInfo, byte[] receivedData) {
        // A refused frame is dropped with result 0. A frame that fits no stage, or one that
        // arrives before any challenge was made, yields 4100.
        if (mBootStatus == -1) return 0 ;

        int result = 0;
        if (!checkValidAuthData(receivedData)) {
            XLog.e(TAG, "---AUTH_STAGE-- >>>receive invalid auth data.drop it");
            return result;
        }
        // authData exists only after startAuthDeviceProcess or startAuth made a challenge.
        if (authData != null) {
            XLog.d(TAG, "authData : " + CHexConver.byte2HexStr(authData, authData.length) + "\ndata : "
                    + CHexConver.byte2HexStr(receivedData, receivedData.length));
            //判断设备返回的信息和本地算法对同一个随机数生成的结果是否相同
            if (deviceInfo.getAuthStage() == 0
                    && Arrays.equals(authData, receivedData)) {
                // Stage 0 to 1: the device's reply equals the locally encrypted challenge, so the
                // device is verified and the pass frame is sent.
                deviceInfo.setAuthStage(1);
                //随机算法验证成功,向目标设备发送认证通过的消息
                XLog.d(TAG, "---AUTH_STAGE_TARGET-- >>>  authSuccess " + CHexConver.byte2HexStr(authSuccess,
                        authSuccess.length));
                result = sendDataToDevice(deviceInfo, authSuccess);

            } else if (deviceInfo.getAuthStage() == 1 && receivedData.length == 17
                    && receivedData[0] == 0x00) {
                //目标设备发送的认证消息验证成功，本机对其进行认证
                byte[] authResource = BluetoothReflectHelper.AuthGetEncryptedAuthData(receivedData);
                XLog.d(TAG, "---AUTH_STAGE_SELF-- >>>  authResource " + CHexConver.byte2HexStr(authResource,
                        authResource.length));

                // Stage 1 to 2: a 17-byte frame led by 0x00 is the device's own challenge, which
                // the host encrypts and sends back. The stage is set first, so the device's pass
                // reply is then matched at stage 2.
                deviceInfo.setAuthStage(2);
                result = sendDataToDevice(deviceInfo, authResource);
            } else if (deviceInfo.getAuthStage() == 2
                    && Arrays.equals(authSuccess, receivedData)) {
                // Stage 2 to 3: the device echoes the pass frame, accepting the host.
                // onAuthSuccess stops the retry task and continues setup, and the result stays 0.
                deviceInfo.setAuthStage(3);
                XLog.d(TAG, "---AUTH_STAGE_OK-- >>> auth ok, startChangeMtu ");
                onAuthSuccess(deviceInfo);
            } else {
                // Example: a pass frame arriving at stage 0 matches no branch and returns 4100.
                result = 4100;
            }
        } else {
            result = 4100;
        }

        // 认证失败
        if (result != 0) {
            XLog.w(TAG, "---startAuthDataExchange-- >>> auth failed, device : " + deviceInfo.getName());
        }
        return result;
    }

    void onAuthSuccess(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) return ;

        // The branch is chosen by authType from the latest start call, not by the device. BLE
        // first renegotiates MTU, while SPP goes straight to its connected-event handling.
        if (authType == AUTH_TYPE_BLE) {
            stopAuthBleDevice(deviceInfo);
            //设备认证通过后，首先改变通信MTU
            mEngineImpl.getBluetoothBle().startChangeMtu(deviceInfo);
        } else {
            stopAuthSppDevice(deviceInfo);
            //已经认证过连接，可以直接开始数据交互了
            XLog.d(TAG, "---startProcess spp data process ");
            mEngineImpl.getBluetoothSpp().handleSppConnectedEvent(deviceInfo);
        }
    }

    /**
     * 开始BLE设备认证
     */
    public void startAuthBleDevice(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) return ;
        XLog.d(TAG, "-startAuthBleDevice- device : " + deviceInfo);
        // Cancels any earlier BLE task before resetting the stage to 0. In raw mode the first
        // challenge is sent 500 ms later on the main handler.
        stopAuthBleDevice(deviceInfo);
        deviceInfo.setAuthStage(0);
        this.authType = AUTH_TYPE_BLE;
        if (!deviceInfo.isAuthWithCommand()) {
            mAuthBleDeviceTask = new AuthDeviceTask(deviceInfo);
            CommonUtil.getMainHandler().postDelayed(mAuthBleDeviceTask, DEFAULT_DELAY_TIME);
        } else {
            // 通过命令来进行授权验证
            startAuth(deviceInfo);
        }
    }

    /**
     * 停止BLE认证任务
     */
    public void stopAuthBleDevice(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) return ;
        // In raw mode the challenge is cleared only when a task was pending. In command-auth mode
        // it is always cleared, so startAuth makes a new one.
        if (!deviceInfo.isAuthWithCommand()) {
            if (mAuthBleDeviceTask != null) {
                XLog.d(TAG, "-stopAuthBleDevice- 》》》》");
                CommonUtil.getMainHandler().removeCallbacks(mAuthBleDeviceTask);
                randomData = null;
                mAuthBleDeviceTask = null;
            }
        } else {
            randomData = null;
        }
    }

    /**
     * 开始SPP设备认证
     */
    public void startAuthSppDevice(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) return ;
        XLog.d(TAG, "-startAuthSppDevice- device : " + (deviceInfo == null ? "null" : deviceInfo.getName()));
        // Works like startAuthBleDevice, but it also sets authType to SPP, so a later success or
        // failure is treated as SPP.
        stopAuthSppDevice(deviceInfo);
        deviceInfo.setAuthStage(0);
        this.authType = AUTH_TYPE_SPP;
        if (!deviceInfo.isAuthWithCommand()) {
            mAuthSppDeviceTask = new AuthDeviceTask(deviceInfo);
            CommonUtil.getMainHandler().postDelayed(mAuthSppDeviceTask, DEFAULT_DELAY_TIME);
        } else {
            // 通过发送命令来进行授权
            startAuth(deviceInfo);
        }
    }

    /**
     * 停止SPP认证任务
     */
    public void stopAuthSppDevice(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) return ;
        if (!deviceInfo.isAuthWithCommand()) {
            if (mAuthSppDeviceTask != null) {
                XLog.d(TAG, "-stopAuthSppDevice- 》》》》");
                CommonUtil.getMainHandler().removeCallbacks(mAuthSppDeviceTask);
                randomData = null;
                mAuthSppDeviceTask = null;
            }
        } else {
            randomData = null;
        }
    }

    // 通过命令来进行授权操作
    private void startAuth(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) return ;
        // Uses the check-specific native routines, unlike startAuthDeviceProcess, and reuses a
        // challenge that is already present.
        if (randomData == null) {
            randomData = BluetoothReflectHelper.AuthGetRandomAuthCheckData();
            authData = BluetoothReflectHelper.AuthGetEncryptedAuthCheckData(randomData);
        }
        startAuth(deviceInfo, randomData, authData);
    }

    /**
     * 开始进行认证准备
     * @param deviceInfo 要进行认证的设备信息
     */
    public int startAuthDeviceProcess(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) return 0 ;
        // Creates the challenge and its expected answer only when none exists, so each
        // AuthDeviceTask retry resends the same bytes. A null from the native routine returns -1,
        // which makes the task fail.
        if (randomData == null) {
            randomData = BluetoothReflectHelper.AuthGetRandomAuthData();
            authData = BluetoothReflectHelper.AuthGetEncryptedAuthData(randomData);
        }
        if (randomData == null) {
            XLog.e(TAG, "getRandomAuthData Failed.");
            return -1;
        }
        return sendDataToDevice(deviceInfo, randomData);
    }

    void authDeviceFailed(BluetoothDeviceExt deviceExt) {
        // Failure reason 769 marks BLE and 770 marks SPP, chosen by authType. The error then goes
        // to the base layer's onError, and this method does not check mBootStatus.
        if (authType == AUTH_TYPE_BLE) {
            deviceExt.setFailedReason(769);
        } else {
            deviceExt.setFailedReason(770);
        }
        mEngineImpl.getBluetoothBase().onError(deviceExt,new BaseError(5, 20481, "auth device failed."));
    }

    // 通过RCSP命令来进行授权验证
    private void startAuth(BluetoothDeviceInfo deviceInfo, byte[] randomFactor, byte[] authData) {
        if (mBootStatus == -1) return ;
        // Version 1 check carrying the random factor. The device's response must carry an
        // encrypted value equal to authData.
        AuthCheckParam param = new AuthCheckParam(1, randomFactor);
        AuthCheckCmd cmd = new AuthCheckCmd(param);
        int timeout = 2000;
        mEngineImpl.sendCmdAsync(deviceInfo.getDeviceExt(), cmd, timeout, new CommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase commandBase) {
                // A response that arrives after the stage has moved on is ignored, and no result
                // command is sent.
                if (deviceInfo.getAuthStage() != 0) {
                    XLog.e(TAG, "startAuth: unknown auth stage:" + deviceInfo.getAuthStage());
                    return;
                }

                boolean isValid = false;
                if (commandBase instanceof AuthCheckCmd) {
                    AuthCheckCmd realCmd = (AuthCheckCmd) commandBase;
                    byte[] result = realCmd.getResponse().getResult();
                    isValid = Arrays.equals(authData, result);
                    if (isValid) {
                        XLog.d(TAG, "startAuth: ---AUTH_STAGE_TARGET--- >>> authSuccess");
                        deviceInfo.setAuthStage(1);
                    } else {
                        XLog.d(TAG, "startAuth: ---AUTH_STAGE_TARGET--- >>> result:"
                                + CHexConver.byte2HexStr(result, result.length));
                    }
                }

                // 回复授权结果命令
                sendAuthCalcResult(deviceInfo, isValid);
                // The result command is sent for both outcomes, 0 for a match and 1 otherwise, and
                // only then is a mismatch reported as a failure.
                if (!isValid) {
                    XLog.e(TAG, "startAuth:is not auth valid");
                    authDeviceFailed(deviceExt);
                }
            }

            @Override
            public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
                XLog.e(TAG, "startAuth:onErrCode:" + error);
                authDeviceFailed(deviceExt);
            }
        });
    }

    // 计算后发送结果给过去
    private void sendAuthCalcResult(BluetoothDeviceInfo deviceInfo, boolean isValid) {
        if (mBootStatus == -1) return ;
        byte pairResult = (byte) (isValid ? 0 : 1);
        AuthSendCalcResultParam param =
                new AuthSendCalcResultParam(1, pairResult);
        AuthSendCalcResultCmd cmd = new AuthSendCalcResultCmd(param);
        // Uses a longer 12 s timeout. A response needs no action; only onErrCode reports a
        // failure.
        int timeout = 12 * 1000;
        mEngineImpl.sendCmdAsync(deviceInfo.getDeviceExt(), cmd, timeout, new CommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase commandBase) {
                XLog.d(TAG, "sendAuthCalcResult: get response:" + commandBase);
                //nothing to do now.
            }

            @Override
            public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
                XLog.e(TAG, "sendAuthCalcResult: onErrCode:" + error);
                authDeviceFailed(deviceExt);
            }
        });
    }

    // 处理发送授权结果命令
    public void handleReceiveAuthSendCalcResult(BluetoothDeviceInfo deviceInfo, CommandBase commandBase) {
        // Last step of command auth. It is valid only at stage 2, after handleReceiveAuthCheck has
        // answered the device's challenge.
        if (deviceInfo.getAuthStage() != 2) {
            XLog.e(TAG, "handleReceiveAuthSendCalcResult: unknown auth stage:"
                    + deviceInfo.getAuthStage());
            return;
        }

        AuthSendCalcResultCmd cmd = (AuthSendCalcResultCmd) commandBase;
        AuthSendCalcResultParam param = cmd.getParam();
        int pairResult = param.getPairResult();
        // The incoming command becomes its own response by setting the response flags on its
        // param, and it is sent back before the outcome is acted on.
        param.setNeedResponseParams(true);
        param.setVersionResponse(1);
        cmd.setParam(param);
        //回复
        mEngineImpl.sendCmdResponse(deviceInfo.getDeviceExt(), commandBase);
        // 0 means the device accepted the host, which leads to stage 3 and onAuthSuccess. Any
        // other value reports a failure.
        if (pairResult == 0) {
            XLog.d(TAG, "handleReceiveAuthSendCalcResult: ---AUTH_STAGE_OK-- >>> auth ok");
            deviceInfo.setAuthStage(3);
            onAuthSuccess(deviceInfo);
        } else {
            XLog.e(TAG, "handleReceiveAuthSendCalcResult: result:" + pairResult);
            authDeviceFailed(deviceInfo.getDeviceExt());
        }
    }

    // 处理授权校验命令
    public void handleReceiveAuthCheck(BluetoothDeviceInfo deviceInfo, CommandBase commandBase) {

        // Reached after startAuth has verified the device at stage 1; the device now challenges
        // the host with its random factor.
        if (deviceInfo.getAuthStage() != 1) {
            XLog.e(TAG, "handleReceiveAuthCheck: unknown auth stage:" + deviceInfo.getAuthStage());
            return;
        }
        // 反馈
        AuthCheckCmd cmd = (AuthCheckCmd) commandBase;
        AuthCheckParam param = cmd.getParam();
        // The answer becomes the response result. The stage moves to 2 before replying, so the
        // device's following result command is accepted.
        byte[] authResource = BluetoothReflectHelper.AuthGetEncryptedAuthCheckData(param.getRandomFactor());
        XLog.d(TAG, "---AUTH_STAGE_SELF-- >>>  authResource " + CHexConver.byte2HexStr(authResource, authResource.length));
        //发送命令校验结果给设备
        deviceInfo.setAuthStage(2);
        param.setNeedResponseParams(true);
        param.setVersionResponse(1);
        param.setResult(authResource);
        cmd.setParam(param);
        mEngineImpl.sendCmdResponse(deviceInfo.getDeviceExt(), commandBase);
    }

    /**
     * Retry runnable for raw mode. Each run sends the challenge and reposts itself 3 s later, up
     * to three sends, and the fourth run or any failed send cancels both tasks and reports a
     * failure. A successful exchange stops it through onAuthSuccess.
     */
    private class AuthDeviceTask implements Runnable {
        private BluetoothDeviceInfo mDevice;
        private int mAuthCount;

        private AuthDeviceTask(BluetoothDeviceInfo device) {
            mDevice = device;
            mAuthCount = 0;
        }

        @Override
        public void run() {
            if (mDevice != null) {
                // Trace: the runs at 0.5 s, 3.5 s and 6.5 s send with counts 1 to 3, and the run
                // at 9.5 s reaches count 4 and fails.
                if (++mAuthCount <= 3) {
                    int result = startAuthDeviceProcess(mDevice);
                    if (result != 0) {
                        XLog.w(TAG, "-AuthBtDeviceTask- send data failed......");
                        onAuthDeviceFailed();
                    } else {
                        // Both task fields are checked, so whichever transport's task is set gets
                        // reposted. Removing it first prevents a second pending post.
                        if (mAuthBleDeviceTask != null) {
                            CommonUtil.getMainHandler().removeCallbacks(mAuthBleDeviceTask);
                            CommonUtil.getMainHandler().postDelayed(mAuthBleDeviceTask, DELAY_AUTH_WAITING_TIME);
                        }

                        if (mAuthSppDeviceTask != null) {
                            CommonUtil.getMainHandler().removeCallbacks(mAuthSppDeviceTask);
                            CommonUtil.getMainHandler().postDelayed(mAuthSppDeviceTask, DELAY_AUTH_WAITING_TIME);
                        }
                    }
                } else {
                    XLog.w(TAG, "-AuthBtDeviceTask- mAuthCount over limit......");
                    onAuthDeviceFailed();
                }
            }
        }

        private void onAuthDeviceFailed() {
            mAuthCount = 0;
            // Clearing the challenge makes the next attempt generate a new one.
            randomData = null;
            if (mAuthBleDeviceTask != null) {
                CommonUtil.getMainHandler().removeCallbacks(mAuthBleDeviceTask);
                mAuthBleDeviceTask = null;
            }
            if (mAuthSppDeviceTask != null) {
                CommonUtil.getMainHandler().removeCallbacks(mAuthSppDeviceTask);
                mAuthSppDeviceTask = null;
            }
            XLog.w(TAG, "-AuthDeviceTask- auth device failed.");
            authDeviceFailed(mDevice.getDeviceExt());
        }
    }

    public native boolean nativeInit();

    /**
     * 获取授权生成的随机数据
     */
    public native byte[] getRandomAuthData();

    /**
     * 将随机数据进行加密
     *
     * @return 加密后的数据
     */
    public native byte[] getEncryptedAuthData(byte[] data);

    public native byte[] getEncryptedAuthCheckData(byte[] data);

    public native byte[] getRandomAuthCheckData();

    public native int setLinkKey(byte[] linkKey);
}
