package android.os;

/**
 * Test device: the hardware service of an old phone whose LED is switched through it. SDK 35 has
 * none; a test sets {@link Stub#present} to give the test phone one.
 */
public interface IHardwareService {

	boolean getFlashlightEnabled();

	void setFlashlightEnabled(boolean on);

	public static class Stub implements IHardwareService {

		public static boolean present;
		public static boolean flashlight;

		public static IHardwareService asInterface(IBinder binder) {
			return present ? new Stub() : null;
		}

		public boolean getFlashlightEnabled() {
			return flashlight;
		}

		public void setFlashlightEnabled(boolean on) {
			flashlight = on;
		}
	}
}
