/*
 * Installs and uninstalls packages on the device through several routes and reports each outcome
 * to one InstallCallback. init must run first: it creates the one-thread executor that runs queued
 * installs and uninstalls strictly one after another. Queued installs are tracked by file path in
 * runningTasks until they finish, so getPendingInstallList can report them. A queued install ends
 * in runInstallArgv, which runs pm and turns its output into 1 or -1. A queued uninstall goes
 * through PackageInstaller and blocks until a broadcast result sets a ResultWaiter. The su, sh -c,
 * session, observer and reflective deletePackage routes are separate public entry points that the
 * queue does not use.
 */
package com.galtator.exsocket.sample.rom;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;

import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.utils.ActivityLauncher;
import com.galtator.exsocket.utils.Logger;
import com.galtator.exsocket.utils.PackageUtils;
import com.galtator.exsocket.utils.u2cb.ResultWaiter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * 安装APK文件 辅助类
 */
public class ApkInstaller {
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static ApkInstaller instance;
    public PackageManager packageManager;
    /**
     * Hidden PackageManager.deletePackage found in init; it stays null when the lookup fails.
     */
    public Method deletePackageMethod;
    public Context context;
    public PackageDeleteObserver deleteObserver;
    /**
     * Performs the session and URI installs started by installApkFile.
     */
    public InstallGate helper = new InstallGate();

    //安装文件时记录路径
    public ArrayMap<String, String> pendingPackages = new ArrayMap<>();
    /**
     * Created in init; executeInstall and executeUninstall fail with NullPointerException if init
     * has not run.
     */
    public ThreadPoolExecutor executor;
    /**
     * Queued or running InstallRunner tasks, keyed by APK path; an entry is removed only after its
     * install has finished.
     */
    public ConcurrentHashMap<String, InstallRunner> runningTasks = new ConcurrentHashMap<>();
    /**
     * May be null; every call site checks it before use.
     */
    public InstallCallback callback;

    /**
     * The string argument holds the APK path for install events and the package name for uninstall
     * events. The codes depend on the route: 1 or -1 from runInstallArgv and uninstall, mapped
     * session statuses, or raw observer return codes.
     */
    public interface InstallCallback {
        void onInstallStart(String packageListJson);

        void onInstallFinished(int errorCode, String collectJson);

        void onUninstallStart(String packageListJson);

        void onUninstallFinished(int errorCode, String collectJson);
    }

    public static ApkInstaller getInstance() {
        if (instance == null)
            instance = new ApkInstaller();
        return instance;
    }

