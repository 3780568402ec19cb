/*
 * Builds a TrackEvent with its name, category, time and priority, then attaches a JSON extras
 * object that holds the header under "H" and the body under "B". The two public entry points
 * differ only in the priority they pass to build.
 */
package event;

import android.util.Log;

import app.analytics.AppInfo;
import app.analytics.TrackEvent;

import com.xiaomi.onetrack.OneTrack;

import core.EventParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the events the app posts: the common header ("H") from the client's settings and the
 * device, the body ("B") from the event's extra JSON (or its text as "value") and the user id.
 * A background event has priority 1, a normal one 0.
 */
public class EventFactory {
    private static final String TAG = "EventFactory";

    public static TrackEvent createEvent(String name, String category, String userId, String extra) {
        return build(name, category, userId, extra, 0);
    }

    public static TrackEvent createBackgroundEvent(String name, String category, String userId, String extra) {
        return build(name, category, userId, extra, 1);
    }

    private static TrackEvent build(String name, String category, String userId, String extra, int priority) {
        TrackEvent event = new TrackEvent();
        event.setEventName(name);
        event.setEventCategory(category);
        // The event time is the moment it is built, not the moment it is sent.
        event.setEventTime(System.currentTimeMillis());
        event.setPriority(priority);
        try {
            // Only the package name and the category vary here; the other arguments are the same
            // for every event.
            EventParams params = new EventParams(AppInfo.getPackageName(), "default", category, OneTrack.Mode.APP, false);
            JSONObject body;
            try {
                // A null or empty extra gives an empty body.
                body = extra == null || extra.isEmpty() ? new JSONObject() : new JSONObject(extra);
            } catch (JSONException notJson) {
                // Text that is not a JSON object, such as "hello" or "[1]", ends up as
                // {"value":"hello"}.
                body = new JSONObject().put("value", extra);
            }
            if (userId != null) {
                // Put after parsing, so it replaces any user_id that extra already had.
                body.put("user_id", userId);
            }
            JSONObject extras = new JSONObject();
            extras.put("H", TrackEvent.buildDefaultEventJson(name, params, null, JSONObject::new, false, false));
            extras.put("B", body);
            event.setEventExtras(extras);
        } catch (JSONException e) {
            Log.e(TAG, "build event " + name + ": " + e);
        }
        return event;
    }
}
