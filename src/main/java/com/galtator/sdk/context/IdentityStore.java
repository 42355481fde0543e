/*
 * Lazily supplies a persistent identifier kept in SharedPreferences and a random session id that
 * lives only in memory for the process. getPrefs needs AppContext2 to hold a context, so calling
 * before init or setApplication throws.
 */
package com.galtator.sdk.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtator.logger.Logger;
import com.galtator.sdk.AppContext2;
import com.galtator.utils.IdGenerator;

import java.util.UUID;

public class IdentityStore {
    public static String identifier;
    public static String sessionId;
    public static SharedPreferences prefs;
    public static String getIdentifier() {
        try {
            if (identifier == null) {
                identifier = loadIdentifier();
            }
        } catch (Exception ex) {
            // On failure this returns null, and the next call tries the load again.
            Logger.error("getIdentifier error -> " + ex.getMessage());
        }
        return identifier;
    }

    public static String getSessionId() {
        try {
            if (sessionId == null) {
                // A UUID with its dashes removed: 32 hex characters, new for each process.
                sessionId = UUID.randomUUID().toString().replace("-", "");
            }
        } catch (Exception ex) {
            Logger.error("getSessionId error -> " + ex.getMessage());
        }
        return sessionId;
    }

    public static String loadIdentifier() {
        String s_identifierKey = "sdk_identifier";
        String s_identifier = getPrefs().getString(s_identifierKey, null);
        if (s_identifier == null) {
            // The first call stores "lt" plus a generated id; apply writes it asynchronously, and
            // later calls read the saved value back.
            s_identifier = "lt" + IdGenerator.generate();
            getPrefs().edit().putString(s_identifierKey, s_identifier).apply();
        }
        return s_identifier;
    }


    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            // MODE_MULTI_PROCESS lets the app's processes share the "session" file, so each
            // process reads the same identifier.
            prefs = AppContext2.getContext().getSharedPreferences("session", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
        return prefs;
    }

}
