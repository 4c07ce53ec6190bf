/*
 * Feeds a list of paths to the Android media scanner. setScanner stores the connection and
 * connects. Once connected, each path is scanned with a wildcard MIME type, and the connection is
 * closed after as many completions as there are paths.
 */
package com.miriria.utils.image;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.miriria.utils.Logcat;

public class CustomMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mScanner;
    private String[] mScanPath;
    private String[] mMimeType;
    private int mScanned;
    private Context mContext;

    public CustomMediaScannerConnectionClient( String[] scanPath) {
        mScanPath = scanPath;
        mMimeType = new String[]{"*/*"};
    }

    public void setScanner(MediaScannerConnection client) {
        mScanner = client;
        mScanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        Logcat.showDebug("onMediaScannerConnected");
        for (int i = 0; i < mScanPath.length; i++) {
            mScanner.scanFile(mScanPath[i], mMimeType[0]);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Logcat.showDebug("onScanCompleted ,path=" + path + ",uri=" + uri);
        // mScanned counts callbacks, so a duplicated path still needs its own completion before
        // the disconnect.
        if (++mScanned == mScanPath.length) {
            mScanner.disconnect();
        }
    }
}
