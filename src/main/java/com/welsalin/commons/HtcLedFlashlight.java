package com.welsalin.commons;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * HTC style LED: switched through the LED's brightness file in sysfs.
 */
public class HtcLedFlashlight implements Flashlight {

	public static final int TYPE = 2;

	private static final File BRIGHTNESS = new File("/sys/devices/platform/flashlight.0/leds/flashlight/brightness");

	public void setOn(boolean on, Context ctx) {
		try {
			final FileWriter writer = new FileWriter(BRIGHTNESS);
			writer.write(on ? "1" : "0");
			writer.close();
		} catch (IOException e) {
			// the LED file is missing or not writable.
		}
	}

	public boolean isOn(Context ctx) {
		try {
			final BufferedReader reader = new BufferedReader(new FileReader(BRIGHTNESS));
			final String value = reader.readLine();
			reader.close();
			return value != null && Integer.parseInt(value.trim()) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isSupported(Context ctx) {
		return BRIGHTNESS.canWrite();
	}

	public int getType() {
		return TYPE;
	}
}
