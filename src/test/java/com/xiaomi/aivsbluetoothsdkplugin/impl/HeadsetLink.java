/*
 * Sets up one simulated headset connection for the tests in this package and drives it from both
 * ends. The constructor starts the helper service and registers the device with the register
 * manager, which opens the GATT link. It then offers a service with a write and a notify
 * characteristic and reports the connection. Incoming frames enter through deviceSends, which
 * calls the app's GATT callback directly, and outgoing frames are read back as the shadow's latest
 * written bytes. The main looper is shared test state, so idle or until must run after each step
 * for the app's queued work to happen.
 */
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
import android.os.Looper;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMAManager;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMARegisterManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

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
    /**
     * Kept as a field because deviceSends reuses it for every frame: its value is overwritten and
     * the callback is fired with this same object.
     */
    final BluetoothGattCharacteristic notify =
            new BluetoothGattCharacteristic(BluetoothConstant.UUID_NOTIFICATION, 0x10, 0x01);
    final BluetoothDeviceExt ext;
    final BluetoothDeviceInfo info;
    final EngineListener listener = new EngineListener();
    /** What the engine told its listeners: device commands, power modes and voice data. */
    final List<Object> heard = listener.heard;

    /** A headset that knows the secret: both sides pass the auth, and the link goes on to the connected handling. */
    HeadsetLink(String address, int vendorId, int productId) {
        // Delegates with a null secret so the four-argument constructor does not answer the
        // challenge itself; HeadsetAuth.pass carries out the auth instead.
        this(address, vendorId, productId, null);
        // Auth passed: MTU, then the connected handling, which tells the headset the phone's
        // virtual address (opcode 12) and is answered here.
        byte[] hello = HeadsetAuth.pass(gatt, this::deviceSends);
        // The frame pass returned is answered as a response: flags 0, the same opcode from byte 4,
        // status 0, and the byte at index 7 echoed back, as every reply in these tests does.
        deviceSends(frame(0x00, hello[4], 0x00, hello[7]));
        // Registered last, so heard holds only what the test's own steps cause and not the events
        // of connecting and auth.
        engine.addEventListener(listener);
    }

    /**
     * Bluetooth goes on (the app starts its services) and the headset connects; one with a secret
     * (not null) answers the phone's auth challenge with it.
     */
    HeadsetLink(String address, int vendorId, int productId, byte[] secret) {
        // The auth exchange runs through this helper service, so it has to be running before the
        // headset is registered.
        HeadsetAuth.startHelperService(context);
        engine = MiuiMMAManager.getInstance(context).getXm_bluetoothManager();
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(address);
        // LE type and bonded state are set before registering, so the register manager is handed a
        // paired LE device from the start.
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
                        // While the device has no send data handler, incoming frames are dropped
                        // rather than queued.
                        if (handler != null) {
                            handler.getRecvDataInterFace().addData(found, data);
                        }
                    }

                    @Override
                    public void onError(int code, int subCode, String message) {
                    }
                });
        // get(0) needs the registration above to have opened a GATT connection for the device;
        // with none, this throws IndexOutOfBoundsException.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BluetoothConstant.UUID_SERVICE, 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothConstant.UUID_WRITE, 0x08, 0x10));
        // The config descriptor is attached before the characteristic joins the service, so
        // discovery returns both together.
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothConstant.UUID_CONFIG, 0x11));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        // Lets the shadow accept the app's request to enable notifications on notify.
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // Reports the link as connected through the app's GATT callback; the idle after it runs
        // the work this posts, so the device info can be read right after.
        shadowOf(gatt).notifyConnection(address);
        idle();
        info = engine.getConnectDeviceManager().getBluetoothDeviceInfo(device);
        ext = info.getDeviceExt();
        // What the scan told the app about the headset.
        info.setVendorID(vendorId);
        info.setProductID(productId);
        if (secret != null) {
            // The challenge is taken from what the phone wrote on gatt and answered with the given
            // secret.
            deviceSends(HeadsetAuth.answer(HeadsetAuth.challenge(gatt), secret));
        }
    }

    static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    static boolean until(BooleanSupplier condition, long millis) {
        // Uses wall-clock time, so the loop really waits; each pass idles, then checks, then
        // sleeps 20 ms. With millis 0 or less the condition is never checked and false is
        // returned; an interrupt keeps the thread's flag set and ends the wait with false.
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
        // A new write is detected by reference, so it must store a different array object from
        // this one. If nothing is written within 3 s, the earlier bytes, or null, come back,
        // because the result of until is not checked.
        byte[] before = shadowOf(gatt).getLatestWrittenBytes();
        action.run();
        until(() -> shadowOf(gatt).getLatestWrittenBytes() != before, 3000);
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** The headset notifies one frame. */
    void deviceSends(byte[] frame) {
        notify.setValue(frame);
        // Runs the app's callback on the calling thread, so the frame is handled before this
        // returns, apart from work the app posts to the looper.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    /** Sends a command; its callback puts the answered command or the error into the holder. */
    AtomicReference<Object> send(CommandBase cmd, int timeout) {
        // A fresh holder that stays null until one of the two callbacks runs.
        return send(cmd, timeout, new AtomicReference<>());
    }

    /**
     * Takes the holder from the caller so it can be created before a lambda, as in nextWrite, and
     * read afterwards. It ends up holding either a CommandBase or a BaseError, and callers cast
     * accordingly.
     */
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

    /**
     * Builds a headset frame from three prefix bytes, flags, opcode, a 16-bit big-endian parameter
     * length, the parameters and the end flag 0xEF, so it is always params.length + 8 bytes long.
     * For example, frame(0x00, 0xE2, 0, 7, 1) gives FE DC BA 00 E2 00 03 00 07 01 EF. Each int
     * keeps only its low 8 bits, and a length above 65535 keeps only its low 16.
     */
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
