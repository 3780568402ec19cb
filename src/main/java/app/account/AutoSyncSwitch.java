/*
 * Declares a readable and writable auto-sync flag scoped by a Context.
 */
package app.account;

import android.content.Context;

interface AutoSyncSwitch {
    boolean isAutoSyncEnabled(Context context);

    void setAutoSyncEnabled(Context context, boolean enabled);
}
