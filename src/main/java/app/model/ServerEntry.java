package app.model;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for a list row's title, subtitle and icon.
 */
public class ServerEntry {
	public String name;
	public String subtitle;
	public Drawable icon;
}
