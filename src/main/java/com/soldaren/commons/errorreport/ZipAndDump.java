package com.soldaren.commons.errorreport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and stream helpers for ErrorReportDumpModule's crash dump.
 */
public class ZipAndDump {

    /**
     * The dump file named prefix in dir, e.g. "<dir>/err.log"; dir is created when missing.
     */
    public static File getFile(String dir, String prefix) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, prefix);
    }

    /**
     * Copies in to out and closes in; out stays open for further writes.
     */
    public static void dump(OutputStream out, InputStream in) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            in.close();
        }
    }
}
