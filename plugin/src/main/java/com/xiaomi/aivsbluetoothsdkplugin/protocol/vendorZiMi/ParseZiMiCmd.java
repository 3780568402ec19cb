/*
 * Turns the raw response bytes of a vendor command into typed ZiMi response objects, choosing a
 * decoder by the command's custom op code. convert2ZiMiNZBT01Command reads the op code from the
 * command's param, calls one converter, and stores that converter's result back on the same
 * command in place of the raw response. Every converter reads the same 5-byte header through
 * setBaseResponse, then decodes the bytes after it: length-prefixed entries for device info,
 * alarms and reminds, and fixed positions for next IDs and the countdown. A converter returns null
 * when the raw response is missing or too short, and that null becomes the command's response. The
 * class keeps no state besides its log tag.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.NightMode;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiAlarm;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiCountdown;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZiMiRemind;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZimiFunctionKey;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response.ZiMiAlarmGetAlarmsResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response.ZiMiAlarmGetDeviceInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response.ZiMiAlarmGetNextAlarmIdResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response.ZiMiAlarmGetNextRemindIdResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response.ZiMiAlarmGetRemindsResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response.ZiMiAlarmReadCountdownResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.ArrayList;
import java.util.List;

public class ParseZiMiCmd {
    /**
     * Log tag passed to every XLog call in this class.
     */
    private static String TAG = "ParseZiMiCmd";

    /**
     * Replaces the command's response with a decoded one and returns the same command object, not
     * a copy. The command must be a VendorCmdWithResponse, or the cast below throws
     * ClassCastException. For an op code not listed in the switch, the response is left as it was
     * and only an error is logged.
     */
    public static CommandBase convert2ZiMiNZBT01Command(CommandBase command, BasePacket packet){
        VendorCmdWithResponse vendorCmd = (VendorCmdWithResponse) command;
        VendorCommonParam param = vendorCmd.getParam();
        CommonResponse rawResponse = vendorCmd.getResponse();
        int optionCode = param.getCustomOp();
        switch (optionCode){
            case 1: // get device info
                vendorCmd.setResponse(covertToDeviceInfoResponse(rawResponse));
                break;
            case 2: // get alarms
                vendorCmd.setResponse(covertToGetAlarmsResponse(rawResponse));
                break;
            case 3: // get next alarm id
                vendorCmd.setResponse(covertToGetNextAlarmIdResponse(rawResponse));
                break;
            // For these op codes only the 5-byte header is decoded, into a plain
            // VendorCommonResponse. Any bytes after the header are not kept on the new response.
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 23:
            case 24:
                vendorCmd.setResponse(covertToVendorCommonResponse(rawResponse));
                break;
            case 7: // get reminds
                vendorCmd.setResponse(covertToGetRemindsResponse(rawResponse));
                break;
            case 8: // get next remind id
                vendorCmd.setResponse(covertToGetNextRemindIdResponse(rawResponse));
                break;
            case 12: // read countdown
                vendorCmd.setResponse(covertToReadCountdownResponse(rawResponse));
                break;
            case 21:
            case 22:
                vendorCmd.setResponse(covertToVendorCommonResponse(rawResponse));
                break;
            case 64:
            case 65:
            case 66:
                vendorCmd.setResponse(covertToVendorCommonResponse(rawResponse));
                break;
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
                vendorCmd.setResponse(covertToVendorCommonResponse(rawResponse));
                break;
            // An unknown op code does not fail the call: the raw response stays in place and the
            // command is still returned.
            default:
                XLog.e(TAG, "-parseVendorCmdResponse-  Invalid vendor command");
        }
        return vendorCmd;
    }

    /**
     * Header layout shared by all converters: bytes 0 and 1 form the product ID, bytes 2 and 3 the
     * vendor ID, and byte 4 the custom op code. Callers must check that rawData has at least 5
     * bytes, because this method does no bounds check.
     */
    private static void setBaseResponse(VendorCommonResponse response, byte[] rawData){
        response.setProductID(CHexConver.bytesToInt(rawData[0], rawData[1]));
        response.setVendorID(CHexConver.bytesToInt(rawData[2], rawData[3]));
        response.setCustomOpCode(CHexConver.byteToInt(rawData[4]));
    }

    /**
     * After the header, the payload is a run of entries. Each entry holds a length byte that
     * counts the type byte plus the value, then the type byte, then the value. For example,
     * payload 02 00 01 gives paramLen 2, type 0 (time format) and a 1-byte value of 1, and index
     * moves from 0 to 3. Returns null when there is no payload; otherwise returns a response
     * holding whatever entries were read before the data ran out.
     */
    private static ZiMiAlarmGetDeviceInfoResponse covertToDeviceInfoResponse(CommonResponse rawResponse){
        // 2 bytes product ID
        // 2 bytes vendor ID
        // 1 byte Custom OpCode
        ZiMiAlarmGetDeviceInfoResponse response;
        if(null == rawResponse)
            return null;
        byte[] rawData = rawResponse.getRawData();
        // Uses <= 5, so a header with no payload returns null here, while
        // covertToVendorCommonResponse accepts exactly 5 bytes.
        if(null == rawData || rawData.length <= 5)
            return null;
        int dataLen = rawData.length - 5;
        byte[] rawDataExtra = new byte[dataLen];
        System.arraycopy(rawData, 5, rawDataExtra, 0, dataLen);
        response = new ZiMiAlarmGetDeviceInfoResponse();
        setBaseResponse(response, rawData);
        // The stored raw data is only the payload after the header, not the full response bytes.
        response.setRawData(rawDataExtra);
        int index = 0;
        // each entry: 1 byte length (type + value), 1 byte type, then the value
        while(index + 2 <= dataLen) {
            int paramLen = CHexConver.byteToInt(rawDataExtra[index]);
            // A zero length ends parsing, because nothing could advance index past this entry.
            if(paramLen <= 0)
                break;
            int paramType = CHexConver.byteToInt(rawDataExtra[index+1]);
            byte[] paramValue = new byte[paramLen-1];
            int valueLength = paramLen-1;
            // A length of 1 (a type with no value) or an entry that runs past the payload ends the
            // loop instead of being skipped. Entries already decoded stay set on the response.
            if(valueLength <= 0 || (valueLength + index + 2 > dataLen))
                break;
            System.arraycopy(rawDataExtra, index+2, paramValue, 0, valueLength);
            // Moves to the next entry: 2 bytes for length and type, plus the value. The value
            // length was bounds-checked just above.
            index += 2 + valueLength;
            XLog.d(TAG, "-covertToDeviceInfoResponse-  type : " + paramType + ",value :"+CHexConver.byte2HexStr(paramValue, valueLength));
            // Each known type expects a fixed value length. On a mismatch, types 0 to 18 set the
            // field to -1 (null for night mode) and log an error, while types 19 to 24 only log
            // and leave the field as it was. Unknown types are skipped. If a type repeats, the
            // later entry overwrites the earlier one.
            switch (paramType){
                case 0: // time format
                    if(paramLen-1 == 1){
                        response.setTimeFormat(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        response.setTimeFormat(-1);
                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid time format");
                    }
                    break;
                case 1: // light indicators
                    if(paramLen-1 == 1){
                        response.setLightIndicators(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        response.setLightIndicators(-1);
                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid light indicators");
                    }
                    break;
                case 2: // media volume
                    if(paramLen-1 == 1){
                        response.setDeviceVolume(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        response.setDeviceVolume(-1);
                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid media volume");
                    }
                    break;
                case 3: // alarm volume
                    if(paramLen-1 == 1){
                        response.setAlarmVolume(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        response.setAlarmVolume(-1);
                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid alarm volume");
                    }
                    break;
                case 4: // screen brightness
                    if(paramLen-1 == 1){
                        response.setScreenBrightness(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        response.setScreenBrightness(-1);
                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid screen brightness");
                    }
                    break;
                case 5: // night mode
                    // Night mode needs exactly 3 value bytes, read in order as status, start time
                    // and end time.
                    if(paramLen-1 == 3) {
                        NightMode nightMode = new NightMode();
                        nightMode.setStatus(CHexConver.byteToInt(paramValue[0]));
                        nightMode.setStartTime(CHexConver.byteToInt(paramValue[1]));
                        nightMode.setEndTime(CHexConver.byteToInt(paramValue[2]));
                        response.setNightMode(nightMode);
                    }else{
                        response.setNightMode(null);
                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid NIGHT_MODE");
                    }
                    break;
                case 6: // alarm count
                    if(paramLen-1 == 1){
                        response.setAlarmCount(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        response.setAlarmCount(-1);
                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid alarm count");
                    }
                    break;
                case 7: // remind count
                    if(paramLen-1 == 1){
                        response.setRemindCount(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        response.setRemindCount(-1);
                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid remind count");
                    }
                    break;
                case 16: // light scene and effect
                    // Both scene and effect come from one 2-byte value, and on a length mismatch
                    // both are set to -1.
                    if(paramLen-1 == 2){
                        response.setLightScene(CHexConver.byteToInt(paramValue[0]));
                        response.setLightEffect(CHexConver.byteToInt(paramValue[1]));
                    }else{
                        response.setLightScene(-1);
                        response.setLightEffect(-1);
                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid light effect");
                    }
                    break;
                case 17: // key switch
                    // Key switch is the only type with no length check: any value length of 1 or
                    // more is copied into a new array and stored as is.
                    byte[] keys = new byte[paramLen-1];
                    System.arraycopy(paramValue, 0, keys, 0, paramLen-1);
                    response.setKeySwitch(keys);
                    break;
                case 18: // charging mode
                    if(paramLen-1 == 1){
                        response.setChargingMode(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        response.setChargingMode(-1);
                        XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid charging mode");
                    }
                    break;
                case 19: // function keys
                    // Needs exactly 8 bytes. Bytes 0 to 3 build the left key and bytes 4 to 7
                    // build the right key, so the list always holds left first, then right.
                    if(paramLen-1 == 8){
                        List<ZimiFunctionKey> functionKeyList = new ArrayList<>();
                        ZimiFunctionKey leftFunctionKey = new ZimiFunctionKey(CHexConver.byteToInt(paramValue[0]),
                                CHexConver.byteToInt(paramValue[1]),
                                CHexConver.byteToInt(paramValue[2]),
                                CHexConver.byteToInt(paramValue[3]));
                        functionKeyList.add(leftFunctionKey);
                        ZimiFunctionKey rightFunctionKey = new ZimiFunctionKey(CHexConver.byteToInt(paramValue[4]),
                                CHexConver.byteToInt(paramValue[5]),
                                CHexConver.byteToInt(paramValue[6]),
                                CHexConver.byteToInt(paramValue[7]));
                        functionKeyList.add(rightFunctionKey);
                        response.setFunctionKeys(functionKeyList);
                    }else{
                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid function key len");
                    }
                    break;
                // Unlike the earlier types, a wrong length here leaves the previously set value
                // untouched and does not set -1.
                case 20: // volume auto control
                    if(paramLen-1 == 1){
                        response.setVolumeAutoControl(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid vol auto control len");
                    }
                    break;
                case 21: // eq mode
                    if(paramLen-1 == 1){
                        response.setEqMode(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid eq mode len");
                    }
                    break;
                case 22: // game mode
                    if(paramLen-1 == 1){
                        response.setGameMode(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid game mode len");
                    }
                    break;
                case 23: // anc turbo
                    if(paramLen-1 == 1){
                        response.setAncTurbo(CHexConver.byteToInt(paramValue[0]));
                    }else{
                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid anc turbo len");
                    }
                    break;
                case 24: // find phone
                    // Needs 2 bytes: byte 0 is the find enable flag and byte 1 is the earbud ID.
                    if(paramLen-1 == 2){
                        response.setFindEnable(CHexConver.byteToInt(paramValue[0]));
                        response.setEarbudId(CHexConver.byteToInt(paramValue[1]));
                    }else{
                        XLog.e(TAG, "covertToDeviceInfoResponse: invalid find phone len");
                    }
                    break;
                default:
                    break;
            }
        }
        // The response is returned even when the loop stopped early or decoded no entries.
        return response;
    }

    /**
     * Decodes one alarm record. The first 14 bytes are fixed fields, with the start year built
     * from bytes 3 and 4, and any bytes after that become the comments. For example, a 16-byte
     * record yields 2 comment bytes, and a 14-byte record yields an empty comments array. Records
     * shorter than 14 bytes return null, and the caller drops them.
     */
    private static ZiMiAlarm createAlarm(byte[] data){
        if(null == data || data.length < 14)
            return null;
        ZiMiAlarm alarm = new ZiMiAlarm();
        alarm.setAlarmID(CHexConver.byteToInt(data[0]));
        alarm.setAlarmHour(CHexConver.byteToInt(data[1]));
        alarm.setAlarmMinute(CHexConver.byteToInt(data[2]));
        alarm.setStartYear(CHexConver.bytesToInt(data[3], data[4]));
        alarm.setStartMonth(CHexConver.byteToInt(data[5]));
        alarm.setStartDay(CHexConver.byteToInt(data[6]));
        alarm.setRepeatTimes(CHexConver.byteToInt(data[7]));
        alarm.setWeekMask(CHexConver.byteToInt(data[8]));
        alarm.setActived(CHexConver.byteToInt(data[9]));
        alarm.setToneSeq(CHexConver.byteToInt(data[10]));
        alarm.setAfterActiveAction(CHexConver.byteToInt(data[11]));
        alarm.setLazyTime(CHexConver.byteToInt(data[12]));
        alarm.setLazyRepeatTimes(CHexConver.byteToInt(data[13]));
        byte[] buf = new byte[data.length - 14];
        System.arraycopy(data, 14, buf, 0, data.length - 14);
        alarm.setComments(buf);
        return alarm;
    }

    /**
     * Same layout as createAlarm, but with a 10-byte fixed part. It has no activation or snooze
     * fields, so the tone sequence sits at byte 9 and the comments start at byte 10. Records
     * shorter than 10 bytes return null.
     */
    private static ZiMiRemind createRemind(byte[] data){
        if(null == data || data.length < 10)
            return null;
        ZiMiRemind remind = new ZiMiRemind();
        remind.setRemindID(CHexConver.byteToInt(data[0]));
        remind.setRemindHour(CHexConver.byteToInt(data[1]));
        remind.setRemindMinute(CHexConver.byteToInt(data[2]));
        remind.setStartYear(CHexConver.bytesToInt(data[3], data[4]));
        remind.setStartMonth(CHexConver.byteToInt(data[5]));
        remind.setStartDay(CHexConver.byteToInt(data[6]));
        remind.setRepeatTimes(CHexConver.byteToInt(data[7]));
        remind.setWeekMask(CHexConver.byteToInt(data[8]));
        remind.setToneSeq(CHexConver.byteToInt(data[9]));
        byte[] buf = new byte[data.length - 10];
        System.arraycopy(data, 10, buf, 0, data.length - 10);
        remind.setComments(buf);
        return remind;
    }

    /**
     * Payload layout: byte 0 is the count the device reports, byte 1 is a flag that is true only
     * when it equals 1, then alarm records follow, each prefixed by a 1-byte length. Returns null
     * when the payload is missing or shorter than 2 bytes.
     */
    private static VendorCommonResponse covertToGetAlarmsResponse(CommonResponse rawResponse){
        if(null == rawResponse)
            return null;
        byte[] rawData = rawResponse.getRawData();
        if(null == rawData || rawData.length <= 5)
            return null;
        int dataLen = rawData.length - 5;
        byte[] rawDataExtra = new byte[dataLen];
        System.arraycopy(rawData, 5, rawDataExtra, 0, dataLen);
        if(dataLen < 2)
            return null;
        ZiMiAlarmGetAlarmsResponse response = new ZiMiAlarmGetAlarmsResponse();
        setBaseResponse(response, rawData);
        response.setRawData(rawDataExtra);
        // The reported number is stored as sent and is not checked against how many records
        // actually parse.
        response.setNumber(CHexConver.byteToInt(rawDataExtra[0]));
        response.setIsRemanent(CHexConver.byteToInt(rawDataExtra[1]) == 1);
        List<ZiMiAlarm> arlamList = new ArrayList<>();
        int index = 2;
        // Walks the records from payload offset 2 until the data ends or a record is cut short.
        while (true){
            if (dataLen <= index)
                break;

            int len = CHexConver.byteToInt(rawDataExtra[index]);
            byte[] alarmTlv = new byte[len];
            // Stops when the record's stated length goes past the payload. For example, with
            // dataLen 10 and index 2, a length of 9 leaves only 7 bytes (10 minus 3), so the loop
            // breaks and that record is dropped.
            if(dataLen - (index+1) < len){
                break;
            }
            System.arraycopy(rawDataExtra, index+1, alarmTlv, 0, len);
            index = index + 1 + len;
            ZiMiAlarm alarm = createAlarm(alarmTlv);
            // A record that is too short for createAlarm, including one with length 0, is skipped.
            // Because index has already moved past it, parsing goes on with the next record.
            if(null != alarm)
                arlamList.add(alarm);
        }
        response.setalarmList(arlamList);
        return response;
    }

    /**
     * The next alarm ID is the first payload byte. The length check above ensures that at least
     * one payload byte exists, and any further bytes are ignored.
     */
    private static VendorCommonResponse covertToGetNextAlarmIdResponse(CommonResponse rawResponse){
        if(null == rawResponse)
            return null;
        byte[] rawData = rawResponse.getRawData();
        if(null == rawData || rawData.length <= 5)
            return null;
        int dataLen = rawData.length - 5;
        byte[] rawDataExtra = new byte[dataLen];
        System.arraycopy(rawData, 5, rawDataExtra, 0, dataLen);
        ZiMiAlarmGetNextAlarmIdResponse response = new ZiMiAlarmGetNextAlarmIdResponse();
        setBaseResponse(response, rawData);
        response.setRawData(rawDataExtra);
        response.setAlramId(CHexConver.byteToInt(rawDataExtra[0]));
        return response;
    }

    /**
     * Same as covertToGetNextAlarmIdResponse, but the first payload byte is stored as the next
     * remind ID.
     */
    private static VendorCommonResponse covertToGetNextRemindIdResponse(CommonResponse rawResponse){
        if(null == rawResponse)
            return null;
        byte[] rawData = rawResponse.getRawData();
        if(null == rawData || rawData.length <= 5)
            return null;
        int dataLen = rawData.length - 5;
        byte[] rawDataExtra = new byte[dataLen];
        System.arraycopy(rawData, 5, rawDataExtra, 0, dataLen);
        ZiMiAlarmGetNextRemindIdResponse response = new ZiMiAlarmGetNextRemindIdResponse();
        setBaseResponse(response, rawData);
        response.setRawData(rawDataExtra);
        response.setRemindId(CHexConver.byteToInt(rawDataExtra[0]));
        return response;
    }

    /**
     * Same payload layout and stopping rules as covertToGetAlarmsResponse: a count byte, a flag
     * byte that is true only when it equals 1, then length-prefixed records decoded by
     * createRemind. Records too short to decode are skipped.
     */
    private static VendorCommonResponse covertToGetRemindsResponse(CommonResponse rawResponse){
        if(null == rawResponse)
            return null;
        byte[] rawData = rawResponse.getRawData();
        if(null == rawData || rawData.length <= 5)
            return null;
        int dataLen = rawData.length - 5;
        byte[] rawDataExtra = new byte[dataLen];
        System.arraycopy(rawData, 5, rawDataExtra, 0, dataLen);

        if(dataLen < 2)
            return null;
        ZiMiAlarmGetRemindsResponse response = new ZiMiAlarmGetRemindsResponse();
        setBaseResponse(response, rawData);
        response.setRawData(rawDataExtra);
        response.setNumber(CHexConver.byteToInt(rawDataExtra[0]));
        response.setIsRemanent(CHexConver.byteToInt(rawDataExtra[1]) == 1);

        List<ZiMiRemind> remindList = new ArrayList<>();
        int index = 2;
        while (true){
            if (dataLen <= index)
                break;

            int len = CHexConver.byteToInt(rawDataExtra[index]);
            byte[] remindTlv = new byte[len];
            if(dataLen - (index+1) < len){
                break;
            }
            System.arraycopy(rawDataExtra, index+1, remindTlv, 0, len);
            index = index + 1 + len;
            ZiMiRemind remind = createRemind(remindTlv);
            if(null != remind)
                remindList.add(remind);
        }
        response.setRemindList(remindList);
        return response;
    }

    /**
     * Needs at least 5 payload bytes, read in order as status, total minute, total second,
     * countdown minute and countdown second. Bytes past the fifth are ignored, and a payload of 1
     * to 4 bytes returns null.
     */
    private static VendorCommonResponse covertToReadCountdownResponse(CommonResponse rawResponse){
        if(null == rawResponse)
            return null;
        byte[] rawData = rawResponse.getRawData();
        if(null == rawData || rawData.length <= 5)
            return null;
        int dataLen = rawData.length - 5;
        byte[] rawDataExtra = new byte[dataLen];
        System.arraycopy(rawData, 5, rawDataExtra, 0, dataLen);
        if(dataLen < 5)
            return null;
        ZiMiAlarmReadCountdownResponse response = new ZiMiAlarmReadCountdownResponse();
        setBaseResponse(response, rawData);
        response.setRawData(rawDataExtra);
        ZiMiCountdown countdown = new ZiMiCountdown();
        countdown.setCountdownStatus(CHexConver.byteToInt(rawDataExtra[0]));
        countdown.setTotalCountdownMinute(CHexConver.byteToInt(rawDataExtra[1]));
        countdown.setTotalCountdownSecond(CHexConver.byteToInt(rawDataExtra[2]));
        countdown.setCountdownMinute(CHexConver.byteToInt(rawDataExtra[3]));
        countdown.setCountdownSecond(CHexConver.byteToInt(rawDataExtra[4]));
        response.setZiMiCountdown(countdown);
        return response;
    }

    /**
     * Only the header is decoded, so a 5-byte response with no payload is accepted here, unlike
     * the other converters. Payload bytes, if any, are not stored on the response.
     */
    private static VendorCommonResponse covertToVendorCommonResponse(CommonResponse rawResponse){
        if(null == rawResponse)
            return null;
        byte[] rawData = rawResponse.getRawData();
        if(null == rawData || rawData.length < 5)
            return null;
        VendorCommonResponse response = new VendorCommonResponse();
        setBaseResponse(response, rawData);
        return response;
    }
}
