package com.galtator.exsocket.utils;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.List;

/**
 * Users of the guest. A user id is uid / 100000, as in UserHandle.
 */
public class UserUtils {
    public static final int PER_USER_RANGE = 100000;

    public static List<UserHandle> getUserHandles(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null ? um.getUserProfiles() : null;
    }

    public static int getUserId(UserHandle handle) {
        return handle.getIdentifier();
    }

    public static int getUserId(int uid) {
        return uid / PER_USER_RANGE;
    }

    public static int getCurrentUserId() {
        return getUserId(Process.myUid());
    }
}
