/*
 * Plugin kinds passed to VmosManager's install and check calls, each with a display label.
 */
package com.galtator.sdk;

public enum HookType {
    ROOT("ROOT"),
    XPOSED("Xposed"),
    ED_XPOSED("EdXposed"),
    GOOGLE_SERVICE("Google Service"),
    UNDEFINED("Undefined");

    public final String label;

    HookType(String label) {
        this.label = label;
    }
}
