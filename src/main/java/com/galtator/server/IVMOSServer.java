/*
 * Defines the Binder contract through which clients query and control VMs held by a server
 * process. It covers server version and readiness, per-VM info, status and running flag, stopping
 * a VM, and registering or fetching a VM's engine and event callback. ServerStub is the base the
 * server extends: its onTransact reads each call's arguments from a Parcel, invokes the matching
 * interface method on itself and writes the result. ServerProxy does the reverse on the client
 * side, writing the same arguments in the same order and decoding the reply, so each proxy method
 * and its stub case must be edited together. asInterface chooses between the local object and a
 * proxy, and a static default implementation that can be set once answers calls the remote side
 * does not handle.
 */
package com.galtator.server;

import android.os.RemoteException;

import com.galtator.model.VMOSInfo;

public interface IVMOSServer extends android.os.IInterface {
    int getServerVersion() throws android.os.RemoteException;

    void stopVM(int vmId) throws android.os.RemoteException;

    boolean isServerReady() throws android.os.RemoteException;

    VMOSInfo getVMInfo(int vmId) throws android.os.RemoteException;

    java.util.List<VMOSInfo> queryVMList(int type, java.lang.String[] projection) throws android.os.RemoteException;

    boolean isVMRunning(int vmId) throws android.os.RemoteException;

    int getVMStatus(int vmId) throws android.os.RemoteException;

    com.galtator.model.VMOSInfo queryVM(int vmId, java.lang.String[] projection) throws android.os.RemoteException;

    void registerEngine(int vmId, com.galtator.core.IVMOSEngine engine) throws android.os.RemoteException;

    void registerCallback(String vm, com.galtator.server.IVMOSEventCallback callback) throws android.os.RemoteException;

    com.galtator.core.IVMOSEngine getEngine(int vmId) throws android.os.RemoteException;

    abstract class ServerStub extends android.os.Binder implements com.galtator.server.IVMOSServer {
        public static final String DESCRIPTOR = "com.galtator.server.IVMOSServer";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and do not follow declaration order
         * (isServerReady is +0, isVMRunning is +10). Each must stay unique and identical in client
         * and server builds, or calls from an older peer reach a different method or the default
         * branch.
         */
        public static final int TRANSACTION_queryVMList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);

        public static final int TRANSACTION_getServerVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        public static final int TRANSACTION_stopVM = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_isServerReady = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_getVMInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        public static final int TRANSACTION_isVMRunning = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        public static final int TRANSACTION_getVMStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        public static final int TRANSACTION_queryVM = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        public static final int TRANSACTION_registerEngine = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_getEngine = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Construct the stub at attach it to the interface.
         */
        public ServerStub() {
            // Registers this object under DESCRIPTOR, so asInterface hands same-process callers
            // this object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galtator.server.IVMOSServer interface, generating a proxy if needed.
         */
        public static IVMOSServer asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            // Same-process callers get the stub and call it directly; only a binder from another
            // process is wrapped in a ServerProxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVMOSServer))) {
                return ((IVMOSServer) iin);
            }
            return new ServerProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        public static IVMOSServer getDefaultImpl() {
            return ServerProxy.sDefaultImpl;
        }

