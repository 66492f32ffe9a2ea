/*
 * Stand-in for the BlurView library (eightbitlab.com.blurview), which no registry used here serves.
 * It keeps the library's calls and draws a plain blur: once set up with a root view, each draw
 * paints the window background and the root into a bitmap scaled down by the blur radius, then
 * draws that bitmap scaled back up (filtered) behind this view's children. Not set up, it is a
 * plain FrameLayout.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

	/**
	 * Set while any BlurView draws its root, so that no set-up BlurView inside that root draws
	 * itself into the capture.
	 */
	private static boolean capturing = false;

	private ViewGroup root;
	private Drawable windowBackground;
	private float radius = 16f;
	private boolean autoUpdate = true;
	private Bitmap bitmap;
	private boolean captured = false;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Rect dest = new Rect();
	private final Rect savedBounds = new Rect();
	private final int[] rootLocation = new int[2];
	private final int[] location = new int[2];

	public BlurView(Context context) {
		super(context);
	}

	public BlurView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Blurs what root shows behind this view. The returned settings chain.
	 */
	public BlurViewFacade setupWith(ViewGroup root) {
		this.root = root;
		this.captured = false;
		// A FrameLayout without background skips draw(); the blur is painted there.
		setWillNotDraw(false);
		invalidate();
		return new BlurViewFacade();
	}

	/**
	 * The chained settings of a set-up BlurView.
	 */
	public class BlurViewFacade {

		public BlurViewFacade windowBackground(Drawable background) {
			windowBackground = background;
			return this;
		}

		/**
		 * Not used: scaling the capture down and back up is the blur.
		 */
		public BlurViewFacade blurAlgorithm(RenderScriptBlur algorithm) {
			return this;
		}

		/**
		 * The capture is scaled down by max(1, radius).
		 */
		public BlurViewFacade blurRadius(float blurRadius) {
			radius = blurRadius;
			captured = false;
			return this;
		}

		/**
		 * Not used: the position against the root is read on every draw.
		 */
		public BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
			return this;
		}

		/**
		 * true: the root is captured again on each draw; false: the first capture is kept until the
		 * root's size or the radius changes.
		 */
		public BlurViewFacade setBlurAutoUpdate(boolean enabled) {
			autoUpdate = enabled;
			return this;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (root != null) {
			if (capturing) {
				// Drawn as part of a root being captured: left out, which also ends the recursion.
				return;
			}
			if (getWidth() > 0 && getHeight() > 0 && root.getWidth() > 0 && root.getHeight() > 0) {
				drawBlur(canvas);
			}
		}
		super.draw(canvas);
	}

	private void drawBlur(Canvas canvas) {
		int rootWidth = root.getWidth();
		int rootHeight = root.getHeight();
		float factor = Math.max(1f, radius);
		int width = Math.max(1, (int) Math.ceil(rootWidth / factor));
		int height = Math.max(1, (int) Math.ceil(rootHeight / factor));
		if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			captured = false;
		}
		if (autoUpdate || !captured) {
			bitmap.eraseColor(Color.TRANSPARENT);
			Canvas small = new Canvas(bitmap);
			small.scale((float) width / rootWidth, (float) height / rootHeight);
			if (windowBackground != null) {
				windowBackground.copyBounds(savedBounds);
				windowBackground.setBounds(0, 0, rootWidth, rootHeight);
				windowBackground.draw(small);
				windowBackground.setBounds(savedBounds);
			}
			capturing = true;
			try {
				root.draw(small);
			} finally {
				capturing = false;
			}
			captured = true;
		}
		root.getLocationInWindow(rootLocation);
		getLocationInWindow(location);
		int left = rootLocation[0] - location[0];
		int top = rootLocation[1] - location[1];
		dest.set(left, top, left + rootWidth, top + rootHeight);
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(bitmap, null, dest, paint);
		canvas.restore();
	}
}
