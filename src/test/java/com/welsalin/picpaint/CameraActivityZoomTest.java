package com.welsalin.picpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.welsalin.commons.PrefScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityZoomTest {

	private static final int PREF_MENU_ID = Menu.FIRST;
	private static final int LOWLIGHT_MENU_ID = Menu.FIRST + 3;
	private static final int FLASH_MENU_ID = Menu.FIRST + 4;
	private static final int VIDEO_MENU_ID = Menu.FIRST + 11;
	private static final int UPGRADE_MENU_ID = Menu.FIRST + 12;

	private ActivityController<CameraActivityZoom> controller;
	private CameraActivityZoom camera;

	@Before
	public void setUp() {
		Host.device();
	}

	private CameraActivityZoom start() {
		controller = Robolectric.buildActivity(CameraActivityZoom.class).setup();
		camera = controller.get();
		return camera;
	}

	private Camera.Parameters parameters() {
		return ((Camera) ReflectionHelpers.getField(camera, "mCamera")).getParameters();
	}

	private int page() {
		return ((ViewAnimator) ReflectionHelpers.getField(camera, "panelAnim")).getDisplayedChild();
	}

	private View preview() {
		return ReflectionHelpers.getField(camera, "mPreview");
	}

	private void click(int id) {
		camera.findViewById(id).performClick();
	}

	private int image(int id) {
		return shadowOf(((ImageButton) camera.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) camera.findViewById(id)).getText().toString();
	}

	private void select(int menuId) {
		final Menu menu = new RoboMenu(camera);
		camera.onCreateOptionsMenu(menu);
		camera.onPrepareOptionsMenu(menu);
		camera.onOptionsItemSelected(menu.findItem(menuId));
	}

	private static void preference(String key, Object value) {
		final android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	@Test
	public void touchCaptureShowsTheSaveScreenAndDeleteReturnsToThePreview() {
		start();
		preview().performClick();
		assertEquals(0, page());
		assertTrue(camera.findViewById(R.id.camerasavebutton).isShown());

		click(R.id.cameradeletebutton);
		assertEquals(1, page());
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(camera, "mCamera")).isPreviewing());
	}

	@Implements(Camera.class)
	public static class RefusingCamera extends ShadowCamera {
		static int attempts;

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			attempts++;
			throw new RuntimeException("camera busy");
		}
	}

	@Test
	@Config(shadows = RefusingCamera.class)
	public void aCaptureTheCameraRefusesLeavesTheCameraReadyForTheNext() {
		RefusingCamera.attempts = 0;
		start();
		preview().performClick();
		assertEquals(camera.getString(R.string.camerawarning), ShadowToast.getTextOfLatestToast());
		preview().performClick();
		assertEquals(2, RefusingCamera.attempts);

		preference("default_autofocus", true);
		for (int focus = 1; focus <= 2; focus++) {
			preview().performClick();
			final Camera device = ReflectionHelpers.getField(camera, "mCamera");
			shadowOf(device).invokeAutoFocusCallback(true, device);
		}
		assertEquals(4, RefusingCamera.attempts);
	}

	@Test
	public void pausingOnTheSaveScreenOrAFiltersPageReleasesTheCameraAndResumeOpensItAgain() {
		Host.bindSaveService();
		Host.fullCamera();
		start();
		preview().performClick();
		final byte[] taken = ReflectionHelpers.getField(camera, "tempData");
		Camera open = ReflectionHelpers.getField(camera, "mCamera");
		controller.pause();
		assertTrue(shadowOf(open).isReleased());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		controller.resume();
		camera.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertSame(taken, ReflectionHelpers.getField(camera, "tempData"));
		assertEquals(0, page());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, page());
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(camera, "mCamera")).isPreviewing());

		click(R.id.filtersbutton);
		open = ReflectionHelpers.getField(camera, "mCamera");
		controller.pause();
		assertTrue(shadowOf(open).isReleased());
		controller.resume();
		assertEquals(2, page());
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(camera, "mCamera")).isPreviewing());
	}

	@Test
	public void volumeCameraKeyAndTrackballEachTakeAPictureAndBackDeletesIt() {
		start();
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, page());
		camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, page());

		camera.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertEquals(0, page());
		click(R.id.cameradeletebutton);

		camera.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(0, page());
	}

	@Test
	public void volumeKeysSetToNoneAndShortTouchInLongModeTakeNoPicture() {
		preference("default_volumefunction", "none");
		preference("default_touchfunction", "long");
		start();
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		preview().performClick();
		assertEquals(1, page());

		preview().performLongClick();
		assertEquals(0, page());
	}

	@Test
	public void autoFocusFocusesBeforeTheCapture() {
		preference("default_autofocus", true);
		start();
		preview().performClick();
		final Camera device = ReflectionHelpers.getField(camera, "mCamera");
		assertTrue(shadowOf(device).hasRequestedAutoFocus());
		assertEquals(1, page());

		shadowOf(device).invokeAutoFocusCallback(true, device);
		assertEquals(0, page());
	}

	@Test
	public void thePictureIsSavedAfterTheDelayOrAtOnceWithoutPreview() throws Exception {
		Host.bindSaveService();
		start();
		preview().performClick();
		camera.pictureCallback.onPictureTaken(Host.jpeg(64, 48, Color.BLUE), null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(0, page());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, page());
		Host.waitFor(() -> ShadowToast.showedToast(camera.getString(R.string.savefilesuccess)));
		assertTrue(ShadowToast.showedToast(camera.getString(R.string.savefilesuccess)));

		ShadowToast.reset();
		preference("default_preview", false);
		preview().performClick();
		assertEquals(1, page());
		camera.pictureCallback.onPictureTaken(Host.jpeg(64, 48, Color.BLUE), null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.waitFor(() -> ShadowToast.showedToast(camera.getString(R.string.savefilesuccess)));
		assertTrue(ShadowToast.showedToast(camera.getString(R.string.savefilesuccess)));
	}

	@Test
	public void delayPreferenceIsReadAsSecondsAndNinetyNineTurnsAutoSaveOff() {
		start();
		final String[] values = { "1", "2", "5", "10", "20", "99" };
		final int[] seconds = { 1, 2, 5, 10, 20, -1 };
		for (int i = 0; i < values.length; i++) {
			preference("default_delaysavetime", values[i]);
			assertEquals(values[i], seconds[i], (int) (Integer) ReflectionHelpers.getField(camera, "delaySaveTime"));
		}
		preview().performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(0, page());
	}

	@Test
	public void focusButtonStepsAutoMacroInfinityAuto() {
		Host.fullCamera();
		start();
		click(R.id.afbutton);
		assertEquals("auto", parameters().getFocusMode());
		assertEquals(R.drawable.ui_auto_focus_active, image(R.id.afbutton));
		click(R.id.afbutton);
		assertEquals("macro", parameters().getFocusMode());
		assertEquals(R.drawable.ui_macro_focus_active, image(R.id.afbutton));
		click(R.id.afbutton);
		assertEquals("infinity", parameters().getFocusMode());
		assertEquals(R.drawable.ui_auto_focus, image(R.id.afbutton));
		click(R.id.afbutton);
		assertEquals("auto", parameters().getFocusMode());
	}

	@Test
	@Config(qualifiers = "long")
	public void flashButtonStepsOnTorchOffAutoAndTheModeOutlivesAResumeAndARestart() {
		Host.fullCamera();
		start();
		assertEquals("on", parameters().getFlashMode());
		assertEquals(R.drawable.ui_flash_on_button, image(R.id.flashbutton));
		click(R.id.flashbutton);
		assertEquals("torch", parameters().getFlashMode());
		assertEquals(R.drawable.ui_flash_torch_button, image(R.id.flashbutton));
		controller.pause().resume();
		((SurfaceHolder.Callback) preview()).surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Rect getSurfaceFrame() {
				return new Rect(0, 0, 800, 480);
			}
		});
		assertEquals("torch", parameters().getFlashMode());
		click(R.id.flashbutton);
		assertEquals("off", parameters().getFlashMode());
		assertEquals(R.drawable.ui_flash_off_button, image(R.id.flashbutton));
		click(R.id.flashbutton);
		assertEquals("auto", parameters().getFlashMode());
		assertEquals(R.drawable.ui_flash_button, image(R.id.flashbutton));
		click(R.id.flashbutton);

		controller.pause().stop().destroy();
		start();
		assertEquals("on", parameters().getFlashMode());
	}

	@Test
	public void flashMenuStepsWithToastsAndSkipsTorchWhenUnsupported() {
		start();
		select(FLASH_MENU_ID);
		assertEquals(camera.getString(R.string.flash_status_off), ShadowToast.getTextOfLatestToast());
		assertEquals("off", parameters().getFlashMode());
		select(FLASH_MENU_ID);
		assertEquals(camera.getString(R.string.flash_status_auto), ShadowToast.getTextOfLatestToast());
		select(FLASH_MENU_ID);
		assertEquals(camera.getString(R.string.flash_status_on), ShadowToast.getTextOfLatestToast());
		assertEquals("on", parameters().getFlashMode());
	}

	@Test
	@Config(qualifiers = "long")
	public void switchButtonOpensTheOtherCamera() {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		start();
		click(R.id.frontcamerabutton);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(R.drawable.ui_camera_rotate_front_button, image(R.id.frontcamerabutton));
		assertEquals(View.GONE, camera.findViewById(R.id.afbutton).getVisibility());

		click(R.id.frontcamerabutton);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.afbutton).getVisibility());
	}

	@Test
	@Config(qualifiers = "long")
	public void videoButtonReleasesTheCameraAndAsksForAVideo() {
		start();
		click(R.id.videobutton);
		assertEquals("android.media.action.VIDEO_CAPTURE", shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
		assertNull(ReflectionHelpers.getField(camera, "mCamera"));
	}

	@Test
	public void videoMenuAsksForAVideo() {
		start();
		select(VIDEO_MENU_ID);
		assertEquals("android.media.action.VIDEO_CAPTURE", shadowOf(camera).getNextStartedActivity().getAction());
	}

	@Test
	public void galleryButtonViewsTheImagesOrWarnsWhenNothingCan() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		start();
		click(R.id.gallerybutton);
		assertEquals(camera.getString(R.string.gallerywarning), ShadowToast.getTextOfLatestToast());

		final Intent view = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view,
				new android.content.pm.ResolveInfo());
		click(R.id.gallerybutton);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(camera).getNextStartedActivity().getData());
	}

	@Test
	public void filterButtonsSetEffectWhiteBalanceAndSceneAndBackReturns() {
		Host.fullCamera();
		start();
		click(R.id.filtersbutton);
		assertEquals(2, page());
		assertEquals(camera.getString(R.string.swipemsg), ShadowToast.getTextOfLatestToast());
		assertEquals("Sepia", text(R.id.effectbutton4text));
		assertEquals(View.GONE, camera.findViewById(R.id.effectbutton5text).getVisibility());

		click(R.id.effectbutton4);
		assertEquals("sepia", parameters().get("effect"));
		assertEquals("Sepia", text(R.id.filterseffects));
		click(R.id.whitebutton2);
		assertEquals("incandescent", parameters().get("whitebalance"));
		assertEquals("Incandescent", text(R.id.filterswhite));
		click(R.id.scenebutton2);
		assertEquals("night", parameters().get("scene-mode"));
		assertEquals("Night", text(R.id.scenes));

		final ViewAnimator flipper = (ViewAnimator) camera.findViewById(R.id.flipper);
		final MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0);
		final MotionEvent to = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0);
		camera.new FlipGestureListener().onFling(from, to, -500, 0);
		assertEquals(1, flipper.getDisplayedChild());

		camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, page());
	}

	@Test
	public void aCameraWithoutFiltersOrSettingsHidesTheirControls() {
		Host.cameraParameters().remove("exposure-compensation");
		start();
		assertEquals(View.GONE, camera.findViewById(R.id.filterstext).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.settingstext).getVisibility());
		click(R.id.filtersbutton);
		assertEquals(1, page());
	}

	@Test
	public void settingsBarsSetTheCameraAndAreKeptOnPause() {
		Host.fullCamera();
		start();
		click(R.id.settingsbutton);
		assertEquals(3, page());
		((SeekBar) camera.findViewById(R.id.satBar)).setProgress(8);
		assertEquals("8", parameters().get("saturation"));
		((SeekBar) camera.findViewById(R.id.brtBar)).setProgress(10);
		assertEquals("6", parameters().get("exposure-compensation"));
		assertEquals(camera.getString(R.string.exposure), text(R.id.brtText));
		assertEquals(View.GONE, camera.findViewById(R.id.conBar).getVisibility());

		controller.pause();
		assertEquals(8, PreferenceManager.getDefaultSharedPreferences(camera).getInt("satSetting", 0));
		assertEquals(10, PreferenceManager.getDefaultSharedPreferences(camera).getInt("expSetting", 0));
	}

	@Test
	public void isoAndMeterDialogsSetTheirModes() {
		Host.fullCamera();
		start();
		click(R.id.isobutton);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals("400", parameters().get("iso"));

		click(R.id.meterbutton);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals("meter-spot", parameters().get("meter-mode"));
	}

	@Test
	public void menuOpensPreferencesTogglesLowLightAndShowsTheUpgradeDialog() {
		Host.fullCamera();
		start();
		select(PREF_MENU_ID);
		assertEquals(PrefScreen.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

		select(LOWLIGHT_MENU_ID);
		assertEquals("400", parameters().get("iso"));
		assertEquals(camera.getString(R.string.lowlight_status_on), ShadowToast.getTextOfLatestToast());
		select(LOWLIGHT_MENU_ID);
		assertEquals("auto", parameters().get("iso"));

		select(UPGRADE_MENU_ID);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void upgradeDialogShowsOnTheThirdAndEleventhStartOnly() {
		for (int run = 1; run <= 12; run++) {
			ShadowDialog.reset();
			start();
			final boolean shown = ShadowDialog.getLatestDialog() != null;
			assertEquals("start " + run, run == 3 || run == 11, shown);
			controller.pause().stop().destroy();
		}
	}
}
