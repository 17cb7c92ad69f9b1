package com.aldenix.digitalatlas.neuroanatomy.support.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables styled for the given context's theme.
 */
public final class DrawableUtils {

	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}
}
