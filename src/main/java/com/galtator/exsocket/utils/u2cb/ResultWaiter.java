package com.galtator.exsocket.utils.u2cb;

/**
 * Hands one result from a callback thread to a waiting thread. getResult blocks until setResult
 * runs or the timeout passes, and then returns the fallback.
 */
public class ResultWaiter<T> {
    private final Object lock = new Object();
    private boolean done;
    private T result;

    public void setResult(T value) {
        synchronized (lock) {
            result = value;
            done = true;
            lock.notifyAll();
        }
    }

    public T getResult(long timeoutMs, T fallback) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            while (!done) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return fallback;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    return fallback;
                }
            }
            return result;
        }
    }
}
