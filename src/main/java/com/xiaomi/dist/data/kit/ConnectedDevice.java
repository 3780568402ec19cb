/*
 * Sends key-value operations for one service id to a data service that is reached through content
 * provider calls. Each operation asks the shared helper for a request bundle holding the service
 * id, a result receiver that wraps the caller's handler and callback, and any auto-sync flag. It
 * then adds an entity list of ContentValues and calls the provider method named after the
 * operation. delete and put wrap their single key in a one-element collection and pass it to
 * deleteList or putAll. Results arrive later on the callback, not as return values.
 */
package com.xiaomi.dist.data.kit;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import headset.callback.DefaultStateListener;
import headset.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class ConnectedDevice {
    private final Context context;

    private final DBServiceHelper helper;

    private final String serviceId;

    /**
     * Package-private: DBServiceHelper.getSession creates this and caches one instance per service
     * id.
     */
    ConnectedDevice(Context context, String serviceId) {
        this.context = context;
        this.serviceId = serviceId;
        this.helper = DBServiceHelper.getInstance();
    }

    /**
     * A delete only needs the key set, so each key is mapped to an empty string.
     */
    private static void putEmptyEntity(ContentValues contentValues, String key) {
        contentValues.put(key, "");
    }

    /**
     * For a get, each requested key is mapped to the remote device id.
     */
    private static void putDeviceEntity(ContentValues contentValues, String deviceId, String key) {
        contentValues.put(key, deviceId);
    }

    /**
     * Values are sent as bytes in the platform default charset, and readFirstValue turns reply
     * bytes back into a String the same way.
     */
    private static void putBytes(ContentValues contentValues, String key, String value) {
        contentValues.put(key, value.getBytes());
    }

    public void delete(String key, Handler handler, ResultCallback resultCallback) {
        ArrayList keys = new ArrayList(1);
        keys.add(key);
        deleteList(keys, handler, resultCallback);
    }

    /**
     * The device id goes in twice: as the value of each entity and under the remote-device key.
     * The value read comes back through resultCallback, decoded from the first entity of the
     * reply.
     */
    public void get(String deviceId, String key, Handler handler, ResultCallback resultCallback) {
        ArrayList keys = new ArrayList(1);
        keys.add(key);
        Bundle request = helper.createRequestBundle(serviceId, handler, resultCallback);
        ContentValues contentValues = new ContentValues();
        keys.forEach((Consumer<String>) entity -> putDeviceEntity(contentValues, deviceId, entity));
        request.putParcelable("dist_data_entity_list", contentValues);
        request.putString("dist_data_remote_device_id", deviceId);
        helper.callService(this.context, "get", request);
    }

    public void put(String key, String value, Handler handler, ResultCallback resultCallback) {
        HashMap values = new HashMap(1);
        values.put(key, value);
        putAll(values, handler, resultCallback);
    }

    public void addDeathCallback(Runnable runnable) {
        helper.addDeathCallback(serviceId, runnable);
    }

    /**
     * The listener is stored in the helper's subscriber map before the service is called, and it
     * replaces any earlier subscriber for this service id.
     */
    public void subscribe(Handler handler, DefaultStateListener defaultStateListener) {
        Bundle request = helper.createRequestBundle(serviceId, handler, defaultStateListener);
        helper.registerSubscriber(serviceId, handler, defaultStateListener);
        helper.callService(context, "subscribe", request);
    }

    /**
     * mode is forwarded as an int without any check.
     */
    public void sync(String deviceId, int mode, Handler handler, ResultCallback resultCallback) {
        Bundle request = helper.createRequestBundle(serviceId, handler, resultCallback);
        request.putInt("dist_data_sync_mode", mode);
        request.putString("dist_data_remote_device_id", deviceId);
        helper.callService(this.context, "sync", request);
    }

    /**
     * Every key must be a String, or the cast in the lambda throws ClassCastException. Duplicate
     * keys collapse into a single entry.
     */
    public void deleteList(ArrayList keys, Handler handler, ResultCallback resultCallback) {
        Bundle request = helper.createRequestBundle(serviceId, handler, resultCallback);
        ContentValues contentValues = new ContentValues();
        keys.forEach((Consumer<String>) entity -> putEmptyEntity(contentValues, entity));
        request.putParcelable("dist_data_entity_list", contentValues);
        helper.callService(this.context, "delete", request);
    }

    /**
     * Keys and values must be Strings. A null value makes getBytes throw NullPointerException
     * before the service is called.
     */
    public void putAll(Map map, Handler handler, ResultCallback resultCallback) {
        Bundle request = helper.createRequestBundle(serviceId, handler, resultCallback);
        ContentValues contentValues = new ContentValues();
        map.forEach((key, value) -> putBytes(contentValues, (String) key, (String) value));
        request.putParcelable("dist_data_entity_list", contentValues);
        helper.callService(context, "put", request);
    }
}
