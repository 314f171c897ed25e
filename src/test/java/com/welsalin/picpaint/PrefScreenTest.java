/*
 * Checks that changes made on PrefScreen reach a running CameraActivityZoom at once, with no
 * restart. PrefScreen is opened from the camera's first menu item. Both activities stay alive side
 * by side. The camera's private fields are read with ReflectionHelpers to see each change: touch
 * function, save delay, autofocus, shutter sound and the feedback mail.
 */
package com.welsalin.picpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewAnimator;

import com.welsalin.commons.PrefScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrefScreenTest {

	@Test
	@SuppressWarnings("deprecation")
	public void changesOnThePreferencesScreenApplyToTheCameraAtOnce() {
		Host.device();
		final CameraActivityZoom camera = Robolectric.buildActivity(CameraActivityZoom.class).setup().get();
		final Menu menu = new RoboMenu(camera);
		camera.onCreateOptionsMenu(menu);
		// The intent the Menu.FIRST item starts is captured and used to build PrefScreen.
		camera.onOptionsItemSelected(menu.findItem(Menu.FIRST));
		final Intent prefIntent = shadowOf(camera).getNextStartedActivity();
		final PrefScreen prefs = Robolectric.buildActivity(PrefScreen.class, prefIntent).setup().get();
		final View preview = ReflectionHelpers.getField(camera, "mPreview");
		final ViewAnimator panel = ReflectionHelpers.getField(camera, "panelAnim");

		((ListPreference) prefs.findPreference("default_touchfunction")).setValue("long");
		preview.performClick();
		assertEquals(1, panel.getDisplayedChild());

		((ListPreference) prefs.findPreference("default_delaysavetime")).setValue("2");
		// The list value "2" must arrive as the Integer 2 in delaySaveTime.
		assertEquals(2, (int) (Integer) ReflectionHelpers.getField(camera, "delaySaveTime"));

		((CheckBoxPreference) prefs.findPreference("default_autofocus")).setChecked(true);
		// Turning autofocus on switches the af button to its active drawable.
		assertEquals(R.drawable.ui_auto_focus_active,
				shadowOf(((ImageButton) camera.findViewById(R.id.afbutton)).getDrawable()).getCreatedFromResId());
		// Afterwards a long press on the preview requests autofocus from the camera device.
		preview.performLongClick();
		final Camera device = ReflectionHelpers.getField(camera, "mCamera");
		assertTrue(shadowOf(device).hasRequestedAutoFocus());

		final AudioManager audio = (AudioManager) camera.getSystemService(Context.AUDIO_SERVICE);
		((CheckBoxPreference) prefs.findPreference("default_shuttersound")).setChecked(false);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
		((CheckBoxPreference) prefs.findPreference("default_shuttersound")).setChecked(true);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));

		((EditTextPreference) prefs.findPreference("email_preference")).setText("Nice camera");
		final Intent mail = shadowOf(camera).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Nice camera", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
