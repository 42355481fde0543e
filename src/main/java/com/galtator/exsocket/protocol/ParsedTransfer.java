package com.galtator.exsocket.protocol;

import java.util.List;

/**
 * Plain holder for one decoded transfer. content, romId and tags are not set by the
 * constructor. They stay null or 0 until a caller assigns them.
 * result is the code of a request the reader's side sent (a reply, kind 1 at the engine), command
 * the code of a query the other side started (kind 0 at the engine); session is the serial and
 * sequenceId the error (0 = ok) that goes back with it.
 */
public class ParsedTransfer<T> {
    public String content;
    public int romId;
    public List tags;
    public int type;
    public int result;
    public int command;
    public String session;
    public int sequenceId;
    public T payload;
    public int subType;
    public int state;

    public ParsedTransfer(int type, int result, int command, String session, int sequenceId, T payload, int subType, int state) {
        this.type = type;
        this.result = result;
        this.command = command;
        this.session = session;
        this.sequenceId = sequenceId;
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
                ", result=" + result +
                ", command=" + command +
                ", session=" + session +
                ", sequenceId=" + sequenceId +
                ", payload=" + payload +
                ", subType=" + subType +
                ", state=" + state +
                ", content='" + content + '\'' +
                ", romId=" + romId +
                '}';
    }
}
