package net.nordatro.app.android.shcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.IHardwareService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * Plays the host's part for the tests: the launcher starts the app, the system creates, sizes and
 * destroys the preview surface, and the camera hands over a real JPEG.
 */
public class Host {

	/** The camera's picture: takePicture hands the JPEG callback a real JPEG of this size. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		static boolean broken = false;
		static Camera opened;

		@Implementation
		protected static Camera open() {
			if (broken) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return opened = ShadowCamera.open();
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(jpeg(80, 60), null);
		}
	}

	final CameraActivity activity;
	private SurfaceView shown;

	private Host(CameraActivity activity) {
		this.activity = activity;
		sync();
	}

	/** Starts the app as the launcher does, with the first start's setup already done. */
	static Host start() {
		prefs().edit().putInt("version", 90002).putBoolean("active", true).commit();
		return launch();
	}

	/** Starts the app through the MAIN/LAUNCHER intent that the manifest declares. */
	static Host launch() {
		try {
			Field f = CameraActivity.class.getDeclaredField("lastfile");
			f.setAccessible(true);
			((List<?>) f.get(null)).clear();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		SaveFileName.clear();
		JpegCamera.broken = false;
		try {
			IHardwareService.Stub.asInterface(null).setFlashlightEnabled(false);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.nordatro.app.android.shcam");
		return new Host(Robolectric.buildActivity(CameraActivity.class, main).setup().get());
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"net.nordatro.app.android.shcam_preferences", 0);
	}

	/** The surface that the system destroys and creates when the screen is rebuilt. */
	Host sync() {
		SurfaceView now = (SurfaceView) activity.findViewById(R.id.SurfaceView);
		if (now != shown) {
			if (shown != null) {
				FakeSurfaceHolder old = shadowOf(shown).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback c : new ArrayList<>(old.getCallbacks())) {
					c.surfaceDestroyed(old);
				}
			}
			shown = now;
			FakeSurfaceHolder h = shadowOf(now).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) {
				c.surfaceCreated(h);
				c.surfaceChanged(h, PixelFormat.RGBA_8888, 800, 480);
			}
		}
		return this;
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a dialog's button as the user does. */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	static byte[] jpeg(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Runs code that ends in System.exit, which then throws instead of ending the test JVM. */
	static boolean exits(Runnable r) {
		SecurityManager keep = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(keep);
		try {
			r.run();
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			System.setSecurityManager(null);
		}
	}
}
