/*
 * Passes activity launches, single or batched, with their options bundle straight to the given
 * Context.
 */
package compat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ActivityLauncher {
    static void startActivities(Context context, Intent[] intents, Bundle bundle) {
        context.startActivities(intents, bundle);
    }

    static void startActivity(Context context, Intent intent, Bundle bundle) {
        context.startActivity(intent, bundle);
    }
}
