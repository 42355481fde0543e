package com.galtator.core;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.galtator.openapp.R;
import com.galtator.openapp.databinding.FragmentVmBinding;
import com.galtator.openapp.ui.activities.MainActivity;
import com.galtator.openapp.ui.fragments.VmFragment;
import com.galtator.openapp.ui.view.viewpager.SimpleFragmentPageAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galtator.sdk.VmosManager;
import org.junit.Test;
import org.robolectric.Robolectric;

/** VM start from MainActivity's VM tab. */
public class VmTabRuntimeTest extends VmRuntimeTest {
    /** The VM tab of the app's main screen starts the installed VM: progress text, then the surface. */
    @Test
    public void vmTabStartsTheInstalledVmThenShowsItsSurface() throws Exception {
        installRom();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_vm);
        ViewPager pager = main.findViewById(R.id.view_pager);
        FragmentVmBinding tab = ((VmFragment) ((SimpleFragmentPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getBinding();
        TextView progress = tab.loadingView.findViewById(R.id.vm_loading_text);
        waitFor("starting", () -> app.getString(R.string.vm_starting).contentEquals(progress.getText()));
        waitFor("surface", () -> tab.surfaceView.getVisibility() == View.VISIBLE);
        waitFor("power on", tab.ivTogglePower::isChecked);
        assertEquals(4, VmosManager.getInstance().getVmStatus(1));
        // The tab's own client (the start released the one made in setUp).
        stop(VmosManager.getInstance().getClient(1));
    }
}
