/*
 * Renders one action's layout items into a vertical list inside a scroll view, building a view
 * tree recursively from item types and each item's final style, and tagging every view with its
 * item. Taps record a point for placing divs; clicks run the item's menu items in order, which
 * show or hide divs, complete the action or start refreshes. The fragment listens to those tasks:
 * a finished completion moves to the branch's next action or the main menu through ActivityMain,
 * and a refresh either re-renders this action or opens the one returned.
 */
package com.eldarix.ae.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldarix.ae.ActivityMain;
import com.eldarix.ae.R;
import com.eldarix.ae.Views.AEDivContainer;
import com.eldarix.ae.Views.ArticleViewBackgroundDrawable;
import com.eldarix.ae.Views.Gallery.GalleryAdapter;
import com.eldarix.ae.Views.LayoutViewGroup;
import com.eldarix.ae.helpers.CompleteActionHelper;
import com.eldarix.ae.helpers.ErrorsHandler;
import com.eldarix.ae.helpers.GlobalHelper;
import com.eldarix.ae.models.ActionItem;
import com.eldarix.ae.models.ActionResponse;
import com.eldarix.ae.models.AppData;
import com.eldarix.ae.models.ArticleViewItem;
import com.eldarix.ae.models.BranchItem;
import com.eldarix.ae.models.FetchedDataListener;
import com.eldarix.ae.models.MainMenuItem;
import com.eldarix.ae.models.RefreshActionFlags;
import com.eldarix.ae.models.RefreshActionListener;
import com.eldarix.ae.models.StyleItem;

import java.util.ArrayList;

/**
 * Shows one action, rendered from its layout items, and runs the menu items of a tapped view.
 */
public class FragmentArticleView extends FragmentMain implements FetchedDataListener, RefreshActionListener {

    /**
     * Null until onCreateView runs; refreshActionCompleted checks it before re-rendering.
     */
    private LinearLayout mContent;

    /**
     * isTemplate marks a template render (e.g. a gallery cell), whose view is not kept as the
     * item's view.
     */
    public static class CreateItemFlags {
        final boolean isTopLevel;
        /**
         * Set for the children of a row; such a child with no set width then gets width 0 and
         * weight 1.
         */
        final boolean isInRow;
        final boolean isTemplate;

        public CreateItemFlags(boolean isTopLevel, boolean isInRow, boolean isTemplate) {
            this.isTopLevel = isTopLevel;
            this.isInRow = isInRow;
            this.isTemplate = isTemplate;
        }
    }

    /**
     * Branch and action go straight into the fields FragmentMain declares, which render and the
     * task callbacks read.
     */
    public static FragmentArticleView newInstance(BranchItem branch, ActionItem action) {
        FragmentArticleView fragment = new FragmentArticleView();
        fragment.branch = branch;
        fragment.action = action;
        return fragment;
    }

