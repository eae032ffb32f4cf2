/*
 * Classifies the device by an exact, case-sensitive comparison of Build.MODEL against fixed model
 * strings. get() maps known models to a family label for display and returns the raw model string
 * otherwise. check() and support() return true for the same set of strings. MainActivity uses
 * check() to choose the size2 default and support() to decide whether to show the
 * unsupported-model warning. Adding a model means updating all three methods.
 */
package net.nordatro.app.android.shcam;

import android.os.Build;

public class ModelCheck {
	/**
	 * The tests run in order and the first match wins. No string appears twice, so the order does
	 * not change the result.
	 */
	public static String get(){
		//X10
		if(Build.MODEL.equals("SO-01B"))
			return "XperiaX10";
		if(Build.MODEL.equals("X10i"))
			return "XperiaX10";
		if(Build.MODEL.equals("X10a"))
			return "XperiaX10";
		if(Build.MODEL.equals("X10"))
			return "XperiaX10";
		if(Build.MODEL.equals("Sapphire"))
			return "HTCMagic";
		//Magic
		if(Build.MODEL.equals("HT-03A"))
			return "HTCMagic";
		if(Build.MODEL.equals("HTC Magic"))
			return "HTCMagic";
		if(Build.MODEL.equals("Magic"))
			return "HTCMagic";
		if(Build.MODEL.equals("T-Mobile myTouch 3G"))
			return "HTCMagic";
		if(Build.MODEL.equals("myTouch 3G"))
			return "HTCMagic";
		if(Build.MODEL.equals("HTC Sapphire"))
			return "HTCMagic";
		//GalaxyS
		if(Build.MODEL.equals("SC-02B"))
			return "GalaxyS";
		if(Build.MODEL.equals("GT-I9000"))
			return "GalaxyS";
		if(Build.MODEL.equals("SAMSUNG-GT-I9000"))
			return "GalaxyS";
		//GalaxyTab
		if(Build.MODEL.equals("SC-01C"))
			return "GalaxyTab";
		if(Build.MODEL.equals("GT-P1000"))
			return "GalaxyTab";
		if(Build.MODEL.equals("SAMSUNG-GT-P1000"))
			return "GalaxyTab";
		//Other
		return Build.MODEL;
	}
	/**
	 * Accepts exactly the models that get() maps to a family label. MainActivity.settingc uses the
	 * result to set size2.
	 */
	public static boolean check(){
		//X10
		if(Build.MODEL.equals("SO-01B"))
			return true;
		if(Build.MODEL.equals("X10i"))
			return true;
		if(Build.MODEL.equals("X10a"))
			return true;
		if(Build.MODEL.equals("X10"))
			return true;
		//Magic
		if(Build.MODEL.equals("HT-03A"))
			return true;
		if(Build.MODEL.equals("HTC Magic"))
			return true;
		if(Build.MODEL.equals("Magic"))
			return true;
		if(Build.MODEL.equals("T-Mobile myTouch 3G"))
			return true;
		if(Build.MODEL.equals("myTouch 3G"))
			return true;
		if(Build.MODEL.equals("HTC Sapphire"))
			return true;
		if(Build.MODEL.equals("Sapphire"))
			return true;
		//GalaxyS
		if(Build.MODEL.equals("SC-02B"))
			return true;
		if(Build.MODEL.equals("GT-I9000"))
			return true;
		if(Build.MODEL.equals("SAMSUNG-GT-I9000"))
			return true;
		//GalaxyTab
		if(Build.MODEL.equals("SC-01C"))
			return true;
		if(Build.MODEL.equals("GT-P1000"))
			return true;
		if(Build.MODEL.equals("SAMSUNG-GT-P1000"))
			return true;
		// Any other model, including a listed name with different case or spacing, gives false.
		return false;
	}
	/**
	 * Has the same list and results as check(). MainActivity.start shows its warning when this
	 * returns false.
	 */
	public static boolean support(){
		//X10
		if(Build.MODEL.equals("SO-01B"))
			return true;
		if(Build.MODEL.equals("X10i"))
			return true;
		if(Build.MODEL.equals("X10a"))
			return true;
		if(Build.MODEL.equals("X10"))
			return true;
		//Magic
		if(Build.MODEL.equals("HT-03A"))
			return true;
		if(Build.MODEL.equals("HTC Magic"))
			return true;
		if(Build.MODEL.equals("Magic"))
			return true;
		if(Build.MODEL.equals("T-Mobile myTouch 3G"))
			return true;
		if(Build.MODEL.equals("myTouch 3G"))
			return true;
		if(Build.MODEL.equals("HTC Sapphire"))
			return true;
		if(Build.MODEL.equals("Sapphire"))
			return true;
		//GalaxyS
		if(Build.MODEL.equals("SC-02B"))
			return true;
		if(Build.MODEL.equals("GT-I9000"))
			return true;
		if(Build.MODEL.equals("SAMSUNG-GT-I9000"))
			return true;
		//GalaxyTab
		if(Build.MODEL.equals("SC-01C"))
			return true;
		if(Build.MODEL.equals("GT-P1000"))
			return true;
		if(Build.MODEL.equals("SAMSUNG-GT-P1000"))
			return true;
		return false;
	}
}
