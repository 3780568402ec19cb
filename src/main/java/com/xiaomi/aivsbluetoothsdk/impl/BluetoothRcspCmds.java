/*
 * Builds protocol command objects for a connected device, routes packets received from that device
 * to the matching handler, and queues outgoing commands, replies and data on the device's send
 * handler. Command creation picks a builder by opcode and, for vendor commands, by the device's
 * vendor and product IDs, and can return null when no builder fits. Incoming packets first pass an
 * authentication check, then split three ways: opcode 241 (vendor extension), opcode 240 (the
 * JLS18 path) or the base handler, which separates type 0 packets from type 1 packets. Handlers
 * update shared flags on BluetoothDeviceInfo, such as update mode and backup mode, and
 * sendCmdAsync reads those flags when opcode 227 is sent. Replies reuse the sequence number of the
 * request they answer, while new commands take one from the device.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdk.constant.Command;
import com.xiaomi.aivsbluetoothsdk.constant.ThirdPartyVendor;
import com.xiaomi.aivsbluetoothsdk.constant.VendorJLS18Cmd;
import com.xiaomi.aivsbluetoothsdk.constant.VendorJieLiCmd;
import com.xiaomi.aivsbluetoothsdk.constant.VendorJieliAnbeiCmd;
import com.xiaomi.aivsbluetoothsdk.constant.VendorOneMoreCmd;
import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdk.protocol.DataInfo;
import com.xiaomi.aivsbluetoothsdk.protocol.ProtocolHelper;
import com.xiaomi.aivsbluetoothsdk.protocol.VendorCommandConstructor;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AsrResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthCheckCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthSendCalcResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.CancelSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.DataCmd;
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
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NlpResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyA2fStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyAppInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyUbootUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyUnboundCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReadLogUploadBlockCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.RebootDeviceCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReportEdrStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetCommunicationWayCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetPhoneVirtualAddrCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.StartSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.StopSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.TtsResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.WakeUpClassicBluetoothCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AsrResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthCheckParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthSendCalcResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.DataParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.DeviceNotifyOpParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.FirmwareUpdateBlockParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.InquireUpdateParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NlpResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyA2fStatusParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyAppInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReadLogUploadBlockParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.RebootDeviceParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReportEdrStatusParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.TtsResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.FirmwareUpdateStatusResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.InquireUpdateResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.DeviceBluetoothNotifyCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.DevicePrivateDataCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.JLS18CmdBase;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.JLS18CmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyClassicBluetoothWakeUpCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyCommunicationWayCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyDeviceEnterUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyPhoneVirtualAddrCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.DevicePrivateDataParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.NotifyCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.NotifyPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

/*
 * ****************************************************
 * Command Mapping Relations (provide mapping to speci
 * fic vendor command):
 *                                RcspCmds
 *                         /          |          \
 *                     VednorA     VednorB     Standard
 *                     /    \
 *               Command A  Command B
 * ****************************************************
 */
public final class BluetoothRcspCmds {

    /**
     * Log tag used for every XLog message written by this class.
     */
    private static final String TAG = "BluetoothRcspCmds";

    /**
     * Engine that owns this instance. Every handler reaches the per-device services through it:
     * authentication, EDR, SPP, the reconnect manager, the voice manager and the Bluetooth base
     * callbacks.
     */
    private BluetoothEngineImpl mEngineImpl;

    /**
     * Only stores the engine. The class keeps no per-device state of its own; all such state lives
     * on the BluetoothDeviceInfo passed into each call.
     */
    public BluetoothRcspCmds(BluetoothEngineImpl engineImpl) {
        mEngineImpl = engineImpl;
    }

    /**
     * Decides whether a base opcode must be built as a JLS18 command instead. Both conditions must
     * hold: ThirdPartyVendor reports the vendor/product pair as S18-compatible, and the opcode is
     * one of 9, 10, 11, 12, 13 or 231. For example, a compatible device with opcode 12 is mapped,
     * while opcode 2 on the same device still builds GetTargetInfoCmd.
     */
    private boolean checkNeedMapS18Cmd(BluetoothDeviceInfo deviceInfo, int opCode) {
        boolean needMap = ThirdPartyVendor.checkS18Compatibility(deviceInfo.getVendorID(),
                deviceInfo.getProductID());
        return needMap && (opCode == 9
                || opCode == 10
                || opCode == 11
                || opCode == 12
                || opCode == 13
                || opCode == 231);
    }

