package com.galtator.provider;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * Uris of VMOSServerProvider. The authority is the app's package plus ".vmos.server"; the paths
 * "vm" (1), "vm_state" (2) and "vm_info" (3, vm joined with its state) name the tables.
 */
public final class ProviderUriMatcher {
    public static final String AUTHORITY_SUFFIX = ".vmos.server";
    public static final int MATCH_VM = 1;
    public static final int MATCH_VM_STATE = 2;
    public static final int MATCH_VM_INFO = 3;

    private ProviderUriMatcher() {
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + AUTHORITY_SUFFIX;
    }

    public static Uri getProviderUri(Context context) {
        return Uri.parse("content://" + getAuthority(context));
    }

    /** The provider's Uri as the engine service names it; the same as getProviderUri. */
    public static Uri getUri(Context context) {
        return getProviderUri(context);
    }

    public static Uri buildUri(Context context, String path) {
        return Uri.withAppendedPath(getProviderUri(context), path);
    }

    public static int match(Context context, Uri uri) {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = getAuthority(context);
        matcher.addURI(authority, "vm", MATCH_VM);
        matcher.addURI(authority, "vm_state", MATCH_VM_STATE);
        matcher.addURI(authority, "vm_info", MATCH_VM_INFO);
        return matcher.match(uri);
    }

    public static String tableFor(int match) {
        switch (match) {
            case MATCH_VM:
                return "vm";
            case MATCH_VM_STATE:
                return "vm_state";
            default:
                throw new IllegalArgumentException("no table for match " + match);
        }
    }

    public static String resolveTable(Context context, Uri uri) {
        return tableFor(match(context, uri));
    }
}
