/*
 * Installs and removes hook plugins (root, Xposed, EdXposed, Google services) in a virtual
 * machine. Kernel-tagged ROMs go through the system image path: the image is unpacked with
 * VMKrnFilesystem, the plugin archive is merged in, and the image is repacked. Any other ROM is
 * handed to a per-type PluginInstaller. Both paths share one scheme: the archive's entry list is
 * saved as a JSON array in SharedPreferences under buildPrefsKey, and the files the plugin
 * overwrites, plus the image itself, are copied under the backup_for_plugin directory. The
 * uninstall methods read those entries back and undo each change. A kernel install must be
 * followed by uninstallKernel, because that method consumes the file backups and the saved key.
 */
package com.galtator.sdk.gradleplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.galtator.core.VMKrnFilesystem;
import com.galtator.env.EnvFiles;
import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.RomInfo;
import com.galtator.provider.RomInfoProvider;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.HookType;
import com.galtator.sdk.listeners.InstallListener;
import com.galtator.utils.ArchiveUtils;
import com.galtator.utils.CancelToken;
import com.galtator.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Process-wide singleton; obtain it only through getInstance, since the constructor is private.
 */
public class PluginManager {
    public static PluginManager instance;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Lazily filled cache holding one installer per hook type, keyed by the type's hashCode and
     * populated by getInstaller.
     */
    public final SparseArray<PluginInstaller> installers = new SparseArray<>();
    /**
     * Preferences file "plugin" holding the recorded entry lists as JSON strings, one key per hook
     * type and VM.
     */
    public final SharedPreferences prefs = AppContext2.getContext().getSharedPreferences("plugin", Context.MODE_PRIVATE);

