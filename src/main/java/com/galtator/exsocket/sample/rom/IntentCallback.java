package com.galtator.exsocket.sample.rom;

import android.content.Intent;

/**
 * Intent  回调接口，
 */
public interface IntentCallback {

    /**
     * 设置回调结果
     * @param intent 返回结果消息
     */
    void onIntent(Intent intent);

}
