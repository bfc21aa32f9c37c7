/*
 * A promotion dialog for the gold subscription: two blurbs with the word GOLD colored, a link that
 * opens GoldActivity, and a close button. onCreateDialog removes the title and makes the window
 * transparent. onResume then sets a fixed size of 303 by 238 dp. Both buttons use
 * dismissAllowingStateLoss, which matches the commitAllowingStateLoss in show.
 */
package com.fenrovo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.GoldActivity;
import com.fenrovo.android.utils.Utils;

public class GoldGateDialog extends DialogFragment {

    public static GoldGateDialog newInstance() {
        return new GoldGateDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Committing with state loss allowed lets the gate be shown after the host has saved its
     * state, where a plain commit would throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is sized on every resume, after the dialog window exists. The dp values are
        // converted to pixels for the current screen.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = (int) Utils.convertDpToPixel(303f, getActivity());
        params.height = (int) Utils.convertDpToPixel(238f, getActivity());
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gold_gate, container, false);

        view.findViewById(R.id.linkText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gate closes before GoldActivity starts, so it is not left behind when the
                // user returns.
                dismissAllowingStateLoss();
                Intent intent = new Intent(getActivity(), GoldActivity.class);
                getActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.gateClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });


        // The color span's offsets come from the raw resource string but are applied to the text
        // rendered by Html.fromHtml. That only works if no markup comes before "GOLD". The span
        // starts one character before the word; with GOLD at index 10 it covers 9 to 14. The
        // string must contain "GOLD", or indexOf returns -1 and setSpan is given negative bounds.
        String firstBlurb = getResources().getString(R.string.gold_gate_blurb);
        SpannableString ss = new SpannableString(Html.fromHtml(firstBlurb));
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.ad_gold));
        ss.setSpan(fcs, firstBlurb.indexOf("GOLD") - 1, firstBlurb.indexOf("GOLD") + 4, 0);
        ((TextView)view.findViewById(R.id.goldGateBlurb)).setText(ss);
        String secondBlurb = getResources().getString(R.string.gold_gate_blurb_2);
        ss = new SpannableString(Html.fromHtml(secondBlurb));
        fcs = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.ad_gold));
        // The second blurb is colored by the same rule and has the same need for "GOLD" in the
        // string.
        ss.setSpan(fcs, secondBlurb.indexOf("GOLD") - 1, secondBlurb.indexOf("GOLD") + 4, 0);

        ((TextView)view.findViewById(R.id.goldGateBlurb2)).setText(ss);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
