/*
 * Switches the trends area between a charts tab and a nutrition report tab, each shown as a child
 * fragment in the content frame. The selected tab id is kept in a TrendsUI object that survives
 * recreation through the saved-instance bundle. Clicking a tab's radio button stores its id and
 * calls showTrendFragment, which replaces the child. When nutrient information is hidden the tab
 * bar is removed and the id is set to -1, which shows ProHiddenFragment instead of either tab.
 */
package com.fenrovo.android.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.fenrovo.android.R;
import com.fenrovo.android.model.uimodel.TrendsUI;
import com.fenrovo.android.utils.FenrovoQuery;

public class TrendsContainerFragment extends BaseFragment implements View.OnClickListener {

    private RadioGroup rgTrends = null;
    private TrendsUI trendsUI = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vg = inflater.inflate(R.layout.fragment_trends_container, container, false);

        rgTrends = (RadioGroup) vg.findViewById(R.id.rg_trends);
        vg.findViewById(R.id.rb_charts).setOnClickListener(this);
        vg.findViewById(R.id.rb_nutrition_report).setOnClickListener(this);

        // On recreation the saved TrendsUI brings back the last tab; a bundle without one falls
        // back to a fresh object with its default tab.
        if (savedInstanceState != null) {
            trendsUI = savedInstanceState.getParcelable("trendsUI");

            if (trendsUI == null) {
                trendsUI = new TrendsUI();
            }
        } else {
            trendsUI = new TrendsUI();
        }

        // The radio group is checked before the hidden test, so it still shows the stored tab even
        // when the id is then set to -1.
        rgTrends.check(trendsUI.selectedTabId);
        if (!FenrovoQuery.isNutrientInformationHidden()) {
            rgTrends.setVisibility(View.VISIBLE);
        } else {
            rgTrends.setVisibility(View.GONE);
            trendsUI.selectedTabId = -1;
        }
        showTrendFragment();

        return vg;
    }

    /**
     * Returns the live object, so any change a caller makes to it is also what gets saved in
     * onSaveInstanceState.
     */
    public TrendsUI getTrendsUI() {
        return trendsUI;
    }

    private void showTrendFragment() {
        BaseFragment fragment = null;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // The nutrition report reuses SummaryFragment with SUMMARY_TRENDS as its type, while the
        // charts tab uses TrendsFragment.
        switch (trendsUI.selectedTabId) {
            case R.id.rb_charts:
                fragment = new TrendsFragment();
                break;

            case R.id.rb_nutrition_report:
                fragment = new SummaryFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("summary_type", SummaryFragment.SUMMARY_TRENDS);
                fragment.setArguments(bundle);
                break;
        }

        // -1 means nutrient information is hidden
        if (trendsUI.selectedTabId == -1) {
            fragment = new ProHiddenFragment();
        }

        // Replacing creates a new child on every call, including a click on the tab that is
        // already shown.
        ft.replace(R.id.trends_content, fragment, null);
        ft.commitAllowingStateLoss();

        FragmentManager fm = getChildFragmentManager();
        // Runs the commit at once so the new child is in place before this method returns.
        fm.executePendingTransactions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //saving the data
        outState.putParcelable("trendsUI", trendsUI);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rb_charts:
                trendsUI.selectedTabId = R.id.rb_charts;
                break;

            case R.id.rb_nutrition_report:
                trendsUI.selectedTabId = R.id.rb_nutrition_report;
                break;
        }
        showTrendFragment();
    }
}
