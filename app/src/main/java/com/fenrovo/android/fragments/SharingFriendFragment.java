package com.fenrovo.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's friend entries from the sharing data held by SharingActivity. Each row lets the
 * user accept, decline or check a friendship. Every change is sent to the server, and then the
 * whole list is fetched and redrawn.
 */
public class SharingFriendFragment extends BaseFragment {

    private JSONObject sharingItems;
    private LinearLayout friendHolder;

    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SharingActivity or this cast throws. The items are read once here and
        // replaced only after a server round trip in SetFriendStateTask.
        sharingItems = ((SharingActivity) getHomeActivity()).getSharingItems();
        ((SharingActivity) getHomeActivity()).showAddFriend();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears whatever the container already holds, so only this fragment's view is left in it.
        if (container != null) {
            container.removeAllViews();
        }

        View v = inflater.inflate(R.layout.fragment_sharing_friend, container, false);

        friendHolder = (LinearLayout) v.findViewById(R.id.friendHolder);

        // Must run after friendHolder is assigned, since initValues clears and fills it.
        initValues();

        return v;
    }

    /**
     * Rebuilds every friend row from sharingItems. Clearing first means a later call replaces the
     * rows instead of appending to them. A JSON error stops the loop and is only logged, so rows
     * built before the failing entry stay on screen.
     */
    private void initValues () {
        try {
            friendHolder.removeAllViews();
            if (sharingItems != null && sharingItems.getJSONArray("friends") != null) {
                JSONArray friendArray = sharingItems.getJSONArray("friends");

                // 10 dp, for example 20 px at 2x density. It is used as the margin around each row
                // and around the status text.
                int padding = (int) Utils.convertDpToPixel(10, getContext());

                for (int i=0; i < friendArray.length(); i++) {
                    // Final so the click listeners below send this entry's id.
                    final int id = friendArray.getJSONObject(i).getInt("id");
                    LinearLayout fHolder = new LinearLayout(getContext());
                    LinearLayout.LayoutParams lpLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lpLinear.setMargins(padding,padding,padding,padding);
                    fHolder.setLayoutParams(lpLinear);
                    // A weight sum of 1 with children weighted 0.6 and 0.4 splits the row width
                    // 60/40 between the name/status column and the action area.
                    fHolder.setWeightSum(1);
                    fHolder.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout infoHolder = new LinearLayout(getContext());
                    LinearLayout.LayoutParams lpInfoHolder = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f);
                    infoHolder.setLayoutParams(lpInfoHolder);
                    infoHolder.setOrientation(LinearLayout.VERTICAL);

                    TextView friendName = new TextView(getContext());
                    friendName.setMaxLines(1);
                    friendName.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams lpFriendName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    friendName.setLayoutParams(lpFriendName);
                    friendName.setText(friendArray.getJSONObject(i).getString("name"));
                    friendName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    infoHolder.addView(friendName);

                    TextView friendStatus = new TextView(getContext());
                    LinearLayout.LayoutParams lpFriendStatus = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lpFriendStatus.setMargins(0,(int) Utils.convertDpToPixel(20, getContext()),0,0);
                    friendStatus.setLayoutParams(lpFriendStatus);
                    friendStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    infoHolder.addView(friendStatus);


                    LinearLayout decisionHolder = new LinearLayout(getContext());
                    LinearLayout.LayoutParams lpDHolder = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
                    lpDHolder.gravity = Gravity.CENTER_VERTICAL;
                    decisionHolder.setLayoutParams(lpDHolder);
                    decisionHolder.setOrientation(LinearLayout.HORIZONTAL);

                    TextView statusText = new TextView(getContext());
                    LinearLayout.LayoutParams lpStatusText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lpStatusText.setMargins(padding,padding,padding,padding);
                    lpStatusText.gravity = Gravity.CENTER_VERTICAL;
                    statusText.setLayoutParams(lpStatusText);

                    ImageView deleteRequest = new ImageView(getContext());
                    deleteRequest.setImageResource(R.drawable.ic_delete_food_button);
                    LinearLayout.LayoutParams lpDeleteR = new LinearLayout.LayoutParams((int) Utils.convertDpToPixel(28, getContext()), (int) Utils.convertDpToPixel(28, getContext()));
                    lpDeleteR.gravity = Gravity.CENTER_VERTICAL;
                    deleteRequest.setLayoutParams(lpDeleteR);

                    deleteRequest.setClickable(true);
                    // Every row gets the delete icon whatever its state, and it always sends the
                    // "Declined" state for this friend.
                    deleteRequest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            laucnFriendTask("SET", id, null, "Declined");
                        }
                    });

                    decisionHolder.addView(statusText);
                    decisionHolder.addView(deleteRequest);

                    // Four cases from the two fields. Only status Accepted gives an Accept link.
                    // Neither Accepted gives no text. Both Accepted gives "You are friends". Only
                    // userStatus Accepted gives "Pending".
                    if (!friendArray.getJSONObject(i).getString("userStatus").equals("Accepted")) {

                        if (friendArray.getJSONObject(i).getString("status").equals("Accepted")) {
                            friendStatus.setText("You have a friend request");
                            statusText.setText("Accept");
                            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue));

                            statusText.setClickable(true);
                            statusText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    laucnFriendTask("SET", id, null, "Accepted");
                                }
                            });
                        } else {
                            // No Accept link in this case, so only the delete icon acts on the
                            // row.
                            friendStatus.setText("");
                        }

                    } else {
                        if (friendArray.getJSONObject(i).getString("status").equals("Accepted")) {
                            friendStatus.setText("You are friends");
                            statusText.setText("Accepted");
                        } else {
                            friendStatus.setText("You sent a friend request");
                            statusText.setText("Pending");
                        }
                        // Grey is used for the labels that have no click listener.
                        statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.darker_gray));
                    }

                    fHolder.addView(infoHolder);
                    fHolder.addView(decisionHolder);
                    friendHolder.addView(fHolder);
                }
            }

        } catch (Exception e) {
            Log.e("FRDSHARING", e.getMessage());
        }
    }

    /**
     * putOpt leaves out friendEmail or state when null. An accept or decline sends the id and
     * state. A new request sends the email with friendId 0.
     */
    private void laucnFriendTask(String action, int friendId, String friendEmail, String state) {
        try {
            new SetFriendStateTask().execute(new JSONObject().put("action", action).put("friendId",  friendId).putOpt("friendEmail", friendEmail).putOpt("state", state));
        } catch (Exception e) {
            Log.e("PROSHARING", e.getMessage());
        }
    }

    /**
     * Sends one change, then fetches the full share list again. Both the activity and this
     * fragment then hold the server's current data before the list is redrawn.
     */
    private class SetFriendStateTask extends AsyncTask<JSONObject, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Called before the field is reassigned, while the earlier dialog can still be
            // reached.
            Crondroid.dismiss(dialog);
            dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...", true);
        }
        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                // The type is added here, so callers supply only the action fields.
                FenrovoQuery.apiV2("set_sharing_item", params[0].put("type", "FRIEND"));

                // Reached only if the set call did not throw. On failure the stored items stay
                // unchanged, and onPostExecute redraws the old list.
                JSONObject tempSharingItems = FenrovoQuery.apiV2("get_user_share_items", new JSONObject());
                ((SharingActivity) getHomeActivity()).setSharingItems(tempSharingItems);
                // Assigned on the background thread. onPostExecute runs on the UI thread after
                // doInBackground returns, so initValues sees the new value.
                sharingItems = tempSharingItems;

            } catch (final Exception e) {
                // Only server errors (QueryException, whose message already has the class name
                // stripped) reach the user. The dialog is posted to the UI thread because this code
                // runs in the background.
                if (e instanceof QueryException) {
                    getHomeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UIHelper.showMessageDialog(getContext(), e.getMessage().replace("com.fenrovo.android.exceptions.QueryException: ", ""));
                        }
                    });
                }
                Log.e("SHARINGSTUDY", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Redraws whether or not the request succeeded, then closes the progress dialog.
            initValues();
            Crondroid.dismiss(dialog);
        }
    }

    /**
     * Shows the add-friend dialog. The entered email is sent as typed, with no check here, and the
     * error label stays hidden.
     */
    public void addFriend() {
        final Dialog d = new Dialog(getContext());
        d.setContentView(R.layout.dialog_add_friend);
        final EditText friendEmail = (EditText) d.findViewById(com.fenrovo.android.R.id.txt_friend_email);
        TextView errorEmail = (TextView) d.findViewById(R.id.tv_email_error);
        TextView addFriend = (TextView) d.findViewById(R.id.add_friend_button);
        TextView cancelFriend = (TextView) d.findViewById(R.id.cancel_friend_button);

        errorEmail.setVisibility(View.GONE);

        addFriend.setBackgroundResource(R.drawable.ic_btn_orange_bg);
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first. The request goes out with friendId 0 because only
                // the email identifies the friend.
                d.cancel();
                laucnFriendTask("REQUEST", 0, friendEmail.getText().toString(), null);
            }
        });

        cancelFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
            }
        });
        d.show();
    }
}
