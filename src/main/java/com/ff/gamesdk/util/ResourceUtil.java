/*
 * Looks up resource ids by name in the calling package, with one method per resource type, all
 * going through getIdentifier.
 */
package com.ff.gamesdk.util;

import android.content.Context;

/**
 * 按名称取当前包的资源 id
 */
public class ResourceUtil {

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getDimenId(Context context, String name) {
		return getIdentifier(context, name, "dimen");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, so callers have
		// to check for 0. The package comes from the context, so only that package's resources are
		// searched.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
