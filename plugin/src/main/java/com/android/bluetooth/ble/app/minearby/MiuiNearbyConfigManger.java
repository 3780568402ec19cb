/*
 * Stores per-car records in one shared-preferences file as a single JSON array string, and turns
 * them back into MiuiCarDataInfo objects that carry BLE scan filters. setCarDataInfo calls
 * checkExist to choose between updating a matching record and appending a new one. Each record is
 * identified by its car_id and car_package_name pair. The insert, update, existence-check and read
 * paths first pass isPermit, which asks a certificate-check object inside the Bluetooth app,
 * reached by reflection, whether the calling package is allowed; a debug log property can also
 * grant access. Scan filters are saved as the text of ScanFilter.toString() joined by "|" and
 * parsed back field by field. The reflection helpers find static singletons and fields by their
 * type name, and methods by the names of their return and parameter types.
 */
package com.android.bluetooth.ble.app.minearby;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton; the Context given to the first getInstance call is kept in a static
 * field and used for every preferences and PackageManager access.
 */
public class MiuiNearbyConfigManger {

    public final static String TAG = "MiuiNearbyConfigManger";
    /**
     * Created lazily by getInstance and never reset, so later getInstance calls return this same
     * object.
     */
    private static MiuiNearbyConfigManger mManager;
    /**
     * Static and set only by the constructor, so it holds the first caller's Context for the life
     * of the process.
     */
    private static Context mContext;
    /**
     * Read once, when the instance is built: level 2 is Log.VERBOSE, so enabling verbose logging
     * for this test tag makes isPermit pass without the whitelist check.
     */
    private boolean DBG_TEST = Log.isLoggable("MiuiNearbyConfigMangerTest", 2);
    /**
     * Constant true, so every guarded Log.d call runs, including those that print stored records
     * and package names.
     */
    private static final boolean DEBUG = true;

    //server
    private static final String SERVER_ACTION = "miui.bluetooth.mible.MiuiNearbyApiServiceForNearby";
    private static final String SERVER_PACKAGE = "com.xiaomi.bluetooth";

    /**
     * Preferences key whose single string value is the whole JSON array of car records; every read
     * and write replaces that value as a whole.
     */
    private static final String SP_CARDATAINFO = "MiuiCarDataInfo";
    /**
     * car_id together with car_package_name identifies a record; every lookup, update and per-car
     * delete matches on both values.
     */
    private static final String JSON_CAR_ID = "car_id";
    private static final String JSON_CAR_PACKAGE_NAME = "car_package_name";
    private static final String JSON_COMPANY_ID = "company_id";
    private static final String JSON_CAR_NAME = "car_name";
    private static final String JSON_CAR_COLOR = "car_color";
    private static final String JSON_CAR_MODEL = "car_model";
    private static final String JSON_CAR_KEY_CARD = "car_key_card";
    private static final String JSON_CAR_MASKING_VIN = "car_masking_vin";
    private static final String JSON_CAR_IMAGE_URL = "car_image_url";
    private static final String JSON_CAR_BIND_TIME = "car_bind_time";
    /**
     * Holds the text from scanFilterListToString, not a JSON structure; tansScanFilterList parses
     * it back.
     */
    private static final String JSON_CAR_SCAN_FILTER = "car_scan_filter";
    private static final String JSON_CAR_KEY_NAME = "car_key_name";

    /**
     * Success code returned by the insert and update paths; all of their failures return the
     * literal -1.
     */
    private static final int CONFIG_SUCCESS = 0;

    private MiuiNearbyConfigManger(Context context) {
        mContext = context;
    }

    /**
     * Double-checked locking: the null test inside the class lock stops two racing threads from
     * each building an instance. The context argument matters only on the call that creates the
     * instance.
     */
    public static MiuiNearbyConfigManger getInstance(Context context) {
        if (mManager == null) {
            synchronized (MiuiNearbyConfigManger.class) {
                if (mManager == null) {
                    mManager = new MiuiNearbyConfigManger(context);
                }
            }
        }
        return mManager;
    }

    /**
     * Name of the preferences file, opened with MODE_PRIVATE so only this app's UID can read it.
     */
    private static final String SP_NAME = "ThirdPartConfigForMiuiNearby";

