package com.galtator.exsocket.sample.rom;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * Installs one APK: through a PackageInstaller session whose status comes back to
 * RomBroadcastReceiver, or on older systems through the hidden PackageManager.installPackage.
 */
public class InstallGate {

    public void installBySession(Context context, InputStream in, StatusCallback callback) throws IOException {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId;
        PackageInstaller.Session session;
        try {
            sessionId = installer.createSession(params);
            session = installer.openSession(sessionId);
        } catch (IOException | RuntimeException e) {
            in.close();
            throw e;
        }
        try {
            OutputStream out = session.openWrite("base.apk", 0, -1);
            try {
                byte[] buffer = new byte[65536];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
            } finally {
                out.close();
            }
            RomBroadcastReceiver.setHandler(callback);
            Intent intent = new Intent(context, RomBroadcastReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, sessionId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pi.getIntentSender());
        } catch (IOException | RuntimeException e) {
            session.abandon();
            throw e;
        } finally {
            session.close();
            in.close();
        }
    }

    public void installByUri(Context context, Uri uri, IPackageInstallObserver observer) {
        PackageManager pm = context.getPackageManager();
        try {
            Method m = pm.getClass().getMethod("installPackage", Uri.class, IPackageInstallObserver.class,
                    int.class, String.class);
            m.invoke(pm, uri, observer, 2, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
