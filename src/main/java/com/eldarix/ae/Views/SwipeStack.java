/*
 * Keeps one lazily created, process-wide map from swipe id to article item; removeOldItem drops
 * the entry for an id.
 */
package com.eldarix.ae.Views;

import com.eldarix.ae.models.ArticleViewItem;

import java.util.HashMap;

public class SwipeStack {

	/**
	 * The items swipe stacks registered, by swipe id.
	 */
	public static class SwipeStackModel {

		private static SwipeStackModel instance;
		private final HashMap<String, ArticleViewItem> items = new HashMap<>();

		/**
		 * Synchronized so concurrent first calls create a single instance.
		 */
		public static synchronized SwipeStackModel getInstance() {
			if (instance == null) {
				instance = new SwipeStackModel();
			}
			return instance;
		}

		public void removeOldItem(String swipeId) {
			items.remove(swipeId);
		}
	}
}
