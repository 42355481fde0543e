package com.galtator.model;

import android.content.ComponentName;

/**
 * One guest task as VmClient.getRunningTasks parses it from the engine's JSON reply.
 */
public class RunningTaskInfo {
    public ComponentName topActivity;

    @Override
    public String toString() {
        return "RunningTaskInfo{" +
                "topActivity=" + topActivity +
                '}';
    }
}
