/*
 * Binder interface for channel lifecycle and data callbacks. DESCRIPTOR is the token that both
 * sides write and check, and each transaction code is a fixed offset from FIRST_CALL_TRANSACTION.
 * getFeatures is the only method that returns a value; the others carry no result.
 */
package com.xiaomi.continuity.channel;

import android.os.IBinder;
import android.os.IInterface;

import com.xiaomi.continuity.ServiceName;

public interface IChannelInnerListener extends IInterface {
  public static final String DESCRIPTOR = "com.xiaomi.continuity.channel.IChannelInnerListener";

  public void onChannelConfirm(String sessionId, ServiceName serviceName, int channelId, ConfirmInfo channelInfo) ;

  public void onChannelConfirmV2(String sessionId, ServiceName serviceName, int channelId, ConfirmInfoV2 channelInfo) ;

  public void onChannelCreated(String sessionId, ServiceName serviceName, ChannelInfo channelInfo) ;

  public void onChannelCreateFailed(String sessionId, ServiceName serviceName,
      int channelId, int errorCode) ;

  public void onChannelRelease(int channelId, int errorCode) ;

  public void onRequestSocketPort(String sessionId, ServiceName serviceName, int port) ;

  public void onReceived(int channelId, byte [] buffer, int length) ;

  public void onServerRegisterStatus(ServiceName serviceName, int statusCode);

  /**
   * Lets the remote side learn which optional behaviours this listener supports.
   */
  public String getFeatures();

  /**
   * The offsets do not follow declaration order: onServerRegisterStatus is 5, onRequestSocketPort
   * is 6, getFeatures is 7 and onChannelConfirmV2 is 8. The sender and the stub must agree on each
   * value, so changing one breaks that call on the wire.
   */
  static final int TRANSACTION_onChannelConfirmV2 = IBinder.FIRST_CALL_TRANSACTION + 8;
  static final int TRANSACTION_onChannelConfirm = IBinder.FIRST_CALL_TRANSACTION + 0;
  static final int TRANSACTION_onChannelCreated = IBinder.FIRST_CALL_TRANSACTION + 1;
  static final int TRANSACTION_onChannelCreateFailed = IBinder.FIRST_CALL_TRANSACTION + 2;
  static final int TRANSACTION_onChannelRelease = IBinder.FIRST_CALL_TRANSACTION + 3;
  static final int TRANSACTION_onReceived = IBinder.FIRST_CALL_TRANSACTION + 4;
  static final int TRANSACTION_onRequestSocketPort = IBinder.FIRST_CALL_TRANSACTION + 6;
  static final int TRANSACTION_onServerRegisterStatus = IBinder.FIRST_CALL_TRANSACTION + 5;
  static final int TRANSACTION_getFeatures = IBinder.FIRST_CALL_TRANSACTION + 7;
}
