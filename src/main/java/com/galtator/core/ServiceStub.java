/*
 * Serves the IVMOSEngine binder interface by forwarding each incoming call to the one VmService
 * given at construction. Apart from isConnected, which answers true itself, every method passes
 * its arguments along (setSurface adds a fixed true) and returns the service's result untouched,
 * with no checks, conversion or exception handling here. Several interface names differ from the
 * service names they map to, such as checkPackage to isPackageInstalled. Binder calls arrive on
 * binder threads, so the service can receive calls concurrently.
 */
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

public class ServiceStub extends IVMOSEngine.Stub {
    /**
     * Fixed at construction; every forwarded call goes to this same instance.
     */
    public final VmService service;

    public ServiceStub(@NonNull VmService service) {
        this.service = service;
    }

    /**
     * Answers without consulting the service, so a reply shows only that the binder link works,
     * not that a VM is running.
     */
    @Override
    public boolean isConnected() throws RemoteException {
        return true;
    }

    /**
     * The callback object is handed to the service as received; whether events are delivered is
     * decided there.
     */
    @Override
    public Result startVm(VmConfig config, VMOSEngineEventCallback callback) throws RemoteException {
        return service.startVm(config, callback);
    }

    @Override
    public void setLocation(String packageName, Location location, int userId) throws RemoteException {
        service.setLocation(packageName, location, userId);
    }

    @Override
    public void sendIntent(Intent intent, int userId) throws RemoteException {
        service.sendIntent(intent, userId);
    }

    /**
     * Maps to attachSurface with a constant true appended after layerStack; the other five values
     * keep their order.
     */
    @Override
    public boolean setSurface(Surface surface, int width, int height, int layer, int layerStack) throws RemoteException {
        return service.attachSurface(surface, width, height, layer, layerStack, true);
    }

    @Override
    public void launchIntent(Intent intent) throws RemoteException {
        service.launchIntent(intent);
    }

    @Override
    public boolean copyFile(String src, String dest, VMOSEngineEventCallback callback) throws RemoteException {
        return service.copyFile(src, dest, callback);
    }

    /**
     * Maps to installFile; installType goes over as a plain int with no validation here.
     */
    @Override
    public Result installPackage(String path, int installType) throws RemoteException {
        return service.installFile(path, installType);
    }

    /**
     * The flag is passed through exactly as received.
     */
    @Override
    public Result installApk(String apk, boolean grantAnyPermission, VMOSEngineEventCallback callback) throws RemoteException {
        return service.installApk(apk, grantAnyPermission, callback);
    }

    @Override
    public void setEnvironment(Map<String, String> environment) throws RemoteException {
        service.setEnvironment(environment);
    }

    @Override
    public Result runCommand(String command, int options, boolean asUser, VMOSEngineEventCallback callback) throws RemoteException {
        return service.runCommand(command, options, asUser, callback);
    }

    @Override
    public void setOption(String key, String value, int type, int flags) throws RemoteException {
        service.setOption(key, value, type, flags);
    }

    @Override
    public void mountSystemApp(String path) throws RemoteException {
        service.mountSystemApp(path);
    }

    /**
     * The interface name getVmPid maps to the service's getProcessId.
     */
    @Override
    public int getVmPid() throws RemoteException {
        return service.getProcessId();
    }

    /**
     * Boot completion here is whatever service.isReady() reports.
     */
    @Override
    public boolean isBootCompleted() throws RemoteException {
        return service.isReady();
    }

    @Override
    public void shutdown() throws RemoteException {
        service.shutdown();
    }

    @Override
    public void setPowerState(boolean hibernate) throws RemoteException {
        service.setPowerState(hibernate);
    }

    /**
     * The int array is returned as the service built it; its length and layout are set by
     * VmService, as for getScreenSize and getDisplayInfo.
     */
    @Override
    public int[] getDisplaySize(int displayId) throws RemoteException {
        return service.getDisplaySize(displayId);
    }

    /**
     * scale is a float here. The value is forwarded without any conversion or range check.
     */
    @Override
    public boolean sendMotionEvent(int deviceId, int source, MotionEvent event, float scale) throws RemoteException {
        return service.injectMotionEvent(deviceId, source, event, scale);
    }

    @Override
    public List<String> getRunningPackages(int displayId) throws RemoteException {
        return service.getRunningPackages(displayId);
    }

