package com.galtator.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.annotation.NonNull;
import com.galtator.model.ProcessInfo;
import com.galtator.model.Result;
import com.galtator.model.SimulationCellInfo;
import com.galtator.model.VmConfig;

import java.util.List;
import java.util.Map;

/**
 * Binder entry point for IVMOSEngine. Every call except isAlive is forwarded unchanged to the
 * wrapped VmService, so any RemoteException or runtime exception it throws passes back to the
 * remote caller.
 */
public class ServiceStub extends IVMOSEngine.Stub {
    /**
     * Set once in the constructor and never reassigned. Every forwarded call depends on it, so a
     * null service fails on the first call other than isAlive.
     */
    public final VmService service;

    public ServiceStub(@NonNull VmService service) {
        this.service = service;
    }

    /**
     * Answers without touching the service. A true result only shows that this binder object is
     * reachable, not that the VM or service is ready; isReady and isRunning report that.
     */
    @Override
    public boolean isConnected() throws RemoteException {
        return true;
    }

    @Override
    public Result startVm(VmConfig config, VMOSEngineEventCallback callback) throws RemoteException {
        return service.startVm(config, callback);
    }

    @Override
    public void setLocation(String card, Location location, int updateId) throws RemoteException {
        service.updateLocation(card, location, updateId);
    }

    @Override
    public void sendIntent(Intent intent, int vaid) throws RemoteException {
        service.startIntent(intent, vaid);
    }

    /**
     * The trailing true is fixed by this stub. Remote callers cannot choose the value that
     * VmService.attachSurface receives in its last parameter.
     */
    @Override
    public boolean setSurface(Surface surface, int inputDevId, int width, int height, int density) throws RemoteException {
        return service.attachSurface(surface, inputDevId, width, height, density, true);
    }

    @Override
    public void launchIntent(Intent intent) throws RemoteException {
        service.sendIntent(intent);
    }

    @Override
    public boolean copyFile(String pkg, String er, VMOSEngineEventCallback callback) throws RemoteException {
        return service.installPackage(pkg, er, callback);
    }

    @Override
    public Result installPackage(String pkg, int vaid) throws RemoteException {
        return service.startPackage(pkg, vaid);
    }

    /**
     * The flag is passed through exactly as received, despite its name.
     */
    @Override
    public Result installApk(String pkg, boolean unused, VMOSEngineEventCallback callback) throws RemoteException {
        return service.uninstallPackage(pkg, unused, callback);
    }

    @Override
    public void setEnvironment(Map<String, String> localVars) throws RemoteException {
        service.setVariables(localVars);
    }

    @Override
    public Result runCommand(String pkg, int crashType, boolean user, VMOSEngineEventCallback callback) throws RemoteException {
        return service.executePackage(pkg, crashType, user, callback);
    }

    @Override
    public void setOption(String key, String value, int vaid, int type) throws RemoteException {
        service.setConfigValue(key, value, vaid, type);
    }

    @Override
    public void mountSystemApp(String pkg) throws RemoteException {
        service.launchPackage(pkg);
    }

    @Override
    public int getVmPid() throws RemoteException {
        return service.getProcessId();
    }

    @Override
    public boolean isBootCompleted() throws RemoteException {
        return service.isReady();
    }

    @Override
    public void shutdown() throws RemoteException {
        service.shutdown();
    }

    @Override
    public void setPowerState(boolean state) throws RemoteException {
        service.setState(state);
    }

    @Override
    public int[] getDisplaySize(int businessType) throws RemoteException {
        return service.getBusinessIds(businessType);
    }

    /**
     * timeStamp is a float here. The value is forwarded without any conversion or range check.
     */
    @Override
    public boolean sendMotionEvent(int action, int keyCode, MotionEvent event, float timeStamp) throws RemoteException {
        return service.injectMotionEvent(action, keyCode, event, timeStamp);
    }

    @Override
    public List<String> getRunningPackages(int vaid) throws RemoteException {
        return service.getInstalledPackages(vaid);
    }

