/*
 * Stream helpers that swallow errors. copyStream copies in 4 KB chunks until end of stream and
 * returns the number of bytes written. close closes each non-null argument and ignores failures.
 * copyStream neither closes nor flushes either stream.
 */
package com.jalsatia.utils;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
    public static long copyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024 * 4;
        int count = 0;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                // On any read or write exception the loop stops and the count so far is returned,
                // so a short count is the only sign of failure.
                int len = is.read(bytes, 0, buffer_size);
                if (len == -1) {
                    break;
                }
                os.write(bytes, 0, len);
                count += len;
            }
        } catch (Exception e) {

        }
        return count;
    }

    public static void close(Closeable... closeables) {
        for (Closeable d : closeables)
            if (d != null)
                try {
                    d.close();
                } catch (Throwable ignored) {
                }
    }
}
