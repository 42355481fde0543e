package com.galtator.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the vm table as IVMOSServer returns it. romInfo crosses the Binder as its stored
 * JSON. writeToParcel and the Parcel constructor must keep the same field order.
 */
public class VMOSInfo implements Parcelable {
    private int vmId;
    private RomInfo romInfo;
    public static final Creator<VMOSInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public VMOSInfo create(Parcel source) {
            return new VMOSInfo(source);
        }

        public VMOSInfo[] createArray(int size) {
            return new VMOSInfo[size];
        }
    };

    public VMOSInfo(int vmId, RomInfo romInfo) {
        this.vmId = vmId;
        this.romInfo = romInfo;
    }

    public int getVmId() {
        return vmId;
    }

    public RomInfo getRomInfo() {
        return romInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "VMOSInfo{" +
                "vmId=" + vmId +
                ", romInfo=" + romInfo +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.vmId);
        dest.writeString(this.romInfo == null ? null : RomInfo.GSON.toJson(this.romInfo));
    }

    protected VMOSInfo(Parcel in) {
        this.vmId = in.readInt();
        this.romInfo = RomInfo.getRomInfoFromGuestOsInfo(in.readString());
    }
}
