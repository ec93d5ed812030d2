/*
 * Sends one HTTP or HTTPS request per response call through HttpURLConnection and turns the reply
 * into a code, headers and body, a stream, a string or a saved file. Each response method calls
 * connectAndGetResponseCodeOrThrow, which runs the base class's commitHttp: onMakeHttp opens the
 * connection and sets timeouts, fixed headers and auth, onSetRequestHead adds caller headers, and
 * onPostData writes the form body. The mConnection field is shared state that each commit
 * replaces, so every response call issues a fresh request. Cookies, basic auth and the HTTPS
 * socket factory and hostname verifier are set as process-wide defaults, so they reach other
 * connections in the process too.
 */
package com.soldaren.commons.net;

import android.util.Pair;

import com.soldaren.commons.log.NLog;
import com.soldaren.commons.ssl.LFSSLCertification;
import com.soldaren.commons.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.apache.http.auth.AuthScope;

public class LFHttpURLConnection extends baseLFHttp {
    // Platform hostname verifier, captured before this class installs its own default
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Stays null until the first response method commits a request, which is why cancel checks it
     * before disconnecting.
     */
    protected HttpURLConnection mConnection = null;
    /**
     * Used only when opening plain connections through openConnection; initHttps opens its
     * connection without it.
     */
    private Proxy proxy;
    /**
     * Set by authenticateBasic and read by setupBasicAuth during onMakeHttp, so credentials must
     * be supplied before a response method is called.
     */
    private PasswordAuthentication passAuth;
    private AuthScope authScope;

    public LFHttpURLConnection(LFHttpParams params) {
        super(params);
    }

    @Override
    public void setCookieJar(CookieJar jar) {
        // Installs the jar as the process-wide cookie handler, so it applies to every
        // HttpURLConnection in the process and not just this one.
        CookieHandler.setDefault(jar);
    }

    @Override
    public void authenticateBasic(String name, String password, AuthScope authScope) {
        passAuth = new PasswordAuthentication(name, password.toCharArray());
        this.authScope = authScope;
    }

    private HttpURLConnection openConnection(URL url) throws Exception {
        return (HttpURLConnection) (proxy != null ? url.openConnection(proxy)
                : url.openConnection());
    }


    /**
     * Enabling output for POST and PUT is what makes onPostData write a body. With upload files,
     * 4096-byte chunked streaming sends the body without first buffering it to work out a length.
     * DELETE turns output off, so it never sends a body, and GET keeps the default of no output.
     */
    private void configerHttpHead() {
        if (httpParams.method.equals("POST")) {
            mConnection.setDoOutput(true);
            mConnection.setDoInput(true);
            mConnection.setUseCaches(false);
            mConnection.setInstanceFollowRedirects(true);
            if (httpParams.uploadFiles != null && httpParams.uploadFiles.size() != 0)
                mConnection.setChunkedStreamingMode(4 * 1024);
        } else if (httpParams.method.equals("PUT")) {
            mConnection.setDoOutput(true);
            mConnection.setDoInput(true);
        } else if (httpParams.method.equals("DELETE")) {
            mConnection.setDoInput(true);
            mConnection.setDoOutput(false);
        }
    }

    @Override
    protected void onMakeHttp() throws Exception {
        URL mURL;
        // GET and DELETE carry postData in the query string through mergeUrl; other methods send
        // it in the body.
        if (httpParams.method.equals("GET")||httpParams.method.equals("DELETE")) {
            mURL = new URL(mergeUrl(httpParams.url, httpParams.postData));
        } else
            mURL = new URL(httpParams.url);
        if (mURL.getProtocol().toLowerCase().equals("https")) {
            mConnection = initHttps(mURL);
        } else {
            mConnection = openConnection(mURL);
        }

        mConnection.setConnectTimeout(httpParams.connectTimeOut);
        mConnection.setReadTimeout(httpParams.readTimeOut);
        mConnection.setRequestMethod(httpParams.method);
        // Asks the server to close the socket after the reply, so connections are not reused
        // between requests.
        mConnection.setRequestProperty("Connection", "close");
        mConnection.setRequestProperty("Charset", "utf-8");
        mConnection.setRequestProperty("http.agent", httpParams.userAgent);
        mConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        // Auth must be installed here, before any connect, because the Authenticator is consulted
        // when the server challenges.
        setupBasicAuth();
        configerHttpHead();
    }