    public BranchItem getBranch() {
        return branch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        mContent = new LinearLayout(getActivity());
        mContent.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mContent);
        render();
        return scroll;
    }

    private void render() {
        // Cleared first so a re-render after a refresh replaces the views instead of adding a
        // second copy.
        mContent.removeAllViews();
        ArrayList<ArticleViewItem> items = action.getActionConfig().getLayoutConfig().items;
        // No items leaves the list empty.
        if (items != null) {
            for (ArticleViewItem item : items) mContent.addView(createViewForArticleItem(item, true));
        }
    }

    public View createViewForArticleItem(ArticleViewItem item, boolean isTopLevel) {
        return createViewForArticleItem(item, new CreateItemFlags(isTopLevel, false, false));
    }

    /**
     * Row and column become linear layouts, a div a LayoutViewGroup, a gallery a horizontal
     * RecyclerView, text, button and image their widgets, and any other type an empty View;
     * containers recurse into their children.
     */
    public View createViewForArticleItem(final ArticleViewItem item, CreateItemFlags flags) {
        Context context = getActivity();
        View view;
        switch (item.getType()) {
            case row:
            case column:
                LinearLayout layout = new LinearLayout(context);
                boolean isRow = item.getType() == ArticleViewItem.Type.row;
                layout.setOrientation(isRow ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                if (item.getChildren() != null) {
                    for (ArticleViewItem child : item.getChildren()) {
                        // Children inherit isTemplate, so nothing inside a template render is
                        // recorded as an item's view.
                        layout.addView(createViewForArticleItem(child, new CreateItemFlags(false, isRow, flags.isTemplate)));
                    }
                }
                view = layout;
                break;
            case div:
                LayoutViewGroup group = new LayoutViewGroup(context);
                if (item.getChildren() != null) {
                    for (ArticleViewItem child : item.getChildren()) {
                        // The params given here replace the LinearLayout params the recursive call
                        // set, so inside a div a child's placement comes from child.layout.
                        group.addView(createViewForArticleItem(child, new CreateItemFlags(false, false, flags.isTemplate)),
                                new LayoutViewGroup.LayoutParams(child.layout));
                    }
                }
                view = group;
                break;
            case gallery:
                RecyclerView gallery = new RecyclerView(context);
                gallery.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                gallery.setAdapter(new GalleryAdapter(item.data, item.placeholder, this));
                view = gallery;
                break;
            case msg_plain:
                TextView text = new TextView(context);
                text.setText(item.getContent());
                view = text;
                break;
            case button:
                Button button = new Button(context);
                button.setText(item.getContent());
                view = button;
                break;
            case image:
                ImageView image = new ImageView(context);
                GlobalHelper.getImageFromPathForView(item.getContent(), image);
                view = image;
                break;
            default:
                view = new View(context);
        }

        StyleItem style = item.getFinalStyle();
        // A set width wins; otherwise a row child takes 0 and a column or top-level view fills its
        // parent. For a row of three children with no width, each gets 0 and weight 1, so they
        // share the row in thirds; a child with width 120 keeps 120 px and weight 0.
        int width = style.getWidthInPixels() > 0 ? style.getWidthInPixels() : flags.isInRow ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = style.getHeightInPixels() > 0 ? style.getHeightInPixels() : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Weight is 1 only for width 0; MATCH_PARENT is -1, so a filling view never gets weight.
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height, width == 0 ? 1 : 0));
        // The drawable takes precedence over a plain colour; with neither, the view keeps its
        // default background.
        if (ArticleViewBackgroundDrawable.shouldUseArticleViewBackgroundDrawable(style)) {
            view.setBackground(new ArticleViewBackgroundDrawable(style, false));
        } else if (style.getBackgroundColor() != null) {
            view.setBackgroundColor(style.getBackgroundColor());
        }

        // The tag lets MultiAutoCompleteAdapter.findTaggedViews, and anything else reading
        // tag_view_item, map a view back to its item.
        view.setTag(R.id.tag_view_item, item);
        if (!flags.isTemplate) {
            item.setViewInUi(view);
        }
        // The tap point, in drawer_layout's coordinates, places divs shown from this view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, the raw screen point minus drawer_layout's screen origin is stored
                // under tag_last_tap: a tap at (300, 900) with the drawer at (0, 75) stores (300,
                // 825).
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int[] origin = new int[2];
                    getActivity().findViewById(R.id.drawer_layout).getLocationOnScreen(origin);
                    v.setTag(R.id.tag_last_tap, new Point((int) event.getRawX() - origin[0], (int) event.getRawY() - origin[1]));
                }
                // Not consuming the event leaves it to the view, so clicks still fire.
                return false;
            }
        });
        if (item.getOnclick() != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runMenuItems(item.getOnclick(), v);
                }
            });
        }
        return view;
    }

    private void runMenuItems(ArrayList<MainMenuItem> menuItems, View sender) {
        // Menu items run in list order. A sync-open item is refreshed whatever its action; the
        // others match on the action string, and an unknown one does nothing. execute returns at
        // once, so the loop starts each task without waiting for the one before.
        for (MainMenuItem menuItem : menuItems) {
            if (menuItem.getIsSyncOpen()) {
                new CompleteActionHelper.RefreshActionTask(sender, RefreshActionFlags.createParamsForSyncOpenRefresh(menuItem, this), this, null).execute();
            } else if ("show-div".equals(menuItem.getAction())) {
                AEDivContainer.showDiv(menuItem, sender, this);
            } else if ("hide-div".equals(menuItem.getAction())) {
                AEDivContainer.hideDiv(menuItem);
            } else if ("complete-action".equals(menuItem.getAction())) {
                // Completes this fragment's own branch and action, with the tapped view as sender.
                new CompleteActionHelper.CompleteActionTask(branch, action, this, sender).execute();
            } else if ("refresh-action".equals(menuItem.getAction())) {
                new CompleteActionHelper.RefreshActionTask(sender, menuItem.createRefreshParamsForDynamicContent(this), this, null).execute();
            }
        }
    }

    /**
     * Called by the completion when it is done (0) or failed; it can come on any thread. Done, the
     * branch's next action is shown, or the main menu when the completion leaves the branch.
     */
    @Override
    public void dataFetched(final int errorCode) {
        // With no live activity the result is dropped; otherwise the work moves to the UI thread,
        // where fragments are changed.
        final ActivityMain activity = ActivityMain.getInstance();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failure shows an error and leaves the current screen as it is.
                if (errorCode != 0) {
                    ErrorsHandler.showError("Error", "The action could not be completed (" + errorCode + ")", false);
                    return;
                }
                // The branch is looked up again by id so the copy AppData now holds is used; the
                // held one is the fallback.
                BranchItem current = AppData.getBranchWithId(branch.getId());
                if (current == null) current = branch;
                // With loaded actions [A, B, C], completing B opens C and completing C shows the
                // menu; if B was already dropped, leaving [A, C], getNextAction finds no B and
                // opens A.
                if (willShowMainMenu(current, action)) {
                    activity.showMainMenu();
                } else {
                    activity.openAction(current, getNextAction(current, action));
                }
            }
        });
    }

    /**
     * A refreshed copy of this action is shown here; another action (a sync open) is opened.
     */
    @Override
    public void refreshActionCompleted(ActionResponse response, RefreshActionFlags flags) {
        // A response without an action changes nothing.
        if (response == null || response.action == null) return;
        if (response.action.getActionId().equals(action.getActionId())) {
            action = response.action;
            // The new action is kept even before the view exists, so a later onCreateView renders
            // it.
            if (mContent != null) render();
        } else {
            // Another action id opens that action, in the branch AppData finds for it, in place of
            // this fragment.
            ActivityMain.getInstance().openAction(AppData.getBranchByActionId(response.action.getActionId()), response.action);
        }
    }

    /**
     * The animation and refresh hooks here do nothing, and completion never waits for ads.
     */
    @Override
    public void startCompleteActionAnimation(View v) {
    }

    @Override
    public boolean waitForAdsToFinish() {
        return false;
    }

    @Override
    public void stopCompleteActionAnimation() {
    }

    @Override
    public void refreshActionStarted(RefreshActionFlags flags) {
    }

    @Override
    public void startRefreshActionAnimation(RefreshActionFlags flags) {
    }

    @Override
    public void afterRefreshAction() {
    }
}
