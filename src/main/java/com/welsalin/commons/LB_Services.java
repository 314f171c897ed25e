package com.welsalin.commons;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.List;

/**
 * LB_Services keeps track of the user's location.
 * 
 * 1. create it with one of the constructors
 * 
 * 2. call startProvider or stopProvider
 * 
 * 3. Check the variables if all services are fine.
 */
public class LB_Services {

	/**
	 * the minimum elapsed time between location updates.
	 */
	private int LOCATION_UPDATE_INTERVAL_MILLIS = 5000;

	/**
	 * Set by updateLocation only: true after a non-null fix, false after a null one or
	 * stopProvider.
	 */
	public Boolean locationAcquired = false;
	/**
	 * Cleared when no provider is enabled, or when fine location is asked for and gps is not
	 * enabled; startProvider sets it back to true once a provider is on.
	 */
	public Boolean locationPossible = true;

	/** globally accessible location of the user */
	public Location mLocation = null;

	/** criteria for the best location. */
	final Criteria locationCriteria = new Criteria();

	/**
	 * Makes the shake animation run only on the first fix of this object's life.
	 */
	private Boolean firstFix = true;

	/** ui button showing the location state visually. */
	private ImageButton visualFlag;

	private LocationManager mLocationManager;
	private Context mContext;

	/**
	 * True only for the context-only constructor; then visualFlag stays null and no toast is
	 * shown, so every UI call must check it first.
	 */
	private Boolean mutedOps = false;

	/**
	 * Resource ids looked up by name at runtime; 0 in the muted constructor, and also 0 if the
	 * name is not found.
	 */
	final int ui_radarbutton;
	final int ui_radar;

	final int locationwarning;
	final int GPSwarning;

	final int anim_rotate;
	final int anim_shake;

	final int ui_empty;

	/**
	 * Background variant with no UI: coarse accuracy, with the last known location as its first
	 * fix.
	 */
	public LB_Services(Context context) {
		/** are operations muted, to not use resources. */
		mutedOps = true;

		/** no UI resources are used when muted. */
		ui_radarbutton = 0;
		ui_radar = 0;

		locationwarning = 0;
		GPSwarning = 0;

		anim_rotate = 0;
		anim_shake = 0;

		ui_empty = 0;

		mContext = context;

		// coarse accuracy is enough here.
		locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		locationCriteria.setAltitudeRequired(false);
		locationCriteria.setBearingRequired(false);
		locationCriteria.setCostAllowed(true);
		locationCriteria.setPowerRequirement(Criteria.POWER_HIGH);

		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// check if the devices location services are turned on and working.
		final List<String> enabledProviders = mLocationManager.getProviders(true);

		// The list holds only enabled providers, so an empty list means location is switched off
		// on the device.
		if (enabledProviders.isEmpty()) {
			locationPossible = false;
		}

		// if location services are possible, start updating nearest location.
		if (locationPossible
				&& mLocationManager.getBestProvider(locationCriteria, true) != null) {

			// Asks for updates at most every 5000 ms and only after a move of at least 1 metre.
			mLocationManager.requestLocationUpdates(mLocationManager
					.getBestProvider(locationCriteria, true),
					LOCATION_UPDATE_INTERVAL_MILLIS, 1, locationListener);

			// get the last know location to get an accurate fix on startup.
			mLocation = mLocationManager.getLastKnownLocation(mLocationManager
					.getBestProvider(locationCriteria, true));

			// A null last known location leaves locationAcquired false until the listener reports
			// a fix.
			updateLocation(mLocation);

		}
	}

	/**
	 * start location services
	 * 
	 * @param context
	 *            used to retrieve location manager.
	 * @param indicator
	 *            used to show location services visually
	 * @param isSaveLocation
	 *            Finest location for best accuracy or not.
	 */
	public LB_Services(Context context, ImageButton indicator,
			Boolean isSaveLocation) {

		/** resources for the location indicator button. */
		ui_radarbutton = context.getResources().getIdentifier("ui_radarbutton",
				"drawable", context.getPackageName());
		ui_radar = context.getResources().getIdentifier("ui_radar",
				"drawable", context.getPackageName());

		locationwarning = context.getResources().getIdentifier(
				"locationwarning", "string", context.getPackageName());
		GPSwarning = context.getResources().getIdentifier("GPSwarning",
				"string", context.getPackageName());

		anim_rotate = context.getResources().getIdentifier("rotate", "anim",
				context.getPackageName());
		anim_shake = context.getResources().getIdentifier("shake", "anim",
				context.getPackageName());

		ui_empty = context.getResources().getIdentifier("empty", "drawable",
				context.getPackageName());

		mContext = context;

		// start with coarse accuracy.
		locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);

