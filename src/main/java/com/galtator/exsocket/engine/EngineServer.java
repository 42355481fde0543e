package com.galtator.exsocket.engine;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.Parcelable;

import com.galtator.exsocket.EngineArgs;
import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.utils.Logger;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs three listeners. A filesystem local socket and a loopback TCP socket both hand accepted
 * connections to EngineSession. A second local socket only reports the TCP port. Sessions are
 * cached by rom id in sessionMap.
 */
public class EngineServer implements EngineTag {
    private static EngineServer sInstance;
    private LocalServerSocket localServer = null;
    private ServerSocket inetServer = null;
    private LocalSocket localSocket = null;
    private Handler handler;
    private volatile int port = 0;
    private ConcurrentHashMap<Integer, EngineSession> sessionMap = new ConcurrentHashMap<>();
    private String dirPath;

    public EngineServer(Handler handler) {
        this.handler = handler;
    }

    /**
     * Each listener gets its own thread and blocks in accept forever. Call setDirPath first,
     * because both local listeners build their path as dirPath plus a name with no separator. For
     * example, "/data/run/" + "ex_engine" gives "/data/run/ex_engine".
     */
    public void start() {
        Thread thread = new Thread(new LocalServerThread("ex_engine"));
        thread.start();
        Thread tcpServer = new Thread(new InetServerThread());
        tcpServer.start();
        Thread krnPortServer = new Thread(new AbstractServerThread("ex_engine_krn_port"));
        krnPortServer.start();
    }

    /**
     * Goes to every cached session whatever sessionID is. Each send goes through sendForResult, so
     * cmd 3 requires parcelContainer to be an EngineArgs.
     */
    public void sendToAll(int sessionID, int code, Parcelable parcelContainer) {
        if (sessionMap != null) {
            for (Integer integer : sessionMap.keySet()) {
                sendForResult(integer, code, parcelContainer);
            }
        }
    }

    public void sendWithParcel(int sessionID, int cmd, Parcelable parcelContainer) {
        EngineMessage message = new EngineMessage(cmd);
        message.parcel.writeParcelable(parcelContainer, 0);
        sendToSession(sessionID, message);
    }

    /**
     * For cmd 3 the container is cast to EngineArgs, and any other type throws ClassCastException.
     * The token is returned even when no session exists and nothing was queued.
     */
    public String sendForResult(int sessionID, int cmd, Parcelable parcelContainer) {
        EngineMessage message;
        if(cmd == 3){
            EngineArgs engineArgs = (EngineArgs)parcelContainer;
            message = new EngineMessage(cmd, parcelContainer, engineArgs.text);
        }else{
            message = new EngineMessage(cmd, parcelContainer);
        }
        sendToSession(sessionID, message);
        return message.token;
    }

    /**
     * A message for an unknown session id is dropped and is only logged when ExConfig.debug is
     * set.
     */
    public void sendToSession(int sessionID, EngineMessage message) {
        if (ExConfig.debug) {
            Logger.info("exvmoseng", "session send " + sessionID + " mSessionMap " + sessionMap);
        }
        EngineSession session = sessionMap.get(sessionID);
        if (session != null) {
            session.enqueueRequest(message);
        } else {
            if (ExConfig.debug) {
                Logger.info("exvmoseng", "session lost");
            }
        }
    }