    @Override
    public String queryContentProvider(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws RemoteException {
        return service.queryContentProvider(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * The two arrays go over in the given order, from-paths first and to-paths second.
     */
    @Override
    public void setPathMappings(String[] fromPathList, String[] toPathList) throws RemoteException {
        service.setPathMappings(fromPathList, toPathList);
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
    public String launchApp(String pkg, String clazz, String[] permissions, String[] roots) throws RemoteException {
        return service.launchApp(pkg, clazz, permissions, roots);
    }

    @Override
    public void uninstallApp(String pkg) throws RemoteException {
        service.uninstallApp(pkg);
    }

    /**
     * Unlike queryProperty and getProperty, which return Strings, this takes an int value; type,
     * name and value reach the service in that order.
     */
    @Override
    public void setProperty(int type, String name, int value) throws RemoteException {
        service.setProperty(type, name, value);
    }

    @Override
    public List<ProcessInfo> getRunningProcesses() throws RemoteException {
        return service.getRunningProcesses();
    }

    /**
     * Maps to getStatus; the int code comes back unchanged.
     */
    @Override
    public int getVmStatus() throws RemoteException {
        return service.getStatus();
    }

    /**
     * The legacy capture maps to getScreenshot, while captureScreen maps to a separate service
     * method.
     */
    @Override
    public Bitmap captureScreenLegacy() throws RemoteException {
        return service.getScreenshot();
    }

    @Override
    public void setVmPriority(int pid) throws RemoteException {
        service.setVmPriority(pid);
    }

    /**
     * The first argument is forwarded as received.
     */
    @Override
    public String getProperty(String name, int flags) throws RemoteException {
        return service.getProperty(name, flags);
    }

    /**
     * Maps to isPackageInstalled with the same flags.
     */
    @Override
    public boolean checkPackage(String pkg, int flags) throws RemoteException {
        return service.isPackageInstalled(pkg, flags);
    }

    @Override
    public void setCapability(int capName, boolean allowed) throws RemoteException {
        service.setCapability(capName, allowed);
    }

    @Override
    public Bitmap captureScreen() throws RemoteException {
        return service.captureScreen();
    }

    @Override
    public void setAdbEnabled(boolean enabled) throws RemoteException {
        service.setAdbEnabled(enabled);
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
    public void setFlagEnabled(boolean enabled) throws RemoteException {
        service.setFlagEnabled(enabled);
    }

    @Override
    public void setSensorData(double x, double y, double z) throws RemoteException {
        service.setSensorData(x, y, z);
    }

    /**
     * Like setPathMappings, the arrays go to the service unchecked.
     */
    @Override
    public void addPathMappings(String[] fromPathList, String[] toPathList) throws RemoteException {
        service.addPathMappings(fromPathList, toPathList);
    }

    @Override
    public void mountPath(String path, int volume) throws RemoteException {
        service.mountPath(path, volume);
    }

    @Override
    public void setDisplayMode(int width, boolean enabled, int rotated) throws RemoteException {
        service.setDisplayMode(width, enabled, rotated);
    }

    @Override
    public void setBlockedApps(List<String> packages) throws RemoteException {
        service.setBlockedApps(packages);
    }

    /**
     * Same signature as copyFile, yet backed by a different service method, transferFile.
     */
    @Override
    public boolean transferFile(String src, String dest, VMOSEngineEventCallback callback) throws RemoteException {
        return service.transferFile(src, dest, callback);
    }

    @Override
    public boolean isRunning() throws RemoteException {
        return service.isRunning();
    }

    @Override
    public int getRamSize() throws RemoteException {
        return service.getRamSize();
    }

    /**
     * Maps to setSimulationCellInfos; the list is passed along as received.
     */
    @Override
    public void setSimulationCells(List<SimulationCellInfo> list) throws RemoteException {
        service.setSimulationCellInfos(list);
    }

    @Override
    public String getProcessMemory(int[] pids) throws RemoteException {
        return service.getProcessMemory(pids);
    }

    @Override
    public boolean isSandboxed() throws RemoteException {
        return service.isSandboxed();
    }

    /**
     * killApp carries flags to its service call; forceStopApp below has none.
     */
    @Override
    public void killApp(String pkg, int flags) throws RemoteException {
        service.killApp(pkg, flags);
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
    public void deleteFile(String path) throws RemoteException {
        service.deleteFile(path);
    }

    @Override
    public void sendKeyEvent(KeyEvent event) throws RemoteException {
        service.sendKeyEvent(event);
    }

    @Override
    public String getRunningTasks(int displayId) throws RemoteException {
        return service.getRunningTasks(displayId);
    }

    /**
     * Unlike isRunning, this check takes a displayId and maps to isVmRunning.
     */
    @Override
    public boolean isVmRunning(int displayId) throws RemoteException {
        return service.isVmRunning(displayId);
    }

    /**
     * Takes the same pair of arrays as setPathMappings plus a pid, all forwarded in order.
     */
    @Override
    public void applyPathMappings(String[] fromPathList, String[] toPathList, int pid) throws RemoteException {
        service.applyPathMappings(fromPathList, toPathList, pid);
    }

    /**
     * oldVolume is an int and newVolume a float; both reach setVolume in that order with smooth
     * last.
     */
    @Override
    public void setVolume(int oldVolume, float newVolume, boolean smooth) throws RemoteException {
        service.setVolume(oldVolume, newVolume, smooth);
    }

    @Override
    public void setPermissionGranted(String packageName, String permissionName, boolean granted) throws RemoteException {
        service.setPermissionGranted(packageName, permissionName, granted);
    }

    @Override
    public List<ProcessInfo> getProcesses() throws RemoteException {
        return service.getProcesses();
    }

    @Override
    public long getTimestamp() throws RemoteException {
        return service.getTimestamp();
    }

    /**
     * thirdPartyOnly and flags are forwarded unchanged; no filtering happens in this stub.
     */
    @Override
    public List<String> listPackages(boolean thirdPartyOnly, int flags) throws RemoteException {
        return service.listPackages(thirdPartyOnly, flags);
    }

    @Override
    public int[] getDisplayInfo() throws RemoteException {
        return service.getDisplayInfo();
    }

    /**
     * The signal number is passed as received; nothing here limits which values are sent.
     */
    @Override
    public void sendSignal(int sig) throws RemoteException {
        service.sendSignal(sig);
    }

    /**
     * isConnected reads no state this call could change, so it keeps returning true afterwards.
     */
    @Override
    public void disconnect() throws RemoteException {
        service.disconnect();
    }
}
