/*
 * Maps a device model key to its camera picture sizes, as display labels from get and as "WxH"
 * strings from getList. For each known model both methods list the same number of entries in the
 * same order, so index i of one matches index i of the other; e.g. GalaxyS index 1 pairs "WVGA
 * (15:9)" with "800x480". An unknown model gives null from both.
 */
package net.nordatro.app.android.shcam;

import java.util.ArrayList;

public class SizeData {
	/**
	 * Display labels of the picture sizes for a model, or null if unknown.
	 */
	public static String[] get(String model) {
		String[] s;
		// model must be non-null, since equals is called on it and a null model throws
		// NullPointerException rather than returning null.
		if(model.equals("XperiaX10")){
			s=new String[5];
			s[0] = "VGA (4:3)";
			s[1] = "2MP (4:3)";
			s[2] = "2MP (16:9)";
			s[3] = "6MP (16:9)";
			s[4] = "8MP (4:3)";
			return s;
		}else if(model.equals("HTCMagic")){
			s=new String[4];
			s[0]="512x384 (4:3)";
			s[1]="XGA (4:3)";
			s[2]="UXGA (4:3)";
			s[3]="QXGA (4:3)";
			return s;
		}else if(model.equals("GalaxyS")){
			s=new String[7];
			s[0]="VGA (4:3)";
			s[1]="WVGA (15:9)";
			s[2]="HD+ (16:9)";
			s[3]="UXGA (4:3)";
			s[4]="QWVGA (16:9)";
			s[5]="QXGA (4:3)";
			s[6]="5MP (4:3)";
			return s;
		}else if(model.equals("GalaxyTab")){
			s=new String[6];
			s[0]="SVGA (4:3)";
			s[1]="WSVGA (16:10)";
			s[2]="1600x960 (5:3)";
			s[3]="UXGA (4:3)";
			s[4]="2048x1232 (16:10)";
			s[5]="QXGA (4:3)";
			return s;
		}
		return null;
	}

	/**
	 * Picture sizes ("WxH") for a model, or null if unknown.
	 */
	public static ArrayList<String> getList(String model) {
		// The list is allocated before the model is checked, so for an unknown model it is
		// discarded and null is returned.
		ArrayList<String> s = new ArrayList<String>();
		if(model.equals("XperiaX10")){
			s.add("640x480");
			s.add("1632x1224");
			s.add("1920x1080");
			s.add("3264x1836");
			s.add("3264x2448");
		  return s;
		}else if(model.equals("HTCMagic")){
			s.add("512x384");
			s.add("1024x768");
			s.add("1600x1200");
			s.add("2048x1536");
			return s;
		}else if(model.equals("GalaxyS")){
			s.add("640x480");
			s.add("800x480");
			s.add("1600x960");
			s.add("1600x1200");
			s.add("2048x1232");
			s.add("2048x1536");
			s.add("2560x1920");
			return s;
		}else if(model.equals("GalaxyTab")){
			s.add("800x600");
			s.add("1024x600");
			s.add("1600x960");
			s.add("1600x1200");
			s.add("2048x1232");
			s.add("2048x1536");
			return s;
		}else {
			return null;
		}
	}

}
