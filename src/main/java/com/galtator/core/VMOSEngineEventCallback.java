/*
 * Binder interface with one call, dispatchEvent, that takes a Bundle and returns a Bundle. Stub is
 * the receiving side: onTransact checks the interface token, reads a presence flag and the Bundle,
 * calls dispatchEvent, then writes a presence flag and the result. Proxy is the calling side and
 * writes the same layout. asInterface returns the object itself when the binder is local to the
 * process, and wraps it in a Proxy otherwise.
 */
package com.galtator.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VMOSEngineEventCallback extends android.os.IInterface {
    Bundle dispatchEvent(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements VMOSEngineEventCallback {
        public static final String DESCRIPTOR = "com.galtator.core.IVMOSEngineEventCallback";
        /**
         * The transaction code Proxy sends and Stub dispatches on; both sides must use the same
         * value.
         */
        public static final int TRANSACTION_dispatchEvent = 1;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it, letting
            // asInterface skip the proxy within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static VMOSEngineEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.galtator.core.IVMOSEngineEventCallback");
            return (iin == null || !(iin instanceof VMOSEngineEventCallback)) ? new Proxy(obj) : (VMOSEngineEventCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.galtator.core.IVMOSEngineEventCallback");
                    return true;
                case TRANSACTION_dispatchEvent:
                    data.enforceInterface("com.galtator.core.IVMOSEngineEventCallback");
                    Bundle _arg0;
                    // The int before the Bundle marks null (0) or present (nonzero); Proxy writes
                    // the same flag.
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Bundle _result = dispatchEvent(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, used because this Bundle is a
                        // return value.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements VMOSEngineEventCallback {
            public static VMOSEngineEventCallback sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // com.galtator.core.IVMOSEngineEventCallback
            public Bundle dispatchEvent(Bundle request) throws RemoteException {
                Bundle _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // If transact returns false and a default implementation is registered, the
                    // call goes to it. Without a default, the reply is read as it is.
                    if (!mRemote.transact(Stub.TRANSACTION_dispatchEvent, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().dispatchEvent(request);
                        }
                    }
                    // Rethrows an exception the remote side reported instead of a result.
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The default can be set once: any call after a successful set throws, and a null
         * implementation is refused with false.
         */
        public static boolean setDefaultImpl(VMOSEngineEventCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static VMOSEngineEventCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Does nothing: returns null for both the event and the binder.
     */
    class DefaultImpl implements VMOSEngineEventCallback {
        @Override
        public Bundle dispatchEvent(Bundle eventArgs) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
