package com.soldaren.commons.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Body of a reply, already decoded from gzip or deflate: the requests ask for
 * "Accept-Encoding: gzip,deflate" themselves, so the connection hands the body over still
 * compressed.
 */
public class LFHttpInputStream extends BufferedInputStream {

    private final String charset;

    private LFHttpInputStream(InputStream in, String charset) {
        super(in);
        this.charset = charset;
    }

    /**
     * useErrorStream reads the error body, which must exist (getErrorStream() != null).
     */
    public static LFHttpInputStream getInstance(HttpURLConnection connection, boolean useErrorStream) throws LFHttpException {
        try {
            InputStream in = useErrorStream ? connection.getErrorStream() : connection.getInputStream();
            String encoding = connection.getContentEncoding();
            if ("gzip".equalsIgnoreCase(encoding) || "deflate".equalsIgnoreCase(encoding)) {
                // An empty compressed body has no gzip header, so it is passed on as it is.
                PushbackInputStream pushback = new PushbackInputStream(in, 1);
                int first = pushback.read();
                if (first == -1) {
                    in = pushback;
                } else {
                    pushback.unread(first);
                    in = "gzip".equalsIgnoreCase(encoding) ? new GZIPInputStream(pushback) : new InflaterInputStream(pushback);
                }
            }
            return new LFHttpInputStream(in, charsetOf(connection.getContentType()));
        } catch (IOException e) {
            throw new LFHttpException(e);
        }
    }

    /**
     * "text/html; charset=GBK" gives GBK; no charset, or an unknown one, gives UTF-8.
     */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    String name = part.substring(8).replace("\"", "").trim();
                    try {
                        if (Charset.isSupported(name)) {
                            return name;
                        }
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        return "UTF-8";
    }

    /**
     * Reads the whole body as text and closes the stream.
     */
    public String readAndClose() throws LFHttpException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int len;
            while ((len = read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            throw new LFHttpException(e);
        } finally {
            try {
                close();
            } catch (IOException e) {
            }
        }
    }
}
