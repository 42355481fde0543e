/*
 * Shows a bottom sheet listing installed apps and hands the tapped app to a listener. Once the
 * view exists, the list is fetched from VmInstalledAppViewModel on the IO dispatcher. The code
 * then switches to Main to attach a layout manager and a VmInstalledAppAdapter. The click handler
 * reads appSelectListener at tap time, so the listener can be set before or after the list
 * finishes loading.
 */
package com.galtator.openapp.ui.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtator.openapp.AppResources
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.ui.adapters.VmInstalledAppAdapter
import com.galtator.openapp.ui.model.InstalledInfo
import com.galtator.openapp.viewmodel.AssistantFlowViewModel
import com.galtator.openapp.viewmodel.VmInstalledAppViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VmInstalledAppFragment :
    BaseCompatBottomSheetDialogFragment<com.galtator.openapp.databinding.FragmentVmInstalledAppBinding>() {

    private val vmInstalledAppViewModel: VmInstalledAppViewModel by viewModels()

    private val assistantFlowViewModel: AssistantFlowViewModel by viewModels()

    fun interface AppSelectListener {
        fun onAppSelected(app: InstalledInfo)
    }

    private var appSelectListener: AppSelectListener? = null

    override val isFullPeekHeight: Boolean = false

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): com.galtator.openapp.databinding.FragmentVmInstalledAppBinding {
        return com.galtator.openapp.databinding.FragmentVmInstalledAppBinding.inflate(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getText(AppResources.StringIds.vm_installed_app_title))
        // Runs after super.onViewCreated so that binding is available when the adapter is attached
        // later.
        loadInstalledApps()
    }

    private fun loadInstalledApps() {
        // The fetch runs off the main thread so that reading the app list does not block the UI.
        lifecycleScope.launch(Dispatchers.IO) {
            val apps = vmInstalledAppViewModel.getInstalledApps()
            // The RecyclerView may only be touched on the main thread, so the adapter is built
            // here.
            withContext(Dispatchers.Main) {
                binding.recyclerView.layoutManager = LinearLayoutManager(AppContext.context)
                val adapter = VmInstalledAppAdapter(apps)
                // If getItem returns null for the tapped position, the tap is ignored.
                adapter.setOnItemClickHandler { _, _, position ->
                    val app = adapter.getItem(position) ?: return@setOnItemClickHandler
                    appSelectListener?.onAppSelected(app)
                }
                binding.recyclerView.adapter = adapter
            }
        }
    }

    /**
     * Passing null clears the listener, and later taps then do nothing.
     */
    fun setOnAppSelectListener(listener: AppSelectListener?) {
        appSelectListener = listener
    }
}
