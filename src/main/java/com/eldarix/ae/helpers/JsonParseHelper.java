package com.eldarix.ae.helpers;

import com.eldarix.ae.models.LinearColor;
import com.google.gson.Gson;

public class JsonParseHelper {

	private static final Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}

	/**
	 * Null when the string is null, not JSON of a LinearColor, or has fewer than two colours that
	 * parse.
	 */
	public static LinearColor getLinearColorFromString(String json) {
		if (json == null) {
			return null;
		}
		LinearColor linearColor;
		try {
			linearColor = gson.fromJson(json, LinearColor.class);
		} catch (RuntimeException e) {
			return null;
		}
		if (linearColor == null || linearColor.colors == null) {
			return null;
		}
		int valid = 0;
		for (String color : linearColor.colors) {
			if (ColorManager.parseColorOrNull(color) != null) {
				valid++;
			}
		}
		return valid >= 2 ? linearColor : null;
	}
}
