package com.galtator.openapp.ui.fragments

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.galtator.core.ServiceStub
import com.galtator.core.VmEngineController
import com.galtator.core.VmInstance
import com.galtator.core.VmService
import com.galtator.env.EnvPaths
import com.galtator.model.Result
import com.galtator.openapp.R
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.ktx.VM_INDEX
import com.galtator.sdk.AppContext2
import com.galtator.sdk.VmClient
import com.galtator.sdk.VmosProviderClient
import org.robolectric.Robolectric
import java.lang.reflect.Proxy

/**
 * The engine of one VM for the screen tests: the real VmService behind the real binder stub and
 * VmClient, registered as the foreground client. Only the native VM instance is replaced: it
 * records the shell commands and apk installs it is given and answers them as done.
 */
class TestVm {
    val app: Application = ApplicationProvider.getApplicationContext()
    val commands = ArrayList<String>()
    val installed = ArrayList<String>()
    var installSucceeds = true
    val service: VmService

    init {
        AppContext.init(app)
        AppContext2.init(app)
        // Environment.isExternalStorageManager looks the caller's package up by uid.
        org.robolectric.Shadows.shadowOf(app.packageManager).setPackagesForUid(app.applicationInfo.uid, app.packageName)
        service = VmService(VM_INDEX)
        VmosProviderClient.getInstance().clientsByVm.put(VM_INDEX, VmClient(VM_INDEX, ServiceStub(service)))
    }

    /** Puts the recording VM instance in place (a started VM). */
    fun start(): TestVm {
        val instance = Proxy.newProxyInstance(VmInstance::class.java.classLoader, arrayOf(VmInstance::class.java)) { _, method, args ->
            when (method.name) {
                "executeCommand" -> { commands.add(args[0] as String); Result.succeed() }
                "installApk", "installXapk" -> { installed.add(args[1] as String); installSucceeds }
                "getProcessIds" -> IntArray(0)
                else -> null
            }
        } as VmInstance
        service.controller = VmEngineController(VM_INDEX).apply { engine = instance }
        return this
    }

    /** All-files access (MANAGE_EXTERNAL_STORAGE) granted or not. */
    fun storageAccess(granted: Boolean) {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().path)
        val appOps = app.getSystemService(android.app.AppOpsManager::class.java)
        org.robolectric.Shadows.shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName,
            if (granted) android.app.AppOpsManager.MODE_ALLOWED else android.app.AppOpsManager.MODE_ERRORED)
    }

    /** The VM's disk on the host. */
    val root get() = EnvPaths.getRootDir(VM_INDEX)

    fun activity(): FragmentActivity {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }
}
