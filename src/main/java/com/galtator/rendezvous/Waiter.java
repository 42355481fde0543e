package com.galtator.rendezvous;

import android.os.SystemClock;

import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;

import java.util.concurrent.TimeoutException;

/**
 * Waiter 是一个用于等待异步操作完成的工具类。
 * 它允许一个线程暂停执行，直到指定条件满足或超时。
 */
public class Waiter<T> {
    public T value; // 存储接收到的值
    public volatile boolean pending = true; // 指示等待状态的标志 (set from creation, so a finish() before the wait is kept)
    public Exception error; // 存储可能发生的错误

    public Waiter() {
        // 默认构造函数
    }

    /**
     * 获取接收到的值。
     *
     * @return 返回接收到的值，如果没有则返回 null。
     */
    @Nullable
    public T getValue() {
        return value;
    }

    /**
     * 检查等待状态是否仍然挂起。
     *
     * @return 如果仍在等待，返回 true；否则返回 false。
     */
    public boolean isPending() {
        return pending;
    }

    /**
     * Returns the recorded error, or a new exception with the message if none was recorded.
     */
    @NonNull
    public Exception errorOr(@NonNull String message) {
        return null == error ? new Exception(message) : error;
    }

    public void succeed(T value) {
        finish(value, null);
    }

    /**
     * True only for a Boolean true; null or any other type gives false.
     */
    public boolean isTrueValue() {
        return (value instanceof Boolean) && (boolean) value;
    }

    /**
     * 挂起当前线程，直到接收到值或发生错误。
     *
     * @return 返回接收到的值，如果没有则返回 null。
     */
    public T await() {
        return awaitWithTimeout(-1, null);
    }

    /**
     * 挂起当前线程，直到接收到值、发生错误或超时。
     *
     * @param timeoutMills 最大等待时间（毫秒），如果超过该时间，则返回默认值。
     * @param defaultValue  在超时时返回的默认值。
     * @return             返回接收到的值或默认值。
     */
    public T awaitWithTimeout(long timeoutMills, T defaultValue) {
        long startMills = SystemClock.uptimeMillis(); // 获取当前时间
        // Polls every millisecond until finish() on another thread clears pending.
        while (pending) {
            long deltaMills = SystemClock.uptimeMillis() - startMills; // 计算已等待时间

            // A timeout of zero or less means wait indefinitely. With 500, the default value is
            // returned after at least 500ms, with a message such as "suspend timeout 500ms".
            if (timeoutMills > 0 && deltaMills >= timeoutMills) {
                value = defaultValue; // 设置为默认值
                error = new TimeoutException(String.format("suspend timeout %dms", deltaMills)); // 设置超时错误
                break;
            } else {
                try {
                    Thread.sleep(1); // 休眠1毫秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    value = defaultValue;
                    error = e;
                    break;
                }
            }
        }
        return value; // 返回接收到的值或默认值
    }

    /**
     * 获取发生的错误。
     *
     * @return 返回发生的错误异常，如果没有则返回 null。
     */
    @Nullable
    public Exception getError() {
        return error;
    }

    /**
     * 完成等待，存储接收到的数据和错误信息。
     *
     * @param data 接收到的数据。
     * @param err  接收到的错误（如有）。
     */
    public void finish(T data, Exception err) {
        value = data;
        error = err;
        pending = false; // 结束等待状态
    }
}
