/*
 * Loads two native libraries when the class is first initialized and declares the native methods
 * bound from them. Its Java methods combine these natives. chmodTraverse applies chmod
 * recursively. forkAndExecvePolicy records boot time, sets the environment names, prepares the
 * system directories through one of two native paths and then calls the matching private fork
 * native. initSysDir and the boolean setenvnames overload choose the arguments for the natives
 * they call.
 */
package com.galtator.core.utils;

import android.location.GpsSatellite;

import com.galtator.core.BootTimeRecorder;
import com.galtator.env.EnvPaths;

import java.io.File;
import java.util.List;

public class NativeUtil {

    static {
        // Loaded in this order during class initialization. If either load fails, an
        // UnsatisfiedLinkError is thrown, and the class and every method in it become unusable.
        System.loadLibrary("native-lib");
        System.loadLibrary("vmtools");
    }

    /**
     * Applies chmod to a path before its children, in depth-first order. A path that does not
     * exist is skipped. A directory whose listFiles returns null keeps the new mode but its
     * children are not visited. isDirectory follows symbolic links, so linked directories are
     * entered. Every chmod result is ignored.
     */
    public static void chmodTraverse(String fileName, int mode) {
        File file = new File(fileName);
        if (file.exists()) {
            chmod(file.getAbsolutePath(), mode);
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File listFile : listFiles) {
                        chmodTraverse(listFile.getAbsolutePath(), mode);
                    }
                }
            }
        }
    }

    public static void forceFlushFramebuffer() {
        // Delegates to VMTools with no arguments and no result.
        VMTools.vmtools_reflushFramebuffer();
    }

    /**
     * Calls run in this order: boot time record, environment names, system directory setup, then
     * the fork native. Both branches pass the same linked and source directories for guestId.
     * vmkrn is unboxed, so null throws a NullPointerException. Returns the fork native's result
     * unchanged.
     */
    public static int forkAndExecvePolicy(Boolean vmkrn, int guestId, String tangboxName, boolean isBootLogo) {
        BootTimeRecorder.recordBootTime("boot_time_vm_start", guestId);
        NativeUtil.setenvnames(isBootLogo);
        if (vmkrn) {
            VMKrnTools.initKrnSysDir(EnvPaths.getLinkedSystemDir(guestId).getAbsolutePath(), EnvPaths.getSourceSystemDir(guestId).getAbsolutePath());
            return forkAndExecveKrn(tangboxName);
        } else {
            NativeUtil.initSysDir(EnvPaths.getLinkedSystemDir(guestId).getAbsolutePath(), EnvPaths.getSourceSystemDir(guestId).getAbsolutePath());
            return forkAndExecve(tangboxName);
        }
    }

    public static void initSysDir(String tangboxLinkedPath, String sourceVmosPath) {
        // Both natives get the same arguments in this order, and their results are ignored.
        setsdr1(tangboxLinkedPath, sourceVmosPath);
        setsdr2(tangboxLinkedPath, sourceVmosPath);
    }

    public static void setenvnames(boolean isBootLogo) {
        // Chooses one of two fixed name pairs for the two-string native overload, whose result is
        // ignored.
        if (isBootLogo) {
            NativeUtil.setenvnames("ANDROID_BOOTLOGO", "LOOP_MOUNTPOINT");
        } else {
            NativeUtil.setenvnames("TANGBOX", "VMOS_ROOT_DIR");
        }
    }

    public static native int isProcessAlive(int pid);

    public static native int waitpid(int pid);

    /**
     * Overload of waitpid that also passes a flag argument.
     */
    public static native int waitpid(int pid, int flag);

    public static native int killuid(int uid);

    public static native void killPid(int pid);

    public static native int getBdVer();

    public static native void killSelf();

    public static native void killRom();

    public static native int zygote_mgr();

    public static native int startzygote(boolean b);

    public static native int startzygote_32_64(boolean b);

    public static native int startzygote71_32(boolean b);

    public static native int startzygote_d(int zyd);

    public static native int startzygote_d_64_32(int zyd, String sh, String fileName, int running_64);

    public static native int startzygote_d_71_32(int zyd, String sh, String fileName, int running_64);

    /**
     * Returns a long. The nativeProcessGet* methods below each take a long argument.
     */
    public static native long waitForCreateProcess();

    /**
     * Returns a long. The nativeAppProcessGet* methods below each take a long argument.
     */
    public static native long waitForCreateAppProcess();

    public static native void notifyProcessCreated(int pid);

    public static native void notifyAppProcessCreated(int pid);

    public static native int[] nativeProcessGetFd(long nativeProcess);

    public static native int nativeProcessGetUid(long nativeProcess);

    public static native int nativeProcessGetGid(long nativeProcess);

    public static native int[] nativeProcessGetGroups(long nativeProcess);

    public static native String[] nativeProcessGetArgv(long nativeProcess);

    public static native String[] nativeProcessGetEnv(long nativeProcess);

    public static native String[] nativeProcessGetSocketName(long nativeProcess);

    public static native int[] nativeProcessGetSocketType(long nativeProcess);

    public static native int nativeAppProcessGetUid(long nativeAppProcess);

    public static native int nativeAppProcessGetGid(long nativeAppProcess);

    public static native int[] nativeAppProcessGetGroups(long nativeAppProcess);

    public static native String[] nativeAppProcessGetArgs(long nativeAppProcess);

    public static native boolean nativeAppProcessGetIs64bit(long nativeAppProcess);

    public static native boolean nativeAppProcessGetIsSystemServer(long nativeAppProcess);

    public static native String nativeAppProcessGetDataDir(long nativeAppProcess);

    public static native String nativeAppProcessGetInstructionSet(long nativeAppProcess);

    public static native int nativeAppProcessGetDebugFlags(long nativeAppProcess);

    // capabilities
    public static native long nativeAppProcessGetEffectiveCapatibilities(long nativeAppProcess);

    public static native long nativeAppProcessGetPermittedCapabilities(long nativeAppProcess);

    /**
     * Overload that takes arguments as a single string. The next overload takes separate arrays
     * for argv, environment, sockets and descriptors, plus uid, gid and group ids.
     */
    public static native void startNativeProcess(String exePath, String niceName, String args);

    public static native void startNativeProcess(String exePath,
                                                 String niceName,
                                                 String[] argv, String[] envp,
                                                 String[] line,
                                                 int[] socketGroups,
                                                 int[] fds,
                                                 int uid, int gid, int[] gids);

    public static native int nativeRunConmand(String command);

    /**
     * Takes an array of LocationManagerUtil.SvInfos from this package.
     */
    public static native void GnsSVInfoList(LocationManagerUtil.SvInfos[] infos);

    public static native void GpsChanged(int pullLatitude, int pullLongitude, double dLatitude2, double dlongitude2, double masl, float cmS, float direction, float hacc, long longitude);

    public static native void WIFIChanged(String WiFiInfo);

    public static native void GpsSVInfoList(List<GpsSatellite> gpsSatellites, int satellites);

    public static native void CameraPreview(String cameraId, byte[] data);

    public static native void CameraPicture(String cameraId, byte[] data);

    public static native void CameraOnStop(String cameraId);

    public static native void initGSMData(int number, String code1, String code2, String code3, String s, String s1, String iso, String sim1, String sim2);

    public static native int forkNullLoop();

    public static native int fixLink(String from);

    public static native int fixLink9(String from);

    /**
     * chmodTraverse calls this for every visited path and ignores the int result.
     */
    public static native int chmod(String path, int mode);

    public static native int symlink(String from, String to);

    public static native int checkEnvBeforeRunVM(String name, String path);

    public static native int checkEnvBeforeRunVMKrn(String name, String path);

    /**
     * Private, together with forkAndExecve, so within this class only forkAndExecvePolicy reaches
     * the two fork natives, after its setup steps.
     */
    private static native int forkAndExecveKrn(String name);

    private static native int forkAndExecve(String name);

    public static native void enableHalDrivers(String save);

    public static native void setHalVersion(int version);

    /**
     * The boolean setenvnames overload above chooses which pair of strings is passed here.
     */
    public static native int setenvnames(String TANGBOX, String VMOS_ROOT_DIR);

    /**
     * initSysDir calls setsdr1 and then setsdr2, always with the same pair of paths.
     */
    public static native int setsdr1(String linkedPath, String vms);

    public static native int setsdr2(String linkedPath, String vms);

    public static native void start_ashmem_server(String path);

    public static native byte[] getCrashDump(String name);

    public static native void getLogcatDump(String path);

    public static native int startzygote_d(int zyd, String sh, String fileName);

    public static native void findAndDeleteIllegalFile(String path);

    /**
     * Takes flags, ids, capability masks as longs, and string arrays in this fixed order.
     */
    public static native void setAppParameters(boolean isTop,int uid,int gid,int[] gids,int runtimeFlags,
                                               long permittedCapabilities,long effectiveCapabilities,
                                               boolean getInclude,String seInfo,String niceName,String[] appZygote);

    /**
     * Both zygote info methods return a long and take no arguments.
     */
    public static native long getZygote64ProcessInfo();
    public static native long getZygote32ProcessInfo();

    public static native int start_pipe(String pipename, String processName);
    public static native void rpllk(String path0, String path1);
    public static native String getgrallockeys(String p0,String p1,String p2,String p3);
    public static native int unlink(String path);
    public static native void kill(int kill, int proc);
    public static native int check_gralloc_version();
    public static native int deRootfs(String path);
}
