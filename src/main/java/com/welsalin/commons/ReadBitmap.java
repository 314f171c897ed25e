package com.welsalin.commons;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;

import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * reads a Bitmap from a Uri, scaled down and rotated according to its stored orientation.
 */
public class ReadBitmap extends PreferenceActivity {
	
	/**
	 * String resource id of the last failure; 0 until one happens.
	 */
	public int errorInt = 0;

	/**
	 * attempt to open an existing file.
	 */
	public Bitmap readBitmapUri(Context appContext, Uri fileUri) {
		Bitmap intermediateBitmap = null;
		
		final int filewarning = appContext.getResources().getIdentifier("filewarning", "string",
				appContext.getPackageName());
		final int memorywarning = appContext.getResources().getIdentifier("memorywarning", "string",
				appContext.getPackageName());

		BitmapFactory.Options bmpOptions = new BitmapFactory.Options();

		Matrix rotation = new Matrix();
		// The first decode only reads the image size so the sample size can be worked out without
		// loading pixels.
		bmpOptions.inJustDecodeBounds = true;
		
		InputStream is = null;

		// open bitmap and store it as a scaled bitmap.
		try {
			System.gc();
			System.runFinalization();
			System.gc();
			
			final String [] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION};
			final String selection = MediaStore.Images.ImageColumns._ID+" = ?";
			final String [] selectionArgs = new String[]{fileUri.getLastPathSegment()};

			// get the ORIENTATION of the image if it exists.
			try {
				// Needs appContext to be an Activity; otherwise the cast fails, is caught, and the
				// image is not rotated.
				final Cursor cur = ((Activity)appContext).managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
				
				if (cur.moveToFirst()) {
					int orient = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
					rotation.postRotate(orient);
				}
			}
			catch(Exception e) {
				// no orientation available.
			}
			
			is = appContext.getContentResolver().openInputStream(fileUri);
			BitmapFactory.decodeStream(is, null, bmpOptions);
			
			final float baseDimension = 1024;
			// The larger side is scaled to about 1024 px. For example, 3264x2448 gives 3.19, which
			// rounds up to inSampleSize 4, so about 816x612.
			float scaleParameter = bmpOptions.outHeight / baseDimension;
			
			if (scaleParameter < (bmpOptions.outWidth / baseDimension)) {
				scaleParameter = (bmpOptions.outWidth / baseDimension);
			}
			
			bmpOptions.inJustDecodeBounds = false;
			bmpOptions.inSampleSize = (int) Math.ceil(scaleParameter);
			
			// The stream was consumed by the bounds decode, so it is opened again before the real
			// decode.
			is.close();

	        /* inPurgeable is set through reflection because the field
	         * does not exist on every platform.
	         */
			Class<?> bmpFactoryOptionsClass = bmpOptions.getClass();
	        Field purgeableField;
	        try {
	                purgeableField = bmpFactoryOptionsClass.getField("inPurgeable");
	                purgeableField.setBoolean(bmpOptions, true);
	        } catch (NoSuchFieldException e) {
	                // Nothing, this field doesn't exist on this platform
	        } catch (Exception e) {
	                // Nothing, something went wrong, but nothing fatal.
	        }
	        
			// reopen the stream for the actual decode
			is = appContext.getContentResolver().openInputStream(fileUri);
			
			if(rotation.isIdentity()) {
				intermediateBitmap = BitmapFactory.decodeStream(is, null, bmpOptions);
			}
			else {
				// rotate the bitmap to straighten it.
				intermediateBitmap = BitmapFactory.decodeStream(is, null, bmpOptions);
				// outWidth and outHeight now hold the sampled size from the second decode, so the
				// whole sampled bitmap is rotated.
				intermediateBitmap = Bitmap.createBitmap(intermediateBitmap, 0, 0, bmpOptions.outWidth, bmpOptions.outHeight, rotation, false);
			}
			is.close();
		}
		catch (Exception e) {
			
	    	// On any failure the method returns null and errorInt tells the caller which warning
	    	// string to show.
	    	FlurryAgent.onError("Exception", "readBitmapUri "+e.getMessage(), "ReadBitmap" );
	    						
			errorInt = filewarning;
			intermediateBitmap = null;
		}
		catch(OutOfMemoryError e){
			
	    	FlurryAgent.onError("outOfMemory", "readBitmapUri "+e.getMessage(), "ReadBitmap" );
	    						
			errorInt = memorywarning;
			intermediateBitmap = null;
    	}
        catch(Throwable e){
			
	    	FlurryAgent.onError("Throwable", "readBitmapUri "+e.getMessage(), "ReadBitmap" );
	    						
			errorInt = filewarning;
			intermediateBitmap = null;
		}
		finally {
			// also closed when a decode throws; a second close does nothing.
			try { if (is != null) { is.close(); } } catch (Exception e) { }
		}
	
	    return intermediateBitmap;
	}
}
