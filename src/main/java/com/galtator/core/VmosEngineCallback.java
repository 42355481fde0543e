/*
 * Defines a two-call binder interface, isEngineReady and notifyEvent, in the standard AIDL Stub
 * and Proxy form. Callers obtain an object through Stub.asInterface, which returns the local
 * object in the same process or a Proxy that writes arguments into a Parcel and sends them with
 * transact. On the receiving side, Stub.onTransact reads them back in the same order and calls the
 * subclass's implementation. A process-wide default implementation, set once through
 * setDefaultImpl2, answers proxied calls whose transact returns false.
 */
package com.galtator.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VmosEngineCallback extends IInterface {
    boolean isEngineReady() throws RemoteException;
    void notifyEvent(int eventType, int renderType, Bundle data) throws RemoteException;

    /**
     * No-op implementation that reports the engine as not ready, ignores events and has no binder
     * to pass to another process.
     */
    class EmptyVmosEngineCallback implements VmosEngineCallback {
        @Override
        public boolean isEngineReady() throws RemoteException {
            return false;
        }
        @Override
        public void notifyEvent(int eventType, int renderType, Bundle data) throws RemoteException { }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements VmosEngineCallback {
        /**
         * Both sides must use this exact string, because writeInterfaceToken on the proxy and
         * enforceInterface in onTransact compare it.
         */
        public static final String DESCRIPTOR = "com.galtator.core.IVMOSEngineCallback";
        /**
         * FIRST_CALL_TRANSACTION is 1, so the codes are 1 and 2, and both ends must agree on these
         * numbers.
         */
        public static final int TRANSACTION_isEngineReady = (Binder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_notifyEvent = (Binder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface skips the Proxy for in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * The first non-null impl is stored and returns true, and null while unset returns false.
         * Any call after one is stored throws, even with null.
         */
        public static boolean setDefaultImpl2(VmosEngineCallback impl) {
            if (Stub.Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Stub.Proxy.sDefaultImpl = impl;
                    return true;
                }
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            return false;
        }

        public static VmosEngineCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public static VmosEngineCallback asInterface(IBinder binder) {
            VmosEngineCallback vmosEngineCallback;

            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof VmosEngineCallback) {
                vmosEngineCallback = (VmosEngineCallback) iInterface;
            } else {
                vmosEngineCallback = new Proxy(binder);
            }
            return vmosEngineCallback;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_isEngineReady -> {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isEngineReady();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_notifyEvent -> {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must match the Proxy's writes: eventType, renderType, then a presence
                    // flag, and the Bundle only when the flag is non-zero. Java evaluates these
                    // arguments left to right, which fixes the read order.
                    this.notifyEvent(data.readInt(), data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                // Answers descriptor queries without an interface token check.
                case INTERFACE_TRANSACTION -> {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default -> {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements VmosEngineCallback {

            public IBinder remote;

            /**
             * Static, so one default implementation serves every Proxy in the process.
             */
            public static VmosEngineCallback sDefaultImpl;
            public Proxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isEngineReady() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a blocking call that waits for the reply. A false return falls
                    // back to the default implementation if one is set; otherwise the reply is
                    // read as normal.
                    boolean _status = this.remote.transact(Stub.TRANSACTION_isEngineReady, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isEngineReady();
                    }
                    // Rethrows any exception the remote side wrote. After writeNoException, the
                    // next int is the 1 or 0 result.
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void notifyEvent(int eventType, int renderType, Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(eventType);
                    _data.writeInt(renderType);
                    // A null Bundle is sent as flag 0, so onTransact passes null. A non-null one
                    // is sent as 1 followed by its contents.
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean status = this.remote.transact(Stub.TRANSACTION_notifyEvent, _data, _reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().notifyEvent(eventType, renderType, data);
                        return;
                    }
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
