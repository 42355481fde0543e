package com.galtator.openapp.ui.fragments

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtator.openapp.R
import com.galtator.openapp.ui.dialog.ProgressDialog
import com.galtator.openapp.ui.model.FileInfoItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Files copied between the device list and the VM list, with progress; the file list rules. */
@RunWith(RobolectricTestRunner::class)
class FileTransferFragmentTest {

    private fun idle() {
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }

    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()
        idle()
    }

    private fun names(f: FilesFragment) =
        (f.binding.fileList.adapter as com.galtator.openapp.ui.adapters.FilesAdapter).items.map { it.name }

    @Test
    fun deviceFileCopiedIntoVmAndBackWithProgressAndReload() {
        val vm = TestVm()
        vm.storageAccess(true)
        val sdcard = Environment.getExternalStorageDirectory().apply { mkdirs() }
        File(sdcard, "notes.txt").writeText("x".repeat(100_000))
        File(vm.root, "sdcard").mkdirs()
        val activity = vm.activity()
        val sheet = FileTransferFragment()
        sheet.showSheet(activity.supportFragmentManager)
        idle()
        val device = sheet.childFragmentManager.findFragmentByTag(DeviceFilesFragment::class.java.name) as FilesFragment
        val inVm = sheet.childFragmentManager.findFragmentByTag(VmFilesFragment::class.java.name) as FilesFragment
        assertTrue(names(device).contains("notes.txt"))
        // The device list shows its rows.
        assertTrue(device.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.file_list).childCount > 0)
        // Into the VM folder shown on the VM side ("sdcard").
        inVm.loadDirectory("/sdcard")
        idle()
        sheet.listener().onFileSelected(device, device.adapterItem("notes.txt"))
        confirm()
        assertEquals(100_000L, File(vm.root, "sdcard/notes.txt").length())
        assertTrue(names(inVm).contains("notes.txt"))
        // And back out to a device folder.
        val back = File(sdcard, "back").apply { mkdirs() }
        device.loadDirectory(back.path)
        idle()
        sheet.listener().onFileSelected(inVm, inVm.adapterItem("notes.txt"))
        confirm()
        assertEquals(100_000L, File(back, "notes.txt").length())
        assertTrue(names(device).contains("notes.txt"))
    }

    @Test
    fun progressTextIsSentOverTotal() {
        val activity = TestVm().activity()
        ProgressDialog.showProgressDialog(activity, "copy")
        val method = FileTransferFragment::class.java.getDeclaredMethod("reportProgress", Int::class.java, Long::class.java, Long::class.java)
        method.isAccessible = true
        method.invoke(FileTransferFragment(), 50, 1024L, 2048L)
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.progress_message_text).text.toString()
        assertTrue(text, text.contains("/"))
        ProgressDialog.dismissDialog()
    }

    @Test
    fun missingPermissionShowsErrorLayoutWithGrant() {
        val vm = TestVm()
        vm.storageAccess(false)
        val activity = vm.activity()
        val fragment = DeviceFilesFragment.FACTORY.newInstance(enabledFileSuffixes = arrayOf("apk"))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        val grant = fragment.binding.listContainer.findViewWithText(activity.getString(R.string.grant_permission))
        assertTrue(grant != null)
    }

    @Test
    fun listFiltersBySuffixAndSortsParentFirstThenByName() {
        val vm = TestVm()
        vm.storageAccess(true)
        val dir = File(Environment.getExternalStorageDirectory(), "mix").apply { mkdirs() }
        File(dir, "b.apk").writeText("1"); File(dir, "A.txt").writeText("2"); File(dir, "c").mkdirs()
        val activity = vm.activity()
        val fragment = DeviceFilesFragment.FACTORY.newInstance(enabledFileSuffixes = arrayOf("apk"))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        fragment.loadDirectory(dir.path)
        idle()
        val items = (fragment.binding.fileList.adapter as com.galtator.openapp.ui.adapters.FilesAdapter).items
        assertEquals(listOf("..", "A.txt", "b.apk", "c"), items.map { it.name })
        assertEquals(listOf(false, true, false, false), items.map { it.isDisabled })
    }
}

private fun View.findViewWithText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is android.view.ViewGroup) for (i in 0 until childCount) getChildAt(i).findViewWithText(text)?.let { return it }
    return null
}

private fun FilesFragment.adapterItem(name: String): FileInfoItem =
    (binding.fileList.adapter as com.galtator.openapp.ui.adapters.FilesAdapter).items.first { it.name == name }

private fun FileTransferFragment.listener(): FilesFragment.Listener {
    val field = FileTransferFragment::class.java.getDeclaredField("fileSelectListener")
    field.isAccessible = true
    return field.get(this) as FilesFragment.Listener
}
