package com.galtator.openapp.ui.fragments

import android.os.Looper
import android.view.View
import com.galtator.openapp.BuildConfig
import com.galtator.openapp.R
import com.galtator.openapp.backend.LocalBackend
import com.galtator.openapp.ui.model.ImageFlowInfo
import com.galtator.openapp.manager.InstallManager
import com.galtator.openapp.model.InstallQueueInfo
import com.galtator.openapp.ui.adapters.AssistantFlowAdapter
import com.galtator.openapp.ui.model.AppShortcutInfo
import com.galtator.openapp.ui.model.InstalledInfo
import com.galtator.openapp.ui.model.PackageMemoryInfo
import com.galtator.openapp.ui.model.ShortcutFlowInfo
import com.galtator.openapp.ui.model.VmDashboardInfo
import com.galtator.openapp.viewmodel.AssistantFlowViewModel
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The assistant tab's shortcuts, dashboard and banners on the engine. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVmEngineController::class, ShadowVmStorage.Manager::class, ShadowVmStorage.Stats::class], instrumentedPackages = ["com.galtator.core"])
class AssistantFlowFragmentTest {

    @After
    fun clearQueue() = InstallManager.clear()

    private fun idle(rounds: Int = 6) {
        repeat(rounds) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(60) }
    }

    private fun open(vm: TestVm): AssistantFlowFragment {
        MMKV.initialize(vm.app, MMKVLogLevel.LevelNone)
        AssistantFlowViewModel().saveShortcuts(null)
        val fragment = AssistantFlowFragment()
        vm.activity().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    private fun AssistantFlowFragment.adapter() = binding.recyclerView.adapter as AssistantFlowAdapter

    private fun AssistantFlowFragment.shortcuts() = (adapter().items[0].data as ShortcutFlowInfo).shortcuts!!

    private fun AssistantFlowFragment.shortcutListener(): AssistantFlowAdapter.ShortcutListener {
        val field = AssistantFlowAdapter::class.java.getDeclaredField("shortcutListener")
        field.isAccessible = true
        return field.get(adapter()) as AssistantFlowAdapter.ShortcutListener
    }

    /** "+" opens the VM app picker; the pick is made as the picker's list tap does. */
    private fun AssistantFlowFragment.pick(packageName: String) {
        shortcutListener().onAddShortcutClick(0)
        idle()
        val picker = childFragmentManager.fragments.filterIsInstance<VmInstalledAppFragment>().last()
        val field = VmInstalledAppFragment::class.java.getDeclaredField("appSelectListener")
        field.isAccessible = true
        (field.get(picker) as VmInstalledAppFragment.AppSelectListener).onAppSelected(InstalledInfo(packageName, packageName.substringAfterLast('.')))
        picker.dismissNow()
    }

    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()
        idle()
    }

    @Test
    fun addTwoTapOneLaunchesItThenRemoveOne() {
        val vm = TestVm().start()
        val fragment = open(vm)
        fragment.pick("com.example.alpha")
        fragment.pick("com.example.beta")
        assertEquals(listOf("com.example.alpha", "com.example.beta"), fragment.shortcuts().map { it.packageName })
        assertEquals(2, AssistantFlowViewModel().buildShortcutFlowItem().let { (it.data as ShortcutFlowInfo).shortcuts!!.size })
        fragment.shortcutListener().onShortcutClick(0, 0, fragment.shortcuts()[0])
        assertEquals("monkey -p com.example.alpha -c android.intent.category.LAUNCHER 1", vm.commands.last())
        fragment.shortcutListener().onShortcutLongClick(0, 1, fragment.shortcuts()[1])
        confirm()
        assertEquals(listOf("com.example.alpha"), fragment.shortcuts().map { it.packageName })
        assertEquals(1, (AssistantFlowViewModel().buildShortcutFlowItem().data as ShortcutFlowInfo).shortcuts!!.size)
    }

    @Test
    fun eleventhShortcutIsRefused() {
        val vm = TestVm().start()
        val fragment = open(vm)
        (1..11).forEach { fragment.pick("com.example.app$it") }
        assertEquals(10, fragment.shortcuts().size)
        assertTrue(fragment.shortcuts().none { it.packageName == "com.example.app11" })
    }

    @Test
    fun dashboardShowsQueuedInstallAndFigures() {
        val vm = TestVm().start()
        ShadowVmStorage.Stats.dataBytes = 4096
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100, 20, 20)
        InstallManager.enqueue(InstallQueueInfo("/sdcard/game.apk", "com.example.game", "Game"))
        val fragment = open(vm)
        // The list is as high as its rows, and each row is shown.
        assertTrue(fragment.binding.recyclerView.height > 0)
        assertEquals(fragment.adapter().itemCount, fragment.binding.recyclerView.childCount)
        val dashboard = fragment.adapter().items[1].data as VmDashboardInfo
        assertEquals("Game", dashboard.installTask.tasks.single().appName)
        // Queued (2) unless a worker left running by an earlier test already picked it up.
        assertEquals(InstallManager.pendingTasks.single().status, dashboard.installTask.tasks.single().status)
        val total = (vm.app.getSystemService(android.app.ActivityManager::class.java)).let {
            android.app.ActivityManager.MemoryInfo().also { m -> it.getMemoryInfo(m) }.totalMem
        }
        assertEquals(total, dashboard.performance.deviceMemorySize)
        val blockSize = android.os.StatFs(android.os.Environment.getExternalStorageDirectory().path).blockSizeLong
        assertEquals(100 * blockSize, dashboard.performance.deviceStorageSize)
        assertEquals(ShadowVmStorage.Stats.dataBytes, dashboard.performance.storageSize)
    }

    @Test
    fun appQueuedBeforeSixFailedInstallsIsShownFirst() {
        val vm = TestVm().start()
        vm.installSucceeds = false
        val fragment = open(vm)
        InstallManager.enqueueAll((1..6).map { InstallQueueInfo("/sdcard/app$it.apk", "com.example.app$it", "App$it") })
        val deadline = System.currentTimeMillis() + 10000
        while (InstallManager.pendingTasks.any { it.status != InstallQueueInfo.STATUS_INSTALL_FAILURE } && System.currentTimeMillis() < deadline) idle(1)
        InstallManager.enqueue(InstallQueueInfo("/sdcard/new.apk", "com.example.new", "New"))
        idle()
        val dashboard = fragment.binding.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        val queue = dashboard.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        assertEquals(6, queue.childCount)
        assertEquals("New", com.galtator.openapp.databinding.ItemInstallQueueBinding.bind(queue.getChildAt(0)).title.text.toString())
    }

    @Test
    fun killFromMemoryListAfterConfirm() {
        val vm = TestVm().start()
        val fragment = open(vm)
        val dashboard = fragment.adapter().items[1].data as VmDashboardInfo
        dashboard.performance.memoryApps = listOf(PackageMemoryInfo("com.example.big", 300, "Big", null, true))
        dashboard.performance.memorySize = 300
        val field = AssistantFlowAdapter::class.java.getDeclaredField("memoryListener")
        field.isAccessible = true
        (field.get(fragment.adapter()) as AssistantFlowAdapter.MemoryAppListener).onMemoryAppClick(0, dashboard.performance.memoryApps[0])
        confirm()
        idle()
        assertEquals("am force-stop com.example.big", vm.commands.last())
        assertTrue(dashboard.performance.memoryApps.isEmpty())
        assertEquals(0L, dashboard.performance.memorySize)
    }

    @Test
    fun bannersFromTheRawResourceThenTheBackend() {
        // The bundled resource lists no images; the local backend's assistant-info.json lists one.
        assertTrue(AssistantFlowViewModel().loadImageFlowItems().isEmpty())
        val backend = LocalBackend.start(BuildConfig.BASE_URL)
        try {
            val fragment = open(TestVm())
            idle(10)
            val banners = fragment.adapter().items.filter { it.flowType == 4 }.map { it.data as ImageFlowInfo }
            assertEquals(listOf("http://127.0.0.1/assistant-1.html"), banners.map { it.routeUri.toString() })
        } finally {
            backend.stop()
        }
    }

    @Test
    fun memoryAppsSortLargestFirst() {
        val list = mutableListOf(PackageMemoryInfo("a", 120, "A", null, true), PackageMemoryInfo("b", 300, "B", null, true))
        list.sortWith(AssistantFlowViewModel.PackageMemorySumComparator())
        assertEquals(listOf("b", "a"), list.map { it.packageName })
    }
}
