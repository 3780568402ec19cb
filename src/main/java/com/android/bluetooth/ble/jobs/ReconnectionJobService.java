/*
 * Bridges a scheduled job to a service start: it sends an explicit intent naming the BLE service
 * class and does no reconnection work itself.
 */
package com.android.bluetooth.ble.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

/**
 * The job BleConnectionManager schedules after giving up on a peripheral: it starts the BLE
 * service with the reconnection action, which makes it try every peripheral again.
 */
public class ReconnectionJobService extends JobService {
    static final String ACTION_RECONNECTION = "com.android.bluetooth.ble.PeripheralConnectionManager.RECONNECTION";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("ReconnectionJobService", "onStartJob " + params.getJobId());
        startService(new Intent(ACTION_RECONNECTION).setClassName(this, "com.android.bluetooth.ble.BluetoothMiBleService"));
        // Returning false marks the job finished at once, since the work continues in the started
        // service and jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the scheduler not to reschedule a job that is stopped early.
        return false;
    }
}
