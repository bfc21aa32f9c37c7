/*
 * Hosts a single child fragment in its container frame and chooses that first child from its
 * arguments. onActivityCreated calls initView at most once. initView reads FromWhere and shows
 * either the exercise form or the activity search, or the search when there are no arguments.
 * Activity results go first to whichever child is in the container, then to the base class.
 */
package com.fenrovo.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.utils.Logger;

public class ActivitiesContainerFragment extends BaseContainerFragment {
    /**
     * Set once the first child has been placed, so later onActivityCreated calls skip initView.
     */
    private boolean mIsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Logger.d("ActivitiesContainerFragment onActivityCreated");
        // The first child is built only once per fragment instance, even if onActivityCreated runs
        // again, and not when a restored child is already in the container.
        if (!mIsViewInited && getChildFragmentManager().findFragmentById(R.id.container_framelayout) == null) {
            mIsViewInited = true;
            initView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cast expects the child in the container to be a BaseFragment; when the container is
        // empty, only the base class gets the result.
        BaseFragment fm = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.container_framelayout);

        if(fm != null)
        {
            fm.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        Bundle b = getArguments();

        if(b != null)
        {
            // A missing FromWhere key reads as 0, and a value that matches neither constant below
            // adds no child at all.
            int fromWhere = b.getInt("FromWhere");

            if(fromWhere == Crondroid.EDIT_EXERCISE)
            {
                AddExerciseFragment f = new AddExerciseFragment();
                // The same Bundle is passed on, so whatever day, order, exercise or activity the
                // caller supplied reaches the child.
                f.setArguments(b);
                replaceFragment(f, false);
            }
            else if(fromWhere == Crondroid.ADD_EXERCISE){
                ActivitySearchFragment f = new ActivitySearchFragment();
                f.setArguments(b);
                replaceFragment(f, false);
            }
        }
        else
            replaceFragment(new ActivitySearchFragment(), false);
    }

}
