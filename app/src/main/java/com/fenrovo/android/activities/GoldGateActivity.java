/*
 * Hosts a GoldGateFragment in the goldContainer view, adding it as soon as the activity is
 * created.
 */
package com.fenrovo.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.fenrovo.android.R;
import com.fenrovo.android.fragments.GoldGateFragment;

public class GoldGateActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_gate);
        showGoldGate();
    }

    public void showGoldGate() {
        GoldGateFragment goldFragment = new GoldGateFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.goldContainer, goldFragment);
        // commitAllowingStateLoss avoids an exception if state was already saved, and
        // executePendingTransactions applies the replace at once instead of later.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }
}
