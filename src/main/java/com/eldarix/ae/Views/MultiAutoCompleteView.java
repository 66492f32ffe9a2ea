package com.eldarix.ae.Views;

import android.view.View;
import android.view.ViewGroup;

import com.eldarix.ae.R;

import java.util.ArrayList;

public class MultiAutoCompleteView {

	public static class MultiAutoCompleteAdapter {

		/**
		 * Adds the view and its descendants that carry an item under R.id.tag_view_item, depth
		 * first.
		 */
		public static void findTaggedViews(View view, ArrayList<View> taggedViews) {
			if (view.getTag(R.id.tag_view_item) != null) {
				taggedViews.add(view);
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					findTaggedViews(group.getChildAt(i), taggedViews);
				}
			}
		}
	}
}
