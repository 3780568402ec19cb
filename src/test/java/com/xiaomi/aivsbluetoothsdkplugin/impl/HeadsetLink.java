package com.xiaomi.aivsbluetoothsdkplugin.impl;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMAManager;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMARegisterManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A headset on Robolectric's Bluetooth shadows, joined the way the app joins one after Bluetooth
 * goes on: the auth exchange through the plugin helper service's auth library, the MMA manager's
 * engine, a client registered with the MMA register manager that hands the frames it gets to the
 * device's DataHandler, and a GATT link whose writes are the bytes sent to the headset.
 */
final class HeadsetLink {
    final Context context = RuntimeEnvironment.getApplication();
    final BluetoothEngineImpl engine;
    final BluetoothDevice device;
    final BluetoothGatt gatt;
    final BluetoothGattCharacteristic notify =
            new BluetoothGattCharacteristic(BluetoothConstant.UUID_NOTIFICATION, 0x10, 0x01);
    final BluetoothDeviceExt ext;
    final BluetoothDeviceInfo info;
    final EngineListener listener = new EngineListener();
    /** What the engine told its listeners: device commands, power modes and voice data. */
    final List<Object> heard = listener.heard;

    /** The secret the headset shares with the phone's auth library (the xm_bluetooth stand-in's key). */
    static final byte[] SECRET = {0x5a, (byte) 0xa5, 0x3c, (byte) 0xc3, 0x69, (byte) 0x96, 0x0f, (byte) 0xf0,
            0x5a, (byte) 0xa5, 0x3c, (byte) 0xc3, 0x69, (byte) 0x96, 0x0f, (byte) 0xf0};
    /** What each side sends when the other's answer was right. */
    static final byte[] PASS = {0x02, 'p', 'a', 's', 's'};
    /** The phone's auth challenge: 0x00, then 16 random bytes. */
    final byte[] challenge;

    /** A headset that knows the secret: both sides pass the auth, and the link goes on to the connected handling. */
    HeadsetLink(String address, int vendorId, int productId) {
        this(address, vendorId, productId, SECRET);
        // The headset challenges the phone in turn; the phone's answer comes from its auth library.
        byte[] own = new byte[17];
        for (int i = 1; i < own.length; i++) {
            own[i] = (byte) (i * 37);
        }
        byte[] reply = nextWrite(() -> deviceSends(own));
        if (!Arrays.equals(answer(own, SECRET), reply)) {
            throw new AssertionError("the phone answered the headset's challenge with " + Arrays.toString(reply));
        }
        // Auth passed: MTU, then the connected handling, which tells the headset the phone's
        // virtual address (opcode 12) and is answered here.
        byte[] hello = nextWrite(() -> {
            deviceSends(PASS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        });
        deviceSends(frame(0x00, hello[4], 0x00, hello[7]));
        engine.addEventListener(listener);
    }

    /**
     * Bluetooth goes on (the app starts its services), the headset connects and answers the phone's
     * auth challenge with the given secret; when the answer is right the phone tells it so.
     */
    HeadsetLink(String address, int vendorId, int productId, byte[] secret) {
        startHelperService(context);
        engine = MiuiMMAManager.getInstance(context).getXm_bluetoothManager();
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        MiuiMMARegisterManager.getInstance(context).registerMMAService(device, vendorId, productId, 1,
                new MiuiMMARegisterManager.MMAServiceEventLocalCallback() {
                    @Override
                    public void onMMAServiceStatus(BluetoothDevice d, int state) {
                    }

                    @Override
                    public void onMMAServiceData(BluetoothDevice d, byte[] data) {
                        BluetoothDeviceInfo found = engine.getConnectDeviceManager().getBluetoothDeviceInfo(d);
                        DataHandler handler = found.getSendDataHandler();
                        if (handler != null) {
                            handler.getRecvDataInterFace().addData(found, data);
                        }
                    }

                    @Override
                    public void onError(int code, int subCode, String message) {
                    }
                });
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BluetoothConstant.UUID_SERVICE, 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothConstant.UUID_WRITE, 0x08, 0x10));
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothConstant.UUID_CONFIG, 0x11));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).notifyConnection(address);
        idle();
        info = engine.getConnectDeviceManager().getBluetoothDeviceInfo(device);
        ext = info.getDeviceExt();
        // What the scan told the app about the headset.
        info.setVendorID(vendorId);
        info.setProductID(productId);
        challenge = nextWrite(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)));
        byte[] answer = answer(challenge, secret);
        if (secret == SECRET) {
            byte[] verdict = nextWrite(() -> deviceSends(answer));
            if (!Arrays.equals(PASS, verdict)) {
                throw new AssertionError("the phone refused the headset's answer: " + Arrays.toString(verdict));
            }
        } else {
            deviceSends(answer);
        }
    }

    /** The answer to a challenge: 0x01, then its 16 bytes XORed with the secret. */
    static byte[] answer(byte[] challenge, byte[] secret) {
        byte[] out = challenge.clone();
        out[0] = 0x01;
        for (int i = 1; i < out.length; i++) {
            out[i] ^= secret[i - 1];
        }
        return out;
    }

    /** Bluetooth on: the app's start receiver starts the plugin helper service, which Android then creates. */
    static void startHelperService(Context context) {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Intent start = null;
        for (int i = 0; i < 300 && start == null; i++) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next == null) {
                sleep(10);
            } else if (BluetoothPluginHelperService.class.getName().equals(next.getComponent().getClassName())) {
                start = next;
            }
        }
        if (start == null) {
            throw new AssertionError("Bluetooth on started no plugin helper service");
        }
        Robolectric.buildService(BluetoothPluginHelperService.class, start).create().startCommand(0, 1);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The bytes of the next frame the phone writes to the headset after this call. */
    byte[] nextWrite(Runnable action) {
        byte[] before = shadowOf(gatt).getLatestWrittenBytes();
        action.run();
        until(() -> shadowOf(gatt).getLatestWrittenBytes() != before, 3000);
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** The headset notifies one frame. */
    void deviceSends(byte[] frame) {
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    /** Sends a command; its callback puts the answered command or the error into the holder. */
    AtomicReference<Object> send(CommandBase cmd, int timeout) {
        return send(cmd, timeout, new AtomicReference<>());
    }

    AtomicReference<Object> send(CommandBase cmd, int timeout, AtomicReference<Object> result) {
        engine.sendCmdAsync(ext, cmd, timeout, new CommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDeviceExt d, CommandBase response) {
                result.set(response);
            }

            @Override
            public void onErrCode(BluetoothDeviceExt d, BaseError error) {
                result.set(error);
            }
        });
        return result;
    }

    static byte[] frame(int flags, int opCode, int... params) {
        byte[] out = new byte[params.length + 8];
        out[0] = (byte) 0xFE;
        out[1] = (byte) 0xDC;
        out[2] = (byte) 0xBA;
        out[3] = (byte) flags;
        out[4] = (byte) opCode;
        out[5] = (byte) (params.length >> 8);
        out[6] = (byte) params.length;
        for (int i = 0; i < params.length; i++) {
            out[7 + i] = (byte) params[i];
        }
        out[out.length - 1] = (byte) 0xEF;
        return out;
    }
}
