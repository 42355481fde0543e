/*
 * Runs one framed, Parcel-based request and reply channel to a peer over either a TCP Socket or a
 * LocalSocket, using three threads that the constructor starts. The writer thread takes
 * EngineMessage objects from requestQueue. It records those with type 3 in pendingRequests by
 * serial, then writes each as a 4-byte big-endian length followed by the marshalled Parcel; for
 * request 3 on the local socket it passes open file descriptors through native code. The reader
 * thread splits incoming bytes into frames and sends type-0 frames to the query parsers and type-1
 * frames to the reply parsers, which match them against pendingRequests. Parsed results go through
 * responseQueue to a dispatcher thread that turns each into a Handler Message whose what code
 * depends on the command number. closeSession closes the sockets, interrupts the writer and stops
 * the dispatcher with a sentinel.
 */
package com.galtator.exsocket.engine;

import android.net.LocalSocket;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.util.ArrayMap;
import android.util.Pair;

import com.galtator.exsocket.EngineArgs;
import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.protocol.ExFileParcel;
import com.galtator.exsocket.protocol.ParsedTransfer;
import com.galtator.exsocket.utils.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

/**
 * All queues, threads and maps are per instance; only the native library load and bufferSize are
 * static. Each session therefore reports to its own handler under its own clientId.
 */
public class EngineSession {

    /**
     * Stays 0 until a command-9 query arrives, when parseSign stores the peer's id here. It is
     * sent as arg1 with the 6038 size-error message and the 6018 write-error message.
     */
    public int sign;//此处为rom标识
    /**
     * Receives every Message this session posts: 6038 from the reader thread, 6018 from the writer
     * thread and all others from the dispatcher thread. sendMessage queues each one to the
     * handler's Looper, so the handling runs on that Looper's thread and not on these session
     * threads.
     */
    public Handler handler;

    /**
     * Unbounded. enqueueRequest fills it from any thread and only PacketWriter drains it, so
     * messages go out in the order they were queued.
     */
    public LinkedBlockingQueue<EngineMessage> requestQueue;//待发送给rom的消息
    /**
     * Holds ParsedTransfer results, the Integer from parseQuery and, last, the sessionEnd
     * sentinel. Reader-side parsers fill it and only ResponseDispatcher drains it.
     */
    public LinkedBlockingQueue<Object> responseQueue;//收到的消息

    /**
     * Sent back as a string inside an ExFileParcel with the what=100 message that follows a
     * command-25 query.
     */
    public int clientId;
    public String sessionName;//线程名称

    /**
     * When non-null, both the reader and the writer use this socket and localSocket carries no
     * data. In that case the file-descriptor path for request 3 is never tried.
     */
    public Socket socket;//此处为rom的socket
    /**
     * Carries all traffic when socket is null. The writer reads its descriptor number by
     * reflection so that native code can send file descriptors over it.
     */
    public LocalSocket localSocket;//这个sock里面会有文件描述符的传送

    /**
     * Each Runnable below runs on its own Thread, named from sessionName. The writer's Thread is
     * kept so that closeSession can interrupt it.
     */
    public PacketReader reader;//接收消息，转换发送
    public Thread readerThread;
    public PacketWriter writer;//发送消息
    public Thread writerThread;

    public static final int bufferSize = 8 * 1024;
    /**
     * Maps serial to a sent message that is still waiting for a type-1 reply. The writer adds
     * entries while holding the lock on this map, and findAndRemoveRequest removes them under the
     * same lock. A second message with the same serial replaces the first entry.
     */
    public ArrayMap<String, EngineMessage> pendingRequests = new ArrayMap<>();//pendingRequests记录等待回应的消息

    static {
        // Loads the library that implements setFileDescriptorsForSend. It runs once, when the
        // class is initialised and before any session can be built, and throws
        // UnsatisfiedLinkError if the library cannot be found.
        System.loadLibrary("native-lib");
    }

    /**
     * Starts three threads, so a session is live as soon as it is constructed and there is no
     * separate start call.
     */
    public EngineSession(LocalSocket localSocket, Socket socket, String sessionName, Handler handler, int clientId) {
        // The queues and handler are assigned before the dispatcher thread starts, and the sockets
        // before the writer and reader start. Thread.start makes those earlier writes visible to
        // each new thread, so this order has to be kept.
        this.requestQueue = new LinkedBlockingQueue<>();
        this.responseQueue = new LinkedBlockingQueue<>();
        this.clientId = clientId;
        this.handler = handler;
        new Thread(new ResponseDispatcher()).start();//start a thread to dispatch response

        this.sessionName = sessionName;
        this.localSocket = localSocket;
        this.socket = socket;
        writer = new PacketWriter();
        writerThread = new Thread(writer, "ExSender " + this.sessionName);
        writerThread.start();
        reader = new PacketReader();
        readerThread = new Thread(reader, "ExReceiver " + this.sessionName);
        readerThread.start();
    }


