/*
 * Moves Bitmaps to and from JPEG files under the external storage root joined with SaveFileName's
 * directory; bmp2file builds that directory level by level before writing.
 */
package net.nordatro.app.android.shcam.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.nordatro.app.android.shcam.SaveFileName;

public class ImageData {

	/**
	 * Yields null if the file can't be opened or decoded, because exceptions are swallowed here.
	 */
	static public Bitmap file2bmp(String fn){
		String sdn=""+Environment.getExternalStorageDirectory();
 		File f = new File(sdn+SaveFileName.getDir()+fn);
		InputStream fis=null;
		Bitmap bmp = null;
	 	try{
	 		fis = new FileInputStream(f);
	 		bmp = BitmapFactory.decodeStream(fis);
	 		 fis.close();
	 	}catch(Exception e){
	 		if(fis!=null){
	 			try{ fis.close();} catch(Exception ex){}
	 		}
	 	}
		return bmp;
	}

	static public void bmp2file(String fn, Bitmap bmp) throws IOException{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG,100,os);

		byte[] w = os.toByteArray();
		FileOutputStream fos = null;

		String sdn=""+Environment.getExternalStorageDirectory();
		try{
			String dir_name="";
			int j;
	 		// mkdir makes one level only, so each prefix is created in turn, e.g. "a/b" gives
	 		// sdn+"a/" then sdn+"a/b/"; failures are ignored here and surface when the output file
	 		// is opened.
	 		String[] dirs=SaveFileName.getDir().split("/",0);
	 		for(j=0;j<dirs.length;j++){
	 			try{
	 				dir_name+=dirs[j]+"/";
	 				File dir=new File(sdn+dir_name);
			 		if(!dir.exists()){
			 			dir.mkdir();
			 		}
	 			}catch(Exception ed){}
	 		}
	 	}catch(Exception dir_e){}

	 	try{
			fos = new FileOutputStream(sdn+SaveFileName.getDir()+fn);
			fos.write(w);
			fos.close();
		}catch(Exception e){
			if(fos!=null){
				try{ fos.close();} catch(Exception ex){}
			}
			// Rethrown after closing, so callers of bmp2file see write failures, unlike file2bmp.
			throw e;
		}
	}
}
