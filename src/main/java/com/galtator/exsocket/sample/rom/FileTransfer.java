/*
 * Queues unzip jobs and runs them one at a time on a one-thread executor, notifying a listener
 * before and after each job. Each job string names a zip file and a target file; the archive is
 * extracted into the target's parent directory. The job returns 2 on success and -2 when
 * extraction throws. initExecutor must be called before enqueueUnzip.
 */
package com.galtator.exsocket.sample.rom;

import android.util.ArrayMap;

import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.utils.Logger;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileTransfer {
    public static FileTransfer instance;
    public ArrayMap<String, String> pendingPaths = new ArrayMap<>();
    public ThreadPoolExecutor executor;
    public TransferListener listener;

    public interface TransferListener {
        void onUnzipStart(String zipList);

        void onUnzipFinished(int errorCode, String zipList);
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public static FileTransfer getInstance() {
        if(instance == null)
            instance = new FileTransfer();
        return instance;
    }

    public void initExecutor() {
        int coreNums = Runtime.getRuntime().availableProcessors();
        // One thread and an unbounded queue, so jobs run in submission order.
        executor = new ThreadPoolExecutor(1,1,0,
                TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Fails with NullPointerException before initExecutor has run; jobs submitted after shutdown
     * are dropped silently.
     */
    public void enqueueUnzip(String fileParcels) {
        if (!executor.isShutdown()) {
            TransferRunner install = new TransferRunner(fileParcels);
            executor.execute(install);
        }
    }

    /**
     * The same path string goes to both listener calls. An exception thrown outside unzipFile's
     * own catch skips onUnzipFinished.
     */
    public class TransferRunner implements Runnable {
        public String path;
        public String ID;
        public TransferRunner(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            try {
                if (ExConfig.DEBUG) Logger.debug("exvmosR","TransferRunner " + path
                        + " mTransferListener = " + listener);
                if (listener != null)
                    listener.onUnzipStart(path);
                int returnCode = runUnzip(FileTransfer.this, path);
                if (listener != null) {
                    listener.onUnzipFinished(returnCode,path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // pathList is "<zip file>;<target file>", extracted into the target's parent directory
    public final int unzipFile(String pathList) {
        // Input without ';' makes pathSets[1] throw outside the try, so run's catch ends the job
        // without a finish callback.
        String[] pathSets = pathList.split(";");
        File zip = new File(pathSets[0]);
        File out = new File(pathSets[1]);
        try {
            // For example, "/sdcard/a.zip;/data/x/base.apk" extracts into /data/x.
            ZipUtils.unzip(zip,out.getParentFile(),null);
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        return 2;
    }

    public static int runUnzip(FileTransfer instance, String path) {
        return instance.unzipFile(path);
    }

    public static TransferListener getListener (FileTransfer instance) {
        return instance.listener;
    }
}
