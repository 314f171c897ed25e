/*
 * Saves a Bitmap as a JPEG on external storage and registers it in the gallery. saveBitmapUri
 * rotates the bitmap according to orientation, checks that storage is mounted and has room, builds
 * a sanitized file name, ensures the target directory, compresses the file, inserts a MediaStore
 * row, then creates SaveExifData and MediaScannerNotifier for the written file. Failures are not
 * thrown: the method returns null and leaves a string resource id in errorInt and the exception
 * message in errorMsg. run repeats only the metadata and scanner step from fields that
 * saveBitmapUri stored, so it needs a prior call.
 */
package com.welsalin.commons;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * writes a Bitmap to disk as JPEG and registers it in the gallery, including location
 * and orientation.
 */
public class SaveBitmap implements Runnable {

	/**
	 * Five mebibytes, 5,242,880 bytes; hasLowStorage refuses a save when less than this is free.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 1024L * 1024L * 5L;

	/**
	 * Default directory for saved pictures; saveBitmapUri swaps it for a folder named after the
	 * app when appDirectory is true.
	 */
	String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";

	/**
	 * Set by the failure branches to the caught throwable's message; saveBitmapUri never clears
	 * it, so a value from an earlier call stays otherwise.
	 */
	public String errorMsg = null;
	/**
	 * Holds a string resource id looked up by name, not a message: savefilesuccess at the start of
	 * each save, replaced by a warning id on failure.
	 */
	public int errorInt = 0;

	private String TAG = "Popcrowd Software";
	private int orient;
	private Boolean whiteBalanceEnabled;
	private Location mLocation;
	/**
	 * Dimensions of the bitmap as passed in, taken before any rotation, and handed to
	 * SaveExifData.
	 */
	private int srcWidth, srcHeight;

	private Context appContext;
	private Uri fileUri;
	private volatile Thread runner;

	/**
	 * saves the picture as JPEG and inserts it into the gallery.
	 *
	 * @param appContext
	 * @param outputFile
	 * @param mLocation
	 * @param appDirectory
	 * @param imgQuality
	 * @param ori
	 * @param whiteBalanceAutoEnabled 
	 * @param sourceBitmap
	 * @return the gallery Uri of the saved picture, or null on failure
	 */
	public Uri saveBitmapUri( Context appContext, String outputFile,
			Location mLocation, Boolean appDirectory, String imgQuality, int ori, Boolean whiteBalanceAutoEnabled, Bitmap sourceBitmap) {

		final int SDwarning = appContext.getResources().getIdentifier("SDwarning", "string", appContext.getPackageName());
		final int SDspace = appContext.getResources().getIdentifier("SDspace", "string", appContext.getPackageName());

		final int filewarning = appContext.getResources().getIdentifier("filewarning", "string", appContext.getPackageName());
		final int memorywarning = appContext.getResources().getIdentifier("memorywarning", "string", appContext.getPackageName());

		final int savesuccess = appContext.getResources().getIdentifier("savefilesuccess", "string", appContext.getPackageName());

		final int app_name = appContext.getResources().getIdentifier("app_name", "string", appContext.getPackageName());

		String stringPath;
		// DCIM
		stringPath = CAMERA_IMAGE_BUCKET_NAME;

		final String month[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };

		final Calendar cal = Calendar.getInstance();
		fileUri = null;

		OutputStream os = null;
		Uri outputPictureUri;
		
		this.mLocation = mLocation;
		int jpegQuality = 75;
		orient = SaveExifData.roundOrientation(ori);
		this.whiteBalanceEnabled = whiteBalanceAutoEnabled;

		this.srcWidth = sourceBitmap.getWidth();
		this.srcHeight = sourceBitmap.getHeight();
		
		this.appContext = appContext;

		// Preset to the success id, so the caller sees success unless a later branch overwrites
		// it.
		this.errorInt = savesuccess;
		
		// Only 0, 90 and 180 trigger a rotation, by 90, 180 and -90 degrees; any other value, 270
		// included, leaves the bitmap as is. A successful rotate also rewrites orient to 270.
		switch (orient) {
		case 0:	// 90 degrees.
			sourceBitmap = rotate(sourceBitmap,90);
			break;
		case 90: // 180 degrees
			sourceBitmap = rotate(sourceBitmap,180);
			break;
		case 180: // 270 degrees
			sourceBitmap = rotate(sourceBitmap,-90);
			break;

		case 270:
		default:
			break;
		}

		System.gc();
		System.runFinalization();
		System.gc();
		
		// Without mounted external storage nothing is written; SDwarning is reported and null
		// returned.
		if ( !android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED) ) {
			errorInt = SDwarning;

			FlurryAgent.onError("Exception", "OutputStream saveBitmapUri SDcard not Mounted", "PaintActivity" );

			return null;
		}

