/*
 * Entry point of event reporting. init must run once with a Context before any event is posted,
 * because it sets up AppInfo, whose package name every event carries, and starts the upload engine
 * that later drains the store. addEvent turns each valid event into an EventData plus an attribute
 * map. It writes both to the disk store under the project and topic that the config holds at that
 * moment.
 */
package report;

import android.content.Context;

import app.analytics.AppInfo;
import app.analytics.TrackEvent;

import app.messaging.DiskEventStore;

import crypto.ConfigProvider;

import event.EventData;

import java.util.HashMap;
import java.util.Map;

import upload.engine.UploadEngine;

/**
 * Takes the valid events posted and hands each to the event store for the configured pubsub topic,
 * from where the upload engine sends them; set up, it starts the upload engine.
 */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static void init(Context context) {
        AppInfo.init(context);
        // The application context is passed so that the receivers the engine registers are not
        // tied to a shorter-lived component such as an Activity.
        UploadEngine.getInstance().start(context.getApplicationContext());
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /** Stores the event for upload; an invalid one (no header, body, name or category) is dropped. */
    public synchronized boolean addEvent(TrackEvent event) {
        if (event == null || !event.isValidEvent()) {
            return false;
        }
        ConfigProvider config = ConfigProvider.getInstance();
        // These attributes travel beside the event rather than inside its body; for example, an
        // event named bt_connect in category app gets {event=bt_connect, category=app}.
        Map<String, String> attributes = new HashMap<>();
        attributes.put("event", event.getEventName());
        attributes.put("category", event.getEventCategory());
        DiskEventStore.getInstance().addEvent(config.getProjectId(), config.getTopic(), new EventData(
                AppInfo.getPackageName(), AppInfo.getPackageName(), event.getEventName(), event.getPriority(),
                event.getEventExtras()), attributes);
        // True only means the event passed the check and was handed to the store, not that it was
        // stored or uploaded.
        return true;
    }
}
