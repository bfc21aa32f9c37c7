/*
 * Lists the "pros" found in the sharing data held by SharingActivity and lets the user accept,
 * delete or stop each one. onCreate copies that JSON from the activity, and onCreateView inflates
 * the layout and calls initValues. initValues builds one row per entry in the "pros" array and
 * starts a background download for each logo. Each row's buttons call launchProTask, whose
 * SetProStateTask posts the action, re-fetches the sharing data into both the activity and the
 * sharingItems field, then calls initValues again so the list redraws from the new data.
 */
package com.fenrovo.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.SharingActivity;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharingProFragment extends BaseFragment {

    /**
     * Snapshot of the activity's sharing JSON: initValues reads it to build rows, and
     * SetProStateTask replaces it after each action.
     */
    private JSONObject sharingItems;
    /**
     * Outer vertical container from the layout, which initValues empties and refills; inside the
     * loop a per-row local of the same name hides it, so there it is reached as this.proHolder.
     */
    private LinearLayout proHolder;

    /**
     * Progress dialog shown while a SetProStateTask runs; it is kept in a field so the same task's
     * onPostExecute, and any later task, can reach it.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the hosting activity to be a SharingActivity; with any other host a
        // ClassCastException is thrown here.
        sharingItems = ((SharingActivity) getHomeActivity()).getSharingItems();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clearing the container first removes views left there by a fragment shown in it earlier.
        if (container != null) {
            container.removeAllViews();
        }

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_sharing_pro, container, false);

        proHolder = (LinearLayout) v.findViewById(R.id.proHolder);

        initValues();

        return v;
    }

    private void initValues () {
        try {

            // Emptying first makes initValues repeatable: it runs again after each SetProStateTask
            // and would otherwise append a second copy of every row.
            proHolder.removeAllViews();

            // With org.json, getJSONArray throws when "pros" is missing or not an array; the outer
            // catch then logs it and the list stays empty.
            if (sharingItems != null && sharingItems.getJSONArray("pros") != null) {
                final JSONArray proArray = sharingItems.getJSONArray("pros");


                for (int i=0; i < proArray.length(); i++) {

                    TextView proName = new TextView(getContext());
                    LinearLayout.LayoutParams lpProName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 15 dp is converted to pixels for the screen density, and this one value
                    // serves as the name margins, the gap before "Stop" and the gap after
                    // "Accept".
                    int padding = (int) Utils.convertDpToPixel(15, getContext());
                    lpProName.setMargins(padding,padding,padding,padding);
                    proName.setLayoutParams(lpProName);
                    proName.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    proName.setText(proArray.getJSONObject(i).getString("name"));

                    // Each row is a horizontal layout with weightSum 1; the logo and the request
                    // area each get width 0 and weight 0.5, so they split the row width in half.
                    LinearLayout proHolder = new LinearLayout(getContext());
                    LinearLayout.LayoutParams lpProHolder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    proHolder.setLayoutParams(lpProHolder);
                    proHolder.setWeightSum(1);
                    proHolder.setOrientation(LinearLayout.HORIZONTAL);

                    final ImageView proLogo = new ImageView(getContext());
                    LinearLayout.LayoutParams lpProLogo = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
                    proLogo.setLayoutParams(lpProLogo);

                    if (proArray.getJSONObject(i).optString("logoURL") != null) {
                        // The loop index keeps changing, so the thread reads its entry through
                        // finali, a final copy taken for this iteration.
                        final int finali = i;
                        // The logo is fetched on a new thread because network access is not
                        // allowed on the main thread; the ImageView stays empty until the download
                        // finishes.
                        new Thread(new Runnable() {
                            public void run() {
                                try {

                                    // Returns whatever the platform's default hostname verifier
                                    // decides for this host and session.
                                    javax.net.ssl.HostnameVerifier hostnameVerifier = new javax.net.ssl.HostnameVerifier(){

                                        @Override
                                        public boolean verify(String hostname, SSLSession session) {
                                            HostnameVerifier hv =
                                                    HttpsURLConnection.getDefaultHostnameVerifier();
                                            return hv.verify(hostname, session);
                                        }
                                    };

                                    URL imageUrl = new URL(proArray.getJSONObject(finali).optString("logoURL"));
                                    // An https logo gets the hostname verifier; an http logo is
                                    // read over a plain connection.
                                    HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
                                    final Bitmap logoBitmap;
                                    // The nested finally blocks close the stream and disconnect
                                    // even when reading or decoding throws.
                                    try {
                                        if (urlConnection instanceof HttpsURLConnection) {
                                            ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
                                        }
                                        InputStream in = urlConnection.getInputStream();
                                        try {
                                            logoBitmap = BitmapFactory.decodeStream(in);
                                        } finally {
                                            in.close();
                                        }
                                    } finally {
                                        urlConnection.disconnect();
                                    }
                                    // Views may only be changed on the UI thread, so the bitmap is
                                    // posted there; if decodeStream cannot decode the data it
                                    // returns null and the ImageView is left without an image.
                                    getHomeActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            proLogo.setImageBitmap(logoBitmap);
                                        }
                                    });
                                } catch (Exception e) {
                                    // A bad URL or network error is only logged; the row stays,
                                    // just without a logo.
                                    Log.e("PROSHARING", e.getMessage());
                                }
                            }
                        }).start();
                    }

                    LinearLayout proRequest = new LinearLayout(getContext());
                    LinearLayout.LayoutParams lpProRequest = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
                    lpProRequest.gravity = Gravity.CENTER_VERTICAL;
                    proRequest.setLayoutParams(lpProRequest);
                    proRequest.setPadding(0,0,(int) Utils.convertDpToPixel(5, getContext()),0);
                    proRequest.setGravity(Gravity.CENTER);
                    proRequest.setOrientation(LinearLayout.HORIZONTAL);
                    // Read once and captured as final so that the click listeners below send this
                    // row's id.
                    final int proId = proArray.getJSONObject(i).getInt("proId");

                    // A verified pro shows "Monitoring" with a "Stop" link that sends STOP; an
                    // unverified one shows "Accept", which sends ACCEPT, and a delete icon, which
                    // sends DELETE.
                    if (proArray.getJSONObject(i).getBoolean("clientVerified")) {
                        TextView monitoring = new TextView(getContext());
                        monitoring.setText("Monitoring");
                        monitoring.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        TextView stopMonitoring = new TextView(getContext());
                        stopMonitoring.setText("Stop");
                        stopMonitoring.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue));
                        LinearLayout.LayoutParams lpStopMonitoring = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lpStopMonitoring.setMargins(padding,0,0,0);
                        stopMonitoring.setLayoutParams(lpStopMonitoring);

                        proRequest.addView(monitoring);
                        proRequest.addView(stopMonitoring);

                        stopMonitoring.setClickable(true);
                        stopMonitoring.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchProTask("STOP", proId);
                            }
                        });
                    } else {

                        TextView acceptReq = new TextView(getContext());
                        acceptReq.setText("Accept");
                        LinearLayout.LayoutParams lpAcceptReq = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lpAcceptReq.setMargins(0,0,padding,0);
                        acceptReq.setLayoutParams(lpAcceptReq);
                        acceptReq.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue));

                        ImageView deleteRequest = new ImageView(getContext());
                        deleteRequest.setImageResource(R.drawable.ic_delete_food_button);
                        LinearLayout.LayoutParams lpDeleteR = new LinearLayout.LayoutParams((int) Utils.convertDpToPixel(28, getContext()), (int) Utils.convertDpToPixel(28, getContext()));
                        lpDeleteR.gravity=Gravity.CENTER_VERTICAL;
                        deleteRequest.setLayoutParams(lpDeleteR);

                        deleteRequest.setClickable(true);
                        deleteRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchProTask("DELETE", proId);
                            }
                        });

                        acceptReq.setClickable(true);
                        acceptReq.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchProTask("ACCEPT", proId);
                            }
                        });

                        proRequest.addView(acceptReq);
                        proRequest.addView(deleteRequest);
                    }

                    // The name goes above its row in the outer container, and the row holds the
                    // logo on the left and the action area on the right.
                    proHolder.addView(proLogo);
                    proHolder.addView(proRequest);
                    this.proHolder.addView(proName);
                    this.proHolder.addView(proHolder);

                }

            }
        } catch (Exception e) {
            Log.e("PROSHARING", e.getMessage());
        }
    }

    /**
     * Runs one pro action in three steps: it shows a progress dialog on the UI thread, makes the
     * API calls off it, then redraws on the UI thread.
     */
    private class SetProStateTask extends AsyncTask<JSONObject, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Any dialog still open from an earlier task goes to Crondroid.dismiss before the
            // field is overwritten, so its reference is not lost.
            Crondroid.dismiss(dialog);
            dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...", true);
        }
        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                // put adds "type": "PRO" to the object built in launchProTask and returns that
                // same object, so one request carries action, proId and type.
                FenrovoQuery.apiV2("set_sharing_item", params[0].put("type", "PRO"));

                // Fetched after the change so the refreshed list includes it; the result is also
                // stored in the activity so that other sharing screens read the same data.
                JSONObject tempSharingItems = FenrovoQuery.apiV2("get_user_share_items", new JSONObject());
                ((SharingActivity) getHomeActivity()).setSharingItems(tempSharingItems);
                sharingItems = tempSharingItems;

            } catch (Exception e) {
                // If either call throws, sharingItems keeps its old value and onPostExecute
                // redraws the unchanged list.
                Log.e("SHARINGSTUDY", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The rebuild runs here on the UI thread rather than in doInBackground because it
            // creates and adds views.
            initValues();
            Crondroid.dismiss(dialog);
        }
    }

    /**
     * Example: tapping Stop on a row with proId 12 calls launchProTask("STOP", 12), which passes
     * {"action":"STOP","proId":12} to SetProStateTask, where "type":"PRO" is added.
     */
    private void launchProTask(String action, int proId) {
        try {
            new SetProStateTask().execute(new JSONObject().put("action", action).put("proId",  proId));
        } catch (Exception e) {
            Log.e("PROSHARING", e.getMessage());
        }
    }
}
