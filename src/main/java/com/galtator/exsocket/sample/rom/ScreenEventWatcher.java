/*
 * Watches two sources and reports both through one ScreenEventListener. register attaches one
 * observer to a Settings.Global key for back-key events and another to the external images
 * MediaStore for screenshots; unregister detaches both. The screenshot observer reads only the
 * newest image row and reports it when it was added within the last 10 seconds, its path looks
 * like a screenshot, and it differs from the last path reported. The listener is checked for null
 * on each event, so it may be set before or after register. Both observers build a Handler when
 * the watcher is constructed, so the constructing thread must have a Looper.
 */
package com.galtator.exsocket.sample.rom;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;

import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.utils.Logger;

import java.util.regex.Pattern;

/**
 * 监听screen_capture、back_key_event 事件.
 */

public class ScreenEventWatcher {

    public static final String SCREEN_CAPTURE_EVENT = "screen_capture";
    public static final String BACK_KEY_EVENT = "back_key_event";

    public Context context;
    public ScreenEventListener listener;

    public ScreenEventWatcher(Context context) {
        this.context = context;
    }

    public void setListener(ScreenEventListener listener) {
        this.listener = listener;
    }

    public ScreenEventListener getListener() {
        return listener;
    }

    public void register() {
        // Passing true also delivers changes for URIs below the watched one.
        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(BACK_KEY_EVENT), true,
                mBackKeyObserver);

        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true
                , mScreenshotObserver);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(mScreenshotObserver);
        context.getContentResolver().unregisterContentObserver(mBackKeyObserver);
    }


    public final ContentObserver mScreenshotObserver = new ContentObserver(new Handler()) {

        // Pattern.matches tests the whole path, which is why the expression starts and ends with
        // .*; matching is case-sensitive, so only the spellings listed here are recognised.
        private final String pattern = ".*(screenshot|screen_shot|screen-shot|screen shot|screencapture|screen_capture|screen-capture|" +
                "screen capture|screencap|screen_cap|screen-cap|screen cap|Screenshots|Screenshot).*";
        private String lastPath;
        private final String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};

        @Override
        public void onChange(boolean selfChange) {
            String path = "";
            long dateTaken = 0;
            // Sorted newest first, and only the first row is read below, so each change considers
            // just the most recently added image.
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                int pathindex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                int dateTakenindex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
                path = cursor.getString(pathindex);
                dateTaken = cursor.getLong(dateTakenindex);
                // date_added may be in seconds; bring it to milliseconds
                if (String.valueOf(dateTaken).length() != String.valueOf(System.currentTimeMillis()).length()) {
                    dateTaken = dateTaken * 1000;
                }
                // The 10-second window keeps older images that change for other reasons from being
                // reported as new screenshots.
                if (System.currentTimeMillis() - dateTaken < 10 * 1000 && Pattern.matches(pattern, path)) {
                    // Remembering the last reported path means repeated onChange calls that still
                    // see the same newest row report it only once.
                    if (lastPath == null || !path.equals(lastPath)) {
                        lastPath   = path;
                        if (ExConfig.DEBUG) {
                            Logger.info("exvmosR", "mScreenCaptureObserver onChange() path " + path);
                        }
                        if (listener != null) {
                            listener.onEvent(SCREEN_CAPTURE_EVENT, path);
                        }
                    }
                }
            }
            // Reached whether or not a row was found; the early return above runs only when there
            // is no cursor to close.
            cursor.close();
        }

    };

    public final ContentObserver mBackKeyObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Defaults to 1 when the key is absent; the int is passed to the listener boxed as an
            // Integer.
            int value = Settings.Global.getInt(context.getContentResolver(),
                    BACK_KEY_EVENT, 1);
            if (ExConfig.DEBUG) {
                Logger.info("exvmosR", "mBackKeyObserver onChange() value " + value);
            }
            if (listener != null) {
                listener.onEvent(BACK_KEY_EVENT, value);
            }
        }
    };

    /**
     * The value is the image path String for a screen capture event and an Integer for a back key
     * event.
     */
    public interface ScreenEventListener {
        void onEvent(String name, Object value);
    }
}
