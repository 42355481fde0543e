package com.galtator.exsocket.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one file path. writeToParcel and the Parcel constructor must keep the same field order. A
 * null path survives the round trip through writeString and readString.
 */
public class ExFileParcel implements Parcelable {
    public String filePath;
    public static final Creator<ExFileParcel> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public ExFileParcel create(Parcel source) {
            return new ExFileParcel(source);
        }

        public ExFileParcel[] createArray(int size) {
            return new ExFileParcel[size];
        }
    };

    public ExFileParcel(String str) {
        filePath = str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ExFileParcel{" +
                "filePath='" + filePath + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
    }

    protected ExFileParcel(Parcel in) {
        this.filePath = in.readString();
    }
}
