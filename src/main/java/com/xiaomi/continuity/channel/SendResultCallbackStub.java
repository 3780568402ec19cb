/*
 * Decodes binder calls for the send-result callback and passes them to the subclass's onResult.
 * Interface queries get the descriptor. The single known code is checked and its arguments are
 * read, and any other code goes to Binder's default handling.
 */
package com.xiaomi.continuity.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SendResultCallbackStub extends Binder implements ISendResultCallback {
  public SendResultCallbackStub() {
    attachInterface(this, DESCRIPTOR);
  }

  @Override
  public IBinder asBinder() {
    return (IBinder)this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code == INTERFACE_TRANSACTION) {
      reply.writeString(DESCRIPTOR);
      return true;
    }
    switch (code) {
      case TRANSACTION_onResult: {
        data.enforceInterface(DESCRIPTOR);
        int _arg0;
        _arg0 = data.readInt();
        String _arg1;
        _arg1 = data.readString();
        // Reads the error code and then the message, in the order they were written, and writes
        // nothing to the reply parcel.
        this.onResult(_arg0, _arg1);
        return true;
      }
    }
    // Any code other than onResult reaches the Binder default.
    return super.onTransact(code, data, reply, flags);
  }

}