    @Override
    protected void onSetRequestHead() throws Exception {
        if (httpParams.headers != null && httpParams.headers.size() > 0) {
            for (Map.Entry<String, String> entry : httpParams.headers.entrySet()) {
                // Names are URL-encoded; values are sent as they are, so "a b" stays "a b".
                String key = URLEncoder.encode(entry.getKey(), "UTF-8");
                String value = entry.getValue();
                mConnection.setRequestProperty(key, value);
            }
        }
    }

    @Override
    protected void onPostData() throws Exception {
        // True only for POST and PUT, as configured above. A listener takes over writing the whole
        // body, upload files included; without one, only postData is form-encoded.
        if (mConnection.getDoOutput()) {
            if (mILFHttpClientListener != null) {
                mILFHttpClientListener.shouldOverridePostData(mConnection, httpParams.postData, httpParams.uploadFiles);
            } else
                prepareRequestData(mConnection, httpParams.postData);
        }
    }


    @Override
    public boolean cancel() {
        if (mConnection != null)
            mConnection.disconnect();
        return false;
    }

    @Override
    public LFHttpResponse getReponse() throws LFHttpException {
        LFHttpResponse lhr = new LFHttpResponse();
        // The code is read first because that call commits and connects the request; headers and
        // body are read from the resulting connection.
        lhr.code = connectAndGetResponseCodeOrThrow();
        lhr.headers = mConnection.getHeaderFields();
        lhr.body = LFHttpInputStream.getInstance(mConnection, false).readAndClose();
        return lhr;
    }

    @Override
    public Pair<Integer, BufferedInputStream> getInputStream() throws LFHttpException {
        connectAndGetResponseCodeOrThrow();
        // HttpURLConnection reports -1 when the length is unknown, for example with chunked
        // replies. The caller gets the open stream and must close it.
        int responseBodyLength = mConnection.getContentLength();
        LFHttpInputStream hs = LFHttpInputStream.getInstance(mConnection, false);
        Pair<Integer, BufferedInputStream> pair = new Pair<>(responseBodyLength, hs);
        return pair;
    }

    @Override
    public String getReponseToString() throws LFHttpException {
        connectAndGetResponseCodeOrThrow();
        String response = LFHttpInputStream.getInstance(mConnection, false).readAndClose();
        return response;
    }

