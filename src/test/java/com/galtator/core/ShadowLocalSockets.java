package com.galtator.core;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test-only: the host's named local sockets, which Robolectric cannot create ("socket not
 * created"), as in-process pipes: a server registers its name, a client's connect hands the server
 * one accepted socket whose input is what the client writes.
 */
public class ShadowLocalSockets {
    private static final Map<String, BlockingQueue<LocalSocket>> SERVERS = new ConcurrentHashMap<>();

    @Implements(LocalServerSocket.class)
    public static class Server {
        private BlockingQueue<LocalSocket> pending;
        private volatile boolean closed;

        @Implementation
        protected void __constructor__(String name) {
            pending = new LinkedBlockingQueue<>();
            SERVERS.put(name, pending);
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            try {
                // A closed server's accept fails, as the host's does.
                while (!closed) {
                    LocalSocket accepted = pending.poll(20, TimeUnit.MILLISECONDS);
                    if (accepted != null) {
                        return accepted;
                    }
                }
                throw new IOException("socket closed");
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }

        @Implementation
        protected void close() {
            closed = true;
            SERVERS.values().remove(pending);
        }
    }

    @Implements(LocalSocket.class)
    public static class Socket {
        private InputStream input;
        private OutputStream output;

        @Implementation
        protected void connect(LocalSocketAddress address) throws IOException {
            BlockingQueue<LocalSocket> server = SERVERS.get(address.getName());
            if (server == null) {
                throw new IOException("Connection refused");
            }
            PipedInputStream serverInput = new PipedInputStream();
            output = new PipedOutputStream(serverInput);
            LocalSocket accepted = new LocalSocket();
            ((Socket) Shadow.extract(accepted)).input = serverInput;
            server.add(accepted);
        }

        @Implementation
        protected InputStream getInputStream() {
            return input;
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return output;
        }

        @Implementation
        protected void close() throws IOException {
            if (output != null) {
                output.close();
            }
        }
    }
}
