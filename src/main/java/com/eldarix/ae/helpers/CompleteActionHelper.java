/*
 * Runs the server round trips for refreshing and completing actions as AsyncTasks. The refresh
 * tasks share a base that disables the sender view and notifies a RefreshActionListener before the
 * work. When the work finishes, the base removes stale swipe items on the UI thread, reports the
 * response and may store it in ServerData. Completion tasks first wait on their background thread
 * for an optional Facebook login by polling fields that the login callback sets. They then post
 * the completion, adjust points and branches, and report 0 or a negative code to a weakly held
 * FetchedDataListener. Subclasses change only the answer string, the language flag, or what
 * beforeComplete sends first.
 */
package com.eldarix.ae.helpers;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.eldarix.ae.ActivityMain;
import com.eldarix.ae.Views.SwipePage.SwipePageModel;
import com.eldarix.ae.Views.SwipeStack.SwipeStackModel;
import com.eldarix.ae.fragments.FragmentMain;
import com.eldarix.ae.fragments.FragmentMainPage;
import com.eldarix.ae.models.ActionItem;
import com.eldarix.ae.models.ActionResponse;
import com.eldarix.ae.models.AppData;
import com.eldarix.ae.models.BranchItem;
import com.eldarix.ae.models.FetchedDataListener;
import com.eldarix.ae.models.RefreshActionFlags;
import com.eldarix.ae.models.RefreshActionListener;
import com.eldarix.ae.models.RestClient;
import com.eldarix.ae.models.ServerData;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class CompleteActionHelper {

	/**
	 * Subclasses supply only doInBackground. mFlags must be non-null, because updateData reads it
	 * without a null check.
	 */
	private static abstract class RefreshActionCommonTask extends AsyncTask<Void, Void, ActionResponse> {

		private View mSenderView;
		RefreshActionFlags mFlags;
		protected RefreshActionListener mListener;
		protected FileUploadManager mUploadManager;

		RefreshActionCommonTask(View sender, RefreshActionFlags flags, RefreshActionListener listener,
								FileUploadManager uploadManager){
			mListener = listener;
			mFlags = flags;
			mSenderView = sender;
			mUploadManager = uploadManager;
		}

		@Override
		protected void onPreExecute() {
			// The listener hears of the start before the sender is disabled and before any
			// animation begins.
			if (mListener != null) mListener.refreshActionStarted(mFlags);
			if (mSenderView != null) mSenderView.setEnabled(false);
			startAnimation();
		}

		@Override
		protected void onPostExecute(ActionResponse action) {
			updateData(action);
			if (mSenderView != null) mSenderView.setEnabled(true);
			if (mListener != null) {
				mListener.afterRefreshAction();
				// Clearing the listener means it hears of completion once, and the finished task
				// no longer holds it.
				mListener = null;
			}
			
		}

		/**
		 * The animation is for first pages only. For example, next_page_id 3 skips it, while 0 or
		 * a negative value runs it if a listener exists.
		 */
		void startAnimation() {
			if ((mFlags == null || mFlags.next_page_id <= 0) && mListener != null)
				mListener.startRefreshActionAnimation(mFlags);
			
		}

		void updateData(ActionResponse action) {
			// Stale swipe entries are removed before the listener sees the new response, so it
			// never renders both.
			if (mFlags.firstSwipeId != null) SwipeStackModel.getInstance().removeOldItem(mFlags.firstSwipeId);
			if (mFlags.isRemoveItem) SwipePageModel.getInstance().removeOldItem(mFlags.container_id, mFlags.swipeId);
			if (mListener != null) mListener.refreshActionCompleted(action, mFlags);
			// Only a first-page response (next_page_id == 0) replaces the stored action. Later
			// pages reach only the listener.
			if (action != null && mFlags.next_page_id == 0) {
				ServerData.updateAction(action.action);	
			}

		}
	}

	public static class RefreshActionTask extends RefreshActionCommonTask {

		/**
		 * Set on the UI thread in onPreExecute and read in doInBackground; non-null means a cache
		 * hit.
		 */
		ActionResponse cachedResponse = null;

		public RefreshActionTask(View sender, RefreshActionFlags flags, RefreshActionListener listener,
								 FileUploadManager uploadManager){
			super(sender, flags, listener, uploadManager);
		}

		@Override
		protected void onPreExecute() {
			// On a cache hit, the early return skips the base onPreExecute: no start callback, no
			// disabled view, no animation. onPostExecute still runs, so the view is re-enabled and
			// afterRefreshAction fires. On a miss, update_cache is forced to true so the fresh
			// response gets stored.
			if (mFlags.use_dynamic_content && !mFlags.update_cache) {
				cachedResponse = RefreshActionCache.getInstance().getActionResponseFromParams(mFlags);
				if (cachedResponse != null)
					return;
				mFlags.update_cache = true;
			}
			super.onPreExecute();
		}

		@Override
		protected ActionResponse doInBackground(Void... unused) {
			ActionResponse action;
			if (cachedResponse != null) {
				action = cachedResponse;
			} else {
				// Pending uploads finish before the request so that the server can see the files
				// when it refreshes.
				if (mUploadManager != null) {
					mUploadManager.waitForFilesToUpload();
				}

				mFlags.request_time = System.currentTimeMillis();
				RestClient client = new RestClient();
				action = client.refreshAction(mFlags);

				if (mFlags != null && mFlags.update_cache)
					RefreshActionCache.getInstance().setActionResponseForParams(action, mFlags);
				if (mFlags != null && mFlags.downloadScrollableImages)
					AssetsManager.downloadScrollableImages(action);
			}
			return action;
		}
	}

	public static class SendFilesAndUpdateVariablesTask extends RefreshActionCommonTask {

		private LinkedHashMap<String, String> mVariables;

		public SendFilesAndUpdateVariablesTask(View sender, RefreshActionFlags flags, RefreshActionListener listener,
								LinkedHashMap<String, String> variables, FileUploadManager uploadManager){
			super(sender, flags, listener, uploadManager);
			this.mVariables = variables;
		}

		@Override
		protected ActionResponse doInBackground(Void... unused) {
			if (mUploadManager != null) {
				mUploadManager.waitForFilesToUpload();
			}
			RestClient client = new RestClient();
			// The result of updateVariables becomes the ActionResponse that the base updateData
			// applies.
			return client.updateVariables(mVariables, mFlags);
		}
	}

	/**
	 * The constructor records the activated branch and action in local settings right away, before
	 * the task is executed.
	 */
	public static class CompleteActionTask extends AsyncTask<Void, Void, Void> implements SocialNetworkSessionObserver{

		BranchItem mBranch;
		protected ActionItem mAction;
		protected boolean mShouldIncreasePoints = true;
		protected boolean mIsCorrectAnswer = false;
		protected boolean mIsInAggressiveBranch;
		protected String mAnswer = "";
		protected boolean mUpdateLanguage = false;
		private View mSender;
		private boolean mAdWasShown = false;
		/**
		 * Defaults to true so that the wait loop ends at once when no login is needed.
		 */
		private boolean mFacebookLoginCompleted = true;
		private boolean mFacebookLoginFailed = false;

		/**
		 * Held weakly so the task does not keep the listener alive. Each use checks get() for
		 * null.
		 */
		protected WeakReference<FetchedDataListener> mListener;

		public CompleteActionTask(BranchItem branch, ActionItem action, FetchedDataListener listener, View sender) {
			mBranch = branch;
			mAction = action;
			mSender = sender;

			mListener = new WeakReference<>(listener);

			mIsInAggressiveBranch = mBranch.isAgressiveLoading();

			AppData.getLocalSettings().setActivatedBranch(branch);
			AppData.getLocalSettings().setActivatedActionId(action.getActionId());
		}

		protected void startCompleteActionAnimation() {
			if (mListener.get() != null) {
				mListener.get().startCompleteActionAnimation(mSender);
			}
		}

		protected void beforeComplete() {
			if (mListener.get() != null) {
				// The result is sent to the server as the ad-shown flag in
				// completeActionAndUpdate.
				mAdWasShown = mListener.get().waitForAdsToFinish();
			}
		}



		private boolean doFacebookLogin() {
			boolean doingFacebookLogin = false;

			// Both flags are reset so a run starts as "no login pending, no failure".
			mFacebookLoginCompleted = true;
			mFacebookLoginFailed = false;

			if(mAction.getActionConfig().getDo_fb_connect()) {
				mFacebookLoginCompleted = false;
				doingFacebookLogin = true;
				// This task is passed as the observer, so onLoginComplete later releases the
				// polling loop in doInBackground.
				ActivityMain.getInstance().loginWithFacebook(this,null);
			}
			return doingFacebookLogin;
		}

		@Override
		public void onSendingToken() {

		}

		@Override
		public void onLoginComplete(int status) {
			// Status -2 counts as a failure and is passed on unchanged as error code -2 through
			// cancelCompleteAction.
			mFacebookLoginFailed = status == -2;
			mFacebookLoginCompleted = true;
		}

		@Override
		protected Void doInBackground(Void... unused) {

			doFacebookLogin();

			// Wait until the Facebook login callback reports completion
			while (!mFacebookLoginCompleted) {
				try {
					// Polls every 100 ms. An interrupt is only logged, and polling goes on until
					// the callback arrives.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (!mFacebookLoginFailed) {
				completeAction();
			} else {
				cancelCompleteAction(-2);
			}
			return null;
		}

		private void completeAction() {
			boolean shouldUpdateFromResponse = true;
			beforeComplete();

			// In an aggressive branch, local points and the branch's finishing step happen before
			// any network call.
			if (mIsInAggressiveBranch) {
				updatePointsIfNecessary();
				FragmentMain.finishAggressiveAction(mBranch, mAction.getActionId());
			}

			boolean shouldListBranches = shouldListBranches();
			boolean shouldGoToMainMenu = AppData.getApplicationSettings().getConfig().getForceMainMenuRefresh() || FragmentMain.getNextBranchId(mBranch, mAction) != null;

			// Branch listing stays on only when a main-menu refresh is forced or a next branch
			// exists. For example, a language update with neither gives false here, and the main
			// menu is flagged to list branches itself.
			if (shouldListBranches) {
				shouldListBranches = shouldGoToMainMenu;
				AppData.getLocalSettings().shouldListBranchesOnMainMenu = !shouldListBranches;
			}

			// Fast path: the listener gets success (0) before the request, and the completion is
			// sent queued without applying the response. Its result is ignored.
			if (mIsInAggressiveBranch && AppData.getLocalSettings().getActivatedActionId() != null && mUpdateLanguage == false &&
					!shouldListBranches) {
				AppData.getLocalSettings().shouldListBranchesOnMainMenu = true;
				showNextView();
				completeActionAndUpdate(false, true);

			} else {
				startCompleteActionAnimation();

				// When branches are reloaded by refreshBranches afterwards, applying this response
				// first would be redundant.
				if (shouldListBranches) {
					shouldUpdateFromResponse = false;
				}

				boolean success = completeActionAndUpdate(shouldUpdateFromResponse, false);

				// A null response from the server is reported as -1.
				if (!success) {
					cancelCompleteAction(-1);
				} else {
					activateBranchIfNecessary();
					updateLanguageIfNecessary();
					if (shouldListBranches) {
						ServerData.refreshBranches();
					}
					showNextView();
				}
			}
		}

		private void updateLanguageIfNecessary() {
			if (mUpdateLanguage) {
				RestClient client = new RestClient();
				String jsonResponse = client.fetchUserVariable("user_language");
				ServerData.updateLanguageFromResponse(jsonResponse);
			}
		}

		/**
		 * Any one of a language change, forced listing, a next branch, or an aggressive branch
		 * heading to the main menu triggers listing.
		 */
		private boolean shouldListBranches() {
			return mUpdateLanguage || mAction.getActionConfig().getForceListbranches() ||
					FragmentMain.getNextBranchId(mBranch, mAction) != null ||
					(mIsInAggressiveBranch && FragmentMain.willShowMainMenu(mBranch, mAction));
		}

		/**
		 * Adds the action's three point values to the local totals. Subclasses can switch this off
		 * through mShouldIncreasePoints.
		 */
		protected void updatePointsIfNecessary() {
			if (mShouldIncreasePoints) {
				AppData.getLocalSettings().setPrimaryPoints(AppData.getLocalSettings().getPrimaryPoints() + mAction.getPrimaryPoints());
				AppData.getLocalSettings().setSecondaryPoints(AppData.getLocalSettings().getSecondaryPoints() + mAction.getSecondaryPoints());
				AppData.getLocalSettings().setTertiaryPoints(AppData.getLocalSettings().getTertiaryPoints() + mAction.getTertiaryPoints());
			}
		}


		/**
		 * Returns false only when the response is null. With shouldUpdateFromResponse set,
		 * branches and points are refreshed from the JSON.
		 */
		private boolean completeActionAndUpdate(boolean shouldUpdateFromResponse, boolean shouldQueue) {
			RestClient client = new RestClient();
			String jsonResponse = client.completeAction(mAction.getToken(), mAction.getPlayActionId(), mAnswer, shouldUpdateFromResponse, mAdWasShown, shouldQueue);
			if (jsonResponse == null) {
				return false;
			} else if (shouldUpdateFromResponse){
				ServerData.updateBranchesFromResponse(jsonResponse);
				ServerData.updatePointsFromResponse(jsonResponse);
			}
			return true;
		}

		/**
		 * A next branch known locally is activated by an ActivateBranchTask on the thread pool
		 * without waiting for it. An unknown one is activated by a direct call on this thread.
		 */
		private boolean activateBranchIfNecessary() {
			boolean wasActivated = false;
			final String nextBranchId = FragmentMain.getNextBranchId(mBranch, mAction);
			if (nextBranchId != null) {
				if (AppData.getBranchWithId(nextBranchId) != null) {
					FragmentMainPage.ActivateBranchTask activateBranchTask = new FragmentMainPage.ActivateBranchTask(nextBranchId);
					activateBranchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					RestClient client = new RestClient();
					client.activateBranch(nextBranchId);
				}
				wasActivated = true;
			}
			return wasActivated;
		}

		/**
		 * Codes seen here are -1 for a failed request and -2 for a failed login. showNextView uses
		 * 0 for success.
		 */
		private void cancelCompleteAction(int error) {
			final FetchedDataListener l = mListener.get();
			if (l != null) {		
				l.dataFetched(error);
			}
		}

		private void showNextView() {
			final FetchedDataListener l = mListener.get();
			if (l != null) {
				l.dataFetched(0);
			}
		}
	}

	public static class SendTextDataAndCompleteActionTask extends CompleteActionTask {
		public SendTextDataAndCompleteActionTask(BranchItem branch, ActionItem action,
				FetchedDataListener listener, String data) {
			// Passing no sender means there is no view for the completion animation.
			this(branch, action, listener, data, false);
		}

		public SendTextDataAndCompleteActionTask(BranchItem branch, ActionItem action,
				FetchedDataListener listener, String data, boolean updateLanguage) {
			super(branch, action, listener, null);

			mAnswer = data;
			mUpdateLanguage = updateLanguage;
		}
	}

	public static class SendDataAndCompleteActionTask extends CompleteActionTask {
		private Uri mFileUri;

		public SendDataAndCompleteActionTask(final BranchItem branch, final ActionItem action,
				final FetchedDataListener listener, Uri fileUri) {
			super(branch, action, listener, null);
			mFileUri = fileUri;
			
		}

		@Override
		protected void beforeComplete() {
			// beforeComplete runs on the task's background thread, so the file is uploaded here and
			// completion reaches the server after the file variable is stored.
			RestClient client = new RestClient();
			// The target variable name comes from the action config's variable1. The upload runs
			// before the ad wait in super.beforeComplete.
			String name = mAction.getActionConfig().getVariable1();
			client.updateVariableWithData(name, mFileUri);
			super.beforeComplete();
		}
		
	}


	public static class SendFilesAndDataAndCompleteActionTask extends CompleteActionTask {

		/**
		 * These flags carry only the tab id and play action id for the variable update.
		 */
		RefreshActionFlags mFlags = new RefreshActionFlags();

		private LinkedHashMap<String, String> mVariables;
		FileUploadManager mUploadManager;

		public SendFilesAndDataAndCompleteActionTask(final BranchItem branch, final ActionItem action, final String tabId,
				final FetchedDataListener listener, LinkedHashMap<String, String> variables, FileUploadManager uploadManager,
				View sender) {
			super(branch, action, listener, sender);
			mVariables = variables;
			mFlags.tabId = tabId;

			if(action!=null) {
				mFlags.playActionId = action.getPlayActionId();
			}
			mUploadManager = uploadManager;
		}

		@Override
		protected void beforeComplete() {
			// On the normal path, completeAction calls startCompleteActionAnimation a second time
			// after this.
			startCompleteActionAnimation();

			// A null or empty map skips the variable request entirely.
			if (mVariables != null && mVariables.size() > 0) {
				RestClient client = new RestClient();
				client.updateVariables(mVariables, mFlags);
			}

			if (mUploadManager != null) {
				mUploadManager.waitForFilesToUpload();
			}
			super.beforeComplete();
		}
	}

	public static class CompleteNumbersActionTask extends CompleteActionTask {
		public CompleteNumbersActionTask(BranchItem branch, ActionItem action, FetchedDataListener listener,
				boolean isCorrectAnswer) {
			super(branch, action, listener, null);

			mIsCorrectAnswer = isCorrectAnswer;
			// The server receives "1" for a correct answer and "0" for a wrong one.
			mAnswer = isCorrectAnswer ? "1" : "0";
		}

		@Override
		protected void updatePointsIfNecessary() {
			// A wrong answer adds no points. In a count-backwards branch it subtracts max(1,
			// negative points), so 0 negative points subtracts 1 and 5 subtracts 5. This override
			// runs only on the aggressive path, which is where completeAction calls
			// updatePointsIfNecessary.
			if (mIsCorrectAnswer == false) {
				mShouldIncreasePoints = false;
				BranchItem branch = AppData.getBranchByActionId(mAction.getActionId());
				if (branch != null && branch.isCountBackwardsEnabled()) {
					int backwardIncrement = Math.max(1, mAction.getNegativePoints());
					branch.decreaseBackwardPointsIfPossible(backwardIncrement);
				}
			} else {
				mShouldIncreasePoints = true;
				super.updatePointsIfNecessary();
			}
		}
	}
}
