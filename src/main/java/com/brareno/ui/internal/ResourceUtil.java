/*
 * Looks up resource ids by name and type in the package of the Context given to init. init must
 * run first, since every getter reads the static fields it sets.
 */
package com.brareno.ui.internal;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {
	private static Resources resources;
	private static String defaultPackage;
	
	/**
	 * Like the other get_ methods, this returns 0 when no resource of that name and type exists,
	 * e.g. get_menu("x") yields 0 if the package has no menu named x.
	 */
	public static int get_menu(String name) {
		return resources.getIdentifier(name, "menu", defaultPackage);
	}
	
	public static int get_anim(String name) {
		return resources.getIdentifier(name, "anim", defaultPackage);
	}
	
	public static int get_color(String name) {
		return resources.getIdentifier(name, "color", defaultPackage);
	}
	
	public static int get_drawable(String name) {
		return resources.getIdentifier(name, "drawable", defaultPackage);
	}
	
	public static int get_dimen(String name) {
		return resources.getIdentifier(name, "dimen", defaultPackage);
	}
	
	public static int get_layout(String name) {
		return resources.getIdentifier(name, "layout", defaultPackage);
	}
	
    public static int get_plurals(String name) {
        return resources.getIdentifier(name, "plurals", defaultPackage);
    }

	public static int get_id(String name) {
		return resources.getIdentifier(name, "id", defaultPackage);
	}
	
	public static int get_string(String name) {
		return resources.getIdentifier(name, "string", defaultPackage);
	}
	
	public static int get_style(String name) {
		return resources.getIdentifier(name, "style", defaultPackage);
	}
	
	public static int get_array(String name) {
		return resources.getIdentifier(name, "array", defaultPackage);
	}

	/**
	 * A later call replaces the stored resources and package name, so the last Context passed
	 * decides where all names are resolved.
	 */
	public static void init(Context context) {
		resources = context.getResources();
		defaultPackage = context.getPackageName();
	}

	/**
	 * Returns null before init has run.
	 */
	public static Resources getResource() {
		return resources;
	}
}
