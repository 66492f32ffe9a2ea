/*
 * An ImageView that sets MATRIX scaling in both constructors and rebuilds the image matrix in
 * setFrame each time the view's frame is set. It then calls an optional public draw listener after
 * every onDraw.
 */
package com.eldarix.ae.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Scales its image to its width and aligns it to the top, cropping the bottom.
 */
public class TopCropImage extends ImageView {

	/**
	 * Called after each of this view's own draws.
	 */
	public ViewTreeObserver.OnDrawListener mDrawListener;

	public TopCropImage(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public TopCropImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		Drawable drawable = getDrawable();
		// Drawables without an intrinsic width, such as colour drawables that report -1, are
		// skipped, which avoids a division by zero or a negative scale.
		if (drawable != null && drawable.getIntrinsicWidth() > 0) {
			// This is a uniform scale that makes the drawable's width fill the width inside the
			// padding. For example, a 200 px wide image in a 400 px view with no padding gets
			// scale 2.0. The matrix has no translation, so the image sits at the top and any
			// height beyond the view is clipped at the bottom.
			float scale = (float) (r - l - getPaddingLeft() - getPaddingRight()) / drawable.getIntrinsicWidth();
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			setImageMatrix(matrix);
		}
		return super.setFrame(l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawListener != null) {
			mDrawListener.onDraw();
		}
	}
}
