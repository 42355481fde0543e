package com.galtator.exsocket.protocol;

import java.util.List;

/**
 * Plain holder for one decoded transfer. content, romId and tags are not set by the
 * constructor. They stay null or 0 until a caller assigns them.
 * request is the code of a request the reader's side sent (a reply, kind 1 at the engine), query
 * the code of a query the other side started (kind 0 at the engine); serial is the serial and
 * error the error (0 = ok) that goes back with it.
 */
public class ParsedTransfer<T> {
    public String content;
    public int romId;
    public List tags;
    public int type;
    public int request;
    public int query;
    public String serial;
    public int error;
    public T payload;
    public int subType;
    public int state;

    public ParsedTransfer(int type, int request, int query, String serial, int error, T payload, int subType, int state) {
        this.type = type;
        this.request = request;
        this.query = query;
        this.serial = serial;
        this.error = error;
        this.payload = payload;
        this.subType = subType;
        this.state = state;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "ParsedTransfor{" +
                "type=" + type +
                ", result=" + request +
                ", command=" + query +
                ", session=" + serial +
                ", sequenceId=" + error +
                ", payload=" + payload +
                ", subType=" + subType +
                ", state=" + state +
                ", content='" + content + '\'' +
                ", romId=" + romId +
                '}';
    }
}
