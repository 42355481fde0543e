package com.galtator.exsocket;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Arguments carried by the socket frames and the EngineService binder.
 * One set of names on both sides: code and value (built by the two-argument constructor), type
 * (ExEngineService reads it for key 6; the ROM reads it as a mode or user), and text, the path of
 * an APK for request 3 (the engine passes its descriptor; in kernel mode the ROM opens the path).
 * Parcel order: code, value, type, text.
 */
public class EngineArgs implements Parcelable {
    public int code;
    public String value;
    public int type;
    public String text;

    public static final Creator<EngineArgs> CREATOR = new Creator<EngineArgs>() {
        @Override
        public EngineArgs createFromParcel(Parcel source) {
            return new EngineArgs(source);
        }

        @Override
        public EngineArgs[] newArray(int size) {
            return new EngineArgs[size];
        }
    };

    public EngineArgs(int code, String value) {
        this.code = code;
        this.value = value;
    }

    protected EngineArgs(Parcel in) {
        this.code = in.readInt();
        this.value = in.readString();
        this.type = in.readInt();
        this.text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(value);
        dest.writeInt(type);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EngineArgs{" +
                "code=" + code +
                ", value='" + value + '\'' +
                ", type=" + type +
                ", text='" + text + '\'' +
                '}';
    }
}