    private PluginManager() {
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from each creating one.
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Forwards progress to the listener only while the token reads true, scaling a 0..1 fraction
     * to a percentage, so 0.456 becomes 45 after the int cast truncates.
     */
    public static void dispatchProgress(CancelToken cancelToken, InstallListener installListener, float progress) {
        if (cancelToken.get()) {
            installListener.onProgress((int) (progress * 100));
        }
    }

    private void postProgress(CancelToken cancelToken, InstallListener installListener, String str, float progress) {
        // The token is read when the posted runnable runs on the main thread, not when it is
        // posted. Callbacks that run before installLegacy sets the token reach the listener only
        // if the token was already true.
        this.mainHandler.post(() -> PluginManager.dispatchProgress(cancelToken, installListener, progress));
    }

    /**
     * Returns false without touching anything when the ROM lacks support for the hook type. Kernel
     * ROMs then go to installKernel, which accepts only ROOT and GOOGLE_SERVICE, so Xposed
     * variants fail there even when supported. Other ROMs use the cached installer, which is
     * refused when it already reports the plugin as installed.
     */
    public boolean install(int vmId, HookType hookType, File file, InstallListener installListener) {
        boolean result;
        boolean supported;
        RomInfo romInfo = RomInfoProvider.getRomInfo(vmId);
        switch (hookType) {
            case XPOSED:
                supported = romInfo.isSupportXposed();
                break;
            case ROOT:
                supported = romInfo.isSupportRoot();
                break;
            case ED_XPOSED:
                supported = romInfo.isSupportEdXposed();
                break;
            case GOOGLE_SERVICE:
                supported = romInfo.isSupportGooglePlay();
                break;
            default:
                supported = false;
                break;
        }
        if (!supported) {
            Logger.warn("当前rom不支持 " + hookType.label);
            return false;
        }
        if (romInfo.getVMOSSolutionTag() == RomInfo.VMOSSolutionTag.KERNEL) {
            result = installKernel(vmId, hookType, file, installListener);
        } else {
            PluginInstaller installer = getInstaller(hookType);
            if (installer.isInstalled(vmId)) {
                Logger.warn(installer.getClass().getSimpleName() + " 安装插件失败，插件已安装");
                result = false;
            } else {
                result = installer.install(vmId, file, installListener, this.mainHandler);
            }
        }
        return result;
    }

    /**
     * Asks only the per-type installer and ignores the ROM's solution tag, so it does not reflect
     * what installKernel recorded.
     */
    public boolean isInstalled(int vmId, HookType hookType) {
        return getInstaller(hookType).isInstalled(vmId);
    }

    @Deprecated
    public boolean hasLegacyBackup(int vmId, HookType hookType) {
        JSONArray array = null;
        try {
            String prefsKey = buildPrefsKey(vmId, hookType);
            array = new JSONArray(this.prefs.getString(prefsKey, null));
        } catch (Exception e) {
        }
        if (array != null) {
            if (array.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kernel ROMs use uninstallKernel whatever the installer state. Otherwise the installer must
     * report the plugin as installed. An existing package file selects uninstallWithPackage, while
     * a null or missing file falls back to plain uninstall.
     */
    public boolean uninstall(int vmId, HookType hookType, File file) {
        boolean result;
        RomInfo romInfo = RomInfoProvider.getRomInfo(vmId);
        if (romInfo.getVMOSSolutionTag() == RomInfo.VMOSSolutionTag.KERNEL) {
            result = uninstallKernel(vmId, hookType);
        } else {
            PluginInstaller installer = getInstaller(hookType);
            if (installer.isInstalled(vmId)) {
                result = file != null && file.exists()
                        ? installer.uninstallWithPackage(vmId, romInfo.getAndroidVersion(), romInfo.isSupport64bit(), file)
                        : installer.uninstall(vmId, romInfo.getAndroidVersion(), romInfo.isSupport64bit());
            } else {
                Logger.warn(installer.getClass().getSimpleName() + " 卸载插件失败，插件未安装");
                result = false;
            }
        }
        return result;
    }

    /**
     * Copies the saved image back over imagePath and then deletes the backup copy, so one backup
     * can be restored only once. An empty backup directory is only logged: the copy is still
     * attempted, and its IOException is printed rather than thrown.
     */
    public final void restoreImage(int vmId, HookType hookType, String imagePath, int type) {
        File imageBackupDir = getImageBackupDir(vmId, hookType);
        if (imageBackupDir.exists()) {
            String[] list = imageBackupDir.list();
            if (list == null || list.length == 0) {
                Logger.debug("%s restore > %s is null dir", hookType.label, imageBackupDir.getAbsolutePath());
            }
        }
        File image = new File(imagePath);
        // 0: system.img, 1: root.img, 2: datacache, 其他保持原文件名
        File backup = new File(imageBackupDir, type != 0 ? type != 1 ? type != 2 ? image.getName() : "datacache" : "root.img" : "system.img");
        try {
            FileUtils.copy(backup, image);
            FileUtils.deleteRecursive(backup);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public boolean restoreLegacyBackup(int vmId, HookType hookType) {
        boolean result = false;
        try {
            String prefsKey = buildPrefsKey(vmId, hookType);
            JSONArray array = null;
            try {
                array = new JSONArray(this.prefs.getString(prefsKey, null));
            } catch (Exception e) {
            }
            if (array != null && array.length() > 0) {
                File rootDir = EnvPaths.getRootDir(vmId);
                File filesBackupDir = getFilesBackupDir(vmId, hookType);
                ArrayList directories = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    String path = array.optString(i);
                    File file = new File(rootDir, path);
                    // Both the target and its backup twin must resolve inside their base
                    // directories, so a recorded path such as ../x is skipped rather than touching
                    // files outside.
                    if (isWithin(rootDir, file) && isWithin(filesBackupDir, new File(filesBackupDir, path)) && file.exists()) {
                        if (file.isFile()) {
                            File backupFile = new File(filesBackupDir, path);
                            // A backed-up file existed before the install and is copied back. A
                            // file with no backup was added by the plugin and is deleted.
                            if (backupFile.exists()) {
                                try {
                                    FileUtils.copy(backupFile, file);
                                    Logger.debug("uninstall %s - restore file: %s", hookType.label, file.getAbsolutePath());
                                } catch (IOException e) {
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                file.delete();
                                Logger.debug("uninstall %s - delete file: %s", hookType.label, file.getAbsolutePath());
                            }
                        } else {
                            // Directories are only collected here, because they can be removed
                            // only after the files inside them have been handled.
                            directories.add(file);
                        }
                    }
                }
                if (HookType.GOOGLE_SERVICE == hookType) {
                    // onGoogleServiceUninstall has an empty body, so this call changes nothing.
                    onGoogleServiceUninstall(vmId);
                }
                Iterator it = directories.iterator();
                while (it.hasNext()) {
                    File directory = (File) it.next();
                    String[] list = directory.list();
                    // Only directories that are now empty, or that can no longer be listed, are
                    // deleted; anything else left inside keeps the directory.
                    if (list == null || list.length <= 0) {
                        directory.delete();
                        Logger.debug("uninstall %s - delete directory: %s", hookType.label, directory.getAbsolutePath());
                    }
                }
                FileUtils.deleteRecursive(filesBackupDir);
                Logger.debug("uninstall %s - delete backup directory: %s", hookType.label, filesBackupDir.getAbsolutePath());
                // Dropping the key makes hasLegacyBackup return false and stops a second run from
                // repeating the restore.
                this.prefs.edit().remove(prefsKey).apply();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates an installer on first request and reuses it afterwards. Any hook type without a
     * dedicated class gets a GenericInstaller.
     */
    public final PluginInstaller getInstaller(HookType hookType) {
        int hashCode = hookType.hashCode();
        PluginInstaller installer = installers.get(hashCode);
        if (installer == null) {
            if (HookType.ROOT == hookType) {
                installer = new RootInstaller();
            } else if (HookType.XPOSED == hookType) {
                installer = new XposedInstaller();
            } else if (HookType.ED_XPOSED == hookType) {
                installer = new EdXposedInstaller();
            } else if (HookType.GOOGLE_SERVICE == hookType) {
                installer = new GoogleServiceInstaller();
            } else {
                installer = new GenericInstaller();
            }
            this.installers.put(hashCode, installer);
        }
        return installer;
    }

    public final String buildPrefsKey(int vmId, HookType hookType) {
        // Example: hook type ROOT gives plugin_files_root_ followed by the VM tag, so each VM and
        // type pair has its own entry list.
        return String.format("plugin_files_%s_%s", hookType.name().toLowerCase(), EnvPaths.getVmTag(vmId));
    }

    public final void onGoogleServiceUninstall(int vmId) {
    }

    /**
     * Builds the image backup path and creates the shared backup_for_plugin root if needed, but
     * not the per-type directory itself.
     */
    public final File getImageBackupDir(int vmId, HookType hookType) {
        String name = String.format("restore_img_for_%s_%s", hookType.name().toLowerCase(), EnvPaths.getVmTag(vmId));
        File backupRoot = new File(EnvPaths.getDataDir(), "backup_for_plugin");
        if (!backupRoot.exists()) {
            backupRoot.mkdirs();
        }
        return new File(backupRoot, name);
    }

    /**
     * Only ROOT and GOOGLE_SERVICE can be merged into the system image; any other type returns
     * false before anything is extracted.
     */
    public boolean installKernel(int vmId, HookType hookType, File file, InstallListener installListener) {
        File systemImage;
        Context context = AppContext2.getContext();
        new CancelToken(false);
        File extractDir = EnvFiles.getPluginExtractDir(vmId);
        File unpackDir = EnvFiles.getUnpackDir(vmId);
        switch (hookType) {
            case ROOT:
            case GOOGLE_SERVICE:
                systemImage = EnvFiles.getSystemImage(vmId);
                break;
            default:
                return false;
        }

        // A failed extraction skips all image work, but the cleanup at the end still runs.
        boolean ok = ArchiveUtils.extract(context, file.getAbsolutePath(), extractDir.getAbsolutePath(), null);
        VMKrnFilesystem filesystem = new VMKrnFilesystem();
        boolean result = false;
        if (ok) {
            try {
                // 1. 解包 system.img
                if (unpackDir.exists()) {
                    // Starts from an empty unpack directory so that leftovers from an earlier run
                    // cannot end up in the repacked image.
                    FileUtils.deleteRecursive(unpackDir);
                }
                unpackDir.mkdirs();
                // Each native step reports failure with false. Throwing turns that into the catch
                // below, which restores the image.
                if (!filesystem.init(systemImage.getAbsolutePath(), unpackDir.getAbsolutePath(), 0)) {
                    throw new RuntimeException();
                }
                if (!filesystem.unpack()) {
                    throw new RuntimeException();
                }

                // 2. 记录插件包文件列表，并备份文件和镜像
                JSONArray array = new JSONArray();
                List<String> entries = ArchiveUtils.listEntries(context, file.getAbsolutePath());
                // Saves the entries in reverse archive order, each with a leading slash. Example:
                // ["system/", "system/xbin/su"] is stored as ["/system/xbin/su", "/system/"].
                for (int index = entries.size() - 1; index >= 0; index--) {
                    array.put("/" + entries.get(index));
                }
                this.prefs.edit().putString(buildPrefsKey(vmId, hookType), array.toString()).apply();
                // Files are backed up from the unpacked tree before the plugin files are merged,
                // so the copies hold the pre-install contents. The image is copied once and serves
                // as the rollback source.
                backupFiles(vmId, hookType, unpackDir.getAbsolutePath(), entries);
                backupImage(vmId, hookType, systemImage.getAbsolutePath(), 0);

                // 3. Google 服务：从镜像中取出 /system/build.prop，并追加关闭开机向导的属性
                if (HookType.GOOGLE_SERVICE == hookType) {
                    File buildProp = new File(extractDir, "/system/build.prop");
                    try {
                        VMKrnFilesystem.Inode inode = new VMKrnFilesystem.Inode();
                        byte[] buffer = inode.newBuffer();
                        // The inode lookup supplies the file's byte offset and size inside the raw
                        // image, and the bytes are then read straight from the image file instead
                        // of through the unpacked tree.
                        filesystem.getInodeByPath("/system/build.prop", buffer);
                        inode.parse(buffer);
                        // The extracted build.prop, if the archive had one, is replaced by the
                        // image's own copy so that only the appended property differs.
                        buildProp.delete();

                        try (RandomAccessFile randomAccessFile = new RandomAccessFile(systemImage, "r")) {
                            int size = inode.getSize();
                            long offset = inode.getOffset();
                            randomAccessFile.seek(offset);
                            byte[] content = new byte[size];
                            randomAccessFile.readFully(content);
                            FileUtils.writeBytes(buildProp, content);
                        }

                        String SETUPWIZARD_MODE = "\nro.setupwizard.mode=DISABLED\n";
                        // Appends in place; the surrounding newlines keep the property on its own
                        // line even when the original file lacks a trailing newline.
                        FileUtils.write(buildProp, SETUPWIZARD_MODE.getBytes(StandardCharsets.UTF_8), true);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // On any failure the partial build.prop is deleted, so the archive's
                        // build.prop is not merged either; the install itself continues.
                        buildProp.delete();
                    }
                }

                // 4. 添加插件文件
                if (!filesystem.walkDirForInstallPlugin(extractDir.getAbsolutePath())) {
                    throw new RuntimeException();
                }
                // 5. 打包 system.img
                if (!filesystem.pack()) {
                    throw new RuntimeException();
                }
                filesystem.close();
                // ok is true at this point, so success is reported only when every step above
                // passed.
                result = ok;
            } catch (Exception exception) {
                exception.printStackTrace();
                // Rolls back by copying the saved image over the system image, which also deletes
                // that backup copy.
                restoreImage(vmId, hookType, EnvFiles.getSystemImage(vmId).getAbsolutePath(), 0);
                filesystem.close();
            }
        } else {
            result = ok;
        }
        // Cleanup runs on success and failure alike. The files backup directory is kept because
        // uninstallKernel needs it, while the image backup is deleted because it only guards this
        // single install.
        FileUtils.deleteRecursive(unpackDir);
        FileUtils.deleteRecursive(extractDir);
        FileUtils.deleteRecursive(getImageBackupDir(vmId, hookType));
        return result;
    }

    /**
     * Keeps the first backup: when the directory already has content the call returns without
     * copying, so a later call cannot overwrite the original image. Copy errors are printed and
     * ignored.
     */
    public final void backupImage(int vmId, HookType hookType, String imagePath, int type) {
        File imageBackupDir = getImageBackupDir(vmId, hookType);
        if (imageBackupDir.exists()) {
            String[] list = imageBackupDir.list();
            if (list != null) {
                if (list.length > 0) {
                    Logger.debug("%s backed up > %s", hookType.label, imageBackupDir.getAbsolutePath());
                    return;
                }
            }
        }
        File image = new File(imagePath);
        // 0: system.img, 1: root.img, 2: datacache, 其他保持原文件名
        File backup = new File(imageBackupDir, type != 0 ? type != 1 ? type != 2 ? image.getName() : "datacache" : "root.img" : "system.img");
        try {
            FileUtils.copy(image, backup);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses installKernel using the saved entry list. Every exit path ends by deleting the
     * backups and removing the preferences key, so a failed uninstall cannot be retried from the
     * same records.
     */
    public boolean uninstallKernel(int vmId, HookType hookType) {
        File systemImage;
        boolean result = false;
        switch (hookType) {
            case ROOT:
            case GOOGLE_SERVICE:
                systemImage = EnvFiles.getSystemImage(vmId);
                break;
            default:
                return false;
        }
        File filesBackupDir = getFilesBackupDir(vmId, hookType);
        File unpackDir = EnvFiles.getUnpackDir(vmId);
        String prefsKey = buildPrefsKey(vmId, hookType);
        VMKrnFilesystem filesystem = new VMKrnFilesystem();
        JSONArray array = null;
        try {
            array = new JSONArray(this.prefs.getString(prefsKey, null));
        } catch (Exception e) {
        }
        try {
            // A missing or empty entry list skips all image work and returns false, yet the
            // cleanup below still removes the key and the backup directories.
            if (array != null) {
                if (array.length() > 0) {
                    // 1. 解包 system.img
                    if (unpackDir.exists()) {
                        FileUtils.deleteRecursive(unpackDir);
                    }
                    unpackDir.mkdirs();
                    if (!filesystem.init(systemImage.getAbsolutePath(), unpackDir.getAbsolutePath(), 0)) {
                        throw new RuntimeException();
                    }
                    if (!filesystem.unpack()) {
                        throw new RuntimeException();
                    } else {
                        // Saves the current image before editing it so the catch block can restore
                        // it if a later native step fails.
                        backupImage(vmId, hookType, systemImage.getAbsolutePath(), 0);
                    }

                    // 2. 还原插件相关文件
                    ArrayList directories = new ArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        String path = array.optString(i);
                        // The same recorded path is used twice: resolved against the unpack
                        // directory to test existence on disk, and passed unchanged as the
                        // in-image path to modFile, rmFile and rmDir.
                        File file = new File(unpackDir, path);
                        if (isWithin(unpackDir, file) && isWithin(filesBackupDir, new File(filesBackupDir, path)) && file.exists()) {
                            if (file.isFile()) {
                                File backupFile = new File(filesBackupDir, path);
                                // Mirrors the legacy restore: a file with a backup is written back
                                // into the image, and a file without one was added by the plugin
                                // and is removed from it.
                                if (backupFile.exists()) {
                                    if (!filesystem.modFile(backupFile.getAbsolutePath(), path, null)) {
                                        throw new RuntimeException();
                                    } else {
                                        Logger.debug("uninstall %s - restore file: %s", hookType.label, path);
                                    }
                                } else if (!filesystem.rmFile(path)) {
                                    throw new RuntimeException();
                                } else {
                                    Logger.debug("uninstall %s - delete file: %s", hookType.label, path);
                                }
                            } else {
                                directories.add(path);
                            }
                        }
                    }

                    // 3. 删除空目录
                    Iterator it = directories.iterator();
                    while (it.hasNext()) {
                        String str = (String) it.next();
                        // Emptiness is judged from the unpacked directory on disk, not from the
                        // image after the removals above.
                        String[] list = new File(unpackDir, str).list();
                        if (list == null || list.length <= 0) {
                            if (!filesystem.rmDir(str)) {
                                throw new RuntimeException();
                            } else {
                                Logger.debug("uninstall %s - delete directory: %s", hookType.label, str);
                            }
                        }
                    }
                    // 4. 打包 system.img
                    if (!filesystem.pack()) {
                        throw new RuntimeException();
                    }
                    filesystem.close();
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            filesystem.close();
            // Closes the filesystem before restoring so the saved copy replaces the image only
            // after native access to it has ended.
            restoreImage(vmId, hookType, systemImage.getAbsolutePath(), 0);
            Logger.debug("uninstall %s - falied > restore system image : %s", hookType.label, systemImage.getAbsolutePath());
        }
        FileUtils.deleteRecursive(filesBackupDir);
        FileUtils.deleteRecursive(unpackDir);
        FileUtils.deleteRecursive(getImageBackupDir(vmId, hookType));
        Logger.debug("uninstall %s - delete backup directory: %s", hookType.label, filesBackupDir.getAbsolutePath());
        this.prefs.edit().remove(prefsKey).apply();
        return result;
    }

    /**
     * Same layout as getImageBackupDir with a restore_files_for_ prefix, so file and image backups
     * for one VM and type sit side by side.
     */
    public final File getFilesBackupDir(int vmId, HookType hookType) {
        String name = String.format("restore_files_for_%s_%s", hookType.name().toLowerCase(), EnvPaths.getVmTag(vmId));
        File backupRoot = new File(EnvPaths.getDataDir(), "backup_for_plugin");
        if (!backupRoot.exists()) {
            backupRoot.mkdirs();
        }
        return new File(backupRoot, name);
    }

    /**
     * Copies every listed entry that exists as a file under the base directory into the files
     * backup tree. Entries that are absent are not copied, and the uninstall methods read that
     * absence as "delete on uninstall". A non-empty backup directory means an earlier backup
     * exists and nothing is copied.
     */
    public final void backupFiles(int vmId, HookType hookType, String str, List<String> list) {
        File filesBackupDir = getFilesBackupDir(vmId, hookType);
        if (filesBackupDir.exists()) {
            String[] existing = filesBackupDir.list();
            if (existing != null) {
                if (existing.length > 0) {
                    Logger.debug("%s backed up > %s", hookType.label, filesBackupDir.getAbsolutePath());
                    return;
                }
            }
        }
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i);
            File file = new File(str, path);
            File backupFile = new File(filesBackupDir, path);
            // Example: base /r and entry ../etc/x resolves outside /r, so it is skipped and
            // neither read nor written.
            if (isWithin(new File(str), file) && isWithin(filesBackupDir, backupFile) && file.exists()) {
                if (file.isFile()) {
                    try {
                        FileUtils.copy(file, backupFile);
                        Logger.debug("backup files for %s > %s", hookType.label, backupFile.getAbsolutePath());
                    } catch (IOException e) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. Appending the
     * separator stops /a/bc from counting as inside /a/b, while the path equal to the base itself
     * still counts. Failing to resolve returns false.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Deprecated
    public boolean installLegacy(int vmId, HookType hookType, File file, InstallListener installListener) {
        boolean ok;
        try {
            if (file.exists()) {
                Context context = AppContext2.getContext();
                String absolutePath = EnvPaths.getRootDir(vmId).getAbsolutePath();
                CancelToken cancelToken = new CancelToken(false);
                JSONArray array = new JSONArray();
                List<String> entries = ArchiveUtils.listEntries(context, file.getAbsolutePath());
                for (int index = entries.size() - 1; index >= 0; index--) {
                    array.put(entries.get(index));
                }
                // Files are backed up before extraction overwrites them, giving
                // restoreLegacyBackup the original contents.
                backupFiles(vmId, hookType, absolutePath, entries);
                ok = ArchiveUtils.extract(context, file.getAbsolutePath(), absolutePath, installListener == null ? null : (name, progress) -> postProgress(cancelToken, installListener, name, progress));
                if (HookType.ROOT == hookType) {
                    try {
                        File superuserApk = new File(absolutePath, "/data/app/superuser.apk");
                        // The moved APK is added to the saved list so that uninstalling also
                        // deletes it from data/app; a failed move is logged and the install
                        // continues.
                        array.put("data/app/superuser.apk");
                        FileUtils.move(new File(absolutePath, "/system/app/superuser/superuser.apk"), superuserApk);
                    } catch (Exception exception) {
                        Logger.error(exception);
                    }
                }
                cancelToken.set(true);
                // The list is saved even when extraction failed, so the rollback below can find
                // it.
                this.prefs.edit().putString(buildPrefsKey(vmId, hookType), array.toString()).apply();
                if (ok) {
                    String systemPath = new File(absolutePath, "/system").getAbsolutePath();
                    // Grants recursive permissions on the VM's system tree and blocks until chmod
                    // exits.
                    Runtime.getRuntime().exec("chmod 777 -R " + systemPath).waitFor();
                    return true;
                }
                Logger.warn(hookType.label + " 解压失败 准备执行回滚操作");
                // Rollback goes through uninstall, which chooses the kernel or installer path from
                // the ROM tag, not restoreLegacyBackup.
                uninstall(vmId, hookType, null);
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
        // Also reached when the package file does not exist, which returns false before any backup
        // or extraction.
        return false;
    }
}
