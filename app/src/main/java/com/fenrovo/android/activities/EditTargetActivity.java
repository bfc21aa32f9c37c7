/*
 * Lets the user view and edit the min and max of one nutrient target passed in the launching
 * intent, next to a list of foods that contribute to it. onCreate reads the extras and buildLayout
 * fills the views and listeners. A background read of the macroIndex preference then either locks
 * the screen read-only or offers save and cancel. Saving parses both fields into the shared target
 * and hands it to EditTargetTask, which posts it unless the screen came from diet settings,
 * updates the cache and returns it as the activity result. The dirty flag, set by either field's
 * text watcher, makes leaving ask whether to save first.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.FoodContributor;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EditTargetActivity extends AppCompatActivity
{
	public static final int EDIT_TARGET = 256;

	/**
	 * Result code set when the user taps the link in the warning text, so the caller can tell it
	 * apart from RESULT_OK.
	 */
	public static final int RESULT_EDIT_MACRO_SETTINGS = 2;

	private TextView tvCancelButton, tvSaveButton, tvTitle, tvMinUnit, tvMaxUnit, tvWarning;

	private ListView lvContributors;

	private TextView tvContributorsLabel;

	private View vwContributorsLine;

	private EditText edtMin, edtMax;

	private CheckBox customCheck;

	private RelativeLayout rlGoBack;

	/**
	 * The target being edited; onClickSave writes into it and SuggestTask may replace it with a
	 * suggested one.
	 */
	Target target;

	List<FoodContributor> contributorList;

	String unit;

	String name;

	boolean fromDietSettings = false;

	ContributorsListAdapter adapter;

	/**
	 * Read from preferences on a background thread in onCreate; until that read finishes it is 0,
	 * which the checkbox handler treats as allowing a suggestion.
	 */
	int macroIndex;

	/**
	 * True once either field's text changes after buildLayout has filled them; cleared before
	 * saving so the closing onBackPressed does not prompt again.
	 */
	boolean dirty = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_target);

		Bundle extras = getIntent().getExtras();

		name = (String) extras.get("name");
		unit = (String) extras.get("unit");

		target = (Target) extras.get("target");

		// Only a from extra equal to dietSettings switches to local-only editing, in which nothing
		// is sent to the server or put in the cache.
		if(extras.get("from") != null &&
			extras.get("from").equals("dietSettings"))
		{
			fromDietSettings = true;
		}

		contributorList = new ArrayList<>();

		// The contributors extra is an object array cast item by item; a missing extra leaves the
		// list empty, so the contributor header is hidden.
		Object contributors[] = (Object[])extras.get("contributors");
		if(contributors != null)
		{
			for(int i=0; i<contributors.length; i++)
			{
				contributorList.add((FoodContributor)contributors[i]);
			}
		}

		buildLayout();

		// Runs after buildLayout because it needs the window tokens of the two fields.
		hideKeyboard();


		// The preference read runs off the UI thread and the view changes are posted back, so the
		// screen briefly shows the layout's defaults before either branch applies.
		new Thread(new Runnable() {
			@Override
			public void run() {
				macroIndex = FenrovoQuery.getIntPref("macroIndex",0);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Locked mode needs macroIndex set, a macro nutrient (isEditable false)
						// and no diet-settings origin; for example protein with macroIndex 2 hides
						// save and cancel, disables both fields and the checkbox, and shows the
						// warning link.
						if(macroIndex != 0 && !isEditable() && !fromDietSettings)
						{
							customCheck.setChecked(false);

							tvCancelButton.setVisibility(View.INVISIBLE);
							tvSaveButton.setVisibility(View.INVISIBLE);
							rlGoBack.setVisibility(View.VISIBLE);
							edtMax.setEnabled(false);
							edtMin.setEnabled(false);
							customCheck.setEnabled(false);

							tvWarning.setVisibility(View.VISIBLE);
						}
						else
						{

							tvCancelButton.setVisibility(View.VISIBLE);
							tvSaveButton.setVisibility(View.VISIBLE);
							rlGoBack.setVisibility(View.INVISIBLE);
							// A non-custom target keeps its fields read-only until the checkbox is
							// ticked.
							if(!target.isCustomTarget())
							{
								edtMax.setEnabled(false);
								edtMin.setEnabled(false);

							}

							tvWarning.setVisibility(View.GONE);
						}
					}
				});

			}
		}).start();

	}

	/**
	 * Returns false for the five macro nutrients below and true for every other nutrient id.
	 */
	boolean isEditable()
	{
		int nutrientId = target.getNutrientId();

		if(nutrientId == NutrientInfo.CALORIES ||     // Energy (kcal)
		   nutrientId == NutrientInfo.PROTEIN ||     // Protein (g)
		   nutrientId == NutrientInfo.CARBOHYDRATES ||     // Carbs (g)
		   nutrientId == NutrientInfo.NET_CARBS ||   // Net Carbs
		   nutrientId == NutrientInfo.LIPIDS)       // Fat (g)
		{
			return false;
		}

		return true;
	}

	
	void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtMax.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(edtMin.getWindowToken(), 0);
	}

	void buildLayout()
	{
		tvCancelButton = (TextView)this.findViewById(R.id.tv_cancel_button);
		tvSaveButton = (TextView)findViewById(R.id.tv_save_button);
		rlGoBack = (RelativeLayout)findViewById(R.id.rl_goback);

		tvTitle = (TextView)findViewById(R.id.editTargetTitle);
		edtMax = (EditText)findViewById(R.id.edtMax);
		edtMin = (EditText)findViewById(R.id.edtMin);
		tvMaxUnit = (TextView)findViewById(R.id.tvMaxUnit);
		tvMinUnit = (TextView)findViewById(R.id.tvMinUnit);
		lvContributors = (ListView)findViewById(R.id.lv_contributors);
		tvContributorsLabel = (TextView)findViewById(R.id.contributions_label);
		vwContributorsLine = findViewById(R.id.contributions_line);
		tvWarning = (TextView)findViewById(R.id.tv_warning);

		SpannableString spanText = new SpannableString(Html.fromHtml(getResources().getString(
				R.string.edit_target_warning_text)));
		// The underline, colour and click spans all cover the fixed character range 58 to 87 of
		// the rendered warning string, so rewording that string moves the link.
		spanText.setSpan(new UnderlineSpan(), 58, 87, 0);

		int color = ContextCompat.getColor(this, R.color.true_blue);
		spanText.setSpan(new ForegroundColorSpan(color), 58, 87, 0);

		ClickableSpan gotoMacroSetting = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				// The result is set before onBackPressed finishes; if a field was changed, the
				// save prompt appears first.
				setResult(RESULT_EDIT_MACRO_SETTINGS);
				onBackPressed();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Reapplies the colour after the default link drawing has set its own.
				ds.setColor(color);
			}
		};

		spanText.setSpan(gotoMacroSetting, 58, 87, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvWarning.setText(spanText);
		tvWarning.setMovementMethod(LinkMovementMethod.getInstance());

		customCheck = (CheckBox)findViewById(R.id.customCheck);
		
		customCheck.setChecked(target.isCustomTarget());
		
		customCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unticking disables both fields and, for non-macro nutrients or while macroIndex
				// is 0, loads a suggested target into the fields; ticking enables them for manual
				// input.
				if(!customCheck.isChecked()){
					edtMax.setEnabled(false);
					edtMin.setEnabled(false);
				if(isEditable() || macroIndex ==0)
					new SuggestTask().execute(target.getNutrientId());
				}
				else
				{
					edtMax.setEnabled(true);
					edtMin.setEnabled(true);
				}
				
			}
		});

		// A dynamic macro target with macroIndex set and a diary summary shows the summary's macro
		// value as min and 10% more as max. For example, a protein target of 200 shows min 200 and
		// max about 220, written as the raw double string. Net carbs and carbs both use the carbs
		// value.
		if(target.isDynamicMacroNutrient() &&  FenrovoQuery.getIntPref("macroIndex",0) !=0
				&& FenrovoApplication.getDiary().getSummary() !=null
				) {
			switch (target.getNutrientId()) {
				case NutrientInfo.PROTEIN:
					edtMin.setText("" + FenrovoApplication.getDiary().getSummary().getMacroTargets().getProtein());
					edtMax.setText("" + (1.1D * FenrovoApplication.getDiary().getSummary().getMacroTargets().getProtein()));
					break;
				case NutrientInfo.NET_CARBS:
				case NutrientInfo.CARBOHYDRATES:
					edtMin.setText("" + FenrovoApplication.getDiary().getSummary().getMacroTargets().getCarbs());
					edtMax.setText("" + (1.1D * FenrovoApplication.getDiary().getSummary().getMacroTargets().getCarbs()));
					break;
				case NutrientInfo.CALORIES:
					edtMin.setText("" + FenrovoApplication.getDiary().getSummary().getMacroTargets().getEnergy());
					edtMax.setText("" + (1.1D * FenrovoApplication.getDiary().getSummary().getMacroTargets().getEnergy()));
					break;
				case NutrientInfo.LIPIDS:
					edtMin.setText("" + FenrovoApplication.getDiary().getSummary().getMacroTargets().getFat());
					edtMax.setText("" + (1.1D * FenrovoApplication.getDiary().getSummary().getMacroTargets().getFat()));
					break;
			}
		}
		else {


			// Otherwise the stored bounds are shown, with a null bound as an empty field, which
			// onClickSave reads back as null.
			if(target.getMin() == null)
				edtMin.setText("");
			else
				edtMin.setText(String.valueOf(target.getMin()));
			if(target.getMax() == null)
				edtMax.setText("");
			else
				edtMax.setText(String.valueOf(target.getMax()));
		}
		tvMinUnit.setText(unit);
		tvMaxUnit.setText(unit);
		tvTitle.setText(name);

		if(contributorList != null && !contributorList.isEmpty())
		{
			tvContributorsLabel.setVisibility(View.VISIBLE);
			vwContributorsLine.setVisibility(View.VISIBLE);
		}
		else
		{
			tvContributorsLabel.setVisibility(View.GONE);
			vwContributorsLine.setVisibility(View.GONE);
		}

		adapter = new ContributorsListAdapter(this, contributorList);
		lvContributors.setAdapter(adapter);

		// The watchers are added after the fields are filled, so the initial values do not mark
		// the screen dirty; later programmatic changes, such as SuggestTask's, do.
		edtMin.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				dirty = true;
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		edtMax.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				dirty = true;
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		// Hides the label and list even when contributors exist; the divider line keeps the
		// visibility set above.
		if(FenrovoQuery.isNutrientInformationHidden())
		{
			tvContributorsLabel.setVisibility(View.GONE);
			lvContributors.setVisibility(View.GONE);
		}
	}

	public void onClickCancel(View v)
	{
		onBackPressed();
	}

	/**
	 * Parses each field on its own: blank gives null, 12.5 gives 12.5, and text such as abc shows
	 * a toast and returns before the target is touched. Only when both parse are min, max and the
	 * custom flag written into the target and the save task started.
	 */
	public void onClickSave(View v)
	{
		// check to see if valid

		final String minText = edtMin.getText().toString();
		final String maxText = edtMax.getText().toString();
		Double min = null;
		Double max = null;

		if(minText != null && !minText.trim().equals(""))
		{
			try
			{
				min = Double.valueOf(minText);
			} catch(NumberFormatException e)
			{
				UIHelper.showToast(this, "Please input a numeric value");
				return;
			}
		}

		if(maxText != null && !maxText.trim().equals(""))
		{
			try
			{
				max = Double.valueOf(maxText);
			} catch(NumberFormatException e)
			{
				UIHelper.showToast(this, "Please input a numeric value");
				return;
			}
		}

		target.setMax(max);
		target.setMin(min);
		target.setCustomTarget(customCheck.isChecked());

		new EditTargetTask().execute(target);

	}

	@Override
	public void onBackPressed()
	{
		// With unsaved edits, Yes clears dirty and saves, leaving the closing to the save task; No
		// discards the edits and closes with the slide-down animation.
		if(dirty)
		{
			UIHelper.showMessageDialogWithCallback(this, "Would you like to save changes?", "Yes",
					"No", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dirty = false;
						onClickSave(null);
					}
				}, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
						overridePendingTransition(R.anim.move_in_fade, R.anim.move_out_down);
					}
				});
		}
		else
		{
			finish();
			overridePendingTransition(R.anim.move_in_fade, R.anim.move_out_down);
		}
	}

	/**
	 * Lists the food contributors, filling each row's food name asynchronously and showing the
	 * amount in the target's unit and its percent of the target.
	 */
	public class ContributorsListAdapter extends ArrayAdapter<FoodContributor>
	{
		List<FoodContributor> items;

		class ViewHolder
		{
			TextView tvName, tvCalory, tvPercent;

			FoodContributor entry;
		}

		public ContributorsListAdapter(Context context, List<FoodContributor> items)
		{
			super(context, R.layout.contributor_list_item, items);

			this.items = items;
		}

		@Override
		public int getCount()
		{
			// A null list is treated as empty.
			if(items == null)
			{
				return 0;
			}
			return items.size();
		}

		@Override
		public FoodContributor getItem(int index)
		{
			if(items == null)
			{
				return null;
			}
			return items.get(index);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View item = convertView;

			// Rows are recycled: a new row stores its views in a ViewHolder tag, and a reused one
			// reads them back.
			final ViewHolder holder;
			// load view from cache if posible
			if(convertView == null)
			{
				holder = new ViewHolder();
				// new view, insert
				item = getLayoutInflater().inflate(R.layout.contributor_list_item, parent, false);

				holder.tvName = (TextView)item.findViewById(R.id.tv_name);
				holder.tvCalory = (TextView)item.findViewById(R.id.tv_calory);
				holder.tvPercent = (TextView)item.findViewById(R.id.tv_percent);

				item.setTag(holder);
			}
			else
			{
				// load view from cache
				holder = (ViewHolder)convertView.getTag();
			}

			final FoodContributor entry = getItem(position);
			// Records which entry the row now shows; the posted update compares against it so a
			// row recycled for another position before the lookup returns is not overwritten with
			// stale data.
			holder.entry = entry;
			if(entry != null)
			{
				// Each bind starts a thread to fetch the food; a failed lookup is reported and
				// leaves the row's previous text.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Food food = FenrovoQuery.getFood(entry.getFoodId());

							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if(holder.entry != entry)
									{
										return;
									}

									holder.tvName.setText(food.getName());

									// One decimal plus the unit, so an amount of 12.34 with unit g
									// shows as 12.3 g in a locale using a decimal point.
									holder.tvCalory.setText(String.format("%.1f %s",
																		  entry.getAmount(), unit));

									holder.tvPercent.setText(Utils.getPercentOfTarget(entry.getAmount(), target)
																		  + "%");
								}
							});
						}
						catch(Exception e)
						{
							Crondroid.handleError(EditTargetActivity.this, "Getting food error", e);
						}
					}
				}).start();
			}

			return item;
		}
	}


	/**
	 * Saves the edited target in the background behind a progress dialog, then returns it to the
	 * caller.
	 */
	public class EditTargetTask extends AsyncTask<Target, Void, Target>
	{
		private ProgressDialog dialog;

		protected void onPreExecute()
		{
			dialog = ProgressDialog.show(EditTargetActivity.this, "", "Saving changes...", true);
		}

		@Override
		protected Target doInBackground(Target... params)
		{
			boolean success = false;

			Target target = params[0];

			try
			{
				// From diet settings nothing is sent and the call still counts as success, so the
				// target is just handed back.
				if (!fromDietSettings){
					FenrovoQuery.editTarget(target);
				}
				success = true;
			}
			catch(QueryException e)
			{
				Crondroid.handleError(EditTargetActivity.this, "", e);
			}

			// A null result tells onPostExecute the save failed, which leaves the screen open with
			// its edits.
			return success ? target : null;
		}

		protected void onPostExecute(Target target)
		{
			super.onPostExecute(target);

			Crondroid.dismiss(dialog);

			if(target != null)
			{
				// Update local cache with updated target
				try
				{
					if (!fromDietSettings){
						FenrovoApplication.get().getCurrentUser().getTargetsCache().put(target);
					}

					Intent intent = new Intent();
					intent.putExtra("target", target);
					// The result must be set before onBackPressed so that finish delivers it to
					// the caller; the changes are saved, so it closes without asking.
					setResult(Activity.RESULT_OK, intent);
					dirty = false;
					onBackPressed();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Crondroid.handleError(EditTargetActivity.this, "", e);
				}
			}
		}
	}

	/**
	 * Fetches a suggested target for a nutrient id and loads its bounds into the fields.
	 */
	class SuggestTask extends AsyncTask<Integer, Void, Target>{
	
		private ProgressDialog dialog;
		
		protected void onPreExecute()
		{
			dialog = ProgressDialog.show(EditTargetActivity.this, "", "Loading...", true);
		}
		
		@Override
		protected Target doInBackground(Integer... params) {
			
			boolean success = false;
			Target target = null;
			
			try
			{
				int nutrientId = params[0];
				target = FenrovoQuery.suggestTarget(nutrientId);
				success = true;
			}
			catch (QueryException e)
			{
				Crondroid.handleError(EditTargetActivity.this, "", e);
			}
			
			return success ? target : null;
		}
		
		@Override
		protected void onPostExecute(Target target)
		{
			super.onPostExecute(target);

			Crondroid.dismiss(dialog);

			if(target != null)
			{
				// The suggested target replaces the current one but keeps its visible flag, so
				// unticking custom does not change visibility.
				boolean wasVisible = EditTargetActivity.this.target.isVisible();
				EditTargetActivity.this.target = target;
				EditTargetActivity.this.target.setVisible(wasVisible);

				// A null suggested bound clears the field.
				if(EditTargetActivity.this.target.getMin() == null)
					edtMin.setText("");
				else
					edtMin.setText(String.valueOf(EditTargetActivity.this.target.getMin()));

				if(EditTargetActivity.this.target.getMax() == null)
					edtMax.setText("");
				else
					edtMax.setText(String.valueOf(EditTargetActivity.this.target.getMax()));
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
