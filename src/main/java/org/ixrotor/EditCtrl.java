/*
 * Loads the left, middle and right text selection handle bitmaps from the current theme into
 * static fields, and substitutes bundled images for any that come back null. readyEditCtrl must
 * run before the getters, which otherwise return null. Every instance shares the same bitmaps.
 */
package org.ixrotor;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.ixrotor.ceditor.R;

public class EditCtrl {

	static Bitmap midBitmap = null;

	static Bitmap leftBitmap = null;

	static Bitmap rightBitmap = null;

	public static void readyEditCtrl(Activity activity) {

		TypedArray array = activity
				.obtainStyledAttributes(
						new int[] {
								android.R.attr.textSelectHandleLeft,
								android.R.attr.textSelectHandle,
								android.R.attr.textSelectHandleRight
						}
				);

		int first, second;

		// getIndex(n) gives the slot of the n-th attribute the theme defines; with all three
		// defined, 0, 1 and 2 map to left, middle and right.
		first = array.getIndex(0);

		second = array.getIndex(2);

		leftBitmap = BitmapFactory.decodeResource(
				activity.getResources(),
				array.getResourceId(first, 0)
		);

		rightBitmap = BitmapFactory.decodeResource(
				activity.getResources(),
				array.getResourceId(second, 0)
		);

		first = array.getIndex(1);

		midBitmap = BitmapFactory.decodeResource(
				activity.getResources(),
				array.getResourceId(first, 0)
		);

		// Recycled only after all three resource ids have been read.
		array.recycle();

		// Fall back to the bundled handles when the theme provides none
		if (leftBitmap == null) {

			leftBitmap = BitmapFactory
					.decodeResource(activity.getResources(),
								R.drawable.caret_left
					);
		}

		if (rightBitmap == null) {

			rightBitmap = BitmapFactory
					.decodeResource(activity.getResources(),
								R.drawable.caret_right
					);
		}

		if (midBitmap == null) {

			midBitmap = BitmapFactory
					.decodeResource(activity.getResources(),
								R.drawable.caret_mid
					);
		}
	}

	public Bitmap getleft() {
		return leftBitmap;
	}

	public Bitmap getmid() {
		return midBitmap;
	}

	public Bitmap getright() {
		return rightBitmap;
	}
}
