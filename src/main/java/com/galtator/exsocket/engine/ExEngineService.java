/*
 * Runs an Android service that connects client processes to an engine server through a Binder
 * interface. Calls on engineBinder go to EngineServer (dataProcessor) or PluginManager. Each
 * client registers EngineDataCallback listeners under a ROM id in callbackMap. EngineServer and
 * PluginManager are given mainHandler, and every message posted to it is handled by mainCallback
 * on one background HandlerThread. mainCallback switches on the message code, records session
 * responses with dataProcessor where needed, and passes the result to every callback registered
 * for that ROM id. onCreate must run before any binder call or start command, because it builds
 * the handler, server, plugin manager and view manager that those paths use.
 */
package com.galtator.exsocket.engine;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListView;

import com.cipher.state.CipherState;
import com.galtator.exsocket.EngineArgs;
import com.galtator.exsocket.EngineData;
import com.galtator.exsocket.EngineDataCallback;
import com.galtator.exsocket.EngineService;
import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.plugin.PluginManager;
import com.galtator.exsocket.protocol.ParsedTransfer;
import com.galtator.exsocket.utils.Logger;
import com.galtator.exsocket.view.ViewManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds its worker objects in public fields. They stay null until onCreate has run.
 */
public class ExEngineService extends Service {
  private static final String TAG = "exvmoseng";
  public static final String ACTION_PLUGIN_DEBUG_ENABLE = "";
  public static final String ACTION_ENGINE_NOTIFICATION = "com.galtator.exsocket.engine.ACTION_ENGINE_NOTIFICATION";
  public static final String ACTION_ENGINE_EXTRA_ROMID = "";
  /**
   * Intent extra that carries the string key forwarded in message 6016.
   */
  public static final String ACTION_ENGINE_EXTRA_KEY = "key";
  /**
   * Broadcast action sent when the engine reports a volume mute change in message 6014.
   */
  public static final String ACTION_VOLUME_MUTE = "com.galtator.exsocket.engine.ACTION_VOLUME_MUTE";
  /**
   * Boolean extra on the mute broadcast; it is true only when the engine sent exactly "true".
   */
  public static final String VOLUME_MUTE_EXTRA = "volume_mute";

  // Masks mixed into every character produced by decode()
  private static long decodeMaskLong;
  private static int decodeMaskInt;
  private static char decodeMaskChar = '\u011c';

  public int state;
  public EngineServer dataProcessor;
  public HandlerThread mainThread;
  public Handler mainHandler;
  public String socketDir;
  public ExecutorService threadPool;
  /**
   * Maps a ROM id to a queue of RemoteCallbackLists. Each registration adds its own list holding a
   * single callback, so removing one client is done by removing its list from the queue.
   */
  public ConcurrentMap<Integer, ConcurrentLinkedQueue<RemoteCallbackList<EngineDataCallback>>> callbackMap
      = new ConcurrentHashMap<>();
  public PluginManager pluginManager;
  public ViewManager viewManager;

