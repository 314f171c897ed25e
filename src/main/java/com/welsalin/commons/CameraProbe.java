package com.welsalin.commons;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * This class reads the parameter string provided by
 * getParameters().flatten(), parses it and retrieves any values that may apply
 * to the current implementation of the camera. Missing or malformed values
 * make the matching feature report itself as unavailable instead of crashing.
 */
public final class CameraProbe {

	/**
	 * The map is static, so every instance shares it; each probe empties it before filling in the
	 * keys of its own camera.
	 */
	private static Map<String, String[]> keyValue = new HashMap<String, String[]>();
	private static String TAG = "AcmeApps";

	private static String mPackage;
	/**
	 * The camera and the min/max limits are static, so the newest instance replaces them for all
	 * callers and static methods work on the last camera passed in.
	 */
	public static Camera pCamera;
	public static int satMin, satMax;
	public static int conMin, conMax;
	public static int shpMin, shpMax;
	public static int brtMin, brtMax;
	public static int expMin, expMax;
	public int satCur, conCur, shpCur, brtCur, expCur;


	public String previewRatio;
	public String screenRatio;

	/*
	 * Constructor We Set Up the Camera object and extract the key values from
	 * it.
	 */
	public CameraProbe(Camera p, String pack) {

		// With a null camera nothing is set, including mPackage, so the methods that read mPackage
		// or pCamera fail on a later call.
		if (p != null) {
			pCamera = p;
			// getKeyValues() must run first; the meter and ISO lookups read the map it fills, and
			// their return values are discarded here.
			getKeyValues();
			getMeterValues();
			getIsoValues();
			// mPackage is assigned after the lookups, so nothing called above this line may read
			// it.
			mPackage = pack;

		}
	}

	public Camera.Parameters getParameters() {
		return pCamera.getParameters();
	}

	/*
	 * We parse the flatten buffer and put it into the hashtable. this data will
	 * then be used by our tests.
	 */
	public Map<String, String[]> getKeyValues() {

		Map<String, String[]> results = null;
		String[] params = null;
		String[] keyAndValue = null;

		try {

			// The flattened string is a list of key=value pairs separated by semicolons, and each
			// value may itself be a comma separated list.
			params = this.pCamera.getParameters().flatten().split(";");

			if (params == null) {
				FlurryAgent.onError("nullPointer", "getKeyValues Params",
						Build.DEVICE);
				return results;
			}
		} catch (StringIndexOutOfBoundsException e) {
			FlurryAgent.onError("StringIndexBounds", "getKeyValues Params",
					Build.DEVICE);
			return results;
		}
		
		// Only this camera's keys are kept.
		keyValue.clear();
		for (String s : params) {
			// A value that contains "=" is cut at the second "=", so only the part before it is
			// stored.
			keyAndValue = s.split("=");

			try {
			    // An entry with no "=" has no second element and is dropped by the catch below.
			    String[] values = keyAndValue[1].split(",");
                keyValue.put(keyAndValue[0], values);
			} catch (ArrayIndexOutOfBoundsException e) {
				// Entries without a value are skipped.
			} catch (Exception e) {
				FlurryAgent.onError("Exception", "getKeyValues "
						+ e.getMessage(), Build.DEVICE + " " + Build.MODEL);
			}
		}

		// An empty map returns null rather than an empty map, so callers must check for null; a
		// filled map is returned by reference, not copied.
		if (keyValue.isEmpty()) {
			FlurryAgent.onError("keyValues", "getKeyValues is EMPTY ",
					Build.DEVICE + " " + Build.MODEL);
		} else {
			results = keyValue;
		}

		return results;
	}

	/*
	 * This Function Checks to See If Flash is Enabled (usually -- not, but
	 * sometimes).
	 */
	public static Boolean flashEnabled() {
		String flashMode = pCamera.getParameters().getFlashMode();
		if ((flashMode != null) && (flashMode.length() != 0)) {

			return true;
		}
		return false;
	}

	/*
	 * Returns the flash modes listed under flash-mode-values.
	 */
	public static ArrayList<String> getSupportedFlashModes() {
		ArrayList<String> modes = new ArrayList<String>();
		// The flash list comes from the parsed map, not from the Parameters API, so it reflects
		// only what the flattened string held at construction.
		String[] flashList = keyValue.get("flash-mode-values");
		modes.clear();

		if (flashList != null) {
			for (String t : flashList) {
				modes.add(t.trim());
			}
		}

		return modes;
	}

	/*
	 * This Function Checks to See If Sound shutter cover is enabled on newer
	 * Samsung Galaxy S's
	 */
	public static Boolean samsungSoundEnabled() {

		if (keyValue.containsKey("AppShutterSound")) {
			return true;
		}

		return false;
	}

