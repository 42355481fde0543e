/*
 * Connects a native audio layer to Android audio output and capture. For playback, the static
 * AudioWriteData and GetAudioConnect entry points pass PCM and track setup to the current
 * AudioForwarder, and AudioWriteData zeroes the data first when audioMuted is set. For capture,
 * the singleton's recorder, set by initNativeAudioManager, produces 16-bit PCM frames and hands
 * each one to the native recordingWrite. DefaultAudioRecorder reads the microphone through
 * SoundTouch, or sends silent 1280-byte frames every 79 ms when audio is unavailable.
 * SocketAudioRecorder takes frames from a local socket and sends silence after 200 ms without
 * data. The static flags audioEnabled and audioMuted are shared by every path.
 */
package com.galtator.core.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galtator.core.SdkHolder;
import com.galtator.exsocket.utils.StreamUtils;
import com.galtator.logger.Logger;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.interfaces.AudioForwarder;
import com.galtator.sdk.interfaces.AudioRecorder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class NativeAudioManagerUtil {
    public static String TAG = "NativeAudioManagerUtil";

    /**
     * Creates a single AudioTrack on the first createTrack call and starts playing it at once.
     * Later createTrack calls are ignored, even if their parameters differ. write returns 0 until
     * the track exists.
     */
    public static final AudioForwarder defaultForwarder = new AudioForwarder() {
        private AudioTrack audioTrack;

        @Override
        public void createTrack(int streamType, int sampleRateInHz, int channelConfig,
                                int audioFormat, int bufferSizeInBytes, int mode) {
            if (audioTrack == null) {
                audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
                audioTrack.play();
            }
        }

        @Override
        public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
            if (audioTrack != null) {
                return audioTrack.write(audioData, offsetInBytes, sizeInBytes);
            }
            return 0;
        }
    };

    /**
     * Replaced only when initNativeAudioManager gets a non-null forwarder. If this is set to null,
     * AudioWriteData returns 0 and GetAudioConnect skips track creation.
     */
    public static AudioForwarder forwarder = defaultForwarder;
    public static boolean audioMuted = false;
    /**
     * DefaultAudioRecorder uses the microphone only while this flag and SDK initialization are
     * both true. startRecord clears it when RECORD_AUDIO is not granted.
     */
    public static boolean audioEnabled = false;

    /**
     * The JVM creates INSTANCE once, when this holder class is first initialized, which happens on
     * the first getInstance call. Class initialization makes that creation thread-safe without
     * locking.
     */
    public static class InstanceHolder {

        public static final NativeAudioManagerUtil INSTANCE = new NativeAudioManagerUtil();

        private InstanceHolder() {
        }

        public static NativeAudioManagerUtil get() {
            return INSTANCE;
        }
    }

    /**
     * Computed only while it is not positive, so the first successful call fixes it.
     * getMinBufferSize returns negative error codes, and in that case the next GetAudioConnect
     * computes it again.
     */
    public static int mBufferSize = 0;

    /**
     * When muted, the whole caller array is zeroed in place, not only the offset range. Returns
     * the forwarder's count, or 0 if there is no forwarder or it throws.
     */
    public static int AudioWriteData(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        int writeSize = 0;
        if (audioMuted) {
            Arrays.fill(audioData, (byte) 0);
        }
        try {
            if (forwarder != null) {
                writeSize = forwarder.write(audioData, offsetInBytes, sizeInBytes);
            }
        } catch (Exception e) {
            Logger.error("write socket forward error -> " + e.getMessage());
        }
        return writeSize;
    }

    /**
     * The returned size belongs to the first sample rate that gave a positive result. For example,
     * after a call with 44100, a later call with 48000 still returns the 44100 value. The track
     * itself is always requested with a fixed 4096-byte buffer, not mBufferSize.
     */
    public static int GetAudioConnect(int sampleRate) {
        if (mBufferSize <= 0) {
            mBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
        }
        try {
            if (forwarder != null) {
                forwarder.createTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
            }
        } catch (Exception e) {
            Logger.error("create socket forward error -> " + e.getMessage());
        }
        return mBufferSize;
    }

    public static boolean isAudioEnabled() {
        return audioEnabled;
    }

    public static boolean isAudioAvailable() {
        return isAudioEnabled();
    }

    //获得单例，方便调用native方法
    public static NativeAudioManagerUtil getInstance() {
        return InstanceHolder.get();
    }

    public static void setAudioEnabled(boolean enabled) {
        NativeAudioManagerUtil.audioEnabled = enabled;
    }

    /**
     * Uses a sample rate of 44100 Hz when the caller gives none.
     */
    public static boolean startAudioPlayer(String server) {
        return startAudioPlayer(server, 44100);
    }

    public static native boolean startAudioPlayer(String server, int sampleRate);

    /**
     * 应用运行，需要这两个参数
     */
    public Context context;
    /**
     * Stays null until initNativeAudioManager runs. Until then recorder_Audio and recorder_stop
     * return 0, and setSoundTouch only logs.
     */
    public AudioRecorder recorder;

    /**
     * 初始化方法
     *
     * @param context
     */
    public void initNativeAudioManager(Context context, AudioForwarder forwarder, AudioRecorder recorder) {
        // A null forwarder keeps the current static forwarder. A null recorder gets a new
        // DefaultAudioRecorder, and each such call starts another HandlerThread.
        this.context = context;
        if (forwarder != null) NativeAudioManagerUtil.forwarder = forwarder;
        if (recorder == null) {
            this.recorder = new DefaultAudioRecorder(context);
        } else {
            this.recorder = recorder;
        }
    }

    /**
     * 开始录制语音数据
     */
    public int recorder_Audio() {
        // Returns the recorder's result. Both recorders in this class always return 0.
        if (recorder != null) {
            return recorder.startRecord();
        }
        return 0;
    }

    /**
     * 停止录制语音数据
     */
    public int recorder_stop() {
        if (recorder != null) {
            return recorder.stopRecord();
        }
        return 0;
    }

    /**
     * 将录音数据写入native层
     *
     * @param byteData
     * @param length
     */
    public native int recordingWrite(byte[] byteData, int length);

    /**
     * DefaultAudioRecorder applies these values to its SoundTouch. SocketAudioRecorder ignores
     * them.
     */
    public void setSoundTouch(double rate, double pitchSemiTones, double tempo) {
        if (recorder != null) {
            recorder.setSoundTouch(rate, pitchSemiTones, tempo);
        } else {
            Logger.error("setSoundTouch AudioRecorder is NULL");
        }
    }

    /**
     * Sets only the static flag, so it applies to every caller from the next AudioWriteData call
     * on.
     */
    public void vmAudioTrackMuteCtr(boolean isMute) {
        audioMuted = isMute;
    }

    /**
     * SocketAudioRecorder calls this with event id 1038 and an "action" of 1 on start and 2 on
     * stop.
     */
    public interface OnEventDispatcherListener {
        void onEventDispatcher(int eventId, Bundle bundle);
    }

    /**
     * Runs in one of two modes. The RecordAudio task captures the microphone at 8000 Hz mono
     * 16-bit in 1280-byte frames. RecordHandler sends silent frames instead. Each mode hands off
     * to the other when audio availability changes.
     */
    public static class DefaultAudioRecorder implements AudioRecorder {
        public static final int MSG_RECORD = 0x000001;
        /**
         * A 1280-byte frame holds 640 samples, which is 80 ms at 8000 Hz, so silent frames come
         * slightly faster than real ones.
         */
        public static final int RETRY_DELAY_MS = 79;
        public AudioRecord audioRecord;
        public Context context;
        public RecordAudio recordTask = null;
        /**
         * Volatile because stopRecord writes it on the caller's thread, while the task thread and
         * the handler thread read it.
         */
        public volatile boolean recording = true;
        public byte[] inputBuffer = null;
        public byte[] outputBuffer = null;

        public SoundTouch soundTouch;
        public Handler handler;
        public int sampleRate = 8000;
        public boolean readReady = true;
        public int sampleCount = 0;
        /**
         * Captured at each startRecord call. RecordHandler reads this copy, so a later change in
         * SDK state is seen only at the next startRecord.
         */
        public boolean enhanceEnabled;

        public DefaultAudioRecorder(Context context) {
            this.context = context;
            soundTouch = new SoundTouch();
            HandlerThread thread = new HandlerThread("emulateRecord");
            thread.start();
            handler = new RecordHandler(thread.getLooper());
        }

        @Override
        public int startRecord() {
            // The microphone path needs three things: audio enabled, SDK initialized and
            // RECORD_AUDIO granted. Missing permission also clears the global audioEnabled flag,
            // so the silent path continues until setAudioEnabled(true) is called.
            enhanceEnabled = SdkHolder.isInitialized();
            boolean enhance = NativeAudioManagerUtil.isAudioAvailable() && enhanceEnabled;
            boolean permission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (!permission) {
                NativeAudioManagerUtil.setAudioEnabled(false);
                enhance = false;
            }
            // Failed to get audio feature
            if (!enhance) {
                recording = true;
                handler.sendEmptyMessage(MSG_RECORD);
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "recorder_Audio checkSelfPermission error");
                } else {
                    // Each call creates a new task and replaces the reference, so stopRecord can
                    // cancel only the latest task.
                    recordTask = new RecordAudio();
                    recordTask.execute();
                }
            }
            return 0;
        }

        @Override
        public int stopRecord() {
            // Pending messages are removed first. A message that is already being handled sees
            // recording false on its next run and does not post again. cancel(true) interrupts the
            // task, and its loop ends on the cleared flag before it stops and releases the
            // AudioRecord.
            handler.removeMessages(MSG_RECORD);
            recording = false;
            if (recordTask != null) {
                recordTask.cancel(true);
            }
            return 0;
        }

        @Override
        public void destroy() {
            if (handler != null) {
                handler.getLooper().quit();
            }
        }

        @Override
        public void setSoundTouch(double rate, double pitchSemiTones, double tempo) {
            // Pitch and tempo are always applied. A rate of zero or below keeps the previous rate.
            if (soundTouch != null) {
                soundTouch.setPitchSemiTones(pitchSemiTones);
                soundTouch.setTempo(tempo);
                if (rate > 0) {
                    soundTouch.setRate(rate);
                }
            }
        }

        // Reads one frame from the microphone, passes it through SoundTouch
        // until processed samples are available and writes them to native.
        public final int readAndProcess() {
            // Blocks on one read of up to 1280 bytes. A result of zero or less resets SoundTouch
            // and is returned unchanged. Otherwise the buffer is fed to SoundTouch, and the loop
            // feeds the same inputBuffer again until getBytes yields samples.
            readReady = true;
            int len = audioRecord.read(inputBuffer, 0, 1280);
            while (true) {
                if (readReady) {
                    readReady = false;
                    if (len > 0) {
                        soundTouch.putBytes(inputBuffer);
                    } else {
                        sampleCount = 0;
                        soundTouch.claer();
                        return len;
                    }
                }
                if ((sampleCount = soundTouch.getBytes(outputBuffer)) != 0) {
                    // getBytes counts 16-bit samples, so the byte length is twice that count. For
                    // example, 640 samples become 1280 bytes.
                    NativeAudioManagerUtil.getInstance().recordingWrite(outputBuffer, sampleCount * 2);
                    return sampleCount;
                }
                readReady = true;
            }
        }

        //录音异步任务
        public class RecordAudio extends AsyncTask<Void, Integer, Void> {
            /**
             * Runs on an AsyncTask worker thread and loops until recording is cleared or audio
             * becomes unavailable.
             */
            @SuppressLint("MissingPermission")
            @Override
            protected Void doInBackground(Void... params) {
                recording = true;
                try {
                    AudioRecord.getMinBufferSize(sampleRate,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,/*设置单声道*/
                            AudioFormat.ENCODING_PCM_16BIT             /*量化精度*/);
                    // The 1280-byte record buffer matches one frame read by readAndProcess.
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 1280);
                    //开始录音
                    if (inputBuffer == null) {
                        // Allocated once and reused by every later task of this recorder.
                        inputBuffer = new byte[1280];
                        outputBuffer = new byte[1280];
                    }
                    audioRecord.startRecording();
                    int count = 0;
                    while (recording) {
                        // Hands over to the silent path. recording stays true, so RecordHandler
                        // keeps posting frames.
                        if (!isAudioAvailable()) {
                            handler.sendEmptyMessage(MSG_RECORD);
                            break;
                        }
                        readAndProcess();
                        publishProgress(count++);
                    }
                    audioRecord.stop();
                    audioRecord.release();
                    return null;
                } catch (Exception e) {
                    // Any failure while creating, starting or reading the AudioRecord ends the
                    // task after releasing the recorder.
                    e.printStackTrace();
                    if (audioRecord != null) {
                        audioRecord.release();
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        }

        // Feeds silent frames while the microphone is not used
        public class RecordHandler extends Handler {
            public int frameSize = 1280;
            /**
             * New Java arrays are zero-filled, so every frame sent from this buffer is silence.
             */
            public byte[] buffer = new byte[frameSize];

            public RecordHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_RECORD) {
                    // When audio becomes available, startRecord runs on this handler thread and
                    // starts a microphone task. No message is posted again in that branch, so the
                    // silent chain stops.
                    boolean enhance = NativeAudioManagerUtil.isAudioAvailable() && enhanceEnabled;
                    if (!enhance) {
                        if (recording) {
                            NativeAudioManagerUtil.getInstance().recordingWrite(buffer, frameSize);
                            sendEmptyMessageDelayed(MSG_RECORD, RETRY_DELAY_MS);
                        }
                    } else {
                        startRecord();
                    }
                }
            }
        }
    }


    /**
     * Runs a local server socket named socketName. Each accepted client is read in 1280-byte
     * frames. Each frame is written to a cache file of the same name and passed to native code. A
     * silent frame is sent whenever 200 ms pass without data.
     */
    public static class SocketAudioRecorder implements AudioRecorder {
        public static final int MSG_SEND = 0x01;
        public static final int SEND_DELAY_MS = 200;

        public String socketName;
        public OnEventDispatcherListener listener;
        public LocalServerSocket serverSocket;
        public FileOutputStream outputStream;
        public boolean recording = false;
        public SocketSendHandler handler;
        public SocketReceiver receiver;
        public boolean connected = false;

        public SocketAudioRecorder(String socketName, OnEventDispatcherListener listener) {
            this.socketName = socketName;
            this.listener = listener;
            HandlerThread thread = new HandlerThread("emulateRecord-socket");
            thread.start();
            handler = new SocketSendHandler(thread.getLooper());
        }

        /**
         * Locks on this object so that concurrent startRecord calls start only one server thread.
         * The 50 ms sleep happens while the lock is held.
         */
        public final void launchSocketTask() {
            Logger.info("launch audioRecord socket task");
            // The flag is set before the server thread starts, without waiting for the server to
            // bind. The connect task clears it on an IOException, so a later startRecord starts
            // the server again.
            synchronized (this) {
                if (!connected) {
                    connected = true;
                    new Thread(connectTask, "audioRecord-connect").start();
                    SystemClock.sleep(50);
                }
            }
        }

        /**
         * The cache file is opened and truncated before the socket binds. An IOException from the
         * open, the bind or accept closes the file and socket and ends the server. A new client
         * closes the previous receiver, so only the latest client supplies audio.
         */
        public Runnable connectTask = new Runnable() {
            @Override
            public void run() {
                try {
                    outputStream = new FileOutputStream(
                            new File(AppContext2.getContext().getCacheDir(), socketName));
                    serverSocket = new LocalServerSocket(socketName);
                    while (true) {
                        Logger.info("audioRecord socket server start suc");
                        // Blocks until a client connects. The loop has no exit other than an
                        // IOException.
                        LocalSocket socket = serverSocket.accept();
                        if (receiver != null) {
                            StreamUtils.closeQuietly(receiver);
                        }
                        Logger.info("audioRecord socket accept suc");
                        receiver = new SocketReceiver(socket);
                        new Thread(receiver, "audioRecord-receiver").start();
                    }
                } catch (IOException e) {
                    StreamUtils.closeQuietly(outputStream);
                    connected = false;
                    Logger.error("audioRecord socket server start error");
                    try {
                        if (serverSocket != null) {
                            serverSocket.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    serverSocket = null;
                }
            }
        };

        // Receives audio frames from the socket
        public class SocketReceiver implements Closeable, Runnable {

            public LocalSocket socket;
            /**
             * Set by close from the accept thread. run checks it only between frames.
             */
            public boolean closed = false;

            public SocketReceiver(LocalSocket socket) {
                this.socket = socket;
            }

            /**
             * Fills exactly 1280 bytes across partial reads. For example, reads of 1000 and then
             * 280 bytes give pos 1000 and len 280, then pos 1280 and len 0. If the stream ends
             * mid-frame, it returns null and the partial data is dropped.
             */
            public final byte[] readFrame(InputStream is) throws IOException {
                int len = 1280;
                byte[] b = new byte[len];
                int pos = 0;
                do {
                    int read = is.read(b, pos, len);
                    if (read < 0) {
                        // End of stream
                        return null;
                    }
                    pos += read;
                    len -= read;
                } while (len > 0);
                return b;
            }

            @Override
            public void close() throws IOException {
                closed = true;
                StreamUtils.closeQuietly(socket);
            }

            @Override
            public void run() {
                InputStream is = null;
                try {
                    Logger.info("start receiver data");
                    is = socket.getInputStream();
                    // Ends on end of stream, on close or on any exception. The input stream is
                    // closed in every case.
                    while (!closed) {
                        byte[] frameBuffer = readFrame(is);
                        if (frameBuffer == null) {
                            return;
                        }
                        writeAudioData(frameBuffer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StreamUtils.closeQuietly(is);
                }
            }
        }

        /**
         * Frames that arrive while not recording are dropped. Each accepted frame cancels the
         * pending silent frame, goes to the file and then to native code, and restarts the 200 ms
         * timer. A file write error is only printed, and the native write still happens.
         */
        public final void writeAudioData(byte[] data) {
            if (recording) {
                handler.removeMessages(MSG_SEND);
                try {
                    outputStream.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                NativeAudioManagerUtil.getInstance().recordingWrite(data, data.length);
                handler.sendEmptyMessageDelayed(MSG_SEND, SEND_DELAY_MS);
            }
        }

        // Feeds silent frames while no socket data arrives
        public class SocketSendHandler extends Handler {
            public int frameSize = 1280;
            public byte[] buffer = new byte[frameSize];

            public SocketSendHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Each silent frame posts the next one, 200 ms later, until recording is cleared
                // or writeAudioData removes the message.
                if (msg.what == MSG_SEND && recording) {
                    Logger.info(" audioRecord socket  send emulateBuffer");
                    NativeAudioManagerUtil.getInstance().recordingWrite(buffer, frameSize);
                    sendEmptyMessageDelayed(MSG_SEND, SEND_DELAY_MS);
                }
            }
        }

        @Override
        public int startRecord() {
            // The server may not be bound yet when this returns. The silence timer covers the time
            // before the first frame arrives.
            recording = true;
            launchSocketTask();
            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                listener.onEventDispatcher(1038, bundle);
            }
            handler.sendEmptyMessageDelayed(MSG_SEND, SEND_DELAY_MS);
            return 0;
        }

        @Override
        public int stopRecord() {
            // The server and receiver keep running. Frames received after this are dropped by
            // writeAudioData.
            recording = false;
            handler.removeMessages(MSG_SEND);

            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", 2);
                listener.onEventDispatcher(1038, bundle);
            }
            return 0;
        }

        /**
         * Does nothing, so the handler thread and server socket stay alive.
         */
        @Override
        public void destroy() {

        }

        /**
         * Frames from the socket go to native code without SoundTouch processing.
         */
        @Override
        public void setSoundTouch(double rate, double pitchSemiTones, double tempo) {
        }
    }

}
