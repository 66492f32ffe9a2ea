/*
 * Carries the options of one content refresh as mostly public, mutable fields. Callers such as
 * MainMenuItem.createRefreshActionFlags fill it, and the static createParamsForSyncOpenRefresh
 * builds it from a menu item plus the article fragment that triggered it. getCacheKey picks the
 * caching key: an explicit cache_key first, then the context, then a key built from the menu id
 * and the referring action and branch ids.
 */
package com.eldarix.ae.models;

import android.text.TextUtils;
import android.view.View;

import com.eldarix.ae.fragments.FragmentArticleView;
import com.eldarix.ae.helpers.ErrorsHandler;
import com.eldarix.ae.helpers.GlobalHelper;

import java.util.HashMap;

public class RefreshActionFlags {

	private String menuId;
	public String playActionId;
	public String cache_key;
	public int next_page_id;
	public boolean forceRefreshAction = false;
	public String tabId;
	public boolean update_cache;
	public boolean isRemoveItem = false;
	public boolean checkJson = false;
	public String adWatch;
	public boolean downloadScrollableImages = true;
	public String swipeId;
	public String purchase_completed;
	public String purchase_product_id;
	public String container_id;
	public boolean replaceDynamicContentOnly = false;
	public boolean skipActionBarUpdate = false;
	public boolean keepKeypadOn;
	public View sender;
	public boolean use_dynamic_content = false;
	public String poll;
	public String checksum;
	private String context;
	public String refBranchId;
	public String refActionId;
	public boolean blockUI;
	public boolean keepUserData;
	public String viewport;
	public ArticleTransition transition;
	public long cache_expiry_time;
	public long request_time;
	public HashMap<String, String> container_ids;
	public boolean sendIds = false;
	/**
	 * Defaults to true; MainMenuItem clears it only when the item's loader is off.
	 */
	public boolean refreshAnimation = true;
	public String firstSwipeId;
	public boolean world_ending;
	public String touchid_result;  // data from touchid actions

	public RefreshActionFlags() {

	}

	public RefreshActionFlags(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setPlayActionId(String playActionId) {
		this.playActionId = playActionId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public void setRefActionId(String refActionId) {
		this.refActionId = refActionId;
	}

	public void setRefBranchId(String refBranchId) {
		this.refBranchId = refBranchId;
	}

	public String getSwipeId() {
		return swipeId;
	}

	public void setPoll(String poll) {
		this.poll = poll;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public static RefreshActionFlags createParamsForSyncOpenRefresh(MainMenuItem item, FragmentArticleView fragmentArticleView) {

		// The item's action_config is treated as the id of the action to look up.
		String targetActionId = item.getAction_config();

		RefreshActionFlags params = new RefreshActionFlags();
		String actionThatCausesSyncOpen = null;

		// If either the branch or the action is not found, actionThatCausesSyncOpen stays null and
		// is handled just below.
		BranchItem branch = AppData.getBranchByActionId(targetActionId);
		if (branch != null) {
			ActionItem action = AppData.findActionWithId(branch, targetActionId);
			if (action != null) {
				actionThatCausesSyncOpen = action.getPlayActionId();
			}
		}

		if (actionThatCausesSyncOpen == null) {
			// Reports the unknown id and then continues with "", so a params object is still
			// returned.
			ErrorsHandler.showError("Unknown action", "createParamsForSyncOpenRefresh: '" + targetActionId + "'", false);
			actionThatCausesSyncOpen = "";
		}

		// The cache is updated unless the item disables caching.
		params.update_cache = !item.disableCache();
		params.setPlayActionId(actionThatCausesSyncOpen);
		params.setMenuId(item.getId());
		params.keepUserData = item.getKeepUserData();
		// The tab id is fixed to "-1"; fragmentArticleView and its branch and action are
		// dereferenced unconditionally, so none may be null.
		params.tabId = "-1";
		params.setRefBranchId(fragmentArticleView.getBranch().getId());
		params.setRefActionId(fragmentArticleView.getAction().getPlayActionId());
		params.setContext(item.getContext());

		return params;
	}

	public String getCacheKey(){

		String cacheKey = null;

		// TextUtils.isEmpty treats null and "" alike, so an empty cache_key falls through to the
		// context.
		if (!TextUtils.isEmpty(this.cache_key)){
			cacheKey = this.cache_key;
		} else if (!TextUtils.isEmpty(context)){
			cacheKey = context;
		} else {
			// For example, menuId "5", refActionId "a1" and refBranchId "b2" give
			// "m:5;ra:a1;rb:b2".
			String str = "m:"+GlobalHelper.getStringOrEmpty(this.menuId)+";ra:"+GlobalHelper.getStringOrEmpty(this.refActionId)+";rb:"
					+ GlobalHelper.getStringOrEmpty(this.refBranchId);

			if (str.length() > 0){
				cacheKey = str;
			}
		}

		// Every branch assigns a non-empty string, so the returned key is never null or empty.
		return cacheKey;
	}
}