	/*
	 * Check to see if the meter-mode key exits.
	 */
	public Boolean meterEnabled() {

		if (keyValue.containsKey("meter-mode")) {
			return true;
		}

		return false;
	}

	/*
	 * This Function is used to retrieve all possible values for the meter-mode
	 * key if it exists.
	 */
	public String[] getMeterValues() {
		String meters[] = null;
		if (meterEnabled()) {

			meters = keyValue.get("meter-mode-values");

			if (meters != null) {
				// When the values key is absent but meter-mode exists, the three standard meter
				// names are assumed.
				return meters;
			} else {
				try {
					meters = new String[] { "meter-average", "meter-center",
							"meter-spot" };
					return meters;
				} catch (ArrayIndexOutOfBoundsException e) {
					FlurryAgent.onError("ArrayIndex", "getMeterValues "
							+ e.getMessage(), Build.DEVICE);
				} catch (Exception e) {
					FlurryAgent.onError("Exception", "getMeterValues "
							+ e.getMessage(), Build.DEVICE);
				}
			}
		}

		// "none" is the marker for an absent feature, used by both the meter and the ISO lists.
		meters = new String[] { "none" };
		return meters;
	}

	/*
	 * This Function is used to determine Iso Options for the camera
	 * implementation
	 */
	public Boolean isoEnabled() {

		if (keyValue.containsKey("iso")) {
			return true;
		}

		return false;
	}

	/*
	 * This Function is used to retrieve all possible iso values exposed by the
	 * implementation if it exists.
	 */
	public String[] getIsoValues() {

		String isoList[] = null;
		// Without iso-values, the list is built from iso-min, three fixed steps and iso-max,
		// defaulting to auto and 800; for example iso-max=1600 gives auto, 100, 200, 400, 1600.
		String isoMax = "800";
		String isoMin = "auto";

		if (isoEnabled()) {
			isoList = keyValue.get("iso-values");
			if (isoList != null) {
				return isoList;
			} else {

				try {
					if (keyValue.containsKey("iso-max"))
						isoMax = keyValue.get("iso-max")[0];
					if (keyValue.containsKey("iso-min"))
						isoMin = keyValue.get("iso-min")[0];

					isoList = new String[] { isoMin, "100", "200", "400",
							isoMax };
					return isoList;
				} catch (ArrayIndexOutOfBoundsException e) {
					FlurryAgent.onError("ArrayIndex", "getIsoValues "
							+ e.getMessage(), Build.DEVICE);
				} catch (Exception e) {
					FlurryAgent.onError("Exception", "getIsoValues "
							+ e.getMessage(), Build.DEVICE);
				}
			}

		}
		isoList = new String[] { "none" };
		return isoList;

	}

	/*
	 * This Function is used to check if the supplied camera provides any white
	 * balance modes.
	 */
	public Boolean whiteBalEnabled() {
		return keyValue.containsKey("whitebalance");
	}

