/*
 * Installs or upgrades the guest ROM for one VM index and records its RomInfo through
 * EnvProviderHelper. installRom unpacks the archive into the rootfs directory, reads the guest OS
 * info from there, fills in missing ABI data, saves the info and asks a VmInstance to back up.
 * upgradeRom reads the guestOSInfo entry straight from the archive and checks engine and ROM
 * versions against the saved info. It then hands the upgrade to a VmInstance and saves the new
 * info only after that succeeds.
 */
package com.galtator.core;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.galtator.env.EnvPaths;
import com.galtator.exception.EngineException;
import com.galtator.model.RomInfo;
import com.galtator.sdk.AppContext2;
import com.galtator.utils.ArchiveUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RomInstaller {

    public final int vmIndex;

    public RomInstaller(int vmIndex) {
        this.vmIndex = vmIndex;
    }


    public RomInfo upgradeRom(String path, int upgradeMode, boolean force, ArchiveUtils.ProgressCallback progressCallback) throws Exception {
        File vmRomFile = new File(path);
        if (!vmRomFile.exists()) {
            throw new FileNotFoundException("File '" + path + "' does not exist");
        }
        Context context = AppContext2.getAppContext();
        RomInfo rom = RomInfo.getRomInfoFromGuestOsInfo(ArchiveUtils.readEntry(context, path, "guestOSInfo"));
        RomInfo currentRom = EnvProviderHelper.getRomInfo(vmIndex);
        if (rom == null) {
            throw new IOException("升级包信息异常");
        } else if (currentRom == null) {
            throw new IOException("当前rom信息异常");
        } else {
            int minEngineVersion = rom.getMinEngineVersion();
            // The engine version is fixed here. A ROM needing 22002 fails with code 10004, while
            // one needing 22001 or less passes.
            int currentEngineVersion = 22001;
            if (minEngineVersion > currentEngineVersion) {
                throw new EngineException(10004, "引擎版本过低，当前" + currentEngineVersion + "，最低需要" + minEngineVersion);
            }
            // Without force, the new ROM version must be strictly higher: 5 over 5 is rejected,
            // and 6 over 5 passes.
            if (!force && rom.getRomVersion() <= currentRom.getRomVersion()) {
                throw new IOException("不能降级 " + rom.getRomVersion() + " <= " + currentRom.getRomVersion());
            }
            // The instance is built from currentRom, so the implementation is chosen by the
            // installed ROM's solution tag rather than the new one's.
            final VmInstance vmInstance = VmInstanceFactory.create(context, vmIndex, currentRom, null, null, false);
            if (!vmInstance.upgradeRom(context, path, upgradeMode, progressCallback)) {
                throw new EngineException("升级失败");
            }
            if (!EnvProviderHelper.saveRomInfo(this.vmIndex, rom)) {
                throw new SQLiteException("update romInfo failure");
            } else {
                return rom;
            }
        }
    }



    public RomInfo installRom(String filepath, ArchiveUtils.ProgressCallback progressCallback) throws Exception {
        if (TextUtils.isEmpty(filepath)) {
            throw new FileNotFoundException("filepath is null");
        }
        File vmRomFile = new File(filepath);
        // Zero-length files are rejected as well as missing ones.
        if (!vmRomFile.exists() || vmRomFile.length() <= 0) {
            throw new FileNotFoundException(String.format("%s (file does not exist)", filepath));
        }
        Context context = AppContext2.getAppContext();
        File criuDir = EnvPaths.getRootfsDir(this.vmIndex);
        ArchiveUtils.extract(context, vmRomFile.getAbsolutePath(), criuDir.getAbsolutePath(), progressCallback);
        RomInfo rom = RomInfo.getRomInfoFromGuestOsInfo(EnvPaths.getGuestOsInfo(this.vmIndex));
        if (rom == null) {
            throw new IOException("rom信息异常");
        }
        // When the guest info lists no ABIs, a 64-bit linker in the extracted tree gives
        // "arm,arm64" and its absence gives "arm". nsdk is set false only in this case.
        if (TextUtils.isEmpty(rom.getSupportAbis())) {
            if (new File(criuDir, "system/bin/linker64").exists()) {
                rom.setSupportAbis("arm,arm64");
            } else {
                rom.setSupportAbis("arm");
            }
            rom.setNsdk(false);
        }

        if (!EnvProviderHelper.saveRomInfo(this.vmIndex, rom)) {
            throw new SQLiteException("update romInfo failure");
        } else {
            // The archive is deleted only when it is the base directory's rootfs file, and only
            // after its info has been saved.
            if (vmRomFile.getAbsolutePath().equals(new File(EnvPaths.getBaseDir(), "rootfs").getAbsolutePath())) {
                vmRomFile.delete();
            }
            final VmInstance vmInstance = VmInstanceFactory.create(context, vmIndex, rom, null, null, false);
            vmInstance.backup(vmIndex);
            return rom;
        }
    }
}
