package com.welsalin.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveExifDataTest {

	@Test
	public void sensorReadingsRoundToTheNearestQuarterTurn() {
		final int[] readings = { -1, 0, 44, 45, 134, 200, 314, 316, 359 };
		final int[] rounded = { 0, 0, 0, 90, 90, 180, 270, 0, 0 };
		for (int i = 0; i < readings.length; i++) {
			assertEquals("reading " + readings[i], rounded[i], SaveExifData.roundOrientation(readings[i]));
		}
	}

	@Test
	public void aFileThatIsNoJpegIsLeftAsItIs() throws Exception {
		final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
		final FileOutputStream out = new FileOutputStream(file);
		out.write("not a picture".getBytes());
		out.close();
		new SaveExifData(null, Uri.fromFile(file), 0, false, 10, 10);
		assertArrayEquals("not a picture".getBytes(), Files.readAllBytes(file.toPath()));
	}
}