    @Override
    public String queryContentProvider(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws RemoteException {
        return service.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Both arrays are handed over as given. This stub does not check that their lengths match or
     * that they are non-null.
     */
    @Override
    public void setPathMappings(String[] key, String[] value) throws RemoteException {
        service.putKeyValues(key, value);
    }

    @Override
    public int[] getScreenSize() throws RemoteException {
        return service.getDisplaySize();
    }

    @Override
    public void pause() throws RemoteException {
        service.restart();
    }

    @Override
    public String queryProperty(String key) throws RemoteException {
        return service.getProperty(key);
    }

    @Override
    public int getCpuCount() throws RemoteException {
        return service.getVersion();
    }

    @Override
    public String launchApp(String pkgName, String activityName, String[] key, String[] value) throws RemoteException {
        return service.startActivityWithExtras(pkgName, activityName, key, value);
    }

    @Override
    public void uninstallApp(String pkgName) throws RemoteException {
        service.clearPackage(pkgName);
    }

    @Override
    public void setProperty(int vaid, String pkg, int type) throws RemoteException {
        service.setPackageType(vaid, pkg, type);
    }

    @Override
    public List<ProcessInfo> getRunningProcesses() throws RemoteException {
        return service.getRunningProcesses();
    }

    @Override
    public int getVmStatus() throws RemoteException {
        return service.getStatus();
    }

    @Override
    public Bitmap captureScreenLegacy() throws RemoteException {
        return service.getScreenshot();
    }

    @Override
    public void setVmPriority(int vaid) throws RemoteException {
        service.resetVm(vaid);
    }

    /**
     * The first argument is forwarded as received, despite its name.
     */
    @Override
    public String getProperty(String unused, int vaid) throws RemoteException {
        return service.getStringForVm(unused, vaid);
    }

    @Override
    public boolean checkPackage(String pkg, int vaid) throws RemoteException {
        return service.isPackageInstalled(pkg, vaid);
    }

    @Override
    public void setCapability(int vaid, boolean mute) throws RemoteException {
        service.setMute(vaid, mute);
    }

    @Override
    public Bitmap captureScreen() throws RemoteException {
        return service.captureScreen();
    }

    @Override
    public void setAdbEnabled(boolean inputEnable) throws RemoteException {
        service.setInputEnabled(inputEnable);
    }

    @Override
    public int getEngineState() throws RemoteException {
        return service.getState();
    }

    @Override
    public String getEngineVersion() throws RemoteException {
        return service.getDeviceName();
    }

    @Override
    public void setFlagEnabled(boolean allowed) throws RemoteException {
        service.setAllowed(allowed);
    }

    @Override
    public void setSensorData(double cx, double cy, double dt) throws RemoteException {
        service.setCoordinates(cx, cy, dt);
    }

    /**
     * Like putKeyValues, the arrays go to the service unchecked.
     */
    @Override
    public void addPathMappings(String[] keys, String[] values) throws RemoteException {
        service.setKeyValues(keys, values);
    }

    @Override
    public void mountPath(String name, int iconres) throws RemoteException {
        service.setIcon(name, iconres);
    }

    @Override
    public void setDisplayMode(int vaid, boolean state, int keycode) throws RemoteException {
        service.setKeyState(vaid, state, keycode);
    }

    @Override
    public void setBlockedApps(List<String> list) throws RemoteException {
        service.setPackageList(list);
    }

    @Override
    public boolean transferFile(String pkg, String uri, VMOSEngineEventCallback callback) throws RemoteException {
        return service.installFromUri(pkg, uri, callback);
    }

    @Override
    public boolean isRunning() throws RemoteException {
        return service.isRunning();
    }

    @Override
    public int getRamSize() throws RemoteException {
        return service.getMode();
    }

    @Override
    public void setSimulationCells(List<SimulationCellInfo> list) throws RemoteException {
        service.setSimulationCellInfos(list);
    }

    @Override
    public String getProcessMemory(int[] cpuIndex) throws RemoteException {
        return service.getCpuInfo(cpuIndex);
    }

    @Override
    public boolean isSandboxed() throws RemoteException {
        return service.isFeatureEnabled();
    }

    @Override
    public void killApp(String key, int times) throws RemoteException {
        service.repeatKey(key, times);
    }

    @Override
    public boolean isAvailable() throws RemoteException {
        return service.isAvailable();
    }

    @Override
    public void forceStopApp(String pkg) throws RemoteException {
        service.stopPackage(pkg);
    }

    @Override
    public void deleteFile(String key) throws RemoteException {
        service.applyKey(key);
    }

    @Override
    public void sendKeyEvent(KeyEvent event) throws RemoteException {
        service.injectKeyEvent(event);
    }

    @Override
    public String getRunningTasks(int vaid) throws RemoteException {
        return service.getVmInfo(vaid);
    }

    @Override
    public boolean isVmRunning(int vaid) throws RemoteException {
        return service.isVmRunning(vaid);
    }

    /**
     * The three arguments reach the service unchanged, including any length mismatch between the
     * two arrays.
     */
    @Override
    public void applyPathMappings(String[] key, String[] iconres, int resId) throws RemoteException {
        service.applyKeyValues(key, iconres, resId);
    }

    @Override
    public void setVolume(int vaid, float volume, boolean isLeft) throws RemoteException {
        service.setVolume(vaid, volume, isLeft);
    }

    @Override
    public void setPermissionGranted(String pkg, String uri, boolean defaultEnable) throws RemoteException {
        service.setPackageUri(pkg, uri, defaultEnable);
    }

    @Override
    public List<ProcessInfo> getProcesses() throws RemoteException {
        return service.getProcesses();
    }

    @Override
    public long getTimestamp() throws RemoteException {
        return service.getTimestamp();
    }

    @Override
    public List<String> listPackages(boolean includeSystem, int vaid) throws RemoteException {
        return service.listPackages(includeSystem, vaid);
    }

    @Override
    public int[] getDisplayInfo() throws RemoteException {
        return service.getVmIds();
    }

    @Override
    public void sendSignal(int sig) throws RemoteException {
        service.sendSignal(sig);
    }

    @Override
    public void disconnect() throws RemoteException {
        service.disconnect();
    }
}
