/*
 * Lets the user enter an amount with a metric and unit, either as a new Biometric on a Day or as
 * an edit of an existing one, chosen by the FromWhere extra. onCreate restores or builds the
 * Biometric. It fills the metric spinner when adding, or shows the fixed metric's units when
 * editing, loading metrics on a worker thread when needed. Picking a metric fills the unit spinner
 * and preselects a remembered or preferred unit. The add button copies the form into the Biometric
 * and runs AddBiometricTask or EditBiometricTask, which finish with RESULT_OK and the entry.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.model.Biometric;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.Metric;
import com.fenrovo.android.model.Unit;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;
import com.fenrovo.android.widget.TimeGroupLayout;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Screen to add a Biometric to a Day or to edit an existing one.
 */
public class AddBiometricActivity extends Activity {
	private static final String TAG = "AddBiometricActivity";

	EditText    amountBox;
	TextView measurementTitle;
	TextView titleLabel;
    Spinner     metricBox;
	Spinner     unitBox;
	Biometric biometric;
	int 		   fromWhere;
	private TimeGroupLayout timeGroupLayout;
	/**
	 * Id of the unit last handled by the unit spinner listener, with -1 for none yet. The listener
	 * ignores a selection whose id matches it, and setupEditBiometric primes it with the stored
	 * unit so the first selection in edit mode does not convert the amount.
	 */
	private int lastUnitId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_biometric);
		Bundle bundle = null;


		// A fresh start reads the intent extras. After recreation, the mode and the partly filled
		// Biometric come from onSaveInstanceState instead, so edits survive a configuration
		// change. The order extra is unboxed from Integer in both modes, so a missing order
		// throws.
		if (savedInstanceState == null){
			bundle = getIntent().getExtras();
			// With no FromWhere extra the screen adds a new biometric.
			fromWhere = bundle.getInt("FromWhere", Crondroid.ADD_BIOMETRIC);
			if (fromWhere == Crondroid.EDIT_BIOMETRIC){
				biometric = (Biometric) getIntent().getExtras().get("biometric");
			}else{
				biometric = new Biometric();
				biometric.setDay((Day) getIntent().getExtras().get("day"));
			}
			biometric.setOrder((Integer) getIntent().getExtras().get("order"));
		}else{
			fromWhere = savedInstanceState.getInt("fromWhere");
			biometric = savedInstanceState.getParcelable("biometric");
		}

		Utils.initAd((AdView) findViewById(R.id.ad_add_biometric));

		amountBox          = (EditText)findViewById(R.id.amountBox);
		metricBox = (Spinner)findViewById(R.id.metricBox);
		unitBox = (Spinner)findViewById(R.id.unitBox);
		measurementTitle = (TextView)findViewById(R.id.tv_choose_measurement);
		titleLabel = (TextView)findViewById(R.id.tvTitleLabel);
		timeGroupLayout = (TimeGroupLayout) findViewById(R.id.timeGroupLayout);
		timeGroupLayout.setEntry (biometric, fromWhere != Crondroid.EDIT_BIOMETRIC, true);

		final Button addButton = (Button)findViewById(R.id.addButton);
		final Button cancelButton = (Button)findViewById(R.id.cancelButton);

		// Edit Biometric
		if (fromWhere == Crondroid.EDIT_BIOMETRIC){
			addButton.setText("EDIT BIOMETRIC");
			titleLabel.setText("Edit Biometric");
			metricBox.setVisibility(View.GONE);
			findViewById (R.id.ivDropDown).setVisibility (View.GONE);
			// In edit mode the metric can't change, so the metric spinner is hidden and only the
			// unit spinner is offered.
			Metric metric = Metric.getMetric(biometric.getMetricId ());
			if(metric != null)
				setupEditBiometric (metric, biometric);
			else {
				// if metrics haven't loaded offline.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							FenrovoQuery.loadMetrics();
							final Metric metric = Metric.getMetric(biometric.getMetricId ());
							if(metric != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setupEditBiometric (metric, biometric);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(AddBiometricActivity.this, "Unable to load metrics", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();

			}

		}else {
			addButton.setText("ADD BIOMETRIC");

			amountBox.setHint("0");
			amountBox.setText("");

			// getMetrics runs on a worker thread, and the spinner adapter is then built on the UI
			// thread from Metric.getMetrics().
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						FenrovoQuery.getMetrics();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ArrayAdapter<Metric> dataAdapter = new ArrayAdapter<Metric>(AddBiometricActivity.this, android.R.layout.simple_spinner_item, Metric.getMetrics());
								dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								metricBox.setAdapter(dataAdapter);
							}
						});
					} catch (QueryException e) {
						Crondroid.handleError(AddBiometricActivity.this, "", e);
					}
				}
			}).start();
		}

        metricBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			    Metric selectedMetric = (Metric)metricBox.getSelectedItem();
                final ArrayAdapter<Unit> unitAdapter = new ArrayAdapter<Unit>(AddBiometricActivity.this, android.R.layout.simple_spinner_item, selectedMetric.getUnits());
                unitAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
                unitBox.setAdapter (unitAdapter);

				// A unit saved under biometric_unit_pref plus the metric id wins; the tasks write
				// it after each successful add or edit. Otherwise metric 1 selects the preferred
				// weight unit, whose enum ordinal plus one is used as the unit id, and metric 2
				// selects the preferred height unit. Other metrics keep the spinner's first unit.
				int unitId = SharePref.getInt (getApplicationContext (), "biometric_unit_pref" + ((Metric)metricBox.getSelectedItem()).getId(), -1);
				if(unitId != -1)
					setUnitSelection (selectedMetric, unitBox, unitId);
				else
				// if first time, set weight or height pref.
					 if (selectedMetric.getId() == 1)
						setUnitSelection (selectedMetric, unitBox, FenrovoQuery.getPreferredWeightUnit ().ordinal() + 1);
					else if (selectedMetric.getId() == 2)
						setUnitSelection (selectedMetric, unitBox, FenrovoQuery.getPreferredHeightUnit ());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

		unitBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Metric selectedMetric = (Metric)metricBox.getSelectedItem();
				// In edit mode the metric spinner never gets an adapter, so it has no selected
				// item and the metric is taken from the biometric.
				if((selectedMetric == null) && (biometric != null)){
					selectedMetric = Metric.getMetric (biometric.getMetricId ());
				}
				Unit selectedUnit = (Unit) unitBox.getSelectedItem();
				// Only a change to a different unit is acted on, so selecting the same unit again
				// leaves the amount as it is.
				if((selectedMetric != null) && (selectedUnit != null) && (selectedUnit.getId() != lastUnitId)){
					lastUnitId = selectedUnit.getId();
					try {
						// For metric 764, switching to unit 763 divides the amount by 60 and
						// switching to any other unit multiplies it by 60. For example, 120
						// becomes 2.0 under unit 763 and 120.0 again after switching back. A blank
						// or non-numeric amount throws here, and the catch leaves the text
						// unchanged.
						if(selectedMetric.getId() == 764){
							if(selectedUnit.getId() == 763)
								amountBox.setText (""+(Double.parseDouble (amountBox.getText().toString()) / 60));
							else
								amountBox.setText (""+(Double.parseDouble (amountBox.getText().toString()) * 60));
						}
					}catch (Exception e){}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// With no selection the first unit is used. If that lookup fails, the click
					// stops with a toast.
					Unit unit = (Unit) unitBox.getSelectedItem();
					if(unit == null){
						try{
							unit = (Unit) unitBox.getItemAtPosition(0);
						}catch (Exception e){
							Toast.makeText(AddBiometricActivity.this, "Invalid Units", Toast.LENGTH_LONG).show();
							return;
						}
						if(unit == null){
							Toast.makeText(AddBiometricActivity.this, "Invalid Units", Toast.LENGTH_LONG).show();
							return;
						}
					}

                    // In edit mode the metric stays fixed, so only the unit is copied from the
                    // form.
                    biometric.setUnitId(unit.getId());
					if(fromWhere != Crondroid.EDIT_BIOMETRIC)
						biometric.setMetricId(((Metric)metricBox.getSelectedItem()).getId());

					// A blank amount falls back to the hint, which is "0" when adding and the
					// stored amount when editing. A non-numeric amount throws
					// NumberFormatException, and the catch below makes the click do nothing.
					if(!amountBox.getText ().toString ().equals ("")){
						biometric.setAmount(Double.parseDouble(amountBox.getText().toString()));
					}else{
						biometric.setAmount(Double.parseDouble(amountBox.getHint().toString()));
					}

					timeGroupLayout.setGroup (biometric.getOrder ());
					timeGroupLayout.setTime();

					// Any mode other than ADD_BIOMETRIC, edit included, runs the edit task.
					if(fromWhere == Crondroid.ADD_BIOMETRIC) {
						AddBiometricTask addBiometricTask = new AddBiometricTask();
						addBiometricTask.execute(biometric);
					}else {
						EditBiometricTask editBiometricTask = new EditBiometricTask();
						editBiometricTask.execute (biometric);
					}
				} catch (NumberFormatException e) {

				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// The amount starts focused with its text selected, so typing replaces it. On tablets the
		// soft keyboard is also shown at once.
		amountBox.requestFocus();
		amountBox.selectAll();
		if(Crondroid.isTablet(this))
			showKeyboard();
	}

	/**
	 * Shows the metric's name and units, selects the unit whose id matches the biometric's, and
	 * puts the stored amount in both text and hint. lastUnitId is set before the adapter so that
	 * the selection callback this triggers matches it and skips the ×60 conversion.
	 */
	private void setupEditBiometric(Metric metric, Biometric biometric){
		measurementTitle.setText (metric.getName ());
		final ArrayAdapter<Unit> unitAdapter = new ArrayAdapter<Unit>(this, android.R.layout.simple_spinner_item, metric.getUnits());
		unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lastUnitId = biometric.getUnitId();
		unitBox.setAdapter (unitAdapter);
		for(int i=0; i<metric.getUnits().length; i++)
		{
			if(metric.getUnits()[i].getId() == biometric.getUnitId())
				unitBox.setSelection(i, false);
		}
		amountBox.setHint (Utils.formatAmount(biometric.getAmount()));
		amountBox.setText (Utils.formatAmount(biometric.getAmount()));
	}

	/**
	 * Selects the position whose unit id equals unitID. If no unit matches, the current selection
	 * stays.
	 */
	private void setUnitSelection(Metric metric, final Spinner unitBox, int unitID){
		for(int i=0; i<metric.getUnits().length; i++)
		{
			if(metric.getUnits()[i].getId() == unitID)
				unitBox.setSelection(i);
		}
	}

	public void showKeyboard(){
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Fetches the profile at most once, when any entry is a weight biometric, so the profile picks
	 * up the new weight. The loop stops at the first match.
	 */
	public static void getNewUpdatedWeightIfApplicable(List<DiaryEntry> entries) throws QueryException {
		for(DiaryEntry entry : entries)
		{
			if(entry instanceof Biometric)
			{
				if(((Biometric)entry).getMetricId() == Biometric.METRIC_WEIGHT_KG)
				{
					FenrovoQuery.getProfile();
					break;
				}
			}
		}
	}

	/**
	 * Null entries and entries that are not biometrics are ignored.
	 */
	public static void getNewUpdatedWeightIfApplicable(DiaryEntry entry) throws QueryException {
		if(entry != null && entry instanceof Biometric)
			getNewUpdatedWeightIfApplicable((Biometric)entry);
	}

	public static void getNewUpdatedWeightIfApplicable(Biometric biometric) throws QueryException {
		if(biometric.getMetricId() == Biometric.METRIC_WEIGHT_KG)
			FenrovoQuery.getProfile();
	}

	/**
	 * Posts the new biometric in the background and returns it, or null on any exception. A null
	 * result makes onPostExecute show a toast and keep the screen open.
	 */
	class AddBiometricTask extends AsyncTask<Biometric, Void, Biometric> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(AddBiometricActivity.this, "", "Adding Biometric...", true);
		}
		@Override
		protected Biometric doInBackground(Biometric... params) {
			try {
				FenrovoQuery.addBiometric(params[0]);
				getNewUpdatedWeightIfApplicable(params[0]);
				return params[0];
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		@Override
		protected void onPostExecute(Biometric result) {
			super.onPostExecute(result);
			Crondroid.dismiss(dialog);
			// On success the chosen unit is remembered for this metric for the next visit, and the
			// entry goes back to the caller with RESULT_OK.
			if(result != null) {
				try {
					Answers.getInstance ().logCustom (new CustomEvent ("biometric logged"));
					SharePref.putInt (getApplicationContext (), "biometric_unit_pref" + result.getMetricId (), result.getUnitId ());
					Intent intent = new Intent ();
					intent.putExtra ("entry", result);
					setResult (RESULT_OK, intent);
					AddBiometricActivity.this.finish ();
				}catch(Exception e){
					Log.e(TAG, e.getMessage() == null ? "Add biometric failed" : e.getMessage());

				}
			} else {
				Toast.makeText(AddBiometricActivity.this, "Unable to add biometric", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Works like AddBiometricTask but saves changes. A QueryException goes to
	 * Crondroid.handleError, and the resulting null leaves the screen open with no toast.
	 */
	class EditBiometricTask extends AsyncTask<Biometric, Void, Biometric> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(AddBiometricActivity.this, "", "Saving changes...", true);

		}
		@Override
		protected Biometric doInBackground(Biometric... params) {
			try {
				FenrovoQuery.editBiometric(params[0]);
				getNewUpdatedWeightIfApplicable(params[0]);
				return params[0];
			} catch (QueryException e) {
				Crondroid.handleError(AddBiometricActivity.this, "", e);
			}

			return null;
		}
		@Override
		protected void onPostExecute(Biometric result) {
			super.onPostExecute(result);

			try {
				Crondroid.dismiss(dialog);
				if(result != null)
				{
						SharePref.putInt(getApplicationContext(), "biometric_unit_pref" + result.getMetricId(), result.getUnitId());
						Intent intent = new Intent();
						intent.putExtra("entry", result);
						setResult(RESULT_OK, intent);
						AddBiometricActivity.this.finish();
				}
			}catch(Exception e){
				Log.e(TAG, e.getMessage() == null ? "Edit biometric failed" : e.getMessage());

			}
		}
	}

	/**
	 * Keeps the mode and the Biometric being entered, which onCreate reads back whenever
	 * savedInstanceState is not null.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt("fromWhere", fromWhere);
		outState.putParcelable("biometric", biometric);
	}
}
