/*
 * Declares a Binder interface with five calls that carry pairs of ints, optionally an EngineArgs,
 * and for pushBatch a string, an int and a list; none of the calls returns a value. Proxy marshals
 * each call into a parcel under its transaction code, performs a blocking transact on the wrapped
 * binder, and rethrows any exception the remote side reported. Stub.onTransact checks the
 * interface token, reads the fields in the same order and calls the subclass method. A single
 * process-wide default, installed through setDefaultImpl, takes over when transact returns false;
 * Default has empty bodies.
 */
package com.galtator.exsocket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface RomService extends IInterface {

    /**
     * Carries two ints only, and onTransact reads them back in the order written.
     */
    void connect(int i, int i2) throws RemoteException;

    /**
     * Wire order is int, string, int, list; the string may be null, since writeString accepts it.
     */
    void pushBatch(int i, String str, int i2, List list) throws RemoteException;

    /**
     * args may be null; on the wire it is preceded by a 1 or 0 flag.
     */
    void attach(int i, int i2, EngineArgs args) throws RemoteException;

    void release(int i, int i2) throws RemoteException;

    void detach(int i, int i2, EngineArgs args) throws RemoteException;

    abstract class Stub extends Binder implements RomService {
        public static final String DESCRIPTOR = "com.galtator.exsocket.IRomService";
        public static final int TRANSACTION_connect = 1;
        public static final int TRANSACTION_pushBatch = 2;
        public static final int TRANSACTION_attach = 3;
        public static final int TRANSACTION_release = 4;
        /**
         * The literal codes in onTransact and in each Proxy method must match these constants.
         */
        public static final int TRANSACTION_detach = 5;

        public static RomService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * Throws once any default is set, even when the new value is null. Null alone returns
         * false and keeps the slot empty.
         */
        public static boolean setDefaultImpl(RomService romService) {
            if (Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (romService == null) {
                return false;
            }
            Proxy.defaultImpl = romService;
            return true;
        }

        /**
         * Attaching under DESCRIPTOR lets asInterface in the same process return this object
         * instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the same-process implementation when one was attached under DESCRIPTOR,
         * otherwise a new Proxy; a null binder gives null.
         */
        public static RomService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof RomService)) {
                return new Proxy(iBinder);
            }
            return (RomService) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatch is nested by code: 1 runs connect, 2 pushBatch, 3 attach, 4 release and 5
            // detach. The descriptor code writes DESCRIPTOR without an interface check, and
            // anything else goes to Binder's default handling.
            if (code != 1) {
                if (code == 2) {
                    data.enforceInterface(DESCRIPTOR);
                    // readArrayList uses the concrete Stub subclass's class loader for the
                    // elements. The reads mirror the int, string, int, list order that
                    // Proxy.pushBatch writes.
                    pushBatch(data.readInt(), data.readString(), data.readInt(), data.readArrayList(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                } else if (code != 3) {
                    if (code == 4) {
                        data.enforceInterface(DESCRIPTOR);
                        release(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    } else if (code == 5) {
                        data.enforceInterface(DESCRIPTOR);
                        // Example: detach(3, 4, args) arrives as 3, 4, 1 followed by the args
                        // fields. The flag 1 makes CREATOR rebuild args before detach is called.
                        detach(data.readInt(), data.readInt(), data.readInt() != 0 ? EngineArgs.CREATOR.createFromParcel(data) : null);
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
                    attach(data.readInt(), data.readInt(), data.readInt() != 0 ? EngineArgs.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                connect(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Each method obtains two pooled parcels and recycles them in finally, so they are
         * returned even when transact or readException throws.
         */
        public static class Proxy implements RomService {
            /**
             * Static, so one default serves all Proxy instances of this interface.
             */
            public static RomService defaultImpl;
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

            @Override // com.galtator.exsocket.RomService
            public void connect(int i, int i2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    data.writeInt(i2);
                    // The default runs only when transact returns false and one is installed; the
                    // method then returns without reading the reply.
                    if (!this.remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().connect(i, i2);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.RomService
            public void pushBatch(int i, String str, int i2, List list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    // The string goes between the two ints. Changing this order breaks Stub, which
                    // reads int, string, int, list.
                    data.writeString(str);
                    data.writeInt(i2);
                    data.writeList(list);
                    if (!this.remote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().pushBatch(i, str, i2, list);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.RomService
            public void attach(int i, int i2, EngineArgs engineArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    data.writeInt(i2);
                    // A null EngineArgs is sent as a lone 0, so the Stub passes null to attach.
                    if (engineArgs != null) {
                        data.writeInt(1);
                        engineArgs.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().attach(i, i2, engineArgs);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.RomService
            public void release(int i, int i2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    data.writeInt(i2);
                    // Same two-int layout as connect, sent under code 4.
                    if (!this.remote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().release(i, i2);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.galtator.exsocket.RomService
            public void detach(int i, int i2, EngineArgs engineArgs) throws RemoteException {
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
                    if (!this.remote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().detach(i, i2, engineArgs);
                        return;
                    }
                    // readException rethrows any exception the service wrote in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Empty bodies and a null asBinder, so this class performs no IPC.
     */
    class Default implements RomService {
        @Override
        public void pushBatch(int i, String str, int i2, List list) throws RemoteException {}

        @Override
        public void release(int i, int i2) throws RemoteException {}

        @Override
        public void attach(int i, int i2, EngineArgs args) throws RemoteException {}

        @Override
        public void connect(int i, int i2) throws RemoteException {}

        @Override
        public void detach(int i, int i2, EngineArgs args) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
