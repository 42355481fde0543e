package com.galtator.exsocket.protocol;

import java.util.List;

/**
 * Plain holder for one decoded transfer. likeCondition, romId and tags are not set by the
 * constructor. They stay null or 0 until a caller assigns them.
 */
public class ParsedTransfer<T> {
    public String likeCondition;
    public int romId;
    public List tags;
    public int type;
    public int response;
    public int request;
    public String serial;
    public int error;
    public T data;
    public int mediaType;
    public int installState;

    public ParsedTransfer(int type, int response, int request, String serial, int error, T data, int mediaType, int installState) {
        this.type = type;
        this.response = response;
        this.request = request;
        this.serial = serial;
        this.error = error;
        this.data = data;
        this.mediaType = mediaType;
        this.installState = installState;
    }

    public void setLikeCondition(String likeCondition) {
        this.likeCondition = likeCondition;
    }

    @Override
    public String toString() {
        return "ParsedTransfor{" +
                "type=" + type +
                ", response=" + response +
                ", request=" + request +
                ", serial=" + serial +
                ", error=" + error +
                ", data=" + data +
                ", mediaType=" + mediaType +
                ", installState=" + installState +
                ", likeCondition='" + likeCondition + '\'' +
                ", romId=" + romId +
                '}';
    }
}