		if ( hasLowStorage() ) {
			errorInt = SDspace;

			FlurryAgent.onError("Exception", "OutputStream saveBitmapUri SDcard Low Storage", "PaintActivity" );

			return null;
		}

		// create a unique name for the file with a .jpg extension.
		if (outputFile == null) {
			// Month abbreviation, day, year and the millisecond timestamp, joined by underscores,
			// so two generated names differ unless made in the same millisecond.
			outputFile = month[cal.get(Calendar.MONTH)] + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_"
					+ cal.get(Calendar.YEAR) + "_" + cal.getTimeInMillis() + ".jpg";
		}

		// remove spaces and unallowed characters in the file name.
		outputFile = outputFile.replace(" ", "_");
		outputFile = outputFile.replace("?", "_");
		outputFile = outputFile.replace(":", "_");
		outputFile = outputFile.replace("\\", "_");
		outputFile = outputFile.replace("/", "_");
		outputFile = outputFile.replace("*", "_");
		outputFile = outputFile.replace("<", "_");
		outputFile = outputFile.replace(">", "_");
		outputFile = outputFile.replace("|", "_");
		outputFile = outputFile.replace("!", "_");

		// make sure the camera directory exists
		if (!makeDirectory(appContext, stringPath)) {
			return null;
		}

		// Group pictures in their own album on the sdcard
		if ( appDirectory ) {

			// create the directory structure if it doesn't already exist.
			stringPath = Environment.getExternalStorageDirectory().toString() + "/"
					+ appContext.getString(app_name).replaceAll(" ", "");

			if (!makeDirectory(appContext, stringPath)) {
				return null;
			}
		}

		// pick the JPEG quality from the setting
		if ( imgQuality.contains("50") ) {
			jpegQuality = 50;
		}
		if ( imgQuality.contains("75") ) {
			jpegQuality = 75;
		}
		if ( imgQuality.contains("85") ) {
			jpegQuality = 85;
		}
		if ( imgQuality.contains("95") ) {
			jpegQuality = 95;
		}

		// The checks run in order and each match overwrites the last, so "max" wins over any
		// number; with no match the quality stays 75. imgQuality must not be null.
		if ( imgQuality.contains("max") ) {
			jpegQuality = 100;
		}

