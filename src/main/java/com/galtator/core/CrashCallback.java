/*
 * Receives one crash report: an error code, the stack text, the process name and the user id.
 */
package com.galtator.core;

/**
 * 崩溃回调通信类
 */
public abstract class CrashCallback {
    public abstract void reportCrash(String errorCode, String stackTrace, String procName, int userId);
}
