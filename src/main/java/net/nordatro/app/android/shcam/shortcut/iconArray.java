package net.nordatro.app.android.shcam.shortcut;

/**
 * One row of the shortcut list: an icon drawable and its name.
 */
public class iconArray {
	final int icon;
	final String name;

	public iconArray(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}
}
