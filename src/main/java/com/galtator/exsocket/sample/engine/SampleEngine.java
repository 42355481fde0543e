/*
 * EngineClient subclass kept as one shared instance; getInstance creates it on first call without
 * synchronization, and setEngineState forwards a state to updateEngineState with 2 as the second
 * argument.
 */
package com.galtator.exsocket.sample.engine;

import com.galtator.exsocket.engine.EngineClient;

/**
 * 引擎定制
 */
public class SampleEngine extends EngineClient {

    public static SampleEngine instance;

    public static SampleEngine getInstance() {
        if (instance == null)
            instance = new SampleEngine();
        return instance;

    }


    public void setEngineState(final int state) {
        updateEngineState(state, 2);
    }


}
