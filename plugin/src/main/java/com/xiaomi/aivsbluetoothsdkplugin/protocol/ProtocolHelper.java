/*
 * Converts between command objects and the framed byte stream exchanged with a device over RFCOMM,
 * in both directions. For sending, convert2BasePacket turns a command into a BasePacket with a
 * computed parameter length. packSendBasePacket then writes that packet as a frame: a three-byte
 * prefix, a header byte, an opcode byte, a two-byte length, the parameter field and an end byte.
 * For receiving, findPacketData scans incoming bytes for such frames and decodes each one with
 * parsePacketData, keeping an unfinished tail in a ByteBuffer owned by the caller. convert2Command
 * then dispatches on the opcode to a converter that either fills in the response of a pending
 * command passed to it or builds a new command from a packet the device started. The class keeps
 * no mutable static state; the cache buffer is the only state carried between calls, so the same
 * buffer must be passed on every call for one stream, or split frames cannot be joined.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AsrRequestCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AsrResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthCheckCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthSendCalcResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.CancelSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.DeviceNotifyOpCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.DisconnectClassicBluetoothCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.EnterLogReadingModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.EnterUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ExitLogReadingModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ExitUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateBlockCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceRunInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetUpdateFileOffsetCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.InquireUpdateCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.LogReadingModeToSwitchRoleCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NlpRequestCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NlpResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyA2fStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyAppInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyUbootUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyUnboundCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReadLogUploadBlockCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.RebootDeviceCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReportDeviceStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReportEdrStatusCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.SetCommunicationWayCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.SetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.SetPhoneVirtualAddrCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.SetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.SettingsMtuCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.SpeechLongHoldCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.StartSpeechCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.StopSpeechCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.TtsRequestCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.TtsResultCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.WakeUpClassicBluetoothCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AsrRequestParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AuthCheckParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AuthSendCalcResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.FirmwareUpdateBlockParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.InquireUpdateParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NlpRequestParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyAppInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReadLogUploadBlockParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.RebootDeviceParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReportDeviceStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SettingsMtuParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.TtsRequestParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.AsrRequestResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.AsrResultResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.AuthCheckResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.AuthSendCalcResultResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.DeviceNotifyOpResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.EnterLogReadingModeResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.EnterUpdateModeResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.ExitLogReadingModeResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.ExitUpdateModeResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.FirmwareUpdateBlockResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.FirmwareUpdateStatusResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceConfigResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.InquireUpdateResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.LogReadingModeToSwitchRoleResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.NlpRequestResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.NlpResultResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.ReadLogUploadBlockResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.RebootDeviceResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.ReportEdrStatusResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.SettingsMtuResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.StartSpeechResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.TtsRequestResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.TtsResultResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.UpdateFileOffsetResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.ParseJLS18Cmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.ParseJieLiCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.ParseOneMoreCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.ParseZiMiCmd;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ProtocolHelper {
    private static String TAG = "ProtocolHelper";
    /**
     * Every frame starts with these three bytes and ends with END_FLAG. packSendBasePacket writes
     * them, and both scanners search for the three-byte run to find where a frame starts, so
     * changing the markers on only one side breaks framing.
     */
    private static final byte PREFIX_FLAG_FIRST = (byte) 0xFE;
    private static final byte PREFIX_FLAG_SECOND = (byte) 0xDC;
    private static final byte PREFIX_FLAG_THIRD = (byte) 0xBA;
    private static final byte END_FLAG = (byte) 0xEF;
    /**
     * Chooses a parser by the product ID of a command that ParseVendorExtendCmd has already
     * decoded under vendor ID 0x2717. The three listed product IDs share one parser each way; any
     * other ID is logged and gives null, which convert2ExtendCommand then returns in place of the
     * generic command.
     */
    private static CommandBase convert2Vendor2717Command(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        switch (command.getProductID()) {
            case 0x34bf:
                mCommandBase = ParseJieLiCmd.convert2JieliAnbeiCommand(command, mPacket);
                break;
            case 0x501a:
            case 0x501c:
            case 0x5020:
                mCommandBase = ParseOneMoreCmd.convert2Air2sCommand(command, mPacket);
                break;
            default:
                XLog.w(TAG, "-convert2Vendor2717Command- invalid productID:" + Integer.toHexString(command.getProductID()));
                break;
        }
        return mCommandBase;
    }

    /**
     * Does the same job for vendor ID 0x5a4d: all six listed product IDs go to one ParseZiMiCmd
     * method, and any other product ID gives null after a warning.
     */
    private static CommandBase convert2ZiMiCommand(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        switch (command.getProductID()) {
            case 0xac01:
            case 0xba02:
            case 0xba03:
            case 0xba04:
            case 0xea01:
            case 0xea02:
                mCommandBase = ParseZiMiCmd.convert2ZiMiNZBT01Command(command, mPacket);
                break;
            default:
                XLog.w(TAG, "-convert2ZiMiCommand- invalid productID:" + Integer.toHexString(command.getProductID()));
                break;
        }
        return mCommandBase;
    }

    /**
     * Does the same job for vendor ID 0x05d6, which has a single recognised product ID; every
     * other product ID gives null.
     */
    private static CommandBase convert2Vendor05D6Command(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        switch (command.getProductID()) {
            case 0x2104:
                mCommandBase = ParseJieLiCmd.convert2AI2000Command(command, mPacket);
                break;
            default:
                XLog.w(TAG, "-convert2Vendor05D6Command- invalid productID:" + Integer.toHexString(command.getProductID()));
                break;
        }

        return mCommandBase;
    }

    /**
     * Handles opcode 241. ParseVendorExtendCmd first builds a generic command from the packet,
     * whose vendor ID, product ID and custom opcode parsePacketData read from the start of the
     * parameter data. Only command types 2 and 0 go on to a vendor-specific converter; types 1 and
     * 3, and a null result, are returned as they are.
     */
    private static CommandBase convert2ExtendCommand(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = ParseVendorExtendCmd.convertToVendorExtendCmd(command, mPacket);
        if ((mCommandBase != null) && (mCommandBase.getType() == 2 || mCommandBase.getType() == 0)) {
            // The vendor converters replace the generic command outright. A product ID that a
            // known vendor's switch does not list therefore turns a usable generic command into
            // null.
            switch (mCommandBase.getVendorID()) {
                case 0x05d6:
                    mCommandBase = convert2Vendor05D6Command(mCommandBase, mPacket);
                    break;
                case 0x2717:
                    mCommandBase = convert2Vendor2717Command(mCommandBase, mPacket);
                    break;
                case 0x5a4d:
                    mCommandBase = convert2ZiMiCommand(mCommandBase, mPacket);
                    break;
                default:
                    XLog.w(TAG, "-convert2ExtendCommand- invalid vendorID:" + Integer.toHexString(mCommandBase.getVendorID()));
                    // 未知厂商时按数据包通用转换
                    XLog.d(TAG, "convert2ExtendCommand: convert by packet");
                    mCommandBase = VendorCommandPacketConverter.convert2ExtendCommand(mCommandBase, mPacket);
                    break;
            }
        }
        return mCommandBase;
    }

    /**
     * 将解析后的基本数据包数据，转换具体命令实例
     *
     * @param command 命令
     * @param mPacket 基本数据包
     * @return 具体命令实例
     */
    public static CommandBase convert2Command(CommandBase command, BasePacket mPacket) {
        // A null packet gives null before any dispatch. command may still be null, and every
        // converter reads that as a packet from the device rather than a reply to a pending
        // command.
        if (mPacket == null) {
            return null;
        }
        CommandBase mCommandBase = null;
        // The opcode is the second header byte as decoded by parsePacketData. The case labels are
        // decimal: 208 to 211 are 0xD0 to 0xD3, 225 to 231 are 0xE1 to 0xE7, and 240 to 244 are
        // 0xF0 to 0xF4.
        int opCode = mPacket.getOpCode();
        switch (opCode) {
            // The two authentication opcodes return at once. Unlike every other case, their result
            // never gets the packet's target app copied onto it at the end of this method.
            case 80:
                return convertToAuthCheckCmd(command, mPacket);
            case 81:
                return convertToAuthSendCalcResult(command, mPacket);
            // Opcode 1 has no converter and leaves mCommandBase null, so the method returns null
            // for it even though parsePacketData decoded its xmOpCode.
            case 1:
                break;
            case 2:
                mCommandBase = convertToGetTargetInfoCmd(command, mPacket);
                break;
            case 8:
                mCommandBase = convertToSetTargetInfoCmd(command, mPacket);
                break;
            // All four speech opcodes share convertToSpeechCmd, which checks the opcode again to
            // choose among four command classes.
            case 208:
            case 209:
            case 210:
            case 211:
                mCommandBase = convertToSpeechCmd(command, mPacket);
                break;
            case 4:
                mCommandBase = convertToNotifyAppInfoCmd(command, mPacket);
                break;
            case 5:
                mCommandBase = convertToSettingsMtuCmd(command, mPacket);
                break;
            case 6:
                mCommandBase = convertToDisconnectClassicBluetoothCmd(command, mPacket);
                break;
            case 9:
                mCommandBase = convertToGetDeviceRunInfoCmd(command, mPacket);
                break;
            case 10:
                mCommandBase = convertToSetCommunicationWayCmd(command, mPacket);
                break;
            case 3:
                mCommandBase = convertDeviceRebootCmd(command, mPacket);
                break;
            case 11:
                mCommandBase = convertToWakeupClassicBluetoothCmd(command, mPacket);
                break;
            case 12:
                mCommandBase = convertToSetPhoneVirtualAddrCmd(command, mPacket);
                break;
            case 193:
                mCommandBase = convertToEnterLogReadingModeCmd(command, mPacket);
                break;
            case 195:
                mCommandBase = convertToExitLogReadingModeCmd(command, mPacket);
                break;
            case 196:
                mCommandBase = convertToLogReadingModeToSwitchRoleCmd(command, mPacket);
                break;
            case 194:
                mCommandBase = convertToReadLogUploadBlockCmd(command, mPacket);
                break;
            case 13:
                mCommandBase = convertToDeviceNotifyOpCmd(command, mPacket);
                break;
            case 14:
                mCommandBase = convert2ReportDeviceStatusCmd(command, mPacket);
                break;
            case 7:
                mCommandBase = convertToReportEdrStatusCmd(command, mPacket);
                break;
            case 226:
                mCommandBase = convertToInquireUpdateCmd(command, mPacket);
                break;
            case 225:
                mCommandBase = convertToGetUpdateFileOffsetCmd(command, mPacket);
                break;
            case 227:
                mCommandBase = convertToEnterUpdateModeCmd(command, mPacket);
                break;
            case 228:
                mCommandBase = convertToExitUpdateModeCmd(command, mPacket);
                break;
            case 229:
                mCommandBase = convertToFirmwareUpdateBlockCmd(command, mPacket);
                break;
            case 230:
                mCommandBase = convertToFirmwareUpdateStatusCmd(command, mPacket);
                break;
            case 48:
                mCommandBase = convertToAsrRequestCmd(command, mPacket);
                break;
            case 49:
                mCommandBase = convertToAsrResultCmd(command, mPacket);
                break;
            case 50:
                mCommandBase = convertToTtsRequestCmd(command, mPacket);
                break;
            case 51:
                mCommandBase = convertToTtsResultCmd(command, mPacket);
                break;
            case 52:
                mCommandBase = convertToNlpRequestCmd(command, mPacket);
                break;
            case 53:
                mCommandBase = convertToNlpResultCmd(command, mPacket);
                break;
            case 231:
                mCommandBase = convertToNotifyUbootUpdateModeCmd(command, mPacket);
                break;
            // Opcode 240 goes through a generic vendor-extend conversion. When that yields a
            // type-2 command and a pending command was supplied, ParseJLS18Cmd parses the response
            // and attaches it. The cast relies on type 2 meaning CommandWithParamAndResponse, the
            // same mapping convert2BasePacket uses.
            case 240:
                mCommandBase = ParseVendorExtendCmd.convertToJLS18ExtendCmd(command, mPacket);
                if (mCommandBase != null && mCommandBase.getType() == 2 && command != null) {
                    CommandWithParamAndResponse response = (CommandWithParamAndResponse) mCommandBase;
                    response.setResponse(ParseJLS18Cmd.parseJLS18CmdResponse(mCommandBase));
                }
                break;
            case 15:
                mCommandBase = convert2NotifyDeviceUnboundCmd(command, mPacket);
                break;
            case 242:
                mCommandBase = convertToSetDeviceConfig(command, mPacket);
                break;
            case 243:
                mCommandBase = convertToGetDeviceConfig(command, mPacket);
                break;
            case 244:
                mCommandBase = convertToNotifyDeviceConfig(command, mPacket);
                break;
            case 16:
                mCommandBase = convert2NotifyA2fStatusCmd(command, mPacket);
                break;
            // This case has no break. The converted result stays in mCommandBase, the default
            // branch only adds its warning, and the target app is then set as for any other
            // opcode.
            case 241:
                mCommandBase = convert2ExtendCommand(command, mPacket);
                // 继续执行下面的日志输出
            default:
                XLog.w(TAG, "packCommandObj not support cmd type : " + opCode);
                break;
        }

        // Copies the target app that parsePacketData took from the low three header bits. A null
        // result, as from an unsupported opcode, skips this step and null is returned.
        if (mCommandBase != null) {
            mCommandBase.setTargetApp(mPacket.getTargetApp());
        }
        return mCommandBase;
    }


    /**
     * 将命令实例转换为基本数据包数据
     *
     * @param mCommandBase 命令实例
     * @param type         数据包类型 {@link BasePacket#setType(int)}
     * @return 基本数据包数据，可以用户发送传输给设备
     */
    public static BasePacket convert2BasePacket(CommandBase mCommandBase, int type) {
        // paramLen covers the fields packSendBasePacket writes ahead of the data: 2 (status and
        // sequence number, or xmOpCode for opcode 1) for type 0 and 1 (sequence number) otherwise,
        // where opcode 1 adds its xmOpCode. Then the param bytes are added. Example: type 1,
        // opcode 2 with 3 param bytes gives 4; type 0 with the same data gives 5. Command types
        // other than 0 to 3 give null.
        BasePacket mPacket = null;
        if (mCommandBase == null) return null;
        // The command type decides the cast: 1 is read as CommandWithParam, 3 as
        // CommandWithResponse and 2 as CommandWithParamAndResponse. A command whose type does not
        // match its class throws ClassCastException at the cast.
        switch (mCommandBase.getType()) {
            // A type-0 command has no parameter object and expects no response, so only the fixed
            // fields ahead of the data are counted and no xmOpCode is copied onto the packet.
            case 0:
                mPacket = new BasePacket();
                int paramLen;
                mPacket.setType(type).setHasResponse(0)
                        .setOpCode(mCommandBase.getOpCode())
                        .setOpCodeSn(mCommandBase.getOpCodeSn());
                // The test is on the packet type passed in, not on the command type. A type-0
                // packet also carries the command's status byte, which is why its fixed part is
                // two bytes.
                if (mPacket.getType() != 0) {
                    paramLen = 1;
                } else {
                    paramLen = 2;
                    mPacket.setStatus(mCommandBase.getStatus());
                }
                if (mPacket.getOpCode() == 1 && mPacket.getType() != 0) {
                    paramLen++;
                }
                mPacket.setParamLen(paramLen);
                break;
            // A type-1 command carries parameters but expects no response, so hasResponse stays 0
            // and the parameter bytes are added to the fixed count.
            case 1:
                CommandWithParam mCmdWithParam = (CommandWithParam) mCommandBase;
                mPacket = new BasePacket();
                paramLen = 0;
                mPacket.setType(type).setHasResponse(0)
                        .setOpCode(mCmdWithParam.getOpCode())
                        .setOpCodeSn(mCmdWithParam.getOpCodeSn());
                if (mPacket.getType() != 0) {
                    paramLen = 1;
                } else {
                    paramLen = 2;
                    mPacket.setStatus(mCmdWithParam.getStatus());
                }
                if (mPacket.getOpCode() == 1 && mPacket.getType() != 0) {
                    paramLen++;
                }
                // Parameters are optional: with no param object only the fixed part is counted,
                // and a param whose data is null still passes on its xmOpCode.
                if (mCmdWithParam.getParam() != null) {
                    byte[] paramDatas = mCmdWithParam.getParam().getParamData();
                    mPacket.setXmOpCode(mCmdWithParam.getParam().getXmOpCode());
                    if (paramDatas != null) {
                        mPacket.setParamData(paramDatas);
                        paramLen += paramDatas.length;
                    }
                }
                mPacket.setParamLen(paramLen);
                break;
            case 3:
                CommandWithResponse mCmdWithResponse = (CommandWithResponse) mCommandBase;
                mPacket = new BasePacket();
                paramLen = 0;
                // A command that expects a response sets hasResponse; packSendBasePacket turns
                // that flag into bit 0x40 of the header byte.
                mPacket.setType(type).setHasResponse(1)
                        .setOpCode(mCmdWithResponse.getOpCode())
                        .setOpCodeSn(mCmdWithResponse.getOpCodeSn());
                // A type-0 packet carries the status byte and is sent with the response flag
                // cleared again. Case 2 below does the same.
                if (mPacket.getType() == 0) {
                    paramLen = 2;
                    mPacket.setHasResponse(0)
                            .setStatus(mCommandBase.getStatus());
                } else {
                    paramLen = 1;
                }
                if (mPacket.getOpCode() == 1 && mPacket.getType() != 0) {
                    paramLen++;
                }
                mPacket.setParamLen(paramLen);
                break;
            // A type-2 command has both parameters and an expected response; its fixed part
            // follows the same type rules as the cases above.
            case 2:
                CommandWithParamAndResponse mCmdWithParamAndResponse = (CommandWithParamAndResponse) mCommandBase;
                mPacket = new BasePacket();
                paramLen = 0;
                mPacket.setType(type).setHasResponse(1)
                        .setOpCode(mCmdWithParamAndResponse.getOpCode())
                        .setOpCodeSn(mCmdWithParamAndResponse.getOpCodeSn());
                if (mPacket.getType() == 0) {
                    paramLen = 2;
                    mPacket.setHasResponse(0)
                            .setStatus(mCommandBase.getStatus());
                } else {
                    paramLen = 1;
                }
                if (mPacket.getOpCode() == 1 && mPacket.getType() != 0) {
                    paramLen++;
                }
                // When the param reports ResponseWithOutParams, neither its data nor its xmOpCode
                // is copied. paramLen then stays at the fixed part, and the frame carries no
                // parameter bytes.
                if (mCmdWithParamAndResponse.getParam() != null && !mCmdWithParamAndResponse.getParam().ResponseWithOutParams()) {
                    byte[] paramDatas = mCmdWithParamAndResponse.getParam().getParamData();
                    mPacket.setXmOpCode(mCmdWithParamAndResponse.getParam().getXmOpCode());
                    if (paramDatas != null) {
                        paramLen += paramDatas.length;
                        mPacket.setParamData(paramDatas);
                    }
                }
                mPacket.setParamLen(paramLen);
                break;
        }
        // The packet keeps a reference to its command and takes on the command's target app, which
        // packSendBasePacket ORs into the header byte.
        if (mPacket != null) {
            mPacket.setCommandBase(mCommandBase);
            mPacket.setTargetApp(mCommandBase.getTargetApp());
        }
        return mPacket;

    }


    /**
     * 将基本数据包信息数据转换为rfcomm发送数据
     *
     * @param mPacket 基本数据包
     * @return rfcomm发送数据
     */
    public static byte[] packSendBasePacket(BasePacket mPacket) {
        // Returns null for a null packet. It also returns null when the bytes it writes do not add
        // up to the packet's paramLen, so paramLen must be computed the way convert2BasePacket
        // computes it.
        byte[] sendBuffer = null;
        if (mPacket != null) {
            int paramLen = mPacket.getParamLen();

            byte[] bBase;
            //数据包格式：头部标识 + 内容 + 结束标志
            //内容 = 包部(2) + 参数长度(2) + 参数(paramLen)
            //实际创建的数组长度 = 包部(2) + 参数长度(2) + 参数(paramLen)
            byte[] sendBaseBuffer = new byte[paramLen + 4];

            //包部 (头部+操作类型)
            bBase = new byte[2];
            // Header byte: bit 0x80 marks packet type 1, bit 0x40 marks the response flag, and the
            // target app is ORed into the low bits. Example: type 1, hasResponse 1 and targetApp 2
            // give 0x80 | 0x40 | 0x02 = 0xC2. Any type other than 1 leaves bit 0x80 clear.
            bBase[0] = 0;
            if (mPacket.getType() == 1) {
                bBase[0] |= 0x80;
            }
            if (mPacket.getHasResponse() == 1) {
                bBase[0] |= 0x40;
            }
            if (mPacket.getTargetApp() != 0) {
                bBase[0] |= mPacket.getTargetApp();
            }
            // The cast keeps only the low eight bits of the opcode, matching the single opcode
            // byte that parsePacketData reads back. The two-byte length written next holds
            // paramLen, meaning the fixed fields plus the data, not the whole frame.
            bBase[1] = (byte) mPacket.getOpCode();

            //参数长度
            byte[] bParamLen = CHexConver.int2byte2(paramLen);

            //参数 并执行一些判断操作
            byte[] bParamData = new byte[paramLen];
            int bLen = 0;

            //状态信息 或 序列号(type为1时)
            byte[] bStatus = new byte[1];
            // Status and sequence number are each truncated to one byte in advance. Which of them
            // is written, and at which offset, depends on the packet type below.
            bStatus[0] = (byte) mPacket.getStatus();

            byte[] bOpCodeSn = new byte[1];
            bOpCodeSn[0] = (byte) mPacket.getOpCodeSn();

            // Type 1 layout: the sequence number at offset 0, then the xmOpCode at offset 1 for
            // opcode 1, then the parameter bytes.
            if (mPacket.getType() == 1) {
                System.arraycopy(bOpCodeSn, 0, bParamData, bLen, 1);
                bLen += 1;
                if (mPacket.getOpCode() == 1) {
                    byte[] bXmOpCode = new byte[1];
                    bXmOpCode[0] = (byte) mPacket.getXmOpCode();
                    System.arraycopy(bXmOpCode, 0, bParamData, 1, 1);
                    bLen += 1;
                }

                //剩下的是参数
                if (mPacket.getParamData() != null) {
                    XLog.w(TAG, "data len : " + mPacket.getParamData().length + " ,index : " + bLen + ", paramLen : " + paramLen);
                    // The data is copied only when the array holds at least the remaining paramLen
                    // - bLen bytes. Bytes beyond that count are left out, and a shorter array is
                    // skipped, which the length check below then rejects. Example: paramLen 4 with
                    // one sequence byte written and three data bytes copies 3 bytes at offset 1,
                    // so bLen reaches 4.
                    if (mPacket.getParamData().length >= paramLen - bLen) {
                        System.arraycopy(mPacket.getParamData(), 0, bParamData, bLen, paramLen - bLen);
                        bLen += (paramLen - bLen);
                    }
                }
            } else {
                // Every type other than 1 uses the type-0 layout: status at offset 0, then the
                // xmOpCode for opcode 1 or the sequence number otherwise. Both forms take two
                // bytes ahead of the data.
                System.arraycopy(bStatus, 0, bParamData, 0, 1);
                bLen += 1;
                if (mPacket.getOpCode() == 1) {
                    byte[] bXmOpCode = new byte[1];
                    bXmOpCode[0] = (byte) mPacket.getXmOpCode();
                    System.arraycopy(bXmOpCode, 0, bParamData, 1, 1);
                    bLen += 1;
                } else {
                    System.arraycopy(bOpCodeSn, 0, bParamData, 1, 1);
                    bLen += 1;
                }
                if (mPacket.getParamData() != null) {
                    byte[] pData = mPacket.getParamData();
                    // For a type-0 packet, paramLen - 2 is the data length, because
                    // convert2BasePacket counts exactly two fixed bytes for that type.
                    int length = paramLen - 2;
                    System.arraycopy(pData, 0, bParamData, bLen, length);
                    bLen += length;
                }
            }
            // This is the consistency check between the builder and this serializer. Example: a
            // type-1 packet whose paramLen of 4 counts three data bytes but whose data array is
            // null ends with bLen 1, so null is returned.
            if (bLen != paramLen) {
                XLog.e(TAG, "param data is error. index : " + bLen + ", paramLen : " + paramLen);
                return null;
            }
            //合成基本数据
            System.arraycopy(bBase, 0, sendBaseBuffer, 0, 2);
            System.arraycopy(bParamLen, 0, sendBaseBuffer, 2, 2);
            System.arraycopy(bParamData, 0, sendBaseBuffer, 4, bParamData.length);


            //合成发送数据
            sendBuffer = new byte[sendBaseBuffer.length + 4];
            // The frame adds four bytes to the base buffer: three prefix bytes in front and the
            // end byte after. Example: paramLen 4 gives an 8-byte base and a 12-byte frame, with
            // the end byte at index 11.
            byte[] bPrefixFlag = {PREFIX_FLAG_FIRST, PREFIX_FLAG_SECOND, PREFIX_FLAG_THIRD};
            byte[] bEndFlag = {END_FLAG};
            System.arraycopy(bPrefixFlag, 0, sendBuffer, 0, 3);
            System.arraycopy(sendBaseBuffer, 0, sendBuffer, 3, sendBaseBuffer.length);
            System.arraycopy(bEndFlag, 0, sendBuffer, 3 + sendBaseBuffer.length, 1);
            // ByteBuffer.wrap shares the array, and array() returns that same array. Setting
            // big-endian order here therefore leaves the frame bytes exactly as written above.
            ByteBuffer buffer = ByteBuffer.wrap(sendBuffer);
            buffer.order(ByteOrder.BIG_ENDIAN);
            sendBuffer = buffer.array();
        }
        return sendBuffer;

    }

    /**
     * 解析收到的数据 以包头包尾 进行抽离出每个数据包
     *
     * @param cacheBuffer 未发现完整包的缓存数据，与下一次收到的数据整合判断
     * @param inJoin      新收到的数据
     * @return ArrayList<BasePacket> 返回数据包
     */
    public static ArrayList<BasePacket> findPacketData(ByteBuffer cacheBuffer, byte[] inJoin) {
        //取出上一次缓存的数据
        byte[] cache = null;
        // The cache buffer's position counts the bytes left by the previous call. They are read
        // out and the buffer is cleared, so it holds nothing until a new unfinished tail is stored
        // at the end of this call.
        int len = cacheBuffer.position();
        if (len != 0) {
            cache = new byte[len];
            ((Buffer) cacheBuffer).flip(); // 缓冲区复位用于读
            cacheBuffer.get(cache, 0, len);
            ((Buffer) cacheBuffer).clear();
        }
        int startIndex = 0;
        //是否找到包头数据
        boolean find_head = false;
        int irx_len;
        byte[] rxRcspData;
        byte[] tempByte; //临时存储byte

        if (inJoin != null && inJoin.length > 0) {
            irx_len = inJoin.length;
            // The previous tail goes in front of the new bytes, so a frame split across two reads
            // is scanned as one run. len is set to 0 because the tail is now inside rxRcspData and
            // must be cached again only if it is still unfinished.
            if (len > 0) {
                rxRcspData = new byte[irx_len + len];
                System.arraycopy(cache, 0, rxRcspData, 0, len);
                System.arraycopy(inJoin, 0, rxRcspData, len, irx_len);
                irx_len += len;
                len = 0;//此时级联上一次数据
            } else {
                rxRcspData = inJoin.clone();
            }
        } else {
            //没有新数据，缓存数据放回
            if (len > 0 && cacheBuffer.remaining() > cache.length) {
                // With no new bytes, the old tail is put back and null is returned. The room test
                // is strictly greater, so after the clear a tail exactly as large as the buffer's
                // capacity is dropped.
                cacheBuffer.put(cache);
            }
            return null;
        }

        byte head_len;
        int param_len;
        int index = 0;
        BasePacket basePacket;
        ArrayList<BasePacket> arrayList = new ArrayList<>();
        // Each pass scans from index for the prefix bytes followed by at least one more byte, and
        // sets startIndex to the header byte three positions past the prefix. A found head always
        // gives a startIndex of 3 or more, so the startIndex > 0 test holds whenever find_head is
        // true.
        while (index < irx_len) {
            for (int pos = index; pos < irx_len; pos++) {
                if (rxRcspData[pos] == PREFIX_FLAG_FIRST && (pos + 1) < irx_len && rxRcspData[pos + 1] == PREFIX_FLAG_SECOND) {
                    if ((pos + 2) < irx_len && rxRcspData[pos + 2] == PREFIX_FLAG_THIRD && (pos + 3) < irx_len) {
                        find_head = true;
                        startIndex = pos + 3;
                        break;
                    }
                }
            }
            if (startIndex > 0 && find_head) {
                head_len = 4;
                // The header byte, the opcode byte and both length bytes must be present before
                // the length can be read from startIndex + 2 and startIndex + 3.
                if ((startIndex + head_len) <= irx_len) {
                    tempByte = new byte[2];
                    System.arraycopy(rxRcspData, startIndex + 2, tempByte, 0, 2);
                    param_len = CHexConver.bytesToInt(tempByte[0], tempByte[1]);
                    // A whole frame is four header bytes, param_len bytes and the end byte.
                    // Example: a prefix at 0 gives startIndex 3, and with param_len 4 the run must
                    // be at least 3 + 4 + 4 + 1 = 12 bytes, with the end byte at index 11.
                    if ((startIndex + head_len + param_len + 1) <= irx_len) {
                        if (rxRcspData[startIndex + head_len + param_len] == END_FLAG) { //找到尾巴特征
                            // parsePacketData receives the frame without its prefix and end byte,
                            // that is the four header bytes plus the parameters, so its offsets
                            // start at the header byte.
                            byte[] rcspData = new byte[head_len + param_len];  //包头(4) + 参数
                            System.arraycopy(rxRcspData, startIndex, rcspData, 0, rcspData.length);
                            basePacket = parsePacketData(rcspData);
                            // Scanning resumes just past the end byte, and the head state is reset
                            // so the next pass looks for a new prefix instead of reusing this one.
                            index = startIndex + head_len + param_len + 1;
                            startIndex = 0;//将索引归零，保证每个数据包结构不乱
                            find_head = false;
                            // A frame that parsePacketData rejects is consumed and dropped; the
                            // scan carries on with the bytes after it.
                            if (basePacket != null) {
                                arrayList.add(basePacket);
                            }

                            if (index == irx_len) {
                                break;
                            }
                        } else {
                            // A wrong end byte moves index forward by one, while find_head and
                            // startIndex keep their values. The same candidate is checked again on
                            // each pass until index moves past its prefix and a later prefix is
                            // found, or until index reaches the end of the run.
                            index++;
                        }
                    } else {
                        //还有数据没接收完整,将未解析的数据返回看后续能否整合后
                        len = irx_len - (startIndex - 3);
                        cache = new byte[len];
                        System.arraycopy(rxRcspData, startIndex - 3, cache, 0, len); //索引值往前退3
                        break;
                    }
                } else {
                    //还有数据没接收完整,将未解析的数据返回看后续能否整合后
                    len = irx_len - (startIndex - 3);
                    cache = new byte[len];
                    System.arraycopy(rxRcspData, startIndex - 3, cache, 0, len);
                    break;
                }
            } else {
                //未发现任何协议数据头
                XLog.w(TAG, " not find head data");
                break;
            }
        }
        // len is non-zero here only when an unfinished frame set it, because the merge above set
        // it back to 0. The same strict room test as above decides whether the tail is stored.
        if (len > 0) {
            if (cacheBuffer.remaining() > cache.length) {
                cacheBuffer.put(cache);
            }
        }

        // No complete frame is reported as null rather than as an empty list, so callers must test
        // for null.
        if (arrayList != null && arrayList.size() > 0) {
            return arrayList;
        } else {
            return null;
        }
    }

    /**
     * Scans exactly like findPacketData and follows the same cache rules, but returns each
     * complete frame as raw bytes, prefix and end byte included, instead of a decoded BasePacket.
     * The frames are not passed through parsePacketData, so every frame with a matching end byte
     * is returned.
     */
    public static ArrayList<byte[]> findPacketRawData(ByteBuffer cacheBuffer, byte[] inJoin) {
        //取出上一次缓存的数据
        byte[] cache = null;
        // As in findPacketData, the tail saved by the last call is drained here and the buffer is
        // cleared before merging.
        int len = cacheBuffer.position();
        if (len != 0) {
            cache = new byte[len];
            ((Buffer) cacheBuffer).flip(); // 缓冲区复位用于读
            cacheBuffer.get(cache, 0, len);
            ((Buffer) cacheBuffer).clear();
        }
        int startIndex = 0;
        //是否找到包头数据
        boolean find_head = false;
        int irx_len;
        byte[] rxRcspData;
        byte[] tempByte; //临时存储byte

        if (inJoin != null && inJoin.length > 0) {
            irx_len = inJoin.length;
            if (len > 0) {
                rxRcspData = new byte[irx_len + len];
                System.arraycopy(cache, 0, rxRcspData, 0, len);
                System.arraycopy(inJoin, 0, rxRcspData, len, irx_len);
                irx_len += len;
                len = 0;//此时级联上一次数据
            } else {
                rxRcspData = inJoin.clone();
            }
        } else {
            //没有新数据，缓存数据放回
            if (len > 0 && cacheBuffer.remaining() > cache.length) {
                // With no new bytes, the old tail goes back only if the buffer has strictly more
                // room than its length.
                cacheBuffer.put(cache);
            }
            return null;
        }

        byte head_len;
        int param_len;//参数长度
        int index = 0;
        ArrayList<byte[]> rawDatas = new ArrayList<>();
        // This uses the same prefix search, length read and end-byte test as findPacketData; the
        // worked offsets there apply unchanged.
        while (index < irx_len) {
            for (int pos = index; pos < irx_len; pos++) {
                if (rxRcspData[pos] == PREFIX_FLAG_FIRST && (pos + 1) < irx_len && rxRcspData[pos + 1] == PREFIX_FLAG_SECOND) {
                    if ((pos + 2) < irx_len && rxRcspData[pos + 2] == PREFIX_FLAG_THIRD && (pos + 3) < irx_len) {
                        find_head = true;
                        startIndex = pos + 3;
                        break;
                    }
                }
            }
            if (startIndex > 0 && find_head) {
                head_len = 4;
                if ((startIndex + head_len) <= irx_len) {
                    tempByte = new byte[2];
                    System.arraycopy(rxRcspData, startIndex + 2, tempByte, 0, 2);
                    param_len = CHexConver.bytesToInt(tempByte[0], tempByte[1]);
                    if ((startIndex + head_len + param_len + 1) <= irx_len) {
                        if (rxRcspData[startIndex + head_len + param_len] == END_FLAG) { //找到尾巴特征
                            // The frame is rebuilt from the constants plus the header and
                            // parameter bytes copied from the run. Because the prefix and end byte
                            // were matched, it equals the run's bytes from the prefix through the
                            // end byte, for example 12 bytes when param_len is 4.
                            byte[] sendBuffer = new byte[head_len + param_len + 4]; //前缀标识(3) + 包头(4) + 参数 + 结束标志(1)
                            sendBuffer[0] = ProtocolHelper.PREFIX_FLAG_FIRST;
                            sendBuffer[1] = ProtocolHelper.PREFIX_FLAG_SECOND;
                            sendBuffer[2] = ProtocolHelper.PREFIX_FLAG_THIRD;
                            sendBuffer[sendBuffer.length - 1] = ProtocolHelper.END_FLAG;
                            System.arraycopy(rxRcspData, startIndex, sendBuffer, 3, sendBuffer.length - 4);
                            rawDatas.add(sendBuffer);

                            index = startIndex + head_len + param_len + 1;
                            startIndex = 0;//将索引归零，保证每个数据包结构不乱
                            find_head = false;
                            if (index == irx_len) {
                                break;
                            }
                        } else {
                            index++;
                        }
                    } else {
                        //还有数据没接收完整,将未解析的数据返回看后续能否整合后
                        len = irx_len - (startIndex - 3);
                        cache = new byte[len];
                        System.arraycopy(rxRcspData, startIndex - 3, cache, 0, len); //索引值往前退3
                        break;
                    }
                } else {
                    //还有数据没接收完整,将未解析的数据返回看后续能否整合后
                    len = irx_len - (startIndex - 3);
                    cache = new byte[len];
                    System.arraycopy(rxRcspData, startIndex - 3, cache, 0, len);
                    break;
                }
            } else {
                //未发现任何协议数据头
                XLog.w(TAG, " not find head data");
                break;
            }
        }
        if (len > 0) {
            if (cacheBuffer.remaining() > cache.length) {
                cacheBuffer.put(cache);
            }
        }

        // null means no frame was complete; any partial tail is now in the cache buffer.
        if (rawDatas != null && rawDatas.size() > 0) {
            return rawDatas;
        } else {
            return null;
        }
    }

    /**
     * 此方法用于解析rfcomm过来的数据，其中已经去除了头部和尾部标识,
     * 其余属于基本数据包内容：type为0时参数前有（状态+序列号），
     * 其余type参数前只有序列号
     *
     * @param paramData 包头(4) + 参数
     * @return 基本数据包
     */
    private static BasePacket parsePacketData(byte[] paramData) {
        BasePacket packet = null;
        // Fewer than four bytes means no header, and null is returned. A zero length field gives a
        // packet with header fields only, with no status, sequence number or parameter data.
        if (paramData != null && paramData.length >= (4)) {
            //包头 ：1~1字节
            byte[] opCodeFlags = CHexConver.getBooleanArrayBig(paramData[0]);
            //包类型 ：2~2字节
            int opCode = CHexConver.byteToInt(paramData[1]);

            //数据长度、参数长度
            byte[] dataLenBuf = new byte[2];
            System.arraycopy(paramData, 2, dataLenBuf, 0, 2);
            // The length field counts the fixed fields as well as the data, so it equals the
            // paramLen that convert2BasePacket computed on the sending side.
            int dataLen = CHexConver.bytesToInt(dataLenBuf[0], dataLenBuf[1]);
            int flag = 0;
            // Six is where parameters start in the type-0 layout: four header bytes, a status
            // byte, then a sequence number or, for opcode 1, an xmOpCode byte.
            int parseIndex = 6; //解析索引起始位置

            //数据类型
            packet = new BasePacket();
            // type and hasResponse are entries 7 and 6 of the bit array CHexConver builds from the
            // header byte.
            int type = CHexConver.byteToInt(opCodeFlags[7]);
            int hasResponse = CHexConver.byteToInt(opCodeFlags[6]);
            // targetApp is the header byte masked with 0x07, so it is always a value from 0 to 7.
            int targetApp = CHexConver.byteToInt(paramData[0]) & 0x07;
            packet.setType(type);
            packet.setHasResponse(hasResponse);
            packet.setTargetApp(targetApp);
            packet.setOpCode(opCode);
            packet.setParamLen(dataLen);
            if (dataLen > 0) {
                // headerLen is the offset of the first parameter byte: 6 for type 0 and for opcode
                // 1, otherwise 5 (header plus sequence number). Opcode 241 outside type 0 needs
                // five more bytes for vendor ID, product ID and custom opcode. Example: type 1,
                // opcode 2 and dataLen 1 give headerLen 5 and dataLen + 4 = 5, so the packet
                // passes with empty parameter data.
                int headerLen = (type == 0 || opCode == 1) ? 6 : 5;
                int minLen = headerLen + ((type != 0 && opCode == 241) ? 5 : 0);
                // Rejects a length field too small for the fixed fields, an array shorter than the
                // declared length, and an extended packet too short for its vendor fields. The
                // caller then drops the frame.
                if (dataLen + 4 < headerLen || paramData.length < dataLen + 4 || paramData.length < minLen) {
                    XLog.e(TAG, "-parsePacketData- invalid packet length : " + paramData.length + ", dataLen : " + dataLen);
                    return null;
                }
                switch (type) {
                    case 0:
                        //状态信息
                        byte[] statusBuf = new byte[1];
                        System.arraycopy(paramData, 4, statusBuf, 0, 1);
                        flag = CHexConver.byteToInt(statusBuf[0]);
                        packet.setStatus((flag));

                        // For opcode 1 the second fixed byte is the xmOpCode, so opCodeSn is not
                        // set on such a packet.
                        if (opCode == 1) {
                            byte[] xmOpcode = new byte[1];
                            System.arraycopy(paramData, 5, xmOpcode, 0, 1);
                            flag = CHexConver.byteToInt(xmOpcode[0]);
                            packet.setXmOpCode(flag);
                        } else {
                            //序列号
                            byte[] opCodeSnBuf = new byte[1];
                            System.arraycopy(paramData, 5, opCodeSnBuf, 0, 1);
                            flag = CHexConver.byteToInt(opCodeSnBuf[0]);
                            packet.setOpCodeSn(flag);
                        }
                        break;
                    // Every non-zero type uses the shorter layout: the sequence number at offset
                    // 4, then for opcode 1 an xmOpCode at offset 5, which moves the data start
                    // from 5 to 6.
                    default:
                        //序列号
                        byte[] opCodeSnBuf = new byte[1];
                        System.arraycopy(paramData, 4, opCodeSnBuf, 0, 1);
                        flag = CHexConver.byteToInt(opCodeSnBuf[0]);
                        packet.setOpCodeSn((flag));
                        parseIndex = 5;
                        if (opCode == 1) {
                            byte[] xmOpcode = new byte[1];
                            System.arraycopy(paramData, 5, xmOpcode, 0, 1);
                            flag = CHexConver.byteToInt(xmOpcode[0]);
                            packet.setXmOpCode(flag);
                            parseIndex = 6;
                        }
                        // For opcode 241 outside type 0, the vendor ID, product ID and custom
                        // opcode are read from the first five data bytes. parseIndex is not moved
                        // forward, so those five bytes also stay at the head of paramData.
                        if (opCode == 241) {
                            byte[] vendorID = new byte[2];
                            byte[] productID = new byte[2];
                            System.arraycopy(paramData, parseIndex, vendorID, 0, 2);
                            packet.setVendorID(CHexConver.bytesToInt(vendorID[0], vendorID[1]));
                            System.arraycopy(paramData, parseIndex + 2, productID, 0, 2);
                            packet.setProductID(CHexConver.bytesToInt(productID[0], productID[1]));
                            packet.setCustomOpCode(paramData[parseIndex + 4]);
                        }
                        break;
                }

                // The data length is dataLen minus the fixed bytes after the header. Example: type
                // 1, opcode 2 and dataLen 4 give parseIndex 5, so 3 bytes are copied from offsets
                // 5 to 7.
                int len = dataLen - (parseIndex - 4);//注意：若是固件升级块命令,含有延时信息需要依据长度判断
                byte[] paramDataTmp = new byte[len];
                System.arraycopy(paramData, parseIndex, paramDataTmp, 0, len);
                packet.setParamData(paramDataTmp); //实际的命令字数据
                XLog.w(TAG, "-parsePacketData- packet type : " + packet.getType() + ",opCode: " + Integer.toHexString(packet.getOpCode()) + ",opCodeSn : " + packet.getOpCodeSn());
            }
        }
        return packet;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToGetTargetInfoCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        // With no pending command, the packet type decides the shape. Type 1 builds a request
        // whose param is the whole data read as one integer; any other type builds a command that
        // carries the status and a parsed response.
        if (command == null) {
            GetTargetInfoCmd cmd;
            GetTargetInfoParam param;
            if (mPacket.getType() == 1) {
                int num = CHexConver.bytesToInt(mPacket.getParamData());
                param = new GetTargetInfoParam(num);
                cmd = new GetTargetInfoCmd(param);
            } else {
                param = new GetTargetInfoParam(0);
                cmd = new GetTargetInfoCmd(param);
                //解析回应的数据部分的属性、参数
                cmd.setStatus(mPacket.getStatus());
                GetTargetInfoResponse targetInfo = new GetTargetInfoResponse();
                targetInfo.setRawData(mPacket.getParamData());
                parseTargetInfo(targetInfo, mPacket);
                cmd.setResponse(targetInfo);
            }
            // Opcode and sequence number come from the packet only for a newly built command; a
            // pending command keeps its own.
            cmd.setOpCode(mPacket.getOpCode());
            cmd.setOpCodeSn(mPacket.getOpCodeSn());
            mCommandBase = cmd;
        } else {
            // With a pending command, the data is parsed as a response whatever the packet type,
            // and the raw bytes are stored alongside the parsed fields.
            GetTargetInfoCmd cmd = (GetTargetInfoCmd) command;
            cmd.setStatus(mPacket.getStatus());
            GetTargetInfoResponse targetInfo = new GetTargetInfoResponse();
            //解析回应的数据部分的属性、参数
            targetInfo.setRawData(mPacket.getParamData());
            parseTargetInfo(targetInfo, mPacket);
            cmd.setResponse(targetInfo);
            mCommandBase = cmd;
        }
        return mCommandBase;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToDeviceNotifyOpCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        // At least one data byte is required on every path. An empty packet therefore gives null
        // even when a pending command was passed in, and that command gets no response.
        if (mPacket.getParamData() == null || mPacket.getParamData().length < 1) {
            XLog.e(TAG, "convertToDeviceNotifyOpCmd: no params.");
            return null;
        }
        if (command == null) {
            DeviceNotifyOpCmd cmd;
            if (mPacket.getType() == 1) {
                // For type 1 the first data byte becomes the command's argument. Any other type
                // reads the same byte as the response value and also records the status.
                cmd = new DeviceNotifyOpCmd(CHexConver.byteToInt(mPacket.getParamData()[0]));
            } else {
                cmd = new DeviceNotifyOpCmd(0);
                cmd.setStatus(mPacket.getStatus());
                DeviceNotifyOpResponse deviceNotifyOpResponse = new DeviceNotifyOpResponse(CHexConver.byteToInt(mPacket.getParamData()[0]));
                deviceNotifyOpResponse.setRawData(mPacket.getParamData());
                cmd.setResponse(deviceNotifyOpResponse);
            }
            cmd.setOpCode(mPacket.getOpCode());
            cmd.setOpCodeSn(mPacket.getOpCodeSn());
            mCommandBase = cmd;
        } else {
            // The pending path attaches the response but copies neither the status nor the
            // sequence number from the packet.
            DeviceNotifyOpCmd cmd = (DeviceNotifyOpCmd) command;
            DeviceNotifyOpResponse deviceNotifyOpResponse = new DeviceNotifyOpResponse(CHexConver.byteToInt(mPacket.getParamData()[0]));
            deviceNotifyOpResponse.setRawData(mPacket.getParamData());
            cmd.setResponse(deviceNotifyOpResponse);
            mCommandBase = cmd;
        }
        return mCommandBase;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convert2ReportDeviceStatusCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        if (command == null) {
            ReportDeviceStatusCmd cmd;
            ReportDeviceStatusParam param;
            // A type-1 packet is a status report, and parseDeviceStatus parses its data as
            // length-type-value records. Other types are an acknowledgement with only a status and
            // an empty CommonResponse.
            if (mPacket.getType() == 1) {
                param = new ReportDeviceStatusParam();
                parseDeviceStatus(param, mPacket);
                cmd = new ReportDeviceStatusCmd(param);
            } else {
                cmd = new ReportDeviceStatusCmd(null);
                cmd.setStatus(mPacket.getStatus());
                cmd.setResponse(new CommonResponse());
            }
            cmd.setOpCode(mPacket.getOpCode());
            cmd.setOpCodeSn(mPacket.getOpCodeSn());
            mCommandBase = cmd;
        } else {
            // For a pending command only an empty CommonResponse is attached; the packet's status
            // and data are not copied.
            ReportDeviceStatusCmd cmd = (ReportDeviceStatusCmd) command;
            cmd.setResponse(new CommonResponse());
            mCommandBase = cmd;
        }
        return mCommandBase;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convert2NotifyDeviceUnboundCmd(CommandBase command, BasePacket mPacket) {
        NotifyUnboundCmd cmd;
        // Reuses the pending command if one is given, or else builds one with the packet's opcode.
        // The sequence number and status are copied in both cases, and a response is attached only
        // when the packet has data bytes.
        if (command != null) {
            cmd = (NotifyUnboundCmd) command;
        } else {
            cmd = new NotifyUnboundCmd();
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        cmd.setStatus(mPacket.getStatus());

        byte[] paramData = mPacket.getParamData();
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        return cmd;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convert2NotifyA2fStatusCmd(CommandBase command, BasePacket mPacket) {
        // Handles only a reply to a pending command; a packet from the device with this opcode and
        // no pending command gives null.
        if (command == null) {
            return null;
        }
        NotifyA2fStatusCmd cmd = (NotifyA2fStatusCmd) command;
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());

        byte[] paramData = mPacket.getParamData();
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        return cmd;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToReportEdrStatusCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        // Follows the same shape as convertToDeviceNotifyOpCmd. One data byte is required; type 1
        // makes it the command argument, while other types and the pending path make it the
        // response value.
        if (mPacket.getParamData() == null || mPacket.getParamData().length < 1) {
            XLog.e(TAG, "convertToReportEdrStatusCmd: no params.");
            return null;
        }
        if (command == null) {
            ReportEdrStatusCmd cmd;
            if (mPacket.getType() == 1) {
                cmd = new ReportEdrStatusCmd(CHexConver.byteToInt(mPacket.getParamData()[0]));
            } else {
                cmd = new ReportEdrStatusCmd(0);
                cmd.setStatus(mPacket.getStatus());
                ReportEdrStatusResponse reportEdrStatusResponse = new ReportEdrStatusResponse(CHexConver.byteToInt(mPacket.getParamData()[0]));
                reportEdrStatusResponse.setRawData(mPacket.getParamData());
                cmd.setResponse(reportEdrStatusResponse);
            }
            cmd.setOpCode(mPacket.getOpCode());
            cmd.setOpCodeSn(mPacket.getOpCodeSn());
            mCommandBase = cmd;
        } else {
            ReportEdrStatusCmd cmd = (ReportEdrStatusCmd) command;
            ReportEdrStatusResponse reportEdrStatusResponse = new ReportEdrStatusResponse(CHexConver.byteToInt(mPacket.getParamData()[0]));
            reportEdrStatusResponse.setRawData(mPacket.getParamData());
            cmd.setResponse(reportEdrStatusResponse);
            mCommandBase = cmd;
        }
        return mCommandBase;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertDeviceRebootCmd(CommandBase command, BasePacket mPacket) {
        RebootDeviceCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (RebootDeviceCmd) command;
        } else {
            cmd = new RebootDeviceCmd(new RebootDeviceParam(0));
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // A response is attached only for exactly one data byte. With any other length the command
        // gets no response, but its status and sequence number are still updated.
        if (paramData != null && paramData.length == 1) {
            RebootDeviceResponse response = new RebootDeviceResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    private static CommandBase convertToNotifyUbootUpdateModeCmd(CommandBase command, BasePacket mPacket) {
        NotifyUbootUpdateModeCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (NotifyUbootUpdateModeCmd) command;
        } else {
            cmd = new NotifyUbootUpdateModeCmd();
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Any non-empty data is attached raw as a CommonResponse; the status and sequence number
        // are copied whether or not there is data.
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    private static CommandBase convertToAsrRequestCmd(CommandBase command, BasePacket mPacket) {
        AsrRequestCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command == null) {
            // A type-1 packet with no pending command is a request: byte 0 is the request ID and
            // byte 1 the partial-result flag, and fewer than two bytes give null. Other types are
            // read as a reply whose first byte, if present, is the response value.
            if (mPacket.getType() == 1) {
                AsrRequestParam param = new AsrRequestParam();
                if (paramData != null && paramData.length >= 2) {
                    param.setAsrRequestID(paramData[0]);
                    param.setIsNeedAsrPartial(paramData[1]);
                    cmd = new AsrRequestCmd(param);
                    cmd.setOpCode(mPacket.getOpCode());
                    cmd.setOpCodeSn(mPacket.getOpCodeSn());
                } else {
                    return null;
                }
            } else {
                cmd = new AsrRequestCmd(new AsrRequestParam());
                cmd.setStatus(mPacket.getStatus());
                cmd.setOpCode(mPacket.getOpCode());
                cmd.setOpCodeSn(mPacket.getOpCodeSn());
                if (paramData != null && paramData.length >= 1) {
                    AsrRequestResponse response = new AsrRequestResponse(paramData[0]);
                    response.setRawData(mPacket.getParamData());
                    cmd.setResponse(response);
                }
            }
        } else {
            // The pending path updates the status and opcode and attaches the response, but keeps
            // its own sequence number.
            cmd = (AsrRequestCmd) command;
            cmd.setStatus(mPacket.getStatus());
            cmd.setOpCode(mPacket.getOpCode());
            if (paramData != null && paramData.length >= 1) {
                AsrRequestResponse response = new AsrRequestResponse(paramData[0]);
                response.setRawData(mPacket.getParamData());
                cmd.setResponse(response);
            }
        }
        return cmd;
    }

    private static CommandBase convertToAsrResultCmd(CommandBase command, BasePacket mPacket) {
        AsrResultCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (AsrResultCmd) command;
        } else {
            cmd = new AsrResultCmd(null);
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Exactly one data byte makes a response; empty or longer data leaves the command without
        // one.
        if (paramData != null && paramData.length == 1) {
            AsrResultResponse response = new AsrResultResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    private static CommandBase convertToTtsRequestCmd(CommandBase command, BasePacket mPacket) {
        TtsRequestCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command == null) {
            if (mPacket.getType() == 1) {
                TtsRequestParam param = new TtsRequestParam();
                // A request needs at least five bytes: request ID, output way, compression way,
                // then a two-byte package size read with CHexConver.bytesToInt. Anything from
                // offset 5 onward is the text. Example: 8 data bytes give a 3-byte text from
                // offsets 5 to 7, while exactly 5 bytes leave the text unset.
                if (paramData != null && paramData.length >= (5)) {
                    param.setTtsRequestID(paramData[0]);
                    param.setOutputWay(paramData[1]);
                    param.setCompressWay(paramData[2]);
                    param.setTtsPackageSize(CHexConver.bytesToInt(paramData[3], paramData[4]));
                    if (paramData.length > (5)) {
                        byte[] ttsText = new byte[paramData.length - (5)];
                        System.arraycopy(paramData, (5), ttsText, 0, paramData.length - (5));
                        param.setTtsText(ttsText);
                    }
                    cmd = new TtsRequestCmd(param);
                    cmd.setOpCode(mPacket.getOpCode());
                    cmd.setOpCodeSn(mPacket.getOpCodeSn());
                } else {
                    return null;
                }
            } else {
                // A reply with no pending command takes its status, opcode and sequence number
                // from the packet, and its response from the first byte when one is present.
                cmd = new TtsRequestCmd(new TtsRequestParam());
                cmd.setStatus(mPacket.getStatus());
                cmd.setOpCode(mPacket.getOpCode());
                cmd.setOpCodeSn(mPacket.getOpCodeSn());
                if (paramData != null && paramData.length >= 1) {
                    TtsRequestResponse response = new TtsRequestResponse(paramData[0]);
                    response.setRawData(mPacket.getParamData());
                    cmd.setResponse(response);
                }
            }
        } else {
            // As in the ASR converter, the pending path updates the status and opcode but not the
            // sequence number.
            cmd = (TtsRequestCmd) command;
            cmd.setStatus(mPacket.getStatus());
            cmd.setOpCode(mPacket.getOpCode());
            if (paramData != null && paramData.length >= 1) {
                TtsRequestResponse response = new TtsRequestResponse(paramData[0]);
                response.setRawData(mPacket.getParamData());
                cmd.setResponse(response);
            }
        }
        return cmd;
    }

    private static CommandBase convertToTtsResultCmd(CommandBase command, BasePacket mPacket) {
        TtsResultCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (TtsResultCmd) command;
        } else {
            cmd = new TtsResultCmd(null);
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Only exactly one data byte produces a response.
        if (paramData != null && (paramData.length == 1)) {
            TtsResultResponse response = new TtsResultResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    private static CommandBase convertToNlpRequestCmd(CommandBase command, BasePacket mPacket) {
        NlpRequestCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command == null) {
            if (mPacket.getType() == 1) {
                NlpRequestParam param = new NlpRequestParam();
                // A request needs the request ID byte; any bytes after it are the text, so a
                // single byte gives a request with no text.
                if (paramData != null && paramData.length >= 1) {
                    param.setNlpRequestID(paramData[0]);
                    if (paramData.length > 1) {
                        byte[] Text = new byte[paramData.length - 1];
                        System.arraycopy(paramData, 1, Text, 0, paramData.length - 1);
                        param.setNlpText(Text);
                    }
                    cmd = new NlpRequestCmd(param);
                    cmd.setOpCode(mPacket.getOpCode());
                    cmd.setOpCodeSn(mPacket.getOpCodeSn());
                } else {
                    return null;
                }
            } else {
                cmd = new NlpRequestCmd(new NlpRequestParam());
                cmd.setStatus(mPacket.getStatus());
                cmd.setOpCode(mPacket.getOpCode());
                cmd.setOpCodeSn(mPacket.getOpCodeSn());
                if (paramData != null && paramData.length >= 1) {
                    NlpRequestResponse response = new NlpRequestResponse(paramData[0]);
                    response.setRawData(mPacket.getParamData());
                    cmd.setResponse(response);
                }
            }
        } else {
            // The pending path reads only the first byte as the response value and keeps its own
            // sequence number.
            cmd = (NlpRequestCmd) command;
            cmd.setStatus(mPacket.getStatus());
            cmd.setOpCode(mPacket.getOpCode());
            if (paramData != null && paramData.length >= 1) {
                NlpRequestResponse response = new NlpRequestResponse(paramData[0]);
                response.setRawData(mPacket.getParamData());
                cmd.setResponse(response);
            }
        }
        return cmd;
    }

    private static CommandBase convertToNlpResultCmd(CommandBase command, BasePacket mPacket) {
        NlpResultCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (NlpResultCmd) command;
        } else {
            cmd = new NlpResultCmd(null);
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Exactly one data byte produces a response; any other length leaves none.
        if (paramData != null && paramData.length == 1) {
            NlpResultResponse response = new NlpResultResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    private static CommandBase convertToAuthCheckCmd(CommandBase command, BasePacket mPacket) {
        AuthCheckCmd cmd;
        byte[] paramData = mPacket.getParamData();
        // With no pending command the packet is a device request: byte 0 is a flag and the rest is
        // the key, which is empty when only the flag is sent. Only the sequence number is copied
        // from the packet; neither opcode nor status is set from it.
        if (command == null) {
            if (paramData != null && paramData.length > 0) {
                byte flag = paramData[0];
                byte[] authKey = new byte[paramData.length - 1];
                System.arraycopy(paramData, 1, authKey, 0, authKey.length);
                AuthCheckParam param = new AuthCheckParam(flag, authKey);
                cmd = new AuthCheckCmd(param);
                cmd.setOpCodeSn(mPacket.getOpCodeSn());
            } else {
                return null;
            }
        } else {
            // With a pending command, the same split of flag and key fills an AuthCheckResponse.
            // Empty data gives null, so the pending command is not returned and gets no response.
            if (paramData != null && paramData.length > 0) {
                cmd = (AuthCheckCmd) command;
                cmd.setStatus(mPacket.getStatus());
                byte flag = paramData[0];
                byte[] authKey = new byte[paramData.length - 1];
                System.arraycopy(paramData, 1, authKey, 0, authKey.length);
                AuthCheckResponse response = new AuthCheckResponse(flag, authKey);
                response.setRawData(paramData);
                cmd.setResponse(response);
            } else {
                return null;
            }

        }
        return cmd;
    }

    private static CommandBase convertToAuthSendCalcResult(CommandBase command, BasePacket mPacket) {
        AuthSendCalcResultCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command == null) {
            // A new command needs two bytes, the key type and then a one-byte mtu; a reply to a
            // pending command needs only the result flag in byte 0.
            if (paramData != null && paramData.length >= 2) {
                byte keyType = paramData[0];
                byte mtu = paramData[1];
                AuthSendCalcResultParam param = new AuthSendCalcResultParam(keyType, mtu);
                cmd = new AuthSendCalcResultCmd(param);
                cmd.setOpCodeSn(mPacket.getOpCodeSn());
            } else {
                return null;
            }
        } else {
            if (paramData != null && paramData.length >= 1) {
                byte flag = paramData[0];
                cmd = (AuthSendCalcResultCmd) command;
                cmd.setStatus(mPacket.getStatus());
                AuthSendCalcResultResponse response = new AuthSendCalcResultResponse(flag);
                response.setRawData(paramData);
                cmd.setResponse(response);
            } else {
                return null;
            }
        }
        return cmd;
    }

    private static CommandBase convertToSetDeviceConfig(CommandBase command, BasePacket mPacket) {
        // Only replies are handled, so with no pending command the packet is dropped. The raw data
        // is attached even when it is null or empty.
        if (command == null) {
            XLog.e(TAG, "convertToSetDeviceConfig: null command.");
            return null;
        }

        // command exists, handle response data.
        SetDeviceConfigCmd cmd = (SetDeviceConfigCmd) command;
        cmd.setStatus(mPacket.getStatus());
        CommonResponse response = new CommonResponse();
        response.setRawData(mPacket.getParamData());
        cmd.setResponse(response);
        return cmd;
    }

    private static CommandBase convertToGetDeviceConfig(CommandBase command, BasePacket mPacket) {
        if (command == null) {
            XLog.e(TAG, "convertToGetDeviceConfig: null command.");
            return null;
        }

        // command exists, handle response data.
        GetDeviceConfigCmd cmd = (GetDeviceConfigCmd) command;
        // The status is written to the pending command before the data check. A reply with no data
        // therefore still changes its status, although null is returned.
        cmd.setStatus(mPacket.getStatus());
        byte[] paramData = mPacket.getParamData();
        if (paramData == null || paramData.length < 1) {
            XLog.e(TAG, "convertToGetDeviceConfig: no response params.");
            return null;
        }
        GetDeviceConfigResponse response = new GetDeviceConfigResponse();
        response.parseResponse(paramData);
        response.setRawData(paramData);
        cmd.setResponse(response);
        return cmd;
    }

    private static CommandBase convertToNotifyDeviceConfig(CommandBase command, BasePacket mPacket) {
        // This opcode is accepted only from the device. A new command is built from the parsed
        // data with the packet's sequence number, and a pending command passed in is refused with
        // null.
        if (command == null) {
            NotifyDeviceConfigParam param = new NotifyDeviceConfigParam();
            param.parseParam(mPacket.getParamData());
            NotifyDeviceConfigCmd cmd = new NotifyDeviceConfigCmd(param);
            cmd.setOpCodeSn(mPacket.getOpCodeSn());
            return cmd;
        }

        XLog.e(TAG, "convertToNotifyDeviceConfig: cannot send notify:" + command);
        return null;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToFirmwareUpdateStatusCmd(CommandBase command, BasePacket mPacket) {
        FirmwareUpdateStatusCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (FirmwareUpdateStatusCmd) command;
        } else {
            cmd = new FirmwareUpdateStatusCmd();
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Exactly one data byte produces a response; the status and sequence number are copied
        // either way.
        if (paramData != null && paramData.length == 1) {
            FirmwareUpdateStatusResponse response = new FirmwareUpdateStatusResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToFirmwareUpdateBlockCmd(CommandBase command, BasePacket mPacket) {
        FirmwareUpdateBlockCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (FirmwareUpdateBlockCmd) command;
        } else {
            cmd = new FirmwareUpdateBlockCmd(new FirmwareUpdateBlockParam());
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // A response needs 7 or 9 bytes: byte 0 the result, bytes 1 to 4 the next offset, bytes 5
        // and 6 the next block length, and for 9 bytes a send delay in bytes 7 and 8. Any other
        // length leaves no response.
        if (paramData != null && (paramData.length == 7 || (paramData.length == 9))) {
            FirmwareUpdateBlockResponse response = new FirmwareUpdateBlockResponse(paramData[0]);
            response.setRawData(paramData);
            byte[] byteAddress = new byte[4];
            System.arraycopy(paramData, 1, byteAddress, 0, 4);
            int address = CHexConver.bytesToInt(byteAddress); //下次开始传输的地址
            int len = CHexConver.bytesToInt(paramData[5], paramData[6]); //需要传输包的长度

            XLog.i(TAG, "updataBlockValue=" + CHexConver.byte2HexStr(paramData, paramData.length) +
                    "\toffset=" + address +
                    "\tlen=" + len);

            response.setNextUpdateBlockOffsetAddr(address);
            response.setNextUpdateBlockLen(len);
            // A 7-byte reply reports a delay of 0, so the delay field is set on every response
            // this method builds.
            if (paramData.length == 9) {
                response.setSendDelayMs(CHexConver.bytesToInt(paramData[7], paramData[8]));
            } else {
                response.setSendDelayMs(0);
            }
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToExitUpdateModeCmd(CommandBase command, BasePacket mPacket) {
        ExitUpdateModeCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (ExitUpdateModeCmd) command;
        } else {
            cmd = new ExitUpdateModeCmd();
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Exactly one data byte produces a response.
        if (paramData != null && paramData.length == 1) {
            ExitUpdateModeResponse response = new ExitUpdateModeResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToEnterUpdateModeCmd(CommandBase command, BasePacket mPacket) {
        EnterUpdateModeCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (EnterUpdateModeCmd) command;
        } else {
            cmd = new EnterUpdateModeCmd();
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Takes 7 or 8 bytes: the result, a four-byte first offset, a two-byte first length, and
        // for 8 bytes a CRC32 flag byte. A 7-byte reply gets flag 0, and other lengths get no
        // response.
        if (paramData != null && (paramData.length == 7 || paramData.length == 8)) {
            EnterUpdateModeResponse response = new EnterUpdateModeResponse(paramData[0]);
            response.setRawData(paramData);
            byte[] byteAddress = new byte[4];
            System.arraycopy(paramData, 1, byteAddress, 0, 4);
            response.setFirstDataOffsetAddr(CHexConver.bytesToInt(byteAddress)); //首次传输的地址
            response.setFirstDataLen(CHexConver.bytesToInt(paramData[5], paramData[6]));
            if (paramData.length == 8) {
                response.setCRC32Flag(CHexConver.byteToInt(paramData[7]));
            } else {
                response.setCRC32Flag(0);
            }
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToInquireUpdateCmd(CommandBase command, BasePacket mPacket) {
        InquireUpdateCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command == null) {
            cmd = new InquireUpdateCmd(new InquireUpdateParam());
            cmd.setOpCode(mPacket.getOpCode());
        } else {
            cmd = (InquireUpdateCmd) command;
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Exactly one byte gives a response, which also takes the packet's xmOpCode.
        if (paramData != null && paramData.length == 1) {
            InquireUpdateResponse response = new InquireUpdateResponse(paramData[0]);
            response.setRawData(paramData);
            response.setXmOpCode(mPacket.getXmOpCode());
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * 获取升级文件偏移
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据
     * @return 命令实例
     */
    private static CommandBase convertToGetUpdateFileOffsetCmd(CommandBase command, BasePacket mPacket) {
        GetUpdateFileOffsetCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (GetUpdateFileOffsetCmd) command;
        } else {
            cmd = new GetUpdateFileOffsetCmd();
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Needs exactly six bytes: a four-byte offset, then a two-byte length. The response is
        // attached before its fields are filled, which works because the command holds that same
        // object.
        if (paramData != null && paramData.length == 6) {
            UpdateFileOffsetResponse response = new UpdateFileOffsetResponse();
            response.setXmOpCode(mPacket.getXmOpCode());
            response.setRawData(paramData);
            cmd.setResponse(response);

            byte[] byteAddress = new byte[4];
            System.arraycopy(paramData, 0, byteAddress, 0, 4);
            response.setUpdateFileFlagOffset(CHexConver.bytesToInt(byteAddress));
            response.setUpdateFileFlagLen(CHexConver.bytesToInt(paramData[4], paramData[5]));

        }
        return cmd;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToEnterLogReadingModeCmd(CommandBase command, BasePacket mPacket) {
        EnterLogReadingModeCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (EnterLogReadingModeCmd) command;
        } else {
            cmd = new EnterLogReadingModeCmd();
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Needs exactly twelve bytes: the result, the device status, a left-or-right flag for the
        // master, a four-byte first offset at 3 to 6, a four-byte total log length at 7 to 10, and
        // a CRC32 flag at 11. Other lengths give no response.
        if (paramData != null && paramData.length == 12) {
            EnterLogReadingModeResponse response = new EnterLogReadingModeResponse(paramData[0]);
            response.setRawData(paramData);
            response.setDeviceStatus(CHexConver.byteToInt(paramData[1]));
            response.setmasterIsLeftOrRightFlag(CHexConver.byteToInt(paramData[2]));
            byte[] byteDataOffset = new byte[4];
            byte[] byteAllLogLen = new byte[4];
            System.arraycopy(paramData, 3, byteDataOffset, 0, 4);
            System.arraycopy(paramData, 7, byteAllLogLen, 0, 4);
            response.setFirstDataOffsetAddr(CHexConver.bytesToInt(byteDataOffset)); //首次传输的地址
            response.setTotaltDataLen(CHexConver.bytesToInt(byteAllLogLen));
            if (paramData.length == 12) {
                response.setCRC32Flag(CHexConver.byteToInt(paramData[11]));
            } else {
                response.setCRC32Flag(0);
            }
            XLog.d(TAG, response.toString());
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToReadLogUploadBlockCmd(CommandBase command, BasePacket mPacket) {
        int logDataLen;
        ReadLogUploadBlockCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (ReadLogUploadBlockCmd) command;
        } else {
            cmd = new ReadLogUploadBlockCmd(new ReadLogUploadBlockParam());
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Needs at least three bytes: the result, the device status and the CRC32 flag. Any
        // further bytes are log data, followed by a four-byte CRC32 when the flag is 1.
        if (paramData != null && paramData.length >= 3) {
            ReadLogUploadBlockResponse response = new ReadLogUploadBlockResponse(paramData[0]);
            response.setRawData(paramData);
            response.setDeviceStatus(CHexConver.byteToInt(paramData[1]));
            response.setCRC32Flag(CHexConver.byteToInt(paramData[2]));
            if (paramData.length > 3) {
                // Example: 20 bytes with flag 1 give 13 log bytes at offsets 3 to 15 and the CRC32
                // from 16 to 19. With flag 0, all 17 bytes after the fixed three are log data.
                if (response.getCRC32Flag() == 1) {
                    byte[] byteCRC32Result = new byte[4];
                    logDataLen = paramData.length - 7;
                    System.arraycopy(paramData, paramData.length - 4, byteCRC32Result, 0, 4);
                    response.setCRC32Result(CHexConver.bytesToInt(byteCRC32Result));
                } else {
                    response.setCRC32Result(0);
                    logDataLen = paramData.length - 3;
                }
                // A log length of 0 or less, such as the -2 from 5 bytes with flag 1, sets no log
                // data; the CRC32 has already been read from the last four bytes.
                if (logDataLen > 0) {
                    byte[] logUploadBlockData = new byte[logDataLen];
                    System.arraycopy(paramData, 3, logUploadBlockData, 0, logDataLen);
                    response.setlogUploadBlockData(logUploadBlockData, logDataLen);
                }
            }
            XLog.d(TAG, response.toString());
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToExitLogReadingModeCmd(CommandBase command, BasePacket mPacket) {
        ExitLogReadingModeCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (ExitLogReadingModeCmd) command;
        } else {
            cmd = new ExitLogReadingModeCmd();
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // Exactly one data byte produces a response, which is also logged.
        if (paramData != null && paramData.length == 1) {
            ExitLogReadingModeResponse response = new ExitLogReadingModeResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
            XLog.d(TAG, response.toString());
        }
        return cmd;
    }

    private static CommandBase convertToLogReadingModeToSwitchRoleCmd(CommandBase command, BasePacket mPacket) {
        LogReadingModeToSwitchRoleCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (LogReadingModeToSwitchRoleCmd) command;
        } else {
            cmd = new LogReadingModeToSwitchRoleCmd();
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        // The same one-byte rule applies to the role-switch reply.
        if (paramData != null && paramData.length == 1) {
            LogReadingModeToSwitchRoleResponse response = new LogReadingModeToSwitchRoleResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
            XLog.d(TAG, response.toString());
        }
        return cmd;
    }

    /**
     * 解析设备信息属性（长度 + 类型 + 值）
     *
     * @param response 设备信息数据
     * @param mPacket  含参数域的数据包
     */
    private static void parseTargetInfo(GetTargetInfoResponse response, BasePacket mPacket) {
        // The data is a sequence of records: a length byte that counts the type byte plus the
        // value, a type byte, then the value. Parsing stops at a zero length, a record with no
        // value bytes, a record running past the end, or an unknown type, and keeps whatever was
        // set before.
        byte[] packetData = mPacket.getParamData();
        if (packetData == null || packetData.length <= 0) return;
        int type;
        int len;
        byte[] value;
        int index = 0;
        Byte ble;
        int packetDataLen = packetData.length;
        while (index + 2 <= packetDataLen) {
            ble = packetData[index];
            len = CHexConver.byteToInt(ble);
            if (len <= 0)
                return;
            ble = packetData[index + 1];
            type = CHexConver.byteToInt(ble);
            // Example: the bytes 02 02 64 are length 2, type 2 and one value byte 0x64, so
            // quantity becomes 100 and index moves forward by 3.
            len = len - 1;
            value = new byte[len];
            if (len <= 0 || (len + index + 2) > packetDataLen)
                return;
            System.arraycopy(packetData, index + 2, value, 0, len);
            index += len + 2;
            XLog.w(TAG, "-parseTargetInfo- type :" + type + ",value: " + CHexConver.byte2HexStr(value, len));
            switch (type) {
                case 0:
                    if (len > 0) {
                        response.setName(new String(value));
                    }
                    break;
                case 1:
                    if (len > 0) {
                        // A two-byte value is split into four 4-bit fields taken from CHexConver
                        // bit arrays, which are joined with dots as the version name. The version
                        // code is the same two bytes read as one integer.
                        if (len >= 2) {
                            int version = 0;  //版本号 v0.v1.v2.v3，每段4位
                            int versionCode = 0;

                            byte[] hBuf = CHexConver.getBooleanArray(value[0]);
                            byte[] lBuf = CHexConver.getBooleanArray(value[1]);
                            XLog.w(TAG, "-parseTargetInfo- >> hBuf : " + CHexConver.byte2HexStr(hBuf, hBuf.length) + ", lBuf : " + CHexConver.byte2HexStr(lBuf, lBuf.length));

                            byte[] buffer = new byte[8];
                            // binaryBytes2Int reads eight bit entries. Only positions 4 to 7 are
                            // filled, and 0 to 3 stay zero, so each field is a value from 0 to 15.
                            System.arraycopy(hBuf, 0, buffer, 4, 4);
                            version = binaryBytes2Int(buffer); //v0

                            System.arraycopy(hBuf, 4, buffer, 4, 4);
                            versionCode = binaryBytes2Int(buffer);//v1

                            StringBuilder builder = new StringBuilder();
                            builder.append(version);
                            builder.append(".");
                            builder.append(versionCode);

                            System.arraycopy(lBuf, 0, buffer, 4, 4);
                            versionCode = binaryBytes2Int(buffer);//v2
                            builder.append(".");
                            builder.append(versionCode);

                            System.arraycopy(lBuf, 4, buffer, 4, 4);
                            versionCode = binaryBytes2Int(buffer);//v3
                            builder.append(".");
                            builder.append(versionCode);

                            response.setVersionName(builder.toString());
                            response.setVersionCode(CHexConver.bytesToInt(value[0], value[1]));
                            XLog.w(TAG, "-parseTargetInfo- >> version : " + response.getVersionCode() + ", name : " + response.getVersionName());
                        }
                        // A four-byte value adds a sub-version decoded the same way from bytes 2
                        // and 3. A three-byte value sets only the main version and is not logged
                        // as wrong.
                        if (len == 4) {

                            int version = 0;  //版本号 v0.v1.v2.v3，每段4位
                            int versionCode = 0;

                            byte[] hBuf = CHexConver.getBooleanArray(value[2]);
                            byte[] lBuf = CHexConver.getBooleanArray(value[3]);
                            XLog.w(TAG, "-parseTargetInfo- >> hBuf : " + CHexConver.byte2HexStr(hBuf, hBuf.length) + ", lBuf : " + CHexConver.byte2HexStr(lBuf, lBuf.length));

                            byte[] buffer = new byte[8];
                            System.arraycopy(hBuf, 0, buffer, 4, 4);
                            version = binaryBytes2Int(buffer); //v0

                            System.arraycopy(hBuf, 4, buffer, 4, 4);
                            versionCode = binaryBytes2Int(buffer);//v1

                            StringBuilder builder = new StringBuilder();
                            builder.append(version);
                            builder.append(".");
                            builder.append(versionCode);

                            System.arraycopy(lBuf, 0, buffer, 4, 4);
                            versionCode = binaryBytes2Int(buffer);//v2
                            builder.append(".");
                            builder.append(versionCode);

                            System.arraycopy(lBuf, 4, buffer, 4, 4);
                            versionCode = binaryBytes2Int(buffer);//v3
                            builder.append(".");
                            builder.append(versionCode);

                            response.setSubVersionName(builder.toString());
                            response.setSubVersionCode(CHexConver.bytesToInt(value[2], value[3]));
                            XLog.w(TAG, "-parseTargetInfo- >> subversion : " + response.getSubVersionCode() + ", subname : " + response.getSubVersionName());
                        }
                        if (len > 4 || len < 2) {
                            XLog.w(TAG, "-parseTargetInfo- >> wrong Data length:" + len);
                        }
                    }

                    break;
                case 2:
                    if (len == 1) {
                        response.setQuantity(CHexConver.byteToInt(value[0]));
                    }
                    break;
                case 3:
                    if (len == 4) {
                        response.setVendorID(CHexConver.bytesToInt(value[0], value[1]));
                        response.setProductID(CHexConver.bytesToInt(value[2], value[3]));
                    }
                    break;
                case 6: {
                    if (len > 0) {
                        // The uboot version comes in two encodings: a two-byte binary value
                        // decoded like type 1, or text. For text, 'V' and 'v' are removed to form
                        // the name; once the dots are removed too, exactly four characters are
                        // decoded as two hex pairs to form the code.
                        if (len == 2) {
                            int version = 0;  //版本号 v0.v1.v2.v3，每段4位
                            int versionCode = 0;

                            byte[] hBuf = CHexConver.getBooleanArray(value[0]);
                            byte[] lBuf = CHexConver.getBooleanArray(value[1]);

                            byte[] buffer = new byte[8];
                            System.arraycopy(hBuf, 0, buffer, 4, 4);
                            version = binaryBytes2Int(buffer); //v0

                            System.arraycopy(hBuf, 4, buffer, 4, 4);
                            versionCode = binaryBytes2Int(buffer);//v1

                            StringBuilder builder = new StringBuilder();
                            builder.append(version);
                            builder.append(".");
                            builder.append(versionCode);

                            System.arraycopy(lBuf, 0, buffer, 4, 4);
                            versionCode = binaryBytes2Int(buffer);//v2
                            builder.append(".");
                            builder.append(versionCode);

                            System.arraycopy(lBuf, 4, buffer, 4, 4);
                            versionCode = binaryBytes2Int(buffer);//v3
                            builder.append(".");
                            builder.append(versionCode);

                            response.setUbootVersionName(builder.toString());
                            response.setUbootVersionCode(CHexConver.bytesToInt(value[0], value[1]));
                        } else {
                            String txt = new String(value).replace("V", "").replace("v", "");
                            response.setUbootVersionName(txt);
                            txt = txt.replace(".", "");
                            char[] arr = txt.toCharArray();
                            if (arr.length == 4) {
                                response.setUbootVersionCode(CHexConver.bytesToInt(CHexConver.decodeHexChar(arr[0], arr[1]), CHexConver.decodeHexChar(arr[2], arr[3])));
                            }
                        }

                        XLog.w(TAG, "-parseTargetInfo- >> uboot version : " + response.getUbootVersionCode() + ", name : " + response.getUbootVersionName());
                    }
                }
                break;
                case 7: {
                    // 多电量信息
                    int[] mulQuantity = new int[len];
                    for (int i = 0; i < len; i++) {
                        mulQuantity[i] = CHexConver.byteToInt(value[i]);
                    }
                    response.setMulQuantity(mulQuantity);
                }
                break;
                case 5: {
                    if (len == 1) {
                        response.setMandatoryUpgradeFlag(CHexConver.byteToInt(value[0]));
                    }
                }
                break;
                case 8: {
                    if (len == 1) {
                        response.setCodecType(CHexConver.byteToInt(value[0]));
                    }
                }
                break;
                // Type 4 is read and ignored, so parsing goes on to the next record; an unknown
                // type ends the loop instead.
                case 4: {
                    //不用
                }
                break;
                case 9: {
                    if (len == 1) {
                        response.setSupportPowerMode(CHexConver.byteToInt(value[0]));
                    }
                }
                break;
                case 10: {
                    if (len == 1) {
                        response.setSupportFunctionKey(CHexConver.byteToInt(value[0]));
                    }
                }
                break;

                case 11: {
                    if (len == 1) {
                        response.setSupportHotWord(CHexConver.byteToInt(value[0]));
                    }
                }
                break;

                case 12: {
                    if (len == 1) {
                        response.setCharsetType(CHexConver.byteToInt(value[0]));
                    }
                }
                break;

                case 13: {
                    if (len == 1) {
                        response.setColorType(CHexConver.byteToInt(value[0]));
                    }
                }
                break;
                case 14: {
                    if (len == 1) {
                        response.setSpatialAudioType(CHexConver.byteToInt(value[0]));
                    }
                    XLog.w(TAG, "-parseTargetInfo- >> ATTR_TYPE_SPATIAL_AUDIO_TYPE : " + response.getSpatialAudioType());
                }
                break;
                case 15: {
                    if (len == 1) {
                        response.setVirtualSurroundType(CHexConver.byteToInt(value[0]));
                    }
                    XLog.w(TAG, "-parseTargetInfo- >> ATTR_TYPE_VIRTUAL_SURROUND_TYPE : " + response.getVirtualSurroundType());
                }
                break;
                // An unknown type returns at once, so the records after it are never read.
                // parseDeviceRunInfo handles this case differently and skips unknown types.
                default:
                    XLog.w(TAG, "-parseTargetInfo- >> Get Not Support ATTR type ");
                    return;
            }
        }
    }

    /**
     * 解析设备上报的状态属性（长度 + 类型 + 值）
     */
    private static void parseDeviceStatus(ReportDeviceStatusParam param, BasePacket mPacket) {
        int type;
        int len;
        byte[] value;
        int index = 0;
        Byte ble;
        byte[] packetData = mPacket.getParamData();
        if (packetData == null || packetData.length <= 0) return;
        int packetDataLen = packetData.length;
        // The whole raw data is stored on the param before parsing, so it is kept even if parsing
        // stops early. The records use the same length-type-value layout and stop rules as
        // parseTargetInfo.
        param.setParamData(packetData);
        while (index + 2 <= packetDataLen) {
            ble = packetData[index];
            len = CHexConver.byteToInt(ble);
            if (len <= 0)
                return;
            ble = packetData[index + 1];
            type = CHexConver.byteToInt(ble);
            len = len - 1;
            value = new byte[len];
            if (len <= 0 || (len + index + 2) > packetDataLen)
                return;
            System.arraycopy(packetData, index + 2, value, 0, len);
            index += len + 2;
            XLog.w(TAG, "-parseDeviceStatus- type :" + type + ",value: " + CHexConver.byte2HexStr(value, len));
            switch (type) {
                case 0://多电量信息
                    int[] mulQuantity = new int[len];
                    for (int i = 0; i < len; i++) {
                        mulQuantity[i] = CHexConver.byteToInt(value[i]);
                    }
                    param.setMulQuantity(mulQuantity);
                    break;
                case 1:
                    if (len > 0) {
                        param.setTwsStatus(CHexConver.byteToInt(value[0]));
                    }
                    break;
                case 2:
                    if (len > 0) {
                        param.setLocalRecord(CHexConver.byteToInt(value[0]));
                    }
                    break;
                // value[0] is read without a length test; the checks above ensure at least one
                // value byte, so the index is in range.
                case 4:
                    param.setAncStatus(CHexConver.byteToInt(value[0]));
                    break;
                // Type 3, and any type above 4, ends parsing and drops the records that follow.
                default:
                    XLog.w(TAG, "-parseDeviceStatus- >> Get Not Support ATTR type ");
                    return;

            }
        }
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToSpeechCmd(CommandBase command, BasePacket mPacket) {
        if (mPacket == null) return null;
        int OP = mPacket.getOpCode();
        int OPSN = mPacket.getOpCodeSn();
        CommandBase mCommandBase = null;
        // With no pending command, a new object of the class matching the opcode is built. Status
        // is copied only from type-0 packets, and only start-speech carries a response, taken from
        // the first data byte.
        if (command == null) {
            if (OP == 208) {
                StartSpeechCmd cmd = new StartSpeechCmd();
                cmd.setOpCode(OP);
                cmd.setOpCodeSn(OPSN);
                if (mPacket.getType() == 0) {
                    cmd.setStatus(mPacket.getStatus());
                }
                if (mPacket.getParamData() != null && mPacket.getParamData().length > 0) {
                    StartSpeechResponse response = new StartSpeechResponse(CHexConver.byteToInt(mPacket.getParamData()[0]));
                    response.setRawData(mPacket.getParamData());
                    cmd.setResponse(response);
                }
                mCommandBase = cmd;
            } else if (OP == 209) {
                StopSpeechCmd cmd = new StopSpeechCmd();
                cmd.setOpCode(OP);
                cmd.setOpCodeSn(OPSN);
                if (mPacket.getType() == 0) {
                    cmd.setStatus(mPacket.getStatus());
                }
                mCommandBase = cmd;
            } else if (OP == 210) {
                CancelSpeechCmd cmd = new CancelSpeechCmd();
                cmd.setOpCode(OP);
                cmd.setOpCodeSn(OPSN);
                if (mPacket.getType() == 0) {
                    cmd.setStatus(mPacket.getStatus());
                }
                mCommandBase = cmd;
            } else if (OP == 211) {
                SpeechLongHoldCmd cmd = new SpeechLongHoldCmd();
                cmd.setOpCode(OP);
                cmd.setOpCodeSn(OPSN);
                if (mPacket.getType() == 0) {
                    cmd.setStatus(mPacket.getStatus());
                }
                mCommandBase = cmd;
            }
        } else {
            // With a pending command, the cast must match the opcode, and the command keeps its
            // own opcode and sequence number.
            if (OP == 208) {
                StartSpeechCmd cmd = (StartSpeechCmd) command;
                if (mPacket.getType() == 0) {
                    cmd.setStatus(mPacket.getStatus());
                }
                if (mPacket.getParamData() != null && mPacket.getParamData().length > 0) {
                    StartSpeechResponse response = new StartSpeechResponse(CHexConver.byteToInt(mPacket.getParamData()[0]));
                    response.setRawData(mPacket.getParamData());
                    cmd.setResponse(response);
                }
                mCommandBase = cmd;
            } else if (OP == 209) {
                StopSpeechCmd cmd = (StopSpeechCmd) command;
                if (mPacket.getType() == 0) {
                    cmd.setStatus(mPacket.getStatus());
                }
                mCommandBase = cmd;
            } else if (OP == 210) {
                CancelSpeechCmd cmd = (CancelSpeechCmd) command;
                if (mPacket.getType() == 0) {
                    cmd.setStatus(mPacket.getStatus());
                }
                mCommandBase = cmd;
            } else if (OP == 211) {
                SpeechLongHoldCmd cmd = (SpeechLongHoldCmd) command;
                if (mPacket.getType() == 0) {
                    cmd.setStatus(mPacket.getStatus());
                }
                mCommandBase = cmd;

            }
        }
        // An opcode outside 208 to 211 gives null; convert2Command sends only those four here.
        return mCommandBase;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToNotifyAppInfoCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        NotifyAppInfoParam param;
        NotifyAppInfoCmd cmd;
        byte[] paramData = mPacket.getParamData();
        // Replies to this opcode carry no parsed fields. A pending command, or a new one with a
        // zero param, gets the status and sequence number and, when data is present, the raw bytes
        // as a CommonResponse.
        if (command != null) {
            cmd = (NotifyAppInfoCmd) command;
        } else {
            param = new NotifyAppInfoParam(0);
            cmd = new NotifyAppInfoCmd(param);
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setStatus(mPacket.getStatus());
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        mCommandBase = cmd;
        return mCommandBase;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    @Deprecated
    private static CommandBase convertToSettingsMtuCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        SettingsMtuParam param;
        SettingsMtuCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (SettingsMtuCmd) command;
        } else {
            param = new SettingsMtuParam(512);
            cmd = new SettingsMtuCmd(param);
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        cmd.setStatus(mPacket.getStatus());
        // A new command is built with param 512. The response value is the two data bytes read as
        // one integer, and any other length gives no response.
        if (paramData != null && paramData.length == 2) {
            SettingsMtuResponse response = new SettingsMtuResponse(CHexConver.bytesToInt(paramData[0], paramData[1]));
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        mCommandBase = cmd;
        return mCommandBase;

    }

    /**
     * 将Disconnect类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToDisconnectClassicBluetoothCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        DisconnectClassicBluetoothCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (DisconnectClassicBluetoothCmd) command;
        } else {
            cmd = new DisconnectClassicBluetoothCmd();
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        cmd.setStatus(mPacket.getStatus());
        // Any non-empty data is attached raw; the status and sequence number are copied whether or
        // not there is data.
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        mCommandBase = cmd;
        return mCommandBase;
    }

    /**
     * 将SET_TargetInfo类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToSetTargetInfoCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        SetTargetInfoParam param;
        SetTargetInfoCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (SetTargetInfoCmd) command;
        } else {
            param = new SetTargetInfoParam(new byte[]{0});  //初始空数据
            cmd = new SetTargetInfoCmd(param);
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        cmd.setStatus(mPacket.getStatus());
        // The reply data is kept only as raw bytes in a CommonResponse, which is attached only
        // when the data is non-empty.
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        mCommandBase = cmd;
        return mCommandBase;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToSetCommunicationWayCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        SetCommunicationWayParam param;
        SetCommunicationWayCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (SetCommunicationWayCmd) command;
        } else {
            // A new command is built with param 1; the reply data is kept raw when present.
            param = new SetCommunicationWayParam(1);
            cmd = new SetCommunicationWayCmd(param);
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        cmd.setStatus(mPacket.getStatus());

        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        mCommandBase = cmd;
        return mCommandBase;
    }

    /**
     * 将Rsp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToGetDeviceRunInfoCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        GetDeviceRunInfoParam param;
        GetDeviceRunInfoCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (GetDeviceRunInfoCmd) command;
        } else {
            param = new GetDeviceRunInfoParam(0);
            cmd = new GetDeviceRunInfoCmd(param);
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        cmd.setStatus(mPacket.getStatus());
        // Non-empty data is kept raw and parsed into fields by parseDeviceRunInfo, which ignores
        // data shorter than three bytes.
        if (paramData != null && paramData.length > 0) {
            GetDeviceRunInfoResponse response = new GetDeviceRunInfoResponse();
            response.setRawData(mPacket.getParamData());
            parseDeviceRunInfo(response, mPacket);
            cmd.setResponse(response);
        }
        mCommandBase = cmd;
        return mCommandBase;
    }

    private static void parseDeviceRunInfo(GetDeviceRunInfoResponse response, BasePacket mPacket) {
        if (mPacket == null) return;
        byte[] packetData = mPacket.getParamData();
        // Fewer than three bytes cannot hold a record that has a value byte (length, type, value),
        // so parsing is skipped.
        if (packetData == null || packetData.length < 3) {
            return;
        }
        int type;
        int len;
        byte[] value;
        int index = 0;
        Byte ble;
        int packetDataLen = packetData.length;
        // Records are read from a copy of the data. The layout and stop rules match
        // parseTargetInfo, except that unknown types are skipped rather than ending the loop.
        byte[] data = new byte[packetDataLen];
        System.arraycopy(packetData, 0, data, 0, packetDataLen);
        while (index + 2 <= packetDataLen) {
            ble = data[index];
            len = CHexConver.byteToInt(ble);
            if (len <= 0) {
                return;
            }
            ble = data[index + 1];
            type = CHexConver.byteToInt(ble);
            len = len - 1;
            value = new byte[len];
            if (len <= 0 || (len + index + 2) > packetDataLen) {
                return;
            }
            System.arraycopy(data, index + 2, value, 0, len);
            index += len + 2;
            XLog.w(TAG, "-parseDeviceRunInfo-  type : " + type + ",data :" + CHexConver.byte2HexStr(value, len));
            switch (type) {
                case 0:
                    if (len > 0) {
                        // Addresses need exactly six bytes, converted by
                        // CHexConver.hexDataCovetToAddress; any other length sets the address to
                        // null and logs an error.
                        if (len == 6) {
                            response.setEdrAddr(CHexConver.hexDataCovetToAddress(value));
                        } else {
                            response.setEdrAddr(null);
                            XLog.e(TAG, "-parseDeviceRunInfo-  Invalid edr address");
                        }
                    }
                    break;
                case 1:
                    if (len > 0) {
                        if (len == 6) {
                            response.setBleAddr(CHexConver.hexDataCovetToAddress(value));
                        } else {
                            response.setBleAddr(null);
                            XLog.e(TAG, "-parseDeviceRunInfo-  Invalid ble address");
                        }
                    }
                    break;
                case 2:
                    XLog.d(TAG, "ATTR_PROTOCOL_MTU is Deprecated. ");
                    break;
                case 3:
                    if (len == 1) {
                        response.setEdrStatus(CHexConver.byteToInt(value[0]));
                    }
                    break;
                case 4:
                    if (len == 1) {
                        response.setPowerMode(CHexConver.byteToInt(value[0]));
                    }
                    break;
                case 5:
                    // Vendor data is stored whatever its length.
                    response.setVendorData(value);
                    break;
                case 6:
                    if (len == 1) {
                        response.setTwsMaster2slave(CHexConver.byteToInt(value[0]));
                    }
                    break;
                case 9:
                    if (len == 1) {
                        response.setAncStatus(CHexConver.byteToInt(value[0]));
                    }
                    break;
                case 7:
                    // The device virtual address is kept only when it is exactly four bytes.
                    if (len == 4) {
                        response.setDeviceVirtualAddress(value);
                    }
                    break;
                case 10:
                    if (len == 1) {
                        response.setAutoPlayStatus(CHexConver.byteToInt(value[0]));
                    }
                    break;
                // Unknown types fall through here, and the loop goes on to the next record.
                default:
                    break;

            }
        }
    }

    /**
     * 将WakeUp类型命令封装成对应的命令对象
     *
     * @param command 命令实例，有可能为null
     * @param mPacket 基本数据包数据，由rfcomm过来的格式
     * @return 命令实例
     */
    private static CommandBase convertToWakeupClassicBluetoothCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        WakeUpClassicBluetoothCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (WakeUpClassicBluetoothCmd) command;
        } else {
            cmd = new WakeUpClassicBluetoothCmd();
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        cmd.setStatus(mPacket.getStatus());
        // Any non-empty data is attached raw; the status and sequence number are copied in every
        // case.
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        mCommandBase = cmd;
        return mCommandBase;
    }


    private static CommandBase convertToSetPhoneVirtualAddrCmd(CommandBase command, BasePacket mPacket) {
        CommandBase mCommandBase = null;
        SetPhoneVirtualAddrCmd cmd;
        byte[] paramData = mPacket.getParamData();
        if (command != null) {
            cmd = (SetPhoneVirtualAddrCmd) command;
        } else {
            // A new command's param is built from the received data bytes themselves, which may be
            // null.
            cmd = new SetPhoneVirtualAddrCmd(new SetPhoneVirtualAddrParam(paramData));
            cmd.setOpCode(mPacket.getOpCode());
        }
        cmd.setOpCodeSn(mPacket.getOpCodeSn());
        cmd.setStatus(mPacket.getStatus());
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        mCommandBase = cmd;
        return mCommandBase;
    }

    /**
     * Turns eight 0/1 entries into an integer by appending each entry's unsigned value as decimal
     * text and parsing that text in base 2. Example: {0,0,0,0,1,0,1,0} gives "00001010" and so 10.
     * Any length other than 8 gives 0, and an entry other than 0 or 1 makes the text unparsable,
     * which is caught and also gives 0.
     */
    private static int binaryBytes2Int(byte[] buffer) {
        int result = 0;

        if (buffer != null && buffer.length == 8) {
            StringBuilder builder = new StringBuilder();
            for (byte b : buffer) {
                builder.append(b & 0xFF);
            }

            try {
                result = Integer.valueOf(builder.toString(), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
