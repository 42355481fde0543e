/*
 * Runs a one-shot timeout on a java.util.Timer by polling: schedule starts a repeating task that
 * compares elapsed uptime with the limit and, once it is reached, calls the callback and tears the
 * timer down. The timer field holds the live Timer, and each schedule first stops the previous
 * one.
 */
package com.galtator.rendezvous;

import android.os.SystemClock;

import com.galtator.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器类，用于定时执行任务并处理超时。
 */
public class TimeoutTimer {
    public Timer timer; // 使用 Timer 类来调度任务
    public boolean stopped = true; // 标志位，表示计时器是否已停止

    public TimeoutTimer() {
        // 默认构造函数
    }

    /**
     * 停止计时器并取消任务。
     */
    public void stop() {
        cancel(null);
    }

    /**
     * 取消计时器并结束任务。
     *
     * @param task 要取消的 TimerTask，可为 null。
     */
    public final void cancel(TimerTask task) {
        Logger.log("timeout timer cancel");

        if (null != task) {
            task.cancel();
        }

        if (null != timer) {
            timer.cancel();
        }

        timer = null; // 重置 timer
    }

    /**
     * 调度定时任务。
     *
     * @param timeoutMills 超时时间（毫秒）。
     * @param callback     回调接口，处理超时事件。
     */
    public void schedule(long timeoutMills, Callback callback) {
        // Returns before stop(), so a zero or negative timeout leaves any earlier schedule
        // running.
        if (timeoutMills <= 0) {
            return; // 超时时间不合法，直接返回
        }
        stop(); // 停止之前的计时器
        stopped = false; // 重置停止标志
        // The task polls at most once per second; for example, a 2500 ms timeout is checked at
        // about 0, 1000, 2000 and 3000 ms, so onElapsed reports roughly 3000.
        long delayMills = 1000; // 检查任务的间隔时间
        if (timeoutMills < delayMills) {
            delayMills = timeoutMills; // 确保间隔时间不超过超时时间
        }
        long startMills = SystemClock.uptimeMillis(); // 获取当前时间
        final Timer current = new Timer();
        timer = current;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (stopped) {
                    TimeoutTimer.this.cancel(this); // 取消任务
                } else {
                    long nowMills = SystemClock.uptimeMillis(); // 获取当前时间
                    long wastedMills = nowMills - startMills; // 计算经过的毫秒数
                    if (wastedMills >= timeoutMills) {
                        if (null != callback) {
                            callback.onElapsed(wastedMills); // 调用回调处理超时事件
                        }
                        // The callback may call schedule again, which replaces timer; comparing
                        // with current keeps that new Timer from being cancelled here.
                        if (TimeoutTimer.this.timer == current) {
                            TimeoutTimer.this.cancel(this); // 取消任务
                        } else {
                            cancel(); // 仅取消本任务，保留回调中新建的计时器
                        }
                    }
                }
            }
        }, 0, delayMills);
    }

    public interface Callback {
        /**
         * 当超时发生时调用的回调方法。
         *
         * @param elapsedTime 经过的时间（毫秒）。
         */
        void onElapsed(long elapsedTime);
    }
}
