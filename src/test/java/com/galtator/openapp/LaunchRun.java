package com.galtator.openapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.galtator.openapp.backend.LocalBackend;
import com.galtator.openapp.ui.fragments.ShadowVmStorage;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The run command (see README): starts the app in its host the way the device would. Robolectric
 * creates MainApplication, the launcher activity named by the manifest is started, and the app walks
 * on to MainActivity; each tab of the bottom navigation is shown and written as a PNG to
 * target/screenshots. Not a unit test: surefire runs it only when asked with -Dtest=LaunchRun.
 * The host's storage service answers for the assistant dashboard as a device's does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVmStorage.Manager.class, ShadowVmStorage.Stats.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRun {

    @Test
    public void launch() throws Exception {
        LocalBackend backend = LocalBackend.start(BuildConfig.BASE_URL);
        try {
            Context context = ApplicationProvider.getApplicationContext();
            // As on a device, unbindService does not call onServiceDisconnected.
            shadowOf((android.app.Application) context).setUnbindServiceCallsOnServiceDisconnected(false);
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcherClass =
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            Class<? extends Activity> nextClass =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity main = Robolectric.buildActivity(nextClass, next).setup().get();
            idle();
            File out = new File("target/screenshots");
            out.mkdirs();
            BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
            Menu menu = navigation.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                navigation.setSelectedItemId(menu.getItem(i).getItemId());
                idle();
                String name = main.getResources().getResourceEntryName(menu.getItem(i).getItemId());
                write(main.getWindow().getDecorView(), new File(out, name + ".png"));
                System.out.println("screenshot " + new File(out, name + ".png").getAbsolutePath());
            }
        } finally {
            backend.stop();
        }
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void write(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
