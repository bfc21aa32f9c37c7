/*
 * Inflates a fixed layout and fills its name text and brand image from the static getters of
 * FenrovoQuery.
 */
package com.fenrovo.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.utils.FenrovoQuery;

/**
 * Shows the pro name and logo that FenrovoQuery provides.
 */
public class ProHiddenFragment extends BaseFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views already in the container are removed before the new view is inflated without
        // attaching to it.
        if (container != null) {
            container.removeAllViews();
        }
        View v = inflater.inflate(R.layout.fragment_pro_hidden, container, false);
        initViews(v);

        return v;
    }

    private void initViews(View holder)
    {
        // Each getter is called twice, once for the check and once for the value; when it returns
        // null, the text or image from the layout stays.
        if (FenrovoQuery.getProName() != null) {
            ((TextView)holder.findViewById(R.id.proName)).setText(FenrovoQuery.getProName());
        }
        if (FenrovoQuery.getProLogo() != null) {
            ((ImageView)holder.findViewById(R.id.proBrand)).setImageBitmap(FenrovoQuery.getProLogo());
        }
    }
}
