package com.welsalin.picpaint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.welsalin.commons.saveFileService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/** The device's part for tests and the start: storage, the camera, the system binding the save service. */
public final class Host {

	/** Mounted external storage with 40 MB free. */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// At 4096 bytes a block, 10000 free and available blocks come to 40,960,000 bytes, about
		// 40 MB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
	}

	/** The parameters camera 0 opens with; set them before the camera activity starts. */
	public static Camera.Parameters cameraParameters() {
		// The camera is released right away, so the activity under test can open camera 0 itself.
		final Camera camera = Camera.open();
		final Camera.Parameters parameters = camera.getParameters();
		camera.release();
		return parameters;
	}

	/** A camera that lists effects, white balance, scenes, iso and meter modes. */
	public static Camera.Parameters fullCamera() {
		final Camera.Parameters p = cameraParameters();
		// Each "-values" key holds a comma-separated list that the camera's supported-value
		// getters split.
		p.set("effect", "none");
		p.set("effect-values", "none,mono,negative,sepia");
		p.set("whitebalance", "auto");
		p.set("whitebalance-values", "auto,incandescent,fluorescent");
		p.set("scene-mode", "auto");
		p.set("scene-mode-values", "auto,night,beach");
		p.set("iso", "auto");
		p.set("iso-values", "auto,100,400");
		p.set("meter-mode", "meter-center");
		p.set("saturation", "5");
		p.set("saturation-min", "0");
		p.set("saturation-max", "10");
		p.set("sharpness", "5");
		p.set("focus-mode-values", "auto,macro,infinity");
		p.set("flash-mode-values", "auto,on,off,torch");
		return p;
	}

	/** The system's side of binding saveFileService. */
	public static saveFileService bindSaveService() {
		final Application app = RuntimeEnvironment.getApplication();
		final saveFileService service = Robolectric.setupService(saveFileService.class);
		// After this, a bindService call for saveFileService in the app gets this service's
		// binder. Call it before the activity that binds starts.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, saveFileService.class),
				service.onBind(null));
		return service;
	}

	/**
	 * Returns one colour filling width by height, as JPEG at quality 95, so a later decode only
	 * comes near the colour.
	 */
	public static byte[] jpeg(int width, int height, int color) {
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 25 ms, about 5 seconds. It returns quietly if the condition never
		// holds, so callers must assert afterwards.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One last idle runs work posted by the same step that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
