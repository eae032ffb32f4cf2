/*
 * Holds the camera's settings screen, which loads its preference entries from the setting XML
 * resource and shows them. On BACK it empties the SaveFileName list, starts CameraActivity again
 * and finishes. The options menu offers a reset. Confirming the reset clears the app's whole
 * preference file and closes the screen, so the next MainActivity.show treats the install as new.
 * The string constants name the preference keys, and they match the literals that prefsave reads.
 */
package net.nordatro.app.android.shcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public class CameraSetting extends PreferenceActivity {

    /**
     * Each constant's value is its own key string. It must stay equal to the literal keys in
     * prefsave and the keys in MainActivity, or reads will miss the stored values.
     */
    static final String focus 	 = "focus";
    static final String seen   	 = "seen";
    static final String white    = "white";
    static final String sound    = "sound";
    static final String shutter_btn = "shutter_btn";
    static final String anti_band = "anti_band";
    static final String wxh_btn = "wxh_btn";
    static final String seen_btn = "seen_btn";
    static final String focus_btn = "focus_btn";
    static final String white_btn = "white_btn";
    static final String gallary_btn = "gallary_btn";
    static final String share_btn = "share_btn";
    static final String prev_next = "prev_next";
    static final String light_btn = "light_btn";
    static final String size2 = "size2";
    static final String rotaselect = "rotaselect";
    static final String dir = "dir";

    @Override
    public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      // A PreferenceActivity saves these entries in the default shared preferences, which live in
      // the "<package>_preferences" file. That is the file that clean() and MainActivity open by
      // name.
      addPreferencesFromResource(R.xml.setting);
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only BACK is handled here. Every other key returns false.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            prefsave();
            // Emptying the list means PreviewActivity will see a size of zero and show its
            // no-preview toast until new files are added.
            SaveFileName.clear();
            Intent intent = new Intent(this,CameraActivity.class);
            startActivity(intent);
            finish();
            ret = true;
        }
        return ret;
    }

    /**
     * Each key is read with its own fallback, for example "focus" falls back to "1" and "dir"
     * falls back to "/DCIM/CameraSHL/". A fallback is used whenever the key is absent, as happens
     * after clean() has emptied the file.
     */
    public void prefsave(){

    	SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
        String focus_pref = prefs.getString("focus","1");

    	String seen_pref = prefs.getString("seen","0");

        String white_pref = prefs.getString("white","0");

        Boolean sound_pref = prefs.getBoolean("sound",false);

        Boolean shutter_btn_pref = prefs.getBoolean("shutter_btn",false);

        Boolean wxh_btn_pref = prefs.getBoolean("wxh_btn",false);

        Boolean light_btn_pref = prefs.getBoolean("light_btn",false);

        String anti_band_pref = prefs.getString("anti_band","Auto");

        Boolean seen_btn_pref = prefs.getBoolean("seen_btn",false);

        Boolean focus_btn_pref = prefs.getBoolean("focus_btn",false);

        Boolean white_btn_pref = prefs.getBoolean("white_btn",false);

        Boolean gallary_btn_pref = prefs.getBoolean("gallary_btn",false);

        Boolean share_btn_pref = prefs.getBoolean("share_btn",false);

        Boolean prev_next_pref = prefs.getBoolean("prev_next",true);

        Boolean size2_pref = prefs.getBoolean("size2",true);

        Boolean rotaselect_pref = prefs.getBoolean("rotaselect",true);

        String dir_pref = prefs.getString("dir","/DCIM/CameraSHL/");

    }

	private static final int MENU_ITEM0 = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		String[] menuItems = new String[1];
		menuItems[0] = getString(R.string.cs_opt_1);
		menu.add(0,MENU_ITEM0,Menu.NONE, menuItems[0])
			 .setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case MENU_ITEM0:
				// Asks for confirmation before wiping anything. The trailing argument is passed to
				// reset but nothing in reset reads it.
				reset(CameraSetting.this,R.string.cs_dig_title_1,R.string.cs_dig_1,1);
			break;
		}
		return true;
	}

	/**
	 * Builds a two-button dialog. "Execution" runs clean(), while "Cancel" has no listener and
	 * only dismisses the dialog.
	 */
	public void reset(Activity activity,int _title,int _message,int num){
		AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(activity);
		alertDialogBuilder1.setTitle(_title);
		alertDialogBuilder1.setMessage(_message);
		  alertDialogBuilder1.setPositiveButton("Execution",new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
		    clean();
		   }
		  });
		  alertDialogBuilder1.setNegativeButton("Cancel",null);
		  alertDialogBuilder1.create();
		  alertDialogBuilder1.show();
	}

	public void clean(){
		// The file is opened by name rather than through PreferenceManager, but it is the same
		// store. clear() also removes "version", so the next MainActivity.show reads 0 and repeats
		// first-run setup.
		SharedPreferences sp = getSharedPreferences(
                "net.nordatro.app.android.shcam_preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		// Finishing here skips onKeyDown, so neither prefsave, the SaveFileName clear nor the
		// CameraActivity restart runs after a reset.
		finish();
	}
}
