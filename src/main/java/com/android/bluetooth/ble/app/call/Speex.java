/*
 * Declares the native entry points of the speex_jni library, which is loaded once when the class
 * initialises. A load failure is only printed, and a later native call then throws
 * UnsatisfiedLinkError.
 */
package com.android.bluetooth.ble.app.call;

import android.util.Log;

public class Speex {
  static {
    try {
      System.loadLibrary("speex_jni");
      Log.d("Speex", "speex loaded");
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    } 
  }
  
  public native int close();
  
  public native int decode(byte[] input, short[] output, int size);
  
  public native int encode(short[] input, int offset, byte[] output, int size);
  
  public native int getFrameSize();
  
  public native int open(int quality);
}