		// compress the bitmap to a JPEG, writing to disk
		try {
			// The file goes to the DCIM camera folder or the app folder chosen above; fileUri is
			// set before writing, so run and the metadata step point at it.
			final File f = new File(stringPath, outputFile);
			fileUri = Uri.fromFile(f);
			os = new FileOutputStream(f);

			if (sourceBitmap != null) {
				sourceBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, os);
			}
			os.close();
		}  catch (Exception e) {

			Log.v(TAG, "Exception OutputStream saveBitmap "+e.getMessage() );

			FlurryAgent.onError("Exception", "OutputStream saveBitmap "+e.getMessage(), "SaveBitmap" );

			errorInt = filewarning;
			errorMsg = e.getMessage();
			return null;
		} catch(OutOfMemoryError e){

			Log.v(TAG, "outOfMemory OutputStream saveBitmap "+e.getMessage() );

			FlurryAgent.onError("outOfMemory", "OutputStream saveBitmap" +e.getMessage(), "SaveBitmap" );

			errorInt = memorywarning;
			errorMsg = e.getMessage();
			return null;
		} catch (java.lang.Error e) {

			Log.v(TAG, "Error OutputStream saveBitmap "+e.getMessage() );

			FlurryAgent.onError("Exception", "OutputStream saveBitmap "+e.getMessage(), "SaveBitmap" );

			errorInt = filewarning;
			errorMsg = e.getMessage();
		} finally {
			// also closed when compress or write throws; a second close does nothing.
			try { if (os != null) { os.close(); } } catch (Exception e) { }
		}

		// ////// USE CONTENT PROVIDER TO REGISTER IN GALLERY
		final ContentValues values = new ContentValues(8);
		// store the details
		values.put(MediaStore.Images.Media.TITLE, outputFile);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, outputFile);
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image created by " + appContext.getResources().getString(app_name ));
		values.put(MediaStore.Images.Media.DATE_TAKEN, cal.getTimeInMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		// DATA is the absolute path of the written file, joining the chosen directory and the
		// sanitized name.
		values.put(MediaStore.Images.ImageColumns.DATA, stringPath + "/" + outputFile);

		// these devices get the orientation without the extra 90 degrees.
		if(Build.DEVICE.contains("zeppelin") || Build.DEVICE.contains("morrison")){
			values.put(MediaStore.Images.ImageColumns.ORIENTATION, orient);
		}
		else{
			// Stores orient plus 90, so a bitmap rotated here, whose orient became 270, is
			// recorded as 360; the two matched devices store orient unchanged.
			values.put(MediaStore.Images.ImageColumns.ORIENTATION, orient + 90);
		}

		// GPS location information: only specify latitude & longitude.
		if (mLocation != null) {
			Log.v(TAG, "lat long "+mLocation.getLatitude() + " / " + mLocation.getLongitude() );
			values.put(MediaStore.Images.Media.LATITUDE, mLocation.getLatitude());
			values.put(MediaStore.Images.Media.LONGITUDE, mLocation.getLongitude());
		}

		// insert into gallery database.
		try {
			// A failed insert returns null with filewarning; the JPEG already written stays on
			// disk.
			outputPictureUri = appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}  catch (RuntimeException e) {
			Log.v(TAG, "Runtime insert Content saveBitmap "+e.getMessage() );
			FlurryAgent.onError("Runtime", "insert Content saveBitmap "+e.getMessage(), "SaveBitmap" );
			errorInt = filewarning;
			errorMsg = e.getMessage();
			return null;
		}

		// start saving metadata into the image.
		new SaveExifData(mLocation, fileUri, orient, whiteBalanceEnabled, srcWidth, srcHeight);
		// Runs after the gallery insert, using the file Uri rather than the MediaStore Uri
		// returned to the caller.
		new MediaScannerNotifier(this.appContext, fileUri, "image/jpeg");

		return outputPictureUri;
	}

	/**
	 * Repeats the metadata and scanner step with the fields of the last saveBitmapUri call; every
	 * throwable is swallowed, so the caller gets no error state from it.
	 */
	@Override
	public void run() {
		try
		{
			new SaveExifData(mLocation, fileUri, orient, whiteBalanceEnabled, srcWidth, srcHeight);
			new MediaScannerNotifier(appContext, fileUri, "image/jpeg");

		} catch(Throwable e){
			// ignored
		}
	}

	// true if the external storage has less free space than the threshold
	private Boolean hasLowStorage() {
		// Starting at the threshold makes a null path count as enough space. The long cast before
		// multiplying avoids int overflow: 1000 free blocks of 4096 bytes give 4,096,000, below
		// the threshold, so storage is low.
		long freeSpace = LOW_STORAGE_THRESHOLD;
		final String storageDirectory = Environment.getExternalStorageDirectory().toString();

		if (storageDirectory != null) {
			final StatFs stat = new StatFs(storageDirectory);
			freeSpace = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		}
		return freeSpace < LOW_STORAGE_THRESHOLD;
	}

	/**
	 * Creates stringPath and any missing parents; returns false, with errorInt and errorMsg set,
	 * only when creation throws.
	 */
	public Boolean makeDirectory(Context context, String stringPath) {
		final int filewarning = context.getResources().getIdentifier("filewarning", "string", context.getPackageName());
		final int memorywarning = context.getResources().getIdentifier("memorywarning", "string", context.getPackageName());

		try {
			final File path = new File(stringPath);
			if (!path.exists()) {
				path.mkdirs();
			}
		} catch (Exception e) {

			Log.v(TAG, "Exception mkDir SaveBitmap "+e.getMessage() );

			FlurryAgent.onError("Exception", "mkDir SaveBitmap "+e.getMessage(), "SaveBitmap" );

			errorInt = filewarning;
			errorMsg = e.getMessage();
			return false;
		} catch(OutOfMemoryError e){

			Log.v(TAG, "outOfMemory mkDir SaveBitmap "+e.getMessage() );

			FlurryAgent.onError("outOfMemory", "mkDir SaveBitmap " +e.getMessage(), "SaveBitmap" );

			errorInt = memorywarning;
			errorMsg = e.getMessage();
			return false;
		}
		return true;
	}

	/**
	 * Rotates src about its centre with filtering. When a new bitmap comes back, the source is
	 * recycled and must not be used again, and orient becomes 270; on OutOfMemoryError or a zero
	 * degree the source and orient are unchanged.
	 */
	public Bitmap rotate(Bitmap src, int degree){
		
		// rotate the bitmap around its centre; after a successful rotation
		// the orientation is set to 270.
        if (degree != 0 && src != null) {
             Matrix m = new Matrix();
             m.setRotate(degree, (float) src.getWidth() / 2,
                         (float) src.getHeight() / 2);
             try {
            	 Bitmap rotated = Bitmap.createBitmap(
                             src, 0, 0, src.getWidth(), src.getHeight(), m, true);
                  if (src != rotated) {
                       src.recycle();
                       src = rotated;
                       orient = 270;
                  }
             } catch (OutOfMemoryError e){
				Log.v("popcrowd", "outOfMemory SaveBitmap rotateBitmap() ");
             }
        }
        return src;
   }
}
