package com.galtator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.sdk.SessionInfo;
import com.google.gson.Gson;

/**
 * What VmClient.startVm hands the engine. Built with Builder; crosses the Binder with envInfo and
 * propertyInfo as JSON, the proxy factory class by name. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
public class VmConfig implements Parcelable {
    public static final Gson GSON = new Gson();
    /**
     * How long VmEngineController waits for the guest to boot, in milliseconds.
     */
    public static final long DEFAULT_START_TIMEOUT = 60000L;

    private VMOSEnvInfo envInfo;
    private VMOSPropertyInfo propertyInfo;
    private long startTimeout;
    /**
     * Free bytes the host must have before a start.
     */
    private long minRequiredStorage;
    public static final Creator<VmConfig> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public VmConfig create(Parcel source) {
            return new VmConfig(source);
        }

        public VmConfig[] createArray(int size) {
            return new VmConfig[size];
        }
    };

    public VmConfig(Builder builder) {
        this.envInfo = builder.envInfo;
        this.propertyInfo = builder.propertyInfo;
        this.startTimeout = builder.startTimeout;
        this.minRequiredStorage = builder.minRequiredStorage;
    }

    /**
     * Null means the engine uses the env stored for the VM.
     */
    public VMOSEnvInfo getEnvInfo() {
        return envInfo;
    }

    public VMOSPropertyInfo getPropertyInfo() {
        return propertyInfo;
    }

    public long getStartTimeout() {
        return startTimeout;
    }

    public long getMinRequiredStorage() {
        return minRequiredStorage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "VmConfig{" +
                "envInfo=" + GSON.toJson(envInfo) +
                ", propertyInfo=" + GSON.toJson(propertyInfo) +
                ", startTimeout=" + startTimeout +
                ", minRequiredStorage=" + minRequiredStorage +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.envInfo == null ? null : GSON.toJson(this.envInfo));
        dest.writeString(this.propertyInfo == null ? null : GSON.toJson(this.propertyInfo));
        Class<? extends SessionInfo> factory = this.propertyInfo == null ? null : this.propertyInfo.getVmosProxyFactory();
        dest.writeString(factory == null ? null : factory.getName());
        dest.writeLong(this.startTimeout);
        dest.writeLong(this.minRequiredStorage);
    }

    protected VmConfig(Parcel in) {
        String env = in.readString();
        this.envInfo = env == null ? null : GSON.fromJson(env, VMOSEnvInfo.class);
        String property = in.readString();
        this.propertyInfo = property == null ? null : GSON.fromJson(property, VMOSPropertyInfo.class);
        String factory = in.readString();
        if (factory != null && this.propertyInfo != null) {
            try {
                this.propertyInfo.setVmosProxyFactory(Class.forName(factory).asSubclass(SessionInfo.class));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("proxy factory " + factory + " not found", e);
            }
        }
        this.startTimeout = in.readLong();
        this.minRequiredStorage = in.readLong();
    }

    public static class Builder {
        private VMOSEnvInfo envInfo;
        private VMOSPropertyInfo propertyInfo = new VMOSPropertyInfo();
        private long startTimeout = DEFAULT_START_TIMEOUT;
        private long minRequiredStorage;

        public Builder setEnvInfo(VMOSEnvInfo envInfo) {
            this.envInfo = envInfo;
            return this;
        }

        public Builder setPropertyInfo(VMOSPropertyInfo propertyInfo) {
            this.propertyInfo = propertyInfo;
            return this;
        }

        public Builder setStartTimeout(long startTimeout) {
            this.startTimeout = startTimeout;
            return this;
        }

        public Builder setMinRequiredStorage(long minRequiredStorage) {
            this.minRequiredStorage = minRequiredStorage;
            return this;
        }

        public VmConfig build() {
            return new VmConfig(this);
        }
    }
}
