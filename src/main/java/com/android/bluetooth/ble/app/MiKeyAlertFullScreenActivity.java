/*
 * Full-screen alert screen that loops the default ringtone on the alarm stream at maximum volume
 * and restores the earlier volume when it finishes. If the screen stops while it is still active,
 * it posts an ongoing notification with ID 24. Tapping the notification reopens the screen, and
 * its button relaunches it with the "close" extra. onNewIntent and finish cancel that
 * notification, so the notification and the screen are never both left showing.
 */
package com.android.bluetooth.ble.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import miuix.appcompat.app.AppCompatActivity;

public class MiKeyAlertFullScreenActivity extends AppCompatActivity
  implements View.OnClickListener, DialogInterface.OnClickListener
{
    private MediaPlayer alertPlayer;
    private AudioManager audioManager;
    private Handler handler = new Handler();
    /**
     * Stays -1 when onCreate takes the "close" path. audioManager is still null then, so finish
     * never writes this value back.
     */
    private int savedVolume = -1;

    /**
     * Builds the custom notification body: the title, the detail text, and exactly one button,
     * after any children of the button group are removed, that fires buttonIntent.
     */
    private static RemoteViews buildNotificationViews(Context context, CharSequence title, CharSequence detail, CharSequence buttonText, PendingIntent buttonIntent)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.remote_alert_notification);
        views.setTextViewText(R.id.mi_title, title);
        views.setTextViewText(R.id.mi_detail, detail);
        views.removeAllViews(R.id.btn_group_notification);
        RemoteViews buttonViews = new RemoteViews(context.getPackageName(), R.layout.remote_notification_button);
        buttonViews.setTextViewText(R.id.mi_button, buttonText);
        buttonViews.setOnClickPendingIntent(R.id.mi_button, buttonIntent);
        views.addView(R.id.btn_group_notification, buttonViews);
        return views;
    }

    private void cancelNotification()
    {
        ((NotificationManager)getSystemService("notification")).cancel(24);
    }

    private void showAlertNotification() {
        Intent intent = new Intent(this, com.android.bluetooth.ble.app.MiKeyAlertFullScreenActivity.class);
        // Request codes 0 and 1 keep the two PendingIntents separate; their Intents differ only in
        // extras, which PendingIntent matching ignores.
        PendingIntent intent1 = PendingIntent.getActivity(this, 0, intent, 67108864);

        Intent intent2 = new Intent(this, com.android.bluetooth.ble.app.MiKeyAlertFullScreenActivity.class);
        intent2.putExtra("close", true);
        PendingIntent intent3 = PendingIntent.getActivity(this, 1, intent2, 67108864);

        CharSequence title = getString(R.string.alert_small);
        CharSequence detail = getString(R.string.alert_detail);
        CharSequence finish = getString(R.string.finish_alert);

        // The button carries the "close" intent, while tapping the body only reopens the screen.
        RemoteViews contentViews = buildNotificationViews(this, title, detail, finish, intent3);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.alert_notification_icon)
                .setContent(contentViews)
                .setContentTitle(title)
                .setContentText(detail)
                .setContentIntent(intent1)
                .setOngoing(true)
                .setAutoCancel(true)
                .setPriority(1)
                .setWhen(0L)
                .build();
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(24, notification);
    }

    /**
     * Only the stop call is conditional. The volume restore, notification cancel and super.finish
     * run every time.
     */
    public void finish() {
        if (alertPlayer != null)
            alertPlayer.stop();

            if (audioManager != null)
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
            cancelNotification();
            super.finish();
    }

    public void onClick(DialogInterface dialog, int which) {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch from the notification's close button ends at once, without setting up a layout
        // or sound.
        if (getIntent().getBooleanExtra("close", false)) {
            finish();
            return;
        }
        setContentView(R.layout.layout_alert_full_screen);

        View finishButton = findViewById(R.id.finish_alert);
        finishButton.setOnClickListener(this);

        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Records the volume before it is raised, so finish can put it back.
        savedVolume = audioManager.getStreamVolume(4);
        try {
            Uri defaultRingtone = RingtoneManager.getDefaultUri(4);
            alertPlayer = new MediaPlayer();
            alertPlayer.setDataSource(this, defaultRingtone);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(4), 0);
            alertPlayer.setAudioStreamType(4);
            alertPlayer.setLooping(true);
            alertPlayer.prepare();
            alertPlayer.start();
        }
        catch (Exception e) {
            Log.e("MiKeyAlertActivity", "onCreate: ", e);
        }
        // Window flags are added after setup, so they apply even when audio setup fails and is
        // only logged.
        getWindow().addFlags(0x280000);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent clears the notification, since the screen is back in front.
        cancelNotification();
        if (intent.getBooleanExtra("close", false))
            finish();
    }

    /**
     * Leaving without finishing keeps the sound playing, and the notification gives a way back or
     * a way to stop it.
     */
    protected void onStop()
    {
        super.onStop();
        if (!isFinishing())
            showAlertNotification();
    }

    public void onClick(View v) {
        finish();
    }
}
