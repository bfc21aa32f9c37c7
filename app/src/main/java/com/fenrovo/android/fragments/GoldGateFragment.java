/*
 * Shows a subscription gate screen. Its subscribe image opens GoldActivity from the host activity.
 */
package com.fenrovo.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.GoldActivity;

public class GoldGateFragment extends BaseFragment {
    public final static String goldGateTitleString = "This feature requires a Gold subscription";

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
        // Any views already in the container are removed before inflating, so this screen replaces
        // whatever was shown there.
        if (container != null) {
            container.removeAllViews();
        }

        // The layout is inflated without attaching it to the container; the fragment framework
        // adds the returned view.
        View view = inflater.inflate(R.layout.fragment_gold_gate, container, false);
        ((ImageView) view.findViewById(R.id.gate_subscribe)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getHomeActivity(), GoldActivity.class);
                getHomeActivity().startActivity(i);
            }
        });

        return view;
    }
}
