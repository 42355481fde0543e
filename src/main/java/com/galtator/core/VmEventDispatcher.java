/*
 * Routes engine messages for one virtual machine to pending requests and to app-level event
 * listeners. onMessage drops events whose vmId differs from the one given at construction, then
 * dispatchEvent switches on the numeric event type. Request types hand a parsed result to
 * Rendezvous under the requestId or a derived key. Notification types turn JSON or status codes
 * into Bundles sent through EngineEventBridge, and type 9 runs the optional Callback. Unlisted
 * types, and handlers that return false, fall through to a generic report with media type, status
 * and raw data. Exceptions from any handler are logged, so one bad message does not stop the
 * dispatcher.
 */
package com.galtator.core;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.galtator.core.utils.VibratorManagerUtil;
import com.galtator.env.EnvPaths;
import com.galtator.event.VMOSEvent;
import com.galtator.exception.EngineException;
import com.galtator.exsocket.engine.EngineClient;
import com.galtator.exsocket.EngineData;
import com.galtator.exsocket.protocol.ExFileParcel;
import com.galtator.logger.Logger;
import com.galtator.rendezvous.ChannelRegistry;
import com.galtator.rendezvous.Rendezvous;
import com.galtator.utils.BundleUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VmEventDispatcher implements EngineClient.EngineMessageListener {
    /**
     * Only engine events whose vmId equals this value are dispatched. It is also the VM whose root
     * directory relative paths are resolved against.
     */
    public final int vmId;
    /**
     * May be null. notifyCallback skips the call in that case.
     */
    public final Callback callback;

    public VmEventDispatcher(int vm, Callback callback) {
        this.vmId = vm;
        this.callback = callback;
    }

    /**
     * Captured-message notifications are accepted but ignored.
     */
    @Override
    public void onMessageCapture(int vm, int messageType, int deliverTo, List sourceVmList) {
    }

    @Override
    public void onMessage(final EngineData event) {
        // Events addressed to other VMs are dropped without any report.
        if (vmId == event.vmId) {
            dispatchEvent(event);
        }

    }

    public final void dispatchEvent(EngineData event) {
        try {
            // Stays false for types with no case below. That triggers the generic report, so
            // unknown engine events still reach listeners.
            boolean handled = false;
            switch (event.type) {
                case 2:
                    handled = handleFileList(event);
                    break;
                case 7:
                    handled = handleInstallResult(event);
                    break;
                case 9:
                    handled = notifyCallback();
                    break;
                case 14:
                    handled = handleUninstallResult(event);
                    break;
                case 15:
                    handled = handleAppEvent(event);
                    break;
                case 20:
                    handled = handleDeviceControl(event);
                    break;
                case 38:
                    handled = handleDisplayInfo(event);
                    break;
                case 40:
                    handled = handleFileResult(event);
                    break;
                case 44:
                case 45:
                case 46:
                case 47:
                case 52:
                case 53:
                    // These types carry their result as a plain string, which is handed to the
                    // waiter unchanged.
                    Rendezvous.deliver(event.requestId, event.data);
                    handled = true;
                    break;
                case 59:
                    handled = handleIntArray(event);
                    break;
                case 61:
                    handled = handleIntResult(event);
                    break;
                case 118:
                    // The relative path from the engine is resolved against this VM's root. For
                    // example, data "sdcard/a.txt" under root /x/vm1 gives "/x/vm1/sdcard/a.txt".
                    // Empty or null data delivers null to the waiter.
                    String pathResult = null;
                    if (!TextUtils.isEmpty(event.data)) {
                        pathResult = new File(EnvPaths.getRootDir(vmId), event.data).getAbsolutePath();
                    }

                    Rendezvous.deliver(event.requestId, pathResult);
                    handled = true;
            }

            // The generic report carries the same three fields as the install and uninstall
            // bundles, and uses the raw event type as its code.
            if (!handled) {
                Bundle bundle = new Bundle();
                bundle.putInt("media_type", event.mediaType);
                bundle.putInt("status", event.status);
                bundle.putString("data", event.data);
                EngineEventBridge.reportSuccess(event.type, bundle);
            }

        } catch (Exception e) {
            // When a handler throws, neither a delivery nor the generic report happens. A waiter
            // on this requestId receives nothing from this event.
            Logger.exception(e);
        }

    }

    public final boolean handleFileList(EngineData event) {
        int len;
        int i;
        // For media type 3, the paths are delivered exactly as the engine sent them. Any other
        // media type resolves each path against this VM's root. Items that are not ExFileParcel
        // are skipped, and null parcels deliver an empty list.
        if (event.mediaType == 3) {
            List<String> resultList = new ArrayList<>();
            List<?> list = event.parcels;
            len = list != null ? list.size() : 0;

            for (i = 0; i < len; ++i) {
                Object item = list.get(i);
                if (item instanceof ExFileParcel) {
                    ExFileParcel fileParcel = (ExFileParcel) item;
                    resultList.add(fileParcel.filePath);
                }
            }

            Rendezvous.deliver(event.requestId, resultList);
        } else {
            List<String> resultList = new ArrayList<>();
            List<?> list = event.parcels;
            len = list != null ? list.size() : 0;

            for (i = 0; i < len; ++i) {
                Object item = list.get(i);
                if (item instanceof ExFileParcel) {
                    ExFileParcel fileParcel = (ExFileParcel) item;
                    resultList.add(new File(EnvPaths.getRootDir(this.vmId), fileParcel.filePath).getAbsolutePath());
                }
            }

            Rendezvous.deliver(event.requestId, resultList);
        }
        return true;
    }

    public final boolean handleIntResult(EngineData event) {
        // Stays -1 when the data is not a decimal integer. Integer.parseInt also throws
        // NumberFormatException for null, so null data also delivers -1.
        int result = -1;
        String rawResult = event.data;

        try {
            result = Integer.parseInt(rawResult);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        Rendezvous.deliver(event.requestId, result);

        return true;
    }

    public final boolean handleInstallResult(EngineData event) {
        Bundle bundle = new Bundle();
        bundle.putInt("media_type", event.mediaType);
        bundle.putInt("status", event.status);
        bundle.putString("data", event.data);
        // The waiter is keyed by this string rather than the requestId. Data "x" gives
        // "install_app_x", so whoever waits must register the same key.
        String deliverUid = "install_app_" + event.data;
        switch (event.status) {
            case -1000:
            case 10: {
                // Progress statuses only report STATE_PROCESSING. The waiter is not released and
                // keeps waiting for a final status.
                EngineEventBridge.sendEventCode(VMOSEvent.TYPE_APP_INSTALL, VMOSEvent.STATE_PROCESSING, bundle);
                break;
            }
            case 1: {
                Rendezvous.deliver(deliverUid, Boolean.TRUE);
                EngineEventBridge.reportSuccess(VMOSEvent.TYPE_APP_INSTALL, bundle);
                break;
            }
            // Statuses 11 to 14 each complete the waiter with FALSE and a specific exception. The
            // exception's message is also put into the bundle under "message".
            case 11: {   //APK无法被添加到安装队列
                EngineException exception = new EngineException("APK无法被添加到安装队列");
                Rendezvous.complete(deliverUid, Boolean.FALSE, exception);
                bundle.putString("message", exception.getMessage());
                EngineEventBridge.sendEventCode(VMOSEvent.TYPE_APP_INSTALL, -1, bundle);
                break;
            }
            case 12: {
                FileNotFoundException fileNotFoundException = new FileNotFoundException(String.format("文件不存在 %s", event.data));
                Rendezvous.complete(deliverUid, Boolean.FALSE, fileNotFoundException);
                bundle.putString("message", fileNotFoundException.getMessage());
                EngineEventBridge.sendEventCode(VMOSEvent.TYPE_APP_INSTALL, -1, bundle);
                break;
            }
            case 13: { // 不支持的apk安装格式
                InvalidParameterException parameterException = new InvalidParameterException("不支持的apk安装格式");
                Rendezvous.complete(deliverUid, Boolean.FALSE, parameterException);

                bundle.putString("message", parameterException.getMessage());
                EngineEventBridge.sendEventCode(VMOSEvent.TYPE_APP_INSTALL, -1, bundle);
                break;
            }
            case 14: {// 安装过程出错
                EngineException engineException = new EngineException("安装过程出错");
                Rendezvous.complete(deliverUid, Boolean.FALSE, engineException);
                bundle.putString("message", engineException.getMessage());
                EngineEventBridge.sendEventCode(VMOSEvent.TYPE_APP_INSTALL, -1, bundle);
                break;
            }
            // Handled exactly like status 1: the install counts as successful.
            case -25: {
                Rendezvous.deliver(deliverUid, Boolean.TRUE);
                EngineEventBridge.reportSuccess(VMOSEvent.TYPE_APP_INSTALL, bundle);
                break;
            }
            default: {
                // Unknown statuses fail the waiter with a null exception and add no "message" to
                // the bundle.
                Rendezvous.complete(deliverUid, Boolean.FALSE, null);
                EngineEventBridge.sendEventCode(VMOSEvent.TYPE_APP_INSTALL, -1, bundle);
            }
        }

        return true;
    }

    public final boolean handleUninstallResult(EngineData event) {
        Bundle bundle = new Bundle();
        bundle.putInt("media_type", event.mediaType);
        bundle.putInt("status", event.status);
        bundle.putString("data", event.data);
        // Keyed like installs: data "x" gives "uninstall_app_x".
        String deliverUid = "uninstall_app_" + event.data;
        switch (event.status) {
            case -1001: {
                EngineEventBridge.sendEventCode(VMOSEvent.TYPE_APP_UNINSTALL, VMOSEvent.STATE_PROCESSING, bundle);
                break;
            }
            case 1: {
                Rendezvous.deliver(deliverUid, Boolean.TRUE);
                EngineEventBridge.reportSuccess(VMOSEvent.TYPE_APP_UNINSTALL, bundle);
                break;
            }
            default: {
                // Any status other than -1001 and 1 releases the waiter with FALSE and no
                // exception. This uses deliver, unlike the install failures, which use complete.
                Rendezvous.deliver(deliverUid, Boolean.FALSE);
                EngineEventBridge.sendEventCode(VMOSEvent.TYPE_APP_UNINSTALL, -1, bundle);
                break;
            }
        }

        return true;
    }

    public final boolean handleAppEvent(EngineData event) throws JSONException {
        // Several cases read this parsed object. Cases 15, 16 and 17 parse event.data themselves,
        // and malformed JSON there throws JSONException up to dispatchEvent.
        JSONObject jsonObject = event.getJsonData();
        Bundle bundle = new Bundle();
        switch (event.status) {
            case 1: {
                bundle.putString("package_name", jsonObject.optString("pkg"));
                bundle.putString("app_name", jsonObject.optString("n"));
                EngineEventBridge.reportSuccess(VMOSEvent.TYPE_APP_STARTED, bundle);
                break;
            }
            case 3:
            case 4: {
                bundle.putString("package_name", jsonObject.optString("pkg"));
                bundle.putString("process_name", jsonObject.optString("p"));
                bundle.putString("app_name", jsonObject.optString("n"));
                // Status 3 reports a process start and status 4 a process death, with the same
                // three fields.
                EngineEventBridge.reportSuccess(event.status == 3 ? VMOSEvent.TYPE_PROCESS_STARTED : VMOSEvent.TYPE_PROCESS_DIED, bundle);
                break;
            }
            case 2: {
                bundle.putString("package_name", jsonObject.optString("pkg"));
                EngineEventBridge.reportSuccess(1013, bundle);
                break;
            }
            case 6: {
                // Only the exact string "1" means true. Any other value, including null, gives
                // false.
                bundle.putBoolean("speaker_on", "1".equals(event.data));
                EngineEventBridge.reportSuccess(1023, bundle);
                break;
            }
            case 7: {
                bundle.putInt("audio_mode", jsonObject.optInt("mode"));
                EngineEventBridge.reportSuccess(1024, bundle);
                break;
            }
            case 8: {
                bundle.putString("package_name", jsonObject.optString("pkg"));
                bundle.putInt("duration_hint", jsonObject.optInt("hint"));
                EngineEventBridge.reportSuccess(1021, bundle);
                break;
            }
            case 9: {
                // package_name is left out entirely when the data is empty.
                if (!TextUtils.isEmpty(event.data)) {
                    bundle.putString("package_name", event.data);
                }
                EngineEventBridge.reportSuccess(1022, bundle);
                break;
            }
            case 13: {
                bundle.putString("package_name", jsonObject.optString("pkg"));
                bundle.putString("activity_class_name", jsonObject.optString("p"));
                bundle.putString("app_name", jsonObject.optString("n"));
                EngineEventBridge.reportSuccess(1011, bundle);
                break;
            }
            case 12: {
                // Broadcast to every "get_volume_level" listener as a two-element array of "cvol"
                // then "max". Missing keys become 0.
                ChannelRegistry.notifyAll("get_volume_level", new int[]{jsonObject.optInt("cvol"), jsonObject.optInt("max")});
                break;
            }
            case 10: {
                List<String> denied = new ArrayList<>();
                List<String> granted = new ArrayList<>();
                JSONObject vmosPkg = jsonObject.optJSONObject("vmospkg");
                if (vmosPkg != null) {
                    bundle.putString("package_name", vmosPkg.optString("p"));
                    bundle.putString("app_name", vmosPkg.optString("n"));
                }

                // Each list item is an object whose first key is a permission name, and only that
                // key is read. Value 100 means granted, -100 means denied, and anything else is
                // ignored. For example, {"android.permission.CAMERA":100} lands in the granted
                // array.
                JSONArray list = jsonObject.optJSONArray("list");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        if (item != null) {
                            Iterator<String> itemIt = item.keys();
                            if (itemIt.hasNext()) {
                                String key = itemIt.next();
                                int status = item.optInt(key);
                                if (status == -100) {
                                    denied.add(key);
                                } else if (status == 100) {
                                    granted.add(key);
                                }
                            }
                        }
                    }
                }
                bundle.putStringArray("denied_permission_array", denied.toArray(new String[0]));
                bundle.putStringArray("granted_permission_array", granted.toArray(new String[0]));
                EngineEventBridge.reportSuccess(1016, bundle);
                break;
            }
            case 11: {
                // Delivered under the fixed key "vmos_size" instead of the requestId, using the
                // same dw, dh, dr, wr order as handleDisplayInfo.
                Rendezvous.deliver("vmos_size", new int[]{jsonObject.optInt("dw"), jsonObject.optInt("dh"), jsonObject.optInt("dr"), jsonObject.optInt("wr")});
                break;
            }
            case 15: {
                JSONObject extraJson = new JSONObject(event.data);
                bundle.putBoolean("self_change", extraJson.optBoolean("selfChange"));
                bundle.putString("uri", extraJson.optString("uri"));
                // "id" is added only when the JSON has it, so listeners must treat it as optional.
                if (extraJson.has("id")) {
                    bundle.putString("id", extraJson.optString("id"));
                }

                EngineEventBridge.reportSuccess(1025, bundle);
                break;
            }
            case 16: {
                JSONObject requestJson = new JSONObject(event.data);
                bundle.putString("package_name", requestJson.optString("pkg"));
                bundle.putInt("location_quality", requestJson.optInt("quality"));
                bundle.putLong("location_interval", requestJson.optLong("interval"));
                bundle.putLong("location_fastest_interval", requestJson.optLong("fastestInterval"));
                bundle.putInt("location_numUpdates", requestJson.optInt("numUpdates"));
                bundle.putDouble("location_smallestDisplacement", requestJson.optDouble("smallestDisplacement"));
                bundle.putString("location_provider", requestJson.optString("provider"));
                bundle.putLong("location_expireAt", requestJson.optLong("expireAt"));
                bundle.putInt("location_hashCode", requestJson.optInt("hashCode"));
                // userId defaults to -1 when absent, while the other numeric fields default to 0.
                bundle.putInt("user_id", requestJson.optInt("userId", -1));
                EngineEventBridge.reportSuccess(1027, bundle);
                break;
            }
            case 17: {
                JSONObject removeJson = new JSONObject(event.data);
                bundle.putString("package_name", removeJson.optString("pkg"));
                bundle.putInt("location_hashCode", removeJson.optInt("hashCode"));
                bundle.putInt("user_id", removeJson.optInt("userId", -1));
                EngineEventBridge.reportSuccess(1028, bundle);
                break;
            }
            case 18: {
                bundle.putString("data", event.data);
                EngineEventBridge.reportSuccess(1029, bundle);
                break;
            }
            case 19: {
                // Missing or malformed vibration fields throw JSONException. dispatchEvent logs
                // it, and no report is sent.
                handleVibration(event.data);
                break;
            }
            default:
                // Returning false makes dispatchEvent send the generic report for unrecognised
                // app-event statuses.
                return false;
        }

        return true;
    }

    public final boolean handleDisplayInfo(EngineData event) {
        int[] arr = new int[4];
        // The array order is dw, dh, dr, wr, and absent keys become 0. It is delivered under the
        // requestId, unlike the "vmos_size" app event.
        JSONObject jsonObject = event.getJsonData();
        arr[0] = jsonObject.optInt("dw");
        arr[1] = jsonObject.optInt("dh");
        arr[2] = jsonObject.optInt("dr");
        arr[3] = jsonObject.optInt("wr");
        Rendezvous.deliver(event.requestId, arr);
        return true;
    }

    public final boolean handleIntArray(EngineData event) {
        int[] array;
        try {
            // For example, "[1,2]" delivers {1, 2}. Malformed JSON or a non-integer element yields
            // an empty array, so the waiter still receives a value.
            JSONArray jsonArray = new JSONArray(event.data);
            array = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                array[i] = jsonArray.getInt(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            array = new int[0];
        }

        Rendezvous.deliver(event.requestId, array);

        return true;
    }

    public final boolean handleDeviceControl(EngineData event) throws JSONException {
        // Media types map as follows: 1 sends a JSON report with code 1020, 2 passes raw data to
        // one "take_screenshot" listener, 6 sends code 1037, 4 reports rotation, and 5 sends code
        // 1010. Any other media type returns false, which triggers the generic report.
        if (event.mediaType == 1) {
            sendJsonPayload(event.data, 1020);
        } else if (event.mediaType == 2) {
            ChannelRegistry.notifyOne("take_screenshot", event.data);
        } else if (event.mediaType == 6) {
            sendJsonPayload(event.data, 1037);
        } else if (event.mediaType == 4) {
            Bundle bundle = new Bundle();
            try {
                // Rotation 1 maps to landscape, 2 to reverse portrait and 3 to reverse landscape.
                // 0 or any other number stays portrait. For example, "3" gives vm_rotate 3 and
                // SCREEN_ORIENTATION_REVERSE_LANDSCAPE. Non-numeric data is swallowed, and an
                // empty bundle is still reported.
                int rotate = Integer.parseInt(event.data);
                bundle.putInt("vm_rotate", rotate);
                int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                switch (rotate) {
                    case 1: {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    }

                    case 2: {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    }

                    case 3: {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    }
                }

                bundle.putInt("vm_orientation", orientation);
            } catch (Exception e) {
            }

            EngineEventBridge.reportSuccess(VMOSEvent.TYPE_ROTATION, bundle);
        } else if (event.mediaType == 5) {
            EngineEventBridge.reportSuccess(1010, BundleUtils.fromJson(event.getJsonData()));
        } else {
            return false;
        }

        return true;
    }

    public final boolean handleFileResult(EngineData event) {
        Logger.debug("handleTransferFileInRomInsideEvent event = " + event);
        boolean sucess = false;
        // Only status 2 counts as success.
        switch (event.status) {
            case 2: {
                sucess = true;
                break;
            }
        }

        // The waiter is keyed by event.data, not the requestId. Status -1002 delivers nothing and
        // leaves the waiter pending. Any status other than 2 delivers FALSE.
        if (event.status != -1002) {
            if (sucess) {
                Rendezvous.deliver(event.data, Boolean.TRUE);
            } else {
                Rendezvous.deliver(event.data, Boolean.FALSE);
            }
        }

        return true;
    }

    public final void sendJsonPayload(String json, int msgId) throws JSONException {
        // Invalid JSON throws here and propagates to dispatchEvent, where it is logged and no
        // report is sent.
        JSONObject jsonObject = new JSONObject(json);
        EngineEventBridge.reportSuccess(msgId, BundleUtils.fromJson(jsonObject));
    }

    public final boolean notifyCallback() {
        // Returns true even without a callback, so type 9 never reaches the generic report.
        Callback callback = this.callback;
        if (null != callback) {
            callback.run();
        }

        return true;
    }

    public final void handleVibration(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int type = jsonObject.getInt("type");
        // Type 0 plays a waveform from the parallel "timings" and "amplitudes" arrays with the
        // given repeat. Any other type plays a single "duration" at the given "amplitude". Missing
        // keys throw, because the strict getters are used.
        if (type == 0) {
            int repeat = jsonObject.getInt("repeat");
            JSONArray timings = jsonObject.getJSONArray("timings");
            long[] arrayTimings = new long[timings.length()];
            int i;
            for (i = 0; i < timings.length(); i++) {
                arrayTimings[i] = timings.getLong(i);
            }

            JSONArray amplitudes = jsonObject.getJSONArray("amplitudes");
            int[] arrayAmplitudes = new int[amplitudes.length()];
            for (i = 0; i < amplitudes.length(); i++) {
                arrayAmplitudes[i] = amplitudes.getInt(i);
            }

            VibratorManagerUtil.vibrator(arrayTimings, arrayAmplitudes, repeat);
        } else {
            int amplitude = jsonObject.getInt("amplitude");
            long duration = jsonObject.getLong("duration");
            VibratorManagerUtil.vibrator(duration, amplitude);
        }

    }

    /**
     * Invoked synchronously from dispatchEvent for type 9 events. Any exception it throws is
     * caught and logged there.
     */
    public interface Callback {
        void run();
    }
}
