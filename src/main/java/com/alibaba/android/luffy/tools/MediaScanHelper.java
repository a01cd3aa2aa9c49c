/*
 * Asks the system media scanner to index one file. The constructor creates the connection with the
 * application context and connect() starts binding. Once connected, the client scans the stored
 * path and MIME type, then disconnects when the scan completes.
 */
package com.alibaba.android.luffy.tools;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.alibaba.android.RBApplication;

/**
 *
 * <p>Scans a file so that it shows up in the system media store.</p>
 *
 */

public class MediaScanHelper {
    private MediaScannerConnection scanner;

    private String filePath, mimeType;

    private MediaScannerConnection.MediaScannerConnectionClient connectionClient
            = new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Releasing the connection here ends this helper's single scan, and scanner is null
            // from then on.
            scanner.disconnect();
            scanner = null;
        }
    };

    public MediaScanHelper(String filePath, String mimeType) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        scanner = new MediaScannerConnection(RBApplication.getInstance(), connectionClient);
    }

    public void connect() {
        scanner.connect();
    }
}
