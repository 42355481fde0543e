package com.galtator.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.model.ProcessInfo;
import com.galtator.model.Result;
import com.galtator.model.SimulationCellInfo;
import com.galtator.model.VmConfig;

import java.util.List;
import java.util.Map;

/**
 * Binder interface between VmClient (sdk) and the engine service (ServiceStub over VmService), in
 * the AIDL-generated form of IVMOSServer. Progress callbacks cross as VMOSEngineEventCallback
 * binders.
 */
public interface IVMOSEngine extends IInterface {
    boolean isConnected() throws RemoteException;

    Result startVm(VmConfig config, VMOSEngineEventCallback callback) throws RemoteException;

    void setLocation(String packageName, Location location, int userId) throws RemoteException;

    void sendIntent(Intent intent, int userId) throws RemoteException;

    boolean setSurface(Surface surface, int width, int height, int layer, int layerStack) throws RemoteException;

    void launchIntent(Intent intent) throws RemoteException;

    boolean copyFile(String src, String dest, VMOSEngineEventCallback callback) throws RemoteException;

    Result installPackage(String path, int installType) throws RemoteException;

    Result installApk(String apk, boolean grantAnyPermission, VMOSEngineEventCallback callback) throws RemoteException;

    void setEnvironment(Map<String, String> environment) throws RemoteException;

    Result runCommand(String command, int options, boolean asUser, VMOSEngineEventCallback callback) throws RemoteException;

    void setOption(String key, String value, int type, int flags) throws RemoteException;

    void mountSystemApp(String path) throws RemoteException;

    int getVmPid() throws RemoteException;

    boolean isBootCompleted() throws RemoteException;

    void shutdown() throws RemoteException;

    void setPowerState(boolean hibernate) throws RemoteException;

    int[] getDisplaySize(int displayId) throws RemoteException;

    boolean sendMotionEvent(int deviceId, int source, MotionEvent event, float scale) throws RemoteException;

    List<String> getRunningPackages(int displayId) throws RemoteException;

