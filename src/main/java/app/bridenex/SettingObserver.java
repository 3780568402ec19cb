/*
 * Forwards every settings change, with the changed URI, to the broadcast manager. When a handler
 * is supplied, onChange is delivered through it, and any exception the manager throws is printed
 * and swallowed.
 */
package app.bridenex;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class SettingObserver extends ContentObserver {

    public SettingObserver(BrideNexBroadcastManager manager, Handler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri){
        try {
            BrideNexBroadcastManager.dispatchSettingsChanged(manager, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final BrideNexBroadcastManager manager;
}
