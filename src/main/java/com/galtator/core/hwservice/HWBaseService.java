/*
 * Runs a started, unbound foreground service whose concrete class name, HWService followed by an
 * index, picks the notification id and the native launch call. onCreate registers an app-internal
 * receiver for ACTION_SYSTEM_EXIT that passes the own uid to NativeUtil.killuid and then exits the
 * process. onStartCommand promotes the service to the foreground and, only on its first call for
 * an instance, reads launch extras from the intent and hands them to NativeUtil. onDestroy calls
 * NativeUtil.killSelf before the framework teardown.
 */
package com.galtator.core.hwservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galtator.annotation.Nullable;
import com.galtator.core.utils.NativeUtil;

public class HWBaseService extends Service {
    public static final String ACTION_SYSTEM_EXIT = "com.galtator.vmos51.system_exit";
    public static final String SERVICE_TAG = "SHENG_myservice";
    /**
     * Cleared after the first onStartCommand, so the native launch runs at most once per service
     * instance even when the system delivers several start commands.
     */
    public boolean isFirstStart = true;
    public MyReceiver exitReceiver;

    static {
        // Both libraries load during class initialization, before any lifecycle method of this
        // service runs.
        System.loadLibrary("native-lib");
        System.loadLibrary("native-activity");
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void startForegroundNotification(int notificationId) {
        try {
            HwServiceInitializer.prepare();
            String channelId = getPackageName();
            // The channel id is the package name, and the builder below uses the same id so the
            // notification is posted on this channel; IMPORTANCE_NONE keeps the channel silent.
            NotificationChannel channel = NotificationChannelFactory.create(channelId, "My Background Service", NotificationManager.IMPORTANCE_NONE);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, getPackageName())
                    .setOngoing(true)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle("App is running in background " + getClass().getSimpleName().replace("HWService", ""))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            startForeground(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public IBinder onBind(@Nullable Intent intent) {
        // Binding is refused; the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        exitReceiver = new MyReceiver();
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        ContextCompat.registerReceiver(this, exitReceiver, new IntentFilter(ACTION_SYSTEM_EXIT),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        NativeUtil.killSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        String simpleName = getClass().getSimpleName();
        // Throws NumberFormatException unless the simple name is HWService plus digits. Example:
        // HWService3 gives i = 3 and notificationId = 10003.
        int i = Integer.parseInt(simpleName.replace("HWService", ""));
        int notificationId = 10000 + i;
        Log.d("lchhws", simpleName + " hw service index " + i + " no:" + notificationId);
        // Notification channels exist only from API 26, so older devices get a bare Notification
        // passed straight to startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification(notificationId);
        } else {
            Notification notification = new Notification();
            startForeground(notificationId, notification);
        }
        if (isFirstStart) {
            // The string extras are null when absent, engine defaults to 0 and is64bit defaults to
            // true.
            String dataDir = intent.getStringExtra("dataDir");
            String rootDir = intent.getStringExtra("romRootDir");
            int engine = intent.getIntExtra("engine", 0);
            boolean is64 = intent.getBooleanExtra("is64bit", true);
            // Only engine 5 and 7 start a native launch; any other value, including the default 0,
            // launches nothing but still clears isFirstStart below.
            if (engine == 5) {
                NativeUtil.startzygote_d(i, dataDir, rootDir);
            } else if (engine == 7) {
                if (is64) {
                    int isZygote64 = intent.getIntExtra("isZygote64", 0);
                    NativeUtil.startzygote_d_64_32(i, dataDir, rootDir, isZygote64);
                } else {
                    NativeUtil.startzygote_d_71_32(i, dataDir, rootDir, 0);
                }
            }
            isFirstStart = false;
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start request arrives.
        return START_NOT_STICKY;
    }


    public static final class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@Nullable Context context, @Nullable Intent intent) {
            // The uid is passed to NativeUtil.killuid, and System.exit(0) then ends this process
            // even if that call returns.
            int uid = Process.myUid();
            NativeUtil.killuid(uid);
            System.exit(0);
        }
    }
}
