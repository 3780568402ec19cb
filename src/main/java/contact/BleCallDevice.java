/*
 * Holds one listed device, keyed by an address that never changes. update copies every other value
 * from a fresh entry in place, so the list entry keeps its identity while its data changes, and
 * the caller learns whether anything actually changed.
 */
package contact;

import java.util.Objects;

/**
 * A device listed on the HyperCall screen: its BLE address, its two phone numbers (the found
 * device's phone number and name), and its type, state and capability values.
 */
public class BleCallDevice {
    public final String bleAddr;
    private String phoneNumber1;
    private String phoneNumber2;
    private int deviceType;
    private String state;
    private int status;
    private int capabilities;
    private int profile;

    /**
     * The second phone number comes before the first, so callers must pass them in that order.
     */
    public BleCallDevice(String bleAddr, String phoneNumber2, String phoneNumber1, int deviceType, String state,
            int status, int capabilities, int profile) {
        this.bleAddr = bleAddr;
        this.phoneNumber2 = phoneNumber2;
        this.phoneNumber1 = phoneNumber1;
        this.deviceType = deviceType;
        this.state = state;
        this.status = status;
        this.capabilities = capabilities;
        this.profile = profile;
    }

    public String getAddress() {
        return bleAddr;
    }

    public String getPhoneNumber1() {
        return phoneNumber1;
    }

    public String getPhoneNumber2() {
        return phoneNumber2;
    }

    /** Takes over the other entry's values; true when any of them differed. */
    public boolean update(BleCallDevice other) {
        // The change check runs before the copy; doing it after would always yield false.
        // Objects.equals treats two nulls as equal. bleAddr is neither compared nor copied. For
        // example, entries equal except for status 1 against 2 return true.
        boolean changed = !Objects.equals(phoneNumber1, other.phoneNumber1)
                || !Objects.equals(phoneNumber2, other.phoneNumber2) || deviceType != other.deviceType
                || !Objects.equals(state, other.state) || status != other.status
                || capabilities != other.capabilities || profile != other.profile;
        // Every value is copied, even when changed is false.
        phoneNumber1 = other.phoneNumber1;
        phoneNumber2 = other.phoneNumber2;
        deviceType = other.deviceType;
        state = other.state;
        status = other.status;
        capabilities = other.capabilities;
        profile = other.profile;
        return changed;
    }
}
