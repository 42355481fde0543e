package com.galtator.exsocket.sample.rom;

import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Debug;
import android.os.Message;
import android.os.Process;

import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.protocol.ParsedTransfer;
import com.galtator.exsocket.rom.ExRomService;
import com.galtator.exsocket.sample.rom.apks.ApkInstaller;
import com.galtator.exsocket.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The guest service of the sample: carries out what the engine asks and answers through the
 * reply messages ExRomService handles.
 * Requests (kind 3) are answered with the same serial: 2 package list (5005), 3 install (5001,
 * then status 7), 6 set property (5004), 13 uninstall (5009, then status 14), 23 launch app
 * (5016), 29 install queue (5022), 36 start intent (5023), 38 display info (5026), 39 unzip
 * (5009, then status 40), 118 package path (5027); answered as data (5032): 44 system property, 45
 * running packages, 46 running tasks, 47 content query, 52 process memory, 53 running processes, 61
 * counts (0 processors, 1 memory in MB). Commands (kind 1): 1 start heartbeat, 10 file arrived
 * (media scan), 48 music volume, 49 grant or revoke a permission, 62 reconnect. The reply to a ping
 * (8) resets the missed-pong count (5006).
 */
public class SampleRomService extends ExRomService {

    @Override
    public void onCreate() {
        super.onCreate();
        // the heartbeat starts with the service; a dropped link is reconnected by it
        getHandler().sendEmptyMessage(5007);
    }

    @Override
    public void handleEngineMessage(Message message) {
        getHandler().sendMessage(message);
    }

    /** The request or command code a transfer carries: replies to the ROM's own queries carry it in query. */
    public static int codeOf(ParsedTransfer pt) {
        return pt.type == 0 ? pt.query : pt.request;
    }

    /** The handler message that answers a request (kind 3) with this code, or 0 when none does. */
    public static int replyWhatOf(int code) {
        switch (code) {
            case 2: return 5005;
            case 3: return 5001;
            case 6: return 5004;
            case 13: return 5009;
            case 23: return 5016;
            case 29: return 5022;
            case 36: return 5023;
            case 38: return 5026;
            case 39: return 5009;
            case 118: return 5027;
            case 44:
            case 45:
            case 46:
            case 47:
            case 52:
            case 53:
            case 61: return 5032;
            default: return 0;
        }
    }

    private void reply(ParsedTransfer request, int error, Object data, int subType, int state) {
        int what = replyWhatOf(request.request);
        if (what == 0) {
            if (ExConfig.debug) Logger.debug("exvmosR", "no reply for " + request);
            return;
        }
        ParsedTransfer answer = new ParsedTransfer(request.type, request.request, request.query, request.serial,
                error, data, subType, state);
        answer.romId = request.romId;
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = answer;
        handleEngineMessage(msg);
    }

    @Override
    public void handleResultData(Object data) {
        if (!(data instanceof ParsedTransfer)) {
            return;
        }
        ParsedTransfer pt = (ParsedTransfer) data;
        int code = codeOf(pt);
        if (pt.type == 0) {
            if (code == 8) {
                Message msg = Message.obtain();
                msg.what = 5006;
                msg.obj = pt;
                handleEngineMessage(msg);
            }
            return;
        }
        try {
            if (pt.type == 1) {
                handleCommand(code, pt);
                return;
            }
            handleRequest(code, pt);
        } catch (RuntimeException e) {
            // Refused by the guest's system: logged and, for a request, answered with an error; the guest goes on answering.
            if (ExConfig.debug) Logger.debug("exvmosR", "refused " + pt + ": " + e);
            if (pt.type != 1) reply(pt, 1, null, pt.subType, -1);
        }
    }