    /**
     * Maps a base opcode to its command class. Opcodes whose command carries data build only when
     * param is non-null and otherwise return null. A few opcodes fill in a default param instead.
     * Unknown opcodes log and return null, so callers must check the result. deviceInfo is read
     * only for opcode 10, and the engine only for opcode 12.
     */
    private CommandBase createBaseProtocolCmd(BluetoothDeviceInfo deviceInfo, int opCode,
            BaseParam param) {
        CommandBase baseCommandBase = null;

        switch (opCode) {
            case 1:
                // The param is cast to the class this opcode expects without a type check. A param
                // of another type therefore throws ClassCastException instead of producing null.
                if (param != null) {
                    baseCommandBase = new DataCmd((DataParam) param);
                }
                break;
            case 2:
                // A null param produces a default query built with -1. A caller-supplied
                // GetTargetInfoParam is used as given.
                if (param == null) {
                    GetTargetInfoParam getTargetInfoParam = new GetTargetInfoParam(-1);
                    baseCommandBase = new GetTargetInfoCmd(getTargetInfoParam);
                } else {
                    baseCommandBase = new GetTargetInfoCmd((GetTargetInfoParam) param);
                }
                break;
            case 3:
                // Without a param, the reboot command carries 0.
                if (param == null) {
                    baseCommandBase = new RebootDeviceCmd(new RebootDeviceParam(0));
                } else {
                    baseCommandBase = new RebootDeviceCmd((RebootDeviceParam) param);
                }
                break;
            case 4:
                if (param != null) {
                    baseCommandBase = new NotifyAppInfoCmd((NotifyAppInfoParam) param);
                }
                break;
            case 6:
                baseCommandBase = new DisconnectClassicBluetoothCmd();
                break;
            case 8:
                if (param != null) {
                    baseCommandBase = new SetTargetInfoCmd((SetTargetInfoParam) param);
                }
                break;
            case 9:
                if (param == null) {
                    GetDeviceRunInfoParam getDeviceRunInfoParam = new GetDeviceRunInfoParam(-1);
                    baseCommandBase = new GetDeviceRunInfoCmd(getDeviceRunInfoParam);
                } else {
                    baseCommandBase = new GetDeviceRunInfoCmd((GetDeviceRunInfoParam) param);
                }
                break;
            case 10:
                // The caller's param is ignored for this opcode; the value comes from the link
                // type. A device not using BLE gives 1 and a BLE device gives 0, so an SPP-linked
                // device sends SetCommunicationWayParam(1).
                int mediateType = !deviceInfo.isUseBleType() ? 1 : 0;
                SetCommunicationWayParam setCommunicationWayParam =
                        new SetCommunicationWayParam(mediateType);
                baseCommandBase = new SetCommunicationWayCmd(setCommunicationWayParam);
                break;
            case 11:
                baseCommandBase = new WakeUpClassicBluetoothCmd();
                break;
            case 12:
                if (param != null) {
                    baseCommandBase = new SetPhoneVirtualAddrCmd((SetPhoneVirtualAddrParam) param);
                } else {
                    // With no param, the phone's virtual address is taken from the Bluetooth base.
                    // If that address is null, the error is only logged and the method returns
                    // null.
                    byte[] phoneAddr = mEngineImpl.getBluetoothBase().getPhoneVirtualAddress();
                    if (phoneAddr != null) {
                        SetPhoneVirtualAddrParam setPhoneVirtualAddrParam =
                                new SetPhoneVirtualAddrParam(phoneAddr);
                        baseCommandBase = new SetPhoneVirtualAddrCmd(setPhoneVirtualAddrParam);
                    } else {
                        XLog.e(TAG, "-notifyPhoneVirtualAddr- error: invalid mPhoneVirtualAddr");
                    }
                }
                break;
            case 15:
                baseCommandBase = new NotifyUnboundCmd();
                break;
            case 16:
                if (param != null) {
                    baseCommandBase = new NotifyA2fStatusCmd((NotifyA2fStatusParam) param);
                }
                break;
            case 49:
                if (param != null) {
                    baseCommandBase = new AsrResultCmd((AsrResultParam) param);
                }
                break;
            case 51:
                if (param != null) {
                    baseCommandBase = new TtsResultCmd((TtsResultParam) param);
                }
                break;
            case 53:
                if (param != null) {
                    baseCommandBase = new NlpResultCmd((NlpResultParam) param);
                }
                break;
            case 80:
                if (param != null) {
                    baseCommandBase = new AuthCheckCmd((AuthCheckParam) param);
                }
                break;
            case 81:
                if (param != null) {
                    baseCommandBase = new AuthSendCalcResultCmd((AuthSendCalcResultParam) param);
                }
                break;
            case 193:
                baseCommandBase = new EnterLogReadingModeCmd();
                break;
            case 194:
                if (param != null) {
                    baseCommandBase = new ReadLogUploadBlockCmd((ReadLogUploadBlockParam) param);
                }
                break;
            case 195:
                baseCommandBase = new ExitLogReadingModeCmd();
                break;
            case 196:
                baseCommandBase = new LogReadingModeToSwitchRoleCmd();
                break;
            case 208:
                baseCommandBase = new StartSpeechCmd();
                break;
            case 209:
                baseCommandBase = new StopSpeechCmd();
                break;
            case 210:
                baseCommandBase = new CancelSpeechCmd();
                break;
            case 225:
                baseCommandBase = new GetUpdateFileOffsetCmd();
                break;
            case 226:
                if (param != null) {
                    baseCommandBase = new InquireUpdateCmd((InquireUpdateParam) param);
                }
                break;
            case 227:
                baseCommandBase = new EnterUpdateModeCmd();
                break;
            case 228:
                baseCommandBase = new ExitUpdateModeCmd();
                break;
            case 229:
                if (param != null) {
                    baseCommandBase = new FirmwareUpdateBlockCmd((FirmwareUpdateBlockParam) param);
                }
                break;
            case 230:
                baseCommandBase = new FirmwareUpdateStatusCmd();
                break;
            case 231:
                baseCommandBase = new NotifyUbootUpdateModeCmd();
                break;
            case 242:
                if (param != null) {
                    baseCommandBase = new SetDeviceConfigCmd((SetDeviceConfigParam) param);
                }
                break;
            case 243:
                if (param != null) {
                    baseCommandBase = new GetDeviceConfigCmd((GetDeviceConfigParam) param);
                }
                break;
            case 244:
                XLog.e(TAG, "createBaseProtocolCmd: app can't send notify command:" + opCode);
                if (param != null) {
                    baseCommandBase = new NotifyDeviceConfigCmd((NotifyDeviceConfigParam) param);
                }
                break;
            default:
                // The opcode is logged in hex; for example, opcode 250 is logged as "fa".
                XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(opCode));
        }
        return baseCommandBase;
    }

    /**
     * Delegates to JieLiRcspCmds.createJLS18Cmd only when the product ID is 13500. Any other
     * product logs a warning and returns null. createVendorCmdByType calls this only for vendor
     * 10007 with product 13500.
     */
    private CommandBase createJLCmd(BluetoothDeviceInfo deviceInfo, int opCode,
            BaseParam param) {
        CommandBase jlCommandBase = null;
        if (deviceInfo.getProductID() != 13500) {
            XLog.w(TAG, "JL invalid productID" + Integer.toHexString(deviceInfo.getProductID())
                    + ".create command failed");
        } else {
            jlCommandBase = JieLiRcspCmds.createJLS18Cmd(opCode, param);
        }
        return jlCommandBase;
    }

    /**
     * Builds the JLS18 counterpart of a base opcode, for devices selected by checkNeedMapS18Cmd.
     * It mirrors createBaseProtocolCmd: opcode 9 defaults its param to -1, opcode 10 derives its
     * value from the link type, opcode 12 falls back to the phone's virtual address, and opcode
     * 231 takes no param. Opcodes without a case log and return null.
     */
    private CommandBase createJLS18Cmd(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        JLS18CmdWithResponse jlS18CmdBase = null;

        switch (opCode) {
            case 9:
                if (param == null) {
                    DevicePrivateDataParam devicePrivateDataParam = new DevicePrivateDataParam(-1);
                    jlS18CmdBase = new DevicePrivateDataCmd(devicePrivateDataParam);
                } else {
                    jlS18CmdBase = new DevicePrivateDataCmd((DevicePrivateDataParam) param);
                }
                break;
            case 10:
                // Same rule as base opcode 10: a device not using BLE gives 1, a BLE device gives
                // 0.
                int mediateType = !deviceInfo.isUseBleType() ? 1 : 0;
                NotifyCommunicationWayParam notifyCommunicationWayParam =
                        new NotifyCommunicationWayParam(mediateType);
                jlS18CmdBase = new NotifyCommunicationWayCmd(notifyCommunicationWayParam);
                break;
            case 11:
                jlS18CmdBase = new NotifyClassicBluetoothWakeUpCmd();
                break;
            case 12:
                if (param != null) {
                    jlS18CmdBase = new NotifyPhoneVirtualAddrCmd(
                            (NotifyPhoneVirtualAddrParam) param);
                } else {
                    // Same fallback as base opcode 12. When the Bluetooth base has no virtual
                    // address, the error is logged and null is returned.
                    byte[] phoneAddr = mEngineImpl.getBluetoothBase().getPhoneVirtualAddress();
                    if (phoneAddr != null) {
                        NotifyPhoneVirtualAddrParam notifyPhoneVirtualAddrParam =
                                new NotifyPhoneVirtualAddrParam(phoneAddr);
                        jlS18CmdBase = new NotifyPhoneVirtualAddrCmd(notifyPhoneVirtualAddrParam);
                    } else {
                        XLog.e(TAG, "-notifyPhoneVirtualAddr- error: invalid mPhoneVirtualAddr");
                    }
                }
                break;
            case 231:
                jlS18CmdBase = new NotifyDeviceEnterUpdateModeCmd();
                break;
            default:
                XLog.e(TAG,
                        "Current not Support create this Jieli Command:" + Integer.toHexString(opCode));
        }
        return jlS18CmdBase;
    }

    /**
     * Delegates to AI2000RcspCmds.createAI2000Cmd only for product 8452. Other products log and
     * return null, which lets createVendorCmdByType fall back to VendorCommandConstructor with
     * vendorType 2.
     */
    private CommandBase createJieLiCmd(BluetoothDeviceInfo deviceInfo,int opCode, BaseParam param) {
        CommandBase jieLiCommandBase = null;
        if (deviceInfo.getProductID() != 8452) {
            XLog.w(TAG, "AI2000 invalid productID:" + Integer.toHexString(deviceInfo
                    .getProductID()) + ".create command failed");
        } else {
            jieLiCommandBase = AI2000RcspCmds.createAI2000Cmd(deviceInfo, opCode, param);
        }
        return jieLiCommandBase;
    }

    /**
     * Accepts only products 20506, 20508 and 20512 and then delegates to
     * OneMoreRcspCmds.createAir2sCmd. Any other product logs and returns null.
     */
    private CommandBase createOneMoreCmd(BluetoothDeviceInfo deviceInfo,int opCode, BaseParam param) {
        CommandBase oneMoreCommandBase = null;
        int productID = deviceInfo.getProductID();
        if (productID != 20506 && productID != 20508 && productID != 20512) {
            XLog.w(TAG, "OneMore invalid productID:" + Integer.toHexString(deviceInfo.getProductID())
                    + ".create command failed");
        } else {
            oneMoreCommandBase = OneMoreRcspCmds.createAir2sCmd(deviceInfo,opCode, param);
        }
        return oneMoreCommandBase;
    }

    /**
     * Builds a vendor-specific command in two stages. In the first stage, the vendor ID (and for
     * vendor 10007 also the product ID) picks a builder in this class and sets vendorType: 2 for
     * vendor 1494, 1 for vendor 23117, 3 for vendor 10007 with product 13503, and 0 otherwise. If
     * the first stage yields null, VendorCommandConstructor.createCmdByVendor is tried with that
     * type and both IDs.
     */
    private CommandBase createVendorCmdByType(BluetoothDeviceInfo deviceInfo,int opCode, BaseParam param) {
        CommandBase commandBase = null;
        int vendorID = deviceInfo.getVendorID();
        // The value stays 0 for vendors without a case and for vendor 10007 products other than
        // 13503. Those devices reach the fallback with type 0.
        int vendorType = 0;
        switch (vendorID) {
            case 1494:
                commandBase = createJieLiCmd(deviceInfo,opCode, param);
                vendorType = 2;
                break;
            case 10007:
                int productID = deviceInfo.getProductID();
                switch (productID) {
                    case 13500:
                        commandBase = createJLCmd(deviceInfo,opCode, param);
                        break;
                    // This product has no builder in this class, so commandBase stays null here.
                    // Every command for vendor 10007 product 13503 therefore comes from
                    // createCmdByVendor(3, vendorID, productID, opCode, param).
                    case 13503:
                        vendorType = 3;
                        break;
                    case 20506:
                    case 20508:
                    case 20512:
                        commandBase = createOneMoreCmd(deviceInfo,opCode, param);
                        break;
                    default:
                        XLog.w(TAG, "invalid productID:" + Integer.toHexString(deviceInfo.getProductID())
                                + ".create command failed");
                }
                break;
            case 23117:
                commandBase = createZiMiCmd(deviceInfo, opCode, param);
                vendorType = 1;
                break;
            default:
        }
        // Also reached when a first-stage builder returned null, for instance for an unlisted
        // product. The fallback then receives the vendorType chosen above.
        if (commandBase == null) {
            XLog.d(TAG, "not find command, try to create by vendor.");
            commandBase = VendorCommandConstructor.createCmdByVendor(vendorType,deviceInfo.getVendorID(),
                    deviceInfo.getProductID(), opCode ,param);
            if (commandBase == null) {
                // Logged only when the fallback also returns null; the caller then receives null.
                XLog.w(TAG, "invalid vendorID:" + Integer.toHexString(deviceInfo
                        .getVendorID()) + ".create command failed");
            }
        }
        return commandBase;
    }

    /**
     * Routes six product IDs to ZiMiRcspCmds.createZiMiNZBT01Cmd. Any other product logs and
     * returns null, after which createVendorCmdByType tries its fallback with vendorType 1.
     */
    private CommandBase createZiMiCmd(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        CommandBase ziMiCommandBase = null;
        switch (deviceInfo.getProductID()) {
            case 44033:
            case 47618:
            case 47619:
            case 47620:
            case 59905:
            case 59906:
                ziMiCommandBase = ZiMiRcspCmds.createZiMiNZBT01Cmd(deviceInfo, opCode, param);
                break;
            default:
                XLog.w(TAG, "ZiMi invalid productID" + Integer.toHexString(deviceInfo.getProductID())
                        + ".create command failed");
        }
        return ziMiCommandBase;
    }

    /**
     * Handles packets whose opcode is neither 240 nor 241. Opcodes missing from
     * Command.getValidCommandList are refused, and opcode 1 is treated as data. Type 0 packets
     * (logged as responses) are handled per opcode to update device flags. Type 1 packets (logged
     * as device commands) are either handled here or passed to the app through onDeviceCommand.
     * Packets of any other type are ignored.
     */
    private void handleBaseCmdReqOrResponse(BluetoothDeviceInfo deviceInfo,
            CommandBase commandBase, BasePacket pack, int opCode) {
        if (!Command.getValidCommandList().contains(opCode)) {
            XLog.w(TAG,"=====parseReceiveUnSupportCmd======::opCode:"
                    + Integer.toHexString(opCode));
            // A device that asked for a reply gets one with status 2 and the packet's sequence
            // number, so it is not left waiting. Packets that want no reply are dropped with only
            // a log entry.
            if (pack.getHasResponse() == 1) {
                CommandBase unKnownCmd =
                        new CommandBase(opCode, "unknownCommand " + Integer.toHexString(opCode));
                unKnownCmd.setOpCodeSn(pack.getOpCodeSn());
                unKnownCmd.setStatus(2);
                sendCommandResponse(deviceInfo, unKnownCmd);
            }
            return;
        }
        // Data packets skip the type split: opcode 1 goes to handleBaseDataCmd whether it is a
        // request or a response.
        if (opCode == 1) {
            handleBaseDataCmd(deviceInfo, pack);
            return;
        }

        switch (pack.getType()) {
            case 0:
                XLog.d(TAG, "=====parseReceiveCmdResponse======::opCode:"
                        + Integer.toHexString(opCode));
                switch (opCode) {
                    // Responses to opcodes 208, 209 and 210 need no action here.
                    case 208:
                    case 209:
                    case 210:
                        break;
                    // The result is read only when the command status is 0 and a response is
                    // attached. Flag 0 sets backup mode 0 and releases the reconnect manager's
                    // wait lock. Flag 3 sets backup mode 1. Any other flag leaves both unchanged.
                    // sendCmdAsync reads this backup mode the next time opcode 227 is sent.
                    case 226: {
                        InquireUpdateCmd inquireUpdateCmd = (InquireUpdateCmd) commandBase;
                        if (inquireUpdateCmd.getStatus() == 0) {
                            InquireUpdateResponse rspParam =
                                    (InquireUpdateResponse) inquireUpdateCmd.getResponse();
                            if (rspParam != null) {
                                if (rspParam.getCanUpdateFlag() == 0) {
                                    deviceInfo.setBackUpMode(0);
                                    XLog.d(TAG, "-releaseWaitingForUpdateLock- >>>> ");
                                    mEngineImpl.getDeviceReConnectManager()
                                            .releaseWaitingForUpdateLock();
                                }
                                if (rspParam.getCanUpdateFlag() == 3) {
                                    deviceInfo.setBackUpMode(1);
                                }
                            }
                        }
                        break;
                    }
                    case 227:
                        // A response with a non-zero status clears the update-mode flag that
                        // sendCmdAsync set when it sent opcode 227, so a later 227 is treated as a
                        // first entry again. A status-0 response keeps the flag.
                        if (((EnterUpdateModeCmd) commandBase).getStatus()
                                != 0 && deviceInfo.getIsUpdateMode()) {
                            deviceInfo.setIsUpdateMode(false);
                        }
                        XLog.d(TAG, "Enter Update Mode Response.");
                        break;
                    case 228:
                        // The exit response clears update mode whatever its status.
                        if (deviceInfo.getIsUpdateMode()) {
                            deviceInfo.setIsUpdateMode(false);
                        }
                        break;
                    case 229:
                        break;
                    case 230: {
                        FirmwareUpdateStatusCmd firmWareCmd = (FirmwareUpdateStatusCmd) commandBase;
                        // A status-0 response whose result is 0 records failed reason 1031 on the
                        // device. Update mode is cleared in every case, including when the cast
                        // response is null.
                        if (firmWareCmd.getStatus() == 0) {
                            FirmwareUpdateStatusResponse rspParam =
                                    (FirmwareUpdateStatusResponse) firmWareCmd.getResponse();
                            if (rspParam != null && rspParam.getResult() == 0) {
                                deviceInfo.setFailedReason(1031);
                            }
                        }
                        if (deviceInfo.getIsUpdateMode()) {
                            deviceInfo.setIsUpdateMode(false);
                        }
                        break;
                    }
                    case 231:
                        // Same handling as the response to JLS18 custom opcode 6; see
                        // handleOtaUbootUpdtMode.
                        handleOtaUbootUpdtMode(deviceInfo, pack);
                        break;
                    case 3:
                        // After a status-0 response to opcode 3, the engine disconnects the device
                        // and update mode is cleared. A non-zero status changes nothing.
                        if (pack.getStatus() == 0) {
                            mEngineImpl.disconnect(deviceInfo.getDeviceExt());
                            if (deviceInfo.getIsUpdateMode()) {
                                deviceInfo.setIsUpdateMode(false);
                            }
                        }
                        break;
                    case 5:
                        XLog.d(TAG, "setMaxCommunicationMtu is Deprecated. ");
                        break;
                    case 15:
                        // Removes the device's virtual address, keyed by its BLE address, from the
                        // Bluetooth base as soon as the response arrives, whatever its status.
                        mEngineImpl.getBluetoothBase().removeDeviceVirtualAddress(deviceInfo.getBleAddress());
                        break;
                    default:
                        XLog.w(TAG,"Receive Command " + Integer.toHexString(opCode)
                                + " response with no process");
                }
                break;
            case 1:
                XLog.d(TAG, "=====parseReceiveCmd======::opCode:"
                        + Integer.toHexString(opCode));
                switch (opCode) {
                    case 7:
                        ReportEdrStatusCmd reportEdrStatusCmd = (ReportEdrStatusCmd) commandBase;
                        // The acknowledgement is sent before any reconnect work, so the device
                        // gets its reply first. The EDR work runs only while the device is flagged
                        // as waiting to reconnect EDR. That flag is cleared before acting, so a
                        // repeated report does not start the work again.
                        reportEdrStatusCmd.setOpCodeSn(pack.getOpCodeSn());
                        if (pack.getHasResponse() == 1) {
                            reportEdrStatusCmd.setStatus(0);
                            sendCommandResponse(deviceInfo, reportEdrStatusCmd);
                        }
                        boolean waitReconnectEdr = deviceInfo.getIsReconnectEdr();
                        if (waitReconnectEdr) {
                            deviceInfo.setIsReconnectEdr(!waitReconnectEdr);
                            BluetoothDevice edrDevice = deviceInfo.getEdrDevice();
                            ReportEdrStatusParam statusParam =
                                    (ReportEdrStatusParam) reportEdrStatusCmd.getParam();
                            // EDR status 0 starts an EDR connection. Status 1 checks the profile
                            // link: type 2 counts as connected, and anything else disconnects the
                            // device and reports error 8200 to the Bluetooth base. With type 2, a
                            // device not using BLE then connects SPP. Other statuses do nothing
                            // beyond clearing the flag.
                            if (statusParam.getEdrStatus() == 0) {
                                XLog.w(TAG, "CMD_F2A_EDR_STATUS --> DISCONNECTED.");
                                mEngineImpl.getBluetoothEdr().startConnectEdrDevice(deviceInfo);
                            } else if (statusParam.getEdrStatus() == 1) {
                                XLog.w(TAG, "CMD_F2A_EDR_STATUS --> CONNECTED.");
                                int type = mEngineImpl.getBluetoothEdr().isConnectedByProfile(edrDevice);
                                if (type != 2) {
                                    mEngineImpl.disconnect(deviceInfo.getDeviceExt());
                                    BaseError error = new BaseError(2, 8200,
                                            "Cannot connect Edr, need to reset device");
                                    mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), error);
                                } else if (!deviceInfo.isUseBleType()) {
                                    mEngineImpl.getBluetoothSpp().connectSppDevice(deviceInfo);
                                }
                            }
                        }
                        break;
                    case 80:
                        // Authentication requests are passed to the auth component with the parsed
                        // command; any reply is left to that component.
                        mEngineImpl.getBluetoothAuth().handleReceiveAuthCheck(deviceInfo, commandBase);
                        break;
                    case 81:
                        mEngineImpl.getBluetoothAuth()
                                .handleReceiveAuthSendCalcResult(deviceInfo, commandBase);
                        break;
                    case 13:
                        DeviceNotifyOpCmd deviceNotifyOpCmd = (DeviceNotifyOpCmd) commandBase;
                        // The acknowledgement is sent first, then the Bluetooth operation carried
                        // in the param is applied. For example, btOp 0 reports power mode 1 to the
                        // Bluetooth base.
                        deviceNotifyOpCmd.setOpCodeSn(pack.getOpCodeSn());
                        if (pack.getHasResponse() == 1) {
                            deviceNotifyOpCmd.setStatus(0);
                            sendCommandResponse(deviceInfo, deviceNotifyOpCmd);
                        }
                        DeviceNotifyOpParam deviceNotifyOpParam = (DeviceNotifyOpParam) deviceNotifyOpCmd.getParam();
                        handleNotifyBtOpCmd(deviceInfo, deviceNotifyOpParam.getBtOp());
                        break;
                    default:
                        XLog.w(TAG,"Handler::opCode:" + Integer.toHexString(opCode) +
                                " to Upper App Process");
                        // Any other valid device command goes unchanged to the app through
                        // onDeviceCommand.
                        mEngineImpl.getBluetoothBase().onDeviceCommand(deviceInfo.getDeviceExt(), commandBase);
                }
                break;
            default:
        }
    }

    /**
     * Splits data packets by their inner opcode. Inner opcode 208 goes to the voice manager as
     * voice data; everything else goes to onDeviceData for the app. Only the param bytes are
     * passed on, not the whole packet.
     */
    private void handleBaseDataCmd(BluetoothDeviceInfo deviceInfo, BasePacket packet) {
        XLog.d(TAG, "packet.getXmOpCode() : " + Integer.toHexString(packet.getXmOpCode()));
        if (packet.getXmOpCode() == 208) {
            mEngineImpl.getVoiceManager().onVoiceDataReceive(packet.getParamData());
        } else {
            mEngineImpl.getBluetoothBase().onDeviceData(deviceInfo.getDeviceExt(), packet.getParamData());
        }
    }

    /**
     * Final step shared by all vendor extension handlers, reached once the custom opcode is on its
     * vendor's list. Responses (type 0) are only logged. Requests (type 1) go to the app through
     * onDeviceCommand. Other types are ignored.
     */
    private void handleCommomVendorExtendCmd(BluetoothDeviceInfo deviceInfo,
            CommandBase commandBase, BasePacket pack, int customOpCode) {
        switch (pack.getType()) {
            case 0:
                XLog.d(TAG, "=====parseReceiveCmdResponse======::customOpCode:"
                        + Integer.toHexString(customOpCode));
                break;
            case 1:
                XLog.d(TAG, "=====parseReceiveCmd======::customOpCode:"
                        + Integer.toHexString(customOpCode));
                XLog.d(TAG, "Handler::customOpCode:" + Integer.toHexString(customOpCode) +
                        " to Upper App Process");
                mEngineImpl.getBluetoothBase().onDeviceCommand(deviceInfo.getDeviceExt(), commandBase);
                break;
            default:
        }
    }

    /**
     * Handles opcode 240 packets, whose first param byte is the custom opcode. A null or empty
     * param is only logged. Unknown custom opcodes are refused with status 2 when a reply is
     * wanted. Known ones split by type: a response with custom opcode 6 runs the update-mode
     * handling, a request with custom opcode 5 applies a Bluetooth operation, and anything else is
     * logged.
     */
    private void handleJLS18Cmd(BluetoothDeviceInfo deviceInfo, CommandBase commandBase,
            BasePacket pack) {
        int type = pack.getType();
        int hasRsp = pack.getHasResponse();
        byte[] paramData = pack.getParamData();
        if (paramData == null || paramData.length <= 0) {
            XLog.e(TAG, "Invalid paramData:" + pack.toString());
        } else {
            XLog.d(TAG, "-handleJLS18Cmd- pack : " + pack.toString());
            int len = paramData.length;
            // For example, param bytes {5, 1} give custom opcode 5.
            int custom = CHexConver.byteToInt(paramData[0]);
            if (!VendorJLS18Cmd.getJLS18CmdList().contains(custom)) {
                XLog.e(TAG,"-handleJLS18Cmd- receive invalid customOpCode : "
                        + Integer.toHexString(custom));
                if (hasRsp == 1) {
                    // The refusal wraps the custom opcode in CustomCommonParam, so the reply
                    // carries the value being rejected.
                    CommandBase unKnownCmd = new JLS18CmdBase("unknownCommand",
                            new CustomCommonParam(custom));
                    unKnownCmd.setOpCodeSn(pack.getOpCodeSn());
                    unKnownCmd.setStatus(2);
                    sendCommandResponse(deviceInfo, unKnownCmd);
                }
                return;
            }
            switch (type) {
                case 0:
                    XLog.d(TAG, "=====parseJieliReceiveCmdResponse======::opCode:"
                            + Integer.toHexString(custom));
                    switch (custom) {
                        case 6:
                            handleOtaUbootUpdtMode(deviceInfo, pack);
                            break;
                        default:
                            XLog.w(TAG, "Receive jieli Command response With No process");
                    }
                    break;
                case 1:
                    XLog.d(TAG, "=====parseJieliReceiveCmd======::opCode:"
                            + Integer.toHexString(custom));
                    switch (custom) {
                        case 5:
                            // A one-byte param has no operation byte and is dropped without a
                            // reply. Continuing the {5, 1} example: btOpCmd is 1, the device gets
                            // status 0 if it asked for a reply, then handleNotifyBtOpCmd(1)
                            // reports power mode 0 and may reconnect EDR.
                            if (len > 1) {
                                int btOpCmd = CHexConver.byteToInt(paramData[1]);
                                DeviceBluetoothNotifyCmd deviceBluetoothNotifyCmd =
                                        new DeviceBluetoothNotifyCmd(btOpCmd);
                                deviceBluetoothNotifyCmd.setOpCodeSn(pack.getOpCodeSn());
                                if (hasRsp == 1) {
                                    deviceBluetoothNotifyCmd.setStatus(0);
                                    sendCommandResponse(deviceInfo, deviceBluetoothNotifyCmd);
                                }
                                handleNotifyBtOpCmd(deviceInfo, btOpCmd);
                            }
                            break;
                        default:
                            XLog.w(TAG, "Receive jieli Command With No process");
                    }
                    break;
                default:
            }
        }
    }

    private void handleJieLiVendorCmd(BluetoothDeviceInfo deviceInfo, CommandBase commandBase,
            BasePacket pack, int opCode) {
        // Vendor 1494 extension packets are handled only for product 8452, via the AI2000 list.
        // Packets from other products are logged and dropped without a reply.
        switch (deviceInfo.getProductID()) {
            case 8452:
                handleJieLi_AI2000Cmd(deviceInfo, commandBase, pack, opCode);
                break;
            default:
                XLog.w(TAG, "OneMore invalid product ID ");
                break;
        }
    }

    private void handleJieLi_AI2000Cmd(BluetoothDeviceInfo deviceInfo, CommandBase commandBase,
            BasePacket pack, int customOpCode) {
        // Checks the custom opcode against VendorJieLiCmd.getAI2000CmdList. An unknown opcode is
        // refused with status 2 and the request's sequence number, and handling stops there. A
        // known opcode goes to handleCommomVendorExtendCmd.
        if (!VendorJieLiCmd.getAI2000CmdList().contains(customOpCode)) {
            XLog.w(TAG, "=====JieLi AI2000 parseReceiveUnSupportCmd======::customOpCode:" +
                    Integer.toHexString(customOpCode));
            if (pack.getHasResponse() == 1) {
                // The reply uses pack.getOpCode(), the outer vendor opcode, not customOpCode. The
                // custom value appears only in the name string.
                CommandBase unKnownCmd =
                        new CommandBase(pack.getOpCode(), "unknownCommand " + Integer
                                .toHexString(customOpCode));
                unKnownCmd.setOpCodeSn(pack.getOpCodeSn());
                unKnownCmd.setStatus(2);
                sendCommandResponse(deviceInfo, unKnownCmd);
            }
            return;
        }
        handleCommomVendorExtendCmd(deviceInfo, commandBase, pack, customOpCode);
    }

    private void handleJieLi_AnbeiCmd(BluetoothDeviceInfo deviceInfo, CommandBase commandBase,
            BasePacket pack, int customOpCode) {
        // Same check as handleJieLi_AI2000Cmd but against VendorJieliAnbeiCmd.getCmdList. Reached
        // for vendor 10007 with product 13503.
        if (!VendorJieliAnbeiCmd.getCmdList().contains(customOpCode)) {
            XLog.w(TAG, "=====JieLi Anbei parseReceiveUnSupportCmd======::customOpCode:" +
                    Integer.toHexString(customOpCode));
            if (pack.getHasResponse() == 1) {
                CommandBase unKnownCmd =
                        new CommandBase(pack.getOpCode(), "unknownCommand " +
                                Integer.toHexString(customOpCode));
                unKnownCmd.setOpCodeSn(pack.getOpCodeSn());
                unKnownCmd.setStatus(2);
                sendCommandResponse(deviceInfo, unKnownCmd);
            }
            return;
        }
        handleCommomVendorExtendCmd(deviceInfo, commandBase, pack, customOpCode);
    }

    /**
     * Applies a Bluetooth operation reported by the device. Value 0 reports power mode 1 to the
     * Bluetooth base. Value 1 reports power mode 0, syncs EDR status from the system, then
     * reconnects EDR if an EDR device is known and A2DP or HFP status is 0. Other values do
     * nothing. The method always returns 0, and callers ignore the result.
     */
    private int handleNotifyBtOpCmd(BluetoothDeviceInfo deviceInfo, int opCmd) {
        switch (opCmd) {
            case 0:
                XLog.i(TAG, "Device enter Low Power Mode.disconnect edr:" + deviceInfo.getAddress());
                mEngineImpl.getBluetoothBase().onPowerMode(deviceInfo.getDeviceExt(), 1);
                break;
            case 1:
                XLog.i(TAG, "Device exit Low Power Mode:" + deviceInfo.getAddress());
                mEngineImpl.getBluetoothBase().onPowerMode(deviceInfo.getDeviceExt(), 0);
                // The sync runs before the check below, so the A2DP and HFP statuses tested next
                // reflect the system state.
                mEngineImpl.getBluetoothEdr().syncSystemEdrStatus(deviceInfo);
                if (deviceInfo.getEdrDevice() != null
                        && (deviceInfo.getA2dpStatus() == 0
                        || deviceInfo.getHfpStatus() == 0)) {
                    mEngineImpl.connectEdrDevice(deviceInfo.getDeviceExt());
                }
                break;
            default:
        }
        return 0;
    }

    private void handleOneMoreVendorCmd(BluetoothDeviceInfo deviceInfo, CommandBase commandBase,
            BasePacket pack, int opCode) {
        // Vendor 10007 extension packets are split by product. Products 20506, 20508 and 20512 use
        // the Air2s list, 13503 the Anbei list and 8452 the AI2000 list. Packets from other
        // products are logged and dropped without a reply.
        switch (deviceInfo.getProductID()) {
            case 20506:
            case 20508:
            case 20512:
                handleOneMore_Air2sCmd(deviceInfo,commandBase, pack, opCode);
                break;
            case 13503:
                handleJieLi_AnbeiCmd(deviceInfo,commandBase, pack, opCode);
                break;
            case 8452:
                handleJieLi_AI2000Cmd(deviceInfo,commandBase, pack, opCode);
                break;
            default:
                XLog.w(TAG, "OneMore invalid product ID ");
                break;
        }
    }

    private void handleOneMore_Air2sCmd(BluetoothDeviceInfo deviceInfo, CommandBase commandBase,
            BasePacket pack, int customOpCode) {
        // Same pattern as the other vendor checks, against VendorOneMoreCmd.getOneMoreCmdList.
        // Unknown custom opcodes get a status 2 reply if one was asked for.
        if (!VendorOneMoreCmd.getOneMoreCmdList().contains(customOpCode)) {
            XLog.w(TAG, "=====OneMore_Air2s parseReceiveUnSupportCmd======::customOpCode:" +
                    Integer.toHexString(customOpCode));
            if (pack.getHasResponse() == 1) {
                CommandBase unKnownCmd =
                        new CommandBase(pack.getOpCode(), "unknownCommand " +
                                Integer.toHexString(customOpCode));
                unKnownCmd.setOpCodeSn(pack.getOpCodeSn());
                unKnownCmd.setStatus(2);
                sendCommandResponse(deviceInfo, unKnownCmd);
            }
            return;
        }
        handleCommomVendorExtendCmd(deviceInfo, commandBase, pack, customOpCode);
    }

    /**
     * Runs on the device's answer to the update-mode switch. Status 0 marks the device as waiting
     * for update, registers it with the reconnect manager, then drops the current link. A BLE
     * device gets a delayed reconnect task with 5000. A device not using BLE has EDR disconnected,
     * or SPP disconnected as a fallback. Any other status calls failedToUpdate. The method always
     * returns 0.
     */
    private int handleOtaUbootUpdtMode(BluetoothDeviceInfo deviceInfo, BasePacket pack) {
        if (pack.getStatus() == 0) {
            deviceInfo.setIsWaitingForUpdate(true);
            mEngineImpl.getDeviceReConnectManager().setReconnectDevice(deviceInfo);
            BluetoothDevice edrDevice = deviceInfo.getEdrDevice();
            XLog.d(TAG, "-disconnect- mEdrDevice : " + deviceInfo.getName() + ", CommWay : " + (deviceInfo.isUseBleType() ? "ble" : "spp"));
            if (!deviceInfo.isUseBleType()) {
                if (edrDevice != null) {
                    boolean isConnectEdr = false;
                    int type = mEngineImpl.getBluetoothEdr().isConnectedByProfile(edrDevice);
                    // Profile type 2 counts as connected, matching the check in the EDR status
                    // handler.
                    if (type == 2) {
                        isConnectEdr = true;
                    }
                    XLog.i(TAG, "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- isConnectEdr : " + isConnectEdr);
                    if (isConnectEdr) {
                        boolean disconnectEdrRet = mEngineImpl.getBluetoothEdr().disconnectEdrDevice(edrDevice);
                        XLog.i(TAG, "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectEdrRet : " + disconnectEdrRet);
                        // If the EDR disconnect reports failure, SPP is dropped instead when its
                        // status is 2 or 4, so the link still goes down.
                        if (!disconnectEdrRet) {
                            if (deviceInfo.getSppStatus() == 2
                                    || deviceInfo.getSppStatus() == 4) {
                                XLog.i(TAG, "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectSppDevice due to disconnectEdrRet failed..");
                                mEngineImpl.getBluetoothSpp().disconnectSppDevice(deviceInfo);
                            }
                        }
                    } else {
                        // When EDR is not connected, nothing is disconnected. The reconnect
                        // manager checks reconnection if HFP or A2DP status is 0.
                        if (deviceInfo.getHfpStatus() == 0
                                || deviceInfo.getA2dpStatus() == 0) {
                            mEngineImpl.getDeviceReConnectManager().checkNeedReConnect(deviceInfo, 0, 0);
                        }
                    }
                } else {
                    // With no EDR device known, only an SPP link in status 2 or 4 is dropped.
                    if (deviceInfo.getSppStatus() == 2 || deviceInfo.getSppStatus() == 4) {
                        XLog.i(TAG, "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectSppDevice due to mEdrDevice null ");
                        mEngineImpl.getBluetoothSpp().disconnectSppDevice(deviceInfo);
                    }
                }
            } else {
                mEngineImpl.getDeviceReConnectManager().postDelayReconnectTask(5000);
            }
        } else {
            XLog.w(TAG, "CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE -Error- ");
            mEngineImpl.getDeviceReConnectManager().failedToUpdate();
        }
        return 0;
    }

    private void handleVendorExtendCmd(BluetoothDeviceInfo deviceInfo, CommandBase commandBase,
            BasePacket pack) {
        // The command is cast to VendorCmdWithResponse without a check, so for opcode 241 the
        // parser must have produced that type. The custom opcode read from its param then goes to
        // the handler for vendor 1494, 10007 or 23117. Packets from other vendors are logged and
        // dropped without a reply.
        VendorCmdWithResponse vendorCmdWithResponse = (VendorCmdWithResponse) commandBase;
        int opCode = vendorCmdWithResponse.getParam().getCustomOp();
        switch (deviceInfo.getVendorID()) {
            case 1494:
                handleJieLiVendorCmd(deviceInfo, commandBase, pack, opCode);
                break;
            case 10007:
                handleOneMoreVendorCmd(deviceInfo, commandBase, pack, opCode);
                break;
            case 23117:
                handleZiMiVendorCmd(deviceInfo, commandBase, pack, opCode);
                break;
            default:
                XLog.w(TAG, "invalid vendor ID " + Integer.toHexString(deviceInfo.getVendorID()));
        }
    }

    private void handleZiMiVendorCmd(BluetoothDeviceInfo deviceInfo, CommandBase commandBase,
            BasePacket pack, int opCode) {
        // Only products 44033, 47620, 59905 and 59906 reach the NZBT01 check. Packets from other
        // products are logged and dropped without a reply.
        switch (deviceInfo.getProductID()) {
            case 44033:
            case 47620:
            case 59905:
            case 59906:
                handleZiMi_NZBT01Cmd(deviceInfo, commandBase, pack, opCode);
                break;
            default:
                XLog.w(TAG, "ZiMi invalid vendor ID");
        }
    }

    private void handleZiMi_NZBT01Cmd(BluetoothDeviceInfo mBluetoothDeviceInfo,
                                     CommandBase commandBase, BasePacket pack, int customOpCode) {
        // Same unknown/known split as the other vendor checks, against
        // VendorZiMiCmd.getZiMiNZBT01CmdList, written as if/else instead of an early return.
        if (!VendorZiMiCmd.getZiMiNZBT01CmdList().contains(customOpCode)) {
            XLog.w(TAG, "=====ZiMi_NZBT01 parseReceiveUnSupportCmd======::customOpCode:"
                + Integer.toHexString(customOpCode));
            if (pack.getHasResponse() == 1) {
                CommandBase unKnownCmd =
                    new CommandBase(pack.getOpCode(), "unknownCommand "
                        + Integer.toHexString(customOpCode));
                unKnownCmd.setOpCodeSn(pack.getOpCodeSn());
                unKnownCmd.setStatus(2);
                this.sendCommandResponse(mBluetoothDeviceInfo, unKnownCmd);
            }

        } else {
            this.handleCommomVendorExtendCmd(mBluetoothDeviceInfo, commandBase, pack, customOpCode);
        }
    }

    private void setCommandTargetApp(CommandBase commandBase) {
        // Tags the command with the target app found from the engine's package name. Each send
        // method here calls this before converting the command to a packet.
        commandBase.setTargetApp(BasePacket.findTargetAppByPackageName(mEngineImpl.getPackageName()));
    }

    /**
     * create CommandBase with opCode and param. NOTE:this method is used for mapping command, the
     * result of mapping may be null, so you need test the result NonNull.
     *
     * @param deviceInfo DeviceInfo instance to match current vendorID.
     * @param opCode opcode
     * @param param param of commandBase needed
     * @return CommandBase instance or null, if the opCode is invalid
     */
    public CommandBase createCmdByType(BluetoothDeviceInfo deviceInfo, int opCode,
            BaseParam param) {
        // For compatible devices, opcodes 9 to 13 and 231 take the JLS18 form; every other case
        // builds the base protocol command. The same opcode can therefore produce different
        // command classes on different devices.
        boolean needMap = checkNeedMapS18Cmd(deviceInfo, opCode);
        if (needMap) {
            return createJLS18Cmd(deviceInfo, opCode, param);
        } else {
            return createBaseProtocolCmd(deviceInfo, opCode, param);
        }
    }

    /**
     * Dispatch a received packet to the matching command handler.
     *
     * @param deviceInfo DeviceInfo instance to match current vendorID.
     * @param commandBase CommandBase instance parsed from the packet.
     * @param pack BasePacket instance of current handling.
     */
    public void proccessCommandInSdk(BluetoothDeviceInfo deviceInfo, CommandBase commandBase,
            BasePacket pack) {
        // A null packet is rejected first because every later step reads it.
        if (pack == null) {
            XLog.e(TAG, "proccessCommandInSdk Wrong param");
            return;
        }
        // Packets from a device that has not passed authentication are dropped without a reply.
        // The opcode is passed to isDeviceCertified, so whether a packet passes may depend on it.
        if (!mEngineImpl.getBluetoothAuth().isDeviceCertified(deviceInfo, pack.getOpCode())) {
            XLog.e(TAG, "device not auth, skip command process.");
            return;
        }
        int opCode = pack.getOpCode();
        // Opcodes 241 and 240 carry a custom opcode inside the payload; every other opcode belongs
        // to the base protocol.
        switch (opCode) {
            case 241:
                handleVendorExtendCmd(deviceInfo, commandBase, pack);
                break;
            case 240:
                handleJLS18Cmd(deviceInfo, commandBase, pack);
                break;
            default:
                handleBaseCmdReqOrResponse(deviceInfo, commandBase, pack, opCode);
        }
    }

    /**
     * Send Command to Device
     * NOTE:use the SDK Self defined Callback
     *
     * @param deviceInfo DeviceInfo instance to match current vendorID.
     * @param commandBase CommandBase instance which will be send into.
     * @param timeoutMsg timeout param for this command.
     * @param callback callback for this command.
     */
    public void sendCmdAsync(BluetoothDeviceInfo deviceInfo, CommandBase commandBase,
            int timeoutMsg, CommandCallback callback) {
        // The command is refused when the command or device is null or the device is not
        // certified. Error 12290 then goes only to the callback, with the opcode if a command
        // exists and a null device if deviceInfo is null. With no callback, the failure is only
        // logged.
        if (commandBase == null || deviceInfo == null ||
                !mEngineImpl.getBluetoothAuth().checkDeviceIsCertify(deviceInfo)) {
            XLog.e(TAG,"-sendCmdAsync- send command failed");
            if (callback != null) {
                BaseError error = new BaseError(3, 12290, "send command failed.");
                if (commandBase != null) {
                    error.setOpCode(commandBase.getOpCode());
                }
                callback.onErrCode((deviceInfo == null ? null : deviceInfo.getDeviceExt()), error);
            }
            return;
        }
        int opCode = commandBase.getOpCode();
        // The first opcode 227 while not in update mode sets update mode. With backup mode 0, the
        // command is not sent here: the device is marked waiting and the reconnect manager takes
        // over the command, timeout and callback. With backup mode 1, or when update mode is
        // already set, the command is sent normally. For example, after a 226 response with flag
        // 3, backup mode is 1, so 227 goes straight to the queue.
        if (opCode == 227) {
            XLog.w(TAG, "isEnterUpdateMode : " + deviceInfo.getIsUpdateMode() +
                    ", dualBackupFlag : " + deviceInfo.getBackUpMode());
            if (!deviceInfo.getIsUpdateMode()) {
                deviceInfo.setIsUpdateMode(true);
                if (deviceInfo.getBackUpMode() == 0) {
                    deviceInfo.setIsWaitingForUpdate(true);
                    mEngineImpl.getDeviceReConnectManager()
                            .startReconnect(deviceInfo, commandBase, timeoutMsg, callback);
                    return;
                }
            }
        }
        // A new command takes its sequence number from the device, unlike replies in
        // sendCommandResponse, which keep the request's number.
        commandBase.setOpCodeSn(deviceInfo.getSequenceNo());
        setCommandTargetApp(commandBase);
        // The second argument is 1 here and in sendData, and 0 in sendCommandResponse. A null
        // result means the command could not be converted.
        BasePacket basePacket = ProtocolHelper
                .convert2BasePacket(commandBase, 1);
        if (basePacket != null) {
            DataInfo dataInfo = new DataInfo();
            dataInfo.setType(0);
            dataInfo.setBasePacket(basePacket);
            dataInfo.setTimeoutMs(timeoutMsg);
            dataInfo.setCallback(callback);
            // The per-device DataHandler is created on first use and stored on the device, so
            // later sends from any method here share it.
            DataHandler dataHandler = deviceInfo.getSendDataHandler();
            if (dataHandler == null) {
                dataHandler = new DataHandler(mEngineImpl, deviceInfo);
                deviceInfo.setSendDataHandler(dataHandler);
            }
            dataHandler.addRecvData(dataInfo);
        } else {
            XLog.e(TAG, "-sendCmdAsync- ConvertCommand " + commandBase.toString()
                    + "to sendPacket error.Param error...");
            // A conversion failure is reported as error 4097 to the Bluetooth base, not to the
            // callback, so the callback receives no call on this path.
            BaseError error = new BaseError(3, 4097, "parameter error..");
            error.setOpCode(commandBase.getOpCode());
            mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), error);
        }
    }

    /**
     * Send Command Response to Device
     *
     * @param deviceInfo DeviceInfo instance to match current vendorID.
     * @param commandBase CommandBase instance which will send to device.
     */
    public void sendCommandResponse(BluetoothDeviceInfo deviceInfo, CommandBase commandBase) {
        // Unlike sendCmdAsync, this method sets no sequence number: the reply keeps the one the
        // handler copied from the request. Failures here go to onError instead of a callback.
        if (commandBase == null || deviceInfo == null || !mEngineImpl.getBluetoothAuth()
                .checkDeviceIsCertify(deviceInfo)) {
            XLog.e(TAG,
                    "-sendCmdResponse- Current DeviceStatus not support sendData or Invalid Command");
            BaseError error = new BaseError(3, 12290, "send command failed.");
            if (commandBase != null) {
                error.setOpCode(commandBase.getOpCode());
            }
            mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), error);
            return;
        }
        setCommandTargetApp(commandBase);
        BasePacket basePacket =
                ProtocolHelper.convert2BasePacket(commandBase, 0);
        if (basePacket != null) {
            XLog.d(TAG, "-sendCmdResponse- type " + commandBase.getType() + " opCode:"
                    + Integer.toHexString(commandBase.getOpCode()) + " status " + commandBase
                    .getStatus());
            // The DataInfo carries no type, timeout or callback, because no answer is expected to
            // a reply.
            DataInfo dataInfo = new DataInfo();
            dataInfo.setBasePacket(basePacket);
            DataHandler dataHandler = deviceInfo.getSendDataHandler();
            if (dataHandler == null) {
                dataHandler = new DataHandler(mEngineImpl, deviceInfo);
                deviceInfo.setSendDataHandler(dataHandler);
            }
            dataHandler.addRecvData(dataInfo);
        } else {
            XLog.e(TAG, "-sendCmdResponse- ConvertCommand " + commandBase.toString()
                    + "to sendPacket error.Param error...");
            // Reply conversion failures are reported as 12293, not the 4097 used by sendCmdAsync.
            BaseError error = new BaseError(3, 12293, "command format is error..");
            error.setOpCode(commandBase.getOpCode());
            mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), error);
        }
    }

    /**
     * Send Data to Device
     *
     * @param deviceInfo DeviceInfo instance to match current vendorID.
     * @param commandBase CommandBase instance which will be send into.
     */
    public void sendData(BluetoothDeviceInfo deviceInfo, CommandBase commandBase) {
        // Works like sendCmdAsync but without a timeout or callback and without the opcode 227
        // handling. Every failure goes to the Bluetooth base's onError.
        if (commandBase == null || deviceInfo == null || !mEngineImpl.getBluetoothAuth()
                        .checkDeviceIsCertify(deviceInfo)) {
            BaseError error = new BaseError(3, 12290, "send command failed.");
            if (commandBase != null) {
                error.setOpCode(commandBase.getOpCode());
            }
            mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), error);
            return;
        }
        // Like a new command, the data takes a fresh sequence number from the device.
        commandBase.setOpCodeSn(deviceInfo.getSequenceNo());
        setCommandTargetApp(commandBase);
        BasePacket basePacket =
                ProtocolHelper.convert2BasePacket(commandBase, 1);
        if (basePacket != null) {
            DataInfo dataInfo = new DataInfo();
            dataInfo.setType(0);
            dataInfo.setBasePacket(basePacket);
            // Shares the same lazily created per-device DataHandler as the other send methods.
            DataHandler dataHandler = deviceInfo.getSendDataHandler();
            if (dataHandler == null) {
                dataHandler = new DataHandler(mEngineImpl, deviceInfo);
                deviceInfo.setSendDataHandler(dataHandler);
            }
            dataHandler.addRecvData(dataInfo);
        } else {
            XLog.e(TAG, "-sendData- ConvertCommand " + commandBase.toString()
                    + "to sendPacket error.Param error...");
            BaseError error = new BaseError(3, 12293, "command format is error..");
            error.setOpCode(commandBase.getOpCode());
            mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), error);
        }
    }

    /**
     * create CommandBase with opCode and param by vendor id. NOTE:this method is used for mapping
     * command, the result of mapping may be null, so you need test the result NonNull.
     *
     * @param deviceInfo DeviceInfo instance to match current vendorID.
     * @param opCode opCode
     * @param isVendor vendor cmd or not
     * @param param param of commandBase needed
     * @return CommandBase instance or null if opCode is invalid.
     */
    public CommandBase createCmdByType(BluetoothDeviceInfo deviceInfo, int opCode, boolean isVendor,
            BaseParam param) {
        // When isVendor is true, the command is built through createVendorCmdByType using the
        // vendor and product IDs. When false, the base or JLS18 mapping of the three-argument
        // overload is used.
        return isVendor ? createVendorCmdByType(deviceInfo, opCode, param) : createCmdByType(
                deviceInfo, opCode, param);
    }

    /**
     * Send Command to Device
     * NOTE:use the API Defined Callback
     *
     * @param deviceInfo DeviceInfo instance to match current vendorID.
     * @param commandBase CommandBase instance which will be send into.
     * @param timeoutMsg timeout param for this command.
     * @param callback callback for this command.
     * @param sendAndReceiverTools API defined sendAndReceiver Tools for this deviceInfo.
     */
    public void sendCmdAsync(BluetoothDeviceInfo deviceInfo, CommandBase commandBase,
            int timeoutMsg, CommandCallback callback,
            CommonUtil.sendAndReceiverTools sendAndReceiverTools) {
        // Same validation as the other overload; error 12290 goes only to the callback.
        if (commandBase == null || deviceInfo == null ||
                !mEngineImpl.getBluetoothAuth().checkDeviceIsCertify(deviceInfo)) {
            XLog.e(TAG,"-sendCmdAsync- send command failed");
            if (callback != null) {
                BaseError error = new BaseError(3, 12290, "send command failed.");
                if (commandBase != null) {
                    error.setOpCode(commandBase.getOpCode());
                }
                callback.onErrCode((deviceInfo == null ? null : deviceInfo.getDeviceExt()), error);
            }
            return;
        }
        int opCode = commandBase.getOpCode();
        // Same opcode 227 handling as the other overload. When the send is deferred, the reconnect
        // manager receives the command, timeout and callback but not sendAndReceiverTools.
        if (opCode == 227) {
            XLog.w(TAG, "isEnterUpdateMode : " + deviceInfo.getIsUpdateMode() +
                    ", dualBackupFlag : " + deviceInfo.getBackUpMode());
            if (!deviceInfo.getIsUpdateMode()) {
                deviceInfo.setIsUpdateMode(true);
                if (deviceInfo.getBackUpMode() == 0) {
                    deviceInfo.setIsWaitingForUpdate(true);
                    mEngineImpl.getDeviceReConnectManager()
                            .startReconnect(deviceInfo, commandBase, timeoutMsg, callback);
                    return;
                }
            }
        }
        commandBase.setOpCodeSn(deviceInfo.getSequenceNo());
        setCommandTargetApp(commandBase);
        BasePacket basePacket = ProtocolHelper
                .convert2BasePacket(commandBase, 1);
        if (basePacket != null) {
            // This overload packs the bytes itself and writes them through sendAndReceiverTools
            // instead of queueing them with addRecvData. The DataHandler only records the
            // DataInfo, with its timeout and callback, through setSendDataFlag.
            byte[] packet = ProtocolHelper.packSendBasePacket(basePacket);
            DataInfo dataInfo = new DataInfo();
            dataInfo.setType(0);
            dataInfo.setBasePacket(basePacket);
            dataInfo.setTimeoutMs(timeoutMsg);
            dataInfo.setCallback(callback);
            DataHandler dataHandler = deviceInfo.getSendDataHandler();
            if (dataHandler == null) {
                dataHandler = new DataHandler(mEngineImpl, deviceInfo);
                deviceInfo.setSendDataHandler(dataHandler);
            }
            // Channel type 0 sends to the BLE device; any other value sends to the EDR device.
            BluetoothDevice device =
                    deviceInfo.getChannelType() == 0 ? deviceInfo.getBleDevice()
                            : deviceInfo.getEdrDevice();
            dataHandler.setSendDataFlag(dataInfo);
            sendAndReceiverTools.sendData(device, packet, 1);
        } else {
            XLog.e(TAG, "-sendCmdAsync- ConvertCommand " + commandBase.toString()
                    + "to sendPacket error.Param error...");
            // As in the other overload, a conversion failure goes to the Bluetooth base as 4097,
            // and the callback receives no call.
            BaseError error = new BaseError(3, 4097, "parameter error..");
            error.setOpCode(commandBase.getOpCode());
            mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), error);
        }
    }
}
