/*
 * Runs app installs one at a time on a background worker. enqueueAll marks each item queued,
 * offers it to a bounded blocking queue and mirrors it into installTasks, the list the listener is
 * given. The startWorker loop takes items off the queue, finds the matching installTasks entry by
 * filepath and passes its index to installAt, which installs the file through the foreground app.
 * A success removes the entry, while a failure leaves it in place with failure status. Nothing
 * installs until startWorker has been called.
 */
package com.galtator.openapp.manager

import com.galtator.logger.Logger
import com.galtator.openapp.ktx.getForegroundApp
import com.galtator.openapp.model.InstallQueueInfo
import com.galtator.openapp.release.CrashReporter
import java.util.concurrent.ArrayBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object InstallManager {

    private val TAG = "VmAppInstaller"

    private val installTasks = ArrayList<InstallQueueInfo>()

    /**
     * Capacity is 100; once it is full, offer returns false and enqueueAll skips the item, so it
     * is also left out of installTasks.
     */
    private val installQueue = ArrayBlockingQueue<InstallQueueInfo>(100)
    private var job: Job? = null

    interface InstallListener {
        fun onInstallStatusChanged(tasks: ArrayList<InstallQueueInfo>, task: InstallQueueInfo?, position: Int)
        fun onQueueUpdated(queue: ArrayList<InstallQueueInfo>)
        fun onTaskRemoved(queue: ArrayList<InstallQueueInfo>, position: Int)
        fun onQueueCleared()
    }

    var listener: InstallListener? = null

    /**
     * Returns the same list object, not a copy; callers that read it should lock on it as this
     * object does.
     */
    val pendingTasks: ArrayList<InstallQueueInfo>
        get() = installTasks

    /**
     * The worker job is not cancelled, so a task already taken from the queue keeps installing.
     */
    fun clear() {
        installQueue.clear()
        synchronized(installTasks) { installTasks.clear() }
        listener?.onQueueCleared()
    }

    fun enqueue(info: InstallQueueInfo) {
        enqueueAll(listOf(info))
    }

    fun enqueueAll(infos: List<InstallQueueInfo>) {
        val prevSize = installQueue.size
        try {
            synchronized(installTasks) {
                infos.forEach { info ->
                    // 2: queued
                    info.status = InstallQueueInfo.STATUS_INSTALL_QUEUE
                    // Example: with tasks [A queued, F failed], a new B is inserted at index 1,
                    // giving [A, B, F].
                    if (!installQueue.offer(info)) return@forEach
                    // New tasks are placed before the first failed (status 4) task
                    val failedIdx = installTasks.indexOfFirst { it.status == InstallQueueInfo.STATUS_INSTALL_FAILURE }
                    if (failedIdx >= 0) {
                        installTasks.add(failedIdx, info)
                    } else {
                        installTasks.add(info)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        listener?.onQueueUpdated(installTasks)
        Logger.info("$TAG request install app $prevSize -> queue = ${installQueue.size} tasks = ${installTasks.size}")
    }

    private suspend fun installAt(index: Int) {
        // The index is re-read under the lock; if the list shrank in the meantime (for example
        // after clear), this returns without installing.
        val task = synchronized(installTasks) { installTasks.getOrNull(index) } ?: return
        val packageName = task.packageName
        try {
            val filepath = task.filepath
            Logger.info("$TAG start install app [$packageName] $filepath")

            val taskCount = installTasks.size
            // 3: installing
            task.status = InstallQueueInfo.STATUS_INSTALLING
            withContext(Dispatchers.Main) {
                listener?.onInstallStatusChanged(installTasks, task, index)
            }

            // With no foreground app the result is null, which counts as a failure and throws with
            // the default message.
            val result = getForegroundApp()?.installFileResult(filepath)
            Logger.info("$TAG start install app [$packageName] $result")
            if (result?.isSucceed() != true) {
                throw Exception(result?.message ?: "install app failed")
            }

            // Counts every visited entry, so the index of the removed task is reported
            var removedIdx = -1
            synchronized(installTasks) {
                val iterator = installTasks.iterator()
                while (iterator.hasNext()) {
                    removedIdx++
                    if (iterator.next().filepath == task.filepath) {
                        iterator.remove()
                        break
                    }
                }
            }
            Logger.info("$TAG start install app [$packageName] succeed, queue = ${installQueue.size}, task = [$taskCount -> ${installTasks.size}]")
            withContext(Dispatchers.Main) { listener?.onTaskRemoved(installTasks, removedIdx) }
        } catch (e: Exception) {
            // 4: failed
            task.status = InstallQueueInfo.STATUS_INSTALL_FAILURE
            withContext(Dispatchers.Main) {
                listener?.onInstallStatusChanged(installTasks, task, index)
            }
            Logger.error("$TAG start install app [$packageName] failed, queue = ${installQueue.size}, task = ${installTasks.size}, ${e.message}", e)
            CrashReporter.report(e)
        }
    }

    /**
     * Only items still waiting in the queue are checked; a task that is installing or has failed
     * is not counted.
     */
    fun isQueued(packageName: String): Boolean {
        return installQueue.any { it.packageName == packageName }
    }

    private fun takeNext(): InstallQueueInfo? {
        // take blocks until an item arrives; an exception such as an interrupt becomes null, and
        // the worker loop tries again.
        return runCatching { installQueue.take() }.getOrNull()
    }

    fun startWorker() {
        // Keeps a single worker loop running, so installs never overlap.
        if (job?.isActive == true) return
        job = CoroutineScope(Dispatchers.Default).launch {
            while (true) {
                val task = takeNext() ?: continue
                val taskIdx = synchronized(installTasks) {
                    // Matching is by filepath, not by identity; if the entry was cleared, the
                    // result is -1 and the task is skipped.
                    installTasks.indexOfFirst { it.filepath == task.filepath }
                }
                if (taskIdx >= 0) installAt(taskIdx)
            }
        }
    }
}
