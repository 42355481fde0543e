/*
 * Supplies one fixed RSA key and certificate as client credentials for a TLS handshake, under a
 * single internal alias. chooseClientAlias returns that alias when RSA is offered, and
 * getCertificateChain and getPrivateKey return the pair only for that alias. Every server-side
 * lookup returns null, so this manager never acts as a server.
 */
package com.galtator.assistant.sdk.adb.key

import java.net.Socket
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPrivateKey
import javax.net.ssl.X509ExtendedKeyManager

/**
 * 模拟一个虚拟的keyManager，在adb中只需要提供一个Certificate即可，用于ssl握手认证
 */
class AdbKeyManager(private val privateKey: RSAPrivateKey, private val certificate: X509Certificate) :
    X509ExtendedKeyManager() {
    private val keyAlias = "key"

    override fun getClientAliases(keyType: String?, issuers: Array<out Principal>?): Array<String>? {
        return null
    }

    override fun chooseClientAlias(
        keyTypes: Array<out String>,
        issuers: Array<out Principal>?,
        socket: Socket?
    ): String? {
        // Returns the alias at the first RSA entry. If there is no RSA entry, or the array is
        // empty, no client certificate is chosen.
        for (i in keyTypes.indices) {
            val algorithm = keyTypes[i]
            if (algorithm != "RSA") continue
            return keyAlias
        }
        return null
    }

    override fun getServerAliases(keyType: String, issuers: Array<out Principal>?): Array<String>? {
        return null
    }

    override fun chooseServerAlias(keyType: String, issuers: Array<out Principal>?, socket: Socket?): String? {
        return null
    }

    override fun getCertificateChain(alias: String?): Array<X509Certificate>? {
        return if (alias == keyAlias) arrayOf(certificate) else null
    }

    override fun getPrivateKey(alias: String?): PrivateKey? {
        return if (alias == keyAlias) privateKey else null
    }

}