  // Decodes an obfuscated string literal
  private static String decode(String keyText, char keyMask, String dataText, String seedText, int seedShift) {
    // Null key, seed or data text fails with a NullPointerException once the arrays are used. Key
    // and seed need at least four chars each, because slots 0 to 3 are read.
    char[] seedChars = seedText != null ? seedText.toCharArray() : null;
    char[] data = dataText != null ? dataText.toCharArray() : null;
    char[] keyChars = keyText != null ? keyText.toCharArray() : null;
    // CipherState.index and CipherState.value are shared static fields, so the lock stops two
    // decodes from stepping on each other's position.
    synchronized (CipherState.lock) {
      // Works on copies, so the mask and shift below change only this call's key and seed.
      char[] key = keyChars.clone();
      char[] seed = seedChars.clone();
      key[0] = (char) (keyMask ^ key[0]);
      seed[2] += (char) seedShift;
      int length = data.length;
      char[] result = new char[length];
      CipherState.index = 0;
      while (true) {
        int index = CipherState.index;
        if (index >= length) {
          return new String(result);
        }
        // Each step reads the seed slot two ahead and writes the slot three ahead, modulo 4. For
        // index 0 it reads seed[2] and writes key[3] and seed[3]; for index 1 it reads seed[3] and
        // writes slot 0.
        int seedSlot = (index + 2) % 4;
        int nextSlot = (index + 3) % 4;
        int mixed = key[index % 4] * 32718;
        char seedValue = seed[seedSlot];
        // Worked numbers: if key[0] is 1 and seed[2] is 5, then next = (32718 + 5) % 65535 =
        // 32723. That value replaces key[3] and is XORed into result[0].
        char next = (char) ((mixed + seedValue) % 65535);
        CipherState.value = next;
        // The seed slot takes the integer quotient of the same kind of product, so later steps
        // depend on earlier output.
        seed[nextSlot] = (char) ((key[nextSlot] * 32718 + seedValue) / 65535);
        key[nextSlot] = next;
        int current = CipherState.index;
        // XOR with the three static masks is applied to every output char, so changing any mask
        // changes every string decode returns.
        result[current] = (char) (int) (next ^ data[current] ^ decodeMaskLong ^ decodeMaskInt ^ decodeMaskChar);
        CipherState.index = current + 1;
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    if (ExConfig.debugEnabled) Logger.log(TAG, "onStartCommand--." + Thread.currentThread().getName());
    // Every client binding receives the same engineBinder instance.
    return engineBinder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (ExConfig.debugEnabled) Logger.log(TAG, "onCreate.");
    // Core and maximum pool size are both twice the CPU count; for example, 4 CPUs give 8 threads.
    // The queue is an unbounded LinkedBlockingDeque, so the pool never grows past the core size
    // and extra tasks wait in the queue.
    int availableProcessors = Runtime.getRuntime().availableProcessors();
    threadPool = new ThreadPoolExecutor(
        availableProcessors * 2, availableProcessors * 2,
        60L, TimeUnit.MILLISECONDS,
        new LinkedBlockingDeque<Runnable>());
    // The HandlerThread must be started before its looper is used to build mainHandler.
    // mainHandler must exist before EngineServer and PluginManager, which are both given it.
    mainThread = new HandlerThread("EngineMainThread");
    mainThread.start();
    mainHandler = new Handler(mainThread.getLooper(), mainCallback);
    // The socket directory sits under the app's private data dir and is shared by the engine
    // server and the plugin manager.
    socketDir = getApplicationContext().getApplicationInfo().dataDir + "/osimg/socket/";
    dataProcessor = new EngineServer(mainHandler);
    dataProcessor.setDirPath(socketDir);
    dataProcessor.start();

    pluginManager = new PluginManager(socketDir, mainHandler);
    pluginManager.init();

    viewManager = new ViewManager(getApplicationContext(), mainHandler);
  }

  @Override
  public void onDestroy() {
    Log.d("devlog", "onDestroy----");
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (ExConfig.debugEnabled) Logger.log(TAG, "onStartCommand." + intent);
    // Turns on debug logging when the dated marker file exists
    if (intent != null && ACTION_PLUGIN_DEBUG_ENABLE.equals(intent.getAction())
        && !ExConfig.debugEnabled) {
      try {
        String romPropertyDebug = "";
        SimpleDateFormat timeformat = new SimpleDateFormat(romPropertyDebug);
        String format = timeformat.format(new Date());
        File tmpDir = new File(romPropertyDebug + format);
        if (tmpDir.exists()) {
          Log.d("", "eng debug enable");
          ExConfig.debugEnabled = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // A notification intent becomes message 6016 on the engine thread. The ROM id defaults to 0
    // when the extra is missing, and the key may be null.
    if (intent != null && ACTION_ENGINE_NOTIFICATION.equals(intent.getAction())) {
      int romId = intent.getIntExtra(ACTION_ENGINE_EXTRA_ROMID, 0);
      String key = intent.getStringExtra(ACTION_ENGINE_EXTRA_KEY);
      // mainHandler is null until onCreate has run, so the notification is dropped in that case.
      if (mainHandler != null) {
        Message msg = mainHandler.obtainMessage(6016);
        msg.arg1 = romId;
        msg.obj = key;
        msg.sendToTarget();
      }
    }
    // START_NOT_STICKY tells the system not to recreate the service after it is killed, unless a
    // new start intent arrives.
    return START_NOT_STICKY;
  }

  public final EngineService.Stub engineBinder = new EngineService.Stub() {
    @Override
    public void registerCallback(int romid, EngineDataCallback callback) throws RemoteException {
      // callback.asBinder() is called before any check, so a null callback throws here.
      if (ExConfig.debugEnabled)
        Logger.log("java-pub-server", "registerEngineDataCallback callback asBinder>>" + callback.asBinder().hashCode());
      ConcurrentLinkedQueue<RemoteCallbackList<EngineDataCallback>> callbackList = callbackMap.get(romid);
      // putIfAbsent settles a race between two first registrations for one ROM id. Whichever queue
      // landed in the map is used, so neither callback is lost.
      if (callbackList == null) {
        callbackList = new ConcurrentLinkedQueue<>();
        ConcurrentLinkedQueue<RemoteCallbackList<EngineDataCallback>> oldCallbacks =
            callbackMap.putIfAbsent(romid, callbackList);
        if (oldCallbacks != null) {
          callbackList = oldCallbacks;
        }
      }
      // A fresh RemoteCallbackList per registration means registering the same callback twice adds
      // two entries, and both are notified.
      RemoteCallbackList<EngineDataCallback> callbacksLocal = new RemoteCallbackList<>();
      callbackList.add(callbacksLocal);
      callbacksLocal.register(callback);
    }

    @Override
    public String query(int romid, String[] processList, int key, EngineArgs args)
        throws RemoteException {
      // A null or empty process list returns null without calling the plugin manager.
      if (processList == null || processList.length == 0) {
        if (ExConfig.debugEnabled)
          Logger.log("exvmosplugin", "queryPluginForResultWithArgs  processList is empty ");
        return null;
      }
      return pluginManager.queryForResult(romid, processList, key, args);
    }

    @Override
    public void unregisterCallback(int romid, EngineDataCallback callback) throws RemoteException {
      ConcurrentLinkedQueue<RemoteCallbackList<EngineDataCallback>> callbackList = callbackMap.get(romid);
      if (callbackList != null) {
        // ConcurrentLinkedQueue iterators allow remove during iteration and never throw
        // ConcurrentModificationException, so lists can be dropped while walking.
        Iterator<RemoteCallbackList<EngineDataCallback>> iterator = callbackList.iterator();
        while (iterator.hasNext()) {
          RemoteCallbackList<EngineDataCallback> remoteCallbackList = iterator.next();
          if (remoteCallbackList != null) {
            // RemoteCallbackList allows only one broadcast at a time, so the lock keeps this walk
            // from overlapping notifyAllListeners on the same list.
            synchronized (remoteCallbackList) {
              final int N = remoteCallbackList.beginBroadcast();
              try {
                for (int j = 0; j < N; j++) {
                  try {
                    EngineDataCallback registered = remoteCallbackList.getBroadcastItem(j);
                    if (ExConfig.debugEnabled) {
                      Logger.log("java-pub-server", (registered.asBinder().equals(callback.asBinder())) + "-unregisterEngineDataCallback --" + registered.asBinder().hashCode() + "--callback.asBinder()--" + callback.asBinder().hashCode());
                    }
                    // Callbacks are compared by their binder, because the proxy object from a
                    // client can differ between calls while its binder stays the same.
                    if (registered.asBinder().equals(callback.asBinder())) {
                      remoteCallbackList.unregister(callback);
                      iterator.remove();
                      break;
                    }
                  } catch (Exception e) {
                    // A callback whose binder call fails is skipped, and the scan moves to the
                    // next entry.
                    continue;
                  }
                }
              } finally {
                // finishBroadcast runs in finally, because every beginBroadcast must be paired
                // with it or the next broadcast on that list fails.
                remoteCallbackList.finishBroadcast();
              }
            }
          }
        }
      }
    }

    @Override
    public String getState(int romid, int key) throws RemoteException {
      // Every state query sends the same fixed EngineArgs, so the answer depends only on romid and
      // key.
      EngineArgs engineArgs = new EngineArgs(12, "my args");
      return dataProcessor.sendForResult(romid, key, engineArgs);
    }

    @Override
    public String fetch(int romid, int key, EngineArgs args) throws RemoteException {
      // For key 6, type 3 args whose value equals either decoded string are sent to every
      // connection with sendToAll, and null is returned. Every other key 6 call waits for a single
      // reply, as all other keys do.
      if (key == 6 && args != null) {
        String value = args.value;
        int type = args.type;
        // The platform calls with zero arguments only supply the key mask and seed shift passed to
        // decode. intern() lets equal strings share one instance.
        boolean firstMatch = type == 3 && decode("", (char) (Color.alpha(0) + 38836),
            "",
            "", View.resolveSizeAndState(0, 0, 0)).intern().equals(value);
        boolean secondMatch = type == 3 && decode("", (char) Drawable.resolveOpacity(0, 0),
            "", "",
            2092359371 - ExpandableListView.getPackedPositionType(0L)).intern().equals(value);
        if (!firstMatch && !secondMatch) {
          return dataProcessor.sendForResult(romid, key, args);
        }
        dataProcessor.sendToAll(romid, key, args);
        return null;
      }
      return dataProcessor.sendForResult(romid, key, args);
    }

    @Override
    public void start(int romid, int key) throws RemoteException {
      dataProcessor.sendCommand(romid, key);
    }

    @Override
    public void configure(EngineData data) throws RemoteException {
      // Forwards to updateView, which acts only on type 20 with status 1.
      updateView(data);
    }

    @Override
    public void setOption(int romid, int key, EngineArgs args) throws RemoteException {
      // Key 17 goes through dataProcessor.broadcast with the args; every other key is sent as a
      // parcel to the single ROM id.
      if (key != 17) {
        dataProcessor.sendWithParcel(romid, key, args);
      } else {
        String launchValue = args.value;
        dataProcessor.broadcast(17, args);
      }
    }
  };

  public Handler.Callback mainCallback = new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      // Lowers the priority of the engine thread on each message, so callback fan-out yields to
      // foreground work.
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      if (ExConfig.debugEnabled) Logger.log(TAG, msg.what + " ready to notifyAllListener " + Thread.currentThread().getName());
      switch (msg.what) {
        // Most cases cast msg.obj to ParsedTransfer. A message with any other object under these
        // codes throws a ClassCastException on the engine thread.
        case 6000:
          ParsedTransfer parsedTransferResource = (ParsedTransfer) msg.obj;
          int result = parsedTransferResource.request;
          int error = parsedTransferResource.error;
          String content = parsedTransferResource.content;
          if (ExConfig.debugEnabled)
            Logger.log(TAG, parsedTransferResource.romId + ">>>>>>" + parsedTransferResource.content + " like " + parsedTransferResource);
          int listtype = parsedTransferResource.subType;
          List list = (List) parsedTransferResource.payload;
          int romid = parsedTransferResource.romId;
          // The subType is passed as mediaType and the status as -1, which marks it as unused for
          // resource lists.
          notifyListeners(romid, result, error, list, listtype, -1, content, parsedTransferResource.serial);
          break;
        case 6001:
          ParsedTransfer parsedTransferInstall = (ParsedTransfer) msg.obj;
          int installid = parsedTransferInstall.request;
          int installError = parsedTransferInstall.error;
          String pkgname = (String) parsedTransferInstall.payload;
          int romInstallid = parsedTransferInstall.romId;
          notifyListeners(romInstallid, installid, installError, null, parsedTransferInstall.subType, parsedTransferInstall.state, pkgname, parsedTransferInstall.serial);
          if (ExConfig.debugEnabled)
            Logger.log(TAG, msg.what + " ready to notifyAllListener intall " + pkgname);
          break;
        case 6002:
          ParsedTransfer parsedMessageInstall = (ParsedTransfer) msg.obj;
          // Builds the reply from the serial and error, and records it before notifying listeners,
          // so a caller waiting on that serial can see the result.
          SessionResponse stateResponse = new SessionResponse(parsedMessageInstall.serial, parsedMessageInstall.error);
          EngineArgs installArgs = (EngineArgs) parsedMessageInstall.payload;
          int romId = parsedMessageInstall.romId;
          dataProcessor.recordResponse(romId, stateResponse);
          int installCode = installArgs.code;
          String installValue = installArgs.value;
          if (ExConfig.debugEnabled)
            Logger.log(TAG, romId + " result------" + installValue + ">>>>" + parsedMessageInstall);
          // Uses the request's query code as the listener type and the args code as status. The
          // error is sent to listeners as 0, because the real error goes into the recorded
          // response.
          notifyListeners(romId, parsedMessageInstall.query, 0, null, -1,
              installCode, installValue, parsedMessageInstall.serial);
          if (ExConfig.debugEnabled)
            Logger.log(TAG, installArgs.value + "" + msg.what + " ready to notifyAllListener intall status " + parsedMessageInstall);
          break;
        case 6003:
          ParsedTransfer parsedNetProxy = (ParsedTransfer) msg.obj;
          result = parsedNetProxy.request;
          String netResponse = (String) parsedNetProxy.payload;
          int internalid = parsedNetProxy.romId;
          if (ExConfig.debugEnabled)
            Logger.log(TAG, internalid + ">>>>>" + msg.what + " ready to notifyAllListener PROPERTY  " + netResponse);
          notifyListeners(internalid, result, parsedNetProxy.error, null, parsedNetProxy.subType, -1,
              netResponse, parsedNetProxy.serial);
          break;
        case 6004:
          ParsedTransfer parsedMessageGetState = (ParsedTransfer) msg.obj;
          result = parsedMessageGetState.request;
          error = parsedMessageGetState.error;
          list = (List) parsedMessageGetState.payload;
          romid = parsedMessageGetState.romId;
          notifyListeners(romid, result, error, list, parsedMessageGetState.subType, -1,
              null, parsedMessageGetState.serial);
          break;
        case 6005:
          ParsedTransfer parsedMessageGetOnline = (ParsedTransfer) msg.obj;
          result = parsedMessageGetOnline.request;
          error = parsedMessageGetOnline.error;
          listtype = parsedMessageGetOnline.subType;
          list = (List) parsedMessageGetOnline.payload;
          romid = parsedMessageGetOnline.romId;
          notifyListeners(romid, result, error, list, listtype, -1, null,
              parsedMessageGetOnline.serial);
          break;
        case 6006:
          // A ping only records a reply with error 0 and notifies no listener.
          ParsedTransfer ping = (ParsedTransfer) msg.obj;
          dataProcessor.recordResponse(ping.romId, new SessionResponse(ping.serial, 0));
          break;
        case 6007:
          int netid = msg.arg1;
          // msg.obj is a Pair of the new session and its tag. The session is cached under the id
          // before the reply is recorded, so a lookup made by a waiter finds it.
          Pair<EngineSession, String> netStart = (Pair<EngineSession, String>) msg.obj;
          EngineSession engineSession = netStart.first;
          String engineNetSessionTag = netStart.second;
          SessionResponse engineNetResponse = new SessionResponse(engineNetSessionTag, 0);
          if (ExConfig.debugEnabled) Logger.log(TAG, netid + ",engineSession:" + engineSession);
          dataProcessor.cacheSession(netid, engineSession);
          dataProcessor.recordResponse(netid, engineNetResponse);
          // Listeners see type 9 with the session tag as the request id.
          notifyListeners(netid, 9, 0, null, -1, -1, null,
              engineNetSessionTag);
          break;
        case 6008:
          ParsedTransfer parsedMessageInvoke = (ParsedTransfer) msg.obj;
          int invokeRomId = parsedMessageInvoke.romId;
          SessionResponse invokeResponse = new SessionResponse(parsedMessageInvoke.serial, parsedMessageInvoke.error);
          dataProcessor.recordResponse(invokeRomId, invokeResponse);
          notifyListeners(invokeRomId, parsedMessageInvoke.query, 0, null, -1, -1, null, parsedMessageInvoke.serial);
          break;
        case 6009:
        // Codes 6009 and 6026 share one path that records the reply and passes the payload string
        // as data.
        case 6026:
          ParsedTransfer parsedMessageUrl = (ParsedTransfer) msg.obj;
          String parsedUrl = (String) parsedMessageUrl.payload;
          int romUrl = parsedMessageUrl.romId;
          SessionResponse urlResponse = new SessionResponse(parsedMessageUrl.serial, parsedMessageUrl.error);
          dataProcessor.recordResponse(romUrl, urlResponse);
          notifyListeners(romUrl, parsedMessageUrl.query, 0, null, -1, -1,
              parsedUrl, parsedMessageUrl.serial);
          break;
        case 6010:
          ParsedTransfer parsedMessageVersion = (ParsedTransfer) msg.obj;
          int version = parsedMessageVersion.request;
          String value = (String) parsedMessageVersion.payload;
          notifyListeners(parsedMessageVersion.romId, version, parsedMessageVersion.error, null, -1, -1, value,
              parsedMessageVersion.serial);
          break;
        case 6011:
          ParsedTransfer parsedMessageResult = (ParsedTransfer) msg.obj;
          SessionResponse resultResponse = new SessionResponse(parsedMessageResult.serial, parsedMessageResult.error);
          EngineArgs argsResult = (EngineArgs) parsedMessageResult.payload;
          int romResult = parsedMessageResult.romId;
          dataProcessor.recordResponse(romResult, resultResponse);
          int resultCode = argsResult.code;
          String strResult = argsResult.value;
          notifyListeners(romResult, parsedMessageResult.query, 0, null, -1,
              resultCode, strResult, parsedMessageResult.serial);
          break;
        case 6012:
          ParsedTransfer parsedMessageTrace = (ParsedTransfer) msg.obj;
          SessionResponse traceResponse = new SessionResponse(parsedMessageTrace.serial, parsedMessageTrace.error);
          EngineArgs argsTrace = (EngineArgs) parsedMessageTrace.payload;
          int romTrace = parsedMessageTrace.romId;
          dataProcessor.recordResponse(romTrace, traceResponse);
          int traceCode = argsTrace.code;
          String strTrace = argsTrace.value;
          if (ExConfig.debugEnabled)
            Logger.log(TAG, romTrace + " trace event " + argsTrace);
          notifyListeners(romTrace, parsedMessageTrace.query, 0, null, -1,
              traceCode, strTrace, parsedMessageTrace.serial);
          break;
        case 6013:
          ParsedTransfer clipMessage = (ParsedTransfer) msg.obj;
          SessionResponse clipResponse = new SessionResponse(clipMessage.serial, clipMessage.error);
          EngineArgs clipArgs = (EngineArgs) clipMessage.payload;
          int clipRomId = clipMessage.romId;
          dataProcessor.recordResponse(clipRomId, clipResponse);
          String clipText = clipArgs.value;
          // The engine's clipboard text is copied to the host clipboard; listeners are not
          // notified.
          setClipboardText(clipText);
          break;
        case 6014:
          ParsedTransfer commandRom = (ParsedTransfer) msg.obj;
          SessionResponse commandRomResponse = new SessionResponse(commandRom.serial, commandRom.error);
          EngineArgs commandRomArgs = (EngineArgs) commandRom.payload;
          int idCmd = commandRom.romId;
          dataProcessor.recordResponse(idCmd, commandRomResponse);
          String volume = commandRomArgs.value;
          if (ExConfig.debugEnabled)
            Logger.log(TAG, "," + "romid:" + idCmd + " volume mute " + commandRomArgs);
          // Only the exact string "true" mutes; null or any other value sends false.
          boolean mute = "true".equals(volume);
          Intent muteIntent = new Intent(ACTION_VOLUME_MUTE);
          muteIntent.putExtra(VOLUME_MUTE_EXTRA, mute);
          sendBroadcast(muteIntent);
          break;
        case 6015:
          ParsedTransfer commonMsg = (ParsedTransfer) msg.obj;
          SessionResponse commonResponse = new SessionResponse(commonMsg.serial, commonMsg.error);
          EngineArgs commonArgs = (EngineArgs) commonMsg.payload;
          int romid2 = commonMsg.romId;
          dataProcessor.recordResponse(romid2, commonResponse);
          String cmdValue = commonArgs.value;
          int innerCmd = commonArgs.code;
          int cmdgroupid = commonMsg.query;
          // The args code picks the sub-event, and the request's query code is kept as the source
          // command for listeners.
          dispatchCommonCmdSubEvent(romid2, cmdgroupid, innerCmd, cmdValue, commonMsg.serial);
          break;
        case 6016:
          romid2 = msg.arg1;
          cmdValue = (String) msg.obj;
          if (ExConfig.debugEnabled)
            Logger.log(TAG, cmdValue + " key onStartCommand.rom " + romid2);
          // Type 21 tells local listeners about the notification key. The same key is then sent to
          // the engine as parcel type 22, carrying the ROM id and key.
          notifyListeners(romid2, 21, 0, null, -1, 0,
              cmdValue, null);
          EngineArgs argsNotification = new EngineArgs(romid2, cmdValue);
          dataProcessor.sendWithParcel(romid2, 22, argsNotification);
          break;
        case 6017:
          ParsedTransfer parsedMessageLaunchApp = (ParsedTransfer) msg.obj;
          result = parsedMessageLaunchApp.request;
          error = parsedMessageLaunchApp.error;
          if (ExConfig.debugEnabled) Logger.log(TAG, "engine launch app event " + parsedMessageLaunchApp);
          int errorCode = parsedMessageLaunchApp.subType;
          notifyListeners(parsedMessageLaunchApp.romId, result, error, null, errorCode, parsedMessageLaunchApp.state,
              (String) parsedMessageLaunchApp.payload, parsedMessageLaunchApp.serial);
          break;
        case 6018:
          // Code 6018 carries the ROM id in arg1 and the string in obj, like 6016, but only
          // notifies listeners with type 24.
          romid2 = msg.arg1;
          cmdValue = (String) msg.obj;
          notifyListeners(romid2, 24, 0, null, -1, 0,
              cmdValue, null);
          break;
        case 6019:
          receiveInstallQueueState(msg);
          break;
        case 6020:
        // Codes 6020, 6021, 6025 and 6027 treat the payload as a package name string and the
        // subType as an error code; the status is -1.
        case 6025:
        case 6027:
        case 6021:
          ParsedTransfer parsedTransferInstallresult = (ParsedTransfer) msg.obj;
          result = parsedTransferInstallresult.request;
          error = parsedTransferInstallresult.error;
          pkgname = (String) parsedTransferInstallresult.payload;
          romInstallid = parsedTransferInstallresult.romId;
          errorCode = parsedTransferInstallresult.subType;
          notifyListeners(romInstallid, result, error, null, errorCode, -1, pkgname,
              parsedTransferInstallresult.serial);
          break;
        case 6022:
        case 6028:
        case 6029:
        case 6030:
        case 6031:
        case 6032:
        case 6033:
        case 6034:
        case 6036:
        case 6037:
          // These codes all carry a string payload and are handled in one place by receiveData.
          receiveData(msg);
          break;
        case 6023:
          ParsedTransfer parsedTransferInstallstate = (ParsedTransfer) msg.obj;
          result = parsedTransferInstallstate.request;
          error = parsedTransferInstallstate.error;
          pkgname = (String) parsedTransferInstallstate.payload;
          romInstallid = parsedTransferInstallstate.romId;
          // Here the subType is a state, and the transfer's own state field is passed as status,
          // unlike the install result cases.
          int installstate = parsedTransferInstallstate.subType;
          notifyListeners(romInstallid, result, error, null, installstate, parsedTransferInstallstate.state, pkgname,
              parsedTransferInstallstate.serial);
          if (ExConfig.debugEnabled)
            Logger.log(TAG, msg.what + " ready to notifyAllListener transferfile " + pkgname);
          break;
        case 6024:
          ParsedTransfer parsedMessageArgs = (ParsedTransfer) msg.obj;
          SessionResponse argsResponse = new SessionResponse(parsedMessageArgs.serial, parsedMessageArgs.error);
          EngineArgs argsPayload = (EngineArgs) parsedMessageArgs.payload;
          int romArgs = parsedMessageArgs.romId;
          dataProcessor.recordResponse(romArgs, argsResponse);
          int argsCode = argsPayload.code;
          String strArgs = argsPayload.value;
          notifyListeners(romArgs, parsedMessageArgs.query, 0, null, -1,
              argsCode, strArgs, parsedMessageArgs.serial);
          break;
        case 6035:
          // 6035 carries an already built EngineData, which is passed to listeners unchanged.
          notifyAllListeners((EngineData) msg.obj);
          break;
        case 6038:
          // 6038 sends command 62 to the ROM id in arg1.
          dataProcessor.sendCommand(msg.arg1, 62);
          break;
        default:
          break;
      }
      // Returns true for every code, including unknown ones, so the Handler never calls
      // handleMessage for these messages.
      return true;
    }
  };

  public final void receiveData(Message msg) {
    // The payload must be a String, or the cast throws on the engine thread.
    ParsedTransfer queryReturnVmosEngineVersionMessage = (ParsedTransfer) msg.obj;
    int result = queryReturnVmosEngineVersionMessage.request;
    int error = queryReturnVmosEngineVersionMessage.error;
    String like = (String) queryReturnVmosEngineVersionMessage.payload;
    int romid = queryReturnVmosEngineVersionMessage.romId;
    if (ExConfig.debugEnabled)
      Logger.log(TAG, "" + romid + ">>receiveData>>>>" + like);
    notifyListeners(romid, result, error, null, queryReturnVmosEngineVersionMessage.subType, -1,
        like, queryReturnVmosEngineVersionMessage.serial);
  }

  public final void updateView(EngineData data) {
    // Only type 20 with status 1 reaches the view manager, and the first data field is passed as
    // null; every other EngineData is ignored.
    if (data.type == 20 && data.status == 1) {
      viewManager.updateView(data.vmId, null, data.data);
    }

  }

  public final void receiveInstallQueueState(Message msg) {
    ParsedTransfer packageConfigureMessage = (ParsedTransfer) msg.obj;
    int result = packageConfigureMessage.request;
    int error = packageConfigureMessage.error;
    if (ExConfig.debugEnabled)
      Logger.log(TAG, packageConfigureMessage.romId + ">>receiveInstallQueueState>>>>" + packageConfigureMessage.content + " like " + packageConfigureMessage);
    int type = packageConfigureMessage.subType;
    // The payload is passed to listeners as the parcels list together with the content string.
    List queues = (List) packageConfigureMessage.payload;
    notifyListeners(packageConfigureMessage.romId, result, error, queues, type,
        -1, packageConfigureMessage.content, packageConfigureMessage.serial);
  }

  public final void dispatchCommonCmdSubEvent(final int romid, int sourceCmd, int innercmd, final String value, String serial) {
    switch (innercmd) {
      // Every sub-event reaches listeners with the same fields; only case 2 replaces the value
      // with a built path, and the other cases differ only in what they log.
      case 1:
        notifyListeners(romid, sourceCmd, 0, null, innercmd, -1, value, serial);
        break;
      case 2:
        // Builds a path under the app data dir from the ROM id and the value. For example, ROM 3
        // with value "/a.png" gives dataDir + "/osimg/r/ot3/a.png".
        String screenPath = getApplicationInfo().dataDir + "/osimg/r/ot" + String.format("%d", romid) + value;
        notifyListeners(romid, sourceCmd, 0, null, innercmd, -1, screenPath, serial);
        if (ExConfig.debugEnabled)
          Logger.log(TAG, "dispatchCommonCmdSubEvent screen capture in engine to copy " + screenPath);
        break;

      case 3:
        if (ExConfig.debugEnabled)
          Logger.log(TAG, "dispatchCommonCmdSubEvent back keyevent launch HOME cmd " + value);
        notifyListeners(romid, sourceCmd, 0, null, innercmd, -1, value, serial);
        break;
      case 4:
        if (ExConfig.debugEnabled)
          Logger.log(TAG, "dispatchCommonCmdSubEvent ROM rotate cmd " + value);
        notifyListeners(romid, sourceCmd, 0, null, innercmd, -1, value, serial);
        break;
      case 5:
        if (ExConfig.debugEnabled)
          Logger.log(TAG, "lchdis dispatchCommonCmdSubEvent ROM rotate with win wh cmd " + value);
        notifyListeners(romid, sourceCmd, 0, null, innercmd, -1, value, serial);
        break;
      default:
        if (ExConfig.debugEnabled)
          Logger.log(TAG, "default dispatchCommonCmdSubEvent ROM rotate with win wh cmd " + value);
        notifyListeners(romid, sourceCmd, 0, null, innercmd, -1, value, serial);
        break;
    }
  }

  public void onDataProcessorResult(Object result) {
    if (mainHandler != null) {
      if (ExConfig.debugEnabled)
        Logger.log(TAG, "Engine DataProcessor reuslt3 " + result);
      // The result is unboxed to an int message code with no obj, so it must be an Integer or the
      // cast throws.
      mainHandler.sendEmptyMessage((int) result);
    }
  }

  public void notifyAllListeners(EngineData engineData) {
    // Null data is ignored. A ROM id with no registrations notifies nobody.
    if (engineData == null) return;
    ConcurrentLinkedQueue<RemoteCallbackList<EngineDataCallback>> callbackList = callbackMap.get(engineData.vmId);
    if (callbackList != null) {
      Iterator<RemoteCallbackList<EngineDataCallback>> iterator = callbackList.iterator();
      while (iterator.hasNext()) {
        RemoteCallbackList<EngineDataCallback> remoteCallbackList = iterator.next();
        // Held while broadcasting, so unregisterCallback cannot begin a second broadcast on the
        // same list.
        synchronized (remoteCallbackList) {
          int N = remoteCallbackList.beginBroadcast();
          if (ExConfig.debugEnabled) Logger.log(TAG, "notifyAllListener response = " + engineData.type + " list = " + engineData.parcels + " data = " + engineData.data);
          for (int i = 0; i < N; i++) {
            try {
              if (ExConfig.debugEnabled)
                Logger.log("java-pub-server", engineData.type + " onReceiveResult notifyAllListener " + engineData.requestId);
              // A RemoteException or RuntimeException from one client is swallowed, so the
              // remaining clients still receive the data.
              remoteCallbackList.getBroadcastItem(i).onData(engineData);
            } catch (RemoteException | RuntimeException e) {
            } catch (Throwable e) {
              // Any other Throwable ends the broadcast before it is rethrown, which leaves the
              // list usable for the next call.
              remoteCallbackList.finishBroadcast();
              throw e;
            }
          }
          remoteCallbackList.finishBroadcast();
        }
      }
    }
  }

  public void notifyListeners(int vmId, int type, int error, List parcels, int mediaType, int status,
                              String data, String requestId) {
    // The EngineData constructor takes mediaType and status before parcels, which is not the order
    // of this method's parameters, so keep them matched when editing.
    notifyAllListeners(new EngineData(vmId, type, error, mediaType,
        status, parcels, data, requestId));
  }

  public Handler getHandler() {
    return mainHandler;
  }


  public final void setClipboardText(String text) {

    // Runs on the engine HandlerThread; the clip is plain text with a fixed label.
    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

    ClipData clip = ClipData.newPlainText("simple text", text);

    clipboard.setPrimaryClip(clip);

  }

  public void postTask(Runnable runnable) {
    // Runs the task on the fixed-size pool. Once all threads are busy, tasks wait in the unbounded
    // queue rather than being rejected.
    threadPool.execute(runnable);
  }
}
