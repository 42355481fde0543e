package com.galtator.core.utils;

import android.content.BroadcastReceiver;

import com.galtator.sdk.AppContext2;

/**
 * Singleton owning the host Wi-Fi state receiver, whose changes reach the guest through
 * NativeUtil.WIFIChanged.
 */
public class WifiManagerUtil {
    public BroadcastReceiver receiver;

    public static class InstanceHolder {
        public static final WifiManagerUtil INSTANCE = new WifiManagerUtil();
    }

    public static WifiManagerUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Safe to call when nothing is registered. Errors from the framework are only logged.
     */
    public void unRegisterReceiver() {
        try {
            if (receiver != null) {
                AppContext2.getContext().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
