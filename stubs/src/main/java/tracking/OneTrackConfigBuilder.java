// Stand-in: a OneTrack analytics SDK config builder (tracking.OneTrackConfigBuilder); the values are only kept.
package tracking;

import com.xiaomi.onetrack.OneTrack;

public class OneTrackConfigBuilder {
    String appId;
    String channel;
    OneTrack.Mode mode;

    public OneTrackConfigBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public OneTrackConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public OneTrackConfigBuilder setMode(OneTrack.Mode mode) {
        this.mode = mode;
        return this;
    }

    public OneTrackConfigBuilder setExceptionCatcherEnabled(boolean enabled) {
        return this;
    }

    public OneTrackConfigBuilder setUseCustomPrivacyPolicy(boolean custom) {
        return this;
    }

    public OneTrackConfigBuilder build() {
        return this;
    }
}
