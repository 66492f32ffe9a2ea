package com.eldarix.ae.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame around an item's view; ArticleViewItem.getDataViewInUi looks through it to its first
 * child.
 */
public class FrameWrapper extends FrameLayout {

	public FrameWrapper(Context context) {
		super(context);
	}

	public FrameWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
