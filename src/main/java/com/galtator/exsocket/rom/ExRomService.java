package com.galtator.exsocket.rom;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.galtator.exsocket.EngineArgs;
import com.galtator.exsocket.EngineData;
import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.RomService;
import com.galtator.exsocket.protocol.ParsedTransfer;
import com.galtator.exsocket.sample.rom.DisplayMonitor;
import com.galtator.exsocket.sample.rom.FileTransfer;
import com.galtator.exsocket.sample.rom.ScreenEventWatcher;
import com.galtator.exsocket.sample.rom.apks.ApkInstaller;
import com.galtator.exsocket.utils.ActivityLauncher;
import com.galtator.exsocket.utils.ClipMonitor;
import com.galtator.exsocket.utils.Logger;
import com.galtator.exsocket.utils.RomNotificationListenerService;
import com.galtator.exsocket.utils.ServiceUtils;
import com.galtator.exsocket.utils.StatusMonitor;
import com.galtator.exsocket.utils.UserUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Rom service
 */
public abstract class ExRomService extends Service implements ApkInstaller.Listener,
        com.galtator.exsocket.sample.rom.ApkInstaller.InstallCallback, FileTransfer.TransferListener, DisplayMonitor.DisplayListener,
        ScreenEventWatcher.ScreenEventListener, ClipMonitor.ClipListener, StatusMonitor.StatusListener {
    public ActionReceiver traceReceiver;
    public ActionReceiver hotseatReceiver;
    public ActionReceiver detectReceiver;
    public ActionReceiver audioReceiver;
    public SparseArray<ActionReceiver> userReceivers;
    public ActionReceiver romEventReceiver;
    public ActionReceiver packageReceiver;
    public UserAddedReceiver userAddedReceiver;
    public ExecutorService executor;
    public HandlerThread handlerThread;
    public Handler handler;
    public RomClient engine;
    public ScreenEventWatcher appMonitor;
    public DisplayMonitor displayMonitor;
    public StatusMonitor statusMonitor;
    public ClipMonitor clipMonitor;
    public LinkedBlockingQueue<Object> pendingQueue = new LinkedBlockingQueue<>();
    public PowerManager.WakeLock wakeLock;

    public int romId = 1;


    public abstract void handleEngineMessage(Message message);

    public abstract void handleResultData(Object data);

    public final RomService.Stub binder = new RomService.Stub() {
        @Override
        public void pushBatch(int id, String serial, int fileNum, List data)
                throws RemoteException {


            RomMessage message = new RomMessage(serial, fileNum);
            message.parcel.writeList(data);
            engine.sendEngineMessage(id, message);


        }

        @Override
        public void release(int id, int request) throws RemoteException {

            RomMessage message = new RomMessage(request);

            engine.sendEngineMessage(id, message);


        }

        @Override
        public void attach(int id, int request, EngineArgs args) throws RemoteException {

            sendEngineArgs(id, request, args);


        }

        @Override
        public void connect(int request, int response)
                throws RemoteException {


            engine.sendCommand(request, response);


        }

        @Override
        public void detach(int id, int request, EngineArgs args)
                throws RemoteException {

            RomMessage message = new RomMessage(request);
            message.parcel.writeInt(romId);
            message.parcel.writeParcelable(args, 0);
            engine.sendEngineMessage(id, message);

        }
    };


    public String getAppLabel(String packageName) {
        try {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence result = info.loadLabel(pm);
            if (result != null){
                return result.toString();
            }
            return packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    public void sendEngineArgs(int type, int request, EngineArgs args) {
        // build args
        RomMessage message = new RomMessage(request);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(type, message);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public Handler getHandler() {
        return handler;
    }

    public final void schedulePing(String uuid) {
        handler.removeMessages(5008);
        Message ping = Message.obtain();
        ping.what = 5008;
        ping.obj = uuid;
        handler.sendMessageDelayed(ping, 5000L);
    }

    public String requestSyncData(int type) {


        RomMessage data = new RomMessage(8);
        data.parcel.writeInt(romId);
        engine.sendEngineMessage(type, data);
        return data.serial;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public class ActionReceiver extends BroadcastReceiver {

        public int userId;

        private ActionReceiver() {
        }

        public final void handleRomEvent(Intent intent) throws JSONException {
            intent.getStringExtra("event");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PackageManager pm = context.getPackageManager();

            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                Uri data = intent.getData();
                if(data == null){
                    return;
                }
                String packageName = data.getSchemeSpecificPart();
                if(packageName == null){
                    return;
                }

                if (ExConfig.debug) {
                    Logger.debug("exvmosR", data + " InstallBroadcastReceiver install packageName:" + packageName);
                }

                Message msg = getHandlerOf(ExRomService.this).obtainMessage(5010);
                msg.arg1 = 1;
                msg.obj = packageName;
                msg.sendToTarget();
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Uri data = intent.getData();
                if(data == null){
                    return;
                }
                String packageName = data.getSchemeSpecificPart();
                if(packageName == null){
                    return;
                }
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", data + " InstallBroadcastReceiver uninstall packageName:" + packageName);
                }
                Message msg = getHandlerOf(ExRomService.this).obtainMessage(5010);
                msg.arg1 = 2;
                msg.obj = packageName;
                msg.sendToTarget();
            } else if (action.equals("com.galtator.pro.ACTION_TRACE_ROM")) {
                String tag = intent.getStringExtra("regExp");
                int e = intent.getIntExtra("event", 0);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", " receive trace event " + e + ",regExp:" + tag);
                }

                Message msg = getHandlerOf(ExRomService.this).obtainMessage(5010);
                switch (e) {
                    case 1:
                        e = 3;
                        break;
                    case 2:
                        e = 4;
                        break;
                    case 3:
                        e = 13;
                        break;
                    case 4:
                        e = 14;
                        break;
                }
                msg.arg1 = e;
                msg.obj = tag;
                msg.sendToTarget();
            } else if ("com.galtator.exscocket.ACTION_LAUNCH_HOTSEAT".equals(action)) {
                int event = intent.getIntExtra("key_hotseat_event", 0);
                if (ExConfig.debug){
                    Logger.debug("exvmosR", event + "> key_hotseat_event >" + intent);
                }

                if(event == 100){
                    Message msg = getHandlerOf(ExRomService.this).obtainMessage(5017);
                    msg.obj = "launch file";
                    msg.sendToTarget();
                } else if(event == 200){
                    Message msg = getHandlerOf(ExRomService.this).obtainMessage(5018);
                    msg.obj = "launch setting";
                    msg.sendToTarget();
                }

                if(!ExConfig.debug){
                    try{
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        String dateString = format.format(new Date());
                        File debugFile = new File("sdcard/hnxsvm" + dateString);
                        if (debugFile.exists()) {
                            Log.d("hnxsvm", "romex debug enable");
                            ExConfig.debug = true;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            } else if("com.galtator.romex.ACTION_PACKAGE_DETECT".equals(action)){
                String unistPkg = intent.getStringExtra("unistPkg");
                int callerUid = intent.getIntExtra("callerUid",-1);
                String callerPkg = intent.getStringExtra("callerPkg");
                String callerTop = intent.getStringExtra("callerTop");
                StringBuilder formater = new StringBuilder();

                if(!TextUtils.isEmpty(unistPkg)){
                    formater.append("upkg="+unistPkg).append("|");
                }
                if(callerUid > 0){
                    formater.append("cuid="+callerUid).append("|");
                }
                if(!TextUtils.isEmpty(callerPkg)){
                    formater.append("cpkg="+callerPkg).append("|");
                }
                if(!TextUtils.isEmpty(callerTop)){
                    formater.append("ctop="+callerTop);
                }

                String params = formater.toString();
                if (ExConfig.debug){
                    Logger.debug("exvmosR", params + "> capture rom's event >" + intent);
                }

                Message msg = getHandlerOf(ExRomService.this).obtainMessage(5010);
                msg.arg1 = 5;
                msg.obj = params;
                msg.sendToTarget();
            } else if ("com.galtator.romex.ACTION_AUDIO_SPEAKON".equals(action)){
                if(!isAudioEventEnabledOf(ExRomService.this)){
                    return;
                }
                int speakerOn = intent.getIntExtra("on",-1);
                if (ExConfig.debug){
                    Logger.debug("exvmosR", speakerOn + "> rom set speaker on >" + intent);
                }
                Message msg = getHandlerOf(ExRomService.this).obtainMessage(5010);
                msg.arg1 = 6;
                msg.obj = Integer.toString(speakerOn);
                msg.sendToTarget();
            } else if ("com.galtator.romex.ACTION_AUDIO_MODE".equals(action)){
                if(!isAudioEventEnabledOf(ExRomService.this)){
                    return;
                }
                int mode = intent.getIntExtra("mode",-1);
                String caller = intent.getStringExtra("caller");
                if (ExConfig.debug){
                    Logger.debug("exvmosR", mode + "> rom set audio mode >" + caller);
                }
                StringBuilder formater = new StringBuilder();

                if(!TextUtils.isEmpty(caller)){
                    formater.append("pkg="+caller).append("|");
                }
                formater.append("mode="+mode);
                String params = formater.toString();
                Message msg = getHandlerOf(ExRomService.this).obtainMessage(5010);
                msg.arg1 = 7;
                msg.obj = params;
                msg.sendToTarget();
            } else if ("com.galtator.romex.ACTION_AUDIO_REQ_FOCUS".equals(action)){
                if(!isAudioEventEnabledOf(ExRomService.this)){
                    return;
                }
                if (ExConfig.debug){
                    Logger.debug("exvmosR", "> rom set audio REQ FOCUS >");
                }
                int hint = intent.getIntExtra("hint",-1);
                String caller = intent.getStringExtra("caller");
                StringBuilder formater = new StringBuilder();

                if(!TextUtils.isEmpty(caller)){
                    formater.append("pkg="+caller).append("|");
                }
                formater.append("hint="+hint);
                String params = formater.toString();
                Message msg = getHandlerOf(ExRomService.this).obtainMessage(5010);
                msg.arg1 = 8;
                msg.obj = params;
                msg.sendToTarget();
            } else if ("com.galtator.romex.ACTION_AUDIO_ABAND_FOCUS".equals(action)){
                if(!isAudioEventEnabledOf(ExRomService.this)){
                    return;
                }
                String caller = intent.getStringExtra("caller");
                if (ExConfig.debug){
                    Logger.debug("exvmosR", "> rom set audio ABAND FOCUS >");
                }
                Message msg = getHandlerOf(ExRomService.this).obtainMessage(5010);
                msg.arg1 = 9;
                msg.obj = caller;
                msg.sendToTarget();
            } else if ("com.galtator.romex.ACTION_REQUEST_PERMISSION".equals(action)) {
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", "> request next permission > userId: " + userId);
                }
                String permission = intent.hasExtra("per") ? intent.getStringExtra("per") : "";
                Message msg = getHandlerOf(ExRomService.this).obtainMessage(5010);
                msg.arg1 = 10;
                msg.obj = permission;
                msg.sendToTarget();
            } else if("com.galtator.romex.ACTION_ROM_EVENT".equals(action)){
                try{
                    handleRomEvent(intent);
                }catch(Exception e){
                    if (ExConfig.debug) {
                        Logger.error("exvmosR", "rom event "+ e.getMessage());
                    }
                }

            } else if("com.galtator.romex.ACTION_CUSTOM_EVENT".equals(action)){
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", "> request custom event >");
                }
                if(!intent.hasExtra("data")) {
                    return;
                }
                String data = intent.getStringExtra("data");
                Message msg = getHandlerOf(ExRomService.this).obtainMessage(5010);
                msg.arg1 = 18;
                msg.obj = data;
                msg.sendToTarget();
            }

        }
    }

    public final void sendLaunchRequest(int type) {
        EngineArgs args = new EngineArgs(0, "file");
        RomMessage message = new RomMessage(type);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(romId, message);
    }

    public final void sendTextCommand(int type, String text) {
        EngineArgs args = new EngineArgs(0, text);
        RomMessage message = new RomMessage(type);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(romId, message);
    }

    @Override
    public void onRotate(int rotation) {
        Message msg = handler.obtainMessage(5019);
        msg.obj = rotation;
        msg.sendToTarget();

        Message capr = handler.obtainMessage(5024);
        capr.obj = rotation;
        capr.sendToTarget();
    }

    public void startTimer() {

        releaseWakeLock();
        wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                ExRomService.class.getSimpleName());
        wakeLock.acquire(5*1000);
        schedulePing("0");
    }

    public final void cancelPing() {
        handler.removeMessages(5008);
    }

    public final void releaseWakeLock() {

        cancelPing();
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    public final boolean isLocationEventEnabled() {
        return "1".equals(getSystemProperty("sdk.location.event", "1"));
    }
    public final boolean isAudioEventEnabled (){
        return "1".equals(getSystemProperty("sdk.audio.event", "1"));
    }

    @Override
    public void onNotifyStatus(String pkg, int status) {
        String statusName = EngineData.toStatusText(7, status, 0);
        Logger.debug("exvmosR", "通知引擎更新安装状态： "+pkg + " ["+ ((statusName == "") ? Integer.toString(status) : statusName) + "]");
        EngineArgs args = new EngineArgs(status, pkg);
        RomMessage message = new RomMessage(7);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(0, message);
    }

    @Override
    public void onMuteChange(boolean mute) {

        if (ExConfig.debug) {
            Logger.debug("exvmosR","onMuteChange service " + mute);
        }
        // send
        if (handler != null) {
            Message message = handler.obtainMessage(5012);
            message.obj = mute;
            message.sendToTarget();
        }
    }

    @Override
    public void onInstallStart(String apkFile) {

        if (ExConfig.debug) {
            Logger.debug("exvmosR", "onApkInstallStart " + apkFile);
        }

        EngineArgs args = new EngineArgs(ApkInstaller.STATUS_START, apkFile);
        RomMessage message = new RomMessage(7);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(0, message);
    }
    @Override
    public void onInstallFinished(int returnCode, String apkFile){
        if (ExConfig.debug) {
            Logger.debug("exvmosR", "onApkInstallResult " + apkFile + " returnCode " + returnCode);
        }

        // send to engine
        EngineArgs args = new EngineArgs(returnCode, apkFile);
        RomMessage message = new RomMessage(7);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(0, message);
    }

    @Override
    public void onUninstallStart(String apkName) {

        if (ExConfig.debug) {
            Logger.debug("exvmosR","onApkUnInstallStart " + apkName);
        }
        // send to engine
        EngineArgs args = new EngineArgs(-1001, apkName);
        RomMessage message = new RomMessage(14);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(0, message);
    }
    @Override
    public void onUninstallFinished(int returnCode, String apkName){
        if (ExConfig.debug) {
            Logger.debug("exvmosR","onApkUnInstallResult " + apkName + " returnCode " + returnCode);
        }
        // send to engine
        EngineArgs args = new EngineArgs(returnCode, apkName);
        RomMessage message = new RomMessage(14);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(0, message);
    }

    @Override
    public void onUnzipStart(String file) {
        // send to engine
        EngineArgs args = new EngineArgs(-1002, file);
        RomMessage message = new RomMessage(40);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(0, message);
    }

    @Override
    public void onUnzipFinished(int returnCode, String file) {
        // send to engine
        EngineArgs args = new EngineArgs(returnCode, file);
        RomMessage message = new RomMessage(40);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(0, message);
    }

    public final void enableDebugIfSdcard() {
        if (!ExConfig.debug) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                String dateString = format.format(new Date());
                File debugFile = new File("sdcard/hnxsvm" + dateString);
                if (debugFile.exists()) {
                    Log.d("hnxsvm", "romex debug enable");
                    ExConfig.debug = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void registerHotseatReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtator.exscocket.ACTION_LAUNCH_HOTSEAT");

        hotseatReceiver = new ActionReceiver();
        registerReceiver(hotseatReceiver, filter);
    }

    public final void unregisterHotseatReceiver() {
        if (hotseatReceiver != null) {
            unregisterReceiver(hotseatReceiver);
        }
    }

    public void registerDetectReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtator.romex.ACTION_PACKAGE_DETECT");

        detectReceiver = new ActionReceiver();
        registerReceiver(detectReceiver, filter);
    }
    public final void unregisterDetectReceiver() {
        if (detectReceiver != null) {
            unregisterReceiver(detectReceiver);
        }
    }

    public void registerAudioReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtator.romex.ACTION_AUDIO_SPEAKON");
        filter.addAction("com.galtator.romex.ACTION_AUDIO_MODE");
        filter.addAction("com.galtator.romex.ACTION_AUDIO_REQ_FOCUS");
        filter.addAction("com.galtator.romex.ACTION_AUDIO_ABAND_FOCUS");

        audioReceiver = new ActionReceiver();
        registerReceiver(audioReceiver, filter);
    }

    public final void unregisterAudioReceiver() {
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
        }
    }

    public void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");

        packageReceiver = new ActionReceiver();
        registerReceiver(packageReceiver, filter);
    }

    public void registerTraceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtator.pro.ACTION_TRACE_ROM");

        traceReceiver = new ActionReceiver();
        registerReceiver(traceReceiver, filter);
    }

    public final void unregisterTraceReceiver() {
        if (traceReceiver != null) {
            unregisterReceiver(traceReceiver);
        }
    }

    public final void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
    }

    public void sendEngineNotify(int request, int response) {
        engine.sendCommand(request, response);
    }

    public final void registerRomEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtator.romex.ACTION_ROM_EVENT");
        romEventReceiver = new ActionReceiver();
        registerReceiver(romEventReceiver, filter);

    }

    public final void unregisterRomEventReceiver(){
        if (romEventReceiver != null) {
            unregisterReceiver(romEventReceiver);
        }

    }
    public final void registerUserAddedReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_ADDED);
        userAddedReceiver = new UserAddedReceiver();
        registerReceiver(userAddedReceiver, filter);
    }

    public final void unregisterUserAddedReceiver(){
        if (userAddedReceiver != null) {
            unregisterReceiver(userAddedReceiver);
        }

    }

    public class UserAddedReceiver extends BroadcastReceiver{

        private UserAddedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            registerUserReceivers();
        }

    }

    public void registerUserReceivers() {
        if (userReceivers == null) {
            userReceivers = new SparseArray<>();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtator.romex.ACTION_REQUEST_PERMISSION");
        filter.addAction("com.galtator.romex.ACTION_CUSTOM_EVENT");

        List<UserHandle> handles = UserUtils.getUserHandles(this);
        if (handles != null && handles.size() > 1) {
            for (UserHandle handle : handles) {
                int userId = UserUtils.getUserId(handle);
                ActionReceiver receiver = userReceivers.get(userId);
                if (receiver == null) {
                    receiver = new ActionReceiver();
                    receiver.userId = userId;
                    if (ExConfig.debug) {
                        Logger.debug("exvmosR", "注册权限监听广播：userId: " + userId);
                    }
                    ActivityLauncher.registerReceiverAsUser(this, receiver, filter, userId, null);
                    userReceivers.put(userId, receiver);
                }
            }
        } else {
            int userId = UserUtils.getCurrentUserId();
            ActionReceiver receiver = userReceivers.get(userId);
            if (receiver == null) {
                receiver = new ActionReceiver();
                registerReceiver(receiver, filter);

                userReceivers.put(userId, receiver);
            }
        }
    }

    public final void unregisterUserReceivers() {
        if (userReceivers != null) {
            try {
                int size = userReceivers.size();
                for (int i = 0; i < size; i++) {
                    unregisterReceiver(userReceivers.valueAt(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClipChange(String content) {
        boolean enable = getSystemInt("persist.clip.enable", 1) > 0;
        if(enable){
            sendClipCopy(content);
        } else {
            if (ExConfig.debug) {
                Logger.debug("exvmosR", "clip is disable ");
            }
        }
    }

    public void onListChanged(int t, List data) {

    }

    @Override
    public void onEvent(String key, Object obj) {
        if(handler == null){
            return;
        }

        if("screen_capture".equals(key)){
            Message msg = handler.obtainMessage(5014);
            msg.obj = obj;
            msg.sendToTarget();
        }else if ("back_key_event".equals(key)) {
            Message msg = handler.obtainMessage(5015);
            msg.obj = obj;
            msg.sendToTarget();
        }
    }

    public final void sendClipCopy(String content) {
        if (ExConfig.debug) {
            Logger.debug("exvmosR", "sendClipCopyCut text " + content);
        }
        EngineArgs args = new EngineArgs(-1, content);
        RomMessage message = new RomMessage(18);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(0, message);
    }

    public final void initNotificationListener() {
        if (!RomNotificationListenerService.isListenerEnabled(getApplicationContext())) {
            RomNotificationListenerService.enableListener(getApplicationContext(), getPackageName(), RomNotificationListenerService.class.getName());
        }
        RomNotificationListenerService.requestRebind(getApplicationContext());
        if (ExConfig.debug) {
            Logger.debug("exvmosR", " initNotificationListener onCreate ");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleLauncherIntent(intent);
        return START_STICKY;
    }

    public final void handleLauncherIntent(Intent intent) {
        if (null != intent){
            if (ExConfig.debug){
                Logger.debug("exvmosR", "> handleLauncherIntent >" + intent);
            }

            if ("com.galtator.exsocket.rom.TOOL_WIDGET_CLICK".equals(intent.getAction())){
                Message msg = handler.obtainMessage(5020);
                msg.obj = "launch file";
                msg.sendToTarget();
            }else if("com.galtator.exsocket.rom.FILE_TRANS_CLICK".equals(intent.getAction())) {
                Message msg = handler.obtainMessage(5017);
                msg.obj = "launch file";
                msg.sendToTarget();
            }else if("com.galtator.exsocket.rom.VMSETTING_CLICK".equals(intent.getAction())) {
                Message msg = handler.obtainMessage(5018);
                msg.obj = "launch setting";
                msg.sendToTarget();
                // enable log
                enableDebugIfSdcard();
            }else if("com.galtator.exsocket.rom.TUTORIAL_CLICK".equals(intent.getAction())) {
                Message msg = handler.obtainMessage(5021);
                msg.obj = "launch tutorial";
                msg.sendToTarget();
            }else if("com.galtator.exsocket.rom.IMPORT_CLICK".equals(intent.getAction())) {
                Message msg = handler.obtainMessage(5025);
                msg.obj = "launch import";
                msg.sendToTarget();
            }else if("com.galtator.exsocket.rom.CUSTOM_CLICK".equals(intent.getAction())) {
                Message msg = handler.obtainMessage(5030);
                String data = intent.getStringExtra("data");
                msg.obj = TextUtils.isEmpty(data) ? intent.getStringExtra("class_name") : data;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("exvmosR", "lchTraceLog start  proc service create");

        registerUserAddedReceiver();
        registerPackageReceiver();
        registerTraceReceiver();
        registerHotseatReceiver();
        registerDetectReceiver();
        registerAudioReceiver();

        registerUserReceivers();
        registerRomEventReceiver();

        ApkInstaller.getInstance().register(getApplicationContext(), this);

        appMonitor = new ScreenEventWatcher(getApplicationContext());
        appMonitor.setListener(this);
        appMonitor.register();

        displayMonitor = new DisplayMonitor(getApplicationContext());
        displayMonitor.setListener(this);
        displayMonitor.start();

        statusMonitor = new StatusMonitor(getApplicationContext());
        statusMonitor.setListener(this);
        statusMonitor.start();

        com.galtator.exsocket.sample.rom.ApkInstaller.getInstance().init(getApplicationContext());
        com.galtator.exsocket.sample.rom.ApkInstaller.getInstance().setCallback(this);


        FileTransfer.getInstance().initExecutor();
        FileTransfer.getInstance().setListener(this);

        int processor = Runtime.getRuntime().availableProcessors();

        executor = new ThreadPoolExecutor(processor * 2, processor * 2, 60, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>());

        handlerThread = new HandlerThread("RomMainThread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(), messageCallback);

        // get and save the ROM id
        String bid = getSystemProperty("rf.bnum", "01");
        try {
            romId = Integer.parseInt(bid, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ExConfig.debug) {
            Logger.debug("exvmosR", this + " onCreate " + bid + " " + romId);
        }

        boolean kernelmode = "1".equals(getSystemProperty("ro.kernel", "0"));
        engine = new RomClient(pendingQueue,romId,kernelmode);

        new Thread(new ResultPump()).start();

        clipMonitor = new ClipMonitor(getApplicationContext(),handler);
        clipMonitor.setListener(this);
        clipMonitor.start();
        ServiceUtils.keepAlive(this);

        handler.sendEmptyMessage(5013);
    }

    @Override
    public void onDestroy() {
        displayMonitor.stop();
        appMonitor.unregister();
        statusMonitor.stop();
        clipMonitor.stop();
        unregisterPackageReceiver();
        unregisterTraceReceiver();
        unregisterHotseatReceiver();
        unregisterDetectReceiver();
        unregisterAudioReceiver();
        unregisterUserReceivers();
        unregisterRomEventReceiver();
        unregisterUserAddedReceiver();
        ApkInstaller.getInstance().unregister(getApplicationContext(), this);

        handlerThread.quit();
        super.onDestroy();
    }

    public Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if (ExConfig.debug) {
                Logger.debug("exvmosR", msg.what + " process in " + Thread.currentThread().getName() + ", " + msg);
            }
            switch (msg.what) {
            case 5001: {
                ParsedTransfer parsedTransfor = (ParsedTransfer) msg.obj;
                RomMessage sm = new RomMessage(parsedTransfor.serial, parsedTransfor.error);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", parsedTransfor.romId + " to send install to engine " + parsedTransfor.payload);
                }
                sm.parcel.writeString((String) parsedTransfor.payload);
                sm.parcel.writeInt(parsedTransfor.romId);
                engine.sendEngineMessage(0, sm);
                break;
            }
            case 5002: {
                ParsedTransfer parsedTransfor = (ParsedTransfer) msg.obj;
                RomMessage listMessage = new RomMessage(parsedTransfor.serial, parsedTransfor.error);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", msg.arg1 + " type parsedTransfor.payload " + parsedTransfor.payload);
                }
                listMessage.parcel.writeInt(parsedTransfor.romId);
                listMessage.parcel.writeInt(msg.arg1);
                listMessage.parcel.writeList((List) parsedTransfor.payload);
                engine.sendEngineMessage(0, listMessage);
                break;
            }
            case 5003: {
                ParsedTransfer parsedTransfor = (ParsedTransfer) msg.obj;
                String likeCondition = parsedTransfor.content;
                RomMessage rom = new RomMessage(parsedTransfor.serial, parsedTransfor.error);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", parsedTransfor.romId + "..." + msg.arg1 + " parsedTransfor.payload " + parsedTransfor.payload + " condition " + likeCondition);
                }
                rom.parcel.writeInt(parsedTransfor.romId);
                rom.parcel.writeList((List) parsedTransfor.payload);
                rom.parcel.writeString(likeCondition);
                engine.sendEngineMessage(0, rom);
                break;
            }
            case 5004: {
                ParsedTransfer parsedTransfor = (ParsedTransfer) msg.obj;
                RomMessage serialMessage = new RomMessage(parsedTransfor.serial, parsedTransfor.error);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", "to send prop to engine " + parsedTransfor.payload);
                }
                serialMessage.parcel.writeString((String) parsedTransfor.payload);
                serialMessage.parcel.writeInt(parsedTransfor.romId);
                engine.sendEngineMessage(0, serialMessage);
                if (parsedTransfor.payload != null && ((String) parsedTransfor.payload).startsWith("persist.noti.enable")) {
                    if (ExConfig.debug) {
                        Logger.debug("exvmosR", "to e/d notification service  "+ parsedTransfor.payload);
                    }
                    getHandlerOf(ExRomService.this).sendEmptyMessage(5013);
                }
                break;
            }
            case 5005: {
                ParsedTransfer ptf = (ParsedTransfer) msg.obj;
                RomMessage um = new RomMessage(ptf.serial, ptf.error);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", ptf.romId + ">>" + msg.arg1 + " read pkg list " + ptf.payload);
                }
                um.parcel.writeInt(ptf.romId);
                um.parcel.writeInt(ptf.subType);
                um.parcel.writeString((String) ptf.payload);
                engine.sendEngineMessage(0, um);
                break;
            }
            case 5006: {
                ParsedTransfer vtf = (ParsedTransfer) msg.obj;
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", "---pong -" + vtf);
                }
                engine.sendMessage(vtf.serial);
                break;
            }
            case 5007:
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", "---start timer -");
                }
                startTimer();
                break;
            case 5008: {
                String uuid = (String) msg.obj;
                int retryCount = engine.queryValue(uuid);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", retryCount + "---retry ping -" + msg.arg1);
                }
                if (retryCount >= 2) {
                    if (ExConfig.debug) {
                        Logger.error("exvmosR", "connect error,reconnect!--------------------------");
                    }
                    releaseWakeLockOf(ExRomService.this);
                    engine.stopSession();
                    engine.reconnect();
                    break;
                }
                String serial = requestSyncData(0);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", "---retry ping -" + msg.arg1 + ">>>>>>>" + serial);
                }
                retryPingOf(ExRomService.this, serial);
                break;
            }
            case 5009: {
                ParsedTransfer parsedTransfor = (ParsedTransfer) msg.obj;
                RomMessage dataMessage = new RomMessage(parsedTransfor.serial, parsedTransfor.error);
                dataMessage.parcel.writeString((String) parsedTransfor.payload);
                dataMessage.parcel.writeInt(parsedTransfor.romId);
                engine.sendEngineMessage(0, dataMessage);
                break;
            }
            case 5010: {
                String pkg = (String) msg.obj;
                int type = msg.arg1;
                if (13 == type && !getSystemProperty("persist.activity.onresume", "0").equals("1")) {
                    break;
                }
                String extra = buildPackageExtraOf(ExRomService.this, pkg, type);
                sendEngineEventOf(ExRomService.this, type, extra);
                break;
            }
            case 5011: {
                boolean enable = getSystemInt("persist.clip.enable", 1) > 0;
                if(enable){
                    ParsedTransfer parsedTransfer = (ParsedTransfer) msg.obj;

                    String content = (String) parsedTransfer.payload;

                    getClipMonitorOf(ExRomService.this).copyText(content);
                    break;
                }
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", " clip disable ");
                }
                break;
            }
            case 5012: {
                boolean mute = (boolean) msg.obj;

                String stringMute = mute ? "true" : "false";
                EngineArgs args = new EngineArgs(0, stringMute);
                RomMessage message = new RomMessage(19);

                message.parcel.writeInt(romId);
                message.parcel.writeParcelable(args, 0);
                engine.sendEngineMessage(0, message);

                break;
            }
            case 5013: {
                int enable = getSystemInt("persist.noti.enable", 0);
                boolean noti = enable > 0;
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", enable + " check notification enable " + noti);
                }

                if (noti) {
                    initNotificationListenerOf(ExRomService.this);
                } else {
                    RomNotificationListenerService.disableListener(getApplicationContext());
                }
                break;
            }
            case 5014: {
                String data = (String) msg.obj;
                sendCommonCmdOf(ExRomService.this, 2, data);
                break;
            }
            case 5015: {

                Integer top = (Integer) msg.obj;
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", " capture current  focused window is home " + top);
                }
                sendCommonCmdOf(ExRomService.this, 3, top.toString());
                break;
            }
            case 5016: {
                ParsedTransfer parsedTransfer = (ParsedTransfer) msg.obj;
                String content = (String) parsedTransfer.payload;

                RomMessage launchMessage = new RomMessage(parsedTransfer.serial, parsedTransfer.error);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", "send launch result to engine "+ parsedTransfer);
                }

                launchMessage.parcel.writeInt(parsedTransfer.romId);
                launchMessage.parcel.writeString(content);
                launchMessage.parcel.writeInt(parsedTransfer.state);
                launchMessage.parcel.writeInt(parsedTransfer.subType);
                engine.sendEngineMessage(0, launchMessage);
                break;
            }
            case 5017:
                sendLaunchCommandOf(ExRomService.this, 11);
                break;
            case 5018:
                sendLaunchCommandOf(ExRomService.this, 12);
                break;
            case 5019: {
                Integer msgRotation = (Integer) msg.obj;

                if (ExConfig.debug) {
                    Logger.debug("exvmosR", " rom rotate  " + msgRotation);
                }
                sendCommonCmdOf(ExRomService.this, 4, msgRotation.toString());
                break;
            }
            case 5020:
                sendLaunchCommandOf(ExRomService.this, 26);
                break;
            case 5021:
                sendLaunchCommandOf(ExRomService.this, 27);
                break;
            case 5022:
                sendInstallQueueResultOf(ExRomService.this, msg);
                break;
            case 5023:
            case 5029: {
                ParsedTransfer parsedTransfor = (ParsedTransfer) msg.obj;
                RomMessage rm = new RomMessage(parsedTransfor.serial, parsedTransfor.error);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", "send start rom intent result to engine " + parsedTransfor);
                }
                rm.parcel.writeInt(parsedTransfor.romId);
                rm.parcel.writeInt(parsedTransfor.subType);
                engine.sendEngineMessage(0, rm);
                break;
            }
            case 5024: {
                Integer rotate = (Integer) msg.obj;
                int[] info = displayMonitor.getDisplayInfo();
                StringBuilder formater = new StringBuilder();
                if (info != null && info.length == 4) {
                    formater.append("dw=" + info[0]).append("|");
                    formater.append("dh=" + info[1]).append("|");
                    formater.append("dr=" + info[2]).append("|");
                    formater.append("wr=" + info[3]).append("|");
                    formater.append("capr=" + rotate);
                } else {
                    formater.append("dw=" + -100).append("|");
                    formater.append("dh=" + -100).append("|");
                    formater.append("dr=" + -100).append("|");
                    formater.append("wr=" + -100).append("|");
                    formater.append("capr=" + rotate);
                }
                String params = formater.toString();
                if (ExConfig.debug) {
                    Log.d("exvmosR", rotate + " rotateWIn rom rotate more:" + params);
                }
                sendCommonCmdOf(ExRomService.this, 5, params);
                break;
            }
            case 5025:
                sendLaunchCommandOf(ExRomService.this, 37);
                break;
            case 5026: {
                ParsedTransfer parsedTransfor = (ParsedTransfer) msg.obj;
                RomMessage dp = new RomMessage(parsedTransfor.serial, parsedTransfor.error);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", parsedTransfor.romId + ">>" + msg.arg1 + " read display info " + parsedTransfor.payload);
                }

                dp.parcel.writeInt(parsedTransfor.romId);
                dp.parcel.writeInt(parsedTransfor.subType);
                dp.parcel.writeString((String) parsedTransfor.payload);
                engine.sendEngineMessage(0, dp);
                break;
            }
            case 5028: {
                ParsedTransfer ptf = (ParsedTransfer) msg.obj;
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", "rom send to engine : transferFileTransfor = " + ptf);
                }
                RomMessage snapMessage = new RomMessage(ptf.serial, ptf.error);
                snapMessage.parcel.writeString((String) ptf.payload);
                snapMessage.parcel.writeInt(ptf.romId);
                engine.sendEngineMessage(0, snapMessage);
                break;
            }
            case 5030: {
                String data = (String) msg.obj;
                sendTextCommandOf(ExRomService.this, 42, data);
                break;
            }
            case 5031:
                sendStartIntentResultOf(ExRomService.this, msg);
                break;
            case 5037:
                sendEngineEventOf(ExRomService.this, 15, (String) ((ParsedTransfer) msg.obj).payload);
                break;
            case 5040:
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", " rom reconnect socket");
                }
                engine.reconnect();
                break;
            case 5027:
            case 5032:
            case 5033:
            case 5034:
            case 5036:
            case 5038:
            case 5039:
                dispatchProtocolMessageOf(ExRomService.this, msg);
                break;
            case 5400: {
                ParsedTransfer vtf = (ParsedTransfer) msg.obj;
                RomMessage snapMessage = new RomMessage(vtf.serial, vtf.error);
                if (ExConfig.debug) {
                    Logger.debug("exvmosR", vtf.romId + ">>" + msg.arg1 + " read user ids " + vtf.payload);
                }
                snapMessage.parcel.writeInt(vtf.romId);
                snapMessage.parcel.writeInt(vtf.subType);
                snapMessage.parcel.writeString((String) vtf.payload);
                engine.sendEngineMessage(0, snapMessage);
                break;
            }
            }
            return true;
        }
    };

    public final void sendIntentResult(final int cmd, Message msg) {
        ParsedTransfer ptf = (ParsedTransfer) msg.obj;
        EngineArgs args = new EngineArgs(0, (String) ptf.payload);
        RomMessage message = new RomMessage(cmd);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(0, message);
    }

    public final void sendStartIntentResult(Message msg) {
        ParsedTransfer parsedTransfor = (ParsedTransfer) msg.obj;
        RomMessage rm = new RomMessage(parsedTransfor.serial, parsedTransfor.error);
        if (ExConfig.debug) {
            Logger.debug("exvmosR", "send start rom intent result to engine " + parsedTransfor);
        }
        rm.parcel.writeInt(parsedTransfor.romId);
        rm.parcel.writeInt(parsedTransfor.subType);
        engine.sendEngineMessage(0, rm);
    }


    public final String buildPackageExtra(String pkg, int action) {
        switch (action) {
        case 1: {
            String label = getAppLabel(pkg);
            pkg = "pkg=" + pkg + "|n=" + label;
            break;
        }
        case 3:
        case 4:
        case 13:
        case 14: {
            String label = resolvePackageLabel(pkg);
            StringBuilder format = new StringBuilder(pkg);
            format.append("|n=").append(label);
            pkg = format.toString();
            break;
        }
        case 2: {
            pkg = "pkg=" + pkg;
            break;
        }
        }
        return pkg;
    }

    public final String resolvePackageLabel(String pkg) {
        String packageName = null;
        if (pkg != null) {
            String[] unit = pkg.split("\\|");
            for (String string : unit) {
                if (string.startsWith("pkg=")) {
                    packageName = string.replace("pkg=", "");
                }
                if (string.startsWith("p=")) {
                    String pid = string.replace("p=", "");
                }
                if (string.startsWith("r=")) {
                    String rom = string.replace("r=", "");
                }
            }
        }
        return getAppLabel(packageName);
    }

    public final void sendCommonCmdToEngine(int type, String cmd) {
        if (ExConfig.debug) {

            Logger.debug("exvmosR", type + " type sendCommonCmdToEngine text " + cmd);
        }
        EngineArgs args = new EngineArgs(type, cmd);
        RomMessage message = new RomMessage(20);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(0, message);
    }

    public final void sendEngineEvent(int type, String data) {
        EngineArgs args = new EngineArgs(type, data);
        RomMessage message = new RomMessage(15);
        message.parcel.writeInt(romId);
        message.parcel.writeParcelable(args, 0);
        engine.sendEngineMessage(0, message);
    }

    public final void sendInstallQueueResult(Message msg) {
        ParsedTransfer parsedTransfor = (ParsedTransfer) msg.obj;
        String likeCondition = parsedTransfor.content;
        RomMessage queueResult = new RomMessage(parsedTransfor.serial, parsedTransfor.error);
        if (ExConfig.debug) {
            Logger.debug("exvmosR", parsedTransfor.romId + "..." + msg.arg1 + " sendInstallQueueResult.data " + parsedTransfor.payload + " condition " + likeCondition);
        }
        queueResult.parcel.writeInt(parsedTransfor.romId);
        queueResult.parcel.writeString((String) parsedTransfor.payload);
        queueResult.parcel.writeString(likeCondition);
        engine.sendEngineMessage(0, queueResult);
    }

    public class ResultPump implements Runnable {

        @Override
        public void run() {
            while (true) {
                try {
                    while (true) {
                        Object result = getPendingQueueOf(ExRomService.this).take();
                        if(result != null){
                            if (ExConfig.debug) {
                                Logger.debug("exvmosR", "client DataProcessor reuslt " + result);
                            }
                            handleResultData(result);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void handleResult(Object object) {
        if (handler != null) {
            if (ExConfig.debug) {
                Logger.debug("exvmosR", "client DataProcessor reuslt3 " + object);
            }
            handler.sendEmptyMessage((Integer) object);
        }
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            get.setAccessible(true);
            value = (String) (get.invoke(null, key));

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("ExRomService", "getSystemProperty " + key+" = " + value +", default = " + defaultValue);
        return (value != null) ? value : defaultValue;
    }

    public static int getSystemInt(String key, int defaultValue) {
        int value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            get.setAccessible(true);
            value = (int) (get.invoke(null, key, defaultValue));
        } catch (Exception e) {
            if (ExConfig.debug) {
                Logger.error("exvmosR", "get error() " + e);
            }
        }
        return value;
    }

    public static Handler getHandlerOf(ExRomService service) {
        return service.handler;
    }
    public static void sendInstallQueueResultOf(ExRomService service, Message msg) {
        service.sendInstallQueueResult(msg);
    }

    public static void retryPingOf(ExRomService service, String uuid) {
        service.schedulePing(uuid);
    }
    public static void releaseWakeLockOf(ExRomService service) {
        service.releaseWakeLock();
    }

    public static ClipMonitor getClipMonitorOf(ExRomService service) {
        return service.clipMonitor;
    }

    public static void initNotificationListenerOf(ExRomService service) {
        service.initNotificationListener();
    }

    public static void sendTextCommandOf(ExRomService service, int type, String command) {
        service.sendTextCommand(type, command);
    }

    public static boolean isAudioEventEnabledOf(ExRomService service) {
        return service.isAudioEventEnabled();
    }

    public static void sendStartIntentResultOf(ExRomService service, Message msg) {
        service.sendStartIntentResult(msg);
    }

    public static void dispatchProtocolMessageOf(ExRomService service, Message msg) {
        service.dispatchProtocolMessage(msg);
    }

    public static LinkedBlockingQueue getPendingQueueOf(ExRomService service) {
        return service.pendingQueue;
    }

    public static String buildPackageExtraOf(ExRomService service, String extra, int type) {
        return service.buildPackageExtra(extra, type);
    }

    public static void sendLaunchCommandOf(ExRomService service, int what) {
        service.sendLaunchRequest(what);
    }

    public static void sendEngineEventOf(ExRomService service, int eventType, String extra) {
        service.sendEngineEvent(eventType, extra);
    }

    public static void sendCommonCmdOf(ExRomService service, int eventType, String extra) {
        service.sendCommonCmdToEngine(eventType, extra);
    }

    public final void dispatchProtocolMessage(Message msg) {
        final ParsedTransfer vtf = (ParsedTransfer) msg.obj;
        RomMessage snapMessage = new RomMessage(vtf.serial, vtf.error);
        snapMessage.parcel.writeInt(vtf.romId);
        snapMessage.parcel.writeInt(vtf.subType);
        snapMessage.parcel.writeString((String) vtf.payload);
        engine.sendEngineMessage(0, snapMessage);
    }
}
