/*
 * Compresses a byte array into gzip format entirely in memory and rethrows any failure as an
 * IllegalStateException.
 */
package com.jaldavan.npf.sdk.net.http;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipCompressor {

    public static final byte[] gzip(byte[] input) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzos = null;
        try {
            gzos = new GZIPOutputStream(baos);
            gzos.write(input);
            gzos.flush();
            gzos.close();
            // Closing before toByteArray writes the gzip trailer, and clearing the reference stops
            // the finally block from closing the stream a second time.
            gzos = null;

            return baos.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            if (gzos != null) {
                try {
                    gzos.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
