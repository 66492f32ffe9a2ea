/*
 * Builds a view background from a StyleItem and paints it in layers. The constructor loads the
 * background bitmap and picks a scale mode from the background size. It sets up a GradientDrawable
 * with the fill colour, corner radius and border stroke, and an optional linear-gradient drawable.
 * Each draw call paints the shape first, then the bitmap placed by the scale mode, then the linear
 * gradient on top. These rect fields are reused by every draw call.
 */
package com.eldarix.ae.Views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;

import com.eldarix.ae.helpers.ColorManager;
import com.eldarix.ae.helpers.GlobalHelper;
import com.eldarix.ae.helpers.JsonParseHelper;
import com.eldarix.ae.helpers.Logger;
import com.eldarix.ae.models.LinearColor;
import com.eldarix.ae.models.StyleItem;

/**
 * Drawable for ArticleViews that takes care of drawing their custom backgrounds if defined.
 * Also takes care of rounded corners, borders, and gradients.
 */
public class ArticleViewBackgroundDrawable extends Drawable {
	/**
	 * Shared by all draw calls; mBitmapRect is the source region of the bitmap and mDestRect the
	 * target area on the canvas.
	 */
	private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect mBitmapRect = new Rect();
	private Rect mDestRect = new Rect();
	private Bitmap mBitmap;
	private GradientDrawable mGradient;
	private ScaleType mScaleType;
	private Drawable mBackgroundGradient;

	public ArticleViewBackgroundDrawable(StyleItem styleItem, boolean skipBorder) {
		String imagePath = styleItem.getBackgroundImage();
		// Remote image URLs are turned into a local file name before the bitmap is loaded.
		if (GlobalHelper.isHttpAddress(imagePath)) {
			imagePath = GlobalHelper.fileNameForUrl(imagePath);
		}
		mBitmap = GlobalHelper.createBitmapForAsset(imagePath, styleItem.filter, false, styleItem.getWidthInPixels(), styleItem.getHeightInPixels());
		// Calling equals on the literal lets a null size fall through to TOP_CENTER, as does any
		// value other than "cover" or "contain".
		if ("cover".equals(styleItem.getBackgroundSize())) {
			mScaleType = ScaleType.SCALE_FILL;
		} else if ("contain".equals(styleItem.getBackgroundSize())) {
			mScaleType = ScaleType.SCALE_FIT;
		} else {
			mScaleType = ScaleType.TOP_CENTER;
		}
		mGradient = new GradientDrawable();
		// The fill starts transparent so a style with only a border or radius paints no fill; it
		// is overwritten below if a background colour is set.
		mGradient.setColor(Color.TRANSPARENT);
		if (styleItem.getBackgroundLinearColor() != null) {
			LinearColor linearColor = JsonParseHelper.getLinearColorFromString(styleItem.getBackgroundLinearColor());
			if (linearColor != null) {
				// If the string does not parse, the error is logged and mBackgroundGradient stays
				// null, so draw skips the overlay.
				mBackgroundGradient = ColorManager.getLinearGradient(linearColor);
			} else {
				Logger.e("aetrace", "Linear color is invalid or null " + styleItem.getBackgroundLinearColor());
			}
		}
		if (styleItem.getRadiusInPixels() > 0) {
			mGradient.setCornerRadius(styleItem.getRadiusInPixels());
		}
		if (styleItem.getBorderColor() != null && !skipBorder) {
			// A border colour with a width that is not positive still gets a stroke one dip wide.
			int thickness = GlobalHelper.dipToDevicePixels(1);
			if (styleItem.getBorderWidthInPixels() > 0) {
				thickness = styleItem.getBorderWidthInPixels();
			}
			mGradient.setStroke(thickness, styleItem.getBorderColor());
		}
		if (styleItem.getBackgroundColor() != null) {
			mGradient.setColor(styleItem.getBackgroundColor());
		}
	}

	// Returns true if any of the ArticleViewBackgroundDrawable-features are used.
	public static boolean shouldUseArticleViewBackgroundDrawable(StyleItem styleItem) {
		// Calls length() on getBackgroundImage, so that value must be non-null; an empty string
		// counts as no image.
		return styleItem != null && (
			styleItem.getBackgroundImage().length() > 0 ||
			styleItem.getRadiusInPixels() > 0 ||
			(styleItem.getBackgroundColor() != null && styleItem.getBackgroundLinearColor() != null) ||
			styleItem.getBorderColor() != null
		);
	}

