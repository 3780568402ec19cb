/*
 * Wraps a Speex instance so that each native call is logged and any Exception it throws becomes a
 * return value of -1, which callers can test instead of catching.
 */
package com.android.bluetooth.ble.app.call;

import android.util.Log;

public class SpeexController {
  private static final String TAG = "SpeexController";
  
  /**
   * Creating this instance initialises Speex, which runs its static library load on first use.
   */
  private Speex mSpeex = new Speex();
  
  public SpeexController() {
    Log.d("SpeexController", "init mSpeex success");
  }
  
  public int close() {
    Log.d("SpeexController", "close()");
    // UnsatisfiedLinkError is an Error, not an Exception, so it is not turned into -1 in any of
    // these wrappers and reaches the caller.
    try {
      return this.mSpeex.close();
    } catch (Exception exception) {
      exception.printStackTrace();
      Log.d("SpeexController", "close() failed");
      return -1;
    } 
  }
  
  public int decode(byte[] input, short[] output, int size) {
    Log.d("SpeexController", "decode()");
    try {
      // Apart from the -1 on an Exception, the result comes straight from the native decode.
      return this.mSpeex.decode(input, output, size);
    } catch (Exception exception) {
      exception.printStackTrace();
      Log.d("SpeexController", "decode() failed");
      return -1;
    } 
  }
  
  public int encode(short[] input, int offset, byte[] output, int size) {
    Log.d("SpeexController", "encode()");
    try {
      // The offset is passed through to the native call unchanged, together with the input, the
      // output buffer and the size.
      return this.mSpeex.encode(input, offset, output, size);
    } catch (Exception exception) {
      exception.printStackTrace();
      Log.d("SpeexController", "encode() failed");
      return -1;
    } 
  }
  
  public int getFrameSize() {
    Log.d("SpeexController", "getFrameSize()");
    try {
      return this.mSpeex.getFrameSize();
    } catch (Exception exception) {
      exception.printStackTrace();
      Log.d("SpeexController", "getFrameSize() failed");
      return -1;
    } 
  }
  
  public int open(int quality) {
    Log.d("SpeexController", "open()");
    try {
      return this.mSpeex.open(quality);
    } catch (Exception exception) {
      exception.printStackTrace();
      Log.d("SpeexController", "open() failed");
      return -1;
    } 
  }
}
