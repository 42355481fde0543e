package com.galtator.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One guest process with its proportional set size. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
public class ProcessInfo implements Parcelable {
    private String processName;
    private int pss;
    public static final Creator<ProcessInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public ProcessInfo create(Parcel source) {
            return new ProcessInfo(source);
        }

        public ProcessInfo[] createArray(int size) {
            return new ProcessInfo[size];
        }
    };

    public ProcessInfo(String processName, int pss) {
        this.processName = processName;
        this.pss = pss;
    }

    public String getProcessName() {
        return processName;
    }

    public int getPss() {
        return pss;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ProcessInfo{" +
                "processName='" + processName + '\'' +
                ", pss=" + pss +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.processName);
        dest.writeInt(this.pss);
    }

    protected ProcessInfo(Parcel in) {
        this.processName = in.readString();
        this.pss = in.readInt();
    }
}