    /**
     * Set car data info to local storage.
     *
     * @return -1： error; 0： success
     */
    public int setCarDataInfo(MiuiCarDataInfo carDataInfo) {
        if (DEBUG) {
            Log.d(TAG, "setCarDataInfo");
        }
        try {
            // checkExist also returns false when the caller is not permitted, the id is empty,
            // nothing is stored or the stored text fails to parse. In those cases
            // saveNewCarDataInfo runs and repeats its own checks, so a refused caller still gets
            // -1.
            if (checkExist(carDataInfo)) {
                return updateCarDataInfo(carDataInfo);
            } else {
                return saveNewCarDataInfo(carDataInfo);
            }
        } catch (Exception ex) {
            // Any exception that escapes either branch is logged and turned into the -1 below.
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Rewrites the stored array record by record. In the record that matches both the car id and
     * the package name, only the fields that are non-empty in carDataInfo are overwritten, so
     * passing a partly filled object keeps the other stored values. Returns 0 once the array is
     * committed, even if no record matched, and -1 on refusal, empty id or any exception.
     */
    public int updateCarDataInfo(MiuiCarDataInfo carDataInfo) {
        if (DEBUG) {
            Log.d(TAG, "saveNewCarDataInfo");
        }

        try {
            if (carDataInfo == null || !isPermit()) {
                return -1;
            }

            String carid = carDataInfo.getCarId();
            String packageName = carDataInfo.getPackagename();
            // An empty car id fails here before any storage is touched. A null package name is not
            // rejected, but then no stored record can match at the equals test below.
            if (TextUtils.isEmpty(carid) || mContext == null) {
                return -1;
            }

            SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Through setCarDataInfo this runs only after checkExist found a record, so the string
            // is non-empty. If the method is called directly with nothing stored, new
            // JSONArray("") throws a JSONException, which the catch below turns into -1.
            String oldCarDataInfo = sp.getString(SP_CARDATAINFO, "");

            JSONArray configJsonArr = new JSONArray(oldCarDataInfo);
            JSONArray updateJsonArr = new JSONArray();
            JSONObject config = new JSONObject();
            JSONObject jsonCarDataInfo = null;
            // Builds updateJsonArr as the replacement array and keeps the original order of the
            // records that are carried over.
            for (int i = 0; i < configJsonArr.length(); i++) {
                jsonCarDataInfo = configJsonArr.getJSONObject(i);
                if (null == jsonCarDataInfo) {
                    continue;
                }
                // Records without a non-empty id or package are skipped with continue, so they are
                // left out of the rewritten array and disappear from storage when it is committed.
                if (!jsonCarDataInfo.has(JSON_CAR_ID) || !jsonCarDataInfo.has(JSON_CAR_PACKAGE_NAME)
                        || TextUtils.isEmpty(jsonCarDataInfo.getString(JSON_CAR_ID)) || TextUtils.isEmpty(jsonCarDataInfo.getString(JSON_CAR_PACKAGE_NAME))) {
                    continue;
                }
                // Example: if the stored record is {car_id:"A", car_package_name:"p",
                // car_name:"old"} and the input has id "A", package "p", name "new" and an empty
                // color, the record becomes car_name "new" and keeps its stored color.
                if (carid.equals(jsonCarDataInfo.getString(JSON_CAR_ID)) && jsonCarDataInfo.getString(JSON_CAR_PACKAGE_NAME).equals(packageName)) {
                    if (!TextUtils.isEmpty(carDataInfo.getCarId())) {
                        jsonCarDataInfo.put(JSON_CAR_ID, carDataInfo.getCarId());
                    }
                    if (!TextUtils.isEmpty(carDataInfo.getPackagename())) {
                        jsonCarDataInfo.put(JSON_CAR_PACKAGE_NAME, carDataInfo.getPackagename());
                    }
                    if (!TextUtils.isEmpty(carDataInfo.getCompanyId())) {
                        jsonCarDataInfo.put(JSON_COMPANY_ID, carDataInfo.getCompanyId());
                    }
                    if (!TextUtils.isEmpty(carDataInfo.getCarName())) {
                        jsonCarDataInfo.put(JSON_CAR_NAME, carDataInfo.getCarName());
                    }
                    if (!TextUtils.isEmpty(carDataInfo.getCarColor())) {
                        jsonCarDataInfo.put(JSON_CAR_COLOR, carDataInfo.getCarColor());
                    }
                    if (!TextUtils.isEmpty(carDataInfo.getCarModel())) {
                        jsonCarDataInfo.put(JSON_CAR_MODEL, carDataInfo.getCarModel());
                    }
                    if (!TextUtils.isEmpty(carDataInfo.getCarKeyCard())) {
                        jsonCarDataInfo.put(JSON_CAR_KEY_CARD, carDataInfo.getCarKeyCard());
                    }
                    if (!TextUtils.isEmpty(carDataInfo.getMaskingVin())) {
                        jsonCarDataInfo.put(JSON_CAR_MASKING_VIN, carDataInfo.getMaskingVin());
                    }
                    if (!TextUtils.isEmpty(carDataInfo.getCarImageUrl())) {
                        jsonCarDataInfo.put(JSON_CAR_IMAGE_URL, carDataInfo.getCarImageUrl());
                    }
                    if (!TextUtils.isEmpty(carDataInfo.getBindKeTime())) {
                        jsonCarDataInfo.put(JSON_CAR_BIND_TIME, carDataInfo.getBindKeTime());
                    }
                    if (!TextUtils.isEmpty(carDataInfo.getCarKeyName())) {
                        jsonCarDataInfo.put(JSON_CAR_KEY_NAME, carDataInfo.getCarKeyName());
                    }
                    // A null list keeps the stored filter text. A non-null empty list writes "",
                    // which tansScanFilterList later reads back as an empty list.
                    if (null != carDataInfo.getScanFilterList()) {
                        jsonCarDataInfo.put(JSON_CAR_SCAN_FILTER, scanFilterListToString(carDataInfo.getScanFilterList()));
                    }
                    updateJsonArr.put(jsonCarDataInfo);
                } else {
                        updateJsonArr.put(jsonCarDataInfo);
                }
            }

            // The whole rebuilt array replaces the old value. commit() writes synchronously, and
            // its boolean result is not checked, so the method reports success even if the write
            // fails.
            editor.putString(SP_CARDATAINFO, updateJsonArr.toString());
            editor.commit();


            if (DEBUG) Log.d(TAG, "modify exist config : " + updateJsonArr.toString());
            return CONFIG_SUCCESS;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Appends a new record without looking for an existing one, so calling it directly for an id
     * and package already stored adds a second record with the same key. getCarDataInfo and
     * checkExist then see only the first.
     */
    public int saveNewCarDataInfo(MiuiCarDataInfo carDataInfo) {
        if (DEBUG) {
            Log.d(TAG, "saveNewCarDataInfo");
        }
        try {
            if (carDataInfo == null || !isPermit() || mContext == null) {
                if (DEBUG) Log.d(TAG, "save new data error!!! ");
                return -1;
            }

            SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String oldCarDataInfo = sp.getString(SP_CARDATAINFO, "");

            JSONArray carDataArr = null;
            // Nothing stored yet (an empty string) starts a fresh array instead of parsing "",
            // which would throw.
            if (!TextUtils.isEmpty(oldCarDataInfo)) {
                carDataArr = new JSONArray(oldCarDataInfo);
            } else {
                carDataArr = new JSONArray();
            }
            // Id and package are checked after the stored text is parsed, so corrupt stored JSON
            // returns -1 through the catch before these checks run.
            if (TextUtils.isEmpty(carDataInfo.getCarId()) ||
                    TextUtils.isEmpty(carDataInfo.getPackagename())) {
                if (DEBUG) Log.d(TAG, "save new data error!!! ");
                return -1;
            }
            JSONObject jsonCarDataInfo = new JSONObject();
            jsonCarDataInfo.put(JSON_CAR_ID, carDataInfo.getCarId());
            jsonCarDataInfo.put(JSON_CAR_PACKAGE_NAME, carDataInfo.getPackagename());
            // In the platform's org.json, put with a null value removes the key, so getters that
            // return null leave that key absent. getCarDataInfo checks has() for each key, so the
            // field stays unset on read.
            jsonCarDataInfo.put(JSON_COMPANY_ID, carDataInfo.getCompanyId());
            jsonCarDataInfo.put(JSON_CAR_NAME, carDataInfo.getCarName());
            jsonCarDataInfo.put(JSON_CAR_COLOR, carDataInfo.getCarColor());
            jsonCarDataInfo.put(JSON_CAR_MODEL, carDataInfo.getCarModel());
            jsonCarDataInfo.put(JSON_CAR_KEY_CARD, carDataInfo.getCarKeyCard());
            jsonCarDataInfo.put(JSON_CAR_MASKING_VIN, carDataInfo.getMaskingVin());
            jsonCarDataInfo.put(JSON_CAR_IMAGE_URL, carDataInfo.getCarImageUrl());
            jsonCarDataInfo.put(JSON_CAR_BIND_TIME, carDataInfo.getBindKeTime());
            jsonCarDataInfo.put(JSON_CAR_KEY_NAME, carDataInfo.getCarKeyName());
            // A null filter list becomes "", so a record written here always has the
            // car_scan_filter key.
            jsonCarDataInfo.put(JSON_CAR_SCAN_FILTER, scanFilterListToString(carDataInfo.getScanFilterList()));
            carDataArr.put(jsonCarDataInfo);

            // Stores the whole array with the new record appended at the end.
            editor.putString(SP_CARDATAINFO, carDataArr.toString());

            editor.commit();

            if (DEBUG) Log.d(TAG, "save new data success!!! ");
            return CONFIG_SUCCESS;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (DEBUG) Log.d(TAG, "save new data error!!! ");
        return -1;
    }


    /**
     * Concatenates each filter's toString() followed by "|". For example, two filters give
     * "ScanFilter [..]|ScanFilter [..]|". A null or empty list gives "". The stored format is
     * whatever ScanFilter.toString() prints, and tansScanFilterList depends on that layout.
     */
    private String scanFilterListToString(List<ScanFilter> scanFilterList) {
        StringBuilder result = new StringBuilder();

        if (scanFilterList != null && scanFilterList.size() > 0) {
            for (ScanFilter filter : scanFilterList) {
                result.append(filter.toString()).append("|");
            }
        }

        return result.toString();
    }

    /**
     * Rebuilds one ScanFilter for each non-empty piece between "|" separators. Text with the wrong
     * shape still adds a filter built from an empty builder. A non-numeric id or type, or a bad
     * byte, throws out of this method; in getCarDataInfo that exception is caught and the whole
     * lookup returns null.
     */
    private ArrayList<ScanFilter> tansScanFilterList(String filterSring) {
        if (DEBUG) Log.d(TAG, "tansScanFilterList");
        ArrayList<ScanFilter> sScanFilterList = new ArrayList<ScanFilter>();
        if (!TextUtils.isEmpty(filterSring)) {

            // String.split drops trailing empty strings, so the trailing "|" added by
            // scanFilterListToString does not produce an extra filter. Empty pieces in the middle
            // are still visited.
            String[] filterArr = filterSring.split("\\|");
            if (DEBUG) Log.d(TAG, "filterArr.length: " + filterArr.length);
            if (filterArr != null && filterArr.length > 0) {
                for (String s : filterArr) {
                    // A fresh builder for each piece, so values from one filter never leak into
                    // the next.
                    ScanFilter.Builder builder = new ScanFilter.Builder();

                    if (!TextUtils.isEmpty(s)) {
                        // Splits at the first "[" only, so brackets inside byte-array values stay
                        // in the body. The body must end with "]"; otherwise no setter is called.
                        String[] string = s.split("\\[", 2);
                        if (string != null && string.length == 2 && string[1].endsWith("]")) {
                            // Drops the closing "]" and splits only at commas followed by "
                            // m<letters>=". For example, "mDeviceName=null, mServiceData=[1, 2]"
                            // becomes "mDeviceName=null" and " mServiceData=[1, 2]", and the comma
                            // inside the array is not split. Every piece after the first keeps its
                            // leading space, which is why the prefixes below start with one.
                            String[] scanFilterString = string[1].substring(0, string[1].length() - 1).split(",(?= m[A-Za-z]+=)");//deviceName,

                            String deviceName = null;
                            String deviceAddress = null;

                            ParcelUuid parcelUuid = null;
                            String uuidString = null;
                            ParcelUuid parcelUuidMask = null;
                            String uuidMaskString = null;

                            ParcelUuid parcelUuidSolicit = null;
                            String uuidSolicitString = null;
                            ParcelUuid parcelUuidSolicitMask = null;
                            String uuidSolicitMaskString = null;

                            ParcelUuid parcelUuidServiceData = null;
                            String uuidServiceDataString = null;

                            // -1 marks "not present" for both ints; the builder calls below need a
                            // value above zero.
                            int companyId = -1;
                            byte[] manufacturerData = null;
                            String manufacturerDataString = null;
                            byte[] manufacturerDataMask = null;
                            String manufacturerDataMaskString = null;

                            byte[] serviceData = null;
                            String serviceDataString = null;
                            byte[] serviceDataMask = null;
                            String serviceDataMaskString = null;

                            int advertisingDataType = -1;

                            byte[] advertisingData = null;
                            String advertisingDataString = null;

                            byte[] advertisingDataMask = null;
                            String advertisingDataMaskString = null;

                            for (String temp : scanFilterString) {

                                // Each prefix is distinct from the others. For example, "
                                // mServiceDataUuid=" does not start with " mServiceData=", so each
                                // piece fills at most one variable.
                                if (temp.startsWith("mDeviceName=")) {
                                    deviceName = temp.replace("mDeviceName=", "");
                                    // toString() prints absent values as the word "null", so that
                                    // text is treated as unset rather than as a name.
                                    if (!"null".equals(deviceName)) {
                                        builder.setDeviceName(deviceName);
                                    }

                                }
                                if (temp.startsWith(" mDeviceAddress=")) {
                                    deviceAddress = temp.replace(" mDeviceAddress=", "");
                                    if (!"null".equals(deviceAddress)) {
                                        builder.setDeviceAddress(deviceAddress);
                                    }

                                }
                                if (temp.startsWith(" mUuid=")) {
                                    uuidString = temp.replace(" mUuid=", "");
                                    // The UUID pattern rejects "null" and any text that is not in
                                    // 8-4-4-4-12 form, which keeps ParcelUuid.fromString from
                                    // being called on it.
                                    if (isValidUUID(uuidString)) {
                                        parcelUuid = ParcelUuid.fromString(uuidString);
                                    }

                                }
                                if (temp.startsWith(" mUuidMask=")) {
                                    uuidMaskString = temp.replace(" mUuidMask=", "");
                                    if (isValidUUID(uuidMaskString)) {
                                        parcelUuidMask = ParcelUuid.fromString(uuidMaskString);
                                    }

                                }
                                if (temp.startsWith(" mServiceSolicitationUuid=")) {
                                    uuidSolicitString = temp.replace(" mServiceSolicitationUuid=", "");
                                    if (isValidUUID(uuidSolicitString)) {
                                        parcelUuidSolicit = ParcelUuid.fromString(uuidSolicitString);
                                    }

                                }
                                if (temp.startsWith(" mServiceSolicitationUuidMask=")) {
                                    uuidSolicitMaskString = temp.replace(" mServiceSolicitationUuidMask=", "");
                                    if (isValidUUID(uuidSolicitMaskString)) {
                                        parcelUuidSolicitMask = ParcelUuid.fromString(uuidSolicitMaskString);
                                    }

                                }
                                if (temp.startsWith(" mServiceDataUuid=")) {
                                    uuidServiceDataString = temp.replace(" mServiceDataUuid=", "");
                                    if (isValidUUID(uuidServiceDataString)) {
                                        parcelUuidServiceData = ParcelUuid.fromString(uuidServiceDataString);
                                    }
                                }

                                if (temp.startsWith(" mServiceData=")) {
                                    serviceDataString = temp.replace(" mServiceData=", "");
                                    // toBytes expects the "[a, b]" form that toString() uses for
                                    // byte arrays.
                                    if (!TextUtils.isEmpty(serviceDataString) && !"null".equals(serviceDataString)) {
                                        serviceData = toBytes(serviceDataString);
                                    }

                                }
                                if (temp.startsWith(" mServiceDataMask=")) {
                                    serviceDataMaskString = temp.replace(" mServiceDataMask=", "");
                                    if (!TextUtils.isEmpty(serviceDataMaskString) && !"null".equals(serviceDataMaskString)) {
                                        serviceDataMask = toBytes(serviceDataMaskString);
                                    }
                                }

                                if (temp.startsWith(" mManufacturerId")) {
                                    String companyString = temp.replace(" mManufacturerId=", "");
                                    if (!TextUtils.isEmpty(companyString) && !"null".equals(companyString)) {
                                        // Integer.valueOf throws NumberFormatException on
                                        // non-numeric text, and nothing in this method catches it.
                                        companyId = Integer.valueOf(companyString);
                                    }
                                }
                                if (temp.startsWith(" mManufacturerData=")) {
                                    manufacturerDataString = temp.replace(" mManufacturerData=", "");
                                    if (!TextUtils.isEmpty(manufacturerDataString) && !"null".equals(manufacturerDataString)) {
                                        manufacturerData = toBytes(manufacturerDataString);
                                    }
                                }
                                if (temp.startsWith(" mManufacturerDataMask=")) {
                                    manufacturerDataMaskString = temp.replace(" mManufacturerDataMask=", "");
                                    if (!TextUtils.isEmpty(manufacturerDataMaskString) && !"null".equals(manufacturerDataMaskString)) {
                                        manufacturerDataMask = toBytes(manufacturerDataMaskString);
                                    }
                                }
                                if (temp.startsWith(" mAdvertisingDataType=")) {
                                    String advertisingDataTypeString = temp.replace(" mAdvertisingDataType=", "");
                                    if (!TextUtils.isEmpty(advertisingDataTypeString) && !"null".equals(advertisingDataTypeString)) {
                                        advertisingDataType = Integer.valueOf(advertisingDataTypeString);
                                    }
                                }
                                if (temp.startsWith(" mAdvertisingData=")) {
                                    advertisingDataString = temp.replace(" mAdvertisingData=", "");
                                    if (!TextUtils.isEmpty(advertisingDataString) && !"null".equals(advertisingDataString)) {
                                        advertisingData = toBytes(advertisingDataString);
                                    }
                                }

                                if (temp.startsWith(" mAdvertisingDataMask")) {
                                    advertisingDataMaskString = temp.replace(" mAdvertisingDataMask=", "");
                                    if (!TextUtils.isEmpty(advertisingDataMaskString) && !"null".equals(advertisingDataMaskString)) {
                                        advertisingDataMask = toBytes(advertisingDataMaskString);
                                    }
                                }

                            }

                            // A mask is applied only together with its UUID. A mask without a UUID
                            // is ignored.
                            if (parcelUuid != null && parcelUuidMask != null) {
                                builder.setServiceUuid(parcelUuid, parcelUuidMask);
                            } else if (parcelUuid != null) {
                                builder.setServiceUuid(parcelUuid);
                            }

                            if (parcelUuidSolicit != null && parcelUuidSolicitMask != null) {
                                builder.setServiceSolicitationUuid(parcelUuidSolicit, parcelUuidSolicitMask);
                            } else if (parcelUuidSolicit != null) {
                                builder.setServiceSolicitationUuid(parcelUuidSolicit);
                            }

                            // Service data needs both a UUID and data; the mask is added only when
                            // it was also present.
                            if (parcelUuidServiceData != null && serviceData != null && serviceDataMask != null) {
                                builder.setServiceData(parcelUuidServiceData, serviceData, serviceDataMask);
                            } else if (parcelUuidServiceData != null && serviceData != null) {
                                builder.setServiceData(parcelUuidServiceData, serviceData);
                            }

                            // Only a positive manufacturer id is applied, so a stored id of 0 or
                            // the -1 default leaves manufacturer data unset even if bytes were
                            // parsed.
                            if (companyId > 0 && manufacturerData != null && manufacturerDataMask != null) {
                                builder.setManufacturerData(companyId, manufacturerData, manufacturerDataMask);
                            } else if (companyId > 0 && manufacturerData != null) {
                                builder.setManufacturerData(companyId, manufacturerData);
                            }

                            // Type and data go through the reflective helper with the mask, which
                            // may be null. A type with no data sets the type alone. Both helpers
                            // change the builder in place, so their return values are not needed
                            // here.
                            if (advertisingDataType > 0 && advertisingData != null && advertisingData != null) {
                                setAdvertisingDataTypeWithData(builder, advertisingDataType, advertisingData, advertisingDataMask);
                            } else if (advertisingDataType > 0) {
                                setAdvertisingDataType(builder, advertisingDataType);
                            }

                        }
                    }
                    // Runs for every piece, including those that failed the shape check, so the
                    // list length equals the number of non-empty and middle-empty pieces.
                    sScanFilterList.add(builder.build());
                }
            }
        }
        return sScanFilterList;
    }

    /** The bytes of an array as ScanFilter.toString() writes it, e.g. "[1, -2]". */
    private byte[] toBytes(String arrayString) {
        // Strips the outer brackets and splits on ", ". For "[1, -2]" this gives {1, -2}. For "[]"
        // it gives one empty item, which the size check below turns into a zero-length array.
        // Values outside -128..127 make Byte.parseByte throw.
        String[] items = arrayString.substring(1, arrayString.length() - 1).split(", ");
        byte[] bytes = new byte[items[0].isEmpty() ? 0 : items.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Byte.parseByte(items[i]);
        }
        return bytes;
    }

    /**
     * Accepts only the 36-character 8-4-4-4-12 hex form, in either letter case; null or empty
     * returns false before the regex runs.
     */
    private boolean isValidUUID(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        String regex = "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$";
        return uuid.matches(regex);
    }


    /**
     * True only for a permitted caller when a stored record has the same non-empty car id and
     * package name. Refusal, an empty id, no stored data or any parse error all give false.
     */
    private boolean checkExist(MiuiCarDataInfo carDataInfo) {

        try {
            if (carDataInfo == null || mContext == null || !isPermit()) {
                return false;
            }
            String carid = carDataInfo.getCarId();
            String packageName = carDataInfo.getPackagename();
            if (!TextUtils.isEmpty(carid)) {
                SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                String oldCarDataInfo = sp.getString(SP_CARDATAINFO, "");
                if (!TextUtils.isEmpty(oldCarDataInfo)) {
                    JSONArray configJsonArr = new JSONArray(oldCarDataInfo);
                    JSONObject jsonCarDataInfo = null;
                    for (int i = 0; i < configJsonArr.length(); i++) {
                        jsonCarDataInfo = configJsonArr.getJSONObject(i);
                        MiuiCarDataInfo.Builder builder = new MiuiCarDataInfo.Builder();
                        // Records missing either key are passed over instead of making getString
                        // throw.
                        if (jsonCarDataInfo.has(JSON_CAR_ID) && jsonCarDataInfo.has(JSON_CAR_PACKAGE_NAME)) {
                            String iid = jsonCarDataInfo.getString(JSON_CAR_ID);
                            String ppackageName = jsonCarDataInfo.getString(JSON_CAR_PACKAGE_NAME);
                            if (!TextUtils.isEmpty(iid) && iid.equals(carid) && !TextUtils.isEmpty(ppackageName) && ppackageName.equals(packageName)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * Returns the first stored record that matches both the car id and the package name, with each
     * field set only if its key is present. The scan filter text is parsed back into ScanFilter
     * objects. Returns null when the caller is refused, nothing matches, or any exception occurs,
     * including one thrown while parsing filters.
     */
    public MiuiCarDataInfo getCarDataInfo(String carid, String packageName) {
        if (DEBUG) Log.d(TAG, "getCarDataInfo");
        if (DEBUG) {
            Log.d(TAG, "carId: " + carid + ", packagename:" + packageName);
        }

        try {
            if (mContext != null && isPermit()) {
                SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                String carDataInfo = sp.getString(SP_CARDATAINFO, "");
                if (!TextUtils.isEmpty(carDataInfo)) {
                    JSONArray carDataArr = new JSONArray(carDataInfo);
                    JSONObject jsonCarDataInfo = null;
                    for (int i = 0; i < carDataArr.length(); i++) {
                        jsonCarDataInfo = carDataArr.getJSONObject(i);
                        MiuiCarDataInfo.Builder builder = new MiuiCarDataInfo.Builder();
                        if (jsonCarDataInfo.has(JSON_CAR_ID) && jsonCarDataInfo.has(JSON_CAR_PACKAGE_NAME)) {
                            String iid = jsonCarDataInfo.getString(JSON_CAR_ID);
                            String ppackageName = jsonCarDataInfo.getString(JSON_CAR_PACKAGE_NAME);
                            if (!TextUtils.isEmpty(iid) && iid.equals(carid) && !TextUtils.isEmpty(ppackageName) && ppackageName.equals(packageName)) {
                                if (DEBUG) Log.d(TAG, "find data !!!");
                                builder.setCarId(iid);
                                // Uses the argument, which equals the stored package at this point
                                // because the match above required it.
                                builder.setPackagename(packageName);
                                if (jsonCarDataInfo.has(JSON_COMPANY_ID)) {
                                    builder.setCompanyId(jsonCarDataInfo.getString(JSON_COMPANY_ID));
                                }
                                if (jsonCarDataInfo.has(JSON_CAR_NAME)) {
                                    builder.setCarName(jsonCarDataInfo.getString(JSON_CAR_NAME));
                                }
                                if (jsonCarDataInfo.has(JSON_CAR_COLOR)) {
                                    builder.setCarColor(jsonCarDataInfo.getString(JSON_CAR_COLOR));
                                }
                                if (jsonCarDataInfo.has(JSON_CAR_MODEL)) {
                                    builder.setCarModel(jsonCarDataInfo.getString(JSON_CAR_MODEL));
                                }
                                if (jsonCarDataInfo.has(JSON_CAR_KEY_CARD)) {
                                    builder.setCarKeyCard(jsonCarDataInfo.getString(JSON_CAR_KEY_CARD));
                                }
                                if (jsonCarDataInfo.has(JSON_CAR_MASKING_VIN)) {
                                    builder.setMaskingVin(jsonCarDataInfo.getString(JSON_CAR_MASKING_VIN));
                                }
                                if (jsonCarDataInfo.has(JSON_CAR_IMAGE_URL)) {
                                    builder.setCarImageUrl(jsonCarDataInfo.getString(JSON_CAR_IMAGE_URL));
                                }
                                if (jsonCarDataInfo.has(JSON_CAR_BIND_TIME)) {
                                    builder.setBindKeTime(jsonCarDataInfo.getString(JSON_CAR_BIND_TIME));
                                }
                                if (jsonCarDataInfo.has(JSON_CAR_SCAN_FILTER)) {
                                    // The stored text goes through tansScanFilterList, so an empty
                                    // string gives an empty list, not null.
                                    builder.setScanFilterList(tansScanFilterList(jsonCarDataInfo.getString(JSON_CAR_SCAN_FILTER)));
                                }
                                if (jsonCarDataInfo.has(JSON_CAR_KEY_NAME)) {
                                    builder.setCarKeyName(jsonCarDataInfo.getString(JSON_CAR_KEY_NAME));
                                }
                                return builder.build();

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes every record that matches both the car id and the package name. It returns true
     * whenever stored data exists and the rewrite finishes, even if nothing matched, and false
     * when nothing is stored or an exception occurs. This method runs no isPermit check.
     */
    public boolean clearCarDataInfo(String carId, String packageName) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String oldCarDataInfo = sp.getString(SP_CARDATAINFO, "");
            if (DEBUG) Log.d(TAG, "clearCarDataInfo " + oldCarDataInfo);
            if (!TextUtils.isEmpty(oldCarDataInfo)) {
                JSONArray configJsonArr = new JSONArray(oldCarDataInfo);
                JSONObject jsonCarDataInfo = null;
                JSONArray newJsonArray = new JSONArray();
                for (int i = 0; i < configJsonArr.length(); i++) {
                    jsonCarDataInfo = configJsonArr.getJSONObject(i);
                    if (jsonCarDataInfo == null) {
                        continue;
                    }
                    // org.json getString throws when a key is missing, so a record without car_id
                    // or car_package_name stops the loop; the catch then returns false without
                    // writing.
                    if (!TextUtils.isEmpty(jsonCarDataInfo.getString(JSON_CAR_ID)) && !TextUtils.isEmpty(jsonCarDataInfo.getString(JSON_CAR_PACKAGE_NAME))) {
                        // Records whose id or package is empty are not put into newJsonArray, so
                        // they are dropped along with the matches.
                        if (jsonCarDataInfo.getString(JSON_CAR_ID).equals(carId) && jsonCarDataInfo.getString(JSON_CAR_PACKAGE_NAME).equals(packageName)) {
                            continue;
                        } else {
                            newJsonArray.put(jsonCarDataInfo);
                        }
                    }

                }
                // The filtered array replaces the stored value even when it is identical to the
                // old one.
                editor.putString(SP_CARDATAINFO, newJsonArray.toString());
                editor.commit();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Removes every record whose package name equals packageName, whatever its car id. It returns
     * true when stored data existed and was rewritten, and false otherwise. This method runs no
     * isPermit check.
     */
    public boolean clearAllCarDataInfo(String packageName) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String oldCarDataInfo = sp.getString(SP_CARDATAINFO, "");
            if (DEBUG) Log.d(TAG, "clearAllCarDataInfo " + oldCarDataInfo);
            if (!TextUtils.isEmpty(oldCarDataInfo)) {
                JSONArray configJsonArr = new JSONArray(oldCarDataInfo);
                JSONObject jsonCarDataInfo = null;
                JSONArray newJsonArray = new JSONArray();
                for (int i = 0; i < configJsonArr.length(); i++) {
                    jsonCarDataInfo = configJsonArr.getJSONObject(i);
                    if (jsonCarDataInfo == null) {
                        continue;
                    }
                    // A record without car_package_name makes getString throw, which aborts the
                    // whole call with false. A record with an empty package is dropped from the
                    // rewrite.
                    if (!TextUtils.isEmpty(jsonCarDataInfo.getString(JSON_CAR_PACKAGE_NAME))) {
                        if (jsonCarDataInfo.getString(JSON_CAR_PACKAGE_NAME).equals(packageName)) {
                            continue;
                        } else {
                            newJsonArray.put(jsonCarDataInfo);
                        }
                    }

                }
                editor.putString(SP_CARDATAINFO, newJsonArray.toString());
                editor.commit();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Grants access when the calling package passes the reflective whitelist check or when the
     * verbose debug tag from DBG_TEST is enabled. It is evaluated again on each call, so every
     * reflective lookup is repeated each time.
     */
    private boolean isPermit() {
        boolean flag = false;
        if (isWhiteListApp() || DBG_TEST) {
            flag = true;
        }
        if (DEBUG) Log.d(TAG, "isPermit: " + flag);
        return flag;
    }

    /**
     * Looks up the calling package from Binder.getCallingUid(), so the answer depends on the
     * binder caller of the current thread. When no IPC is in progress, that is this process's own
     * UID. Any reflection failure, for example a null certificate object, is caught and reported
     * as false.
     */
    public boolean isWhiteListApp() {
        try {
            Object ibleSystemToNearby = getNearbyServiceV2();
            // Reads, from the nearby service's static instance, the field whose type declares
            // exactly ten byte[] fields.
            Object MiuiAppCertUtil = getMiuiAppCertUtil(ibleSystemToNearby);
            String MiuiAppCertClsName = MiuiAppCertUtil.getClass().getName();
            String packageName = mContext.getPackageManager().getNameForUid(Binder.getCallingUid());
            // Looks up a boolean method with a single String parameter on the runtime class of
            // that object. getDeclaredMethods() has no defined order, so if several methods have
            // that shape, the first one returned wins.
            Method method = getMethod(MiuiAppCertClsName, "boolean", new String[]{"java.lang.String"}, ibleSystemToNearby);
            method.setAccessible(true);
            if (DEBUG) Log.d(TAG, "isWhiteListApp package" + packageName);
            boolean flag = (boolean) method.invoke(MiuiAppCertUtil, packageName);
            if (DEBUG) Log.d(TAG, "isWhiteListApp" + flag);
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same reflective check as the no-argument form, but for a package name the caller supplies
     * instead of the binder caller's.
     */
    public boolean isWhiteListApp(String packageName) {
        try {
            Object ibleSystemToNearby = getNearbyServiceV2();
            Object MiuiAppCertUtil = getMiuiAppCertUtil(ibleSystemToNearby);
            String MiuiAppCertClsName = MiuiAppCertUtil.getClass().getName();
            Method method = getMethod(MiuiAppCertClsName, "boolean", new String[]{"java.lang.String"}, ibleSystemToNearby);
            method.setAccessible(true);
            if (DEBUG) Log.d(TAG, "isWhiteListApp package" + packageName);
            boolean flag = (boolean) method.invoke(MiuiAppCertUtil, packageName);
            if (DEBUG) Log.d(TAG, "isWhiteListApp" + flag);
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on a new background thread, so the call returns at once and the reflective work stays
     * off the caller's thread. It adds one fixed package with one fixed certificate hex string,
     * and only when the whitelist check reports it absent.
     */
    public void addWhitListFromInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isWhiteListApp("com.teslamotors.tesla")) {
                        addWhiteList("com.teslamotors.tesla", "3473A53E393949E25546B3AF8A05F74A58FBDBB6");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



    /**
     * Builds an instance of the certificate util's single nested class, fills every byte[] field
     * of that instance with the bytes decoded from certHex, then registers it under packagename.
     * Registration uses the util's void method that takes a String and the nested type. Any
     * failure is logged and swallowed, so the caller gets no signal.
     */
    public void addWhiteList(String packagename, String certHex) {
        try {
            Object MiuiAppCert = getMiuiAppCertUtil();
            Class forName = getMiuiAppCert();
            // The constructor is looked up with the util's own class as its only parameter type,
            // and the util instance is passed as that argument.
            Constructor methodUseClass = forName.getDeclaredConstructor(new Class[]{MiuiAppCert.getClass()});
            methodUseClass.setAccessible(true);
            Object wplist = methodUseClass.newInstance(MiuiAppCert);

            if (forName != null) {
                for (Field field : forName.getDeclaredFields()) {
                    field.setAccessible(true);
                    Class<?> cls = field.getType();
                    if (DEBUG) Log.d(TAG, "cls = " + cls.getName());
                    // Compares against "[B", the runtime name of byte[], so each byte[] field
                    // receives its own decoded copy of the same hex string.
                    if (getByteArrayClassName().equals(cls.getName())) {
                        byte[] b = hexTobytes(certHex);
                        field.set(wplist, b);
                    }
                }
                // The lookup matches the return type "void" and the two parameter type names
                // exactly.
                Method methodUseMB = getMethod("com.android.bluetooth.ble.app.MiuiAppCertUtil", "void", new String[]{"java.lang.String", forName.getName()}, MiuiAppCert);
                methodUseMB.invoke(MiuiAppCert, packagename, wplist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the util class's own static field typed as the util class itself, which is its shared
     * instance, or null if no such field exists.
     */
    private Object getMiuiAppCertUtil() {
        String MiuiAppCertName = "com.android.bluetooth.ble.app.MiuiAppCertUtil";
        return getStaticFiled(MiuiAppCertName, MiuiAppCertName);
    }

    /**
     * Returns the util class's nested class only when it declares exactly one; otherwise it
     * returns null, and addWhiteList then fails inside its catch.
     */
    private Class getMiuiAppCert() {
        try {
            String MiuiAppCertName = "com.android.bluetooth.ble.app.MiuiAppCertUtil";
            Class<?> MiuiAppCertCls = Class.forName(MiuiAppCertName);
            Class<?> clsArr[] = MiuiAppCertCls.getDeclaredClasses();
            if (DEBUG)
                Log.d(TAG, "class inner number = " + (clsArr != null ? clsArr.length : 0));
            if (clsArr != null && clsArr.length == 1) {
                if (DEBUG) Log.d(TAG, "class inner =" + clsArr[0].getName());
                return clsArr[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }

    //十六进制字符串转换成字节数组
    private byte[] hexTobytes(String hex) {
        // Two hex characters make one byte, so "0aFF" becomes {10, -1}. An odd length makes the
        // last substring call throw, and like any non-hex digit that gives an empty array through
        // the catch. An empty string also returns an empty array.
        try {
            int len = (hex.length()) / 2;
            if (hex.length() < 1) {
                return new byte[0];
            } else {
                byte[] result = new byte[len];
                int j = 0;
                for (int i = 0; i < hex.length(); i = i + 2) {
                    result[j] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
                    j++;
                }
                return result;
            }
        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "error " + e);
            return new byte[0];
        }
    }


    /**
     * Finds a boolean method on the certificate util that takes a PackageManager and calls it with
     * this Context's PackageManager. Any reflection failure returns false.
     */
    public boolean checkPermission() {
        try {
            Object ibleSystemToNearby = getNearbyServiceV2();
            Object MiuiAppCertUtil = getMiuiAppCertUtil(ibleSystemToNearby);
            String MiuiAppCertClsName = MiuiAppCertUtil.getClass().getName();
            PackageManager pm = mContext.getPackageManager();
            Method method = getMethod(MiuiAppCertClsName, "boolean", new String[]{"android.content.pm.PackageManager"}, ibleSystemToNearby);
            method.setAccessible(true);
            if (DEBUG) Log.d(TAG, "checkPermission package");

            boolean flag = (boolean) method.invoke(MiuiAppCertUtil, pm);
            if (DEBUG) Log.d(TAG, "checkPermission: " + flag);
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls a Builder method found by reflection, since it is not reachable through a direct call
     * here. If it is missing or throws, the error is logged and the builder is returned unchanged,
     * so the filter is built without the type.
     */
    private ScanFilter.Builder setAdvertisingDataType(ScanFilter.Builder builder, int data) {
        try {
            Method method = builder.getClass().getDeclaredMethod("setAdvertisingDataType", new Class[]{int.class});
            builder = (ScanFilter.Builder) method.invoke(builder, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Same pattern as setAdvertisingDataType, for the three-argument variant. The data mask is
     * passed as given, even when it is null.
     */
    private ScanFilter.Builder setAdvertisingDataTypeWithData(ScanFilter.Builder builder, int dataType, byte[] data, byte[] dataMask) {
        try {
            Method method = builder.getClass().getDeclaredMethod("setAdvertisingDataTypeWithData", new Class[]{int.class, byte[].class, byte[].class});
            builder = (ScanFilter.Builder) method.invoke(builder, dataType, data, dataMask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Reads the nearby service class's static field whose type is that class itself, giving its
     * shared instance, or null.
     */
    private Object getNearbyServiceV2() {
        String nearbyName = "com.android.bluetooth.ble.app.MiuiNearbyServiceV2";
        return getStaticFiled(nearbyName, nearbyName);
    }

    /**
     * The second argument is a package prefix, not a class name; getMiuiAppCertUtil matches field
     * types whose name contains it.
     */
    private Object getMiuiAppCertUtil(Object mibleV2) {
        String MiuiAppCertName = "com.android.bluetooth.ble.app.MiuiNearbyServiceV2";
        String MiuiAppCertClsName = "com.android.bluetooth.ble.app";
        return getMiuiAppCertUtil(MiuiAppCertName, MiuiAppCertClsName, mibleV2);
    }

    /**
     * 反射获取对象中制定class得对象
     */
    public Object getStaticFiled(String clsString, String classType) {

        // Returns the first declared field whose type name exactly equals classType. Because
        // field.get(null) reads a static value, a matching instance field throws; that exception
        // is caught for that field alone, and the search goes on.
        try {
            if (DEBUG) Log.d(TAG, "classType + " + classType);
            Class<?> forName = Class.forName(clsString);
            for (Field field : forName.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Class<?> cls = field.getType();
                    if (DEBUG) {
                        Log.d(TAG, "getclass + " + cls.getName());
                    }
                    if (classType.equals(cls.getName())) {
                        if (DEBUG) Log.d(TAG, "return static object!!");
                        return field.get(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 反射获取对象中制定class得对象
     */
    public Object getFiled(String clsString, String classType, Object obj) {

        // Same search as getStaticFiled, but reads the first matching field from obj, which must
        // be an instance of clsString when the field is not static.
        try {
            if (DEBUG) Log.d(TAG, "classType + " + classType);
            Class<?> forName = Class.forName(clsString);
            for (Field field : forName.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Class<?> cls = field.getType();
                    if (DEBUG) {
                        Log.d(TAG, "getclass + " + cls.getName());
                    }
                    if (classType.equals(cls.getName())) {
                        if (DEBUG) Log.d(TAG, "return object!!");
                        return field.get(obj);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the value of the field in clsString whose type lives in the app package
     * and itself declares exactly ten byte[] fields.
     */
    public Object getMiuiAppCertUtil(String clsString, String classType, Object obj) {

        try {
            if (DEBUG) Log.d(TAG, "classType + " + classType);
            Class<?> forName = Class.forName(clsString);
            String clname = getByteArrayClassName();
            for (Field field : forName.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Class<?> cls = field.getType();
                    if (DEBUG) {
                        Log.d(TAG, "getclass + " + cls.getName());
                    }
                    // The type name must contain the package prefix; the type is then loaded so
                    // its own fields can be counted.
                    if (cls.getName().contains("com.android.bluetooth.ble.app")) {
                        Class<?> forName1 = Class.forName(cls.getName());
                        int number = 0;
                        for (Field field1 : forName1.getDeclaredFields()) {
                            field1.setAccessible(true);
                            Class<?> cls1 = field1.getType();
                            if (DEBUG) {
                                Log.d(TAG, "clname + " + cls1.getName());
                            }
                            // clname is "[B", so this counts only fields declared as byte[].
                            if (cls1.getName().equals(clname)) {
                                number++;
                            }
                        }
                        // The count must be exactly ten; a type with nine or eleven byte[] fields
                        // is passed over, and the search moves to the next field.
                        if (number == 10) {
                            if (DEBUG) Log.d(TAG, "return getMiuiAppCertUtil!!");
                            return field.get(obj);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过类路径，返回参数,参数类型，获取制定的方法
     */
    public Method getMethod(String clsString, String returnType, String[] parameterClass,
                            Object mibleV2) {
        // A method matches when its return type name equals returnType (for example "boolean" or
        // "void"), it has as many parameters as parameterClass, and the count check below passes.
        // For each actual parameter, each equal entry in parameterClass is counted once. For
        // (String) and {"java.lang.String"} the count is 1, equal to the length, so the method is
        // returned. Returns null when nothing matches or the class cannot be loaded.
        try {
            if (DEBUG) Log.d(TAG , "returnType + " + returnType);
            Class<?> forName = Class.forName(clsString);
            Method method = null;
            for (Method method1 : forName.getDeclaredMethods()) {
                try {
                    method1.setAccessible(true);
                    Class<?> reurnCls = method1.getReturnType();
                    Class<?>[] clsArr = method1.getParameterTypes();
                    if (DEBUG) Log.d(TAG , "getReturnType = " + reurnCls.getName());
                    int length = clsArr.length;
                    int length1 = parameterClass.length;

                    // The return type is compared by Class.getName(), so primitives must be given
                    // as "boolean" or "void", and object types by their fully qualified names.
                    if (returnType.equals(reurnCls.getName()) && length == length1) {
                        int i=0;
                        for (Class<?> cls : method1.getParameterTypes()) {
                            String p = cls.getName();
                            for (String s : parameterClass) {
                                if (DEBUG) Log.d(TAG, "parameterClass = " + s);
                                if (s.equals(p)) {
                                    i++;
                                }
                            }
                        }
                        if (i == length) {
                            return method1;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return method;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * byte[].class.getName() is "[B"; the field searches compare type names against this string.
     */
    private String getByteArrayClassName() {
        byte[] data = new byte[]{0};
        String name = data.getClass().getName();
        if (DEBUG) Log.d(TAG, "getByteArrayClassName = " + name);
        return name;
    }


}
