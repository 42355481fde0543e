package com.galtator.exsocket.sample.rom;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Message;

import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.protocol.ParsedTransfer;
import com.galtator.exsocket.rom.ExRomService;
import com.galtator.exsocket.sample.rom.apks.ApkInstaller;
import com.galtator.exsocket.utils.Logger;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The guest service of the sample: carries out what the engine asks and answers through the
 * reply messages ExRomService handles.
 * Requests (kind 3) are answered with the same serial: 2 package list (5005), 3 install (5001,
 * then status 7), 6 set property (5004), 13 uninstall (5009, then status 14), 23 launch app
 * (5016), 29 install queue (5022), 36 start intent (5023), 38 display info (5026), 39 unzip
 * (5009, then status 40), 118 package path (5027). Commands (kind 1): 1 start heartbeat, 10 file
 * arrived (media scan), 62 reconnect. The reply to a ping (8) resets the missed-pong count (5006).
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

    /** The request or command code a transfer carries: replies to the ROM's own queries carry it in command. */
    public static int codeOf(ParsedTransfer pt) {
        return pt.type == 0 ? pt.command : pt.result;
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
            default: return 0;
        }
    }

    private void reply(ParsedTransfer request, int error, Object data, int subType, int state) {
        int what = replyWhatOf(request.result);
        if (what == 0) {
            if (ExConfig.debug) Logger.debug("exvmosR", "no reply for " + request);
            return;
        }
        ParsedTransfer answer = new ParsedTransfer(request.type, request.result, request.command, request.session,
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
        if (pt.type == 1) {
            handleCommand(code, pt);
            return;
        }
        handleRequest(code, pt);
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
            default:
                if (ExConfig.debug) Logger.debug("exvmosR", "request not handled " + pt);
                break;
        }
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
