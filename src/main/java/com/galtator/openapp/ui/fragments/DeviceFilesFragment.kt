/*
 * Lists the entries of a device directory as FileInfoItem rows, gated on the all-files storage
 * permission. The inherited file list calls loadFiles, which checks MANAGE_EXTERNAL_STORAGE
 * through XXPermissions. When the permission is granted, any error view is cleared and loading
 * passes to loadDirectory. Otherwise an error layout appears whose button requests the permission.
 * The request result comes back through PermissionCallback, which reloads the current directory
 * only when every requested permission was granted and otherwise shows the error layout again.
 */
package com.galtator.openapp.ui.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.galtator.openapp.AppResources
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.ui.model.FileInfoItem
import com.galtator.openapp.ui.view.ErrorLayoutKit
import java.io.File

/**
 * 获取本地文件
 */
class DeviceFilesFragment : FilesFragment() {
    /**
     * The title and the suffix filter go into the arguments only when given, so an empty or null
     * title, or a null suffix array, leaves that key absent.
     */
    companion object FACTORY {
        fun newInstance(
            title: String? = null, enabledFileSuffixes: Array<String>? = null
        ): DeviceFilesFragment = DeviceFilesFragment().apply {
            arguments = Bundle().apply {
                if (!TextUtils.isEmpty(title)) {
                    putString("title", title)
                }
                if (enabledFileSuffixes != null) {
                    putStringArray("enabled_file_suffixes", enabledFileSuffixes)
                }
            }
        }
    }

    /**
     * Keeps the fragment so the callback can update its view once the permission request finishes.
     */
    private class PermissionCallback(private val fragment: DeviceFilesFragment) : OnPermissionCallback {
        override fun onDenied(denied: List<String>, never: Boolean) {
            fragment.showPermissionErrorLayout()
        }

        override fun onGranted(granted: List<String>, all: Boolean) {
            // all is true only when every requested permission was granted; a partial grant is
            // handled like a refusal.
            if (all) {
                //重新加载列表
                fragment.reloadCurrentDirectory()
            } else {
                fragment.showPermissionErrorLayout()
            }
        }
    }

    private var manageStorageRequestCode = 0

    override fun loadFiles(directoryPath: String) {
        checkStoragePermission(directoryPath)
    }

    /**
     * Only checks the current grant state and never prompts; the prompt comes from the error
     * layout's button.
     */
    private fun checkStoragePermission(directoryPath: String) {
        val hasPermissions = XXPermissions.isGranted(
            requireContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
        if (hasPermissions) {
            clearErrorAndLoad(directoryPath)
        } else {
            showPermissionErrorLayout()
        }
    }

    /**
     * Removes any error view from the list container before loading, so an earlier permission
     * error is not left on screen.
     */
    fun clearErrorAndLoad(directoryPath: String) {
        ErrorLayoutKit.removeFrom(binding.listContainer)
        loadDirectory(directoryPath)
    }

    /**
     * Android 11及以上通过系统设置页申请所有文件访问权限
     */
    private fun requestAllFilesAccess(directoryPath: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val intent = Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION")
            if (AppContext.context.packageManager.resolveActivity(intent, 0) == null) {
                checkStoragePermission(directoryPath)
            } else if (Environment.isExternalStorageManager()) {
                clearErrorAndLoad(directoryPath)
            } else {
                startActivityForResult(intent, manageStorageRequestCode)
            }
        } else {
            checkStoragePermission(directoryPath)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (manageStorageRequestCode == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val result =
                if (Environment.isExternalStorageManager()) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            onRequestPermissionsResult(
                manageStorageRequestCode,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                intArrayOf(
                    result,
                    result
                )
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Paths are used as plain file-system paths, unchanged.
     */
    override fun resolveFile(path: String): File = File(path)

    private fun requestManageStoragePermission(view: View) {
        XXPermissions.with(
            requireContext()
        ).permission(arrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE)).request(
            PermissionCallback(
                this
            )
        )
    }

    /**
     * Each child of the directory becomes an item through FileInfoItem.createFileItem, and entries
     * for which it returns null are dropped. A null from listFiles, as for a path that is not a
     * readable directory, yields an empty list. An exception is printed, and the items gathered up
     * to that point are returned.
     */
    override fun listFiles(
        directoryPath: String, directoryAbsoluteFile: File, enabledFileSuffixes: Set<String>
    ): MutableList<FileInfoItem> {
        val files = mutableListOf<FileInfoItem>()
        try {
            directoryAbsoluteFile.listFiles()?.forEach {
                FileInfoItem.createFileItem(
                    it.path, it.absolutePath, enabledFileSuffixes
                )?.apply {
                    files.add(this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return files
    }

    fun showPermissionErrorLayout() {
        // The action button's click starts the permission request and passes the clicked view.
        ErrorLayoutKit.showResource(
            binding.listContainer,
            AppResources.StringIds.storage_permission_required,
            AppResources.StringIds.grant_permission
        ) {
            requestManageStoragePermission(it)
        }
    }
}
