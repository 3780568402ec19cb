// Stand-in: a OneTrack analytics SDK config builder under its shrunk name (j1.b_2): q = appId,
// r = channel, t = mode, s = exception catcher, u = custom privacy policy, c = build.
package j1;

import com.xiaomi.onetrack.OneTrack;

public class b_2 {
    String appId;
    String channel;
    OneTrack.Mode mode;

    public b_2 q(String appId) {
        this.appId = appId;
        return this;
    }

    public b_2 r(String channel) {
        this.channel = channel;
        return this;
    }

    public b_2 t(OneTrack.Mode mode) {
        this.mode = mode;
        return this;
    }

    public b_2 s(boolean exceptionCatcher) {
        return this;
    }

    public b_2 u(boolean customPrivacyPolicy) {
        return this;
    }

    public b_2 c() {
        return this;
    }
}
