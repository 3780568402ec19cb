package com.xiaomi.continuity.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.android.internal.os.IResultReceiver;

import java.lang.reflect.Field;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host program's distributed data service (provider authority
 * "com.xiaomi.dist.data.service"), which is not part of this app. It keeps each service id's
 * entries in memory and answers "init", "put", "get", "delete", "subscribe" and "sync" through the
 * request's "dist_data_receiver", handing out a token binder that kill() makes die.
 */
public class DataServiceHost extends ContentProvider {
    public static final String AUTHORITY = "com.xiaomi.dist.data.service";

    private final Map<String, Map<String, byte[]>> data = new HashMap<>();
    private HostToken token = new HostToken();
    private int initCount;

    @Override
    public boolean onCreate() {
        return true;
    }

    public synchronized int getInitCount() {
        return initCount;
    }

    /** Plays the death of the data service's process; the next init gets a new token. */
    public void kill() {
        HostToken dead;
        synchronized (this) {
            dead = token;
            token = new HostToken();
        }
        dead.die();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String serviceId = extras.getString("dist_data_service_id");
        ResultReceiver receiver = extras.getParcelable("dist_data_receiver");
        ContentValues entities = extras.getParcelable("dist_data_entity_list");
        Bundle reply = new Bundle();
        int code = 0;
        synchronized (this) {
            Map<String, byte[]> entries = data.computeIfAbsent(serviceId, id -> new HashMap<>());
            switch (method) {
                case "init":
                    initCount++;
                    reply.putBinder("dist_data_token_binder", token);
                    break;
                case "put":
                    for (String key : entities.keySet()) {
                        entries.put(key, entities.getAsByteArray(key));
                    }
                    break;
                case "get": {
                    ContentValues found = new ContentValues();
                    for (String key : entities.keySet()) {
                        if (entries.containsKey(key)) {
                            found.put(key, entries.get(key));
                        }
                    }
                    code = found.size() == 0 ? 1 : 0;
                    reply.putParcelable("dist_data_entity_list", found);
                    break;
                }
                case "delete":
                    for (String key : entities.keySet()) {
                        entries.remove(key);
                    }
                    break;
                case "subscribe":
                case "sync":
                    break;
                default:
                    code = 2;
            }
        }
        reply.putString("dist_data_result", method + (code == 0 ? " success" : " failed"));
        if (receiver != null) {
            reply(receiver, code, reply);
        }
        Bundle result = new Bundle();
        result.putInt("dist_data_result", code);
        return result;
    }

    /**
     * Answers over the receiver's binder, as a reply from the service's process travels; a
     * receiver without one (made in this process) is answered directly.
     */
    private static void reply(ResultReceiver receiver, int code, Bundle data) {
        try {
            Field field = ResultReceiver.class.getDeclaredField("mReceiver");
            field.setAccessible(true);
            IResultReceiver remote = (IResultReceiver) field.get(receiver);
            if (remote != null) {
                remote.send(code, data);
                return;
            }
        } catch (ReflectiveOperationException | RemoteException e) {
            // answered directly below
        }
        receiver.send(code, data);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
