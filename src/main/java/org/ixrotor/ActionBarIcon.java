/*
 * Resolves a drawable resource id for one of seven edit actions, numbered 0 to 6, and caches it in
 * a static array that every caller shares. Types 4 to 6 map straight to the app's bundled icons.
 * Types 0 to 3 are looked up by reflection in platform resource classes, and each step that throws
 * falls through to the next. A cached value of 0 counts as unresolved, so such a lookup is
 * repeated on every call.
 */
package org.ixrotor;

import android.app.Activity;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

import org.ixrotor.ceditor.R;

public class ActionBarIcon {

	/**
	 * Entries 0 to 3 are select all, copy, cut and paste, and the three name arrays are indexed in
	 * parallel by type.
	 */
	private static final String themeAttrNames[] = {
		"Theme_actionModeSelectAllDrawable",
		"Theme_actionModeCopyDrawable",
		"Theme_actionModeCutDrawable",
		"Theme_actionModePasteDrawable"
	};

	private static final String selectionModeAttrNames[] = {
		"SelectionModeDrawables_actionModeSelectAllDrawable",
		"SelectionModeDrawables_actionModeCopyDrawable",
		"SelectionModeDrawables_actionModeCutDrawable",
		"SelectionModeDrawables_actionModePasteDrawable"
	};

	private static final String drawableNames[] = {
		"ic_menu_selectall_holo_dark",
		"ic_menu_copy_holo_dark",
		"ic_menu_cut_holo_dark",
		"ic_menu_paste_holo_dark"
	};

	/**
	 * One slot per type 0 to 6; any other type throws ArrayIndexOutOfBoundsException on the first
	 * read.
	 */
	private static final int resIdCache[] = new int[7];

	// Looks the icon up in the platform theme, then in the selection mode drawables,
	// then among the internal drawables, and finally falls back to the app's own resources
	public static int resolveIcon(Activity act, int type) {
		if (resIdCache[type] != 0)
			return resIdCache[type];
		switch (type) {
			case 4:
				resIdCache[type] = R.drawable.ic_menu_undo;
				return resIdCache[type];
			case 5:
				resIdCache[type] = R.drawable.ic_menu_redo;
				return resIdCache[type];
			case 6:
				resIdCache[type] = R.drawable.ic_action_new;
				return resIdCache[type];
		}
		try {
			Class<?> styleable_cls = Class
				.forName("com.android.internal.R$styleable");
			Field styleable_theme_field = styleable_cls.getField("Theme");
			// The Theme field holds the attribute id array for the styled lookup, and the
			// android.R$styleable constant is an index into it, which getResourceId then reads.
			int intArray[] = (int[]) styleable_theme_field.get(null);
			Class<?> styleable_android_cls = Class
				.forName("android.R$styleable");
			Field field = styleable_android_cls.getField(themeAttrNames[type]);
			int attrId = field.getInt(null);
			TypedArray typedArray = act.obtainStyledAttributes(intArray);
			// An attribute the theme does not set yields 0 here without an exception, so the later
			// fallbacks are not tried.
			resIdCache[type] = typedArray.getResourceId(attrId, 0);
			typedArray.recycle();
		} catch (ClassNotFoundException | NoSuchFieldException
				 | SecurityException | IllegalArgumentException
				 | IllegalAccessException e) {
			try {
				Class<?> styleable_cls = Class
					.forName("com.android.internal.R$styleable");
				Field styleable_selectionModeDrawables_field
					= styleable_cls.getField("SelectionModeDrawables");
				int intArray[] = (int[])
					styleable_selectionModeDrawables_field.get(null);
				Class<?> styleable_android_cls = Class
					.forName("android.R$styleable");
				Field field = styleable_android_cls.getField
					(selectionModeAttrNames[type]);
				int attrId = field.getInt(null);
				TypedArray typedArray = act.obtainStyledAttributes(intArray);
				resIdCache[type] = typedArray.getResourceId(attrId, 0);
				typedArray.recycle();
			} catch (ClassNotFoundException | NoSuchFieldException
					 | SecurityException | IllegalArgumentException
					 | IllegalAccessException ex) {
				try {
					Class<?> drawable_cls = Class
						.forName("com.android.internal.R$drawable");
					Field field = drawable_cls.getField(drawableNames[type]);
					// Here the field value is the drawable id itself, not an index.
					resIdCache[type] = field.getInt(null);
				} catch (ClassNotFoundException
						 | NoSuchFieldException | SecurityException
						 | IllegalArgumentException | IllegalAccessException e4) {
					// Only reached when every reflective step has thrown.
					switch (type) {
						case 0:
							resIdCache[type] = R.drawable.ic_menu_selectall_holo_dark;
							break;
						case 1:
							resIdCache[type] = R.drawable.ic_menu_copy_holo_dark;
							break;
						case 2:
							resIdCache[type] = R.drawable.ic_menu_cut_holo_dark;
							break;
						case 3:
							resIdCache[type] = R.drawable.ic_menu_paste_holo_dark;
							break;
					}
				}
			}
		}
		return resIdCache[type];
	}
}
