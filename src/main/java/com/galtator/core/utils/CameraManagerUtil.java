package com.galtator.core.utils;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the camera handler that the guest's camera HAL calls reach through CameraUtil. Preview
 * frames (NV21) go back to native through NativeUtil.CameraPreview, pictures (JPEG) through
 * NativeUtil.CameraPicture.
 */
public class CameraManagerUtil {
    public static final String TAG = "CameraManagerUtil";

    public static class InstanceHolder {
        public static final CameraManagerUtil INSTANCE = new CameraManagerUtil();
    }

    public static CameraManagerUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public CameraEventHandler handler;

    public CameraEventHandler getHandler() {
        return handler;
    }

    public void setHandler(CameraEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Receives the redirect handler's events, in the same (eventId, extras) form as the other
     * engine event reports.
     */
    public interface OnCameraEventListener {
        void onEventDispatcher(int eventId, Bundle bundle);
    }

    public interface RequestCameraPermissionListener {
        void onCameraStartFail();
    }

    /**
     * Camera ids come as "camera_N" (the names in CameraUtil's camera list) or as a bare "N".
     */
    public static int parseCameraIndex(String cameraId) {
        int pos = cameraId.lastIndexOf('_');
        return Integer.parseInt(cameraId.substring(pos + 1).trim());
    }

    public abstract static class CameraEventHandler {
        /**
         * SDK level of the guest Android.
         */
        public final int sdkInt;
        public RequestCameraPermissionListener requestCameraPermissionListener;

        public CameraEventHandler(int sdkInt) {
            this.sdkInt = sdkInt;
        }

        public RequestCameraPermissionListener getRequestCameraPermissionListener() {
            return requestCameraPermissionListener;
        }

        public abstract void CameraConnect(String cameraId);

        public abstract void CameraDisConnect(String cameraId);

        public abstract void CameraFlash(String cameraId, String flashMode);

        /**
         * Focus with mode and one focus area: left, top, right, bottom in camera driver
         * coordinates (-1000..1000) and its weight.
         */
        public abstract void CameraFocus(String cameraId, String focusMode, int left, int top, int right, int bottom, int weight);

        /**
         * Metering frame: left, top, right, bottom as fractions (0..1) of the preview, its weight,
         * and a scene mode.
         */
        public abstract int CameraFrame(String cameraId, float left, float top, float right, float bottom, int weight, String sceneMode);

        public abstract int CameraStart(String cameraId, int width, int height, int fps);

        public abstract void CameraStop(String cameraId);

        public abstract void getPicture(String cameraId, int width, int height, int quality);
    }

    /**
     * Serves the guest from the host cameras through android.hardware.Camera.
     */
    public static class DefaultCameraEventHandler extends CameraEventHandler {
        public final Map<String, Camera> cameras = new HashMap<>();

        public DefaultCameraEventHandler(int sdkInt) {
            super(sdkInt);
        }

        public synchronized Camera open(String cameraId) {
            Camera camera = cameras.get(cameraId);
            if (camera == null) {
                camera = Camera.open(parseCameraIndex(cameraId));
                cameras.put(cameraId, camera);
            }
            return camera;
        }

        @Override
        public void CameraConnect(String cameraId) {
            open(cameraId);
        }

        @Override
        public synchronized void CameraDisConnect(String cameraId) {
            Camera camera = cameras.remove(cameraId);
            if (camera != null) {
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
                camera.release();
            }
        }

        @Override
        public synchronized void CameraFlash(String cameraId, String flashMode) {
            Camera camera = cameras.get(cameraId);
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
            }
        }

        @Override
        public synchronized void CameraFocus(String cameraId, String focusMode, int left, int top, int right, int bottom, int weight) {
            Camera camera = cameras.get(cameraId);
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            Rect rect = new Rect(left, top, right, bottom);
            if (parameters.getMaxNumFocusAreas() > 0 && !rect.isEmpty()) {
                List<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(rect, weight));
                parameters.setFocusAreas(areas);
            }
            camera.setParameters(parameters);
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
                camera.autoFocus(null);
            }
        }

        @Override
        public synchronized int CameraFrame(String cameraId, float left, float top, float right, float bottom, int weight, String sceneMode) {
            Camera camera = cameras.get(cameraId);
            if (camera == null) {
                return -1;
            }
            Camera.Parameters parameters = camera.getParameters();
            // Fractions of the preview map onto the driver's -1000..1000 square.
            Rect rect = new Rect(Math.round(left * 2000 - 1000), Math.round(top * 2000 - 1000),
                    Math.round(right * 2000 - 1000), Math.round(bottom * 2000 - 1000));
            if (parameters.getMaxNumMeteringAreas() > 0 && !rect.isEmpty()) {
                List<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(rect, weight));
                parameters.setMeteringAreas(areas);
            }
            List<String> scenes = parameters.getSupportedSceneModes();
            if (scenes != null && scenes.contains(sceneMode)) {
                parameters.setSceneMode(sceneMode);
            }
            camera.setParameters(parameters);
            return 0;
        }

        /**
         * Starts an NV21 preview of width x height; each frame goes to NativeUtil.CameraPreview.
         * Failures throw, and CameraUtil turns them into -1.
         */
        @Override
        public synchronized int CameraStart(final String cameraId, int width, int height, int fps) {
            Camera camera = open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPreviewSize(width, height);
            int[] range = null;
            for (int[] r : parameters.getSupportedPreviewFpsRange()) {
                if (r[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] <= fps * 1000 && fps * 1000 <= r[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) {
                    range = r;
                }
            }
            if (range != null) {
                parameters.setPreviewFpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
            camera.setParameters(parameters);
            try {
                // The preview needs a target even though nothing is shown on the host.
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            int bufferSize = width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    NativeUtil.CameraPreview(cameraId, data);
                    cam.addCallbackBuffer(data);
                }
            });
            camera.startPreview();
            return 0;
        }

        @Override
        public synchronized void CameraStop(String cameraId) {
            Camera camera = cameras.get(cameraId);
            if (camera != null) {
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
            }
            NativeUtil.CameraOnStop(cameraId);
        }

        /**
         * Takes a JPEG of width x height at quality (1-100) and hands it to
         * NativeUtil.CameraPicture; the preview resumes afterwards.
         */
        @Override
        public synchronized void getPicture(final String cameraId, int width, int height, int quality) {
            Camera camera = cameras.get(cameraId);
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPictureSize(width, height);
            parameters.setJpegQuality(quality);
            camera.setParameters(parameters);
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    NativeUtil.CameraPicture(cameraId, data);
                    cam.startPreview();
                }
            });
        }
    }

    /**
     * Serves the guest from an outside feed instead of the host cameras. Each command is reported
     * to the listener as event EVENT_CAMERA with a "method" key and its arguments; while started,
     * NV21 frames of the requested size are read from a local socket named socketName and passed to
     * NativeUtil.CameraPreview.
     */
    public static class RedirectCameraEventHandler extends CameraEventHandler {
        public static final int EVENT_CAMERA = 1039;

        public final OnCameraEventListener listener;
        public final String socketName;
        public LocalServerSocket serverSocket;
        public volatile String cameraId;
        public volatile int width;
        public volatile int height;
        public volatile boolean started;
        public volatile byte[] lastFrame;

        public RedirectCameraEventHandler(OnCameraEventListener listener, String socketName, int sdkInt) {
            super(sdkInt);
            this.listener = listener;
            this.socketName = socketName;
        }

        public final void report(String method, String cameraId, Bundle args) {
            if (listener != null) {
                args.putString("method", method);
                args.putString("cameraId", cameraId);
                args.putString("socketName", socketName);
                listener.onEventDispatcher(EVENT_CAMERA, args);
            }
        }

        @Override
        public void CameraConnect(String cameraId) {
            report("connect", cameraId, new Bundle());
        }

        @Override
        public void CameraDisConnect(String cameraId) {
            report("disconnect", cameraId, new Bundle());
        }

        @Override
        public void CameraFlash(String cameraId, String flashMode) {
            Bundle args = new Bundle();
            args.putString("flashMode", flashMode);
            report("flash", cameraId, args);
        }

        @Override
        public void CameraFocus(String cameraId, String focusMode, int left, int top, int right, int bottom, int weight) {
            Bundle args = new Bundle();
            args.putString("focusMode", focusMode);
            args.putIntArray("area", new int[]{left, top, right, bottom, weight});
            report("focus", cameraId, args);
        }

        @Override
        public int CameraFrame(String cameraId, float left, float top, float right, float bottom, int weight, String sceneMode) {
            Bundle args = new Bundle();
            args.putFloatArray("frame", new float[]{left, top, right, bottom});
            args.putInt("weight", weight);
            args.putString("sceneMode", sceneMode);
            report("frame", cameraId, args);
            return 0;
        }

        @Override
        public int CameraStart(String cameraId, int width, int height, int fps) {
            this.cameraId = cameraId;
            if (width != this.width || height != this.height) {
                lastFrame = null;
            }
            this.width = width;
            this.height = height;
            started = true;
            launchServer();
            Bundle args = new Bundle();
            args.putInt("width", width);
            args.putInt("height", height);
            args.putInt("fps", fps);
            report("start", cameraId, args);
            return 0;
        }

        @Override
        public void CameraStop(String cameraId) {
            started = false;
            report("stop", cameraId, new Bundle());
            NativeUtil.CameraOnStop(cameraId);
        }

        /**
         * The picture is the latest received frame, encoded as JPEG at quality. Without a frame of
         * the current size nothing is delivered.
         */
        @Override
        public void getPicture(String cameraId, int width, int height, int quality) {
            Bundle args = new Bundle();
            args.putInt("width", width);
            args.putInt("height", height);
            args.putInt("quality", quality);
            report("picture", cameraId, args);
            byte[] frame = lastFrame;
            int frameWidth = this.width;
            int frameHeight = this.height;
            if (frame == null || frame.length != frameWidth * frameHeight * 3 / 2) {
                return;
            }
            YuvImage image = new YuvImage(frame, ImageFormat.NV21, frameWidth, frameHeight, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), quality, out);
            NativeUtil.CameraPicture(cameraId, out.toByteArray());
        }

        public final synchronized void launchServer() {
            if (serverSocket != null) {
                return;
            }
            try {
                serverSocket = new LocalServerSocket(socketName);
            } catch (IOException e) {
                Log.e(TAG, "camera socket server start error " + e.getMessage());
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            LocalSocket socket = serverSocket.accept();
                            receive(socket);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "camera socket server stopped " + e.getMessage());
                    }
                }
            }, "camera-redirect").start();
        }

        /**
         * Serves one client until its stream ends. Frames that arrive while stopped are dropped.
         */
        public final void receive(LocalSocket socket) {
            try {
                InputStream is = socket.getInputStream();
                while (true) {
                    int frameSize = width * height * 3 / 2;
                    byte[] frame = new byte[frameSize];
                    int pos = 0;
                    while (pos < frameSize) {
                        int read = is.read(frame, pos, frameSize - pos);
                        if (read < 0) {
                            return;
                        }
                        pos += read;
                    }
                    if (started) {
                        lastFrame = frame;
                        NativeUtil.CameraPreview(cameraId, frame);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
