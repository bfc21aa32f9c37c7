/*
 * Runs the main tabbed screen: a bottom navigation bar switches among four tab fragments (Diary,
 * My Foods, Trends, Profile) that share one container and the fragment back stack. onCreate
 * restores or sets the current day in FenrovoApplication. buildLayout fetches nutrients on a
 * background thread, then selects the starting tab and applies any launch action. Every tab
 * selection goes through beforeNewTab, which may show a throttled interstitial ad and posts the
 * fragment swap only while the activity is resumed. Activity results and permission replies
 * continue several flows: barcode scanning, label photo upload, Google Fit sign-in and adding
 * servings. Static helpers total nutrients, score them against the user's targets and build a
 * macro percentage popup.
 */
package com.fenrovo.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovo.android.AsyncTasks.SearchFoodByBarcodeTask;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.barcodescanner.ScannerActivity;
import com.fenrovo.android.callbacks.LazyCatchAllCallback;
import com.fenrovo.android.callbacks.TabSelectionCallback;
import com.fenrovo.android.dialogs.AddItemDialogFragment;
import com.fenrovo.android.dialogs.UploadLabelDialog;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.fragments.BaseFragment;
import com.fenrovo.android.fragments.DiaryFragmentV2;
import com.fenrovo.android.fragments.MyFoodsFragment;
import com.fenrovo.android.fragments.ProfileFragment;
import com.fenrovo.android.fragments.SharingRequestDialogFragment;
import com.fenrovo.android.fragments.TrendsContainerFragment;
import com.fenrovo.android.helpers.BottomNavigationViewHelper;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Measure;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.model.interfaces.LabelUploader;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;
import com.fenrovo.android.widget.SummaryPieChart;
import com.fenrovo.android.widget.TotalMacroPieChart;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.michael.easydialog.EasyDialog;

import java.util.HashMap;

/**
 * Implements LabelUploader so an UploadLabelDialog can register itself through
 * assignLabelUploader. Photo results, permission replies and saved state for that dialog are then
 * routed through the container held in uploadDialog.
 */
public class MainActivity extends AppCompatActivity implements LabelUploader {

    /**
     * Built in buildLayout during onCreate. onSaveInstanceState, getCurrentFrag and showAddMenu
     * read its selected item, so they assume buildLayout has already run.
     */
    private BottomNavigationViewHelper bottomNavController;
    final static String TAG = "MainActivity";
    /**
     * This class reads the field but never assigns it, so it is set from outside through the
     * public field; showInterstitialAd skips the ad while it is null.
     */
    public InterstitialAd interstitialAd;

    /**
     * Request codes for the two-step Google Fit permission chain in onRequestPermissionsResult: a
     * granted location request leads to the body sensors request, and a granted body sensors
     * request clicks the profile's connect button.
     */
    private static final int PERMISSION_ACCESS_FINE_LOCATION_REQUEST_CODE = 1;
    private static final int PERMISSION_BODY_SENSORS_REQUEST_CODE = 2;

    // Tags for the tab fragments:
    public static final String DIARY_TAB_TAG = "Diary";
    /**
     * Each tag is used three ways: as the back-stack entry name, as the fragment tag given to
     * replace, and as the key getCurrentFrag looks up. beforeNewTab also switches on them to pick
     * the show method.
     */
    public static final String MY_FOODS_TAB_TAG = "My Foods";
    public static final String TRENDS_TAB_TAG = "Trends";
    public static final String PROFILE_TAB_TAG = "Profile";

    /**
     * Each field holds the latest fragment created for its tab. The show methods replace it with a
     * new instance; only showDiaryTab reuses an attached one. After recreation, getSavedTabs
     * recovers just the field for the saved tab.
     */
    private DiaryFragmentV2 fragmentDiary = null;
    private MyFoodsFragment fragmentMyFoods = null;
    private TrendsContainerFragment fragmentTrends = null;
    private ProfileFragment fragmentProfile = null;

    /**
     * Starts at the current time, so a freshly created activity shows no interstitial for its
     * first five minutes. onSaveInstanceState carries it across recreation so the interval is not
     * reset.
     */
    public long lastInterstitialAd = System.currentTimeMillis();

    /**
     * True between onResume and onPause. The posted tab switch in beforeNewTab and onBackPressed
     * check it so that no fragment transaction runs while the activity is paused.
     */
    private volatile boolean resumed;

    /**
     * Progress dialog shown by markDayInCompleted. It is dismissed in that method's callback and
     * again in onDestroy.
     */
    ProgressDialog dialog;
    /**
     * Wraps the currently registered label upload dialog. It is set by assignLabelUploader or
     * rebuilt in onRestoreInstanceState, and stays null until one of those runs, so the result and
     * permission handlers null-check it.
     */
    private UploadLabelDialog.UploadLabelInfoContainer uploadDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Crondroid.setScreenOrientation(this);
        super.onCreate(savedInstanceState);
        Utils.intializeFabric(this);
        // buildLayout looks up the navigation views and the add button by id, so this layout must
        // be inflated before buildLayout runs.
        setContentView(R.layout.main_nav_layout);

        // PACKAGE_NAME is a static field, so it is filled only on the first creation in a process
        // and kept afterwards.
        if (Crondroid.PACKAGE_NAME == null) {
            Crondroid.PACKAGE_NAME = getPackageName();
        }

