/*
 * Shows the enrollment state of two research-sharing studies and lets the user join or leave each
 * one. The sharingItems JSON, taken from the hosting SharingActivity, drives the screen: each
 * state method finds one entry by name in its "enrollments" array. It then sets the label to
 * "Enrolled" or "Sign up" and shows or hides the matching cancel icon. One study is joined through
 * a web login whose returned URI becomes enrollment metadata; the other is joined through a dialog
 * with an optional id. Every join or leave runs a new setSharingTask, which posts the change,
 * refetches the share items, stores them in the activity and this fragment, and redraws both
 * labels.
 */
package com.fenrovo.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.SharingActivity;
import com.fenrovo.android.activities.WebLoginActivity;
import com.fenrovo.android.utils.FenrovoQuery;
import com.rey.material.widget.Switch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharingStudyFragment extends BaseFragment {


    /**
     * Label that also acts as the action button for the web-login study; its current text decides
     * whether a tap signs up or cancels.
     */
    private TextView mercolaTextState;
    private ImageView mercola_cancel_button;
    private ImageView grassCancelButton;
    private TextView grassTextState;


    /**
     * Replaced by setSharingTask after each change and also pushed back to the activity; while
     * null, onResume skips redrawing.
     */
    private JSONObject sharingItems;
    /**
     * Progress dialog of the running setSharingTask; it is dismissed before a new one is shown.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be SharingActivity; any other host throws
        // ClassCastException here.
        sharingItems = ((SharingActivity)getHomeActivity()).getSharingItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Redraws from the stored JSON on each resume; a JSONException, such as a missing
            // "enrollments" key, is caught and the labels keep their last state.
            if (sharingItems != null) {
                setMercolaState();
                setGrassState();
            }
        } catch (Exception e) {
            Log.e("STUDY", e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container != null) {
            // Removes views left in the container by an earlier fragment before this layout is
            // inflated.
            container.removeAllViews();
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_sharing_study, container, false);
        initValues(view);
        return view;
    }

    private void initValues(View view) {

        mercolaTextState = (TextView) view.findViewById(R.id.mercolaTextState);
        mercola_cancel_button = (ImageView) view.findViewById(R.id.mercola_cancel_button);

        grassTextState = (TextView) view.findViewById(R.id.grassTextState);
        grassCancelButton = (ImageView) view.findViewById(R.id.grass_cancel_button);

        // Runs before any listener is set; if sharingItems is still null, getJSONArray throws and
        // the exception is caught, so the layout's default texts stay until onResume or a task
        // result redraws them.
        try {
            setMercolaState();
            setGrassState();
        } catch (Exception e) {
            Log.e("STUDY", e.getMessage());
        }

        mercolaTextState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the state flag: only the exact text "Sign up" starts
                // enrollment, and any other text, including "Enrolled", cancels. The strings here
                // and in setMercolaState must stay identical.
                if (mercolaTextState.getText().equals("Sign up")) {
                    Intent weblogin = new Intent(getHomeActivity(), WebLoginActivity.class);
                    // The login page URL is the server helper's base plus a fixed path and an
                    // "?android" marker; its result returns in onActivityResult under WEB_LOGIN.
                    weblogin.setData(Uri.parse(FenrovoQuery.server("https://mobile.app.example/") + "mercola_mobile" + "?android"));
                    startActivityForResult(weblogin, Crondroid.WEB_LOGIN);
                }
                else {
                    cancelMercola();
                }
            }
        });

        mercola_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMercola();
            }
        });

        grassCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelGrass();
            }
        });

        grassTextState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same text-as-state test as the other label, but sign-up opens a dialog instead
                // of a web login.
                if (grassTextState.getText().equals("Sign up")) {
                    // The dialog and its views are built anew on each tap, so both switches start
                    // from the layout defaults every time.
                    final Dialog grassDialog = new Dialog(getContext());
                    grassDialog.setContentView(R.layout.dialog_grassroots);
                    final Switch signupSwitch = (Switch) grassDialog.findViewById(R.id.grassSignupSwitch);
                    final Switch dactionSwitch = (Switch) grassDialog.findViewById(R.id.dactionSwitch);
                    final TextView signupGrass = (TextView) grassDialog.findViewById(R.id.signupGrass);
                    final LinearLayout dactionLayout = (LinearLayout) grassDialog.findViewById(R.id.dActionLinearLayout);
                    TextView cancelButton = (TextView) grassDialog.findViewById(R.id.grassDialogCancel);
                    final EditText dactionText = (EditText) grassDialog.findViewById(R.id.dactionText);
                    TextView dactionLink = (TextView) grassDialog.findViewById(R.id.dactionLink);
                    dactionLink.setPaintFlags(dactionLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    signupSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(Switch view, boolean checked) {
                            // The sign-up button is enabled, and drawn orange instead of gray,
                            // only while the sign-up switch is on.
                            signupGrass.setEnabled(checked);
                            if (checked) {
                                signupGrass.setBackgroundResource(R.drawable.ic_btn_orange_bg);
                            }
                            else {
                                signupGrass.setBackgroundResource(R.drawable.ic_btn_gray_bg);
                            }
                        }
                    });

                    dactionSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(Switch view, boolean checked) {
                            if (checked) {
                                // The second switch only shows or hides the id entry row; whether
                                // the id is sent is decided again at submit time.
                                dactionLayout.setVisibility(View.VISIBLE);
                            }
                            else {
                                dactionLayout.setVisibility(View.GONE);
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            grassDialog.cancel();
                        }
                    });

                    signupGrass.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            grassDialog.cancel();
                            // dactionString stays null unless the id switch is on and the text is
                            // non-empty. For example, switch on with empty text sends no id, and
                            // switch off with typed text also sends none.
                            String dactionString = null;
                            if (dactionSwitch.isChecked()) {
                                String text = dactionText.getText().toString();
                                if (!text.isEmpty()) {
                                    dactionString = text;
                                }
                            }
                            enrollGrass(dactionString);
                        }
                    });

                    dactionLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Opens the external registration page in whichever app handles
                            // ACTION_VIEW for that URI.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://study.partner.example/register"));
                            startActivity(i);
                        }
                    });
                    grassDialog.show();
                }
                else {
                    cancelGrass();
                }
            }
        });
    }

    private void setMercolaState() throws JSONException {
        // Linear scan that stops at the first entry with the matching name; if no entry matches,
        // the views are left untouched. A missing "name" or "enrolled" key throws JSONException to
        // the caller, which catches it.
        JSONArray shareEnrollments = sharingItems.getJSONArray("enrollments");
        for (int i = 0; i < shareEnrollments.length(); i++) {
            if (shareEnrollments.getJSONObject(i).getString("name").equals("MERCOLA")) {
                // For example, a matching entry with "enrolled": true gives "Enrolled" in gray
                // with the cancel icon shown, while false gives blue "Sign up" with the icon gone.
                if (shareEnrollments.getJSONObject(i).getBoolean("enrolled")) {
                    mercolaTextState.setText("Enrolled");
                    mercolaTextState.setTextColor(ContextCompat.getColor(getContext(), R.color.darker_gray));
                    mercola_cancel_button.setVisibility(View.VISIBLE);
                }
                else {
                    mercolaTextState.setText("Sign up");
                    mercola_cancel_button.setVisibility(View.GONE);
                    mercolaTextState.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue));
                }
                break;
            }
        }
    }

    private void setGrassState() throws JSONException {
        // Same lookup as setMercolaState but for the "GRASSROOTS" entry and its views, so a change
        // to the response shape must be made in both.
        JSONArray shareEnrollments = sharingItems.getJSONArray("enrollments");
        for (int i = 0; i < shareEnrollments.length(); i++) {
            if (shareEnrollments.getJSONObject(i).getString("name").equals("GRASSROOTS")) {
                if (shareEnrollments.getJSONObject(i).getBoolean("enrolled")) {
                    grassTextState.setText("Enrolled");
                    grassTextState.setTextColor(ContextCompat.getColor(getContext(), R.color.darker_gray));
                    grassCancelButton.setVisibility(View.VISIBLE);
                }
                else {
                    grassTextState.setText("Sign up");
                    grassCancelButton.setVisibility(View.GONE);
                    grassTextState.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue));
                }
                break;
            }
        }
    }

    private void cancelMercola() {
        try {
            // Request body has type "ENROLLMENT", the study name and "enroll" false; any exception
            // while building or starting it is caught and no request runs.
            new setSharingTask().execute(new JSONObject()
                    .put("type", "ENROLLMENT")
                    .put("name", "MERCOLA")
                    .put("enroll", false));
        } catch (Exception e) {
            Log.e("MERCOLASTUDY", e.getMessage());
        }
    }

    private void enrollMercola(String json) {
        try {
            // json is the web-login result URI string, parsed as a JSON object and sent under
            // "meta"; if it does not parse, JSONException is caught and nothing is sent.
            new setSharingTask().execute(new JSONObject()
                    .put("type", "ENROLLMENT")
                    .put("name", "MERCOLA")
                    .put("enroll", true)
                    .put("meta", new JSONObject(json)));
        } catch (Exception e) {
            Log.e("MERCOLASTUDY", e.getMessage());
        }
    }

    private void enrollGrass(String dActionId) {
        try {
            // putOpt leaves out "dactionId" when the id is null, so a request without an id has
            // only the three fixed keys.
            new setSharingTask().execute(new JSONObject()
                    .put("type", "ENROLLMENT")
                    .put("name", "GRASSROOTS")
                    .put("enroll", true)
                    .putOpt("dactionId", dActionId));
        } catch (Exception e) {
            Log.e("MERCOLASTUDY", e.getMessage());
        }
    }

    private void cancelGrass() {
        try {
            new setSharingTask().execute(new JSONObject()
                    .put("type", "ENROLLMENT")
                    .put("name", "GRASSROOTS")
                    .put("enroll", false));
        } catch (Exception e) {
            Log.e("MERCOLASTUDY", e.getMessage());
        }
    }

    /**
     * An AsyncTask can be executed only once, so each join or leave creates a new instance.
     */
    private class setSharingTask extends AsyncTask<JSONObject, Void, Void> {
        @Override
        protected void onPreExecute() {
            Crondroid.dismiss(dialog);
            // Indeterminate progress dialog with an empty title, kept until onPostExecute.
            dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...", true);
        }

        @Override
        protected Void doInBackground(JSONObject... objects) {
            try {
                // Only objects[0] is sent, and the reply is ignored. The state is instead
                // refreshed by a second call, so the labels follow the server's list. If either
                // call throws, sharingItems keeps its old value and the redraw shows the previous
                // state.
                FenrovoQuery.apiV2("set_sharing_item", objects[0]);
                JSONObject result = FenrovoQuery.apiV2("get_user_share_items", new JSONObject());
                ((SharingActivity)getHomeActivity()).setSharingItems(result);
                sharingItems = result;
            } catch (Exception e) {
                Log.e("MERCOLASTUDY", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Runs on the main thread after the background work; it redraws both labels from
                // sharingItems, then hides the progress dialog.
                setMercolaState();
                setGrassState();
            } catch (Exception e) {
                Log.e("MERCOLASTUDY", e.getMessage());
            }
            Crondroid.dismiss(dialog);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 15 is the request code of the web login started for the Mercola sign up
        if (resultCode == Activity.RESULT_OK && requestCode == Crondroid.WEB_LOGIN && data.getData() != null) {
            enrollMercola(data.getData().toString());
        }
    }
}
