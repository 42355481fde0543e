package com.galtator.exsocket.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per ROM, the view that shows the text a host client configures (EngineData type 20,
 * status 1) and the last text. A text view gets the text on the main thread.
 */
public class ViewManager {
    private final Context context;
    private final Handler engineHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConcurrentHashMap<Integer, View> views = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, String> texts = new ConcurrentHashMap<>();

    public ViewManager(Context context, Handler engineHandler) {
        this.context = context;
        this.engineHandler = engineHandler;
    }

    /**
     * A non-null view replaces the one kept for romId; a null view keeps the earlier one. A null
     * text is stored as "".
     */
    public void updateView(int romId, View view, String text) {
        if (view != null) {
            views.put(romId, view);
        }
        final String shown = text != null ? text : "";
        texts.put(romId, shown);
        final View target = views.get(romId);
        if (target instanceof TextView) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((TextView) target).setText(shown);
                }
            });
        }
    }
}
