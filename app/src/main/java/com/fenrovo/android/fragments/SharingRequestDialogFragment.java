/*
 * Shows the first of a list of pending sharing requests and, on Accept or Reject, sends the
 * matching set_sharing_item call on a background thread. The list travels in the fragment
 * arguments: newInstance stores it, onCreateDialog reads it back and onCreateView displays entry
 * 0. onClick removes the answered request and, while any remain, shows a new instance built from
 * the rest before dismissing itself, so requests appear one dialog at a time.
 */
package com.fenrovo.android.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.model.SharingRequest;
import com.fenrovo.android.utils.FenrovoQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SharingRequestDialogFragment extends DialogFragment implements View.OnClickListener {

    private List<SharingRequest> requests;
    private SharingRequest currentRequest;

    public static SharingRequestDialogFragment newInstance(List<SharingRequest> requests) {
        SharingRequestDialogFragment f = new SharingRequestDialogFragment();

        Bundle args = new Bundle();
        // The cast means callers must pass an ArrayList, which the Bundle can store as
        // Serializable; any other List type throws ClassCastException here.
        args.putSerializable("requestList", (ArrayList<SharingRequest>) requests);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        requests = (ArrayList<SharingRequest>) getArguments().getSerializable("requestList");
        // requestFeature must be called before the dialog's content is set, which is why it
        // happens here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_sharing_request, container);
        // The list must be non-empty, since get(0) throws on an empty list; onClick only creates a
        // follow-up dialog while entries remain.
        currentRequest = requests.get(0);

        switch (currentRequest.getType()) {
            case PRO:
                ((TextView)v.findViewById(R.id.share_request_label)).setText(currentRequest.getName() + " would like to monitor your activity");
                // Without a logo the layout's own image stays in place; for a friend request the
                // image view is hidden entirely.
                if (currentRequest.getProLogo() != null) {
                    ((ImageView) v.findViewById(R.id.share_image)).setImageBitmap(currentRequest.getProLogo());
                    ((ImageView) v.findViewById(R.id.share_image)).setScaleType(ImageView.ScaleType.FIT_XY);
                    ((ImageView) v.findViewById(R.id.share_image)).setAdjustViewBounds(true);
                }
                break;
            case FRIEND:
                ((TextView)v.findViewById(R.id.share_request_label)).setText(currentRequest.getName() + " would like add you as a friend");
                v.findViewById(R.id.share_image).setVisibility(View.GONE);
                break;
        }

        v.findViewById(R.id.tv_reject_share).setOnClickListener(this);
        v.findViewById(R.id.tv_accept_share).setOnClickListener(this);


        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {

        // Pro requests use ACCEPT or DELETE, while friend requests always use SET with state
        // "Accepted" or "Declined".
        switch (v.getId()) {
            case R.id.tv_accept_share:
                switch (currentRequest.getType()) {
                    case PRO:
                        launchTask("ACCEPT", "PRO", currentRequest.getShareId(), null);
                        break;
                    case FRIEND:
                        launchTask("SET", "FRIEND", currentRequest.getShareId(), "Accepted");
                        break;
                }
                break;
            case R.id.tv_reject_share:
                switch (currentRequest.getType()) {
                    case PRO:
                        launchTask("DELETE", "PRO", currentRequest.getShareId(), null);
                        break;
                    case FRIEND:
                        launchTask("SET", "FRIEND", currentRequest.getShareId(), "Declined");
                        break;
                }
                break;
        }

        // Example: with three requests, answering the first leaves two, so a new dialog shows the
        // next one and this one is dismissed; answering the last leaves none and no new dialog
        // appears.
        requests.remove(currentRequest);
        if (!requests.isEmpty()) {
            SharingRequestDialogFragment f = newInstance(requests);
            f.show(getFragmentManager(), "SHARE_REQUEST");
        }
        dismiss();
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent window background lets the layout's own background define the dialog's
        // visible shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme );
    }

    private void launchTask(final String action, final String type, final int id, final String state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The id key depends on the type: "proId" for PRO and "friendId" otherwise.
                    // For example, launchTask("SET","FRIEND",7,"Accepted") sends
                    // {"type":"FRIEND","friendId":7,"action":"SET","state":"Accepted"}.
                    JSONObject jo = new JSONObject().put("type", type).put(type.equals("PRO") ? "proId" : "friendId", id).put("action", action);

                    if (type.equals("FRIEND")) {
                        jo.put("state", state);
                    }

                    // Nothing waits for this thread, so the dialog closes before the server
                    // answers and failures are only printed.
                    FenrovoQuery.apiV2("set_sharing_item", jo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
