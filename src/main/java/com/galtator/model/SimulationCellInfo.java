package com.galtator.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One simulated cell handed to the engine: operator codes, area code (LAC, TAC or network id),
 * cell id and physical cell id. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
public class SimulationCellInfo implements Parcelable {
    public int mcc;
    public int mnc;
    public int lac;
    public int cid;
    public int pci;
    public static final Creator<SimulationCellInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public SimulationCellInfo create(Parcel source) {
            return new SimulationCellInfo(source);
        }

        public SimulationCellInfo[] createArray(int size) {
            return new SimulationCellInfo[size];
        }
    };

    public SimulationCellInfo(int mcc, int mnc, int lac, int cid, int pci) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
        this.pci = pci;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SimulationCellInfo{" +
                "mcc=" + mcc +
                ", mnc=" + mnc +
                ", lac=" + lac +
                ", cid=" + cid +
                ", pci=" + pci +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mcc);
        dest.writeInt(this.mnc);
        dest.writeInt(this.lac);
        dest.writeInt(this.cid);
        dest.writeInt(this.pci);
    }

    protected SimulationCellInfo(Parcel in) {
        this.mcc = in.readInt();
        this.mnc = in.readInt();
        this.lac = in.readInt();
        this.cid = in.readInt();
        this.pci = in.readInt();
    }
}
