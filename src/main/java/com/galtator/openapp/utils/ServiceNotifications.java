/*
 * Builds an ongoing, silent notification for a service, then either posts it or uses it to put the
 * service in the foreground. showNotification and startForegroundNotification both call
 * buildForegroundNotification. Both use channelId.hashCode() as the notification id, so a later
 * call with the same channel id replaces the earlier notification. On Android O and later,
 * building also registers the channel with vibration and sound turned off.
 */
package com.galtator.openapp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galtator.core.hwservice.NotificationChannelFactory;

public class ServiceNotifications {

    /**
     * Both branches return the same notification. The only difference is that API 26 and later
     * first register the channel the builder refers to.
     */
    public static Notification buildForegroundNotification(Service context, String channelId, String channelName, int iconRes, String title) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    NotificationChannelFactory.create(channelId, channelName, NotificationManagerCompat.IMPORTANCE_DEFAULT);
            // The empty pattern, the null sound and the disabled vibration together make the
            // channel silent.
            channel.setVibrationPattern(new long[0]);
            channel.setSound(null, null);
            channel.enableVibration(false);
            // If a channel with this id already exists, the system keeps that channel's existing
            // sound and vibration settings rather than applying these ones.
            notificationManager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setVibrate(null)
                    .setSound(null)
                    .setSmallIcon(iconRes)
                    .setContentTitle(title)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .build();
            return notification;
        }
        // Below API 26 the channel id is only passed to the builder and no channel is created.
        return new NotificationCompat.Builder(context, channelId)
                .setVibrate(null)
                .setSound(null)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setAutoCancel(false)
                .setOngoing(true)
                .build();
    }

    public static void showNotification(@NonNull Service context, @NonNull String channelId, @NonNull String channelName, int iconRes, @NonNull String title){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id comes from the string's hash, so two different channel ids with equal hashes
        // share one slot. For example, "Aa" and "BB" both hash to 2112, and each would overwrite
        // the other's notification.
        mNotificationManager
                .notify(channelId.hashCode(), buildForegroundNotification(context, channelId, channelName, iconRes, title));
    }

    public static void startForegroundNotification(@NonNull Service context, @NonNull String channelId, @NonNull String channelName, int iconRes, @NonNull String title){

        // Any exception from building the notification or from startForeground is caught and
        // printed, so this method returns normally either way.
        try {
            Log.i("ServiceUtils", "startForeground [" + context + "] "+channelId.hashCode()+" "+channelId+" "+channelName+" "+iconRes+" "+title);
            // The notification id is the same one showNotification uses for this channel id, so
            // later showNotification calls update the foreground notification.
            context.startForeground(channelId.hashCode(), buildForegroundNotification(context, channelId, channelName, iconRes, title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