		// use finer accuracy if the location is necessary.
		if (isSaveLocation) {
			locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		}

		locationCriteria.setAltitudeRequired(false);
		locationCriteria.setBearingRequired(false);
		locationCriteria.setCostAllowed(true);
		locationCriteria.setPowerRequirement(Criteria.POWER_HIGH);

		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// set up a graphical flag.
		visualFlag = indicator;
		{
			// indicator must not be null; visualFlag is used here before any check.
			visualFlag.setImageResource(ui_radar);

			// rotate animation while waiting for a location.
			final Animation animation = AnimationUtils.loadAnimation(mContext,
					anim_rotate);
			visualFlag.startAnimation(animation);
		}

		// check if the devices location services are turned on and working.
		final List<String> enabledProviders = mLocationManager.getProviders(true);

		if (enabledProviders.isEmpty()) {
			locationPossible = false;
			// locationwarning comes from getIdentifier, so getString throws if the resource name
			// does not exist.
			Toast.makeText(mContext, mContext.getString(locationwarning),
					Toast.LENGTH_LONG).show();
		}

		// optionally if fine location is requested, tell the user to enable GPS.
		if (!enabledProviders.contains("gps") && isSaveLocation) {
			// Fine location for saving counts as impossible without the gps provider, even if
			// network providers are on.
			locationPossible = false;
			Toast.makeText(mContext, mContext.getString(GPSwarning),
					Toast.LENGTH_LONG).show();
		}

		// if location services are possible, start updating nearest location.
		if (locationPossible
				&& mLocationManager.getBestProvider(locationCriteria, true) != null) {

			mLocationManager.requestLocationUpdates(mLocationManager
					.getBestProvider(locationCriteria, true),
					LOCATION_UPDATE_INTERVAL_MILLIS, 1, locationListener);

			// if fine accuracy was not needed, use the last known location
			// as an initial fix.
			if (!isSaveLocation) {

				// get the last know location.
				mLocation = mLocationManager
						.getLastKnownLocation(mLocationManager.getBestProvider(
								locationCriteria, true));

				// With fine accuracy requested, a possibly stale last known location is skipped,
				// so locationAcquired waits for a fresh update.
				updateLocation(mLocation);
			}
		}
	}

	/**
	 * stop location services
	 */
	public void stopProvider() {
		// After this, locationAcquired is false until startProvider brings a new fix.
		mLocationManager.removeUpdates(locationListener);
		locationAcquired = false;
		if (!mutedOps) {
			visualFlag.setImageResource(ui_empty);
		}
	}

	/**
	 * start location services
	 */
	public void startProvider() {
		// check if the devices location services are turned on and working.
		final List<String> enabledProviders = mLocationManager.getProviders(true);

		// Location may have been switched on since the last check.
		locationPossible = true;
		if (enabledProviders.isEmpty()) {
			locationPossible = false;

			// only when the UI is not muted
			if (!mutedOps) {
				Toast.makeText(mContext, mContext.getString(locationwarning),
						Toast.LENGTH_SHORT).show();
			}
		}

		// Nothing here checks that getBestProvider is not null, unlike the constructors.
		if (locationPossible) {
			// if location services are possible, start updating nearest
			// location.
			mLocationManager.requestLocationUpdates(mLocationManager
					.getBestProvider(locationCriteria, true),
					LOCATION_UPDATE_INTERVAL_MILLIS, 1, locationListener);
		}

	}

	/**
	 * update the location
	 * 
	 * @param location
	 */
	private void updateLocation(Location location) {

		// A null location, for example from onProviderDisabled, keeps the old mLocation but marks
		// it as not acquired.
		if (location != null) {

			if (!mutedOps) {
				visualFlag.setImageResource(ui_radarbutton);

				// perform the shake the first time we get a location to draw
				// the user to the location button.
				if (firstFix) {
					final Animation animation = AnimationUtils.loadAnimation(
							mContext, anim_shake);
					visualFlag.startAnimation(animation);
					firstFix = false;
				}
			}

			locationAcquired = true;
			mLocation = location;

		} else {
			locationAcquired = false;
		}

	}

	/**
	 * Every callback goes through updateLocation; a disabled provider counts as a lost fix.
	 */
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			updateLocation(null);
		}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

}
