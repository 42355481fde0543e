package com.galtator.assistant.sdk.adb

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import java.net.InetAddress
import java.net.NetworkInterface

/**
 * Finds the port of this device's own wireless-debugging service (pairing or connect) through mDNS.
 * adbd announces both services on the network; announcements of other devices are skipped by
 * comparing the resolved host with this device's own addresses.
 */
class AssistantAdbClient(context: Context, private val tlsType: TlsType) {

    enum class TlsType(val serviceType: String) {
        TLS_PAIRING("_adb-tls-pairing._tcp"),
        TLS_CONNECT("_adb-tls-connect._tcp"),
    }

    private val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager

    @Volatile
    private var port = 0

    /** The service whose port is held, so only its loss clears the port. */
    @Volatile
    private var serviceName: String? = null

    private var portListener: ((Int) -> Unit)? = null
    private var running = false

    private val discoveryListener = object : NsdManager.DiscoveryListener {
        override fun onDiscoveryStarted(serviceType: String) {}

        override fun onDiscoveryStopped(serviceType: String) {}

        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            running = false
        }

        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}

        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            // A listener object serves one resolve only, so each found service gets its own.
            nsdManager.resolveService(serviceInfo, ResolveListener())
        }

        override fun onServiceLost(serviceInfo: NsdServiceInfo) {
            if (serviceInfo.serviceName == serviceName) {
                serviceName = null
                updatePort(0)
            }
        }
    }

    private inner class ResolveListener : NsdManager.ResolveListener {
        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {}

        override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
            val host = serviceInfo.host ?: return
            if (!isOwnAddress(host)) return
            serviceName = serviceInfo.serviceName
            updatePort(serviceInfo.port)
        }
    }

    fun setPortListener(listener: (Int) -> Unit) {
        portListener = listener
    }

    /** The port found so far, 0 while none is known. */
    fun port(): Int = port

    fun start() {
        if (running) return
        running = true
        nsdManager.discoverServices(tlsType.serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
    }

    fun stop() {
        if (!running) return
        running = false
        nsdManager.stopServiceDiscovery(discoveryListener)
    }

    private fun updatePort(value: Int) {
        if (port == value) return
        port = value
        portListener?.invoke(value)
    }

    private fun isOwnAddress(host: InetAddress): Boolean {
        if (host.isLoopbackAddress) return true
        return try {
            NetworkInterface.getNetworkInterfaces()?.asSequence()
                ?.flatMap { it.inetAddresses.asSequence() }
                ?.any { it == host } ?: false
        } catch (e: Exception) {
            false
        }
    }
}
