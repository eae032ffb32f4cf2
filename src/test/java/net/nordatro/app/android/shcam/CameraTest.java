/*
 * Drives the camera screen through Host under Robolectric and checks what reaches the shadow
 * camera's parameters, the button icons and visibility, the saved files and the media store. Each
 * test stores its preferences first and then starts the activity, so the settings read at start
 * are in place. Clicks, keys, orientation readings and the end of autofocus are fed in one at a
 * time, and the main looper is run after each so posted work is done before the assertions.
 */
package net.nordatro.app.android.shcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.IHardwareService;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.JpegCamera.class)
public class CameraTest {
	/**
	 * The tests read the activity's choices back from this object, so they rely on the shadow
	 * camera handing the same Parameters to every camera the activity opens.
	 */
	private Camera.Parameters params;
	private Host host;

	@Before
	public void camera() {
		params = Camera.open().getParameters();
		// These are the scene, white balance and antibanding modes the camera reports as
		// supported.
		params.set("scene-mode-values", "auto,portrait,beach");
		params.set("whitebalance-values", "auto,shade,cloudy-daylight");
		params.set("antibanding-values", "auto,off,50hz,60hz");
	}

	private Host start() {
		return host = Host.start();
	}

	private String text(int id) {
		return host.activity.getString(id);
	}

	private int visibility(int id) {
		return host.view(id).getVisibility();
	}

	@Test
	public void previewAppliesTheStoredSettings() {
		// 1280x720 is added to the preview sizes so the stored size can serve for both picture and
		// preview. "seen" 1, "white" 5 and "focus" 2 are expected to become portrait, shade and
		// macro, and "50Hz" is expected in the camera's lower-case form.
		shadowOf(params).addSupportedPreviewSize(1280, 720);
		Host.prefs().edit().putString("wxh", "1280x720").putString("seen", "1").putString("white", "5")
				.putString("focus", "2").putString("anti_band", "50Hz").commit();
		start();
		assertEquals("1280x720", params.get("picture-size"));
		assertEquals("1280x720", params.get("preview-size"));
		assertEquals("portrait", params.getSceneMode());
		assertEquals("shade", params.getWhiteBalance());
		assertEquals("macro", params.getFocusMode());
		assertEquals("50hz", params.getAntibanding());
		assertEquals("off", params.getFlashMode());
		assertEquals(R.drawable.seen_portrait_button, host.icon(R.id.seen));
		assertEquals(R.drawable.white_shade_button, host.icon(R.id.white));
		assertEquals(R.drawable.autofocus_macro_button, host.icon(R.id.focus));
		assertEquals("1280\n720", ((TextView) host.view(R.id.wxht)).getText().toString());
		ViewGroup.LayoutParams lp = host.view(R.id.SurfaceView).getLayoutParams();
		// Cross-multiplied so no division rounds: the surface is 16:9, like 1280x720, exactly when
		// width×9 equals height×16.
		assertEquals(lp.width * 9, lp.height * 16);
		assertTrue(shadowOf(Host.JpegCamera.opened).isPreviewing());
	}

	@Test
	public void unsetSizeTakesTheCamerasLastAndAMissingCameraGetsTheExitDialog() {
		start();
		// With no stored size, the activity is expected to take the last size in each list the
		// camera reports. The camera's own picture list ends at 800x600, as the size dialog test
		// shows.
		assertEquals("800x600", params.get("picture-size"));
		assertEquals("640x480", params.get("preview-size"));

		// The flag is static, so it is cleared straight after this start; otherwise every later
		// open would fail too.
		Host.JpegCamera.broken = true;
		start();
		Host.JpegCamera.broken = false;
		AlertDialog d = Host.dialog();
		assertEquals(text(R.string.camopenerr), shadowOf(d).getTitle().toString());
		assertTrue(Host.exits(() -> Host.press(d, DialogInterface.BUTTON_NEGATIVE)));
	}

