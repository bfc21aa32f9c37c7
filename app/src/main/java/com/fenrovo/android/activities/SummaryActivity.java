/*
 * Hosts a summary screen built from its launching intent: the extras are unpacked into fields that
 * fragments read through the getters, and a SummaryContainerFragment tagged "summary" fills the
 * content frame. Nested pages such as settings live inside that container. Back presses therefore
 * pop a visible fragment's child stack first, then the container's own stack, and only then
 * finish. Activity and permission results go either to the caller or to the report-issue dialog
 * while it is showing.
 */
package com.fenrovo.android.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.fragments.BaseContainerFragment;
import com.fenrovo.android.fragments.SettingsFragment;
import com.fenrovo.android.fragments.SummaryContainerFragment;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.utils.Utils;

import java.util.List;

public class SummaryActivity extends AppCompatActivity {

    public static final String USER_PREF_ACTIVITY = "calories.activity";
    public static final String USER_PREF_CUSTOM_ACTIVITY = "calories.activity.custom";
    public static final String USER_PREF_MACRO_INDEX_KEY = "macroIndex";

    private Summary summary;
    private int targetPercent;
    private Serving[] servings;
    private String barcode;
    Day curDay;
    /**
     * The add transaction, the lookup after recreation and the back-press lookup all use this tag,
     * so all three must agree.
     */
    final String SUMMARY_TAG = "summary";
    SummaryContainerFragment summaryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Crondroid.setScreenOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        summary = getIntent().getParcelableExtra("summary");
        // When "target" is absent, targetPercent falls back to 0.
        targetPercent = getIntent().getIntExtra("target", 0);
        barcode = getIntent().getStringExtra("barcode");
        curDay = getIntent().getParcelableExtra("day");

        // getParcelableArrayExtra returns a Parcelable[] whose runtime type is not Serving[], so
        // each element is cast into a new array; the intent must carry "servings" because its
        // length is read unconditionally.
        Object[] array = (Object[]) getIntent().getParcelableArrayExtra("servings");
        servings = new Serving[array.length];
        for (int i = 0; i < array.length; i++) {
            servings[i] = (Serving) array[i];
        }

        // After recreation the fragment manager restores the container itself, so only the
        // reference is recovered; adding it again would stack a second copy.
        if (savedInstanceState == null)
            setupLayout();
        else
            summaryFragment = (SummaryContainerFragment) getSupportFragmentManager().findFragmentByTag(SUMMARY_TAG);
    }

    void setupLayout() {
        setupSummaryFragment();
    }

    void setupSummaryFragment() {
        if (summaryFragment == null) {
            summaryFragment = new SummaryContainerFragment();
            // The container gets this activity's extras as its arguments, so it sees the same
            // summary, servings and day.
            summaryFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(SUMMARY_TAG);
            transaction.replace(R.id.fl_realcontent, summaryFragment, SUMMARY_TAG).commit();
        }
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {this.summary = summary;}

    public Serving[] getServings() {
        return servings;
    }

    public int getTargetPercent() {
        return targetPercent;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * If the field is lost, the fragment in the content frame is taken to be the container.
     * Settings are pushed inside the container, so the back handling below pops them from a child
     * stack.
     */
    public void gotoSetting() {
        SettingsFragment sf = new SettingsFragment();
        if (summaryFragment == null && getSupportFragmentManager().getBackStackEntryCount()>0){
            summaryFragment = (SummaryContainerFragment)getSupportFragmentManager().findFragmentById(R.id.fl_realcontent);
        }
        summaryFragment.replaceFragment(sf,true);
    }

    /**
     * Relies on the static SettingsFragment.settings reference being set.
     */
    public void gotoDietSetting() {
        SettingsFragment.settings.gotoDietSettings();

    }

    @Override
    protected void
    onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A successful recipe or custom-food edit is passed on to this activity's caller
                // as RESULT_OK, and this screen closes.
                case Crondroid.EDIT_RECIPE:
                case Crondroid.EDIT_CUSTOM_FOOD:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case Crondroid.PHOTO_LABEL:
                case Crondroid.PHOTO_FACTS:
                    // Each link of the chain is null-checked because the nested fragments or the
                    // dialog may not exist.
                    if (summaryFragment != null &&
                            summaryFragment.summaryFragment != null &&
                            summaryFragment.summaryFragment.reportIssueDialog != null &&
                            summaryFragment.summaryFragment.reportIssueDialog.isVisible())
                        summaryFragment.summaryFragment.reportIssueDialog.processPhoto(requestCode);
                    break;

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Crondroid.PHOTO_LABEL:
            case Crondroid.PHOTO_FACTS:
            case Crondroid.PERMISSION_REQUEST_CAMERA_INTERNAL_EXTERNAL_STORAGE:
                // Both of the first two results must be granted; a single result or any denial
                // drops the request silently.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (summaryFragment != null &&
                            summaryFragment.summaryFragment != null &&
                            summaryFragment.summaryFragment.reportIssueDialog != null &&
                            summaryFragment.summaryFragment.reportIssueDialog.isVisible())
                        summaryFragment.summaryFragment.reportIssueDialog.onClickClickedView();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(this, getWindow().getDecorView().getRootView());

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The first visible fragment with child back-stack entries takes the press: the diet
        // settings are refreshed first, then one entry is popped and the press is consumed.
        for(Fragment fragment: fragments) {
            if (fragment.isVisible()) {
                FragmentManager childFm = fragment.getChildFragmentManager();
                if (childFm.getBackStackEntryCount() > 0) {
                    if (SettingsFragment.settings != null)
                        SettingsFragment.settings.updateDiet();
                    childFm.popBackStack();
                    return;
                }
            }
        }

        // With no nested pages left, the container pops its own content, and the activity closes
        // when the container has nothing to pop.
        BaseContainerFragment summary = (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(SUMMARY_TAG);
        if (!summary.popFragment())
            this.finish();
    }
}
