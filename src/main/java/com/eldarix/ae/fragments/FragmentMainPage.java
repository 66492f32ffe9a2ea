/*
 * Builds the main menu as a vertical list of buttons, one for each branch in the local settings
 * that is visible in the menu, sorted by each branch's order. A tap starts activating the branch
 * in the background and, without waiting for that, opens the branch's first loaded action through
 * ActivityMain.
 */
package com.eldarix.ae.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eldarix.ae.ActivityMain;
import com.eldarix.ae.models.AppData;
import com.eldarix.ae.models.BranchItem;
import com.eldarix.ae.models.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The main menu: a button for each branch visible in it, in the branches' order. A tap activates
 * the branch and opens its first action.
 */
public class FragmentMainPage extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);

        ArrayList<BranchItem> branches = new ArrayList<>();
        // No branches leaves an empty list.
        if (AppData.getLocalSettings().getBranches() != null) {
            for (BranchItem branch : AppData.getLocalSettings().getBranches()) {
                if (branch.isVisibleInMainMenu()) branches.add(branch);
            }
        }
        // Ascending order; Collections.sort is stable, so branches with equal order keep their
        // settings order.
        Collections.sort(branches, new Comparator<BranchItem>() {
            @Override
            public int compare(BranchItem a, BranchItem b) {
                return Integer.compare(a.getOrder(), b.getOrder());
            }
        });

        for (final BranchItem branch : branches) {
            Button button = new Button(getActivity());
            button.setText(branch.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ActivateBranchTask(branch.getId()).execute();
                    // A branch with no loaded actions is only activated, and the menu stays shown.
                    if (branch.getLoadedActions() != null && !branch.getLoadedActions().isEmpty()) {
                        ActivityMain.getInstance().openAction(branch, branch.getLoadedActions().get(0));
                    }
                }
            });
            list.addView(button);
        }
        return list;
    }

    /**
     * Activates the branch on the server and locally.
     */
    public static class ActivateBranchTask extends AsyncTask<Void, Void, Void> {
        private final String mBranchId;

        public ActivateBranchTask(String branchId) {
            mBranchId = branchId;
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Runs off the main thread: the server call comes first, then the local activated
            // branch is set to the copy AppData finds by id.
            new RestClient().activateBranch(mBranchId);
            AppData.getLocalSettings().setActivatedBranch(AppData.getBranchWithId(mBranchId));
            return null;
        }
    }
}
