/*
 * Posted by HyperCallPreferenceCategory; when it runs, it stops that category's refresh animation
 * through the static accessor.
 */
package com.android.bluetooth.ble.app.call;

class StopAnimationRunnable implements Runnable {
  final HyperCallPreferenceCategory category;
  
  StopAnimationRunnable(HyperCallPreferenceCategory category) {
    this.category = category;
  }
  
  @Override
  public void run() {
    HyperCallPreferenceCategory.stopAnimationOf(this.category);
  }
}
