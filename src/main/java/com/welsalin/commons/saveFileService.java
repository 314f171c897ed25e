package com.welsalin.commons;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;

/**
 * saves the camera's JPEG data in the background and reports to the caller's Handler: 666 with
 * the error string id and text on failure, else 1 (17 for an edit, which shows no toast) and then
 * 2 with the saved Uri.
 */
public class saveFileService extends Service {

	private final IBinder mBinder = new LocalBinder();

	/** background location, kept while the service runs when location is enabled. */
	private LB_Services mLB_Services;

	public class LocalBinder extends Binder implements IsaveFileService {

		public saveFileService getService() {
			return saveFileService.this;
		}

		public void saveFile(final Handler picHandler, final PicSize previewSize, final byte[] data,
				Uri outputPictureUri, final Context context, final Boolean editPicture,
				final LB_Services lbServices, final int orientation, final Boolean whiteBalanceSet,
				final Boolean customDirectory, final String jpegQuality, int unused,
				PicSize pictureSize, int returnCode) {

			final LB_Services location = (lbServices != null) ? lbServices : mLB_Services;

			new Thread(new Runnable() {
				public void run() {
					final SaveBitmap saveBitmap = new SaveBitmap();
					Uri savedUri = null;
					try {
						Location mLocation = null;
						if (location != null && location.locationAcquired) {
							mLocation = location.mLocation;
						}
						savedUri = saveBitmap.saveBitmapUri(context, null, mLocation, customDirectory,
								jpegQuality, orientation, whiteBalanceSet, visiblePart(data, previewSize));
					} catch (OutOfMemoryError e) {
						FlurryAgent.onError("outOfMemory", "saveFile " + e.getMessage(), "saveFileService");
						saveBitmap.errorInt = context.getResources().getIdentifier("memorywarning", "string",
								context.getPackageName());
					} catch (Exception e) {
						FlurryAgent.onError("Exception", "saveFile " + e.getMessage(), "saveFileService");
						saveBitmap.errorInt = context.getResources().getIdentifier("filewarning", "string",
								context.getPackageName());
						saveBitmap.errorMsg = e.getMessage();
					}

					// The handler shows the text as a toast, which takes no null.
					if (savedUri == null) {
						picHandler.obtainMessage(666, saveBitmap.errorInt, 0,
								saveBitmap.errorMsg != null ? saveBitmap.errorMsg : "").sendToTarget();
					} else {
						picHandler.sendEmptyMessage(editPicture ? 17 : 1);
						picHandler.obtainMessage(2, savedUri).sendToTarget();
					}
				}
			}).start();
		}
	}

	/**
	 * Decodes the JPEG and keeps the part that was visible in the preview, scaled to the picture.
	 */
	static Bitmap visiblePart(byte[] data, PicSize previewSize) {
		final Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
		final Rect visible = previewSize.getVisibleRect();

		if (previewSize.width <= 0 || previewSize.height <= 0 || visible.isEmpty()) {
			return picture;
		}
		final float scaleX = picture.getWidth() / (float) previewSize.width;
		final float scaleY = picture.getHeight() / (float) previewSize.height;
		final int left = Math.round(visible.left * scaleX);
		final int top = Math.round(visible.top * scaleY);

		return Bitmap.createBitmap(picture, left, top,
				Math.min(Math.round(visible.width() * scaleX), picture.getWidth() - left),
				Math.min(Math.round(visible.height() * scaleY), picture.getHeight() - top));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("default_locationenabled", true)) {
			mLB_Services = new LB_Services(this);
		}
	}

	@Override
	public void onDestroy() {
		if (mLB_Services != null) {
			mLB_Services.stopProvider();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
