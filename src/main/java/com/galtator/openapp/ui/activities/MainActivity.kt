/*
 * Hosts the main screen: a ViewPager of fragments kept in step with a bottom navigation bar
 * through a list of menu ids whose order matches the pages. On creation it registers a service
 * interface class and a VM event listener with VmosManager, asks for notification permission, and
 * picks the start page. It also starts an update check whose result comes back through
 * AppSettingsViewModel LiveData and appears as a dialog. The listener is removed again in
 * onDestroy. Leaving the app puts a VM page into picture-in-picture, and the bottom bar is hidden
 * while that mode lasts.
 */
package com.galtator.openapp.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import com.hjq.permissions.XXPermissions
import com.galtator.event.VMOSEvent
import com.galtator.logger.Logger
import com.galtator.openapp.AppResources
import com.galtator.openapp.databinding.ActivityMainBinding
import com.galtator.openapp.ktx.formatDate
import com.galtator.openapp.response.NewVersionData
import com.galtator.openapp.service.ServiceLifecycleAdapter
import com.galtator.openapp.ui.dialog.AlertDialogKit
import com.galtator.openapp.ui.fragments.AssistantFlowFragment
import com.galtator.openapp.ui.fragments.SettingsFragment
import com.galtator.openapp.ui.fragments.VmActivationFragment
import com.galtator.openapp.ui.fragments.VmFragment
import com.galtator.openapp.ui.view.viewpager.FragmentPageLifecycleListener
import com.galtator.openapp.ui.view.viewpager.SimpleFragmentPageAdapter
import com.galtator.openapp.viewmodel.AppSettingsViewModel
import com.galtator.sdk.VmosManager
import com.galtator.sdk.listeners.VmEventListener
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity<ActivityMainBinding>() {
    /**
     * Scoped to this activity and created lazily on first access.
     */
    private val settingsViewModel by viewModels<AppSettingsViewModel>()

    override fun createBinding(inflater: LayoutInflater): ActivityMainBinding {
        return ActivityMainBinding.inflate(inflater)
    }

    /**
     * Builds the dialog message from up to three parts: a coloured version-name line when
     * versionName is non-empty, a coloured release-date line when releaseDate is positive, then a
     * blank line and the changelog parsed as HTML. A null newVersion shows nothing, and any
     * exception while building or showing the dialog is caught and printed.
     */
    private fun showUpdateDialog(newVersion: NewVersionData?) {
        runCatching {
            newVersion ?: return@runCatching
            val spannableStringBuilder = SpannableStringBuilder()
            if (!newVersion.versionName.isNullOrEmpty()) {
                spannableStringBuilder.append(
                    getString(
                        AppResources.StringIds.new_version_name,
                        newVersion.versionName
                    ),
                    ForegroundColorSpan(
                        ResourcesCompat.getColor(
                            resources,
                            AppResources.ColorRes.version_name_color,
                            null
                        )
                    ),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                ).append("\n")
            }
            if (newVersion.releaseDate > 0) {
                spannableStringBuilder.append(
                    getString(
                        AppResources.StringIds.new_version_release_date,
                        newVersion.releaseDate.formatDate()
                    ),
                    ForegroundColorSpan(
                        ResourcesCompat.getColor(
                            resources,
                            AppResources.ColorRes.release_date_color,
                            null
                        )
                    ),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                ).append("\n")
            }
            spannableStringBuilder.append("\n")
                .append(Html.fromHtml(newVersion.changelog))
            // Cancel only closes the dialog; Update passes the same newVersion on to
            // onUpdateConfirmed.
            AlertDialogKit.Builder(this)
                .setTitleRes(AppResources.StringIds.new_version_title)
                .setMessage(spannableStringBuilder)
                .setNegativeButtonRes(AppResources.StringIds.cancel, null)
                .setPositiveButtonRes(AppResources.StringIds.update) { dialog, which ->
                    onUpdateConfirmed(newVersion, this, dialog, which)
                }
                .create().show()
        }.onFailure(Throwable::printStackTrace)
    }

    // Keep the app running in the background instead of closing it
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Passing true moves the task back even when this activity is not the task's root, so Back
        // never destroys it.
        moveTaskToBack(true)
    }

    /**
     * Kept in a field so the same instance that addCallback registers in onPostCreated can be
     * given to removeCallback in onDestroy.
     */
    private val vmEventListener = VmEventListener { id, type, state, extras ->
        onVmEvent(id, type, state, extras)
    }

    override fun onDestroy() {
        super.onDestroy()
        VmosManager.getInstance().removeCallback(vmEventListener)
    }

    /**
     * Runs when the user leaves the app, for example with Home. If the fragment that
     * adapter.getItem returns for the current page is a VmFragment, it is asked to enter
     * picture-in-picture. Only FragmentStatePagerAdapter adapters are checked, and errors are
     * printed rather than thrown.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        runCatching {
            val viewPager = binding.viewPager
            val adapter = viewPager.adapter

            if (adapter is FragmentStatePagerAdapter) {
                val vmFragment = adapter.getItem(viewPager.currentItem)
                if (vmFragment is VmFragment) {
                    vmFragment.enterPictureInPicture()
                }
            }

        }.onFailure {
            it.printStackTrace()
        }
    }

    override fun onPostCreated() {
        VmosManager.getInstance()
            .setInterfaceClass(ServiceLifecycleAdapter::class.java)

        // Permission is requested only when not yet granted; the null callback means the outcome
        // is ignored here.
        if (!XXPermissions.isGranted(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            XXPermissions.with(
                this
            )
                .permission(
                    Manifest.permission.POST_NOTIFICATIONS
                )
                .request(null)
        }

        // mutableMapOf keeps insertion order, so ids[i] and fragments[i] describe the same page.
        // The order is assistant flow, VM, activation (API 30 and up only), then settings. For
        // example, settings is index 2 below API 30 and index 3 otherwise.
        val fragmentWithIdMap = mutableMapOf<Int, Fragment>(
            AppResources.IdRes.nav_assistant_flow to AssistantFlowFragment(),
            AppResources.IdRes.nav_vm to VmFragment()
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            fragmentWithIdMap[AppResources.IdRes.nav_vm_activation] = VmActivationFragment()
        }
        fragmentWithIdMap[AppResources.IdRes.nav_settings] = SettingsFragment()

        val ids = fragmentWithIdMap.keys.toList()
        val fragments = fragmentWithIdMap.values.toList()

        with(binding.viewPager) {
            val adapter = SimpleFragmentPageAdapter(supportFragmentManager, fragments)
            this.adapter = adapter
            // Every page is kept alive offscreen, so a fragment is not torn down when the user
            // swipes away from it.
            offscreenPageLimit = fragments.size
            addOnPageChangeListener(object : FragmentPageLifecycleListener(adapter) {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Keeps the bottom bar in step with swipes by mapping the new page position
                    // back to its menu id through ids.
                    binding.bottomNavigation.selectedItemId = ids[position]
                }
            })
        }

        binding.bottomNavigation.setOnItemSelectedListener {
            return@setOnItemSelectedListener onMenuItemSelected(this, ids, it)
        }

        addOnPictureInPictureModeChangedListener {
            return@addOnPictureInPictureModeChangedListener onPictureInPictureChanged(this, it)
        }

        // The VM page is shown first, without animation; the coroutine below may then switch to
        // the activation page.
        binding.viewPager.setCurrentItem(ids.indexOf(AppResources.IdRes.nav_vm), false)
        // The check runs asynchronously, so the VM page can be visible briefly before the switch.
        // The `in ids` test keeps the switch from happening below API 30, where no activation page
        // exists.
        lifecycleScope.launch {
            // When fetchPhantomProcessesUnblockedOnce returns false, the activation page is shown
            // instead.
            if (settingsViewModel.fetchPhantomProcessesUnblockedOnce().not() && AppResources.IdRes.nav_vm_activation in ids)
                binding.viewPager.setCurrentItem(
                    ids.indexOf(AppResources.IdRes.nav_vm_activation),
                    false
                )
        }

        // Values, including null, reach handleNewVersion only while this activity is started, and
        // observation stops when it is destroyed.
        settingsViewModel.getNewVersionLiveData().observe(this) {
            handleNewVersion(this, it)
        }

        settingsViewModel.checkNewVersion()

        // Paired with removeCallback in onDestroy.
        VmosManager.getInstance().addCallback(vmEventListener)
    }

    override fun beforeContentView() {
        window.decorView.apply {
            // Lets the content lay out behind the status bar, keeping the other flags. It runs
            // before setContentView because BaseCompatActivity calls this hook first.
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    companion object {
        /**
         * with(activity) lets the companion reach the private showUpdateDialog on that instance.
         */
        fun handleNewVersion(activity: MainActivity, data: NewVersionData?) = with(activity) {
            showUpdateDialog(data)
        }

        /**
         * Builds one log line with the id, type and state (each as name plus raw number), the
         * calling thread and the extras, but only when logging is enabled. Error states go out at
         * info level and all others at debug.
         */
        fun onVmEvent(id: Int, type: Int, state: Int, extras: Bundle?) {
            if (Logger.isEnabled()) {
                val stringBuilder = StringBuilder()
                stringBuilder.append("handleVmEvent------>id = ").append(id)
                    .append(" : type = ").append(VMOSEvent.valueToString(type))
                    .append("(").append(type)
                    .append("), thread = ").append(Thread.currentThread().name).append(
                        ", extras = ${
                            VMOSEvent.bundleToPrintString(
                                extras
                            )
                        }"
                    )
                    .append(", state = ").append(VMOSEvent.valueToString(state))
                    .append("(").append(state).append(")")
                val message = stringBuilder.toString()

                if (VMOSEvent.STATE_ERROR == state) {
                    Logger.info(message)
                } else {
                    Logger.debug(message)
                }
            }
        }

        /**
         * Turns a menu id into a page index through ids; returning true lets the bar mark the item
         * as selected.
         */
        fun onMenuItemSelected(activity: MainActivity, ids: List<Int>, menuItem: MenuItem): Boolean {
            activity.binding.viewPager.currentItem = ids.indexOf(menuItem.itemId)
            return true
        }

        fun onPictureInPictureChanged(activity: MainActivity, info: PictureInPictureModeChangedInfo) {
            // The bottom bar is hidden while in picture-in-picture and shown again when the mode
            // ends.
            activity.binding.bottomNavigation.isVisible = !info.isInPictureInPictureMode
        }


        /**
         * Opens routeUri with an ACTION_VIEW intent when it is non-empty. A failure to start it,
         * such as no app handling the URI, is printed and not rethrown.
         */
        fun onUpdateConfirmed(newVersion: NewVersionData, activity: MainActivity, dialog: DialogInterface, which: Int) {
            runCatching {
                if (!newVersion.routeUri.isNullOrEmpty()) {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW).setData(
                            Uri.parse(
                                newVersion.routeUri
                            )
                        )
                    )
                }
            }.onFailure { it.printStackTrace() }
            // The dialog is dismissed in every case, even when routeUri is empty or the launch
            // failed.
            dialog.dismiss()
        }
    }
}
