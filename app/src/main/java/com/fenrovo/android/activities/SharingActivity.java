/*
 * Loads the user's share items on a background thread, stores them, and then shows a selection
 * fragment in the holder frame. Other public methods swap in the study, professional and friend
 * list fragments on the back stack and set the title text to match. The back button pops these
 * fragments again and resets the title and the add-friend control. Tapping add-friend forwards to
 * the friend fragment for gold users and opens the upgrade dialog for everyone else.
 */
package com.fenrovo.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.dialogs.GoldGateDialog;
import com.fenrovo.android.fragments.SharingFriendFragment;
import com.fenrovo.android.fragments.SharingProFragment;
import com.fenrovo.android.fragments.SharingSelectFragment;
import com.fenrovo.android.fragments.SharingStudyFragment;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import org.json.JSONObject;

/**
 * The SharingActivity is responsible for managing the display of the share view. The
 * class swaps view fragments on a child frame layout with the organization, pro/trainer,
 * and friends lists.
 */

public class SharingActivity extends AppCompatActivity {

    /**
     * Title text, rewritten by each fragment transaction and again on back press.
     */
    private TextView activityTitle;
    /**
     * Add-friend control, switched between VISIBLE and GONE only through showAddFriend and
     * hideAddFriend.
     */
    private TextView addFriend;

    /**
     * Response of the share-items request. It stays null until the background request in
     * refreshSharingState completes, so getSharingItems returns null before that.
     */
    private JSONObject sharingItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is set before super.onCreate, so the activity is created directly in that
        // orientation.
        Crondroid.setScreenOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        activityTitle = (TextView) findViewById(R.id.sharingtitle);
        addFriend = (TextView) findViewById(R.id.tv_add_friend);
        // Starts the asynchronous load; the selection fragment appears only after the response
        // arrives.
        refreshSharingState();
    }

    public void onClickBack(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The default is to show "Sharing" with add-friend hidden. If a fragment tagged "Gold" is
        // present, the title becomes "Friends" and add-friend is shown instead.
        // super.onBackPressed then pops the back stack, or finishes the activity when the stack is
        // empty.
        activityTitle.setText("Sharing");
        hideAddFriend();
        if(this.getSupportFragmentManager().findFragmentByTag("Gold") != null){
            activityTitle.setText("Friends");
            showAddFriend();
        }
        super.onBackPressed();
    }

    private void searchSelectTransaction() {
        SharingSelectFragment sharingSelectFragment = new SharingSelectFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // No addToBackStack here, so this fragment is the root and back press from it finishes the
        // activity.
        transaction.replace(R.id.oracleSearchHolder,sharingSelectFragment);
        // commitAllowingStateLoss does not throw if the commit lands after state has been saved,
        // which can happen because this runs from a posted callback.
        transaction.commitAllowingStateLoss();
        // Runs the commit at once, so the fragment is attached when this method returns.
        executeTransaction();
    }

    public void studyFragmentTransaction(){
        activityTitle.setText("Studies");
        SharingStudyFragment sharingStudyFragment = new SharingStudyFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Back press pops this entry and restores the selection fragment underneath.
        transaction.addToBackStack("Sharing");
        transaction.replace(R.id.oracleSearchHolder,sharingStudyFragment);
        transaction.commitAllowingStateLoss();
        executeTransaction();
    }

    public void proSelectTransaction(){
        activityTitle.setText("Professionals");
        SharingProFragment sharingProFragment = new SharingProFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("Sharing");
        transaction.replace(R.id.oracleSearchHolder,sharingProFragment);
        transaction.commitAllowingStateLoss();
        executeTransaction();
    }

    public void friendFragmentTransaction() {
        activityTitle.setText("Friends");
        SharingFriendFragment sharingFriendFragment = new SharingFriendFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // "SHARE_FRIEND" is used both as the back stack name and as the fragment tag;
        // onClickAddFriend finds the fragment by that tag.
        transaction.addToBackStack("SHARE_FRIEND");
        transaction.replace(R.id.oracleSearchHolder,sharingFriendFragment, "SHARE_FRIEND");
        transaction.commitAllowingStateLoss();
        executeTransaction();
    }

    private void goldGateTransaction() {
        // The dialog is shown only when Utils.isValidActivity accepts this activity; otherwise
        // nothing happens.
        if (Utils.isValidActivity(this)){
            GoldGateDialog goldGateDialog = GoldGateDialog.newInstance();
            goldGateDialog.show(getSupportFragmentManager(), "gold_gate");
        }
    }

    private void executeTransaction(){
        // Pending transactions are executed only while the activity is not destroyed.
        if (!isDestroyed()){
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void refreshSharingState(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network request runs on the worker thread with an empty JSON parameter
                    // object.
                    JSONObject json = FenrovoQuery.apiV2("get_user_share_items", new JSONObject());
                    // The result is stored before the UI callback is posted, so the selection
                    // fragment can already read it.
                    setSharingItems(json);
                    SharingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No fragment is committed once the activity is finishing or
                            // destroyed.
                            if (SharingActivity.this != null && !SharingActivity.this.isDestroyed() && !SharingActivity.this.isFinishing()){
                                searchSelectTransaction();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including from the request, is reported here, and the selection
                    // fragment is then never shown.
                    Crondroid.handleError(SharingActivity.this, "", e);
                }
            }
        }).start();
    }

    public JSONObject getSharingItems() {
        return sharingItems;
    }

    public void setSharingItems(JSONObject sharingItems) {
        this.sharingItems = sharingItems;
    }

    public void onClickAddFriend(View view){
        if (FenrovoQuery.isGold()) {
            // Looks up the fragment that friendFragmentTransaction registered under the
            // "SHARE_FRIEND" tag.
            SharingFriendFragment sharingFriendFragment = (SharingFriendFragment) getSupportFragmentManager().findFragmentByTag("SHARE_FRIEND");
            sharingFriendFragment.addFriend();
        }
        else {
            //Prompts the user for a premium upgrade
            goldGateTransaction();
        }
    }

    public void showAddFriend(){
        addFriend.setVisibility(View.VISIBLE);
    }

    public void hideAddFriend(){
        addFriend.setVisibility(View.GONE);
    }
}
