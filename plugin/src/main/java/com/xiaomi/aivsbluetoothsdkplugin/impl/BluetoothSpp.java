/*
 * Runs the serial-port (RFCOMM) link to classic Bluetooth devices, from the connect request
 * through reading incoming bytes to teardown. connectSppDevice checks state and pairing, then
 * starts a ConnectionThread that opens the socket in up to three attempts and reports the result
 * through the engine's BluetoothBase. On success it starts a per-device ReceiveSppDataThread. That
 * thread sends each chunk it reads either to the authentication exchange or, once the device is
 * certified, through per-device packet reassembly into the MMA data handler. Shared state is
 * mConnectingSppDevice, the single device in a connect attempt; mConnectionThread, which blocks a
 * second concurrent attempt; and one reassembly buffer per device. The listener registered with
 * the engine moves a device on to authentication, clears the connecting mark, or tears the link
 * down as SPP, connection, bond and adapter events arrive.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.constant.ThirdPartyVendor;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.ProtocolHelper;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceRunInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.DevicePrivateDataCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.DevicePrivateDataResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMADataHandler;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMADataInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages SPP connections to classic Bluetooth devices.
 */
public class BluetoothSpp {
    private static final String TAG = "BluetoothSppPlugin";

    /**
     * The engine supplies discovery, pairing, authentication, command sending and the
     * BluetoothBase status callbacks that every method here reports through.
     */
    private BluetoothEngineImpl mEngineImpl;
    /**
     * Non-null from startConnectSpp until the thread's run finishes, on success or failure; while
     * it is set, startConnectSpp refuses to start another attempt.
     */
    private ConnectionThread mConnectionThread;
    /**
     * The device in the current connect attempt. It is set in connectSppDevice and in the
     * ConnectionThread constructor. It is cleared when the adapter turns off, and by onSppStatus
     * or onConnection with any status other than 1 for the same EDR device. While it is set, a
     * request for a different EDR device is rejected.
     */
    private BluetoothDeviceInfo mConnectingSppDevice;
    /**
     * Each device has its own buffer, and it is passed on each call to findPacketRawData, so bytes
     * are carried between that device's notifications rather than reset per read.
     */
    private final Map<BluetoothDeviceInfo, ByteBuffer> mCacheBuffers = new ConcurrentHashMap<>();

    /**
     * The listener must be registered here; without it the bond, SPP-status and connection events
     * that drive authentication and teardown would never reach this object.
     */
    public BluetoothSpp(BluetoothEngineImpl mEngineImpl) {
        this.mEngineImpl = mEngineImpl;
        mEngineImpl.addEventListener(sppEventLister);
    }

    /**
     * Unregisters the listener added in the constructor when the garbage collector finalizes this
     * object.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mEngineImpl.removeEventListener(sppEventLister);
    }

    /**
     * Reports true while any device holds the connecting mark, even if its ConnectionThread has
     * already finished.
     */
    public boolean isSppConnecting() {
        XLog.i(TAG, "-isSppConnecting- mConnectingSppDevice : " + mConnectingSppDevice);
        return (mConnectingSppDevice != null);
    }

    public BluetoothDeviceInfo getSppConnectingDevice() {
        return mConnectingSppDevice;
    }

