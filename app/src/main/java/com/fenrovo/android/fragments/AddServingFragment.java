/*
 * Shows one food with an amount box and a measure spinner, recalculates its calories and macros
 * live, and saves the result as a diary serving or hands it back to the host activity. Input comes
 * from the fragment arguments or saved state through init, which must run before setupViews
 * because setupViews reads fromWhere, food and serving. Every amount or measure change calls
 * updateValues. getServing copies the current UI state into the single shared serving field.
 * Saving either returns that serving as an activity result or sends it through AddServingTask or
 * EditServingTask and then finishes the activity.
 */
package com.fenrovo.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.activities.SummaryActivity;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.model.FavouriteFood;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Measure;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.SearchHit;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.model.caches.FoodCache;
import com.fenrovo.android.ui.adapters.MeasureFoodAdapter;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.fenrovo.android.widget.MacroPieChartV2;
import com.fenrovo.android.widget.TimeGroupLayout;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

public class AddServingFragment extends BaseFragment {

	// UI
	private EditText amountBox;
	private TextView foodNameLabel, calTotal, proteinLabel, carbsLabel,
			carbsTextLabel, fatLabel, dataSource, proteinPercent, carbPercent,
			fatPercent, alternateText, alternateLink;
	private Button cancelButton, saveButton;
	private Spinner measureBox;
	private MacroPieChartV2 pieChart;
	private TextView listedNutrientsLabel;
	private View proteinBox, carbBox, fatBox;
	/**
	 * The ad is only toggled while FenrovoQuery.showAds() is true; it is made INVISIBLE rather
	 * than GONE, so the layout keeps its space while the amount box has focus.
	 */
	private AdView ad;
	private ImageView favStar;
	private TimeGroupLayout timeGroupLayout;

	// Vars
	private int order;
	/**
	 * The food being measured. When null, updateValues does nothing and onResume closes the host
	 * activity.
	 */
	private Food food;
	/**
	 * A single Serving object that getServing fills in place and every save path reuses; init
	 * creates an empty one when none was passed in.
	 */
	private Serving serving;
	private String barcode;
	/**
	 * Mode that picks the button label, whether the time layout is shown and which save path runs;
	 * init defaults it to Crondroid.ADD_SERVING.
	 */
	private int fromWhere;
	/**
	 * Passed to food.getName for the label and stored on new servings by getServing; it is 0 when
	 * not supplied.
	 */
	private int translationId;

	private static String TAG = "AddServingFragment";

    private ImageView foodIcon;

	/**
	 * Progress dialog for the nutrient summary load only; the two AsyncTasks keep their own dialog
	 * fields.
	 */
	ProgressDialog dialog = null;

 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Focusing and selecting the amount lets the first keystroke replace whatever is in the
		// box.
		amountBox.requestFocus();
		amountBox.selectAll();

		if (Crondroid.isTablet(getHomeActivity()))
			showKeyboard();
		else
			hideKeyboard();

		// Food stays null when neither the arguments nor the saved state carried one, and there is
		// nothing to show, so the host activity is closed.
		if (food == null) {
			if (Utils.isValidActivity(getHomeActivity())) {
				getHomeActivity().finish();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		hideKeyboard();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// Uses the same keys init reads, so a recreated fragment without arguments restores from
		// here; food and serving are written only when non-null.
		outState.putInt("FromWhere", fromWhere);
		if (food != null)
			outState.putParcelable("food", food);
		outState.putInt("order", order);
		if (serving != null)
			outState.putParcelable("serving", serving);
		outState.putString("barcode", barcode);
		outState.putInt("translationId", translationId);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view,savedInstanceState);

		// Arguments win over saved state, and the framework keeps a fragment's arguments across
		// recreation, so saved state is read only for a fragment created without arguments.
		Bundle args = getArguments();
		if (args != null)
		{
			init(args);
		}
		else if (savedInstanceState != null)
		{
			init(savedInstanceState);
		}

		// setupViews must follow init because it branches on fromWhere, food and serving.
		setupViews(view);
	}