        // Ads are initialized and an interstitial is requested only when FenrovoQuery.showAds() is
        // true; showInterstitialAd checks the same condition again before showing anything.
        if (FenrovoQuery.showAds()) {
            MobileAds.initialize(this.getApplicationContext(), this.getResources().getString(R.string.admob_app_id));
            Utils.loadInterstitialAd(this);
        }
        // Called only for its side effect; the returned array is discarded here.
        Target.getTargets();

        // Without the location or body sensors permission, a stored Google Fit connection is reset
        // so the app does not act as if it is still connected.
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.BODY_SENSORS)
                != PackageManager.PERMISSION_GRANTED) {

            // Permissions were revoked
            if (FenrovoApplication.get().getCurrentUser().isConnectedToGoogleFit()) {
                Toast.makeText(this, "Permissions revoked for googlefit, re-enable", Toast.LENGTH_LONG).show();
                FenrovoApplication.get().getCurrentUser().setConnectedToGoogleFit(false);
            }
        }

        // Default tab for a fresh start; a recreated activity replaces it with the saved menu id.
        int startTabIndex = R.id.menu_diary;

        if (savedInstanceState != null) {
            //will load a partially disposed activity back into the reincaranted activity
            startTabIndex = savedInstanceState.getInt("selectedTabId", R.id.menu_diary);
            // By this point super.onCreate has already restored the fragment in the container.
            // getSavedTabs points the matching field at it instead of creating a new one.
            getSavedTabs(startTabIndex);
            lastInterstitialAd = savedInstanceState.getLong("last_interstitial", System.currentTimeMillis());
            // A saved Bundle without a "day" entry yields null, which the next check replaces with
            // today.
            FenrovoApplication.setCurDay((Day) savedInstanceState.getParcelable("day"));
            if (FenrovoApplication.getCurDay() == null) {
                FenrovoApplication.setCurDay(new Day(System.currentTimeMillis()));
            }
        }
        else {
            // Set the diary tab to today:
            FenrovoApplication.setCurDay(new Day(System.currentTimeMillis()));
        }

        // The starting tab is selected only after the background nutrient fetch inside buildLayout
        // finishes, so the two checks below do not wait for the tab content.
        buildLayout(startTabIndex, getIntent().getExtras());
        checkSharingRequests();
        checkPendingMessages();
    }

    /**
     * Reads the fragment currently in R.id.realtabcontent and stores it in the field for the saved
     * tab, keeping the field if it is already set. If the container holds a different fragment
     * type, the cast throws ClassCastException, which is caught and printed, and the field stays
     * null. An id that is not one of the four tabs does nothing.
     */
    private void getSavedTabs(int index) {
        switch (index) {
            case R.id.menu_diary:
                try {
                    fragmentDiary = (fragmentDiary == null)
                            ? ((DiaryFragmentV2)getSupportFragmentManager().findFragmentById(R.id.realtabcontent))
                            : fragmentDiary;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_myfoods:
                try {
                    fragmentMyFoods = (fragmentMyFoods == null)
                            ? ((MyFoodsFragment)getSupportFragmentManager().findFragmentById(R.id.realtabcontent))
                            : fragmentMyFoods;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_profile:
                try {
                    fragmentProfile = (fragmentProfile == null)
                            ? ((ProfileFragment)getSupportFragmentManager().findFragmentById(R.id.realtabcontent))
                            : fragmentProfile;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_trends:
                try {
                    fragmentTrends = (fragmentTrends == null)
                            ? ((TrendsContainerFragment)getSupportFragmentManager().findFragmentById(R.id.realtabcontent))
                            : fragmentTrends;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts on the "action" extra from the launching intent. Only "2" and "3" are handled, and both
     * select the profile tab and then open its forgot-password screen. A null bundle, a missing
     * action or any other value does nothing. It runs in the UI-thread runnable from buildLayout
     * just after the starting tab is checked, so this profile selection comes after that one.
     */
    private void handleAction(Bundle extras) {
        if (extras != null) {
            String action_string = extras.getString("action");
            if (action_string != null) {
                switch (action_string) {
                    case "2":
                    case "3":
                        bottomNavController.checkItem(R.id.menu_profile, true);
                        // The profile tab is created by a posted tab switch, so fragmentProfile
                        // may still be null here. The runnable polls every 100 ms until it is set,
                        // and stops once the activity is finishing or destroyed.
                        final Handler h = new Handler();
                        // Wait until the profile tab exists before opening the password screen
                        h.postDelayed(new Runnable() {
                            public void run() {
                                if (MainActivity.this.isDestroyed() || MainActivity.this.isFinishing()) {
                                    return;
                                } else if (MainActivity.this.fragmentProfile == null) {
                                    // beforeNewTab drops the tab switch while the activity is not
                                    // resumed, so fragmentProfile can stay null through several of
                                    // these 100 ms polls.
                                    h.postDelayed(this, 100);
                                } else {
                                    // When the field was set by showProfileTab, that method has
                                    // already run the transaction synchronously on this same
                                    // thread, so the fragment is attached before this call.
                                    MainActivity.this.fragmentProfile.launchForgotPassword();
                                }
                            }
                        }, 100);
                        break;
                }
            }
        }
    }

    /**
     * Writes the three keys onCreate reads back: "selectedTabId", "day" and "last_interstitial".
     * The upload container is written as a Serializable under "uploadInfoContainer" only when it
     * reports shouldSave, and onRestoreInstanceState rebuilds it from there.
     */
    @Override
    protected void onSaveInstanceState(Bundle out) {
        // This will allow us to preserve the user's selected tab on re-orientation
        out.putInt("selectedTabId", bottomNavController.getSelectedMenuItem());
        out.putParcelable("day", FenrovoApplication.getCurDay());
        out.putLong("last_interstitial", lastInterstitialAd);

        if (uploadDialog != null && uploadDialog.shouldSave()) {
            // save runs before the container is serialized. onActivityResult uses the same order
            // before it reads the container's fields.
            uploadDialog.save();
            out.putSerializable("uploadInfoContainer", uploadDialog);
        }
        super.onSaveInstanceState(out);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the upload container is rebuilt only after the layout and tabs
        // are set up. Utils gets both the saved Bundle and this LabelUploader.
        uploadDialog = Utils.handleLabelUploadRestoreState(savedInstanceState, this);
    }

    /**
     * Connects the two bottom navigation views to the four tab callbacks, each of which goes
     * through beforeNewTab. The starting tab is selected only after FenrovoQuery.getNutrients
     * returns on a background thread, and handleAction runs in the same UI-thread runnable right
     * after it. If the fetch throws, the error goes to Crondroid.handleError and neither the
     * starting tab nor the launch action is applied.
     */
    private void buildLayout(final int selectedTabId, final Bundle extras) {

        bottomNavController = new BottomNavigationViewHelper(
                (BottomNavigationView) findViewById(R.id.left_nav_items),
                (BottomNavigationView) findViewById(R.id.right_nav_items),
                getResources(),
                new TabSelectionCallback() {

                    @Override
                    public void onDiarySelected() {
                        beforeNewTab(DIARY_TAB_TAG);
                    }

                    @Override
                    public void onMyFoodsSelected() {
                        beforeNewTab(MY_FOODS_TAB_TAG);
                    }

                    @Override
                    public void onTrendsSelected() {
                        beforeNewTab(TRENDS_TAB_TAG);
                    }

                    @Override
                    public void onProfileSelected() {
                        beforeNewTab(PROFILE_TAB_TAG);
                    }
                });

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    //RunOnce to pre-fetch nutrients so that they compel without a delay on the UI.
                    FenrovoQuery.getNutrients();
                    Utils.safeRunOnUIThread(MainActivity.this, new Runnable() {

                        @Override
                        public void run() {
                            // The activity may have finished while nutrients were loading. In that
                            // case checkItem is skipped, but handleAction still runs, and its own
                            // poll checks the same state.
                            if (MainActivity.this != null && !MainActivity.this.isDestroyed() && !MainActivity.this.isFinishing()) {
                                bottomNavController.checkItem(selectedTabId, false);
                            }
                            handleAction(extras);
                        }
                    });
                } catch (Exception e) {
                    Crondroid.handleError(MainActivity.this, "Error", e.getMessage());
                }
            }
        }).start();

        // When the diary is already completed, the add menu opens only after the user confirms and
        // markDayInCompleted has reverted the completion. Otherwise it opens at once.
        findViewById(R.id.add_item_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FenrovoApplication.getDiary() != null && FenrovoApplication.getDiary().getCompleted()) {
                    Utils.showMarkCompleteConfirmationDialogWithCallback(MainActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MainActivity.this.markDayInCompleted();
                        }
                    });
                } else {
                    showAddMenu();
                }
            }
        });
    }

    /**
     * Reverts the current day's completed state. The progress dialog is posted with runOnUiThread,
     * so this method can be called off the UI thread. Any earlier dialog is dismissed first, so
     * the field tracks only one. Utils.markDayCompleted is given false for the current day. Its
     * callback dismisses the dialog, clears the diary's completed flag and opens the add menu. The
     * callback assumes FenrovoApplication.getDiary() is non-null; the add button checks this
     * before calling here.
     */
    public void markDayInCompleted() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Show display loading dialog:
                Crondroid.dismiss(dialog);
                dialog = ProgressDialog.show(MainActivity.this, "", "Loading...", true);
            }
        });
        Utils.markDayCompleted(false, FenrovoApplication.getCurDay(), MainActivity.this, new LazyCatchAllCallback() {
            @Override
            public void execute() {
                // Reset the diary completed state
                Crondroid.dismiss(dialog);
                FenrovoApplication.getDiary().setCompleted(false);
                showAddMenu();
            }
        });
    }

    /**
     * AddItemDialogFragment is given the selected bottom navigation menu id, so it knows which tab
     * was active; "ADD_ITEM" is its tag in the support fragment manager.
     */
    private void showAddMenu() {
        DialogFragment newFragment = AddItemDialogFragment.newInstance(
                getBottomNavigationViewController().getSelectedMenuItem());
        newFragment.show(getSupportFragmentManager(), "ADD_ITEM");
    }

    /**
     * Runs on every tab selection. Every tab except Diary first tries an interstitial ad. The
     * fragment swap itself is posted to a Handler, so it runs after the current callback returns.
     * It is dropped if by then the activity is destroyed, finishing or not resumed.
     */
    private void beforeNewTab(final String selectedTab) {
        if (selectedTab != DIARY_TAB_TAG) {
            showInterstitialAd();
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                    if (!isDestroyed() && !isFinishing() && resumed) {
                    //make sure NO OTHER FRAGMENT or add fragment dialog left anything on the backstack, since we're showing a new tab
                    //in all but the Diary cases, close the diary as well
                    if (selectedTab != DIARY_TAB_TAG || fragmentDiary == null || !fragmentDiary.isAdded()) {
                        // Popping from index 0 inclusive removes every back-stack entry, so after
                        // the show call below the stack holds only the new tab's entry. The stack
                        // is kept only when Diary is reselected while its fragment is attached;
                        // there, showDiaryTab just reloads it.
                        getSupportFragmentManager().popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    //show the newly selected tab
                    switch (selectedTab) {
                        case DIARY_TAB_TAG:
                            showDiaryTab();
                            break;

                        case MY_FOODS_TAB_TAG:
                            showMyFoodsTab();
                            break;

                        case TRENDS_TAB_TAG:
                            showTrendsTab();
                            break;

                        case PROFILE_TAB_TAG:
                            showProfileTab();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Reuses an attached diary fragment by reloading it on a new thread, and skips the reload
     * while DiaryFragmentV2.loadingDiary reports that a load is running. Otherwise it creates a
     * new fragment and swaps it into the container with the same commit pattern as the other tabs.
     */
    public void showDiaryTab() {
        if (fragmentDiary != null && fragmentDiary.isAdded()) {
            if (!DiaryFragmentV2.loadingDiary) {
                // Reload the diary off the UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        fragmentDiary.loadDiary();
                    }
                }).start();
            }
        } else {
            fragmentDiary = new DiaryFragmentV2();
            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.addToBackStack(DIARY_TAB_TAG);
            fragTransaction.replace(R.id.realtabcontent, fragmentDiary, DIARY_TAB_TAG);
            // commitAllowingStateLoss lets the commit go ahead even after onSaveInstanceState,
            // where commit would throw; the swap can then be lost if the activity is recreated.
            fragTransaction.commitAllowingStateLoss();
            // Executing at once attaches the fragment before this method returns, so isAdded and
            // findFragmentByTag in getCurrentFrag see it right away.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Unlike showDiaryTab, this always builds a new My Foods fragment and replaces whatever the
     * container holds; the Trends and Profile methods below follow the same pattern.
     */
    public void showMyFoodsTab() {
        fragmentMyFoods = new MyFoodsFragment();
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.addToBackStack(MY_FOODS_TAB_TAG);
        fragTransaction.replace(R.id.realtabcontent, fragmentMyFoods, MY_FOODS_TAB_TAG);
        fragTransaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    public void showTrendsTab() {
        fragmentTrends = new TrendsContainerFragment();
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.addToBackStack(TRENDS_TAB_TAG);
        fragTransaction.replace(R.id.realtabcontent, fragmentTrends, TRENDS_TAB_TAG);
        fragTransaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * fragmentProfile becomes non-null here, which ends the polling started in handleAction.
     */
    public void showProfileTab() {
        fragmentProfile = new ProfileFragment();
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.addToBackStack(PROFILE_TAB_TAG);
        fragTransaction.replace(R.id.realtabcontent, fragmentProfile, PROFILE_TAB_TAG);
        fragTransaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * May return null or a detached fragment; the callers in onActivityResult and
     * onRequestPermissionsResult check isAdded before touching its views.
     */
    public ProfileFragment getProfileTab() {
        return fragmentProfile;
    }

    public DiaryFragmentV2 getDiaryFragment() {
        return fragmentDiary;
    }

    /**
     * Returns the total nutrient intake contained within the provided servings.
     * @param servings The set of serving to calculate nutrient totals from.
     * @return A sparse array of total nutrient amounts keyed by nutrient id.
     */
    public static SparseArray<Double> getNutrientAmounts(Serving[] servings) {

        SparseArray<Double> totals = new SparseArray<Double>();
        HashMap<Integer, NutrientInfo> nutrientsHashMap = NutrientInfo.getNutrientsAsMap();
        // With a loaded nutrient table, every known nutrient id is summed across all servings.
        // Otherwise only the target nutrient ids are summed. An empty servings array, or no table
        // and no targets, returns an empty array. servings itself must be non-null whenever one of
        // the loops runs.
        if (nutrientsHashMap == null || nutrientsHashMap.size() <= 0) {
            // If the nutrients table is not populated,
            // we will have to fall back to targets:
            Target[] targets = Target.getTargets();
            if (targets != null && targets.length > 0) {
                for (Serving serving : servings) {
                    for (int i = 0; i < targets.length; i++) {
                        Target target = targets[i];
                        if (target != null) {
                            // prevAmount is null for the first serving that contributes to an id
                            // and holds the running sum after that; for example, two servings
                            // giving 10 and 5 for one id leave 15.
                            Double prevAmount = totals.get(target.getNutrientId());
                            totals.put(target.getNutrientId(), serving.getNutrientAmount(target.getNutrientId())
                                    + (prevAmount != null ? prevAmount : 0));
                        }
                    }
                }
            }
        } else {
            for (Serving serving : servings) {
                for (int nutrientId : nutrientsHashMap.keySet()) {
                    Double prevAmount = totals.get(nutrientId);
                    totals.put(nutrientId, serving.getNutrientAmount(nutrientId)
                            + (prevAmount != null ? prevAmount : 0));
                }
            }
        }
        return totals;
    }

    /**
     * Returns the total nutrient intake contained within the provided serving.
     * @param serving The serving to calculate nutrient totals from.
     * @return A sparse array of total nutrient amounts keyed by nutrient id.
     */
    public static SparseArray<Double> getNutrientAmounts(Serving serving, Food food, Measure measure) {

        // Chooses its keys the same way as the array version, but for one serving whose amounts
        // are computed from the given food and measure.
        SparseArray<Double> totals = new SparseArray<Double>();
        HashMap<Integer, NutrientInfo> nutrientsHashMap = NutrientInfo.getNutrientsAsMap();
        if (nutrientsHashMap == null || nutrientsHashMap.size() <= 0) {
            // If the nutrients table is not populated,
            // we will have to fall back to targets:
            Target[] targets = Target.getTargets();
            if (targets != null && targets.length > 0) {
                for (int i = 0; i < targets.length; i++) {
                    Target target = targets[i];
                    if (target != null) {
                        Double prevAmount = totals.get(target.getNutrientId());
                        totals.put(target.getNutrientId(),
                                serving.getNutrientAmount(target.getNutrientId(), food, measure)
                                        + (prevAmount != null ? prevAmount : 0));
                    }
                }

            }
        } else {
            for (int nutrientId : nutrientsHashMap.keySet()) {
                Double prevAmount = totals.get(nutrientId);
                totals.put(nutrientId, serving.getNutrientAmount(nutrientId, food, measure)
                        + (prevAmount != null ? prevAmount : 0));
            }
        }
        return totals;
    }

    /**
     * Computes the total "goal" percentage received given an array of servings and on the user's
     * target requirements.
     * @param servings The set of servings to compute an overall percentage from.
     * @return A percentage of the target goals.
     */
    public static double computeOverallTargetPercent(Serving[] servings) {

        // The servings are first summed per nutrient by getNutrientAmounts, then scored by the
        // overload below.
        return computeOverallTargetPercent(getNutrientAmounts(servings));
    }

    /**
     * Computes the total "goal" percentage received given an array of servings and on the user's
     * target requirements.
     * @param nutrientTotals The set of nutrients from which to compute an overall percentage from.
     * @return A percentage of the target goals.
     */
    public static double computeOverallTargetPercent(SparseArray<Double> nutrientTotals) {

        double sum = 0d;
        // Kept as a double so the final division is floating point.
        double numInfluentialTargets = 0.0d;

        Target[] targets = Target.getTargets();
        if (targets != null && targets.length > 0 && nutrientTotals != null) {
            for (int i = 0; i < targets.length; i++) {
                Target target = targets[i];
                // Only visible targets with a positive minimum count. Each one adds the fraction
                // of its minimum reached, capped at 1. A target with no entry in nutrientTotals
                // still counts in the divisor and so scores as 0.
                if (target != null && target.isVisible() && target.getMin() != null && target.getMin() > 0) {
                    numInfluentialTargets++;

                    Double nutrientAmt = nutrientTotals.get(target.getNutrientId());
                    if (nutrientAmt != null) {
                        if (nutrientAmt < target.getMin()) {
                            sum += ((nutrientAmt / target.getMin()));
                        } else {
                            sum += 1.0;
                        }
                    }
                }
            }
            // Example: minimums of 50 and 100 with totals of 25 and 150 give 0.5 + 1.0 = 1.5;
            // divided by 2 and scaled, this rounds to 75. If targets exist but none qualifies, 0.0
            // / 0.0 is NaN and Math.round returns 0.
            return Math.round((sum / numInfluentialTargets) * 100);
        }
        // If we get here, there was no target available to do calculations with:
        return 0.0d;
    }

    /**
     * Logs out without asking. Unlike logout, it leaves the stored "pwd" and "passweird"
     * preferences as they are. NEW_TASK together with CLEAR_TASK starts LoginActivity in a cleared
     * task, so this activity does not remain behind it.
     */
    public void logoutWithoutCondition() {
        FenrovoQuery.logout();
        // Open up the login activity:
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Logs the user out of their account and returns them to the login screen.
     */
    public void logout() {
        // Logging out, clearing preferences and opening the login screen all happen only in the
        // positive-button callback.
        UIHelper.showMessageDialogWithPositiveButtonCallback(this, getString(R.string.app_name),
                "Are you sure you want to log out?", "Yes", "No", R.mipmap.ic_launcher, new DialogInterface.OnClickListener() {
					@Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FenrovoQuery.logout();
                        // Both preferences are overwritten with empty strings rather than removed.
                        SharePref.putString(MainActivity.this, "pwd", "");
                        SharePref.putString(MainActivity.this, "passweird", "");
                        // Open up the login activity:
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Builds a easy-to-use dialog to present macro percentages. If the view passed is invalid,
     * or total macro percentages are not greater than 0, null will be returned, otherwise a
     * valid dialog instance will be returned.
     *
     * @param context   The context on which to present the dialog.
     * @param viewArgs  The macro pie chart view to attach the popup to.
     * @return An easy dialog instance with all the macros.
     */
    public static EasyDialog createEasyPopup(Context context, View viewArgs) {

        if (viewArgs == null) {
            return null;
        }

        double protein = 0, lipids = 0, carbs = 0, alcohol=0;
        double proteinGrams=0, lipidGrams=0, carbGrams=0, alcoholGrams=0;
        double total = 0;
        // Only the two pie chart types supply values. Any other view leaves total at 0, so the
        // method returns null.
        if (viewArgs instanceof TotalMacroPieChart) {
            TotalMacroPieChart macroPieChart = (TotalMacroPieChart)viewArgs;
            protein = macroPieChart.getProtein();
            proteinGrams = macroPieChart.getProteinGrams();

            lipids = macroPieChart.getLipids();
            lipidGrams = macroPieChart.getLipidGrams();

            carbs = macroPieChart.getCarbs();
            carbGrams = macroPieChart.getCarbGrams();

            alcohol = macroPieChart.getAlcohol();
            alcoholGrams = macroPieChart.getAlcoholGrams();

            // total is the sum of the four share values, not of the gram amounts, and each
            // percentage below is a share of it. For example, protein 30, lipids 50, carbs 20 and
            // alcohol 0 display as 30.0%, 50.0%, 20.0% and 0.0%.
            total = protein + lipids + carbs + alcohol;
        }
        else if (viewArgs instanceof SummaryPieChart){
            SummaryPieChart summaryPieChart = (SummaryPieChart)viewArgs;
            protein = summaryPieChart.getProtein();
            proteinGrams = summaryPieChart.getProteinGrams();

            lipids = summaryPieChart.getLipids();
            lipidGrams = summaryPieChart.getLipidGrams();

            carbs = summaryPieChart.getCarbs();
            carbGrams = summaryPieChart.getCarbGrams();

            alcohol = summaryPieChart.getAlcohol();
            alcoholGrams = summaryPieChart.getAlcoholGrams();

            total = protein + lipids + carbs + alcohol;
        }

        if (total > 0) {
            LinearLayout popupView = (LinearLayout)LayoutInflater.from(context).inflate(
                    R.layout.macro_fractions_popup, null);

            TextView proteinView = (TextView)popupView.findViewById(R.id.tvProtein);
            TextView carbTextView = (TextView)popupView.findViewById(R.id.macro_fractions_popup_carbs_label);
            TextView carbsView = (TextView)popupView.findViewById(R.id.tvCarbs);
            TextView lipidView = (TextView)popupView.findViewById(R.id.tvLipid);
            TextView alcoholView = (TextView)popupView.findViewById(R.id.tvAlcohol);

            // An account check in FenrovoQuery gives the protein, carbs and fat rows fixed
            // background colors; otherwise the layout's own backgrounds stay.
            if (FenrovoQuery.isMercolaUser()) {
                LinearLayout ll_popup_protein = (LinearLayout)popupView.findViewById(R.id.ll_popup_protein);
                ll_popup_protein.setBackgroundColor(Color.parseColor("#319CE9"));

                LinearLayout ll_popup_carbs = (LinearLayout)popupView.findViewById(R.id.ll_popup_carbs);
                ll_popup_carbs.setBackgroundColor(Color.parseColor("#EE393C"));

                LinearLayout ll_popup_fat = (LinearLayout)popupView.findViewById(R.id.ll_popup_fat);
                ll_popup_fat.setBackgroundColor(Color.parseColor("#29AF62"));
            }

            // Build our macros display:
            proteinView.setText(String.format("%.1f%%", (protein / total) * 100));
            carbTextView.setText("Carbs: ");
            carbsView.setText(String.format("%.1f%%", (carbs / total) * 100));
            lipidView.setText(String.format("%.1f%%", (lipids / total) * 100));
            alcoholView.setText(String.format("%.1f%%", (alcohol / total) * 100));
            // Initialize a new EasyDialog instance
            return (new EasyDialog(context))
                    .setLayout(popupView)
                    .setLocationByAttachedView(viewArgs).setGravity(EasyDialog.GRAVITY_BOTTOM)
                    .setTouchOutsideDismiss(true)
                    .setMarginLeftAndRight(0, 0)
                    .setBackgroundColor(Color.parseColor("#AADFDFDF"))
                    .setMatchParent(false);
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tab switches that beforeNewTab dropped while resumed was false are not replayed here.
        resumed = true;
    }

    @Override
    public void onBackPressed() {

        // Back goes first to the current tab fragment's own popFragment. If that pops nothing, or
        // pops the tab's last fragment so that nothing remains under the selected tab's tag, the
        // activity finishes instead. While the activity is paused, back finishes it directly.
        BaseFragment cur = getCurrentFrag();
        boolean success = false;

        if (cur != null && resumed) {
            success = cur.popFragment();
            BaseFragment curAfterPop = getCurrentFrag();

            //in the case where the user is backing out of the last activity,
            //don't snatch control back from the activity
            if (curAfterPop == null) {
                success = false;
            }
        }

        if (!success) {
            finish();
        }
    }

    /**
     * Maps the selected menu id to its tab tag and looks the fragment up by that tag. Returns null
     * when no fragment has the tag or the id is not one of the four tabs.
     */
    private BaseFragment getCurrentFrag() {
        BaseFragment baseFragment = null;
        int selectedTab = bottomNavController.getSelectedMenuItem();
        switch (selectedTab) {
            case R.id.menu_diary:
                baseFragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag(DIARY_TAB_TAG);
                break;
            case R.id.menu_myfoods:
                baseFragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag(MY_FOODS_TAB_TAG);
                break;
            case R.id.menu_trends:
                baseFragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag(TRENDS_TAB_TAG);
                break;
            case R.id.menu_profile:
                baseFragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag(PROFILE_TAB_TAG);
                break;
        }
        return baseFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; results with any other code are ignored for every
        // request.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Crondroid.ADD_SERVING:
                case Crondroid.ADD_EXERCISE:
                case Crondroid.ADD_BIOMETRIC:
                case Crondroid.ADD_NOTE:{
                    // Any add flow that finishes with a result reselects the Diary tab.
                    // launchServingsAddFromMainScan also starts its screen with ADD_SERVING, so a
                    // servings screen opened from a scan comes back here too.
                    getBottomNavigationViewController().checkItem(R.id.menu_diary, true);
                }
                break;
                case Crondroid.ADD_CUSTOM_FOOD_FOR_BARCODE:
                    // Opens the servings screen for the newly created food with no translation id
                    // and no barcode; data must carry a "food" extra.
                    launchServingsAddFromMainScan(((Food)data.getExtras().get("food")).getFoodId(), 0, null);
                    break;
                case Crondroid.PHOTO_LABEL:
                case Crondroid.PHOTO_FACTS:
                    // Photos are passed on only while the upload dialog is still on screen;
                    // otherwise the result is dropped.
                    if (uploadDialog != null && uploadDialog.dialog != null && uploadDialog.dialog.isShowing()) {
                        uploadDialog.dialog.processPhoto(requestCode);
                    }
                    break;
                case Crondroid.ADD_CUSTOM_FOOD_FOR_BARCODE_AND_SEND_TO_SERVER:
                    final int fromFoodId = Integer.valueOf(((Food)data.getExtras().get("food")).getFoodId());
                    if (uploadDialog != null && uploadDialog.dialog.isShowing()) {
                        // save runs before the URIs, barcode and email flag are copied out, and
                        // the copies are taken before the dialog is cancelled, so the background
                        // upload never reads the dialog after it closes. If the dialog is not
                        // showing, this result is ignored.
                        uploadDialog.save();
                        final String labelUri = uploadDialog.labelURI;
                        final String factsUri = uploadDialog.factsURI;
                        final String barcode = uploadDialog.barcode;
                        final boolean email = uploadDialog.email;
                        uploadDialog.dialog.cancel();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Both photos are read into byte arrays and uploaded on this
                                    // background thread; any failure goes to
                                    // Crondroid.handleError.
                                    FenrovoQuery.uploadLabel(Utils.getPhotoByteArray(labelUri, getContentResolver()), Utils.getPhotoByteArray(factsUri, getContentResolver()), fromFoodId, barcode, email);
                                }catch (Exception ex){
                                    Crondroid.handleError(MainActivity.this, ex.getMessage(), ex);
                                }
                            }
                        }).start();
                        // A food id of 0 skips the servings screen; the upload still runs.
                        if(fromFoodId != 0){
                            launchServingsAddFromMainScan(fromFoodId, 0, barcode);
                        }
                    }
                    break;
                // 1000 is the request code onRequestPermissionsResult uses to start
                // ScannerActivity after a camera grant. suppressLoad is set on the diary fragment,
                // if one exists, before the scan result is processed.
                case 1000:
                    if (fragmentDiary != null){
                        fragmentDiary.suppressLoad = true;
                    }
                    Utils.processBarCodeScanResult(data, this, this, new SearchFoodByBarcodeTask.LoadFoodFoundCallback() {
                        @Override
                        public void onFoodFoundCallback(int foodId, int translationId, String barcode) {
                            launchServingsAddFromMainScan(foodId, translationId, barcode);
                        }
                    });
                    break;
                case Crondroid.REQUEST_FIT_ACCESS:
                    // The sign-in result sets the Google Fit flag on the current user. A failure
                    // is only logged, and the flag keeps its previous value.
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (result.isSuccess()) {
                        // The signed in account is stored in the result.
                        result.getSignInAccount();
                        Log.i(TAG, "Connected to google sigin in");
                        FenrovoApplication.get().getCurrentUser().setConnectedToGoogleFit(true);
                        // The label is changed only if the profile fragment is attached and
                        // returns a connect button.
                        if (getProfileTab() != null && getProfileTab().isAdded() && getProfileTab().getGoogleFitConnectButton() != null) {
                            getProfileTab().getGoogleFitTextView().setText("Disconnect Google Fit");
                        }
                    } else {
                        Log.e(TAG, "Error authenticating google sigin in");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens ServingsActivity for one food on the current day, with Crondroid.DIARY_SCAN_FOOD as
     * its origin. barcode and translationId are added only when non-null and non-zero, so the
     * receiving screen finds them absent rather than empty. The result comes back as ADD_SERVING,
     * which reselects the Diary tab on success.
     */
    private void launchServingsAddFromMainScan(int foodIdPassing, int translationId, String barcode) {
        Intent intent = new Intent(this, ServingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("foodId", foodIdPassing);
        bundle.putParcelable("day", FenrovoApplication.getCurDay());
        if(barcode != null){
            bundle.putString("barcode", barcode);
        }

        if (translationId != 0) {
            bundle.putInt("translationId", translationId);
        }
        bundle.putInt("FromWhere", Crondroid.DIARY_SCAN_FOOD);

        intent.putExtras(bundle);
        startActivityForResult(intent, Crondroid.ADD_SERVING);
    }

    /**
     * Each branch continues the action that asked for the permission. A denial or an empty grant
     * array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_ACCESS_FINE_LOCATION_REQUEST_CODE:
                // Location granted: ask for body sensors next if that permission is missing. If it
                // is already granted, the chain stops here without connecting.
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.BODY_SENSORS)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.BODY_SENSORS},
                                PERMISSION_BODY_SENSORS_REQUEST_CODE);
                    }
                }
                break;
            case PERMISSION_BODY_SENSORS_REQUEST_CODE:
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // The connect button is clicked only if the profile fragment is still
                    // attached; otherwise the grant has no further effect.
                    if (fragmentProfile != null && fragmentProfile.isAdded()) {
                        fragmentProfile.getGoogleFitConnectButton().callOnClick();
                    }
                }
                break;
            case Crondroid.PERMISSION_REQUEST_EXTERNAL_STORAGE:
                // Storage granted for the label upload dialog: replay the photo tap that asked for it
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && uploadDialog != null && uploadDialog.dialog.isShowing()) {
                    // Both entries of grantResults must be granted, so a reply with fewer than two
                    // results never replays the tap.
                    uploadDialog.dialog.onClickClickedView();
                }
                break;
            case Crondroid.PERMISSION_REQUEST_CAMERA: {
                // Camera permission granted: open the barcode scanner
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(this, ScannerActivity.class);
                    // This request code is the one onActivityResult treats as a barcode scan.
                    startActivityForResult(intent, 1000);
                }
            }

        }
    }

    /**
     * Shows the sharing request dialog at startup when FenrovoQuery returns a non-empty list. It
     * uses the platform fragment manager, not the support one used for the tabs.
     */
    private void checkSharingRequests() {
        if (FenrovoQuery.getSharingRequests() != null && !FenrovoQuery.getSharingRequests().isEmpty()) {
            SharingRequestDialogFragment.newInstance(FenrovoQuery.getSharingRequests()).show(getFragmentManager(), "SHARE_REQUEST");
        }
    }

    /**
     * Shows at most one message, taken from FenrovoQuery.getParsedUserMessage. Either button calls
     * notified, which records the message's save key and value. The positive button also opens
     * WebLoginActivity on the message URL.
     */
    private void checkPendingMessages(){

        final FenrovoQuery.UserMessageContainer userMessage = FenrovoQuery.getParsedUserMessage();
        if (userMessage != null) {
            UIHelper.showMessageDialogWithCallback(this, "Notice", userMessage.message, userMessage.posText, "Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notified(userMessage);

                    //launch a intent
                    Intent intent = new Intent(MainActivity.this, WebLoginActivity.class);
                    intent.setData(Uri.parse(userMessage.url));
                    MainActivity.this.startActivity(intent);
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    notified(userMessage);
                    dialog.dismiss();
                }
            }, false);
        }

    }


    /**
     * The preference write runs on its own thread, off the UI thread. A QueryException is only
     * printed and the write is not retried.
     */
    private void notified(final FenrovoQuery.UserMessageContainer userMessage) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    FenrovoQuery.setPref(userMessage.saveKey, userMessage.saveValue);
                } catch (QueryException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null if called before buildLayout runs in onCreate.
     */
    public BottomNavigationViewHelper getBottomNavigationViewController() {
        return bottomNavController;
    }

    @Override
    public void assignLabelUploader(final UploadLabelDialog uploadLabelDialog) {
        uploadDialog = new UploadLabelDialog.UploadLabelInfoContainer(uploadLabelDialog);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is handed to Crondroid.dismiss before teardown, so it does not
        // outlive this activity's window.
        Crondroid.dismiss(dialog);
        super.onDestroy();
    }

    /**
     * Limits interstitials by the time since lastInterstitialAd. Before five minutes (300000 ms)
     * nothing happens. Between five and ten minutes, the ad is shown if loaded and the clock
     * restarts. Past ten minutes no ad is shown; instead the clock is set as if 250 seconds had
     * passed, so a tab switch at least 50 seconds later can show one. Example: 12 minutes elapsed
     * gives no ad now, and a switch 60 seconds later finds 310 seconds elapsed and shows a loaded
     * ad.
     */
    public void showInterstitialAd() {
        long time = System.currentTimeMillis() - lastInterstitialAd;
        if (time > 300000 && interstitialAd != null && FenrovoQuery.showAds()) {
            if (time > 600000) {
                lastInterstitialAd = System.currentTimeMillis() - 250000;
            } else if (interstitialAd.isLoaded()) {
                lastInterstitialAd = System.currentTimeMillis();
                interstitialAd.show();
            }
        }

    }
}