        /**
         * Write-once: any call after a successful set throws IllegalStateException, and a null
         * argument before that returns false without storing anything.
         */
        public static boolean setDefaultImpl(IVMOSServer impl) {
            if (ServerProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                ServerProxy.sDefaultImpl = impl;
                return true;
            }
            return false;

        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_queryVMList: {
                    // Every call case first checks for the DESCRIPTOR token the proxy writes, then
                    // reads arguments in exactly the order the proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String[] _arg1;
                    // createStringArray yields null when the proxy sent a null projection, so
                    // queryVMList implementations must accept null.
                    _arg1 = data.createStringArray();
                    java.util.List<VMOSInfo> _result = this.queryVMList(_arg0, _arg1);
                    reply.writeNoException();
                    // A null list is written as a null marker, and the proxy's
                    // createTypedArrayList turns it back into null rather than an empty list.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getServerVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getServerVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_stopVM: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.stopVM(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isServerReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isServerReady();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0; the proxy treats any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getVMInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    VMOSInfo _result = this.getVMInfo(_arg0);
                    reply.writeNoException();
                    // Nullable parcelable encoding: a 1 followed by the VMOSInfo, or a lone 0 for
                    // null. The proxy's getVMInfo reads this flag before deciding whether to build
                    // an object.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isVMRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _result = this.isVMRunning(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getVMStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _result = this.getVMStatus(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_queryVM: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String[] _arg1;
                    // A null projection from the client arrives here as null.
                    _arg1 = data.createStringArray();
                    com.galtator.model.VMOSInfo _result = this.queryVM(_arg0, _arg1);
                    reply.writeNoException();
                    // Uses the same flag-then-object encoding as getVMInfo, which the proxy's
                    // queryVM decodes.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_registerEngine: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    com.galtator.core.IVMOSEngine _arg1;
                    // The client sends only the engine's binder, possibly null, and the server
                    // rebuilds an IVMOSEngine from it through IVMOSEngine.Stub.asInterface.
                    _arg1 = com.galtator.core.IVMOSEngine.Stub.asInterface(data.readStrongBinder());
                    this.registerEngine(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // The VM string is read as sent and may be null.
                    _arg0 = data.readString();
                    com.galtator.server.IVMOSEventCallback _arg1;
                    // A null binder becomes a null callback. A binder from another process becomes
                    // an EventCallbackProxy, so later onEvent calls on it go back across to the
                    // client.
                    _arg1 = IVMOSEventCallback.EventCallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getEngine: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    com.galtator.core.IVMOSEngine _result = this.getEngine(_arg0);
                    reply.writeNoException();
                    // Only the engine's binder is written, or null when the server has no engine
                    // for that id.
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder's own handling, and the proxy then sees a
                    // false transact status.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class ServerProxy implements com.galtator.server.IVMOSServer {
            /**
             * The server's binder, on which every proxy call transacts.
             */
            public android.os.IBinder remote;

            public ServerProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.util.List<VMOSInfo> queryVMList(int type, java.lang.String[] projection) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<VMOSInfo> _result;
                try {
                    // Write order (token, type, projection) mirrors the reads in the stub's
                    // queryVMList case.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeStringArray(projection);
                    // Blocking call. A false status means the server did not handle this code; a
                    // default implementation, if set, then answers in place of the reply.
                    boolean _status = remote.transact(ServerStub.TRANSACTION_queryVMList, _data, _reply, 0);
                    if (!_status && ServerStub.getDefaultImpl() != null) {
                        return ServerStub.getDefaultImpl().queryVMList(type, projection);
                    }
                    // Rethrows any exception the server recorded, before the result is read.
                    _reply.readException();
                    // Decodes the list the stub wrote with writeTypedList; gives null when the
                    // server returned null.
                    _result = _reply.createTypedArrayList(VMOSInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getServerVersion() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the interface token, since getServerVersion takes no arguments.
                    boolean _status = remote.transact(ServerStub.TRANSACTION_getServerVersion, _data, _reply, 0);
                    if (!_status && ServerStub.getDefaultImpl() != null) {
                        return ServerStub.getDefaultImpl().getServerVersion();
                    }
                    _reply.readException();
                    // The version is a single int that follows the no-exception marker.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void stopVM(int vmId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(vmId);
                    // The call still blocks until the server's stopVM returns, because flags are
                    // 0.
                    boolean _status = remote.transact(ServerStub.TRANSACTION_stopVM, _data, _reply, 0);
                    if (!_status && ServerStub.getDefaultImpl() != null) {
                        ServerStub.getDefaultImpl().stopVM(vmId);
                        return;
                    }
                    // A void call still reads the reply so that server-side exceptions reach the
                    // caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isServerReady() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(ServerStub.TRANSACTION_isServerReady, _data, _reply, 0);
                    if (!_status && ServerStub.getDefaultImpl() != null) {
                        return ServerStub.getDefaultImpl().isServerReady();
                    }
                    _reply.readException();
                    // Any non-zero int decodes as true, matching the stub's 1 or 0 encoding.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public VMOSInfo getVMInfo(int vmId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                VMOSInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(vmId);
                    boolean _status = remote.transact(ServerStub.TRANSACTION_getVMInfo, _data, _reply, 0);
                    if (!_status && ServerStub.getDefaultImpl() != null) {
                        return ServerStub.getDefaultImpl().getVMInfo(vmId);
                    }
                    _reply.readException();
                    // A 0 flag means the server returned null, and no VMOSInfo bytes follow.
                    if ((0 != _reply.readInt())) {
                        _result = VMOSInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isVMRunning(int vmId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(vmId);
                    boolean _status = remote.transact(ServerStub.TRANSACTION_isVMRunning, _data, _reply, 0);
                    if (!_status && ServerStub.getDefaultImpl() != null) {
                        return ServerStub.getDefaultImpl().isVMRunning(vmId);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getVMStatus(int vmId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(vmId);
                    boolean _status = remote.transact(ServerStub.TRANSACTION_getVMStatus, _data, _reply, 0);
                    if (!_status && ServerStub.getDefaultImpl() != null) {
                        return ServerStub.getDefaultImpl().getVMStatus(vmId);
                    }
                    _reply.readException();
                    // The status int is passed through unchanged, including the value 1 that
                    // VMOSServerProvider2 reports for a VM with no stored status.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public com.galtator.model.VMOSInfo queryVM(int vmId, java.lang.String[] projection) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.galtator.model.VMOSInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(vmId);
                    // A null projection is written as a null array, and the stub reads it back as
                    // null.
                    _data.writeStringArray(projection);
                    boolean _status = remote.transact(ServerStub.TRANSACTION_queryVM, _data, _reply, 0);
                    if (!_status && ServerStub.getDefaultImpl() != null) {
                        return ServerStub.getDefaultImpl().queryVM(vmId, projection);
                    }
                    _reply.readException();
                    // Same flag check as getVMInfo: VMOSInfo.CREATOR runs only when the flag is
                    // non-zero.
                    if ((0 != _reply.readInt())) {
                        _result = com.galtator.model.VMOSInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerEngine(int vmId, com.galtator.core.IVMOSEngine engine) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(vmId);
                    // Only the engine's binder crosses processes; a null engine is sent as a null
                    // binder.
                    _data.writeStrongBinder((((engine != null)) ? (engine.asBinder()) : (null)));
                    boolean _status = remote.transact(ServerStub.TRANSACTION_registerEngine, _data, _reply, 0);
                    if (!_status && ServerStub.getDefaultImpl() != null) {
                        ServerStub.getDefaultImpl().registerEngine(vmId, engine);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(String vm, IVMOSEventCallback callback) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The VM string is sent as it is, null included.
                    _data.writeString(vm);
                    // The server receives a proxy to this binder and can call onEvent on it later.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = remote.transact(ServerStub.TRANSACTION_registerCallback, _data, _reply, 0);
                    if (!_status && ServerStub.getDefaultImpl() != null) {
                        ServerStub.getDefaultImpl().registerCallback(vm, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public com.galtator.core.IVMOSEngine getEngine(int vmId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.galtator.core.IVMOSEngine _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(vmId);
                    boolean _status = remote.transact(ServerStub.TRANSACTION_getEngine, _data, _reply, 0);
                    if (!_status && ServerStub.getDefaultImpl() != null) {
                        return ServerStub.getDefaultImpl().getEngine(vmId);
                    }
                    _reply.readException();
                    // Rebuilds an engine interface from the binder the server returned.
                    _result = com.galtator.core.IVMOSEngine.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * One fallback shared by all ServerProxy instances; it is set only through
             * ServerStub.setDefaultImpl.
             */
            public static IVMOSServer sDefaultImpl;
        }

    }

    /**
     * An inert implementation that returns null, 0 or false from every method and has no binder;
     * usable as the fallback given to setDefaultImpl.
     */
    public static class ServerDefaultImpl implements IVMOSServer {
        @Override
        public java.util.List<VMOSInfo> queryVMList(int type, java.lang.String[] projection) throws android.os.RemoteException {
            return null;
        }

        @Override
        public int getServerVersion() throws android.os.RemoteException {
            return 0;
        }

        @Override
        public void stopVM(int vmId) throws android.os.RemoteException {
        }

        @Override
        public boolean isServerReady() throws android.os.RemoteException {
            return false;
        }

        @Override
        public VMOSInfo getVMInfo(int vmId) throws android.os.RemoteException {
            return null;
        }

        @Override
        public boolean isVMRunning(int vmId) throws android.os.RemoteException {
            return false;
        }

        @Override
        public int getVMStatus(int vmId) throws android.os.RemoteException {
            return 0;
        }

        @Override
        public com.galtator.model.VMOSInfo queryVM(int vmId, java.lang.String[] projection) throws android.os.RemoteException {
            return null;
        }

        @Override
        public void registerEngine(int vmId, com.galtator.core.IVMOSEngine engine) throws android.os.RemoteException {
        }

        @Override
        public void registerCallback(String vm, IVMOSEventCallback callback) throws RemoteException {

        }

        @Override
        public com.galtator.core.IVMOSEngine getEngine(int vmId) throws android.os.RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
