package com.galtator.exsocket.engine;

/**
 * The engine's answer to a query the ROM started: the query's serial and an error code (0 = ok).
 * EngineServer.recordResponse sends it to the ROM.
 */
public class SessionResponse {
    public final String serial;
    public final int error;

    public SessionResponse(String serial, int error) {
        this.serial = serial;
        this.error = error;
    }

    @Override
    public String toString() {
        return "SessionResponse{serial=" + serial + ", error=" + error + '}';
    }
}
