package com.galtator.sdk.listeners;

public interface ResultListener<T> {
    void onResult(T result);
}
