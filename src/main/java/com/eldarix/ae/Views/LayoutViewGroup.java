/*
 * Places each child at absolute coordinates taken from the DivLayout in its LayoutParams. The
 * DivLayout can give edge offsets, a size, and horizontal or vertical offsets from the parent's
 * centre. Throughout, -1 means a value is unset. In the layout pass, ChildPosition first resolves
 * the edges from the layout alone. If any edge is still unknown, the child is measured, exactly on
 * resolved axes and unspecified on the rest, and the edges are resolved again from the measured
 * size. The child is then measured exactly to the final rectangle and laid out.
 */
package com.eldarix.ae.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.eldarix.ae.models.DivLayout;

public class LayoutViewGroup extends ViewGroup {
	public LayoutViewGroup(Context context) {
		super(context);
	}

	public LayoutViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayoutViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Positions depend on this group's measured size, read inside tryToFixPosition.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		/* Measure and lay out each child */
		for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
			View child = getChildAt(childIndex);
			layoutView(child);
		}
	}

	private void layoutView(View child) {
		/* Extract the position */
		ChildPosition position = new ChildPosition();
		// checkLayoutParams accepts only this class and every generator returns it, so the cast
		// matches children added through this group.
		LayoutParams params = (LayoutParams) child.getLayoutParams();
		DivLayout layout = params.layout;
		if (layout == null) {
			layout = new DivLayout();
		}
		// We cannot determine the measured size yet
		position.tryToFixPosition(layout, -1, -1);
		// When the layout alone fixes all four edges, the measuring pass is skipped.
		if (!position.hasFixedDimensions()) {
			/* We have to measure child -> first measure the width, then the height */
			int widthSpec, heightSpec;
			if (position.hasFixedWidth()) {
				widthSpec = MeasureSpec.makeMeasureSpec(position.getWidth(), MeasureSpec.EXACTLY);
			} else {
				widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			if (position.hasFixedHeight()) {
				heightSpec = MeasureSpec.makeMeasureSpec(position.getHeight(), MeasureSpec.EXACTLY);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			// The child's measured size fills in whichever dimension the layout did not give.
			child.measure(widthSpec, heightSpec);
			/* We can now fix the position of the view */
			position.tryToFixPosition(layout, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		/* And measure again with the fixed dimension */
		child.measure(MeasureSpec.makeMeasureSpec(position.getWidth(), MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(position.getHeight(), MeasureSpec.EXACTLY));
		// The final measure above makes the child's measured size match the rectangle it is laid
		// out in.
		child.layout(position.childLeft, position.childTop, position.childRight, position.childBottom);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// All generator methods give a null layout, so such children fall back to a fresh
		// DivLayout in layoutView.
		return new LayoutParams(null);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(null);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return generateDefaultLayoutParams();
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		DivLayout layout;

		public LayoutParams(DivLayout layout) {
			// These size fields are not read when positioning; only the DivLayout decides where
			// the child goes.
			super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			this.layout = layout;
		}
	}

	private final class ChildPosition {
		/**
		 * Every edge starts at -1 (unset) and is overwritten on each tryToFixPosition call.
		 */
		int childLeft = -1, childTop = -1, childRight = -1, childBottom = -1;
		private int childWidth = -1, childHeight = -1;

		boolean hasFixedDimensions() {
			return childTop != -1 && childBottom != -1 && childLeft != -1 && childRight != -1;
		}

		boolean hasFixedWidth() {
			return childLeft != -1 && childRight != -1;
		}

		int getWidth() {
			return !hasFixedWidth() ? -1 : childRight - childLeft;
		}

		boolean hasFixedHeight() {
			return childBottom != -1 && childTop != -1;
		}

		int getHeight() {
			return !hasFixedHeight() ? -1 : childBottom - childTop;
		}

		void tryToFixPosition(DivLayout layout, int measuredWidth, int measuredHeight) {
			/* Bottom and right are offsets from parent's bottom and right */
			int parentWidth = getMeasuredWidth();
			int parentHeight = getMeasuredHeight();
			childWidth = measuredWidth;
			childHeight = measuredHeight;
			// A measured size of -1 means measuring has not happened yet, so the layout's own
			// width is used.
			if (childWidth == -1) {
				childWidth = layout.getWidth();
			}
			childLeft = layout.getLeft();
			childRight = layout.getRight();
			if (childRight != -1) {
				childRight = parentWidth - childRight;
			}
			// With no known width, the left and right values stay as given; left 10 and right 20
			// in a 500 parent span 10 to 480.
			if (childWidth != -1) {
				if (childRight != -1) {
					childLeft = childRight - childWidth;
				} else if (childLeft != -1) {
					childRight = childLeft + childWidth;
				} else if (layout.getCenter() != -1) {
					childLeft = parentWidth / 2 + layout.getCenter() - childWidth / 2;
					childRight = childLeft + childWidth;
				} else {
					childLeft = 0;
					childRight = childWidth;
				}
			}
			// The vertical axis mirrors the horizontal one, using top, bottom and middle.
			if (childHeight == -1) {
				childHeight = layout.getHeight();
			}
			childTop = layout.getTop();
			childBottom = layout.getBottom();
			if (childBottom != -1) {
				childBottom = parentHeight - childBottom;
			}
			if (childHeight != -1) {
				if (childBottom != -1) {
					childTop = childBottom - childHeight;
				} else if (childTop != -1) {
					childBottom = childTop + childHeight;
				} else if (layout.getMiddle() != -1) {
					childTop = parentHeight / 2 + layout.getMiddle() - childHeight / 2;
					childBottom = childTop + childHeight;
				} else {
					childTop = 0;
					childBottom = childHeight;
				}
			}
		}
	}
}
