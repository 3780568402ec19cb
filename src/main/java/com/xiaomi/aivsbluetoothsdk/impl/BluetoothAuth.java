/*
 * Authenticates a Bluetooth device over BLE or SPP by challenge and response, using native code to
 * make random challenges and encrypt them. Each device moves through auth stages 0 to 3, and
 * reaching 3 calls onAuthSuccess, which starts the BLE MTU change or the SPP connected handling.
 * Command-auth devices exchange AuthCheck and AuthSendCalcResult commands through the engine.
 * Other devices start from a BluetoothAuthTask posted 500 ms later on the main handler and trade
 * raw bytes through startAuthDataExchange. The challenge and its expected answer are cached until
 * a stop call clears them.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdk.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthCheckCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthSendCalcResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthCheckParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthSendCalcResultParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.util.Arrays;
import java.util.UUID;

public final class BluetoothAuth {
    /**
     * Delay in milliseconds before a posted BluetoothAuthTask runs.
     */
    private static final long DEFAULT_DELAY_TIME = 500;
    public static final int AUTH_TYPE_BLE = 0;
    public static final int AUTH_TYPE_SPP = 1;
    private static final String TAG = "BluetoothAuth";
    private static final long DELAY_AUTH_WAITING_TIME =  3000;
    private BluetoothEngineImpl mEngineImpl;

    /**
     * Shared by the BLE and SPP flows and reused until a stop method or setRandomData sets it
     * null, so a new challenge is made only after that.
     */
    private byte[] randomData;    //认证的随机数
    /**
     * Filled together with randomData; the raw-data flow compares it with the device's reply at
     * stage 0.
     */
    private byte[] authData;      //随机数加密之后的结果数据

    /**
     * Five bytes led by 2, so it passes the 5-byte rule in checkValidAuthData; it is sent at stage
     * 1 and expected back at stage 2.
     */
    byte[] authSuccess = new byte[] { 2, 112, 97, 115,115 };      //认证成功结果数据

    /**
     * The pending delayed task for each channel, kept so that a stop call can remove it from the
     * main handler.
     */
    private BluetoothAuthTask mAuthBleDeviceTask;
    private BluetoothAuthTask mAuthSppDeviceTask;

    /**
     * Static, so one load failure disables every instance: the guarded methods then return false,
     * -1, 0 or nothing.
     */
    private static int mBootStatus = 0; // -1: loading the native library failed
    static {
        try {
            // Loaded once when the class initializes; every native method below depends on it.
            System.loadLibrary("xm_bluetooth");
        } catch (UnsatisfiedLinkError e) {
            mBootStatus = -1;
            XLog.e("mma bluetooth", "error " + mBootStatus + e);
        }
    }

    public BluetoothAuth(BluetoothEngineImpl engine) {
        // Native state is set up only when the library loaded; the engine is stored either way.
        if (mBootStatus != -1) {
            XLog.e(TAG, "mma bluetooth load succeed");
            nativeInit();
        } else {
            XLog.e(TAG, "mma bluetooth load failed");
        }
        mEngineImpl = engine;
    }

    /**
     * Reads data[0], data[1], data[2] and the last byte, so data needs at least three bytes. A
     * frame starting -2, -36, -70 and ending -17 is rejected first. Otherwise only a 17-byte frame
     * led by 0 or 1, or a 5-byte frame led by 2, passes. Example: 17 bytes starting with 1 returns
     * true.
     */
    private boolean checkValidAuthData(byte[] data) {
        if (mBootStatus == -1) {
            return false;
        }
        byte firstData = data[0];
        if(firstData == -2 && data[1] == -36 && data[2] == -70 && data[data.length-1] == -17){
            return  false;
        }
        if(data.length ==17 && (firstData == 0 || firstData == 1)){
            return true;
        }else if(data.length ==5 && firstData ==2){
            return true;
        }
        return false;
    }

    /**
     * True once the device reaches stage 3, and also for any command-auth device whatever its
     * stage.
     */
    public boolean checkDeviceIsCertify(BluetoothDeviceInfo device){
        if (mBootStatus == -1) {
            return false;
        }
        if((device.getAuthStage() == 3) || device.isAuthWithCommand()){
            return true;
        }
        return false;
    }

    /**
     * Only a command-auth device below stage 3 is refused, and even then 0x50 and 0x51 pass.
     * Example: stage 1 with command auth and cmdType 0x20 gives false, while cmdType 0x50 gives
     * true.
     */
    public boolean isDeviceCertified(BluetoothDeviceInfo device, int cmdType) {
        if (mBootStatus == -1) {
            return false;
        }
        boolean isCertified = device.getAuthStage() == 3;
        boolean isCertCommand = cmdType == 0x50 || cmdType == 0x51;
        if (!isCertified && device.isAuthWithCommand() && !isCertCommand) {
            return false;
        }
        return true;
    }

    /**
     * Acts only at stage 1: it encrypts the device's random factor, moves the device to stage 2
     * and sends the same command back as a response carrying the result.
     */
    public void handleReceiveAuthCheck(BluetoothDeviceInfo deviceInfo, CommandBase message){
        if(deviceInfo.getAuthStage() == 1) {
            AuthCheckCmd authCheckCmd = (AuthCheckCmd)message;
            AuthCheckParam checkParam = (AuthCheckParam)authCheckCmd.getParam();
            byte[] authResource = getEncryptedAuthCheckData(checkParam.getRandomFactor());
            XLog.d(TAG, "---AUTH_STAGE_SELF-- >>>  authResource " + CHexConver.byte2HexStr(authResource, authResource.length));
            deviceInfo.setAuthStage(2);
            checkParam.setNeedResponseParams(true);
            checkParam.setVersionResponse(1);
            checkParam.setResult(authResource);
            authCheckCmd.setParam(checkParam);
            mEngineImpl.sendCmdResponse(deviceInfo.getDeviceExt(), message);
        } else {
            XLog.e(TAG, "handleReceiveAuthCheck: unknown auth stage:" + deviceInfo.getAuthStage());
        }
    }

    /**
     * Acts only at stage 2. It echoes the command back as a response first. A pair result of 0
     * then moves the device to stage 3 and calls onAuthSuccess; any other value goes to
     * authDeviceFailed.
     */
    public void handleReceiveAuthSendCalcResult(BluetoothDeviceInfo deviceInfo, CommandBase message){
        if(deviceInfo.getAuthStage() == 2) {
            AuthSendCalcResultCmd sendCalcResultCmd = (AuthSendCalcResultCmd)message;
            AuthSendCalcResultParam calcResultParam = (AuthSendCalcResultParam)sendCalcResultCmd.getParam();
            int authResult = calcResultParam.getPairResult();
            calcResultParam.setNeedResponseParams(true);
            calcResultParam.setVersionResponse(1);
            sendCalcResultCmd.setParam(calcResultParam);
            mEngineImpl.sendCmdResponse(deviceInfo.getDeviceExt(), message);
            if(authResult == 0) {
                XLog.d(TAG, "handleReceiveAuthSendCalcResult: ---AUTH_STAGE_OK-- >>> auth ok");
                deviceInfo.setAuthStage(3);
                onAuthSuccess(deviceInfo);
            } else {
                XLog.e(TAG, "handleReceiveAuthSendCalcResult: result:"+authResult);
                authDeviceFailed(deviceInfo.getDeviceExt());
            }
        } else {
            XLog.e(TAG, "handleReceiveAuthSendCalcResult: unknown auth stage:" + deviceInfo.getAuthStage());
        }
    }

    /**
     * 设置设备连接的linkKey
     */
    public int setDeviceConnectionLinkKey(byte[] linkKey) {
        // Returns -1 without calling native code when the library failed; otherwise it returns the
        // native setLinkKey result.
        if (mBootStatus == -1) {
            return -1;
        }
        return setLinkKey(linkKey);
    }

    /**
     * 开始进行Ble设备的授权
     */
    public void startAuthBleDevice(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) {
            return;
        }
        XLog.d(TAG, "-startAuthBleDevice- device : " + deviceInfo);
        // Stopping first removes any earlier task and clears the cached challenge, so each start
        // uses a fresh random value.
        stopAuthBleDevice(deviceInfo);
        deviceInfo.setAuthStage(0);
        if (deviceInfo.isAuthWithCommand()) {
            startAuth(deviceInfo);
        } else {
            mAuthBleDeviceTask = new BluetoothAuthTask(this, deviceInfo);
            CommonUtil.getMainHandler().postDelayed(mAuthBleDeviceTask, DEFAULT_DELAY_TIME);
        }
    }

    /**
     * 开始进行Spp设备的授权
     */
    public void startAuthSppDevice(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) {
            return;
        }
        XLog.d(TAG, "-startAuthSppDevice- deviceInfo : " + (deviceInfo == null ? "null" : deviceInfo));
        stopAuthSppDevice(deviceInfo);
        deviceInfo.setAuthStage(0);
        if (deviceInfo.isAuthWithCommand()) {
            startAuth(deviceInfo);
        } else {
            mAuthSppDeviceTask = new BluetoothAuthTask(this, deviceInfo);
            CommonUtil.getMainHandler().postDelayed(mAuthSppDeviceTask, DEFAULT_DELAY_TIME);
        }
    }

    /**
     * 开始授权设备
     */
    public int startAuthDeviceProcess(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) {
            return 0;
        }

        // Reuses the cached challenge if there is one; otherwise native code makes a new one and
        // its expected encrypted answer. Returns -1 when no challenge is produced, else the write
        // result.
        if (randomData == null){
            randomData = getRandomAuthData();
            authData = getEncryptedAuthData(randomData);
        }

        if (randomData == null) {
            XLog.e(TAG, "getRandomAuthData Failed.");
            return -1;
        }
        return sendDataToDevice(deviceInfo, randomData);
    }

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

    /**
     * 将授权结果是否成功发送给设备
     */
    private void sendAuthCalcResult(BluetoothDeviceInfo deviceInfo, boolean result) {
        if (mBootStatus == -1) {
            return;
        }
        // 0 reports success to the device and 1 reports failure; the command is sent with a
        // timeout value of 12000 and AuthCalcResultCallback.
        int resultCode = 0;
        if(!result){
            resultCode =1;
        }
        AuthSendCalcResultParam calcResultParam = new AuthSendCalcResultParam(1,resultCode);
          AuthSendCalcResultCmd sendCalcResultCmd = new AuthSendCalcResultCmd(calcResultParam);
          mEngineImpl.sendCmdAsync(deviceInfo.getDeviceExt(), sendCalcResultCmd,12000,new AuthCalcResultCallback(this));
    }

    /**
     * 停止本次授权
     */
    public void stopAuthBleDevice(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) {
            return;
        }
        // Command-auth devices have no posted task, so only the challenge is cleared; otherwise
        // nothing changes unless a BLE task is pending.
        if (deviceInfo.isAuthWithCommand()) {
            randomData = null;
        } else if (mAuthBleDeviceTask != null) {
            XLog.d(TAG, "-stopAuthBleDevice- 》》》》");
            CommonUtil.getMainHandler().removeCallbacks(mAuthBleDeviceTask);
            randomData = null;
            mAuthBleDeviceTask = null;
        }
    }

    /**
     * 停止本次授权
     */
    public void stopAuthSppDevice(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) {
            return;
        }
        if (deviceInfo.isAuthWithCommand()) {
            randomData = null;
        } else if (mAuthSppDeviceTask != null) {
            XLog.d(TAG, "-stopAuthSppDevice- 》》》》");
            CommonUtil.getMainHandler().removeCallbacks(mAuthSppDeviceTask);
            randomData = null;
            mAuthSppDeviceTask = null;
        }
    }

    /**
     * Advances the raw-data flow one step per received frame. At stage 0 a frame equal to authData
     * moves the device to stage 1 and sends authSuccess. At stage 1 a 17-byte frame led by 0 is
     * encrypted and sent back, moving it to stage 2. At stage 2 a frame equal to authSuccess
     * finishes at stage 3 with result 0. Any other case, or no cached authData, returns 4100.
     */
    public int startAuthDataExchange(BluetoothDeviceInfo deviceInfo, byte[] data) {
        if (mBootStatus == -1) {
            return 0;
        }
        int result = 0;

        // Invalid frames are dropped and return 0.
        if(!checkValidAuthData(data)){
            XLog.e(TAG, "---AUTH_STAGE-- >>>receive invalid auth data.drop it");
            return result;
        }

        if (authData != null) {
            XLog.d(TAG, "authData : " + CHexConver.byte2HexStr(authData, authData.length) + "\ndata : " + CHexConver.byte2HexStr(data, data.length));
            /**
             * 与随机数加密结果比对
             */
           if((deviceInfo.getAuthStage() == 0) && Arrays.equals(authData, data)){
               deviceInfo.setAuthStage(1);
               XLog.d(TAG, "---AUTH_STAGE_TARGET-- >>>  authSuccess " + CHexConver.byte2HexStr(authSuccess, authSuccess.length));
               result= sendDataToDevice(deviceInfo, authSuccess);
           } else if((deviceInfo.getAuthStage() == 1)  && (data.length ==17) && (data[0] == 0)){
               byte[] authResource = getEncryptedAuthData(data);
               XLog.d(TAG, "---AUTH_STAGE_SELF-- >>>  authResource " + CHexConver.byte2HexStr(authResource, authResource.length));
               deviceInfo.setAuthStage(2);
               result = sendDataToDevice(deviceInfo,authResource);
           } else if((deviceInfo.getAuthStage() == 2) && Arrays.equals(authSuccess,data)){
               deviceInfo.setAuthStage(3);
               XLog.d(TAG, "---AUTH_STAGE_OK-- >>> auth ok, startChangeMtu ");
               onAuthSuccess(deviceInfo);
           } else {
               result = 4100;
           }
        } else {
            result = 4100;
        }
        if (result != 0) {
            XLog.w(TAG, "---startAuthDataExchange-- >>> auth failed, device : " + deviceInfo.getName());
        }
        return result;
    }

    /**
     * Channel type 0 is the BLE channel, as in onAuthSuccess, and gets failure reason 769; other
     * channels get 770. No native-library check guards this method.
     */
    void authDeviceFailed(BluetoothDeviceExt deviceExt) {
        if (deviceExt.getChannelType() == 0) {
            deviceExt.setFailedReason(769);
        } else {
            deviceExt.setFailedReason(770);
        }
        mEngineImpl.getBluetoothBase().onError(deviceExt, new BaseError(5, 20481, "auth device failed."));
    }

    void onAuthSuccess(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) {
            return;
        }
        // Stopping the channel's auth first clears its task and cached challenge before the
        // connection moves on.
        if (deviceInfo.getChannelType() == 0) {
            stopAuthBleDevice(deviceInfo);
            mEngineImpl.getBluetoothBle().startChangeMtu(deviceInfo);
        } else {
            stopAuthSppDevice(deviceInfo);
            XLog.d(TAG, "---startProcess spp data process ");
            mEngineImpl.getBluetoothSpp().handleSppConnectedEvent(deviceInfo);
        }
    }

    /**
     * Sends the challenge in an AuthCheckCmd with a timeout value of 2000 and hands the expected
     * answer to AuthCheckCallback.
     */
    private void startAuth(BluetoothDeviceInfo deviceInfo, byte[] randomData,byte[] authdata) {
        if (mBootStatus == -1) {
            return;
        }
        AuthCheckParam checkParam = new AuthCheckParam(1, randomData);
        AuthCheckCmd authCheckCmd = new AuthCheckCmd(checkParam);
        mEngineImpl.sendCmdAsync(deviceInfo.getDeviceExt(), authCheckCmd,2000, new AuthCheckCallback(this, deviceInfo, authdata));

    }

    private void startAuth(BluetoothDeviceInfo deviceInfo) {
        if (mBootStatus == -1) {
            return;
        }
        // Uses the check-data native pair, and only when no challenge is cached yet.
        if(randomData == null) {
            randomData = getRandomAuthCheckData();
            authData = getEncryptedAuthCheckData(randomData);
        }
        startAuth(deviceInfo, randomData, authData);
    }

    /**
     * These static accessors let other classes in this package read or replace the private task
     * and challenge fields and trigger sendAuthCalcResult.
     */
    static BluetoothAuthTask getAuthBleDeviceTask(BluetoothAuth instance) {
        return instance.mAuthBleDeviceTask;
    }

    static void setAuthBleDeviceTask(BluetoothAuth instance, BluetoothAuthTask task) {
        instance.mAuthBleDeviceTask = task;
    }

    static BluetoothAuthTask getAuthSppDeviceTask(BluetoothAuth instance) {
        return instance.mAuthSppDeviceTask;
    }

    static void setAuthSppDeviceTask(BluetoothAuth instance, BluetoothAuthTask task) {
        instance.mAuthSppDeviceTask = task;
    }

    static void setRandomData(BluetoothAuth instance, byte[] random) {
        instance.randomData = random;
    }

    static void dispatchAuthCalcResult(BluetoothAuth instance, BluetoothDeviceInfo deviceInfo, boolean authResult){
        instance.sendAuthCalcResult(deviceInfo,authResult);
    }


    public native boolean nativeInit();

    public native byte[] getEncryptedAuthCheckData(byte[] data);

    public native byte[] getRandomAuthCheckData();

    public native int setLinkKey(byte[] linkKey);

    /**
     * Writes to SPP when the SPP status is 4 or 2; otherwise it writes to the BLE service, using
     * UUID_WRITE_ANBEI for command-auth devices. Returns 0 when the library failed or the write
     * throws, because the exception is only logged.
     */
    public int sendDataToDevice(BluetoothDeviceInfo deviceInfo, byte[] data) {
        if (mBootStatus == -1) {
            return 0;
        }
        int result = 0;
        try {
            if (deviceInfo.getSppStatus() == 4
                    || deviceInfo.getSppStatus() == 2) {
                result = mEngineImpl.getBluetoothSpp().writeDataToSppDevice(deviceInfo, data);
            } else {
                UUID UUID_BLE_WRITE = BluetoothConstant.UUID_WRITE;
                if (deviceInfo.isAuthWithCommand()) {
                    UUID_BLE_WRITE = BluetoothConstant.UUID_WRITE_ANBEI;
                }
                result = mEngineImpl.getBluetoothBle().writeDataToBleDevice(deviceInfo, BluetoothConstant.UUID_SERVICE, UUID_BLE_WRITE, data);
            }
        } catch (Exception e) {
            XLog.e(TAG, "Write data exception " + e.toString());
        }
        return result;
    }
}
