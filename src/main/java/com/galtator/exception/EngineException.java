package com.galtator.exception;

/**
 * Thrown by the engine runtime when a VM step fails; carries an engine error code (-1 when none).
 */
public class EngineException extends Exception {
    private final int code;

    public EngineException(String message) {
        this(-1, message);
    }

    public EngineException(int code) {
        this(code, "engine error " + code);
    }

    public EngineException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
