/*
 * Exercises the save path of CameraActivityZoom and saveFileService. Each test takes a picture and
 * presses a button, and the work completes off the main thread. setUp mounts 40 MB of storage,
 * binds the service before building the camera, and builds a fresh camera for each test. Results
 * are read from three places: the single media store row, the JPEG file with its EXIF tags, and
 * the toasts, intents or result the camera produces.
 */
package com.welsalin.picpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import com.welsalin.commons.IsaveFileService;
import com.welsalin.commons.PicSize;
import com.welsalin.commons.saveFileService;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffTagConstants;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

	/**
	 * Kept so that a test can call the service's binder directly, without the camera's buttons.
	 */
	private saveFileService service;
	private CameraActivityZoom camera;

	@Before
	public void setUp() {
		Host.device();
		// The binding must exist before the camera is built and starts its own binding.
		service = Host.bindSaveService();
		camera = Robolectric.buildActivity(CameraActivityZoom.class).setup().get();
	}

	/**
	 * Taps the preview, feeds a 64x48 blue JPEG to the picture callback, then presses the given
	 * button.
	 */
	private void takePictureAndPress(int buttonId) {
		((View) ReflectionHelpers.getField(camera, "mPreview")).performClick();
		camera.pictureCallback.onPictureTaken(Host.jpeg(64, 48, Color.BLUE), null);
		camera.findViewById(buttonId).performClick();
	}

	private Uri saved() throws Exception {
		// outputPictureUri stays null until a save completes. waitFor gives up silently after
		// about 5 s, so a save that never finishes returns null here and fails a later assertion.
		Host.waitFor(() -> ReflectionHelpers.getField(camera, "outputPictureUri") != null);
		return ReflectionHelpers.getField(camera, "outputPictureUri");
	}

	/**
	 * Exactly one row, inserted into external images, is expected for each save.
	 */
	private ShadowContentResolver.InsertStatement galleryRow() {
		final List<ShadowContentResolver.InsertStatement> rows = shadowOf(camera.getContentResolver()).getInsertStatements();
		assertEquals(1, rows.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.get(0).getUri());
		return rows.get(0);
	}

	@Test
	public void saveWritesARotatedJpegWithExifLocationAGalleryRowAndAScan() throws Exception {
		final Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(52.5);
		location.setLongitude(13.25);
		// The location is simulated before the picture is taken, so the save can tag the row and
		// EXIF with it.
		shadowOf((LocationManager) camera.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

		takePictureAndPress(R.id.camerasavebutton);
		saved();
		assertTrue(ShadowToast.showedToast(camera.getString(R.string.savefilesuccess)));

		final String path = galleryRow().getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA);
		// Without the own folder preference, files go under DCIM/Camera on external storage.
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/DCIM/Camera/"));
		assertEquals(52.5, galleryRow().getContentValues().getAsDouble(MediaStore.Images.Media.LATITUDE), 0.001);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

		final Bitmap picture = BitmapFactory.decodeFile(path);
		// The 64x48 capture is saved as 48x64, so the pixels themselves are turned. That is why
		// the orientation tag checked below reads 1.
		assertEquals(48, picture.getWidth());
		assertEquals(64, picture.getHeight());
		// JPEG loss shifts colours, so loose bounds are used: blue above 200 and red below 40.
		assertTrue(Color.blue(picture.getPixel(24, 32)) > 200 && Color.red(picture.getPixel(24, 32)) < 40);

		final JpegImageMetadata exif = (JpegImageMetadata) Sanselan.getMetadata(new File(path));
		assertEquals(1, exif.findEXIFValue(TiffTagConstants.TIFF_TAG_ORIENTATION).getIntValue());
		final TiffImageMetadata.GPSInfo gps = exif.getExif().getGPS();
		assertEquals(52.5, gps.getLatitudeAsDegreesNorth(), 0.001);
		assertEquals(13.25, gps.getLongitudeAsDegreesEast(), 0.001);
	}

	@Test
	public void ownFolderPreferenceSavesInTheAppsFolder() throws Exception {
		// default_customdirectory moves the file to a PicPaint folder on external storage.
		PreferenceManager.getDefaultSharedPreferences(camera).edit().putBoolean("default_customdirectory", true).commit();
		takePictureAndPress(R.id.camerasavebutton);
		saved();
		assertTrue(galleryRow().getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA)
				.startsWith(Environment.getExternalStorageDirectory() + "/PicPaint/"));
	}

	@Test
	public void shareSavesThenSendsTheSavedPicture() throws Exception {
		takePictureAndPress(R.id.camerasharebutton);
		final Uri uri = saved();
		// Share saves first, then sends the saved URI as a JPEG stream with text naming PicPaint.
		final Intent send = shadowOf(camera).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("PicPaint"));
	}

	@Test
	public void editAndPictureWizardReturnTheSavedPictureToTheCaller() throws Exception {
		// The picture wizard button hands the saved URI back as a RESULT_OK result with fxButton
		// set, finishes the camera, and shows no success toast.
		takePictureAndPress(R.id.camerapicwizbutton);
		final Uri uri = saved();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(uri, shadowOf(camera).getResultIntent().getData());
		assertTrue(shadowOf(camera).getResultIntent().getBooleanExtra("fxButton", false));
		assertTrue(camera.isFinishing());
		assertFalse(ShadowToast.showedToast(camera.getString(R.string.savefilesuccess)));
	}

	@Test
	public void unmountedOrFullStorageShowsItsWarningAndTheCameraGoesOn() throws Exception {
		// With storage removed, saving toasts the SD warning, and the test expects mStatus to be 2
		// afterwards.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		takePictureAndPress(R.id.camerasavebutton);
		Host.waitFor(() -> ShadowToast.showedToast(camera.getString(R.string.SDwarning)));
		assertTrue(ShadowToast.showedToast(camera.getString(R.string.SDwarning)));
		assertEquals(2, (int) (Integer) ReflectionHelpers.getField(camera, "mStatus"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Host.device's 10000 blocks give 40 MB, so 100 blocks give about 0.4 MB, which must toast
		// the space warning and insert no row.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
		takePictureAndPress(R.id.camerasavebutton);
		Host.waitFor(() -> ShadowToast.showedToast(camera.getString(R.string.SDspace)));
		assertTrue(ShadowToast.showedToast(camera.getString(R.string.SDspace)));
		assertTrue(shadowOf(camera.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void saveFileKeepsOnlyThePartVisibleInThePreview() throws Exception {
		// The visible rect spans x 80 to 240 of the 320x240 preview, half its width. Scaled to the
		// 640x480 capture, that half is 320x480, the size asserted below.
		final PicSize preview = new PicSize();
		preview.width = 320;
		preview.height = 240;
		preview.visibleRect.set(80, 0, 240, 240);
		// A main-looper handler lets the service's callbacks run when waitFor idles the looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		((IsaveFileService) service.onBind(null)).saveFile(handler, preview, Host.jpeg(640, 480, Color.RED), null,
				camera, false, null, 270, false, false, "85", 0, preview, 0);
		// Polls until the media store row appears, since saveFile returns before the work
		// completes.
		Host.waitFor(() -> !shadowOf(camera.getContentResolver()).getInsertStatements().isEmpty());

		final Bitmap picture = BitmapFactory.decodeFile(galleryRow().getContentValues()
				.getAsString(MediaStore.Images.ImageColumns.DATA));
		assertEquals(320, picture.getWidth());
		assertEquals(480, picture.getHeight());
	}
}
