/*
 * Builds the activation screen: a tab pager with a split-screen page and a permission page, plus
 * an optional agreement line under it. The view model comes from the host activity, so it is
 * shared with other fragments of that activity, and it is asked to refresh on every resume. On
 * view creation, top padding is set from the system bar insets, and the pages are ordered by SDK
 * level before the adapter and tabs are attached. The agreement text then loads in a coroutine:
 * the article URL is fetched off the main thread and the text is shown or hidden on the main
 * thread.
 */
package com.galtator.openapp.ui.fragments

import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.galtator.openapp.R
import com.galtator.openapp.databinding.FragmentVmActivationBinding
import com.galtator.openapp.ktx.openUrl
import com.galtator.openapp.ui.view.viewpager.SimpleFragmentPageAdapter
import com.galtator.openapp.viewmodel.VmActivationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VmActivationFragment : BaseCompatFragment<FragmentVmActivationBinding>() {

    private val viewModel by activityViewModels<VmActivationViewModel>()

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = FragmentVmActivationBinding.inflate(inflater)

    /**
     * This runs on every return to the foreground, not only the first time, so refreshStates must
     * tolerate repeated calls.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refreshStates()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Only the top padding changes. The insets are returned unconsumed, so child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(
                top = statusBarInsets.top,
            )
            return@setOnApplyWindowInsetsListener insets
        }

        // On Android 14 and later the permission page comes first
        val fragments = listOf(
            R.string.activation_mode_split_screen to VmActivationSplitScreenFragment(),
            R.string.activation_mode_permission to VmActivationAndroidUFragment(),
        ).sortedBy {
            // Below Android 14 every key is 0, and because sortedBy is stable the declared order
            // stays, with split screen first. On 14 and later the permission page gets -1 and
            // sorts ahead of the other page's 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return@sortedBy 0
            }
            if (it.second is VmActivationAndroidUFragment) {
                return@sortedBy -1
            }
            return@sortedBy 0
        }

        val pages = fragments.map { it.second }
        val titles = fragments.map { getText(it.first) }

        binding.viewPager.adapter = SimpleFragmentPageAdapter(childFragmentManager, pages, titles)
        // With the limit equal to the page count (2 here), every page stays alive while the user
        // swipes between tabs.
        binding.viewPager.offscreenPageLimit = pages.size
        // The tabs are filled from the adapter, whose titles were mapped in the same sorted order
        // as the pages.
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        loadAgreementText()
    }

    /**
     * Fetches the article URL on the IO dispatcher. A null or empty URL hides the agreement text.
     * Otherwise the text becomes the hint followed by the article title, coloured and clickable.
     */
    private fun loadAgreementText() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val articleUrl = viewModel.fetchPhantomProcsArticleUrl()

                if (articleUrl.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) { binding.agreementText.isVisible = false }
                    return@launch
                }

                withContext(Dispatchers.Main) {
                    val start = resources.getText(R.string.agree_hint)
                    val articleTitle = resources.getText(R.string.pp_repair_title)

                    val sb = SpannableStringBuilder(start)
                    // The title span starts where the hint ends. For example, a 10-character hint
                    // and a 5-character title give spans over 10 until 15.
                    var articleTitleStartIndex = sb.length
                    sb.append(articleTitle)
                    sb.setSpan(
                        ForegroundColorSpan(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.link_color,
                                null,
                            )
                        ),
                        articleTitleStartIndex,
                        sb.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    // This span covers the same range as the colour span. EXCLUSIVE_EXCLUSIVE
                    // keeps text inserted at either edge outside both spans.
                    sb.setSpan(
                        AgreePhantomProcsSpan(articleUrl),
                        articleTitleStartIndex,
                        sb.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )

                    binding.agreementText.text = sb
                    binding.agreementText.isVisible = true
                    // Without LinkMovementMethod the TextView does not deliver taps to the
                    // ClickableSpan.
                    binding.agreementText.movementMethod = LinkMovementMethod.getInstance()
                }
            } catch (ex: Exception) {
                // Any failure, including one from the URL fetch, is only printed, and the
                // agreement text keeps whatever visibility it had.
                ex.printStackTrace()
            }
        }
    }

    /**
     * Holds the fetched URL and opens it through the openUrl extension on the tapped view's
     * context.
     */
    private class AgreePhantomProcsSpan(private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            widget.context.openUrl(url)
        }
    }
}
