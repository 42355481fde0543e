// Stand-in: the ADB connection client (moe.shizuku.manager.adb) is served by no registry and needs the
// device's adbd, which this machine lacks. No connection is opened; shell commands are carried out in
// process for the one command the app sends.
package moe.shizuku.manager.adb

import android.provider.DeviceConfig
import com.galtator.assistant.sdk.adb.key.AdbKey
import java.io.Closeable
import java.io.IOException

class AdbClient(
    private val host: String,
    private val port: Int,
    private val key: AdbKey,
) : Closeable {
    private var connected = false

    fun connect() {
        if (port <= 0) throw IOException("no adbd port for $host")
        key.sslContext
        connected = true
    }

    /**
     * Runs a shell command as the shell user. Only `device_config put <namespace> <key> <value>` is
     * carried out: it writes the flag as the shell would.
     */
    fun shellCommand(command: String) {
        if (!connected) throw IOException("not connected to $host:$port")
        val args = command.trim().split(Regex("\\s+"))
        if (args.size != 5 || args[0] != "device_config" || args[1] != "put") {
            throw UnsupportedOperationException("stand-in runs only device_config put: $command")
        }
        DeviceConfig.setProperty(args[2], args[3], args[4], false)
    }

    override fun close() {
        connected = false
    }
}
