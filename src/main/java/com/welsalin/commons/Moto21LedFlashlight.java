package com.welsalin.commons;

import android.content.Context;
import android.os.IBinder;

/**
 * Motorola style LED: switched through the platform's hardware service, found by reflection.
 */
public class Moto21LedFlashlight implements Flashlight {

	public static final int TYPE = 1;

	/** the hardware service, or null where this device has none. */
	private Object getHardwareService() {
		try {
			final Object binder = Class.forName("android.os.ServiceManager")
					.getMethod("getService", String.class).invoke(null, "hardware");
			return Class.forName("android.os.IHardwareService$Stub")
					.getMethod("asInterface", IBinder.class).invoke(null, binder);
		} catch (Exception e) {
			return null;
		}
	}

	public void setOn(boolean on, Context ctx) {
		try {
			final Object service = getHardwareService();
			service.getClass().getMethod("setFlashlightEnabled", boolean.class).invoke(service, on);
		} catch (Exception e) {
			// no hardware service on this device.
		}
	}

	public boolean isOn(Context ctx) {
		try {
			final Object service = getHardwareService();
			return (Boolean) service.getClass().getMethod("getFlashlightEnabled").invoke(service);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isSupported(Context ctx) {
		try {
			final Object service = getHardwareService();
			return service.getClass().getMethod("setFlashlightEnabled", boolean.class) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public int getType() {
		return TYPE;
	}
}
