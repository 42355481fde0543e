/*
 * A FileCopyUtil.TimeoutTask with the given timeout that passes the completion message to a
 * ResultListener. The callback id is not used, and the VmController is only stored.
 */
package com.galtator.sdk;

import com.galtator.sdk.listeners.ResultListener;
import com.galtator.utils.FileCopyUtil;

public class TimeoutCallback extends FileCopyUtil.TimeoutTask {
    public final VmController outer;
    public final ResultListener listener;

    public TimeoutCallback(VmController outer, long timeout, ResultListener listener) {
        super(timeout);
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public void onComplete(int callbackId, String msg) {
        listener.onResult(msg);
    }

}
