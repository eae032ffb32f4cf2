/*
 * Runs a full-screen camera screen whose settings all live in one SharedPreferences file: onCreate
 * reads them into fields and builds the buttons, and surfaceChanged pushes them into
 * Camera.Parameters before starting preview. Setting dialogs write a preference and then call
 * onCreate(null) again, so every change goes through the same reload path. A capture starts in
 * shoot, which blocks further captures through check, then goes either through autofocus and
 * takePicture or through a silent path that converts the latest preview frame from YUV to JPEG.
 * Both paths end in data2sd, which rotates and writes the file, and in cameraFinal, which
 * registers it with the media store, restores the buttons and restarts preview. Orientation events
 * keep rotation current, and its value at shutter time is what the saved image is rotated by.
 */
package net.nordatro.app.android.shcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IHardwareService;
import android.os.ServiceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements its own listeners so camera, surface, sensor and button callbacks all arrive on this
 * one instance and share its fields.
 */
public class CameraActivity extends Activity implements View.OnClickListener,
		SensorListener, SurfaceHolder.Callback, Camera.PictureCallback,
		Camera.AutoFocusCallback {

	/**
	 * Capture guard: shoot clears it and only cameraFinal sets it again, so taps and key presses
	 * during a capture do nothing and Back cannot exit mid-capture.
	 */
	private boolean check = true;
	/**
	 * Keys in the preferences file that onCreate reads; focus, seen, white and wxh are also
	 * written by the dialogs in this class.
	 */
	static final String version = "version";
	static final String active = "active";
	static final String focus = "focus";
	static final String focus_btn = "focus_btn";
	static final String seen = "seen";
	static final String seen_btn = "seen_btn";
	static final String light_btn = "light_btn";
	static final String white = "white";
	static final String white_btn = "white_btn";
	static final String gallary_btn = "gallary_btn";
	static final String share_btn = "share_btn";
	static final String shutter_btn = "shutter_btn";
	static final String wxh_btn = "wxh_btn";
	static final String sound = "sound";
	static final String dir = "dir";
	static final String anti_band = "anti_band";
	static final String wxh = "wxh";
	static final String size2 = "size2";
	static final String rotaselect = "rotaselect";

	/**
	 * Item ids for the options menu; onOptionsItemSelected switches on them.
	 */
	private static final int MENU_ITEM0 = 0;
	private static final int MENU_ITEM1 = 1;
	private static final int MENU_ITEM2 = 2;
	private static final int MENU_ITEM3 = 3;

	/**
	 * Names of files saved in this process, newest last; static, so they survive the
	 * onCreate(null) reloads and new instances, and the share actions use the last entry.
	 */
	private static ArrayList<String> lastfile = new ArrayList<String>();

	/**
	 * Orientation captured when the shutter is pressed; the static data2sd reads it, so turning
	 * the phone during autofocus does not change the saved rotation.
	 */
	private static int rotationLast = 0;
	
	/**
	 * Whether saved images and the focus icon follow device rotation; loaded from the rotaselect
	 * preference.
	 */
	private static boolean RSelect = true;

	/**
	 * Context used for toasts from the static data2sd and decodeYUV; set in every onCreate.
	 */
	private static Context appContext;

	private Camera mCamera = null;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surface;
	private ImageButton shutterButton;
	private ImageButton lightButton;
	private ImageButton galleryButton;
	private ImageButton shareButton;
	private ImageButton sizeButton;
	private ImageButton seenButton;
	private ImageButton focusButton;
	private ImageButton whiteButton;
	private ImageView focusImage;
	private RelativeLayout sizeLayout;
	private TextView sizeText;
	private TableLayout mainButtonTable;
	private TableLayout secondButtonTable;

	private Camera.Parameters parameters;
	private boolean flash_light = false;
	/**
	 * Guards mData between the preview callback that replaces it and noShutter, which copies it.
	 */
	private Object lockObject = new Object();
	/**
	 * Latest preview frame, null until the first frame arrives; mTempData is the copy noShutter
	 * decodes, allocated once at the first frame's length.
	 */
	private byte[] mData = null;
	private byte[] mTempData = null;

	private SensorManager sensorManager = null;
	/**
	 * Current orientation in degrees, one of 0, 90, 180 or 270, kept by onSensorChanged.
	 */
	private int rotation = 0;

	private boolean galleryEnabled = false;
	private boolean shareEnabled = false;
	private boolean whiteEnabled = false;
	private boolean seenEnabled = false;
	private boolean focusEnabled = false;
	private boolean sizeEnabled = false;
	private boolean shutterHidden = false;
	private boolean light = false;
	/**
	 * focusEn, scene and white_bar hold, as text, the index of the item picked in focusSet,
	 * seenSet or whiteSet; surfaceChanged maps each index to a camera mode.
	 */
	private String focusEn = "1";
	private String scene = "0";
	private String white_bar = "0";
	/**
	 * When true, captures use the preview-frame path in noShutter instead of takePicture; loaded
	 * from the sound key.
	 */
	private boolean shutter = false;
	private String antiHZ = "Auto";
	/**
	 * Picture size as WIDTHxHEIGHT; 0x0 lets surfaceChanged choose from the supported list.
	 */
	private String widthheight = "0x0";
	/**
	 * Whether dispSize may offer the SizeData list instead of the camera's own sizes.
	 */
	private boolean newSize = true;

	int zoom = 0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.camera);

		// Every dialog below opens this same file name, private to the app.
		SharedPreferences pref = getSharedPreferences(
				"net.nordatro.app.android.shcam_preferences", MODE_PRIVATE);

		int ver = pref.getInt(version, 0);

		// A stored version at or below 90000, including the 0 default when no version was ever
		// stored, wipes every preference so the defaults below apply.
		if (ver <= 90000) {
			SharedPreferences.Editor e = pref.edit();
			e.clear();
			e.commit();
		}

		Boolean act = pref.getBoolean(active, false);

		focusEn = pref.getString(focus, "1");

		scene = pref.getString(seen, "0");

		white_bar = pref.getString(white, "0");

		shutter = pref.getBoolean(sound, false);

		light = pref.getBoolean(light_btn, false);

		shutterHidden = pref.getBoolean(shutter_btn, false);

		antiHZ = pref.getString(anti_band, "Auto");

		widthheight = pref.getString(wxh, "0x0");

		sizeEnabled = pref.getBoolean(wxh_btn, true);
		seenEnabled = pref.getBoolean(seen_btn, true);
		focusEnabled = pref.getBoolean(focus_btn, true);
		whiteEnabled = pref.getBoolean(white_btn, true);
		galleryEnabled = pref.getBoolean(gallary_btn, true);
		shareEnabled = pref.getBoolean(share_btn, true);
		// The default for size2 depends on ModelCheck.check(), but a stored value always wins over
		// it.
		if (ModelCheck.check()) {
			newSize = pref.getBoolean(size2, true);
		} else {
			newSize = pref.getBoolean(size2, false);
		}

		RSelect = pref.getBoolean(rotaselect, true);
		
		// The save directory is relative to external storage and must start and end with a slash,
		// because paths elsewhere are built by plain concatenation, as the default shows.
		SaveFileName.setDir(pref.getString(dir, "/DCIM/CameraSHL/"));

		// Shows MainActivity when the active flag is unset or the stored version is at or below
		// 90001; the wipe above already cleared active for versions up to 90000.
		if (act == false || ver <= 90001) {
			MainActivity.show(this);
		}

		// Keeps the screen on at full brightness; any failure here is ignored.
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
			getWindow().setAttributes(lp);
		} catch (Exception e) {
		}

		// Reassigned on each onCreate, including the onCreate(null) reloads, so static code toasts
		// through the latest instance.
		appContext = CameraActivity.this;

		// Clears the frame buffers so a silent capture waits for a frame from the current preview;
		// mTempData is reallocated at the next silent capture.
		mData = null;
		mTempData = null;

		surface = (SurfaceView) findViewById(R.id.SurfaceView);

		surfaceHolder = surface.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are the surface type the legacy camera preview uses on older Android
		// versions.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		focusImage = (ImageView) findViewById(R.id.focusimg);
		
		// With rotation following on, the focus frame is drawn from a bitmap so ButtonRotation can
		// rotate it later; the zero rotation gives the upright start state.
		if(RSelect){
			Matrix matrix = new Matrix();
			matrix.postRotate(0);
			Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.focus_angle);
			icon = Bitmap.createBitmap(icon,0,0,icon.getWidth(),icon.getHeight(),matrix,true);
			focusImage.setImageBitmap(icon);
		} else {
			focusImage.setImageResource(R.drawable.focus);
		}
		
		focusImage.setOnClickListener(this);
		mainButtonTable = (TableLayout) findViewById(R.id.btns);
		secondButtonTable = (TableLayout) findViewById(R.id.btns2);

		shutterButton = (ImageButton) findViewById(R.id.Shutter);
		shutterButton.setImageResource(R.drawable.shutter_button);
		shutterButton.setOnClickListener(this);

		lightButton = (ImageButton) findViewById(R.id.light);
		lightButton.setImageResource(R.drawable.light_button);
		lightButton.setOnClickListener(this);

		sizeLayout = (RelativeLayout) findViewById(R.id.wxhl);
		sizeText = (TextView) findViewById(R.id.wxht);
		sizeButton = (ImageButton) findViewById(R.id.wxh);
		sizeButton.setImageResource(R.drawable.size_button);
		sizeButton.setOnClickListener(this);

		seenButton = (ImageButton) findViewById(R.id.seen);
		seenButton.setImageResource(R.drawable.seen_button);
		seenButton.setOnClickListener(this);

		focusButton = (ImageButton) findViewById(R.id.focus);
		focusButton.setImageResource(R.drawable.autofocus_button);
		focusButton.setOnClickListener(this);

		whiteButton = (ImageButton) findViewById(R.id.white);
		whiteButton.setImageResource(R.drawable.white_button);
		whiteButton.setOnClickListener(this);

		galleryButton = (ImageButton) findViewById(R.id.gallary);
		galleryButton.setImageResource(R.drawable.gallary_button);
		galleryButton.setOnClickListener(this);

		shareButton = (ImageButton) findViewById(R.id.share);
		shareButton.setImageResource(R.drawable.share_button);
		shareButton.setOnClickListener(this);

		// The second button table is shown only once a file has been saved in this process.
		if (lastfile.size() != 0) {
			secondButtonTable.setVisibility(View.VISIBLE);
		}

		// Each optional button is only made visible here when its preference enables it, while the
		// shutter is hidden on request.
		if (shutterHidden) {
			shutterButton.setVisibility(View.GONE);
		}
		if (light == true) {
			lightButton.setVisibility(View.VISIBLE);
		}

		if (sizeEnabled) {
			sizeLayout.setVisibility(View.VISIBLE);
		}
		if (seenEnabled) {
			seenButton.setVisibility(View.VISIBLE);
		}
		if (focusEnabled) {
			focusButton.setVisibility(View.VISIBLE);
		}
		if (whiteEnabled) {
			whiteButton.setVisibility(View.VISIBLE);
		}
		if (galleryEnabled) {
			galleryButton.setVisibility(View.VISIBLE);
		}
		if (shareEnabled) {
			shareButton.setVisibility(View.VISIBLE);
		}

		// Exits with an error when external storage is not both readable and writable.
		File dir = Environment.getExternalStorageDirectory();

		if (!dir.canRead() || !dir.canWrite()) {
			dialog.exit(this, R.string.accerr, R.string.sdcanot2);
		}

		try {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		// Every button and the focus frame share this handler; it dispatches by comparing view
		// references.
		if (v == shutterButton) {
			shoot();

		} else if (v == lightButton) {
			// Turns flash_light on only when both the hardware flashlight and flash_light are off,
			// otherwise off, then reloads through onCreate(null); the flash itself is applied in
			// surfaceChanged, which reads flash_light.
			try {
				IHardwareService hs = IHardwareService.Stub
						.asInterface(ServiceManager.getService("hardware"));
				if (!hs.getFlashlightEnabled() && flash_light == false) {
					flash_light = true;
					onCreate(null);
				} else {
					flash_light = false;
					onCreate(null);
				}
			} catch (Exception e) {

			}

		} else if (v == sizeButton) {
			dispSize();
		} else if (v == seenButton) {
			seenSet();
		} else if (v == focusButton) {
			focusSet();
		} else if (v == whiteButton) {
			whiteSet();
		} else if (v == galleryButton) {
			// Opens the preview screen only when SaveFileName has recorded files; otherwise it
			// toasts and reloads.
			if (SaveFileName.getSize() != 0) {
				Intent intent = new Intent(this, PreviewActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_preview, Toast.LENGTH_LONG)
						.show();
				onCreate(null);
			}
		} else if (v == shareButton) {
			// Shares the newest entry of lastfile as a file URI built from the storage root, the
			// save directory and the stored name, which already carries .jpg.
			String lf = lastfile.get(lastfile.size() - 1);

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			String sdn = Environment.getExternalStorageDirectory() + "";
			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + sdn + SaveFileName.getDir() + lf));
			startActivity(intent);
		} else if (v == focusImage) {
			// Focuses with a null callback, so no picture follows.
			mCamera.autoFocus(null);
		}
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {

		try {
			synchronized (this) {
				// Pitch (values[1]) beyond ±50 degrees picks 0 or 180 and roll (values[2]) beyond
				// ±50 picks 90 or 270; pitch is tested first, so it wins when both exceed.
				// Example: pitch -70 gives 0, pitch 5 with roll 60 gives 270.
				if (sensor == SensorManager.SENSOR_ORIENTATION) {
	
					if (values[1] <= -50) {
						// Logs only on change, but ButtonRotation redraws the icon on every event
						// in the band.
						if (rotation != 0) {
							Log.w("SH", "0");
						}
						rotation = 0;
						ButtonRotation(rotation);
					} else if (values[1] >= 50) {
						if (rotation != 180) {
							Log.w("SH", "180");
						}
						rotation = 180;
						ButtonRotation(rotation);
					} else if (values[2] <= -50) {
						if (rotation != 90) {
							Log.w("SH", "90");
						}
						rotation = 90;
						ButtonRotation(rotation);
					} else if (values[2] >= 50) {
						if (rotation != 270) {
							Log.w("SH", "270");
						}
						rotation = 270;
						ButtonRotation(rotation);
					} else if (values[1] <= 10 && values[1] >= -10 && values[2] <= 10
							&& values[2] >= -10) {

						if (rotation != 0) {
							Log.w("SH", "0");
						}
						rotation = 0;
						ButtonRotation(rotation);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Swaps 90 and 270 for the on-screen icon, while data2sd rotates the image by the unswapped
	 * value; the icon is only redrawn when RSelect is set, and each call decodes the resource
	 * again and builds a new bitmap.
	 */
	public void ButtonRotation(float angle) {
		
		if(angle == 90){
			angle = 270;
		} else if(angle == 270){
			angle = 90;
		}
		
		if(RSelect){
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.focus_angle);
			icon = Bitmap.createBitmap(icon,0,0,icon.getWidth(),icon.getHeight(),matrix,true);
			focusImage.setImageBitmap(icon);
		} 
	}

	/**
	 * Builds the size list from SizeData for the model when newSize and ModelCheck.check() allow
	 * it, otherwise from the camera's supported picture sizes formatted as WIDTHxHEIGHT.
	 */
	public void dispSize() {
		String[] sizeItems;
		ArrayList<String> sizeList = new ArrayList<String>();

		if (newSize == true && ModelCheck.check()) {
			sizeList = SizeData.getList(ModelCheck.get());
			sizeItems = SizeData.get(ModelCheck.get());

			// SizeData has no entry for this model, so it falls back to the camera's own sizes.
			if (sizeItems == null) {
				Camera.Parameters parameters = mCamera.getParameters();
				sizeList = new ArrayList<String>();
				List<Camera.Size> supportPictureSize = parameters
						.getSupportedPictureSizes();
				if (supportPictureSize != null) {
					for (Camera.Size size : supportPictureSize) {
						String sl = size.width + "x" + size.height;
						sizeList.add(sl);
					}
				}
				sizeItems = new String[sizeList.size()];
				for (int i = 0; i < sizeList.size(); i++) {
					sizeItems[i] = sizeList.get(i);
				}
			}
		} else {
			Camera.Parameters parameters = mCamera.getParameters();
			List<Camera.Size> supportPictureSize = parameters
					.getSupportedPictureSizes();
			if (supportPictureSize != null) {
				for (Camera.Size size : supportPictureSize) {
					String sl = size.width + "x" + size.height;
					sizeList.add(sl);
				}
			}
			sizeItems = new String[sizeList.size()];
			for (int i = 0; i < sizeList.size(); i++) {
				sizeItems[i] = sizeList.get(i);
			}
		}

		// The chosen index reads sizeListCopy, so in the SizeData branch getList and get must list
		// the same sizes in the same order.
		final ArrayList<String> sizeListCopy = sizeList;

		new AlertDialog.Builder(this)
				.setTitle(R.string.wxh_size)
				.setItems(sizeItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						SharedPreferences pref = getSharedPreferences(
								"net.nordatro.app.android.shcam_preferences", MODE_PRIVATE);
						SharedPreferences.Editor e = pref.edit();
						// Stored as WIDTHxHEIGHT, the format surfaceChanged splits on x.
						e.putString(wxh, sizeListCopy.get(which));
						e.commit();
						// onCreate(null) re-reads the preferences and rebuilds the layout; the
						// stored size takes effect in surfaceChanged.
						onCreate(null);
					}
				}).create().show();
	}

	/**
	 * Item position is the stored value: picking the n-th entry writes n as text under seen, and
	 * surfaceChanged maps 0 to auto and 1 to 11 to scene modes, so the seen00 to seen11 strings
	 * must stay in that order.
	 */
	public void seenSet() {
		CharSequence seen00 = getString(R.string.seen00);
		CharSequence seen01 = getString(R.string.seen01);
		CharSequence seen02 = getString(R.string.seen02);
		CharSequence seen03 = getString(R.string.seen03);
		CharSequence seen04 = getString(R.string.seen04);
		CharSequence seen05 = getString(R.string.seen05);
		CharSequence seen06 = getString(R.string.seen06);
		CharSequence seen07 = getString(R.string.seen07);
		CharSequence seen08 = getString(R.string.seen08);
		CharSequence seen09 = getString(R.string.seen09);
		CharSequence seen10 = getString(R.string.seen10);
		CharSequence seen11 = getString(R.string.seen11);
		final String[] seenItems = { seen00 + "", seen01 + "", seen02 + "",
				seen03 + "", seen04 + "", seen05 + "", seen06 + "",
				seen07 + "", seen08 + "", seen09 + "", seen10 + "",
				seen11 + "" };
		new AlertDialog.Builder(this)
				.setTitle(R.string.seen)
				.setItems(seenItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						SharedPreferences pref = getSharedPreferences(
								"net.nordatro.app.android.shcam_preferences", MODE_PRIVATE);
						SharedPreferences.Editor e = pref.edit();
						e.putString(seen, which + "");
						e.commit();
						onCreate(null);
					}
				}).create().show();
	}

	/**
	 * Same index scheme with five items: 0 leaves the focus mode unchanged and makes shoot capture
	 * without autofocus, while 1 to 4 select auto, macro, infinity and fixed.
	 */
	public void focusSet() {
		CharSequence focus00 = getString(R.string.focus00);
		CharSequence focus01 = getString(R.string.focus01);
		CharSequence focus02 = getString(R.string.focus02);
		CharSequence focus03 = getString(R.string.focus03);
		CharSequence focus04 = getString(R.string.focus04);
		final String[] focusItems = { focus00 + "", focus01 + "", focus02 + "",
				focus03 + "", focus04 + "" };
		new AlertDialog.Builder(this)
				.setTitle(R.string.autofocus_title)
				.setItems(focusItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						SharedPreferences pref = getSharedPreferences(
								"net.nordatro.app.android.shcam_preferences", MODE_PRIVATE);
						SharedPreferences.Editor e = pref.edit();
						e.putString(focus, which + "");
						e.commit();
						onCreate(null);
					}
				}).create().show();
	}

	/**
	 * Seven items; index 0 and any unknown value give auto white balance, 1 to 6 the presets in
	 * surfaceChanged.
	 */
	public void whiteSet() {
		CharSequence white00 = getString(R.string.white00);
		CharSequence white01 = getString(R.string.white01);
		CharSequence white02 = getString(R.string.white02);
		CharSequence white03 = getString(R.string.white03);
		CharSequence white04 = getString(R.string.white04);
		CharSequence white05 = getString(R.string.white05);
		CharSequence white06 = getString(R.string.white06);
		final String[] whiteItems = { white00 + "", white01 + "", white02 + "",
				white03 + "", white04 + "", white05 + "", white06 + "" };
		new AlertDialog.Builder(this)
				.setTitle(R.string.white_title)
				.setItems(whiteItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						SharedPreferences pref = getSharedPreferences(
								"net.nordatro.app.android.shcam_preferences", MODE_PRIVATE);
						SharedPreferences.Editor e = pref.edit();
						e.putString(white, which + "");
						e.commit();
						onCreate(null);
					}
				}).create().show();
	}

	// Fits the preview surface to the display keeping the preview aspect ratio
	public void surfaceSizeSet(int w, int h) {
		final int fWH;
		Boolean wide;
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		// A display at least 1.5 times as wide as tall counts as wide; wide displays fit by height
		// and others by width.
		wide = false;
		int dW = disp.getWidth();
		int dH = disp.getHeight();

		float dWH = Float
				.parseFloat(dW + "") / Float.parseFloat(dH + "");

		if (dWH >= 1.5) {
			wide = true;
		}

		// The preview ratio picks the nearest listed shape: at least 1.75 is 16:9, 1.65 is 5:3,
		// 1.59 is 16:10, 1.43 is 36:25, 1.32 is 4:3, 1.24 is 5:4; anything narrower fills the
		// display.
		float iWH = Float.parseFloat(w + "") / Float.parseFloat(h + "");

		if (wide) {
			if (iWH >= 1.75) {
				// Integer division drops the remainder: a height of 480 gives fWH 53 and an 848 by
				// 477 surface.
				fWH = dH / 9;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						16 * fWH, 9 * fWH));
			} else if (iWH >= 1.65) {
				// Example: an 800 by 480 display with an 800 by 480 preview (ratio 1.667) lands
				// here, fWH 160, surface 800 by 480.
				fWH = dH / 3;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						5 * fWH, 3 * fWH));
			} else if (iWH >= 1.59) {
				fWH = dH / 10;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						16 * fWH, 10 * fWH));
			} else if (iWH >= 1.43) {
				fWH = dH / 25;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						36 * fWH, 25 * fWH));
			} else if (iWH >= 1.32) {
				fWH = dH / 3;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						4 * fWH, 3 * fWH));
			} else if (iWH >= 1.24) {
				fWH = dH / 4;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						5 * fWH, 4 * fWH));
			} else {
				surface.setLayoutParams(new LinearLayout.LayoutParams(dW, dH));
			}
		} else {
			if (iWH >= 1.75) {
				fWH = dW / 16;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						16 * fWH, 9 * fWH));
			} else if (iWH >= 1.65) {
				fWH = dW / 5;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						5 * fWH, 3 * fWH));
			} else if (iWH >= 1.59) {
				fWH = dW / 16;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						16 * fWH, 10 * fWH));
			} else if (iWH >= 1.43) {
				fWH = dW / 36;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						36 * fWH, 25 * fWH));
			} else if (iWH >= 1.32) {
				// Example: a 320 by 240 display is not wide (1.333); a 640 by 480 preview gives
				// fWH 80 and a 320 by 240 surface.
				fWH = dW / 4;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						4 * fWH, 3 * fWH));
			} else if (iWH >= 1.24) {
				fWH = dW / 5;
				surface.setLayoutParams(new LinearLayout.LayoutParams(
						5 * fWH, 4 * fWH));
			} else {
				surface.setLayoutParams(new LinearLayout.LayoutParams(dW, dH));
			}
		}
	}

	/**
	 * Ends every capture: an empty name (fname threw) or the text false (no preview frame) only
	 * toasts, any other name is inserted into the media store as storage root + save dir + name +
	 * .jpg. It then restores the controls, restarts preview, which both capture paths leave
	 * stopped, and reopens the check guard.
	 */
	public void cameraFinal(String fn) {
		if (fn.equals("")) {
			Toast.makeText(appContext, R.string.miss_refresh_gall,
					Toast.LENGTH_LONG).show();
		} else if (fn.equals("false")) {
			Toast.makeText(appContext, R.string.miss_refresh_gall,
					Toast.LENGTH_LONG).show();
		} else {
			String sdn = Environment.getExternalStorageDirectory() + "";
			ContentValues values = new ContentValues();
			ContentResolver resolver = getContentResolver();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.TITLE, fn);
			values.put(MediaStore.Images.Media.DATA, sdn + SaveFileName.getDir() + fn
					+ ".jpg");
			resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		mainButtonTable.setVisibility(View.VISIBLE);
		if (lastfile.size() != 0) {
			secondButtonTable.setVisibility(View.VISIBLE);
		}
		focusImage.setVisibility(View.VISIBLE);
		mCamera.startPreview();
		check = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Four items with ids MENU_ITEM0 to MENU_ITEM3 in title order.
		CharSequence menuTitle[] = { getString(R.string.ca_opt_1),
				getString(R.string.ca_opt_2), getString(R.string.ca_opt_3),
				getString(R.string.ca_opt_4) };

		menu.add(0, MENU_ITEM0, Menu.NONE, menuTitle[0]).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);

		menu.add(0, MENU_ITEM1, Menu.NONE, menuTitle[1]).setIcon(
				android.R.drawable.ic_menu_gallery);

		menu.add(0, MENU_ITEM2, Menu.NONE, menuTitle[2]).setIcon(
				android.R.drawable.ic_menu_share);

		menu.add(0, MENU_ITEM3, Menu.NONE, menuTitle[3]).setIcon(
				android.R.drawable.ic_menu_manage);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Exit finishes and then ends the whole process, which also drops the static lastfile
		// list.
		case MENU_ITEM0:
			finish();
			System.exit(0);
			break;
		case MENU_ITEM1:
			// With no file saved in this process a dialog explains; otherwise the preview opens
			// only if SaveFileName has entries.
			if (lastfile.size() == 0) {
				dialog.show(this, R.string.ca_dig_title_1, R.string.ca_dig_1,
						false);
			} else if (SaveFileName.getSize() != 0) {
				Intent intent = new Intent(this, PreviewActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_preview, Toast.LENGTH_LONG)
						.show();
				onCreate(null);
			}
			break;
		case MENU_ITEM2:
			if (lastfile.size() == 0) {
				dialog.show(this, R.string.ca_dig_title_2, R.string.ca_dig_2,
						false);
			} else {

				String lf = lastfile.get(lastfile.size() - 1);

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String sdn = Environment.getExternalStorageDirectory() + "";
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + sdn + SaveFileName.getDir() + lf));
				startActivity(intent);
			}
			break;
		case MENU_ITEM3:
			// Opens the settings screen and finishes this one, so the settings screen replaces it.
			Intent intent2 = new Intent(CameraActivity.this,
					CameraSetting.class);
			startActivity(intent2);
			finish();
			break;
		}
		return true;
	}

	/**
	 * Hides the controls, records rotationLast, then takes one of four routes: silent with focus
	 * mode 0 saves the preview frame at once; silent otherwise autofocuses and onAutoFocus calls
	 * noShutter; normal with focus mode 0 calls takePicture directly; normal otherwise autofocuses
	 * and onAutoFocus takes the picture. check stays false until cameraFinal.
	 */
	public void shoot() {
		if (check) {
			check = false;
			mainButtonTable.setVisibility(View.INVISIBLE);
			secondButtonTable.setVisibility(View.INVISIBLE);
			rotationLast = rotation;
			if (shutter == true) {
				if (focusEn.equals("0")) {
					noShutter();
				} else {
					mCamera.autoFocus(CameraActivity.this);
				}
			} else {

				if (focusEn.equals("0")) {
					mCamera.takePicture(null, null, CameraActivity.this);
					focusImage.setVisibility(View.GONE);
				} else {
					mCamera.autoFocus(CameraActivity.this);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Camera and search keys shoot and are consumed, even while a capture is running.
		if (keyCode == KeyEvent.KEYCODE_CAMERA
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (check) {
				shoot();
			}
			return true;
		}

		// Focus and center keys focus without capture and are not consumed; releasing the center
		// key shoots in onKeyUp, so press and release focuses, then captures.
		if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			mCamera.autoFocus(null);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (check) {
				finish();
				System.exit(0);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (check) {
				shoot();
			}
			return true;
		}
		return false;
	}

	/**
	 * Opens the default camera and keeps a reference to every preview frame in mData for the
	 * silent path; a failure shows an exit dialog.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(final byte[] data, Camera camera) {
					synchronized (lockObject) {
						mData = data;
					}
				}
			});
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e1) {
			dialog.exit(this, R.string.camopenerr, R.string.camopenerr2);
		}
	}

	/**
	 * Clears the preview callback before stopping and releasing; mCamera is null afterwards until
	 * the next surfaceCreated.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	/**
	 * Applies all settings to one Parameters object, each group in its own try so a failure skips
	 * only that group, then writes them with a single setParameters before starting preview.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try {
			parameters = mCamera.getParameters();
		} catch (Exception e) {
			dialog.exit(this, R.string.camopenerr, R.string.camopenerr2);
		}

		try {
			String[] wh;
			Camera.Size si;
			List<Camera.Size> supportPictureSize = parameters
					.getSupportedPictureSizes();

			// With 0x0 every supported size is set in turn, so the last one in the camera's list
			// is the one kept.
			if (widthheight.equals("0x0")) {
				if (supportPictureSize != null) {
					for (Camera.Size size : supportPictureSize) {
						parameters.setPictureSize(size.width, size.height);
					}
				}
			} else {

				// A stored value such as 1600x1200 splits into 1600 and 1200; a malformed value
				// throws and skips the rest of this block, including the surface sizing.
				wh = widthheight.split("x");
				int wi = Integer.parseInt(wh[0]);
				int hi = Integer.parseInt(wh[1]);

				parameters.setPictureSize(wi, hi);
			}

			si = parameters.getPictureSize();
			// Shows the picture size in the size label as width above height.
			sizeText.setText(si.width + "\n" + si.height);

			float pictureRatio = Float.parseFloat(si.width + "")
					/ Float.parseFloat(si.height + "");

			// Picks the preview size whose ratio equals the picture's exactly as a float; with
			// several matches the last wins, with none the current preview size stays. Example:
			// 1600x1200 is 1.333, so 640x480 matches.
			List<Camera.Size> supportPreviewSize = parameters
					.getSupportedPreviewSizes();
			if (supportPreviewSize != null) {
				for (Camera.Size size : supportPreviewSize) {
					float previewRatio = Float.parseFloat(size.width + "")
							/ Float.parseFloat(size.height + "");
					if (pictureRatio == previewRatio) {
						parameters.setPreviewSize(size.width, size.height);
					}
				}
			}

			si = parameters.getPreviewSize();
			surfaceSizeSet(si.width, si.height);

		} catch (Exception e) {
		}

		try {
			List<?> supoHZ = parameters.getSupportedAntibanding();

			if (supoHZ != null) {
				// Antibanding is stored as text; anything but OFF, 50Hz or 60Hz means auto.
				if (antiHZ.equals("OFF")) {
					parameters.setAntibanding(Camera.Parameters.ANTIBANDING_OFF);
				} else if (antiHZ.equals("50Hz")) {
					parameters
							.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
				} else if (antiHZ.equals("60Hz")) {
					parameters
							.setAntibanding(Camera.Parameters.ANTIBANDING_60HZ);
				} else {
					parameters
							.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
				}
			}
		} catch (Exception e) {
		}

		try {
			List<?> supofocus = parameters.getSupportedFocusModes();

			if (supofocus != null) {
				// Focus index 0 or an unknown value sets no mode and only shows the default icon;
				// 1 to 4 also change the focus button's icon.
				if (focusEn.equals("1")) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					focusButton.setImageResource(R.drawable.autofocus_single_button);
				} else if (focusEn.equals("2")) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
					focusButton.setImageResource(R.drawable.autofocus_macro_button);
				} else if (focusEn.equals("3")) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
					focusButton.setImageResource(R.drawable.autofocus_infinity_button);
				} else if (focusEn.equals("4")) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
					focusButton.setImageResource(R.drawable.autofocus_fixed_button);
				} else {
					focusButton.setImageResource(R.drawable.autofocus_button);
				}
			}
		} catch (Exception e) {
		}

		try {
			List<?> suposeen = parameters.getSupportedSceneModes();

			// The scene index picks both the mode and the seen button icon; unknown values fall
			// back to auto.
			if (suposeen != null) {
				if (scene.equals("1")) {
					parameters
							.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
					seenButton.setImageResource(R.drawable.seen_portrait_button);
				} else if (scene.equals("2")) {
					parameters
							.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT);
					seenButton.setImageResource(R.drawable.seen_nightportrait_button);
				} else if (scene.equals("3")) {
					parameters
							.setSceneMode(Camera.Parameters.SCENE_MODE_LANDSCAPE);
					seenButton.setImageResource(R.drawable.seen_landscape_button);
				} else if (scene.equals("4")) {
					parameters
							.setSceneMode(Camera.Parameters.SCENE_MODE_CANDLELIGHT);
					seenButton.setImageResource(R.drawable.seen_candlelight_button);
				} else if (scene.equals("5")) {
					parameters
							.setSceneMode(Camera.Parameters.SCENE_MODE_FIREWORKS);
					seenButton.setImageResource(R.drawable.seen_fireworks_button);
				} else if (scene.equals("6")) {
					parameters
							.setSceneMode(Camera.Parameters.SCENE_MODE_SUNSET);
					seenButton.setImageResource(R.drawable.seen_sunset_button);
				} else if (scene.equals("7")) {
					parameters
							.setSceneMode(Camera.Parameters.SCENE_MODE_ACTION);
					seenButton.setImageResource(R.drawable.seen_action_button);
				} else if (scene.equals("8")) {
					parameters
							.setSceneMode(Camera.Parameters.SCENE_MODE_SPORTS);
					seenButton.setImageResource(R.drawable.seen_sports_button);
				} else if (scene.equals("9")) {
					parameters
							.setSceneMode(Camera.Parameters.SCENE_MODE_BEACH);
					seenButton.setImageResource(R.drawable.seen_beach_button);
				} else if (scene.equals("10")) {
					parameters
							.setSceneMode(Camera.Parameters.SCENE_MODE_SNOW);
					seenButton.setImageResource(R.drawable.seen_snow_button);
				} else if (scene.equals("11")) {
					parameters
							.setSceneMode(Camera.Parameters.SCENE_MODE_PARTY);
					seenButton.setImageResource(R.drawable.seen_party_button);
				} else {
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
					seenButton.setImageResource(R.drawable.seen_button);
				}
			}
		} catch (Exception e) {
		}

		try {
			List<?> supowhite = parameters.getSupportedWhiteBalance();

			if (supowhite != null) {
				if (white_bar.equals("1")) {
					parameters
							.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
					whiteButton.setImageResource(R.drawable.white_daylight_button);
				} else if (white_bar.equals("2")) {
					parameters
							.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
					whiteButton.setImageResource(R.drawable.white_clouddaylight_button);
				} else if (white_bar.equals("3")) {
					parameters
							.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
					whiteButton.setImageResource(R.drawable.white_fluorescent_button);
				} else if (white_bar.equals("4")) {
					parameters
							.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
					whiteButton.setImageResource(R.drawable.white_incandescent_button);
				} else if (white_bar.equals("5")) {
					parameters
							.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_SHADE);
					whiteButton.setImageResource(R.drawable.white_shade_button);
				} else if (white_bar.equals("6")) {
					parameters
							.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_TWILIGHT);
					whiteButton.setImageResource(R.drawable.white_twilight_button);
				} else {
					parameters
							.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
					whiteButton.setImageResource(R.drawable.white_button);
				}
			}
		} catch (Exception e) {
		}

		// flash_light drives both the capture flash mode and the torch through the hidden hardware
		// service; the flash mode is already in parameters if that service call throws.
		try {
			IHardwareService hs = IHardwareService.Stub
					.asInterface(ServiceManager.getService("hardware"));

			if (flash_light) {
				lightButton.setImageResource(R.drawable.light_on_button);
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				hs.setFlashlightEnabled(true);
			} else {
				lightButton.setImageResource(R.drawable.light_button);
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				hs.setFlashlightEnabled(false);

			}
		} catch (Exception e) {
		}

		try {
			mCamera.setParameters(parameters);
		} catch (Exception e) {
		}
		// Runs even when setParameters failed, so preview starts with whatever settings the camera
		// already had; with no camera the exit dialog stays.
		try {
			mCamera.startPreview();
		} catch (Exception e) {
		}
	}

	/**
	 * Continues the capture begun in shoot whether or not focusing succeeded; only shoot passes
	 * this instance as the callback, the other autofocus calls pass null.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
		if (shutter == true) {
			noShutter();
		} else {
			camera.takePicture(null, null, CameraActivity.this);
			focusImage.setVisibility(View.GONE);
		}
	}

	/**
	 * fn is emptied when fname or data2sd fails, so cameraFinal shows the failure; cameraFinal
	 * always runs, so the controls and preview always come back.
	 */
	public void onPictureTaken(byte[] data, Camera camera) {
		String fn = "";
		try {
			fn = fname();
			data2sd(data, fn + ".jpg");
		} catch (Exception e) {
			fn = "";
		}
		cameraFinal(fn);
	}

	// Rotates the JPEG to the last device orientation if enabled and writes it to the save directory
	private static void data2sd(byte[] data, String fileName) throws Exception {
		FileOutputStream fos = null;
		int rot = 0;
		String sdn = Environment.getExternalStorageDirectory() + "";
		rot = rotationLast;

		// Only a non-zero rotation is decoded and re-encoded as JPEG at quality 100; rotation 0
		// writes the camera's bytes unchanged.
		if (RSelect) {
			if (rot != 0) {
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				// Drops the reference to the original bytes while the rotated copy is built.
				data = null;
				
				Matrix matrix = new Matrix();
				if (rot == 0) {
					matrix.postRotate(0);
				} else if (rot == 90) {
					matrix.postRotate(90);
				} else if (rot == 180) {
					matrix.postRotate(180);
				} else if (rot == 270) {
					matrix.postRotate(270);
				}

				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				data = bos.toByteArray();
			}
		}

		try {
			// Creates each directory level in turn: /DCIM/CameraSHL/ splits into an empty string,
			// DCIM and CameraSHL, giving /, /DCIM/ and /DCIM/CameraSHL/ under the storage root;
			// split with limit 0 drops the trailing empty part.
			String[] dirs = SaveFileName.getDir().split("/", 0);
			String dir_name = "";
			File file;
			for (int i = 0; i < dirs.length; i++) {
				try {
					dir_name = dir_name + dirs[i] + "/";
					file = new File(sdn + dir_name);
					if (!file.exists()) {
						file.mkdir();
					}
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
		}

		try {
			fos = new FileOutputStream(sdn + SaveFileName.getDir() + fileName);
			fos.write(data);
			fos.close();
			// The name is recorded in lastfile and SaveFileName only once the bytes are written.
			lastfile.add(fileName);
			SaveFileName.add(fileName);
			Toast.makeText(appContext, "Save as \"" + fileName + "\"",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// Closes the stream and rethrows, so the caller's catch receives the failure.
			if (fos != null) {
				fos.close();
			}
			throw e;
		}
	}

	// File name from the current time: SC_yyyyMMdd_HHmmss
	private String fname() {
		Calendar cal = Calendar.getInstance();

		String year = cal.get(Calendar.YEAR) + "";
		String month = (cal.get(Calendar.MONTH) + 1) + "";
		String day = cal.get(Calendar.DATE) + "";
		String hour = cal.get(Calendar.HOUR_OF_DAY) + "";
		String min = cal.get(Calendar.MINUTE) + "";
		String sec = cal.get(Calendar.SECOND) + "";

		// Pads each field to two digits, so month 3 becomes 03 and the name has a fixed length.
		if (month.length() != 2) {
			month = "0" + month;
		}

		if (day.length() != 2) {
			day = "0" + day;
		}

		if (hour.length() != 2) {
			hour = "0" + hour;
		}

		if (min.length() != 2) {
			min = "0" + min;
		}

		if (sec.length() != 2) {
			sec = "0" + sec;
		}

		return "SC_" + year + month + day + "_" + hour + min + sec;
	}

	// Silent capture: saves the last preview frame instead of taking a picture
	private void noShutter() {
		focusImage.setVisibility(View.GONE);

		if (mData != null) {

			String fn = "";

			// mTempData is allocated once from the first frame's length and reused; the copy below
			// runs over that length.
			if (mTempData == null) {
				mTempData = new byte[mData.length];
			}

			// Copies under lockObject so the preview callback cannot swap mData halfway; decoding
			// then works on the stable copy outside the lock.
			synchronized (lockObject) {
				for (int i = 0; i < mTempData.length; i++) {
					mTempData[i] = mData[i];
				}
			}
			// The preview size must match the frame layout, because decodeYUV indexes the frame by
			// width and height.
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			int[] out = decodeYUV(mTempData, size.width, size.height);
			// cameraFinal restarts the preview stopped here.
			mCamera.stopPreview();
			Bitmap bmp = Bitmap.createBitmap(out, size.width, size.height,
					Bitmap.Config.ARGB_8888);
			// Scales to the same width and height, so the bitmap keeps its dimensions.
			bmp = Bitmap.createScaledBitmap(bmp, size.width, size.height, true);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			try {
				fn = fname();
				data2sd(bos.toByteArray(), fn + ".jpg");

			} catch (Exception e) {
				fn = "";
			}
			cameraFinal(fn);
		} else {
			// No frame has arrived yet, so nothing is saved and cameraFinal shows its failure
			// toast.
			cameraFinal("false");
		}
	}

	// Converts a YUV420SP preview frame to ARGB pixels
	private static int[] decodeYUV(byte[] yuvDataArray, final int w, final int h)
			throws NullPointerException {
		// The Y plane fills the first w*h bytes and interleaved chroma pairs follow, one pair per
		// 2x2 block, so a full frame is w*h*3/2 bytes.
		final int size = w * h;

		if (yuvDataArray == null)
			throw new NullPointerException("buffer yubDataArray is null");

		if (yuvDataArray.length < size)
			throw new IllegalArgumentException("buffer yuvDataArray size"
					+ yuvDataArray.length + "<minimum" + (size * 3 / 2));
		int[] out = null;
		try {
			out = new int[size];
			int i, j;
			int Y, Cr = 0, Cb = 0;
			int R, G, B;
			int pixPtr, jDiv2;

			for (j = 0, pixPtr = 0; j < h; j++) {
				// Each chroma row serves two pixel rows, so row j reads chroma row j/2.
				jDiv2 = j >> 1;
				for (i = 0; i < w; i++) {
					Y = yuvDataArray[pixPtr];
					// Java bytes are signed, so luma above 127 arrives negative and is lifted
					// here.
					if (Y < 0) {
						Y = Y + 255;
					}

					// Chroma is read on even columns and reused for the next odd column. Example:
					// w 4, h 2 gives size 8; pixel i 2, j 1 has jDiv2 0 and reads Cb at 8 + 0 + 2
					// = 10 and Cr at 11.
					if ((i & 0x1) != 1) {
						Cb = jDiv2 * w + size;
						int cOff = (i >> 1) * 2 + Cb;
						Cb = yuvDataArray[cOff];
						// Centers chroma on zero: bytes 0 to 127 become -128 to -1, and negative
						// bytes (128 to 255 unsigned) become -1 to 126.
						if (Cb < 0) {
							Cb += 127;
						} else {
							Cb -= 128;
						}
						cOff++;
						Cr = yuvDataArray[cOff];
						if (Cr < 0) {
							Cr += 127;
						} else {
							Cr -= 128;
						}
					}

					// Shift sums stand in for multiplications: Cr times 1 + 1/4 + 1/8 + 1/32 =
					// 1.40625 for R, and each channel is then clamped to 0..255.
					R = Y + Cr + (Cr >> 2) + (Cr >> 3) + (Cr >> 5);
					if (R < 0) {
						R = 0;
					} else if (R > 255) {
						R = 255;
					}

					// G uses Cb times -1/4 + 1/16 + 1/32 = -0.15625 and Cr times -1/2 + 1/8 + 1/16
					// + 1/32 = -0.28125.
					G = Y - (Cb >> 2) + (Cb >> 4) + (Cb >> 5) - (Cr >> 1)
							+ (Cr >> 3) + (Cr >> 4) + (Cr >> 5);
					if (G < 0) {
						G = 0;
					} else if (G > 255) {
						G = 255;
					}

					// B uses Cb times 1 + 1/2 + 1/4 + 1/64 = 1.765625.
					B = Y + Cb + (Cb >> 1) + (Cb >> 2) + (Cb >> 6);

					if (B < 0) {
						B = 0;
					} else if (B > 255) {
						B = 255;
					}

					// Packs an opaque pixel with B in bits 16 to 23, G in bits 8 to 15 and R in
					// the low byte.
					out[pixPtr++] = 0xff000000 + (B << 16) + (G << 8) + R;

				}

			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException during decoding shows a toast and returns null.
			Toast.makeText(appContext, "Error.960", Toast.LENGTH_LONG)
					.show();
			return null;
		}

		return out;
	}

	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	protected void onResume() {
		super.onResume();
		// Registers for orientation and accelerometer through the legacy bitmask API; only
		// orientation events change rotation.
		sensorManager.registerListener(this,
				SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	protected void onStop() {
		// Pairs with the registration in onResume.
		sensorManager.unregisterListener(this);
		super.onStop();
	}
}
