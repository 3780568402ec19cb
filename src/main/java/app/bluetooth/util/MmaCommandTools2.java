/*
 * Builds and sends configuration, query and control commands to a connected device through the
 * shared BluetoothEngineImpl, and opens the firmware update screen. Each send method checks that
 * the engine and device are present, packs a param (a config entry, a short target-info byte
 * payload or a run-info request), picks a command type and passes a fresh CommandCallback bound to
 * this instance along with the shared DataSenderCallback. Replies arrive asynchronously in those
 * callbacks; the ones carrying data reach the MmaCallback through getCallback, and some write
 * callbacks answer with queryDeviceRunInfo. engine and sendReceiveTools are static, so every
 * instance shares what the last constructor call stored.
 */
package app.bluetooth.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.app.headset.ProfileWhitelist;
import com.android.bluetooth.ble.app.headset.ota.FirmwareUpdateActivity;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil.sendAndReceiverTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class MmaCommandTools2 {

    /**
     * Stays null until a constructor runs; while it is null the send methods do nothing, and
     * queryDeviceRunInfo logs an error.
     */
    public static BluetoothEngineImpl engine = null;
    private static sendAndReceiverTools sendReceiveTools;
    private MmaCallback callback;
    private Context context;

    public MmaCommandTools2(BluetoothEngineImpl bluetoothEngineImpl, MmaCallback mmaCallback, Context context) {
        engine = bluetoothEngineImpl;
        this.callback = mmaCallback;
        this.context = context;
        // The DataSenderCallback is bound to this instance but stored statically, so a later
        // constructor replaces it for all instances.
        sendReceiveTools = new DataSenderCallback(this);
    }

    /**
     * Static accessor the package's callbacks use to reach this instance's MmaCallback.
     */
    static MmaCallback getCallback(MmaCommandTools2 mmaCommandTools2) {
        return mmaCommandTools2.callback;
    }

    /**
     * Wraps one hex-encoded value as a single config entry. The length is the value's byte count
     * plus 2, so "0001" gives 2 bytes and length 4. A null hexValue throws before any conversion.
     */
    private CommonConfig[] buildDeviceConfigParam(int type, String hexValue) {
        Log.d("MmaCommandTools", "buildDeviceConfigParamete " + hexValue + " " + hexValue.length());
        byte[] hexStringToBytes = BleUtils.hexStringToBytes(hexValue);
        CommonConfig[] commonConfigArr = new CommonConfig[1];
        CommonConfig commonConfig = new CommonConfig();
        commonConfigArr[0] = commonConfig;
        commonConfig.setLength(hexStringToBytes.length + 2);
        commonConfig.setType(type);
        commonConfig.setValue(hexStringToBytes);
        return commonConfigArr;
    }

    /**
     * Splits a name value into three parts: the first 14 characters as hex (7 bytes), the middle
     * as UTF-8 text and the last 2 characters as hex (1 byte). For "00112233445566" + "ab" + "ff"
     * the value is 7 + 2 + 1 = 10 bytes and the length 12. A value under 16 characters returns
     * null.
     */
    private CommonConfig[] buildDeviceNameConfig(int type, String value) {
        if (value.length() < 16) {
            Log.e("MmaCommandTools", "name is too short");
            return null;
        }
        Log.d("MmaCommandTools", "change device name " + value + " " + value.length());
        byte[] hexStringToBytes = BleUtils.hexStringToBytes(value.substring(0, 14));
        byte[] toUtf8Bytes = toUtf8Bytes(value.substring(14, value.length() - 2));
        byte[] hexStringToBytes2 = BleUtils.hexStringToBytes(value.substring(value.length() - 2));
        byte[] configValue = new byte[(hexStringToBytes.length + toUtf8Bytes.length + hexStringToBytes2.length)];
        int length = hexStringToBytes.length;
        System.arraycopy(hexStringToBytes, 0, configValue, 0, hexStringToBytes.length);
        System.arraycopy(toUtf8Bytes, 0, configValue, length, toUtf8Bytes.length);
        System.arraycopy(hexStringToBytes2, 0, configValue, hexStringToBytes.length + toUtf8Bytes.length, hexStringToBytes2.length);
        CommonConfig[] commonConfigArr = new CommonConfig[1];
        CommonConfig commonConfig = new CommonConfig();
        commonConfigArr[0] = commonConfig;
        commonConfig.setLength(configValue.length + 2);
        commonConfig.setType(type);
        commonConfig.setValue(configValue);
        return commonConfigArr;
    }

    /**
     * Two uppercase hex digits per byte; masking with 255 stops sign extension, so byte -1 becomes
     * "FF" instead of a negative index. Null gives null and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] hexDigits = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[(bytes.length * 2)];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 255;
            hexChars[i * 2] = hexDigits[b >>> 4];
            hexChars[(i * 2) + 1] = hexDigits[b & 15];
        }
        return new String(hexChars);
    }

    /**
     * Falls back to the platform default charset if UTF-8 is reported unsupported.
     */
    private byte[] toUtf8Bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("MmaCommandTools", "UnsupportedEncoding " + e);
            return text.getBytes();
        }
    }

    public static sendAndReceiverTools getSendReceiveTools() {
        return sendReceiveTools;
    }

    /**
     * With configTypeList empty, the requested types depend on which device lists deviceId is in, and K-list
     * devices get their own four types instead. A non-empty configTypeList is a comma-separated list that
     * must be all integers.
     */
    public void getDeviceConfig(BluetoothDeviceExt bluetoothDeviceExt, String deviceId, String configTypeList) {
        int[] configTypes;
        if (TextUtils.isEmpty(configTypeList)) {
            // The base request has seven types, which alone meets the seven-type minimum checked
            // below.
            ArrayList<Integer> arrayList = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4, 10, 11, 15));
            // Extra types only for devices that ProfileWhitelist reports as unlisted and that are
            // in neither the E nor the K list. A device passing this and the F check gets type 39
            // twice, since the list is not de-duplicated.
            if (new ProfileWhitelist().isUnlisted(deviceId) && !AudioDeviceUtils.isInListE(deviceId) && !AudioDeviceUtils.isInListK(deviceId)) {
                arrayList.add(13);
                arrayList.add(37);
                arrayList.add(30);
                arrayList.add(35);
                arrayList.add(39);
            }

            if (AudioDeviceUtils.isInListE(deviceId)) {
                arrayList.add(36);
            }
            if (AudioDeviceUtils.isInListF(deviceId)) {
                arrayList.add(39);
            }
            if (AudioDeviceUtils.isInListGOrH(deviceId)) {
                arrayList.add(41);
            }
            if (AudioDeviceUtils.isInListI(deviceId)) {
                arrayList.add(72);
            }
            // K-list devices drop everything built above and request only types 63 to 66.
            configTypes = (AudioDeviceUtils.isInListK(deviceId) ? new ArrayList<Integer>(Arrays.asList(63, 64, 65, 66)) : arrayList).stream().mapToInt(Integer::intValue).toArray();
        } else {
            // The -1 limit keeps empty fields, so "1,,2" or a trailing comma makes parseInt throw
            // NumberFormatException, which is not caught here.
            configTypes = Arrays.asList(configTypeList.split("\\,", -1)).stream().mapToInt(Integer::parseInt).toArray();
        }
        // The default lists always hold at least seven entries, so only an explicit list shorter
        // than seven for a non-K device is refused: "1,2,3" is logged and nothing is sent.
        if (AudioDeviceUtils.isInListK(deviceId) || configTypes.length >= 7) {
            GetDeviceConfigParam getDeviceConfigParam = new GetDeviceConfigParam(configTypes);
            if (engine != null && bluetoothDeviceExt != null) {
                // The reply goes to DeviceConfigCallback; with no engine or device the request is
                // dropped without a log.
                engine.sendCmdAsync(bluetoothDeviceExt, engine.createCmdByType(bluetoothDeviceExt, 243, getDeviceConfigParam), 2000, new DeviceConfigCallback(this), sendReceiveTools);
                return;
            }
            return;
        }
        Log.e("MmaCommandTools", "getDeviceConfig type length wrong!");
    }

    public void sendAtCmd(int type, String value, BluetoothDeviceExt bluetoothDeviceExt) {
        if (engine != null && bluetoothDeviceExt != null && !TextUtils.isEmpty(value)) {
            Log.d("MmaCommandTools", "sendAtCmdToDevice");
            try {
                // Type 22 values use the name layout and every other type the plain hex layout;
                // any exception thrown while building or sending is caught below and logged.
                CommonConfig[] buildDeviceNameConfig = type == 22 ? buildDeviceNameConfig(type, value) : buildDeviceConfigParam(type, value);
                // Sent as command type 243 with a GetDeviceConfigParam, the same command and param
                // class getDeviceConfig uses; the reply goes to AtCommandCallback.
                engine.sendCmdAsync(bluetoothDeviceExt, engine.createCmdByType(bluetoothDeviceExt, 243, new GetDeviceConfigParam(buildDeviceNameConfig)), 2000, new AtCommandCallback(this), sendReceiveTools);
            } catch (Exception e) {
                Log.e("MmaCommandTools", "sendAtCmdToDevice failed: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike sendAtCmd, nothing here is caught, so exceptions from building the config, such as a
     * null hexValue, reach the caller.
     */
    public void setDeviceConfig(int type, String hexValue, BluetoothDeviceExt bluetoothDeviceExt) {
        if (engine != null && bluetoothDeviceExt != null) {
            CommonConfig[] buildDeviceConfigParam = buildDeviceConfigParam(type, hexValue);
            engine.sendCmdAsync(bluetoothDeviceExt, engine.createCmdByType(bluetoothDeviceExt, 242, new SetDeviceConfigParam(buildDeviceConfigParam)), 2000, new DeviceConfigCallback2(this), sendReceiveTools);
        }
    }

    public void setAncSwitch(BluetoothDeviceExt bluetoothDeviceExt, int state) {
        if (engine != null && bluetoothDeviceExt != null) {
            byte[] payload = {2, 2, 0};
            // The third byte is 1 only when state is 1; any other state, such as 2 or -1, sends 0.
            if (state == 1) {
                payload[2] = 1;
            } else {
                payload[2] = 0;
            }
            // Sent as command type 8 with a SetTargetInfoParam; the reply goes to HotWordCallback.
            engine.sendCmdAsync(bluetoothDeviceExt, engine.createCmdByType(bluetoothDeviceExt, 8, new SetTargetInfoParam(payload)), 2000, new HotWordCallback(this), sendReceiveTools);
        }
    }

    public void setTargetInfoValue(BluetoothDeviceExt bluetoothDeviceExt, int value) {
        if (engine != null && bluetoothDeviceExt != null) {
            // Only the low byte of value is sent: 258 & 255 gives 2, and -1 gives 0xFF.
            byte[] payload = {2, 6, (byte) (value & 255)};
            engine.sendCmdAsync(bluetoothDeviceExt, engine.createCmdByType(bluetoothDeviceExt, 8, new SetTargetInfoParam(payload)), 2000, new InEarCallback(this), sendReceiveTools);
        }
    }

    public void startFirmwareUpdate(BluetoothDeviceExt bluetoothDeviceExt) {
        Intent intent = new Intent(this.context, FirmwareUpdateActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDeviceExt);
        this.context.startActivity(intent);
    }

    /**
     * Same launch as startFirmwareUpdate plus the URL, VERSION and MESSAGE extras; neither method
     * checks this.context, so it must be non-null.
     */
    public void startFirmwareUpdateWithUrl(BluetoothDeviceExt bluetoothDeviceExt, String url, String message, String version) {
        Intent intent = new Intent(this.context, FirmwareUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDeviceExt);
        intent.putExtra("URL", url);
        intent.putExtra("VERSION", version);
        intent.putExtra("MESSAGE", message);
        this.context.startActivity(intent);
    }

    /**
     * Requests run info with GetDeviceRunInfoParam(-1); RunInfoCallback forwards a reply with raw
     * data to MmaCallback.onRunInfo. AncLevelCallback and AncModeCallback call this after an
     * error, FunKeyMapCallback after a success.
     */
    public void queryDeviceRunInfo(BluetoothDeviceExt bluetoothDeviceExt) {
        if (engine == null || bluetoothDeviceExt == null) {
            Log.e("MmaCommandTools", "error " + engine + " " + bluetoothDeviceExt);
            return;
        }
        engine.sendCmdAsync(bluetoothDeviceExt, engine.createCmdByType(bluetoothDeviceExt, 9, new GetDeviceRunInfoParam(-1)), 2000, new RunInfoCallback(this), sendReceiveTools);
    }

    public void queryTargetInfo(BluetoothDeviceExt bluetoothDeviceExt) {
        if (engine != null && bluetoothDeviceExt != null) {
            Log.d("MmaCommandTools", "try to get target info");
            // Command type 2 carries no param; TargetInfoCallback forwards a reply with raw data
            // to MmaCallback.onTargetInfo.
            engine.sendCmdAsync(bluetoothDeviceExt, engine.createCmdByType(bluetoothDeviceExt, 2, null), 2000, new TargetInfoCallback(this), sendReceiveTools);
        }
    }

    /**
     * ancLevel is a hex string sent as config type 11. Exceptions are not caught here.
     */
    public void setAncLevel(BluetoothDeviceExt bluetoothDeviceExt, String ancLevel) {
        if (engine != null && bluetoothDeviceExt != null) {
            Log.d("MmaCommandTools", "tryToSetAncLevel ancLevel= " + ancLevel);
            engine.sendCmdAsync(bluetoothDeviceExt, engine.createCmdByType(bluetoothDeviceExt, 242, new SetDeviceConfigParam(buildDeviceConfigParam(11, ancLevel))), 2000, new AncLevelCallback(this), sendReceiveTools);
        }
    }

    public void setAncMode(BluetoothDeviceExt bluetoothDeviceExt, int mode) {
        if (engine != null && bluetoothDeviceExt != null) {
            Log.d("MmaCommandTools", "tryToSetAncMode mode= " + mode);
            // The payload is {2, 4, mode} with only the low byte of mode; it goes as command type
            // 8 like setAncSwitch and setTargetInfoValue, which differ only in the second byte.
            engine.sendCmdAsync(bluetoothDeviceExt, engine.createCmdByType(bluetoothDeviceExt, 8, new SetTargetInfoParam(new byte[]{2, 4, (byte) (mode & 255)})), 2000, new AncModeCallback(this), sendReceiveTools);
        }
    }

    public void setFindDevice(BluetoothDeviceExt bluetoothDeviceExt, int value) {
        if (engine != null && bluetoothDeviceExt != null) {
            try {
                String num = Integer.toString(value);
                // Left-pads the decimal digits to four characters, which are then converted as
                // hex: 5 becomes "0005" (bytes 00 05) and 12 becomes "0012" (bytes 00 12, that is
                // 0x12 = 18). Values of 10000 or more keep five or more digits.
                while (num.length() < 4) {
                    num = "0" + num;
                }
                Log.d("MmaCommandTools", "tryToSetFindDevice send key config: " + num);
                // Config type 9; exceptions from the conversion or the send are caught and logged
                // below.
                engine.sendCmdAsync(bluetoothDeviceExt, engine.createCmdByType(bluetoothDeviceExt, 242, new SetDeviceConfigParam(buildDeviceConfigParam(9, num))), 2000, new FindDeviceCallback(this), sendReceiveTools);
            } catch (Exception e) {
                Log.e("MmaCommandTools", "tryToSetFindDevice transform config false: " + e);
            }
        }
    }

    public void setFunKeyMap(BluetoothDeviceExt bluetoothDeviceExt, int i, int i2) {
        if (engine != null && bluetoothDeviceExt != null) {
            // z selects config type 2 unless i is 1, which selects type 10.
            boolean z = true;
            if (i == 1) {
                z = false;
            }
            try {
                // The hex digits of i2 are padded to an even count so they form whole bytes: 10
                // gives "a" then "0a", 256 gives "100" then "0100". A negative i2 gives eight
                // digits, so -1 gives "ffffffff", four bytes.
                String hexString = Integer.toHexString(i2);
                if (hexString.length() % 2 != 0) {
                    hexString = "0" + hexString;
                }
                Log.d("MmaCommandTools", "tryToSetFunKeyMap send key config: " + hexString);
                CommonConfig[] buildDeviceConfigParam = z ? buildDeviceConfigParam(2, hexString) : buildDeviceConfigParam(10, hexString);
                // FunKeyMapCallback asks for run info after a successful reply.
                engine.sendCmdAsync(bluetoothDeviceExt, engine.createCmdByType(bluetoothDeviceExt, 242, new SetDeviceConfigParam(buildDeviceConfigParam)), 2000, new FunKeyMapCallback(this), sendReceiveTools);
            } catch (Exception e) {
                Log.e("MmaCommandTools", "tryToSetFunKeyMap transform config false: " + e);
            }
        }
    }
}
