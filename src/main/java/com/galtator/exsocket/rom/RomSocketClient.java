/*
 * Exchanges length-framed Android Parcels with a ROM process over either a TCP Socket or a
 * LocalSocket, using one writer thread and one reader thread. Callers queue RomMessages in
 * mSender, and the sender thread queues a handshake before it drains that queue. For each message
 * it records non-kind-1 messages in pendingRequests by serial, then writes a 4-byte big-endian
 * length and the marshalled parcel. The receiver thread reads the same framing and dispatches each
 * parcel by a leading type int. Solicited replies are matched back to pendingRequests by serial,
 * and unsolicited and query messages are turned into ParsedTransfer objects chosen by code.
 * Non-null results go to the caller-supplied mResponseQueue, and when mVmosSocket is non-null it
 * is used instead of mLocalSocket.
 */
package com.galtator.exsocket.rom;

import static android.system.OsConstants.O_RDONLY;

import android.net.LocalSocket;
import android.os.Parcel;
import android.system.Os;
import android.util.ArrayMap;

import com.galtator.exsocket.EngineArgs;
import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.protocol.ParsedTransfer;
import com.galtator.exsocket.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Description:
 * RomClient->Rom进程的socket通信封装，下行和上行消息分发
 */
public class RomSocketClient {
    /**
     * Prefix for log lines and suffix for both thread names.
     */
    public String mTag;

    /**
     * Unbounded outgoing queue; enqueue fills it, and only the sender thread takes from it.
     */
    public LinkedBlockingQueue<RomMessage> mSender;

    public Sender sender;
    public Thread senderThread;

    public Receiver receiver;
    public Thread receiverThread;

    /**
     * Supplied by the constructor and possibly shared with other code; every non-null parsed
     * result is put here, and close() clears it.
     */
    public LinkedBlockingQueue<Object> mResponseQueue;

    /**
     * Volatile so a close() from another thread is seen by both loops; the receiver checks it
     * between packets and the sender checks it after its inner loop exits.
     */
    public volatile boolean mRunning;

    /**
     * When non-null this socket supplies both streams and mLocalSocket is ignored; it also decides
     * how buildInstallApkResponse obtains file descriptors.
     */
    public Socket mVmosSocket;
    public LocalSocket mLocalSocket;

    // Pending requests keyed by serial.
    public ArrayMap<String, RomMessage> pendingRequests = new ArrayMap<>();

    /**
     * Upper bound on one read in readPacket; a 20000-byte message is read in pieces of at most
     * 8192 bytes.
     */
    public static final int BUFFER_SIZE = 8192;

    /**
     * Count of unanswered pings; changed only under mPongLock, and reset to 0 by resetPongCount.
     */
    public int pongCount;
    /**
     * Written into the handshake parcel and copied into the romId of most ParsedTransfers built
     * here.
     */
    public int mRomId;

    public final Object mPongLock = new Object();

    /**
     * Both threads start before the constructor returns, so every field they read is assigned
     * above first; the queue is taken as a raw type and holds whatever the builders return.
     */
    public RomSocketClient(LocalSocket remote, Socket vmosSocket, String tag, LinkedBlockingQueue queue, int id) {
        mRunning = true;
        mSender = new LinkedBlockingQueue<>();
        pongCount = 0;
        mRomId = id;
        mResponseQueue = queue;
        mTag = tag;
        mLocalSocket = remote;
        mVmosSocket = vmosSocket;

        // The sender starts first, and its first step is queueing the handshake; anything enqueued
        // before that still goes out ahead of it.
        sender = new Sender();
        senderThread = new Thread(sender,"ExSender " + mTag);
        senderThread.start();
        receiver = new Receiver();
        receiverThread = new Thread(receiver,"ExReceiver " + mTag);
        receiverThread.start();

    }


