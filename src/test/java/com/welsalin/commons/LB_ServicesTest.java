package com.welsalin.commons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LB_ServicesTest {

	@Test
	public void startingAgainAfterLocationIsSwitchedOnAsksForUpdates() {
		final Context context = RuntimeEnvironment.getApplication();
		final ShadowLocationManager manager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		manager.setLocationEnabled(false);
		final LB_Services services = new LB_Services(context);
		assertEquals(0, manager.getLocationUpdateListeners().size());

		manager.setLocationEnabled(true);
		services.startProvider();
		assertEquals(1, manager.getLocationUpdateListeners().size());
	}
}
