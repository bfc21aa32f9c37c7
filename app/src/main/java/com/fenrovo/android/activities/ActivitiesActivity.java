/*
 * Hosts one ActivitiesContainerFragment in the layout's content frame and hands it the intent
 * extras unchanged as its arguments. The day, order, exercise, activity and FromWhere extras are
 * also kept in fields, which fragments can reach through getDay, getOrder or the public fields. A
 * back press goes to the container fragment first, and the screen finishes only when the fragment
 * pops nothing.
 */
package com.fenrovo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.fragments.ActivitiesContainerFragment;
import com.fenrovo.android.fragments.BaseContainerFragment;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.ExActivity;
import com.fenrovo.android.model.Exercise;

public class ActivitiesActivity extends AppCompatActivity{
	private static final String TAG = "ActivitiesActivity";
	public static final String ACTIVITIES_TAG   = "ACTIVITY";
	ActivitiesContainerFragment  activitiesFragment;

	private Day          day;
	private int          order;
	public Exercise      exercise;
	public ExActivity    act;
	public int 			 fromWhere;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities);

		buildLayout();
	}

	void buildLayout() {
		FragmentTransaction ft;
		activitiesFragment = new ActivitiesContainerFragment ();
		Bundle bundle = getIntent().getExtras();

		if(bundle != null) {
			day      = (Day) bundle.get ("day");
			// order and FromWhere are unboxed from Integer, so a bundle that lacks either key
			// throws a NullPointerException here.
			order    = (Integer)bundle.get ("order");
			exercise = (Exercise)bundle.get ("exercise");
			act = (ExActivity)bundle.get ("activity");
			fromWhere = (Integer)bundle.get ("FromWhere");
			activitiesFragment.setArguments (bundle);
		}

		ft = getSupportFragmentManager().beginTransaction();
		// The fragment is added under ACTIVITIES_TAG, the same tag onBackPressed uses to find it
		// again.
		ft.addToBackStack(ACTIVITIES_TAG);
		ft.replace (R.id.fl_realcontent, activitiesFragment, ACTIVITIES_TAG);
		ft.commit();
	}

	public Day getDay() {
		return day;
	}

	public int getOrder() {
		return order;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		BaseContainerFragment selectedFragment = (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(ACTIVITIES_TAG);
		// A false result from popFragment means nothing was left to pop, so the activity closes.
		if(!selectedFragment.popFragment()) {
			finish();
		}
	}

}
