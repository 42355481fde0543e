package com.galtator.openapp.ui.fragments

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.galtator.openapp.R
import com.galtator.openapp.manager.InstallManager
import com.galtator.openapp.model.InstallQueueInfo
import com.galtator.openapp.ui.adapters.FilesAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Host apps and apk files go through InstallManager's queue into the VM. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVmEngineController::class], instrumentedPackages = ["com.galtator.core"])
class InstallAppFragmentTest {

    @After
    fun clearQueue() = InstallManager.clear()

    private fun idle(rounds: Int = 5) {
        repeat(rounds) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(60) }
    }

    private fun hostApp(vm: TestVm, pkg: String, label: String): File {
        val apk = File(vm.app.cacheDir, "$pkg.apk").apply { writeText(pkg) }
        val info = PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg; sourceDir = apk.path; nonLocalizedLabel = label; flags = 0
            }
        }
        shadowOf(vm.app.packageManager).installPackage(info)
        return apk
    }

    private fun openSheet(vm: TestVm): InstallAppFragment {
        shadowOf(vm.app).grantPermissions("com.android.permission.GET_INSTALLED_APPS")
        vm.storageAccess(true)
        val sheet = InstallAppFragment()
        sheet.showSheet(vm.activity().supportFragmentManager)
        idle()
        return sheet
    }

    private fun RecyclerView.click(position: Int) {
        measure(0, 0); layout(0, 0, 1000, 4000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun twoHostAppsImportedIntoTheVm() {
        val vm = TestVm().start()
        val a = hostApp(vm, "com.example.alpha", "Alpha")
        val b = hostApp(vm, "com.example.beta", "Beta")
        val sheet = openSheet(vm)
        val import = sheet.childFragmentManager.fragments.filterIsInstance<ImportDeviceAppFragment>().single()
        import.binding.appList.click(0)
        import.binding.appList.click(1)
        import.binding.importButton.performClick()
        assertEquals(vm.app.getString(R.string.added_to_install_queue), ShadowToast.getTextOfLatestToast())
        assertEquals(2, InstallManager.pendingTasks.size)
        InstallManager.startWorker()
        idle(20)
        assertEquals(listOf(a.path, b.path), vm.installed)
        assertTrue(InstallManager.pendingTasks.isEmpty())
    }

    @Test
    fun apkFileFromDeviceListInstalled() {
        val vm = TestVm().start()
        vm.storageAccess(true)
        val apk = File(Environment.getExternalStorageDirectory().apply { mkdirs() }, "game.apk").apply { writeText("apk") }
        val sheet = openSheet(vm)
        sheet.binding.viewPager.currentItem = 1
        idle()
        val files = sheet.childFragmentManager.fragments.filterIsInstance<DeviceFilesFragment>().single()
        val list = files.binding.fileList
        val position = (list.adapter as FilesAdapter).items.indexOfFirst { it.name == "game.apk" }
        list.click(position)
        assertEquals(apk.path, InstallManager.pendingTasks.single().filepath)
        InstallManager.startWorker()
        idle(20)
        assertEquals(listOf(apk.path), vm.installed)
    }

    @Test
    fun importWithNothingSelectedQueuesNothing() {
        val vm = TestVm().start()
        hostApp(vm, "com.example.alpha", "Alpha")
        val sheet = openSheet(vm)
        val import = sheet.childFragmentManager.fragments.filterIsInstance<ImportDeviceAppFragment>().single()
        import.binding.importButton.performClick()
        // The code still reports "added" and closes the sheet, with nothing queued.
        assertEquals(vm.app.getString(R.string.added_to_install_queue), ShadowToast.getTextOfLatestToast())
        assertTrue(InstallManager.pendingTasks.isEmpty())
    }

    @Test
    fun failedInstallStaysInTheQueueAsFailedAndNewTasksGoBeforeIt() {
        val vm = TestVm().start()
        vm.installSucceeds = false
        val apk = File(vm.app.cacheDir, "bad.apk").apply { writeText("x") }
        // The app's start has the worker running already: it takes the task at once.
        InstallManager.enqueue(InstallQueueInfo(apk.path))
        InstallManager.startWorker()
        idle(20)
        assertEquals(4, InstallManager.pendingTasks.single().status)
        InstallManager.enqueue(InstallQueueInfo(File(vm.app.cacheDir, "next.apk").path))
        assertEquals(listOf("next.apk", "bad.apk"), InstallManager.pendingTasks.map { File(it.filepath).name })
    }
}
