/*
 * Turns a received BasePacket into a command object. If a pending command is passed in, its
 * response is filled from the packet; if not, a new command is built whose class depends on the
 * packet's type, response flag and parameter data. Both methods use the same type derivation and
 * switch. convertToJLS18ExtendCmd builds the plain command classes, while convertToVendorExtendCmd
 * builds VendorCmdWithResponse objects carrying vendor and product IDs for the two response types.
 * Each returns null when the packet can't be classified or the type is outside 0 to 3.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

public class ParseVendorExtendCmd {
    /**
     * Log tag for the warnings written through XLog.
     */
    private static String TAG = ParseVendorExtendCmd.class.getSimpleName();

    // type: 0 = no param, no response; 1 = param, no response; 2 = param and response; 3 = no param, response
    public static CommandBase convertToJLS18ExtendCmd(CommandBase command, BasePacket basePacket) {
        int type = 0;
        // With no pending command the type comes from the packet. Type 1 with response flag 1
        // gives 2 when parameter data is present and 3 when it is null. Type 1 without that flag
        // gives 1 or 0 the same way. Example: type 1, flag 0 and non-null data give type 1 and a
        // CommandWithParam.
        if (command == null) {
            if(basePacket.getType() == 1){
                if(basePacket.getHasResponse() == 1){
                    if (null != basePacket.getParamData()) {
                        type = 2;
                    } else {
                        type = 3;
                    }
                }else {
                    if (null != basePacket.getParamData()) {
                        type = 1;
                    } else {
                        type = 0;
                    }
                }
            }else {
                // A packet of any other type that still carries data is not turned into a command.
                // It is packed back into bytes only so they can be logged in hex, and null is
                // returned. Without data it becomes a bare type 0 command.
                if (null != basePacket.getParamData()) {
                    byte[] raw = ProtocolHelper.packSendBasePacket(basePacket);
                    if (raw != null) {
                        XLog.w(TAG, " unknown data ::::::: " + CHexConver.byte2HexStr(raw, raw.length));
                    }
                    return null;
                } else {
                    type = 0;
                }
            }
        } else {
            // A pending command picks the branch by its own type, whatever the packet's type or
            // data. The switch then casts it to the class that type implies, so a command of
            // another class throws ClassCastException.
            type = command.getType();
        }
        switch (type) {
            case 0: {
                // Types 0 and 1 always build a fresh object from the packet, even when a command
                // was passed in, so nothing set on that command is carried over.
                CommandBase commandBase = new CommandBase(basePacket.getOpCode(), CommandBase.class.getSimpleName());
                commandBase.setType(type);
                commandBase.setOpCodeSn(basePacket.getOpCodeSn());
                commandBase.setStatus(basePacket.getStatus());
                return commandBase;
            }
            case 1: {
                // The packet's xmOpCode and raw data become the parameter of the new command.
                BaseParam baseParam = new BaseParam();
                baseParam.setXmOpCode(basePacket.getXmOpCode());
                baseParam.setParamData(basePacket.getParamData());

                CommandWithParam commandWithParam = new CommandWithParam(basePacket.getOpCode(), CommandWithParam.class.getSimpleName(), baseParam);
                commandWithParam.setType(type);
                commandWithParam.setOpCodeSn(basePacket.getOpCodeSn());
                commandWithParam.setStatus(basePacket.getStatus());
                return commandWithParam;
            }
            case 3: {
                if (command != null) {
                    // The pending command is updated in place and returned. The packet's data and
                    // xmOpCode become its response, and its type, sequence number and status are
                    // overwritten with the packet's.
                    CommandWithResponse jl18CommandWithResponse = (CommandWithResponse) command;
                    CommonResponse commonResponse = new CommonResponse();
                    commonResponse.setRawData(basePacket.getParamData());
                    commonResponse.setXmOpCode(basePacket.getXmOpCode());
                    jl18CommandWithResponse.setType(type);
                    jl18CommandWithResponse.setOpCodeSn(basePacket.getOpCodeSn());
                    jl18CommandWithResponse.setStatus(basePacket.getStatus());
                    jl18CommandWithResponse.setResponse(commonResponse);
                    return jl18CommandWithResponse;
                } else {
                    // Without a pending command, a new CommandWithResponse is created that holds
                    // the packet's data as its response.
                    CommonResponse commonResponse = new CommonResponse();
                    commonResponse.setRawData(basePacket.getParamData());
                    commonResponse.setXmOpCode(basePacket.getXmOpCode());
                    CommandWithResponse commandWithResponse = new CommandWithResponse(basePacket.getOpCode(), CommandWithResponse.class.getSimpleName());
                    commandWithResponse.setType(type);
                    commandWithResponse.setOpCodeSn(basePacket.getOpCodeSn());
                    commandWithResponse.setStatus(basePacket.getStatus());
                    commandWithResponse.setResponse(commonResponse);
                    return commandWithResponse;
                }

            }
            case 2: {
                if (command != null) {
                    // For a pending type 2 command only the response is replaced, holding raw data
                    // but no xmOpCode. The command's type, sequence number and status stay as they
                    // were.
                    CommandWithParamAndResponse jl18CommandWithResponse = (CommandWithParamAndResponse) command;
                    CommonResponse commonResponse = new CommonResponse();
                    commonResponse.setRawData(basePacket.getParamData());
                    jl18CommandWithResponse.setResponse(commonResponse);
                    return command;
                } else {
                    BaseParam baseParam = new BaseParam();
                    // A new type 2 command starts with an empty BaseParam. For a type 1 packet the
                    // branch below fills it, so the packet's data counts as the command's
                    // parameter and not as a response.
                    CommandWithParamAndResponse commandWithParamAndResponse = new CommandWithParamAndResponse(basePacket.getOpCode(), CommandWithParamAndResponse.class.getSimpleName(), baseParam);
                    if (basePacket.getType() == 1) {
                        baseParam.setXmOpCode(basePacket.getXmOpCode());
                        baseParam.setParamData(basePacket.getParamData());
                    } else {
                        CommonResponse commonResponse = new CommonResponse();
                        commonResponse.setRawData(basePacket.getParamData());
                        commonResponse.setXmOpCode(basePacket.getXmOpCode());
                        commandWithParamAndResponse.setResponse(commonResponse);
                    }
                    commandWithParamAndResponse.setType(type);
                    commandWithParamAndResponse.setOpCodeSn(basePacket.getOpCodeSn());
                    commandWithParamAndResponse.setStatus(basePacket.getStatus());
                    return commandWithParamAndResponse;
                }
            }
            // Types outside 0 to 3 leave the switch and yield null.
            default:
        }
        return null;
    }

    /**
     * Same type derivation as convertToJLS18ExtendCmd. It differs in two ways: types 2 and 3 build
     * vendor commands keyed by the packet's vendor and product IDs, and each branch logs a
     * warning.
     */
    public static CommandBase convertToVendorExtendCmd(CommandBase command, BasePacket basePacket) {
        int type = 0;
        if (command == null) {
            if(basePacket.getType() == 1){
                if(basePacket.getHasResponse() == 1){
                    if (null != basePacket.getParamData()) {
                        type = 2;
                    } else {
                        type = 3;
                    }
                }else {
                    if (null != basePacket.getParamData()) {
                        type = 1;
                    } else {
                        type = 0;
                    }
                }
            }else {
                if (null != basePacket.getParamData()) {
                    byte[] raw = ProtocolHelper.packSendBasePacket(basePacket);
                    if (raw != null) {
                        XLog.w(TAG, " unknown data ::::::: " + CHexConver.byte2HexStr(raw, raw.length));
                    }
                    return null;
                } else {
                    type = 0;
                }
            }
        } else {
            type = command.getType();
        }
        switch (type) {
            case 0: {
                XLog.w(TAG, " No Param and response extend Cmd Found");
                CommandBase commandBase = new CommandBase(basePacket.getOpCode(), CommandBase.class.getSimpleName());
                commandBase.setType(type);
                commandBase.setOpCodeSn(basePacket.getOpCodeSn());
                commandBase.setStatus(basePacket.getStatus());
                return commandBase;
            }
            case 1: {
                XLog.w(TAG, " Param with no response extend Cmd Found");
                BaseParam baseParam = new BaseParam();
                baseParam.setXmOpCode(basePacket.getXmOpCode());
                baseParam.setParamData(basePacket.getParamData());

                CommandWithParam commandWithParam = new CommandWithParam(basePacket.getOpCode(), CommandWithParam.class.getSimpleName(), baseParam);
                commandWithParam.setType(type);
                commandWithParam.setOpCodeSn(basePacket.getOpCodeSn());
                commandWithParam.setStatus(basePacket.getStatus());
                return commandWithParam;
            }
            case 3: {
                XLog.w(TAG, " No Param with response extend Cmd Found");
                if (command != null) {
                    // The pending command must be a VendorCmdWithResponse. Its response becomes a
                    // VendorCommonResponse carrying the packet's data, xmOpCode, vendor ID and
                    // product ID, and its type, sequence number and status are overwritten.
                    VendorCmdWithResponse jl18CommandWithResponse = (VendorCmdWithResponse) command;
                    VendorCommonResponse commonResponse = new VendorCommonResponse();
                    commonResponse.setRawData(basePacket.getParamData());
                    commonResponse.setXmOpCode(basePacket.getXmOpCode());
                    commonResponse.setVendorID(basePacket.getVendorID());
                    commonResponse.setProductID(basePacket.getProductID());
                    jl18CommandWithResponse.setType(type);
                    jl18CommandWithResponse.setOpCodeSn(basePacket.getOpCodeSn());
                    jl18CommandWithResponse.setStatus(basePacket.getStatus());
                    jl18CommandWithResponse.setResponse(commonResponse);
                    return jl18CommandWithResponse;
                } else {
                    // The new vendor command is built from the packet's custom opcode, vendor ID
                    // and product ID. Unlike the type 0 and 1 branches, the packet's opcode is not
                    // given to its constructor.
                    VendorCommonParam vendorCommonParam = new VendorCommonParam(basePacket.getCustomOpCode(), basePacket.getVendorID(), basePacket.getProductID());
                    VendorCommonResponse commonResponse = new VendorCommonResponse();
                    commonResponse.setRawData(basePacket.getParamData());
                    commonResponse.setXmOpCode(basePacket.getXmOpCode());
                    commonResponse.setVendorID(basePacket.getVendorID());
                    commonResponse.setProductID(basePacket.getProductID());
                    VendorCmdWithResponse vendorCmdWithResponse = new VendorCmdWithResponse(VendorCmdWithResponse.class.getSimpleName(),
                            vendorCommonParam,basePacket.getVendorID(),basePacket.getProductID());
                    vendorCmdWithResponse.setType( type);
                    vendorCmdWithResponse.setOpCodeSn(basePacket.getOpCodeSn());
                    vendorCmdWithResponse.setStatus(basePacket.getStatus());
                    vendorCmdWithResponse.setResponse(commonResponse);
                    return vendorCmdWithResponse;
                }

            }
            case 2: {
                XLog.w(TAG, "convertToVendorExtendCmd: vendor cmd have param response Found");
                if (command != null) {
                    // For a pending vendor command only raw data is set on the new response; its
                    // xmOpCode, vendor ID and product ID stay unset.
                    VendorCmdWithResponse vendorCmdWithResponse = (VendorCmdWithResponse) command;
                    VendorCommonResponse commonResponse = new VendorCommonResponse();
                    commonResponse.setRawData(basePacket.getParamData());
                    vendorCmdWithResponse.setResponse(commonResponse);
                    return command;
                } else {
                    // The anonymous subclass makes getParamData read straight from the packet each
                    // time it is called, instead of from a stored field.
                    VendorCommonParam vendorCommonParam = new VendorCommonParam(basePacket.getCustomOpCode(), basePacket.getVendorID(), basePacket.getProductID()) {
                        @Override
                        public byte[] getParamData() {
                            return basePacket.getParamData();
                        }
                    };
                    VendorCmdWithResponse vendorCmdWithResponse = new VendorCmdWithResponse(VendorCmdWithResponse.class.getSimpleName(),
                            vendorCommonParam,basePacket.getVendorID(),basePacket.getProductID());
                    // For a type 1 packet the xmOpCode and data fill the parameter. For any other
                    // type they become a VendorCommonResponse tagged with the vendor and product
                    // IDs.
                    if (basePacket.getType() == 1) {
                        vendorCommonParam.setXmOpCode(basePacket.getXmOpCode());
                        vendorCommonParam.setParamData(basePacket.getParamData());
                    } else {
                        VendorCommonResponse commonResponse = new VendorCommonResponse();
                        commonResponse.setRawData(basePacket.getParamData());
                        commonResponse.setXmOpCode(basePacket.getXmOpCode());
                        commonResponse.setVendorID(basePacket.getVendorID());
                        commonResponse.setProductID(basePacket.getProductID());
                        vendorCmdWithResponse.setResponse(commonResponse);
                    }
                    vendorCmdWithResponse.setType(type);
                    vendorCmdWithResponse.setOpCodeSn(basePacket.getOpCodeSn());
                    vendorCmdWithResponse.setStatus(basePacket.getStatus());
                    return vendorCmdWithResponse;
                }
            }
            // As above, other types return null.
            default:
        }
        return null;
    }

}
