package com.galtator.exsocket.sample.rom.apks.stream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a process stream on its own thread, line by line, into a StringBuilder, so a full pipe
 * cannot block the process.
 */
public class StreamGobbler extends Thread {
    private final StringBuilder sink;
    private final InputStream in;

    public StreamGobbler(StringBuilder sink, InputStream in) {
        this.sink = sink;
        this.in = in;
    }

    /** Starts a gobbler and returns its thread. */
    public static Thread drain(StringBuilder sink, InputStream in) {
        StreamGobbler gobbler = new StreamGobbler(sink, in);
        gobbler.start();
        return gobbler;
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                synchronized (sink) {
                    sink.append(line).append('\n');
                }
            }
        } catch (IOException ignored) {
            // the stream closes when the process ends
        }
    }
}
