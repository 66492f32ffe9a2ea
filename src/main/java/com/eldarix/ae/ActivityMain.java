/*
 * Hosts the main screen: it records itself as the reachable instance, shows the main menu on
 * creation and swaps fragments into viewPagerContainer. On each resume it takes the link and push
 * parameters that CustomApplication holds, clears them and opens the action they name, also
 * completing it for a "complete" link. Fragments reach it through getInstance to open actions or
 * go back to the menu. It also hides the keyboard and runs the sign-in SDK for an observer.
 */
package com.eldarix.ae;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

import com.eldarix.ae.fragments.FragmentArticleView;
import com.eldarix.ae.fragments.FragmentMainPage;
import com.eldarix.ae.helpers.CompleteActionHelper;
import com.eldarix.ae.helpers.Logger;
import com.eldarix.ae.helpers.SocialNetworkSessionObserver;
import com.eldarix.ae.models.ActionItem;
import com.eldarix.ae.models.AppData;
import com.eldarix.ae.models.BranchItem;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

/**
 * The main screen: the main menu, or an opened action, in viewPagerContainer. Divs are added over
 * it to drawer_layout.
 */
public class ActivityMain extends ActivityWithKeyboardResize {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null before the first creation and after
     * the activity goes; callers must allow for that.
     */
    private static ActivityMain instance;

    public static ActivityMain getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AppData.setCurrentActivity(this);
        setContentView(R.layout.activity_main);
        startMonitoringForKeypadChange();
        showMainMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The kept link and push parameters are taken once, then cleared.
        Uri link = CustomApplication.deepLinkUrl;
        Bundle push = CustomApplication.pushParameters;
        CustomApplication.deepLinkUrl = null;
        CustomApplication.pushParameters = null;
        if (link != null) {
            openLinkedAction(link.getQueryParameter("action_id"), "complete".equals(link.getHost()));
        }
        if (push != null) {
            openLinkedAction(push.getString("action_id"), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here, so a newer activity created before this one is
        // destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
    }

    private void openLinkedAction(String actionId, boolean complete) {
        BranchItem branch = AppData.getBranchByActionId(actionId);
        if (branch == null) {
            Logger.e("aetrace.ActivityMain", "no action with id " + actionId);
            return;
        }
        ActionItem action = AppData.findActionWithId(branch, actionId);
        // show commits synchronously, so the fragment is already attached when it is handed to the
        // completion task as its listener.
        FragmentArticleView fragment = openAction(branch, action);
        if (complete) {
            new CompleteActionHelper.CompleteActionTask(branch, action, fragment, null).execute();
        }
    }

    public void showMainMenu() {
        show(new FragmentMainPage());
    }

    public FragmentArticleView openAction(BranchItem branch, ActionItem action) {
        FragmentArticleView fragment = FragmentArticleView.newInstance(branch, action);
        show(fragment);
        return fragment;
    }

    private void show(Fragment fragment) {
        // Commits at once, so the fragment is in place when openAction returns, and is allowed
        // even after the state is saved, at the price of that change being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.viewPagerContainer, fragment).commitNowAllowingStateLoss();
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Signs in through the sign-in SDK with the config's app id. The observer hears
     * onSendingToken and then onLoginComplete(0), or onLoginComplete(-2) when sign-in fails.
     */
    public void loginWithFacebook(final SocialNetworkSessionObserver observer, ArrayList<String> readPermissions) {
        String appId = AppData.getApplicationSettings().getConfig().getFbAppId();
        LoginManager.getInstance().logIn(this, appId, readPermissions, new LoginManager.Callback() {
            @Override
            public void onSuccess(String accessToken) {
                // The access token is not passed to the observer.
                observer.onSendingToken();
                observer.onLoginComplete(0);
            }

            @Override
            public void onError(String message) {
                Logger.e("aetrace.ActivityMain", "Facebook login failed: " + message);
                observer.onLoginComplete(-2);
            }
        });
    }
}
