/*
 * Wraps the NotificationChannel constructor, building a channel from id, name and importance.
 */
package com.galtator.core.hwservice;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel create(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
