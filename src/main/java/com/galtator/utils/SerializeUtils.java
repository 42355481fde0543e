package com.galtator.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class SerializeUtils {
    /**
     * The bytes the object writes to a Parcel, the same data that crosses a Binder call.
     */
    public static byte[] serialize(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
