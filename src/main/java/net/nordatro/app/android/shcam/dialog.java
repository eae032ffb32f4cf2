/*
 * Builds and shows alert dialogs on an activity, taking title and message as string resource ids.
 * show offers OK, which only dismisses, plus an optional Exit button; exit offers only Exit.
 */
package net.nordatro.app.android.shcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class dialog {
    static void show(final Activity activity, int title, int message, boolean iExit) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton("OK", null);
        if (iExit) {
            ad.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                  activity.finish();
                  // finish only requests that the activity close, and System.exit(0) then ends the
                  // whole process straight away.
                  System.exit(0);
              }
            });
        }
        ad.create();
        ad.show();
    }


    static void exit(final Activity activity, int title, int message) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
              activity.finish();
              System.exit(0);
          }
        });
        ad.create();
        ad.show();
    }

}
