package com.fenrovo.android.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.fenrovo.android.utils.Utils;

/**
 * Screen fragment of the app. Subclasses narrow getHomeActivity() to the activity that hosts them;
 * fragments they open go onto this fragment's manager's back stack, which popFragment() unwinds.
 */
public class BaseFragment extends Fragment {

    protected AppCompatActivity getHomeActivity() {
        return (AppCompatActivity) getActivity();
    }

    /**
     * Returns false when there is no back-stack entry or no valid activity, leaving back handling
     * to the caller.
     */
    public boolean popFragment() {
        if (Utils.isValidActivity(getActivity()) && getFragmentManager() != null
                && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
            return true;
        }
        return false;
    }
}
