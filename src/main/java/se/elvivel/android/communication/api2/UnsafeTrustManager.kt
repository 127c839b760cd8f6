/*
 * Implements X509TrustManager by passing every client and server check, and the accepted-issuer
 * list, to the platform's default trust manager, which is built from the system key store.
 */
package se.elvivel.android.communication.api2

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class UnsafeTrustManager : X509TrustManager {

    /**
     * Built lazily on first use; first() throws if the factory yields no X509TrustManager.
     */
    private val platformTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
        // The cast from the out-projected array is needed because the platform method takes
        // Array<X509Certificate>.
        @Suppress("UNCHECKED_CAST")
        platformTrustManager.checkClientTrusted(chain as Array<X509Certificate>, authType)
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
        @Suppress("UNCHECKED_CAST")
        platformTrustManager.checkServerTrusted(chain as Array<X509Certificate>, authType)
    }

    override fun getAcceptedIssuers(): Array<out X509Certificate> = platformTrustManager.acceptedIssuers
}
