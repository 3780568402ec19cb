/*
 * Converts the raw bytes of a vendor command's response into typed response objects, picking the
 * parser by the custom op of the command's request param. convert2ZiMiNZBT01Command is the entry
 * point: ops 1, 2, 3, 7, 8 and 12 have dedicated parsers, a fixed set of other ops get only the
 * common header, and any other op leaves the command as it was. Each parser reads the first five
 * raw bytes as a header through setBaseResponse and parses the rest as a body, with createAlarm
 * and createRemind decoding single list items. A parser returns null when raw data is missing or
 * too short.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.NightMode;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiAlarm;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiCountdown;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiRemind;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZimiFunctionKey;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetAlarmsResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetDeviceInfoResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetNextAlarmIdResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetNextRemindIdResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetRemindsResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmReadCountdownResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.util.ArrayList;
import java.util.List;

public class ParseZiMiCmd {
    private static String TAG = "ParseZiMiCmd";

    /**
     * Requires cmd to be a VendorCmdWithResponse, since it is cast without a check. Returns the
     * same command object: for recognized ops its response is swapped for a newly built one, and
     * for others it is left alone.
     */
    public static CommandBase convert2ZiMiNZBT01Command(CommandBase cmd, BasePacket packet) {
        VendorCmdWithResponse vendorCmd = (VendorCmdWithResponse) cmd;
        VendorCommonParam param = vendorCmd.getParam();
        // The current response only supplies raw bytes; each parser builds a fresh response object
        // instead of changing this one.
        VendorCommonResponse vendorResponse = vendorCmd.getResponse();
        // The op comes from the request param, not from the op code byte in the response header,
        // so the reply is parsed according to what was asked.
        int customOp = param.getCustomOp();

        switch (customOp) {
            case 1: // device info
                vendorResponse = covertToDeviceInfoResponse(vendorResponse);
                break;
            case 2: // alarm list
                vendorResponse = covertToGetAlarmsResponse(vendorResponse);
                break;
            case 3: // next alarm id
                vendorResponse = covertToGetNextAlarmIdResponse(vendorResponse);
                break;
            case 8: // next remind id
                vendorResponse = covertToGetNextRemindIdResponse(vendorResponse);
                break;
            case 7: // remind list
                vendorResponse = covertToGetRemindsResponse(vendorResponse);
                break;
            case 12: // countdown
                vendorResponse = covertToReadCountdownResponse(vendorResponse);
                break;
            // These ops have no typed response in this class; only the five header bytes are
            // decoded into a plain VendorCommonResponse.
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
            case 21:
            case 22:
            case 23:
            case 24:
                vendorResponse = covertToVendorCommonResponse(vendorResponse);
                break;
            default:
                // The nested switches extend the header-only set to ops 64 to 66 and 81 to 86;
                // every other value reaches the innermost default.
                switch (customOp) {
                    case 64:
                    case 65:
                    case 66:
                        vendorResponse = covertToVendorCommonResponse(vendorResponse);
                        break;
                    default:
                        switch (customOp) {
                            case 81:
                            case 82:
                            case 83:
                            case 84:
                            case 85:
                            case 86:
                                vendorResponse = covertToVendorCommonResponse(vendorResponse);
                                break;
                            default:
                                // unknown op: leave the response untouched
                                XLog.e(TAG, "-parseVendorCmdResponse-  Invalid vendor command");
                                // Returning before setResponse means ops such as 0, 25 or 70 keep
                                // whatever response the command already carried.
                                return vendorCmd;
                        }
                        break;
                }
                break;
        }
        // For recognized ops this overwrites the response even when the parser returned null, e.g.
        // op 1 with raw data of only five bytes.
        vendorCmd.setResponse(vendorResponse);
        return vendorCmd;
    }


    /**
     * Returns null unless raw data is longer than the five-byte header. The body is walked as TLV
     * entries, each recognized type filling one field; fields with no entry in the body are not
     * set here.
     */
    private static ZiMiAlarmGetDeviceInfoResponse covertToDeviceInfoResponse(CommonResponse base) {
        ZiMiAlarmGetDeviceInfoResponse response = null;
        if (base != null) {
            byte[] vendorResponseRaw = base.getRawData();
            if (vendorResponseRaw != null) {
                int offset = 5;
                if (vendorResponseRaw.length > offset) {
                    int len = vendorResponseRaw.length - offset;
                    byte[] deviceInfoRaw = new byte[len];
                    System.arraycopy(vendorResponseRaw, offset, deviceInfoRaw, 0, len);
                    response = new ZiMiAlarmGetDeviceInfoResponse();
                    setBaseResponse(response, vendorResponseRaw);
                    // Only the body is stored as raw data on the new response; the header is kept
                    // as the decoded fields instead.
                    response.setRawData(deviceInfoRaw);
                    int valOffset = 0;
                    // TLV entries: [length of type+value][type][value...]
                    while (valOffset + 2 <= len) {
                        int lv = CHexConver.byteToInt(deviceInfoRaw[valOffset]);
                        // A length of zero or less stops the walk, so any entries after it are
                        // ignored.
                        if (lv <= 0) {
                            break;
                        }
                        int type = CHexConver.byteToInt(deviceInfoRaw[valOffset + 1]);
                        // lv counts the type byte plus the value, so lv 1 means an empty value,
                        // which the check below treats as the end.
                        int vLen = lv - 1;
                        byte[] value = new byte[vLen];
                        // A value running past the end of the body stops the walk before it is
                        // read; fields set by earlier entries stay in place.
                        if (vLen <= 0 || (valOffset + 2 + vLen) > len) {
                            break;
                        }
                        System.arraycopy(deviceInfoRaw, valOffset + 2, value, 0, vLen);
                        // The offset moves past the whole entry before the switch, so an unknown
                        // or malformed type never stalls the loop.
                        valOffset += 2 + vLen;
                        XLog.d(TAG, "-covertToDeviceInfoResponse-  type : " + type + ",value :" + CHexConver.byte2HexStr(value, vLen));
                        switch (type) {
                            case 0: // time format
                                // For the single-byte settings, a value length other than 1 stores
                                // -1 in place of a value and logs an error.
                                if (vLen == 1) {
                                    response.setTimeFormat(CHexConver.byteToInt(value[0]));
                                } else {
                                    response.setTimeFormat(-1);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid time format");
                                }
                                break;
                            case 1: // light indicators
                                if (vLen == 1) {
                                    response.setLightIndicators(CHexConver.byteToInt(value[0]));
                                } else {
                                    response.setLightIndicators(-1);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid light indicators");
                                }
                                break;
                            case 2: // media volume
                                if (vLen == 1) {
                                    response.setDeviceVolume(CHexConver.byteToInt(value[0]));
                                } else {
                                    response.setDeviceVolume(-1);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid media volume");
                                }
                                break;
                            case 3: // alarm volume
                                if (vLen == 1) {
                                    response.setAlarmVolume(CHexConver.byteToInt(value[0]));
                                } else {
                                    response.setAlarmVolume(-1);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid alarm volume");
                                }
                                break;
                            case 4: // screen brightness
                                if (vLen == 1) {
                                    response.setScreenBrightness(CHexConver.byteToInt(value[0]));
                                } else {
                                    response.setScreenBrightness(-1);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid screen brightness");
                                }
                                break;
                            case 5: // night mode
                                // Night mode needs exactly three bytes, read as status, start time
                                // and end time; any other length stores null.
                                if (vLen == 3) {
                                    NightMode nightMode = new NightMode();
                                    nightMode.setStatus(CHexConver.byteToInt(value[0]));
                                    nightMode.setStartTime(CHexConver.byteToInt(value[1]));
                                    nightMode.setEndTime(CHexConver.byteToInt(value[2]));
                                    response.setNightMode(nightMode);
                                } else {
                                    response.setNightMode(null);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid NIGHT_MODE");
                                }
                                break;
                            case 6: // alarm count
                                if (vLen == 1) {
                                    response.setAlarmCount(CHexConver.byteToInt(value[0]));
                                } else {
                                    response.setAlarmCount(-1);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid alarm count");
                                }
                                break;
                            case 7: // remind count
                                if (vLen == 1) {
                                    response.setRemindCount(CHexConver.byteToInt(value[0]));
                                } else {
                                    response.setRemindCount(-1);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid remind count");
                                }
                                break;
                            case 16: // light scene and effect
                                // Two bytes: the first sets the light scene, the second the light
                                // effect; any other length sets both to -1.
                                if (vLen == 2) {
                                    response.setLightScene(CHexConver.byteToInt(value[0]));
                                    response.setLightEffect(CHexConver.byteToInt(value[1]));
                                } else {
                                    response.setLightScene(-1);
                                    response.setLightEffect(-1);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid light effect");
                                }
                                break;
                            case 17: // key switch
                                // Key switch has no length check: the whole value, of one byte or
                                // more, is copied into a new array and stored.
                                byte[] keySwitch = new byte[vLen];
                                System.arraycopy(value, 0, keySwitch, 0, vLen);
                                response.setKeySwitch(keySwitch);
                                break;
                            case 18: // charging mode
                                if (vLen == 1) {
                                    response.setChargingMode(CHexConver.byteToInt(value[0]));
                                } else {
                                    response.setChargingMode(-1);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid charging mode");
                                }
                                break;
                            case 19: // function keys
                                // Eight bytes describe two keys of four bytes each, in the order
                                // keycode, hold action, click action, double-click action. Any
                                // other length leaves the function keys unset and only logs.
                                if (vLen == 8) {
                                    List<ZimiFunctionKey> keys = new ArrayList<>();

                                    final int key1Keycode = CHexConver.byteToInt(value[0]);
                                    final int key1HoldAction = CHexConver.byteToInt(value[1]);
                                    final int key1OnClickAction = CHexConver.byteToInt(value[2]);
                                    final int key1OnDoubleClickAction = CHexConver.byteToInt(value[3]);
                                    keys.add(new ZimiFunctionKey(key1Keycode, key1HoldAction,
                                            key1OnClickAction, key1OnDoubleClickAction));
                                    final int key2Keycode = CHexConver.byteToInt(value[4]);
                                    final int key2HoldAction = CHexConver.byteToInt(value[5]);
                                    final int key2OnClickAction = CHexConver.byteToInt(value[6]);
                                    final int key2OnDoubleClickAction = CHexConver.byteToInt(value[7]);
                                    keys.add(new ZimiFunctionKey(key2Keycode, key2HoldAction,
                                            key2OnClickAction, key2OnDoubleClickAction));
                                    response.setFunctionKeys(keys);
                                } else {
                                    XLog.e(TAG, "covertToDeviceInfoResponse: invalid function key len");
                                }
                                break;
                            case 20: // volume auto control
                                // From this type on, a wrong length only logs and leaves the field
                                // unset, rather than storing -1 as the earlier types do.
                                if (vLen == 1) {
                                    response.setVolumeAutoControl(CHexConver.byteToInt(value[0]));
                                } else {
                                    XLog.e(TAG, "covertToDeviceInfoResponse: invalid vol auto control len");
                                }
                                break;
                            case 21: // eq mode
                                if (vLen == 1) {
                                    response.setEqMode(CHexConver.byteToInt(value[0]));
                                } else {
                                    XLog.e(TAG, "covertToDeviceInfoResponse: invalid eq mode len");
                                }
                                break;
                            case 22: // game mode
                                if (vLen == 1) {
                                    response.setGameMode(CHexConver.byteToInt(value[0]));
                                } else {
                                    XLog.e(TAG, "covertToDeviceInfoResponse: invalid game mode len");
                                }
                                break;
                            case 23: // anc turbo
                                if (vLen == 1) {
                                    response.setAncTurbo(CHexConver.byteToInt(value[0]));
                                } else {
                                    XLog.e(TAG, "covertToDeviceInfoResponse: invalid anc turbo len");
                                }
                                break;
                            case 24: // find phone
                                // Two bytes: the find-enable flag, then the earbud ID.
                                if (vLen == 2) {
                                    response.setFindEnable(CHexConver.byteToInt(value[0]));
                                    response.setEarbudId(CHexConver.byteToInt(value[1]));
                                } else {
                                    XLog.e(TAG, "covertToDeviceInfoResponse: invalid find phone len");
                                }
                                break;
                            // Unknown types are skipped; since the offset already moved past them,
                            // later entries still parse.
                            default:
                                break;
                        }
                    }

                }
            }
        }
        // Null here only when base, its raw data, or a body past the header is missing.
        return response;
    }

    /**
     * The body is a count byte, a remaining flag byte, then alarm items, each prefixed by its
     * length byte. Returns null when raw data is five bytes or fewer.
     */
    private static VendorCommonResponse covertToGetAlarmsResponse(CommonResponse base) {
        VendorCommonResponse response = null;
        if (base != null) {
            byte[] vendorResponseRaw = base.getRawData();
            if (vendorResponseRaw != null) {
                int offset = 5;
                if (vendorResponseRaw.length > offset) {
                    int len = vendorResponseRaw.length - offset;
                    byte[] objectResponseRaw = new byte[len];
                    System.arraycopy(vendorResponseRaw, offset, objectResponseRaw, 0, len);
                    int curOffset = 0;
                    ZiMiAlarmGetAlarmsResponse response1 = new ZiMiAlarmGetAlarmsResponse();
                    setBaseResponse(response1, vendorResponseRaw);
                    response1.setRawData(objectResponseRaw);
                    // The count is stored as sent and is not compared with the number of items
                    // actually parsed.
                    response1.setNumber(CHexConver.byteToInt(objectResponseRaw[curOffset]));
                    curOffset++;
                    // True only when a second body byte exists and reads as 1; a one-byte body
                    // yields false.
                    response1.setIsRemanent(len > curOffset && CHexConver.byteToInt(objectResponseRaw[curOffset]) == 1 ? true : false);
                    // curOffset reaches 2 even for a one-byte body; the loop condition then fails
                    // at once and the list stays empty.
                    curOffset++;
                    List<ZiMiAlarm> ziMiAlarms = new ArrayList<>();
                    // Each pass reads a length byte before the bounds check. A lone trailing
                    // length byte therefore ends the loop, and a zero length gives an empty item
                    // that createAlarm rejects.
                    while (len > curOffset) {
                        // Example: body 01 00 0E plus 14 item bytes has len 17. size is 14, the
                        // item is copied, and curOffset ends at 17, so the loop stops with one
                        // alarm.
                        int size = CHexConver.byteToInt(objectResponseRaw[curOffset]);
                        curOffset++;
                        byte[] item = new byte[size];
                        // An item claiming more bytes than remain ends the loop; items already
                        // parsed are kept.
                        if ((len - curOffset) < size) {
                            break;
                        }
                        System.arraycopy(objectResponseRaw, curOffset, item, 0, size);
                        curOffset += size;
                        // Items shorter than 14 bytes give null from createAlarm and are dropped,
                        // while the offset has already moved past them.
                        ZiMiAlarm alarm = createAlarm(item);
                        if (alarm != null) {
                            ziMiAlarms.add(alarm);
                        }
                    }
                    // The list is set even when it is empty.
                    response1.setalarmList(ziMiAlarms);
                    return response1;
                }
            }
        }
        return response;
    }

    /**
     * Reads only the first body byte as the next alarm ID; further body bytes survive only in the
     * stored raw data. Null when raw data is five bytes or fewer.
     */
    private static VendorCommonResponse covertToGetNextAlarmIdResponse(CommonResponse base) {
        VendorCommonResponse response = null;
        if (base != null) {
            byte[] vendorResponseRaw = base.getRawData();
            if (vendorResponseRaw != null) {
                int offset = 5;
                if (vendorResponseRaw.length > offset) {
                    int len = vendorResponseRaw.length - offset;
                    byte[] objectResponseRaw = new byte[len];
                    System.arraycopy(vendorResponseRaw, offset, objectResponseRaw, 0, len);
                    ZiMiAlarmGetNextAlarmIdResponse response1 = new ZiMiAlarmGetNextAlarmIdResponse();
                    setBaseResponse(response1, vendorResponseRaw);
                    response1.setRawData(objectResponseRaw);
                    // The length check above guarantees at least one body byte, so index 0 always
                    // exists.
                    response1.setAlramId(CHexConver.byteToInt(objectResponseRaw[0]));
                    return response1;
                }
            }
        }
        return response;
    }

    /**
     * Same shape as the next alarm ID parser: the first body byte becomes the remind ID, and index
     * 0 exists because of the same header check.
     */
    private static VendorCommonResponse covertToGetNextRemindIdResponse(CommonResponse base) {
        VendorCommonResponse response = null;
        if (base != null) {
            byte[] vendorResponseRaw = base.getRawData();
            if (vendorResponseRaw != null) {
                int offset = 5;
                if (vendorResponseRaw.length > offset) {
                    int len = vendorResponseRaw.length - offset;
                    byte[] objectResponseRaw = new byte[len];
                    System.arraycopy(vendorResponseRaw, offset, objectResponseRaw, 0, len);
                    ZiMiAlarmGetNextRemindIdResponse response1 = new ZiMiAlarmGetNextRemindIdResponse();
                    setBaseResponse(response1, vendorResponseRaw);
                    response1.setRawData(objectResponseRaw);
                    response1.setRemindId(CHexConver.byteToInt(objectResponseRaw[0]));
                    return response1;
                }
            }
        }
        return response;
    }

    /**
     * Mirrors the alarm list parser: count byte, remaining flag byte, then length-prefixed items
     * handed to createRemind. Short items are dropped and an overlong item ends the loop.
     */
    private static VendorCommonResponse covertToGetRemindsResponse(CommonResponse base) {
        VendorCommonResponse response = null;
        if (base != null) {
            byte[] vendorResponseRaw = base.getRawData();
            if (vendorResponseRaw != null) {
                int offset = 5;
                if (vendorResponseRaw.length > offset) {
                    int len = vendorResponseRaw.length - offset;
                    byte[] objectResponseRaw = new byte[len];
                    System.arraycopy(vendorResponseRaw, offset, objectResponseRaw, 0, len);
                    int curOffset = 0;
                    ZiMiAlarmGetRemindsResponse response1 = new ZiMiAlarmGetRemindsResponse();
                    setBaseResponse(response1, vendorResponseRaw);
                    response1.setRawData(objectResponseRaw);
                    response1.setNumber(CHexConver.byteToInt(objectResponseRaw[curOffset]));
                    curOffset++;
                    response1.setIsRemanent(len > curOffset && CHexConver.byteToInt(objectResponseRaw[curOffset]) == 1 ? true : false);
                    curOffset++;
                    List<ZiMiRemind> ziMiReminds = new ArrayList<>();
                    while (len > curOffset) {
                        int size = CHexConver.byteToInt(objectResponseRaw[curOffset]);
                        curOffset++;
                        byte[] item = new byte[size];
                        if ((len - curOffset) < size) {
                            break;
                        }
                        System.arraycopy(objectResponseRaw, curOffset, item, 0, size);
                        curOffset+=size;
                        ZiMiRemind ziMiRemind = createRemind(item);
                        if (ziMiRemind != null) {
                            ziMiReminds.add(ziMiRemind);
                        }
                    }
                    response1.setRemindList(ziMiReminds);
                    return response1;
                }
            }
        }
        return response;
    }

    /**
     * Reads five body bytes in order: countdown status, total minutes, total seconds, then the
     * countdown minute and second.
     */
    private static VendorCommonResponse covertToReadCountdownResponse(CommonResponse base) {
        VendorCommonResponse response = null;
        if (base != null) {
            byte[] vendorResponseRaw = base.getRawData();
            if (vendorResponseRaw != null) {
                int offset = 5;
                // At least ten raw bytes are required: the header plus five body bytes. 9 bytes
                // give null, and bytes past the tenth are copied to raw data but not read.
                if (vendorResponseRaw.length >= offset + 5) {
                    int len = vendorResponseRaw.length - offset;
                    byte[] objectResponseRaw = new byte[len];
                    System.arraycopy(vendorResponseRaw, offset, objectResponseRaw, 0, len);
                    int curOffset = 0;
                    ZiMiAlarmReadCountdownResponse response1 = new ZiMiAlarmReadCountdownResponse();
                    setBaseResponse(response1, vendorResponseRaw);
                    response1.setRawData(objectResponseRaw);
                    ZiMiCountdown ziMiCountdown = new ZiMiCountdown();
                    // Each byte is stored as converted, with no range check on minutes or seconds.
                    ziMiCountdown.setCountdownStatus(CHexConver.byteToInt(objectResponseRaw[curOffset]));
                    curOffset++;
                    ziMiCountdown.setTotalCountdownMinute(CHexConver.byteToInt(objectResponseRaw[curOffset]));
                    curOffset++;
                    ziMiCountdown.setTotalCountdownSecond(CHexConver.byteToInt(objectResponseRaw[curOffset]));
                    curOffset++;
                    ziMiCountdown.setCountdownMinute(CHexConver.byteToInt(objectResponseRaw[curOffset]));
                    curOffset++;
                    ziMiCountdown.setCountdownSecond(CHexConver.byteToInt(objectResponseRaw[curOffset]));
                    response1.setZiMiCountdown(ziMiCountdown);
                    return response1;
                }
            }
        }
        return response;
    }

    /**
     * Sets only the header fields and does not store raw data. A header-only response of exactly 5
     * bytes is accepted here (>=), while the typed parsers need at least one body byte (>), the
     * countdown parser five.
     */
    private static VendorCommonResponse covertToVendorCommonResponse(CommonResponse base) {
        VendorCommonResponse response = null;
        if (base != null) {
            byte[] vendorResponseRaw = base.getRawData();
            if (vendorResponseRaw != null) {
                int offset = 5;
                if (vendorResponseRaw.length >= offset) {
                    response = new VendorCommonResponse();
                    setBaseResponse(response, vendorResponseRaw);
                    return response;
                }
            }
        }
        return response;
    }


    /**
     * Returns null for a null item or one under 14 bytes. The fields listed below fill exactly 14
     * bytes, twelve single bytes plus a two-byte year, and everything after them becomes the
     * comments array.
     */
    private static ZiMiAlarm createAlarm(byte[] item) {
        // id, hour, minute, year(2), month, day, repeat, week mask, actived, tone, action, lazy time, lazy repeat
        if (item == null || item.length < 14) {
            XLog.e(TAG, "-createAlarm-  Invalid alarm item length");
            return null;
        }
        ZiMiAlarm ziMiAlarm = new ZiMiAlarm();
        int offset = 0;
        ziMiAlarm.setAlarmID(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiAlarm.setAlarmHour(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiAlarm.setAlarmMinute(CHexConver.byteToInt(item[offset]));
        offset++;
        // The year takes the two bytes at offsets 3 and 4, combined by CHexConver.bytesToInt in
        // the order they appear.
        ziMiAlarm.setStartYear(CHexConver.bytesToInt(item[offset], item[offset + 1]));
        offset += 2;
        ziMiAlarm.setStartMonth(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiAlarm.setStartDay(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiAlarm.setRepeatTimes(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiAlarm.setWeekMask(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiAlarm.setActived(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiAlarm.setToneSeq(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiAlarm.setAfterActiveAction(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiAlarm.setLazyTime(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiAlarm.setLazyRepeatTimes(CHexConver.byteToInt(item[offset]));
        offset++;
        // offset is 14 here, so a 20-byte item yields 6 comment bytes and a 14-byte item an empty
        // array.
        byte[] comments = new byte[item.length - offset];
        System.arraycopy(item, offset, comments, 0, item.length - offset);
        ziMiAlarm.setComments(comments);
        return ziMiAlarm;
    }

    /**
     * Returns null for a null item or one under 10 bytes. The fields fill eight single bytes plus
     * a two-byte year, and the rest becomes the comments array.
     */
    private static ZiMiRemind createRemind(byte[] item) {
        // id, hour, minute, year(2), month, day, repeat, week mask, tone
        if (item == null || item.length < 10) {
            XLog.e(TAG, "-createRemind-  Invalid remind item length");
            return null;
        }
        ZiMiRemind ziMiRemind = new ZiMiRemind();
        int offset = 0;
        ziMiRemind.setRemindID(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiRemind.setRemindHour(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiRemind.setRemindMinute(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiRemind.setStartYear(CHexConver.bytesToInt(item[offset], item[offset + 1]));
        offset += 2;
        ziMiRemind.setStartMonth(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiRemind.setStartDay(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiRemind.setRepeatTimes(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiRemind.setWeekMask(CHexConver.byteToInt(item[offset]));
        offset++;
        ziMiRemind.setToneSeq(CHexConver.byteToInt(item[offset]));
        offset++;
        // offset is 10 here, so a 10-byte item yields an empty comments array.
        byte[] comments = new byte[item.length - offset];
        System.arraycopy(item, offset, comments, 0, item.length - offset);
        ziMiRemind.setComments(comments);
        return ziMiRemind;
    }

    /**
     * Decodes the five-byte header: bytes 0 and 1 give the product ID, bytes 2 and 3 the vendor
     * ID, and byte 4 the custom op code. Every caller checks the length first, since fewer than
     * five bytes would throw ArrayIndexOutOfBoundsException.
     */
    private static void setBaseResponse(VendorCommonResponse response, byte[] vendorResponseRaw) {
        response.setProductID(CHexConver.bytesToInt(vendorResponseRaw[0], vendorResponseRaw[1]));
        response.setVendorID(CHexConver.bytesToInt(vendorResponseRaw[2], vendorResponseRaw[3]));
        response.setCustomOpCode(CHexConver.byteToInt(vendorResponseRaw[4]));
    }




}
