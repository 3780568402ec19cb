/*
 * Builds the JSON body sent with each analytics event and models a single queued event.
 * buildEventJson gathers device, app, network and config fields, and adds identifiers only when
 * privacy mode is off, as decided by resolvePrivacyFlag from OneTrackClient's global policy. The
 * private helpers each write one group of fields into the same JSONObject. TrackEvent instances
 * are plain holders filled through setters, and isValidEvent checks that they carry the required
 * parts.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.onetrack.OneTrack;

import core.EventFilter;
import core.EventParams;
import core.OneTrackClient;

import identity.IdProvider;

import network.NetworkStateReader;

import org.json.JSONException;
import org.json.JSONObject;

import app.update.CloudConfigStore;

import util.AppLog;
import util.ConfigStore;
import util.DeviceInfo;
import util.Digest;
import util.ExtraProvider;
import util.SessionManager;
import util.SystemFlags;
import util.ValueUtils;

public class TrackEvent {

    private String eventName;
    private JSONObject eventExtras;
    private String eventSource;
    private String eventCategory;
    private long eventTime;
    private int priority;

    /**
     * Needs non-null params and extraProvider, which are dereferenced without checks, and reads
     * the context stored by AppInfo.init, so that should run first; eventFilter may be null.
     */
    public static JSONObject buildEventJson(String eventName, EventParams params,
                                            EventFilter eventFilter, String eventSource, ExtraProvider extraProvider,
                                            boolean defaultPrivateMode, boolean useFbmConfig) throws JSONException {
        JSONObject json = new JSONObject();

        Context context = AppInfo.getContext();

        json.put(EventKeys.EVENT_NAME, eventName);

        // The resolved flag gates the identifier block below and is also written as PRIVACY_MODE
        // at the end.
        boolean privateData = resolvePrivacyFlag(defaultPrivateMode);

        if (!privateData) {
            // A system-level ID policy, when present, overrides the per-client setting in params.
            boolean usingSystemIds = SystemFlags.hasIdPolicyOverride() ? SystemFlags.isLimitedIdMode() : params.isLimitedIdMode();
            if (usingSystemIds) {
                // Plaintext IMEI is added only for event names the filter accepts; with a null
                // filter or an empty IMEI it is left out.
                if (eventFilter != null && eventFilter.accepts(eventName)) {
                    String imeiPlaintext = DeviceInfo.getImei(context);
                    if (!TextUtils.isEmpty(imeiPlaintext)) {
                        json.put(EventKeys.IMEI, imeiPlaintext);
                    }
                }
            } else {
                // Outside limited-ID mode, the encrypted IMEI and the OAID are sent in place of
                // the plaintext IMEI.
                String imeiEncrypted = DeviceInfo.getEncryptedImei(context);
                json.put(EventKeys.ENCRYPTED_IMEI, imeiEncrypted);

                // 没有有效的 OAID 时补充实例标识
                String oaid = IdProvider.getInstance().getOaid(context);
                json.put(EventKeys.OAID, oaid);
                if (!ValueUtils.isValidId(oaid)) {
                    json.put(EventKeys.INSTANCE_ID, DeviceInfo.getInstanceId(context));
                }
            }
            json.put(EventKeys.SESSION_ID, SessionManager.getInstance().getSessionId());
            putEventSource(json, params, eventSource);
            putPrivateIds(json, context);

            json.put(EventKeys.BUILD_TYPE, SystemFlags.getBuildType());
        }
        // The fields from here on are sent whether or not privacy mode is on.
        json.put(EventKeys.MODEL, DeviceInfo.getModel());
        json.put(EventKeys.OS_VERSION, DeviceInfo.getOsVersion());
        json.put(EventKeys.PLATFORM, "Android");
        json.put(EventKeys.MANUFACTURER, DeviceInfo.getManufacturer());
        json.put(EventKeys.SYSTEM_VERSION, SystemFlags.getSystemVersion());
        json.put(EventKeys.SYSTEM_BUILD, SystemFlags.getSystemBuild());
        json.put(EventKeys.REGION, SystemFlags.getRegion());
        json.put(EventKeys.LOCALE, SystemFlags.getLocale());
        json.put(EventKeys.APP_VERSION, AppInfo.getVersionName());

        json.put(EventKeys.TIMESTAMP, System.currentTimeMillis());
        json.put(EventKeys.TIME_ZONE, SystemFlags.getTimeZone());
        json.put(EventKeys.NETWORK_TYPE, NetworkStateReader.getNetworkType(context).toString());

        String cycle = SystemFlags.getCycle();
        // Building any event also updates the cycle in CloudConfigStore as a side effect.
        CloudConfigStore.getInstance().updateCycle(cycle);
        json.put(EventKeys.CYCLE, cycle);
        json.put(EventKeys.SDK_VERSION, "2.2.3");

        // useFbmConfig picks which channel from params is reported and is itself recorded under
        // FBM_CONFIG.
        if (useFbmConfig) {
            json.put(EventKeys.CHANNEL, params.getFbmChannel());
        } else {
            json.put(EventKeys.CHANNEL, params.getChannel());
        }
        json.put(EventKeys.FBM_CONFIG, useFbmConfig);
        json.put(EventKeys.PACKAGE_NAME, AppInfo.getPackageName());
        // A null or empty app id is reported as "default", and a null mode falls back to
        // OneTrack.Mode.APP before mode.a() is written.
        json.put(EventKeys.APP_ID, TextUtils.isEmpty(params.getAppId()) ? "default" : params.getAppId());
        OneTrack.Mode mode = params.getMode() != null ? params.getMode() : OneTrack.Mode.APP;
        json.put(EventKeys.MODE, mode.a());
        // Only a digest of the stored config is sent, not the config itself.
        json.put(EventKeys.CONFIG_HASH, Digest.hash(ConfigStore.getConfig()));

        // The DEBUG key is added only when debug logging is on; otherwise it is absent rather than
        // false.
        if (AppLog.debugEnabled) {
            json.put(EventKeys.DEBUG, true);
        }

        json.put(EventKeys.EXTRAS, extraProvider.getExtras());
        json.put(EventKeys.DEVICE_TYPE, DeviceInfo.getDeviceType());
        json.put(EventKeys.PRIVACY_MODE, privateData);
        return json;
    }

    /**
     * Passes an empty source, so putEventSource falls back to params.getEventSource().
     */
    public static JSONObject buildDefaultEventJson(String eventName, EventParams params, EventFilter filter,
                                                   ExtraProvider extraProvider, boolean defaultPrivateMode, boolean useFbmConfig) throws JSONException {
        return buildEventJson(eventName, params, filter, "", extraProvider, defaultPrivateMode, useFbmConfig);
    }

    /**
     * Both ids must be non-empty; if either is missing, neither key is written.
     */
    private static void putPrivateIds(JSONObject json, Context context) throws JSONException {
        String privateId = ConfigStore.getPrivateId();
        String privateKeyId = ConfigStore.getPrivateKeyId();
        if (!TextUtils.isEmpty(privateId) && !TextUtils.isEmpty(privateKeyId)) {
            json.put(EventKeys.PRIVATE_ID, privateId);
            json.put(EventKeys.PRIVATE_KEY_ID, privateKeyId);
        }
    }

    /**
     * A non-empty explicit source wins over params; for example, "" or null falls back to
     * params.getEventSource().
     */
    private static void putEventSource(JSONObject json, EventParams params, String eventSource) throws JSONException {
        if (!TextUtils.isEmpty(eventSource)) {
            json.put(EventKeys.EVENT_SOURCE, eventSource);
            return;
        }
        json.put(EventKeys.EVENT_SOURCE, params.getEventSource());
    }

    /**
     * 判断是否使用隐私模式：全局设置为0时使用传入值，为1时关闭，为2时开启
     *
     * @param preDefinedPrivacyFlag 预定义的隐私模式
     * @return true表示使用隐私模式，false表示使用普通模式
     */
    public static boolean resolvePrivacyFlag(boolean preDefinedPrivacyFlag) {
        // Any policy value other than 0, 1 or 2 yields false. For example, with policy 2 a caller
        // passing false still gets privacy mode, and with policy 1 a caller passing true gets
        // normal mode. The policy is read again for each comparison.
        if (OneTrackClient.getPrivacyPolicy() == 0) {
            return preDefinedPrivacyFlag;
        }
        if (OneTrackClient.getPrivacyPolicy() == 1) {
            return false;
        }
        return OneTrackClient.getPrivacyPolicy() == 2;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public void setEventExtras(JSONObject eventExtras) {
        this.eventExtras = eventExtras;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getEventSource() {
        return eventSource;
    }

    public int getPriority() {
        return priority;
    }

    public JSONObject getEventExtras() {
        return eventExtras;
    }

    public long getEventTime() {
        return eventTime;
    }

    /**
     * Valid only if the extras hold both the "H" and "B" keys and the name and category are
     * non-empty; time, source and priority are not checked. Any exception during the check is
     * logged and counts as invalid.
     */
    public boolean isValidEvent() {
        try {
            if ((eventExtras == null) || !eventExtras.has("H")
                    || !eventExtras.has("B") ||
                    TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventCategory)) {
                return false;
            }
        } catch (Exception e) {
            AppLog.error("Event", "check event isValid error, ", e);
            return false;
        }
        return true;
    }
}
