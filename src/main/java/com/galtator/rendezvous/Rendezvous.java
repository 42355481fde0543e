package com.galtator.rendezvous;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Rendezvous 是一个用于线程间异步通信的工具类。
 * 它允许一个线程等待另一个线程提供数据，并支持超时机制和可选的错误处理。
 */
public class Rendezvous {
    public static final Map<String, Waiter> waiters = new HashMap<>();
    public static final Map<String, Object> stored = new HashMap<>();

    /**
     * 等待并获取数据，直到超时或者数据到达。
     *
     * @param id           唯一标识符，用于标识等待的对象。
     * @param timeout      最大等待时间（毫秒），如果超过该时间则返回默认值。
     * @param defaultValue 在超时时返回的默认值。
     * @param <T>         返回的数据类型。
     * @return            返回接收到的数据或默认值。
     */
    public static <T> T awaitValue(String id, long timeout, T defaultValue) {
        Waiter<T> waiter = getOrCreate(id, timeout, defaultValue);
        return waiter.getValue();
    }

    /**
     * 生成一个随机唯一的UUID字符串，不带破折号。
     *
     * @return             返回生成的随机UUID字符串。
     */
    public static String randomId() {
        // For example, this yields 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 获取或创建一个等待者，并在指定超时时间内等待其完成。
     *
     * @param id           唯一标识符，用于标识等待的对象。
     * @param timeout      最大等待时间（毫秒），如果超过该时间则返回默认值。
     * @param defaultValue 在超时时返回的默认值。
     * @param <T>         返回的数据类型。
     * @return            返回对应的Waiter对象。
     */
    public static <T> Waiter<T> getOrCreate(String id, long timeout, T defaultValue) {
        // A second caller for an id that already has a waiter blocks on that same waiter instead
        // of creating another.
        Waiter<T> waiter;
        synchronized (waiters) {
            waiter = waiters.get(id);
            if (null == waiter) {
                waiter = new Waiter<>();
                try {
                    // Data delivered before anyone waited is consumed once. The waiter completes at
                    // once without blocking, and the stored entry is removed, so a later call for the
                    // same id waits for a new delivery.
                    if (stored.containsKey(id)) {
                        Object value = stored.get(id);
                        waiter.succeed((T) value);
                        stored.remove(id);
                        return waiter;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The waiter is registered before blocking so that complete() can find it. After a
                // timeout it stays registered.
                waiters.put(id, waiter);
            }
        }
        // On timeout the value becomes defaultValue and the error a TimeoutException. Callers read
        // the outcome through getValue() or getError().
        waiter.awaitWithTimeout(timeout, defaultValue);
        return waiter;
    }

    /**
     * 检查是否存在指定的等待者。
     *
     * @param id           唯一标识符，用于检查等待者是否存在。
     * @return            如果存在返回true，否则返回false。
     */
    public static boolean hasWaiter(String id) {
        synchronized (waiters) {
            return waiters.containsKey(id);
        }
    }

    /**
     * 获取等待者，如果不存在则创建一个新的。
     *
     * @param id           唯一标识符，用于获取或创建等待者。
     * @param <T>         返回的数据类型。
     * @return            返回一个Waiter对象。
     */
    public static <T> Waiter<T> obtain(String id) {
        // A timeout of -1 means this call waits until the id is completed.
        return getOrCreate(id, -1, null);
    }

    /**
     * 提供数据给等待者，完成等待。
     *
     * @param id           唯一标识符，用于标识等待的对象。
     * @param data         要传递的数据。
     */
    public static void deliver(String id, Object data) {
        complete(id, data, null);
    }

    /**
     * 获取等待者并返回接收到的数据。
     *
     * @param id           唯一标识符，用于获取等待者的数据。
     * @param <T>         返回的数据类型。
     * @return            返回接收到的数据。
     */
    public static <T> T take(String id) {
        Waiter<T> waiter = obtain(id);
        return waiter.getValue();
    }

    /**
     * 完成一个等待操作，提供可选的数据和错误信息。
     *
     * @param id           唯一标识符，用于标识要完成的等待者。
     * @param data         要传递的数据。
     * @param err          错误对象，如果有的话。
     */
    public static void complete(String id, Object data, Exception err) {
        // With no waiter, only the data is parked; err is discarded. A found waiter is removed
        // first, so the id can start a fresh wait.
        Waiter waiter;
        synchronized (waiters) {
            waiter = waiters.get(id);
            if (null == waiter) {
                // 如果没有等待者，先存储数据
                stored.put(id, data);
            } else {
                waiters.remove(id);
            }
        }
        if (null != waiter) {
            waiter.finish(data, err);
        }
    }
}
