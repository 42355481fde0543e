/*
 * Extends ExEngineService with two demo operations that reach listeners by different routes.
 * startWork calls notifyListeners straight away with fixed values. processTasks queues a runnable
 * through postTask; when it runs it logs in debug builds and then sends message 6035, carrying a
 * new EngineData, to the base class handler, so the result reaches listeners through that handler
 * rather than by a direct call.
 */
package com.galtator.exsocket.sample.engine;

import com.galtator.exsocket.EngineData;
import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.exsocket.utils.Logger;

/**
 * 服务的Demo，在父类的基础上增加属于该项目特定的任务功能演示
 */

public class SampleEnginService extends ExEngineService {


    public void startWork() {
        notifyListeners(0, 123456, 0, null, -1, -1, null, null);
    }

    public void processTasks() {
        if (ExConfig.DEBUG) {
            Logger.debug("exvmoseng", "processing concurrency.........");
        }
        postTask(new Runnable() {
            @Override
            public void run() {
                if (ExConfig.DEBUG) {
                    Logger.debug("exvmoseng", "task processing.........");
                }

                if (ExConfig.DEBUG) {
                    Logger.debug("exvmoseng", "process complete,notify all listeners........");
                }

                getHandler().obtainMessage(6035, new EngineData(0, 33333, 0, -1, -1, null, null, null)).sendToTarget();
            }
        });

    }
}
