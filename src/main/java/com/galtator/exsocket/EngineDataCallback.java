/*
 * Defines a Binder callback through which a remote side hands engine data to a client, either as
 * one EngineData object or as a list tagged with three ints. Stub is the receiving end: onTransact
 * unpacks each incoming parcel by transaction code and calls the abstract method a subclass
 * supplies. Proxy is the sending end: it writes the same arguments in the same order into a parcel
 * and sends them through the wrapped IBinder. If transact returns false and a default
 * implementation was installed, Proxy calls that default instead. Default gives empty bodies.
 */
package com.galtator.exsocket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface EngineDataCallback extends IInterface {
    /**
     * Wire order for this call is the three ints as declared, followed by the list, and Stub and
     * Proxy must keep that order in step.
     */
    void onBatch(int engineType, int configId, int batchId, List dataList) throws RemoteException;

    void onData(EngineData engineData) throws RemoteException;

    abstract class Stub extends Binder implements EngineDataCallback {
        public static final String DESCRIPTOR = "com.galtator.exsocket.IEngineDataCallback";
        public static final int TRANSACTION_onBatch = 1;
        public static final int TRANSACTION_onData = 2;

        public static EngineDataCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * Only one default may ever be installed. Once one is set, any further call throws, even
         * with null. Null on an empty slot returns false and leaves the slot empty, so a later
         * non-null call still succeeds.
         */
        public static boolean setDefaultImpl(EngineDataCallback engineDataCallback) {
            if (Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (engineDataCallback == null) {
                return false;
            }
            Proxy.defaultImpl = engineDataCallback;
            return true;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when the binder lives in this process and was attached
         * under DESCRIPTOR. Otherwise it returns a Proxy that marshals every call. Null in gives
         * null out.
         */
        public static EngineDataCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof EngineDataCallback)) {
                return new Proxy(iBinder);
            }
            return (EngineDataCallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == 2) {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 marks a null EngineData, matching the flag Proxy.onData
                    // writes before the object.
                    onData(data.readInt() != 0 ? EngineData.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                } else if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                // List elements are unmarshalled with the class loader of the concrete Stub
                // subclass.
                onBatch(data.readInt(), data.readInt(), data.readInt(), data.readArrayList(getClass().getClassLoader()));
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements EngineDataCallback {
            public static EngineDataCallback defaultImpl;
            public IBinder remote;

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.galtator.exsocket.EngineDataCallback
            public void onData(EngineData engineData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (engineData != null) {
                        data.writeInt(1);
                        engineData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes this a blocking two-way call. The default implementation is
                    // used only when transact reports false and one has been installed, and in
                    // that case the reply is never read.
                    if (!this.remote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onData(engineData);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.EngineDataCallback
            public void onBatch(int i, int i2, int i3, List list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    data.writeInt(i2);
                    data.writeInt(i3);
                    data.writeList(list);
                    if (!this.remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onBatch(i, i2, i3, list);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class Default implements EngineDataCallback {
        @Override
        public void onData(EngineData engineData) throws RemoteException {}

        @Override
        public void onBatch(int engineType, int configId, int batchId, List dataList) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
