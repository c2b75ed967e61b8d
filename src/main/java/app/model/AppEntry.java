package app.model;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for an installed app's name, package name and icon.
 */
public class AppEntry {
	/**
	 * Each field stays null until the caller assigns it.
	 */
	public String name;
	public String packageName;
	public Drawable icon;
}