    /**
     * Hands a message to the writer thread. The queue is unbounded, so put never waits for space.
     * It fails only if the calling thread is interrupted, and then the message is dropped after
     * its stack trace is printed. The caller must have filled the message's parcel, because the
     * writer marshalls and recycles it.
     */
    public void enqueueRequest(EngineMessage e) {
        try {
            requestQueue.put(e);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sentinel that ResponseDispatcher compares by identity. It is a private plain Object, so no
     * parsed result can ever be the same object.
     */
    private final Object sessionEnd = new Object();
    /**
     * Set by readFrame when a frame header announces more than 10 MiB. The reader's finally block
     * then skips closeSession, which leaves the sockets, the writer and the dispatcher running.
     */
    private volatile boolean sizeError;

    /**
     * Called from the reader's finally block on end of stream or on an exception. Each socket is
     * closed in its own try, so the second close still runs if the first one throws. The interrupt
     * wakes the writer from requestQueue.take, and its InterruptedException branch then ends its
     * loop. offer on the unbounded queue neither blocks nor throws InterruptedException. The
     * sentinel goes in last, so results the reader queued earlier are delivered first.
     */
    public void closeSession() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (localSocket != null) localSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writerThread.interrupt();
        responseQueue.offer(sessionEnd);
    }

    //===================================================================

    public class PacketReader implements Runnable {

        /**
         * Chooses the stream once: the TCP socket when it is present, otherwise the local socket.
         * Each frame is parsed and dispatched completely on this thread before the next one is
         * read, so frames are handled strictly in arrival order.
         */
        @Override
        public void run() {
            try {

                InputStream is = socket != null ? socket.getInputStream() : localSocket.getInputStream();
                while (true) {
                    // A null here means end of stream or an oversize header, and the oversize case
                    // has also set sizeError. Either one ends the loop.
                    byte[] byteArray = readFrame(is);
                    if (byteArray == null)
                        break;
                    // parse the result into a new transfer.
                    Parcel transfer = Parcel.obtain();
                    // unmarshall copies the raw bytes into the Parcel and leaves the read position
                    // at the end of the data. The position has to be reset to 0 before
                    // dispatchParcel reads the type int.
                    transfer.unmarshall(byteArray, 0, byteArray.length);
                    transfer.setDataPosition(0);
                    if (ExConfig.debug) {
                        Logger.debug("exvmoseng", sessionName + " Read packet: " + byteArray.length + " bytes");
                    }
                    // Forward to dispatcher.
                    dispatchParcel(transfer);
                    // The Parcel is recycled once dispatch returns. Parsers must therefore copy
                    // what they keep out of it, and every parser here reads its values into new
                    // objects.
                    transfer.recycle();
                }
            } catch (Exception e) {
                // Any exception from reading, or from a parser whose caller has no catch, ends the
                // loop here. dispatchQuery does not catch, so an exception thrown while parsing
                // one query frame ends the session.
                e.printStackTrace();
            } finally {
                // After an oversize frame the writer still sends the ROM command 62 (reconnect).
                if (!sizeError) {
                    closeSession();
                }
            }
        }
    }

    /**
     * The first int of every frame selects the path. 0 is a query sent by the peer, and 1 is a
     * reply to a message this side sent with type 3. Any other value reads nothing more, and the
     * frame is dropped.
     */
    public final void dispatchParcel(Parcel transfer) {
        int type = transfer.readInt();
        if (type == 0) {
            dispatchQuery(transfer, type);
        } else if (type == 1) {
            processRomResponse(transfer, type);
        }
    }

    /**
     * After the type, a reply carries a serial (string), then an error (int), then a payload. The
     * payload's shape is chosen by the request number of the matching pending message, not by
     * anything in the frame itself. The pending entry is removed even when the payload is then
     * skipped.
     */
    public final void processRomResponse(Parcel transfer, int type) {
        String serial = transfer.readString();//获取sn
        int error = transfer.readInt();//获取上报状态 0成功非0为失败

        if (ExConfig.debug) {
            Logger.debug("exvmoseng", sessionName + " processRomResponse type: " + type + " serial " + serial + " error " + error);
        }

        // Removing the entry here means each serial is answered at most once. A second reply with
        // the same serial finds nothing.
        EngineMessage pendingRequest = findAndRemoveRequest(serial);
        if (null == pendingRequest) {//没有找到这个消息标识
            if (ExConfig.debug) {
                Logger.info("exvmoseng", sessionName + "Unexpected solicited response! sn: " + serial + " error: " + error);
            }
        }
        Object data = null;
        // The payload is parsed when the peer reports success or when bytes remain after the error
        // int. For example, error 5 with nothing after it skips parsing, so nothing is queued and
        // the handler hears nothing of that reply. Error 5 followed by a payload is parsed, and
        // the error value travels inside the ParsedTransfer.
        if (error == 0 || transfer.dataAvail() > 0) {
            try {
                if (ExConfig.debug) {
                    Logger.info("exvmoseng", "processRomResponse " + pendingRequest.request);
                }
                // The switch uses the request number recorded when the message was sent, so the
                // reply's payload layout must match the parser chosen here. A request number with
                // no case leaves data null, and the reply is dropped.
                int request = pendingRequest.request;//请求的指令类型
                switch (request) {
                    case 2:
                        data = parseReadPkgResponse(type, serial, error, request, transfer);
                        break;
                    case 3:
                        data = parseInstallApkResponse(type, serial, error, request, transfer);
                        break;
                    case 4:
                        data = parseFilesByTypeResponse(type, serial, error, request, transfer);
                        break;
                    case 5:
                        data = parseFileListResponse(type, serial, error, request, transfer);
                        break;
                    case 6:
                        data = parseFileLikeResponse(type, serial, error, request, transfer);
                        break;
                    case 13:
                        data = parseUninstallApkResponse(type, serial, error, request, transfer);
                        break;
                    case 23:
                        data = parseLaunchAppResponse(type, serial, error, request, transfer);
                        break;
                    case 29:
                        data = parseInstallQueueResponse(type, serial, error, request, transfer);
                        break;
                    case 36:
                        data = parseStartIntentResponse(type, serial, error, request, transfer);
                        break;
                    case 41:
                        data = parseStartIntentFromJson(type, serial, error, request, transfer);
                        break;
                    case 118:
                        data = parseReadPkgFilepathResponse(type, serial, error, request, transfer);
                        break;
                    case 38:
                        data = parseDisplayInfoResponse(type, serial, error, request, transfer);
                        break;
                    case 39:
                        data = parseUninstallApkAck(type, serial, error, request, transfer);
                        break;
                    case 43:
                        data = parseNullResponse(type, serial, error, request, transfer);
                        break;
                    // These ten request numbers share one layout (romId, mediaType, then a
                    // string), so one parser serves them all. ResponseDispatcher then gives them
                    // their own what codes, except that 16 and 44 share one.
                    case 16:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 50:
                    case 52:
                    case 53:
                    case 59:
                    case 61:
                        data = parseDataResponse(type, serial, error, request, transfer);//上报直接透传rom的数据上层
                        break;
                }

            } catch (Exception e) {
                // responses without a matching request or with a malformed payload are dropped
            }
        }
        // Only non-null results are queued. put on the unbounded queue does not wait, so a slow
        // dispatcher never holds up the reader.
        if (data != null) {
            try {
                responseQueue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the serial and deletes it in one synchronized block, so the writer cannot add the
     * same serial between the get and the remove. An unknown serial returns null and leaves the
     * map unchanged.
     */
    public final EngineMessage findAndRemoveRequest(String serial) {
        EngineMessage ret = null;
        synchronized (pendingRequests) {
            if (ExConfig.debug) {
                Logger.info("exvmoseng", sessionName + "findAndRemoveRequestFromList " + serial + " in " + pendingRequests);
            }
            ret = pendingRequests.get(serial);
            if (ret != null) {
                pendingRequests.remove(serial);
            }
        }
        if (ExConfig.debug) {
            Logger.info("exvmoseng", sessionName + " find " + serial + " as  " + ret + ",remove from " + pendingRequests);
        }
        return ret;
    }

    /**
     * After the type, a query carries a request (int) and then a serial (string), whereas a reply
     * puts the serial first. Every parser called here receives 0 as its error argument. A request
     * number with no case produces nothing. Exceptions from the parsers are not caught here, so
     * they reach PacketReader and end the read loop.
     */
    public final void dispatchQuery(Parcel transfer, int type) {
        int request = transfer.readInt();//请求的指令类型
        String serial = transfer.readString();//消息sn
        if (ExConfig.debug) {
            Logger.debug("exvmoseng", sessionName + " processRomQuerry type: " + type + " serial " + serial + " request " + request);
        }
        Object data = null;
        switch (request) {
            case 7:
                data = parseInstallStatus(type, serial, 0, request, transfer);
                break;
            case 8:
                data = parsePing(type, serial, 0, request, transfer);
                break;
            case 9:
                data = parseSign(type, serial, 0, request, transfer);
                break;
            case 11:
                data = parseTransferInvoke(type, serial, 0, request, transfer);
                break;
            case 12:
                data = parseInvokeSettings(type, serial, 0, request, transfer);
                break;
            case 14:
                data = parseUninstallStatus(type, serial, 0, request, transfer);
                break;
            case 15:
                data = parseTraceEvent(type, serial, 0, request, transfer);
                break;
            case 37:
                data = parseTransferInvoke(type, serial, 0, request, transfer);
                break;
            case 40:
                data = parseTransferStatus(type, serial, 0, request, transfer);
                break;
            case 42:
                data = parseCustomInvoke(type, serial, 0, request, transfer);
                break;
            case 18:
                data = parseClipResponse(type, serial, 0, request, transfer);
                break;
            case 19:
                data = parseVolumeMute(type, serial, 0, request, transfer);
                break;
            case 20:
                data = parseCommonCmd(type, serial, 0, request, transfer);
                break;
            case 25:
                // Command 25 returns a bare Integer instead of a ParsedTransfer. The dispatcher
                // recognises it by its type and answers with the what=100 clientId message.
                data = parseQuery(transfer, type);
                break;
            // 26 and 27, like 11 and 37, use parseTransferInvoke, and the dispatcher posts all
            // four with what 6008.
            case 26:
            case 27:
                data = parseTransferInvoke(type, serial, 0, request, transfer);
                break;
        }
        if (data != null) {
            try {
                responseQueue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //======================================parse data======================================
    public final Object parseVolumeMute(int type, String serial, int error, int request, Parcel transfer) {
        // Layout after the header is romId (int) and then an EngineArgs parcelable, which becomes
        // the result's data. Query parsers pass 0 and then the command as the second and third
        // constructor arguments; the reply parsers swap those two.
        int romId = transfer.readInt();
        EngineArgs info = transfer.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.debug("exvmoseng", romId + " processRomVolumeMute " + info);
        }
        ParsedTransfer result = new ParsedTransfer(type, 0, request, serial, 0, info, -1, -1);
        result.romId = romId;

        return result;
    }

    public final Object parseInvokeSettings(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        EngineArgs info = transfer.readParcelable(EngineArgs.class.getClassLoader());
        // Unlike the parsers that keep the whole EngineArgs, this one keeps only its value field.
        // A null parcelable would throw here, and since dispatchQuery has no catch, the read loop
        // would end.
        ParsedTransfer pt = new ParsedTransfer(type, 0, request, serial, 0, info.value, -1, -1);
        pt.romId = romId;

        if (ExConfig.debug) {
            Logger.debug("exvmoseng", "processInvokeSettings " + pt);
        }
        return pt;
    }

    /**
     * Command 15, posted as what 6012. Same layout and result shape as parseVolumeMute.
     */
    public final Object parseTraceEvent(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        EngineArgs info = transfer.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.debug("exvmoseng", romId + " processTraceEvent " + info);
        }
        ParsedTransfer result = new ParsedTransfer(type, 0, request, serial, 0, info, -1, -1);
        result.romId = romId;

        return result;
    }

    /**
     * Command 18, posted as what 6013. Same layout and result shape as parseVolumeMute.
     */
    public final Object parseClipResponse(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        EngineArgs info = transfer.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.debug("exvmoseng", romId + " processRomClip " + info);
        }
        ParsedTransfer result = new ParsedTransfer(type, 0, request, serial, 0, info, -1, -1);
        result.romId = romId;

        return result;
    }

    /**
     * Command 20, posted as what 6015. Same layout and result shape as parseVolumeMute.
     */
    public final Object parseCommonCmd(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        EngineArgs info = transfer.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.debug("exvmoseng", romId + " processRomCommonCmd " + info);
        }
        ParsedTransfer result = new ParsedTransfer(type, 0, request, serial, 0, info, -1, -1);
        result.romId = romId;

        return result;
    }

    /**
     * Shared by commands 11, 26, 27 and 37. Reading the EngineArgs moves the Parcel position past
     * it. The result's data slot holds romId rather than the EngineArgs, so receivers of what 6008
     * get the id in both data and romId.
     */
    public final Object parseTransferInvoke(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        EngineArgs info = transfer.readParcelable(EngineArgs.class.getClassLoader());
        ParsedTransfer pt = new ParsedTransfer(type, 0, request, serial, 0, romId, -1, -1);
        pt.romId = romId;

        if (ExConfig.debug) {
            Logger.debug("exvmoseng", "processInvokeTransfer " + pt);
        }
        return pt;
    }

    /**
     * Command 42, posted as what 6026. It keeps only EngineArgs.value, so, as in
     * parseInvokeSettings, a null parcelable throws through dispatchQuery.
     */
    public final Object parseCustomInvoke(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        EngineArgs info = transfer.readParcelable(EngineArgs.class.getClassLoader());
        ParsedTransfer pt = new ParsedTransfer(type, 0, request, serial, 0, info.value, -1, -1);
        pt.romId = romId;
        if (ExConfig.debug) {
            Logger.debug("exvmoseng", "processInvokeCustom " + pt);
        }
        return pt;
    }

    /**
     * Layout is romId and then a string, and the string is only logged. The boxed romId is the
     * queued result, which the dispatcher's Integer branch handles.
     */
    public final Object parseQuery(Parcel transfer, int type) {
        int romId = transfer.readInt();
        String text = transfer.readString();
        if (ExConfig.debug) {
            Logger.debug("exvmoseng", sessionName + " processRomQuerry EX_ROM_REQUEST_TEST: " + romId + " txt " + text);
        }
        return romId;
    }

    /**
     * Besides building the result, this stores romId into sign, so later size-error and
     * write-error messages carry it. For example, a command-9 query with romId 7 sets sign to 7,
     * and the dispatcher then posts what 6007 with arg1 7 and a Pair of this session and the
     * serial.
     */
    public final Object parseSign(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        ParsedTransfer pt = new ParsedTransfer(type, 0, request, serial, 0, romId, -1, -1);
        pt.romId = romId;
        sign = romId;

        if (ExConfig.debug) {
            Logger.debug("exvmoseng", "processRomSign " + pt);
        }
        return pt;
    }

    /**
     * Carries nothing after the header except romId. The result's data is null, and the dispatcher
     * posts it as what 6006.
     */
    public final Object parsePing(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        ParsedTransfer value = new ParsedTransfer(type, 0, request, serial, 0, null, -1, -1);
        value.romId = romId;

        if (ExConfig.debug) {
            Logger.debug("exvmoseng", romId + " processRomPing " + value);
        }
        return value;
    }

    /**
     * Command 14, posted as what 6011. Same layout and result shape as parseVolumeMute.
     */
    public final Object parseUninstallStatus(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        EngineArgs info = transfer.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.debug("exvmoseng", romId + " processRomReportUnInstallStatus " + info);
        }
        ParsedTransfer result = new ParsedTransfer(type, 0, request, serial, 0, info, -1, -1);
        result.romId = romId;

        return result;
    }

    /**
     * Command 7, posted as what 6002. Same layout and result shape as parseVolumeMute.
     */
    public final Object parseInstallStatus(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        EngineArgs info = transfer.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.debug("exvmoseng", romId + " processRomReportInstallStatus " + info);
        }
        ParsedTransfer result = new ParsedTransfer(type, 0, request, serial, 0, info, -1, -1);
        result.romId = romId;
        return result;
    }

    /**
     * Command 40, posted as what 6024. Same layout and result shape as parseVolumeMute.
     */
    public final Object parseTransferStatus(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        EngineArgs info = transfer.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.debug("exvmoseng", romId + " processRomReportTransferFileInRomInsideStatus " + info);
        }
        ParsedTransfer result = new ParsedTransfer(type, 0, request, serial, 0, info, -1, -1);
        result.romId = romId;
        return result;
    }

