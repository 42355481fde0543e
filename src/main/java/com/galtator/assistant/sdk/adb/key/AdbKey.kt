package com.galtator.assistant.sdk.adb.key

import android.annotation.SuppressLint
import android.util.Base64
import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.net.Socket
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPrivateCrtKey
import java.security.interfaces.RSAPrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import java.util.Date
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.X509ExtendedTrustManager
import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.ASN1Encoding
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.DERBitString
import org.bouncycastle.asn1.DERNull
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.x509.Time
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator

/**
 * The RSA key this app uses towards adbd, with a self-signed certificate for the TLS handshake and
 * an SSLContext that offers them through [AdbKeyManager].
 *
 * @param privateKeyBase64 a key saved earlier (Base64 of its PKCS#8 form); null makes a new one
 * @param name the key's name, used as the certificate's common name
 */
class AdbKey(privateKeyBase64: String?, private val name: String) {

    private val rsaPrivateKey: RSAPrivateKey

    /** Base64 (no wrap) of the PKCS#8 private key, the form the constructor takes back. */
    val privateKey: String?

    val certificate: X509Certificate

    val sslContext: SSLContext by lazy {
        SSLContext.getInstance("TLSv1.3").apply {
            init(arrayOf(AdbKeyManager(rsaPrivateKey, certificate)), arrayOf(TrustAllManager), SecureRandom())
        }
    }

    init {
        rsaPrivateKey = if (privateKeyBase64.isNullOrBlank()) {
            val generator = KeyPairGenerator.getInstance("RSA")
            generator.initialize(KEY_SIZE)
            generator.generateKeyPair().private as RSAPrivateKey
        } else {
            val der = Base64.decode(privateKeyBase64, Base64.NO_WRAP)
            KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(der)) as RSAPrivateKey
        }
        privateKey = Base64.encodeToString(rsaPrivateKey.encoded, Base64.NO_WRAP)
        certificate = selfSignedCertificate()
    }

    private fun selfSignedCertificate(): X509Certificate {
        // The public half is recomputed from the CRT private key (modulus and public exponent).
        val crt = rsaPrivateKey as RSAPrivateCrtKey
        val publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(RSAPublicKeySpec(crt.modulus, crt.publicExponent))
        val subject = X500Name("CN=$name")
        val signatureAlgorithm =
            AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE)
        val now = System.currentTimeMillis()

        val tbs = V3TBSCertificateGenerator().apply {
            setSerialNumber(ASN1Integer(BigInteger.ONE))
            setIssuer(subject)
            setSubject(subject)
            setStartDate(Time(Date(now - DAY_MILLIS)))
            setEndDate(Time(Date(now + VALIDITY_MILLIS)))
            setSignature(signatureAlgorithm)
            setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(publicKey.encoded))
        }.generateTBSCertificate()

        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(rsaPrivateKey)
            update(tbs.getEncoded(ASN1Encoding.DER))
            sign()
        }
        val certificate = DERSequence(ASN1EncodableVector().apply {
            add(tbs)
            add(signatureAlgorithm)
            add(DERBitString(signature))
        })
        return CertificateFactory.getInstance("X.509")
            .generateCertificate(ByteArrayInputStream(certificate.getEncoded(ASN1Encoding.DER))) as X509Certificate
    }

    /**
     * adbd presents a self-signed certificate; the pairing code (or the earlier pairing) is what
     * authenticates it, so the TLS layer accepts any server certificate.
     */
    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    private object TrustAllManager : X509ExtendedTrustManager() {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?, socket: Socket?) {}
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?, engine: SSLEngine?) {}
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?, socket: Socket?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?, engine: SSLEngine?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }

    private companion object {
        const val KEY_SIZE = 2048
        const val DAY_MILLIS = 24L * 60 * 60 * 1000
        const val VALIDITY_MILLIS = 10L * 365 * DAY_MILLIS
    }
}
