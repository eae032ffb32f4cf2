/*
 * Shows the files listed by SaveFileName one at a time, full screen and at full brightness.
 * Navigation uses buttons, 150-pixel swipes, a share menu and a delete confirmation. onCreate
 * copies the list into files and opens the last entry. setView(p) loads entry p, counting from 1,
 * from external storage plus SaveFileName.getDir(), and updates the "position/max" label and
 * button visibility. Deleting removes the matching MediaStore row and the SaveFileName entry, then
 * calls onCreate again to rebuild the screen from the shorter list.
 */
package net.nordatro.app.android.shcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class PreviewActivity extends Activity{

	static final String prev_next = "prev_next";
	/**
	 * A copy of SaveFileName's list taken in onCreate. position counts from 1 into it, and max is
	 * its size.
	 */
	private ArrayList<String> files = new ArrayList<String>();
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ImageView imageView;
	private TextView pageText;
	private int max = 0;
	private int position = 0;
	private float touchStartX = 0;
	private float touchStartY = 0;

	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		setContentView(R.layout.preview);
        // An empty list ends the activity at once, so setView never sees p = 0.
        if(SaveFileName.getSize()==0){
            Toast.makeText(this,R.string.no_preview,Toast.LENGTH_LONG).show();
            finish();
        }else{
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		WindowManager.LayoutParams lp = getWindow().getAttributes();
    		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
    		getWindow().setAttributes(lp);
    		SharedPreferences prefs=getSharedPreferences("net.nordatro.app.android.shcam_preferences", Context.MODE_PRIVATE);
    		Boolean prev_next_act = prefs.getBoolean("prev_next", true);
    		files = SaveFileName.getFile();
    		pageText = (TextView)findViewById(R.id.tv1);
            // This first shows "0/0" because position and max are not set yet. setView replaces
            // it.
            pageText.setText(position+"/"+max);
            AbsoluteLayout prnxAL = (AbsoluteLayout)findViewById(R.id.prnxAL);
            // The prnxAL overlay shows or hides according to the prev_next preference, which
            // defaults to visible.
            if(prev_next_act)
            	prnxAL.setVisibility(View.VISIBLE);
            else
            	prnxAL.setVisibility(View.INVISIBLE);

            prevButton = (ImageButton)findViewById(R.id.ibprev);
            nextButton = (ImageButton)findViewById(R.id.ibnext);
            max = files.size();
            // Opens on the newest entry. With 3 files the view starts at "3/3" with only the
            // previous button shown.
            setView(max);
        }
	}

    /**
     * p counts from 1, so entry p is files.get(p-1). Both buttons are hidden first and then
     * revealed. With a single file, both stay hidden.
     */
    public void setView(int p){

    	String file = files.get(p-1);
        position = p;
        pageText.setText(position+"/"+max);
        prevButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        imageView = (ImageView)findViewById(R.id.image);
        // The old picture is cleared before decoding, so a file that fails to load shows as blank
        // rather than as the previous image.
        imageView.setImageBitmap(null);
        String sdcard = Environment.getExternalStorageDirectory()+"";
        File f = new File(sdcard+SaveFileName.getDir()+file);
        Bitmap bitmap = null;
        try{
            InputStream fis = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        }catch(Exception e){}
        if(position!=1)
            prevButton.setVisibility(View.VISIBLE);
        if(position!=max)
            nextButton.setVisibility(View.VISIBLE);
    	imageView.setImageBitmap(bitmap);
    }

    /**
     * Steps forward and undoes the step if it would pass max, so position stays within 1..max.
     */
    public void nextView(View v) {
        position=position+1;
        if(max>=position)
            setView(position);
        else
        	position = position-1;
    }

    /**
     * Mirrors nextView. A step below 1 is undone.
     */
    public void prevView(View v) {
        position=position-1;
        if(1<=position)
            setView(position);
        else
        	position = position+1;
    }

    public void drop(View v) {
        delete(PreviewActivity.this);
    }

    /**
     * ACTION_DOWN records the start point. During ACTION_MOVE, moving 150 or more right or down
     * goes to the previous item, and moving 150 or more left or up goes to the next one. The start
     * point is then zeroed, so one gesture moves one page. Example: down at (300,400) and a move
     * to (460,410) gives 460 >= 450, so the view goes back one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){
        switch(motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
          touchStartX  = motionEvent.getX();
          touchStartY  = motionEvent.getY();
        break;

        case MotionEvent.ACTION_MOVE:
        // Zero means no gesture is active, so a touch that starts at x 0 or y 0 is never treated
        // as a swipe.
        if(touchStartX!=0&&touchStartY!=0){
          // The backward test runs first, so a diagonal move such as +160 x and -160 y goes back
          // one.
          if(motionEvent.getX()>=(touchStartX+150)||motionEvent.getY()>=(touchStartY+150)){
              if(position!=1)
                      prevView(null);
              touchStartX  = 0;
              touchStartY  = 0;
          }else if(motionEvent.getX()<=(touchStartX-150)||motionEvent.getY()<=(touchStartY-150)){
            if(position!=max)
                nextView(null);
            touchStartX  = 0;
            touchStartY  = 0;
          }
        }
        break;
        case MotionEvent.ACTION_UP:
          touchStartX  = 0;
          touchStartY  = 0;
        break;
        }
        // Returns true for every event, including ones that do not change the view.
        return true;
    }

	private static final int MENU_ITEM0 = 0;
	private static final int MENU_ITEM1 = 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		String[] menuItems = new String[2];
		menuItems[0] = getString(R.string.pa_opt_1);
		menuItems[1] = getString(R.string.pa_opt_2);
		menu.add(0,MENU_ITEM0,Menu.NONE, menuItems[0])
			 .setIcon(android.R.drawable.ic_menu_share);
		menu.add(0,MENU_ITEM1,Menu.NONE, menuItems[1])
			 .setIcon(android.R.drawable.ic_menu_revert);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
    		case MENU_ITEM0:
                String file = files.get(position-1);
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String sdcard = Environment.getExternalStorageDirectory()+"";
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+sdcard+SaveFileName.getDir()+file));
                startActivity(shareIntent);
            break;
            case MENU_ITEM1:
                finish();
    		break;
		}
		return true;
	}

	/**
	 * Asks before deleting. "Delete" removes the media row and the list entry, and "Cancel" only
	 * dismisses the dialog.
	 */
	public void delete(Activity ac){
		AlertDialog.Builder ad_del = new AlertDialog.Builder(ac);
  		ad_del.setTitle(R.string.delete_title);
   	    ad_del.setMessage(R.string.delete);
   	    ad_del.setPositiveButton("Delete",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				ContentResolver resolver = getContentResolver();
		        String sdcard = Environment.getExternalStorageDirectory()+"";
                try{
		        	// The name comes from SaveFileName at index position-1, which matches the
		        	// current entry in files because files is copied from that list.
		        	String filename = sdcard+SaveFileName.getDir()+SaveFileName.getName(position-1);
		        	Cursor c=resolver.query(
		                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                    new String[]{BaseColumns._ID},
		                    MediaStore.MediaColumns.DATA + " = ?" ,
		                    new String[]{filename},null);
		        	// If no MediaStore row has this exact path, nothing is deleted from the store,
		        	// but the list entry below is still removed.
		        	if(c.getCount()!=0){
		        		c.moveToFirst();
		        		Uri uri = ContentUris.appendId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(), c.getLong(c.getColumnIndex(BaseColumns._ID))).build();
		                resolver.delete(uri, null, null);
		        	}
		        	c.close();
		        }catch(Exception e){}
                // Any exception above is ignored, so the entry is always dropped from the list.
                SaveFileName.delete(position-1);
				// Rebuilding reloads the list and shows its new last entry. If the list is now
				// empty, it shows the toast and finishes.
				onCreate(null);
			}
   	   	});
	    ad_del.setNegativeButton("Cancel", null);
	    ad_del.create();
	    ad_del.show();
	}
}
