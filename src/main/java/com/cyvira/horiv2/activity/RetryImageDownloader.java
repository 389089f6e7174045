/*
 * An image downloader for Universal Image Loader that retries failed network fetches.
 * getStreamFromNetwork calls the single-attempt helper in a loop and rethrows the last IOException
 * once attempts run out. Each attempt opens a new connection, follows redirects, rejects responses
 * the base class will not process, and returns a buffered stream that carries its content length.
 */
package com.cyvira.horiv2.activity;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class RetryImageDownloader extends BaseImageDownloader {

    public RetryImageDownloader(Context context) {
        super(context);
    }
    /**
     * Retries on IO Exception for 2 more times.
     */
    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        IOException lastException = null;
        int retry=0;
        while (true) {
            try {
                return getStreamFromNetwork_old(imageUri, extra);
            } catch (IOException e) {
                lastException = e;
                // Counts failures: 1, 2, then 3 > 2 breaks. That makes three attempts in all, with
                // no pause between them.
                if (++retry > 2) {
                    break;
                }
            }
        }
        throw lastException;
    }
    /**
     * Each call opens a new connection, so a retry never reuses a failed one.
     */
    private InputStream getStreamFromNetwork_old(String imageUri, Object extra) throws IOException{
        HttpURLConnection conn = createConnection(imageUri, extra);

        int redirectCount = 0;
        // Follows 3xx responses through the Location header, up to MAX_REDIRECT_COUNT. A 3xx that
        // is still present after the limit continues to the checks below.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
            conn = createConnection(conn.getHeaderField("Location"), extra);
            redirectCount++;
        }

        InputStream imageStream;
        try {
            imageStream = conn.getInputStream();
        } catch (IOException e) {
            // Read all data to allow reuse connection
            IoUtils.readAndCloseStream(conn.getErrorStream());
            throw e;
        }
        // shouldBeProcessed comes from BaseImageDownloader. A rejected code becomes an
        // IOException, so it is retried like a network error.
        if (!shouldBeProcessed(conn)) {
            IoUtils.closeSilently(imageStream);
            throw new IOException("Image request failed with response code " + conn.getResponseCode());
        }

        // Buffers reads in BUFFER_SIZE (32 KB) blocks and keeps the content length for progress
        // reporting.
        return new ContentLengthInputStream(new BufferedInputStream(imageStream, BUFFER_SIZE), conn.getContentLength());
    }

}
