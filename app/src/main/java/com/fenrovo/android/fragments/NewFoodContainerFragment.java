/*
 * Hosts AddFoodFragment in a child container and passes activity results on to whatever child
 * fragment sits there. The child is added once per instance, after the host activity is created,
 * and can be found again later by its "ADDFOOD" tag.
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

public class NewFoodContainerFragment extends BaseContainerFragment {

    private boolean mIsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters on the layout's root are not
        // resolved against any container.
        View view = inflater.inflate(R.layout.fragment_container, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("NewFoodContainerFragment onActivityCreated");

        // The flag is kept on the instance, so AddFoodFragment is added only once even if
        // onActivityCreated runs again for the same instance, and not over a restored one.
        if (!mIsViewInited && getChildFragmentManager().findFragmentById(R.id.container_framelayout) == null) {
            mIsViewInited = true;
            initView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The child gets the result first, then this fragment's super handling runs. The cast
        // requires the child to be a BaseFragment.
        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.container_framelayout);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        replaceFragment(new AddFoodFragment(), false, "ADDFOOD");
    }

    public AddFoodFragment getAddFoodFragment() {
        // Returns null until a fragment with this tag has been added.
        return (AddFoodFragment) getChildFragmentManager().findFragmentByTag("ADDFOOD");
    }
}
