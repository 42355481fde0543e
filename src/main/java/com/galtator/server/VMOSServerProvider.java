/*
 * Exposes the server through a ContentProvider that hands call, query, update, delete and onCreate
 * to one VMOSServerProvider2 instance, passing itself where that instance asks for the provider.
 * getType and insert do nothing and return null.
 */
package com.galtator.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;

public class VMOSServerProvider extends ContentProvider {
  /**
   * Built when the provider object is constructed, so it already exists when onCreate forwards to
   * onCreateProvider.
   */
  public final VMOSServerProvider2 impl = new VMOSServerProvider2();

  @Nullable
  @Override
  public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
    // Method-style calls are answered only by the delegate; the returned Bundle goes back to the
    // caller unchanged.
    return impl.callProvider(method, arg, extras);
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    return null;
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    return impl.deleteRows(this, uri, selection, selectionArgs);
  }

  @Nullable
  @Override
  public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
    return impl.queryRows(this, uri, projection, selection, selectionArgs, sortOrder);
  }

  @Override
  public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
    return impl.updateRows(this, uri, values, selection, selectionArgs);
  }

  @Override
  public boolean onCreate() {
    return impl.onCreateProvider(this);
  }
}
