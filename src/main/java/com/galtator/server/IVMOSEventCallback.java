/*
 * Defines the Binder contract that delivers a VM event (a VM id, a type code, an int argument and
 * an optional Bundle) from one process to another. A receiver subclasses EventCallbackStub and
 * implements onEvent. A sender passes the receiver's IBinder to asInterface, which returns the
 * local object in the same process and an EventCallbackProxy otherwise. The proxy writes the
 * arguments into a Parcel in a fixed order, and onTransact reads them back in that same order, so
 * the two sides must always change together. A static default implementation on the proxy, which
 * can be set only once, handles calls that the remote side reports it did not handle.
 */
package com.galtator.server;

import android.os.Bundle;
import android.os.RemoteException;

public interface IVMOSEventCallback extends android.os.IInterface {

    void onEvent(int vmId, int type, int arg, Bundle extra) throws android.os.RemoteException;

    public static abstract class EventCallbackStub extends android.os.Binder implements com.galtator.server.IVMOSEventCallback {
        public static final String DESCRIPTOR = "com.galtator.server.IVMOSEventCallback";
        /**
         * The proxy sends this code and onTransact dispatches on it. Both ends must agree on the
         * value, or calls fall to the default branch.
         */
        public static final int TRANSACTION_onEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public EventCallbackStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it directly to same-process callers, with no parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galtator.server.IVMOSEventCallback interface, generating a proxy if needed.
         */
        public static IVMOSEventCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVMOSEventCallback))) {
                return ((IVMOSEventCallback) iin);
            }
            return new EventCallbackProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        public static IVMOSEventCallback getDefaultImpl() {
            return EventCallbackProxy.sDefaultImpl;
        }

        /**
         * Write-once: after one successful set, any further call throws IllegalStateException,
         * even with null. Passing null before any set returns false and stores nothing.
         */
        public static boolean setDefaultImpl(IVMOSEventCallback impl) {
            if (EventCallbackProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                EventCallbackProxy.sDefaultImpl = impl;
                return true;
            }
            return false;

        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case TRANSACTION_onEvent:
                    // Rejects a parcel whose leading interface token is not DESCRIPTOR, which is
                    // the token the proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    int arg0;
                    int arg1;
                    int arg2;
                    Bundle arg3;
                    arg0 = data.readInt();
                    arg1 = data.readInt();
                    arg2 = data.readInt();
                    // Reads the presence flag the proxy writes ahead of the Bundle: 1 means a
                    // Bundle follows, and 0 means the sender passed null.
                    if ((0 != data.readInt())) {
                        arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg3 = null;
                    }
                    this.onEvent(arg0, arg1, arg2,arg3);
                    // Writes the no-exception marker that the proxy's readException expects to
                    // find first in the reply.
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class EventCallbackProxy implements com.galtator.server.IVMOSEventCallback {
            public android.os.IBinder remote;

            public EventCallbackProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onEvent(int vmId, int type, int arg, Bundle bundle) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(vmId);
                    _data.writeInt(type);
                    _data.writeInt(arg);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking two-way call. If transact returns false and a
                    // default implementation is set, that implementation handles the event locally
                    // instead.
                    boolean _status = remote.transact(EventCallbackStub.TRANSACTION_onEvent, _data, _reply, 0);
                    if (!_status && EventCallbackStub.getDefaultImpl() != null) {
                        EventCallbackStub.getDefaultImpl().onEvent(vmId, type, arg, bundle);
                        return;
                    }
                    // Rethrows any exception that the receiving side recorded in the reply.
                    _reply.readException();

                } finally {
                    // Both parcels are recycled in finally, so they are also returned after the
                    // early default-impl return and when an exception is thrown.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One field shared by every proxy; it is set only through
             * EventCallbackStub.setDefaultImpl.
             */
            public static IVMOSEventCallback sDefaultImpl;
        }

    }

    /**
     * A no-op receiver with no binder, usable as the fallback passed to setDefaultImpl.
     */
    public static class EventCallbackDefaultImpl implements IVMOSEventCallback {

        @Override
        public void onEvent(int vmId, int type, int arg, Bundle bundle) throws RemoteException {

        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
