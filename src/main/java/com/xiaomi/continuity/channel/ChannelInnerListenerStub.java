/*
 * Turns incoming binder transactions for the channel listener interface into calls on the abstract
 * callback methods that a subclass implements. onTransact first answers the framework's interface
 * query with the descriptor. For each known transaction code, it checks the caller's interface
 * token and reads the arguments in the exact order the sender wrote them. It then calls the
 * matching method and writes a no-exception reply. Each Parcelable argument is preceded by an int
 * flag, where nonzero means an object follows and zero means null. Unknown codes fall through to
 * Binder's default handling.
 */
package com.xiaomi.continuity.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;

public abstract class ChannelInnerListenerStub extends Binder implements IChannelInnerListener {
    /**
     * attachInterface registers this object under DESCRIPTOR, so a same-process
     * queryLocalInterface returns it directly instead of a proxy.
     */
    public ChannelInnerListenerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return (IBinder)this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The interface query is answered before any token check, because this transaction carries
        // no interface token.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        switch (code) {
            case TRANSACTION_onChannelConfirm: {
                // enforceInterface reads the token the caller wrote first and throws a
                // SecurityException if it is not DESCRIPTOR, so every argument read below starts
                // after that token.
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                ServiceName _arg1_1;
                // A nonzero flag means the sender wrote a ServiceName right after it; zero means
                // the argument was null and nothing else was written for it.
                if ((0 != data.readInt())) {
                    _arg1_1 = ServiceName.CREATOR.createFromParcel(data);
                } else {
                    _arg1_1 = null;
                }
                int _arg2;
                // The channel id sits between the two Parcelables, so reordering these reads would
                // misread every later value.
                _arg2 = data.readInt();
                ConfirmInfo _arg3;
                if ((0 != data.readInt())) {
                    _arg3 = ConfirmInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg3 = null;
                }
                this.onChannelConfirm(_arg0, _arg1_1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            // Uses the same layout as the first confirm case, but the last object is built by the
            // ConfirmInfoV2 creator, which reads its own size and version prefix.
            case TRANSACTION_onChannelConfirmV2: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                ServiceName _arg1_1;
                if ((0 != data.readInt())) {
                    _arg1_1 = ServiceName.CREATOR.createFromParcel(data);
                } else {
                    _arg1_1 = null;
                }
                int _arg2;
                _arg2 = data.readInt();
                ConfirmInfoV2 _arg3;
                if ((0 != data.readInt())) {
                    _arg3 = ConfirmInfoV2.CREATOR.createFromParcel(data);
                } else {
                    _arg3 = null;
                }
                this.onChannelConfirmV2(_arg0, _arg1_1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onChannelCreated: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                ServiceName _arg1_2;
                if ((0 != data.readInt())) {
                    _arg1_2 = ServiceName.CREATOR.createFromParcel(data);
                } else {
                    _arg1_2 = null;
                }
                ChannelInfo _arg2;
                if ((0 != data.readInt())) {
                    _arg2 = ChannelInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg2 = null;
                }
                this.onChannelCreated(_arg0, _arg1_2, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onChannelCreateFailed: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                ServiceName _arg1_3;
                if ((0 != data.readInt())) {
                    _arg1_3 = ServiceName.CREATOR.createFromParcel(data);
                } else {
                    _arg1_3 = null;
                }
                int _arg2;
                _arg2 = data.readInt();
                int _arg3;
                _arg3 = data.readInt();
                this.onChannelCreateFailed(_arg0, _arg1_3, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            // Release carries only two plain ints, with no session id and no ServiceName.
            case TRANSACTION_onChannelRelease: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                int _arg1_1;
                _arg1_1 = data.readInt();
                this.onChannelRelease(_arg0, _arg1_1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onRequestSocketPort: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                ServiceName _arg1_1;
                if ((0 != data.readInt())) {
                    _arg1_1 = ServiceName.CREATOR.createFromParcel(data);
                } else {
                    _arg1_1 = null;
                }
                int _arg2;
                _arg2 = data.readInt();
                this.onRequestSocketPort(_arg0, _arg1_1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onReceived: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                byte[] _arg1_1;
                // createByteArray reads a length and then the bytes, and returns null when the
                // sender wrote a null array; the length int that follows is passed on as is,
                // without being compared with the array size.
                _arg1_1 = data.createByteArray();
                int _arg2;
                _arg2 = data.readInt();
                this.onReceived(_arg0, _arg1_1, _arg2);
                reply.writeNoException();
                return true;
            }
            // Unlike the other cases, the ServiceName comes first here and no session id is sent.
            case TRANSACTION_onServerRegisterStatus: {
                data.enforceInterface(DESCRIPTOR);
                ServiceName _arg0;
                if ((0 != data.readInt())) {
                    _arg0 = ServiceName.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                int _arg1_1;
                _arg1_1 = data.readInt();
                this.onServerRegisterStatus(_arg0, _arg1_1);
                reply.writeNoException();
                return true;
            }
            // This is the only case that returns data: the no-exception marker must be written
            // before the string, because the reading side checks for an exception before it reads
            // the value.
            case TRANSACTION_getFeatures: {
                data.enforceInterface(DESCRIPTOR);
                String features = getFeatures();
                reply.writeNoException();
                reply.writeString(features);
                return true;
            }
            default: {
                return super.onTransact(code,data,reply,flags);
            }
        }
    }

}
