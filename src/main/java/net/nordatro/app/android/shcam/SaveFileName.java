/*
 * Keeps static, process-wide state: a save directory relative to external storage and a list of
 * saved file names. setDir normalises and stores the directory, add and getSize create the list on
 * demand, and delete removes both the file on storage and its entry in the list.
 */
package net.nordatro.app.android.shcam;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the save directory and the list of saved file names.
 */
public class SaveFileName {
	private static ArrayList<String> file;
	private static String dir = "/DCIM/CameraSHL/";


	public static boolean setDir(String directory) {
		boolean reint;
		if (directory == dir) {
			reint = false;
		} else {
			// An empty string is rejected and leaves dir as it was; the return value tells whether
			// dir was replaced.
			if (directory.length() == 0) {
				reint = false;
			} else {
				reint = true;
				// Normalises to a leading and a trailing slash, e.g. "DCIM/Pics" becomes
				// "/DCIM/Pics/", so getDir can sit directly between the storage root and a file
				// name.
				directory = directory.replaceAll("//", "/");
				if (!directory.substring(0, 1).equals("/")) {
					directory = "/" + directory;
				}
				int last_str = directory.length();
				if (!directory.substring(last_str - 1, last_str)
						.equals("/")) {
					directory = directory + "/";
				}
				dir = directory;
			}
		}
		return reint;
	}

	public static String getDir() {
		return dir;
	}

	public static void init() {
		file = new ArrayList<String>();
	}

	/**
	 * The list is created on first add if init() was never called.
	 */
	public static void add(String fileName) {
		try {
			file.add(fileName);
		} catch (Exception e) {
			// list not created yet
			init();
			try {
				file.add(fileName);
			} catch(Exception e2){
			}
		}
	}

	public static int getSize() {
		int reint;
		try {
			reint = file.size();
		} catch (Exception e) {
			init();
			reint = 0;
		}
		return reint;
	}

	public static ArrayList<String> getFile() {
		return file;
	}

	public static void clear() {
		try {
			if (file.size() >= 1) {
				file.clear();
			}
		} catch(Exception e){
		}
	}

	/**
	 * The path is the external storage root plus getDir() plus the stored name; removing entry i
	 * then shifts every later name down one index.
	 */
	public static void delete(int i) {
		String sdn=""+Environment.getExternalStorageDirectory();
		File f = new File(sdn + getDir() + file.get(i));
		try {
			f.delete();
		} catch(Exception e){
		}
		file.remove(i);
	}

	public static String getName(int i) {
		return  file.get(i);
	}

}
