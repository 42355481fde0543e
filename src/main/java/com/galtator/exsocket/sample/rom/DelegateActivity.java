/*
 * Activity with no UI that is launched under one of several component class names. onCreate reads
 * the class name of the component that launched it and compares it against the constants. An exact
 * match on one of five names, or a prefix match for custom names, picks one action string, and a
 * service in this app's own package is started with that action. The activity finishes right
 * after, whether or not any name matched.
 */
package com.galtator.exsocket.sample.rom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Forwards launches of the rom entry activities to the service as actions.
 */

public class DelegateActivity extends Activity {

    public static final String TOOL_ACTIVITY = "com.galtator.romex.Tool";
    public static final String TUTORIAL_ACTIVITY = "com.galtator.romex.Tutorial";
    public static final String IMPORT_ACTIVITY = "com.galtator.romex.Import";
    public static final String FILE_TRANS_ACTIVITY = "com.galtator.romex.FileTrans";
    public static final String VM_SETTING_ACTIVITY = "com.galtator.romex.VMSetting";
    public static final String CUSTOM_ACTIVITY = "com.galtator.romex.Custom";

    /**
     * setPackage keeps the action intent inside this app, so only a service here can receive it.
     * The class_name extra is added only when a name is given; only the custom case passes one.
     */
    public final void sendAction(String action, String name) {
        Intent intent = new Intent();
        if (name != null) {
            intent.putExtra("class_name", name);
        }
        intent.setAction(action);
        intent.setPackage(getPackageName());
        startService(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getComponent().getClassName();
        if (TOOL_ACTIVITY.equals(name)) {
            sendAction("com.galtator.exsocket.rom.TOOL_WIDGET_CLICK", null);
        } else if (TUTORIAL_ACTIVITY.equals(name)) {
            sendAction("com.galtator.exsocket.rom.TUTORIAL_CLICK", null);
        } else if (FILE_TRANS_ACTIVITY.equals(name)) {
            sendAction("com.galtator.exsocket.rom.FILE_TRANS_CLICK", null);
        } else if (VM_SETTING_ACTIVITY.equals(name)) {
            sendAction("com.galtator.exsocket.rom.VMSETTING_CLICK", null);
        } else if (IMPORT_ACTIVITY.equals(name)) {
            sendAction("com.galtator.exsocket.rom.IMPORT_CLICK", null);
        } else if (name.startsWith(CUSTOM_ACTIVITY)) {
            sendAction("com.galtator.exsocket.rom.CUSTOM_CLICK", name);
        }
        // Reached on every path, including when no name matched, so the activity never stays on
        // screen.
        finish();
    }

}
