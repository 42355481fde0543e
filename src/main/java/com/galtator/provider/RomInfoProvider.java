package com.galtator.provider;

import android.database.Cursor;
import android.net.Uri;

import com.galtator.model.RomInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.sdk.AppContext2;

/**
 * Reads a VM's row (vm joined with vm_state) through VMOSServerProvider, from any process.
 */
public final class RomInfoProvider {
    private RomInfoProvider() {
    }

    /** The column of the VM's row, or null when the VM has no row. */
    public static String queryColumn(int vmId, String column) {
        Uri uri = ProviderUriMatcher.buildUri(AppContext2.getContext(), "vm_info");
        try (Cursor cursor = AppContext2.getContext().getContentResolver().query(uri, new String[]{column}, "vm.vm_id = ?", new String[]{String.valueOf(vmId)}, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /** The JSON column parsed into type, or null. */
    public static <T> T queryObject(int vmId, String column, Class<T> type) {
        String json = queryColumn(vmId, column);
        return json == null ? null : RomInfo.GSON.fromJson(json, type);
    }

    public static RomInfo getRomInfo(int vmId) {
        return queryObject(vmId, "rom_info", RomInfo.class);
    }

    /** Null when the VM has no state row. */
    public static VMOSStateInfo getStateInfo(int vmId) {
        String status = queryColumn(vmId, "vm_state.status");
        if (status == null) {
            return null;
        }
        VMOSStateInfo info = new VMOSStateInfo();
        info.setStatus(Integer.parseInt(status));
        return info;
    }

    /** The uid the VM's processes run under: the app's own, which every process of the app shares. */
    public static int getUid(int vmId) {
        return AppContext2.getUid();
    }

    /** 1 (not installed) when the VM has no state row. */
    public static int getStatus(int vmId) {
        VMOSStateInfo info = getStateInfo(vmId);
        return info == null ? 1 : info.getStatus();
    }
}
