package com.galtator.exsocket.rom;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.system.Os;

import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.utils.Logger;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Client end of the engine link. kernelMode picks loopback TCP, with the port read through prctl;
 * otherwise the fixed local socket path is used. Connecting starts in the constructor on a
 * background thread. clientSession stays null until a connect succeeds, and sends made before then
 * are dropped.
 */
public class RomClient implements RomCallback {

    public static final String TAG = "EXVMOSROM";
    private static RomClient instance;
    private LinkedBlockingQueue<Object> queue;

    private volatile RomSocketClient clientSession = null;
    private LocalSocket localSocket = null;
    private int romId;

    private Socket socket = null;

    /**
     * Both connectors set this while retrying, so reconnect does not start a second connector
     * thread while one is still running.
     */
    private volatile boolean connecting = false;

    private boolean kernelMode;

    public RomClient(LinkedBlockingQueue<Object> q, int romId, boolean kernelMode) {
        queue = q;
        this.romId = romId;
        this.kernelMode = kernelMode;
        if (kernelMode) {
            Thread kernelClient = new Thread(new KernelConnector());
            kernelClient.start();
        } else {
            Thread local = new Thread(new LocalConnector("/dev/socket/socket/ex_engine"));
            local.start();
        }

    }

    /**
     * Has no effect until a connection has produced a session.
     */
    public void stopSession() {
        if (clientSession != null) {
            clientSession.shutdownSockets();
        }
    }

    @Override
    public void sendCommand(int rom, int code) {
        // Command 25 appends the code and a fixed string after the header that RomMessage already
        // wrote. The rom argument is not written into the message.
        RomMessage msg = new RomMessage(25);
        msg.parcel.writeInt(code);
        msg.parcel.writeString("form rom!");
        sendEngineMessage(rom, msg);
    }

    public void sendMessage(String msg) {
        if (clientSession != null) {
            clientSession.resetPongCount(msg);
        }
    }

    /**
     * Returns 0 while no session exists.
     */
    public int queryValue(String msg) {
        if (clientSession != null) {
            return clientSession.countPongTimeout(msg);
        }
        return 0;
    }

    /**
     * Closes the old session, then starts a fresh connector. Calls are ignored while
     * a connector is still retrying, so two connectors do not run at once.
     */
    public void reconnect() {
        if (ExConfig.debug) {
            Logger.info(TAG, "reconnectSocket: isConnecting = " + connecting + "  mClientSession= " + clientSession);
        }
        if (!connecting) {
            if (clientSession != null) {
                clientSession.close();
            }
            if (kernelMode) {
                Thread kernelClient = new Thread(new KernelConnector());
                kernelClient.start();
            } else {
                Thread local = new Thread(new LocalConnector("/dev/socket/socket/ex_engine"));
                local.start();
            }
        }
    }

    /**
     * rom is not used, because each client holds a single session.
     */
    public void sendEngineMessage(int rom, RomMessage romMessage) {
        if (clientSession != null) {
            clientSession.enqueue(romMessage);
        }
    }

    private class KernelConnector implements Runnable {