	@Test
	public void shutterSavesOnePictureTurnedByTheOrientation() throws Exception {
		start();
		// Roll 60 is in the band the orientation test maps to a 270 degree turn, so the camera's
		// 80x60 JPEG should be saved 60x80.
		Host.turn(0, 60);
		host.click(R.id.Shutter);
		assertEquals(View.INVISIBLE, visibility(R.id.btns));
		// The second tap and the camera key arrive while autofocus is still running. The picture
		// is taken only when focused() ends autofocus, so exactly one file must exist.
		host.click(R.id.Shutter).key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA).focused();
		File[] files = Host.saved();
		assertEquals(1, files.length);
		assertEquals(1, SaveFileName.getSize());
		assertTrue(files[0].getName().matches("SC_\\d{8}_\\d{6}\\.jpg"));
		Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
		assertEquals(60, saved.getWidth());
		assertEquals(80, saved.getHeight());
		ShadowContentResolver media = shadowOf(host.activity.getContentResolver());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.getInsertStatements().get(0).getUri());
		assertEquals(files[0].getPath(), media.getInsertStatements().get(0).getContentValues().getAsString("_data"));
		assertEquals("Save as \"" + files[0].getName() + "\"", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, visibility(R.id.btns));
		assertEquals(View.VISIBLE, visibility(R.id.btns2));
		assertEquals(View.VISIBLE, visibility(R.id.focusimg));
		assertTrue(shadowOf(Host.JpegCamera.opened).isPreviewing());
	}

	@Test
	public void focusModeZeroSkipsAutofocusAndRotaselectOffKeepsTheCamerasBytes() throws Exception {
		// Focus mode 0 is expected to shoot without autofocus. With rotaselect off, the camera's
		// bytes are written unchanged, even though roll 60 would otherwise turn them.
		Host.prefs().edit().putString("focus", "0").putBoolean("rotaselect", false).commit();
		start();
		Host.turn(0, 60);
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH);
		assertFalse(shadowOf(Host.JpegCamera.opened).hasRequestedAutoFocus());
		assertArrayEquals(Host.JpegCamera.picture, Files.readAllBytes(Host.saved()[0].toPath()));
	}

	@Test
	public void dpadCentreFocusesOnPressAndShootsOnRelease() {
		// Pressing the centre key only starts autofocus, so the buttons stay shown; releasing it
		// takes the picture and hides them.
		start().key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shadowOf(Host.JpegCamera.opened).hasRequestedAutoFocus());
		assertEquals(View.VISIBLE, visibility(R.id.btns));
		host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.INVISIBLE, visibility(R.id.btns));
	}

	@Test
	public void silentCaptureSavesTheLatestPreviewFrame() {
		Host.prefs().edit().putBoolean("sound", true).putString("focus", "0").commit();
		start().click(R.id.Shutter);
		assertEquals(text(R.string.miss_refresh_gall), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Host.saved().length);
		assertEquals(View.VISIBLE, visibility(R.id.btns));
		assertEquals(View.INVISIBLE, visibility(R.id.btns2));

		// A 640x480 frame at 1.5 bytes a pixel is 460800 bytes and is expected to be saved as a
		// 640x480 picture. Before any frame arrives, the first tap saves nothing and shows the
		// miss_refresh_gall toast.
		shadowOf(Host.JpegCamera.opened).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		host.click(R.id.Shutter);
		Bitmap saved = BitmapFactory.decodeFile(Host.saved()[0].getPath());
		assertEquals(640, saved.getWidth());
		assertEquals(480, saved.getHeight());
	}

	@Test
	public void sizeDialogListsTheModelsSizesOrTheCamerasOwn() {
		ShadowBuild.setModel("Sapphire");
		// With size2 on and a model that has a size table, the dialog lists that table's labelled
		// sizes, and item 2 is stored and applied as 1600x1200. For the second model, the dialog
		// is expected to list the camera's own picture sizes.
		Host.prefs().edit().putBoolean("size2", true).commit();
		start().click(R.id.wxh);
		assertEquals(Arrays.asList("512x384 (4:3)", "XGA (4:3)", "UXGA (4:3)", "QXGA (4:3)"),
				Arrays.asList(shadowOf(Host.dialog()).getItems()));
		host.pick(R.id.wxh, 2);
		assertEquals("1600x1200", Host.prefs().getString("wxh", null));
		assertEquals("1600x1200", params.get("picture-size"));

		ShadowBuild.setModel("Nexus");
		start().click(R.id.wxh);
		assertEquals(Arrays.asList("320x240", "640x480", "800x600"),
				Arrays.asList(shadowOf(Host.dialog()).getItems()));
	}

	@Test
	public void sceneDialogStoresAndAppliesTheMode() {
		start().click(R.id.seen);
		// The dialog lists the app's 12 modes, not only the 3 the camera reports. Index 9 is
		// stored as the string "9" and applied as beach, which the camera does report.
		assertEquals(12, shadowOf(Host.dialog()).getItems().length);
		host.pick(R.id.seen, 9);
		assertEquals("9", Host.prefs().getString("seen", null));
		assertEquals("beach", params.getSceneMode());
		assertEquals(R.drawable.seen_beach_button, host.icon(R.id.seen));
	}

	@Test
	public void focusDialogStoresAndAppliesTheModeAndTheFrameFocuses() {
		start().click(R.id.focus);
		assertEquals(5, shadowOf(Host.dialog()).getItems().length);
		host.pick(R.id.focus, 3);
		assertEquals("3", Host.prefs().getString("focus", null));
		assertEquals("infinity", params.getFocusMode());
		assertEquals(R.drawable.autofocus_infinity_button, host.icon(R.id.focus));

		host.click(R.id.focusimg);
		assertTrue(shadowOf(Host.JpegCamera.opened).hasRequestedAutoFocus());
		assertEquals(View.VISIBLE, visibility(R.id.btns));
	}

	@Test
	public void whiteDialogStoresAndAppliesTheBalance() {
		start().click(R.id.white);
		assertEquals(7, shadowOf(Host.dialog()).getItems().length);
		host.pick(R.id.white, 2);
		assertEquals("2", Host.prefs().getString("white", null));
		assertEquals("cloudy-daylight", params.getWhiteBalance());
		assertEquals(R.drawable.white_clouddaylight_button, host.icon(R.id.white));
	}

	@Test
	public void lightButtonTogglesTheFlashAndTheTorch() throws Exception {
		// light_btn shows the light button. Each tap switches the flash mode and the hardware
		// service's flashlight state together; Host.launch turns the flashlight off, so each start
		// begins from off.
		Host.prefs().edit().putBoolean("light_btn", true).commit();
		start().click(R.id.light);
		assertEquals("on", params.getFlashMode());
		assertTrue(IHardwareService.Stub.asInterface(null).getFlashlightEnabled());
		assertEquals(R.drawable.light_on_button, host.icon(R.id.light));
		host.click(R.id.light);
		assertEquals("off", params.getFlashMode());
		assertFalse(IHardwareService.Stub.asInterface(null).getFlashlightEnabled());
		assertEquals(R.drawable.light_button, host.icon(R.id.light));
	}

	private String frame() {
		Bitmap b = ((BitmapDrawable) ((ImageView) host.view(R.id.focusimg)).getDrawable()).getBitmap();
		// Robolectric's shadow bitmap records the matrix a bitmap was created from; no matrix
		// means the frame image has no turn.
		Matrix m = shadowOf(b).getCreatedFromMatrix();
		return m == null ? "upright" : shadowOf(m).getDescription();
	}

	@Test
	public void orientationReadingsSetTheRotationBands() {
		start();
		// Readings are pitch then roll. Expected bands: roll 60 gives 270, pitch 70 gives 180,
		// roll -60 gives 90 and pitch -70 gives upright. Pitch 30 after roll 60 keeps 270, while
		// the nearly flat 5, -5 after roll -60 gives upright.
		Host.turn(0, 60);
		assertTrue(frame().contains("rotate 270.0"));
		Host.turn(30, 0);
		assertTrue(frame().contains("rotate 270.0"));
		Host.turn(70, 0);
		assertTrue(frame().contains("rotate 180.0"));
		Host.turn(0, -60);
		assertTrue(frame().contains("rotate 90.0"));
		Host.turn(-70, 60);
		assertEquals("upright", frame());
		Host.turn(0, -60);
		Host.turn(5, -5);
		assertEquals("upright", frame());
	}

	@Test
	public void menuExplainsGalleryAndShareBeforeAPictureThenOpensSettingsAndExits() {
		start();
		// While no picture exists, menu places 1 and 2 show explanation dialogs. Place 3 opens the
		// settings and closes this screen, and place 0 exits.
		Host.menu(host.activity, 1);
		assertEquals(text(R.string.ca_dig_title_1), shadowOf(Host.dialog()).getTitle().toString());
		Host.menu(host.activity, 2);
		assertEquals(text(R.string.ca_dig_title_2), shadowOf(Host.dialog()).getTitle().toString());
		Host.menu(host.activity, 3);
		assertEquals(CameraSetting.class.getName(),
				shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(host.activity.isFinishing());
		assertTrue(Host.exits(() -> Host.menu(host.activity, 0)));
	}

	@Test
	public void shareSendsTheNewestPicture() {
		start().click(R.id.Shutter).focused().click(R.id.share);
		Host.menu(host.activity, 2);
		String uri = "file://" + Host.saved()[0].getPath();
		// The share button and menu place 2 each start one send intent, so two intents are read
		// back, both carrying the newest picture's file URI.
		for (int i = 0; i < 2; i++) {
			Intent sent = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals("image/jpeg", sent.getType());
			assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		}
	}

	@Test
	public void optionalButtonsFollowTheirSettingsAndBackExitsWhenNoCaptureRuns() {
		int[] optional = {R.id.wxhl, R.id.seen, R.id.focus, R.id.white, R.id.gallary, R.id.share};
		start();
		for (int id : optional) {
			assertEquals(View.VISIBLE, visibility(id));
		}
		// shutter_btn works the other way round from the other keys: true hides the shutter. The
		// light button is gone because light_btn was never set.
		SharedPreferences.Editor off = Host.prefs().edit().putBoolean("shutter_btn", true);
		for (String key : new String[] {"wxh_btn", "seen_btn", "focus_btn", "white_btn", "gallary_btn", "share_btn"}) {
			off.putBoolean(key, false);
		}
		off.commit();
		start();
		for (int id : optional) {
			assertEquals(View.GONE, visibility(id));
		}
		assertEquals(View.GONE, visibility(R.id.Shutter));
		assertEquals(View.GONE, visibility(R.id.light));

		// The camera key starts a capture that waits on autofocus. Back must not exit until
		// focused() lets the capture finish.
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
		assertFalse(Host.exits(() -> host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		host.focused();
		assertTrue(Host.exits(() -> host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
