/*
 * Handles startup setup on behalf of a host Activity through static methods. show() stores the
 * activity and checks the saved "version". It clears or patches the preference file for older
 * versions and then shows a device dialog whose OK button calls start(). start() warns about
 * inaccessible storage or an unsupported model and then calls settingc(). settingc() always
 * records "active" and the current version, and it writes the full default set only when show()
 * flagged a first setup. All three methods share the static activity and firstsetting fields, so
 * show() must run first.
 */
package net.nordatro.app.android.shcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class MainActivity {

    static final String active  = "active";
    static final String focus   = "focus";
    static final String seen    = "seen";
    static final String white   = "white";
    static final String sound   = "sound";
    static final String shutter_btn = "shutter_btn";
    static final String anti_band = "anti_band";
    static final String wxh     = "wxh";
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
    static final String version = "version";
    /**
     * Stored under "version" by settingc. show() compares the stored value with 30002 and 30001 to
     * decide how much setup to redo.
     */
    private static int verNum = 90002;
    /**
     * Set only in show(). start() and settingc() dereference it, so calling them before show()
     * fails.
     */
    private static Activity activity;
    /**
     * Set to true in show() when the stored version is below 30001, and read by settingc().
     * Nothing here sets it back to false.
     */
    private static Boolean firstsetting = false;

    public static void show(Activity main_activity){

        activity = main_activity;
        SharedPreferences pref = activity.getSharedPreferences("net.nordatro.app.android.shcam_preferences", Activity.MODE_PRIVATE );
        // Trace for a missing or cleared version (ver 0): rotaselect is set and start() runs at
        // once, writing only active and version because firstsetting is still false. The clear
        // below then wipes those writes and sets firstsetting. The OK button's start() later
        // writes the full defaults. With ver 30001 only the rotaselect step runs. With ver 30002
        // or above, only the dialog appears.
        int ver = pref.getInt(version,0);
        if(ver<30002){
            SharedPreferences.Editor editor_r2o = pref.edit();
            editor_r2o.putBoolean(rotaselect,true);
            editor_r2o.commit();
            start();
        }
        if(ver<30001){
            SharedPreferences.Editor editor_t = pref.edit();
            editor_t.clear();
            editor_t.commit();
            firstsetting = true;
        }
        // The device dialog is shown on every call, whatever the stored version.
        AlertDialog.Builder alertDialogBuilder0 = new AlertDialog.Builder(activity);
        alertDialogBuilder0.setTitle("Device:"+ModelCheck.get());
        alertDialogBuilder0.setMessage(R.string.firstcontact);
        alertDialogBuilder0.setPositiveButton("OK",
             new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
               start();
              }
             });
        alertDialogBuilder0.create();
        alertDialogBuilder0.show();
    }

    public static void settingc(){

        SharedPreferences pref = activity.getSharedPreferences("net.nordatro.app.android.shcam_preferences", Activity.MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(active,true);
        editor.putInt(version, verNum);

        // Without the first-setup flag, only active and version change and every user setting is
        // kept.
        if(firstsetting){
            editor.putString(focus,"1");
            editor.putString(seen,"0");
            editor.putString(white,"0");
            editor.putBoolean(sound,false);
            editor.putBoolean(shutter_btn,false);
            editor.putBoolean(light_btn,false);
            editor.putString(anti_band,"Auto");
            editor.putString(wxh,"0x0");
            editor.putBoolean(wxh_btn,true);
            editor.putBoolean(seen_btn,true);
            editor.putBoolean(focus_btn,true);
            editor.putBoolean(white_btn,true);
            editor.putBoolean(gallary_btn,true);
            editor.putBoolean(share_btn,true);
            editor.putBoolean(prev_next,true);
            // size2 defaults to true only for models that ModelCheck.check accepts.
            if(ModelCheck.check())
               editor.putBoolean(size2,true);
            else
               editor.putBoolean(size2,false);
            editor.putBoolean(rotaselect,true);
            editor.putString(dir,"/DCIM/CameraSHL/");
        }
        editor.commit();
    }

    public static void start(){
        // dialog.exit does not end this method. The model check and settingc() still run after it.
        File sd = Environment.getExternalStorageDirectory();
        boolean canRead = sd.canRead();
        boolean canWrite = sd.canWrite();
        if(!canRead||!canWrite)
            dialog.exit(activity, R.string.accerr, R.string.sdcanot2);
        // This only warns. The OK button has no listener, and settings are still written for an
        // unsupported model.
        if(!ModelCheck.support()){
            AlertDialog.Builder alertDialogBuilder0 = new AlertDialog.Builder(activity);
            alertDialogBuilder0.setTitle(R.string.modelerror_title);
            alertDialogBuilder0.setMessage(R.string.modelerror);
            alertDialogBuilder0.setPositiveButton("OK", null);
            alertDialogBuilder0.create();
            alertDialogBuilder0.show();
        }
        settingc();
    }
}
