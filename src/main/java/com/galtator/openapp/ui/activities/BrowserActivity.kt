/*
 * Opens the page named by the "url" intent extra in a WebView that fills this activity. JavaScript
 * and DOM storage are on, while file access and extra windows are off. A WebChromeClient mirrors
 * load progress into the progress bar and page titles into the toolbar. The back key steps through
 * WebView history before it leaves the activity.
 */
package com.galtator.openapp.ui.activities

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galtator.openapp.databinding.ActivityBrowserBinding
import java.nio.charset.StandardCharsets

class BrowserActivity : BaseCompatActivity<ActivityBrowserBinding>() {
    class BrowserWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView?, url: String?) {
        }

        // Keep every navigation inside this WebView
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }
    }

    /**
     * Back walks the WebView's own history first; only when there is no earlier page does the
     * activity handle it and close.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPostCreated() {
        // The intent must carry a "url" string extra; without it the !! throws
        // NullPointerException and the activity fails to start.
        val url = intent.getStringExtra("url")!!

        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            blockNetworkImage = false
            useWideViewPort = true
            loadWithOverviewMode = true
            setSavePassword(false)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setSupportZoom(false)
            builtInZoomControls = true
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
            allowFileAccess = false
            setSupportMultipleWindows(false)
            javaScriptCanOpenWindowsAutomatically = false
            loadsImagesAutomatically = true
            defaultTextEncodingName = StandardCharsets.UTF_8.name()
        }
        binding.webView.loadUrl(url)
        binding.webView.webViewClient = BrowserWebViewClient()
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress runs from 0 to 100 and the bar hides only at exactly 100; for example,
                // 99 keeps it visible and filled to 99.
                binding.progressIndicator.visibility = if (newProgress == 100) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                binding.progressIndicator.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // A null title is handed to the toolbar unchanged.
                binding.toolbar.setTitle(title)
            }
        }
    }

    override fun createBinding(inflater: LayoutInflater): ActivityBrowserBinding {
        return ActivityBrowserBinding.inflate(inflater)
    }
}
