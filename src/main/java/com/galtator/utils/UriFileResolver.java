package com.galtator.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UriFileResolver {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * Gives a readable file for the uri. "file:///android_asset/x.apk" copies the asset to
     * cache/uri_assets/x.apk (rewritten on every call), "file://" gives its path, "content://"
     * copies the stream into cache/uri_content/ under its last path segment, and anything else is
     * taken as a plain path.
     */
    public static File resolve(Context context, String uri) throws IOException {
        if (uri.startsWith(ASSET_PREFIX)) {
            String assetPath = uri.substring(ASSET_PREFIX.length());
            File target = new File(new File(context.getCacheDir(), "uri_assets"), assetPath);
            try (InputStream in = context.getAssets().open(assetPath)) {
                FileUtils.copyStream(in, target);
            }
            return target;
        }
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if ("file".equals(scheme)) {
            return new File(parsed.getPath());
        }
        if ("content".equals(scheme)) {
            File target = new File(new File(context.getCacheDir(), "uri_content"), new File(parsed.getLastPathSegment()).getName());
            try (InputStream in = context.getContentResolver().openInputStream(parsed)) {
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                FileUtils.copyStream(in, target);
            }
            return target;
        }
        return new File(uri);
    }
}
