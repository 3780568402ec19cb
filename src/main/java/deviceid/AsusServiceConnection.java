/*
 * Takes the binder of a bound service and offers it to the AsusServiceHolder's binderQueue for a
 * waiting reader to take; disconnects are ignored.
 */
package deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core.Logger;

import java.util.concurrent.TimeUnit;

class AsusServiceConnection implements ServiceConnection {
	final AsusServiceHolder helper;

	AsusServiceConnection(AsusServiceHolder helper) {
		this.helper = helper;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// The offer waits at most one second for room, then drops the binder.
			helper.binderQueue.offer(service, 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			Logger.error("ASUSDeviceIDHelper", ex.getMessage());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
}
