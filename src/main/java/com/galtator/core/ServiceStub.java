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
        service.setLocation(card, location, updateId);
    }

    @Override
    public void sendIntent(Intent intent, int vaid) throws RemoteException {
        service.sendIntent(intent, vaid);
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
        service.launchIntent(intent);
    }

    @Override
    public boolean copyFile(String pkg, String er, VMOSEngineEventCallback callback) throws RemoteException {
        return service.copyFile(pkg, er, callback);
    }

    @Override
    public Result installPackage(String pkg, int vaid) throws RemoteException {
        return service.installFile(pkg, vaid);
    }

    /**
     * The flag is passed through exactly as received, despite its name.
     */
    @Override
    public Result installApk(String pkg, boolean unused, VMOSEngineEventCallback callback) throws RemoteException {
        return service.installApk(pkg, unused, callback);
    }

    @Override
    public void setEnvironment(Map<String, String> localVars) throws RemoteException {
        service.setEnvironment(localVars);
    }

    @Override
    public Result runCommand(String pkg, int crashType, boolean user, VMOSEngineEventCallback callback) throws RemoteException {
        return service.runCommand(pkg, crashType, user, callback);
    }

    @Override
    public void setOption(String key, String value, int vaid, int type) throws RemoteException {
        service.setOption(key, value, vaid, type);
    }

    @Override
    public void mountSystemApp(String pkg) throws RemoteException {
        service.mountSystemApp(pkg);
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
        service.setPowerState(state);
    }

    @Override
    public int[] getDisplaySize(int businessType) throws RemoteException {
        return service.getDisplaySize(businessType);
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
        return service.getRunningPackages(vaid);
    }

    @Override
    public String queryContentProvider(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws RemoteException {
        return service.queryContentProvider(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Both arrays are handed over as given. This stub does not check that their lengths match or
     * that they are non-null.
     */
    @Override
    public void setPathMappings(String[] key, String[] value) throws RemoteException {
        service.setPathMappings(key, value);
    }

    @Override
    public int[] getScreenSize() throws RemoteException {
        return service.getScreenSize();
    }

    @Override
    public void pause() throws RemoteException {
        service.pause();
    }

    @Override
    public String queryProperty(String key) throws RemoteException {
        return service.queryProperty(key);
    }

    @Override
    public int getCpuCount() throws RemoteException {
        return service.getCpuCount();
    }

    @Override
    public String launchApp(String pkgName, String activityName, String[] key, String[] value) throws RemoteException {
        return service.launchApp(pkgName, activityName, key, value);
    }

    @Override
    public void uninstallApp(String pkgName) throws RemoteException {
        service.uninstallApp(pkgName);
    }

    @Override
    public void setProperty(int vaid, String pkg, int type) throws RemoteException {
        service.setProperty(vaid, pkg, type);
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
        service.setVmPriority(vaid);
    }

    /**
     * The first argument is forwarded as received, despite its name.
     */
    @Override
    public String getProperty(String unused, int vaid) throws RemoteException {
        return service.getProperty(unused, vaid);
    }

    @Override
    public boolean checkPackage(String pkg, int vaid) throws RemoteException {
        return service.isPackageInstalled(pkg, vaid);
    }

    @Override
    public void setCapability(int vaid, boolean mute) throws RemoteException {
        service.setCapability(vaid, mute);
    }

    @Override
    public Bitmap captureScreen() throws RemoteException {
        return service.captureScreen();
    }

    @Override
    public void setAdbEnabled(boolean inputEnable) throws RemoteException {
        service.setAdbEnabled(inputEnable);
    }

    @Override
    public int getEngineState() throws RemoteException {
        return service.getEngineState();
    }

    @Override
    public String getEngineVersion() throws RemoteException {
        return service.getEngineVersion();
    }

    @Override
    public void setFlagEnabled(boolean allowed) throws RemoteException {
        service.setFlagEnabled(allowed);
    }

    @Override
    public void setSensorData(double cx, double cy, double dt) throws RemoteException {
        service.setSensorData(cx, cy, dt);
    }

    /**
     * Like setPathMappings, the arrays go to the service unchecked.
     */
    @Override
    public void addPathMappings(String[] keys, String[] values) throws RemoteException {
        service.addPathMappings(keys, values);
    }

    @Override
    public void mountPath(String name, int iconres) throws RemoteException {
        service.mountPath(name, iconres);
    }

    @Override
    public void setDisplayMode(int vaid, boolean state, int keycode) throws RemoteException {
        service.setDisplayMode(vaid, state, keycode);
    }

    @Override
    public void setBlockedApps(List<String> list) throws RemoteException {
        service.setBlockedApps(list);
    }

    @Override
    public boolean transferFile(String pkg, String uri, VMOSEngineEventCallback callback) throws RemoteException {
        return service.transferFile(pkg, uri, callback);
    }

    @Override
    public boolean isRunning() throws RemoteException {
        return service.isRunning();
    }

    @Override
    public int getRamSize() throws RemoteException {
        return service.getRamSize();
    }

    @Override
    public void setSimulationCells(List<SimulationCellInfo> list) throws RemoteException {
        service.setSimulationCellInfos(list);
    }

    @Override
    public String getProcessMemory(int[] cpuIndex) throws RemoteException {
        return service.getProcessMemory(cpuIndex);
    }

    @Override
    public boolean isSandboxed() throws RemoteException {
        return service.isSandboxed();
    }

    @Override
    public void killApp(String key, int times) throws RemoteException {
        service.killApp(key, times);
    }

    @Override
    public boolean isAvailable() throws RemoteException {
        return service.isAvailable();
    }

    @Override
    public void forceStopApp(String pkg) throws RemoteException {
        service.forceStopApp(pkg);
    }

    @Override
    public void deleteFile(String key) throws RemoteException {
        service.deleteFile(key);
    }

    @Override
    public void sendKeyEvent(KeyEvent event) throws RemoteException {
        service.sendKeyEvent(event);
    }

    @Override
    public String getRunningTasks(int vaid) throws RemoteException {
        return service.getRunningTasks(vaid);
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
        service.applyPathMappings(key, iconres, resId);
    }

    @Override
    public void setVolume(int vaid, float volume, boolean isLeft) throws RemoteException {
        service.setVolume(vaid, volume, isLeft);
    }

    @Override
    public void setPermissionGranted(String pkg, String uri, boolean defaultEnable) throws RemoteException {
        service.setPermissionGranted(pkg, uri, defaultEnable);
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
        return service.getDisplayInfo();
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
