package com.galtator.exsocket;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One event from the engine to its host clients. type is the request or query code, requestId the
 * token (serial) the request returned, so a waiter keyed by that token gets the reply.
 * Parcel order: vmId, type, error, mediaType, status, parcels, data, requestId.
 */
public class EngineData implements Parcelable {
    public int vmId;
    public int type;
    /** 0 on success; the ROM's error of a reply. */
    public int error;
    public int mediaType;
    public int status;
    public List parcels;
    public String data;
    public String requestId;

    public static final Creator<EngineData> CREATOR = new Creator<EngineData>() {
        @Override
        public EngineData createFromParcel(Parcel source) {
            return new EngineData(source);
        }

        @Override
        public EngineData[] newArray(int size) {
            return new EngineData[size];
        }
    };

    public EngineData(int vmId, int type, int error, int mediaType, int status, List parcels, String data, String requestId) {
        this.vmId = vmId;
        this.type = type;
        this.error = error;
        this.mediaType = mediaType;
        this.status = status;
        this.parcels = parcels;
        this.data = data;
        this.requestId = requestId;
    }

    protected EngineData(Parcel in) {
        this.vmId = in.readInt();
        this.type = in.readInt();
        this.error = in.readInt();
        this.mediaType = in.readInt();
        this.status = in.readInt();
        if (in.readInt() != 0) {
            this.parcels = new ArrayList();
            in.readList(this.parcels, EngineData.class.getClassLoader());
        }
        this.data = in.readString();
        this.requestId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vmId);
        dest.writeInt(type);
        dest.writeInt(error);
        dest.writeInt(mediaType);
        dest.writeInt(status);
        dest.writeInt(parcels != null ? 1 : 0);
        if (parcels != null) {
            dest.writeList(parcels);
        }
        dest.writeString(data);
        dest.writeString(requestId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * data as a JSON object, or, when it is not JSON, as "k=v|k=v" pairs (values stay strings;
     * optInt still reads numbers). Null or empty data gives an empty object; a pair without '='
     * is skipped.
     */
    public JSONObject getJsonData() {
        JSONObject json = new JSONObject();
        if (data == null || data.isEmpty()) {
            return json;
        }
        try {
            return new JSONObject(data);
        } catch (Exception notJson) {
            for (String pair : data.split("\\|")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                try {
                    json.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                } catch (Exception ignored) {
                }
            }
            return json;
        }
    }

    /**
     * Name of a status the ROM reports for install (7), uninstall (14) and unzip/transfer (40),
     * or "" when the code has no name. mediaType is not part of the name.
     */
    public static String toStatusText(int type, int status, int mediaType) {
        switch (type) {
            case 7:
                switch (status) {
                    case -1000: return "INSTALL_START";
                    case 10: return "INSTALL_QUEUED";
                    case 1: return "INSTALL_SUCCESS";
                    case -25: return "INSTALL_VERSION_DOWNGRADE";
                    case 11: return "INSTALL_QUEUE_FAILED";
                    case 12: return "INSTALL_FILE_NOT_FOUND";
                    case 13: return "INSTALL_UNSUPPORTED_FORMAT";
                    case 14: return "INSTALL_FAILED";
                }
                break;
            case 14:
                switch (status) {
                    case -1001: return "UNINSTALL_START";
                    case 1: return "UNINSTALL_SUCCESS";
                }
                break;
            case 40:
                switch (status) {
                    case -1002: return "UNZIP_START";
                    case 2: return "UNZIP_SUCCESS";
                    case -2: return "UNZIP_FAILED";
                }
                break;
        }
        return "";
    }

    @Override
    public String toString() {
        return "EngineData{" +
                "vmId=" + vmId +
                ", type=" + type +
                ", error=" + error +
                ", mediaType=" + mediaType +
                ", status=" + status +
                ", parcels=" + parcels +
                ", data='" + data + '\'' +
                ", requestId='" + requestId + '\'' +
                '}';
    }
}
