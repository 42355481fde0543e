package com.galtator.exsocket.rom;

/**
 * Lets rom-side code send a command code tagged with a rom id.
 */
public interface RomCallback {
    void sendCommand(int rom, int command);
}
