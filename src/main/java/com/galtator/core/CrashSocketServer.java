/*
 * Runs a local-socket server, named from a user id's instance tag, that accepts crash reports from
 * clients and turns each message into a callback call plus a crash event. start opens the socket
 * and loops on accept on an executor thread, handing each client to a CrashSocketReader that runs
 * as a task on the same executor; stop closes the server and the most recent reader. A reader
 * collects bytes, decodes them as UTF-8 and dispatches by tag: Java crash, ANR with an optional
 * trace file, or native crash with a tombstone file. Trace and tombstone files are read only when
 * they lie under the user's root directory and are smaller than 1 MiB.
 */
package com.galtator.core;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Bundle;

import com.galtator.env.EnvPaths;
import com.galtator.event.VMOSEvent;
import com.galtator.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashSocketServer {
    /**
     * Last part of the socket name; start builds "vmos" + instance tag + ":" + this value.
     */
    public static final String SOCKET_NAME = "LOONG_SOCKET_NAME";
    /**
     * Process-wide singleton, created lazily by getInstance under the class lock.
     */
    private static CrashSocketServer instance;
    /**
     * Volatile so the accept loop on the executor thread sees the null that stop writes and
     * leaves.
     */
    private volatile LocalServerSocket serverSocket;
    /**
     * Holds only the latest accepted reader, so stop reaches that one alone; earlier readers keep
     * running until their client closes or fails.
     */
    private CrashSocketReader reader;
    private CrashCallback callback;
    /**
     * Stored by start and passed to each new reader, which uses it to resolve the user's root
     * directory.
     */
    private int userId;

    public static synchronized CrashSocketServer getInstance() {
        if (instance == null) {
            instance = new CrashSocketServer();
        }
        return instance;
    }

    public void setCallback(CrashCallback crashCallback) {
        this.callback = crashCallback;
    }

    public void stop() {
        LocalServerSocket localServerSocket = this.serverSocket;
        // Cleared first, so the accept loop ends once the closed socket's accept fails.
        this.serverSocket = null;
        if (localServerSocket != null) {
            try {
                localServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        CrashSocketReader socketReader = this.reader;
        if (socketReader != null) {
            socketReader.stopReading();
        }
    }

    /**
     * Returns at once; socket creation and the accept loop run on the executor. If creating the
     * socket fails, serverSocket keeps its previous value, and if that is null the loop ends at
     * its first check.
     */
    public void start(ExecutorService service, final int userId) {
        this.userId = userId;
        service.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder append = new StringBuilder().append("vmos");
                try {
                    // With an instance tag T the name is "vmosT:LOONG_SOCKET_NAME".
                    serverSocket = new LocalServerSocket(append.append(EnvPaths.getInstanceTag(userId)).append(":").append(SOCKET_NAME).toString());
                } catch(IOException e) {
                    e.printStackTrace();
                }

                // Accept clients until stop clears the server socket; failed accepts are retried.
                while(true) {
                    try {
                        LocalServerSocket server = serverSocket;
                        if(server == null) {
                            break;
                        }

                        LocalSocket socket = server.accept();
                        // The reader is run as a pool task rather than started as a thread, so the
                        // pool needs a free thread beyond the one running this loop.
                        reader = new CrashSocketReader(socket, CrashSocketServer.this.userId);
                        service.execute(reader);
                    } catch(IOException e2) {
                        continue;
                    }
                }
            }
        });
    }
    /**
     * Reads one connected client and dispatches each chunk it receives as one message.
     */
    public class CrashSocketReader extends Thread {
        public static final String APP_CRASH_TAG = "VMOS_APP_CRASH";
        public static final String ANR_TAG = "VMOS_APP_ANR";
        public static final String NATIVE_CRASH_TAG = "VMOS_APP_NATIVE_CRASH";

        /**
         * Error codes handed to the callback: 101 Java crash, 102 ANR, 103 native crash.
         */
        public static final String JAVA_CRASH_CODE = "101";
        public static final String ANR_CODE = "102";
        public static final String NATIVE_CRASH_CODE = "103";

        private final String tag = "SocketForError";
        private InputStream input;
        private LocalSocket socket;

        private volatile boolean running = true;
        private int userId;

        public CrashSocketReader(LocalSocket localSocket, int userId) {
            this.socket = localSocket;
            this.userId = userId;
            try {
                this.input = localSocket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Fields are separated by "##", and the first tag found wins, in the order Java crash,
         * ANR, native; a message with none of the three tags is dropped.
         */
        public final void dispatchMessage(String message) {
            String msgContent;
            if (message.contains(APP_CRASH_TAG)) {
                int firstPosition = message.indexOf("##") + 2;
                int lastPosition = message.indexOf("##", firstPosition);
                if (lastPosition != -1) {
                    // For "VMOS_APP_CRASH##com.app##trace" the process name is "com.app" and the
                    // stack is "trace", everything after the second marker.
                    String processName = message.substring(firstPosition, lastPosition);
                    if (callback != null) {
                        callback.reportCrash(JAVA_CRASH_CODE, message.substring(lastPosition + 2), processName, userId);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("crash_type", "app");
                    bundle.putString("stack_trace", message.substring(lastPosition + 2));
                    bundle.putString("process_name", processName);
                    EngineEventBridge.reportSuccess(VMOSEvent.TYPE_CRASH, bundle);
                    return;
                }
                return;
            }
            if (message.contains(ANR_TAG)) {
                // Expected ANR layout is tag##process##path##text; with no "##" at all,
                // processStart is 1 and processEnd becomes -1, so the check below returns.
                int processStart = message.indexOf("##") + 2;
                int processEnd = message.indexOf("##", processStart);
                int pathStart = processEnd + 2;
                int pathEnd = message.indexOf("##", pathStart);
                if (processEnd == -1 || pathEnd == -1) {
                    return;
                }
                msgContent = message.substring(pathEnd + 2);
                String processName = message.substring(processStart, processEnd);
                String tracePath = message.substring(pathStart, pathEnd);
                // Only absolute paths are read, resolved beneath the user's root, so "/data/anr/x"
                // becomes rootDir/data/anr/x.
                if (tracePath.startsWith("/")) {
                    File traceFile = new File(EnvPaths.getRootDir(userId), tracePath);
                    // Any failed check leaves msgContent as the message text alone; 1048576 bytes
                    // is the 1 MiB cap.
                    if (isInsideRootDir(traceFile) && traceFile.exists() && traceFile.length() < 1048576) {
                        String traceContent = null;
                        try {
                            traceContent = FileUtils.readText(traceFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A failed read leaves traceContent null, which string concatenation
                        // renders as the text "null" after the separator line.
                        msgContent = (msgContent + "\n------------------------------------anr trace content------------------------------------\n") + traceContent;
                    }
                }
                if (callback != null) {
                    callback.reportCrash(ANR_CODE, msgContent, processName, userId);
                }

                Bundle bundle = new Bundle();
                bundle.putString("crash_type", "anr");
                bundle.putString("stack_trace", msgContent);
                bundle.putString("process_name", processName);
                EngineEventBridge.reportSuccess(VMOSEvent.TYPE_CRASH, bundle);
                return;
            }
            if (message.contains(NATIVE_CRASH_TAG)) {
                // Native layout is tag##path; the path is everything after the first marker.
                int separator = message.indexOf("##");
                if (separator == -1) {
                    return;
                }
                String path = message.substring(separator + 2);
                if (path.startsWith("/")) {
                    File tombstoneFile = new File(EnvPaths.getRootDir(userId), path);
                    if (isInsideRootDir(tombstoneFile) && tombstoneFile.exists() && tombstoneFile.length() < 1048576) {
                        msgContent = null;
                        try {
                            msgContent = FileUtils.readText(tombstoneFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The process name comes from the first ">>> name <<<" in the tombstone,
                        // so ">>> com.app <<<" gives "com.app"; without a match nothing is
                        // reported.
                        Pattern pattern = Pattern.compile(">>> (.+?) <<<");
                        if (msgContent != null) {
                            Matcher matcher = pattern.matcher(msgContent);
                            if (matcher.find()) {
                                String report = "------------------------------------tombstone content------------------------------------\n" + msgContent;
                                if (callback != null) {
                                    callback.reportCrash(NATIVE_CRASH_CODE, report, matcher.group(1), userId);
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("crash_type", "native");
                                bundle.putString("stack_trace", report);
                                bundle.putString("process_name", matcher.group(1));
                                EngineEventBridge.reportSuccess(VMOSEvent.TYPE_CRASH, bundle);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Canonical paths resolve ".." and symbolic links before comparing, and the trailing
         * separator keeps a root of /r/u1 from admitting /r/u10/x. Any IOException counts as
         * outside.
         */
        private boolean isInsideRootDir(File file) {
            try {
                String base = new File(EnvPaths.getRootDir(userId), ".").getCanonicalPath();
                String target = file.getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.equals(base) || target.startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Closing the socket and stream unblocks a read pending in run; close errors are ignored
         * so both closes are attempted.
         */
        public void stopReading() {
            this.running = false;
            try {
                this.socket.close();
            } catch (IOException ignore) {

            }
            try {
                this.input.close();
            } catch (IOException ignore) {

            }
        }

        /**
         * A message is whatever has arrived by 50 ms after its first byte, so boundaries come from
         * timing rather than from the data.
         */
        @Override
        public void run() {
            try {
                while(this.running) {
                    int msg = this.input.read();
                    if (msg < 0) {
                        this.socket.close();
                        return;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    int contentLen = this.input.available();
                    // If the first byte is read and 20 more are available, payload holds 21 bytes
                    // with the first byte at index 0.
                    byte[] payload = new byte[contentLen + 1];
                    payload[0] = (byte)msg;
                    // A result of -1 means end of stream; otherwise the bytes read are decoded as
                    // they stand.
                    if (this.input.read(payload, 1, contentLen) < 0) {
                        this.socket.close();
                        return;
                    }

                    String msgStr = new String(payload, StandardCharsets.UTF_8);
                    dispatchMessage(msgStr);
                }
            } catch (Exception ex) {
                stopReading();
            }
        }
    }
}
