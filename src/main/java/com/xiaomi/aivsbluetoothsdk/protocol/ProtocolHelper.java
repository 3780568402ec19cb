/*
 * Converts between command objects and the framed byte protocol used on the Bluetooth link. To
 * send, convert2BasePacket turns a command into a BasePacket with header fields and parameter
 * length, and packSendBasePacket wraps it in a three-byte prefix, a four-byte header and an end
 * flag. To receive, findPacketData keeps partial frames in a caller-owned ByteBuffer between
 * calls, cuts complete frames out of the stream and parses each one into a BasePacket.
 * convert2Command then dispatches on the opcode to a converter that fills either the pending
 * command passed in or a new command for a device-initiated packet. Several payloads are read as
 * length-type-value lists by the parse helpers at the end.
 */
package com.xiaomi.aivsbluetoothsdk.protocol;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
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
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetCommunicationWayCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetPhoneVirtualAddrCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SettingsMtuCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SpeechLongHoldCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.StartSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.StopSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.TtsRequestCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.TtsResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.WakeUpClassicBluetoothCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AsrRequestParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthCheckParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthSendCalcResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.FirmwareUpdateBlockParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.InquireUpdateParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NlpRequestParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyAppInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReadLogUploadBlockParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.RebootDeviceParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReportDeviceStatusParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SettingsMtuParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.TtsRequestParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AsrRequestResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AsrResultResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AuthCheckResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AuthSendCalcResultResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.DeviceNotifyOpResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.EnterLogReadingModeResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.EnterUpdateModeResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ExitLogReadingModeResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ExitUpdateModeResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.FirmwareUpdateBlockResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.FirmwareUpdateStatusResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetDeviceConfigResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.InquireUpdateResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.LogReadingModeToSwitchRoleResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.NlpRequestResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.NlpResultResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ReadLogUploadBlockResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.RebootDeviceResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ReportEdrStatusResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.SettingsMtuResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.StartSpeechResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.TtsRequestResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.TtsResultResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.UpdateFileOffsetResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.ParseJLS18Cmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.ParseJieLiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.ParseOneMoreCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.ParseZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ProtocolHelper {
    /**
     * Log tag for every warning and error written by this class.
     */
    private static String TAG = ProtocolHelper.class.getSimpleName();

    /**
     * The three prefix bytes open every frame and END_FLAG closes it. findPacketData and
     * findPacketRawData search for this exact three-byte sequence and packSendBasePacket writes
     * it, so changing any of these values changes both directions at once.
     */
    private static final byte PREFIX_FLAG_FIRST = (byte)0xfe;
    private static final byte PREFIX_FLAG_SECOND = (byte)0xdc;
    private static final byte PREFIX_FLAG_THIRD = (byte)0xba;
    private static final byte END_FLAG = (byte)0xef;

    /**
     * 只做单条数据的转换
     * 这里只是简单转换,参数满足,数据满足即可,没有做更详细的转换
     */
    public static BasePacket convert2BasePacket(CommandBase cmd, int targetApp) {
        // Returns null for a null command or a command type outside 0 to 3. The targetApp argument
        // becomes the packet type: 0 gives a reply packet that carries the command status, and any
        // other value gives a command packet that carries only the sequence number.
        BasePacket basePacket = null;
        if (cmd != null) {
            // Type 0 commands carry no parameters, so paramLen is only the fixed bytes: 2 for a
            // reply (status plus one more byte), 1 for a command, plus one more when a command
            // uses opcode 0x01.
            if (cmd.getType() == 0) {
                basePacket = new BasePacket();
                basePacket.setType(targetApp);
                // Type 0 commands never ask for a reply. Only types 2 and 3 set hasResponse, and
                // only while the packet is a command packet.
                basePacket.setHasResponse(0);
                basePacket.setOpCode(cmd.getOpCode());
                basePacket.setOpCodeSn(cmd.getOpCodeSn());

                // status + sn for type 0, sn only otherwise
                int length;
                if (basePacket.getType() == 0) {
                    //有result
                    basePacket.setStatus(cmd.getStatus());
                    length = 2;
                } else {
                    length = 1;
                }
                // Only command packets add an XmOpCode byte for opcode 0x01. In a reply that byte
                // takes the place of the sequence number, so a reply's length stays 2.
                if (basePacket.getOpCode() == 0x01 && basePacket.getType() != 0) {
                    //有XmOpCode
                    length += 1;
                }
                basePacket.setParamLen(length);
            } else if (cmd.getType() == 1) {
                // Type 1 adds the parameter bytes to the fixed length. Example: a command packet
                // with opcode 0x09 and three parameter bytes gets paramLen 1 + 3 = 4, and
                // packSendBasePacket later builds a 12-byte frame from it.
                CommandWithParam commandWithParam = (CommandWithParam) cmd;
                basePacket = new BasePacket();
                basePacket.setType(targetApp);
                basePacket.setHasResponse(0);
                basePacket.setOpCode(commandWithParam.getOpCode());
                basePacket.setOpCodeSn(commandWithParam.getOpCodeSn());

                // status + sn for type 0, sn only otherwise
                int length;
                if (basePacket.getType() == 0) {
                    //有result
                    basePacket.setStatus(commandWithParam.getStatus());
                    length = 2;
                } else {
                    length = 1;
                }
                if (basePacket.getOpCode() == 0x01 && basePacket.getType() != 0) {
                    //有XmOpCode
                    length += 1;
                }
                if (commandWithParam.getParam() != null) {
                    byte[] paramData = commandWithParam.getParam().getParamData();
                    // The XmOpCode is copied even when the parameter has no data, so an opcode
                    // 0x01 command with empty data still sends its XmOpCode byte.
                    basePacket.setXmOpCode(commandWithParam.getParam().getXmOpCode());
                    if (paramData != null) {
                        length += paramData.length;
                        basePacket.setParamData(paramData);
                    }
                }
                basePacket.setParamLen(length);
            } else if (cmd.getType() == 2) {
                // Type 2 commands expect a reply, so a command packet gets hasResponse 1. When the
                // packet is itself a reply (type 0), the flag is cleared again below.
                CommandWithParamAndResponse cmdWithParamResponse = (CommandWithParamAndResponse) cmd;
                basePacket = new BasePacket();
                basePacket.setType(targetApp);
                basePacket.setHasResponse(1);
                basePacket.setOpCode(cmdWithParamResponse.getOpCode());
                basePacket.setOpCodeSn(cmdWithParamResponse.getOpCodeSn());

                // status + sn for type 0, sn only otherwise
                int length;
                if (basePacket.getType() == 0) {
                    //有result
                    basePacket.setHasResponse(0);
                    basePacket.setStatus(cmd.getStatus());
                    length = 2;
                } else {
                    length = 1;
                }
                if (basePacket.getOpCode() == 0x01 && basePacket.getType() != 0) {
                    //有XmOpCode
                    length += 1;
                }
                // A parameter that reports ResponseWithOutParams adds neither data nor an
                // XmOpCode, so only the fixed bytes are counted.
                if (cmdWithParamResponse.getParam() != null && !cmdWithParamResponse.getParam().ResponseWithOutParams()) {
                    byte[] paramData = cmdWithParamResponse.getParam().getParamData();
                    basePacket.setXmOpCode(cmdWithParamResponse.getParam().getXmOpCode());
                    if (paramData != null) {
                        length += paramData.length;
                        basePacket.setParamData(paramData);
                    }
                }
                basePacket.setParamLen(length);
            } else if (cmd.getType() == 3) {
                //只有响应,没有参数
                CommandWithResponse commandWithResponse = (CommandWithResponse) cmd;
                // Type 3 commands expect a reply but send no parameter data, so the length is the
                // fixed bytes alone.
                basePacket = new BasePacket();
                basePacket.setType(targetApp);
                basePacket.setHasResponse(1);
                basePacket.setOpCode(commandWithResponse.getOpCode());
                basePacket.setOpCodeSn(commandWithResponse.getOpCodeSn());
                // status + sn for type 0, sn only otherwise
                int length;
                if (basePacket.getType() == 0) {
                    //有result
                    basePacket.setHasResponse(0);
                    basePacket.setStatus(cmd.getStatus());
                    length = 2;
                } else {
                    length = 1;
                }
                if (basePacket.getOpCode() == 0x01 && basePacket.getType() != 0) {
                    //有XmOpCode
                    length += 1;
                }
                basePacket.setParamLen(length);
            }
        }
        // The command is attached to the packet, and the target app used in the header comes from
        // the command itself, not from the targetApp argument that chose the packet type.
        if (basePacket != null) {
            basePacket.setCommandBase(cmd);
            basePacket.setTargetApp(cmd.getTargetApp());
        }
        return basePacket;
    }

    /**
     * 被用于解析返回的数据
     */
    public static CommandBase convert2Command(CommandBase command, BasePacket packet) {
        // command is the pending command awaiting this reply, or null when the device sent the
        // packet on its own. Each converter either fills the given command or builds a new one
        // from the packet.
        if (packet == null) {
            return null;
        }
        CommandBase commandBase = null;
        // Dispatch uses the opcode alone. An opcode missing from this switch gives null with a
        // warning, and 0x01 gives null silently.
        switch (packet.getOpCode()) {
            case 0x02:
                commandBase = convertToGetTargetInfoCmd(command, packet);
                break;
            case 0x03:
                commandBase = convertDeviceRebootCmd(command, packet);
                break;
            case 0x05:
                commandBase = convertToSettingsMtuCmd(command, packet);
                break;
            case 0x06:
                commandBase = convertToDisconnectClassicBluetoothCmd(command, packet);
                break;
            case 0x08:
                commandBase = convertToSetTargetInfoCmd(command, packet);
                break;
            case 0x09:
                commandBase = convertToGetDeviceRunInfoCmd(command, packet);
                break;
            case 0x0A:
                commandBase = convertToSetCommunicationWayCmd(command, packet);
                break;
            case 0x0B:
                commandBase = convertToWakeupClassicBluetoothCmd(command, packet);
                break;
            case 0x0C:
                commandBase = convertToSetPhoneVirtualAddrCmd(command, packet);
                break;
            case 0x0D:
                commandBase = convertToDeviceNotifyOpCmd(command, packet);
                break;
            case 0x07:
                commandBase = convertToReportEdrStatusCmd(command, packet);
                break;

            // Opcodes 0xC1 to 0xC4 go to four log-reading converters. Each one takes the pending
            // command when there is one and otherwise builds a new command carrying the packet's
            // opcode.
            case 0xC4:
                commandBase = convertToLogReadingModeToSwitchRoleCmd(command, packet);
                break;
            case 0xC1:
                commandBase = convertToEnterLogReadingModeCmd(command, packet);
                break;
            case 0xC2:
                commandBase = convertToReadLogUploadBlockCmd(command, packet);
                break;
            case 0xC3:
                commandBase = convertToExitLogReadingModeCmd(command, packet);
                break;
            // authentication results are returned without a target app
            case 0x50:
                return convertToAuthCheckCmd(command, packet);
            case 0x51:
                return convertToAuthSendCalcResult(command, packet);
            case 0xE3:
                commandBase = convertToEnterUpdateModeCmd(command, packet);
                break;
            case 0xE4:
                commandBase = convertToExitUpdateModeCmd(command, packet);
                break;
            case 0xE6:
                commandBase = convertToFirmwareUpdateStatusCmd(command, packet);
                break;
            case 0xE5:
                commandBase = convertToFirmwareUpdateBlockCmd(command, packet);
                break;
            case 0xE7:
                commandBase = convertToNotifyUbootUpdateModeCmd(command, packet);
                break;
            case 0xE1:
                commandBase = convertToGetUpdateFileOffsetCmd(command, packet);
                break;
            case 0xE2:
                commandBase = convertToInquireUpdateCmd(command, packet);
                break;
            case 0x30:
                commandBase = convertToAsrRequestCmd(command, packet);
                break;
            case 0x31:
                commandBase = convertToAsrResultCmd(command, packet);
                break;
            case 0x34:
                commandBase = convertToNlpRequestCmd(command, packet);
                break;
            case 0x35:
                commandBase = convertToNlpResultCmd(command, packet);
                break;
            case 0x32:
                commandBase = convertToTtsRequestCmd(command, packet);
                break;
            case 0x33:
                commandBase = convertToTtsResultCmd(command, packet);
                break;
            // All four speech opcodes share one converter, which picks the command class from the
            // opcode again.
            case 0xD0:
            case 0xD1:
            case 0xD2:
            case 0xD3:
                commandBase = convertToSpeechCmd(command, packet);
                break;

            // 0xF0 goes to the vendor extension parser. A parsed response is attached only when it
            // answers a pending command.
            case 0xF0:
                commandBase = convertToJLS18ExtendCmd(command, packet);
                break;
            case 0x04:
                commandBase = convertToNotifyAppInfoCmd(command, packet);
                break;
            case 0x01:
                // no need do convert.
                break;

            case 0xF2:
                commandBase = convertToSetDeviceConfig(command, packet);
                break;

            case 0xF3:
                commandBase = convertToGetDeviceConfig(command, packet);
                break;

            case 0xF4:
                commandBase = convertToNotifyDeviceConfig(command, packet);
                break;
            case 0x0E:
                commandBase = convert2ReportDeviceStatusCmd(command, packet);
                break;

            case 0x0F:
                commandBase = convert2NotifyDeviceUnboundCmd(command, packet);
                break;
            case 0x10:
                commandBase = convert2NotifyA2fStatusCmd(command, packet);
                break;
            // The vendor result survives the fall-through, because default only logs. A converted
            // vendor command therefore still gets its target app set below.
            case 0xF1:
                commandBase = convert2ExtendCommand(command, packet);
                // falls through: the warning below is logged for vendor commands too
            default:
                XLog.w(TAG, "packCommandObj not support cmd type : " + packet.getOpCode());
                break;
        }
        // The target app is copied only onto a converted command. A null result stays null.
        if (commandBase != null) {
            commandBase.setTargetApp(packet.getTargetApp());
        }

        return commandBase;
    }

    /**
     * Handles only replies to a pending command, so a device-initiated packet with this opcode
     * gives null. Any non-empty payload is kept as raw bytes without further parsing.
     */
    private static CommandBase convert2NotifyA2fStatusCmd(CommandBase command, BasePacket packet) {
        if (command != null) {
            NotifyA2fStatusCmd cmd = (NotifyA2fStatusCmd) command;
            cmd.setStatus(packet.getStatus());
            cmd.setOpCodeSn(packet.getOpCodeSn());
            byte[] paramData = packet.getParamData();
            if (paramData != null && paramData.length > 0) {
                CommonResponse response = new CommonResponse();
                response.setRawData(paramData);
                cmd.setResponse(response);
            }
            return cmd;
        }
        return null;
    }

    /**
     * Serves both a pending command and a device-initiated notice; for the notice, the opcode
     * comes from the packet. Status and sequence number are taken from the packet in both cases.
     */
    private static CommandBase convert2NotifyDeviceUnboundCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        NotifyUnboundCmd cmd = null;
        if (command != null) {
            cmd = (NotifyUnboundCmd) command;
        } else {
            cmd = new NotifyUnboundCmd();
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getStatus());

        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * Three cases. A device-initiated command packet (type 1) has its entry list parsed into a
     * ReportDeviceStatusParam. A reply with no pending command becomes a command with a null
     * parameter that carries the status. A pending command only gets a fresh empty response and
     * keeps its own status and sequence number.
     */
    private static CommandBase convert2ReportDeviceStatusCmd(CommandBase command, BasePacket packet) {
        ReportDeviceStatusCmd cmd;
        if (command == null) {
            if (packet.getType() == 1) {
                ReportDeviceStatusParam param = new ReportDeviceStatusParam();
                parseDeviceStatus(param, packet);
                cmd = new ReportDeviceStatusCmd(param);
            } else {
                // response cmd
                cmd = new ReportDeviceStatusCmd(null);
                cmd.setStatus(packet.getStatus());
                cmd.setResponse(new CommonResponse());
            }
            cmd.setOpCode(packet.getOpCode());
            cmd.setOpCodeSn(packet.getOpCodeSn());
        } else {
            cmd = (ReportDeviceStatusCmd) command;
            cmd.setResponse((new CommonResponse()));
        }

        return cmd;
    }

    /**
     * The generic vendor parser runs first. Only results of type 2 or 0 are then routed by vendor
     * ID to a product converter; other types are returned as the generic parser built them. A
     * product converter that rejects the product ID returns null, which replaces the generic
     * result.
     */
    private static CommandBase convert2ExtendCommand(CommandBase command, BasePacket packet) {
        CommandBase commandBase = ParseVendorExtendCmd.convertToVendorExtendCmd(command,packet);
        if(commandBase != null && (commandBase.getType() == 2 || commandBase.getType() == 0)){
            switch (commandBase.getVendorID()) {
                case 0x05D6:
                    commandBase = convert2Vendor05D6Command(commandBase, packet);
                    break;
                case 0x2717:
                    commandBase = convert2Vendor2717Command(commandBase, packet);
                    break;
                case 0x5A4D:
                    commandBase = convert2ZiMiCommand(commandBase, packet);
                    break;
                // An unknown vendor ID is not rejected: the packet-based converter gets a second
                // try at the command.
                default:
                    XLog.w(TAG, "-convert2ExtendCommand- invalid vendorID:" + Integer.toHexString(commandBase.getVendorID()));
                    XLog.d(TAG, "convert2ExtendCommand: convert by packet");
                    commandBase = VendorCommandPacketConverter.convert2ExtendCommand(commandBase, packet);
                    break;
            }
        }
        return commandBase;
    }

    /**
     * Six product IDs share one converter. Any other product ID logs a warning and drops the
     * command by returning null.
     */
    private static CommandBase convert2ZiMiCommand(CommandBase command, BasePacket packet) {
        switch (command.getProductID()) {
            case 0xAC01:
            case 0xBA02:
            case 0xBA03:
            case 0xBA04:
            case 0xEA01:
            case 0xEA02:
                return ParseZiMiCmd.convert2ZiMiNZBT01Command(command, packet);
            default:
                XLog.w(TAG, "-convert2ZiMiCommand- invalid productID:" + Integer.toHexString(command.getProductID()));
                return null;
        }
    }

    /**
     * This vendor ID splits across two converters by product ID: three IDs go to one, and 0x34BF
     * goes to the other.
     */
    private static CommandBase convert2Vendor2717Command(CommandBase command, BasePacket packet) {
        switch (command.getProductID()) {
            case 0x501A:
            case 0x501C:
            case 0x5020:
                return ParseOneMoreCmd.convert2Air2sCommand(command, packet);
            case 0x34BF:
                return ParseJieLiCmd.convert2JieliAnbeiCommand(command, packet);
            default:
                XLog.w(TAG, "-convert2Vendor2717Command- invalid productID:" + Integer.toHexString(command.getProductID()));
                return null;
        }
    }

    /**
     * Only product 0x2104 is accepted for this vendor ID. Anything else returns null.
     */
    private static CommandBase convert2Vendor05D6Command(CommandBase command, BasePacket packet) {
        if (command.getProductID() != 0x2104) {
            XLog.w(TAG, "-convert2Vendor05D6Command- invalid productID:" + Integer.toHexString(command.getProductID()));
            return null;
        }
        return ParseJieLiCmd.convert2AI2000Command(command, packet);
    }

    /**
     * The payload must be exactly one byte, the result code. Any other length means this call
     * attaches no response, although status and sequence number are still updated from the packet.
     */
    private static CommandBase convertToLogReadingModeToSwitchRoleCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        LogReadingModeToSwitchRoleCmd cmd;
        if (command != null) {
            cmd = (LogReadingModeToSwitchRoleCmd) command;
        } else {
            cmd = new LogReadingModeToSwitchRoleCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            LogReadingModeToSwitchRoleResponse response = new LogReadingModeToSwitchRoleResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
            XLog.d(TAG, response.toString());
        }
        return cmd;
    }

    /**
     * Same one-byte result rule as the switch-role converter above.
     */
    private static CommandBase convertToExitLogReadingModeCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        ExitLogReadingModeCmd cmd;
        if (command != null) {
            cmd = (ExitLogReadingModeCmd) command;
        } else {
            cmd = new ExitLogReadingModeCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            ExitLogReadingModeResponse response = new ExitLogReadingModeResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
            XLog.d(TAG, response.toString());
        }
        return cmd;
    }

    /**
     * Payload layout: byte 0 result, byte 1 device status, byte 2 CRC flag, then log data. With
     * CRC flag 1 the last four bytes are the CRC and the data lies between the header and the CRC.
     * Example: an 11-byte payload with flag 1 gives 4 data bytes at indexes 3 to 6 and the CRC at
     * 7 to 10; with any other flag all 8 bytes after the header are data.
     */
    private static CommandBase convertToReadLogUploadBlockCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        ReadLogUploadBlockCmd cmd;
        if (command != null) {
            cmd = (ReadLogUploadBlockCmd) command;
        } else {
            cmd = new ReadLogUploadBlockCmd(new ReadLogUploadBlockParam());
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        // Fewer than three bytes attaches nothing. Exactly three bytes gives a response with
        // status and flag but no data, and the CRC result is not set by this call.
        if (paramData != null && paramData.length >= 3) {
            ReadLogUploadBlockResponse response = new ReadLogUploadBlockResponse(paramData[0]);
            response.setRawData(paramData);
            response.setDeviceStatus(CHexConver.byteToInt(paramData[1]));
            response.setCRC32Flag(CHexConver.byteToInt(paramData[2]));
            // Bytes past the three-byte header are split into data and, when the flag is 1, a
            // trailing CRC.
            if (paramData.length > 3) {
                int dataLen;
                if (response.getCRC32Flag() == 0x01) {
                    byte[] crcCode = new byte[4];
                    // With the CRC flag set, payloads of 4 to 7 bytes give a dataLen of zero or
                    // less. The dataLen check below then skips the data copy, while the CRC is
                    // still read from the last four bytes.
                    dataLen = paramData.length - 7;
                    System.arraycopy(paramData, paramData.length - 4, crcCode, 0, 4);
                    response.setCRC32Result(CHexConver.bytesToInt(crcCode));
                } else {
                    response.setCRC32Result(0);
                    dataLen = paramData.length - 3;
                }
                if (dataLen > 0) {
                    byte[] dataBuff = new byte[dataLen];
                    System.arraycopy(paramData, 3, dataBuff, 0, dataLen);
                    response.setlogUploadBlockData(dataBuff, dataLen);
                }
            }
            XLog.d(TAG, response.toString());
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * Accepted only at exactly 12 bytes: result, device status, left/right flag, a 4-byte offset
     * at 3 to 6, a 4-byte total length at 7 to 10, and the CRC flag at 11. Any other length leaves
     * the command without a new response.
     */
    private static CommandBase convertToEnterLogReadingModeCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        EnterLogReadingModeCmd cmd;
        if (command != null) {
            cmd = (EnterLogReadingModeCmd) command;
        } else {
            cmd = new EnterLogReadingModeCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (paramData != null && paramData.length == 12) {
            EnterLogReadingModeResponse response = new EnterLogReadingModeResponse(paramData[0]);
            response.setRawData(paramData);
            response.setDeviceStatus(CHexConver.byteToInt(paramData[1]));
            response.setmasterIsLeftOrRightFlag(CHexConver.byteToInt(paramData[2]));

            byte[] addr = new byte[4];
            byte[] len = new byte[4];
            System.arraycopy(paramData, 3, addr, 0, 4);
            System.arraycopy(paramData, 7, len, 0, 4);
            response.setFirstDataOffsetAddr(CHexConver.bytesToInt(addr));
            response.setTotaltDataLen(CHexConver.bytesToInt(len));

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
     * Payload of 7 or 8 bytes: result, a 4-byte offset at 1 to 4, a 2-byte length at 5 to 6, and
     * an optional CRC flag at 7 that is set to 0 for the 7-byte form.
     */
    private static CommandBase convertToEnterUpdateModeCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        EnterUpdateModeCmd cmd;
        if (command != null) {
            cmd = (EnterUpdateModeCmd) command;
        } else {
            cmd = new EnterUpdateModeCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (paramData != null && (paramData.length == 7 || paramData.length == 8)) {
            EnterUpdateModeResponse response = new EnterUpdateModeResponse(paramData[0]);
            response.setRawData(paramData);
            byte[] addr = new byte[4];
            System.arraycopy(paramData, 1, addr, 0, 4);
            response.setFirstDataOffsetAddr(CHexConver.bytesToInt(addr));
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
     * One-byte result rule, as for the other mode-exit converters.
     */
    private static CommandBase convertToExitUpdateModeCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        ExitUpdateModeCmd cmd;
        if (command != null) {
            cmd = (ExitUpdateModeCmd) command;
        } else {
            cmd = new ExitUpdateModeCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            ExitUpdateModeResponse response = new ExitUpdateModeResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * Payload of 7 or 9 bytes: result, a 4-byte next offset at 1 to 4, a 2-byte next block length
     * at 5 to 6, and an optional 2-byte send delay at 7 to 8 that is 0 in the 7-byte form. An
     * 8-byte payload matches neither form and attaches nothing.
     */
    private static CommandBase convertToFirmwareUpdateBlockCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        FirmwareUpdateBlockCmd cmd;
        if (command != null) {
            cmd = (FirmwareUpdateBlockCmd) command;
        } else {
            cmd = new FirmwareUpdateBlockCmd(new FirmwareUpdateBlockParam());
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (paramData != null && (paramData.length == 7 || paramData.length == 9)) {
            FirmwareUpdateBlockResponse response = new FirmwareUpdateBlockResponse(paramData[0]);
            response.setRawData(paramData);
            byte[] updataBlocksOffset = new byte[4];
            System.arraycopy(paramData, 1, updataBlocksOffset, 0, 4);
            int offset = CHexConver.bytesToInt(updataBlocksOffset);
            int len = CHexConver.bytesToInt(paramData[5], paramData[6]);
            XLog.i(TAG, "updataBlockValue=" + CHexConver.byte2HexStr(paramData, paramData.length)
                    + "\toffset=" + offset + "\tlen=" + len);
            response.setNextUpdateBlockOffsetAddr(offset);
            response.setNextUpdateBlockLen(len);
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
     * One-byte result; any other length leaves no new response.
     */
    private static CommandBase convertToFirmwareUpdateStatusCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        FirmwareUpdateStatusCmd cmd;
        if (command != null) {
            cmd = (FirmwareUpdateStatusCmd) command;
        } else {
            cmd = new FirmwareUpdateStatusCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            FirmwareUpdateStatusResponse response = new FirmwareUpdateStatusResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * Exactly six bytes: a 4-byte flag offset followed by a 2-byte flag length. The XmOpCode comes
     * from the packet header, not from the payload. The response is attached before its fields are
     * filled, which is harmless because it is the same object.
     */
    private static CommandBase convertToGetUpdateFileOffsetCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        GetUpdateFileOffsetCmd cmd;
        if (command != null) {
            cmd = (GetUpdateFileOffsetCmd) command;
        } else {
            cmd = new GetUpdateFileOffsetCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (paramData != null && paramData.length == 6) {
            UpdateFileOffsetResponse response = new UpdateFileOffsetResponse();
            response.setXmOpCode(packet.getXmOpCode());
            response.setRawData(paramData);
            cmd.setResponse(response);
            byte[] offsetData = new byte[4];
            System.arraycopy(paramData, 0, offsetData, 0, 4);
            response.setUpdateFileFlagOffset(CHexConver.bytesToInt(offsetData));
            response.setUpdateFileFlagLen(CHexConver.bytesToInt(paramData[4], paramData[5]));
        }
        return cmd;
    }

    /**
     * One-byte result; the packet's XmOpCode is copied onto the response as well.
     */
    private static CommandBase convertToInquireUpdateCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        InquireUpdateCmd cmd = null;
        if (command == null) {
            cmd = new InquireUpdateCmd(new InquireUpdateParam());
            cmd.setOpCode(packet.getOpCode());
        } else {
            cmd = (InquireUpdateCmd) command;
        }
        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            InquireUpdateResponse response = new InquireUpdateResponse(paramData[0]);
            response.setRawData(paramData);
            response.setXmOpCode(packet.getXmOpCode());
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * With no pending command, the packet is the device's own check and becomes a new command
     * whose parameter splits the payload into a leading byte and the remaining bytes. With a
     * pending command, the same split fills the response. An empty payload returns null in both
     * cases. Example: a 17-byte payload gives one leading byte and a 16-byte code.
     */
    private static CommandBase convertToAuthCheckCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        AuthCheckCmd cmd;
        if (command == null) {
            if (paramData != null && paramData.length > 0) {
                byte num = paramData[0];
                byte[] authCode = new byte[paramData.length - 1];
                System.arraycopy(paramData, 1, authCode, 0, (paramData.length - 1));
                AuthCheckParam param = new AuthCheckParam(num, authCode);
                cmd = new AuthCheckCmd(param);
                cmd.setOpCodeSn(packet.getOpCodeSn());
            } else {
                cmd = null;
            }
        } else if (paramData != null && paramData.length > 0) {
            // On the reply path only status and response are updated. The pending command keeps
            // its own sequence number.
            cmd = (AuthCheckCmd) command;
            cmd.setStatus(packet.getStatus());
            byte num = paramData[0];
            byte[] authCode = new byte[paramData.length - 1];
            System.arraycopy(paramData, 1, authCode, 0, (paramData.length - 1));
            AuthCheckResponse response = new AuthCheckResponse(num, authCode);
            response.setRawData(paramData);
            cmd.setResponse(response);
        } else {
            cmd = null;
        }
        return cmd;
    }

    /**
     * A device-initiated packet needs at least two bytes (result, then timeout); a reply needs one
     * (result). Extra bytes are ignored except as raw data on the reply. A payload that is too
     * short returns null.
     */
    private static CommandBase convertToAuthSendCalcResult(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        AuthSendCalcResultCmd cmd;
        if (command == null) {
            if (paramData != null && paramData.length >= 2) {
                byte result = paramData[0];
                byte timeout = paramData[1];
                AuthSendCalcResultParam param = new AuthSendCalcResultParam(result, timeout);
                cmd = new AuthSendCalcResultCmd(param);
                cmd.setOpCodeSn(packet.getOpCodeSn());
            } else {
                cmd = null;
            }
        } else {
            if (paramData != null && paramData.length >= 1) {
                byte result = paramData[0];
                cmd = (AuthSendCalcResultCmd) command;
                cmd.setStatus(packet.getStatus());
                AuthSendCalcResultResponse response = new AuthSendCalcResultResponse(result);
                response.setRawData(paramData);
                cmd.setResponse(response);
            } else {
                cmd = null;
            }
        }
        return cmd;
    }

    /**
     * With no pending command, a type 1 packet is a request whose whole payload goes through
     * bytesToInt to form the parameter value, while a type 0 packet is an unsolicited reply parsed
     * like a normal one. Only the device-initiated path sets opcode and sequence number; a pending
     * command keeps its own.
     */
    private static CommandBase convertToGetTargetInfoCmd(CommandBase command, BasePacket packet) {
        GetTargetInfoCmd cmd;
        if (command == null) {
            if (packet.getType() == 1) {
                GetTargetInfoParam param = new GetTargetInfoParam(CHexConver.bytesToInt(packet.getParamData()));
                cmd = new GetTargetInfoCmd(param);
            } else {
                cmd = new GetTargetInfoCmd(new GetTargetInfoParam(0));
                cmd.setStatus(packet.getStatus());
                GetTargetInfoResponse response = new GetTargetInfoResponse();
                response.setRawData(packet.getParamData());
                parseTargetInfo(response, packet);
                cmd.setResponse(response);
            }
            cmd.setOpCode(packet.getOpCode());
            cmd.setOpCodeSn(packet.getOpCodeSn());
        } else {
            cmd = (GetTargetInfoCmd) command;
            cmd.setStatus(packet.getStatus());
            GetTargetInfoResponse response = new GetTargetInfoResponse();
            response.setRawData(packet.getParamData());
            parseTargetInfo(response, packet);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * One-byte result. A rebuilt command gets a parameter of 0 because the reply carries no
     * parameter to restore.
     */
    private static CommandBase convertDeviceRebootCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        RebootDeviceCmd cmd;
        if (command != null) {
            cmd = (RebootDeviceCmd) command;
        } else {
            cmd = new RebootDeviceCmd(new RebootDeviceParam(0));
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());

        if (paramData != null && paramData.length == 1) {
            RebootDeviceResponse response = new RebootDeviceResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * Marked deprecated. A device-initiated packet builds a command with parameter 512. A reply
     * must be exactly two bytes, combined into the value given to the response.
     */
    @Deprecated
    private static CommandBase convertToSettingsMtuCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        SettingsMtuCmd cmd;
        if (command != null) {
            cmd = (SettingsMtuCmd)command;
        } else {
            cmd = new SettingsMtuCmd(new SettingsMtuParam(512));
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getStatus());

        if (paramData != null && paramData.length == 2) {
            SettingsMtuResponse response = new SettingsMtuResponse(CHexConver.bytesToInt(paramData[0], paramData[1]));
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * Any non-empty payload is stored raw without parsing. The set-communication, set-target-info,
     * set-virtual-address, wake-up and app-info converters below follow the same pattern.
     */
    private static CommandBase convertToDisconnectClassicBluetoothCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        DisconnectClassicBluetoothCmd cmd;
        if (command != null) {
            cmd = (DisconnectClassicBluetoothCmd)command;
        } else {
            cmd = new DisconnectClassicBluetoothCmd();
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getStatus());

        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    private static CommandBase convertToSetCommunicationWayCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        SetCommunicationWayCmd cmd;
        if (command != null) {
            cmd = (SetCommunicationWayCmd)command;
        } else {
            cmd = new SetCommunicationWayCmd(new SetCommunicationWayParam(0x01));
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getStatus());

        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    private static CommandBase convertToSetTargetInfoCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        SetTargetInfoCmd cmd;
        if (command != null) {
            cmd = (SetTargetInfoCmd)command;
        } else {
            cmd = new SetTargetInfoCmd(new SetTargetInfoParam(new byte[] {0}));
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getStatus());

        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    private static CommandBase convertToSetPhoneVirtualAddrCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        SetPhoneVirtualAddrCmd cmd;
        if (command != null) {
            cmd = (SetPhoneVirtualAddrCmd)command;
        } else {
            // A device-initiated packet uses its own payload as the parameter, which is null when
            // the packet had no data.
            cmd = new SetPhoneVirtualAddrCmd(new SetPhoneVirtualAddrParam(paramData));
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getStatus());

        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * Any non-empty payload is parsed as an entry list by parseDeviceRunInfo. That parser ignores
     * payloads of two bytes or fewer, so such payloads leave a response with no fields set.
     */
    private static CommandBase convertToGetDeviceRunInfoCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        GetDeviceRunInfoCmd cmd;
        if (command != null) {
            cmd = (GetDeviceRunInfoCmd) command;
        } else {
            cmd = new GetDeviceRunInfoCmd(new GetDeviceRunInfoParam(0));
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getStatus());
        if (paramData != null && paramData.length > 0) {
            GetDeviceRunInfoResponse response = new GetDeviceRunInfoResponse();
            response.setRawData(packet.getParamData());
            parseDeviceRunInfo(response, packet);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * Reads param byte 0 on every path with no null or length check, so the packet must carry at
     * least one payload byte. With no pending command, type 1 makes a device request holding that
     * byte, and anything else makes a reply with the byte in its response. A pending command only
     * gets the response, not the status.
     */
    private static CommandBase convertToDeviceNotifyOpCmd(CommandBase command, BasePacket packet) {
        DeviceNotifyOpCmd cmd;
        if (command == null) {
            if (packet.getType() == 1) {
                cmd = new DeviceNotifyOpCmd(CHexConver.byteToInt(packet.getParamData()[0]));
            } else {
                cmd = new DeviceNotifyOpCmd(0);
                cmd.setStatus(packet.getStatus());
                DeviceNotifyOpResponse response = new DeviceNotifyOpResponse(CHexConver.byteToInt(packet.getParamData()[0]));
                response.setRawData(packet.getParamData());
                cmd.setResponse(response);
            }
            cmd.setOpCode(packet.getOpCode());
            cmd.setOpCodeSn(packet.getOpCodeSn());
        } else {
            cmd = (DeviceNotifyOpCmd) command;
            DeviceNotifyOpResponse response = new DeviceNotifyOpResponse(CHexConver.byteToInt(packet.getParamData()[0]));
            response.setRawData(packet.getParamData());
            cmd.setResponse(response);
        }

        return cmd;
    }

    /**
     * Same layout and precondition as the notify-op converter: byte 0 carries the reported value,
     * and a pending command keeps its own status and sequence number.
     */
    private static CommandBase convertToReportEdrStatusCmd(CommandBase command, BasePacket packet) {
        ReportEdrStatusCmd cmd;
        if (command == null) {
            if (packet.getType() == 1) {
                cmd = new ReportEdrStatusCmd(CHexConver.byteToInt(packet.getParamData()[0]));
            } else {
                cmd = new ReportEdrStatusCmd(0);
                cmd.setStatus(packet.getStatus());
                ReportEdrStatusResponse response = new ReportEdrStatusResponse(CHexConver.byteToInt(packet.getParamData()[0]));
                response.setRawData(packet.getParamData());
                cmd.setResponse(response);
            }
            cmd.setOpCode(packet.getOpCode());
            cmd.setOpCodeSn(packet.getOpCodeSn());
        } else {
            cmd = (ReportEdrStatusCmd) command;
            ReportEdrStatusResponse response = new ReportEdrStatusResponse(CHexConver.byteToInt(packet.getParamData()[0]));
            response.setRawData(packet.getParamData());
            cmd.setResponse(response);
        }

        return cmd;
    }

    /**
     * Non-empty payloads are stored raw. A rebuilt command gets a parameter of 0.
     */
    private static CommandBase convertToNotifyAppInfoCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        NotifyAppInfoCmd cmd = null;
        if (command != null) {
            cmd = (NotifyAppInfoCmd) command;
        } else {
            cmd = new NotifyAppInfoCmd(new NotifyAppInfoParam(0));
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());

        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    private static CommandBase convertToWakeupClassicBluetoothCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        WakeUpClassicBluetoothCmd cmd;
        if (command != null) {
            cmd = (WakeUpClassicBluetoothCmd)command;
        } else {
            cmd = new WakeUpClassicBluetoothCmd();
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getStatus());

        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * A device request (type 1) needs at least two bytes, the request ID and the partial-result
     * flag, or the method returns null. Replies use byte 0 as the response. For a pending command
     * the sequence number is left as sent, while opcode and status come from the packet.
     */
    private static CommandBase convertToAsrRequestCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        AsrRequestCmd cmd = null;
        if (command == null) {
            if (packet.getType() == 1) {
                AsrRequestParam param = new AsrRequestParam();
                if (paramData != null && (paramData.length >= 2)) {
                    param.setAsrRequestID(paramData[0]);
                    param.setIsNeedAsrPartial(paramData[1]);
                    cmd = new AsrRequestCmd(param);
                    cmd.setOpCode(packet.getOpCode());
                    cmd.setOpCodeSn(packet.getOpCodeSn());
                }
            } else {
                cmd = new AsrRequestCmd(new AsrRequestParam());
                cmd.setStatus(packet.getStatus());
                cmd.setOpCode(packet.getOpCode());
                cmd.setOpCodeSn(packet.getOpCodeSn());
                if (paramData != null && paramData.length >= 1) {
                    AsrRequestResponse response = new AsrRequestResponse(paramData[0]);
                    response.setRawData(packet.getParamData());
                    cmd.setResponse(response);
                }
            }
        } else {
            cmd = (AsrRequestCmd) command;
            cmd.setStatus(packet.getStatus());
            cmd.setOpCode(packet.getOpCode());
            if (paramData != null && paramData.length >= 1) {
                AsrRequestResponse response = new AsrRequestResponse(paramData[0]);
                response.setRawData(packet.getParamData());
                cmd.setResponse(response);
            }
        }

        return cmd;
    }

    /**
     * One-byte result only; with nothing pending the command is rebuilt with a null parameter.
     */
    private static CommandBase convertToAsrResultCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        AsrResultCmd cmd = null;
        if (command != null) {
            cmd = (AsrResultCmd) command;
        } else {
            cmd = new AsrResultCmd(null);
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());

        if (paramData != null && paramData.length == 1) {
            AsrResultResponse response = new AsrResultResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * A device request needs at least the request ID byte, and any bytes after it are copied as
     * the text. Example: a 6-byte payload gives ID byte 0 and 5 text bytes. An empty request
     * payload returns null.
     */
    private static CommandBase convertToNlpRequestCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        NlpRequestCmd cmd = null;
        if (command == null) {
            if (packet.getType() == 1) {
                NlpRequestParam param = new NlpRequestParam();
                if (paramData != null && (paramData.length >= 1)) {
                    param.setNlpRequestID(paramData[0]);
                    if (paramData.length > 1) {
                        //有文本内容
                        byte[] nlpText = new byte[paramData.length - 1];
                        System.arraycopy(paramData, 1, nlpText, 0, paramData.length - 1);
                        param.setNlpText(nlpText);
                    }
                    cmd = new NlpRequestCmd(param);
                    cmd.setOpCode(packet.getOpCode());
                    cmd.setOpCodeSn(packet.getOpCodeSn());
                }
            } else {
                cmd = new NlpRequestCmd(new NlpRequestParam());
                cmd.setStatus(packet.getStatus());
                cmd.setOpCode(packet.getOpCode());
                cmd.setOpCodeSn(packet.getOpCodeSn());
                if (paramData != null && paramData.length >= 1) {
                    NlpRequestResponse response = new NlpRequestResponse(paramData[0]);
                    response.setRawData(packet.getParamData());
                    cmd.setResponse(response);
                }
            }
        } else {
            cmd = (NlpRequestCmd) command;
            cmd.setStatus(packet.getStatus());
            cmd.setOpCode(packet.getOpCode());
            if (paramData != null && paramData.length >= 1) {
                NlpRequestResponse response = new NlpRequestResponse(paramData[0]);
                response.setRawData(packet.getParamData());
                cmd.setResponse(response);
            }
        }

        return cmd;
    }

    /**
     * One-byte result rule, as for the ASR result converter.
     */
    private static CommandBase convertToNlpResultCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        NlpResultCmd cmd = null;
        if (command != null) {
            cmd = (NlpResultCmd) command;
        } else {
            cmd = new NlpResultCmd(null);
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());

        if (paramData != null && paramData.length == 1) {
            NlpResultResponse response = new NlpResultResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * A device request needs at least five bytes: ID, output way, compress way, a 2-byte package
     * size at 3 to 4, then optional text from byte 5. Example: a 9-byte payload gives 4 text
     * bytes. Fewer than five bytes returns null.
     */
    private static CommandBase convertToTtsRequestCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        TtsRequestCmd cmd = null;
        if (command == null) {
            if (packet.getType() == 1) {
                TtsRequestParam param = new TtsRequestParam();
                if (paramData != null && (paramData.length >= 5)) {
                    param.setTtsRequestID(paramData[0]);
                    param.setOutputWay(paramData[1]);
                    param.setCompressWay(paramData[2]);
                    param.setTtsPackageSize(CHexConver.bytesToInt(paramData[3], paramData[4]));
                    if (paramData.length > 5) {
                        //有文本内容
                        byte[] ttsText = new byte[paramData.length - 5];
                        System.arraycopy(paramData, 5, ttsText, 0, paramData.length - 5);
                        param.setTtsText(ttsText);
                    }
                    cmd = new TtsRequestCmd(param);
                    cmd.setOpCode(packet.getOpCode());
                    cmd.setOpCodeSn(packet.getOpCodeSn());
                }
            } else {
                cmd = new TtsRequestCmd(new TtsRequestParam());
                cmd.setStatus(packet.getStatus());
                cmd.setOpCode(packet.getOpCode());
                cmd.setOpCodeSn(packet.getOpCodeSn());
                if (paramData != null && paramData.length >= 1) {
                    TtsRequestResponse response = new TtsRequestResponse(paramData[0]);
                    response.setRawData(packet.getParamData());
                    cmd.setResponse(response);
                }
            }
        } else {
            cmd = (TtsRequestCmd) command;
            cmd.setStatus(packet.getStatus());
            cmd.setOpCode(packet.getOpCode());
            if (paramData != null && paramData.length >= 1) {
                TtsRequestResponse response = new TtsRequestResponse(paramData[0]);
                response.setRawData(packet.getParamData());
                cmd.setResponse(response);
            }
        }

        return cmd;
    }

    /**
     * One-byte result rule, as for the other result converters.
     */
    private static CommandBase convertToTtsResultCmd(CommandBase command, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        TtsResultCmd cmd = null;
        if (command != null) {
            cmd = (TtsResultCmd) command;
        } else {
            cmd = new TtsResultCmd(null);
            cmd.setOpCode(packet.getOpCode());
        }

        cmd.setStatus(packet.getStatus());
        cmd.setOpCodeSn(packet.getOpCodeSn());

        if (paramData != null && paramData.length == 1) {
            TtsResultResponse response = new TtsResultResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        return cmd;
    }

    /**
     * Picks the class by opcode for a new command and casts the pending one for a reply. Status is
     * copied only from reply packets, and only start speech attaches a response, built from param
     * byte 0. An opcode outside 0xD0 to 0xD3 returns null, and a pending command of another class
     * than the opcode implies fails its cast.
     */
    private static CommandBase convertToSpeechCmd(CommandBase command, BasePacket packet) {
        if (packet == null) {
            return null;
        }
        int opcode = packet.getOpCode();
        int sn = packet.getOpCodeSn();
        CommandBase cmd = null;
        if (command == null) {
            if (opcode == 0xD0) {
                cmd = new StartSpeechCmd();
                cmd.setOpCode(opcode);
                cmd.setOpCodeSn(sn);
                if (packet.getType() == 0) {
                    //应答包才有 status
                    cmd.setStatus(packet.getStatus());
                }

                // 有应答参数
                if (packet.getParamData() != null && packet.getParamData().length > 0) {
                    StartSpeechResponse response = new StartSpeechResponse(CHexConver.byteToInt(packet.getParamData()[0]));
                    response.setRawData(packet.getParamData());
                    ((StartSpeechCmd) cmd).setResponse(response);
                }
            } else if (opcode == 0xD1) {
                cmd = new StopSpeechCmd();
                cmd.setOpCode(opcode);
                cmd.setOpCodeSn(sn);
                if (packet.getType() == 0) {
                    //应答包才有 status
                    cmd.setStatus(packet.getStatus());
                }
            } else if (opcode == 0xD2) {
                cmd = new CancelSpeechCmd();
                cmd.setOpCode(opcode);
                cmd.setOpCodeSn(sn);
                if (packet.getType() == 0) {
                    //应答包才有 status
                    cmd.setStatus(packet.getStatus());
                }
            } else if (opcode == 0xD3) {
                cmd = new SpeechLongHoldCmd();
                cmd.setOpCode(opcode);
                cmd.setOpCodeSn(sn);
                if (packet.getType() == 0) {
                    //应答包才有 status
                    cmd.setStatus(packet.getStatus());
                }
            }
        } else {
            if (opcode == 0xD0) {
                cmd = (StartSpeechCmd) command;
                if (packet.getType() == 0) {
                    //应答包才有 status
                    cmd.setStatus(packet.getStatus());
                }

                // 有应答参数
                if (packet.getParamData() != null && packet.getParamData().length > 0) {
                    StartSpeechResponse response = new StartSpeechResponse(CHexConver.byteToInt(packet.getParamData()[0]));
                    response.setRawData(packet.getParamData());
                    ((StartSpeechCmd) cmd).setResponse(response);
                }
            } else if (opcode == 0xD1) {
                cmd = (StopSpeechCmd) command;
                if (packet.getType() == 0) {
                    //应答包才有 status
                    cmd.setStatus(packet.getStatus());
                }
            } else if (opcode == 0xD2) {
                cmd = (CancelSpeechCmd) command;
                if (packet.getType() == 0) {
                    //应答包才有 status
                    cmd.setStatus(packet.getStatus());
                }
            } else if (opcode == 0xD3) {
                cmd = (SpeechLongHoldCmd) command;
                if (packet.getType() == 0) {
                    //应答包才有 status
                    cmd.setStatus(packet.getStatus());
                }
            }
        }
        return cmd;
    }

    /**
     * Converts only device-initiated notices, parsing the payload into the parameter and storing
     * the packet's hasResponse flag on the command. A pending command logs an error and gives
     * null.
     */
    private static CommandBase convertToNotifyDeviceConfig(CommandBase command, BasePacket packet) {
        if (command == null) {
            NotifyDeviceConfigParam param = new NotifyDeviceConfigParam();
            param.parseParam(packet.getParamData());

            NotifyDeviceConfigCmd cmd = new NotifyDeviceConfigCmd(param);
            cmd.setOpCodeSn(packet.getOpCodeSn());
            cmd.setBasePacketResponseFlag(packet.getHasResponse());

            return cmd;
        }
        XLog.e(TAG, "convertToNotifyDeviceConfig: cannot send notify:" + command);
        return null;
    }

    /**
     * Reply-only: a null pending command or an empty payload returns null. The status is written
     * to the pending command before the payload check, so it is updated even when null is then
     * returned.
     */
    private static CommandBase convertToGetDeviceConfig(CommandBase command, BasePacket packet) {
        if (command == null) {
            XLog.e(TAG, "convertToGetDeviceConfig: null command.");
            return null;
        }
        GetDeviceConfigCmd cmd = (GetDeviceConfigCmd) command;
        cmd.setStatus(packet.getStatus());
        byte[] responseData = packet.getParamData();

        if (responseData == null || responseData.length < 1) {
            XLog.e(TAG, "convertToGetDeviceConfig: no response params.");
            return null;
        }

        GetDeviceConfigResponse deviceConfigResponse = new GetDeviceConfigResponse();
        deviceConfigResponse.parseResponse(responseData);
        deviceConfigResponse.setRawData(responseData);

        cmd.setResponse(deviceConfigResponse);
        return cmd;
    }

    /**
     * Reply-only. The payload is stored raw even when it is null or empty.
     */
    private static CommandBase convertToSetDeviceConfig(CommandBase command, BasePacket packet) {
        if (command == null) {
            XLog.e(TAG, "convertToSetDeviceConfig: null command.");
            return null;
        }
        SetDeviceConfigCmd cmd = (SetDeviceConfigCmd) command;
        cmd.setStatus(packet.getStatus());
        CommonResponse response = new CommonResponse();
        response.setRawData(packet.getParamData());
        cmd.setResponse(response);

        return cmd;
    }

    /**
     * The response is parsed only for a type 2 result that answers a pending command.
     * Device-initiated packets keep whatever the vendor parser built.
     */
    private static CommandBase convertToJLS18ExtendCmd(CommandBase command, BasePacket packet) {
        CommandBase commandBase = ParseVendorExtendCmd.convertToJLS18ExtendCmd(command,packet);
        if(commandBase != null && commandBase.getType() == 2 && command != null) {
            ((CommandWithParamAndResponse)commandBase).setResponse(ParseJLS18Cmd.parseJLS18CmdResponse(commandBase));
        }
        return commandBase;
    }

    /**
     * 发现数据转换成一条命令数据
     */
    public static ArrayList<BasePacket> findPacketData(ByteBuffer buffer, byte[] receiverData) {
        // number of bytes kept back in residueBuffer
        int length = buffer.position();
        // buffer holds the leftover bytes of an unfinished frame from the previous call, and its
        // position is their count. They are drained here and joined in front of receiverData,
        // frames are cut from the joined array, and the tail of an incomplete frame is written
        // back into buffer at the end. The same buffer must therefore be passed on every call for
        // one stream.
        byte[] residueBuffer = null;
        // flip() makes the stored bytes readable from index 0, and clear() afterwards empties the
        // buffer, so only bytes put back at the end survive into the next call.
        if (length != 0) {
            //still have remaining residueBuffer in buffer
            residueBuffer = new byte[length];
            //position设置为0,limit设置为当前position
            ((Buffer) buffer).flip();
            buffer.get(residueBuffer, 0, length);
            //position设置为0，limit设置为capacity,用于后续put
            ((Buffer) buffer).clear();
        }
        ArrayList<BasePacket> packets = null;

        int readLen = 0;
        // Null or empty receiverData skips the search, but the leftover bytes drained above are
        // still written back below.
        if (receiverData != null && receiverData.length > 0) {
            readLen = receiverData.length;
        }
        int dataBaseLen = 0;
        byte[] readBuffer = null;
        int posHead = -1;

        if (readLen > 0) {
            // Leftover bytes go first so that a frame split across two reads is joined again.
            // Example: 5 leftover bytes and 7 new ones give a 12-byte array with the new bytes
            // starting at index 5.
            if (length > 0) {
                //还有剩余数据
                byte[] allBuffer = new byte[length + readLen];
                System.arraycopy(residueBuffer, 0, allBuffer, 0, length);
                System.arraycopy(receiverData, 0, allBuffer, length, readLen);
                dataBaseLen = length + readLen;
                readBuffer = allBuffer;
                residueBuffer = null;
                length = 0;
            } else {
                dataBaseLen = readLen;
                readBuffer = receiverData.clone();
            }

            packets = new ArrayList<>();
            int startPos = 0;
            // Each pass looks for the next prefix at or after startPos and then tries to take one
            // whole frame from it. Frame layout: three prefix bytes, a 4-byte header of type,
            // opcode and 2-byte length, dataLength payload bytes, then END_FLAG.
            while (startPos < dataBaseLen) {
                for (int i = startPos; i < dataBaseLen; i++) {
                    // All three prefix bytes must match in order before a position counts; a lone
                    // first prefix byte is passed over.
                    if (readBuffer[i] == PREFIX_FLAG_FIRST) {
                        if (i + 1 < dataBaseLen && readBuffer[i + 1] == PREFIX_FLAG_SECOND) {
                            if (i + 2 < dataBaseLen && readBuffer[i + 2] == PREFIX_FLAG_THIRD) {
                                //找到起始位
                                if (i + 3 < dataBaseLen) {
                                    // posHead points to the first header byte, just past the
                                    // prefix. A prefix whose last byte is the final byte of the
                                    // data is not taken here.
                                    posHead = i + 3;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Once set, posHead is at least 3, so this test separates a found prefix from the
                // -1 that means none.
                if (posHead > 0) {
                    // Fewer than four header bytes follow the prefix, so everything from the
                    // prefix on is kept as residue for the next call. Bytes before the prefix are
                    // dropped.
                    if (posHead + 4 > dataBaseLen) {
                        //数据不完整,因此残留数据为总数据长度-从起始位开始到最后长度
                        length = dataBaseLen - (posHead - 3);
                        residueBuffer = new byte[length];
                        System.arraycopy(readBuffer, posHead - 3, residueBuffer, 0, length);
                        break;
                    }
                    //数据位长度
                    byte[] dataLen = new byte[2];
                    System.arraycopy(readBuffer, posHead + 2, dataLen, 0, 2);
                    int dataLength = CHexConver.bytesToInt(dataLen[0], dataLen[1]);
                    // The frame's END_FLAG sits at posHead + dataLength + 4, so the frame needs
                    // posHead + dataLength + 5 bytes. Example: prefix at 0, posHead 3 and
                    // dataLength 2 give a 10-byte frame with END_FLAG at index 9; with only 9
                    // bytes present, all 9 are kept as residue.
                    if (posHead + dataLength + 5 > dataBaseLen) {
                        //数据不完整,因此残留数据为总数据长度-从起始位开始到最后长度
                        length = dataBaseLen - (posHead - 3);
                        residueBuffer = new byte[length];
                        System.arraycopy(readBuffer, posHead - 3, residueBuffer, 0, length);
                        break;
                    }
                    // A wrong byte where END_FLAG should be rejects this frame and moves startPos
                    // on by one. The scan then finds the same prefix again until startPos passes
                    // it, after which the next prefix is tried.
                    if (readBuffer[posHead + 4 + dataLength] == END_FLAG) {
                        // packet body without prefix and end flag
                        byte[] packetBuffer = new byte[dataLength + 4];
                        // packetBuffer holds the header plus payload, the form parsePacketData
                        // expects.
                        System.arraycopy(readBuffer, posHead, packetBuffer, 0, 4 + dataLength);
                        //数据转换为基本数据包
                        BasePacket basePacket = parsePacketData(packetBuffer);
                        // A frame that parsePacketData rejects is skipped without a log here; the
                        // scan still moves past it.
                        if (basePacket != null) {
                            packets.add(basePacket);
                        }
                        // Stops when the frame ends exactly at the data end. Otherwise scanning
                        // resumes right after END_FLAG, and posHead is reset so that a later pass
                        // with no prefix ends the loop.
                        if (posHead + dataLength + 5 == dataBaseLen) {
                            break;
                        } else {
                            startPos = posHead + dataLength + 5;
                            posHead = -1;
                        }
                    } else {
                        startPos++;
                    }
                } else {
                    // Bytes with no prefix in them are dropped, not kept as residue.
                    XLog.w(TAG, " not find head data");
                    break;
                }
            }
        }
        // Residue is written back only when it is strictly shorter than the buffer's free space,
        // which after clear() is the full capacity. A longer residue is dropped and the next call
        // starts empty.
        if (length > 0) {
            if (buffer.remaining() > residueBuffer.length) {
                buffer.put(residueBuffer);
            }
        }
        // An empty list is turned into null, so callers only need to test for null.
        if (packets != null && packets.size() > 0) {
            return packets;
        }

        return null;
    }

    /**
     * 发现数据 转换成一条命令数据 用来检查数据包完整性
     */
    public static ArrayList findPacketRawData(ByteBuffer buffer, byte[] receiverData) {

        // number of bytes kept back in residueBuffer
        int length = buffer.position();
        // Same stream handling, residue rules and frame search as findPacketData, but each
        // complete frame is returned as raw bytes, prefix and END_FLAG included, without parsing.
        // The list is untyped and holds byte arrays.
        byte[] residueBuffer = null;
        if (length != 0) {
            //still have remaining residueBuffer in buffer
            residueBuffer = new byte[length];
            //position设置为0,limit设置为当前position
            ((Buffer) buffer).flip();
            buffer.get(residueBuffer, 0, length);
            //position设置为0，limit设置为capacity,用于后续put
            ((Buffer) buffer).clear();
        }
        ArrayList packets = null;

        int readLen = 0;
        if (receiverData != null && receiverData.length > 0) {
            readLen = receiverData.length;
        }
        int dataBaseLen = 0;
        byte[] readBuffer = null;
        int posHead = -1;

        if (readLen > 0) {
            if (length > 0) {
                //还有剩余数据
                byte[] allBuffer = new byte[length + readLen];
                System.arraycopy(residueBuffer, 0, allBuffer, 0, length);
                System.arraycopy(receiverData, 0, allBuffer, length, readLen);
                dataBaseLen = length + readLen;
                readBuffer = allBuffer;
                residueBuffer = null;
                length = 0;
            } else {
                dataBaseLen = readLen;
                readBuffer = receiverData.clone();
            }

            packets = new ArrayList();
            int startPos = 0;
            while (startPos < dataBaseLen) {
                for (int i = startPos; i < dataBaseLen; i++) {
                    if (readBuffer[i] == PREFIX_FLAG_FIRST) {
                        if (i + 1 < dataBaseLen && readBuffer[i + 1] == PREFIX_FLAG_SECOND) {
                            if (i + 2 < dataBaseLen && readBuffer[i + 2] == PREFIX_FLAG_THIRD) {
                                //找到起始位
                                if (i + 3 < dataBaseLen) {
                                    posHead = i + 3;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (posHead > 0) {
                    if (posHead + 4 > dataBaseLen) {
                        //数据不完整,因此残留数据为总数据长度-从起始位开始到最后长度
                        length = dataBaseLen - (posHead - 3);
                        residueBuffer = new byte[length];
                        System.arraycopy(readBuffer, posHead - 3, residueBuffer, 0, length);
                        break;
                    }
                    //数据位长度
                    byte[] dataLen = new byte[2];
                    System.arraycopy(readBuffer, posHead + 2, dataLen, 0, 2);
                    int dataLength = CHexConver.bytesToInt(dataLen[0], dataLen[1]);
                    if (posHead + dataLength + 5 > dataBaseLen) {
                        //数据不完整,因此残留数据为总数据长度-从起始位开始到最后长度
                        length = dataBaseLen - (posHead - 3);
                        residueBuffer = new byte[length];
                        System.arraycopy(readBuffer, posHead - 3, residueBuffer, 0, length);
                        break;
                    }
                    //组合成整包数据
                    if (readBuffer[posHead + 4 + dataLength] == END_FLAG) {
                        // The rebuilt frame is dataLength + 8 bytes: three prefix bytes, four
                        // header bytes, the payload, and END_FLAG at the last index. Example:
                        // dataLength 2 gives 10 bytes with END_FLAG at index 9.
                        byte[] packetBuffer = new byte[dataLength + 8];
                        packetBuffer[0] = PREFIX_FLAG_FIRST;
                        packetBuffer[1] = PREFIX_FLAG_SECOND;
                        packetBuffer[2] = PREFIX_FLAG_THIRD;
                        packetBuffer[4 + dataLength + 3] = END_FLAG;
                        // Header and payload are copied in after the prefix. The prefix and
                        // END_FLAG are written from the constants rather than copied from the
                        // stream.
                        System.arraycopy(readBuffer, posHead, packetBuffer, 3, 4 + dataLength);
                        packets.add(packetBuffer);
                        if (posHead + dataLength + 5 == dataBaseLen) {
                            break;
                        } else {
                            startPos = posHead + dataLength + 5;
                            posHead = -1;
                        }
                    } else {
                        startPos++;
                    }
                } else {
                    XLog.w(TAG, " not find head data");
                    break;
                }
            }
        }
        // As in findPacketData, residue is kept only when it fits strictly inside the buffer's
        // remaining space.
        if (length > 0) {
            if (buffer.remaining() > residueBuffer.length) {
                buffer.put(residueBuffer);
            }
        }
        if (packets != null && packets.size() > 0) {
            return packets;
        }

        return null;
    }

    /**
     * 发送前数据打包
     * @param packet 包含了命令或响应数据
     */
    public static byte[] packSendBasePacket(BasePacket packet) {
        // Builds the frame from the packet fields alone: paramLen bytes of fixed fields and data,
        // a 4-byte header, the prefix and END_FLAG, giving paramLen + 8 bytes. Returns null for a
        // null packet or when the bytes written differ from paramLen.
        if (packet != null) {
            int paramLen = packet.getParamLen();
            // dataBaseLen covers the 4-byte header plus the param section; prefix and END_FLAG are
            // added later.
            int dataBaseLen = paramLen + 4;

            byte[] baseData = new byte[dataBaseLen];
            byte[] type = new byte[2];
            byte[] param = new byte[paramLen];
            // The casts keep only the low eight bits of status and sequence number, so a value of
            // 256 is sent as 0.
            byte[] status = new byte[]{(byte) packet.getStatus()};
            byte[] opCodeSn = new byte[]{(byte) packet.getOpCodeSn()};
            int indexPos = 0;

            //dataType
            if (packet.getType() == 1) {
                // First header byte: 0x80 marks a command packet, 0x40 marks that a reply is
                // expected, and the target app is ORed in without a mask, so it must fit below bit
                // 6 to leave the flags intact.
                type[indexPos] |= 0x80;
            }
            if (packet.getHasResponse() == 1) {
                type[indexPos] |= 0x40;
            }

            //Attention! need to reserved high 2 bits
            if (packet.getTargetApp() != 0x0) {
                type[indexPos] |= packet.getTargetApp();
            }
            ++indexPos;

            //cmd
            type[indexPos] += packet.getOpCode();

            //data length
            byte[] byParamLen = CHexConver.int2byte2(paramLen);

            // Command packets lay out the param section as sequence number, then XmOpCode for
            // opcode 0x01, then data. Replies lay it out as status, then XmOpCode for opcode 0x01
            // or the sequence number otherwise, then data. parsePacketData reads back the same
            // order.
            int currentIndex = 0;
            if (packet.getType() == 1) {
                System.arraycopy(opCodeSn, 0, param, 0, 1);
                currentIndex += 1;
                // The XmOpCode byte appears only for opcode 0x01, matching the extra byte
                // convert2BasePacket counts in paramLen.
                if (packet.getOpCode() == 0x01) {
                    //have custom cmdcode
                    byte[] xmOpCode = new byte[]{(byte) packet.getXmOpCode()};
                    System.arraycopy(xmOpCode, 0, param, currentIndex, 1);
                    currentIndex += 1;
                }
                if (packet.getParamData() != null) {
                    XLog.w(TAG, "data len : " + packet.getParamData().length + " ,index : " + currentIndex + ", paramLen : " + paramLen);
                    // Data shorter than the space left is not copied, so currentIndex stays short
                    // and the packet is refused below. Longer data is cut to fit paramLen.
                    if (packet.getParamData().length >= paramLen - currentIndex) {
                        System.arraycopy(packet.getParamData(), 0, param, currentIndex, paramLen - currentIndex);
                        currentIndex += paramLen - currentIndex;
                    }
                }
            } else {
                //input status
                System.arraycopy(status, 0, param, 0, 1);
                currentIndex += 1;
                // In a reply the second byte is the XmOpCode for opcode 0x01 and the sequence
                // number otherwise; the two are never sent together.
                if (packet.getOpCode() == 0x01) {
                    //have custom cmdcode
                    byte[] xmOpCode = new byte[]{(byte) packet.getXmOpCode()};
                    System.arraycopy(xmOpCode, 0, param, 1, 1);
                    currentIndex += 1;
                } else {
                    System.arraycopy(opCodeSn, 0, param, 1, 1);
                    currentIndex += 1;
                }
                if (packet.getParamData() != null) {
                    // For replies the copy has no length guard: paramData must hold at least
                    // paramLen - currentIndex bytes, or System.arraycopy throws.
                    System.arraycopy(packet.getParamData(), 0, param, currentIndex, paramLen - currentIndex);
                    currentIndex += paramLen - currentIndex;
                }
            }
            // Catches a paramLen that disagrees with the fields actually written. Example: a
            // command with paramLen 4 but only two data bytes skips the data copy, leaves
            // currentIndex at 1, and null is returned.
            if (currentIndex != paramLen) {
                XLog.e(TAG, "param data is error. index : " + currentIndex + ", paramLen : " + paramLen);
                return null;
            }

            System.arraycopy(type, 0, baseData, 0, 2);
            System.arraycopy(byParamLen, 0, baseData, 2, 2);
            System.arraycopy(param, 0, baseData, 4, paramLen);

            // Example: paramLen 4 gives an 8-byte base and a 12-byte frame, with the prefix at 0
            // to 2, header at 3 to 6, param section at 7 to 10 and END_FLAG at 11.
            byte[] headData = new byte[]{PREFIX_FLAG_FIRST, PREFIX_FLAG_SECOND, PREFIX_FLAG_THIRD};
            byte[] packData = new byte[dataBaseLen + 4];
            System.arraycopy(headData, 0, packData, 0, 3);
            System.arraycopy(baseData, 0, packData, 3, dataBaseLen);
            byte[] endData = new byte[]{END_FLAG};
            System.arraycopy(endData, 0, packData, dataBaseLen + 3, 1);

            ByteBuffer buffer = ByteBuffer.wrap(packData);
            buffer.order(ByteOrder.BIG_ENDIAN);

            return buffer.array();
        }
        return null;
    }

    /**
     * Reads the payload as a list of entries, each a length byte, a type byte and length - 1 value
     * bytes, so the length counts the type byte. Parsing stops at a zero length, a length of 1, an
     * entry running past the end, or an unknown type. Example: bytes 02 02 64 form one entry of
     * type 2 with one value byte, and readLen moves on by 3.
     */
    private static void parseTargetInfo(GetTargetInfoResponse response, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        if (paramData != null && paramData.length > 0) {
            int readLen = 0;
            int totalLen = paramData.length;
            while (true) {
                // At least the length and type bytes of the next entry must remain.
                if (readLen + 2 > totalLen) {
                    break;
                }
                int length = CHexConver.byteToInt(paramData[readLen]);
                if (length <= 0) {
                    break;
                }
                int type = CHexConver.byteToInt(paramData[readLen + 1]);
                // A length of 1 means an empty value, and it ends parsing instead of skipping the
                // entry.
                byte[] data = new byte[length - 1];
                if (data.length <= 0) {
                    break;
                }
                // An entry that would run past the payload end stops parsing; entries already read
                // are kept.
                if (data.length + readLen + 2 > totalLen) {
                    break;
                }
                System.arraycopy(paramData, readLen + 2, data, 0, length - 1);
                // Moves past the length byte and the type-plus-value bytes that the length counts.
                readLen += 1 + length;
                XLog.w(TAG, "-parseTargetInfo- type :" + type + ",value: " + CHexConver.byte2HexStr(data, data.length));
                switch (type) {
                    case 0:
                        if (data.length > 0) {
                            String name = new String(data);
                            response.setName(name);
                        }
                        break;
                    // Two value bytes give the main version, and four also give the sub version.
                    // Each byte is expanded by getBooleanArray, and each half of its eight entries
                    // is read by binaryBytes2Int as one part of an a.b.c.d name.
                    case 1:
                        if (data.length > 0) {
                            if (data.length >= 2) {
                                String version;
                                byte[] hBuff = CHexConver.getBooleanArray(data[0]);
                                byte[] lBuff = CHexConver.getBooleanArray(data[1]);
                                XLog.w(TAG, "-parseTargetInfo- >> hBuf : " + CHexConver.byte2HexStr(hBuff, hBuff.length) + ", lBuf : " + CHexConver.byte2HexStr(lBuff, lBuff.length));
                                // byBuf keeps zeros in entries 0 to 3 and receives four entries at
                                // 4 to 7, so each part is read as a 4-bit binary number. Example:
                                // if hBuff is 0,0,0,1,0,0,1,0, the first two parts are 1 and 2.
                                byte[] byBuf = new byte[8];
                                System.arraycopy(hBuff, 0, byBuf, 4, 4);
                                int bigVersion = binaryBytes2Int(byBuf);
                                System.arraycopy(hBuff, 4, byBuf, 4, 4);
                                int middleVersion = binaryBytes2Int(byBuf);
                                System.arraycopy(lBuff, 0, byBuf, 4, 4);
                                int smallVersion = binaryBytes2Int(byBuf);
                                System.arraycopy(lBuff, 4, byBuf, 4, 4);
                                int revision = binaryBytes2Int(byBuf);
                                version = bigVersion + "." + middleVersion + "." + smallVersion + "." + revision;
                                response.setVersionName(version);
                                // The version code is the same two bytes combined by bytesToInt,
                                // apart from the dotted name.
                                response.setVersionCode(CHexConver.bytesToInt(data[0], data[1]));
                                XLog.w(TAG, "-parseTargetInfo- >> version : " + response.getVersionCode() + ", name : " + response.getVersionName());
                            }
                            if (data.length == 4) {
                                String version;
                                byte[] shBuff = CHexConver.getBooleanArray(data[2]);
                                byte[] slBuff = CHexConver.getBooleanArray(data[3]);
                                XLog.w(TAG, "-parseTargetInfo- >> hBuf : " + CHexConver.byte2HexStr(shBuff, shBuff.length) + ", lBuf : " + CHexConver.byte2HexStr(slBuff, slBuff.length));
                                byte[] byBuf = new byte[8];
                                System.arraycopy(shBuff, 0, byBuf, 4, 4);
                                int bigVersion = binaryBytes2Int(byBuf);
                                System.arraycopy(shBuff, 4, byBuf, 4, 4);
                                int middleVersion = binaryBytes2Int(byBuf);
                                System.arraycopy(slBuff, 0, byBuf, 4, 4);
                                int smallVersion = binaryBytes2Int(byBuf);
                                System.arraycopy(slBuff, 4, byBuf, 4, 4);
                                int revision = binaryBytes2Int(byBuf);
                                version = bigVersion + "." + middleVersion + "." + smallVersion + "." + revision;
                                response.setSubVersionName(version);
                                response.setSubVersionCode(CHexConver.bytesToInt(data[2], data[3]));
                                XLog.w(TAG, "-parseTargetInfo- >> subversion : " + response.getSubVersionCode() + ", subname : " + response.getSubVersionName());
                            }
                            // Only lengths of 1 and above 4 are logged. A 3-byte value silently
                            // sets just the main version, and any value of 2 or more bytes sets
                            // it.
                            if (data.length > 4 || data.length < 2) {
                                XLog.w(TAG, "-parseTargetInfo- >> wrong Data length:" + data.length);
                            }
                        }
                        break;
                    case 2:
                        if (data.length == 1) {
                            response.setQuantity(CHexConver.byteToInt(data[0]));
                        }
                        break;
                    case 3:
                        if (data.length == 4) {
                            response.setVendorID(CHexConver.bytesToInt(data[0], data[1]));
                            response.setProductID(CHexConver.bytesToInt(data[2], data[3]));
                        }
                        break;
                    // Type 4 is accepted and skipped, so parsing goes on with the next entry.
                    case 4:
                        break;
                    case 5:
                        if (data.length == 1) {
                            response.setMandatoryUpgradeFlag(CHexConver.byteToInt(data[0]));
                        }
                        break;
                    case 6:
                        if (data.length > 0) {
                            if (data.length == 2) {
                                byte[] shBuff = CHexConver.getBooleanArray(data[0]);
                                byte[] slBuff = CHexConver.getBooleanArray(data[1]);
                                byte[] byBuf = new byte[8];
                                System.arraycopy(shBuff, 0, byBuf, 4, 4);
                                int bigVersion = binaryBytes2Int(byBuf);
                                System.arraycopy(shBuff, 4, byBuf, 4, 4);
                                int middleVersion = binaryBytes2Int(byBuf);
                                System.arraycopy(slBuff, 0, byBuf, 4, 4);
                                int smallVersion = binaryBytes2Int(byBuf);
                                System.arraycopy(slBuff, 4, byBuf, 4, 4);
                                int revision = binaryBytes2Int(byBuf);
                                String version = bigVersion + "." + middleVersion + "." + smallVersion + "." + revision;
                                response.setUbootVersionName(version);
                                response.setUbootVersionCode(CHexConver.bytesToInt(data[0], data[1]));
                            } else {
                                String version = new String(data).replace("V", "").replace("v", "");
                                response.setUbootVersionName(version);
                                char[] code = version.replace(".", "").toCharArray();
                                if (code.length == 4) {
                                    response.setUbootVersionCode(CHexConver.bytesToInt(CHexConver.decodeHexChar(code[0], code[1]),CHexConver.decodeHexChar(code[2], code[3])));
                                }
                            }
                            XLog.w(TAG, "-parseTargetInfo- >> uboot version : " + response.getUbootVersionCode() + ", name : " + response.getUbootVersionName());
                        }
                        break;
                    case 7:
                        // Each value byte becomes one entry, so the array is as long as the value.
                        int[] quantity = new int[data.length];
                        for (int i = 0; i < quantity.length; ++ i) {
                            quantity[i] = CHexConver.byteToInt(data[i]);
                        }
                        response.setMulQuantity(quantity);
                        break;
                    case 8:
                        if (data.length == 1) {
                            response.setCodecType(CHexConver.byteToInt(data[0]));
                        }
                        break;
                    case 9:
                        if (data.length == 1) {
                            response.setSupportPowerMode(CHexConver.byteToInt(data[0]));
                        }
                        break;
                    case 10:
                        if (data.length == 1) {
                            response.setSupportFunctionKey(CHexConver.byteToInt(data[0]));
                        }
                        break;
                    case 11:
                        if (data.length == 1) {
                            response.setSupportHotWord(CHexConver.byteToInt(data[0]));
                        }
                        break;
                    case 12:
                        if (data.length == 1) {
                            response.setCharsetType(CHexConver.byteToInt(data[0]));
                        }
                        break;
                    case 13:
                        if (data.length == 1) {
                            response.setColorType(CHexConver.byteToInt(data[0]));
                        }
                        break;
                    // Types 14 and 15 log the current value even when the length check failed and
                    // nothing was set.
                    case 14:
                        if (data.length == 1) {
                            response.setSpatialAudioType(CHexConver.byteToInt(data[0]));
                        }
                        XLog.w(TAG, "-parseTargetInfo- >> ATTR_TYPE_SPATIAL_AUDIO_TYPE : " + response.getSpatialAudioType());
                        break;
                    case 15:
                        if (data.length == 1) {
                            response.setVirtualSurroundType(CHexConver.byteToInt(data[0]));
                        }
                        XLog.w(TAG, "-parseTargetInfo- >> ATTR_TYPE_VIRTUAL_SURROUND_TYPE : " + response.getVirtualSurroundType());
                        break;
                    // Setting readLen to totalLen ends the loop at the next check, so entries
                    // after an unknown type are never read.
                    default:
                        XLog.w(TAG, "-parseTargetInfo- >> Get Not Support ATTR type ");
                        readLen = totalLen;
                        break;
                }
            }
        }
    }

    /**
     * Stores the raw payload on the parameter first, then reads the same entry format as
     * parseTargetInfo. Types 0, 1, 2 and 4 are read; any other type, 3 included, ends parsing.
     */
    private static void parseDeviceStatus(ReportDeviceStatusParam param, BasePacket packet) {
        byte[] paramData = packet.getParamData();
        if (paramData != null && paramData.length > 0) {
            int readLen = 0;
            int totalLen = paramData.length;
            param.setParamData(paramData);
            while (true) {
                if (readLen + 2 > totalLen) {
                    break;
                }
                int length = CHexConver.byteToInt(paramData[readLen]);
                if (length <= 0) {
                    break;
                }
                int type = CHexConver.byteToInt(paramData[readLen + 1]);
                byte[] data = new byte[length - 1];
                if (data.length <= 0) {
                    break;
                }
                if (data.length + readLen + 2 > totalLen) {
                    break;
                }
                System.arraycopy(paramData, readLen + 2, data, 0, length - 1);
                readLen += 1 + length;
                XLog.w(TAG, "-parseDeviceStatus- type :" + type + ",value: " + CHexConver.byte2HexStr(data, data.length));
                switch (type) {
                    case 0:
                        int[] quantity = new int[data.length];
                        for (int i = 0; i < quantity.length; ++ i) {
                            quantity[i] = CHexConver.byteToInt(data[i]);
                        }
                        param.setMulQuantity(quantity);
                        break;
                    case 1:
                        if (data.length > 0) {
                            param.setTwsStatus(CHexConver.byteToInt(data[0]));
                        }
                        break;

                    case 2:
                        if (data.length > 0) {
                            param.setLocalRecord(CHexConver.byteToInt(data[0]));
                        }
                        break;

                    // Reading byte 0 without a length check is safe here because the earlier
                    // data.length check guarantees at least one value byte.
                    case 4:
                        param.setAncStatus(CHexConver.byteToInt(data[0]));
                        break;
                    default:
                        XLog.w(TAG, "-parseDeviceStatus- >> Get Not Support ATTR type ");
                        readLen = totalLen;
                        break;
                }
            }
        }
    }

    /**
     * Reads the same entry format as parseTargetInfo from a copy of the payload, but needs more
     * than two bytes and skips unknown types instead of stopping, so later known entries are still
     * read.
     */
    private static void parseDeviceRunInfo(GetDeviceRunInfoResponse response, BasePacket packet) {
        if (packet != null) {
            byte[] paramData = packet.getParamData();
            if (paramData != null && paramData.length > 2) {
                int totalLen = paramData.length;
                byte[] contentData = new byte[totalLen];
                System.arraycopy(paramData, 0, contentData, 0, totalLen);
                int readLen = 0;
                while (true) {
                    if (readLen + 2 > totalLen) {
                        break;
                    }

                    int length = CHexConver.byteToInt(contentData[readLen]);
                    if (length <= 0) {
                        break;
                    }
                    int type = CHexConver.byteToInt(contentData[readLen + 1]);
                    byte[] data = new byte[length - 1];
                    if (data.length <= 0) {
                        break;
                    }
                    if (data.length + readLen + 2 > totalLen) {
                        break;
                    }
                    System.arraycopy(contentData, readLen + 2, data, 0, length - 1);
                    readLen += 1 + length;
                    XLog.w(TAG, "-parseDeviceRunInfo-  type : " + type + ",data :" + CHexConver.byte2HexStr(data, data.length));
                    switch (type) {
                        case 0:
                            if (data.length > 0) {
                                // Addresses must be exactly six bytes. Any other length sets the
                                // address to null, which also undoes an earlier entry of the same
                                // type.
                                if (data.length == 6) {
                                    response.setEdrAddr(CHexConver.hexDataCovetToAddress(data));
                                } else {
                                    response.setEdrAddr(null);
                                    XLog.e(TAG, "-parseDeviceRunInfo-  Invalid edr address");
                                }
                            }
                            break;
                        case 1:
                            if (data.length > 0) {
                                if (data.length == 6) {
                                    response.setBleAddr(CHexConver.hexDataCovetToAddress(data));
                                } else {
                                    response.setBleAddr(null);
                                    XLog.e(TAG, "-parseDeviceRunInfo-  Invalid ble address");
                                }
                            }
                            break;
                        // Type 2 is recognized only to log that it is no longer used; its value is
                        // discarded.
                        case 2:
                            XLog.d(TAG, "ATTR_PROTOCOL_MTU is Deprecated. ");
                            break;
                        case 3:
                            if (data.length == 1) {
                                response.setEdrStatus(CHexConver.byteToInt(data[0]));
                            }
                            break;
                        case 4:
                            if (data.length == 1) {
                                response.setPowerMode(CHexConver.byteToInt(data[0]));
                            }
                            break;
                        // Vendor data is kept at any length.
                        case 5:
                            response.setVendorData(data);
                            break;

                        case 6:
                            if (data.length == 1) {
                                response.setTwsMaster2slave(CHexConver.byteToInt(data[0]));
                            }
                            break;

                        // The virtual address is taken only at exactly four bytes; other lengths
                        // leave it unset.
                        case 7:
                            if (data.length == 4) {
                                response.setDeviceVirtualAddress(data);
                            }
                            break;

                        case 9:
                            if (data.length == 1) {
                                response.setAncStatus(CHexConver.byteToInt(data[0]));
                            }
                            break;

                        case 10:
                            if (data.length == 1) {
                                response.setAutoPlayStatus(CHexConver.byteToInt(data[0]));
                            }
                            break;

                        // Unknown types end up here without changing the already advanced readLen,
                        // so parsing continues with the next entry.
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Parses header plus payload, with prefix and END_FLAG already removed, and needs at least
     * four bytes. Reads type and hasResponse from the bit array of byte 0, target app from its low
     * three bits, opcode from byte 1 and payload length from bytes 2 to 3, then splits the fixed
     * fields off the parameter data.
     */
    private static BasePacket parsePacketData(byte[] packetData) {
        BasePacket packet = null;
        if (packetData != null) {
            if (packetData.length < 4) {
                return null;
            }

            //0 data type
            byte[] dataTypeBuffer = CHexConver.getBooleanArrayBig(packetData[0]);
            //1 cmdCode
            int opCode = CHexConver.byteToInt(packetData[1]);

            // The 2-byte length counts only the param section, not the header or END_FLAG.
            byte[] dataLen = new byte[2];
            System.arraycopy(packetData, 2, dataLen, 0, 2);
            int dataLength = CHexConver.bytesToInt(dataLen[0], dataLen[1]);
            packet = new BasePacket();
            // Entries 7 and 6 of the bit array become type and hasResponse; packSendBasePacket
            // writes these flags as 0x80 and 0x40.
            int type = CHexConver.byteToInt(dataTypeBuffer[7]);
            int hasData = CHexConver.byteToInt(dataTypeBuffer[6]);
            // Only three bits are taken for the target app, so higher bits ORed in on the send
            // side are not recovered.
            int targetApp = CHexConver.byteToInt(packetData[0]) & 0x07;
            packet.setType(type);
            packet.setHasResponse(hasData);
            packet.setTargetApp(targetApp);
            packet.setOpCode(opCode);
            packet.setParamLen(dataLength);

            // A reply starts with status plus either XmOpCode or sequence number; a command starts
            // with the sequence number, plus XmOpCode for opcode 0x01. A payload shorter than
            // that, or longer than the bytes present, rejects the packet. Example: a command with
            // dataLength 0 passes with no fields read and no paramData.
            int headerLen = (type == 0 || opCode == 0x01) ? 2 : 1;
            if (dataLength > 0 && (dataLength < headerLen || packetData.length < 4 + dataLength)) {
                XLog.w(TAG, "-parsePacketData- invalid data length : " + dataLength + ", packet length : " + packetData.length);
                return null;
            }

            int index = 4;
            if (dataLength > 0) {
                // In a reply with opcode 0x01 the second byte is the XmOpCode, and the sequence
                // number is not set.
                if (type == 0) {
                    //解析包数据来源于发送数据,只有应答数据才有status,命令中针对XM命令才有XmOpCode,其他类型都只有OpCodeSn
                    byte[] statusData = new byte[1];
                    System.arraycopy(packetData, index, statusData, 0, 1);
                    packet.setStatus(CHexConver.byteToInt(statusData[0]));
                    index += 1;
                    if (opCode == 0x01) {
                        //set XmOpCode
                        byte[] xmOpCodeData = new byte[1];
                        System.arraycopy(packetData, index, xmOpCodeData, 0, 1);
                        packet.setXmOpCode(CHexConver.byteToInt(xmOpCodeData[0]));
                    } else {
                        //set OpCodeSn
                        byte[] opCodeSnData = new byte[1];
                        System.arraycopy(packetData, index, opCodeSnData, 0, 1);
                        packet.setOpCodeSn(CHexConver.byteToInt(opCodeSnData[0]));
                    }
                    index += 1;
                } else {
                    byte[] opCodeSnData = new byte[1];
                    System.arraycopy(packetData, index, opCodeSnData, 0, 1);
                    packet.setOpCodeSn(CHexConver.byteToInt(opCodeSnData[0]));
                    index += 1;
                    // For opcode 0x01 commands the XmOpCode follows the sequence number, in the
                    // order packSendBasePacket writes them.
                    if (opCode == 0x01) {
                        //set XmOpCode
                        byte[] xmOpCodeData = new byte[1];
                        System.arraycopy(packetData, index, xmOpCodeData, 0, 1);
                        packet.setXmOpCode(CHexConver.byteToInt(xmOpCodeData[0]));
                        index += 1;
                    }
                    //vendor ext command; the vendor header stays part of the param data
                    if (opCode == 0xF1 && index + 5 <= 4 + dataLength) {
                        byte[] vendorID = new byte[2];
                        byte[] productID = new byte[2];
                        System.arraycopy(packetData, index, vendorID, 0, 2);
                        packet.setVendorID(CHexConver.bytesToInt(vendorID[0], vendorID[1]));
                        System.arraycopy(packetData, index + 2, productID, 0, 2);
                        packet.setProductID(CHexConver.bytesToInt(productID[0], productID[1]));
                        packet.setCustomOpCode(packetData[index + 4]);
                    }
                }
                // paramData is whatever follows the fixed fields. Example: a command with opcode
                // 0x09 and dataLength 4 has one sequence byte and 3 bytes of paramData; with
                // dataLength 1 paramData is empty, not null.
                byte[] paramData = new byte[dataLength - (index - 4)];
                System.arraycopy(packetData, index, paramData, 0, dataLength - (index - 4));
                packet.setParamData(paramData);
                XLog.w(TAG, "-parsePacketData- packet type : " + packet.getType() + ",opCode: " + Integer.toHexString(packet.getOpCode()) + ",opCodeSn : " + packet.getOpCodeSn());
            }
        }

        return packet;
    }

    /**
     * Appends each entry's unsigned value as decimal text and parses the result as base 2, so all
     * eight entries must be 0 or 1. Any other value makes the parse fail, which is caught and
     * printed, and a length other than 8 skips parsing; both cases return 0.
     */
    private static int binaryBytes2Int(byte[] bytes) {
        int r = 0;
        if (bytes != null && bytes.length == 8) {
            StringBuilder sb = new StringBuilder();
            for (byte bit : bytes) {
                sb.append(bit & 0xff);
            }
            try {
                r = Integer.valueOf(sb.toString(), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }


}
