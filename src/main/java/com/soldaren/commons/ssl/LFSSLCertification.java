/*
 * Builds a TLS SSLContext whose client key comes from a PKCS12 store bundled as the raw resource
 * ddky, and keeps one instance per process. The constructor loads the store and initialises the
 * context. On API 14 and above, it also extracts a private key and its certificate chain for
 * getPrivateKey and getX509Certificates. Below API 14, setWebViewSSLCert puts the context's socket
 * factory into the platform HTTPS class through reflection. Any loading failure is only printed,
 * which leaves the context and key fields null.
 */
package com.soldaren.commons.ssl;

import android.content.Context;
import android.os.Build;

import com.soldaren.R;
import com.soldaren.commons.data.DataServer;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LFSSLCertification {

    /**
     * The same password opens the store, the key manager and every key entry.
     */
    private final String CERTFILE_PASSWORD = "<KEYSTORE_PASSWORD>";

    private Context mContext;

    private PrivateKey mPrivateKey;

    private X509Certificate[] mX509Certificates;

    private SSLContext mSSLContext;

    /**
     * Created on the first getInterface call from the application context, then reused.
     */
    private static LFSSLCertification mInterface;

    private LFSSLCertification(Context context) {
        this.mContext = context;
        mSSLContext = createSSLContext();
    }

    public static LFSSLCertification getInterface() {
        if (mInterface == null) {
            mInterface = new LFSSLCertification(DataServer.getLFApplication());
        }
        return mInterface;
    }

    private SSLContext createSSLContext() {
        SSLContext sslc = null;
        try {
            // Needs the BC provider to be registered; otherwise getInstance throws, and the catch
            // leaves the context null.
            KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
            //导入本地证书包
            ks.load(mContext.getResources().openRawResource(R.raw.ddky), CERTFILE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory
                    .getDefaultAlgorithm());
            kmf.init(ks, CERTFILE_PASSWORD.toCharArray());
            KeyManager[] keyManagers = kmf.getKeyManagers();

            sslc = SSLContext.getInstance("TLS");
            // Null trust managers make the context check server certificates against the
            // platform's default trust store; only the client key is custom.
            sslc.init(keyManagers, null, new SecureRandom());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Runs after sslc is assigned, so if key extraction throws, the context is still
                // returned and only the key fields stay null.
                initPrivateKeyAndX509Certificate(ks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslc;
    }

    private void initPrivateKeyAndX509Certificate(KeyStore keyStore) throws Exception {
        Enumeration<String> aliasenum = keyStore.aliases();
        String keyAlias = null;
        while (aliasenum.hasMoreElements()) {
            keyAlias = aliasenum.nextElement();
            // getKey returns null for certificate-only aliases; mPrivateKey is reassigned for
            // every alias, and the chain is copied only when the key is non-null.
            mPrivateKey = (PrivateKey) keyStore.getKey(keyAlias, CERTFILE_PASSWORD.toCharArray());
            if (mPrivateKey != null) {
                Certificate[] certificates = keyStore.getCertificateChain(keyAlias);
                mX509Certificates = new X509Certificate[certificates.length];
                for (int i = 0; i < mX509Certificates.length; i++) {
                    // A non-X.509 entry throws ClassCastException here, which propagates to
                    // createSSLContext.
                    mX509Certificates[i] = (X509Certificate) certificates[i];
                }
            }
        }
    }

    public SSLContext getSSLContext() {
        return mSSLContext;
    }

    /**
     * 如果webview的版本低于 Android  4.0 版本。使用本方法来设置webview 强制使支持https 地址访问。
     *
     * @return 返回false表示不需要设置ssl证书访问，true 表示设置成功。
     */
    public boolean setWebViewSSLCert() {
        // From API 14 on, nothing is changed and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) return false;
        try {
            Class<?> c = Class.forName("android.net.http.HttpsConnection");
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals("mSslSocketFactory")) {
                    f.setAccessible(true);
                    // The target is null because the field is static. If mSSLContext is null, the
                    // NullPointerException is caught and false is returned.
                    f.set(null, mSSLContext.getSocketFactory());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public PrivateKey getPrivateKey() {
        return mPrivateKey;
    }

    public X509Certificate[] getX509Certificates() {
        return mX509Certificates;
    }
}