    /**
     * Synchronized with disconnectSppDevice and writeDataToSppDevice, so connect, teardown and
     * writes on this object never interleave. Checks run in a fixed order: no EDR device gives
     * reason 774 and status 5. Another EDR device already connecting gives reason 1032 and status
     * 1. SPP status 1, 2 or 4 is echoed back unchanged. Only after these does the method reset
     * state and check pairing. Example: A is connecting and B is requested, so B gets reason 1032
     * and status 1, while A's attempt goes on.
     */
    public synchronized void connectSppDevice(BluetoothDeviceInfo deviceInfo) {
        // 连接设备的时候，判断是否在扫描，如果在扫描就停止扫描。
        if (mEngineImpl.getBluetoothDiscovery().isScanning()) {
            mEngineImpl.getBluetoothDiscovery().stopScan();
        }
        // ConnectionThread creates its socket from the EDR device, so without one there is nothing
        // to connect.
        if (deviceInfo.getEdrDevice() == null) {
            XLog.w(TAG, "-connectSppDevice-  edr device not exist.connect failed");
            deviceInfo.setFailedReason(774);
            mEngineImpl.getBluetoothBase().onSppStatus(deviceInfo.getDeviceExt(), 5);
            return;
        }
        // Only rejects when the connecting device has an EDR device that differs from the
        // requested one; a repeat request for the same device falls through to the status checks
        // below.
        if (isSppConnecting() && this.mConnectingSppDevice.getEdrDevice() != null &&
                !deviceInfo.getEdrDevice().equals(this.mConnectingSppDevice.getEdrDevice())) {
            XLog.e(TAG, "Current Spp Connecting Device" + mConnectingSppDevice + " compare to " + deviceInfo);
            deviceInfo.setFailedReason(1032);
            mEngineImpl.getBluetoothBase().onSppStatus(deviceInfo.getDeviceExt(), 1);
            return;
        }

        if (deviceInfo.getSppStatus() == 1) {
            XLog.i(TAG, "-connectSppDevice- current device on CONNECTION_CONNECTING ");
            mEngineImpl.getBluetoothBase().onSppStatus(deviceInfo.getDeviceExt(), 1);
            return;
        }

        if (deviceInfo.getSppStatus() == 2) {
            XLog.i(TAG, "-connectSppDevice- already connected  : " + deviceInfo.getName());
            mEngineImpl.getBluetoothBase().onSppStatus(deviceInfo.getDeviceExt(), 2);
            return;
        }

        if (deviceInfo.getSppStatus() == 4) {
            XLog.i(TAG, "-connectSppDevice- already connected OK : " + deviceInfo.getName());
            mEngineImpl.getBluetoothBase().onSppStatus(deviceInfo.getDeviceExt(), 4);
            return;
        }

        // A fresh connection restarts authentication at stage 0; onSppStatus(2) only starts
        // authentication from stage 0, and treats stage 3 as already authenticated.
        deviceInfo.setAuthStage(0);

        // The mark is set before the pairing check so that onBondStatus, which acts only on the
        // device equal to mConnectingSppDevice, can match this device while it is still pairing.
        this.mConnectingSppDevice = deviceInfo;
        // Dual-mode devices keep their type and everything else becomes classic, because
        // onBondStatus ignores devices that are neither classic nor dual.
        if (deviceInfo.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
            deviceInfo.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        }

        boolean isPairedDevice = mEngineImpl.getBluetoothPair().isPaired(deviceInfo.getEdrDevice());
        boolean isPairingDevice = mEngineImpl.getBluetoothPair().isPairing(deviceInfo.getEdrDevice());
        XLog.i(TAG, "-connectSppDevice- isPaired : " + isPairedDevice);
        // A device that is still pairing passes this check and connects right away; a BOND_BONDED
        // event arriving while status is 1 is then only logged by onBondStatus.
        if (!isPairedDevice && !isPairingDevice) {
            deviceInfo.setFailedReason(774);
            mEngineImpl.getBluetoothBase().onSppStatus(deviceInfo.getDeviceExt(), 5);
            XLog.e(TAG, "Device is not paired, can not connect!");
            return;
        }
        // 如果已经配对，取消去弹出配对框。
        mEngineImpl.getBluetoothPair().cancelPairingDialog(deviceInfo.getEdrDevice());
        // Reached for both paired and still-pairing devices; startConnectSpp does nothing but log
        // if a ConnectionThread already exists.
        startConnectSpp(deviceInfo);
    }

