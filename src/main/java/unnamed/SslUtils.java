/*
 * Builds one shared OkHttpClient and installs the same TLS settings as the HttpsURLConnection
 * defaults. A server is trusted when the platform CA store, the certificates bundled in res/raw,
 * or the keystore.bks asset accepts its chain. initSecureClient loads the bundled certificates
 * into an in-memory KeyStore and opens the BKS store. It wraps each source in an X509TrustManager
 * and chains them in a composite that tries system, then raw, then BKS. Host names that fail the
 * default check are accepted only when they look local and their chain passes a bundled manager.
 * Initialization runs under the class lock, and a failure before the client is built leaves client
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.obmevia.babycam.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.Getter;

import okhttp3.OkHttpClient;

/**
 * Utilidades para configurar SSL y OkHttp.
 */
public class SslUtils {

    public static final String TAG = "SSLUtils";
    @Getter
    public static OkHttpClient client;

    /**
     * Asegura que el SSL esté inicializado. Si ya lo está, no vuelve a crearlo.
     */
    public static synchronized void ensureInitialized(Context context) {
        initSecureClient(context, false);
    }

    /**
     * Inicializa el cliente HTTPS con los certificados cargados desde res/raw.
     */
    public static synchronized void initSecureClient(Context context, boolean forceReload) {
        // Skips the rebuild when a client exists, unless forceReload is set. A forced reload
        // replaces both the client and the HttpsURLConnection defaults.
        if (client != null && !forceReload) return;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty store, which must happen before entries can be
            // set.
            keyStore.load(null, null);

            int[] rawIds = {R.raw.trusted_cert_6, R.raw.trusted_cert_5, R.raw.trusted_cert_7, R.raw.trusted_cert_8,
                    R.raw.trusted_cert_1, R.raw.trusted_cert_2, R.raw.trusted_cert_3, R.raw.trusted_cert_4};
            // Each certificate is stored under its resource entry name. One that fails to open or
            // parse is logged and skipped, so the store can end up holding fewer than all eight.
            for (int i = 0; i < rawIds.length; i++) {
                int resId = rawIds[i];
                try (InputStream is = context.getResources().openRawResource(resId)) {
                    Certificate cert = cf.generateCertificate(is);
                    keyStore.setCertificateEntry(context.getResources().getResourceEntryName(resId), cert);
                } catch (Throwable t) {
                    Log.w(TAG, "No se pudo cargar el recurso de certificado: " + resId);
                    CrashHandler.recordError(t);
                    // Continúa con el resto de certificados
                }
            }

            KeyStore bksKeyStore = KeyStore.getInstance("BKS");
            // Unlike the raw certificates, a missing or unreadable keystore.bks throws into the
            // outer catch and aborts the whole initialization.
            try (InputStream bksInput = context.getAssets().open("keystore.bks")) {
                bksKeyStore.load(bksInput, "KEYSTORE_PASSWORD".toCharArray());
            }

            TrustManagerFactory tmfSystem = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore selects the platform's default CA store.
            tmfSystem.init((KeyStore) null);
            X509TrustManager systemTM = findX509TrustManager(tmfSystem.getTrustManagers());

            TrustManagerFactory tmfRaw = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmfRaw.init(keyStore);
            X509TrustManager rawRealTM = findX509TrustManager(tmfRaw.getTrustManagers());

            TrustManagerFactory tmfBks = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmfBks.init(bksKeyStore);
            X509TrustManager bksTM = findX509TrustManager(tmfBks.getTrustManagers());

            X509TrustManager compositeTM = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Client chains are checked only against the system store.
                    if (systemTM != null) systemTM.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // The first manager that accepts the chain returns. Failures from the system
                    // and raw managers are swallowed so the next one can try, but the BKS
                    // manager's exception propagates to the caller. The generic exception below is
                    // thrown only when no BKS manager exists.
                    if (systemTM != null) {
                        try {
                            systemTM.checkServerTrusted(chain, authType);
                            return;
                        } catch (CertificateException ignored) {}
                    }
                    if (rawRealTM != null) {
                        try {
                            rawRealTM.checkServerTrusted(chain, authType);
                            return;
                        } catch (CertificateException ignored) {}
                    }
                    if (bksTM != null) {
                        bksTM.checkServerTrusted(chain, authType);
                        return;
                    }
                    throw new CertificateException("Trust anchor for certification path not found.");
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // Advertises only the system store's issuers, not the bundled ones.
                    if (systemTM != null) return systemTM.getAcceptedIssuers();
                    return new X509Certificate[0];
                }
            };

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is presented.
            sslContext.init(null, new TrustManager[]{compositeTM}, new SecureRandom());

            HostnameVerifier modernVerifier = new HostnameVerifier() {
                final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    if (defaultVerifier.verify(hostname, session)) return true;
                    // The fallback applies only to hosts that pass LocalNetworkUtils' IPv4 or
                    // bracketed-IPv6 checks, contain a colon, equal "localhost" or end in
                    // ".local". The peer chain must then pass the raw or BKS manager. For example,
                    // "localhost" with a chain signed by a bundled certificate passes, while a
                    // public name that fails the default check is rejected.
                    return (LocalNetworkUtils.isIpv4Address(hostname)
                            || LocalNetworkUtils.isBracketedIpv6(hostname)
                            || hostname.contains(":")
                            || hostname.equals("localhost")
                            || hostname.endsWith(".local"))
                            && isTrustedByBundled(session, rawRealTM, bksTM);
                }
            };

            client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), compositeTM)
                    .hostnameVerifier(modernVerifier)
                    .build();

            // Replaces the process-wide HttpsURLConnection defaults, so connections opened
            // afterwards use the composite trust and this verifier.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(modernVerifier);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Comprueba si la cadena del par es de confianza para los certificados incluidos en la app.
     */
    private static boolean isTrustedByBundled(SSLSession session, X509TrustManager... tms) {
        try {
            // getPeerCertificates throws when the peer was not authenticated. That, or a failed
            // cast, ends in false.
            Certificate[] peer = session.getPeerCertificates();
            X509Certificate[] chain = new X509Certificate[peer.length];
            for (int i = 0; i < peer.length; i++) chain[i] = (X509Certificate) peer[i];
            for (X509TrustManager tm : tms) {
                if (tm == null) continue;
                try {
                    // "GENERIC" is passed as the auth type. The first non-null manager that
                    // accepts the chain makes the result true.
                    tm.checkServerTrusted(chain, "GENERIC");
                    return true;
                } catch (CertificateException ignored) {}
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Encuentra el primer TrustManager X509 disponible.
     */
    public static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        // Returns the first X509TrustManager, or null for a null array or an array with none.
        // Callers treat null as that trust source being absent.
        if (trustManagers == null) return null;
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
        }
        return null;
    }
}
