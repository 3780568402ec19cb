/*
 * Builds protocol commands for a connected headset and sends them through a static engine, passing
 * every send a static transport whose sendData hands the buffer to MiuiMMAService. Setters wrap a
 * value either in a three-byte SetTargetInfoParam sent as command 8, or in one CommonConfig inside
 * a SetDeviceConfigParam sent as command 242. Getters issue commands 2, 9 and 243 and forward the
 * parsed responses to the MmaInterface given at construction. Several setter callbacks, on success
 * or on error, call tryToGetRunInfo so the listener receives fresh run info. The constructor must
 * run before any send, because it sets the static engine and transport shared by every instance,
 * and each later construction replaces both.
 */
package com.android.bluetooth.ble.app.headset.control.plugin;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.app.headset.ota.plugin.FirmwareUpdateActivity;
import com.android.bluetooth.ble.app.headset.plugin.HeadsetConst;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceRunInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AsrResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.DeviceNotifyOpParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NlpResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyAppInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.RebootDeviceParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.TtsResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceConfigResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.param.OneMoreConfigAutoPlayParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.param.OneMoreGetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMAService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class MmaCommandTools {
    private static final int SET_ANC_LIST_MODE = 1;
    private static final String TAG = "MmaCommandTools";
    /**
     * Static, so it is shared by all instances and overwritten by each constructor. Every method
     * that sends checks it for null and then sends nothing.
     */
    private static BluetoothEngineImpl mEngineImpl = null;
    private MmaInterface callbacks = null;
    /**
     * Static transport handed as the last argument to every sendCmdAsync call here. It stays null
     * until the first instance is constructed.
     */
    private static CommonUtil.sendAndReceiverTools tools;
    private Context mContext = null;

    public MmaCommandTools(BluetoothEngineImpl impl, MmaInterface callback, Context context) {
        mEngineImpl = impl;
        this.callbacks = callback;
        mContext = context;
        // Anonymous transport: sendData pushes the encoded buffer to the MMA service singleton.
        tools = new CommonUtil.sendAndReceiverTools() {
            @Override
            public void sendData(BluetoothDevice btDevice, byte[] buffer, int channel) {
                MiuiMMAService.getMMAService().sendMMAServiceData(btDevice, buffer, 1);
                Log.e(TAG, "send data succeed");
            }
        };
    }

    /**
     * Lets code outside this class send through the same transport; returns null before any
     * instance exists.
     */
    public static CommonUtil.sendAndReceiverTools getTools() {
        return tools;
    }

    /**
     * Maps a base-protocol command number and its raw payload bytes to the matching parameter
     * object. Each case that reads the payload first checks its minimum length and returns null
     * when the payload is too short. Unknown commands, and command 16, also come back as null. The
     * data array must be non-null for every case that checks its length.
     */
    private BaseParam convertParamData2BaseParam(BluetoothDeviceExt deviceExt, int command, byte[] data) {
        BaseParam param = null;
        switch (command) {
            case 2:
                param = new GetTargetInfoParam(-1);
                break;
            case 8:
                // At least three bytes are required, the same size as the arrays built by
                // setHotWord, setInsideEar and tryToSetAncMode.
                if (data.length < 3) {
                    Log.e(TAG, "parament is not enough");
                    return null;
                }
                param = new SetTargetInfoParam(data);
                break;
            case 9:
                param = new GetDeviceRunInfoParam(-1);
                break;
            case 10:
                if (data.length < 1) {
                    Log.e(TAG, "length of parament is too short");
                    return null;
                }
                param = new SetCommunicationWayParam(data[0]);
                break;
            case 11:
                param = new BaseParam();
                Log.d("MmaCommandTools", "WakeUpClassicBluetoothCmd no parament");
                break;
            case 12:
                // Command 12 needs at least four bytes; the whole array is handed to
                // SetPhoneVirtualAddrParam.
                if (data.length < 4) {
                    Log.e(TAG, "parament is not enough");
                    return null;
                }
                param = new SetPhoneVirtualAddrParam(data);
                break;
            case 13:
                if (data.length < 1) {
                    Log.e(TAG, "parament is not enough");
                    return null;
                }
                param = new DeviceNotifyOpParam(CHexConver.byteToInt(data[0]));
                break;
            case 4:
                if (data.length < 1) {
                    Log.e(TAG, "parament is not enough");
                    return null;
                }
                param = new NotifyAppInfoParam(CHexConver.byteToInt(data[0]));
                break;
            case 3:
                param = new RebootDeviceParam(0);
                break;
            case 16:
                // no parameter for this command
                break;
            // The ASR result payload has three one-byte header fields (request id, status, partial
            // flag) followed by the result bytes.
            case 49:
                if (data.length < 3) {
                    Log.e(TAG, "parament is not enough");
                    return null;
                }
                param = new AsrResultParam();
                ((AsrResultParam) param).setAsrRequestID(CHexConver.byteToInt(data[0]));
                ((AsrResultParam) param).setAsrRequestStatus(CHexConver.byteToInt(data[1]));
                ((AsrResultParam) param).setIsAsrPartial(CHexConver.byteToInt(data[2]));
                // The tail after the three header bytes becomes the result. For example, a 7-byte
                // payload yields a 4-byte result, and a payload of exactly 3 bytes yields an empty
                // result.
                byte[] byt = new byte[data.length - 3];
                System.arraycopy(data, 3, byt, 0, data.length - 3);
                ((AsrResultParam) param).setAsrResult(byt);
                break;
            case 51:
                if (data.length < 2) {
                    Log.e(TAG, "parament is not enough");
                    return null;
                }
                param = new TtsResultParam(CHexConver.byteToInt(data[0]), CHexConver.byteToInt(data[1]));
                break;
            // The NLP payload has a two-byte header (request id, status); the remaining bytes are
            // turned into a string for the result.
            case 53:
                if (data.length < 2) {
                    Log.e(TAG, "parament is not enough");
                    return null;
                }
                param = new NlpResultParam();
                ((NlpResultParam) param).setNlpRequestID(CHexConver.byteToInt(data[0]));
                ((NlpResultParam) param).setNlpRequestStatus(CHexConver.byteToInt(data[1]));
                // Reuses the byt variable declared in case 49, which is legal because a switch
                // body shares one scope. For example, a 5-byte payload leaves 3 bytes of text.
                byt = new byte[data.length - 2];
                System.arraycopy(data, 2, byt, 0, data.length - 2);
                ((NlpResultParam) param).setNlpResult(CHexConver.byte2String(byt, byt.length));
                break;
            // No parameter is built here, so the method returns null.
            default:
                Log.e(TAG, "NOT support this base protocolCMD debug.use Default param");
                break;
        }
        return param;
    }

    /**
     * Picks the converter for an incoming command. Base-protocol commands go to
     * convertParamData2BaseParam. Vendor commands are routed by the device's vendor ID, and only
     * vendor 10007 produces a parameter.
     */
    private BaseParam convertData2Param(BluetoothDeviceExt deviceExt, int command, byte[] data, boolean isVendorCMD) {
        BaseParam param = null;
        if (!isVendorCMD) {
            param = convertParamData2BaseParam(deviceExt, command, data);
        } else {
            switch (deviceExt.getVendorID()) {
                // Vendors 1494 and 23117 are recognised but yield null without logging. Any other
                // vendor is logged in hex and also yields null.
                case 1494:
                    break;
                case 10007:
                    param = convertData2OneMoreParam(deviceExt, command, data);
                    break;
                case 23117:
                    break;
                default:
                    Log.e(TAG, "not support vendorID: " + Integer.toHexString(deviceExt.getVendorID()));
                    break;
            }
        }
        return param;
    }

    /**
     * Second routing level for vendor 10007: product IDs 20506 and 20508 share one converter, and
     * any other product is logged in hex and yields null.
     */
    private BaseParam convertData2OneMoreParam(BluetoothDeviceExt deviceExt, int command, byte[] data) {
        BaseParam param = null;
        switch (deviceExt.getProductID()) {
            case 20506:
            case 20508:
                param = convertDataAir2sParam(deviceExt, command, data);
                break;
            default:
                Log.e(TAG, "not support productID: " + Integer.toHexString(deviceExt.getProductID()));
                break;
        }
        return param;
    }

    /**
     * Vendor command conversion for the two products above. Command 1 needs no payload. Command 2
     * requires at least four payload bytes and builds its parameter from the first byte; any other
     * command yields null.
     */
    private BaseParam convertDataAir2sParam(BluetoothDeviceExt deviceExt, int command, byte[] data) {
        VendorCommonParam param = null;
        switch (command) {
            case 1:
                param = new OneMoreGetDeviceInfoParam(-1);
                break;
            case 2:
                if (data.length < 4) {
                    Log.e(TAG, "parament is too short");
                    return null;
                }
                param = new OneMoreConfigAutoPlayParam(data[0]);
                break;
            default:
                Log.e(TAG, "use Default param or not support command");
                break;
        }
        return param;
    }

    /**
     * Turns the hot-word switch on or off with a three-byte SetTargetInfoParam sent as command 8.
     * A value of 1 writes 0x01 as the last byte, and any other value, including 2 or -1, writes
     * 0x00. Both callbacks only log, so the caller gets no result.
     */
    public void setHotWord(final BluetoothDeviceExt device, final int value) {
        if (mEngineImpl != null && device != null) {
            byte[] words = new byte[3];
            words[0] = 0x02;
            words[1] = 0x02;
            if (value == 1) {
                words[2] = 0x01;
            } else {
                words[2] = 0x00;
            }
            SetTargetInfoParam param = new SetTargetInfoParam(words);
            CommandBase cmd = mEngineImpl.createCmdByType(device, 8, param);
            mEngineImpl.sendCmdAsync(device, cmd, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
                    if (bluetoothDeviceExt != null && commandBase != null) {
                        Log.d(TAG, "set hot word succeed");
                    }
                }

                @Override
                public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
                    Log.e(TAG, "tryTo set hot word failed " + baseError);
                }
            }, tools);
        }
    }


    /**
     * Same command-8 frame as setHotWord, but with a different second byte and the caller's value
     * in the last byte.
     */
    public void setInsideEar(final BluetoothDeviceExt device, int value) {
        if (mEngineImpl != null && device != null) {
            byte[] words = new byte[3];
            words[0] = 0x02;
            words[1] = 0x06;
            // Only the low eight bits are kept, so 257 is sent as 1 and -1 as 0xFF.
            words[2] = (byte) (value & 0xFF);
            SetTargetInfoParam param = new SetTargetInfoParam(words);
            CommandBase cmd = mEngineImpl.createCmdByType(device, 8, param);
            mEngineImpl.sendCmdAsync(device, cmd, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
                    if (bluetoothDeviceExt != null && commandBase != null) {
                        Log.d(TAG, "set inear succeed");
                    }
                }

                @Override
                public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
                    Log.e(TAG, "tryToSetInEarStatue " + baseError);
                    // On failure, re-reads run info so the listener receives the device's current
                    // state rather than the value that failed to apply.
                    if (bluetoothDeviceExt != null) {
                        tryToGetRunInfo(bluetoothDeviceExt);
                    }
                }
            }, tools);
        }
    }

    /**
     * Sends the ANC mode as a command-8 frame. The last byte is mode & 0xFF, so a mode above 255
     * wraps around.
     */
    public void tryToSetAncMode(final BluetoothDeviceExt device, int mode) {
        if (mEngineImpl != null && device != null) {
            Log.d(TAG, "tryToSetAncMode mode= " + mode);
            byte[] words = new byte[3];
            words[0] = 0x02;
            words[1] = 0x04;
            words[2] = (byte) (mode & 0xFF);
            SetTargetInfoParam param = new SetTargetInfoParam(words);
            CommandBase cmd = mEngineImpl.createCmdByType(device, 8, param);
            mEngineImpl.sendCmdAsync(device, cmd, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
                    if (bluetoothDeviceExt != null && commandBase != null) {
                        Log.d(TAG, "set anc succeed");
                    }
                }

                @Override
                public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
                    // As in setInsideEar, an error triggers tryToGetRunInfo to refresh the
                    // listener.
                    Log.e(TAG, "tryToSetAncStatue " + baseError);
                    if (bluetoothDeviceExt != null) {
                        tryToGetRunInfo(bluetoothDeviceExt);
                    }
                }
            }, tools);
        }
    }

    /**
     * Sends the ANC level as config type 11 through command 242. getDeviceConfig reads the same
     * type 11 back through responseAncLevelMode. ancLevel must be hex text, because
     * buildDeviceConfigParamete converts it with hexStringToBytes.
     */
    public void tryToSetAncLevel(final BluetoothDeviceExt device, String ancLevel) {
        if (mEngineImpl != null && device != null) {
            Log.d(TAG, "tryToSetAncLevel ancLevel= " + ancLevel);
            CommonConfig[] configs = buildDeviceConfigParamete(11, ancLevel);
            SetDeviceConfigParam setDeviceConfigParam = new SetDeviceConfigParam(configs);
            CommandBase cmd = mEngineImpl.createCmdByType(device, 242, setDeviceConfigParam);
            mEngineImpl.sendCmdAsync(device, cmd, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
                    if (bluetoothDeviceExt != null && commandBase != null) {
                        Log.d(TAG, "set anc succeed");
                    }

                }

                @Override
                public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
                    Log.e(TAG, "tryToSetAncStatue " + baseError);
                    if (bluetoothDeviceExt != null) {
                        tryToGetRunInfo(bluetoothDeviceExt);
                    }
                }
            }, tools);
        }
    }

    /**
     * Writes a key-function mapping. When key is 1 it uses config type 10, which getDeviceConfig
     * reads back through responseANCListMode; any other key uses type 2, read back through
     * responseKeyMode. A successful response triggers tryToGetRunInfo.
     */
    public void tryToSetFunKeyMap(final BluetoothDeviceExt device, int key, int keyConfig) {
        if (mEngineImpl != null && device != null) {
            boolean air2SFlag = (key != 1);
            try {
                // Hex text is padded to an even number of digits so that it splits into whole
                // bytes. For example, keyConfig 0x123 gives "123", which becomes "0123". A
                // negative keyConfig gives eight hex digits, for example "ffffffff".
                String configContent = Integer.toHexString(keyConfig);
                if (configContent.length() % 2 != 0) {
                    configContent = "0" + configContent;
                }
                Log.d(TAG, "tryToSetFunKeyMap send key config: " + configContent);
                CommonConfig[] configs = null;
                if (!air2SFlag) {
                    configs = buildDeviceConfigParamete(10, configContent);
                } else {
                    configs = buildDeviceConfigParamete(2, configContent);
                }
                SetDeviceConfigParam setDeviceConfigParam = new SetDeviceConfigParam(configs);
                CommandBase cmd = mEngineImpl.createCmdByType(device, 242, setDeviceConfigParam);
                mEngineImpl.sendCmdAsync(device, cmd, 2000, new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
                        if (bluetoothDeviceExt != null && commandBase != null) {
                            tryToGetRunInfo(bluetoothDeviceExt);
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
                        Log.e(TAG, "tryToSetFunKeyMap " + baseError);
                    }
                }, tools);
            } catch (Exception e) {
                Log.e(TAG, "tryToSetFunKeyMap transform config false: " + e);
            }
        }
    }

    /**
     * Requests run info with command 9. The response is cast to GetDeviceRunInfoCmd and forwarded
     * to the listener only when it carries raw data. It is also the refresh step that the setters
     * call after an error or a success. A null engine or device is logged instead of silently
     * ignored.
     */
    public void tryToGetRunInfo(BluetoothDeviceExt deviceExt) {
        if (mEngineImpl != null && deviceExt != null) {
            CommandBase cmd = mEngineImpl.createCmdByType(deviceExt, 9,
                    new GetDeviceRunInfoParam(-1));
            mEngineImpl.sendCmdAsync(deviceExt, cmd, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
                    if (bluetoothDeviceExt != null && commandBase != null) {
                        // The cast assumes the engine returns the command object created for type
                        // 9 above.
                        GetDeviceRunInfoResponse infoResponse = ((GetDeviceRunInfoCmd) (commandBase)).getResponse();
                        if (infoResponse != null && infoResponse.getRawData() != null) {
                            Log.d(TAG, "tryToGetRunInfo response : " + infoResponse.toString());
                            callbacks.getRunInfoResponse(infoResponse, bluetoothDeviceExt);
                        }
                    }
                }

                @Override
                public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
                    Log.e(TAG, "tryToGetRunInfo " + baseError);
                }
            }, tools);
        } else {
            Log.e(TAG, "error " + mEngineImpl + " " + deviceExt);
        }
    }


    /**
     * Requests target info with command 2, passing no parameter object. As with run info, the
     * response is forwarded only when it has raw data.
     */
    public void tryToGetTargetInfo(final BluetoothDeviceExt device) {
        if (null != mEngineImpl && device != null) {
            Log.d(TAG, "try to get target info");
            CommandBase cmd = mEngineImpl.createCmdByType(device, 2, null);
            mEngineImpl.sendCmdAsync(device, cmd, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
                    if (commandBase != null && bluetoothDeviceExt != null) {
                        GetTargetInfoResponse response = ((GetTargetInfoCmd) commandBase).getResponse();
                        if (response != null && response.getRawData() != null) {
                            Log.d(TAG, "-tryToGetTargetInfo- response : " + response.toString());
                            callbacks.getTargetInfoResponse(response, bluetoothDeviceExt);
                        }
                    }
                }

                @Override
                public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
                    Log.e(TAG, "tryToGetTargetInfo " + baseError);
                }
            }, tools);
        }
    }


    /**
     * Opens the firmware update screen for the device with no download details attached.
     */
    public void startLocalOta(BluetoothDeviceExt deviceExt) {
        Intent intent = new Intent(mContext, FirmwareUpdateActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity, and Android
        // requires this flag to start an activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, deviceExt);
        mContext.startActivity(intent);
    }

    /**
     * Same as startLocalOta, but also passes the download URL, the version and a message as string
     * extras under the keys "URL", "VERSION" and "MESSAGE".
     */
    public void startOta(BluetoothDeviceExt deviceExt, String url, String message, String version) {
        Intent intent = new Intent(mContext, FirmwareUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, deviceExt);
        intent.putExtra("URL", url);
        intent.putExtra("VERSION", version);
        intent.putExtra("MESSAGE", message);
        mContext.startActivity(intent);
    }

    /**
     * Wraps one setting as a single-element CommonConfig array. data is hex text converted to
     * bytes, and type becomes the config type.
     */
    private CommonConfig[] buildDeviceConfigParamete(int type, String data) {
        Log.d(TAG, "buildDeviceConfigParamete " + data + " " + data.length());
        CommonConfig[] commonConfigs = new CommonConfig[1];
        byte[] bytaArray = BleUtils.hexStringToBytes(data);
        CommonConfig commonConfig = new CommonConfig();
        // The length field is the value's byte count plus 2. For example, if the hex text yields
        // two bytes, the length is 4.
        commonConfig.setLength(bytaArray.length + 2);
        commonConfig.setType(type);
        commonConfig.setValue(bytaArray);
        commonConfigs[0] = commonConfig;
        return commonConfigs;
    }

    /**
     * Encodes text as UTF-8 bytes, falling back to the platform default charset if the encoding is
     * reported as unsupported.
     */
    private byte[] getBytes(String value) {
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncoding " + e);
            return value.getBytes();
        }
    }

    /**
     * Builds the payload for config type 22 (device name) from a mixed string. The first 14
     * characters and the last 2 characters are hex, and everything between them is the name as
     * plain text. Strings shorter than 16 characters return null.
     */
    private CommonConfig[] buildDeviceName(int type, String data) {
        if (data.length() < 16) {
            Log.e(TAG, "name is too short");
            return null;
        }
        Log.d(TAG, "change device name " + data + " " + data.length());
        CommonConfig[] commonConfigs = new CommonConfig[1];
        // Example: 14 hex characters, then "Buds", then 2 hex characters, a 20-character input.
        // The text part "Buds" becomes 4 UTF-8 bytes, placed between the converted hex head and
        // tail.
        byte[] lengthData = BleUtils.hexStringToBytes(data.substring(0, 14));
        byte[] stringData = getBytes(data.substring(14, data.length() - 2));
        byte[] finalData = BleUtils.hexStringToBytes(data.substring(data.length() - 2));
        byte[] contentData = new byte[lengthData.length + stringData.length + finalData.length];
        System.arraycopy(lengthData, 0, contentData, 0, lengthData.length);
        System.arraycopy(stringData, 0, contentData, lengthData.length, stringData.length);
        System.arraycopy(finalData, 0, contentData,
                lengthData.length + stringData.length, finalData.length);
        CommonConfig commonConfig = new CommonConfig();
        // As in buildDeviceConfigParamete, the length is the content byte count plus 2.
        commonConfig.setLength(contentData.length + 2);
        commonConfig.setType(type);
        commonConfig.setValue(contentData);
        commonConfigs[0] = commonConfig;
        return commonConfigs;
    }

    /**
     * Generic setter: sends any config type with a hex value through command 242. Both callbacks
     * only log, so nothing is refreshed afterwards.
     */
    public void setDeviceConfig(int type, String data, BluetoothDeviceExt deviceExt) {
        if (mEngineImpl != null && deviceExt != null) {
            CommonConfig[] configs = buildDeviceConfigParamete(type, data);
            SetDeviceConfigParam setDeviceConfigParam = new SetDeviceConfigParam(configs);
            CommandBase cmd = mEngineImpl.createCmdByType(deviceExt, 242, setDeviceConfigParam);
            mEngineImpl.sendCmdAsync(deviceExt, cmd, 2000, new CommandCallback() {

                @Override
                public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
                    Log.d(TAG, "setDeviceConfig response " + commandBase);
                }

                @Override
                public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
                    Log.d(TAG, "setDeviceConfig failed " + baseError);
                }
            }, tools);
        }
    }

    /**
     * Converts bytes to uppercase hex with two characters per byte. For example, {0x0A, (byte)
     * 0xF3} gives "0AF3", and an empty array gives "". A null array returns null.
     */
    public static String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j++) {
            // Masking with 0xFF turns a signed byte such as -13 into 243, which then splits into
            // the high digit F and the low digit 3.
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads config values with command 243 and dispatches each returned CommonConfig to the
     * listener method for its type, with the value passed as uppercase hex. An empty data string
     * requests a default set of types chosen by device model. Otherwise data is a comma-separated
     * list of decimal type numbers.
     */
    public void getDeviceConfig(final BluetoothDeviceExt deviceExt, String deviceModel, String data) {
        int[] configTypes;
        if (TextUtils.isEmpty(data)) {
            // Default types, which are always requested. Plugin-supported models other than TWS02
            // add 13, 0x25 (37), 0x1E (30) and 0x23 (35); TWS02 models add 0x24 (36).
            ArrayList<Integer> integers = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 10, 11, 15));
            if (new HeadsetConst().checkPlugin(deviceModel)) {
                if (!Constant.isForTWS02(deviceModel)) {
                    integers.add(13);
                    integers.add(0x25);
                    integers.add(0x1E);
                    integers.add(0x23);
                }
            }
            if (Constant.isForTWS02(deviceModel)) {
                integers.add(0x24);
            }
            configTypes = integers.stream().mapToInt(integer -> integer).toArray();
        } else {
            // The -1 limit keeps empty fields, so input such as "1,,2" or "1," makes parseInt
            // throw NumberFormatException. Nothing here catches it, so it reaches the caller
            // before anything is sent.
            configTypes = Arrays.asList(data.split("\\,", -1)).stream().mapToInt(value -> Integer.parseInt(value)).toArray();
        }
        GetDeviceConfigParam param = new GetDeviceConfigParam(configTypes);
        // The parameter is built before this null check, so bad data input throws even when the
        // engine or device is null.
        if (mEngineImpl != null && deviceExt != null) {
            CommandBase cmd = mEngineImpl.createCmdByType(deviceExt, 243, param);
            mEngineImpl.sendCmdAsync(deviceExt, cmd, 2000, new CommandCallback() {
                @Override
                public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
                    if (commandBase != null && bluetoothDeviceExt != null) {
                        GetDeviceConfigResponse infoResponse = ((GetDeviceConfigCmd) commandBase).getResponse();
                        if (infoResponse != null) {
                            CommonConfig[] commonConfigs = infoResponse.getConfigs();
                            int length = commonConfigs.length;
                            for (int i = 0; i < length; i++) {
                                CommonConfig config = commonConfigs[i];
                                String value = byteArrayToHexStr(config.getValue());
                                // Each returned config is handled on its own, and several types
                                // can arrive in one response.
                                switch (config.getType()) {
                                    case 4:
                                        callbacks.responseMultiConnectMode(value, bluetoothDeviceExt);
                                        break;
                                    case 2:
                                        callbacks.responseKeyMode(value, bluetoothDeviceExt);
                                        break;
                                    case 3:
                                        callbacks.responseAutoAskMode(value, bluetoothDeviceExt);
                                        break;
                                    case 1:
                                        callbacks.responseAudioMode(value, bluetoothDeviceExt);
                                        break;
                                    // Types 13, 37, 30 and 35 are reported through commonCommad
                                    // with the fixed ids 1 to 4. These are the four extra types
                                    // requested for plugin models that are not TWS02.
                                    case 13:
                                        callbacks.commonCommad(1, value, bluetoothDeviceExt);
                                        break;
                                    case 37:
                                        callbacks.commonCommad(2, value, bluetoothDeviceExt);
                                        break;
                                    case 30:
                                        callbacks.commonCommad(3, value, bluetoothDeviceExt);
                                        break;
                                    case 35:
                                        callbacks.commonCommad(4, value, bluetoothDeviceExt);
                                        break;
                                    case 11:
                                        callbacks.responseAncLevelMode(value, bluetoothDeviceExt);
                                        break;
                                    // Type 36 is the extra type requested for TWS02 models.
                                    case 36:
                                        callbacks.responseVirtualSurroundSound(value, bluetoothDeviceExt);
                                        break;
                                    case 10:
                                        callbacks.responseANCListMode(value, bluetoothDeviceExt);
                                        break;
                                    case 15:
                                        callbacks.responseAncWindNoiseLevel(value, bluetoothDeviceExt);
                                        break;
                                    // Any other returned type is passed to commonCommad with its
                                    // raw type number as the id.
                                    default:
                                        callbacks.commonCommad(config.getType(), value, bluetoothDeviceExt);
                                        break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
                    Log.d(TAG, "getDeviceConfig failed " + baseError);
                }
            }, tools);
        }
    }


    /**
     * Sends a configuration frame through command 243, the same command getDeviceConfig uses, but
     * carrying CommonConfig values instead of a list of types. Both callbacks only log, so the
     * result is not reported to the listener.
     */
    public void sendAtCmdToDevice(int type, final String contentData, final BluetoothDeviceExt deviceExt) {
        if (mEngineImpl != null && deviceExt != null && !TextUtils.isEmpty(contentData)) {
            Log.d(TAG, "sendAtCmdToDevice");
            try {
                // Type 22 goes through buildDeviceName, which accepts a name as text between hex
                // parts. Every other type expects pure hex text.
                CommonConfig[] commonConfigs = type == 22
                        ? buildDeviceName(type, contentData) : buildDeviceConfigParamete(type, contentData);
                GetDeviceConfigParam getDeviceConfigParam = new GetDeviceConfigParam(commonConfigs);
                CommandBase at_cmd = mEngineImpl.createCmdByType(deviceExt, 243, getDeviceConfigParam);
                mEngineImpl.sendCmdAsync(deviceExt, at_cmd, 2000, new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
                        Log.d(TAG, "on command response  " + commandBase + " deviceExt " + bluetoothDeviceExt);
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
                        Log.e(TAG, "sendAtCmdToDevice " + baseError);
                    }
                }, tools);
            } catch (Exception e) {
                Log.e(TAG, "sendAtCmdToDevice failed: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends config type 9 through command 242 and, on a successful response, refreshes the
     * listener with tryToGetRunInfo.
     */
    public void tryToSetFindDevice(BluetoothDeviceExt deviceExt, int configContent) {
        if (mEngineImpl != null && deviceExt != null) {
            try {
                // The value is formatted as decimal digits and left-padded with zeros to at least
                // four characters. For example, 5 becomes "0005", and 12345 stays "12345". The
                // resulting text is then handed to the hex converter.
                String hexConfigContent = Integer.toString(configContent);
                while (hexConfigContent.length() < 4) {
                    hexConfigContent = ("0" + hexConfigContent);
                }
                Log.d(TAG, "tryToSetFindDevice send key config: " + hexConfigContent);
                CommonConfig[] configs = buildDeviceConfigParamete(9, hexConfigContent);
                SetDeviceConfigParam setDeviceConfigParam = new SetDeviceConfigParam(configs);
                CommandBase cmd = mEngineImpl.createCmdByType(deviceExt, 242, setDeviceConfigParam);
                mEngineImpl.sendCmdAsync(deviceExt, cmd, 2000, new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
                        if (bluetoothDeviceExt != null && commandBase != null) {
                            tryToGetRunInfo(bluetoothDeviceExt);
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
                        Log.e(TAG, "tryToSetFindDevice " + baseError);
                    }
                }, tools);
            } catch (Exception e) {
                Log.e(TAG, "tryToSetFindDevice transform config false: " + e);
            }
        }
    }

    public void clean() {

    }
}
