/*
 * Launches the app without the version that Host.start presets, so the first-start setup runs.
 * Checks the setup dialog, the defaults it writes, the unknown-model warning and the storage error
 * dialog.
 */
package net.nordatro.app.android.shcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.JpegCamera.class)
public class LaunchTest {

	@Test
	public void firstStartAsksOnceAndWritesTheDefaults() {
		// A model the app knows gets its own device title. Confirming writes the version, the
		// active flag and the defaults, with size2 on for this model.
		ShadowBuild.setModel("SO-01B");
		Host.launch();
		AlertDialog setup = Host.dialog();
		assertEquals("Device:XperiaX10", shadowOf(setup).getTitle().toString());
		Host.press(setup, DialogInterface.BUTTON_POSITIVE);
		SharedPreferences p = Host.prefs();
		assertEquals(90002, p.getInt("version", 0));
		assertTrue(p.getBoolean("active", false));
		assertEquals("1", p.getString("focus", null));
		assertEquals("Auto", p.getString("anti_band", null));
		assertEquals("/DCIM/CameraSHL/", p.getString("dir", null));
		assertTrue(p.getBoolean("size2", false));

		// The stored version makes the second launch skip setup, so no dialog is added.
		int shown = ShadowDialog.getShownDialogs().size();
		Host.launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	private static List<String> titles() {
		List<String> t = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			t.add(shadowOf((AlertDialog) d).getTitle().toString());
		}
		return t;
	}

	@Test
	public void unknownModelIsWarnedAndUnusableStorageGetsTheExitDialog() {
		Host.launch();
		Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
		// Robolectric's default model is unknown to the app: the setup is titled with it, a
		// warning follows and size2 stays off.
		assertTrue(titles().contains("Device:robolectric"));
		assertTrue(titles().contains("Unsupported model"));
		assertFalse(Host.prefs().getBoolean("size2", true));
		assertFalse(titles().contains("Storage error"));

		// External storage that points to a directory that does not exist is expected to bring up
		// the storage error dialog.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/nonexistent/storage"));
		Host.launch();
		assertTrue(titles().contains("Storage error"));
	}
}
