/* Stand-in for the OneTrack analytics SDK's configuration builder. */
package onetrack;

import com.xiaomi.onetrack.OneTrack;

public class OneTrackConfigBuilder {
    private String appId;
    private String deviceModel;
    private OneTrack.Mode mode = OneTrack.Mode.APP;
    private boolean collectEnabled;
    private boolean strictMode;

    public OneTrackConfigBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public OneTrackConfigBuilder setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public OneTrackConfigBuilder setMode(OneTrack.Mode mode) {
        this.mode = mode;
        return this;
    }

    public OneTrackConfigBuilder setCollectEnabled(boolean collectEnabled) {
        this.collectEnabled = collectEnabled;
        return this;
    }

    public OneTrackConfigBuilder setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
        return this;
    }

    public Config build() {
        return new Config(appId, deviceModel, mode, collectEnabled, strictMode);
    }

    public static class Config {
        final String appId;
        final String deviceModel;
        final OneTrack.Mode mode;
        final boolean collectEnabled;
        final boolean strictMode;

        Config(String appId, String deviceModel, OneTrack.Mode mode, boolean collectEnabled, boolean strictMode) {
            this.appId = appId;
            this.deviceModel = deviceModel;
            this.mode = mode;
            this.collectEnabled = collectEnabled;
            this.strictMode = strictMode;
        }
    }
}
