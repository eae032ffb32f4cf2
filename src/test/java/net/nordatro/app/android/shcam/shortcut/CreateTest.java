/*
 * Tests the shortcut screen as a launcher reaches it: CREATE_SHORTCUT is resolved to Create, the
 * activity is built with that intent, and rows are taken from the list's adapter and clicked.
 * Picking a row finishes the activity, so each pick needs a freshly opened screen. Outcomes are
 * read through Robolectric's activity shadow: result code, finishing flag and the shortcut extras
 * of the returned intent.
 */
package net.nordatro.app.android.shcam.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.nordatro.app.android.shcam.CameraActivity;
import net.nordatro.app.android.shcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateTest {

	/** Opens the shortcut screen as the launcher does, through CREATE_SHORTCUT. */
	private static Create open() {
		Intent ask = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(ask, 0);
		// Fails unless the manifest makes Create the first match for this action; an empty match
		// list throws here.
		assertEquals(Create.class.getName(), found.get(0).activityInfo.name);
		return Robolectric.buildActivity(Create.class, ask).setup().get();
	}

	private static View row(Create screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.sc_list);
		// Asks the adapter for a new row view with no view to recycle.
		return list.getAdapter().getView(position, null, list);
	}

	private static int icon(View row) {
		// Gives the drawable resource id the row's icon was created from, as recorded by
		// Robolectric's drawable shadow.
		return shadowOf(((ImageView) row.findViewById(R.id.isi1)).getDrawable()).getCreatedFromResId();
	}

	/** Picks a row and gives the icon resource of the shortcut handed back. */
	private static Intent pick(Create screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.sc_list);
		// The position doubles as the row id; the click runs the screen's item-click listener.
		list.performItemClick(row(screen, position), position, position);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getResultIntent();
	}

	@Test
	public void pickedColourGivesAShortcutToTheCamera() {
		Create screen = open();
		// Ten rows, of which the row at index 6 is expected to be Red with icon_r.
		assertEquals(10, ((ListView) screen.findViewById(R.id.sc_list)).getAdapter().getCount());
		View red = row(screen, 6);
		assertEquals(R.drawable.icon_r, icon(red));
		assertEquals("Red", ((TextView) red.findViewById(R.id.ist1)).getText().toString());
		Intent result = pick(screen, 6);
		Intent opens = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(CameraActivity.class.getName(), opens.getComponent().getClassName());
		Intent.ShortcutIconResource res = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("net.nordatro.app.android.shcam:drawable/icon_r", res.resourceName);
		assertEquals("CameraSHL", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void eachRowGivesItsOwnIconAndCancelGivesNothing() {
		for (int i = 0; i < 10; i++) {
			Create screen = open();
			// Each row's shown icon must match, by resource name, the icon in the shortcut it
			// returns.
			String shown = screen.getResources().getResourceName(icon(row(screen, i)));
			Intent.ShortcutIconResource res = pick(screen, i).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			assertEquals(shown, res.resourceName);
		}
		Create screen = open();
		// Cancel must finish with RESULT_CANCELED and no result intent.
		screen.findViewById(R.id.sc_cancel).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertNull(shadowOf(screen).getResultIntent());
	}
}