	private void init(Bundle source)
	{
		fromWhere = source.getInt("FromWhere", Crondroid.ADD_SERVING);
		food = source.getParcelable("food");
		order = source.getInt("order");
		serving = source.getParcelable("serving");
		barcode = source.getString("barcode");
		translationId = source.getInt("translationId", 0);
		// Guarantees getServing always has an object to fill, whatever the source bundle held.
		if (serving == null)
		{
			serving = new Serving();
		}
	}

	/**
	 * Needs the fragment's view to be attached, since its window token addresses the keyboard.
	 */
	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_add_serving, container,
				false);

		return v;
	}

	void setupViews(View r) {
		ad = (AdView) r.findViewById(R.id.ad_add_serving);
		Utils.initAd(ad);

		timeGroupLayout = (TimeGroupLayout) r.findViewById(R.id.timeGroupLayout);
		// In EDIT_RECIPE_INGREDIENT mode or mode 16 the time picker is hidden and the field
		// nulled, which makes getServing skip the time and group update.
		if (fromWhere == Crondroid.EDIT_RECIPE_INGREDIENT || fromWhere == 16)
		{
			timeGroupLayout.setVisibility(View.GONE);
			timeGroupLayout = null;
		}
		else
		{
			// Binds the layout to the shared serving; the flag is true only in ADD_SERVING here,
			// because mode 16 never reaches this branch.
			timeGroupLayout.setEntry(serving, fromWhere == 16 || fromWhere == Crondroid.ADD_SERVING, true);
		}

		foodNameLabel = (TextView) r.findViewById(R.id.foodNameLabel);
		amountBox = (EditText) r.findViewById(R.id.amountBox);
		measureBox = (Spinner) r.findViewById(R.id.measureBox);
		saveButton = (Button) r.findViewById(R.id.addButton);
		cancelButton = (Button) r.findViewById(R.id.cancelButton);
		calTotal = (TextView) r.findViewById(R.id.calTotal);
		proteinBox = r.findViewById(R.id.proteinBox);
		carbBox = r.findViewById(R.id.carbBox);
		fatBox = r.findViewById(R.id.fatBox);
		listedNutrientsLabel = (TextView) r
				.findViewById(R.id.listedNutrientsLabel);
		proteinLabel = (TextView) r.findViewById(R.id.proteinLabel);
		carbsLabel = (TextView) r.findViewById(R.id.carbsLabel);
		carbsTextLabel = (TextView) r
				.findViewById(R.id.serving_summary_carb_label);
		fatLabel = (TextView) r.findViewById(R.id.fatLabel);
		pieChart = (MacroPieChartV2) r.findViewById(R.id.pieChart);
		proteinPercent = (TextView) r.findViewById(R.id.proteintPercent);
		carbPercent = (TextView) r.findViewById(R.id.carbPercent);
		fatPercent = (TextView) r.findViewById(R.id.fatPercent);
		alternateText = (TextView) r.findViewById(R.id.alternateText);
		alternateLink = (TextView) r.findViewById(R.id.alternateLink);
		favStar = (ImageView) r.findViewById(R.id.add_serving_fav_star);

		dataSource = (TextView) r.findViewById(R.id.foodSource);
		foodIcon = (ImageView) r.findViewById(R.id.foodIcon);

		// Must run after the box and percent views are looked up, because it colours them.
		setBoxColors();

		if (FenrovoQuery.isNutrientInformationHidden()) {
			r.findViewById(R.id.servingNutrientInfo).setVisibility(View.GONE);

		}

		// Each edit recalculates the totals, so the display follows the typed amount keystroke by
		// keystroke.
		amountBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				updateValues();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});

		amountBox
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (FenrovoQuery.showAds()) {
							ad.setVisibility(hasFocus ? View.INVISIBLE : View.VISIBLE);
						}
					}
				});

		amountBox.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				// Restores focusability on touch; returning false lets the EditText still handle
				// the touch normally.
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				return false;
			}
		});

		amountBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Clearing focus on Done makes the focus listener show the ad again; returning
				// false keeps the keyboard's default Done handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					amountBox.clearFocus();
				}
				return false;
			}
		});

		measureBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				updateValues();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				updateValues();
			}

		});

		// Perform the UI init and data update
		if (food != null) {
			foodNameLabel.setText(food.getName(translationId));
			// A non-zero alternate id offers a link only when FoodCache holds that food; nothing
			// is shown for an id missing from the cache.
			if (food.getAlternateId() != 0) {
				final Food alternateFood = FoodCache.get(food.getAlternateId());
				if (alternateFood != null) {
					r.findViewById(R.id.alternateLayout).setVisibility(View.VISIBLE);
					alternateText.setText(Utils
							.fromHtml("Want better data? We found a similar food with <b>"
									+ alternateFood.getNutrients().size()
									+ " Listed nutrients:</b>"));
					alternateLink.setText(alternateFood.getName());
					alternateLink.setPaintFlags(alternateLink
							.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
					alternateLink.setClickable(true);
					alternateLink.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The link replaces this fragment with a fresh one for the alternate
							// food, carrying over order, mode and barcode; translationId is not
							// passed, so the new fragment uses 0.
							AddServingFragment newFragment = new AddServingFragment();
							Bundle args = new Bundle();
							args.putInt("order", order);
							args.putParcelable("food", alternateFood);
							args.putParcelable("diary", FenrovoApplication.getDiary());
							args.putInt("FromWhere", fromWhere);
							if (barcode != null) {
								args.putString("barcode", barcode);
							}
							newFragment.setArguments(args);
							relaunchFragment(newFragment);

						}

					});
				}
			} else {
				r.findViewById(R.id.alternateLayout).setVisibility(View.GONE);
			}

			// Spinner items are built from the food, and the loop below uses the index in
			// food.getMeasures() as the spinner position.
			ArrayAdapter<MeasureFoodAdapter> a = new ArrayAdapter<MeasureFoodAdapter>(
					getHomeActivity(),
					android.R.layout.simple_spinner_item,
					MeasureFoodAdapter.makeAdapterList(food));
			a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			measureBox.setAdapter(a);

			// If several measures match the default id, the last one wins; if none match, the
			// spinner keeps its first item.
			for (int i = 0; i < food.getMeasures().size(); i++) {
				if (food.getMeasures().get(i).getID() == food
						.getDefaultMeasureId()) {
					measureBox.setSelection(i);
				}
			}
		} else {
			r.findViewById(R.id.alternateLayout).setVisibility(View.GONE);
		}

		// Empty text with hint "1.0" means updateValues and getServing both fall back to an amount
		// of 1.0 until the user types.
		if (fromWhere == 16 || fromWhere == Crondroid.ADD_SERVING)
		{
			saveButton.setText("ADD SERVING");
			amountBox.setText("");
			amountBox.setHint("1.0");
		}
		else if (fromWhere == Crondroid.EDIT_SERVING || fromWhere == Crondroid.EDIT_RECIPE_INGREDIENT)
		{
			// An edit without a food on its serving cannot be shown, so the screen backs out
			// before any edit-specific setup.
			if (serving == null || serving.getFood() == null)
			{
				getHomeActivity().onBackPressed();
				return;
			}
			saveButton.setText("EDIT SERVING");
			foodNameLabel.setText(serving.getFood().getName(
					serving.getTranslationId()));
			for (int i = 0; i < serving.getFood().getMeasures().size(); i++) {
				if (serving.getFood().getMeasures().get(i).getID() == serving
						.getMeasureId()) {
					measureBox.setSelection(i);
				}
			}
			// The stored amount becomes the hint, so leaving the box empty keeps it: a serving of
			// 2.5 shows hint 2.5 and saves 2.5 again.
			amountBox.setHint(Utils.formatAmount(serving.getAmount()));
			amountBox.setText("");
		}

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Mode 16 and EDIT_RECIPE_INGREDIENT make no network call; the filled serving
					// goes back to the host activity under "entry", with the mode under
					// "returned_from".
					if (fromWhere == 16 || fromWhere == Crondroid.EDIT_RECIPE_INGREDIENT)
					{
						Intent returnIntent = new Intent();
						returnIntent.putExtra("returned_from", fromWhere);
						returnIntent.putExtra("entry", getServing());
						getHomeActivity().setResult(Activity.RESULT_OK, returnIntent);
						getHomeActivity().finish();
					}
					else
					{
						if (fromWhere == Crondroid.ADD_SERVING)
						{
							new AddServingTask().execute(getServing());
						}
						else
						{
							new EditServingTask().execute(getServing());
						}
					}
				} catch (NumberFormatException e) {
					return;
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getHomeActivity().onBackPressed();
			}
		});

		listedNutrientsLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Loads the day's summary on a worker thread and then opens SummaryActivity on the
				// UI thread with the current serving, the food and the selected measure id; a null
				// summary just closes the dialog.
				dialog = ProgressDialog.show(getHomeActivity(), "",
						"Loading ...");
				new Thread(new Runnable() {
					public void run() {
						try {
							final Summary summary = FenrovoQuery
									.getSummary(getHomeActivity().getCurrentDay());

							if (summary != null) {

								getHomeActivity().runOnUiThread(
										new Runnable() {
											public void run() {
												Crondroid.dismiss(dialog);

												try {
													final Intent myIntent = new Intent (getHomeActivity(), SummaryActivity.class);
													Bundle args = new Bundle();
													args.putInt("summary_type", SummaryFragment.SUMMARY_FOOD);
													args.putParcelableArray("servings",
															new Serving[]{getServing()});
													args.putParcelable("summary", summary);
													args.putParcelable("food", food);
													args.putInt(
															"selected_measure",
															((MeasureFoodAdapter) measureBox
																	.getSelectedItem()).getMeasure().getID());
													if (barcode != null) {
														args.putString("barcode", barcode);
													}

													myIntent.putExtras(args);

													// The start is posted again to the UI thread, and
													// the isAdded check skips it if the fragment was
													// detached in the meantime.
													getHomeActivity().runOnUiThread(
															new Runnable(){

																@Override
																public void run() {
																	if (AddServingFragment.this != null && AddServingFragment.this.isAdded()) {
																		getHomeActivity().startActivityForResult(myIntent, Crondroid.VIEW_NUTRITION_SUMMARY);
																	}
																}

															});

												} catch (Exception e) {
													if (e.getMessage() != null) {
														Log.e(TAG, e.getMessage());
													} else {
														Log.e(TAG, "Error opening more foods details view");
													}
												}
											} // run()
										});
							} else {
								Crondroid.dismiss(dialog);

							}
						} catch (Exception e) {
							// Any failure while fetching the summary closes the dialog and is
							// passed to Crondroid.handleError from the worker thread.
							Crondroid.dismiss(dialog);
							Crondroid.handleError(getHomeActivity(), "", e);
						}
					} // run()
				}).start();

			}
		});


		try
		{
			WindowManager wm = (WindowManager) getHomeActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;

			// measure(0,0) uses UNSPECIFIED specs, giving the content's natural height; for
			// example, on a 1920 px tall display a 1100 px layout exceeds 960, so the header is
			// turned off.
			r.measure(0,0);
			if (r.getMeasuredHeight() > height/2) {
				getHomeActivity().turnOffHeader();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "header toggle: " + e.getMessage());
		}

		// getServing never returns null, but calling it here already writes the selected measure,
		// amount and, in ADD_SERVING, the order and day into the shared serving.
		if (food != null && getServing() != null) {
			showFavourite();

			favStar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					markFavourite();

				}

			});
		}

	}

	/**
	 * The same three colours are swapped between protein, carbs and fat depending on a
	 * FenrovoQuery user flag, and each box shares its colour with its percent text.
	 */
	private void setBoxColors() {
		if (FenrovoQuery.isMercolaUser()) {
			proteinBox.setBackgroundColor(Color.rgb(49, 156, 233));
			carbBox.setBackgroundColor(Color.rgb(238, 57, 60));
			fatBox.setBackgroundColor(Color.rgb(41, 175, 98));

			proteinPercent.setTextColor(Color.rgb(49, 156, 233));// 319CE9
			carbPercent.setTextColor(Color.rgb(238, 57, 60));// EE393C
			fatPercent.setTextColor(Color.rgb(41, 175, 98));// 29AF62
		} else {
			proteinBox.setBackgroundColor(Color.rgb(41, 175, 98));
			carbBox.setBackgroundColor(Color.rgb(49, 156, 233));
			fatBox.setBackgroundColor(Color.rgb(238, 57, 60));

			proteinPercent.setTextColor(Color.rgb(41, 175, 98));// 29AF62
			carbPercent.setTextColor(Color.rgb(49, 156, 233));// 319CE9
			fatPercent.setTextColor(Color.rgb(238, 57, 60));// EE393C
		}
	}

	// All the values update method
	@SuppressLint("DefaultLocale")
	private void updateValues() {
		if (food == null) {
			return;
		}
		try {
			Measure m = ((MeasureFoodAdapter) measureBox.getSelectedItem())
					.getMeasure();
			// Empty text falls back to the hint: with text "" and hint "1.0" the amount is 1.0,
			// and with text "2" it is 2.
			double amount = amountBox.getText().toString().equals("") ? Double
					.parseDouble(amountBox.getHint().toString()) : Double
					.parseDouble(amountBox.getText().toString());

			double cal = amount
					* food.getNutrientAmount(NutrientInfo.CALORIES, m);
			double protein = amount
					* food.getNutrientAmount(NutrientInfo.PROTEIN, m);
			double carbs;
			// TODO: Move these checks elsewhere - starting to spaghetti
			if (FenrovoQuery.getBooleanPref("targets.macros.netcarbs", true)) {
				carbs = amount
						* food.getNutrientAmount(NutrientInfo.NET_CARBS, m);
				carbsTextLabel.setText("NET CARBS : ");
			} else {
				carbs = amount
						* food.getNutrientAmount(NutrientInfo.CARBOHYDRATES, m);
				carbsTextLabel.setText("CARBS : ");
			}

			double fat = amount * food.getNutrientAmount(NutrientInfo.LIPIDS, m);
			// Calories contributed by each macronutrient
			double proteinCal = amount
					* food.getNutrientAmount(NutrientInfo.CALORIES_FROM_PROTEIN, m);
			double carbsCal = amount
					* food.getNutrientAmount(NutrientInfo.CALORIES_FROM_CARBOHYDRATES, m);
			double fatCal = amount
					* food.getNutrientAmount(NutrientInfo.CALORIES_FROM_LIPIDS, m);
			double alcoholCal = amount
					* food.getNutrientAmount(NutrientInfo.CALORIES_FROM_ALCOHOL, m);
			// Percentages are taken against the sum of the four calorie sources rather than cal:
			// 40, 40, 90 and 30 give 200, so protein shows 20%, carbs 20% and fat 45%, and the 15%
			// from alcohol appears only in the chart.
			double measuredCal = proteinCal + carbsCal + fatCal + alcoholCal;
			pieChart.setValues(proteinCal, carbsCal, fatCal, alcoholCal);

			// Rounded to one decimal and then printed with none, so 123.46 becomes 123.5 and
			// displays as 124; the macro labels keep one decimal, so 12.34 shows 12.3.
			calTotal.setText(String.format("%.0f", Math.round(cal * 10.0)/10.0));
			proteinLabel.setText(String.format("%.1f", Math.round(protein * 10.0)/10.0));
			carbsLabel.setText(String.format("%.1f", Math.round(carbs * 10.0)/10.0));
			fatLabel.setText(String.format("%.1f", Math.round(fat * 10.0)/10.0));

			// The > 0 guards print 0% when a source is zero, which also avoids dividing zero by a
			// zero total.
			proteinPercent
					.setText(String
							.format(" %.0f%%",
									proteinCal > 0 ? proteinCal / measuredCal * 100
											: 0.0));
			fatPercent
					.setText(String.format(" %.0f%%",
							fatCal > 0 ? fatCal / measuredCal * 100 : 0.0));
			carbPercent
					.setText(String
							.format(" %.0f%%",
									carbsCal > 0 ? carbsCal / measuredCal * 100
											: 0.0));

			listedNutrientsLabel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			listedNutrientsLabel.setText(food.nutrientCount()
					+ " listed nutrients");

			dataSource.setText("Data Source: " + SearchHit.Source.find(food.getSource()).name());

			// Source types other than CUSTOM, LAB and LABEL leave the icon as it is.
			switch(SearchHit.Source.getType(SearchHit.Source.find(food.getSource()))) {
				case CUSTOM:
					foodIcon.setImageResource(R.drawable.custom_icon);
					break;
				case LAB:
					foodIcon.setImageResource(R.drawable.lab_icon);
					break;
				case LABEL:
					foodIcon.setImageResource(R.drawable.barcode_icon);
					break;
			}

		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Fills and returns the shared serving field rather than a new object, so repeated calls,
	 * including the ones from favourites and the summary, all change the same instance.
	 */
	private Serving getServing() {
		if (fromWhere == Crondroid.ADD_SERVING)
		{
			serving.setOrder(order);
			serving.setDay(getHomeActivity().getCurrentDay());
			serving.setTranslationId(translationId);
		}

		if (timeGroupLayout != null)
		{
			timeGroupLayout.setGroup(order);
			timeGroupLayout.setTime();
		}

		serving.setFoodId(food.getFoodId());

		// Requires the spinner to have a selected item, which means food had at least one measure.
		serving.setMeasureId(((MeasureFoodAdapter) measureBox.getSelectedItem()).getMeasure().getID());

		try {
			// Trimmed text is used when it parses; empty or non-numeric text falls back to the
			// hint, and that second parse can throw NumberFormatException to the caller.
			double amount = Double.parseDouble(amountBox.getText().toString().trim());
			serving.setAmount(Double.parseDouble(amountBox.getText().toString().trim()));
		} catch (Exception e) {
			serving.setAmount(Double.parseDouble(amountBox.getHint().toString()));
		}
		return serving;
	}

	/**
	 * Sets the window's soft input mode to visible instead of opening the keyboard directly.
	 */
	public void showKeyboard() {
		getHomeActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected ServingsActivity getHomeActivity() {
		// The host must be a ServingsActivity; any other activity makes this cast fail.
		return (ServingsActivity)super.getHomeActivity();
	}

	private void relaunchFragment(Fragment fragment)
	{
		// Works only when this fragment sits inside a parent fragment that owns the container.
		// commitAllowingStateLoss lets the swap happen even after state has been saved.
		FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.container_framelayout, fragment);
		transaction.commitAllowingStateLoss();
		getChildFragmentManager().executePendingTransactions();
	}

	/**
	 * Saves an edited serving in the background behind a progress dialog, then returns it to the
	 * host activity.
	 */
	class EditServingTask extends AsyncTask<Serving, Void, Serving> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getHomeActivity(), "",
					"Saving changes...", true);
		}

		@Override
		protected Serving doInBackground(Serving... servings) {
			try {
				FenrovoQuery.editServing(servings[0]);
				return servings[0];
			}

			catch (QueryException e) {
				// On a QueryException the error is reported and null is returned, which makes
				// onPostExecute skip the result and leaves the screen open.
				Crondroid.handleError(getHomeActivity(), "", e);
			} return null;
		}

		@Override
		protected void onPostExecute(Serving serving) {
			super.onPostExecute(serving);

			Crondroid.dismiss(dialog);

			if (serving != null) {
				try {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("returned_from", Crondroid.EDIT_SERVING);
					// The result re-reads getServing() from the current UI instead of using the
					// task's argument.
					returnIntent.putExtra("entry", getServing());
					getHomeActivity().setResult(Activity.RESULT_OK, returnIntent);
					getHomeActivity().finish();
				} catch (Exception e) {
					if (e.getMessage() != null) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Adds a new serving in the background and, on success, returns it to the host activity under
	 * ADD_SERVING.
	 */
	class AddServingTask extends AsyncTask<Serving, Void, Serving> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getHomeActivity(), "",
					"Adding Serving...", true);
		}

		@Override
		protected Serving doInBackground(Serving... servings) {
			try {
				FenrovoQuery.addServing(servings[0]);
				return servings[0];

			} catch (Exception e) {
				e.printStackTrace();
				Crondroid.handleError(getHomeActivity(), "", e);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Serving serving) {
			super.onPostExecute(serving);

			Crondroid.dismiss(dialog);

			if (serving != null) {
				try {
					// The measure just used becomes the food's default measure, so the next setup
					// of this food preselects it.
					if (serving.getFood() != null) {
						serving.getFood().setDefaultMeasure(
								serving.getMeasureId());
					}

					Answers.getInstance().logCustom(new CustomEvent("serving logged"));

					Intent returnIntent = new Intent();
					returnIntent.putExtra("returned_from", Crondroid.ADD_SERVING);
					returnIntent.putExtra("entry", serving);

					// The host activity can be gone by the time the task completes, so the result
					// is set only while it still exists.
					if ( getHomeActivity() != null) {
						getHomeActivity().setResult(Activity.RESULT_OK, returnIntent);
						getHomeActivity().finish();
					}
				} catch (Exception e) {
					if (e.getMessage() != null) {
						Log.e(TAG, e.getMessage());
					}
					else e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Flips the food's favourite state optimistically. The star is disabled and redrawn as the
	 * opposite of the current state, then a worker thread re-reads the state, sends the inverse to
	 * the "mark_favourite" API and updates the local favourites map. On success the star is
	 * re-enabled; on failure it is redrawn from the map, which the failure left unchanged.
	 */
	private void markFavourite() {

		final Serving serving = getServing();
		final int foodId = serving.getFoodId();

		if (serving != null) {
			// Disabling the star blocks a second toggle while the request is running, so the state
			// read on the worker thread matches the one shown here.
			favStar.setEnabled(false);
			showFavourite(!FenrovoApplication.get().getCurrentUser().getFavFoods().containsKey(foodId));

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						boolean currentIsFav = FenrovoApplication.get().getCurrentUser().getFavFoods().containsKey(serving.getFoodId());

						FenrovoQuery
								.apiV2(
										"mark_favourite",
										new JSONObject()
												.put("foodId",serving.getFoodId())
												.put("fav", !currentIsFav)
												.put("translationId", serving.getTranslationId())
								);

						if (currentIsFav) {
							FenrovoApplication.get().getCurrentUser().removeFavouriteFood(serving.getFoodId());
						}
						else
						{
							FenrovoApplication.get().getCurrentUser().addFavouriteFood(new FavouriteFood(serving.getFoodId(), serving.getTranslationId()));
						}

						if (AddServingFragment.this != null && AddServingFragment.this.isAdded() && AddServingFragment.this.isVisible())
						getActivity().runOnUiThread(new Runnable() {


							@Override
							public void run() {
								favStar.setEnabled(true);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						Activity activity = getActivity();
						if (AddServingFragment.this.isAdded() && activity != null)
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									favStar.setEnabled(true);
									showFavourite(FenrovoApplication.get().getCurrentUser().getFavFoods().containsKey(foodId));
								}
							});
					}

				}
			}).start();

		}
	}

	/**
	 * Picks the filled or the empty star image.
	 */
	private void showFavourite(boolean isFav)
	{
		if (isFav)
			favStar.setImageResource(R.drawable.fav_star);
		else
			favStar.setImageResource(R.drawable.fav_star_unselected);
	}

	/**
	 * Draws the star from the current user's favourites, keyed by the food id that getServing
	 * writes from food.
	 */
	private void showFavourite() {

		showFavourite(FenrovoApplication.get().getCurrentUser().getFavFoods().containsKey(getServing().getFoodId()));

	}

}
