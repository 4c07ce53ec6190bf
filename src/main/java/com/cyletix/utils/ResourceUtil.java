/*
 * Looks up resource IDs by name and type at run time in the calling context's own package, so code
 * can reach resources without compile-time R references. Each getter passes a fixed type string to
 * getIdentifier, which returns 0 when no resource matches.
 */
package com.cyletix.utils;

import android.content.Context;

/**
 * 
 * 资源工具类
 * 
 */
public class ResourceUtil {

	/**
	 * Example: the name "init_layout" resolves to that layout's ID, which setContentView can take
	 * directly.
	 */
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout",
				context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string",
				context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	public static int getMipmapId(Context context, String name) {
		return context.getResources().getIdentifier(name, "mipmap",
				context.getPackageName());
	}

	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style",
				context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}

	public static int getColorId(Context context, String name) {
		return context.getResources().getIdentifier(name, "color",
				context.getPackageName());
	}

	public static int getStringArrayId(Context context, String name) {
		return context.getResources().getIdentifier(name, "array",
				context.getPackageName());
	}

	public static int getAnimId(Context context, String name) {
		return context.getResources().getIdentifier(name, "anim",
				context.getPackageName());
	}

	public static int getRawId(Context context, String name) {
		return context.getResources().getIdentifier(name, "raw",
				context.getPackageName());
	}

	public static int getStyleableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "styleable",
				context.getPackageName());
	}

	public static int getDimenId(Context context, String name) {
		return context.getResources().getIdentifier(name, "dimen",
				context.getPackageName());
	}

	/**
	 * Returns a one-element array holding just the ID from getStyleableId, or 0 if no styleable
	 * matches.
	 */
	public static int[] getArrayStyleableId(Context context, String name) {
		return new int[] { getStyleableId(context, name) };
	}

	/**
	 * Resolves the name to a string ID first; if the name is unknown the ID is 0, and getString
	 * then throws Resources.NotFoundException rather than returning null.
	 */
	public static String getString(Context context,String name){
		return context.getResources().getString(
				getStringId(context, name));
	}
}
