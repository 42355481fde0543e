/*
 * Exposes camera control as static calls that forward to the handler held by CameraManagerUtil,
 * and keeps a text description of the device cameras in osimg/socket/camera_info under the app
 * data directory. CameraList returns that file when present, otherwise scans with _CameraList and
 * caches only a complete result. buildDefaultCamDevice writes a fixed list plus the
 * camera_info_default marker instead, and removeDefaultCamDevice uses the marker to delete only
 * such a default list. A failed CameraStart deletes both files under EnvPaths.getSocketDir(). Each
 * line reads name=camera_N framedims=WxH,... dir=front or back areasnums=N, followed by optional
 * zoom= and focus= fields.
 */
package com.galtator.core.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.galtator.env.EnvPaths;
import com.galtator.sdk.AppContext2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CameraUtil {
    /**
     * Most wrappers here return 1 whatever the handler does; only CameraFrame and CameraStart pass
     * on a result from the handler.
     */
    public static int CameraConnect(String cameraId) {
        CameraManagerUtil.getInstance().getHandler().CameraConnect(cameraId);
        return 1;
    }

    public static int CameraDisConnect(String cameraId) {
        CameraManagerUtil.getInstance().getHandler().CameraDisConnect(cameraId);
        return 1;
    }

    public static int CameraFlash(String cameraId, String flashMode) {
        CameraManagerUtil.getInstance().getHandler().CameraFlash(cameraId, flashMode);
        return 1;
    }

    public static int CameraFocus(String cameraId, String focusMode, int left, int top, int right, int bottom, int weight) {
        CameraManagerUtil.getInstance().getHandler().CameraFocus(cameraId, focusMode, left, top, right, bottom, weight);
        return 1;
    }

    public static int CameraFrame(String cameraId, float left, float top, float right, float bottom, int weight, String sceneMode) {
        return CameraManagerUtil.getInstance().getHandler().CameraFrame(cameraId, left, top, right, bottom, weight, sceneMode);
    }


    /**
     * Reads the cached list or, on first use, scans and caches it; the result is null when the
     * scan finds no camera or an IOException happens before the list is set.
     */
    public static String CameraList() {
        String cameraList = null;
        File infoFile = new File(AppContext2.getContext().getApplicationInfo().dataDir, "osimg/socket/camera_info");
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            if (!infoFile.exists()) {
                String scanned;
                try {
                    // A RuntimeException from the scan, including the one carrying a partial list,
                    // is not cached, so later calls scan again.
                    scanned = _CameraList();
                } catch (RuntimeException e) {
                    // 扫描失败时异常信息中带有已生成的摄像头列表
                    return e.getMessage();
                }
                // _CameraList returns null only when the device reports zero cameras; nothing is
                // written then, so the next call rescans.
                if (scanned == null) {
                    return null;
                }
                infoFile.getParentFile().mkdirs();
                out = new FileOutputStream(infoFile);
                out.write(scanned.getBytes());
                // Set only after the write succeeds, so if writing throws the method returns null
                // although the scan worked.
                cameraList = scanned;
            } else {
                in = new FileInputStream(infoFile);
                // For a local file available() gives the remaining byte count, so one read takes
                // the whole cached list; bytes are decoded with the platform default charset, as
                // they were encoded at the write above.
                byte[] bArr = new byte[in.available()];
                in.read(bArr);
                cameraList = new String(bArr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) { /* ignored */ }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) { /* ignored */ }
            }
        }
        return cameraList;
    }

    /**
     * 启动摄像头；失败时通知权限监听器，删除摄像头信息文件并返回 -1
     */
    public static int CameraStart(String cameraId, int width, int height, int fps) {
        try {
            return CameraManagerUtil.getInstance().getHandler().CameraStart(cameraId, width, height, fps);
        } catch (Exception e) {
            e.printStackTrace();
            if (CameraManagerUtil.getInstance().getHandler().getRequestCameraPermissionListener() != null) {
                CameraManagerUtil.getInstance().getHandler().getRequestCameraPermissionListener().onCameraStartFail();
            }
            // Deletes both the cached list and the default marker under EnvPaths.getSocketDir(),
            // then falls through to return -1.
            new File(EnvPaths.getSocketDir(), "camera_info_default").delete();
            new File(EnvPaths.getSocketDir(), "camera_info").delete();
            Log.e("CameraStart", "CameraStart func");
        }

        // Reached only when starting the camera threw.
        return -1;
    }

    public static int CameraStop(String cameraId) {
        CameraManagerUtil.getInstance().getHandler().CameraStop(cameraId);
        return 1;
    }


    public static int getPicture(String cameraId, int width, int height, int quality) {
        CameraManagerUtil.getInstance().getHandler().getPicture(cameraId, width, height, quality);
        return 1;
    }

    /**
     * 扫描设备上的摄像头，生成摄像头描述列表；
     * 任一摄像头读取失败时，以 RuntimeException 的信息抛出已生成的列表
     */
    public static String _CameraList() {
        String list = null;
        String zoom;
        boolean anyFailed = false;
        // Cameras are probed by index from 0 to count minus one; with zero cameras the loop is
        // skipped and null is returned.
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            try {
                // A failed info query is ignored, leaving facing at its default 0, which equals
                // CAMERA_FACING_BACK, so that camera is reported as back.
                Camera.getCameraInfo(i, cameraInfo);
            } catch (RuntimeException e) {
            }
            Camera camera = null;
            // These values are reset for each camera, so a failure leaves this camera's line with
            // empty or zero fields instead of the previous camera's values.
            boolean nExceptionCase = false;
            int maxFocusAreas = 0;
            String frameDims = null;
            zoom = "";
            String focusModes = "";
            try {
                camera = Camera.open(i);
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
                List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
                List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
                // Keeps only preview sizes that are also picture sizes and, when a video size list
                // is returned, also video sizes.
                supportedPreviewSizes.retainAll(supportedPictureSizes);
                if (supportedVideoSizes != null) {
                    supportedPreviewSizes.retainAll(supportedVideoSizes);
                }
                Camera.Size size = camera.new Size(1440, 1080);
                Camera.Size size2 = camera.new Size(800, 600);
                Camera.Size size3 = camera.new Size(2160, 1080);
                Camera.Size size4 = camera.new Size(1440, 720);
                // Removes these four sizes from the result; Camera.Size.equals compares width and
                // height.
                Iterator<Camera.Size> sizeIterator = supportedPreviewSizes.iterator();
                while (sizeIterator.hasNext()) {
                    Camera.Size candidate = sizeIterator.next();
                    if (size.equals(candidate) || size2.equals(candidate) || size3.equals(candidate) || size4.equals(candidate)) {
                        sizeIterator.remove();
                    }
                }
                Iterator it = supportedPreviewSizes.iterator();
                while (it.hasNext()) {
                    Camera.Size previewSize = (Camera.Size) it.next();
                    // Builds e.g. "1920x1080,1280x720". If no size remains, frameDims stays null and
                    // is printed as "null".
                    frameDims = frameDims != null ? String.format("%s,%dx%d", frameDims, Integer.valueOf(previewSize.width), Integer.valueOf(previewSize.height)) : String.format("%dx%d", Integer.valueOf(previewSize.width), Integer.valueOf(previewSize.height));
                }
                if (parameters.isZoomSupported() || parameters.isSmoothZoomSupported()) {
                    List<Integer> zoomRatios = parameters.getZoomRatios();
                    Iterator<Integer> it2 = zoomRatios.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        zoom = zoom + it2.next().intValue() + ",";
                    }
                    // Drops the trailing comma: ratios 100 and 150 give "100,150," and then
                    // "100,150".
                    zoom = zoom.length() >= 2 ? zoom.substring(0, zoom.length() - 1) : zoom;
                }
                maxFocusAreas = parameters.getMaxNumFocusAreas();
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                if (supportedFocusModes != null) {
                    Iterator<String> it3 = supportedFocusModes.iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            break;
                        }
                        focusModes = focusModes + it3.next() + ",";
                    }
                    if (focusModes.length() >= 2) {
                        focusModes = focusModes.substring(0, focusModes.length() - 1);
                    }
                }
                List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                if (supportedFlashModes != null) {
                    Iterator<String> it4 = supportedFlashModes.iterator();
                    String flashModes = "";
                    while (it4.hasNext()) {
                        flashModes = flashModes + it4.next() + ",";
                    }
                    if (flashModes.length() >= 2) {
                        flashModes.substring(0, flashModes.length() - 1);
                    }
                }
                // Released here on success and in the catch on failure, so no camera stays open
                // before the next index is opened.
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                }
                // The line for this camera is still written below, with the values gathered before
                // the failure.
                nExceptionCase = true;
            }
            String direction = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
            // An empty zoom or focus field becomes a single space, so a line can end in several
            // spaces before its newline.
            StringBuilder append = new StringBuilder().append(zoom.equals("") ? " " : "zoom=" + zoom + " ");
            append.append(focusModes.equals("") ? " " : "focus=" + focusModes + " ");
            String sb = append.toString();
            if (list != null) {
                // Example line: "name=camera_0 framedims=1920x1080 dir=back areasnums=1
                // zoom=100,150 focus=auto " plus a newline; Locale.US keeps the digits ASCII.
                list = String.format(Locale.US, "%sname=camera_%d framedims=%s dir=%s areasnums=%d %s\n", list, Integer.valueOf(i), frameDims, direction, Integer.valueOf(maxFocusAreas), sb);
            } else {
                list = String.format(Locale.US, "name=camera_%d framedims=%s dir=%s areasnums=%d %s\n", Integer.valueOf(i), frameDims, direction, Integer.valueOf(maxFocusAreas), sb);
            }
            if (nExceptionCase) {
                anyFailed = true;
            }
        }
        // Thrown only after every camera is probed, so the message holds a line for each camera,
        // failed ones included, and CameraList returns that message.
        if (anyFailed) {
            throw new RuntimeException(list);
        }
        return list;
    }
    /**
     * 注册默认摄像头
     * camera_info 不存在时写入默认的摄像头列表，并创建 camera_info_default 标记文件
     */
    public static void buildDefaultCamDevice(Context context) {
        File file = new File(context.getApplicationContext().getApplicationInfo().dataDir, "osimg/socket/camera_info");
        File file2 = new File(context.getApplicationContext().getApplicationInfo().dataDir, "osimg/socket/camera_info_default");
        // An existing list, scanned or default, is kept unchanged and no marker is created.
        if (file.exists()) {
            Log.i("CameraStart", "write_buildDefaultCamDevice");
            return;
        }
        file.getParentFile().mkdirs();
        try {
            // The marker flags camera_info as a default list for removeDefaultCamDevice; if it
            // cannot be created the list is still written, and removeDefaultCamDevice will then
            // keep it.
            file2.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            // Writes two fixed lines in the scan format: camera_0 facing back with areasnums=1,
            // and camera_1 facing front with areasnums=0 and focus=fixed.
            fileWriter.write("name=camera_0 framedims=2280x1080,2048x1536,1920x1440,1920x1080,1280x960,1280x768,1280x720,1080x1080,1024x738,1024x768,800x480,720x480,640x480,352x288,320x240 dir=back areasnums=1 zoom=100,107,114,121,128,135,142,149,156,163,170,177,184,191,198,206,213,220,227,234,241,248,255,262,269,276,283,290,297,305,312,319,326,333,340,347,354,361,368,375,382,389,396,404,411,418,425,432,439,446,453,460,467,474,481,488,495,503,510,517,524,531,538,545,552,559,566,573,580,587,594,602,609,616,623,630,637,644,651,658,665,672,679,686,693,701,708,715,722,729,736,743,750,757,764,771,778,785,792,799 focus=infinity,auto,macro,continuous-video,continuous-picture\nname=camera_1 framedims=2280x1080,2048x1536,1920x1440,1920x1080,1280x960,1280x768,1280x720,1080x1080,1024x738,1024x768,800x480,720x480,640x480,352x288,320x240 dir=front areasnums=0 zoom=100,107,114,121,128,135,142,149,156,163,170,177,184,191,198,206,213,220,227,234,241,248,255,262,269,276,283,290,297,305,312,319,326,333,340,347,354,361,368,375,382,389,396,404,411,418,425,432,439,446,453,460,467,474,481,488,495,503,510,517,524,531,538,545,552,559,566,573,580,587,594,602,609,616,623,630,637,644,651,658,665,672,679,686,693,701,708,715,722,729,736,743,750,757,764,771,778,785,792,799 focus=fixed\n");
            fileWriter.flush();
            Log.i("CameraConnect", "write_buildDefaultCamDevice");
        } catch (Exception e) {
            Log.i("CameraConnect", "write_buildDefaultCamDevice err " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除默认摄像头信息文件；只有 camera_info 而没有 camera_info_default 时不删除并返回 false
     */
    public static boolean removeDefaultCamDevice(Context context) {
        File file = new File(context.getApplicationContext().getApplicationInfo().dataDir, "osimg/socket/camera_info");
        File file2 = new File(context.getApplicationContext().getApplicationInfo().dataDir, "osimg/socket/camera_info_default");
        // A list without the marker came from a scan and is kept with false; otherwise whichever
        // of the two files exist are deleted and true is returned, even when neither existed.
        if (!file2.exists() && file.exists()) {
            return false;
        }
        if (file.exists()) {
            file.delete();
        }
        if (file2.exists()) {
            file2.delete();
        }
        return true;
    }

}
