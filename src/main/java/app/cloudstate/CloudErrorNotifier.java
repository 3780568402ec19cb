/*
 * Posts one auto-cancelling error notification on its own channel. notifyError creates the channel
 * each time before posting and does nothing when there is no NotificationManager.
 */
package app.cloudstate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.android.bluetooth.ble.app.R;

/** Tells the user that the cloud refused the account (it is locked, code 52003). */
public class CloudErrorNotifier {
    static final String CHANNEL_ID = "cloud_state";
    static final int NOTIFICATION_ID = 52003;

    public static void notifyError(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) {
            return;
        }
        // Creating a channel that already exists only updates its name, so no check is needed on
        // repeated errors.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.cloud_state_channel), NotificationManager.IMPORTANCE_DEFAULT));
        Notification n = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(context.getString(R.string.cloud_account_locked))
                .setAutoCancel(true)
                .build();
        // The id is fixed, so repeated errors replace the same notification instead of stacking.
        nm.notify(NOTIFICATION_ID, n);
    }
}