    /**
     * Empty observer passed to the reflective deletePackage, so invokeDeletePackage never reports
     * an outcome.
     */
    public class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        @Override
        public void packageDeleted(String packageName, int returnCode) throws RemoteException {
        }
    }

    public void init(Context context) {
        int coreNums = Runtime.getRuntime().availableProcessors();
        // One core thread, at most one thread and an unbounded queue, so tasks run in submission
        // order, never in parallel.
        executor = new ThreadPoolExecutor(1,1,0,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        this.context = context;
        packageManager = context.getPackageManager();
        deleteObserver = new PackageDeleteObserver();
        Class<?> cls[] = new Class[]{String.class, IPackageDeleteObserver.class, int.class};
        try {
            // If the method is missing, the exception is only printed and deletePackageMethod
            // stays null, so invokeDeletePackage would then throw NullPointerException.
            deletePackageMethod = packageManager.getClass().getMethod("deletePackage", cls);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(InstallCallback callback) {
        this.callback = callback;
    }

    /**
     * Install result for the observer route. The path recorded under the package name is taken out
     * of pendingPackages and reported with the raw returnCode. The path is null when no entry
     * exists.
     */
    public class PackageInstallObserver extends IPackageInstallObserver.Stub {
        @Override
        public void packageInstalled(String packageName, int returnCode)
                throws RemoteException {
            //根据包名获取对应文件路径
            String filePath = findAndRemovePending(packageName);
            if (filePath == null && ExConfig.DEBUG) {
                Logger.debug("exvmosR","may be lost by a mistake");
            }
            if (callback != null)
                callback.onInstallFinished(returnCode, filePath);
            if (ExConfig.DEBUG) Logger.debug("exvmosR",
                    "packageInstalled " + filePath + " returnCode " + returnCode);
        }
    }

    /**
     * Runs pm install -r inside a root shell by writing commands to su's stdin. The outcome is
     * only logged, never returned.
     */
    public void installWithSu(String packageName) {
        boolean success = true;
        DataOutputStream os = null;
        BufferedReader inputBuf = null;
        try {
            Process p = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(p.getOutputStream());
            // quoted so that the path reaches pm as a single shell argument
            String command = "pm install -r '" + String.valueOf(packageName).replace("'", "'\\''") + "'\n";
            // For example, the path a'b.apk is sent as 'a'\''b.apk', which the shell joins back
            // into one argument. Writing exit afterwards ends su's shell, so waitFor can return.
            os.write(command.getBytes(Charset.forName("utf-8")));
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            int ret = p.waitFor(); //阻塞等待返回结果
            String line = "";
            String output = "";
            // Only standard error is read, after the process has exited. Success means that text
            // contains no "Failure", and any exception counts as failure.
            inputBuf = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            while ((line = inputBuf.readLine()) != null) {
                if (ExConfig.DEBUG) Logger.debug("exvmosR","line " + line);
                output = output + line;
            }
            success = !output.contains("Failure");
        } catch (Exception e) {
            success = false;
            if (ExConfig.DEBUG) Logger.debug("exvmosR",e.getMessage());
        } finally {
            try {
                if (os != null)
                    os.close();
                if (inputBuf != null)
                    inputBuf.close();
            } catch (IOException e) {
                if (ExConfig.DEBUG) Logger.debug("exvmosR",e.getMessage());
            }
        }
        if (ExConfig.DEBUG)
            Logger.debug("exvmosR","result " + success);
    }

    /**
     * 注册安装事件 监听
     */
    public void registerPackageReceiver() {
        // Each call registers another receiver instance on the context stored by init.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        PackageAddedReceiver pkgAddedReceiver = new PackageAddedReceiver();
        context.registerReceiver(pkgAddedReceiver, filter);
    }

    public class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PackageManager packageManager = context.getPackageManager();
            // Only package additions are handled, and only by logging the name taken from the
            // package: data URI. Removal broadcasts match the filter but are ignored.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                Uri dataUri = intent.getData();
                if (dataUri == null) return;
                String packageName = dataUri.getSchemeSpecificPart();
                if (packageName == null) return;
                if (ExConfig.DEBUG) Logger.debug("exvmosR","InstallBroadcastReceiver packageName:"
                        + packageName);
            }
        }
    }

    /**
     * The task is put in runningTasks before it is queued, so getPendingInstallList also lists
     * installs still waiting. A second request for the same path replaces the map entry. When the
     * executor is shut down, the request is dropped and nothing is recorded.
     */
    public void executeInstall(String trasferedPath) {
        if (!executor.isShutdown()) {
            InstallRunner install = new InstallRunner(trasferedPath);
            runningTasks.put(trasferedPath,install);
            if (ExConfig.DEBUG) Logger.debug("exvmosR"," executeInstall put " + trasferedPath
                    + " mRunningTask " + runningTasks);
            executor.execute(install);
        }
    }

    /**
     * Uninstalls share the install executor, so they wait behind queued installs, and they are not
     * recorded in runningTasks.
     */
    public void executeUninstall(String packageName, int userId) {
        if (!executor.isShutdown()) {
            UninstallRunner task = new UninstallRunner(packageName,userId);
            executor.execute(task);
        }
    }

    /**
     * -r replaces an existing package and -d allows a lower version. The argv form passes the path
     * as one argument without shell quoting, and a null path becomes the text null.
     */
    public final int installWithPm(String transferedPath) {
        String[] argv = {"/system/bin/pm", "install", "-r", "-d", String.valueOf(transferedPath)};
        if (ExConfig.DEBUG) Logger.debug("exvmosR","cmd------------- " + Arrays.asList(argv));
        return runInstallArgv(argv);
    }

    /**
     * -i sets the installer to the literal text packageName and --user 0 targets user 0. Output is
     * only logged; a nonzero exit or empty output shows up as a printed IOException.
     */
    public final void installByPmCmd(String trasferedPath) {
        String command = "pm install -r -d -i packageName --user 0 '"
                + String.valueOf(trasferedPath).replace("'", "'\\''") + "'";
        if (ExConfig.DEBUG) Logger.debug("exvmosR","installByPmCmd " + command);
        String[] argv = {"/system/bin/sh", "-c", command};
        try {
            List<String> resultLines = runCommandLines(argv,Integer.MAX_VALUE);
            for (String result:resultLines) {
                if(ExConfig.DEBUG) Logger.debug("exvmosR","installByPmCmd line " + result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the command and collects its standard output as lowercased, trimmed lines. An
     * IOException is thrown for a nonzero exit, for no output, or for an interrupt during waitFor.
     */
    public List<String> runCommandLines(String[]command,int returnSize)throws IOException{
        List<String> result = new ArrayList<String>(20);
        InputStream errorInStream = null;
        InputStream inputStream = null;
        OutputStream outStream = null;
        Process process = null;
        BufferedReader stdErrBuffReader = null;
        try {
            process = execProcess(command);
            inputStream = process.getInputStream();
            outStream = process.getOutputStream();
            errorInStream = process.getErrorStream();
            stdErrBuffReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = stdErrBuffReader.readLine();
            // Reading stops after returnSize lines; for example, the line "  Success " is stored
            // as "success".
            while (line != null && result.size() < returnSize) {
                result.add(line.toLowerCase().trim());
                line = stdErrBuffReader.readLine();
            }
            process.waitFor();
            if (process.exitValue() != 0) {
                throw new IOException("Command line returned OS error code '" + process
                        .exitValue() + "' for command " + Arrays.asList(command));
            }
            if (result.size() == 0) {
                throw new IOException("Command line did not return any info for command "
                        + Arrays.asList(command));
            }
        } catch (InterruptedException ie) {
            throw new IOException("Command line threw an InterruptedException '" + ie.getMessage
                    () + "' for command " + Arrays.asList(command));
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outStream != null)
                    outStream.close();
                if (errorInStream != null)
                    errorInStream.close();
                if (stdErrBuffReader != null)
                    stdErrBuffReader.close();
            } catch (IOException e) {
                // Ignore close errors
            }
            // The process is destroyed after its streams are closed, on both success and failure.
            if (process != null)
                process.destroy();
        }
        return result;
    }

    public Process execProcess(String[] command)throws IOException{
        return Runtime.getRuntime().exec(command);
    }

    /**
     * Queued install of one APK path. It calls the start callback, runs installWithPm, then the
     * finish callback, then removes itself from runningTasks.
     */
    public class InstallRunner implements Runnable {
        //文件全路径
        public String mFilePath;

        public InstallRunner(String filePath) {
            this.mFilePath = filePath;
        }

        @Override
        public void run() {
            try {
                if (ExConfig.DEBUG) Logger.debug("exvmosR","InstallRunner " + mFilePath);
                if (callback != null)
                    callback.onInstallStart(mFilePath);
                int returnCode = installViaShell(ApkInstaller.this, mFilePath);
                if (callback != null)
                    callback.onInstallFinished(returnCode,mFilePath);
                // Removal happens only after both callbacks return, so an exception from either
                // leaves the path listed in runningTasks.
                getRunningTasks(ApkInstaller.this).remove(this.mFilePath);
                if (ExConfig.DEBUG) Logger.debug("exvmosR",this.mFilePath + " executeInstall remove "
                        + getRunningTasks(ApkInstaller.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a JSON array of paths for every tracked install, including the one running now. The
     * order follows map iteration, not submission.
     */
    public String getPendingInstallList() {
        JSONArray installRunnerNames = new JSONArray();
        Iterator iterator = runningTasks.values().iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            InstallRunner installRunner = (InstallRunner) obj;
            installRunnerNames.put(installRunner.mFilePath);
            if (ExConfig.DEBUG) Logger.debug("exvmosR","pendingInstallList fileParcel "
                    + installRunner.mFilePath);
        }
        if (ExConfig.DEBUG) Logger.debug("exvmosR","pendingInstallList "
                + installRunnerNames.toString());
        return installRunnerNames.toString();
    }

    /**
     * Queued uninstall. It reports the package name to the start and finish callbacks around the
     * blocking uninstallPackage call.
     */
    public class UninstallRunner implements Runnable {
        public String packageName;
        public int userId;

        public UninstallRunner(String packageName,int userId) {
            this.packageName = packageName;
            this.userId = userId;
        }

        @Override
        public void run() {
            try {
                if (callback != null)
                    callback.onUninstallStart(packageName);
                int returnCode = uninstallPackageOf(ApkInstaller.this,packageName,userId);
                if (callback != null) {
                    callback.onUninstallFinished(returnCode,packageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws IllegalArgumentException when the path does not exist.
     */
    public final void installApk( String filePath) throws IllegalArgumentException,
            IOException {
        final File file = new File(filePath);
        installApkFile(file);
    }

    /**
     * The result arrives asynchronously through the callback, not as a return value.
     */
    public final void installApkFile(File file)  throws IllegalArgumentException, IOException {
        if (!file.exists()) {
            throw new IllegalArgumentException();
        }
        // Above Android 7.1 (API 25) the APK is streamed into a PackageInstaller session. Older
        // releases use the URI route, whose result comes through PackageInstallObserver.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            helper.installBySession(context,
                    new FileInputStream(file), new StatusCallback() {
                        @Override
                        public void onStatus(Intent result) {
                            try {
                                int status
                                        = result.getIntExtra(PackageInstaller.EXTRA_STATUS,
                                        PackageInstaller.STATUS_FAILURE);
                                if (callback != null) {
                                // session status mapped to the install return codes
                                int newCode = 1;
                                // A missing EXTRA_STATUS counts as STATUS_FAILURE. SUCCESS is
                                // reported as 1, FAILURE as -1, and any other status passes
                                // through unchanged; for example, STATUS_FAILURE_ABORTED arrives
                                // as 3.
                                switch (status) {
                                    case PackageInstaller.STATUS_SUCCESS:
                                        newCode = 1;
                                        break;
                                    case PackageInstaller.STATUS_FAILURE:
                                        newCode = -1;
                                        break;
                                    default:
                                        newCode = status;
                                }
                                    callback.onInstallFinished(newCode,file.getAbsolutePath());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
        else {
            helper.installByUri(context,Uri.fromFile(file),
                    new PackageInstallObserver());
        }
    }

    /**
     * Splits on whitespace with no quoting support. For example, "pm install -r /a b.apk" becomes
     * five arguments.
     */
    public final int runInstallCommand(String cmd) {
        StringTokenizer tokenizer = new StringTokenizer(cmd);
        String[] argv = new String[tokenizer.countTokens()];
        for (int i = 0; tokenizer.hasMoreTokens(); i++) {
            argv[i] = tokenizer.nextToken();
        }
        return runInstallArgv(argv);
    }

    /**
     * Runs the command and returns 1 only when its joined standard output equals "Success",
     * otherwise -1. A 90 second timer closes the streams so that a hung process cannot block the
     * reads forever.
     */
    private int runInstallArgv(String[] argv) {
        Runtime runtime = Runtime.getRuntime();
        int result = -1;
        Timer timer = null;
        Process process = null;
        try {
            process = runtime.exec(argv);
            final InputStream errorStream = process.getErrorStream();
            final InputStream inputStream = process.getInputStream();
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream));
            String errorOutput = "";
            if (ExConfig.DEBUG) Logger.debug("exvmosRexe", "read-------- ");
            timer = new Timer();
            // closing the streams on timeout ends the blocking reads below
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (ExConfig.DEBUG) Logger.debug("exvmosRexe", "timeout--------to close ");
                    try {
                        if (errorStream != null)
                            errorStream.close();
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 90000L);
            String output = "";
            String line;
            // Standard output is drained fully before standard error is read.
            while ((line = inputReader.readLine()) != null) {
                if (ExConfig.DEBUG) Logger.debug("exvmosRexe", "nor-------- " + line);
                output = output + line;
            }
            if (ExConfig.DEBUG) Logger.debug("exvmosRexe", "result-------- " + output);
            BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream));
            while ((line = errorReader.readLine()) != null) {
                if (ExConfig.DEBUG) Logger.debug("exvmosRexe", "err-------- " + line);
                errorOutput = errorOutput + line;
            }
            if (ExConfig.DEBUG) Logger.debug("exvmosRexe", "error-------- " + errorOutput);
            timer.cancel();
            // Lines are joined without separators, so the two lines Done and Success give
            // "DoneSuccess" and -1. Only a lone Success line returns 1.
            if (output.equals("Success")) {
                if (ExConfig.DEBUG) Logger.debug("exvmosRexe", "install: Success");
                return 1;
            }
            if (ExConfig.DEBUG) Logger.debug("exvmosRexe", "install: error " + errorOutput);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            if (ExConfig.DEBUG) Logger.debug("exvmosRexe", "except--------wait too long time ");
            if (timer != null)
                timer.cancel();
            return -1;
        } finally {
            // Runs on every path, closing all three streams and destroying the process.
            if (process != null) {
                try {
                    process.getOutputStream().close();
                    process.getInputStream().close();
                    process.getErrorStream().close();
                } catch (IOException e) {
                    // Ignore close errors
                }
                process.destroy();
            }
        }
    }

    @SuppressLint("MissingPermission")
    public final int uninstallPackage(String packageName,int userId){
        return uninstallViaInstaller(packageName,userId);
    }

    /**
     * Blocks the calling thread until the uninstall broadcast sets the waiter, then returns 1 or
     * -1.
     */
    @SuppressLint("MissingPermission")
    public final int uninstallViaInstaller(String packageName,int userId) {
        ResultWaiter waiter = new ResultWaiter<Integer>();
        final UninstallReceiver broadcastRecevier = new UninstallReceiver(packageName);
        // The receiver is registered before the uninstall starts, so the result broadcast cannot
        // arrive unobserved.
        ActivityLauncher.registerReceiverAsUser(context,broadcastRecevier, broadcastRecevier.filter,userId,null);
        try {
            PackageManager pm = context.getPackageManager();
            PackageInstaller packageInstaller = PackageUtils.getPackageInstaller(pm,context,userId);
            if (packageInstaller == null) {
                Log.e("exvmosR","PackageInstaller get fail");
                return -1;
            }
            int flags = PackageManager.GET_UNINSTALLED_PACKAGES;
            // The ApplicationInfo is read before the uninstall, while the package can still be
            // queried. checkUninstallResult uses its native library directory.
            final ApplicationInfo applicationInfo = PackageUtils.getApplicationInfoAsUser(pm,packageName,flags,userId);
            broadcastRecevier.setIntentCallback((intent) -> {
                checkUninstallResult(applicationInfo, userId,packageName,waiter,intent);
            });
            Intent localIntent = new Intent(context, UninstallReceiver.class);
            int messageId = 0;
            // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses the same
            // PendingIntent, aimed at UninstallReceiver.
            PendingIntent pi = PendingIntent.getBroadcast(context, messageId, localIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            packageInstaller.uninstall(packageName, pi.getIntentSender());
            // The value comes from checkUninstallResult through the waiter; 25000L and -1 are what
            // this call hands to getResult.
            return (Integer) waiter.getResult(25000L,-1);
        } finally {
            // Also runs on the early -1 return, so the receiver is always unregistered.
            context.unregisterReceiver(broadcastRecevier);
        }
    }

    /**
     * Always sets the waiter, to -1 unless success is found. An exception, such as a null data
     * string, also leaves -1.
     */
    public static void checkUninstallResult(ApplicationInfo info, int userId,
        String packageName, ResultWaiter uninstallWaiter, Intent intent) {
        int uninstallResult = -1;
        try{
            // For user -1 with known info, success means the native library directory no longer
            // exists.
            if (info != null && userId == -1 ) {
                // a remaining native library dir means the package is still there
                File file = new File(info.nativeLibraryDir);
                uninstallResult = file.exists() ? -1 : 1;
            } else {
                // Otherwise success means the broadcast names this package; for example,
                // "package:com.x" becomes "com.x", which must equal packageName.
                uninstallResult = packageName.equals(intent.getDataString().replace("package:", ""))?
                        1 : -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        uninstallWaiter.setResult(uninstallResult);
    }

    /**
     * Requires init. It calls the hidden deletePackage with flags 0 and the empty observer, so no
     * result comes back.
     */
    public void invokeDeletePackage(String packageName) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        deletePackageMethod.invoke(packageManager,packageName,deleteObserver,0);
    }

    /**
     * The lookup and the removal run under the map's lock, so each recorded path is handed out
     * once. A second call for the same package returns null.
     */
    public final String findAndRemovePending(String packageName) {
        String result = null;
        synchronized(pendingPackages) {
            if (ExConfig.DEBUG) Logger.debug("exvmosR",
                    "findAndRemoveIntallPkgFromList " + packageName
                            + " in " + pendingPackages);
            result = pendingPackages.get(packageName);
            if (result != null) {
                pendingPackages.remove(packageName);
            }
        }
        if (ExConfig.DEBUG) Logger.debug("exvmosR",
                " find " + packageName + " as  " + result
                    + ",remove from " + pendingPackages);
        return result;
    }

    /**
     * These static helpers forward to the instance methods and fields and add no logic.
     */
    public static int installViaShell(ApkInstaller installer, String filePath) {
        return installer.installWithPm(filePath);
    }

    public static String takePendingPath(ApkInstaller installer, String packageName) {
        return installer.findAndRemovePending(packageName);
    }

    public static int uninstallPackageOf(ApkInstaller installer,String packageName,int user) {
        return installer.uninstallPackage(packageName,user);
    }

    public static InstallCallback getCallback(ApkInstaller installer) {
        return installer.callback;
    }

    public static ConcurrentHashMap getRunningTasks(ApkInstaller installer) {
        return installer.runningTasks;
    }
}