        @Override
        public void run() {
            try {
                // Both counters only affect logging. Attempts below 8 log each retry, the 8th logs
                // that retries continue silently, and later attempts log nothing. Retries never
                // stop.
                int portTime = 0;
                int connectTime = 0;
                while (true) {
                    connecting = true;
                    // custom prctl option that returns the engine's TCP port
                    int exVmosEnginePort = Os.prctl(1347375700, 0, 0, 0, 0);
                    // A result of 0 or less means no port has been published yet. The lookup is
                    // retried every 400 ms.
                    if (exVmosEnginePort > 0) {
                        if (ExConfig.debug) {
                            Logger.info("exvmosR", "moe_ex get engineSession port = " + exVmosEnginePort);
                        }
                        try {
                            socket = new Socket("127.0.0.1", exVmosEnginePort);
                        } catch (IOException e) {
                            if (ExConfig.debug) {
                                Logger.error("exvmosR", "kernel client connect failure " + e.getMessage());
                            }
                            if (socket != null) {
                                socket.close();
                            }
                            if (connectTime == 8) {
                                if (ExConfig.debug) {
                                    Logger.info("exvmosR", "Couldn't find '" + romId + "'" +
                                            " socket after " + (connectTime) + " times, continuing to retry silently");
                                }
                            } else if (connectTime >= 0 && connectTime < 8) {
                                if (ExConfig.debug) {
                                    Logger.info("exvmosR", "Couldn't find '" + romId +
                                            "' socket; retrying after timeout");
                                }
                            }
                            try {
                                Thread.sleep(400);
                            } catch (InterruptedException ie) {
                            }
                            connectTime++;
                            // Resets port-lookup logging after a connect failure. The port is
                            // re-read on every pass, so a new port is picked up.
                            portTime = 0;
                            continue;
                        }
                        if (ExConfig.debug) {
                            Logger.info("exvmosR", "kernel client connect ok");
                        }

                        // Ends the loop. If this session later drops, nothing reconnects until
                        // reconnect is called.
                        clientSession = new RomSocketClient(null, socket, "exvmosR", queue, romId);
                        connecting = false;
                        break;
                    } else {
                        if (portTime == 8) {
                            if (ExConfig.debug) {
                                Logger.info("exvmosR", "Couldn't find '" + romId + "'" +
                                        " kernel socket port after " + (portTime) + " times, continuing to retry silently");
                            }
                        } else if (portTime >= 0 && portTime < 8) {
                            if (ExConfig.debug) {
                                Logger.info("exvmosR", "Couldn't find '" + romId +
                                        "' kernel socket port; retrying after timeout");
                            }
                        }
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException ie) {
                        }
                        portTime++;
                        continue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                connecting = false;
            }
        }
    }

    private class LocalConnector implements Runnable {
        private String socketPath;

        public LocalConnector(String pathname) {
            this.socketPath = pathname;
        }

        @Override
        public void run() {
            try {
                int connectTime = 0;
                while (true) {
                    // Set on every attempt so that reconnect does not start a second connector
                    // while this one retries.
                    connecting = true;
                    try {
                        // A new LocalSocket is made for each attempt, because a failed one is
                        // closed below.
                        localSocket = new LocalSocket();
                        LocalSocketAddress address = new LocalSocketAddress(socketPath,
                                LocalSocketAddress.Namespace.FILESYSTEM);
                        localSocket.connect(address);
                        if (ExConfig.debug) {
                            Logger.info("exvmosR", "client connected already,to open session");
                        }
                        break;
                    } catch (IOException e) {
                        if (ExConfig.debug) {
                            Logger.error("exvmosR", "client connect failure " + e.getMessage());
                        }
                        if (localSocket != null) {
                            localSocket.close();
                        }
                        if (connectTime == 8) {
                            if (ExConfig.debug) {
                                Logger.info("exvmosR", "Couldn't find '" + romId + "'" +
                                        " socket after " + (connectTime) + " times, continuing to retry silently");
                            }
                        } else if (connectTime >= 0 && connectTime < 8) {
                            if (ExConfig.debug) {
                                Logger.info("exvmosR", "Couldn't find '" + romId +
                                        "' socket; retrying after timeout");
                            }
                        }
                        try {
                            // Local retries wait 4 s, ten times the kernel path's 400 ms.
                            Thread.sleep(4000);
                        } catch (InterruptedException ie) {
                        }
                        connectTime++;
                    }
                }

                // Cleared only after a successful connect.
                connecting = false;
                if (ExConfig.debug) {
                    Logger.info("exvmosR", "client connect ok");
                }
                clientSession = new RomSocketClient(localSocket, null, "exvmosR", queue, romId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
