/*
 * Defines the Binder interface a client uses to drive an engine service: starting and configuring
 * engines, setting options, reading state, fetching or querying results as strings, and
 * registering EngineDataCallback objects for pushed data. Proxy turns each call into a parcel
 * tagged with its transaction code and sends it through the remote IBinder. Stub.onTransact reads
 * the same fields in the same order and dispatches to the implementing subclass. Callbacks cross
 * the boundary as binders and are rewrapped with EngineDataCallback.Stub.asInterface on the
 * receiving side. If transact returns false and a default was installed with setDefaultImpl, Proxy
 * forwards the call to it; Default supplies empty bodies that return null.
 */
package com.galtator.exsocket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EngineService extends IInterface {
    /**
     * EngineData is sent behind a presence flag, so null is allowed on the wire and reaches the
     * implementation as null.
     */
    void configure(EngineData engineData) throws RemoteException;

    String fetch(int engineType, int configId, EngineArgs args) throws RemoteException;

    String getState(int engineType, int configId) throws RemoteException;

    /**
     * The callback is sent as its binder. The service therefore receives either the caller's own
     * object, when both ends share a process, or a proxy to it.
     */
    void registerCallback(int engineType, EngineDataCallback cb) throws RemoteException;

    /**
     * Arguments travel in declared order: the engine type, the whole filter array, the batch size,
     * then a presence flag and the args.
     */
    String query(int engineType, String[] filters, int batchSize, EngineArgs args) throws RemoteException;

    /**
     * key and val are plain ints; args may be null and is flagged the same way as in the other
     * calls.
     */
    void setOption(int key, int val, EngineArgs args) throws RemoteException;

    void start(int engineType, int configId) throws RemoteException;

    void unregisterCallback(int engineType, EngineDataCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements EngineService {
        /**
         * Both ends must use this same string, since enforceInterface on the Stub side checks the
         * token the Proxy writes.
         */
        public static final String DESCRIPTOR = "com.galtator.exsocket.IEnginService";
        /**
         * These are the transaction codes Proxy sends and onTransact matches; the literal numbers
         * used there must stay equal to these constants.
         */
        public static final int TRANSACTION_configure = 8;
        public static final int TRANSACTION_fetch = 4;
        public static final int TRANSACTION_getState = 3;
        public static final int TRANSACTION_query = 5;
        public static final int TRANSACTION_registerCallback = 6;
        public static final int TRANSACTION_setOption = 2;
        public static final int TRANSACTION_start = 1;
        public static final int TRANSACTION_unregisterCallback = 7;

        /**
         * Same one-shot rule as the callback stub: a second install throws IllegalStateException,
         * and null only returns false without changing the slot.
         */
        public static boolean setDefaultImpl(EngineService engineService) {
            if (Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (engineService == null) {
                return false;
            }
            Proxy.defaultImpl = engineService;
            return true;
        }

        public static EngineService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * Registering this object under DESCRIPTOR is what lets asInterface in the same process
         * return it without a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Hands back the in-process implementation directly when queryLocalInterface finds one
         * registered under DESCRIPTOR, so local calls skip parceling. Otherwise it wraps the
         * binder in a Proxy.
         */
        public static EngineService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof EngineService)) {
                return new Proxy(iBinder);
            }
            return (EngineService) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This code is answered before any other branch, with no interface check, by writing
            // the descriptor into the reply.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only the fetch branch assigns args; it stays null when the caller sent a 0 flag.
            EngineArgs args = null;
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                start(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the reads follow the parcel order
                // key, val, flag, args that Proxy.setOption writes.
                setOption(data.readInt(), data.readInt(), data.readInt() != 0 ? EngineArgs.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                data.enforceInterface(DESCRIPTOR);
                String state = getState(data.readInt(), data.readInt());
                // writeNoException must come before the result string, because Proxy reads the
                // exception header first and then the string.
                reply.writeNoException();
                reply.writeString(state);
                return true;
            } else if (code == 4) {
                data.enforceInterface(DESCRIPTOR);
                int engineType = data.readInt();
                int configId = data.readInt();
                // The flag is read after engineType and configId, so these three reads must stay
                // in this order.
                if (data.readInt() != 0) {
                    args = EngineArgs.CREATOR.createFromParcel(data);
                }
                String fetch = fetch(engineType, configId, args);
                reply.writeNoException();
                reply.writeString(fetch);
                return true;
            } else if (code == 5) {
                data.enforceInterface(DESCRIPTOR);
                // createStringArray reads back what writeStringArray wrote, including a null
                // array.
                String query = query(data.readInt(), data.createStringArray(), data.readInt(), data.readInt() != 0 ? EngineArgs.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeString(query);
                return true;
            } else if (code == 6) {
                data.enforceInterface(DESCRIPTOR);
                // A null binder from the caller becomes a null callback here, because asInterface
                // returns null for null.
                registerCallback(data.readInt(), EngineDataCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code == 7) {
                data.enforceInterface(DESCRIPTOR);
                unregisterCallback(data.readInt(), EngineDataCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code != 8) {
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface(DESCRIPTOR);
                // Reads the same 0 or 1 presence flag before EngineData that Proxy.configure
                // writes.
                configure(data.readInt() != 0 ? EngineData.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Client-side wrapper for a remote EngineService. Every method obtains two pooled parcels,
         * writes the interface token and the arguments, performs a blocking transact, and recycles
         * both parcels in finally, even when an exception is thrown.
         */
        public static class Proxy implements EngineService {
            /**
             * Shared by all Proxy instances; it is set only through Stub.setDefaultImpl and
             * consulted when transact returns false.
             */
            public static EngineService defaultImpl;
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

            @Override // com.galtator.exsocket.EngineService
            public void start(int i, int i2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    data.writeInt(i2);
                    // A false result from transact is the only case that uses the default.
                    // Exceptions thrown by transact propagate after finally has recycled the
                    // parcels.
                    if (!this.remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().start(i, i2);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.EngineService
            public void setOption(int i, int i2, EngineArgs engineArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    data.writeInt(i2);
                    if (engineArgs != null) {
                        data.writeInt(1);
                        engineArgs.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setOption(i, i2, engineArgs);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.EngineService
            public String getState(int i, int i2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    data.writeInt(i2);
                    if (!this.remote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getState(i, i2);
                    }
                    // Otherwise readException rethrows any exception the service wrote, before the
                    // result string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.EngineService
            public String fetch(int i, int i2, EngineArgs engineArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    data.writeInt(i2);
                    // Example: fetch(2, 7, null) writes the token, 2, 7 and 0, then sends code 4.
                    // The Stub reads 2 and 7, sees the 0 flag and calls fetch(2, 7, null).
                    if (engineArgs != null) {
                        data.writeInt(1);
                        engineArgs.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().fetch(i, i2, engineArgs);
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.EngineService
            public String query(int i, String[] strArr, int i2, EngineArgs engineArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    // The filter array is written before batchSize, matching createStringArray
                    // followed by readInt in onTransact.
                    data.writeStringArray(strArr);
                    data.writeInt(i2);
                    if (engineArgs != null) {
                        data.writeInt(1);
                        engineArgs.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().query(i, strArr, i2, engineArgs);
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.EngineService
            public void registerCallback(int i, EngineDataCallback engineDataCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder iBinder = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    // A null callback is sent as a null binder rather than failing here.
                    if (engineDataCallback != null) {
                        iBinder = engineDataCallback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    if (!this.remote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(i, engineDataCallback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.EngineService
            public void unregisterCallback(int i, EngineDataCallback engineDataCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder iBinder = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    if (engineDataCallback != null) {
                        iBinder = engineDataCallback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    // asInterface builds a new Proxy for each remote binder it sees. The callback
                    // object received here is therefore not the same Java object that
                    // registerCallback received, though its asBinder() returns the underlying
                    // binder.
                    if (!this.remote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterCallback(i, engineDataCallback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.EngineService
            public void configure(EngineData engineData) throws RemoteException {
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
                    if (!this.remote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().configure(engineData);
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

    /**
     * Void methods do nothing, every string method returns null and asBinder returns null, so this
     * class performs no IPC.
     */
    class Default implements EngineService {
        @Override
        public void registerCallback(int engineType, EngineDataCallback cb) throws RemoteException {}

        @Override
        public String query(int engineType, String[] filters, int batchSize, EngineArgs args) throws RemoteException {
            return null;
        }

        @Override
        public void unregisterCallback(int engineType, EngineDataCallback cb) throws RemoteException {}

        @Override
        public String getState(int engineType, int configId) throws RemoteException {
            return null;
        }

        @Override
        public String fetch(int engineType, int configId, EngineArgs args) throws RemoteException {
            return null;
        }

        @Override
        public void start(int engineType, int configId) throws RemoteException {}

        @Override
        public void configure(EngineData engineData) throws RemoteException {}

        @Override
        public void setOption(int key, int val, EngineArgs args) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
