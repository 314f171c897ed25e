package com.welsalin.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.IHardwareService;

import com.welsalin.picpaint.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraProbeTest {

	private Camera camera;
	private Camera.Parameters parameters;

	@Before
	public void setUp() {
		Host.device();
		IHardwareService.Stub.present = false;
		camera = Camera.open();
		parameters = camera.getParameters();
	}

	private CameraProbe probe() {
		camera.setParameters(parameters);
		return new CameraProbe(camera, "com.welsalin.picpaint");
	}

	@Test
	public void theX10FlashSwitchesTheLedOnEitherSonyPhoneOnly() {
		final Context context = RuntimeEnvironment.getApplication();
		ShadowBuild.setDevice("SonyEricssonX10i");
		assertFalse(probe().x10FlashOn(true, context));

		IHardwareService.Stub.present = true;
		assertTrue(probe().x10FlashOn(true, context));
		assertTrue(IHardwareService.Stub.flashlight);
		ShadowBuild.setDevice("SonyEricssonE10i");
		assertTrue(probe().x10FlashOn(false, context));
		assertFalse(IHardwareService.Stub.flashlight);

		ShadowBuild.setDevice("generic");
		assertFalse(probe().x10FlashOn(true, context));
		assertFalse(IHardwareService.Stub.flashlight);
	}

	@Test
	public void listsPutTheDefaultFirstAndLeaveOutWhatThisPackageDoesNotOffer() {
		parameters.set("whitebalance", "auto");
		parameters.set("whitebalance-values", "incandescent,daylight,cloudy-daylight,fluorescent");
		parameters.set("effect", "none");
		parameters.set("effect-values", "mono,posterize,sepia");
		parameters.set("scene-mode", "auto");
		parameters.set("scene-mode-values", "night,theatre,beach");
		final CameraProbe probe = probe();
		assertEquals(Arrays.asList("auto", "incandescent", "fluorescent"), probe.getWhiteBalValues());
		assertEquals(Arrays.asList("none", "mono", "sepia"), probe.getEffectValues());
		assertEquals(Arrays.asList("auto", "night", "beach"), probe.getSceneValues());
	}

	@Test
	public void isoAndMeterFallBackWhenTheCameraListsNoValues() {
		assertArrayEquals(new String[] { "none" }, probe().getIsoValues());
		parameters.set("iso", "auto");
		parameters.set("iso-max", "1600");
		parameters.set("meter-mode", "meter-center");
		final CameraProbe probe = probe();
		assertArrayEquals(new String[] { "auto", "100", "200", "400", "1600" }, probe.getIsoValues());
		assertArrayEquals(new String[] { "meter-average", "meter-center", "meter-spot" }, probe.getMeterValues());
	}

	@Test
	public void barProgressMapsOntoTheCamerasRange() {
		parameters.set("saturation", "x");
		parameters.set("sharpness", "3");
		parameters.set("sharpness-min", "0");
		parameters.set("sharpness-max", "30");
		final CameraProbe probe = probe();
		CameraProbe.satEnabled();
		CameraProbe.shpEnabled();
		CameraProbe.expEnabled();
		assertEquals(0, probe.satInit(0));
		assertEquals(4, probe.satInit(10));
		assertEquals(15, probe.shpInit(5));
		assertEquals(-6, probe.expInit(0));
		assertEquals(6, probe.expInit(10));
	}

	@Test
	public void theLargestPictureIsTheFirstFourDigitSizeElseTheLast() {
		probe();
		assertEquals(new Point(800, 600), CameraProbe.getMaxPicRes());
		parameters.set("picture-size-values", "2592x1944,640x480");
		probe();
		assertEquals(new Point(2592, 1944), CameraProbe.getMaxPicRes());
		assertEquals(new Point(640, 480), CameraProbe.getMaxPreview4x3Pt(new Point(800, 480)));
		assertEquals("640x480", CameraProbe.getMaxPreview4x3(new Point(800, 480)));
		parameters.remove("preview-size-values");
		probe();
		assertNull(CameraProbe.getMaxPreview4x3(new Point(800, 480)));
	}

	@Test
	public void aSecondCameraReportsOnlyItsOwnFeatures() {
		parameters.set("effect", "none");
		parameters.set("effect-values", "none,mono");
		assertTrue(probe().effectEnabled());
		assertFalse(new CameraProbe(Camera.open(1), "com.welsalin.picpaint").effectEnabled());
	}

	@Test
	public void zoomStepsClimbEvenlyToTheMaximum() {
		parameters.set("zoom-supported", "true");
		parameters.set("zoom", "0");
		parameters.set("max-zoom", "5");
		String[] steps = probe().getZoomValueArray(false);
		assertTrue(steps[11], Double.parseDouble(steps[11]) < 5);
		assertEquals("5", steps[12]);
		parameters.set("max-zoom", "30");
		steps = probe().getZoomValueArray(false);
		assertEquals(15, Double.parseDouble(steps[6]), 0);
		assertEquals(27.5, Double.parseDouble(steps[11]), 0);
	}
}
