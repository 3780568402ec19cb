/*
 * Holds the analytics client's settings, all set once in the constructor and never changed
 * afterwards. getFbmChannel and getChannel return the same field, so the two channels are always
 * equal.
 */
package core;

import com.xiaomi.onetrack.OneTrack;

/** The analytics client's settings: its app id, channel, event source and id mode. */
public class EventParams {
    private final String appId;
    private final String channel;
    private final String eventSource;
    private final OneTrack.Mode mode;
    /**
     * When true, only the events an EventFilter accepts may carry the plain device id.
     */
    private final boolean limitedIdMode;

    public EventParams(String appId, String channel, String eventSource, OneTrack.Mode mode, boolean limitedIdMode) {
        this.appId = appId;
        this.channel = channel;
        this.eventSource = eventSource;
        this.mode = mode;
        this.limitedIdMode = limitedIdMode;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    /** The channel reported when the config comes from the feature config (same as the channel here). */
    public String getFbmChannel() {
        return channel;
    }

    public String getEventSource() {
        return eventSource;
    }

    public OneTrack.Mode getMode() {
        return mode;
    }

    public boolean isLimitedIdMode() {
        return limitedIdMode;
    }
}
