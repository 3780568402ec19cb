package com.xiaomi.continuity.channel;

import android.os.IBinder;
import android.os.IInterface;

public interface ISendResultCallback extends IInterface {
  public static final String DESCRIPTOR = "com.xiaomi.continuity.channel.ISendResultCallback";

  /**
   * This function should be implemented by the recipient of the send result callback.
   * 发送结果反馈接口
   */
  public void onResult(int errorCode, String errorMD) ;

  /**
   * This is the only transaction code. It must match the code that the sender uses for onResult.
   */
  static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;
}