	/*
	 * This Function is used to retrieve all possible white balance modes exposed
	 * by the implementation (if it exists).
	 */
	public ArrayList<String> getWhiteBalValues() {
		ArrayList<String> wb = new ArrayList<String>();
		String[] wbList = keyValue.get("whitebalance-values");
		wb.clear();

		if (wbList != null) {

			try {
				// Auto is placed first only when the first entry does not already contain it; a
				// later auto entry will then appear twice.
				if (!wbList[0].contains("auto")) {
					wb.add("auto"); // Add It Front and Center.
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				FlurryAgent.onError("ArrayIndex", "getWhiteBalV "
						+ e.getMessage(), Build.DEVICE);
			} catch (Exception e) {
				FlurryAgent.onError("Exception", "getWhiteBalV "
						+ e.getMessage(), Build.DEVICE);
			}

			for (String t : wbList) {

				// The two named packages receive every mode; all other packages drop those matched
				// by the substrings below.
				if (mPackage.contains("piczoompro")
						|| mPackage.contains("propicpaint")) {
					wb.add(t.trim());
				} else {
					// Other packages leave these modes out.
					if (!t.contains("dayligh") && !t.contains("cloud")) {
						if (!t.contains("twiligh") && !t.contains("shad")) {
							if (!t.contains("whiteboar")
									&& !t.contains("blackboar")) {
								if (!t.contains("aqu")) {
									wb.add(t.trim());
								}
							}
						}
					}
				}
			}
		} else {
			// The white balance key without a values key falls back to this fixed common set.
			if (whiteBalEnabled()) {
				wb.add("auto");
				wb.add("incandescent");
				wb.add("fluorescent");
				wb.add("daylight");
				wb.add("cloudy");
				wb.add("shade");
			}
		}

		return wb;
	}

	/*
	 * This Function is used to check if the unit provides any effects
	 * functionality.
	 */
	public Boolean effectEnabled() {
		return keyValue.containsKey("effect");

	}

	/*
	 * This Function is used to get all exposed effects value's.
	 */
	public ArrayList<String> getEffectValues() {
		ArrayList<String> ef = new ArrayList<String>();
		String[] effectList = keyValue.get("effect-values");
		ef.clear();

		if (effectList != null) {
			try {
				// None is placed first only when the first entry does not already contain it.
				if (!effectList[0].contains("none")) {
					ef.add("none"); // Add It Front and Center.
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				FlurryAgent.onError("ArrayIndex", "getEffectV "
						+ e.getMessage(), Build.DEVICE);
			} catch (Exception e) {
				FlurryAgent.onError("Exception", "getEffectV " + e.getMessage(),
						Build.DEVICE);
			}

			for (String t : effectList) {

				if (mPackage.contains("piczoompro")
						|| mPackage.contains("propicpaint")) {
					ef.add(t.trim());
				} else {
					// Other packages leave these effects out.
					if (!t.contains("past") && !t.contains("mosai")) {
						if (!t.contains("resiz") && !t.contains("posteriz")) {
							if (!t.contains("whiteboar")
									&& !t.contains("blackboar")) {
								if (!t.contains("aqu") && !t.contains("-tint")) {
									ef.add(t.trim());
								}
							}
						}
					}
				}
			}
		} else {
			if (effectEnabled()) {
				ef.add("none");
				ef.add("mono");
				ef.add("negative");
				ef.add("solarize");
				ef.add("sepia");
			}
		}

		return ef;
	}

	/*
	 * This Function is used to check if the unit provides any scene
	 * functionality.
	 */
	public Boolean sceneEnabled() {
		return keyValue.containsKey("scene-mode");
	}

	public ArrayList<String> getSceneValues() {
		ArrayList<String> sc = new ArrayList<String>();
		String[] sceneList = keyValue.get("scene-mode-values");
		sc.clear();

		if (sceneList != null) {
			try {
				// A leading auto or none entry counts as the default, so auto is only added when
				// neither one is first.
				if (!sceneList[0].contains("auto")
						&& !sceneList[0].contains("none")) {
					sc.add("auto"); // Add It Front and Center.
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				FlurryAgent.onError("ArrayIndex", "getSceneV " + e.getMessage(),
						Build.DEVICE);
			} catch (Exception e) {
				FlurryAgent.onError("Exception", "getSceneV " + e.getMessage(),
						Build.DEVICE);
			}

			for (String t : sceneList) {
				// Theatre modes are dropped in every package, although getSceneFlashValues() still
				// maps them.
				if (!t.contains("theatr")) {
					sc.add(t.trim());
				}
			}
		} else {
			if (sceneEnabled()) {
				sc.add("auto");
				sc.add("action");
				sc.add("portrait");
				sc.add("landscape");
				sc.add("night");
				sc.add("night-portrait");
				sc.add("beach");
				sc.add("snow");
				sc.add("sunset");
				sc.add("steadyphoto");
			}
		}

		return sc;
	}

	/**
	 * The flash values returned here are fixed per scene name, not read from the camera; the map
	 * stays empty when scene-mode is absent.
	 */
	public HashMap<String, Integer> getSceneFlashValues() {
		HashMap<String, Integer> sc = new HashMap<String, Integer>();

		sc.clear();
		if (sceneEnabled()) {
			sc.put("auto", 1);
			sc.put("action", 3);
			sc.put("portrait", 0);
			sc.put("landscape", 3);
			sc.put("night", 3);
			sc.put("night-portrait", 1);
			sc.put("theatre", 3);
			sc.put("beach", 0);
			sc.put("snow", 0);
			sc.put("sunset", 3);
			sc.put("steadyphoto", 0);

			// Extra entries for scene names used by other devices.
			sc.put("none", 1);
			sc.put("sports", 3);
			sc.put("dust-down", 3);
			sc.put("against-light", 0);
			sc.put("text", 0);
			sc.put("party", 0);
			sc.put("candlelight", 3);
			sc.put("fireworks", 3);
		}

		return sc;
	}

	/*
	 * This Function is used to check if the unit provides any zoom
	 * functionality.
	 */
	public Boolean zoomEnabled() {

		// The zoom keys are checked in this order: the Motorola key, then digi-zoom unless the
		// device is a Samsung Moment, then zoom-supported together with zoom.
		if (keyValue.containsKey("mot-max-picture-continuous-zoom")) {
			return true;
		} else {
			if (keyValue.containsKey("digi-zoom") && !samsungMoment()) {
				return true;
			} else {
				String[] level = keyValue.get("zoom-supported");
				String[] values = keyValue.get("zoom");

				if (level != null && values != null) {
					return level[0].contains("true");
				}
			}
		}

		// Assume No Zoom Support if We Don't Have a Key
		return false;
	}

	
	public Boolean zoomOnFroyoDevice() {
		Boolean result = true;

		try {
			Class c = Camera.Parameters.class;

			Method method = c.getMethod("isZoomSupported");
			Camera.Parameters temp = pCamera.getParameters();
			Object ret = method.invoke(temp);
			result = (Boolean) ret;

			// Only crespo keeps its own answer; every other device is
			// treated as supporting zoom.
			if (!Build.DEVICE.contains("crespo")) {
				result = true;
			}

		} catch (NoSuchMethodException nse) {
			result = true;
		} catch (Exception e) {
			result = true;
		}

		return result;
	}

	/*
	 * This Function is used to check if the unit provides only the older
	 * Motorola continuous zoom functionality.
	 */
	public Boolean zoomOldDroidEnabled() {
		Boolean oldZoomOnly = false;
		// Because zoomEnabled() returns true whenever this key exists, this condition is never met
		// as written.
		if (keyValue.containsKey("mot-max-picture-continuous-zoom")
				&& !zoomEnabled()) {
			oldZoomOnly = true;
		}
		return oldZoomOnly;
	}

	/*
	 * This Function Is used to get the Current Zoom Level if It Exits
	 */
	public String getCurrentZoomLevel() {
		String zoom[] = keyValue.get("zoom");
		String cur = "0";

		if (zoom == null) {
			zoom = keyValue.get("digi-zoom");
			if (zoom != null)
				cur = zoom[0];

		} else {
			cur = zoom[0];
		}

		return cur;
	}

	/*
	 * This Function builds 13 zoom steps from the min to the max zoom level,
	 * using five as the default max.
	 */
	public String[] getZoomValueArray(Boolean HTCSenseDevice) {

		// The array always holds exactly 13 entries: the min in slot 0, eleven accumulated steps,
		// and the max in slot 12.
		String[] zoomValues = new String[13];

		int maxZoom = 5;
		int minZoom = 0;

		try {
			maxZoom = Integer.parseInt(getMaxZoomLevel(HTCSenseDevice));
			minZoom = Integer.parseInt(getMinZoomLevel(HTCSenseDevice));
		} catch (Exception e) {
			maxZoom = 5;
		}

		// Twelve equal steps reach the max, so a max of 30 gives a step of 2.5 and a max of 5 a
		// step of 5/12.
		double stepZoom = maxZoom / 12.0;

		double currentZoom = 0;

		// A zero step (a max of 0) would make all eleven middle entries equal the min; half steps
		// keep them distinct.
		if (stepZoom == 0) {
			stepZoom = 0.5;
		}

		zoomValues[0] = String.valueOf(minZoom);

		// The middle steps start from 0, not from minZoom, so with a non-zero min the sequence
		// restarts below it after slot 0.
		for (int i = 1; i <= 11; i++) {
			currentZoom += stepZoom;
			zoomValues[i] = String.valueOf(currentZoom);
		}

		zoomValues[12] = String.valueOf(maxZoom);

		return zoomValues;
	}

	public String getMinZoomLevel(Boolean HTCSenseDevice) {
		String min[] = null;
		String minval = "0";

		if (HTCSenseDevice) {
			min = keyValue.get("taking-picture-zoom-min");
		}

		if (min == null) {
			min = keyValue.get("min-zoom");

		}

		if (min == null) {
			String motorolaMin[] = keyValue.get("mot-min-picture-continuous-zoom");
			if (keyValue.containsKey("digi-zoom")) {
				// digi-zoom forces a min of 1 whatever the Motorola key said.
				if (motorolaMin == null)
					motorolaMin = new String[1];
				motorolaMin[0] = "1";
			}
			if (motorolaMin == null) {
				minval = "0";
			} else {
				minval = motorolaMin[0];
			}
		} else {
			minval = min[0];
		}

		return minval;
	}

	public String getMaxDisplayedZoomLevel() {
		String max[] = keyValue.get("max-zoom");
		int maxZoomInt = 5;

		try {
			maxZoomInt = Integer.parseInt(max[0]);
		} catch (Exception e) {
			maxZoomInt = 5;
		}

		// Values above 10 are treated as unusable and replaced by the default of 5.
		if (maxZoomInt > 10) {
			maxZoomInt = 5;
		}

		return String.valueOf(maxZoomInt);
	}

	public String getMaxZoomLevel(Boolean HTCSenseDevice) {
		String max[] = null;
		String maxval = "5";

		// Without zoom support the max stays 5.
		if (zoomEnabled()) {
			if (HTCSenseDevice) {
				max = keyValue.get("taking-picture-zoom-max");
			}

			if (max == null) {
				max = keyValue.get("max-zoom");

			}

			if (max == null) {
				String motorolaMax[] = keyValue
						.get("mot-max-picture-continuous-zoom");
				// digi-zoom forces a max of 5.
				if (keyValue.containsKey("digi-zoom")) {
					motorolaMax = new String[10];
					motorolaMax[0] = "5";
				}
				if (motorolaMax == null) {
					maxval = "5";
				} else {
					maxval = motorolaMax[0];
				}
			} else {
				maxval = max[0];
			}
		}

		return maxval;
	}

	/*
	 * This Function is used to find the saturation points.
	 */
	public static Boolean satEnabled() {

		if (keyValue.containsKey("saturation")) {
			int satCur = 2;

			try {
				// The fallback range is centred on the current value, or on 2 when the current
				// value itself cannot be read, so a missing min or max key still yields a usable
				// five-step range.
				satCur = Integer.parseInt(keyValue.get("saturation")[0]);
				satMin = Integer.parseInt(keyValue.get("saturation-min")[0]);
				satMax = Integer.parseInt(keyValue.get("saturation-max")[0]);
			} catch (NumberFormatException e) {
				satMin = satCur - 2;
				satMax = satCur + 2;
			} catch (Exception e) {
				satMin = satCur - 2;
				satMax = satCur + 2;
			}

		}
		// The result depends only on the key being present; parse failures only change the stored
		// limits.
		return keyValue.containsKey("saturation");
	}

	public void satIncrement(int Progress) {
		if (satEnabled()) {
			try {

				Camera.Parameters params = pCamera.getParameters();
				int satNew = satInit(Progress);
				params.set("saturation", satNew);
				pCamera.setParameters(params);

			} catch (RuntimeException e) {
				Log.e(TAG, "Failed to Inc Saturation");
			}
		}

	}

	public int satInit(int Progress) {
		// Progress is treated as a 0 to 10 scale mapped linearly onto satMin..satMax; for example
		// Progress 5 with a range of 0..4 gives round(2.0) = 2. The limits come from the last
		// satEnabled() call.
		return Math.round(((Progress / 10f) * (satMax - satMin)) + satMin);
	}

	/*
	 * This Function is used to find the contrast points.
	 */
	public static Boolean conEnabled() {

		Boolean key = false;

		if (keyValue.containsKey("contrast")) {
			// Contrast is reported as unavailable for these two packages even when the camera
			// exposes it, and the limits are then left as they were.
			if (!mPackage.contains("com.welsalin.propaintcamera")
					&& !mPackage.contains("com.welsalin.picpaint")) {
				key = true;
				int conCur = 2;

				try {
					conCur = Integer.parseInt(keyValue.get("contrast")[0]);
					conMin = Integer.parseInt(keyValue.get("contrast-min")[0]);
					conMax = Integer.parseInt(keyValue.get("contrast-max")[0]);
				} catch (NumberFormatException e) {
					conMin = conCur - 2;
					conMax = conCur + 2;
				} catch (Exception e) {
					conMin = conCur - 2;
					conMax = conCur + 2;
				}

			}
		}

		return key;
	}

	public void conIncrement(int Progress) {
		if (conEnabled()) {
			try {
				Camera.Parameters params = pCamera.getParameters();
				int conNew = conInit(Progress);
				params.set("contrast", conNew);
				pCamera.setParameters(params);

			} catch (RuntimeException e) {
				Log.e(TAG, "Failed to Inc Contrast");
			}
		}

	}

	public int conInit(int Progress) {
		// Progress to a int.
		return Math.round(((Progress / 10f) * (conMax - conMin)) + conMin);
	}

	/*
	 * This Function is used to find the sharpness points.
	 */
	public static Boolean shpEnabled() {

		if (keyValue.containsKey("sharpness")) {
			int shpCur = 2;

			try {
				shpCur = Integer.parseInt(keyValue.get("sharpness")[0]);
				shpMin = Integer.parseInt(keyValue.get("sharpness-min")[0]);
				shpMax = Integer.parseInt(keyValue.get("sharpness-max")[0]);
			} catch (NumberFormatException e) {
				shpMin = shpCur - 2;
				shpMax = shpCur + 2;
			} catch (Exception e) {
				shpMin = shpCur - 2;
				shpMax = shpCur + 2;
			}

		}
		return keyValue.containsKey("sharpness");
	}

	public void shpIncrement(int Progress) {
		if (shpEnabled()) {
			try {

				Camera.Parameters params = pCamera.getParameters();
				int shpNew = shpInit(Progress);
				params.set("sharpness", shpNew);
				pCamera.setParameters(params);

			} catch (RuntimeException e) {
				Log.e(TAG, "Failed to Inc Sharp");
			}
		}

	}

	public int shpInit(int Progress) {
		return Math.round(((Progress / 10f) * (shpMax - shpMin)) + shpMin);
	}

	/*
	 * This Function is used to find the brightness points.
	 */
	public static Boolean brtEnabled() {

		Boolean key = false;

		if (keyValue.containsKey("brightness")) {

			// Brightness is skipped when exposure compensation is available.

			if (!expEnabled()) {
				int brtCur;
				if (!mPackage.contains("com.welsalin.propaintcamera")
						&& !mPackage.contains("com.welsalin.picpaint")) {
					key = true;
					// The fallback range for brightness is four either side of the current value,
					// or 0..8 when the current value cannot be read.
					brtCur = 4;
					try {
						brtCur = Integer.parseInt(keyValue.get("brightness")[0]);
						brtMin = Integer.parseInt(keyValue.get("brightness-min")[0]);
						brtMax = Integer.parseInt(keyValue.get("brightness-max")[0]);
					} catch (NumberFormatException e) {
						brtMin = brtCur - 4;
						brtMax = brtCur + 4;
					} 
					catch (Exception e) {
						brtMin = brtCur - 4;
						brtMax = brtCur + 4;
					}
				}
			}
		}

		return key;
	}

	public void brtIncrement(int Progress) {
		if (brtEnabled()) {
			try {

				Camera.Parameters params = pCamera.getParameters();
				int brtNew = brtInit(Progress);
				params.set("brightness", brtNew);
				pCamera.setParameters(params);

			} catch (RuntimeException e) {
				Log.e(TAG, "Failed to Inc Bright");
			}
		}

	}

	public int brtInit(int Progress) {
		return Math.round(((Progress / 10f) * (brtMax - brtMin)) + brtMin);
	}

	/*
	 * This Function is used to find the exposure compensation points.
	 */
	public static Boolean expEnabled() {
		Boolean key = false;

		if (keyValue.containsKey("exposure-compensation")) {

			key = true;
			// The fallback range for exposure is four either side of the current value, so an
			// unreadable current value gives -4..4.
			int expCur = 0;

			try {
				expCur = Integer.parseInt(keyValue.get("exposure-compensation")[0]);
				expMin = Integer.parseInt(keyValue.get("min-exposure-compensation")[0]);
				expMax = Integer.parseInt(keyValue.get("max-exposure-compensation")[0]);
			} catch (NumberFormatException e) {
				expMin = expCur - 4;
				expMax = expCur + 4;
			} 
			catch (Exception e) {
				expMin = expCur - 4;
				expMax = expCur + 4;
			}
		}

		return key;
	}

	public void expIncrement(int Progress) {
		if (expEnabled()) {
			try {

				Camera.Parameters params = pCamera.getParameters();
				int expNew = expInit(Progress);
				params.set("exposure-compensation", expNew);
				pCamera.setParameters(params);

			} catch (RuntimeException e) {
				Log.e(TAG, "Failed to Inc Exposure");
			}
		}
	}

	public int expInit(int Progress) {
		return Math.round(((Progress / 10f) * (expMax - expMin)) + expMin);
	}

	/*
	 * This Function returns the supported focus modes, or Auto Focus and
	 * Infinity as defaults when none are reported.
	 */
	public List<String> getSupportedFocusModes() {

		List<String> modes = pCamera.getParameters().getSupportedFocusModes();

		if (modes == null) {
			modes = new ArrayList<String>();

			modes.add(Camera.Parameters.FOCUS_MODE_AUTO);

			modes.add(Camera.Parameters.FOCUS_MODE_INFINITY);
		}

		return modes;
	}

	/*
	 * This Function returns the largest picture size for the device, falling
	 * back to 2048x1536 for most devices.
	 */
	public static Point getMaxPicRes() {

		if (Build.DEVICE.contains("sholes")) {
			return stringtoPoint("2592x1936");
		} else if (Build.DEVICE.contains("inc")
				|| Build.DEVICE.contains("supersonic")) {
			return stringtoPoint("2592x1552");
		} else {

			// The first entry is taken when its width has four or more digits, on the assumption
			// that lists run largest first; otherwise the last entry is used.
			if (keyValue.containsKey("picture-size-values")) {
				try {
					// A four digit width on the first entry means it is the
					// largest one; otherwise use the last entry.
					if (keyValue.get("picture-size-values")[0].split("x")[0]
							.length() > 3) {
						return stringtoPoint(keyValue
								.get("picture-size-values")[0]);
					} else {
						return stringtoPoint(keyValue
								.get("picture-size-values")[keyValue
								.get("picture-size-values").length - 1]);
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					FlurryAgent.onError("ArrayIndex",
							"getMaxPic " + e.getMessage(), Build.DEVICE);
				} catch (Exception e) {
					FlurryAgent.onError("Exception", "getMaxPic "
							+ e.getMessage(), Build.DEVICE);
				}
			}
			// Parse failures land here as well as a missing key.
			return stringtoPoint("2048x1536");
		}
	}

	/*
	 * This Function returns the current preview size, or a size picked from
	 * the screen width when none is reported.
	 */
	public Point getPreviewSize(Point size) {

		try {
			// The stored preview size is used when present; otherwise a size is picked from the
			// screen width.
			if (keyValue.containsKey("preview-size")) {
				return stringtoPoint(keyValue.get("preview-size")[0]);
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			FlurryAgent.onError("ArrayIndex", "getPrevSz " + e.getMessage(),
					Build.DEVICE);
		} catch (Exception e) {
			FlurryAgent.onError("Exception", "getPrevSz " + e.getMessage(),
					Build.DEVICE);
		}

		// Every width falls into one of these ranges, so the last else is never reached.
		if (size.x < 400) {
			return stringtoPoint("320x240");
		} else if (size.x < 432) {
			return stringtoPoint("400x240");
		} else if (size.x < 480) {
			return stringtoPoint("432x240");
		} else if (size.x < 640) {
			return stringtoPoint("480x320");
		} else if (size.x >= 640) {
			return stringtoPoint("640x480");
		} else
			// For Safety Only :D
			return stringtoPoint("480x320");
	}

	public static String getMaxPreview4x3(Point size) {

		// null without a size list.
		final Point max = getMaxPreview4x3Pt(size);
		if (max == null) {
			return null;
		}
		return String.valueOf(max.x) + "x" + String.valueOf(max.y);
	}

	public static Point getMaxPreview4x3Pt(Point size) {
		List<Camera.Size> sizes = pCamera.getParameters()
				.getSupportedPreviewSizes();
		Point best = new Point(320, 240);

		if (sizes != null) {
			// Only the listed sizes are considered, and the widest match wins; 800x600 and 800x480
			// tie, so whichever appears first in the list is kept.
			for (Camera.Size t : sizes) {
				Log.v("camera", t.width + "x" + t.height);
				if (t.width == 320 && t.height == 240) {
					if (t.width > best.x) {
						best = new Point(320, 240);
					}
				}
				if (t.width == 480 && t.height == 320) {
					if (t.width > best.x) {
						best = new Point(480, 320);
					}
				}
				if (t.width == 512 && t.height == 384) {
					if (t.width > best.x) {
						best = new Point(512, 384);
					}
				}
				if (t.width == 640 && t.height == 480) {
					if (t.width > best.x) {
						best = new Point(640, 480);
					}
				}
				if (t.width == 800 && t.height == 600) {
					if (t.width > best.x) {
						best = new Point(800, 600);
					}
				}
				if (t.width == 720 && t.height == 480) {
					if (t.width > best.x) {
						best = new Point(720, 480);
					}
				}
				if (t.width == 800 && t.height == 480) {
					if (t.width > best.x) {
						best = new Point(800, 480);
					}
				}
				if (t.width == 1024 && t.height == 768) {
					if (t.width > best.x) {
						best = new Point(1024, 768);
					}
				}
			}
		} else {
			// A null return means no list was available, which is not the same as the 320x240
			// default.
			return null;
		}
		Log.v(TAG, "Chose:" + best.x + "x" + best.y);
		return best;
	}

	/*
	 * This Function converts a simple string such as 640x480 into a Point
	 * object where the sizes are converted to numbers. It also exists to flush
	 * out any errors in user parameters and will always return at least 0x0.
	 */
	public static Point stringtoPoint(String inString) {

		// Integer.decode also accepts hex and octal forms, so a width with a leading 0 is read as
		// octal. A null input throws before the try block.
		String sides[] = inString.split("x");

		try {
			return new Point(Integer.decode(sides[0].trim()),
					Integer.decode(sides[1].trim()));
		} catch (ArrayIndexOutOfBoundsException e) {
			FlurryAgent.onError("ArrayIndex", "strToPt " + inString
					+ " " + e.getMessage(), Build.DEVICE);
		} catch (Exception e) {
			FlurryAgent.onError("Exception", "strToPt " + inString
					+ " " + e.getMessage(), Build.DEVICE);
		}
		return new Point(0, 0);
	}

	/*
	 * This Function is to force truncation on the input sequence of chars
	 * inString is a String reference to the string to be truncated Length an
	 * int specifying the maximum length of the String to be returned
	 * Length/truncation cannot be bigger than the length of the string
	 */

	public String stringChop(String inString, int Length) {
		// A negative Length makes substring throw.
		if (inString.length() > Length) {
			return inString.substring(0, Length);
		}
		return inString;
	}

	/*
	 * Checks for a Samsung Moment (SPH-M900) running Android 1.5.
	 */
	public Boolean samsungMoment() {

		String device = Build.DEVICE;
		String ver = Build.VERSION.RELEASE;

		if (device.contains("SPH-M900")) {
			if (ver.contains("1.5")) {
				return true;
			}
		}

		return false;
	}

	/*
	 * Checks for the Samsung flash-value key.
	 */
	public Boolean samsungFlash() {

		if (keyValue.containsKey("flash-value")) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Maps a flash mode to the Samsung flash-value setting.
	 */
	public String samsungFlashValues(String mode) {

		String ret = "0";

		// Off maps to 0 on the SPH-M900 and to 2 elsewhere; unknown modes return 0, the same as
		// auto.
		if ("off".equals(mode)) {
			if (Build.DEVICE.contains("SPH-M900")) {
				ret = "0";
			} else {
				ret = "2";
			}
		} else if ("on".equals(mode)) {
			ret = "1";
		} else if ("auto".equals(mode)) {
			ret = "0";
		}

		return ret;
	}

	/*
	 * Checks whether the auto flash mode is supported.
	 */
	public Boolean autoFlashEnabled() {

		List<String> flashModes = pCamera.getParameters().getSupportedFlashModes();

		if (flashModes != null) {
			if (flashModes.contains("auto")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/*
	 * Checks whether the torch flash mode is supported.
	 */
	public Boolean torchEnabled() {

		List<String> flashModes = pCamera.getParameters().getSupportedFlashModes();

		if (flashModes != null) {
			if (flashModes.contains("torch")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	public Boolean x10FlashOn(Boolean flashOn, Context context) {


		if (Build.DEVICE.contains("SonyEricssonE10i")
				|| Build.DEVICE.contains("SonyEricssonX10i")) {
			// Attempt the Moto 2.1 style first, and if that fails, attempt
			// the HTC 2.0 style.
			Flashlight flashlight = new Moto21LedFlashlight();
			// The null check runs after isSupported() has already been called on the object.
			if (!flashlight.isSupported(context) || flashlight == null) {
				flashlight = new HtcLedFlashlight();
				if (!flashlight.isSupported(context)) {
					// The method(s) failed. We cannot turn the flash on for
					// this device.
					return false;
				}
			}
			if (flashlight != null) {
				flashlight.setOn(flashOn, context);
			}

			return true;
		}
		return false;
	}

	public Boolean frontCameraonGingerbread() {
		boolean result = false;

		try {
			// More than one camera is taken to mean a front camera exists; if the method cannot be
			// called, the answer is false.
			Method method = Camera.class.getMethod("getNumberOfCameras");
			Object ret = method.invoke(pCamera);
			int numCams = ((Number) ret).intValue();

			if(numCams > 1) {
              result = true;
			}

		} catch (NoSuchMethodException nse) {
			result = false;
		} catch (Exception e) {
			result = false;
		}

		return result;

	}

	public Camera openCameraGingerbread(Boolean frontCamera) {
		Camera camera;

		try {
			Class[] argTypes = { Integer.TYPE };
			Method method = Camera.class.getMethod("open", argTypes);
			Object[] arglist = new Object[1];
			if (frontCamera) {
				// Index 1 is assumed to be the front camera and 0 the back.
				arglist[0] = 1;
			} else {
				arglist[0] = 0;
			}
			Object ret = method.invoke(pCamera, arglist);
			camera = (Camera) ret;

		} catch (NoSuchMethodException nse) {
			// Any failure falls back to the default camera, which can itself throw if the camera
			// is busy.
			camera = Camera.open();
		} catch (Exception e) {
			camera = Camera.open();
		}

		return camera;
	}
}