    /**
     * Ends when readPacket reports end of stream, when mRunning is false at the top of an
     * iteration, or on an IOException. A read that is already blocked does not notice mRunning
     * changing.
     */
    public class Receiver implements Runnable {
        @Override
        public void run() {
            try {
                // Uses the same stream choice as the sender, so both directions always go over one
                // socket.
                InputStream inputStream = mVmosSocket != null ? mVmosSocket.getInputStream() : mLocalSocket.getInputStream();
                for (; mRunning;) {
                    byte[] rawData = readPacket(inputStream);
                    // A null packet means the peer closed the stream, either mid-length or
                    // mid-body.
                    if (rawData == null) break;

                    Parcel p = Parcel.obtain();
                    // unmarshall leaves the read position elsewhere, so setDataPosition(0) makes
                    // dispatchParcel's first readInt see the type field.
                    p.unmarshall(rawData, 0, rawData.length);
                    p.setDataPosition(0);
                    if (ExConfig.debug) {
                        Logger.info("exvmosR", mTag + " Read packet: " + rawData.length + " bytes");
                    }
                    dispatchParcel(p);
                    // The parcel is recycled once dispatch returns, so no handler may keep a
                    // reference to it.
                    p.recycle();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Reads a 4-byte big-endian length followed by that many bytes; returns null at end of stream.
    public final byte[] readPacket(InputStream inputStream) throws IOException {
        // The loop copes with short reads. If read returns 3 bytes and then 1, i goes 0→3→4 while
        // the remaining count goes 4→1→0.
        int rawBytesToReadCount = 4;
        byte[] rawInputChars = new byte[4];

        for (int i = 0, nread = 0; rawBytesToReadCount > 0; i += nread, rawBytesToReadCount -= nread) {
            nread = inputStream.read(rawInputChars, i, rawBytesToReadCount);
            if (nread < 0) {
                if (ExConfig.debug) {
                    Logger.info("exvmosR", mTag + " Hit EOS reading message length");
                }
                return null;
            }
        }

        // Decodes the length as big-endian, the same order the sender writes. Bytes 00 00 01 2C
        // give 300, and a first byte of 0x80 or higher gives a negative int, which is rejected
        // below.
        int messageLength = (((rawInputChars[0] & 0xff) << 24)
                | ((rawInputChars[1] & 0xff) << 16)
                | ((rawInputChars[2] & 0xff) << 8)
                | ((rawInputChars[3] & 0xff)));

        if (messageLength < 0) {
            throw new IOException("Invalid message length " + messageLength);
        }

        // And fully read the message, growing the buffer as data arrives
        byte[] chunk = new byte[Math.min(messageLength, BUFFER_SIZE)];
        // A zero length gives an empty chunk and skips the loop, returning an empty array rather
        // than null.
        ByteArrayOutputStream rawData = new ByteArrayOutputStream(chunk.length);
        int fullyReadDataLength = messageLength;
        while (fullyReadDataLength > 0) {
            // Never asks for more than the bytes still owed, so the following packet's length
            // prefix is left in the stream.
            int nread = inputStream.read(chunk, 0, Math.min(chunk.length, fullyReadDataLength));
            if (nread < 0) {
                if (ExConfig.debug) {
                    Logger.info("exvmosR", mTag + " Hit EOS reading message.  messageLength=" + messageLength + " remaining=" + fullyReadDataLength);
                }
                return null;
            }
            rawData.write(chunk, 0, nread);
            fullyReadDataLength -= nread;
        }
        return rawData.toByteArray();
    }

    /**
     * Serialises queued messages onto the socket, and is the only code that touches mBuffer, so
     * the 4-byte prefix buffer is reused without locking.
     */
    public class Sender implements Runnable {

        public byte[] mBuffer = new byte[4];

        private Sender() {}

        @Override
        public void run() {
            try {
                // An IOException here, before any message is sent, ends the thread through the
                // outer catch.
                OutputStream smdOutput = mVmosSocket != null ? mVmosSocket.getOutputStream() : mLocalSocket.getOutputStream();


                sendHandshake();
                while (true) {
                    // Reached only after the inner loop throws, for example when close()
                    // interrupts take(); a false flag then ends the thread.
                    if (!mRunning) return;
                    try {
                        RomMessage msg = null;
                        // take() blocks until a message arrives and never returns null, so this
                        // loop is left only by an exception.
                        while ((msg = mSender.take()) != null) {
                            // Kind 1 messages are written without being registered, so any
                            // solicited reply carrying their serial finds no pending request.
                            if (msg.kind != 1) {
                                synchronized (pendingRequests) {
                                    if (ExConfig.debug) {
                                        Logger.info("exvmosR", mTag + " append " + msg.serial);
                                    }
                                    // Registered before the write so that a reply handled quickly
                                    // on the receiver thread can already find the request.
                                    pendingRequests.put(msg.serial, msg);
                                }
                            }
                            byte[] data = msg.parcel.marshall();

                            // The parcel is recycled and cleared once marshalled, so a RomMessage
                            // held in pendingRequests no longer has a parcel and cannot be re-sent
                            // as-is.
                            msg.parcel.recycle();
                            msg.parcel = null;

                            // Write the length
                            int dataLength = data.length;
                            // Big-endian length prefix matching readPacket; a 300-byte body is
                            // preceded by 00 00 01 2C.
                            mBuffer[0] = (byte) ((dataLength >> 24) & (byte) 0xff);
                            mBuffer[1] = (byte) ((dataLength >> 16) & (byte) 0xff);
                            mBuffer[2] = (byte) ((dataLength >> 8) & (byte) 0xff);
                            mBuffer[3] = (byte) ((dataLength >> 0) & (byte) 0xff);
                            smdOutput.write(mBuffer);

                            // Write the data
                            smdOutput.write(data);
                        }
                    } catch (Exception e) {
                        // Any failure, including a failed write, is logged, and the outer loop
                        // then checks mRunning and calls take() again.
                        if (ExConfig.debug) {
                            Logger.error("exvmosR", "rom socket error " + e.getMessage());
                        }
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Looks up and removes the entry under the same lock the sender uses to add it, and returns
     * null when the serial is unknown or already removed.
     */
    public final RomMessage findAndRemoveRequestFromList(String ack) {
        RomMessage rr;
        synchronized (pendingRequests) {
            if (ExConfig.debug) {
                Logger.info("exvmosR", mTag + "findAndRemoveRequestFromList " + ack + "" + pendingRequests);
            }
            rr = pendingRequests.get(ack);
            if (rr != null) {
                pendingRequests.remove(ack);
            }
        }
        if (ExConfig.debug) {
            Logger.info("exvmosR", mTag + " find " + ack + "" + rr + ",remove from " + pendingRequests);
        }
        return rr;
    }

    /**
     * The first int picks the handler: 0 goes to processSolicited, 1 to processUnsolicited and 3
     * to processUnsolicitedQuery. Any other value drops the rest of the packet.
     */
    public final void dispatchParcel(Parcel p) {
        //分发响应消息
        int type = p.readInt();
        if (ExConfig.debug) {
            Logger.info("exvmosR", mTag + " processResponse type: " + type);
        }
        switch (type) {
            case 1:
                processUnsolicited(p, type);
                break;

            case 3:
                processUnsolicitedQuery(p, type);
                break;

            case 0:
                processSolicited(p, type);
                break;

            default:
                // ignore
                break;
        }
    }

    /**
     * Reads serial then error, removes the matching pending request and builds a result from its
     * code: 8 gives buildSolicitedResponse, 25 gives processTest (null), and other codes give
     * nothing. When no request matches, rr.code throws inside the try and the catch leaves ret
     * null, so nothing is queued. The request is returned even when null.
     */
    public final RomMessage processSolicited(Parcel p, int type) {
        String serial = p.readString();
        int error = p.readInt();
        if (ExConfig.debug) {
            Logger.info("exvmosR", mTag + " processSolicited serial: " + serial + ",error:" + error);
        }

        RomMessage rr = findAndRemoveRequestFromList(serial);

        if (rr == null && ExConfig.debug) {
            Logger.info("exvmosR", mTag + "Unexpected solicited response! sn: " + serial + " error: " + error);
        }

        Object ret = null;

        // With a non-zero error and an empty remainder, the body is not parsed at all and nothing
        // is queued.
        if (error != 0 && p.dataAvail() <= 0) {
            // Only success ack can have null data
        } else {
            //正常的解析
            try {
                if (ExConfig.debug) {
                    Logger.info("exvmosR", "processSolicited " + rr.code);
                }
                switch (rr.code) {
                    case 8:
                        ret = buildSolicitedResponse(type, rr.code, serial, error, p);
                        break;

                    case 25:
                        ret = processTest(p);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
        if (ret != null) {
            try {
                mResponseQueue.put(ret);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return rr;
    }

    /**
     * Reads nothing from the parcel and leaves the payload null and romId unset.
     */
    public final Object buildEmptyResponse(int type, int code, String serial, Parcel p) {
        return new ParsedTransfer(type, code, -1, serial, 0, null, -1, -1);
    }

    /**
     * Reads a code and a string only for logging, and returns null so nothing is queued.
     */
    public final Object processTest(Parcel p) {
        int code = p.readInt();
        String text = p.readString();

        if (ExConfig.debug) {
            Logger.info("exvmosR", code + " responseTest " + text);
        }

        return null;
    }

    /**
     * Puts args.value, args.code and args.type into the last three constructor slots. A null
     * parcelable makes args.toString or args.value throw, and the caller's catch then drops the
     * message.
     */
    public final Object buildSetPropertyResponse(int type, int code, String serial, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseUnsolSetProperty --------------" + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, serial, 0, args.value, args.code, args.type);
        transfer.romId = mRomId;
        return transfer;
    }

    /**
     * Needs no parcel data, and uses the fixed serial "0" because unsolicited messages carry none.
     */
    public final Object buildCodeOnlyResponse(int type, int code) {
        return new ParsedTransfer(type, code, -1, "0", 0, null, -1, -1);
    }

    public final Object processTestData(Parcel p) {
        int code = p.readInt();
        String text = p.readString();
        if (ExConfig.debug) {
            Logger.info("exvmosR", " responseUnsilTest data " + code + " txt " + text);
        }
        return null;
    }

    /**
     * Same slot layout as buildStartRomIntentJsonResponse: payload args.value, then args.type,
     * then -1.
     */
    public final Object buildStartRomIntentResponse(int type, int code, String serial, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseUnsolStartRomIntent " + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, serial, 0, args.value, args.type, -1);
        transfer.romId = mRomId;
        return transfer;
    }

    public final Object buildStartRomIntentJsonResponse(int type, int code, String serial, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseStartRomIntentFromJson " + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, serial, 0, args.value, args.type, -1);
        transfer.romId = mRomId;
        return transfer;
    }

    /**
     * Unlike the unsolicited builders, the query builders from here on receive the serial read
     * from the wire and pass it through as the transfer's serial.
     */
    public final Object buildDescResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseDesc " + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.value, args.type, -1);
        transfer.romId = mRomId;
        return transfer;
    }
    public final Object buildStringParamsResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseStringParams " + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.value, args.type, -1);
        transfer.romId = mRomId;
        return transfer;
    }

    /**
     * Carries only args.value and leaves both extra slots at -1.
     */
    public final Object buildUninstallApkResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseUnsolUnInstallApk " + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.value, -1, -1);
        transfer.romId = mRomId;
        return transfer;
    }
    /**
     * Unlike most builders, this one does not set romId on the transfer.
     */
    public final Object buildPlainParcelResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        return new ParsedTransfer(type, code, -1, number, 0, args.value, -1, -1);
    }

    /**
     * Puts args.code, not args.value, in the payload slot.
     */
    public final Object buildReadDisplayInfoResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", args + " responseUnsolReadDisplayInfo " + mRomId);
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.code, -1, -1);
        transfer.romId = mRomId;
        return transfer;
    }

    /**
     * Payload is args.code, followed by args.type.
     */
    public final Object buildReadRomPkgListResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", args + " responseUnsolReadRomPkgList " + mRomId);
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.code, args.type, -1);
        transfer.romId = mRomId;
        return transfer;
    }


    /**
     * Payload is args.value, followed by args.code.
     */
    public final Object buildReadRomPkgResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", args + " responseUnsolReadRomPkg " + mRomId);
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.value, args.code, -1);
        transfer.romId = mRomId;
        return transfer;
    }

    /**
     * Obtains file descriptors in one of two ways. Over mVmosSocket it opens the path in args.text
     * read-only if that file exists, and over mLocalSocket it takes the descriptors received as
     * ancillary data. Any exception is logged, and the transfer is still built with whatever arr
     * holds. The descriptors are attached as tags, and nothing here closes them.
     */
    public final Object buildInstallApkResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "get bdescriptor responseUnsolInstallApk  ");
        }
        FileDescriptor[] arr = null;
        try {
            if (mVmosSocket != null) {
                if (ExConfig.debug) {
                    Logger.info("exvmosR", "responseUnsolInstallApk : args.mDesc = " + args.value + " args.mKrnDesc = "
                            + args.text);
                }
                {
                    File tempFile = new File(args.text);
                    if (tempFile.exists()) {
                        FileDescriptor fd = Os.open(args.text, O_RDONLY, 0);
                        if (fd != null) {
                            arr = new FileDescriptor[]{fd};
                        }
                    }
                }
            } else {
                // LocalSocket returns the descriptors delivered with the most recent read;
                // readPacket has already consumed this packet, so these are the ones sent with it.
                arr = mLocalSocket.getAncillaryFileDescriptors();
            }
            if (ExConfig.debug) {
                Logger.info("exvmosR", "getAncillaryFileDescriptors arr is : " + arr);
            }
            if (arr != null) {
                // Reflectively calls FileDescriptor's hidden getInt$ method, only to log each raw
                // descriptor number.
                Method m_getInt = FileDescriptor.class.getMethod("getInt$");
                m_getInt.setAccessible(true);
                for (FileDescriptor fd : arr) {
                    Integer fdint = (Integer) m_getInt.invoke(fd);
                    if (ExConfig.debug) {
                        Logger.info("exvmosR", "get FileDescriptor: " + fdint);
                    }
                }
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        if (ExConfig.debug) {
            Logger.info("exvmosR", "lchdsc responseUnsolInstallApk " + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.value, args.code, -1);
        // tags stays null when no descriptor was obtained, including when the open or the
        // reflection failed.
        transfer.tags = arr != null ? Arrays.asList(arr) : null;
        transfer.romId = mRomId;
        return transfer;
    }

    public final Object buildQueryInstallQueueResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseUnsolQueryInstallQueue " + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.value, -1, -1);
        transfer.romId = mRomId;
        return transfer;
    }

    public final Object buildUninstallApkStatusResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseUnsolUnInstallApk " + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.value, args.code, -1);
        transfer.romId = mRomId;
        return transfer;
    }

    /**
     * Like buildReadDisplayInfoResponse, it puts args.code in the payload slot.
     */
    public final Object buildFilesByTypeResponse(int type,int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseUnsolQueryFilesByType " + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.code, -1, -1);
        transfer.romId = mRomId;
        return transfer;
    }

    public final Object buildQueryFilesByLikeResponse(int type,int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseUnsolQueryFilesByLike " + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.value, -1, -1);
        transfer.romId = mRomId;
        return transfer;
    }

    public final Object buildQueryLaunchAppResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseUnsolQueryLaunchApp " + args.toString());
        }
        ParsedTransfer transfer = new ParsedTransfer<>(type, code, -1, number, 0, args.value, args.type, -1);
        transfer.romId = mRomId;
        return transfer;
    }