    /**
     * Requests the device run info and, depending on the reported addresses and power mode,
     * connects the classic Bluetooth profiles if needed.
     */
    private void checkNeedConnectClassicBluetooth(final BluetoothDeviceInfo deviceInfo) {
        // Sends command type 9 with a timeout argument of 2000. The answer arrives in
        // onCommandResponse on success, or in onErrCode if sending fails.
        mEngineImpl.getRscpCmdsManager().sendCmdAsync(deviceInfo, mEngineImpl.getRscpCmdsManager()
                .createCmdByType(deviceInfo, 9, null), 2000,
                new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase command) {
                        // These locals are filled by whichever vendor branch below matches, so the
                        // checks that follow do not depend on the command class.
                        int status;
                        CommonResponse response;
                        String bleAddress;
                        String classicAddress;
                        int powerMode;

                        // The casts assume the command built for type 9 matches the vendor family
                        // reported by the device's vendor and product IDs.
                        if (ThirdPartyVendor.checkS18Compatibility(deviceExt.getVendorID(), deviceExt.getProductID())) {
                            DevicePrivateDataCmd privateDataCmd = (DevicePrivateDataCmd) command;
                            status = privateDataCmd.getStatus();
                            DevicePrivateDataResponse privateData = (DevicePrivateDataResponse)privateDataCmd.getResponse();
                            response = privateData;
                            // A missing response gives null addresses and power mode 0. The
                            // response null check then sends the flow to the failure branch with
                            // code 12292.
                            bleAddress = privateData == null ? null : privateData.getBleAddr();
                            classicAddress = privateData == null ? null : privateData.getEdrAddr();
                            powerMode = privateData == null ? 0 : privateData.getPowerMode();
                        } else {
                            GetDeviceRunInfoCmd runInfoCmd = (GetDeviceRunInfoCmd) command;
                            status = runInfoCmd.getStatus();
                            GetDeviceRunInfoResponse runInfoAck = runInfoCmd.getResponse();
                            bleAddress = runInfoAck == null ? null : runInfoAck.getBleAddr();
                            classicAddress = runInfoAck == null ? null : runInfoAck.getEdrAddr();
                            powerMode = runInfoAck == null ? 0 : runInfoAck.getPowerMode();
                            response = runInfoCmd.getResponse();
                        }
                        // Set on the first answer, whether it passes the checks below or not.
                        if (!deviceInfo.isDeviceInfoUpdated()) {
                            deviceInfo.setDeviceInfoUpdated(true);
                        }
                        XLog.i(TAG, "-checkNeedConnectClassicBluetooth-  status : " + status + ", response : " + response);
                        String mEdrAddress = deviceExt.getEdrAddress();
                        // The answer is accepted only with a response, status 0, a classic address
                        // equal to the stored EDR address, and a non-empty BLE address. Example: a
                        // reported classic address that differs from deviceExt's EDR address ends
                        // in connectSppDeviceFailed with 12292.
                        if (response != null && status == 0 && !TextUtils.isEmpty(classicAddress)
                                && classicAddress.equals(mEdrAddress) && !TextUtils.isEmpty(bleAddress)) {

                            //若支持双连接，classicAddress与bleAddress应该是相等的
                            if (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL && !classicAddress.equals(bleAddress)) {
                                //设备回传的经典蓝牙地址与BLE地址不一致，通知设备上报错误
                                connectSppDeviceFailed(deviceExt, new BaseError(-1,
                                        4116, "device report wrong address"));
                                return;
                            }
                            // First time a BLE address is known: store it and resolve the remote
                            // device from it.
                            if (TextUtils.isEmpty(deviceExt.getBleAddress())) {
                                deviceExt.setBleAddress(bleAddress);
                                deviceExt.setBleDevice(mEngineImpl.getBluetoothBase().getRemoteDevice(bleAddress));
                            } else if (!bleAddress.equals(deviceExt.getBleAddress())) {
                                if (deviceExt.getBleDevice() != null && mEngineImpl.getBluetoothPair().isPaired(deviceExt.getBleDevice())) {
                                    mEngineImpl.getBluetoothPair().tryToUnPair(deviceExt.getBleDevice());
                                }
                                deviceExt.setBleAddress(bleAddress);
                                deviceExt.setBleDevice(mEngineImpl.getBluetoothBase().getRemoteDevice(bleAddress));
                                if (!deviceExt.isDirectlyConnectSpp()) {
                                    disconnectSppDevice(deviceInfo);
                                    return;
                                }
                            }

                            XLog.i(TAG, "-checkNeedConnectClassicBluetooth- powerMode : " + powerMode);
                            // Power mode is forwarded before branching, so listeners get it even
                            // when the classic profile step is skipped.
                            mEngineImpl.getBluetoothBase().onPowerMode(deviceExt, powerMode);

                            // Power mode 1 reports connection status 4 at once and skips the
                            // classic profile connection.
                            if (powerMode == 1) {
                                mEngineImpl.getBluetoothBase().onConnection(deviceExt, 4);
                                return;
                            }
                            // Profile result 0 starts an EDR connection. Result 2 syncs the system
                            // EDR state. Any other result reports connection status 5.
                            int result = mEngineImpl.getBluetoothEdr().isConnectedByProfile(deviceExt.getEdrDevice());
                            XLog.i(TAG, "-checkNeedConnectClassicBluetooth- connect classic device ret : " + result);
                            switch (result) {
                                case 0:
                                    mEngineImpl.connectEdrDevice(deviceExt);
                                    break;
                                case 2: {
                                    XLog.i(TAG, "-checkNeedConnectClassicBluetooth-" +
                                            ", mConnectedDevice : " + deviceInfo);

                                    mEngineImpl.getBluetoothEdr().syncSystemEdrStatus(deviceInfo);

                                    // Only devices not using the BLE tunnel, with SPP status 2 or
                                    // 4, get connection status 4 here.
                                    if (!deviceInfo.isUseBleType()) {
                                        if (deviceInfo.getSppStatus() == 2 ||
                                                deviceInfo.getSppStatus() == 4) {
                                            mEngineImpl.getBluetoothBase().onConnection(deviceExt, 4);
                                        }
                                    }
                                    break;
                                }
                                default:
                                    XLog.w(TAG, "-checkNeedConnectClassicBluetooth- this case don't handler.");
                                    mEngineImpl.getBluetoothBase().onConnection(deviceExt, 5);
                                    break;
                            }
                        } else {
                            XLog.e(TAG, "checkNeedConnectClassicBluetooth ->>>>  response error  " + response);
                            connectSppDeviceFailed(deviceExt, new BaseError(3,
                                    12292, "checkNeedConnectClassicBluetooth response is error."));
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
                        XLog.w(TAG, "-checkNeedConnectClassicBluetooth- " +
                                (deviceInfo == null ? "NULL" : deviceInfo.getName()) + " onErrCode >>>>> " + error);
                        // Any send failure or timeout ends the connection with code 12290,
                        // whatever the original error was.
                        connectSppDeviceFailed(deviceExt, new BaseError(3,
                                12290, "send cmd failed."));
                    }
                });
    }

    /**
     * Reached from onSppStatus once authentication is at stage 3; sets SPP status 4 and raises
     * connection status 4.
     */
    public void handleSppConnectedEvent(BluetoothDeviceInfo deviceInfo){
        XLog.i(TAG, "-handleSppConnectedEvent- device : " + deviceInfo);
        deviceInfo.setSppStatus(4);
        mEngineImpl.getBluetoothBase().onConnection(deviceInfo.getDeviceExt(), 4);
    }

    /**
     * Receive data from SPP.
     */
    protected void onSppDataNotification(BluetoothDeviceInfo device, byte[] data) {
        // Called from ReceiveSppDataThread with a fresh copy of each chunk read.
        if (device == null || data == null) {
            XLog.e(TAG, "-onSppDataNotification- Wrong param");
            return;
        }
        XLog.d(TAG, "SPP_RCV::data:[" + CHexConver.byte2HexStr(data, data.length) + "]");
        //如果未鉴权,执行鉴权
        if(!mEngineImpl.getBluetoothAuth().checkDeviceIsCertify(device)){
            mEngineImpl.getBluetoothAuth().startAuthDataExchange(device,data);
            return;
        }
        // Both handlers are created lazily on the first data after authentication. onConnection
        // stops and clears them on status 0 or 5, so data after a reconnect gets fresh handlers.
        if (device.getSendDataHandler() == null) {
            device.setSendDataHandler(new DataHandler(mEngineImpl, device));
        }

        MiuiMMADataHandler dataHandler = device.getNewSendDataHandler();
        if(dataHandler == null) {
            dataHandler = new MiuiMMADataHandler(mEngineImpl, device);
            device.setNewSendDataHandler(dataHandler);
        }
        // One buffer per device, kept between calls so a packet split across two reads is joined.
        // disconnectSppDevice removes it so leftover bytes do not reach the next connection.
        ByteBuffer cacheBuffer = mCacheBuffers.get(device);
        if (cacheBuffer == null) {
            // Same size as the read chunk in ReceiveSppDataThread.
            cacheBuffer = ByteBuffer.allocate(4096);
            mCacheBuffers.put(device, cacheBuffer);
        }
        // Returns the complete packets found so far, or null, which is only logged; the bytes
        // already cached stay in the buffer.
        ArrayList<byte[]> packetPayloadList = ProtocolHelper.findPacketRawData(cacheBuffer,data);


        if (packetPayloadList != null) {
            for(byte[] p : packetPayloadList){
                XLog.d(TAG, "onSppDataNotification :[" +CHexConver.byte2HexStr(p,p.length) + "]");
                // Each packet is wrapped with type 1 and queued on the MMA handler in the order it
                // was found.
                MiuiMMADataInfo mma = new MiuiMMADataInfo(p);
                mma.setType(1);
                dataHandler.addRecvData(mma);
            }
        } else {
            XLog.e(TAG, "onSppDataNotification : data is invalide!");
        }
    }

    /**
     * Tears the link down in order: drop the connect-thread reference, close the socket, close the
     * input stream, close the output stream. Each close failure is caught so the remaining steps
     * still run. Closing the socket aborts a read blocked in ReceiveSppDataThread. That thread
     * then exits and calls this method again, which finds the socket and streams already null and
     * only reports status 0 a second time.
     */
    public synchronized void disconnectSppDevice(BluetoothDeviceInfo device) {
        XLog.i(TAG, "-disconnectSppDevice- device : " + (device == null ? "null" : device.getName()));

        // Only the reference is cleared; a running ConnectionThread is not stopped by this.
        if (mConnectionThread != null){
            XLog.w(TAG, "mConnectionThread should be null, set mConnectionThread = null!");
            mConnectionThread = null;

        }
        if (device.getBluetoothSocket() != null) {
            try {
                device.getBluetoothSocket().close();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "BluetoothSocket close", e);
            }
            device.setBluetoothSocket(null);
        }

        if (device.getBluetoothInputStream() != null) {
            try {
                device.getBluetoothInputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            device.setBluetoothInputStream(null);
        }

        if (device.getBluetoothOutputStream() != null) {
            try {
                device.getBluetoothOutputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            device.setBluetoothOutputStream(null);
        }
        // Drops partial packet bytes so they cannot be joined to data from a later connection.
        mCacheBuffers.remove(device);

        mEngineImpl.getBluetoothBase().onSppStatus(device.getDeviceExt(), 0);
    }

    /**
     * Synchronized with disconnectSppDevice, so the output stream cannot be closed and nulled in
     * the middle of a write. Returns 60929 for null input or no output stream, 0 after a write,
     * and 3 if the write throws.
     */
    public synchronized int writeDataToSppDevice(BluetoothDeviceInfo deviceInfo, byte[] data) {
        if (data == null || deviceInfo == null) {
            XLog.w(TAG, "data is null.");
            return 60929;
        }
        if (deviceInfo.getBluetoothOutputStream() == null) {
            XLog.w(TAG, "bluetoothOutputStream is null.");
            return 60929;
        }

        try {
            deviceInfo.getBluetoothOutputStream().write(data);
            // Logs at most the first 50 bytes; a 120-byte write logs 50, and a 20-byte write logs
            // all 20.
            int dumpByte = data.length<=50 ? data.length:50;
            XLog.d(TAG, "SPP_SEND::data(50Bytes) ["
                    + CHexConver.byte2HexStr(data, dumpByte) + "]");

            return 0;
        } catch (Exception e) {
            XLog.w(TAG, "-writeDataToSppDevice- have an exception : " + e.toString());
            e.printStackTrace();
            return 3;

        }
    }


    /**
     * One connect attempt for one device. The socket and streams stay in its own fields until the
     * connection succeeds; only then are they attached to the device.
     */
    private class ConnectionThread extends Thread {
        private BluetoothSocket bluetoothSocket;
        private InputStream bluetoothInputStream;
        private OutputStream bluetoothOutputStream;
        private BluetoothDeviceInfo mDevice;

        /**
         * Runs on the caller's thread before start, so the connecting mark and SPP status 1 are
         * already in place when startConnectSpp returns.
         */
        private ConnectionThread(BluetoothDeviceInfo device) {
            super("ConnectionThread-"+device.getName());
            mDevice = device;
            mConnectingSppDevice = device;
            mDevice.setSppStatus(1);
        }

        /**
         * Returns 0 when the socket connects and both streams are obtained, and 5 on any
         * exception. Each attempt overwrites the socket and stream fields.
         */
        private int ConnectSppUUID(UUID sppUUID) {
            int SppStatus = 0;
            try {
                {
                    XLog.d(TAG, "===>createRfcommSocket uuid:" + sppUUID);
                    bluetoothSocket = mDevice.getEdrDevice().createRfcommSocketToServiceRecord(sppUUID);
                    bluetoothSocket.connect();

                    bluetoothInputStream = bluetoothSocket.getInputStream();
                    bluetoothOutputStream = bluetoothSocket.getOutputStream();
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, "spp connect occurred exception : " + e.getMessage(), e);
                SppStatus = 5;
            }
            return SppStatus;
        }

        @Override
        public synchronized void run() {
            XLog.d(TAG, "spp connect start. mDevice : " + mDevice);

            int connectSppResult = 0;
            if (mDevice != null) {
                connectSppResult = ConnectSppUUID(BluetoothConstant.UUID_SPP_MIUI);
                if (connectSppResult != 0) {
                    XLog.d(TAG, "spp retry1 connect.");
                    connectSppResult = ConnectSppUUID(BluetoothConstant.UUID_SPP_MIUI);
                }

                if (connectSppResult != 0) {
                    XLog.w(TAG, "spp retry2 connect.");
                    connectSppResult = ConnectSppUUID(BluetoothConstant.UUID_SPP_MIUI);
                }

                mDevice.setAuthWithCommand(connectSppResult == 0);
                // On failure the device gets reason 523 and status 5, and the link is torn down.
                // mConnectionThread is cleared last so a new attempt can begin.
                if (connectSppResult != 0) {
                    XLog.e(TAG, "spp connect failed.");
                    mDevice.setFailedReason(523);
                    mEngineImpl.getBluetoothBase().onSppStatus(mDevice.getDeviceExt(), 5);
                    disconnectSppDevice(mDevice);
                    mConnectionThread = null;
                    return;
                }

                // Cleared before the status report, so a connect request made while handling
                // status 2 is not refused as busy.
                mConnectionThread = null;
                XLog.i(TAG, "spp connect ok.");
                // The streams are attached before status 2 is reported, because
                // writeDataToSppDevice returns 60929 while the output stream is null, and status 2
                // can start authentication, which sends data.
                mDevice.setBluetoothSocket(bluetoothSocket);
                mDevice.setBluetoothInputStream(bluetoothInputStream);
                mDevice.setBluetoothOutputStream(bluetoothOutputStream);
                mDevice.setSppStatus(2);
                mEngineImpl.getBluetoothBase().onSppStatus(mDevice.getDeviceExt(), 2);
                // The reader starts after the status report; bytes that arrive in between wait in
                // the socket's input stream.
                startReceiveSppDataThread(mDevice);
            }
            XLog.d(TAG, "ConnectionThread exit");
        }
    }

    /**
     * Allows at most one ConnectionThread at a time; when one exists, the request is only logged
     * and no status is reported back.
     */
    private void startConnectSpp(BluetoothDeviceInfo deviceInfo) {
        XLog.i(TAG, "-startConnectSpp- device : " + deviceInfo.getName() + ", mConnectionThread : " + mConnectionThread +", mConnectingSppDevice:"+mConnectingSppDevice);
        if (deviceInfo != null && mConnectionThread == null) {
            mConnectionThread = new ConnectionThread(deviceInfo);
            mConnectionThread.start();
        } else {
            XLog.e(TAG, "-startConnectSpp-  system busy task already exist.");
        }

    }

    /**
     * One reader per device; the thread clears this field itself when it exits.
     */
    private void startReceiveSppDataThread(BluetoothDeviceInfo device) {
        if (device.getReceiveSppDataThread() == null) {
            ReceiveSppDataThread thread = new ReceiveSppDataThread(device);
            device.setReceiveSppDataThread(thread);
            thread.start();
        }
    }

    /**
     * Reads from the device's input stream until the link ends, passing each chunk to
     * onSppDataNotification on this thread.
     */
    private class ReceiveSppDataThread extends Thread {
        private BluetoothDeviceInfo mDevice;

        private ReceiveSppDataThread(BluetoothDeviceInfo device) {
            super("ReceiveSppDataThread-"+ device.getName());
            mDevice = device;
        }

        @Override
        public void run() {
            XLog.d(TAG, "ReceiveSppDataThread-" + mDevice.getName() + " start.");

            // Reused for every read, so each chunk is copied out before it is passed on.
            byte[] buffer = new byte[4096];
            int len;
            do {
                try {
                    // Ends the loop once the socket stops reporting connected.
                    if (!mDevice.getBluetoothSocket().isConnected()) {
                        break;
                    }
                    len = mDevice.getBluetoothInputStream().read(buffer);
                    // A read of 0 or -1 does not end the loop; it waits 30 ms and tries again.
                    if (len <= 0) {
                        sleep(30);
                    } else {
                        byte[] validData = new byte[len];
                        System.arraycopy(buffer, 0, validData, 0, len);
                        onSppDataNotification(mDevice, validData);
                    }
                } catch (Exception e) {
                    XLog.e(TAG, "-ReceiveSppDataThread- have an exception : " + e.toString());
                    e.printStackTrace();
                    break;
                }
            } while (mDevice.getBluetoothInputStream() != null);
            // Teardown runs on each exit path, then the field is cleared so
            // startReceiveSppDataThread can start a new reader later.
            disconnectSppDevice(mDevice);
            mDevice.setReceiveSppDataThread(null);
            XLog.d(TAG, "ReceiveSppDataThread exit");
        }
    }

    private IBluetoothEventListener sppEventLister = new IBluetoothEventListener() {
        @Override
        public void onAdapterStatus(boolean enable, boolean ble) {
            // With the adapter off no attempt can finish, so the connecting mark is dropped.
            if (!enable) {
                mConnectingSppDevice = null;
            }
        }

        @Override
        public void onDiscoveryStatus(boolean discovering, boolean newDevice) {

        }

        @Override
        public void onDiscovery(BluetoothDeviceExt deviceExt) {

        }

        @Override
        public void onBleStatus(BluetoothDeviceExt deviceExt, int status) {

        }

        @Override
        public void onBondStatus(BluetoothDeviceExt deviceExt, int status) {
            // Acts only for a classic or dual device with an EDR device and a known device record,
            // that is not at SPP status 2 or 4, and that equals the device being connected.
            XLog.w(TAG, "-onBondStatus- device : " + deviceExt + ", status : " + status+", mConnectingSppDevice : "+mConnectingSppDevice);
            if (deviceExt == null || deviceExt.getEdrDevice() == null || !(deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC
                    || deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)) {
                return;
            }
            BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(deviceExt.getEdrDevice());
            if (deviceInfo == null) {
                XLog.e(TAG, "onBondStatus find device not found.");
                return;
            }
            if (deviceInfo.getSppStatus() == 2
                    || deviceInfo.getSppStatus() == 4) {
                return;
            }
            if (!deviceInfo.equals(mConnectingSppDevice)) {
                return;
            }
            // Bonding finished: connect unless an attempt is already in progress with status 1.
            if (status == BluetoothDevice.BOND_BONDED) {
                if (deviceInfo.getSppStatus() != 1) {
                    startConnectSpp(deviceInfo);
                } else {
                    XLog.w(TAG, "onBondStatus: device is connecting spp.");
                }
            } else if (status == BluetoothDevice.BOND_NONE) {
                // Bonding failed with no thread running: the reason becomes the bond reason with
                // bit 0x200 set, for example 0x0A gives 0x20A, and status 5 is reported.
                if (mConnectionThread == null) {
                    deviceExt.setFailedReason(deviceExt.getBondReason()
                            | 0x200);
                    mEngineImpl.getBluetoothBase().onSppStatus(deviceInfo.getDeviceExt(), 5);
                }
            }
        }

        @Override
        public void onError(BluetoothDeviceExt deviceExt, BaseError error) {

        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt deviceExt, int status) {

        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt deviceExt, int status) {

        }

        @Override
        public void onDeviceData(BluetoothDeviceExt deviceExt, byte[] data) {

        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt deviceExt, byte[] data) {

        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt deviceExt, CommandBase command) {

        }

        @Override
        public void onConnection(BluetoothDeviceExt deviceExt, int status) {
            //useBleTunnel, no need process spp connection
            if(deviceExt.isUseBleType()){
                XLog.d(TAG,"Device tunnel use ble, no need process spp event");
                return;
            }
            if(deviceExt.getEdrDevice() == null){
                XLog.d(TAG,"Device not have edr device.no Need process spp event");
                return;
            }
            BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(deviceExt.getEdrDevice());
            if(deviceInfo == null){
                XLog.e(TAG,"Fatel Error.get deviceInfo by ext failed");
                return;
            }

            XLog.i(TAG, "Device " + deviceExt.getName() + " Status: " + status);
            //此时，如果已通过mConnecting标记需要联接，则需要清除Connecting标记，并停止鉴权
            if(status != 1 && mConnectingSppDevice != null &&
                    mEngineImpl.getBluetoothBase().deviceEqual(deviceExt.getEdrDevice(),mConnectingSppDevice.getEdrDevice())){
                mConnectingSppDevice = null;
                mEngineImpl.getBluetoothAuth().stopAuthSppDevice(deviceInfo);
            }

            // On status 0 or 5, any SPP link at status 1, 2 or 4 is closed, and both data handlers
            // are stopped and cleared so the next session builds new ones.
            if (status == 5 || status == 0) {
                if (deviceInfo.getSppStatus() == 2 ||
                        deviceInfo.getSppStatus() == 4 ||
                        deviceInfo.getSppStatus() == 1) {
                    disconnectSppDevice(deviceInfo);
                }
                DataHandler handler = deviceInfo.getSendDataHandler();
                if (handler != null) {
                    handler.stopDataHandler();
                    deviceInfo.setSendDataHandler(null);
                }
                MiuiMMADataHandler dataHandler = deviceInfo.getNewSendDataHandler();
                if (dataHandler != null) {
                    dataHandler.stopDataHandler();
                    deviceInfo.setNewSendDataHandler(null);
                }

            }
        }

        @Override
        public void onPowerMode(BluetoothDeviceExt deviceExt, int powerMode) {

        }

        @Override
        public void onSppStatus(BluetoothDeviceExt deviceExt, int status) {
            BluetoothDeviceInfo deviceInfo = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(deviceExt.getEdrDevice());
            if(deviceInfo == null){
                XLog.e(TAG,"onSppStatus  Error.get deviceInfo by ext failed");
                return;
            }
            // The status is stored before any branching, so status 1 is recorded too.
            deviceInfo.setSppStatus(status);

            // Status 1 keeps the connecting mark; each other status clears it for the same EDR
            // device.
            if (1 == status) {
                XLog.i(TAG, "-onSppStatus- CONNECTION_CONNECTING ");
                // connect state is CONNECTING，not set mConnectingSppDevice=null；
                return;
            }

            if (mConnectingSppDevice != null &&
                    mEngineImpl.getBluetoothBase().deviceEqual(deviceExt.getEdrDevice(),mConnectingSppDevice.getEdrDevice())){
                mConnectingSppDevice = null;
            }

            switch (status) {
                // A fresh connection has auth stage 0, reset in connectSppDevice, so status 2
                // starts authentication. Stage 3 means authenticated and leads to status 4. Any
                // other stage is in progress and is only logged.
                case 2:
                    if (deviceInfo.getAuthStage() == 3) {
                        handleSppConnectedEvent(deviceInfo);
                    } else {
                        if (deviceInfo.getAuthStage() == 0) {
                            XLog.i(TAG, "-startAuthSppDevice- process begin");
                            mEngineImpl.getBluetoothAuth().startAuthSppDevice(deviceInfo);
                        } else {
                            XLog.w(TAG, "-startAuthSppDevice- Auth on progress, stage="+deviceInfo.getAuthStage());
                        }
                    }
                    break;
                // Status 0 and 5 are passed on as connection status 0 and 5.
                case 0: {
                    deviceInfo.setSppStatus(0);
                    mEngineImpl.getBluetoothBase().onConnection(deviceInfo.getDeviceExt(), 0);
                    break;
                }
                case 5: {
                    deviceInfo.setSppStatus(5);
                    mEngineImpl.getBluetoothBase().onConnection(deviceInfo.getDeviceExt(), 5);
                    break;
                }
                default: {
                    XLog.e(TAG, "onSppStatus : " + deviceExt + " received wrong status: " + status);
                }
            }
        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int status) {

        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice edrDevice) {

        }
    };

    /**
     * Command status 0 raises connection status 4. A nonzero status fails with 12292, and a send
     * error fails with 12290.
     */
    private CommandCallback notifyCommunicationWayForSppMandatoryUpdateOnSppCallBack = new CommandCallback() {
        @Override
        public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase command) {

            if (command.getStatus() == 0) {
                XLog.i(TAG, "-notifyCommunicationWayForSppMandatoryUpdateOnSppCallBack-  ");
                mEngineImpl.getBluetoothBase().onConnection(deviceExt,
                        4);
            } else {
                XLog.w(TAG, "-notifyDeviceCommunicationWay- status : " + command.getStatus());
                connectSppDeviceFailed(deviceExt, new BaseError(3,
                        12292, "response is error."));
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
            XLog.w(TAG, "-notifyDeviceCommunicationWay- onErrCode >>>>> " + error);
            connectSppDeviceFailed(deviceExt, new BaseError(3,
                    12290, "send cmd failed."));
        }
    };

    /**
     * Sets reason 771, disconnects through the engine, and only then reports the error, so error
     * listeners see the device after the disconnect request.
     */
    private void connectSppDeviceFailed(BluetoothDeviceExt deviceExt, BaseError error) {
        deviceExt.setFailedReason(771);
        mEngineImpl.disconnect(deviceExt);
        mEngineImpl.getBluetoothBase().onError(deviceExt, error);
    }

}
