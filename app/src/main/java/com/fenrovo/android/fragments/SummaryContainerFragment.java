/*
 * Hosts the summary screen as a child fragment inside a container layout and passes its own
 * arguments on to it. onActivityCreated creates the child only once, then lets the child found in
 * the container frame receive activity results before the container does.
 */
package com.fenrovo.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovo.android.R;
import com.fenrovo.android.utils.Logger;

public class SummaryContainerFragment extends BaseContainerFragment {

    public SummaryFragment summaryFragment;
    private boolean mIsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not given layout params from the container it
        // is later placed in.
        return inflater.inflate(R.layout.fragment_container, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.d("SummaryContainerFragment onActivityCreated");

        // The flag keeps a repeated onActivityCreated on the same instance from replacing the
        // child that is already shown, and the check keeps a child restored with the container.
        if (!mIsViewInited && getChildFragmentManager().findFragmentById(R.id.container_framelayout) == null) {
            mIsViewInited = true;
            initView(this.getArguments());
        }
    }

    /**
     * Returns whatever child is currently in the container frame, or null before initView has
     * added one; the cast expects every child there to be a BaseFragment.
     */
    public BaseFragment getCurrentChildFragment() {
        return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The child gets the result first, and the container's own handling runs afterwards
        // through super.
        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.container_framelayout);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView(Bundle bundle) {
        summaryFragment = new SummaryFragment();
        // The container's arguments are handed to the child as they are, so fields such as the
        // summary type must be set on the container when it is created.
        summaryFragment.setArguments(bundle);
        replaceFragment(summaryFragment, false);
    }
}