    /**
     * Unsolicited variant without a serial parameter; it fills the serial with "0" and does not
     * set romId.
     */
    public final Object buildParcelOnlyResponse(int type, int code, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        return new ParsedTransfer(type, code, -1, "0", 0, args.value, args.code, -1);
    }

    /**
     * Same output as buildBasicResponse and buildSimpleResponse: args.value as payload, both extra
     * slots -1, and no romId.
     */
    public final Object buildParcelResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        return new ParsedTransfer(type, code, -1, number, 0, args.value, -1, -1);
    }

    /**
     * Reads nothing from the parcel, so any payload sent with the message is ignored.
     */
    public final Object buildNullParamResponse(int type, int code, String number, Parcel p) {
        return new ParsedTransfer(type, code, -1, number, 0, null, -1, -1);
    }
    public final Object buildBasicResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        return new ParsedTransfer(type, code, -1, number, 0, args.value, -1, -1);
    }

    public final Object buildSimpleResponse(int type, int code, String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        return new ParsedTransfer(type, code, -1, number, 0, args.value, -1, -1);
    }

    /**
     * Answers the query by enqueueing a RomMessage built from the received serial and 100, then
     * returns null so nothing reaches mResponseQueue.
     */
    public final Object handleQueryTestResponse(String number, Parcel p) {
        EngineArgs args = p.readParcelable(EngineArgs.class.getClassLoader());
        if (ExConfig.debug) {
            Logger.info("exvmosR", "responseUnsilQurryTest " + args.toString());
        }
        enqueue(new RomMessage(number, 100));
        return null;
    }

    /**
     * Unlike the other builders, it puts the request code in the third slot with -1 in the second,
     * and it carries the error value.
     */
    public final Object buildSolicitedResponse(int type, int code, String number, int error, Parcel p) {
        return new ParsedTransfer(type, -1, code, number, error, null, -1, -1);
    }

    /**
     * Unsolicited messages have no serial field, so builders get "0" (or "" for code 1). Codes
     * without a case still go through buildParcelResponse, and any exception while parsing drops
     * the message.
     */
    public final void processUnsolicited(Parcel p, int type) {
        int response = p.readInt();

        if (ExConfig.debug) {
            Logger.info("exvmosR", " processUnsolicited response " + response);
        }

        Object ret = null;
        try {
            switch (response) {
                case -25:
                    ret = processTestData(p);
                    break;
                case 1:
                    ret = buildEmptyResponse(type,response,"",p);
                    break;
                case 10:
                    ret = buildPlainParcelResponse(type, response, "0", p);
                    break;
                case 22:
                    ret = buildSimpleResponse(type, response, "0", p);
                    break;
                case 48:
                case 49:
                case 51:
                case 54:
                case 55:
                    // These five codes share one layout: payload args.value, then args.code.
                    ret = buildParcelOnlyResponse(type, response, p);
                    break;
                case 62:
                    ret = buildCodeOnlyResponse(type, response);
                    break;
                case 16:
                    ret = buildNullParamResponse(type, response, "0", p);
                    break;
                case 17:
                    ret = buildBasicResponse(type, response, "0", p);
                    break;

                default:
                    // Unknown codes are still parsed and forwarded, unlike in
                    // processUnsolicitedQuery, where they are dropped.
                    ret = buildParcelResponse(type, response, "0", p);
                    break;

            }
        } catch (Exception e) {
            ret = null;
        }

        if (ret != null) {
            try {
                mResponseQueue.put(ret);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Query messages carry a code and then a serial, read in that order. Code 16 is handled here
     * by buildDescResponse and in processUnsolicited by buildNullParamResponse, because each
     * switch applies only to its own type.
     */
    public final void processUnsolicitedQuery(Parcel p, int type) {
        int response = p.readInt();
        String serial = p.readString();

        if (ExConfig.debug) {
            Logger.info("exvmosR", " processUnsolicitedQuerry response " + response + ",serial:" + serial);
        }

        Object ret = null;
        try {
            switch (response) {
                case 4:
                    ret = buildFilesByTypeResponse(type, response, serial, p);
                    break;
                case 5:
                    ret = buildQueryFilesByLikeResponse(type, response, serial, p);
                    break;
                case 23:
                    ret = buildQueryLaunchAppResponse(type, response, serial, p);
                    break;
                case 29:
                    ret = buildQueryInstallQueueResponse(type, response, serial, p);
                    break;

                case 13:
                    ret = buildUninstallApkStatusResponse(type, response, serial, p);
                    break;
                case 43:
                    ret = buildStringParamsResponse(type, response, serial, p);
                    break;
                case 16:
                case 44:
                case 45:
                case 46:
                case 47:
                case 50:
                case 52:
                case 53:
                    // All eight codes use buildDescResponse's layout: payload args.value, then
                    // args.type.
                    ret = buildDescResponse(type, response, serial, p);
                    break;
                case 118:
                    ret = buildReadRomPkgResponse(type, response, serial, p);
                    break;

                case 41:
                    ret = buildStartRomIntentJsonResponse(type, response, serial, p);
                    break;
                case 2:
                    ret = buildReadRomPkgListResponse(type, response, serial, p);
                    break;

                case 38:
                case 59:
                case 61:
                    ret = buildReadDisplayInfoResponse(type, response, serial, p);
                    break;
                case 3:
                    ret = buildInstallApkResponse(type, response, serial, p);
                    break;

                case 6:
                    ret = buildSetPropertyResponse(type, response, serial, p);
                    break;
                
                case 39:
                    ret = buildUninstallApkResponse(type, response, serial, p);
                    break;
                case 36:
                    ret = buildStartRomIntentResponse(type, response, serial, p);
                    break;

                // The only case that sends something back instead of producing a result for
                // mResponseQueue.
                case -26:
                    ret = handleQueryTestResponse(serial,p);
                    break;


                // Unlisted query codes produce no result, so they are dropped without any log
                // line.
                default:
                    ret = null;
                    break;

            }
        } catch (Exception e) {
            ret = null;
        }

        if (ret != null) {
            try {
                mResponseQueue.put(ret);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shuts down output, then input, then closes each socket. The field is nulled in finally, so
     * it is cleared even if a step throws, and the socket's remaining steps are then skipped.
     */
    public void shutdownSockets() {
        if (mLocalSocket != null) {
            try {
                mLocalSocket.shutdownOutput();
                mLocalSocket.shutdownInput();
                mLocalSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mLocalSocket = null;
            }
        }

        if (mVmosSocket != null) {
            try {
                mVmosSocket.shutdownOutput();
                mVmosSocket.shutdownInput();
                mVmosSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mVmosSocket = null;
            }
        }
    }

    /**
     * Counts a miss only when the ping serial is still pending, meaning no solicited reply removed
     * it. Two unanswered pings in a row return 2, and reaching 2 only logs. The returned value is
     * read outside the lock.
     */
    public int countPongTimeout(String ping) {
        if (findAndRemoveRequestFromList(ping) != null) {
            synchronized (mPongLock) {
                pongCount++;
                if (pongCount >= 2) {
                    if (ExConfig.debug) {
                        Logger.info("exvmosR", "pong timeout too many times, to close sokcet, and reconnect");
                    }
                }
            }
        }
        return pongCount;
    }


    /**
     * Called when a pong arrives; it resets the miss count under the same lock countPongTimeout
     * uses.
     */
    public void resetPongCount(String serial) {
        synchronized (mPongLock) {
            pongCount = 0;
            if (ExConfig.debug) {
                Logger.info("exvmosR", "processHeartBeat " + serial + " pong mPongCount " + pongCount);
            }
        }
    }

    /**
     * Clears mRunning, then interrupts the sender so take() throws and its loop sees the flag and
     * returns. The receiver is not interrupted and stops only when its read ends or fails.
     * Clearing mResponseQueue drops every result not yet taken from it.
     */
    public void close() {
        mRunning = false;
        if (senderThread != null) {
            senderThread.interrupt();
        }
        try{
            if (mSender != null) {
                mSender.clear();
            }
            if (mResponseQueue != null) {
                mResponseQueue.clear();
            }
            if (pendingRequests != null) {
                pendingRequests.clear();
            }
            if (mLocalSocket != null) {
                mLocalSocket.close();
            }
            if (mVmosSocket != null) {
                mVmosSocket.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds a RomMessage with 9 and writes mRomId into its parcel; it is sent once the sender
     * thread takes it from the queue.
     */
    public final void sendHandshake() {
        RomMessage romMessage = new RomMessage(9);
        romMessage.parcel.writeInt(mRomId);
        enqueue(romMessage);
    }

    /**
     * put on this unbounded queue does not wait for space. An interrupt of the calling thread
     * makes it throw, and the message is then dropped after the stack trace.
     */
    public void enqueue(RomMessage rr) {
        try {
            mSender.put(rr);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


}
