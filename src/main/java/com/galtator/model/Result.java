package com.galtator.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of an engine call. A success carries no message; a failure carries the message of the
 * exception that caused it. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
public class Result implements Parcelable {
    private boolean succeed;
    private String message;
    public static final Creator<Result> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Result create(Parcel source) {
            return new Result(source);
        }

        public Result[] createArray(int size) {
            return new Result[size];
        }
    };

    public Result(boolean succeed, String message) {
        this.succeed = succeed;
        this.message = message;
    }

    public static Result succeed() {
        return new Result(true, null);
    }

    public static Result failure(Throwable e) {
        return new Result(false, e.getMessage());
    }

    public boolean isSucceed() {
        return succeed;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Result{" +
                "succeed=" + succeed +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.succeed ? 1 : 0);
        dest.writeString(this.message);
    }

    protected Result(Parcel in) {
        this.succeed = in.readInt() != 0;
        this.message = in.readString();
    }
}
