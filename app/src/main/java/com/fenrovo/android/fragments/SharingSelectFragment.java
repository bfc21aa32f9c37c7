/*
 * Presents three choices, studies, pros and friends, and hands each tap to the hosting
 * SharingActivity, which performs the matching fragment transaction. onCreateView inflates the
 * layout and then initValues attaches the three click listeners.
 */
package com.fenrovo.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.SharingActivity;

public class SharingSelectFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Removes views left in the container by a fragment shown there earlier, before this
        // layout is inflated.
        if (container != null) {
            container.removeAllViews();
        }

        View v = inflater.inflate(R.layout.fragment_sharing_select, container, false);
        initValues(v);

        return v;
    }

    private void initValues (View v) {
        LinearLayout studySelect = (LinearLayout) v.findViewById(R.id.sharing_select_study_layout);
        LinearLayout proSelect = (LinearLayout) v.findViewById(R.id.sharing_select_pro_layout);
        LinearLayout friendSelect = (LinearLayout) v.findViewById(R.id.sharing_select_friend_layout);

        // Each listener casts the host to SharingActivity, so these taps work only inside that
        // activity; the pro row calls proSelectTransaction while the other two call fragment
        // transactions.
        studySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SharingActivity) getHomeActivity()).studyFragmentTransaction();
            }
        });

        proSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SharingActivity) getHomeActivity()).proSelectTransaction();
            }
        });

        friendSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SharingActivity) getHomeActivity()).friendFragmentTransaction();
            }
        });

    }
}
