/*
 * Runs the control channel of the virtual call. Incoming packets are decrypted and dispatched on a
 * private handler thread. Outgoing commands are built, AES-encrypted and split into chunks for the
 * current transfer. Keys come from an RSA-then-AES handshake: queryAESKey sends a fresh RSA public
 * key and handleNotifyAESKey unwraps the AES key and GCM IV that the peer returns; in the other
 * role, handleQueryAESKey creates and returns that key and IV. Until mAesKey is set, every other
 * opcode is dropped in both directions. init must run before postCmd, and outbound data flows
 * through postSendData, sendData, sendBleData and sendCommandData.
 */
package com.android.bluetooth.ble.app.virtualCall;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.android.bluetooth.ble.app.virtualCall.encrypt.AESUtils;
import com.android.bluetooth.ble.app.virtualCall.encrypt.Base64Utils;
import com.android.bluetooth.ble.app.virtualCall.encrypt.RSAUtils;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class EventManager {
    public static final int FLAG_CMD = 0;
    public static final int FLAG_AUDIO = 3;

    private static final String TAG = "EventManagerPlugin";
    private Context mContext;
    /**
     * Created by init; handleCmd and the key handling it triggers run one at a time on this
     * thread.
     */
    private HandlerThread mHandlerThread;
    private Handler mCmdHandler;
    private IVirtualCallState mIVirtualCallState;
    private PublicKey mPublicKey;
    private PrivateKey mPrivateKey;
    /**
     * The key and IV are set together by either handshake path and cleared by resetKey; both are
     * passed to every AESUtils call.
     */
    private SecretKey mAesKey;
    private byte[] mGCM_IV;

    /**
     * Names of the JSON fields that carry the Base64 AES key and IV inside the NOTIFY_AES_KEY
     * body.
     */
    private static final String KEY = "key";
    private static final String IV = "iv";

    /**
     * This lock is taken whenever the transfer is replaced or cleared.
     */
    private final Object transferLock = new Object();
    private IBaseTransfer mCurTransfer;

    public EventManager(Context context) {
        mContext = context;
    }

    public boolean init(IVirtualCallState iVirtualCallState) {
        Log.d(TAG, "init");
        mIVirtualCallState = iVirtualCallState;
        // Clearing the key forces a new handshake before any encrypted traffic is accepted; the
        // method always returns true.
        mAesKey = null;
        mHandlerThread = new HandlerThread("eventManagerThread");
        mHandlerThread.start();
        mCmdHandler = new Handler(mHandlerThread.getLooper());
        return true;
    }

    public void deInit() {
        Log.i(TAG, "deInit");
        if (mHandlerThread != null) {
            // quitSafely lets commands that are already queued finish; mCmdHandler is not cleared.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    /**
     * Handle a received packet. Key exchange and disconnect packets are posted as they are,
     * all others are decrypted with the AES key first.
     * @param info packet
     */
    public void handleReceivedCmd(PackageInfo info) {
        // These three opcodes carry no AES layer: the two key messages are the handshake itself,
        // and a disconnect is accepted even without a key.
        if (info.cmd == Opcode.QUERY_AES_KEY || info.cmd == Opcode.NOTIFY_AES_KEY ||
                info.cmd == Opcode.VIRTUAL_CALL_DISCONNECT_THIRD) {
            postCmd(info);
        } else {
            if (mAesKey == null) {
                Log.d(TAG, "aes key is null!");
                return;
            }
            byte[] data = AESUtils.decrypt(info.payload, mAesKey, mGCM_IV);
            // A copy with the same header fields and the decrypted payload replaces the packet;
            // cmd.value passes the opcode back as its raw byte.
            PackageInfo packageData = new PackageInfo(info.cmdType, info.sequenceNumber,
                    info.cmd.value, info.flagMD, data);
            postCmd(packageData);
        }
    }

    /**
     * Handle the packet on the event manager thread.
     */
    public void postCmd(PackageInfo info) {
        // Runs handleCmd on the handler thread so the caller returns at once; mCmdHandler is null
        // until init has run.
        mCmdHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "postCmd: receive package : " + String.valueOf(info));
                handleCmd(info);
            }
        });
    }

    private void handleCmd(PackageInfo info) {
        Log.d(TAG, "handle with: , info = " + info);

        switch (info.cmd) {
            // The peer has sent its public key; replying with a new AES key makes encryption ready
            // on this side.
            case QUERY_AES_KEY:
                if (handleQueryAESKey(info.payload)) {
                    if (mIVirtualCallState != null) {
                        mIVirtualCallState.onEncryptionComplete();
                    }
                }
                break;
            // The peer has returned the AES key it wrapped with the public key from queryAESKey.
            case NOTIFY_AES_KEY:
                Log.d(TAG, "handle NOTIFY_AES_KEY ");
                if (handleNotifyAESKey(info)) {
                    if (mIVirtualCallState != null) {
                        mIVirtualCallState.onEncryptionComplete();
                    }
                }
                break;
            case VIRTUAL_CALL_REQUEST:
                Log.d(TAG, "handle VIRTUAL_CALL_REQUEST ");
                // The body is 50 bytes: a length at index 0 with the first field from index 1, and
                // a length at index 25 with the second field from index 26.
                if (info.payload.length < 50) {
                    Log.d(TAG, "info.payload.length < 50, error!");
                    return;
                }
                int phoneNumber1Len = info.payload[0];
                int phoneNumber2Len = info.payload[25];
                // Lengths are signed bytes, so values above 127 read as negative and are rejected;
                // each start plus length must fit the payload, so a length of 30 at offset 26
                // would need 56 bytes.
                if (phoneNumber1Len < 0 || 1 + phoneNumber1Len > info.payload.length
                        || phoneNumber2Len < 0 || 26 + phoneNumber2Len > info.payload.length) {
                    Log.d(TAG, "VIRTUAL_CALL_REQUEST: invalid field length, error!");
                    return;
                }
                byte[] phoneNumber1Arr = Util.subarray(info.payload, 1, phoneNumber1Len);
                Log.d(TAG, "VIRTUAL_CALL_REQUEST: phoneNum1" + Util.maskPhoneNumPrintable(new String(phoneNumber1Arr)));
                byte[] phoneNumber2Arr = Util.subarray(info.payload, 26,
                        phoneNumber2Len);
                Log.d(TAG, "VIRTUAL_CALL_REQUEST: phoneNum2" + Util.maskPhoneNumPrintable(new String(phoneNumber2Arr)));
                if (mIVirtualCallState != null) {
                    mIVirtualCallState.onCallRequest(phoneNumber1Arr, phoneNumber2Arr);
                }
                break;
            case VIRTUAL_CALL_ANSWER:
                Log.d(TAG, "handle VIRTUAL_CALL_ANSWER ");
                if (mIVirtualCallState != null) {
                    // The answer payload is not read; a fixed placeholder is passed on instead.
                    mIVirtualCallState.onCallAnswer("futureUse".getBytes());
                }
                break;
            case VIRTUAL_CALL_REJECT:
                Log.d(TAG, "handle VIRTUAL_CALL_REJECT ");
                if (mIVirtualCallState != null) {
                    mIVirtualCallState.onCallReject(info.payload);
                }
                break;
            case VIRTUAL_CALL_DISCONNECT_THIRD:
                Log.d(TAG, "handle VIRTUAL_CALL_DISCONNECT_THIRD ");
                if (mIVirtualCallState != null) {
                    // A third-party disconnect is reported through the same callback as a reject.
                    mIVirtualCallState.onCallReject(info.payload);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only answered while no AES key exists. The peer's Base64 public key is decoded, then a new
     * AES key and GCM IV are packed as Base64 JSON. That JSON is RSA-encrypted, Base64-encoded
     * again and sent as NOTIFY_AES_KEY. Returns true only when the send is reached without an
     * exception.
     */
    public boolean handleQueryAESKey(byte[] payload){
        boolean ret = false;
        if (mAesKey == null) {
            mPublicKey = RSAUtils.getPublicKey(Base64Utils.base64Decode(new String(payload)));
            mAesKey = AESUtils.generateAESKey();
            mGCM_IV = AESUtils.generateGCMIV();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY, Base64Utils.base64Encode(mAesKey.getEncoded()));
                jsonObject.put(IV, Base64Utils.base64Encode(mGCM_IV));
                Log.d(TAG, "encrypt processor start success!");
                byte[] publicKeyData = RSAUtils.encrypt(jsonObject.toString().getBytes(), mPublicKey);
                // postSendData forwards a String only for this opcode, and sendBleData frames it
                // without AES because it is already RSA-encrypted.
                postSendData(Opcode.NOTIFY_AES_KEY, Base64Utils.base64Encode(publicKeyData));
                ret = true;
            } catch (Exception e) {
                Log.e(TAG, "query AesKey fail " + e);
            }
        } else {
            Log.e(TAG, "aseKey not null, already encrypted, please disconnect the link!");
        }
        return ret;
    }

    /**
     * Reverses handleQueryAESKey on the peer: Base64-decode, RSA-decrypt with the private key from
     * queryAESKey, parse the JSON, then Base64-decode the key and IV. Any failure returns false,
     * and the AES key is assigned last.
     */
    public boolean handleNotifyAESKey(PackageInfo info) {
        Log.i(TAG, "handleNotifyAESKey");
        byte[] data = info.payload;
        try {
            byte[] decodeData = RSAUtils.decrypt(Base64Utils.base64Decode(new String(data)), mPrivateKey);
            JSONObject jsonObject = new JSONObject(new String(decodeData));
            byte[] aes = Base64Utils.base64Decode((String) jsonObject.get(KEY));
            mGCM_IV = Base64Utils.base64Decode((String) jsonObject.get(IV));
            mAesKey = new SecretKeySpec(aes, 0, aes.length, "AES");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Log.d(TAG, "handleNotifyAESKey: aes key set=" + (mAesKey != null));
        return true;
    }

    /**
     * 向对方发送接听指令
     */
    public boolean answerTheCall() {
        Log.d(TAG, "answerTheCall");
        // Only the parsed packet's payload is sent on, and sendBleData encrypts and frames it
        // again.
        PackageInfo info = PackageInfo.parse(PackageInfo.generateCmdBytes(
                Opcode.VIRTUAL_CALL_ANSWER,  PackageStructure.OPCODE_TYPE_CMD, new byte[]{0x11, 0x11}));
        Log.d(TAG, "answerTheCall info = " + info);
        postSendData(Opcode.VIRTUAL_CALL_ANSWER, info);
        return true;
    }

    /**
     * 向对方发送挂断指令
     */
    public boolean rejectTheCall(byte[] bleMac) {
        Log.d(TAG, "rejectTheCall: " + new String(bleMac));
        // A private copy of the MAC is sent rather than the caller's array.
        byte[] mac = new byte[bleMac.length];
        System.arraycopy(bleMac, 0, mac, 0, bleMac.length);
        PackageInfo info = PackageInfo.parse(PackageInfo.generateCmdBytes(
                Opcode.VIRTUAL_CALL_REJECT,  PackageStructure.OPCODE_TYPE_CMD, mac));
        Log.d(TAG, "rejectTheCall info = " + info);
        postSendData(Opcode.VIRTUAL_CALL_REJECT, info);
        return true;
    }

    /**
     * 发送公钥到对方设备
     */
    public boolean queryAESKey() {
        Log.d(TAG, "queryAESKey");
        try {
            // Each call replaces the RSA pair; handleNotifyAESKey later decrypts with this private
            // half.
            KeyPair keyPair = RSAUtils.generateKey();
            mPublicKey = keyPair.getPublic();
            mPrivateKey = keyPair.getPrivate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The public key goes out Base64-encoded and without AES.
        byte[] publicKeyData = Base64Utils.base64Encode(mPublicKey.getEncoded()).getBytes();
        PackageInfo info = PackageInfo.parse(PackageInfo.generateCmdBytes(
                Opcode.QUERY_AES_KEY, PackageStructure.OPCODE_TYPE_CMD, publicKeyData));
        postSendData(Opcode.QUERY_AES_KEY, info);
        return true;
    }

    /**
     * 向对方发送info请求
     */
    public boolean requestTheCall(byte[] phoneNumber, byte[] name) {
        Log.d(TAG, "requestTheCall phoneNum1: " +
                Util.maskPhoneNumPrintable(new String(phoneNumber)) +
                ", phoneNum2: " + Util.maskPhoneNumPrintable(new String(name)));

        // The body layout matches the VIRTUAL_CALL_REQUEST parser; an 11-byte number fills indices
        // 1 to 11 with 11 at index 0. Callers must keep each field to 24 bytes: a longer first
        // field overwrites index 25, and a longer second field makes arraycopy throw.
        byte[] payload = new byte[50];
        payload[0] = (byte) phoneNumber.length;
        System.arraycopy(phoneNumber, 0, payload, 1, phoneNumber.length);
        payload[25] = (byte) name.length;
        System.arraycopy(name, 0, payload, 25 + 1, name.length);
        PackageInfo info = PackageInfo.parse(PackageInfo.generateCmdBytes(
                Opcode.VIRTUAL_CALL_REQUEST, PackageStructure.OPCODE_TYPE_CMD, payload));
        Log.d(TAG, "requestTheCall info = " + info);
        postSendData(Opcode.VIRTUAL_CALL_REQUEST, info);
        return true;
    }

    /**
     * Sends a String only for NOTIFY_AES_KEY, and otherwise sends the payload of a PackageInfo;
     * other objects are ignored. It returns true whatever the send result.
     */
    public boolean postSendData(Opcode cmd, Object obj) {
        if (obj instanceof String) {
            String data = (String) obj;
            if (cmd.equals(Opcode.NOTIFY_AES_KEY)) {
                sendData(Opcode.NOTIFY_AES_KEY, data.getBytes());
            }
        }

        if (obj instanceof PackageInfo) {
            PackageInfo info = (PackageInfo) obj;
            Log.d(TAG, "postSendData info: " + info);
            sendData(cmd, info.payload);
        }
        return true;
    }

    public boolean sendData(Opcode cmd, byte[] data) {
        Log.d(TAG, "Send data");
        boolean ret = false;
        // Payloads over 1000 bytes are refused here, although sendBleData allows up to 10000.
        if (data.length <= 1000) {
            Log.d(TAG, "sendData: cmd=" + cmd + ", payload length=" + data.length);
            Log.d(TAG, "packageByte: " + PackageInfo.byteArrayToHexString(data));
            ret =  sendBleData(cmd, data);
        } else {
            Log.e(TAG, "sendData: jsonObject is too long " + data.length);
        }
        return ret;
    }

    public void resetKey() {
        Log.d(TAG, "resetKey");
        // This lets the next QUERY_AES_KEY be answered again; mPrivateKey is kept.
        mPublicKey = null;
        mAesKey = null;
        mGCM_IV = null;
    }

    public void setTransfer(IBaseTransfer transfer) {
        synchronized (transferLock) {
            mCurTransfer = transfer;
            // transfer must not be null, because toString is called on it.
            Log.i(TAG, "setDataServer: transfer = " + transfer.toString());
        }
    }

    public void setTransferToNull() {
        synchronized (transferLock) {
            mCurTransfer = null;
            Log.i(TAG, "setDataServer: transfer = null");
        }
    }

    public boolean sendBleData(Opcode cmd, byte[] data) {
        byte[][] packageBytes;
        // Data is split into chunks by PackageInfo.generateBytes with 480 as the last argument.
        // Key messages are sent as they are; everything else is AES-encrypted first and refused
        // when no key exists.
        if (data.length <= 10000) {
            Log.i(TAG, "sendBleData: cmd=" + cmd + ", payload length=" + data.length);
            if (cmd == Opcode.NOTIFY_AES_KEY) {
                // 数据已用RSA加密，不再用AES加密
                packageBytes = PackageInfo.generateBytes(cmd,
                        PackageStructure.OPCODE_TYPE_NOTIFY, data, 480);
            } else if (cmd == Opcode.QUERY_AES_KEY) {
                // 公钥明文发送
                Log.e(TAG, "sendBleData: QUERY_AES_KEY cmd");
                packageBytes = PackageInfo.generateBytes(cmd,
                        PackageStructure.OPCODE_TYPE_CMD, data, 480);
            } else {
                if (mAesKey == null) {
                    Log.i(TAG, "aes key is null!");
                    return  false;
                }
                // 使用AES加密后发送
                packageBytes = PackageInfo.generateBytes(cmd,
                        PackageStructure.OPCODE_TYPE_NOTIFY, AESUtils.encrypt(data, mAesKey, mGCM_IV), 480);
            }
            // Returns true even when sendCommandData finds no transfer and sends nothing.
            sendCommandData(packageBytes);
            return true;
        } else {
            Log.e(TAG, "sendBleData: jsonObject is too long " + data.length);
            return false;
        }
    }


    private void sendCommandData(byte[][] packageBytes) {
        if (mCurTransfer == null) {
            Log.w(TAG, "sendCommandData: mCurBtServer is null");
            return;
        }

        // Chunks go out in order with request codes 0, 50, 100 and so on, and each sendCommonData
        // result is ignored.
        int writeNumber = 0;
        for (byte[] byteArrays : packageBytes) {
            Log.i(TAG, "packageByte: " + Util.byteArrayToHexString(byteArrays));
            mCurTransfer.sendCommonData(byteArrays, writeNumber * 50);
            writeNumber += 1;
        }
    }

    /**
     * Audio skips framing and encryption and goes straight to the transfer.
     */
    public void sendAudioData(byte[] rawData) {
        Log.i(TAG, "sendAudioData rawData " + rawData.length);
        if (mCurTransfer != null) {
            mCurTransfer.sendAudioData(rawData);
        } else {
            Log.w(TAG, "run: sendAudioData mCurBtServer is null");
        }
    }

}
