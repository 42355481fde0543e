package com.galtator.exsocket.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the guest's ringer mode and reports mute changes: muted is any ringer mode other than
 * normal. Only a change from the last reported state is reported.
 */
public class StatusMonitor {
    public interface StatusListener {
        void onMuteChange(boolean mute);
    }

    private final Context context;
    private StatusListener listener;
    private Boolean lastMute;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            check();
        }
    };

    public StatusMonitor(Context context) {
        this.context = context;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void start() {
        lastMute = isMute();
        context.registerReceiver(receiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
    }

    public void stop() {
        context.unregisterReceiver(receiver);
    }

    public boolean isMute() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    final void check() {
        boolean mute = isMute();
        if (lastMute != null && lastMute == mute) {
            return;
        }
        lastMute = mute;
        if (listener != null) {
            listener.onMuteChange(mute);
        }
    }
}
