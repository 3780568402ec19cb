/*
 * Holds one client registration for a device address and role. Depending on the constructor used,
 * it carries either a binder callback or an in-process listener. MmaRegisterManager reads its
 * fields directly when dispatching.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;

class RegisterConfig {

    /**
     * False until activate is called. On channels other than 0, only active configs get fan-out
     * events.
     */
    boolean active;
    BluetoothDevice device;
    MmaEventListener listener;
    int pid;
    int serviceRoleType;
    final MmaRegisterManager manager;
    MmaServiceEventCallback callback;
    int vid;

    RegisterConfig(MmaRegisterManager manager, BluetoothDevice device, int vid, int pid, int serviceRoleType, MmaServiceEventCallback callback) {
        this.manager = manager;
        this.device = device;
        this.vid = vid;
        this.pid = pid;
        this.serviceRoleType = serviceRoleType;
        this.callback = callback;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Leaves out the callback and listener, so logs show which device and role matched but not
     * which client.
     */
    @Override
    public String toString() {
        return "device = " + this.device + "\nvid = " + this.vid + "\npid = " + this.pid + "\nserviceRoleType = " + this.serviceRoleType + "\nactive = " + this.active;
    }

    RegisterConfig(MmaRegisterManager manager, BluetoothDevice device, int vid, int pid, int serviceRoleType, MmaEventListener listener) {
        this.manager = manager;
        this.device = device;
        this.vid = vid;
        this.pid = pid;
        this.serviceRoleType = serviceRoleType;
        this.listener = listener;
    }
}
