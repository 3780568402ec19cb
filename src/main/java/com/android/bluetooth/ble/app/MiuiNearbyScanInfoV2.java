/*
 * Parcelable description of one nearby BLE scan request: target address and address type, IRK,
 * service UUID, service-data UUID with data and mask, manufacturer id with data and mask, plus
 * requesting package, serviceAction and carId. writeToParcel and the Parcel constructor share a
 * tagged format in which each field is preceded by its name or by "null", so both must list the
 * fields in the same order. getScanStrategy returns one code from 1001 to 1011, chosen by which
 * fields pass the static validity helpers. setClientBinder and setScanCallback link a death
 * recipient to a remote binder, and the unlink methods remove it.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;

public class MiuiNearbyScanInfoV2 implements Parcelable {
    private static final String TAG = "MiuiNearbyScanInfoV2";

    /**
     * Tag written instead of a field name when the field is absent. The reader then finds no match
     * and reads no value for that field.
     */
    private static final String NULL = "null";

    /**
     * -1 means unset; getScanStrategy uses the IRK only when this is set.
     */
    private int deviceAddressType = -1;
    private byte[] irk;
    private ParcelUuid serviceDataUuid;
    private byte[] serviceData;
    private byte[] serviceDataMask;
    String serviceAction;
    IMiuiNearbyScanCallbackParaV2 scanCallback;
    NearbyScanCallback clientBinder;
    /**
     * One recipient is shared by both binders. Whichever of setClientBinder or setScanCallback ran
     * last holds it, and either unlink method passes that recipient and then clears it.
     */
    IBinder.DeathRecipient deathRecipient;

    public String packageName;
    public String deviceAddress = "";

    public byte[] manufacturerDataMask;
    public String carId;
    public ParcelUuid serviceUuid;
    /**
     * -1 means no manufacturer id, and the data helpers then treat the manufacturer data as
     * absent.
     */
    public int manufacturerId = -1;
    public int reserved = 0;
    public byte[] manufacturerData;

    public String toString() {
        return "MiuiNearbyScanInfoV2{" +
                "deviceAddress='" + deviceAddress + '\'' +
                ", deviceAddressType=" + deviceAddressType +
                ", IRK=" + irk +
                ", serviceUuid=" + serviceUuid +
                ", serviceDataUuid=" + serviceDataUuid +
                ", serviceData=" + Arrays.toString(serviceData) +
                ", serviceDataMask=" + Arrays.toString(serviceDataMask) +
                ", manufacturerId=" + manufacturerId +
                ", manufacturerData=" + Arrays.toString(manufacturerData) +
                ", manufacturerDataMask=" + Arrays.toString(manufacturerDataMask) +
                ", setCarId=" + carId +
                ", packageName=" + packageName +
                '}';
    }

    public String getCarId() {
        return carId;
    }



    /**
     * Reads in the fixed order of writeToParcel. For each field a tag is read, and the value is
     * read only if the tag equals the field name, so a "null" tag leaves the default (-1, empty
     * address or null). Any exception, such as a null tag, stops reading and leaves all later
     * fields at their defaults.
     */
    protected MiuiNearbyScanInfoV2(Parcel in) {
        try {
            if (in.readString().equals("setCarId")) {
                carId = in.readString();
            }
            if (in.readString().equals("deviceAddress")) {
                deviceAddress = in.readString();
            }
            if (in.readString().equals("deviceAddressType")) {
                deviceAddressType = in.readInt();
            }
            if (in.readString().equals("irk")) {
                irk = in.createByteArray();
            }
            if (in.readString().equals("serviceUuid")) {
                serviceUuid = in.readParcelable(ParcelUuid.class.getClassLoader());
            }
            if (in.readString().equals("serviceDataUuid")) {
                serviceDataUuid = in.readParcelable(ParcelUuid.class.getClassLoader());
            }
            if (in.readString().equals("serviceData")) {
                serviceData = in.createByteArray();
            }
            if (in.readString().equals("serviceDataMask")) {
                serviceDataMask = in.createByteArray();
            }
            if (in.readString().equals("manufacturerId")) {
                manufacturerId = in.readInt();
            }
            if (in.readString().equals("manufacturerData")) {
                manufacturerData = in.createByteArray();
            }
            if (in.readString().equals("manufacturerDataMask")) {
                manufacturerDataMask = in.createByteArray();
            }
            if (in.readString().equals("packageName")) {
                packageName = in.readString();
            }
            if (in.readString().equals("serviceAction")) {
                serviceAction = in.readString();
            }
        } catch (Exception e) {
        }
    }

    public static final Creator CREATOR = new NearbyScanInfoCreator();
    /**
     * Fields take whatever values a fresh ScanInfoBuilder holds.
     */
    public MiuiNearbyScanInfoV2() {
        this(new ScanInfoBuilder());
    }

    /**
     * An IRK counts only when it has exactly 16 bytes.
     */
    public static boolean isValidIrk(byte[] irk) {
        boolean valid = irk != null && irk.length == 16;
        return valid;
    }

    /**
     * Checks only the shape: length 36, exactly four hyphens, and each hyphen at index 8, 13, 18
     * or 23. Other characters are not inspected, and null or the all-zero string is refused.
     * Example: "12345678-1234-1234-1234-123456789abc" passes, while the same text without hyphens
     * fails on length 32.
     */
    public static boolean isValidUuid(String uuid) {
        boolean valid = true;
        boolean hyphenCorrect;
        int num = 0;
        int hyphenCount = 0;
        if (uuid != null && !uuid.equals("00000000-0000-0000-0000-000000000000")) {
            for (hyphenCorrect = true; num < uuid.length(); num = num + 1) {
                if (uuid.charAt(num) == '-') {
                    hyphenCount = hyphenCount + 1;
                    // hyphenCorrect stays true only while every hyphen seen so far is at an
                    // allowed index. One misplaced hyphen makes it false for the rest of the loop.
                    if (hyphenCorrect && (num == 8 || num == 13 || num == 18 || num == 23)) {
                        hyphenCorrect = true;
                    } else {
                        hyphenCorrect = false;
                    }
                }
            }
            if (!hyphenCorrect || 4 != hyphenCount || 36 != num) {
                valid = false;
            }
            return valid;
        }
        return false;
    }

    /**
     * True when the id is set and both data and mask are non-null and non-empty. An empty array
     * counts as missing.
     */
    public static boolean hasDataAndMask(int flag, byte[] adData, byte[] adMask) {
        if (flag == -1) {
            return false;
        }
        boolean valid = adData != null && ! Arrays.equals(adData, new byte[]{}) && adMask != null && ! Arrays.equals(adMask, new byte[]{});
        return valid;
    }

    /**
     * True when the id is set, the data is non-empty, and the mask is null or empty.
     */
    public static boolean hasDataWithoutMask(int flag, byte[] adData, byte[] adMask) {
        if (flag == -1) {
            return false;
        }
        boolean valid = adData != null && ! Arrays.equals(adData, new byte[]{}) && (adMask == null || Arrays.equals(adMask, new byte[]{}));
        return valid;
    }

    /**
     * The same test as hasDataAndMask without an id; getScanStrategy uses it for service data.
     */
    public static boolean hasFullDataPair(byte[] data, byte[] dataMask) {
        boolean valid = data != null && ! Arrays.equals(data, new byte[]{}) && dataMask != null && ! Arrays.equals(dataMask, new byte[]{});
        return valid;
    }

    public static boolean hasDataWithEmptyMask(byte[] data, byte[] dataMask) {
        boolean valid =data != null && ! Arrays.equals(data, new byte[]{}) && (dataMask == null || Arrays.equals(dataMask, new byte[]{}));
        return valid;
    }

    /**
     * Checks run in a fixed priority and the first match wins. IRK plus address type gives 1011. A
     * valid address gives 1001 with a valid service UUID and 1002 without. A valid service UUID
     * gives 1003, 1004 or 1005 by manufacturer data with mask, data alone, or neither.
     * Manufacturer data gives 1006 or 1007. Service data under a valid UUID gives 1009 or 1010.
     * Anything else gives 1008. Example: a valid address with no service UUID gives 1002, even if
     * manufacturer data is set.
     */
    public static int getScanStrategy(MiuiNearbyScanInfoV2 miuiNearbyScanInfoV2) {
        if (isValidIrk(miuiNearbyScanInfoV2.getIrk())) {
            if (miuiNearbyScanInfoV2.getDeviceAddressType() != -1) {
                Log.d(TAG, "SCAN_STRATEGY_IRK");
                return 1011;
            }
        }
        // checkBluetoothAddress accepts only upper-case, colon-separated six-byte addresses. Any
        // other address falls through to the UUID and data checks.
        if (miuiNearbyScanInfoV2.getDeviceAddress() != null && !miuiNearbyScanInfoV2.getDeviceAddress().equals("") && BluetoothAdapter.checkBluetoothAddress(miuiNearbyScanInfoV2.getDeviceAddress())) {
            if (miuiNearbyScanInfoV2.getServiceUuid() != null && isValidUuid(miuiNearbyScanInfoV2.getServiceUuid().toString())) {
                return 1001;
            }
            return 1002;
        }
        if (miuiNearbyScanInfoV2.getServiceUuid() != null && isValidUuid(miuiNearbyScanInfoV2.getServiceUuid().toString())) {
            if (hasDataAndMask(miuiNearbyScanInfoV2.getManufacturerId(), miuiNearbyScanInfoV2.getManufacturerData(), miuiNearbyScanInfoV2.getManufacturerDataMask())) {
                return 1003;
            }
            if (hasDataWithoutMask(miuiNearbyScanInfoV2.getManufacturerId(), miuiNearbyScanInfoV2.getManufacturerData(), miuiNearbyScanInfoV2.getManufacturerDataMask())) {
                return 1004;
            }
            return 1005;
        }
        if (hasDataAndMask(miuiNearbyScanInfoV2.getManufacturerId(), miuiNearbyScanInfoV2.getManufacturerData(), miuiNearbyScanInfoV2.getManufacturerDataMask())) {
            return 1006;
        }
        if (hasDataWithoutMask(miuiNearbyScanInfoV2.getManufacturerId(), miuiNearbyScanInfoV2.getManufacturerData(), miuiNearbyScanInfoV2.getManufacturerDataMask())) {
            return 1007;
        }
        // Service data is reached only when no address, service UUID or manufacturer-data case
        // matched first.
        if (miuiNearbyScanInfoV2.getServiceDataUuid() != null && isValidUuid(miuiNearbyScanInfoV2.getServiceDataUuid().toString()) && hasFullDataPair(miuiNearbyScanInfoV2.getServiceData(), miuiNearbyScanInfoV2.getServiceDataMask())) {
            return 1009;
        }
        if (miuiNearbyScanInfoV2.getServiceDataUuid() != null && isValidUuid(miuiNearbyScanInfoV2.getServiceDataUuid().toString()) && hasDataWithEmptyMask(miuiNearbyScanInfoV2.getServiceData(), miuiNearbyScanInfoV2.getServiceDataMask())) {
            return 1010;
        }
        return 1008;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * description : 取消 client binder 死亡监听
     */
    public void unlinkClientBinder() {
        // Both fields are cleared even when no client binder was set.
        if (clientBinder != null) {
            clientBinder.asBinder().unlinkToDeath(deathRecipient, 0);
        }
        clientBinder = null;
        deathRecipient = null;
    }

    /**
     * description : 取消 callback binder 死亡监听
     */
    public void unlinkScanCallback() {
        if (scanCallback != null) {
            scanCallback.asBinder().unlinkToDeath(deathRecipient, 0);
        }
        scanCallback = null;
        deathRecipient = null;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getDeviceAddressType() {
        return deviceAddressType;
    }

    public byte[] getIrk() {
        return irk;
    }

    public byte[] getManufacturerData() {
        return manufacturerData;
    }

    public byte[] getManufacturerDataMask() {
        return manufacturerDataMask;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServiceAction() {
        return serviceAction;
    }

    public byte[] getServiceData() {
        return serviceData;
    }

    public byte[] getServiceDataMask() {
        return serviceDataMask;
    }

    public ParcelUuid getServiceDataUuid() {
        return serviceDataUuid;
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }



    /**
     * description : 设置客户端 binder 并监听其死亡
     */
    public void setClientBinder(NearbyScanCallback clientBinder) {
        // A null argument is ignored and leaves any earlier binder and recipient in place.
        if (clientBinder == null) {
            return;
        }

        this.clientBinder = clientBinder;

        // The recipient is built from the packageName held at this moment, and it replaces any
        // recipient linked earlier to the scan callback.
        deathRecipient = NearbyScanConfigManager.getInstance().newConfigBuilder(packageName);
        try {
            // If the remote process is already gone, linkToDeath throws and only a stack trace is
            // printed. The binder and recipient stay stored.
            this.clientBinder.asBinder().linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as its name tag followed by its value, or as the single "null" tag
        // when absent. Adding, removing or reordering a field must be matched in the Parcel
        // constructor. Empty strings and empty arrays are sent as absent, so they arrive as the
        // reader's defaults.
        try {
            if (carId != null) {
                dest.writeString("setCarId");
                dest.writeString(carId);
            } else {
                dest.writeString(NULL);
            }

            if (deviceAddress != null && !deviceAddress.isEmpty() && !deviceAddress.equals("")) {
                dest.writeString("deviceAddress");
                dest.writeString(deviceAddress);
            } else {
                dest.writeString(NULL);
            }

            // Sentinel values of -1 are not sent, and the reader keeps its own -1 default.
            if (deviceAddressType != -1) {
                dest.writeString("deviceAddressType");
                dest.writeInt(deviceAddressType);
            } else {
                dest.writeString(NULL);
            }

            if (irk != null && ! Arrays.equals(irk, new byte[]{})) {
                dest.writeString("irk");
                dest.writeByteArray(irk);
            } else {
                dest.writeString(NULL);
            }

            if (serviceUuid != null && !serviceUuid.equals("00000000-0000-0000-0000-000000000000")) {
                dest.writeString("serviceUuid");
                dest.writeParcelable(serviceUuid, 0);
            } else {
                dest.writeString(NULL);
            }

            if (serviceDataUuid != null && !serviceDataUuid.equals("00000000-0000-0000-0000-000000000000")) {
                dest.writeString("serviceDataUuid");
                dest.writeParcelable(serviceDataUuid, 0);
            } else {
                dest.writeString(NULL);
            }

            if (serviceData != null && ! Arrays.equals(serviceData, new byte[]{})) {
                dest.writeString("serviceData");
                dest.writeByteArray(serviceData);
            } else {
                dest.writeString(NULL);
            }

            if (serviceDataMask != null && ! Arrays.equals(serviceDataMask, new byte[]{})) {
                dest.writeString("serviceDataMask");
                dest.writeByteArray(serviceDataMask);
            } else {
                dest.writeString(NULL);
            }

            if (manufacturerId != -1) {
                dest.writeString("manufacturerId");
                dest.writeInt(manufacturerId);
            } else {
                dest.writeString(NULL);
            }

            if (manufacturerData != null && ! Arrays.equals(manufacturerData, new byte[]{})) {
                dest.writeString("manufacturerData");
                dest.writeByteArray(manufacturerData);
            } else {
                dest.writeString(NULL);
            }

            if (manufacturerDataMask != null && ! Arrays.equals(manufacturerDataMask, new byte[]{})) {
                dest.writeString("manufacturerDataMask");
                dest.writeByteArray(manufacturerDataMask);
            } else {
                dest.writeString(NULL);
            }

            if (packageName != null && !packageName.equals("")) {
                dest.writeString("packageName");
                dest.writeString(packageName);
            } else {
                dest.writeString(NULL);
            }

            if (serviceAction != null && !serviceAction.equals("")) {
                dest.writeString("serviceAction");
                dest.writeString(serviceAction);
            } else {
                dest.writeString(NULL);
            }

            Log.d(TAG, "writeToParcel done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * description : 设置扫描回调并监听其死亡
     */
    public void setScanCallback(IMiuiNearbyScanCallbackParaV2 scanCallback) {
        if (scanCallback == null) {
            return;
        }

        // Same linking as setClientBinder, but every exception is caught here, not only
        // RemoteException.
        this.scanCallback = scanCallback;
        deathRecipient = NearbyScanConfigManager.getInstance().newConfigBuilder(packageName);

        try {
            this.scanCallback.asBinder().linkToDeath(deathRecipient, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each builder field into the matching field of this object as written here, for
     * example builder.rssi into deviceAddressType and builder.manufacturerData into irk.
     */
    public MiuiNearbyScanInfoV2(ScanInfoBuilder builder) {
        carId = builder.name;
        deviceAddress = builder.address;
        deviceAddressType = builder.rssi;
        irk = builder.manufacturerData;
        serviceUuid = builder.serviceUuid;
        serviceDataUuid = builder.serviceUuidMask;
        serviceData = builder.serviceData;
        serviceDataMask = builder.serviceDataMask;
        manufacturerId = builder.flags;
        manufacturerData = builder.advertiseData;
        manufacturerDataMask = builder.advertiseMask;
        packageName = builder.brand;
        serviceAction = builder.model;
    }
}
