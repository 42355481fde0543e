package com.galtator.openapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.activities.AboutActivity;
import com.galtator.openapp.ui.activities.BrowserActivity;
import com.galtator.openapp.ui.dialog.AlertDialogKit;
import com.galtator.openapp.ui.dialog.LoadingDialog;
import com.galtator.openapp.ui.dialog.ProgressDialog;
import com.galtator.openapp.ui.view.ProgressViewKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The browser, About and the dialog kits, through the real activities and kits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UiJobsTest {

    @Test
    public void browserLoadsUrlShowsProgressAndTitleAndBackWalksHistory() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BrowserActivity.class)
                .putExtra("url", "https://example.org/page");
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        BrowserActivity activity = controller.get();
        WebView webView = activity.binding.webView;
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://example.org/page", shadow.getLastLoadedUrl());

        webView.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, activity.binding.progressIndicator.getVisibility());
        assertEquals(40, activity.binding.progressIndicator.getProgress());
        webView.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.binding.progressIndicator.getVisibility());
        webView.getWebChromeClient().onReceivedTitle(webView, "Example page");
        assertEquals("Example page", activity.binding.toolbar.getTitleWidget().getText().toString());

        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(versionName, activity.binding.versionText.getText().toString());
    }

    @Test
    public void dialogKitsShowAndDismiss() {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // AlertDialogKit: the positive button runs its listener, the negative one closes by itself.
        AlertDialogKit alert = new AlertDialogKit.Builder(host)
                .setTitle("Power off")
                .setMessage("Stop the VM?")
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .create();
        alert.show();
        assertTrue(alert.isShowing());
        assertEquals("Stop the VM?", alert.getMessageView().getText().toString());
        alert.findViewById(AppResources.IdRes.positiveButton).performClick();
        assertFalse(alert.isShowing());
        AlertDialogKit second = new AlertDialogKit.Builder(host).setMessage("m").create();
        second.show();
        second.findViewById(AppResources.IdRes.negativeButton).performClick();
        assertFalse(second.isShowing());

        // LoadingDialog: one dialog holding the message until dismissDialog.
        LoadingDialog.INSTANCE.show(host, "Stopping", false, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TextView loadingText = loading.findViewById(AppResources.IdRes.state_message);
        assertEquals("Stopping", loadingText.getText().toString());
        int overlay = ((android.graphics.drawable.ColorDrawable) ((View) loadingText.getParent()).getBackground()).getColor();
        assertNotEquals(overlay | 0xFF000000, loadingText.getCurrentTextColor() | 0xFF000000);
        LoadingDialog.INSTANCE.dismissDialog();
        assertFalse(loading.isShowing());

        // ProgressDialog: progress and "N%" text follow showProgress.
        ProgressDialog.INSTANCE.showProgressDialog(host, "Copying", 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ProgressDialog.INSTANCE.showProgress(45, 0L);
        ProgressViewKit progressView = progress.findViewById(AppResources.IdRes.progress_view);
        TextView progressText = progress.findViewById(AppResources.IdRes.progress_message_text);
        assertEquals(45, progressView.getProgress());
        assertEquals("45%", progressText.getText().toString());
        ProgressDialog.INSTANCE.dismissDialog();
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
    }
}
