/*
 * Shows two file browsers as child fragments and copies a chosen file from one browser's side into
 * the directory currently open on the other side. Both children report through one shared
 * listener, which records each side's current directory and turns a file selection into a
 * confirmation dialog. Confirming starts an IO coroutine that runs the transfer while a progress
 * dialog is shown. When the transfer ends, the dialog is dismissed and the destination browser
 * reloads its directory. A transfer can only be offered after the destination side has loaded a
 * directory at least once.
 */
package com.galtator.openapp.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galtator.logger.Logger
import com.galtator.openapp.R
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.databinding.FragmentFileTransferBinding
import com.galtator.openapp.ktx.formatFileSize
import com.galtator.openapp.ktx.formatWithColor
import com.galtator.openapp.ktx.getForegroundApp
import com.galtator.openapp.ui.dialog.AlertDialogKit
import com.galtator.openapp.ui.dialog.ProgressDialog
import com.galtator.openapp.ui.dialog.bottomsheet.BottomSheetBehavior
import com.galtator.openapp.ui.dialog.bottomsheet.BottomSheetDialog
import com.galtator.openapp.ui.model.FileInfoItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * File transfer BottomSheet with device and VM file browsers
 * ([DeviceFilesFragment] and [VmFilesFragment]).
 *
 * Selecting a file in the device browser triggers import (device → VM);
 * selecting a file in the VM browser triggers export (VM → device).
 * Progress is reported via [ProgressDialog].
 */
class FileTransferFragment : BaseCompatBottomSheetDialogFragment<FragmentFileTransferBinding>() {
    /**
     * Last directory reported by the device browser and used as the export destination; it stays
     * null until that browser first loads.
     */
    private var devicePath: String? = null
    /**
     * Last directory reported by the VM browser and used as the import destination; it stays null
     * until that browser first loads.
     */
    private var vmPath: String? = null

