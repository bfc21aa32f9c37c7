/*
 * Hosts child fragments inside this fragment's container_framelayout view. It swaps them through
 * the child fragment manager and pops that manager's back stack when the activity is valid.
 */
package com.fenrovo.android.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenrovo.android.R;
import com.fenrovo.android.utils.Logger;
import com.fenrovo.android.utils.Utils;

public class BaseContainerFragment extends Fragment {

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack, null);
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {

        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        if (addToBackStack) {
            tr.addToBackStack(null);
        }
        if (tag != null) {
            tr.replace(R.id.container_framelayout, fragment, tag);
        } else {
            tr.replace(R.id.container_framelayout, fragment);
        }
        tr.commitAllowingStateLoss();
        // Runs the queued replace at once, so the new child is attached when the method returns.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getChildFragmentManager().executePendingTransactions();


    }

    public boolean popFragment() {
        Logger.d("Pop fragment:" + getChildFragmentManager().getBackStackEntryCount());
        // Returns false when the activity is not valid or the child back stack is empty, telling
        // the caller that nothing was popped.
        if (Utils.isValidActivity(getActivity()) && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        } else {
            return false;
        }
    }
}
