package com.galtator.server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.galtator.model.RomInfo;
import com.galtator.model.VMOSInfo;
import com.galtator.sdk.AppContext2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The server process's access to vmos.db (VMOSDatabaseHelper). A vm row is keyed by uuid; its
 * vm_state row shares the uuid. Values always go in as parameters.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    public final VMOSDatabaseHelper helper;

    private DatabaseManager() {
        helper = new VMOSDatabaseHelper(AppContext2.getContext());
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    @com.galtator.annotation.Nullable
    public VMOSInfo queryVmInfo(int vmId, String[] propertyNames) {
        List<VMOSInfo> list = queryVmInfoList(vmId, propertyNames);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * All VMs, or the one with vmId. The projection is fixed to what VMOSInfo holds (vm_id,
     * rom_info), so propertyNames selects nothing further.
     */
    public List<VMOSInfo> queryVmInfoList(Integer vmId, String[] propertyNames) {
        List<VMOSInfo> list = new ArrayList<>();
        String selection = vmId == null ? null : "vm_id = ?";
        String[] args = vmId == null ? null : new String[]{String.valueOf(vmId)};
        try (Cursor cursor = getDatabase().query("vm", new String[]{"vm_id", "rom_info"}, selection, args, null, null, "vm_id")) {
            while (cursor.moveToNext()) {
                String json = cursor.getString(1);
                list.add(new VMOSInfo(cursor.getInt(0), json == null ? null : RomInfo.GSON.fromJson(json, RomInfo.class)));
            }
        }
        return list;
    }

    /** The vm_id of the first row matching every column of filter (all rows when null). */
    public Integer queryVmId(ContentValues filter) {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (filter != null) {
            for (String key : filter.keySet()) {
                if (selection.length() > 0) {
                    selection.append(" AND ");
                }
                selection.append(key).append(" = ?");
                args.add(filter.getAsString(key));
            }
        }
        try (Cursor cursor = getDatabase().query("vm", new String[]{"vm_id"}, selection.length() == 0 ? null : selection.toString(), args.toArray(new String[0]), null, null, "vm_id", "1")) {
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        }
    }

    public boolean hasVm(int vmId) {
        return uuidOf(vmId) != null;
    }

    public Integer queryVmStatus(int vmId) {
        try (Cursor cursor = getDatabase().rawQuery("SELECT vm_state.status FROM vm JOIN vm_state ON vm.uuid = vm_state.uuid WHERE vm.vm_id = ?", new String[]{String.valueOf(vmId)})) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
        }
    }

    /** Deletes the VM's row; its vm_state row goes with it (foreign key cascade). */
    public int removeVm(int vmId) {
        return getDatabase().delete("vm", "vm_id = ?", new String[]{String.valueOf(vmId)});
    }

    /** Stores the status; the first status the engine reports for a VM creates its rows. */
    public void updateVmStatus(int vmId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        updateState(vmId, values);
    }

    /** Boot completed: records wall-clock and uptime of the boot. */
    public void updateBootState(int vmId) {
        ContentValues values = new ContentValues();
        values.put("boot_timestamp", System.currentTimeMillis());
        values.put("boot_uptime_timestamp", SystemClock.uptimeMillis());
        values.put("uptime", 0L);
        updateState(vmId, values);
    }

    /** Heartbeat: the time the VM has been up since its boot completed. */
    public void updateUptime(int vmId) {
        getDatabase().execSQL("UPDATE vm_state SET uptime = ? - boot_uptime_timestamp, update_at = CURRENT_TIMESTAMP WHERE uuid = ? AND boot_uptime_timestamp IS NOT NULL",
                new Object[]{SystemClock.uptimeMillis(), uuidOf(vmId)});
    }

    private void updateState(int vmId, ContentValues values) {
        SQLiteDatabase db = getDatabase();
        String uuid = uuidOf(vmId);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            ContentValues vm = new ContentValues();
            vm.put("vm_id", vmId);
            vm.put("uuid", uuid);
            db.insert("vm", null, vm);
        }
        if (db.update("vm_state", values, "uuid = ?", new String[]{uuid}) == 0) {
            values.put("uuid", uuid);
            db.insert("vm_state", null, values);
        }
    }

    private String uuidOf(int vmId) {
        try (Cursor cursor = getDatabase().query("vm", new String[]{"uuid"}, "vm_id = ?", new String[]{String.valueOf(vmId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