    /**
     * Both browsers share this listener and are told apart only by type, so any fragment that is
     * not a DeviceFilesFragment is treated as the VM side.
     */
    private val fileSelectListener = object : FilesFragment.Listener {
        override fun onDirectoryLoaded(fragment: Fragment, path: String, absoluteFile: File) {
            if (fragment is DeviceFilesFragment) {
                devicePath = path
            } else {
                vmPath = path
            }
        }

        // A device-side selection passes the item's absolutePath, while a VM-side selection passes
        // its path.
        override fun onFileSelected(fragment: Fragment, item: FileInfoItem) {
            if (fragment is DeviceFilesFragment) {
                confirmImport(item.absolutePath)
            } else {
                confirmExport(item.path)
            }
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = FragmentFileTransferBinding.inflate(inflater)

    private fun refreshFiles(fragmentClass: Class<out FilesFragment?>) {
        // The lookup uses the class name as the tag, which matches the tags given in
        // onViewCreated; if no child is found, nothing happens.
        val fragment = childFragmentManager.findFragmentByTag(fragmentClass.name) as? FilesFragment
        fragment?.reloadCurrentDirectory()
    }

    private fun confirmImport(deviceSrcPath: String) {
        // Returns without showing a dialog until the VM browser has loaded a directory, which is
        // what lets the later vmPath!! go unchecked.
        if (vmPath.isNullOrEmpty()) return
        val context = context ?: return
        AlertDialogKit.Builder(context)
            .setTitleRes(R.string.importTitle)
            .setMessage(
                context.getString(R.string.importMessage).formatWithColor(
                    ContextCompat.getColor(AppContext.context, R.color.colorAccent),
                    deviceSrcPath, vmPath!!
                )
            )
            .setNegativeButtonRes(R.string.cancel, null)
            .setPositiveButtonRes(R.string.confirm) { dialog, _ ->
                dialog.dismiss()
                // vmPath is read again when confirm is pressed, so a directory opened while the
                // dialog was visible becomes the target.
                startImport(deviceSrcPath, vmPath!!)
            }.create().show()
    }

    private fun confirmExport(srcPathInVm: String) {
        // Returns without showing a dialog until the device browser has loaded a directory.
        if (devicePath.isNullOrEmpty()) return
        val context = context ?: return
        AlertDialogKit.Builder(context)
            .setTitleRes(R.string.exportTitle)
            .setMessage(
                context.getString(R.string.exportMessage).formatWithColor(
                    ContextCompat.getColor(AppContext.context, R.color.colorAccent),
                    srcPathInVm, devicePath!!
                )
            )
            .setNegativeButtonRes(R.string.cancel, null)
            .setPositiveButtonRes(R.string.confirm) { dialog, _ ->
                dialog.dismiss()
                startExport(srcPathInVm, devicePath!!)
            }.create().show()
    }

    private fun startExport(srcPathInVm: String, deviceTargetDir: String) {
        try {
            // The progress dialog is shown on the calling thread before the coroutine starts, and
            // the Main block below dismisses it.
            ProgressDialog.showProgressRes(requireContext(), R.string.progressMessage)
            lifecycleScope.launch(Dispatchers.IO) {
                val filename = File(srcPathInVm).name
                // Keeps the source name inside the target directory, so "/data/a.txt" into
                // "/sdcard/Download" gives "/sdcard/Download/a.txt".
                val dst = File(deviceTargetDir, filename).path
                Logger.log("file transfer export [$srcPathInVm] -> [$dst]")
                try {
                    // If there is no foreground app, the transfer is skipped and the code still
                    // goes on to dismiss and refresh.
                    getForegroundApp()?.transferFileWithProgress(srcPathInVm, dst) { progress, sent, total ->
                        reportProgress(progress, sent, total)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The dialog and the child fragment manager are handled on the main thread.
                withContext(Dispatchers.Main) {
                    ProgressDialog.dismissDialog()
                    // The device side received the file, so that browser reloads.
                    refreshFiles(DeviceFilesFragment::class.java)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startImport(deviceSrcPath: String, targetDirPath: String) {
        try {
            ProgressDialog.showProgressRes(requireContext(), R.string.progressMessage)
            lifecycleScope.launch(Dispatchers.IO) {
                val filename = File(deviceSrcPath).name
                val dst = File(targetDirPath, filename).path
                Logger.log("file transfer import [$deviceSrcPath] -> [$dst]")
                // If there is no foreground app, the copy is skipped, and each progress callback
                // updates the shared dialog.
                getForegroundApp()?.copyFileWithProgress(deviceSrcPath, dst) { progress, sent, total ->
                    reportProgress(progress, sent, total)
                }
                withContext(Dispatchers.Main) {
                    ProgressDialog.dismissDialog()
                    // The VM side received the file, so that browser reloads.
                    refreshFiles(VmFilesFragment::class.java)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Forwards transfer progress to the shared [ProgressDialog]. */
    private fun reportProgress(progress: Int, sent: Long, total: Long) {
        val currentSize = sent.formatFileSize()
        val totalSize = total.formatFileSize()
        // The dialog gets the percentage and a text made of the two formatted sizes joined by " /
        // ".
        ProgressDialog.setProgressText(progress, "$currentSize / $totalSize")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext()).apply {
            val behavior = BottomSheetBehavior<View>()
            // The sheet first opens at sheetHeight.
            behavior.peekHeight = sheetHeight
            setBehavior(behavior)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getText(R.string.fileTransferTitle))
        try {
            // This is registered before the transaction below, so both browsers get the shared
            // listener as they attach, including fragments attached later.
            childFragmentManager.addFragmentOnAttachListener { _, fragment ->
                if (fragment is FilesFragment) {
                    fragment.listener = fileSelectListener
                }
            }
            // Each child is tagged with its class name, which refreshFiles uses to find it again.
            childFragmentManager.beginTransaction().add(
                R.id.deviceFilesContainer,
                DeviceFilesFragment.FACTORY.newInstance(resources.getString(R.string.deviceFilesTitle)),
                DeviceFilesFragment::class.java.name
            ).add(
                R.id.vmFilesContainer,
                VmFilesFragment.FACTORY.newInstance(),
                VmFilesFragment::class.java.name
            ).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
