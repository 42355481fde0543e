package com.galtator.exsocket.engine;

/**
 * Marks the engine end of the socket link.
 */
public interface EngineTag {
}
