/*
 * Opens the settings screen from the camera screen's menu, changes entries through their dialogs
 * and checks the stored values. Also checks that going back restarts the camera screen with those
 * values applied, covers the reset menu item, and checks how SaveFileName normalises the save
 * folder.
 */
package net.nordatro.app.android.shcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.JpegCamera.class)
public class SettingsTest {
	private CameraSetting settings;

	/** Opens the settings screen from the camera screen's menu. */
	private void open() {
		Host host = Host.start();
		Host.menu(host.activity, 3);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		settings = Robolectric.buildActivity(CameraSetting.class, intent).setup().get();
	}

	/** Taps the entry with this key in the settings list. */
	private void tap(String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void settingsStoreEachEntryAndBackAppliesThemOnTheCamera() throws Exception {
		Camera.Parameters params = Camera.open().getParameters();
		// Only auto and beach are reported, so scene index 9 must come out as beach when the
		// camera screen comes back.
		params.set("scene-mode-values", "auto,beach");
		open();
		for (String key : new String[] {"focus", "seen", "white", "sound", "shutter_btn", "anti_band",
				"wxh_btn", "seen_btn", "focus_btn", "white_btn", "gallary_btn", "share_btn", "prev_next",
				"light_btn", "size2", "rotaselect", "dir"}) {
			assertNotNull(key, settings.findPreference(key));
		}
		assertTrue(settings.findPreference("about") instanceof SDialogPreference);
		assertTrue(settings.findPreference("icon_color") instanceof SDialogPreference);

		// Item 9 of the scene list is stored as "9"; the folder is typed without slashes and
		// stored as typed.
		tap("seen");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		tap("dir");
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit)).setText("Pictures/Mine");
		Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("9", Host.prefs().getString("seen", null));
		assertEquals("Pictures/Mine", Host.prefs().getString("dir", null));

		// Back is expected to finish the settings and start the camera screen through an intent,
		// which is built here into a new Host so the surface callbacks run.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		Intent back = shadowOf(settings).getNextStartedActivity();
		Host camera = new Host(Robolectric.buildActivity(CameraActivity.class, back).setup().get());
		assertEquals("beach", params.getSceneMode());
		camera.click(R.id.Shutter).focused();
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Mine");
		assertEquals(1, dir.listFiles().length);
	}

	@Test
	public void resetAsksThenClearsTheSettingsAndTheNextStartSetsUpAgain() {
		open();
		Host.menu(settings, 0);
		// The reset item asks first. The negative answer keeps everything; the positive one clears
		// every preference and closes the screen, so the next launch runs the first-start setup
		// again.
		Host.press(Host.dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(90002, Host.prefs().getInt("version", 0));
		assertFalse(settings.isFinishing());
		Host.menu(settings, 0);
		Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.prefs().getAll().isEmpty());
		assertTrue(settings.isFinishing());

		Host.launch();
		assertEquals("Device:robolectric", shadowOf(Host.dialog()).getTitle().toString());
	}

	@Test
	public void saveFolderIsNormalised() {
		// setDir adds a missing leading and trailing slash and collapses doubled slashes. An empty
		// folder is refused with false and the previous folder is kept.
		assertTrue(SaveFileName.setDir("Pictures/Mine"));
		assertEquals("/Pictures/Mine/", SaveFileName.getDir());
		assertTrue(SaveFileName.setDir("//DCIM//Shots"));
		assertEquals("/DCIM/Shots/", SaveFileName.getDir());
		assertFalse(SaveFileName.setDir(""));
		assertEquals("/DCIM/Shots/", SaveFileName.getDir());
	}
}
