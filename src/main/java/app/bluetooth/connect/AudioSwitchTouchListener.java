/*
 * Passes every touch on the attached view, together with a context, to the display's static touch
 * handler, holding both the display and the context weakly so the listener does not keep them
 * alive.
 */
package app.bluetooth.connect;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

class AudioSwitchTouchListener implements View.OnTouchListener
{
	private WeakReference managerRef;
	private WeakReference contextRef;

	public AudioSwitchTouchListener(AudioSwitchDisplay audioSwitchDisplay, Context context) {
		this.managerRef = new WeakReference(audioSwitchDisplay);
		this.contextRef = new WeakReference(context);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		try {
			if (!(this.managerRef == null || this.managerRef.get() == null || this.contextRef == null || this.contextRef.get() == null)) {
				AudioSwitchDisplay.handleTouchFromHandler((AudioSwitchDisplay) this.managerRef.get(), view, motionEvent, (Context) this.contextRef.get());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false leaves the event unconsumed, so the view's own handling still runs.
		return false;
	}
}
