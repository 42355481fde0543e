package com.galtator.exsocket.rom;

import android.os.Parcel;

import com.galtator.exsocket.ExConfig;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Parcel layout for kind 0 is kind, code, serial. For kind 1 it is kind, serial, group. Readers
 * must follow this order. sequence is never written to the parcel.
 */
public class RomMessage {
    private Random random = new Random();

    private AtomicInteger sequence = new AtomicInteger(0);

    public String serial;
    public int code;
    public int group;

    public Parcel parcel;

    public int kind;

    public RomMessage(int cmd) {
        this.kind = 0;
        code = cmd;
        parcel = Parcel.obtain();
        parcel.writeInt(kind);
        parcel.writeInt(code);
        sequence.set(random.nextInt());
        serial = ExConfig.generateSerial();
        parcel.writeString(serial);
    }

    public RomMessage(String serial, int group) {
        parcel = Parcel.obtain();
        kind = 1;
        parcel.writeInt(kind);
        this.serial = serial;
        parcel.writeString(serial);
        this.group = group;
        parcel.writeInt(group);
    }

    public void resetSequence() {
        sequence.set(random.nextInt());
    }
}
