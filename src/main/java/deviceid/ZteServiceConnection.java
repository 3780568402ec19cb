/*
 * Offers the connected service's binder to ZteServiceHolder's binderQueue for a waiting reader to
 * take. It waits up to one second and logs failures.
 */
package deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core.Logger;

import java.util.concurrent.TimeUnit;

class ZteServiceConnection implements ServiceConnection {
	final ZteServiceHolder helper;

	ZteServiceConnection(ZteServiceHolder helper) {
		this.helper = helper;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			helper.binderQueue.offer(service, 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			Logger.error("ZTEDeviceIDHelper", ex.getMessage());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
}