    /**
     * The reply to request 3 carries a string first and romId after it, the opposite order from
     * most other replies; reading them the other way round would misparse the frame. The error
     * from the reply header is kept in the result.
     */
    public final Object parseInstallApkResponse(int type, String serial, int error, int request, Parcel transfer) {
        String result = transfer.readString();
        int romId = transfer.readInt();
        if (ExConfig.debug) {
            Logger.info("exvmoseng", romId + " responseInstallApkInRom data " + result);
        }
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, result, -1, -1);
        pt.romId = romId;
        return pt;
    }

    /**
     * Request 13, posted as what 6010. Like parseInstallApkResponse, it reads the string before
     * romId.
     */
    public final Object parseUninstallApkResponse(int type, String serial, int error, int request, Parcel transfer) {
        String result = transfer.readString();
        int romId = transfer.readInt();
        if (ExConfig.debug) {
            Logger.info("exvmoseng", romId + " responseUnInstallApkInRom data " + result);
        }
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, result, -1, -1);
        pt.romId = romId;
        return pt;
    }

    /**
     * Request 39. It reads the frame exactly as parseUninstallApkResponse does but is posted as
     * what 6023.
     */
    public final Object parseUninstallApkAck(int type, String serial, int error, int request, Parcel transfer) {
        String result = transfer.readString();
        int romId = transfer.readInt();
        if (ExConfig.debug) {
            Logger.info("exvmoseng", romId + " responseUnInstallApkInRom data " + result);
        }
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, result, -1, -1);
        pt.romId = romId;
        return pt;
    }

    /**
     * Request 43, posted as what 6027. It reads romId and mediaType and stores an empty string as
     * data, so receivers always get a non-null data value.
     */
    public final Object parseNullResponse(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        int mediaType = transfer.readInt();
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, "", mediaType, -1);
        pt.romId = romId;
        if (ExConfig.debug) {
            Logger.info("exvmoseng", " responseNullData  data " + pt);
        }
        return pt;
    }

    /**
     * Request 36, posted as what 6020. Same layout and result as parseNullResponse.
     */
    public final Object parseStartIntentResponse(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        int mediaType = transfer.readInt();
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, "", mediaType, -1);
        pt.romId = romId;
        if (ExConfig.debug) {
            Logger.info("exvmoseng", " responseQueryStartIntentInRom  data " + pt);
        }
        return pt;
    }

    /**
     * Request 23, posted as what 6017. This is the only reply here that carries its own error code
     * after the string. That code is passed as the last constructor argument, separate from the
     * header error. The string is stored both as data and as content.
     */
    public final Object parseLaunchAppResponse(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        String likeCond = transfer.readString();
        int errorCode = transfer.readInt();
        int mediaType = transfer.readInt();
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, likeCond, mediaType, errorCode);
        pt.content = likeCond;
        pt.romId = romId;
        if (ExConfig.debug) {
            Logger.info("exvmoseng", " responseQueryLaunchAppInRom  data " + pt);
        }
        return pt;
    }

    /**
     * Request 41, posted as what 6025. Same layout and result as parseNullResponse.
     */
    public final Object parseStartIntentFromJson(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        int mediaType = transfer.readInt();
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, "", mediaType, -1);

        pt.romId = romId;
        if (ExConfig.debug) {
            Logger.info("exvmoseng", " responseQueryStartIntentFromJson  data " + pt);
        }
        return pt;
    }

    /**
     * Request 29. Layout is romId, then a JSON array string whose elements each become an
     * ExFileParcel, then a second string that is kept as content.
     */
    public final Object parseInstallQueueResponse(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        List<ExFileParcel> result = new ArrayList<>();
        String json = transfer.readString();
        // The JSON string is read before this try, so a JSON error only stops the loop with the
        // entries built so far. The second string after it is still read from the right position.
        try {
            JSONArray ja = new JSONArray(json);
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                String ss = ja.getString(i);
                ExFileParcel pt = new ExFileParcel(ss);
                result.add(pt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String likeCond = transfer.readString();
        if (ExConfig.debug) {
            Logger.info("exvmoseng", likeCond + " responseQueryInstallQueueInRom  data " + result);
        }
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, result, -1, -1);
        pt.content = likeCond;
        pt.romId = romId;
        return pt;
    }

    /**
     * Request 6, posted as what 6003. Like the install replies, it reads the string before romId.
     */
    public final Object parseFileLikeResponse(int type, String serial, int error, int request, Parcel transfer) {
        String text = transfer.readString();
        int romId = transfer.readInt();
        if (ExConfig.debug) {
            Logger.info("exvmoseng", romId + " responseQueryFilesByLike  data " + text);
        }
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, text, -1, -1);
        pt.romId = romId;
        return pt;
    }

    /**
     * Shared by the ten request numbers grouped in processRomResponse. Layout is romId, mediaType,
     * then a string that is passed through unchanged as data.
     */
    public final Object parseDataResponse(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        int mediaType = transfer.readInt();
        String text = transfer.readString();
        if (ExConfig.debug) {
            Logger.info("exvmoseng", romId + " responseDataInRom data " + text);
        }
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, text, mediaType, -1);
        pt.romId = romId;
        return pt;
    }

    /**
     * Request 2, posted as what 6004. Layout is romId, mediaType, then a JSON array string of
     * ExFileParcel entries.
     */
    public final Object parseReadPkgResponse(int type, String serial, int error, int request, Parcel transfer) {

        int romId = transfer.readInt();
        int mediaType = transfer.readInt();
        List<ExFileParcel> result = new ArrayList<>();
        // Here readString is inside the try, but nothing is read after it, so a failure only
        // shortens the list. An unparseable array yields an empty list, never null.
        try {
            String json = transfer.readString();
            JSONArray ja = new JSONArray(json);
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                String ss = ja.getString(i);
                ExFileParcel pt = new ExFileParcel(ss);
                result.add(pt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ExConfig.debug) {
            Logger.info("exvmoseng", romId + " responseReadPkgFromRom data " + result);
        }
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, result, mediaType, -1);

        pt.romId = romId;
        return pt;
    }

    /**
     * Request 118, posted as what 6022. Layout is romId, mediaType, then a string kept as data.
     */
    public final Object parseReadPkgFilepathResponse(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();
        int mediaType = transfer.readInt();
        String filepath = transfer.readString();
        if (ExConfig.debug) {
            Logger.info("exvmoseng", romId + " responseReadPkgFilepathFromRom data " + filepath);
        }
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, filepath, mediaType, -1);
        pt.romId = romId;
        return pt;
    }

    /**
     * Request 5, posted as what 6000. The list arrives as a Parcel list read with ExFileParcel's
     * class loader, not as JSON, and a string kept as content follows it.
     */
    public final Object parseFileListResponse(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();

        List<ExFileParcel> result = new ArrayList<>();
        transfer.readList(result, ExFileParcel.class.getClassLoader());

        String likeCond = transfer.readString();
        if (ExConfig.debug) {
            Logger.info("exvmoseng", likeCond + " responseQueryFilesByLike  data " + result);
        }
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, result, -1, -1);
        pt.content = likeCond;
        pt.romId = romId;
        return pt;
    }

    /**
     * Request 4, posted as what 6005. romId and mediaType come before the Parcel list, and
     * mediaType is kept on the result.
     */
    public final Object parseFilesByTypeResponse(int type, String serial, int error, int request, Parcel transfer) {
        List<ExFileParcel> result = new ArrayList<>();
        int romId = transfer.readInt();
        int mediaType = transfer.readInt();
        transfer.readList(result, ExFileParcel.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmoseng", romId + " responseQueryFilesByTypeInRom data mediaType " + mediaType + "," + result);
        }
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, result, mediaType, -1);
        pt.romId = romId;
        return pt;
    }

    /**
     * Request 38, posted as what 6021. Same layout as parseReadPkgFilepathResponse.
     */
    public final Object parseDisplayInfoResponse(int type, String serial, int error, int request, Parcel transfer) {
        int romId = transfer.readInt();

        int mediaType = transfer.readInt();
        String filepath = transfer.readString();
        if (ExConfig.debug) {
            Logger.info("exvmoseng", romId + " responseReadDisplayInfoFromRom data " + filepath);
        }
        ParsedTransfer pt = new ParsedTransfer(type, request, 0, serial, error, filepath, mediaType, -1);
        pt.romId = romId;
        return pt;
    }

    /**
     * Called on the reader thread. It posts what 6038 with the current sign, which is still 0 if
     * no command-9 query has arrived yet.
     */
    public final void sendSizeError() {
        Message m = Message.obtain();
        m.what = 6038;
        m.arg1 = sign;
        handler.sendMessage(m);
    }

    /**
     * Has the same effect as the inline Message.obtain blocks in ResponseDispatcher.
     */
    public final void sendParsedMessage(ParsedTransfer obj, int what) {
        Message m = Message.obtain();
        m.obj = obj;
        m.what = what;
        handler.sendMessage(m);
    }

    /**
     * Returns one frame body, or null on end of stream or an oversize header. Each loop keeps
     * reading until the requested count is filled, because InputStream.read may return fewer bytes
     * than asked; for example, header reads of 3 bytes and then 1 still complete the header.
     */
    public final byte[] readFrame(InputStream is) throws IOException {

        byte[] buffer = new byte[4];
        int offset = 0;
        int readCount = 4;
        do {
            int read = is.read(buffer, offset, readCount);
            if (read < 0) {
                if (ExConfig.debug) {
                    Logger.debug("exvmoseng", sessionName + " Hit EOS reading message length");
                }
                return null;
            }

            offset += read;
            readCount -= read;
        } while (readCount > 0);
        // Builds a big-endian length from the four header bytes, with & 0xff stopping sign
        // extension of each byte. For example, 00 00 01 2C gives 256 + 44 = 300.
        int messageLength = ((buffer[0] & 0xff) << 24) |
                ((buffer[1] & 0xff) << 16) |
                ((buffer[2] & 0xff) << 8) |
                ((buffer[3] & 0xff));

        // The limit is 10 * 1024 * 1024 = 10485760 bytes. A header of 00 A0 00 01 (10485761) trips
        // it, while exactly 10485760 is accepted. A header with its top bit set decodes as a
        // negative number and passes this test. The allocation below then throws
        // NegativeArraySizeException, which ends the reader through its catch.
        if (messageLength > 10 * 1024 * 1024) {
            sizeError = true;
            sendSizeError();
            return null;
        }

        // A zero length gives an empty array. The loop calls read once with a count of 0 and then
        // returns that empty array.
        byte[] byteArray = new byte[messageLength];
        offset = 0;
        readCount = messageLength;

        do {
            int read = is.read(byteArray, offset, readCount);
            // End of stream in the middle of a body discards the partial frame and returns null,
            // the same result as a clean end of stream.
            if (read < 0) {
                if (ExConfig.debug) {
                    Logger.debug("exvmoseng", sessionName + " Hit EOS reading message.  messageLength=" + messageLength
                            + " remaining=" + readCount);
                }
                return null;
            }

            offset += read;
            readCount -= read;
        } while (readCount > 0);
        return byteArray;
    }

    /**
     * Sole consumer of requestQueue. All socket writes happen on this thread, so the header and
     * body of one frame are never interleaved with another frame's bytes.
     */
    public class PacketWriter implements Runnable {
        /**
         * Reused for every frame's 4-byte length header. For request 3 on the local socket it is
         * also handed to the native send.
         */
        public byte[] buffer = new byte[4];

        private PacketWriter() {
        }

        /**
         * Runs until it is interrupted. Any other exception affects only the current message: it
         * is reported and the loop moves on to the next message.
         */
        @Override
        public void run() {
            try {

                while (true) {
                    try {

                        // Blocks until a message is queued. closeSession's interrupt surfaces here
                        // as an InterruptedException.
                        EngineMessage msg = requestQueue.take();
                        if (msg != null) {
                            if (msg.type == 3) {//需要回应的请求放入列表
                                // The entry is registered before the write, so a reply that
                                // arrives before the write returns still finds it.
                                synchronized (pendingRequests) {
                                    if (ExConfig.debug) {
                                        Logger.debug("exvmoseng", sessionName + " append " + msg.serial);
                                    }
                                    pendingRequests.put(msg.serial, msg);
                                }
                            }
                            // From here on the writer owns the Parcel: it is marshalled once,
                            // recycled and cleared. Callers must not reuse a Parcel after passing
                            // it to enqueueRequest.
                            byte[] rawData = msg.parcel.marshall();
                            msg.parcel.recycle();
                            msg.parcel = null;
                            //写入消息的长度
                            buffer[0] = (byte) ((rawData.length >> 24) & 0xFF);
                            // For example, a 300-byte body yields header bytes 00 00 01 2C, which
                            // readFrame on the other side decodes back to 300.
                            buffer[1] = (byte) ((rawData.length >> 16) & 0xFF);
                            buffer[2] = (byte) ((rawData.length >> 8) & 0xFF);
                            buffer[3] = (byte) ((rawData.length) & 0xFF);
                            // With a TCP socket every message, request 3 included, goes out as
                            // header plus body. The loop then continues and skips the
                            // file-descriptor path.
                            if (socket != null) {
                                //发包
                                OutputStream os = null;
                                os = socket.getOutputStream();
                                os.write(buffer);
                                os.write(rawData);
                                continue;
                            }

                            //处理文件传输

                            // the length header is written separately unless it went out with the file descriptors
                            boolean transferFlag = true;
                            // Only request 3 on the local socket tries to pass files. filePath may
                            // name a single file or a directory.
                            if (msg.request == 3) {
                                transferFlag = false;
                                List<FileInputStream> streams = new ArrayList<>();
                                try {

                                    File apkFile = new File(msg.filePath);
                                    if (apkFile.exists()) {
                                        List<FileDescriptor> list = new ArrayList<>();
                                        if (apkFile.isDirectory()) {
                                            if (ExConfig.debug) {
                                                Logger.info("exvmoseng", msg.filePath + ">>>> " + apkFile.getAbsolutePath());
                                            }

                                            // In a directory, files ending in .apk or .apks in any
                                            // letter case are opened, so Base.APK is taken but
                                            // base.apk.bak is not. If listFiles returns null, this
                                            // loop throws, and the catch turns the message into a
                                            // plain header-plus-body send.
                                            for (File f : apkFile.listFiles(new FilenameFilter() {
                                                @Override
                                                public boolean accept(File dir, String name) {
                                                    return name.toLowerCase().endsWith(".apk") || name.toLowerCase().endsWith(".apks");
                                                }
                                            })) {
                                                // Each stream is added to streams so the finally
                                                // block can close it, even if a later open fails.
                                                FileInputStream in = new FileInputStream(f);
                                                streams.add(in);
                                                list.add(in.getFD());
                                            }
                                        } else {
                                            FileInputStream in = new FileInputStream(apkFile);
                                            streams.add(in);
                                            list.add(in.getFD());
                                        }
                                        // An empty directory leaves the list empty, and the
                                        // message falls back to a normal header-plus-body send.
                                        if (!list.isEmpty()) {
                                            int size = list.size();
                                            FileDescriptor[] fds = new FileDescriptor[size];
                                            int[] fd = new int[size];
                                            for (int ii = 0; ii < size; ii++) {
                                                fds[ii] = list.get(ii);
                                                // FileDescriptor has no public getter for its
                                                // number, so the hidden getInt$ method is called by
                                                // reflection to read the int that each descriptor
                                                // wraps.
                                                Method descriptor = FileDescriptor.class.getMethod("getInt$");
                                                descriptor.setAccessible(true);
                                                Integer integer = (Integer) descriptor.invoke(fds[ii]);
                                                if (ExConfig.debug) {
                                                    Logger.info("exvmoseng", integer + "===get apk fd====" + msg.filePath + " ");
                                                }
                                                fd[ii] = integer;
                                            }

                                            //get fd of local socket
                                            Method descriptor = FileDescriptor.class.getMethod("getInt$");
                                            descriptor.setAccessible(true);
                                            // The local socket's own descriptor number is read the
                                            // same way, because the native call takes plain ints.
                                            Integer lsocketfdInt = (Integer) descriptor.invoke(localSocket.getFileDescriptor());

                                            //send fds through local socket
                                            setFileDescriptorsForSend(lsocketfdInt, fd, size, buffer);

                                            try {
                                                if (ExConfig.debug) {
                                                    Logger.debug("exvmoseng", "setFileDescriptorsForSend success! ");
                                                }
                                            } catch (Exception ff) {
                                                ff.printStackTrace();
                                            }
                                        } else {
                                            transferFlag = true;
                                        }
                                    } else {
                                        transferFlag = true;
                                    }

                                } catch (Exception e) {
                                    // Any failure while opening files or calling native code goes
                                    // back to writing the header through the stream, so the body
                                    // is still framed.
                                    e.printStackTrace();
                                    transferFlag = true;
                                } finally {
                                    // The streams are closed after the native call has returned or
                                    // failed, whichever path the try took.
                                    for (FileInputStream in : streams) {
                                        try {
                                            in.close();
                                        } catch (IOException ce) {
                                            ce.printStackTrace();
                                        }
                                    }
                                }
                            }


                            // Local-socket path for every message: the body always follows here,
                            // and the header goes first unless transferFlag was cleared.
                            OutputStream os = localSocket.getOutputStream();
                            if (transferFlag) {
                                os.write(buffer);
                            }
                            os.write(rawData);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only an interrupt ends the loop. A write error on a closed socket does
                        // not, so the writer keeps taking messages and reports what 6018 for each
                        // one. If the interrupt arrives during a write, the flag stays set and the
                        // next take throws at once.
                        if (e instanceof InterruptedException) {
                            break;
                        }
                        // Reports the failed message with the session's sign in arg1 and the
                        // exception text in obj.
                        Message m = handler.obtainMessage(6018);
                        m.arg1 = sign;
                        m.obj = e.getMessage();
                        m.sendToTarget();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sole consumer of responseQueue, so Messages reach the handler in the order results were
     * queued. ParsedTransfer results are routed by their type: queries by their query number and
     * replies by their request number. A number with no case posts nothing.
     */
    public class ResponseDispatcher implements Runnable {

        @Override
        public void run() {
            while (true) {
                try {
                    Object o = responseQueue.take();
                    // Identity test against the sentinel offered by closeSession. This is the only
                    // way the loop ends, and everything queued ahead of the sentinel is delivered
                    // first.
                    if (o == sessionEnd) {
                        break;
                    }
                    if (o != null) {
                        if (o instanceof ParsedTransfer) {
                            ParsedTransfer pt = (ParsedTransfer) o;
                            int type = pt.type;
                            int request = pt.request;
                            int query = pt.query;
                            if (ExConfig.debug) {

                                Logger.info("exvmoseng", "take item form transfor queue " + pt);
                            }
                            if (type == 0) {
                                Message m = null;
                                switch (query) {
                                    case 7:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6002;
                                        handler.sendMessage(m);
                                        break;
                                    case 8:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6006;
                                        handler.sendMessage(m);
                                        break;
                                    // Command 9 sends a Pair of this session and the serial
                                    // instead of the ParsedTransfer, with the peer id in arg1.
                                    case 9:
                                        m = Message.obtain();
                                        m.what = 6007;
                                        m.arg1 = pt.romId;
                                        m.obj = new Pair<>(EngineSession.this, pt.serial);
                                        handler.sendMessage(m);
                                        break;
                                    case 11:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6008;
                                        handler.sendMessage(m);
                                        break;
                                    case 12:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6009;
                                        handler.sendMessage(m);
                                        break;
                                    case 14:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6011;
                                        handler.sendMessage(m);
                                        break;
                                    case 15:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6012;
                                        handler.sendMessage(m);
                                        break;
                                    // 26, 27 and 37 share what 6008 with 11, matching their shared
                                    // parser.
                                    case 26:
                                    case 27:
                                    case 37:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6008;
                                        handler.sendMessage(m);
                                        break;
                                    case 40:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6024;
                                        handler.sendMessage(m);
                                        break;
                                    case 42:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6026;
                                        handler.sendMessage(m);
                                        break;
                                    case 18:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6013;
                                        handler.sendMessage(m);
                                        break;
                                    case 19:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6014;
                                        handler.sendMessage(m);
                                        break;
                                    case 20:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6015;
                                        handler.sendMessage(m);
                                        break;
                                }
                            } else if (type == 1) {
                                Message m = null;
                                switch (request) {
                                    case 2:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6004;
                                        handler.sendMessage(m);
                                        break;
                                    case 3:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6001;
                                        handler.sendMessage(m);
                                        break;
                                    case 4:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6005;
                                        handler.sendMessage(m);
                                        break;
                                    case 5:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6000;
                                        handler.sendMessage(m);
                                        break;
                                    case 6:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6003;
                                        handler.sendMessage(m);
                                        break;
                                    case 13:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6010;
                                        handler.sendMessage(m);
                                        break;
                                    case 23:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6017;
                                        handler.sendMessage(m);
                                        break;
                                    case 29:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6019;
                                        handler.sendMessage(m);
                                        break;
                                    case 36:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6020;
                                        handler.sendMessage(m);
                                        break;
                                    case 41:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6025;
                                        handler.sendMessage(m);
                                        break;
                                    case 50:
                                        sendParsedMessage(pt, 6032);
                                        break;
                                    // Request 59 posts two messages that carry the same
                                    // ParsedTransfer object, 6036 and then 6037. Request 61 posts
                                    // only 6037.
                                    case 59:
                                        sendParsedMessage(pt, 6036);
                                        sendParsedMessage(pt, 6037);
                                        break;
                                    case 61:
                                        sendParsedMessage(pt, 6037);
                                        break;
                                    case 118:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6022;
                                        handler.sendMessage(m);
                                        break;
                                    case 38:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6021;
                                        handler.sendMessage(m);
                                        break;
                                    case 39:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6023;
                                        handler.sendMessage(m);
                                        break;
                                    case 52:
                                        sendParsedMessage(pt, 6033);
                                        break;
                                    case 53:
                                        sendParsedMessage(pt, 6034);
                                        break;
                                    case 43:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6027;
                                        handler.sendMessage(m);
                                        break;
                                    case 16:
                                    case 44:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6028;
                                        handler.sendMessage(m);
                                        break;
                                    case 45:
                                        m = Message.obtain();
                                        m.obj = pt;
                                        m.what = 6029;
                                        handler.sendMessage(m);
                                        break;
                                    case 46:
                                        sendParsedMessage(pt, 6030);
                                        break;
                                    case 47:
                                        sendParsedMessage(pt, 6031);
                                        break;
                                }
                            }
                        }
                        if (ExConfig.debug) {
                            Logger.info("exvmoseng", "processParsedMsg reuslt " + o);
                        }
                        // The Integer from parseQuery (command 25) arrives here. Its value is not
                        // used; only clientId is sent, as a string wrapped in an ExFileParcel,
                        // with what 100.
                        if (o instanceof Integer) {
                            if (ExConfig.debug) {
                                Logger.info("exvmoseng", "processParsedMsg reuslt2 " + o);
                            }
                            Message m = Message.obtain();
                            m.obj = new ExFileParcel(clientId + "");
                            m.what = 100;
                            handler.sendMessage(m);
                        }

                    }
                } catch (InterruptedException e) {
                    // An interrupt of this thread is only printed and the loop keeps taking, so it
                    // stops only on the sentinel.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Implemented in native-lib. It takes the local socket's descriptor number, the file
     * descriptor numbers, their count and the 4-byte header buffer.
     */
    private static native int setFileDescriptorsForSend(int fd, int[] fds, int lenfout, byte[] mBuf);
}
