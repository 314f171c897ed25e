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
	 * @param picHandler
	 *            gets the result messages.
	 * 
	 * @param data
	 *            pixel data from camera.
	 */
	public void saveFile(Handler picHandler, PicSize previewSize, byte[] data,
			Uri outputPictureUri, Context context, Boolean editPicture,
			LB_Services lbServices, int orientation,
			Boolean whiteBalanceSet, Boolean customDirectory, String jpegQuality,
			int unused, PicSize pictureSize, int returnCode);

}
