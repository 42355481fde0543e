package com.galtator.rendezvous;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 通道类，用于在多个线程之间传递数据。
 * 每个通道都有一个等待者队列，允许一个或多个线程等待直到有数据可供接收。
 */
public class Channel<T> {
    // 等待者队列，用于管理希望接收数据的线程
    public final Queue<Waiter<T>> waiters;

    /**
     * 构造函数，初始化一个新的等待者队列。
     */
    public Channel() {
        waiters = new LinkedList<>();
    }

    /**
     * 等待数据的方法。允许线程指定超时时间和默认值。
     *
     * @param timeout       最大等待时间（毫秒），如果超过该时间，则返回默认值。
     * @param defaultValue  在超时时返回的默认值。
     * @return              返回接收到的数据或默认值。
     */
    public T await(long timeout, T defaultValue) {
        Waiter<T> waiter = new Waiter<>();
        // The waiter is queued before blocking, so a signal arriving during the wait can find it.
        synchronized (this) {
            waiters.offer(waiter);
        }
        T result = waiter.awaitWithTimeout(timeout, defaultValue);
        synchronized (this) {
            waiters.remove(waiter);
        }
        return result;
    }

    /**
     * 通知单个等待者，提供数据。如果没有等待者，将不做任何事情。
     *
     * @param data 要传递的数据。
     */
    public void signalOne(T data) {
        synchronized (this) {
            if (!waiters.isEmpty()) {
                // The oldest waiter is served first.
                Waiter<T> waiter = waiters.poll();
                if (null != waiter) {
                    waiter.succeed(data);
                }
            }
        }
    }

    /**
     * 通知所有等待者，提供数据。如果没有等待者，将不做任何事情。
     *
     * @param data 要传递的数据。
     */
    public void signalAll(T data) {
        synchronized (this) {
            if (!waiters.isEmpty()) {
                // The size is taken once, so only waiters queued at entry are woken. Waiters that
                // timed out are taken out of the queue by await.
                for (int i = 0, count = waiters.size(); i < count; i++) {
                    Waiter<T> waiter = waiters.poll();
                    if (null != waiter) {
                        waiter.succeed(data);
                    }
                }
            }
        }
    }
}
