package com.galtator.core;

import java.util.List;

/**
 * The JSON next to a backup overlay: guest-root-relative names of the files the backup changed,
 * deleted and added. VmEnvironmentSetup.restoreBackup replays it in that order.
 */
public class BackupManifest {
    private List<String> changedFiles;
    private List<String> deletedFiles;
    private List<String> addedFiles;

    public List<String> getChangedFiles() {
        return changedFiles;
    }

    public List<String> getDeletedFiles() {
        return deletedFiles;
    }

    public List<String> getAddedFiles() {
        return addedFiles;
    }
}
