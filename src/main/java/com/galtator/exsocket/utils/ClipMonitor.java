package com.galtator.exsocket.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;

/**
 * Reports text copied in the guest. Text the engine pushes in through copyText is not reported
 * back, so a host copy does not bounce.
 */
public class ClipMonitor implements ClipboardManager.OnPrimaryClipChangedListener {
    public interface ClipListener {
        void onClipChange(String content);
    }

    private final Context context;
    private final Handler handler;
    private ClipListener listener;
    private String lastText;

    public ClipMonitor(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setListener(ClipListener listener) {
        this.listener = listener;
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                clipboard().addPrimaryClipChangedListener(ClipMonitor.this);
            }
        });
    }

    public void stop() {
        clipboard().removePrimaryClipChangedListener(this);
    }

    public void copyText(final String text) {
        lastText = text;
        clipboard().setPrimaryClip(ClipData.newPlainText("rom", text));
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboard().getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString();
        if (text.equals(lastText)) {
            return;
        }
        lastText = text;
        if (listener != null) {
            listener.onClipChange(text);
        }
    }
}
