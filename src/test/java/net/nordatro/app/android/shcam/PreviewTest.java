/*
 * Takes pictures through the camera screen, opens the gallery with its gallery button and checks
 * paging by buttons and swipes, the page label, sharing and deleting. The gallery pages through
 * SaveFileName's list, which Host.start clears, so each test sees only its own pictures. MediaRows
 * answers the media store query, so a delete can find the row the camera screen inserted.
 */
package net.nordatro.app.android.shcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.JpegCamera.class)
public class PreviewTest {
	private Host host;
	private PreviewActivity gallery;

	/** Takes the pictures through the camera screen, a second apart, turned where asked. */
	private void shoot(boolean... turned) throws Exception {
		host = Host.start();
		for (boolean t : turned) {
			// Sleeps until 5 ms past the next whole second so that each file name, which counts
			// whole seconds, differs: at 12.300 s it sleeps 705 ms and wakes at 13.005 s.
			Thread.sleep(1005 - System.currentTimeMillis() % 1000);
			// Roll 60 turns the 80x60 JPEG to 60 wide, while roll 0 leaves it 80 wide; the tests
			// tell pictures apart by this width.
			Host.turn(0, t ? 60 : 0);
			host.click(R.id.Shutter).focused();
		}
	}

	/** Opens the gallery with the camera screen's gallery button. */
	private void open() {
		host.click(R.id.gallary);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		gallery = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
	}

	private String page() {
		return ((TextView) gallery.findViewById(R.id.tv1)).getText().toString();
	}

	private int width() {
		ImageView image = (ImageView) gallery.findViewById(R.id.image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	private boolean shown(int id) {
		return gallery.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void tap(int id) {
		gallery.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void swipe(float dx) {
		gallery.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
		gallery.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300 + dx, 400, 0));
		gallery.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300 + dx, 400, 0));
	}

	@Test
	public void galleryStepsThroughThePicturesAndSharesTheShownOne() throws Exception {
		shoot(false, true);
		open();
		// The gallery opens on the newest picture, the turned one, 60 wide. Stepping back shows
		// the upright first picture, 80 wide.
		assertEquals("2/2", page());
		assertEquals(60, width());
		tap(R.id.ibprev);
		assertEquals("1/2", page());
		assertEquals(80, width());
		Host.menu(gallery, 0);
		Intent sent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/jpeg", sent.getType());
		// Name 0 is the first picture, the one now shown, and its file URI is what the send intent
		// carries.
		File first = new File(Host.saved()[0].getParent(), SaveFileName.getName(0));
		assertEquals("file://" + first.getPath(), sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		Host.menu(gallery, 1);
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void labelButtonsSwipesAndThePrevNextSetting() throws Exception {
		shoot(false, false, false);
		open();
		assertEquals("3/3", page());
		assertTrue(shown(R.id.ibprev));
		assertFalse(shown(R.id.ibnext));
		// A 150-pixel drag to the right steps back one page, while 149 either way leaves the page
		// alone. On the first page the prev button hides.
		swipe(150);
		assertEquals("2/3", page());
		assertTrue(shown(R.id.ibprev) && shown(R.id.ibnext));
		swipe(149);
		swipe(-149);
		assertEquals("2/3", page());
		swipe(150);
		assertEquals("1/3", page());
		assertFalse(shown(R.id.ibprev));
		assertTrue(shown(R.id.ibnext) && shown(R.id.prnxAL));
		swipe(-150);
		tap(R.id.ibnext);
		assertEquals("3/3", page());

		// With prev_next off, the layout that holds the prev and next buttons is expected to be
		// hidden.
		Host.prefs().edit().putBoolean("prev_next", false).commit();
		open();
		assertFalse(shown(R.id.prnxAL));

		// With no saved names, the gallery shows no_preview and finishes at once.
		SaveFileName.clear();
		gallery = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		assertEquals(gallery.getString(R.string.no_preview), ShadowToast.getTextOfLatestToast());
		assertTrue(gallery.isFinishing());
	}

	/** The media store's answer to a query: the row of the app's inserts whose _data is asked. */
	private class MediaRows extends BaseCursor {
		/**
		 * Holds the 1-based position of the last insert whose _data matches the query's first
		 * argument, or 0 if none matches. The same value decides the row count and serves as the
		 * row's id.
		 */
		private long id;

		@Override
		public void setQuery(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<ShadowContentResolver.InsertStatement> rows = shadowOf(gallery.getContentResolver()).getInsertStatements();
			id = 0;
			for (int i = 0; i < rows.size(); i++) {
				if (args[0].equals(rows.get(i).getContentValues().getAsString(MediaStore.MediaColumns.DATA))) {
					id = i + 1;
				}
			}
		}

		@Override
		public int getCount() {
			return id == 0 ? 0 : 1;
		}

		@Override
		public boolean moveToFirst() {
			return id != 0;
		}

		@Override
		public int getColumnIndex(String column) {
			// Every column maps to index 0, and getLong returns the id for it, so whatever column
			// the gallery asks for holds the id.
			return 0;
		}

		@Override
		public long getLong(int column) {
			return id;
		}
	}

	@Test
	public void deleteAsksThenRemovesThePictureItsMediaRowAndItsEntry() throws Exception {
		shoot(false, false);
		open();
		shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new MediaRows());
		File newest = new File(Host.saved()[0].getParent(), SaveFileName.getName(1));
		tap(R.id.drop_btn);
		Host.press(Host.dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(newest.exists());
		assertEquals("2/2", page());

		tap(R.id.drop_btn);
		Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(newest.exists());
		assertEquals(1, SaveFileName.getSize());
		assertEquals("1/1", page());
		// The deleted picture was inserted second, so MediaRows answers 2, and the removed media
		// row is the content URI with 2 appended.
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2),
				shadowOf(gallery.getContentResolver()).getDeletedUris().get(0));

		// Deleting the last picture leaves no files, and the gallery closes with no_preview, as it
		// does when it opens empty.
		tap(R.id.drop_btn);
		Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Host.saved().length);
		assertEquals(gallery.getString(R.string.no_preview), ShadowToast.getTextOfLatestToast());
		assertTrue(gallery.isFinishing());
	}
}
