/*
 * Hands the connected service's binder to OppoServiceHolder through its binderQueue. On disconnect
 * it clears the holder's binder field.
 */
package deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core.Logger;

import java.util.concurrent.TimeUnit;

class OppoServiceConnection implements ServiceConnection {
	final OppoServiceHolder helper;

	OppoServiceConnection(OppoServiceHolder helper) {
		this.helper = helper;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// Waits at most one second for queue space before dropping the binder.
			helper.binderQueue.offer(service, 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			Logger.error("OppoDeviceIDHelper", ex.getMessage());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		helper.binder = null;
	}
}