    @Override
    public void downloadFile() throws LFHttpException {

        // With no target set, no request is sent at all.
        if (httpParams.downloadFile == null)
            return;
        connectAndGetResponseCodeOrThrow();
        try {
            File mFile = httpParams.downloadFile;
            // For a directory, the name comes from Content-Disposition: for example, attachment;
            // filename="a.txt" yields a.txt.
            if (mFile.isDirectory()) {
                String filename = mConnection.getHeaderField("Content-Disposition");
                if (filename != null) {
                    // Decoding first means percent-encoded names such as a%20b.txt are parsed as
                    // "a b.txt".
                    filename = URLDecoder.decode(filename, "utf-8");
                    // The name is taken after the last "filename=", up to a ';', without quotes.
                    // Without that marker there is no name.
                    int at = filename.lastIndexOf("filename=");
                    filename = at < 0 ? null : filename.substring(at + "filename=".length())
                            .split(";")[0].replace("\"", "").trim();
                }
                if (filename == null) {
                    throw new FileNotFoundException("Invalid filename:"
                            + "downloadfile error");
                }
                File dir = mFile;
                mFile = new File(dir, filename);
                // A name such as ../x.txt in /data/dl resolves to /data/x.txt, which falls outside
                // the directory and is rejected.
                if (!isInsideDirectory(dir, mFile)) {
                    throw new FileNotFoundException("Invalid filename:"
                            + "downloadfile error");
                }
            }
            if (mILFHttpClientListener != null) {
                mILFHttpClientListener.shouldOverrideDownloadFile(LFHttpInputStream.getInstance(mConnection, false),
                        new FileOutputStream(mFile));
            } else
                IOUtils.readAndCloseInputStream(LFHttpInputStream.getInstance(mConnection, false),
                        new FileOutputStream(mFile));

        } catch (Exception e) {
            // Every failure, including the filename checks above and stream errors, reaches the
            // caller as an LFHttpException.
            throw new LFHttpException(e);
        }
    }


    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/dl2 from matching the prefix
        // /data/dl.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    private int connectAndGetResponseCodeOrThrow() throws LFHttpException {
        try {
            // Rebuilds the connection on each call, so calling two response methods on one
            // instance sends two requests.
            commitHttp();
            mConnection.connect();
            int respCode = mConnection.getResponseCode();
            if (isErrorResponseCode(respCode)) {
                // Codes of 400 and above are thrown with the server's response text as the
                // exception's content; the flag tells LFHttpInputStream whether an error stream
                // exists.
                LFHttpInputStream hs = LFHttpInputStream.getInstance(mConnection,mConnection.getErrorStream() != null);
                throw new LFHttpException(respCode, hs.readAndClose());
            }
            return respCode;
        } catch (LFHttpException e) {
            // Rethrown as is, so the catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new LFHttpException(e);
        }
    }

    private void prepareRequestData(HttpURLConnection conn,
                                    Map<String, String> postParamer) throws Exception {
        if (postParamer == null || postParamer.size() == 0) {
            return;
        }
        // Keys and values are each URL-encoded, so {q: "a b"} is written as q=a+b& in the request
        // body.
        DataOutputStream pw = new DataOutputStream(conn.getOutputStream());
        if (postParamer != null) {
            StringBuilder postdata = new StringBuilder();
            for (Map.Entry<String, String> para : postParamer.entrySet()) {
                postdata.append(URLEncoder.encode(para.getKey(), "utf-8"));
                postdata.append("=");
                postdata.append(URLEncoder.encode(para.getValue(), "utf-8"));
                postdata.append("&");
            }
            NLog.log("postdata merge= " + postdata.toString());
            pw.write(postdata.toString().getBytes());
            pw.flush();
            pw.close();
        }

    }
    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }
    /**
     * With AuthScope.ANY, the authenticator simply waits for the server's challenge. For a
     * specific scope, the host is resolved and the credentials are requested up front; an unknown
     * host removes the default authenticator and the request goes out without auth. A port of -1,
     * meaning any, is passed as 0.
     */
    private void setupBasicAuth() {
        if (passAuth != null) {
            Authenticator.setDefault(new FixedAuthenticator(passAuth));

            // Explicitly request authentication for the configured scope
            if (!AuthScope.ANY.equals(authScope)) {
                InetAddress addr = null;
                if (authScope.getHost() != null) {
                    try {
                        addr = InetAddress.getByName(authScope.getHost());
                    } catch (UnknownHostException e) {
                        Authenticator.setDefault(null);
                        return;
                    }
                }
                Authenticator.requestPasswordAuthentication(addr, authScope.getPort() == -1 ? 0 : authScope.getPort(),
                        null, authScope.getRealm(), authScope.getScheme());
                // That request used up the one-shot credentials; they are set again for the
                // server's own challenge.
                Authenticator.setDefault(new FixedAuthenticator(passAuth));
            }
        }
    }
    /**
     * Holds one set of credentials and clears them after the first request, so a rejected login is
     * not retried with the same values in a loop.
     */
    private static class FixedAuthenticator extends Authenticator {
        private PasswordAuthentication passAuth;

        public FixedAuthenticator(PasswordAuthentication passAuth) {
            this.passAuth = passAuth;
        }

        // Hands out the credentials only once
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            try {
                return passAuth;
            } finally {
                passAuth = null;
            }
        }
    }
    /**
     * Replaces the process-wide default socket factory and hostname verifier on each HTTPS
     * request, using the SSL context from LFSSLCertification, before opening the connection.
     */
    private HttpsURLConnection initHttps(URL mURL) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpsURLConnection https = null;
        try {

            HttpsURLConnection.setDefaultSSLSocketFactory(LFSSLCertification.getInterface().getSSLContext().getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new LFHostnameVerifier());
            https = (HttpsURLConnection) mURL.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return https;


    }


    /**
     * Delegates to the platform verifier captured at class load. Calling
     * getDefaultHostnameVerifier here instead would return this verifier itself, once
     * setDefaultHostnameVerifier has installed it, and would recurse.
     */
    private class LFHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
        }

    }

    private class LFTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }
}
