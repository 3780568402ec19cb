/*
 * Posted by HyperCallPreferenceCategory; when it runs, it starts that category's refresh animation
 * through the static accessor.
 */
package com.android.bluetooth.ble.app.call;

class PlayAnimationRunnable implements Runnable {
  final HyperCallPreferenceCategory category;
  
  PlayAnimationRunnable(HyperCallPreferenceCategory category) {
    this.category = category;
  }
  
  @Override
  public void run() {
    HyperCallPreferenceCategory.playAnimationOf(this.category);
  }
}
