/*
 * Hosts one child fragment in container_framelayout and chooses it once, on first creation, from
 * the FromWhere argument. Serving and recipe-ingredient edits get AddServingFragment with the
 * current diary, the my-foods case gets a food SummaryFragment, and no arguments at all gives
 * FoodSearchFragment. Activity results are passed to the child that is showing before the base
 * class handles them.
 */
package com.fenrovo.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.utils.Logger;

public class ServingsContainerFragment extends BaseContainerFragment {

    /**
     * Ensures initView runs at most once per instance, even if onActivityCreated is called again.
     */
    private boolean mIsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no container supplies layout params for the root.
        View view = inflater.inflate(R.layout.fragment_container, null);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.d("ServingsContainerFragment onActivityCreated");
        if (!mIsViewInited) {
            mIsViewInited = true;
            // Skipped on restore, because the child fragment manager brings back the previous
            // child itself.
            if (savedInstanceState == null) {
                initView();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the current child handle the result first. The cast assumes that every child is a
        // BaseFragment.
        BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.container_framelayout);
        if ( fragment != null )
            fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public BaseFragment getCurrentChildFragment()
    {
        return (BaseFragment)getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    private void initView() {
        Bundle args = getArguments();
        if ( args != null )
        {
            // "FromWhere" holds the request code of the screen that opened this container
            int from = args.getInt("FromWhere");
            // Both edit modes use AddServingFragment. Any FromWhere value not matched here leaves
            // the container empty.
            if (from == Crondroid.EDIT_SERVING || from == Crondroid.EDIT_RECIPE_INGREDIENT )
            {
                AddServingFragment addServingFragment = new AddServingFragment();
                args.putParcelable("diary", FenrovoApplication.getDiary());
                addServingFragment.setArguments(args);
                replaceFragment(addServingFragment,false);
            }
            else if ( from == Crondroid.MY_FOODS )
            {
                SummaryFragment summaryFragment = new SummaryFragment();

                // Adds summary_type to the caller's own bundle and passes that bundle on, so the
                // summary also receives the original arguments.
                args.putInt("summary_type", SummaryFragment.SUMMARY_FOOD);
                summaryFragment.setArguments(args);
                replaceFragment(summaryFragment,false);
            }
        }
        else
        {
            // Without arguments the container opens a plain food search.
            FoodSearchFragment foodSearchFragment = new FoodSearchFragment();
            replaceFragment(foodSearchFragment,false);
        }
    }
}
