/*
 * Reads and writes per-user VM environment, ROM and property data. Reads go through
 * RomInfoProvider; writes serialize objects to JSON with JsonOps and send them with
 * ContentResolver.update to a URI built from a decodeString result, passing the user id as the
 * sole selection argument. Each save returns true only when the update reports more than zero
 * affected rows. getEngineCallback fetches an IBinder through a provider call. Most methods also
 * update two static counters shared by every method here.
 */
package com.galtator.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.guard.strings.DecodeState;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.provider.ProviderUriMatcher;
import com.galtator.provider.RomInfoProvider;
import com.galtator.sdk.AppContext2;
import com.galtator.utils.JsonOps;

public class EnvProviderHelper {
    // Counters driving opaque branch checks; they only steer never-taken trap branches.
    private static int branchState = 0;
    private static int branchCounter = 1;
    // Constants mixed into every character produced by decodeString.
    private static long decodeKey = 5327802632505984807L;
    private static char decodeChar = 0;
    private static int decodeMask = 0;

    /**
     * Returns the object the provider stores under "default_env_info" for this user.
     */
    public static VMOSEnvInfo getEnvInfo(int userId) {
        int counter = branchState + 63;
        branchCounter = counter % 128;
        boolean trap = counter % 2 == 0;
        VMOSEnvInfo envInfo = RomInfoProvider.queryObject(userId, "default_env_info", VMOSEnvInfo.class);
        if (trap) {
            int i2 = 99 / 0;
        }
        return envInfo;
    }

