/*
 * Lets a user pick a nutrient, food categories, a ranking and a result count, then runs that query
 * on a worker thread and shows the returned list. The header text and search button switch between
 * a form state and a results state. onBackPressed restores the form state before the framework
 * pops the results fragment. The form fragment's widgets are read directly by onClickSearch, so
 * the form must be attached before any search.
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
import com.fenrovo.android.fragments.OracleQueryFragment;
import com.fenrovo.android.fragments.OracleResultFragment;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.OracleResult;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the query form first, then pushes the results fragment onto the back stack. Searching is
 * gated on FenrovoQuery.isGold.
 */
public class OracleQueryActivity extends AppCompatActivity {

	private static final String TAG = "OracleQuery";
	private OracleQueryFragment oracleQueryFragment;
	private OracleResultFragment oracleResultFragment;
	private TextView oracleSearchHeader;
	private TextView searchButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oracle_query);

		oracleSearchHeader = (TextView) findViewById(R.id.oracleSearchHeader);
		searchButton = (TextView) findViewById(R.id.tv_search_button);

		oracleQueryTransaction();
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Resets the header and button for the form before popping, so leaving the results always
		// shows the form controls again.
		searchButton.setVisibility(View.VISIBLE);
		oracleSearchHeader.setText("Oracle Search");
		super.onBackPressed();
	}

	private void oracleQueryTransaction()
	{
		oracleQueryFragment = new OracleQueryFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The form is not added to the back stack, so back from the form closes the activity.
		transaction.replace(R.id.oracleSearchHolder, oracleQueryFragment);
		transaction.commitAllowingStateLoss();
		// Running the commit now attaches the fragment at once, so onClickSearch can read its
		// switches and spinners right away.
		getSupportFragmentManager().executePendingTransactions();
	}

	private void oracleResultTransaction(List<OracleResult> oracleResults, NutrientInfo nutrient)
	{
		oracleResultFragment = new OracleResultFragment();
		Bundle args = new Bundle();
		// The cast requires the list to actually be an ArrayList, otherwise it throws
		// ClassCastException.
		args.putParcelableArrayList("results", (ArrayList<OracleResult>) oracleResults);
		args.putParcelable("nutrient", nutrient);
		oracleResultFragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Added to the back stack so that back returns from the results to the form.
		transaction.addToBackStack(TAG);
		transaction.replace(R.id.oracleSearchHolder, oracleResultFragment);
		transaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	private void goldGateTransaction()
	{
		// No dialog is shown once the activity is no longer valid.
		if (!Utils.isValidActivity(OracleQueryActivity.this))
			return;

		GoldGateDialog dialog = GoldGateDialog.newInstance();
		dialog.show(getSupportFragmentManager(), "gold_gate");
	}
	public void onClickSearch(View v)
	{
		if (!FenrovoQuery.isGold())
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Hides the search button while the gate dialog is up; onBackPressed shows it
					// again.
					searchButton.setVisibility(View.GONE);
					goldGateTransaction();
				}
			});
		}
		else
		{
			final Set<Integer> categories;

			// With the search-all switch on, categories stays null and the query gets no category
			// filter.
			if (!oracleQueryFragment.searchAllSwitch.isChecked())
			{
				categories = new HashSet<Integer>();

				// Category ids are 1-based switch positions. For example, with four switches where
				// the first and third are checked, the set is {1, 3}.
				int counter = 1;

				for (Switch categorySwitch : oracleQueryFragment.categorySwitches)
				{
					if (categorySwitch.isChecked())
						categories.add(counter);

					counter += 1;
				}
			}
			else
				categories = null;

			//save sharedpreferences
			oracleQueryFragment.savePreferences();

			// prepare and start thread
			Thread thread = new Thread(new Runnable(){
				public void run()
				{
					try
					{
						// Arguments are the nutrient id, the category ids or null, the rank index,
						// and the result count parsed from the chosen spinner text. Non-numeric
						// text throws and lands in the catch below.
						final List<OracleResult> results = FenrovoQuery.queryOracle(
								((NutrientInfo)oracleQueryFragment.nutrientSpinner.getSelectedItem()).getId(),
								categories != null ? categories.toArray(new Integer[categories.size()]) : null,
								oracleQueryFragment.rankBySpinner.getSelectedItemPosition(),
								Integer.parseInt((String)oracleQueryFragment.resultsSpinner.getSelectedItem())
						);
						
						// move to UI thread and finish
						runOnUiThread(new Runnable() {
						    public void run() {
								// The query may finish after the activity is gone, so results are
								// shown only while it is still valid.
								if (Utils.isValidActivity(OracleQueryActivity.this)) {
									oracleResultTransaction(results, (NutrientInfo) oracleQueryFragment.nutrientSpinner.getSelectedItem());
									// INVISIBLE keeps the button's space in the header while
									// results are shown.
									searchButton.setVisibility(View.INVISIBLE);
									oracleSearchHeader.setText("Results");
								}
						    }
						});
					}
					catch(Exception e)
					{
						// Any failure in the query or in reading the form goes to the app's shared
						// error handler.
						Crondroid.handleError(OracleQueryActivity.this, e.getMessage(), e);
					}
				}
			});
			
			thread.start();
		}
	}
}
