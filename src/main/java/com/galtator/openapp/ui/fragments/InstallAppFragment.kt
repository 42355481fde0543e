/*
 * Shows a bottom sheet dialog with two tabs for choosing what to install: the device's installed
 * apps, and the device's files limited to apk, xapk and apks suffixes. A choice from either tab
 * becomes an InstallQueueInfo entry added to InstallManager's queue, after which the sheet
 * dismisses itself.
 */
package com.galtator.openapp.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galtator.openapp.AppResources
import com.galtator.openapp.databinding.FragmentInstallAppBinding
import com.galtator.openapp.ktx.showToast
import com.galtator.openapp.manager.InstallManager
import com.galtator.openapp.model.InstallQueueInfo
import com.galtator.openapp.ui.dialog.bottomsheet.BottomSheetBehavior
import com.galtator.openapp.ui.dialog.bottomsheet.BottomSheetDialog
import com.galtator.openapp.ui.model.FileInfoItem
import com.galtator.openapp.ui.view.viewpager.SimpleFragmentPageAdapter
import java.io.File

class InstallAppFragment : BaseCompatBottomSheetDialogFragment<FragmentInstallAppBinding>() {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentInstallAppBinding {
        return FragmentInstallAppBinding.inflate(inflater)
    }

    /**
     * Uses the app's own BottomSheetDialog, whose behavior peeks at sheetHeight.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext()).apply {
            setBehavior(BottomSheetBehavior<View>().apply {
                setPeekHeight(sheetHeight)
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getText(AppResources.StringIds.install_app))

        // mapOf keeps insertion order, so the tabs appear in the order written here.
        val fragments = mapOf<CharSequence, Fragment>(
            getText(AppResources.StringIds.installed_apps) to ImportDeviceAppFragment().apply {
                setOnImportListener(ImportDeviceAppFragment.OnImportListener {
                    // Every selected app is enqueued with its source path, which is either the APK
                    // file or the split-APK directory. A single toast then follows for the whole
                    // batch.
                    it.forEach { info ->
                        InstallManager.enqueue(
                            InstallQueueInfo(
                                info.appInfo.sourcePath!!,
                                info.appInfo.packageName,
                                info.appInfo.appName,
                                info.appInfo.length,
                                info.appInfo.iconUri,
                            )
                        )
                    }
                    view.context.showToast(AppResources.StringIds.added_to_install_queue)
                    // The state-loss variant does not throw when the dismiss comes after the
                    // host's state was saved.
                    dismissAllowingStateLoss()
                })
            },
            getText(AppResources.StringIds.device_files) to DeviceFilesFragment.FACTORY.newInstance(
                enabledFileSuffixes = arrayOf("apk", "xapk", "apks")
            ).apply {
                listener = object : FilesFragment.Listener {
                    override fun onDirectoryLoaded(fragment: Fragment, path: String, absoluteFile: File) {
                    }

                    override fun onFileSelected(fragment: Fragment, fileItem: FileInfoItem) {
                        // Only the path and size are known for a picked file; the other queue
                        // fields keep their defaults.
                        InstallManager.enqueue(
                            InstallQueueInfo(fileItem.absolutePath, length = fileItem.size)
                        )
                        this@InstallAppFragment.dismissAllowingStateLoss()
                    }
                }
            },
        )

        // 设置 ViewPager 的适配器和标签
        val titles = fragments.keys.toList()
        // Titles and pages come from the same map, so index i in both lists belongs to the same
        // tab.
        val fragmentList = fragments.values.toList()
        binding.viewPager.apply {
            adapter = SimpleFragmentPageAdapter(childFragmentManager, fragmentList, titles)
            offscreenPageLimit = 0
        }
        // Builds the tabs from the pager's adapter and keeps tab selection and page selection in
        // step.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }
}