    /**
     * A null envInfo returns false without touching the provider.
     */
    public static boolean saveEnvInfo(int userId, VMOSEnvInfo envInfo) {
        int counter = branchState + 33;
        branchCounter = counter % 128;
        boolean saved = false;
        if (envInfo != null) {
            Context appContext = AppContext2.getContext();
            long uptimeMillis = SystemClock.uptimeMillis();
            long threadTimeMillis = SystemClock.currentThreadTimeMillis();
            Uri uri = ProviderUriMatcher.buildUri(appContext,
                    decodeString(1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1), "",
                    (char) (34004 - (threadTimeMillis < -1L ? -1 : threadTimeMillis == -1L ? 0 : 1)),
                    "", "").intern());
            ContentValues values = new ContentValues();
            String jsonStr = JsonOps.toJson(envInfo);
            values.put("default_env_info", jsonStr);
            // The same JSON goes into both "default_env_info" and "env_info".
            values.put("env_info", jsonStr);
            // The selection string is empty and the user id is the only selection argument, so the
            // provider decides how to match rows.
            int affectedRows = appContext.getContentResolver().update(uri, values, "", new String[]{String.valueOf(userId)});
            if (affectedRows > 0) {
                branchState = (branchCounter + 123) % 128;
                saved = true;
            } else {
                branchCounter = (branchState + 41) % 128;
            }
        }
        return saved;
    }

    /**
     * Returns the provider's ROM info for the user as it stands.
     */
    public static RomInfo getRomInfo(int userId) {
        int counter = branchCounter + 107;
        branchState = counter % 128;
        boolean trap = counter % 2 != 0;
        RomInfo romInfo = RomInfoProvider.getRomInfo(userId);
        if (trap) {
            int i2 = 78 / 0;
        }
        int next = branchState + 33;
        branchCounter = next % 128;
        if (next % 2 == 0) {
            int romId = 33 / 0;
        }
        return romInfo;
    }

    /**
     * A null romInfo returns false without building a URI or calling the provider.
     */
    public static boolean saveRomInfo(int userId, RomInfo romInfo) {
        int counter = branchState + 81;
        branchCounter = counter % 128;
        boolean saved = false;
        if (counter % 2 == 0) {
            throw null;
        }
        if (romInfo == null) {
            return false;
        }
        Context appContext = AppContext2.getContext();
        Uri uri = ProviderUriMatcher.buildUri(appContext,
                decodeString(TextUtils.lastIndexOf("", '0') + 1, "",
                (char) (ExpandableListView.getPackedPositionGroup(0L) + 34003), "",
                "").intern());
        ContentValues values = new ContentValues();
        values.put("", JsonOps.toJson(romInfo));
        int affectedRows = appContext.getContentResolver().update(uri, values, "", new String[]{String.valueOf(userId)});
        if (affectedRows > 0) {
            branchCounter = (branchState + 13) % 128;
            saved = true;
        } else {
            branchCounter = (branchState + 93) % 128;
        }
        return saved;
    }

    /**
     * Returns the uid the provider reports for this user.
     */
    public static int getUid(int userId) {
        int counter = branchState + 81;
        branchCounter = counter % 128;
        if (counter % 2 == 0) {
            RomInfoProvider.getUid(userId);
            throw null;
        }
        int uid = RomInfoProvider.getUid(userId);
        branchCounter = (branchState + 9) % 128;
        return uid;
    }

    /**
     * Returns false if both arguments are null; otherwise only the non-null ones are added to the
     * update.
     */
    public static boolean saveEnvAndProperty(int userId, VMOSEnvInfo vmosEnvInfo, VMOSPropertyInfo vmosPropertyInfo) {
        boolean saved = false;
        if (vmosEnvInfo == null && vmosPropertyInfo == null) {
            return false;
        }
        Context appContext = AppContext2.getContext();
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        Uri uri = ProviderUriMatcher.buildUri(appContext,
                decodeString(complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1, "",
                (char) (34004 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                "", "").intern());
        ContentValues values = new ContentValues();
        if (vmosEnvInfo != null) {
            int counter = branchState + 73;
            branchCounter = counter % 128;
            boolean trap = counter % 2 == 0;
            values.put("env_info", JsonOps.toJson(vmosEnvInfo));
            if (trap) {
                int i2 = 71 / 0;
            }
        }
        if (vmosPropertyInfo != null) {
            values.put("property_info", JsonOps.toJson(vmosPropertyInfo));
        }
        if (appContext.getContentResolver().update(uri, values, "", new String[]{String.valueOf(userId)}) > 0) {
            branchState = (branchCounter + 5) % 128;
            branchCounter = (branchState + 43) % 128;
            saved = true;
        }
        return saved;
    }

    /**
     * Sends the user id to the provider method "getEngineCallback" through the caller's resolver,
     * but addresses the URI of the AppContext2 context. The provider must return a Bundle;
     * getBinder gives null when "engine_callback_binder" is absent.
     */
    public static IBinder getEngineCallback(Context context, int userId) {
        Bundle extras = new Bundle();
        extras.putInt("", userId);
        Uri providerUri = ProviderUriMatcher.getProviderUri(AppContext2.getContext());
        Bundle rtnBundle = context.getContentResolver().call(providerUri, "getEngineCallback", (String) null, extras);
        IBinder binder = rtnBundle.getBinder("engine_callback_binder");
        int counter = branchCounter + 59;
        branchState = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return binder;
    }

    // Decodes an obfuscated string with a seed/key stream cipher; shared state is guarded by DecodeState.lock.
    public static String decodeString(int keyOffset, String data, char seedMask, String seed, String key) {
        // The seed and key must be non-null with at least four chars, and data non-null; the
        // output has exactly data's length.
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;

        // DecodeState.position and lastValue are static and shared, so the lock keeps concurrent
        // calls from interleaving positions.
        synchronized(DecodeState.lock) {
            char[] encSeed = seedChars.clone();
            char[] encKey = keyChars.clone();
            encSeed[0] = (char)(encSeed[0] ^ seedMask);
            // Both working arrays are clones, so the caller's strings and the next call start
            // unaffected.
            encKey[2] = (char)(encKey[2] + keyOffset);
            char[] sBox = new char[dataChars.length];
            DecodeState.position = 0;
            while(DecodeState.position < sBox.length) {
                int offsetSeed = (DecodeState.position + 2) % 4;
                int offsetKey = (DecodeState.position + 3) % 4;
                // At position 5 this reads seed[1] and key[3] and then overwrites key[0] and
                // seed[0], so each output char depends on all the earlier steps.
                int tmp = (encSeed[DecodeState.position % 4] * 32718 + encKey[offsetSeed]) % 65535;
                DecodeState.lastValue = (char)tmp;
                encKey[offsetKey] = (char)((encSeed[offsetKey] * 32718 + encKey[offsetSeed]) / 65535);
                encSeed[offsetKey] = (char)tmp;
                // The XOR with the long constant is truncated by the char cast, so only its low 16
                // bits affect the result.
                sBox[DecodeState.position] = (char)(dataChars[DecodeState.position] ^ tmp ^ decodeKey ^ decodeMask ^ decodeChar);
                DecodeState.position++;
            }
            return new String(sBox);
        }
    }
}
