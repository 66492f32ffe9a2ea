package com.eldarix.ae.helpers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.eldarix.ae.models.LinearColor;

import java.util.ArrayList;

public class ColorManager {

	/**
	 * Angles in steps of 45 degrees, from 0 (bottom to top) clockwise.
	 */
	private static final GradientDrawable.Orientation[] ORIENTATIONS = {
			GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BL_TR,
			GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.TL_BR,
			GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TR_BL,
			GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.BR_TL
	};

	/**
	 * "#rrggbb", "#aarrggbb" or a colour name; null when null or not a colour.
	 */
	public static Integer parseColorOrNull(String color) {
		if (color == null) {
			return null;
		}
		try {
			return Color.parseColor(color);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * A gradient of the colours that parse, its direction the angle taken mod 360 and rounded to
	 * the nearest 45 degrees.
	 */
	public static Drawable getLinearGradient(LinearColor linearColor) {
		ArrayList<Integer> parsed = new ArrayList<>();
		for (String color : linearColor.colors) {
			Integer value = parseColorOrNull(color);
			if (value != null) {
				parsed.add(value);
			}
		}
		int[] colors = new int[parsed.size()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = parsed.get(i);
		}
		int angle = ((linearColor.angle % 360) + 360) % 360;
		return new GradientDrawable(ORIENTATIONS[Math.round(angle / 45f) % 8], colors);
	}
}
