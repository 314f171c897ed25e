/*
 * Drives PicPaint under Robolectric from its launcher intent, covering the camera it starts,
 * pictures handed back in the camera's result, clip art chosen through ClipArtGallery and
 * MenuList, saving from the menu and the camera button broadcast. setUp mounts storage through
 * Host.device and builds a fresh PicPaint before each test. The system never runs the other
 * activities here. Each test captures the intent an activity started, builds that activity from it
 * by hand, and relays its result code and intent back with receiveResult. Menu items are reached
 * through select, which rebuilds the options menu on every call.
 */
package com.welsalin.picpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PicPaintTest {

	/**
	 * Item ids as PicPaint's options menu is expected to assign them, counting up from Menu.FIRST.
	 * select looks items up by these values, so a change to the menu's ids must be mirrored here.
	 */
	private static final int CAMERA_MENU_ID = Menu.FIRST;
	private static final int ART_MENU_ID = Menu.FIRST + 1;
	private static final int SAVE_MENU_ID = Menu.FIRST + 2;

	/**
	 * The activity under test, built anew by setUp for every test.
	 */
	private PicPaint paint;

	@Before
	public void setUp() {
		// Mounted storage with free space must be in place before the activity below goes through
		// create, start and resume.
		Host.device();
		final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.welsalin.picpaint");
		// setup() runs the whole start sequence, so PicPaint has already made its launch-time
		// requests when a test begins.
		paint = Robolectric.buildActivity(PicPaint.class, launcher).setup().get();
	}

	/**
	 * A new RoboMenu is filled by PicPaint itself on every call, so the ids match what PicPaint
	 * currently builds. findItem gives null for an id PicPaint did not add, and that null is
	 * passed on to onOptionsItemSelected.
	 */
	private void select(int menuId) {
		final Menu menu = new org.robolectric.fakes.RoboMenu(paint);
		paint.onCreateOptionsMenu(menu);
		paint.onOptionsItemSelected(menu.findItem(menuId));
	}

	/**
	 * Reads the bitmap behind the paint screen. getBitmap throws a NullPointerException while the
	 * screen has no drawable yet.
	 */
	private Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) paint.findViewById(R.id.paintscreen)).getDrawable()).getBitmap();
	}

	/** Gives PicPaint a white 200x100 picture through the camera's result. */
	private void showWhitePicture() throws Exception {
		// The file goes in the app's cache directory, so no external storage path is involved.
		final File file = new File(paint.getCacheDir(), "white.png");
		final Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		// PNG is lossless, so every pixel stays exactly Color.WHITE; the tests compare against
		// that with exact assertEquals checks.
		white.eraseColor(Color.WHITE);
		final FileOutputStream out = new FileOutputStream(file);
		white.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result arrives as if CameraActivityZoom had returned RESULT_OK with the file's URI.
		// The request intent names the camera component so it pairs with the request PicPaint made
		// at launch.
		shadowOf(paint).receiveResult(new Intent(paint, CameraActivityZoom.class), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
	}

	/** Runs clip art: category row 0 (Animals), alpha bar at 50, then the given button. */
	private ShadowActivity clipArt(int buttonId) {
		// PicPaint's clip art request is captured, and ClipArtGallery is built from it by hand.
		select(ART_MENU_ID);
		final Intent artIntent = shadowOf(paint).getNextStartedActivityForResult().intent;
		final ClipArtGallery gallery = Robolectric.buildActivity(ClipArtGallery.class, artIntent).setup().get();

		// The gallery in turn asks MenuList for a category, and the list is expected to hold five
		// rows.
		final Intent menuIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
		final MenuList menuList = Robolectric.buildActivity(MenuList.class, menuIntent).setup().get();
		final ListView list = menuList.getListView();
		assertEquals(5, list.getCount());
		// Clicking row 0 picks the first category before MenuList's result is relayed back to the
		// gallery.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The code and intent MenuList set are handed to the gallery, as the system would do on
		// finish.
		shadowOf(gallery).receiveResult(menuIntent, shadowOf(menuList).getResultCode(), shadowOf(menuList).getResultIntent());

		((SeekBar) gallery.findViewById(R.id.alphaBar)).setProgress(50);
		// Progress 50 on the alpha bar is set before the button press, so the chosen clip carries
		// that alpha into the result.
		gallery.findViewById(buttonId).performClick();
		// Relays the gallery's result, whatever its code, to PicPaint.
		shadowOf(paint).receiveResult(artIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// Returned so that callers can check the result code the gallery set.
		return shadowOf(gallery);
	}

	@Test
	public void theLauncherStartsPicPaintWhichStartsTheCamera() {
		// The first activity PicPaint starts for a result must be the camera.
		final Intent camera = shadowOf(paint).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivityZoom.class.getName(), camera.getComponent().getClassName());
	}

	@Test
	public void aPictureEditedInTheCameraIsShown() throws Exception {
		// The camera saves through saveFileService, so the system side of its binding is set up
		// before the camera is built.
		Host.bindSaveService();
		final Intent cameraIntent = shadowOf(paint).getNextStartedActivityForResult().intent;
		final CameraActivityZoom camera = Robolectric.buildActivity(CameraActivityZoom.class, cameraIntent).setup().get();
		((View) ReflectionHelpers.getField(camera, "mPreview")).performClick();
		// A tap on the preview comes first, then the picture callback is fed a 64x48 green JPEG
		// directly.
		camera.pictureCallback.onPictureTaken(Host.jpeg(64, 48, Color.GREEN), null);
		camera.findViewById(R.id.cameraeditbutton).performClick();
		// The save finishes off the main thread, and the camera finishes after it. waitFor idles
		// the main looper for at most 200 rounds of 25 ms, about 5 s.
		Host.waitFor(camera::isFinishing);

		final Intent result = shadowOf(camera).getResultIntent();
		// The saved file's path comes from the first row the camera inserted into the media store.
		final String path = shadowOf(camera.getContentResolver()).getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.Images.ImageColumns.DATA);
		// Robolectric's content resolver serves streams registered per URI, so the returned URI is
		// mapped to the saved file for PicPaint to read.
		shadowOf(paint.getContentResolver()).registerInputStreamSupplier(result.getData(), () -> {
			try {
				return new FileInputStream(path);
			} catch (Exception e) {
				// The supplier cannot throw checked exceptions, so a missing file surfaces as a
				// RuntimeException.
				throw new RuntimeException(e);
			}
		});
		shadowOf(paint).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), result);
		// A 64x48 capture shown 48 wide means it arrives turned by a quarter turn, matching the
		// 48x64 file SaveTest expects.
		assertEquals(48, shown().getWidth());
		// (24, 32) lies inside the turned 48x64 picture. A green above 200 allows for JPEG loss.
		assertTrue(Color.green(shown().getPixel(24, 32)) > 200);
	}

	@Test
	public void aMissingOrUnreadablePictureToastsTheFileWarning() throws Exception {
		// A file URI that does not exist must give the file warning and leave the screen empty.
		shadowOf(paint).receiveResult(new Intent(paint, CameraActivityZoom.class), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("/no/such/picture.jpg"))));
		assertEquals(paint.getString(R.string.filewarning), ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) paint.findViewById(R.id.paintscreen)).getDrawable());

		// A .jpg name over text bytes, so the file opens but cannot decode as a picture.
		final File text = new File(paint.getCacheDir(), "notes.jpg");
		final FileOutputStream out = new FileOutputStream(text);
		out.write("not a picture".getBytes());
		out.close();
		// Cleared so that the next check sees only the toast from the unreadable file.
		ShadowToast.reset();
		shadowOf(paint).receiveResult(new Intent(paint, CameraActivityZoom.class), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(text)));
		assertEquals(paint.getString(R.string.filewarning), ShadowToast.getTextOfLatestToast());
		// A bad picture only toasts; PicPaint keeps running.
		assertFalse(paint.isFinishing());
	}

	@Test
	public void confirmedClipArtIsDrawnInTheMiddleAtItsAlpha() throws Exception {
		showWhitePicture();
		// A white 200x100 picture is shown first, so any change at the centre comes from the clip.
		clipArt(R.id.confirmbutton);

		// The clip's top-left pixel is expected at the picture's centre (100, 50).
		final int clip = BitmapFactory.decodeResource(paint.getResources(), R.drawable.animal_bronto).getPixel(0, 0);
		final int middle = shown().getPixel(100, 50);
		// Blending with white: progress 50 gives the clip weight 127 and the white weight 128 out
		// of 255. A clip red of 0 gives (0*127 + 255*128)/255 = 128. The tolerance of 2 covers
		// rounding.
		assertEquals((Color.red(clip) * 127 + 255 * 128) / 255, Color.red(middle), 2);
		assertEquals((Color.blue(clip) * 127 + 255 * 128) / 255, Color.blue(middle), 2);
		// (2, 2) lies outside the drawn clip, so it stays pure white.
		assertEquals(Color.WHITE, shown().getPixel(2, 2));
	}

	@Test
	public void cancelledOrBackedOutClipArtLeavesThePictureAlone() throws Exception {
		showWhitePicture();
		// The no button must report RESULT_CANCELED and leave the centre white.
		assertEquals(Activity.RESULT_CANCELED, clipArt(R.id.confirmnobutton).getResultCode());
		assertEquals(Color.WHITE, shown().getPixel(100, 50));

		select(ART_MENU_ID);
		final Intent artIntent = shadowOf(paint).getNextStartedActivityForResult().intent;
		final ClipArtGallery gallery = Robolectric.buildActivity(ClipArtGallery.class, artIntent).setup().get();
		// Backing out of the gallery before any choice must also finish it with RESULT_CANCELED.
		gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
	}

	@Test
	public void aMenuListFailureToastsTheMemoryWarning() {
		select(ART_MENU_ID);
		final ClipArtGallery gallery = Robolectric.buildActivity(ClipArtGallery.class,
				shadowOf(paint).getNextStartedActivityForResult().intent).setup().get();
		// A result code of 1 from MenuList, with an empty intent, is expected to toast the memory
		// warning in the gallery.
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, 1, new Intent());
		assertEquals(gallery.getString(R.string.memorywarning), ShadowToast.getTextOfLatestToast());

		// A list that cannot be built finishes from onCreate, so the system skips onResume and onPause.
		final Intent broken = new Intent(paint, MenuList.class).putExtra("iconsize", false);
		// Only create runs, so the test sees what onCreate alone does with this intent.
		final org.robolectric.android.controller.ActivityController<MenuList> failed = Robolectric.buildActivity(MenuList.class, broken).create();
		// The failed list reports result code 1, the code the gallery treats as failure.
		assertEquals(1, shadowOf(failed.get()).getResultCode());
		// The failed instance is destroyed before a fresh list starts, to show that the failure
		// leaves nothing behind.
		failed.destroy();
		// With text and icon extras naming the clip art resources, a new list must still build its
		// five rows after the failure.
		final Intent menu = new Intent(paint, MenuList.class).putExtra("text", "clipart").putExtra("icon", "clipart_icons");
		final MenuList next = Robolectric.buildActivity(MenuList.class, menu).setup().get();
		assertFalse(next.isFinishing());
		assertEquals(5, next.getListView().getCount());
	}

	@Test
	public void saveWritesTheShownPictureAsJpegWithAGalleryRow() throws Exception {
		showWhitePicture();
		// Saving from the menu is expected to toast success and insert one media store row.
		select(SAVE_MENU_ID);
		assertEquals(paint.getString(R.string.savefilesuccess), ShadowToast.getTextOfLatestToast());
		final String path = shadowOf(paint.getContentResolver()).getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.Images.ImageColumns.DATA);
		final Bitmap saved = BitmapFactory.decodeFile(path);
		// The file keeps the shown picture's 200x100 size.
		assertEquals(200, saved.getWidth());
		assertEquals(100, saved.getHeight());
	}

	@Test
	public void theCameraButtonStartsPicPaintOnlyWhenItIsTheDefaultPhotoApp() {
		// Earlier starts are cleared so that only starts caused by the broadcast are seen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		final Intent button = new Intent(Intent.ACTION_CAMERA_BUTTON);
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(button, null);
		// Idling the main looper delivers the ordered broadcast to its receivers.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With default_photo_app unset, the button starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// commit writes synchronously, so the receiver reads true on the next broadcast.
		PreferenceManager.getDefaultSharedPreferences(paint).edit().putBoolean("default_photo_app", true).commit();
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(button, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PicPaint.class.getName(), started.getComponent().getClassName());
		// The started PicPaint carries camerabuttonStart, which marks how it was launched.
		assertTrue(started.getBooleanExtra("camerabuttonStart", false));
	}
}
