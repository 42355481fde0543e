package com.galtator.rendezvous;

import java.util.HashMap;
import java.util.Map;

/**
 * 频道注册表，用于管理多个Channel实例。
 * 提供根据名称注册、通知和等待Channel的静态方法。
 */
public class ChannelRegistry {
    // 频道映射表，使用名称作为键来存储Channel实例
    public static final Map<String, Channel<Object>> channels = new HashMap<>();

    /**
     * 等待指定名称的Channel接收值。
     * @param channelName 频道名称
     * @param <T> 期望返回的类型
     * @return 等待到的值
     */
    public static <T> T await(String channelName) {
        // A timeout of -1 is not positive, so this wait never times out and returns only once the
        // channel is signalled.
        return waitFor(channelName, -1, null);
    }

    /**
     * 通知指定名称Channel中的一个等待者。
     * @param channelName 频道名称
     * @param data 要传递的数据
     */
    public static void notifyOne(String channelName, Object data) {
        Channel<Object> channel;
        synchronized (channels) {
            channel = channels.get(channelName);
        }
        if (null != channel) {
            channel.signalOne(data);
        }
    }

    /**
     * 通知指定名称Channel中的所有等待者。
     * @param channelName 频道名称
     * @param data 要传递的数据
     */
    public static void notifyAll(String channelName, Object data) {
        Channel<Object> channel;
        synchronized (channels) {
            channel = channels.get(channelName);
        }
        if (null != channel) {
            channel.signalAll(data);
        }
    }

    /**
     * 等待指定名称的Channel在限定时间内接收值。
     * @param channelName 频道名称
     * @param timeoutMills 超时时间（毫秒）
     * @param defaultValue 超时时返回的默认值
     * @param <T> 期望返回的类型
     * @return 等待到的值或默认值
     */
    public static <T> T waitFor(String channelName, long timeoutMills, T defaultValue) {
        // The channel is created lazily on the first wait, so a notify sent before anyone has
        // waited on this name finds no channel and its data is lost, not queued.
        Channel<Object> channel;
        synchronized (channels) {
            channel = channels.get(channelName);
            if (channel == null) {
                channel = new Channel<>();
                channels.put(channelName, channel);
            }
        }
        return (T) channel.await(timeoutMills, defaultValue);
    }
}
