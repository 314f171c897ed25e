package com.welsalin.picpaint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts PicPaint on Robolectric from the launcher intent and saves a PNG of each screen it
 * reaches under target/screens. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPicPaint {

	@Test
	public void start() throws Exception {
		Host.device();
		final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.welsalin.picpaint");
		final PicPaint paint = Robolectric.buildActivity(PicPaint.class, launcher).setup().get();
		snapshot(paint, "picpaint");

		// The system starts the activity PicPaint asks for, turned as its manifest asks.
		RuntimeEnvironment.setQualifiers("+land");
		final Intent cameraIntent = shadowOf(paint).getNextStartedActivityForResult().intent;
		snapshot(Robolectric.buildActivity(CameraActivityZoom.class, cameraIntent).setup().get(), "camera");
	}

	private static void snapshot(Activity activity, String name) throws Exception {
		final View root = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view has zero width or height.
		final Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory the run starts in.
		final File file = new File("target/screens", name + ".png");
		// mkdirs leaves an existing folder as it is.
		file.getParentFile().mkdirs();
		final FileOutputStream out = new FileOutputStream(file);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file.getPath());
	}
}
