package com.soldaren.commons.net;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * Static helpers for URL encoding and for stream and file handling.
 */
public class LFHttpUtil {

    public static String urlEncode(String param) {
        try {
            // UTF-8 is always supported, so the exception branch is not expected to run. Spaces
            // encode as '+'.
            return URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("failed to encode", e);
        }
    }

    public static String urlDecode(String param) {
        try {
            // '+' decodes to a space.
            return URLDecoder.decode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("failed to decode", e);
        }
    }

    /**
     * closes the Closeables specified  e.g. Connections and Streams.
     * <p/>
     * note that the Closeables are assumed are have already had the inputs flushed (if necessary)
     *
     * @param closeables closeables to be closed
     */
    public static void silentlyClose(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            try {
                // Null entries are skipped. A failing close is printed and the remaining
                // closeables are still closed.
                if (closeable != null)
                    closeable.close();
            } catch (Exception e) {
             e.printStackTrace();
            }
        }
    }

    /**
     * read the inputStream into a byte array and close the InputStream
     *
     * @param in inputStream object
     * @return if success, return the bytes; else return null;
     * @throws java.io.IOException if an error occurred on reading the input stream
     */
    public static byte[] readAndCloseInputStreamByteArray(final InputStream in)
            throws IOException {
        // A null stream gives null, not an empty array.
        if(in == null){
            LFHttpUtil.silentlyClose(in,null);
            return null;
        }

        ByteArrayOutputStream ous = null;
        try {
            ous = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1)
                ous.write(buffer, 0, read);
            return ous.toByteArray();
        } finally {
            // Closes the input even when reading throws.
            LFHttpUtil.silentlyClose(in, ous);
        }

    }

    /**
     * read the inputStream into a string and close the InputStream
     *
     * @param in inputStream object
     * @return if success, return the string; else return null;
     * @throws java.io.IOException if an error occurred on reading the input stream
     */
    public static String readAndCloseInputStream(InputStream in)
            throws IOException {
        byte[] b = readAndCloseInputStreamByteArray(in);
        if (b != null)
            return new String(b);
        return null;
    }

    public static int readAndCloseInputStream(InputStream in, OutputStream out)
            throws IOException {

        // Returns -1 when either stream is null; nothing is closed in that case.
        if (in == null || out == null)
            return -1;
        int totallen = 0;
        int i = 0;
        byte[] buf = new byte[8 * 1024];
        try {
            while ((i = in.read(buf)) != -1) {
                out.write(buf, 0, i);
                totallen += i;
            }
        } finally {
            LFHttpUtil.silentlyClose(in, out);
        }
        return totallen;
    }

    public static HashMap<String, File> getFiles(File file, String... endwith) {
        HashMap<String, File> files = new HashMap<String, File>();
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                if (endwith.length != 0) {
                    // Only the file name is lower-cased, so suffixes must be given in lower case:
                    // ".jpg" matches "A.JPG", but ".JPG" matches nothing.
                    String filename = f.getName().toLowerCase();
                    for (String end : endwith) {
                        if (filename.endsWith(end)) {
                            files.put(f.getName(), f);
                            break;
                        }
                    }
                } else
                    files.put(f.getName(), f);
            }
        }
        return files;
    }

    /**
     * Returns null if the path does not exist. A plain file yields a one-entry map, and the suffix
     * filter is ignored.
     */
    public static HashMap<String, File> getFiles(String path, String... endwith) {
        File f = new File(path);
        HashMap<String, File> file=null;
            if (f.exists()) {
                if (f.isDirectory()) {
                     file = getFiles(f, endwith);
                }
                else{
                     file= new HashMap<String, File>();
                    file.put(f.getName(),f);
                }
            }
           return file;
    }

    /**
     * Copy the contents of the src file to dst.
     */
    public static void copy(File src, File dst) throws IOException {
        FileChannel inC = null;
        FileChannel outC = null;
        try {
            inC = new FileInputStream(src).getChannel();
            // dst is created or truncated before the copy.
            outC = new FileOutputStream(dst).getChannel();
            outC.transferFrom(inC, 0, inC.size());
        } finally {
            silentlyClose(inC, outC);
        }
    }
}
