/*
 * Server side of IVMOSServer, together with helpers a ContentProvider can delegate to. Most Binder
 * calls forward to the VMOSEngineManager in impl, while VM status comes from DatabaseManager.
 * callProvider is the entry point for bootstrapping clients: it returns this object's binder,
 * registers an engine binder taken from extras, or returns an engine callback binder. queryRows,
 * updateRows and deleteRows resolve a provider Uri to a table through ProviderUriMatcher and run
 * the SQL against DatabaseManager's database.
 */
package com.galtator.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;
import com.galtator.core.IVMOSEngine;
import com.galtator.core.VMOSCoreInitializer;
import com.galtator.logger.Logger;
import com.galtator.model.VMOSInfo;
import com.galtator.provider.ProviderUriMatcher;
import com.galtator.sdk.AppContext2;

import java.util.Arrays;
import java.util.List;

public class VMOSServerProvider2 extends IVMOSServer.ServerStub {
    /**
     * Backs VM queries, engine registration and lookup, stopping and callback registration for
     * this server object.
     */
    public final VMOSEngineManager impl = new VMOSEngineManager();

    @Override
    public List<VMOSInfo> queryVMList(int type, String[] projection) throws RemoteException {
        return impl.queryVmInfos(type, projection);
    }

    public Cursor queryRows(ContentProvider provider, @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        try {
            Logger.log("provider query : " + uri + ", " + Arrays.toString(projection) + ", " + selection + ", " + Arrays.toString(selectionArgs) + ", " + sortOrder);
            final int match = ProviderUriMatcher.match(provider.getContext(), uri);
            // match code 3 queries vm joined with its state
            if (ProviderUriMatcher.MATCH_VM_INFO == match) {
                SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
                // The left join keeps vm rows that have no matching vm_state row; their state
                // columns come back null.
                sqLiteQueryBuilder.setTables("vm left join vm_state ON vm.uuid = vm_state.uuid");
                // No groupBy or having clause; the caller's projection, selection, arguments and
                // sort order go straight to SQLite.
                return sqLiteQueryBuilder.query(DatabaseManager.getInstance().getDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            } else {
                final String table = ProviderUriMatcher.tableFor(match);
                return DatabaseManager.getInstance().getDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
            }
        } catch (Exception e) {
            // Any failure, such as a table that cannot be resolved, is logged and the method
            // returns null instead of throwing to the provider's caller.
            Logger.logException(e);
        }
        return null;
    }

    public final void handleConnectEngine(@Nullable Bundle extras) {

        try {
            if (extras != null) {
                // Expects the engine binder under "vmos_engine_binder" and the VM id under
                // "vm_id". A missing id reads as 0 through Bundle.getInt's default.
                final IBinder binder = extras.getBinder("vmos_engine_binder");
                if (binder != null) {
                    registerEngine(extras.getInt("vm_id"), IVMOSEngine.Stub.asInterface(binder));
                }
            }
        } catch (Exception e) {
            // Failures are only printed, so a bad connectEngine request gives the caller no error.
            e.printStackTrace();
        }
    }

    public int updateRows(ContentProvider provider, @NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        Logger.log("provider update : " + uri + ", " + values + ", " + selection + ", " + Arrays.toString(selectionArgs));
        // Unlike queryRows, any exception from resolving the table or updating propagates to the
        // caller.
        String table = ProviderUriMatcher.resolveTable(provider.getContext(), uri);
        return DatabaseManager.getInstance().getDatabase().update(table, values, selection, selectionArgs);
    }

    public int deleteRows(ContentProvider provider, @NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String table = ProviderUriMatcher.resolveTable(provider.getContext(), uri);
        return DatabaseManager.getInstance().getDatabase().delete(table, selection, selectionArgs);
    }

    public boolean onCreateProvider(ContentProvider provider) {
        final Context context = provider.getContext();
        // The app context is initialised before core initialisation runs on the same context.
        AppContext2.init(context);
        VMOSCoreInitializer.initialize(context);
        android.util.Log.d("zeus", "VMOSServerProvider onCreate");
        return true;
    }

    public @Nullable Bundle callProvider(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Logger.log(String.format("VMOSServerProvider call %s %s", method, arg));
        if ("connectProvider".equals(method)) {
            Bundle bundle = new Bundle();
            // Hands out this stub; the client converts it with ServerStub.asInterface, which gives
            // a proxy when the client is in another process.
            bundle.putBinder("vmos_server_binder", this);
            return bundle;
        } else if ("connectEngine".equals(method)) {
            handleConnectEngine(extras);
        } else if ("getEngineCallback".equals(method)) {
            // Without extras this falls through and returns null. A missing vm_id reads as 0.
            if (extras != null) {
                int vmId = extras.getInt("vm_id");
                Bundle bundle = new Bundle();
                bundle.putBinder("engine_callback_binder", impl.getEngineCallback(vmId));
                return bundle;
            }
        }
        // connectEngine, and any method not listed above, return null.
        return null;
    }

    @Override
    public int getServerVersion() throws RemoteException {
        return com.galtator.sdk.BuildConfig.VERSION_CODE;
    }

    @Override
    public void stopVM(int vmId) throws RemoteException {
        impl.disconnectEngine(vmId);
    }

    @Override
    public boolean isServerReady() throws RemoteException {
        return true;
    }

    @Override
    public VMOSInfo getVMInfo(int vmId) throws RemoteException {
        return impl.findVmInfo(vmId);
    }

    @Override
    public com.galtator.core.IVMOSEngine getEngine(int vmId) throws RemoteException {
        return impl.getEngine(vmId);
    }

    @Override
    public boolean isVMRunning(int vmId) throws RemoteException {
        // Built on getVMStatus, so a VM with no stored status is judged from status 1.
        return com.galtator.model.VMOSStateInfo.isRunning(getVMStatus(vmId));
    }

    @Override
    public int getVMStatus(int vmId) throws RemoteException {
        Integer status = DatabaseManager.getInstance().queryVmStatus(vmId);
        // Returns 1 when DatabaseManager has no status for the id; otherwise returns the stored
        // value.
        return status == null ? 1 : status;
    }

    @Override
    public VMOSInfo queryVM(int vmId, String[] projection) throws RemoteException {
        return impl.queryVmInfo(vmId, projection);
    }

    @Override
    public void registerEngine(int vmId, IVMOSEngine engine) throws RemoteException {
        impl.registerEngine(vmId, engine);
    }

    @Override
    public void registerCallback(String vmUUid, IVMOSEventCallback callback) throws RemoteException {
        // The uuid string is passed on to the manager as received, null included.
        impl.addClient(vmUUid, callback);
    }
}