    String queryContentProvider(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws RemoteException;

    void setPathMappings(String[] fromPathList, String[] toPathList) throws RemoteException;

    int[] getScreenSize() throws RemoteException;

    void pause() throws RemoteException;

    String queryProperty(String key) throws RemoteException;

    int getCpuCount() throws RemoteException;

    String launchApp(String pkg, String clazz, String[] permissions, String[] roots) throws RemoteException;

    void uninstallApp(String pkg) throws RemoteException;

    void setProperty(int type, String name, int value) throws RemoteException;

    List<ProcessInfo> getRunningProcesses() throws RemoteException;

    int getVmStatus() throws RemoteException;

    Bitmap captureScreenLegacy() throws RemoteException;

    void setVmPriority(int pid) throws RemoteException;

    String getProperty(String name, int flags) throws RemoteException;

    boolean checkPackage(String pkg, int flags) throws RemoteException;

    void setCapability(int capName, boolean allowed) throws RemoteException;

    Bitmap captureScreen() throws RemoteException;

    void setAdbEnabled(boolean enabled) throws RemoteException;

    int getEngineState() throws RemoteException;

    String getEngineVersion() throws RemoteException;

    void setFlagEnabled(boolean enabled) throws RemoteException;

    void setSensorData(double x, double y, double z) throws RemoteException;

    void addPathMappings(String[] fromPathList, String[] toPathList) throws RemoteException;

    void mountPath(String path, int volume) throws RemoteException;

    void setDisplayMode(int width, boolean enabled, int rotated) throws RemoteException;

    void setBlockedApps(List<String> packages) throws RemoteException;

    boolean transferFile(String src, String dest, VMOSEngineEventCallback callback) throws RemoteException;

    boolean isRunning() throws RemoteException;

    int getRamSize() throws RemoteException;

    void setSimulationCells(List<SimulationCellInfo> list) throws RemoteException;

    String getProcessMemory(int[] pids) throws RemoteException;

    boolean isSandboxed() throws RemoteException;

    boolean isAvailable() throws RemoteException;

    void killApp(String pkg, int flags) throws RemoteException;

    void deleteFile(String path) throws RemoteException;

    void forceStopApp(String pkg) throws RemoteException;

    void sendKeyEvent(KeyEvent event) throws RemoteException;

    String getRunningTasks(int displayId) throws RemoteException;

    boolean isVmRunning(int displayId) throws RemoteException;

    void applyPathMappings(String[] fromPathList, String[] toPathList, int pid) throws RemoteException;

    void setVolume(int oldVolume, float newVolume, boolean smooth) throws RemoteException;

    void setPermissionGranted(String packageName, String permissionName, boolean granted) throws RemoteException;

    List<ProcessInfo> getProcesses() throws RemoteException;

    long getTimestamp() throws RemoteException;

    List<String> listPackages(boolean thirdPartyOnly, int flags) throws RemoteException;

    int[] getDisplayInfo() throws RemoteException;

    void sendSignal(int sig) throws RemoteException;

    void disconnect() throws RemoteException;

    abstract class Stub extends Binder implements IVMOSEngine {
        public static final String DESCRIPTOR = "com.galtator.core.IVMOSEngine";
        public static final int TRANSACTION_isConnected = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_startVm = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_setLocation = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_sendIntent = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_setSurface = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_launchIntent = (IBinder.FIRST_CALL_TRANSACTION + 5);
        public static final int TRANSACTION_copyFile = (IBinder.FIRST_CALL_TRANSACTION + 6);
        public static final int TRANSACTION_installPackage = (IBinder.FIRST_CALL_TRANSACTION + 7);
        public static final int TRANSACTION_installApk = (IBinder.FIRST_CALL_TRANSACTION + 8);
        public static final int TRANSACTION_setEnvironment = (IBinder.FIRST_CALL_TRANSACTION + 9);
        public static final int TRANSACTION_runCommand = (IBinder.FIRST_CALL_TRANSACTION + 10);
        public static final int TRANSACTION_setOption = (IBinder.FIRST_CALL_TRANSACTION + 11);
        public static final int TRANSACTION_mountSystemApp = (IBinder.FIRST_CALL_TRANSACTION + 12);
        public static final int TRANSACTION_getVmPid = (IBinder.FIRST_CALL_TRANSACTION + 13);
        public static final int TRANSACTION_isBootCompleted = (IBinder.FIRST_CALL_TRANSACTION + 14);
        public static final int TRANSACTION_shutdown = (IBinder.FIRST_CALL_TRANSACTION + 15);
        public static final int TRANSACTION_setPowerState = (IBinder.FIRST_CALL_TRANSACTION + 16);
        public static final int TRANSACTION_getDisplaySize = (IBinder.FIRST_CALL_TRANSACTION + 17);
        public static final int TRANSACTION_sendMotionEvent = (IBinder.FIRST_CALL_TRANSACTION + 18);
        public static final int TRANSACTION_getRunningPackages = (IBinder.FIRST_CALL_TRANSACTION + 19);
        public static final int TRANSACTION_queryContentProvider = (IBinder.FIRST_CALL_TRANSACTION + 20);
        public static final int TRANSACTION_setPathMappings = (IBinder.FIRST_CALL_TRANSACTION + 21);
        public static final int TRANSACTION_getScreenSize = (IBinder.FIRST_CALL_TRANSACTION + 22);
        public static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 23);
        public static final int TRANSACTION_queryProperty = (IBinder.FIRST_CALL_TRANSACTION + 24);
        public static final int TRANSACTION_getCpuCount = (IBinder.FIRST_CALL_TRANSACTION + 25);
        public static final int TRANSACTION_launchApp = (IBinder.FIRST_CALL_TRANSACTION + 26);
        public static final int TRANSACTION_uninstallApp = (IBinder.FIRST_CALL_TRANSACTION + 27);
        public static final int TRANSACTION_setProperty = (IBinder.FIRST_CALL_TRANSACTION + 28);
        public static final int TRANSACTION_getRunningProcesses = (IBinder.FIRST_CALL_TRANSACTION + 29);
        public static final int TRANSACTION_getVmStatus = (IBinder.FIRST_CALL_TRANSACTION + 30);
        public static final int TRANSACTION_captureScreenLegacy = (IBinder.FIRST_CALL_TRANSACTION + 31);
        public static final int TRANSACTION_setVmPriority = (IBinder.FIRST_CALL_TRANSACTION + 32);
        public static final int TRANSACTION_getProperty = (IBinder.FIRST_CALL_TRANSACTION + 33);
        public static final int TRANSACTION_checkPackage = (IBinder.FIRST_CALL_TRANSACTION + 34);
        public static final int TRANSACTION_setCapability = (IBinder.FIRST_CALL_TRANSACTION + 35);
        public static final int TRANSACTION_captureScreen = (IBinder.FIRST_CALL_TRANSACTION + 36);
        public static final int TRANSACTION_setAdbEnabled = (IBinder.FIRST_CALL_TRANSACTION + 37);
        public static final int TRANSACTION_getEngineState = (IBinder.FIRST_CALL_TRANSACTION + 38);
        public static final int TRANSACTION_getEngineVersion = (IBinder.FIRST_CALL_TRANSACTION + 39);
        public static final int TRANSACTION_setFlagEnabled = (IBinder.FIRST_CALL_TRANSACTION + 40);
        public static final int TRANSACTION_setSensorData = (IBinder.FIRST_CALL_TRANSACTION + 41);
        public static final int TRANSACTION_addPathMappings = (IBinder.FIRST_CALL_TRANSACTION + 42);
        public static final int TRANSACTION_mountPath = (IBinder.FIRST_CALL_TRANSACTION + 43);
        public static final int TRANSACTION_setDisplayMode = (IBinder.FIRST_CALL_TRANSACTION + 44);
        public static final int TRANSACTION_setBlockedApps = (IBinder.FIRST_CALL_TRANSACTION + 45);
        public static final int TRANSACTION_transferFile = (IBinder.FIRST_CALL_TRANSACTION + 46);
        public static final int TRANSACTION_isRunning = (IBinder.FIRST_CALL_TRANSACTION + 47);
        public static final int TRANSACTION_getRamSize = (IBinder.FIRST_CALL_TRANSACTION + 48);
        public static final int TRANSACTION_setSimulationCells = (IBinder.FIRST_CALL_TRANSACTION + 49);
        public static final int TRANSACTION_getProcessMemory = (IBinder.FIRST_CALL_TRANSACTION + 50);
        public static final int TRANSACTION_isSandboxed = (IBinder.FIRST_CALL_TRANSACTION + 51);
        public static final int TRANSACTION_isAvailable = (IBinder.FIRST_CALL_TRANSACTION + 52);
        public static final int TRANSACTION_killApp = (IBinder.FIRST_CALL_TRANSACTION + 53);
        public static final int TRANSACTION_deleteFile = (IBinder.FIRST_CALL_TRANSACTION + 54);
        public static final int TRANSACTION_forceStopApp = (IBinder.FIRST_CALL_TRANSACTION + 55);
        public static final int TRANSACTION_sendKeyEvent = (IBinder.FIRST_CALL_TRANSACTION + 56);
        public static final int TRANSACTION_getRunningTasks = (IBinder.FIRST_CALL_TRANSACTION + 57);
        public static final int TRANSACTION_isVmRunning = (IBinder.FIRST_CALL_TRANSACTION + 58);
        public static final int TRANSACTION_applyPathMappings = (IBinder.FIRST_CALL_TRANSACTION + 59);
        public static final int TRANSACTION_setVolume = (IBinder.FIRST_CALL_TRANSACTION + 60);
        public static final int TRANSACTION_setPermissionGranted = (IBinder.FIRST_CALL_TRANSACTION + 61);
        public static final int TRANSACTION_getProcesses = (IBinder.FIRST_CALL_TRANSACTION + 62);
        public static final int TRANSACTION_getTimestamp = (IBinder.FIRST_CALL_TRANSACTION + 63);
        public static final int TRANSACTION_listPackages = (IBinder.FIRST_CALL_TRANSACTION + 64);
        public static final int TRANSACTION_getDisplayInfo = (IBinder.FIRST_CALL_TRANSACTION + 65);
        public static final int TRANSACTION_sendSignal = (IBinder.FIRST_CALL_TRANSACTION + 66);
        public static final int TRANSACTION_disconnect = (IBinder.FIRST_CALL_TRANSACTION + 67);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVMOSEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVMOSEngine) {
                return (IVMOSEngine) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_isConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isConnected();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startVm: {
                    data.enforceInterface(DESCRIPTOR);
                    VmConfig _arg0 = (0 != data.readInt()) ? VmConfig.CREATOR.createFromParcel(data) : null;
                    VMOSEngineEventCallback _arg1 = VMOSEngineEventCallback.Stub.asInterface(data.readStrongBinder());
                    Result _result = this.startVm(_arg0, _arg1);
                    reply.writeNoException();
                    if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_setLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Location _arg1 = (0 != data.readInt()) ? android.location.Location.CREATOR.createFromParcel(data) : null;
                    int _arg2 = data.readInt();
                    this.setLocation(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _arg0 = (0 != data.readInt()) ? android.content.Intent.CREATOR.createFromParcel(data) : null;
                    int _arg1 = data.readInt();
                    this.sendIntent(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    Surface _arg0 = (0 != data.readInt()) ? android.view.Surface.CREATOR.createFromParcel(data) : null;
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    boolean _result = this.setSurface(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_launchIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _arg0 = (0 != data.readInt()) ? android.content.Intent.CREATOR.createFromParcel(data) : null;
                    this.launchIntent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_copyFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    VMOSEngineEventCallback _arg2 = VMOSEngineEventCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.copyFile(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_installPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    Result _result = this.installPackage(_arg0, _arg1);
                    reply.writeNoException();
                    if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_installApk: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _arg1 = data.readInt() != 0;
                    VMOSEngineEventCallback _arg2 = VMOSEngineEventCallback.Stub.asInterface(data.readStrongBinder());
                    Result _result = this.installApk(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_setEnvironment: {
                    data.enforceInterface(DESCRIPTOR);
                    Map<String, String> _arg0 = data.readHashMap(getClass().getClassLoader());
                    this.setEnvironment(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_runCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    boolean _arg2 = data.readInt() != 0;
                    VMOSEngineEventCallback _arg3 = VMOSEngineEventCallback.Stub.asInterface(data.readStrongBinder());
                    Result _result = this.runCommand(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_setOption: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    this.setOption(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_mountSystemApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.mountSystemApp(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVmPid: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVmPid();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isBootCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isBootCompleted();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_shutdown: {
                    data.enforceInterface(DESCRIPTOR);
                    this.shutdown();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPowerState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    this.setPowerState(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDisplaySize: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int[] _result = this.getDisplaySize(_arg0);
                    reply.writeNoException();
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_sendMotionEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    MotionEvent _arg2 = (0 != data.readInt()) ? android.view.MotionEvent.CREATOR.createFromParcel(data) : null;
                    float _arg3 = data.readFloat();
                    boolean _result = this.sendMotionEvent(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getRunningPackages: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    List<String> _result = this.getRunningPackages(_arg0);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_queryContentProvider: {
                    data.enforceInterface(DESCRIPTOR);
                    Uri _arg0 = (0 != data.readInt()) ? android.net.Uri.CREATOR.createFromParcel(data) : null;
                    String[] _arg1 = data.createStringArray();
                    String _arg2 = data.readString();
                    String[] _arg3 = data.createStringArray();
                    String _arg4 = data.readString();
                    String _result = this.queryContentProvider(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setPathMappings: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg0 = data.createStringArray();
                    String[] _arg1 = data.createStringArray();
                    this.setPathMappings(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getScreenSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] _result = this.getScreenSize();
                    reply.writeNoException();
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _result = this.queryProperty(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getCpuCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getCpuCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_launchApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String[] _arg2 = data.createStringArray();
                    String[] _arg3 = data.createStringArray();
                    String _result = this.launchApp(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_uninstallApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.uninstallApp(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    this.setProperty(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRunningProcesses: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ProcessInfo> _result = this.getRunningProcesses();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getVmStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVmStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_captureScreenLegacy: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap _result = this.captureScreenLegacy();
                    reply.writeNoException();
                    if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_setVmPriority: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.setVmPriority(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _result = this.getProperty(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_checkPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    boolean _result = this.checkPackage(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setCapability: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _arg1 = data.readInt() != 0;
                    this.setCapability(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_captureScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap _result = this.captureScreen();
                    reply.writeNoException();
                    if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_setAdbEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    this.setAdbEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getEngineState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getEngineState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getEngineVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getEngineVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setFlagEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    this.setFlagEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSensorData: {
                    data.enforceInterface(DESCRIPTOR);
                    double _arg0 = data.readDouble();
                    double _arg1 = data.readDouble();
                    double _arg2 = data.readDouble();
                    this.setSensorData(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addPathMappings: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg0 = data.createStringArray();
                    String[] _arg1 = data.createStringArray();
                    this.addPathMappings(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_mountPath: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.mountPath(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDisplayMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _arg1 = data.readInt() != 0;
                    int _arg2 = data.readInt();
                    this.setDisplayMode(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBlockedApps: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = data.createStringArrayList();
                    this.setBlockedApps(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_transferFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    VMOSEngineEventCallback _arg2 = VMOSEngineEventCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.transferFile(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isRunning();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getRamSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getRamSize();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setSimulationCells: {
                    data.enforceInterface(DESCRIPTOR);
                    List<SimulationCellInfo> _arg0 = data.createTypedArrayList(SimulationCellInfo.CREATOR);
                    this.setSimulationCells(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getProcessMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] _arg0 = data.createIntArray();
                    String _result = this.getProcessMemory(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isSandboxed: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isSandboxed();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAvailable();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_killApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.killApp(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.deleteFile(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_forceStopApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.forceStopApp(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    KeyEvent _arg0 = (0 != data.readInt()) ? android.view.KeyEvent.CREATOR.createFromParcel(data) : null;
                    this.sendKeyEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRunningTasks: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _result = this.getRunningTasks(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isVmRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _result = this.isVmRunning(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_applyPathMappings: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg0 = data.createStringArray();
                    String[] _arg1 = data.createStringArray();
                    int _arg2 = data.readInt();
                    this.applyPathMappings(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    float _arg1 = data.readFloat();
                    boolean _arg2 = data.readInt() != 0;
                    this.setVolume(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPermissionGranted: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    boolean _arg2 = data.readInt() != 0;
                    this.setPermissionGranted(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getProcesses: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ProcessInfo> _result = this.getProcesses();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getTimestamp: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getTimestamp();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_listPackages: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    int _arg1 = data.readInt();
                    List<String> _result = this.listPackages(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getDisplayInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] _result = this.getDisplayInfo();
                    reply.writeNoException();
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_sendSignal: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.sendSignal(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IVMOSEngine {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isConnected, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Result startVm(VmConfig config, VMOSEngineEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) { _data.writeInt(1); config.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_startVm, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? Result.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLocation(String packageName, Location location, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if (location != null) { _data.writeInt(1); location.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_setLocation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendIntent(Intent intent, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) { _data.writeInt(1); intent.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_sendIntent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setSurface(Surface surface, int width, int height, int layer, int layerStack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (surface != null) { _data.writeInt(1); surface.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(layer);
                    _data.writeInt(layerStack);
                    remote.transact(TRANSACTION_setSurface, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void launchIntent(Intent intent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) { _data.writeInt(1); intent.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    remote.transact(TRANSACTION_launchIntent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean copyFile(String src, String dest, VMOSEngineEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(src);
                    _data.writeString(dest);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_copyFile, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Result installPackage(String path, int installType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeInt(installType);
                    remote.transact(TRANSACTION_installPackage, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? Result.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Result installApk(String apk, boolean grantAnyPermission, VMOSEngineEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apk);
                    _data.writeInt(grantAnyPermission ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_installApk, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? Result.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEnvironment(Map<String, String> environment) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(environment);
                    remote.transact(TRANSACTION_setEnvironment, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Result runCommand(String command, int options, boolean asUser, VMOSEngineEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    _data.writeInt(options);
                    _data.writeInt(asUser ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_runCommand, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? Result.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setOption(String key, String value, int type, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    _data.writeInt(type);
                    _data.writeInt(flags);
                    remote.transact(TRANSACTION_setOption, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void mountSystemApp(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    remote.transact(TRANSACTION_mountSystemApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVmPid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVmPid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isBootCompleted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isBootCompleted, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_shutdown, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPowerState(boolean hibernate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(hibernate ? 1 : 0);
                    remote.transact(TRANSACTION_setPowerState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getDisplaySize(int displayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(displayId);
                    remote.transact(TRANSACTION_getDisplaySize, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean sendMotionEvent(int deviceId, int source, MotionEvent event, float scale) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceId);
                    _data.writeInt(source);
                    if (event != null) { _data.writeInt(1); event.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeFloat(scale);
                    remote.transact(TRANSACTION_sendMotionEvent, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getRunningPackages(int displayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(displayId);
                    remote.transact(TRANSACTION_getRunningPackages, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String queryContentProvider(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (uri != null) { _data.writeInt(1); uri.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeStringArray(projection);
                    _data.writeString(selection);
                    _data.writeStringArray(selectionArgs);
                    _data.writeString(sortOrder);
                    remote.transact(TRANSACTION_queryContentProvider, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPathMappings(String[] fromPathList, String[] toPathList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(fromPathList);
                    _data.writeStringArray(toPathList);
                    remote.transact(TRANSACTION_setPathMappings, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getScreenSize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getScreenSize, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String queryProperty(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    remote.transact(TRANSACTION_queryProperty, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCpuCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCpuCount, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String launchApp(String pkg, String clazz, String[] permissions, String[] roots) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    _data.writeString(clazz);
                    _data.writeStringArray(permissions);
                    _data.writeStringArray(roots);
                    remote.transact(TRANSACTION_launchApp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uninstallApp(String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    remote.transact(TRANSACTION_uninstallApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setProperty(int type, String name, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(name);
                    _data.writeInt(value);
                    remote.transact(TRANSACTION_setProperty, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<ProcessInfo> getRunningProcesses() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getRunningProcesses, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(ProcessInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVmStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVmStatus, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bitmap captureScreenLegacy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_captureScreenLegacy, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? android.graphics.Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setVmPriority(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    remote.transact(TRANSACTION_setVmPriority, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getProperty(String name, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(flags);
                    remote.transact(TRANSACTION_getProperty, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkPackage(String pkg, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    _data.writeInt(flags);
                    remote.transact(TRANSACTION_checkPackage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCapability(int capName, boolean allowed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(capName);
                    _data.writeInt(allowed ? 1 : 0);
                    remote.transact(TRANSACTION_setCapability, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bitmap captureScreen() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_captureScreen, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? android.graphics.Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAdbEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    remote.transact(TRANSACTION_setAdbEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getEngineState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getEngineState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getEngineVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getEngineVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFlagEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    remote.transact(TRANSACTION_setFlagEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSensorData(double x, double y, double z) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeDouble(x);
                    _data.writeDouble(y);
                    _data.writeDouble(z);
                    remote.transact(TRANSACTION_setSensorData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addPathMappings(String[] fromPathList, String[] toPathList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(fromPathList);
                    _data.writeStringArray(toPathList);
                    remote.transact(TRANSACTION_addPathMappings, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void mountPath(String path, int volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeInt(volume);
                    remote.transact(TRANSACTION_mountPath, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDisplayMode(int width, boolean enabled, int rotated) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(width);
                    _data.writeInt(enabled ? 1 : 0);
                    _data.writeInt(rotated);
                    remote.transact(TRANSACTION_setDisplayMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBlockedApps(List<String> packages) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(packages);
                    remote.transact(TRANSACTION_setBlockedApps, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean transferFile(String src, String dest, VMOSEngineEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(src);
                    _data.writeString(dest);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_transferFile, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isRunning, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getRamSize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getRamSize, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSimulationCells(List<SimulationCellInfo> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(list);
                    remote.transact(TRANSACTION_setSimulationCells, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getProcessMemory(int[] pids) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(pids);
                    remote.transact(TRANSACTION_getProcessMemory, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSandboxed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isSandboxed, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAvailable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isAvailable, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void killApp(String pkg, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    _data.writeInt(flags);
                    remote.transact(TRANSACTION_killApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteFile(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    remote.transact(TRANSACTION_deleteFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void forceStopApp(String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    remote.transact(TRANSACTION_forceStopApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendKeyEvent(KeyEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) { _data.writeInt(1); event.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    remote.transact(TRANSACTION_sendKeyEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getRunningTasks(int displayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(displayId);
                    remote.transact(TRANSACTION_getRunningTasks, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isVmRunning(int displayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(displayId);
                    remote.transact(TRANSACTION_isVmRunning, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void applyPathMappings(String[] fromPathList, String[] toPathList, int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(fromPathList);
                    _data.writeStringArray(toPathList);
                    _data.writeInt(pid);
                    remote.transact(TRANSACTION_applyPathMappings, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setVolume(int oldVolume, float newVolume, boolean smooth) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(oldVolume);
                    _data.writeFloat(newVolume);
                    _data.writeInt(smooth ? 1 : 0);
                    remote.transact(TRANSACTION_setVolume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPermissionGranted(String packageName, String permissionName, boolean granted) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(permissionName);
                    _data.writeInt(granted ? 1 : 0);
                    remote.transact(TRANSACTION_setPermissionGranted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<ProcessInfo> getProcesses() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getProcesses, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(ProcessInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getTimestamp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTimestamp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> listPackages(boolean thirdPartyOnly, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(thirdPartyOnly ? 1 : 0);
                    _data.writeInt(flags);
                    remote.transact(TRANSACTION_listPackages, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getDisplayInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDisplayInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendSignal(int sig) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sig);
                    remote.transact(TRANSACTION_sendSignal, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