    /**
     * Each session gets its own EngineMessage so no parcel is shared between queues. The keySet
     * view is weakly consistent, so a session removed during the loop can read back as null.
     */
    public void broadcast(int what, Parcelable parcelable) {
        if (sessionMap != null) {
            Set<Integer> set = sessionMap.keySet();
            for (Integer integer : set) {
                EngineSession session = sessionMap.get(integer);
                if (session != null) {
                    EngineMessage message = new EngineMessage(what);
                    message.parcel.writeParcelable(parcelable, 0);
                    session.enqueueRequest(message);
                } else {
                    if (ExConfig.debug) {
                        Logger.info("exvmoseng", "broadcast failure");
                    }
                }
            }
        }
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    /**
     * The loopback TCP port, or 0 until InetServerThread has bound it.
     */
    public int getPort() {
        return port;
    }

    /**
     * A command with no payload and no reply, for example 62 (reconnect).
     */
    public void sendCommand(int sessionId, int cmd) {
        sendForBroadcast(sessionId, cmd);
    }

    /**
     * Answers a query the ROM started, on the session cached for rom.
     */
    public void recordResponse(int rom, SessionResponse response) {
        sendToSession(rom, new EngineMessage(response));
    }

    /**
     * A later session for the same rom replaces the earlier one, and the earlier one is closed.
     */
    public void cacheSession(int rom, EngineSession session) {
        if (ExConfig.debug) {
            Logger.info("exvmoseng", "cacheEngineSession " + rom + "<----->" + session);
        }
        EngineSession replaced = sessionMap.put(rom, session);
        if (replaced != null && replaced != session) {
            replaced.closeSession();
        }
    }


    private class LocalServerThread implements Runnable {
        private String name;
        /**
         * Never assigned, so every local session is created with id 0.
         */
        private int sessionId;

        public LocalServerThread(String path) {
            this.name = path;
        }

        public void run() {
            try {
                localSocket = new LocalSocket(LocalSocket.SOCKET_STREAM);
                if (ExConfig.debug) {
                    Logger.info("exvmoseng", "server " + dirPath + name);
                }
                // Creates the run directory so binding does not fail on a missing parent.
                File runDir = new File(dirPath);
                if (!runDir.exists()) {
                    runDir.mkdirs();
                }
                LocalSocketAddress address = new LocalSocketAddress(dirPath + name, LocalSocketAddress.Namespace.FILESYSTEM);
                new File(dirPath + name).delete();
                localSocket.bind(address);
                // The server socket wraps the descriptor that was already bound to the filesystem
                // path above.
                localServer = new LocalServerSocket(localSocket.getFileDescriptor());

                while (true) {
                    if (ExConfig.debug) {
                        Logger.info("exvmoseng", "ready");
                    }
                    // Any exception from accept ends this listener for good, and nothing restarts
                    // it.
                    LocalSocket socket = localServer.accept();
                    if (socket != null) {
                        new EngineSession(socket, null, "exvmoseng", handler, sessionId);
                    } else {
                        if (ExConfig.debug) {
                            Logger.info("exvmoseng", "server socket error");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class InetServerThread implements Runnable {
        /**
         * Shadows EngineServer.port and is never assigned, so every TCP session receives 0.
         */
        private int port;

        public void run() {
            try {
                // Port 0 lets the system choose a free port. The backlog is 50, and the socket is
                // bound to loopback, so only this device can connect.
                inetServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                // Publishing a nonzero port releases any KrnPortSession threads that are polling
                // for it.
                EngineServer.this.port = inetServer.getLocalPort();
                if (ExConfig.debug) {
                    Logger.info("exvmoseng", "moe_ex : exPort = " + EngineServer.this.port);
                }
                while (true) {
                    if (ExConfig.debug) {
                        Logger.info("exvmoseng", "ready");
                    }
                    Socket socket = inetServer.accept();
                    if (socket != null) {
                        new EngineSession(null, socket, "exvmoseng", handler, port);
                    } else {
                        if (ExConfig.debug) {
                            Logger.info("exvmoseng", "inet server socket error");
                        }
                    }
                }
            } catch (Exception e) {
                if (ExConfig.debug) {
                    Logger.error("exvmoseng", "create inet server socket err");
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds in the FILESYSTEM namespace under dirPath, the same way LocalServerThread does.
     */
    private class AbstractServerThread implements Runnable {
        private String name;
        private LocalServerSocket serverSocket;

        private LocalSocket boundSocket;

        public AbstractServerThread(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            try {
                boundSocket = new LocalSocket(LocalSocket.SOCKET_STREAM);
                if (ExConfig.debug) {
                    Logger.info("exvmoseng", "abstract server " + dirPath + name);
                }
                File runDir = new File(dirPath);
                if (!runDir.exists()) {
                    runDir.mkdirs();
                }
                LocalSocketAddress address = new LocalSocketAddress(dirPath + name,
                        LocalSocketAddress.Namespace.FILESYSTEM);
                new File(dirPath + name).delete();
                boundSocket.bind(address);
                serverSocket = new LocalServerSocket(boundSocket.getFileDescriptor());

                while (true) {
                    // This inner try lets a failed accept be logged without ending the loop. Only
                    // setup errors end the thread.
                    try {
                        LocalSocket localSocket = serverSocket.accept();
                        if (localSocket != null) {
                            if (ExConfig.debug) {
                                Logger.info("exvmoseng", "abstract server " + name + " accept a connect");
                            }
                            // One short-lived thread per connection, so a client waiting for the
                            // port does not hold up later accepts.
                            Thread krnPortSession = new Thread(new KrnPortSession(localSocket));
                            krnPortSession.start();
                        } else {
                            if (ExConfig.debug) {
                                Logger.info("exvmoseng", "PortBroadcastServer socket error");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the TCP port to one client and closes the stream. It polls every 2 s until
     * InetServerThread has published the port, so it waits indefinitely if that server never
     * starts.
     */
    private class KrnPortSession implements Runnable {

        private LocalSocket socket;

        public KrnPortSession(LocalSocket socket) {
            this.socket = socket;
        }


        @Override
        public void run() {
            try {
                while (EngineServer.this.port == 0) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                OutputStream os = socket.getOutputStream();
                byte[] portData = new byte[4];

                // one length byte, then the port in little-endian order
                byte[] msgLen = new byte[]{(byte) 0x04};
                // Worked example: port 40123 (0x9CBB) goes out as the bytes 04 BB 9C 00 00.
                portData[3] = (byte) ((port >> 24) & 0xFF);
                portData[2] = (byte) ((port >> 16) & 0xFF);
                portData[1] = (byte) ((port >> 8) & 0xFF);
                portData[0] = (byte) ((port) & 0xFF);
                os.write(msgLen);
                if (ExConfig.debug) {
                    Logger.info("exvmoseng", "ExKrnPortSession 写入字长4");
                }
                os.write(portData);
                if (ExConfig.debug) {
                    Logger.info("exvmoseng", "ExKrnPortSession 写入端口:" + port);
                }
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The message carries only the command code and no payload.
     */
    public void sendForBroadcast(int sessionId, int kms) {
        EngineMessage message = new EngineMessage(kms);
        sendToSession(sessionId, message);
    }
}