	public boolean hasBackgroundImage() {
		return mBitmap != null;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		Rect bounds = getBounds();
		mGradient.setBounds(bounds);
		// The shape is painted first so the bitmap and the gradient paint over it.
		mGradient.draw(canvas);
		if (mBitmap != null) {
			if (mScaleType == ScaleType.TOP_CENTER) {
				// TOP_CENTER keeps the bitmap at its own size, clipped to the bounds and
				// top-aligned. For a 300px-wide bitmap in 200px-wide bounds, offsetX is -100, so
				// the source shifts by 50 and columns 50 to 250 show. For a 100px-wide bitmap,
				// offsetX is 100, so the destination shifts right by 50.
				mBitmapRect.set(0, 0, Math.min(mBitmap.getWidth(), bounds.width()), Math.min(mBitmap.getHeight(), bounds.height()));
				mDestRect.set(mBitmapRect);
				mDestRect.offset(bounds.left, bounds.top);
				int offsetX = bounds.width() - mBitmap.getWidth();
				if (offsetX < 0) {
					mBitmapRect.offset(-offsetX / 2, 0);
				} else {
					mDestRect.offset(offsetX / 2, 0);
				}
				canvas.drawBitmap(mBitmap, mBitmapRect, mDestRect, mBitmapPaint);
			} else if (mScaleType == ScaleType.SCALE_FILL) {
				if (bounds.height() > 0 && bounds.height() > 0) {
					// The smaller factor gives a source region with the bounds' aspect ratio that
					// fits inside the bitmap, centred horizontally and anchored at the top. Bitmap
					// 400x300, bounds 200x100: factors 2 and 3, scalef 2, so source (0,0,400,200)
					// is stretched over the bounds.
					float wfactor = (float) mBitmap.getWidth() / (float) bounds.width();
					float hfactor = (float) mBitmap.getHeight() / (float) bounds.height();
					float scalef = Math.min(wfactor, hfactor);
					float scaledWidth = scalef * bounds.width();
					float scaledHeight = scalef * bounds.height();
					mBitmapRect.set((int) (mBitmap.getWidth() - scaledWidth) / 2, 0, (int) (mBitmap.getWidth() + scaledWidth) / 2, (int) (scaledHeight));
					canvas.drawBitmap(mBitmap, mBitmapRect, bounds, mBitmapPaint);
				}
			} else if (mScaleType == ScaleType.SCALE_FIT) {
				if (bounds.height() > 0 && bounds.height() > 0) {
					// The smaller scale makes the whole bitmap fit; it is centred horizontally and
					// top-aligned. Bounds 200x100, bitmap 100x100: scales 2 and 1, so the result
					// is 100x100 with x0 50.
					float xScale = (float) bounds.width() / (float) mBitmap.getWidth();
					float yScale = (float) bounds.height() / (float) mBitmap.getHeight();
					float scale = Math.min(xScale, yScale);
					float scaledWidth = scale * mBitmap.getWidth();
					float scaledHeight = scale * mBitmap.getHeight();
					int x0 = (int) (bounds.width() - scaledWidth) / 2;
					mDestRect.set(bounds.left + x0, bounds.top, bounds.right - x0, bounds.top + (int) scaledHeight);
					canvas.drawBitmap(mBitmap, null, mDestRect, mBitmapPaint);
				}
			}
		}
		// The linear gradient is painted last, so it overlays both the fill and the image.
		if (mBackgroundGradient != null) {
			mBackgroundGradient.setBounds(bounds);
			mBackgroundGradient.draw(canvas);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		// Only the shape receives the filter; the bitmap and the linear gradient are drawn
		// unfiltered.
		mGradient.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported translucent because the fill may be transparent and rounded corners leave
		// uncovered pixels.
		return PixelFormat.TRANSLUCENT;
	}

	private enum ScaleType {
		TOP_CENTER, SCALE_FIT, SCALE_FILL
	}
}
