/*
 * Immutable record of one event, with its fields set once in the constructor. isValid is the only
 * logic.
 */
package event;

import org.json.JSONObject;

/**
 * One analytics event to be stored: the app and package it comes from, its name, priority and
 * JSON payload. It is valid with a name and a payload.
 */
public class EventData {
    private final String appId;
    private final String packageName;
    private final String eventName;
    private final int priority;
    private final JSONObject data;

    /**
     * Stores the JSON object itself, not a copy, so later changes to it by the caller show up in
     * getData.
     */
    public EventData(String appId, String packageName, String eventName, int priority, JSONObject data) {
        this.appId = appId;
        this.packageName = packageName;
        this.eventName = eventName;
        this.priority = priority;
        this.data = data;
    }

    /**
     * An empty or null name fails, and so does a null payload; appId, packageName and priority are
     * not checked.
     */
    public boolean isValid() {
        return eventName != null && !eventName.isEmpty() && data != null;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getEventName() {
        return eventName;
    }

    public int getPriority() {
        return priority;
    }

    public JSONObject getData() {
        return data;
    }
}
