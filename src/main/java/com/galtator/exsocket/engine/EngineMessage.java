package com.galtator.exsocket.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.exsocket.ExConfig;

/**
 * One frame from the engine to the ROM. The first int is the kind the ROM dispatches on:
 * 1 = command without reply: kind, code, then any payload the caller writes;
 * 3 = request awaiting a reply: kind, code, serial, payload; PacketWriter keeps it in
 *     pendingRequests under serial until the ROM answers with the same serial;
 * 0 = reply to a ROM query: kind, serial, error.
 * token is the serial handed back to the host; replies carry it as EngineData.requestId.
 */
public class EngineMessage {
    public int type;
    public int request;
    public String serial;
    public String token;
    public String filePath;
    public Parcel parcel;

    public EngineMessage(int cmd) {
        this.type = 1;
        this.request = cmd;
        this.parcel = Parcel.obtain();
        parcel.writeInt(type);
        parcel.writeInt(cmd);
    }

    public EngineMessage(int cmd, Parcelable payload) {
        this(cmd, payload, null);
    }

    public EngineMessage(int cmd, Parcelable payload, String filePath) {
        this.type = 3;
        this.request = cmd;
        this.serial = ExConfig.generateSerial();
        this.token = serial;
        this.filePath = filePath;
        this.parcel = Parcel.obtain();
        parcel.writeInt(type);
        parcel.writeInt(cmd);
        parcel.writeString(serial);
        parcel.writeParcelable(payload, 0);
    }

    public EngineMessage(SessionResponse response) {
        this.type = 0;
        this.request = -1;
        this.serial = response.serial;
        this.token = response.serial;
        this.parcel = Parcel.obtain();
        parcel.writeInt(type);
        parcel.writeString(response.serial);
        parcel.writeInt(response.error);
    }

    @Override
    public String toString() {
        return "EngineMessage{type=" + type + ", request=" + request + ", serial=" + serial + '}';
    }
}
