package com.galtator.exsocket;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Arguments carried by the socket frames and the EngineService binder.
 * The ROM reports to the engine with (code, value), built by the two-argument constructor. Requests
 * from the engine to the ROM are read there as desc, name, extra and kernelDesc; type and text are
 * read by ExEngineService (type for key 6, text as the host path of an APK for request 3).
 * Parcel order: code, value, type, text, desc, name, extra, kernelDesc.
 */
public class EngineArgs implements Parcelable {
    public int code;
    public String value;
    public int type;
    public String text;
    public String desc;
    public int name;
    public int extra;
    public String kernelDesc;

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
        this.desc = in.readString();
        this.name = in.readInt();
        this.extra = in.readInt();
        this.kernelDesc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(value);
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeString(desc);
        dest.writeInt(name);
        dest.writeInt(extra);
        dest.writeString(kernelDesc);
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
                ", desc='" + desc + '\'' +
                ", name=" + name +
                ", extra=" + extra +
                ", kernelDesc='" + kernelDesc + '\'' +
                '}';
    }
}
