/*
 * Hands X509 certificate checks to the first trust manager from the default TrustManagerFactory,
 * which the init block sets up with the platform's default key store. Client checks and accepted
 * issuers pass straight through. When a server check fails, the cause's message is logged at debug
 * level and a new CertificateException is thrown with no message or cause.
 */
package com.alrafen.http.trust

import android.annotation.SuppressLint
import android.util.Log
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class CustomX509TrustManager @SuppressLint("BadHostnameVerifier") @Throws(NoSuchAlgorithmException::class) constructor() : X509TrustManager {
    private val standardTrustManager: X509TrustManager

    init {
        // Delegates to the platform's default trust manager
        val factory: TrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        val trustManagers: Array<TrustManager> = factory.getTrustManagers()
        // An empty array is reported as NoSuchAlgorithmException, the same type getInstance throws
        // for an unknown algorithm, so construction fails with one exception type.
        if (trustManagers.isEmpty()) {
            throw NoSuchAlgorithmException("no trust manager found")
        }
        // Index 0 is cast without a check, so a non-X509 manager there throws ClassCastException.
        this.standardTrustManager = trustManagers[0] as X509TrustManager
    }

    @Throws(CertificateException::class)
    override fun checkClientTrusted(certificates: Array<X509Certificate>, authType: String) {
        standardTrustManager.checkClientTrusted(certificates, authType)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(certificates: Array<X509Certificate>, authType: String) {
        try {
            standardTrustManager.checkServerTrusted(certificates, authType)
        } catch (e: CertificateException) {
            e.message?.let { Log.d(TAG, it) }
            throw CertificateException()
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return standardTrustManager.getAcceptedIssuers()
    }

    companion object {
        private val TAG: String? = CustomX509TrustManager::class.java.getCanonicalName()
    }
}
