/*
 * Copies one stream into another and closes both, whatever happens.
 */
package com.soldaren.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /**
     * Copies in to out, then closes both, also when the copy fails.
     */
    public static void readAndCloseInputStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                // The nested finally closes out even when in.close throws.
                out.close();
            }
        }
    }
}
