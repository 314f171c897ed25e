package com.welsalin.commons;

import android.location.Location;
import android.net.Uri;
import android.util.Log;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * writes orientation, white balance, size and location into the EXIF of a saved JPEG.
 */
public class SaveExifData {

	/**
	 * Turns an orientation sensor reading into 0, 90, 180 or 270; -1 (unknown) gives 0.
	 */
	public static int roundOrientation(int orientation) {
		if (orientation < 0) {
			return 0;
		}
		return ((orientation + 45) / 90 * 90) % 360;
	}

	/**
	 * Like the gallery row SaveBitmap writes, the picture is to be turned by orientation + 90
	 * degrees. A file that cannot be read or written is left as it is.
	 */
	public SaveExifData(Location location, Uri fileUri, int orientation, Boolean whiteBalanceSet,
			int srcWidth, int srcHeight) {
		final File file = new File(fileUri.getPath());
		final File tmpFile = new File(file.getPath() + ".exif");
		// EXIF codes for a turn of 0, 90, 180 and 270 degrees; auto white balance is 0.
		final int[] exifOrientations = { 1, 6, 3, 8 };

		try {
			final TiffOutputSet outputSet = new TiffOutputSet();
			final TiffOutputDirectory exif = outputSet.getOrCreateExifDirectory();

			outputSet.getOrCreateRootDirectory().add(TiffOutputField.create(ExifTagConstants.EXIF_TAG_ORIENTATION,
					outputSet.byteOrder, exifOrientations[(roundOrientation(orientation) / 90 + 1) % 4]));
			exif.add(TiffOutputField.create(ExifTagConstants.EXIF_TAG_WHITE_BALANCE_1, outputSet.byteOrder,
					whiteBalanceSet ? ExifTagConstants.WHITE_BALANCE_1_VALUE_MANUAL : 0));
			exif.add(TiffOutputField.create(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH, outputSet.byteOrder, srcWidth));
			exif.add(TiffOutputField.create(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH, outputSet.byteOrder, srcHeight));

			if (location != null) {
				outputSet.setGPSInDegrees(location.getLongitude(), location.getLatitude());
			}

			final OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile));
			try {
				new ExifRewriter().updateExifMetadataLossless(file, os, outputSet);
			} finally {
				os.close();
			}
			tmpFile.renameTo(file);
		} catch (Exception e) {
			Log.v("SaveExifData", "exif not written " + e.getMessage());
			tmpFile.delete();
		}
	}
}
