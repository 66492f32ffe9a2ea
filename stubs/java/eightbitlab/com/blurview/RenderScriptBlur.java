/*
 * Stand-in for the BlurView library's RenderScriptBlur (eightbitlab.com.blurview), which no
 * registry used here serves. BlurView only keeps it: the stand-in BlurView blurs by scaling.
 */
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {

	private final Context context;

	public RenderScriptBlur(Context context) {
		this.context = context;
	}
}
