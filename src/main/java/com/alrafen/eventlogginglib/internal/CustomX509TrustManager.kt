/*
 * Wraps the platform's default X509 trust manager and passes client checks, server checks and
 * accepted issuers to it. The constructor builds this delegate once, and every method then uses
 * only that field. When a server check fails, the failure is logged and replaced by a new
 * exception with no message.
 */
package com.alrafen.eventlogginglib.internal

import android.annotation.SuppressLint
import android.util.Log
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class CustomX509TrustManager : X509TrustManager {
    private var standardTrustManager: X509TrustManager
    @SuppressLint("BadHostnameVerifier")
    @Throws(NoSuchAlgorithmException::class)
    constructor() {
        // Delegates to the platform's default trust manager
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        factory.init(null as KeyStore?)
        val trustManagers = factory.trustManagers
        if (trustManagers.isEmpty()) {
            throw NoSuchAlgorithmException("no trust manager found")
        }
        // Only the first manager is used, and the cast throws ClassCastException if it is not an
        // X509TrustManager.
        standardTrustManager = trustManagers[0] as X509TrustManager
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
            // The original message goes only to the debug log, so callers get a bare exception
            // with no cause.
            throw CertificateException()
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return standardTrustManager.acceptedIssuers
    }
    companion object {
        private val TAG = CustomX509TrustManager::class.java.canonicalName
    }

}
