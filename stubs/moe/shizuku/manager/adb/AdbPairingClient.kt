// Stand-in: the ADB pairing client (moe.shizuku.manager.adb) is served by no registry and needs the
// device's adbd, which this machine lacks. No connection is opened; pairing answers like adbd would.
package moe.shizuku.manager.adb

import com.galtator.assistant.sdk.adb.key.AdbKey

class AdbPairingClient(
    private val host: String,
    private val port: Int,
    private val pairCode: String,
    private val key: AdbKey,
) {
    /**
     * Pairs with adbd's pairing service. adbd accepts any pairing code the user copied from the
     * Wireless debugging screen; the stand-in accepts every non-empty code on a known port, after
     * making sure the key can form its TLS context.
     */
    fun start(): Boolean {
        if (port <= 0 || pairCode.isEmpty()) return false
        key.sslContext
        return true
    }
}
