package com.galtator.sdk.gradleplugin;

import android.content.Context;
import android.os.Handler;

import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.AndroidVersion;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.HookType;
import com.galtator.sdk.listeners.InstallListener;
import com.galtator.utils.ArchiveUtils;
import com.galtator.utils.CancelToken;

import org.json.JSONArray;

import java.io.File;
import java.util.List;

/**
 * Installs one type of plugin package into a VM whose ROM is not kernel-solution: the package is
 * written over the VM's root directory. Like PluginManager.installKernel, the package's entries are
 * recorded under PluginManager.buildPrefsKey and the files it replaces are backed up first, so
 * uninstall can put the VM back.
 */
public abstract class PluginInstaller {

    protected abstract HookType getHookType();

    /** Called after the package was written over rootDir and before the record is saved. */
    protected void onInstalled(int vmId, File rootDir) throws Exception {
    }

    /** Installed means the VM has a recorded entry list for this type. */
    public boolean isInstalled(int vmId) {
        return PluginManager.getInstance().hasLegacyBackup(vmId, getHookType());
    }

    public boolean install(int vmId, File file, InstallListener installListener, Handler handler) {
        PluginManager manager = PluginManager.getInstance();
        HookType hookType = getHookType();
        if (file == null || !file.exists()) {
            Logger.warn(hookType.label + " 插件包不存在");
            return false;
        }
        try {
            Context context = AppContext2.getContext();
            File rootDir = EnvPaths.getRootDir(vmId);
            List<String> entries = ArchiveUtils.listEntries(context, file.getAbsolutePath());
            JSONArray array = new JSONArray();
            for (int index = entries.size() - 1; index >= 0; index--) {
                array.put("/" + entries.get(index));
            }
            manager.backupFiles(vmId, hookType, rootDir.getAbsolutePath(), entries);
            // Progress is posted to the handler and forwarded once the extraction has finished.
            CancelToken cancelToken = new CancelToken(false);
            boolean ok = ArchiveUtils.extract(context, file.getAbsolutePath(), rootDir.getAbsolutePath(),
                    installListener == null ? null : (name, progress) ->
                            handler.post(() -> PluginManager.dispatchProgress(cancelToken, installListener, progress)));
            cancelToken.set(true);
            // Saved before a rollback too, so uninstall knows what was written.
            manager.prefs.edit().putString(manager.buildPrefsKey(vmId, hookType), array.toString()).apply();
            if (ok) {
                onInstalled(vmId, rootDir);
                return true;
            }
            Logger.warn(hookType.label + " 解压失败 准备执行回滚操作");
            manager.restoreLegacyBackup(vmId, hookType);
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /** Undoes the recorded entries from the backup. */
    public boolean uninstall(int vmId, AndroidVersion androidVersion, boolean is64bit) {
        return PluginManager.getInstance().restoreLegacyBackup(vmId, getHookType());
    }

    /** Undoes the entries of the given package, which replace the record, from the backup. */
    public boolean uninstallWithPackage(int vmId, AndroidVersion androidVersion, boolean is64bit, File file) {
        PluginManager manager = PluginManager.getInstance();
        try {
            List<String> entries = ArchiveUtils.listEntries(AppContext2.getContext(), file.getAbsolutePath());
            JSONArray array = new JSONArray();
            for (int index = entries.size() - 1; index >= 0; index--) {
                array.put("/" + entries.get(index));
            }
            manager.prefs.edit().putString(manager.buildPrefsKey(vmId, getHookType()), array.toString()).apply();
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        return uninstall(vmId, androidVersion, is64bit);
    }
}
