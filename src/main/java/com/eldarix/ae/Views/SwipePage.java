/*
 * Keeps one lazily created, process-wide registry of article items, mapped first by container id
 * and then by swipe id; removeOldItem drops one entry and does nothing when the container has no
 * map.
 */
package com.eldarix.ae.Views;

import com.eldarix.ae.models.ArticleViewItem;

import java.util.HashMap;

public class SwipePage {

	/**
	 * The items swipe pages registered, by container id and then swipe id.
	 */
	public static class SwipePageModel {

		private static SwipePageModel instance;
		private final HashMap<String, HashMap<String, ArticleViewItem>> items = new HashMap<>();

		public static synchronized SwipePageModel getInstance() {
			if (instance == null) {
				instance = new SwipePageModel();
			}
			return instance;
		}

		public void removeOldItem(String containerId, String swipeId) {
			HashMap<String, ArticleViewItem> container = items.get(containerId);
			if (container != null) {
				container.remove(swipeId);
			}
		}
	}
}
