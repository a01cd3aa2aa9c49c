/*
 * Asks the platform media scanner to index one file with a given MIME type. The constructor stores
 * the path and type and builds the connection on the application context. connect() binds it, the
 * connected callback starts the scan, and the completion callback disconnects.
 */
package com.alibaba.android.luffy.tools;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.alibaba.android.RBApplication;

public class RBMediaScannerConnection {
    private MediaScannerConnection.MediaScannerConnectionClient mMediaScannerConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            mScanner.scanFile(filepath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Clearing the field makes each instance single-use: calling connect() after the scan
            // completes would find no connection.
            mScanner.disconnect();
            mScanner = null;
        }
    };
    private MediaScannerConnection mScanner;
    private String filepath;
    private String mimeType;

    public RBMediaScannerConnection(String filepath, String mimeType) {
        this.filepath = filepath;
        this.mimeType = mimeType;
        mScanner = new MediaScannerConnection(RBApplication.getInstance(), mMediaScannerConnectionClient);
    }

    public void connect() {
        mScanner.connect();
    }

}
