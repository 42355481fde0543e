/*
 * Process roles that AppContext2.init assigns from the suffix of the process name.
 */
package com.galtator.sdk.context;

public enum AppProcessType {
    MAIN,SERVER,CONTAINER,UNDEFINED
}