    private void handleCommand(int code, ParsedTransfer pt) {
        switch (code) {
            case 1:
                getHandler().sendEmptyMessage(5007);
                break;
            case 10:
                if (pt.payload != null) {
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{(String) pt.payload}, null, null);
                }
                break;
            case 48: {
                AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
                int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(Float.parseFloat((String) pt.payload) * max), 0);
                break;
            }
            case 49: {
                String[] grant = ((String) pt.payload).split(";");
                if (pt.subType == 1) {
                    getPackageManager().grantRuntimePermission(grant[0], grant[1], Process.myUserHandle());
                } else {
                    getPackageManager().revokeRuntimePermission(grant[0], grant[1], Process.myUserHandle());
                }
                break;
            }
            case 62:
                getHandler().sendEmptyMessage(5040);
                break;
            default:
                if (ExConfig.debug) Logger.debug("exvmosR", "command not handled " + pt);
                break;
        }
    }

    private void handleRequest(int code, ParsedTransfer pt) {
        switch (code) {
            case 2: {
                // code: 1 leaves system apps out; type: the user (-1 the current one)
                boolean excludeSystem = Integer.valueOf(1).equals(pt.payload);
                reply(pt, 0, RomHelper.getAppPaths(this, excludeSystem, pt.subType), pt.subType, -1);
                break;
            }
            case 3: {
                String path = (String) pt.payload;
                if (path == null || path.isEmpty()) {
                    reply(pt, 1, path, -1, -1);
                    break;
                }
                ApkInstaller.getInstance().install(path);
                reply(pt, 0, path, -1, -1);
                break;
            }
            case 6: {
                String prop = (String) pt.payload;
                int eq = prop != null ? prop.indexOf('=') : -1;
                int error = eq > 0 && setSystemProperty(prop.substring(0, eq).trim(), prop.substring(eq + 1).trim()) ? 0 : 1;
                reply(pt, error, prop, -1, -1);
                break;
            }
            case 13: {
                String pkg = (String) pt.payload;
                com.galtator.exsocket.sample.rom.ApkInstaller.getInstance().executeUninstall(pkg, pt.subType);
                reply(pt, 0, pkg, -1, -1);
                break;
            }
            case 23: {
                String pkg = (String) pt.payload;
                int mode = pt.subType;
                int result = RomHelper.launchApp(this, pkg, mode);
                reply(pt, 0, pkg, mode, result);
                break;
            }
            case 29:
                reply(pt, 0, ApkInstaller.getInstance().getPendingList(), -1, -1);
                break;
            case 36: {
                int error = 0;
                try {
                    Intent intent = Intent.parseUri((String) pt.payload, 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    error = 1;
                }
                reply(pt, error, null, pt.subType, -1);
                break;
            }
            case 38: {
                int[] info = displayMonitor.getDisplayInfo();
                String text = info == null ? "" : "dw=" + info[0] + "|dh=" + info[1] + "|dr=" + info[2] + "|wr=" + info[3];
                reply(pt, info == null ? 1 : 0, text, -1, -1);
                break;
            }
            case 39: {
                String paths = (String) pt.payload;
                if (paths == null || !paths.contains(";")) {
                    reply(pt, 1, paths, -1, -1);
                    break;
                }
                FileTransfer.getInstance().enqueueUnzip(paths);
                reply(pt, 0, paths, -1, -1);
                break;
            }
            case 118: {
                String pkg = (String) pt.payload;
                String dir = RomHelper.getPackageSourceDirAsUser(this, pkg, pt.subType);
                reply(pt, dir == null ? 1 : 0, dir, -1, -1);
                break;
            }
            case 44: {
                String value = getSystemProperty((String) pt.payload, "");
                reply(pt, value.isEmpty() ? 1 : 0, value.isEmpty() ? null : value, pt.subType, -1);
                break;
            }
            case 45:
                reply(pt, 0, RomHelper.getRunningPackagesJson(this, false, pt.subType), pt.subType, -1);
                break;
            case 46:
                reply(pt, 0, RomHelper.getRunningTasksJson(this, Integer.MAX_VALUE), pt.subType, -1);
                break;
            case 47: {
                String rows = queryRows((String) pt.payload);
                reply(pt, rows == null ? 1 : 0, rows, pt.subType, -1);
                break;
            }
            case 52:
                reply(pt, 0, RomHelper.getProcessMemoryJson(this, (String) pt.payload), pt.subType, -1);
                break;
            case 53:
                reply(pt, 0, getProcessesJson(), pt.subType, -1);
                break;
            case 61: {
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memory);
                int count = Integer.valueOf(1).equals(pt.payload) ? (int) (memory.totalMem >> 20) : Runtime.getRuntime().availableProcessors();
                reply(pt, 0, String.valueOf(count), -1, -1);
                break;
            }
            default:
                if (ExConfig.debug) Logger.debug("exvmosR", "request not handled " + pt);
                break;
        }
    }

    /** The rows of a content query ({uri, projection, selection, selectionArgs, sortOrder}) as JSON objects, or null. */
    private String queryRows(String query) {
        try {
            JSONObject json = new JSONObject(query);
            try (Cursor cursor = getContentResolver().query(Uri.parse(json.getString("uri")), strings(json.optJSONArray("projection")),
                    json.optString("selection", null), strings(json.optJSONArray("selectionArgs")), json.optString("sortOrder", null))) {
                JSONArray rows = new JSONArray();
                while (cursor != null && cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    rows.put(row);
                }
                return cursor == null ? null : rows.toString();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String[] strings(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.getString(i);
        }
        return result;
    }

    /** The running app processes and their PSS in bytes, {"process": pss}. */
    private String getProcessesJson() {
        JSONObject result = new JSONObject();
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            int[] pids = new int[processes.size()];
            for (int i = 0; i < pids.length; i++) {
                pids[i] = processes.get(i).pid;
            }
            Debug.MemoryInfo[] memory = activityManager.getProcessMemoryInfo(pids);
            for (int i = 0; i < pids.length; i++) {
                result.put(processes.get(i).processName, memory[i].getTotalPss() * 1024);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static boolean setSystemProperty(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(null, key, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onListChanged(int t, List data) {
    }
}
