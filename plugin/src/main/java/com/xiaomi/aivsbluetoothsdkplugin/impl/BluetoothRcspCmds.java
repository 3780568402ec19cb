/*
 * Dispatches packets received from a connected Bluetooth device and builds, queues or writes the
 * commands sent back to it. proccessCommandInSdk first checks that the device is certified, then
 * routes on opcode: 240 goes to a sub-protocol keyed by the first payload byte, 241 goes to vendor
 * handlers chosen by vendor and product ID, and everything else goes to the base request/response
 * handler. The outgoing paths check certification, stamp the target app, convert the command to a
 * BasePacket and hand it to the device's DataHandler. Response handlers write update-mode flags on
 * BluetoothDeviceInfo, and sendCmdAsync reads those flags before sending opcode 227.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.xiaomi.aivsbluetoothsdkplugin.constant.Command;
import com.xiaomi.aivsbluetoothsdkplugin.constant.ThirdPartyVendor;
import com.xiaomi.aivsbluetoothsdkplugin.constant.VendorJLS18Cmd;
import com.xiaomi.aivsbluetoothsdkplugin.constant.VendorJieLiCmd;
import com.xiaomi.aivsbluetoothsdkplugin.constant.VendorJieliAnbeiCmd;
import com.xiaomi.aivsbluetoothsdkplugin.constant.VendorOneMoreCmd;
import com.xiaomi.aivsbluetoothsdkplugin.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataInfo;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.ProtocolHelper;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.VendorCommandConstructor;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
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
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.SetCommunicationWayCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.SetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.SetPhoneVirtualAddrCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.SetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.StartSpeechCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.StopSpeechCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.TtsResultCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command.WakeUpClassicBluetoothCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AsrResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AuthCheckParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.AuthSendCalcResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.DataParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.FirmwareUpdateBlockParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.InquireUpdateParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NlpResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyA2fStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyAppInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReadLogUploadBlockParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.RebootDeviceParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReportEdrStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.TtsResultParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.FirmwareUpdateStatusResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.InquireUpdateResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.DeviceBluetoothNotifyCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.DevicePrivateDataCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.JLS18CmdBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.NotifyClassicBluetoothWakeUpCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.NotifyCommunicationWayCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.NotifyDeviceEnterUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.NotifyPhoneVirtualAddrCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.DevicePrivateDataParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.NotifyCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.NotifyPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

public final class BluetoothRcspCmds {
    private static final String TAG = "BluetoothRcspCmds";
    /**
     * Engine that supplies every collaborator used here: auth, base callbacks, EDR, SPP, voice and
     * reconnect managers, and the package name. Every method reaches them through this one
     * reference, so this class keeps no other state. Per-device state lives on
     * BluetoothDeviceInfo.
     */
    private BluetoothEngineImpl mEngineImpl;
    public BluetoothRcspCmds(BluetoothEngineImpl engineImpl) {
        mEngineImpl = engineImpl;
    }

    /**
     * Entry point for each parsed incoming packet together with the CommandBase already built from
     * it. A null packet is logged and dropped. The certification check runs before the opcode is
     * read, so a device that is not certified for this opcode gets no reply of any kind, not even
     * the status-2 reply used for unknown opcodes.
     */
    public void proccessCommandInSdk(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket basePacket) {
        if (basePacket == null) {
            XLog.e(TAG, "proccessCommandInSdk Wrong param");
            return;
        }
        // Certification here is asked per opcode through isDeviceCertified. The send paths below
        // use checkDeviceIsCertify instead, which takes no opcode.
        if (!mEngineImpl.getBluetoothAuth().isDeviceCertified(deviceInfo, basePacket.getOpCode())) {
            XLog.e(TAG, "device not auth, skip command process.");
            return;
        }
        int opCode = basePacket.getOpCode();
        // Opcodes 240 and 241 are envelopes whose real command sits in the payload or the vendor
        // param. Every other value is treated as a base-protocol opcode and is checked against
        // Command.getValidCommandList.
        switch (opCode) {
            case 240:
                handleJLS18Cmd(deviceInfo, command, basePacket);
                break;

            case 241:
                handleVendorExtendCmd(deviceInfo, command, basePacket);
                break;
            default:
                handleBaseCmdReqOrResponse(deviceInfo, command, basePacket, opCode);
        }
    }

    /**
     * Handles base-protocol packets. Unsupported opcodes are rejected first and opcode 1 is split
     * off as data. Everything else branches on packet type: 0 is a response to something this side
     * sent, and 1 is a request from the device. The command argument is cast to a concrete class
     * per opcode, so the caller must have built the matching class for that opcode or a
     * ClassCastException follows.
     */
    private void handleBaseCmdReqOrResponse(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket basePacket, int opCode) {
        // An opcode outside the valid list gets a fresh CommandBase reply with status 2 and the
        // request's sequence number. It is sent only when the packet asks for a response
        // (hasResponse == 1), and the packet is otherwise dropped.
        if (!Command.getValidCommandList().contains(opCode)) {
            XLog.w(TAG, "=====parseReceiveUnSupportCmd======::opCode:" + Integer.toHexString(opCode));
            if (1 == basePacket.getHasResponse()) {
                CommandBase cmdRespBase = new CommandBase(opCode, "unknownCommand " + Integer.toHexString(opCode));
                cmdRespBase.setOpCodeSn(basePacket.getOpCodeSn());
                cmdRespBase.setStatus(2);
                sendCommandResponse(deviceInfo, cmdRespBase);
            }
            return;
        }
        // data packets are dispatched separately
        if (opCode == 1) {
            handleBaseDataCmd(deviceInfo, basePacket);
            return;
        }
        // Packet types other than 0 and 1 fall to the empty default and are ignored.
        int packetType = basePacket.getType();
        switch (packetType) {
            case 0: // receive the response packet
                XLog.d(TAG, "=====parseReceiveCmdResponse======::opCode:" + Integer.toHexString(opCode));
                switch (opCode) {
                    case 3:
                        // Opcode 3 is what createBaseProtocolCmd builds as RebootDeviceCmd. A
                        // successful response disconnects the device and clears the update-mode
                        // flag, so a later opcode 227 send will go through the update-mode setup
                        // in sendCmdAsync again.
                        if (basePacket.getStatus() == 0){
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
                        // 清除设备的虚拟地址
                        mEngineImpl.getBluetoothBase().removeDeviceVirtualAddress(deviceInfo.getBleAddress());
                        break;

                    case 208:
                    case 209:
                    case 210:
                        // Opcodes 208, 209 and 210 are built by createBaseProtocolCmd as Start,
                        // Stop and Cancel speech commands. Their responses go to the voice manager
                        // as raw packets.
                        mEngineImpl.getVoiceManager().parseVoiceCmd(deviceInfo, basePacket);
                        break;

                    case 226:
                        InquireUpdateCmd icmd = (InquireUpdateCmd) command;
                        // Response to InquireUpdateCmd. Nothing changes unless the command status
                        // is 0 and a response object exists.
                        if (icmd.getStatus() == 0) {
                            InquireUpdateResponse iresp = icmd.getResponse();
                            if (null != iresp) {
                                // The flag decides the backup mode that sendCmdAsync later reads
                                // for opcode 227. Flag 0 sets backup mode 0 and releases the
                                // reconnect manager's update lock. Flag 3 sets backup mode 1. Any
                                // other flag leaves the previous backup mode in place. For
                                // example, after a flag-3 response a later 227 send goes out at
                                // once, while after flag 0 the first 227 send is parked with
                                // startReconnect.
                                if (0 == iresp.getCanUpdateFlag()) {
                                    deviceInfo.setBackUpMode(0);
                                    XLog.d(TAG, "-releaseWaitingForUpdateLock- >>>> ");
                                    mEngineImpl.getDeviceReConnectManager().releaseWaitingForUpdateLock();
                                }
                                if (3 == iresp.getCanUpdateFlag()) {
                                    deviceInfo.setBackUpMode(1);
                                }
                            }
                        }
                        break;

                    case 227:
                        // A failed enter-update-mode response clears the flag that sendCmdAsync
                        // set when the command was sent, so the next 227 attempt goes through the
                        // update-mode setup again.
                        if (((EnterUpdateModeCmd) command).getStatus() != 0
                            && deviceInfo.getIsUpdateMode()) {
                            deviceInfo.setIsUpdateMode(false);
                        }
                        XLog.d(TAG, "Enter Update Mode Response.");
                        break;

                    case 228:
                        // Any response to opcode 228, which createBaseProtocolCmd builds as
                        // ExitUpdateModeCmd, clears update mode whatever its status.
                        if (deviceInfo.getIsUpdateMode()) {
                            deviceInfo.setIsUpdateMode(false);
                        }
                        break;

                    case 229:
                        break;

                    case 230:
                        FirmwareUpdateStatusCmd firmwareUpdateStatusResp = (FirmwareUpdateStatusCmd) command;
                        if (firmwareUpdateStatusResp.getStatus() == 0) {
                            FirmwareUpdateStatusResponse statusResponse = firmwareUpdateStatusResp.getResponse();
                            // When the status response reports result 0, failed reason 1031 is
                            // recorded on the device. Update mode is then cleared on every 230
                            // response, including failed or empty ones.
                            if (statusResponse != null && statusResponse.getResult() == 0) {
                                deviceInfo.setFailedReason(1031);
                            }
                        }
                        if (deviceInfo.getIsUpdateMode()) {
                            deviceInfo.setIsUpdateMode(false);
                        }
                        break;

                    case 231:
                        // Opcode 231 shares its handling with sub-op 6 of the 240 envelope: both
                        // let handleOtaUbootUpdtMode act on the packet status.
                        handleOtaUbootUpdtMode(deviceInfo, basePacket);
                        break;

                    default:
                        XLog.w(TAG, "Receive Command " + Integer.toHexString(opCode) + " response with no process");
                        break;
                }
                break;

            case 1:    // receive the request packet
                XLog.d(TAG, "=====parseReceiveCmd======::opCode:" + Integer.toHexString(opCode));
                switch (opCode) {
                    case 80:
                        // Both authentication requests go straight to the auth component, without
                        // the acknowledgement step used by the other requests below.
                        mEngineImpl.getBluetoothAuth().handleReceiveAuthCheck(deviceInfo, command);
                        break;
                    case 81:
                        mEngineImpl.getBluetoothAuth().handleReceiveAuthSendCalcResult(deviceInfo, command);
                        break;

                    case 13:
                        DeviceNotifyOpCmd notifyOpCmd = (DeviceNotifyOpCmd) command;
                        // The incoming command object is reused as its own reply. Copying the
                        // packet's sequence number onto it lets the device match the reply to its
                        // request.
                        notifyOpCmd.setOpCodeSn(basePacket.getOpCodeSn());
                        if (1 == basePacket.getHasResponse()) {
                            notifyOpCmd.setStatus(0);
                            sendCommandResponse(deviceInfo, notifyOpCmd);
                        }
                        // The acknowledgement goes out before the power-mode handling, so the
                        // device gets its reply even if the follow-up work starts reconnects.
                        handleNotifyBtOpCmd(deviceInfo, notifyOpCmd.getParam().getBtOp());
                        break;

                    case 7:
                        ReportEdrStatusCmd reportEdrStatusCmd = (ReportEdrStatusCmd) command;
                        reportEdrStatusCmd.setOpCodeSn(basePacket.getOpCodeSn());
                        if (1 == basePacket.getHasResponse()) {
                            reportEdrStatusCmd.setStatus(0);
                            sendCommandResponse(deviceInfo, reportEdrStatusCmd);
                        }
                        // The EDR status report is acted on only while the device is flagged for
                        // EDR reconnect. The flag is cleared before acting, so each later report
                        // is ignored until something sets it again. A status other than 0 or 1
                        // still clears the flag with no other effect.
                        boolean isReconnectEdr = deviceInfo.getIsReconnectEdr();
                        if (isReconnectEdr) {
                            deviceInfo.setIsReconnectEdr(!isReconnectEdr);
                            BluetoothDevice edrDevice = deviceInfo.getEdrDevice();
                            ReportEdrStatusParam mEdrStatusParam = reportEdrStatusCmd.getParam();
                            // Status 0 starts an EDR connection attempt. Status 1 is checked
                            // against the system profile state, because the device's claim alone
                            // is not trusted.
                            if (mEdrStatusParam.getEdrStatus() == 0) {
                                XLog.w(TAG, "CMD_F2A_EDR_STATUS --> DISCONNECTED.");
                                mEngineImpl.getBluetoothEdr().startConnectEdrDevice(deviceInfo);
                            } else if (mEdrStatusParam.getEdrStatus() == 1){
                                XLog.w(TAG, "CMD_F2A_EDR_STATUS --> CONNECTED.");
                                boolean connected = mEngineImpl.getBluetoothEdr().isConnectedByProfile(edrDevice)
                                    == BluetoothProfile.STATE_CONNECTED;
                                // If the device says EDR is connected but the system profile
                                // disagrees, the device is disconnected and error 8200 is raised,
                                // whose message asks for a device reset.
                                if (!connected) {
                                    mEngineImpl.disconnect(deviceInfo.getDeviceExt());
                                    mEngineImpl.getBluetoothBase()
                                        .onError(deviceInfo.getDeviceExt(),
                                            new BaseError(2, 8200,
                                                "Cannot connect Edr, need to reset device"));
                                } else {
                                    // With EDR confirmed, an SPP link is opened only when the
                                    // device does not use the BLE transport.
                                    if (!deviceInfo.isUseBleType()) {
                                        mEngineImpl.getBluetoothSpp().connectSppDevice(deviceInfo);
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        XLog.w(TAG, "Handler::opCode:" + Integer.toHexString(opCode) + " to Upper App Process");

                        // Any other valid request is passed to the upper app unchanged. This class
                        // sends no reply for it, so a reply, if one is needed, is up to the app.
                        mEngineImpl.getBluetoothBase().onDeviceCommand(
                                deviceInfo.getDeviceExt(), command);
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Splits data packets on their secondary opcode. Value 208 carries voice data for the voice
     * manager, and anything else goes to the app as raw device data.
     */
    private void handleBaseDataCmd(BluetoothDeviceInfo deviceInfo, BasePacket basePacket) {
        XLog.d(TAG,"packet.getXmOpCode() : " + Integer.toHexString(basePacket.getXmOpCode()));
        if (basePacket.getXmOpCode() == 208) {
            mEngineImpl.getVoiceManager().onVoiceDataReceive(basePacket.getParamData());
        } else {
            mEngineImpl.getBluetoothBase().onDeviceData(deviceInfo.getDeviceExt(), basePacket.getParamData());
        }
    }

    /**
     * Handles the 240 envelope, where the first payload byte is the sub-opcode and any following
     * bytes are its arguments. A null or empty payload is logged and dropped without a reply.
     * Unknown sub-opcodes get a status-2 reply when one is requested. Only response sub-op 6 and
     * request sub-op 5 do any work.
     */
    private void handleJLS18Cmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket basePacket) {
        int packetType = basePacket.getType();
        int hasResponse = basePacket.getHasResponse();
        int cmdLen;
        byte[] cmdData = basePacket.getParamData();
        // cmdLen is assigned inside the condition. The short-circuit means that happens only when
        // cmdData is non-null, and because the method returns otherwise, cmdLen is always set
        // afterwards.
        if (null == cmdData || !((cmdLen = cmdData.length) > 0)) {
            XLog.e(TAG, "Invalid paramData:" + basePacket.toString());
            return;
        }
        XLog.d(TAG, "-handleJLS18Cmd- pack : " + basePacket.toString());
        int customOpCode = CHexConver.byteToInt(cmdData[0]);
        if (!VendorJLS18Cmd.getJLS18CmdList().contains(customOpCode)) {
            XLog.e(TAG, "-handleJLS18Cmd- receive invalid customOpCode : " + Integer.toHexString(customOpCode));
            if (1 == hasResponse) {
                // The rejection reply is a JLS18CmdBase carrying the unknown sub-opcode in a
                // CustomCommonParam, not a plain CommandBase as in the base and vendor paths.
                JLS18CmdBase customCmdResponse = new JLS18CmdBase<>("unknownCommand",new CustomCommonParam(customOpCode));
                customCmdResponse.setOpCodeSn(basePacket.getOpCodeSn());
                customCmdResponse.setStatus(2);
                sendCommandResponse(deviceInfo, customCmdResponse);
            }
            return;
        }

        switch (packetType) {
            case 0:
                XLog.d(TAG, "=====parseJieliReceiveCmdResponse======::opCode:" + Integer.toHexString(customOpCode));
                switch (customOpCode) {
                    case 6: // 上层应用发送进入升级模式的指令，收到同意进入升级模式指令后，就断开连接
                        handleOtaUbootUpdtMode(deviceInfo, basePacket);
                        break;

                    default:
                        XLog.w(TAG, "Receive jieli Command response With No process");
                        break;
                }
                break;

            case 1:
                XLog.d(TAG, "=====parseJieliReceiveCmd======::opCode:" + Integer.toHexString(customOpCode));
                switch (customOpCode) {
                    case 5:
                        // Sub-op 5 needs a second byte for the control value. A one-byte payload
                        // is ignored with no reply and no log. With two or more bytes, for example
                        // [5, 1], btCtrl is 1 and is acknowledged first and then handled as an
                        // exit from low power mode.
                        if (cmdLen > 1) {
                            int btCtrl = CHexConver.byteToInt(cmdData[1]);
                            DeviceBluetoothNotifyCmd jieliDeviceBluetoothNotifyCmd = new DeviceBluetoothNotifyCmd(btCtrl);
                            jieliDeviceBluetoothNotifyCmd.setOpCodeSn(basePacket.getOpCodeSn());
                            if (1 == hasResponse) {
                                jieliDeviceBluetoothNotifyCmd.setStatus(0);
                                sendCommandResponse(deviceInfo, jieliDeviceBluetoothNotifyCmd);
                            }
                            handleNotifyBtOpCmd(deviceInfo, btCtrl);
                        }
                        break;

                    default:
                        XLog.w(TAG, "Receive jieli Command With No process");
                        break;
                }
                break;
        }
    }

    /**
     * Acts on the device's answer to a request to enter the boot-loader update mode. Status 0
     * marks the device as waiting for update, registers it for reconnect and then tears down or
     * re-establishes links depending on transport. Any other status reports the update as failed
     * to the reconnect manager. Returns 0 on every path.
     */
    private int handleOtaUbootUpdtMode(BluetoothDeviceInfo deviceInfo, BasePacket basePacket) {
        if (basePacket.getStatus() == 0) { // 认为设备已经可以升级
            // The waiting flag and setReconnectDevice are set before any link is torn down, so the
            // reconnect manager already knows the device when the disconnect events arrive.
            deviceInfo.setIsWaitingForUpdate(true);
            mEngineImpl.getDeviceReConnectManager().setReconnectDevice(deviceInfo);
            BluetoothDevice edrDevice = deviceInfo.getEdrDevice();
            XLog.d(TAG,"-disconnect- mEdrDevice : " + deviceInfo.getName() + ", CommWay : "
                + (deviceInfo.isUseBleType() ? "ble" : "spp"));
            // Classic (non-BLE) transport. If EDR is connected it is dropped. If it is not
            // connected, the missing profiles are reconnected. If no EDR device is known, SPP is
            // dropped when its status is 2 or 4.
            if (!deviceInfo.isUseBleType()) {
                if (edrDevice != null){
                    boolean isConnectEdr = mEngineImpl.getBluetoothEdr()
                        .isConnectedByProfile(edrDevice) == BluetoothProfile.STATE_CONNECTED;
                    XLog.i(TAG, "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- isConnectEdr : " + isConnectEdr);
                    if (isConnectEdr) {
                        boolean disconnectEdrRet = mEngineImpl.getBluetoothEdr().disconnectEdrDevice(edrDevice);
                        XLog.i(TAG, "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectEdrRet : " + disconnectEdrRet);
                        // When the EDR disconnect call returns false, the SPP link is closed
                        // instead, but only when its status is 2 or 4.
                        if (!disconnectEdrRet && (deviceInfo.getSppStatus() == 2
                            || deviceInfo.getSppStatus() == 4)) {
                            XLog.i(TAG, "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectSppDevice due to disconnectEdrRet failed..");
                            mEngineImpl.getBluetoothSpp().disconnectSppDevice(deviceInfo);
                        }
                    } else { // Reconnect ...
                        // EDR is already down. If either HFP or A2DP is disconnected,
                        // checkNeedReConnect is called with both states given as DISCONNECTED,
                        // whatever the real state of the other profile.
                        if (deviceInfo.getHfpStatus() == BluetoothProfile.STATE_DISCONNECTED
                            || deviceInfo.getA2dpStatus() == BluetoothProfile.STATE_DISCONNECTED) {
                            mEngineImpl.getDeviceReConnectManager().checkNeedReConnect(deviceInfo, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_DISCONNECTED);
                        }
                    }
                } else if (deviceInfo.getSppStatus() == 2
                    || deviceInfo.getSppStatus() == 4) {
                    // No EDR device is recorded, so the only link left to close is SPP, and only
                    // when its status is 2 or 4.
                    XLog.i(TAG,"-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectSppDevice due to mEdrDevice null ");
                    mEngineImpl.getBluetoothSpp().disconnectSppDevice(deviceInfo);
                }
            } else { // Delay to start reconnect.
                // On BLE no link is torn down here. A reconnect task is posted with a delay value
                // of 5000 instead.
                mEngineImpl.getDeviceReConnectManager().postDelayReconnectTask(5000);
            }
        } else {
            XLog.w(TAG, "CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE -Error- ");
            // A non-zero status ends the update attempt through failedToUpdate. The waiting flag
            // and reconnect registration are not touched on this path.
            mEngineImpl.getDeviceReConnectManager().failedToUpdate();
        }
        return 0;
    }

    /**
     * Shared by base opcode 13 and sub-op 5 of the 240 envelope. btCtrl 0 reports power mode 1 to
     * the app and btCtrl 1 reports power mode 0, so the two values are inverted on the way up. Any
     * other value is ignored. Returns 0 on every path.
     */
    private int handleNotifyBtOpCmd(BluetoothDeviceInfo deviceInfo, int btCtrl) {
        switch (btCtrl) {
            case 0:
                XLog.i(TAG, "Device enter Low Power Mode.disconnect edr:" + deviceInfo.getAddress());
                mEngineImpl.getBluetoothBase().onPowerMode(deviceInfo.getDeviceExt(), 1);
                break;

            case 1:
                XLog.i(TAG, "Device exit Low Power Mode:" + deviceInfo.getAddress());
                mEngineImpl.getBluetoothBase().onPowerMode(deviceInfo.getDeviceExt(), 0);
                // Sync EDR status.
                mEngineImpl.getBluetoothEdr().syncSystemEdrStatus(deviceInfo);
                // syncSystemEdrStatus runs first so that the A2DP and HFP states read here are
                // fresh. If either profile is down and an EDR device is known, the whole EDR
                // connection is requested through the engine.
                if (deviceInfo.getEdrDevice() != null) {
                    if (deviceInfo.getA2dpStatus() == BluetoothProfile.STATE_DISCONNECTED ||
                        deviceInfo.getHfpStatus() == BluetoothProfile.STATE_DISCONNECTED) {
                        mEngineImpl.connectEdrDevice(deviceInfo.getDeviceExt());
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * 发送命令，不设置超时和回调
     *
     * @param command 需要发送的 command
     */
    public void sendData(BluetoothDeviceInfo deviceInfo, CommandBase command) {
        // Fire-and-forget send with no timeout or callback. A null command, a null device or an
        // uncertified device is reported through onError with code 12290, tagged with the opcode
        // when there is a command. With a null device the error's device argument is null.
        if (command == null || deviceInfo == null
            || !mEngineImpl.getBluetoothAuth().checkDeviceIsCertify(deviceInfo)) {
            BaseError err = new BaseError(3, 12290, "send command failed.");
            if (command != null) {
                err.setOpCode(command.getOpCode());
            }
            mEngineImpl.getBluetoothBase().onError(deviceInfo == null ? null : deviceInfo.getDeviceExt(), err);
            return;
        }
        // The request takes the device's current sequence number, which replies are matched
        // against. setCommandTargetApp runs before conversion so that convert2BasePacket sees the
        // target app.
        command.setOpCodeSn((deviceInfo.getSequenceNo()));
        setCommandTargetApp(command);
        // sendData and sendCmdAsync pass 1 as the second argument, while sendCommandResponse
        // passes 0.
        BasePacket basePacket = ProtocolHelper.convert2BasePacket(command,
            1);

        if (null != basePacket) {
            DataInfo sendData = new DataInfo();
            sendData.setType(0);
            sendData.setBasePacket(basePacket);
            // Each device has one DataHandler, created on first send and stored on
            // BluetoothDeviceInfo. Every later send, response and async command for that device
            // reuses the same handler.
            DataHandler dataHandler = deviceInfo.getSendDataHandler();
            if (dataHandler == null) {
                dataHandler = new DataHandler(mEngineImpl, deviceInfo);
                deviceInfo.setSendDataHandler(dataHandler);
            }
            dataHandler.addRecvData(sendData);
            return;
        }
        // A null result from convert2BasePacket is reported as error 12293 with the opcode
        // attached. Nothing is queued.
        XLog.e(TAG, "-sendData- ConvertCommand " + command.toString() + "to sendPacket error.Param error...");
        BaseError err = new BaseError(3, 12293, "command format is error..");
        err.setOpCode(command.getOpCode());
        mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), err);
    }

    /**
     * Sends a reply to a device request. The guard and error codes are the same as in sendData.
     * The sequence number is not set here: the caller must copy it from the request packet first,
     * as every caller in this file does, or the device cannot pair the reply with its request.
     */
    public void sendCommandResponse(BluetoothDeviceInfo deviceInfo, CommandBase command) {
        if (null == command || deviceInfo == null
            || !mEngineImpl.getBluetoothAuth().checkDeviceIsCertify(deviceInfo)) {
            XLog.e(TAG, "-sendCmdResponse- Current DeviceStatus not support sendData or Invalid Command");
            BaseError e=new BaseError(3, 12290, "send command failed.");
            if (null !=command) {
                e.setOpCode(command.getOpCode());
            }
            mEngineImpl.getBluetoothBase().onError(deviceInfo == null ? null : deviceInfo.getDeviceExt(), e);
            return;
        }

        setCommandTargetApp(command);
        BasePacket basePacket = ProtocolHelper.convert2BasePacket(command,
            0);

        if (null != basePacket) {
            XLog.d(TAG, "-sendCmdResponse- type " + command.getType() + " opCode:" +
                Integer.toHexString(command.getOpCode()) + " status " + command.getStatus());
            DataInfo sendData = new DataInfo();
            // Unlike the request paths, no type, timeout or callback is set on this DataInfo
            // before it is queued.
            sendData.setBasePacket(basePacket);

            DataHandler dataHandler = deviceInfo.getSendDataHandler();
            if (dataHandler == null) {
                dataHandler = new DataHandler(mEngineImpl, deviceInfo);
                deviceInfo.setSendDataHandler(dataHandler);
            }
            dataHandler.addRecvData(sendData);
            return;
        }
        XLog.e(TAG, "-sendCmdResponse- ConvertCommand " + command.toString() + "to sendPacket error.Param error...");
        BaseError err = new BaseError(3, 12293, "command format is error..");
        err.setOpCode(command.getOpCode());
        mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), err);
    }

    /**
     * 发送命令
     */
    public void sendCmdAsync(BluetoothDeviceInfo deviceInfo, CommandBase command, int timeout, CommandCallback callback) {
        // Sends a request whose result arrives through callback or timeout. When the guard fails,
        // the error goes to the callback only, and nothing is reported if the callback is null. A
        // conversion failure later goes to onError with code 4097 instead of the callback.
        if (command == null || deviceInfo == null
            || !mEngineImpl.getBluetoothAuth().checkDeviceIsCertify(deviceInfo)) {
            XLog.e(TAG, "-sendCmdAsync- send command failed");
            if (callback != null) {
                BaseError err = new BaseError(3, 12290, "send command failed.");
                if (command != null) {
                    err.setOpCode(command.getOpCode());
                }
                callback.onErrCode(deviceInfo == null ? null : deviceInfo.getDeviceExt(), err);
            }
            return;
        }

        if (command.getOpCode() == 227) { // OTA 指令，挂起需要重连，且在接收重连成功通知之后再发送
            XLog.w(TAG, "isEnterUpdateMode : " + deviceInfo.getIsUpdateMode() + ", dualBackupFlag : " + deviceInfo.getBackUpMode());

            // The update-mode setup for opcode 227 runs only on the first attempt. It sets update
            // mode, and if the backup mode is 0 the send is parked. When update mode is already
            // set, or the backup mode is anything else, the command is sent through the normal
            // path.
            if (!deviceInfo.getIsUpdateMode()) {
                deviceInfo.setIsUpdateMode(true);
                if (deviceInfo.getBackUpMode() == 0) { // 非双备份设备进来先断开所有连接设备
                    deviceInfo.setIsWaitingForUpdate(true);
                    // The command, timeout and callback are handed to the reconnect manager, and
                    // nothing is sent now. Backup mode is 0 by default or after an InquireUpdate
                    // response with flag 0.
                    mEngineImpl.getDeviceReConnectManager().startReconnect(deviceInfo, command, timeout, callback);
                    return;
                }
            }
        }

        command.setOpCodeSn(deviceInfo.getSequenceNo());
        setCommandTargetApp(command);
        BasePacket basePacket = ProtocolHelper.convert2BasePacket(command,
            1);

        if (null != basePacket) {
            DataInfo sendData = new DataInfo();
            sendData.setType(0);
            sendData.setBasePacket(basePacket);
            // Timeout and callback travel with the packet into the DataHandler queue, which is
            // where the response or timeout is resolved.
            sendData.setTimeoutMs(timeout);
            sendData.setCallback(callback);
            DataHandler dataHandler = deviceInfo.getSendDataHandler();
            if (dataHandler == null) {
                dataHandler = new DataHandler(mEngineImpl, deviceInfo);
                deviceInfo.setSendDataHandler(dataHandler);
            }
            dataHandler.addRecvData(sendData);
        } else {
            XLog.e(TAG, "-sendCmdAsync- ConvertCommand " + command.toString() + "to sendPacket error.Param error...");
            BaseError err = new BaseError(3, 4097, "parameter error..");
            err.setOpCode(command.getOpCode());
            mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), err);
        }
    }

    /**
     * Same guard, opcode 227 handling, sequence number and target app as the other sendCmdAsync.
     * The difference is that the packed bytes are written straight through sendDataInterface
     * instead of being queued. sendDataInterface is used without a null check, so it must be
     * non-null. A 227 command parked by startReconnect is handed over without it.
     */
    public void sendCmdAsync(BluetoothDeviceInfo deviceInfo, CommandBase command, int timeout,
                             CommandCallback callback, CommonUtil.sendAndReceiverTools sendDataInterface) {
        if (command == null || deviceInfo == null
                || !mEngineImpl.getBluetoothAuth().checkDeviceIsCertify(deviceInfo)) {
            XLog.e(TAG, "-sendCmdAsync- send command failed");
            if (callback != null) {
                BaseError err = new BaseError(3, 12290, "send command failed.");
                if (command != null) {
                    err.setOpCode(command.getOpCode());
                }
                callback.onErrCode(deviceInfo == null ? null : deviceInfo.getDeviceExt(), err);
            }
            return;
        }

        if (command.getOpCode() == 227) { // OTA 指令，挂起需要重连，且在接收重连成功通知之后再发送
            XLog.w(TAG, "isEnterUpdateMode : " + deviceInfo.getIsUpdateMode() + ", dualBackupFlag : " + deviceInfo.getBackUpMode());

            if (!deviceInfo.getIsUpdateMode()) {
                deviceInfo.setIsUpdateMode(true);
                if (deviceInfo.getBackUpMode() == 0) { // 非双备份设备进来先断开所有连接设备
                    deviceInfo.setIsWaitingForUpdate(true);
                    mEngineImpl.getDeviceReConnectManager().startReconnect(deviceInfo, command, timeout, callback);
                    return;
                }
            }
        }

        command.setOpCodeSn(deviceInfo.getSequenceNo());
        setCommandTargetApp(command);
        BasePacket basePacket = ProtocolHelper.convert2BasePacket(command,
                1);

        if (null != basePacket) {
            // The packet is packed to bytes here because this path writes directly rather than
            // letting the DataHandler do it.
            byte[] packData = ProtocolHelper.packSendBasePacket(basePacket);
            DataInfo sendData = new DataInfo();
            sendData.setType(0);
            sendData.setBasePacket(basePacket);
            sendData.setTimeoutMs(timeout);
            sendData.setCallback(callback);
            DataHandler dataHandler = deviceInfo.getSendDataHandler();
            if (dataHandler == null) {
                dataHandler = new DataHandler(mEngineImpl, deviceInfo);
                deviceInfo.setSendDataHandler(dataHandler);
            }
            // Channel type 0 selects the BLE device. Any other value selects the EDR device, which
            // may be null if none is recorded.
            BluetoothDevice device = deviceInfo.getChannelType() == 0 ?
                    deviceInfo.getBleDevice() : deviceInfo.getEdrDevice();
            // The DataInfo carrying the timeout and callback is registered with the handler before
            // the write, so the handler is ready for the reply. The write itself passes 1 as its
            // last argument.
            dataHandler.setSendDataFlag(sendData);//设置发送cmd or data标识符
            sendDataInterface.sendData(device, packData,
                    1);
        } else {
            XLog.e(TAG, "-sendCmdAsync- ConvertCommand " + command.toString() + "to sendPacket error.Param error...");
            BaseError err = new BaseError(3, 4097, "parameter error..");
            err.setOpCode(command.getOpCode());
            mEngineImpl.getBluetoothBase().onError(deviceInfo.getDeviceExt(), err);
        }
    }

    // S18 compatible devices get these opcodes as JieLi S18 commands
    private boolean checkNeedMapS18Cmd(BluetoothDeviceInfo deviceInfo, int opCode) {
        // True only when the vendor and product ID pair is S18-compatible and the opcode is one of
        // 9, 10, 11, 12, 13 or 231. createCmdByType then builds these opcodes through
        // createJLS18Cmd instead of the base builder.
        return ThirdPartyVendor.checkS18Compatibility(deviceInfo.getVendorID(), deviceInfo.getProductID())
                && (opCode == 9   ||
                    opCode == 10  ||
                    opCode == 11  ||
                    opCode == 12  ||
                    opCode == 13  ||
                    opCode == 231  );
    }

    /**
     * Builds the 240-envelope counterparts of base opcodes for S18-compatible devices. Opcodes 10,
     * 11 and 231 ignore param. Opcodes 9 and 12 fill in defaults when param is null. A non-null
     * param must be the matching class or the cast throws ClassCastException.
     */
    private CommandBase createJLS18Cmd(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        CommandBase cmd = null;
        switch (opCode) {
            case 9:
                // A null param for opcode 9 becomes DevicePrivateDataParam(-1).
                cmd = (null == param) ? new DevicePrivateDataCmd(new DevicePrivateDataParam(-1))
                        : new DevicePrivateDataCmd((DevicePrivateDataParam)param);
                break;

            case 11:
                cmd = new NotifyClassicBluetoothWakeUpCmd();
                break;

            case 12:
                if (null == param) {
                    // Without a param, the phone's virtual address is taken from the base
                    // component. If that address is null too, the break leaves cmd null and null
                    // is returned.
                    byte mPhoneVirtualAddr[] = mEngineImpl.getBluetoothBase().getPhoneVirtualAddress();
                    if (null == mPhoneVirtualAddr) {
                        XLog.e(TAG, "-notifyPhoneVirtualAddr- error: invalid mPhoneVirtualAddr");
                        break;
                    } else {
                        cmd = new NotifyPhoneVirtualAddrCmd((new NotifyPhoneVirtualAddrParam(mPhoneVirtualAddr)));
                    }
                } else {
                    cmd = new NotifyPhoneVirtualAddrCmd((NotifyPhoneVirtualAddrParam)param);
                }
                break;

            case 231:
                cmd = new NotifyDeviceEnterUpdateModeCmd();
                break;

            case 10:
                // The mode comes from the device's transport, 0 for BLE and 1 otherwise, and any
                // param passed in is ignored.
                int commWayMode = (deviceInfo.isUseBleType()) ? 0 : 1;
                NotifyCommunicationWayParam param1 = new NotifyCommunicationWayParam(commWayMode);
                cmd = new NotifyCommunicationWayCmd(param1);
                break;

            default:
                // Opcodes without a case here log an error and return null.
                XLog.e(TAG, "Current not Support create this Jieli Command:" + Integer.toHexString(opCode));
                break;
        }
        return cmd;
    }

    /**
     * Builds base-protocol commands by opcode. Opcodes that need data (1, 80, 81, 8, 226, 229,
     * 242, 243, 244, 194, 4, 49, 51, 53, 16) return null when param is null. The others either
     * ignore param or fill in a default. Each non-null param is cast to the class its opcode
     * expects, so a mismatched param throws ClassCastException.
     */
    private CommandBase createBaseProtocolCmd(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        CommandBase protoCmd = null;
        switch (opCode) {
            case 1:
                if (null != param) {
                    protoCmd = new DataCmd((DataParam)param);
                }
                break;
                /**认证-发认证数据*/
            case 80:
                if (null != param) {
                    protoCmd = new AuthCheckCmd((AuthCheckParam)param);
                }
                break;

            /**认证-发认证计算结果*/
            case 81:
                if (null != param) {
                    protoCmd = new AuthSendCalcResultCmd((AuthSendCalcResultParam)param);
                }
                break;

            case 6:
                protoCmd = new DisconnectClassicBluetoothCmd();
                break;

            case 2:
                // Defaults when param is null: opcode 2 uses GetTargetInfoParam(-1), opcode 3 uses
                // RebootDeviceParam(0) and opcode 9 uses GetDeviceRunInfoParam(-1).
                protoCmd = (null == param) ? new GetTargetInfoCmd(new GetTargetInfoParam(-1))
                        : new GetTargetInfoCmd((GetTargetInfoParam)param);
                break;

            case 8:
                if (null != param) {
                    protoCmd = new SetTargetInfoCmd((SetTargetInfoParam)param);
                }
                break;

            case 3:
                protoCmd = (null == param) ? new RebootDeviceCmd(new RebootDeviceParam(0))
                        : new RebootDeviceCmd((RebootDeviceParam) param);
                break;

            case 9:
                protoCmd = (null == param) ? new GetDeviceRunInfoCmd(new GetDeviceRunInfoParam(-1))
                        : new GetDeviceRunInfoCmd((GetDeviceRunInfoParam) param);
                break;

            case 10:
                // As in the S18 builder, the mode is 0 for BLE and 1 otherwise, taken from the
                // device. Any param is ignored.
                SetCommunicationWayParam commWayParam = new SetCommunicationWayParam(deviceInfo.isUseBleType() ? 0 : 1);
                protoCmd = new SetCommunicationWayCmd(commWayParam);
                break;

            case 11:
                protoCmd = new WakeUpClassicBluetoothCmd();
                break;

            case 12:
                if (null == param) {
                    // A null param falls back to the phone virtual address from the base
                    // component. If that is also null, the first break leaves protoCmd null.
                    byte mPhoneVirtualAddr[] = mEngineImpl.getBluetoothBase().getPhoneVirtualAddress();
                    if (null == mPhoneVirtualAddr) {
                        XLog.e(TAG, "-notifyPhoneVirtualAddr- error: invalid mPhoneVirtualAddr");
                        break;
                    }
                    protoCmd = new SetPhoneVirtualAddrCmd(new SetPhoneVirtualAddrParam(mPhoneVirtualAddr));
                    break;
                }
                protoCmd = new SetPhoneVirtualAddrCmd((SetPhoneVirtualAddrParam) param);
                break;

            case 15:
                protoCmd = new NotifyUnboundCmd();
                break;

            /** 获取OTA 文件 offset */
            case 225:
                protoCmd = new GetUpdateFileOffsetCmd();
                break;

            case 226:
                if (null != param) {
                    protoCmd = new InquireUpdateCmd((InquireUpdateParam)param);
                }
                break;

            case 227:
                protoCmd = new EnterUpdateModeCmd();
                break;

            case 228:
                protoCmd = new ExitUpdateModeCmd();
                break;

            case 229:
                if (null != param) {
                    protoCmd = new FirmwareUpdateBlockCmd((FirmwareUpdateBlockParam)param);
                }
                break;

            case 230:
                protoCmd = new FirmwareUpdateStatusCmd();
                break;

            case 231:
                protoCmd = new NotifyUbootUpdateModeCmd();
                break;

            /**
             * 设备配置
             */
            case 242:
                if (null != param) {
                    protoCmd = new SetDeviceConfigCmd((SetDeviceConfigParam) param);
                }
                break;

            case 243:
                if (null != param) {
                    protoCmd = new GetDeviceConfigCmd((GetDeviceConfigParam) param);
                }
                break;

            case 244:
                // the app is not expected to send this notify command
                XLog.e(TAG, "createBaseProtocolCmd: app can't send notify command:"+opCode);
                // Opcode 244 logs an error but still builds the command when a param is given, so
                // the log does not stop the send.
                if (null != param) {
                    protoCmd = new NotifyDeviceConfigCmd((NotifyDeviceConfigParam) param);
                }
                break;
            /**
             * 进入读log 模式
             */
            case 193:
                protoCmd = new EnterLogReadingModeCmd();
                break;

            /**
             * 读取日志数据
             */
            case 194:
                if (null != param) {
                    protoCmd = new ReadLogUploadBlockCmd((ReadLogUploadBlockParam)param);
                }
                break;

            /**
             * 退出读log 模式
             */
            case 195:
                protoCmd = new ExitLogReadingModeCmd();
                break;

            case 196:
                protoCmd = new LogReadingModeToSwitchRoleCmd();
                break;

            /**
             * speech cmd
             */
            case 208:
                protoCmd = new StartSpeechCmd();
                break;
            case 209:
                protoCmd = new StopSpeechCmd();
                break;

            case 210:
                protoCmd = new CancelSpeechCmd();
                break;
            /**
             * a2f notify app info
             */
            case 4:
                if (null != param) {
                    protoCmd = new NotifyAppInfoCmd((NotifyAppInfoParam) param);
                }
                break;
            /**
             * 通知A2F 的asr/tts/nlp结果
             */
            case 49:
                if (null != param) {
                    protoCmd = new AsrResultCmd((AsrResultParam) param);
                }
                break;
            case 51:
                if (null != param) {
                    protoCmd = new TtsResultCmd((TtsResultParam) param);
                }
                break;

            case 53:
                if (null != param) {
                    protoCmd = new NlpResultCmd((NlpResultParam) param);
                }
                break;
            /**
             * 上报A2F 状态
             */
            case 16:
                if (null != param) {
                    protoCmd = new NotifyA2fStatusCmd((NotifyA2fStatusParam) param);
                }
                break;
            default:
                // An unknown opcode returns null. Callers such as sendData then report the null
                // command as error 12290.
                XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(opCode));
                break;
        }
        return protoCmd;
    }

    /**
     * S18 mapping wins over the base builder. For example, on an S18-compatible device opcode 12
     * yields NotifyPhoneVirtualAddrCmd and expects a NotifyPhoneVirtualAddrParam. On any other
     * device it yields SetPhoneVirtualAddrCmd and expects a SetPhoneVirtualAddrParam, so the param
     * class must match the device.
     */
    public CommandBase createCmdByType(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        if (checkNeedMapS18Cmd(deviceInfo, opCode)) {
            return createJLS18Cmd(deviceInfo, opCode, param);
        } else {
            return createBaseProtocolCmd(deviceInfo, opCode, param);
        }
    }

    /**
     * isVendorCmd selects the vendor builders, which key on vendor and product ID. Otherwise the
     * call falls through to the base-or-S18 choice above.
     */
    public CommandBase createCmdByType(BluetoothDeviceInfo deviceInfo, int opCode, boolean isVendorCmd, BaseParam param){
        return isVendorCmd
                ? createVendorCmdByType(deviceInfo, opCode, param)
                : createCmdByType(deviceInfo, opCode, param);
    }

    /** ############## Rcsp Vendor Extend Command ###################*/

    private void handleVendorExtendCmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket basePacket) {
        // Handles the 241 envelope. The incoming command must already be a VendorCmdWithResponse,
        // because its param carries the custom opcode. Routing then goes by vendor ID, and the
        // product handlers check the custom opcode against their own lists.
        VendorCmdWithResponse vendorCommand = (VendorCmdWithResponse) command;
        int customOpCode = vendorCommand.getParam().getCustomOp();
        // Only vendor IDs 1494, 10007 and 23117 are handled. Any other ID is logged, and the
        // packet gets no reply, even when a response was requested.
        switch (deviceInfo.getVendorID()) {
            case 1494:
                handleJieLiVendorCmd(deviceInfo, command, basePacket, customOpCode);
                break;

            case 10007:
                handleOneMoreVendorCmd(deviceInfo, command, basePacket, customOpCode);
                break;

            case 23117:
                handleZiMiVendorCmd(deviceInfo, command, basePacket, customOpCode);
                break;
            default:
                XLog.w(TAG, "invalid vendor ID " + Integer.toHexString(deviceInfo.getVendorID()));
                break;
        }
    }

    /**
     * Picks a vendor-specific builder by vendor and product ID. When that yields null, it falls
     * back to VendorCommandConstructor with a vendorType code: 2 for vendor 1494, 1 for 23117, 3
     * for product 13503, and 0 otherwise.
     */
    private CommandBase createVendorCmdByType(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        CommandBase vendorCommand = null;
        // vendorType stays 0 unless a branch sets it, so the 10007 products other than 13503 fall
        // back with type 0.
        int vendorType = 0;
        switch (deviceInfo.getVendorID()) {
            case 1494:      // JieLi platform
                vendorCommand = createJieLiCmd(deviceInfo, opCode, param);
                vendorType = 2;
                break;
            case 10007:    // OneMore
                switch (deviceInfo.getProductID()) {
                    case 13500:
                        vendorCommand = createJLCmd(deviceInfo, opCode, param);
                        break;
                    // Product 13503 has no builder in this class. It only sets vendorType 3, so
                    // its commands always come from the VendorCommandConstructor fallback below.
                    case 13503:
                        vendorType = 3;
                        break;
                    case 20506:
                    case 20508:
                    case 20512:
                        vendorCommand = createOneMoreCmd(deviceInfo, opCode, param);
                        break;
                    default:
                        XLog.w(TAG, "invalid productID:" + Integer.toHexString(deviceInfo.getProductID())
                                + ".create command failed");
                        break;
                }
                break;
            case 23117:
                vendorCommand = createZiMiCmd(deviceInfo, opCode, param);
                vendorType = 1;
                break;

            default:
                break;
        }

        // Every null result takes this fallback, whatever the reason: an unknown vendor, an
        // unknown product, or a builder that returned null.
        if (vendorCommand == null){

            XLog.d(TAG, "not find command, try to create by vendor.");

            vendorCommand = VendorCommandConstructor.createCmdByVendor(vendorType,
                    deviceInfo.getVendorID(),
                    deviceInfo.getProductID(),
                    opCode,
                    param);
            if (vendorCommand == null) {
                XLog.w(TAG, "invalid vendorID:" + Integer.toHexString(deviceInfo.getVendorID())
                        + ".create command failed");
            }
        }

        return vendorCommand;
    }

    private void handleCommomVendorExtendCmd(BluetoothDeviceInfo deviceInfo, CommandBase command,
                                             BasePacket basePacket, int customOpCode) {
        // Final step for accepted vendor custom opcodes. A response is only logged. A request is
        // passed to the app as the full command. Other packet types are ignored.
        int packetType = basePacket.getType();

        switch (packetType) {
            case 0: // receive the response packet
                XLog.d(TAG, "=====parseReceiveCmdResponse======::customOpCode:" + Integer.toHexString(customOpCode));
                break;
            case 1:    // receive the request packet
                XLog.d(TAG, "=====parseReceiveCmd======::customOpCode:" + Integer.toHexString(customOpCode));
                XLog.d(TAG, "Handler::customOpCode:" + Integer.toHexString(customOpCode) + " to Upper App Process");
                // This path sends no reply, so answering the device is left to the app.
                mEngineImpl.getBluetoothBase().onDeviceCommand(deviceInfo.getDeviceExt(), command);
                break;
            default:
                break;
        }
    }

    /** -----------------------------------JL厂商自定义协议 ----------------------------------- */

    /**
     * 杰里厂商自定义协议 命令创建
     */
    private CommandBase createJLCmd(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        // Wraps JieLiRcspCmds.createJLS18Cmd, a static builder outside this class that is distinct
        // from this class's private createJLS18Cmd. Only product 13500 is accepted, and any other
        // product yields null, which the caller then sends to the fallback constructor.
        CommandBase jieliCmd;
        if (deviceInfo.getProductID() != 13500) {
            XLog.w(TAG, "JL invalid productID" + Integer.toHexString(deviceInfo.getProductID()) + ".create command failed");
            jieliCmd = null;
        } else {
            jieliCmd = JieLiRcspCmds.createJLS18Cmd(opCode, param);
        }
        return jieliCmd;
    }


    /** -----------------------------------ZiMi厂商自定义协议 ----------------------------------- */

    private CommandBase createZiMiCmd(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param){
        // Six product IDs are accepted, and all of them are built by
        // ZiMiRcspCmds.createZiMiNZBT01Cmd. Any other product returns null.
        CommandBase zimiCmd = null;
        switch (deviceInfo.getProductID()) {
            case 44033:
            case 47618:
            case 47619:
            case 47620:
            case 59905:
            case 59906:
                zimiCmd = ZiMiRcspCmds.createZiMiNZBT01Cmd(deviceInfo, opCode, param);
                break;

            default:
                XLog.w(TAG, "ZiMi invalid productID" + Integer.toHexString(deviceInfo.getProductID()) + ".create command failed");
                break;
        }
        return zimiCmd;
    }

    private void handleZiMiVendorCmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket basePacket, int customOpCode){
        // On receive, only four of the six product IDs accepted by createZiMiCmd are dispatched:
        // 47618 and 47619 fall to the default, which logs and sends no reply.
        switch (deviceInfo.getProductID()) {
            case 44033:
            case 47620:
            case 59905:
            case 59906:
                handleZiMi_NZBT01Cmd(deviceInfo, command, basePacket, customOpCode);
                break;

            default:
                XLog.w(TAG, "ZiMi invalid vendor ID");
                break;
        }
    }

    private void handleZiMi_NZBT01Cmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket basePacket, int customOpCode) {
        // The custom opcode must be in the NZBT01 list. Otherwise it is rejected the same way the
        // other vendor handlers reject unknown opcodes.
        if (!VendorZiMiCmd.getZiMiNZBT01CmdList().contains(customOpCode)) {
            XLog.w(TAG, "=====ZiMi_NZBT01 parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(customOpCode));
            if (1 ==basePacket.getHasResponse()) {
                // The rejection reply keeps the packet's own opcode, which is always 241 on this
                // path, and names the custom opcode only in its description. It is sent with
                // status 2 and the request's sequence number.
                CommandBase cmdRespBase = new CommandBase(basePacket.getOpCode(), "unknownCommand " +
                        Integer.toHexString(customOpCode));
                cmdRespBase.setOpCodeSn(basePacket.getOpCodeSn());
                cmdRespBase.setStatus(2);
                sendCommandResponse(deviceInfo, cmdRespBase);
            }
            return;
        }
        handleCommomVendorExtendCmd(deviceInfo, command, basePacket, customOpCode);
    }


    /** -----------------------------------OneMore厂商自定义协议 ----------------------------------- */
    private CommandBase createOneMoreCmd(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param){
        // Products 20506, 20508 and 20512 are built by OneMoreRcspCmds.createAir2sCmd. Other
        // products return null, although createVendorCmdByType only calls this builder for those
        // three.
        CommandBase oneMoreCmd;
        switch (deviceInfo.getProductID()) {
            case 20506:
            case 20508:
            case 20512:
                oneMoreCmd = OneMoreRcspCmds.createAir2sCmd(deviceInfo, opCode, param);
                break;

            default:
                XLog.w(TAG, "OneMore invalid productID:" + Integer.toHexString(deviceInfo.getProductID())
                        + ".create command failed");
                oneMoreCmd = null;
                break;
        }
        return oneMoreCmd;
    }

    private void handleOneMoreVendorCmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket basePacket, int customOpCode) {
        // Under vendor 10007 the receive path also covers products 8452 and 13503, which reuse the
        // AI2000 and Anbei handlers. Product 13500, which does have a builder on the send side,
        // falls to the default here.
        switch (deviceInfo.getProductID()) {
            case 20506:
            case 20508:
            case 20512:
                handleOneMore_Air2sCmd(deviceInfo, command, basePacket, customOpCode);
                break;

            case 8452:
                handleJieLi_AI2000Cmd(deviceInfo, command, basePacket, customOpCode);
                break;

            case 13503:
                handleJieLi_AnbeiCmd(deviceInfo, command, basePacket, customOpCode);
                break;

            default:
                XLog.w(TAG, "OneMore invalid product ID ");
                break;
        }
    }


    private void handleOneMore_Air2sCmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket basePacket, int customOpCode) {
        // Incoming custom opcodes for these products must be in VendorOneMoreCmd's list. Unknown
        // ones get a status-2 reply when one is requested and are then dropped.
        if (!VendorOneMoreCmd.getOneMoreCmdList().contains(customOpCode)) {
            XLog.w(TAG, "=====OneMore_Air2s parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(customOpCode));

            if (1 == basePacket.getHasResponse()) {
                CommandBase cmdRespBase = new CommandBase(basePacket.getOpCode(), "unknownCommand " +
                        Integer.toHexString(customOpCode));
                cmdRespBase.setOpCodeSn(basePacket.getOpCodeSn());
                cmdRespBase.setStatus(2);
                sendCommandResponse(deviceInfo, cmdRespBase);
            }
            return;
        }
        handleCommomVendorExtendCmd(deviceInfo, command, basePacket, customOpCode);
    }


    /** -----------------------------------JieLi厂商自定义协议 ----------------------------------- */

    private void handleJieLi_AnbeiCmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket basePacket, int customOpCode) {
        // Same filter as the other vendor handlers, using VendorJieliAnbeiCmd's list. Accepted
        // opcodes go on to the common handler.
        if (!VendorJieliAnbeiCmd.getCmdList().contains(customOpCode)) {
            XLog.w(TAG, "=====JieLi Anbei parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(customOpCode));
            if (1 ==basePacket.getHasResponse()) {
                CommandBase cmdRespBase = new CommandBase(basePacket.getOpCode(), "unknownCommand " +
                        Integer.toHexString(customOpCode));
                cmdRespBase.setOpCodeSn(basePacket.getOpCodeSn());
                cmdRespBase.setStatus(2);
                sendCommandResponse(deviceInfo, cmdRespBase);
            }
            return;
        }
        handleCommomVendorExtendCmd(deviceInfo, command, basePacket, customOpCode);
    }

    private void handleJieLi_AI2000Cmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket basePacket, int customOpCode) {
        // Shared by vendors 1494 and 10007 for product 8452. The opcode list is
        // VendorJieLiCmd.getAI2000CmdList, and rejection follows the same status-2 pattern.
        if (!VendorJieLiCmd.getAI2000CmdList().contains(customOpCode)) {
            XLog.w(TAG, "=====JieLi AI2000 parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(customOpCode));
            if (1 ==basePacket.getHasResponse()) {
                CommandBase cmdRespBase = new CommandBase(basePacket.getOpCode(), "unknownCommand " +
                        Integer.toHexString(customOpCode));
                cmdRespBase.setOpCodeSn(basePacket.getOpCodeSn());
                cmdRespBase.setStatus(2);
                sendCommandResponse(deviceInfo, cmdRespBase);
            }
            return;
        }
        handleCommomVendorExtendCmd(deviceInfo, command, basePacket, customOpCode);
    }

    private void handleJieLiVendorCmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket basePacket, int customOpCode) {
        // Under vendor 1494 only product 8452 is handled. Any other product is logged and gets no
        // reply.
        switch (deviceInfo.getProductID()) {
            case 8452:
                handleJieLi_AI2000Cmd(deviceInfo, command, basePacket, customOpCode);
                break;

            default:
                XLog.w(TAG, "OneMore invalid product ID ");
                break;
        }
    }

    private CommandBase createJieLiCmd(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param){
        CommandBase jieliCmd;
        // Only product 8452 is built, through AI2000RcspCmds.createAI2000Cmd. For any other
        // product this returns null, and createVendorCmdByType then falls back with vendorType 2.
        if (deviceInfo.getProductID() != 8452) {
            XLog.w(TAG, "AI2000 invalid productID:" + Integer.toHexString(deviceInfo.getProductID()) + ".create command failed");
            jieliCmd = null;
        } else { // 创建ai2000命令
            jieliCmd = AI2000RcspCmds.createAI2000Cmd(deviceInfo, opCode, param);
        }
        return jieliCmd;
    }

    /**
     * The target app is looked up from the engine's package name on every send and stored on the
     * command. The send paths call this before convert2BasePacket, so the packet is built with it.
     */
    private void setCommandTargetApp(CommandBase command) {
        String packageName = mEngineImpl.getPackageName();
        command.setTargetApp(BasePacket.findTargetAppByPackageName(packageName));
    }
}
