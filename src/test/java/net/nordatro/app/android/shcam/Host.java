package net.nordatro.app.android.shcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.IHardwareService;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * Plays the host's part for the tests: the launcher starts the app, the system creates, sizes and
 * destroys the preview surface, and the camera hands over a real JPEG.
 */
public class Host {

	/** The camera: it fails to open while broken, and hands its JPEG callback a real JPEG later. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		static boolean broken = false;
		static Camera opened;
		static byte[] picture;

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
			picture = jpeg(80, 60);
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, null));
		}
	}

	final CameraActivity activity;
	private SurfaceView shown;

	Host(CameraActivity activity) {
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
		try {
			IHardwareService.Stub.asInterface(null).setFlashlightEnabled(false);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		for (int type : new int[] {Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER}) {
			if (sensors().getDefaultSensor(type) == null) {
				shadowOf(sensors()).addSensor(ShadowSensor.newInstance(type));
			}
		}
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.nordatro.app.android.shcam");
		return new Host(Robolectric.buildActivity(CameraActivity.class, main).setup().get());
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** An orientation reading of the phone: azimuth 0, the given pitch and roll. */
	static void turn(float pitch, float roll) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors().getDefaultSensor(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] {0, pitch, roll}).build());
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

	View view(int id) {
		return activity.findViewById(id);
	}

	/** A tap on a view of the camera screen, then the system's part of a rebuild. */
	Host click(int id) {
		view(id).performClick();
		ShadowLooper.idleMainLooper();
		return sync();
	}

	Host key(int action, int code) {
		if (action == KeyEvent.ACTION_DOWN) {
			activity.onKeyDown(code, new KeyEvent(action, code));
		} else {
			activity.onKeyUp(code, new KeyEvent(action, code));
		}
		ShadowLooper.idleMainLooper();
		return sync();
	}

	/** Opens a list dialog with a button and picks an item. */
	Host pick(int id, int item) {
		click(id);
		shadowOf(dialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
		return sync();
	}

	int icon(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	/** Picks the options menu's item at this place, from the menu that the activity builds. */
	static void menu(Activity activity, int place) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(place));
		ShadowLooper.idleMainLooper();
	}

	/** The camera ends its autofocus. */
	Host focused() {
		shadowOf(JpegCamera.opened).invokeAutoFocusCallback(true, JpegCamera.opened);
		ShadowLooper.idleMainLooper();
		return this;
	}

	static File[] saved() {
		File[] f = new File(Environment.getExternalStorageDirectory() + SaveFileName.getDir()).listFiles();
		return f == null ? new File[0] : f;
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
