package com.welsalin.commons;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * asks the media scanner to scan a saved file; the connection disconnects once the scan is done.
 */
public class MediaScannerNotifier implements MediaScannerConnection.OnScanCompletedListener {

	public MediaScannerNotifier(Context context, Uri fileUri, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { fileUri.getPath() },
				new String[] { mimeType }, this);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.v("MediaScannerNotifier", "scanned " + path + " as " + uri);
	}
}
