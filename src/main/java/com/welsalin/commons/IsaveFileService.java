package com.welsalin.commons;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

/**
 * Saves JPEG data handed back by the camera.
 */
public interface IsaveFileService {

	/**
	 * Returns the service that does the saving.
	 */
	saveFileService getService();

	/**
	 * save byte array from JPEG callback as a file.
	 * 
	 * @param bitmaphandler
	 * 
	 * @param data
	 *            pixel data from camera.
	 */
	public void saveFile(Handler bitmaphandler, PicSize newpic, byte[] data,
			Uri uri, Context context, Boolean backgroundJob,
			LB_Services mLB_Services, int orientation,
			Boolean forciblyNoLoc, Boolean url, String chosenSaveDirectory,
			int jpegQuality, PicSize newsize, int cameraSel);

}
