package com.galtator.exsocket.plugin;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;

import com.galtator.exsocket.EngineArgs;
import com.galtator.exsocket.EngineData;
import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.utils.Logger;
import com.galtator.exsocket.utils.StreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the plugin processes of the ROMs on the filesystem socket dirPath + "ex_plugin". Frames
 * are the link's own: a 4-byte big-endian length, then a marshalled Parcel.
 * A plugin first sends (romId int, process name string). A query goes to it as (serial string,
 * key int, EngineArgs), and it answers with (serial string, key int, data string); the answer
 * reaches the engine's handler as message 6035 with an EngineData whose requestId is the serial.
 */
public class PluginManager {
    private static final String TAG = "exvmosplugin";
    private final String dirPath;
    private final Handler handler;
    private final ConcurrentHashMap<String, PluginConnection> plugins = new ConcurrentHashMap<>();

    public PluginManager(String dirPath, Handler handler) {
        this.dirPath = dirPath;
        this.handler = handler;
    }

    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new File(dirPath).mkdirs();
                    new File(dirPath + "ex_plugin").delete();
                    LocalSocket bound = new LocalSocket(LocalSocket.SOCKET_STREAM);
                    bound.bind(new LocalSocketAddress(dirPath + "ex_plugin", LocalSocketAddress.Namespace.FILESYSTEM));
                    LocalServerSocket server = new LocalServerSocket(bound.getFileDescriptor());
                    while (true) {
                        LocalSocket socket = server.accept();
                        if (socket != null) {
                            new Thread(new PluginConnection(socket), "ExPlugin").start();
                        }
                    }
                } catch (Throwable e) {
                    if (ExConfig.debugEnabled) Logger.error(TAG, "plugin server ends " + e);
                }
            }
        }, "ExPluginServer").start();
    }

    /**
     * Sends the query to every named process of romid that is connected and returns the serial
     * the answers will carry, or null when none of them is connected.
     */
    public String queryForResult(int romid, String[] processList, int key, EngineArgs args) {
        String serial = ExConfig.generateSerial();
        boolean sent = false;
        for (String process : processList) {
            PluginConnection connection = plugins.get(romid + ":" + process);
            if (connection == null) {
                continue;
            }
            Parcel parcel = Parcel.obtain();
            parcel.writeString(serial);
            parcel.writeInt(key);
            parcel.writeParcelable(args, 0);
            try {
                connection.write(parcel.marshall());
                sent = true;
            } catch (IOException e) {
                plugins.remove(romid + ":" + process, connection);
            } finally {
                parcel.recycle();
            }
        }
        return sent ? serial : null;
    }

    private class PluginConnection implements Runnable {
        private final LocalSocket socket;
        private DataOutputStream out;

        PluginConnection(LocalSocket socket) {
            this.socket = socket;
        }

        synchronized void write(byte[] body) throws IOException {
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        @Override
        public void run() {
            String name = null;
            try {
                out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                Parcel hello = read(in);
                int romId = hello.readInt();
                name = romId + ":" + hello.readString();
                hello.recycle();
                plugins.put(name, this);
                while (true) {
                    Parcel answer = read(in);
                    String serial = answer.readString();
                    int key = answer.readInt();
                    String data = answer.readString();
                    answer.recycle();
                    Message m = handler.obtainMessage(6035);
                    m.obj = new EngineData(romId, key, 0, -1, -1, null, data, serial);
                    m.sendToTarget();
                }
            } catch (Exception e) {
                if (ExConfig.debugEnabled) Logger.info(TAG, "plugin " + name + " gone " + e);
            } finally {
                if (name != null) {
                    plugins.remove(name, this);
                }
                StreamUtils.closeQuietly(socket);
            }
        }

        private Parcel read(DataInputStream in) throws IOException {
            int length = in.readInt();
            byte[] body = new byte[length];
            in.readFully(body);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(body, 0, length);
            parcel.setDataPosition(0);
            return parcel;
        }
    }
}
