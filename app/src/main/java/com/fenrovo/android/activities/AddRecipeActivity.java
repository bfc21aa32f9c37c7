/*
 * Builds a new recipe or edits an existing one from ingredient servings, and shows the recipe's
 * nutrient totals for one serving. The Food held in mFood is the shared state. Ingredients come
 * back from ServingsActivity results or are removed by row buttons, and each change runs
 * refreshNutrientList. That method recomputes nutrients, divides by the typed serving count,
 * refills mAmountMap and redraws one sticky-header list of ingredient rows, a spacer, a label and
 * nutrient rows. Nutrient metadata loads on a background thread before the adapter exists, and
 * saving or deleting runs off the UI thread behind a progress dialog.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.FoodUsage;
import com.fenrovo.android.model.Ingredient;
import com.fenrovo.android.model.Measure;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.google.common.base.Strings;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddRecipeActivity extends Activity {
    public static String TAG = "AddRecipeActivity";
    /**
     * Shows the serving count with at most one decimal, so 3.0 is written as "3" and 1.5 as "1.5".
     */
    private static final NumberFormat servingFormat = new DecimalFormat("0.#");
    /**
     * Maps a nutrient id to the value from mFood.getNutrientValue and is rebuilt on every refresh;
     * the adapter multiplies each value by servingWeight / 100 to show a per-serving amount.
     */
    public HashMap<Integer, Double> mAmountMap = new HashMap<Integer, Double>();
	Button btnAddIngredient;
	TextView tvSaveButton;
	Spinner categorySpinner;
	StickyListHeadersListView stickyList;
	TextView tvAddRecipeTitle;
	EditText edtFoodName;
	EditText commentsText;
	LinearLayout content;
	EditText edtServingNum;
	RelativeLayout header;
	ProgressDialog dialog;
	NutrientAdapter adapter;
	List<NutrientInfo> infos = new ArrayList<NutrientInfo>();
	/**
	 * The total returned by recomputeNutrients divided by the serving count, e.g. a total of 600
	 * with "4" servings gives 150.
	 */
	double servingWeight = 0.0;
	
	private Food mFood = null;
	private Measure servingMeasure = null;
	private Day curDay = null;
	private int windowHeight;
	/**
	 * Floor, in pixels, for the list's minimum height.
	 */
	private final int MIN_LIST_HEIGHT = 700;
	/**
	 * The ingredient whose row was tapped for editing. It is written on a worker thread and read
	 * in onActivityResult, hence volatile, and it is cleared once the result has been applied.
	 */
	private volatile Ingredient editingIngredient;
	
	/**
	 * Stays true unless the intent carries a "food" extra; when false, the loaded recipe switches
	 * the title and save button into edit mode.
	 */
	boolean newRecipe = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Crondroid.setScreenOrientation(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_recipe);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.get("food") != null) {
				mFood = (Food) b.get("food");
				newRecipe = false;
			}
		}
		// A restored Food replaces the one from the intent, so the name, category and comments
		// copied in onSaveInstanceState survive recreation; newRecipe is still decided by the
		// intent alone.
		if (savedInstanceState != null) {
			mFood = (Food) savedInstanceState.getParcelable("currentFood");
		}
		
		initLayout();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Copies the current field values into mFood before it is parcelled, because otherwise
		// those fields are written to mFood only when saving.
		mFood.setComments(commentsText.getText().toString());
		mFood.setName(edtFoodName.getText().toString());
		mFood.setCategory(categorySpinner.getSelectedItemPosition());		
		outState.putParcelable("currentFood", mFood);
	}
	
	private void initLayout() {
		edtFoodName = (EditText) findViewById(R.id.edtFoodName);
		content = (LinearLayout) findViewById(R.id.recipeContent);
		edtServingNum = (EditText) findViewById(R.id.edtServingName);
		stickyList = (StickyListHeadersListView) findViewById(R.id.nutrientList);
		header = (RelativeLayout) findViewById(R.id.headerBar);
		
		// set list height dynamicaly 
				final LinearLayout recipeRoot = (LinearLayout) findViewById(R.id.recipeRoot);
				windowHeight = Utils.getScreenHeight(this);
				recipeRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					
					recipeRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					setListHeight();
				}
				});
				
				// keep touch scrolling inside the list
				stickyList.getWrappedList().setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						case MotionEvent.ACTION_DOWN:
							// Claims the touch stream on ACTION_DOWN so an enclosing scrolling
							// parent does not steal the gesture, and releases it on up or cancel;
							// returning false still lets the list handle the event itself.
							v.getParent().requestDisallowInterceptTouchEvent(true);
							break;
						}
						return false;
					}
				});
				
				stickyList.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// hide keyboard when scroll
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
							View v = getCurrentFocus();
							   if (v != null) {
								v.clearFocus();
							}
						}
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						
					}
				});
			
		categorySpinner = (Spinner) findViewById(R.id.category_spinner);
		Utils.setSpinnerDropDownColor(this, categorySpinner);
		btnAddIngredient = (Button) findViewById(R.id.btnAddIngredient);
		tvSaveButton = (TextView) findViewById(R.id.tv_save_button);
		tvAddRecipeTitle = (TextView) findViewById(R.id.tv_add_recipe_title);
		commentsText = (EditText) findViewById(R.id.commentText);
		
		
		// The "day" extra is passed on to ServingsActivity when ingredients are picked; without
		// any extras, today is used.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			curDay = (Day) extras.get("day");
		
			if (mFood == null) {
				// A new recipe gets two Recipe-type measures, "full recipe" and "Serving", and the
				// second one is kept as servingMeasure so edits to the serving count take effect.
				mFood = new Food();
				mFood.makeRecipe();
				mFood.addMeasure(new Measure(1, "full recipe", 1, Measure.Type.Recipe));
				servingMeasure = new Measure(1, "Serving", 1, Measure.Type.Recipe);
				mFood.addMeasure(servingMeasure);
				
				ArrayList<Serving> ingredients = extras.getParcelableArrayList("ingredientServings");
				if (ingredients != null) {
					for (Serving serv : ingredients) {
						mFood.addIngredient(serv);
					}
				}
			}
			else {
				// An existing recipe has its ingredients loaded off the UI thread, and then the
				// fields and serving count are filled in on the UI thread.
				final Food finalFood  =  mFood;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Utils.loadRecipeIngredients(finalFood, AddRecipeActivity.this);
						
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (!newRecipe) { 
									tvAddRecipeTitle.setText("Edit Recipe");
									tvSaveButton.setText(" Options ");
								}
								edtFoodName.setText(mFood.getName());
								categorySpinner.setSelection(mFood.getCategory());
								
								if (mFood.getComments() != null)
									commentsText.setText(mFood.getComments());
								
								try {
									Measure.Type servingSizeType = Measure.Type.Recipe;
									double amount = 1;
									// Takes the first Recipe-type measure whose value is above 1
									// and whose name is not "g", using its value as the serving
									// count; servingSizeType ends up holding the type of the last
									// measure scanned.
									for (Measure m : mFood.getMeasures()) {
										servingSizeType = m.getType();
										if (m.getType() != Measure.Type.Recipe || (m.getValue() <= 1 || m.getName().equals("g"))) {
											continue;
										}
											
										
										amount = m.getValue();
										servingMeasure = m;
										break;
									}
									if (servingMeasure == null) {
										servingMeasure = mFood.getMeasureByName("Serving");
										if (servingMeasure != null)  {
											// For a Weight-type "Serving" measure, the count is
											// the recipe weight divided by the serving weight and
											// truncated, e.g. 900 / 250 gives 3.
											if (servingMeasure.getType() == Measure.Type.Weight && mFood.getRecipeWeight() != 0) 
												amount = (int) (mFood.getRecipeWeight() / servingMeasure.getValue());
											else
												amount = servingMeasure.getValue();
										}
									}
												
									// With no usable measure, a "Serving" measure of Recipe or
									// Weight type is created to match servingSizeType and added to
									// the food.
									if (servingMeasure == null) {
										if(servingSizeType == Measure.Type.Recipe) {
											servingMeasure = new Measure(1, "Serving", 1, Measure.Type.Recipe);
										}
										else if(servingSizeType == Measure.Type.Weight) {
											servingMeasure = new Measure(1, "Serving", mFood.getRecipeWeight(), Measure.Type.Weight);
										}
										
										mFood.addMeasure(servingMeasure);
									}
									// Setting the text fires the TextWatcher, and because
									// servingMeasure is now set, this triggers the first nutrient
									// refresh for the loaded recipe.
									edtServingNum.setText(servingFormat.format(amount));
								}
								catch (NullPointerException npe) {
									npe.printStackTrace();
								}
								
							}
						});
					}
				}).start();
				
			}
		}
		else {
			curDay = Day.today();
			if (mFood == null) {
				mFood = new Food();
				mFood.makeRecipe();
			}
		}
		// Every edit of the serving count recomputes the totals, but only once servingMeasure
		// exists; until then refreshNutrientList would have no measure to update.
		edtServingNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				if (servingMeasure != null) {
					refreshNutrientList();
				}
			}
		});
		
			
		btnAddIngredient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddRecipeActivity.this, ServingsActivity.class);
				intent.putExtra("FromWhere", 16);
				intent.putExtra("day", curDay);
				
				// The picked serving comes back in onActivityResult under ADD_SERVING_TO_RECIPE.
				startActivityForResult(intent, Crondroid.ADD_SERVING_TO_RECIPE);
			}
		});
		
		// Fetches nutrient metadata off the UI thread, then on the UI thread builds a flat row
		// list. It walks categories in enum order and, within each, places every top-level
		// nutrient followed by its descendants. It then creates the adapter and does the first
		// refresh.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FenrovoQuery.getNutrients();
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								List<NutrientInfo> infos = new ArrayList<NutrientInfo>();
								for (NutrientInfo.Category cat : NutrientInfo.Category.values()) {
									
									// Try to get category nutrient info
									List<NutrientInfo> categoryInfos = new ArrayList<NutrientInfo>(NutrientInfo.getCategory(cat));
									
									for (NutrientInfo info : categoryInfos) {
										// Only entries without a parent start a branch; children
										// are reached through the recursion in addNutrientRow.
										if (info.getParentId() == null) {
											addNutrientRow(info, categoryInfos, infos);
										}
									}
								}
								adapter = new NutrientAdapter(AddRecipeActivity.this, infos);
								stickyList.setAdapter(adapter);
								refreshNutrientList();
							}
							catch (Exception e) {
								if (e.getMessage() != null ) {
									Log.e(TAG, e.getMessage());
								}
							}
						}
					});
				} catch (QueryException e1) {
					Crondroid.handleError(AddRecipeActivity.this, "", e1);
				}				
			}
			
		}).start();
		
	}
	
	/**
	 * get the list height for different screen
	 */
	private void setListHeight() {
		int contentHeight = content.getHeight();
		int headerHeight = header.getHeight();
		// For example, a 1920 window with content 900 and header 150 gives 870; a result under 700
		// is raised to MIN_LIST_HEIGHT.
		int listHeight = windowHeight - ( contentHeight + headerHeight);
		
		if (listHeight < MIN_LIST_HEIGHT) {
			listHeight = MIN_LIST_HEIGHT;
		}
		
		stickyList.setMinimumHeight(listHeight);

	}
	/**
	 * Adds info and then, depth-first and in list order, every entry in the same category whose
	 * parent is info. The NET_CARBS entry itself is left out, but its children are still visited.
	 */
	private void addNutrientRow(NutrientInfo info, List<NutrientInfo> categoryInfos, List<NutrientInfo> nutrientList) {
		if (info.getId() != NutrientInfo.NET_CARBS)
			nutrientList.add(info);
		
		for (NutrientInfo catinfo : categoryInfos) {
			if (catinfo.getParentId() != null && catinfo.getParentId() == info.getId()) {
				addNutrientRow(catinfo, categoryInfos, nutrientList);
			}
		}
	}
	
	/**
	 * Handle cancel click
	 * @param v
	 */
	public void onClickCancel(View v)
	{
		finish();
	}
	
	/**
	 * Fetches the recipe's usage statistics first and shows them with two choices: the first
	 * callback deletes the food and the second retires it. When the food has no id or the fetch
	 * fails, the result is null and only the progress dialog is dismissed.
	 */
	private void delRecipe() {
		AsyncTask<String, Void, JSONObject> task = new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected void onPreExecute() {
				Crondroid.dismiss(dialog);
				dialog = ProgressDialog.show(AddRecipeActivity.this, "", "Loading...", true);
			}

			@Override
			protected JSONObject doInBackground(String... param) {
				if (mFood != null && mFood.getFoodId() != 0) {
					try {
						return FenrovoQuery.foodStats(mFood.getFoodId());
					} catch (Exception e) {
						e.printStackTrace();
						Crondroid.handleError(AddRecipeActivity.this, "", e);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(JSONObject usage) {
				super.onPostExecute(usage);
				Crondroid.dismiss(dialog);

				if (usage != null) {
					try {
						UIHelper.deleteUsageDispaly(usage, AddRecipeActivity.this, mFood.getName(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								DelRecipeTask delTask = new DelRecipeTask(mFood, false);
								delTask.execute();

							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								DelRecipeTask delTask = new DelRecipeTask(mFood, true);
								delTask.execute();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};

		task.execute();
	}
	
	/**
	 * Requires a non-blank name and at least one ingredient, then copies the form into mFood and
	 * saves on a worker thread. A new recipe, or one with id 0, is saved directly. A recipe
	 * already used in servings or other recipes asks first: Yes edits it in place, while No
	 * retires the old id, resets the id to 0 and saves the food as new.
	 */
	private void save(final boolean isNew) {
		String name = edtFoodName.getText().toString();
		if (Strings.isNullOrEmpty(name) || name.trim().isEmpty()) {
			UIHelper.showWarningDialog(AddRecipeActivity.this, "Warning", "Please input food name");
			return;
		}

		if (mFood.getIngredients().size() < 1) {
			UIHelper.showWarningDialog(AddRecipeActivity.this, "Warning", "Your recipe must have at least one ingredient");
			return;
		}
		
		try {
			mFood.setName(name);
			mFood.setOwner(FenrovoApplication.get().getCurrentUser().getUserId());
			mFood.setCategory(categorySpinner.getSelectedItemPosition());

			if (commentsText.getText() != null) {
				mFood.setComments(commentsText.getText().toString().trim());
			}
			// save is called from click handlers on the UI thread, where runOnUiThread runs the
			// task at once, so dialog is assigned before the worker thread below passes it to
			// addOrEditFood.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Crondroid.dismiss(dialog);
					dialog = ProgressDialog.show(AddRecipeActivity.this, "", "Loading...", true);
				}
			});
			
			
			new Thread(new Runnable() {
				public void run() {
					try {
						if (isNew || mFood.getFoodId() == 0)
						{
							Utils.addOrEditFood(mFood, isNew, AddRecipeActivity.this, dialog, null);
							return;
						}
					
						JSONObject usage = FenrovoQuery.foodStats(mFood.getFoodId());
					
						if (usage != null) {
							final FoodUsage finalUsage = new FoodUsage(usage);
						
							if (finalUsage.servings > 0 || finalUsage.ingredients > 0)
							{
								// food being used
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										UIHelper.showMessageDialogWithCallback(AddRecipeActivity.this, "Change Existing Usage?", 
										Utils.usageString(finalUsage), 
										"Yes", "No",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															Utils.addOrEditFood(mFood, isNew, AddRecipeActivity.this, dialog, null);
														} catch (Exception e) {
															Crondroid.dismiss(dialog);
															Crondroid.handleError(AddRecipeActivity.this, "", e);
														}
													}
												}).start();
											}
										}, 
										new DialogInterface.OnClickListener() {	
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															FenrovoQuery.retireFood(mFood.getFoodId(), 0);
															mFood.setFoodId(0);
															Utils.addOrEditFood(mFood, true, AddRecipeActivity.this, dialog, null);
														} catch (Exception e) {
															Crondroid.dismiss(dialog);
															Crondroid.handleError(AddRecipeActivity.this, "", e);
														}
													}
												}).start();
											}
										});								
									}
								});
							
							}
							else
								Utils.addOrEditFood(mFood, isNew, AddRecipeActivity.this, dialog, null);
						}
						else
							Utils.addOrEditFood(mFood, isNew, AddRecipeActivity.this, dialog, null);
					}
					catch (Exception e) {
						Crondroid.dismiss(dialog);
						Crondroid.handleError(AddRecipeActivity.this, "", e);
					}
				}
			}).start();
			
		} catch (NumberFormatException e) {
			UIHelper.showWarningDialog(this, "Warning", "Please input correct weighs");
		}
	}
	
	/**
	 * Handle save button click
	 * @param v
	 */
	public void onClickSave(View v){
		// A new recipe's button reads "Save". In edit mode the trimmed " Options " text opens a
		// chooser in which item 0 saves as an edit and item 1 starts the delete.
		if (tvSaveButton.getText().toString().trim().equals("Save"))
		{
			save(true);
		}
		else {
			new AlertDialog.Builder(this, R.style.ActionDialogStyle)
			.setTitle("Select an Option")
			.setItems(
	                R.array.edit_recipe_actions,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface arg0, int which) {
	                    	if (which == 0)
	                    		save(false);
	                    	else if (which == 1)
	                    		delRecipe();
	                    }
	                })
	                .show();
		}
	}
	
	
	/**
	 * Called from an ingredient row's remove button; the row count changes, so the adapter is told
	 * before the totals are recomputed.
	 */
	public void removeIngredient(Ingredient ingredient){
		mFood.removeIngredient(ingredient);
		adapter.notifyDataSetChanged();
		refreshNutrientList();
	}
	
	/**
	 * Reads the serving count with a comma treated as a decimal point, e.g. "2,5" becomes 2.5, and
	 * an empty field counts as 1. Text that does not parse leaves amount at 0, and a zero amount
	 * returns before dividing, leaving the display as it was. A Recipe-type serving measure stores
	 * the count, while any other type stores servingWeight; for example, a total of 600 with "2,5"
	 * servings gives 240.
	 */
	private void refreshNutrientList() {
		if (adapter == null)
			return;
		
		String serving = edtServingNum.getText().toString();
		if (serving != null)
			serving = serving.replace(",", ".");

		double amount = 0;
		try {
			if (Strings.isNullOrEmpty(serving)) {
				amount = 1.0;
			}
			else {
				amount = Double.valueOf(serving);
			}
		}
		catch (NumberFormatException ex) {
		}
		if (amount == 0) return;
		
		double total = mFood.recomputeNutrients();
		servingWeight = total / amount;
		
		if (servingMeasure != null && servingMeasure.isRecipe()) 
			servingMeasure.setValue(amount);
		else if (servingMeasure != null)
			servingMeasure.setValue(servingWeight);
		
		List<Integer> list = mFood.getNutrientList();
		mAmountMap.clear();
		// The map is filled only when the recipe has ingredients and nutrients; otherwise it stays
		// empty, and every nutrient row shows a gray zero.
		if (mFood.getIngredients() != null && mFood.getIngredients().size() > 0 && list != null && list.size() > 0) {
			
			for (Integer i : list) {
				Double value = mFood.getNutrientValue(i);
				if (value != null){
					mAmountMap.put(i, value);
				}
			}
		}
		
		setListHeight();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Positions run as follows: ingredients first, then one spacer row, one label row, and then
	 * nutrient rows. For example, with 3 ingredients, positions 0–2 are ingredients, 3 is the
	 * spacer, 4 is the label and 5 is nutrientInfos[0]; the offset position - 2 - ingredient count
	 * is used throughout.
	 */
	class NutrientAdapter extends BaseAdapter implements StickyListHeadersAdapter {
		/**
		 * View types must stay within 0..getViewTypeCount()-1, because the list recycles rows by
		 * type.
		 */
		private int INGREDIENT_ITEM = 0;
		private int EMPTY_ITEM = 1;
		private int LABEL_ITEM = 2;
		private int NUTRIENT_ITEM = 3;
		private DecimalFormat format = new DecimalFormat("##.##");

		private LayoutInflater inflater;
		private Context context;
		private List<NutrientInfo> nutrientInfos;
		
		public NutrientAdapter(Context context, List<NutrientInfo>  nutrientInfos) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.nutrientInfos = nutrientInfos;
		}
		
		@Override
		public int getCount() {
			// The two extra rows are the spacer and the "per serving" label.
			int labelCount = 2;
			if (nutrientInfos == null) 
				return getIngredientCount() + labelCount;
			else
				return getIngredientCount() + labelCount + nutrientInfos.size();
		}
		
		private int getIngredientCount() {
			if (mFood == null) return 0;
			List<Ingredient> ingredients = mFood.getIngredients();
			if (ingredients != null) 
				return ingredients.size();
			else 
				return 0;
		}
		
		/**
		 * Returns null for a position past the ingredient list, which getView checks before
		 * binding.
		 */
		private Ingredient getIngredient(int position) {
			List<Ingredient> ingredients = mFood.getIngredients();
			if ( ingredients != null && position < ingredients.size()) 
				return ingredients.get(position);
			else
				return null;
		}

		@Override
		public Object getItem(int position) {
            if (position < getIngredientCount())
                return getIngredient(position);
            else if (position == getIngredientCount() || position == getIngredientCount() + 1)
            	return "";
            else 
                return nutrientInfos.get(position - 2 - getIngredientCount());
			}

		@Override
		public long getItemId(int position) {
            return position;
		}
      
		@Override
		public int getItemViewType(int position)
		{
            if (position < getIngredientCount())
                return INGREDIENT_ITEM;
            else if (position == getIngredientCount())
            	return EMPTY_ITEM;
            else if (position == getIngredientCount() + 1)
            	return LABEL_ITEM;
            else 
                return NUTRIENT_ITEM;			
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int type = getItemViewType(position);
			if (type == INGREDIENT_ITEM)
			{
				final IngredientViewHolder holder; 
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.ingredient_item_view, parent, false);
					holder = new IngredientViewHolder();
					holder.tvFoodName = (TextView) convertView.findViewById(R.id.tvFoodName);
					holder.tvServingSize = (TextView) convertView.findViewById(R.id.tvServingSize);
					holder.btnRemove = (Button) convertView.findViewById(R.id.btnRemove);
					convertView.setTag(holder);
				}
				else {
					holder =  (IngredientViewHolder) convertView.getTag();
				}
				
				final Ingredient ingredient = getIngredient(position);
				
				if (holder != null && ingredient != null) {
					
					holder.tvFoodName.setText(ingredient.getFoodName());
					if (ingredient.getMeasure() != null)
						holder.tvServingSize.setText(ingredient.getMeasure().toString(ingredient.getAmount(), format));
					else
						holder.tvServingSize.setText(String.format("%.2f %s", ingredient.getAmount(), "Serving"));
					
					// Tapping the name opens ServingsActivity prefilled with a Serving built from
					// the ingredient's food, grams and measure. editingIngredient records which
					// ingredient to update when the result returns.
					convertView.findViewById(R.id.layoutIngredientName).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									
									Intent intent = new Intent(AddRecipeActivity.this, ServingsActivity.class);
									intent.putExtra("FromWhere", Crondroid.EDIT_RECIPE_INGREDIENT);
									intent.putExtra("day", curDay);
									intent.putExtra("order", 0);
									
									intent.putExtra("food", ingredient.getFood());
									
									Serving serving = new Serving();
									serving.setDay(curDay);
									serving.setOrder(0);
									serving.setGrams(ingredient.getGrams());
									serving.setFoodId(ingredient.getFoodId());
									serving.setMeasureId(ingredient.getMeasureId());
									editingIngredient = ingredient;
									intent.putExtra("serving", serving);
									startActivityForResult(intent, Crondroid.EDIT_INGREDIENT_ON_RECIPE);
								}
							}).start();
						}
					});
					
					holder.btnRemove.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							removeIngredient(ingredient);							
						}
					});
				}
			}
			else if (type == EMPTY_ITEM)
			{
				// The spacer is inflated anew on every call instead of reusing convertView.
				convertView = inflater.inflate(R.layout.ingredient_item_empty, parent, false);
			} 
			else if (type == LABEL_ITEM) {
				final HeaderViewHolder holder;
				if (convertView == null) {
					holder = new HeaderViewHolder();
					convertView = inflater.inflate(R.layout.ingredient_info_header, parent, false);
					holder.tvCategory = (TextView) convertView.findViewById(R.id.tvCategoryName);
					holder.view = convertView;
					convertView.setTag(holder);
				}
				else {
					holder =  (HeaderViewHolder) convertView.getTag();
				}
				
				if (holder != null) {
					holder.tvCategory.setText(getString(R.string.header_nutrition_per_serving));
					if (FenrovoQuery.isNutrientInformationHidden())
					{
						holder.tvCategory.setVisibility(View.GONE);
					}
				}
			}
			else if (type == NUTRIENT_ITEM)
			{
				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.nutrient_info_item, parent, false);
					holder.tvNutrientName = (TextView) convertView.findViewById(R.id.tvNutrientName);
					holder.tvNutrientPercent = (TextView) convertView.findViewById(R.id.tvNutrientPercent);
					holder.tvNutrientUnit = (TextView) convertView.findViewById(R.id.tvNutrientUnit);
					holder.tvNutrientValue = (TextView) convertView.findViewById(R.id.tvNutrientValue);
					holder.view = convertView;
					convertView.setTag(holder);
				}
				else {
					holder =  (ViewHolder) convertView.getTag();
				}
				
				final NutrientInfo ni = nutrientInfos.get(position - 2 - getIngredientCount());
				
				if (ni != null && holder != null) {
					holder.tvNutrientValue.setEnabled(false);
					holder.tvNutrientPercent.setEnabled(false);
					holder.tvNutrientName.setText(ni.getName());
					if (ni.getReferenceDailyIntake() == null)
						holder.tvNutrientPercent.setVisibility(View.INVISIBLE);
					else 
						holder.tvNutrientPercent.setVisibility(View.VISIBLE);
					holder.tvNutrientUnit.setText(ni.getUnit());

					
					if (mAmountMap.get(ni.getId()) != null) {
						// For example, a stored value of 10 with servingWeight 150 shows 15.00,
						// and a reference intake of 50 then gives 30.0%.
						double value = mAmountMap.get(ni.getId()) * servingWeight / 100;
						holder.tvNutrientValue.setText(String.format("%.2f", value)); 
						holder.tvNutrientValue.setTextColor(Color.BLACK);
						if (ni.getReferenceDailyIntake() != null) {
							holder.tvNutrientPercent.setText(String.format("%.1f%%", value / ni.getReferenceDailyIntake() * 100));
							holder.tvNutrientPercent.setTextColor(Color.BLACK);
						}
					}
					else {
						// make it gray for 0 value
						holder.tvNutrientValue.setText("0.0");
						holder.tvNutrientPercent.setText("0%");
						holder.tvNutrientValue.setTextColor(Color.parseColor("#acacac"));
						holder.tvNutrientPercent.setTextColor(Color.parseColor("#acacac"));
					}
				}
				// Indents by depth: 50 for a child of a top-level nutrient, 75 when the parent has
				// a parent of its own. The reset to 0 matters because rows are recycled.
				if (ni.getParentId() != null) {
					if (NutrientInfo.get(ni.getParentId()) != null && NutrientInfo.get(ni.getParentId()).getParentId() != null)
						holder.tvNutrientName.setPadding(75, 0, 0, 0);
					else
						holder.tvNutrientName.setPadding(50, 0, 0, 0);
				}
				else
					holder.tvNutrientName.setPadding(0, 0, 0, 0);
				if (FenrovoQuery.isNutrientInformationHidden())
				{
					holder.view.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
		    
			int type = getItemViewType(position);
      
			if (type == INGREDIENT_ITEM || type == EMPTY_ITEM || type == LABEL_ITEM) {
				final HeaderViewHolder holder;
				if (convertView == null) {
					holder = new HeaderViewHolder();
					convertView = inflater.inflate(R.layout.ingredient_info_header, parent, false);
					holder.tvCategory = (TextView) convertView.findViewById(R.id.tvCategoryName);
					convertView.setTag(holder);
				}
				else {
					holder =  (HeaderViewHolder) convertView.getTag();
				}
				holder.tvCategory.setText(getString(R.string.header_ingredients));
			} else {
				final HeaderViewHolder holder;
				if (convertView == null) {
					holder = new HeaderViewHolder();
					convertView = inflater.inflate(R.layout.nutrient_info_header, parent, false);
					holder.tvCategory = (TextView) convertView.findViewById(R.id.tvCategoryName);
					convertView.setTag(holder);
				}
				else {
					holder =  (HeaderViewHolder) convertView.getTag();
				}
				
				String name = nutrientInfos.get(position - 2 - getIngredientCount()).getCategory().name();
				if (FenrovoQuery.isNutrientInformationHidden() && !name.equals("Ingredients"))
				{
					holder.tvCategory.setVisibility(View.GONE);
				}
				holder.tvCategory.setText(name);
			}
      
			
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Rows with the same id share one sticky header. The first section gets 0, and
			// categories get ordinal + 1 so they never collide with it; for example, ordinal 2
			// gives 3.
			if ( position <= (getIngredientCount() + 1))
				return 0;
			else 
				return nutrientInfos.get( position - 2 - getIngredientCount()).getCategory().ordinal() + 1;
		}
		
		class ViewHolder {
			TextView tvNutrientName;
			TextView tvNutrientUnit;
			TextView tvNutrientPercent;
			TextView tvNutrientValue;
			View view;
		}
		
		class HeaderViewHolder {
			TextView tvCategory;
			View view;
		}
		
		class IngredientViewHolder {
			TextView tvFoodName;
			TextView tvServingSize;
			Button btnRemove;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Crondroid.ADD_SERVING_TO_RECIPE)
		{
			if (resultCode == RESULT_OK) {
				DiaryEntry entry = (DiaryEntry) data.getExtras().get("entry");
				if (entry instanceof Serving) {
					mFood.addIngredient((Serving) entry);
					if (adapter != null) adapter.notifyDataSetChanged();
					refreshNutrientList();
				}
			}
		}
		else if (requestCode == Crondroid.EDIT_INGREDIENT_ON_RECIPE) {
			if (resultCode == RESULT_OK) {
				Ingredient modifiedIng = (Ingredient) data.getExtras().get("entry");
				
				if (this.editingIngredient != null) {
					editingIngredient.setMeasureId(modifiedIng.getMeasureId());
					editingIngredient.setGrams(modifiedIng.getGrams());
					editingIngredient.setAmount(modifiedIng.getAmount());
					this.editingIngredient = null;
				}
				if (adapter != null) adapter.notifyDataSetChanged();
				refreshNutrientList();
				Log.e ("HERE", "WORKING WORKING WORKNIG");
			}			
		}
	}
	
	/**
	 * Deletes, or with retire true retires, the food on a background thread. It returns false
	 * without any call when the food has no id, and also when the query throws. On success it
	 * returns a "delete" result with foodid 0 and closes the screen; otherwise it shows a failure
	 * toast.
	 */
	class DelRecipeTask extends AsyncTask<String, Void, Boolean> {
		private Food food;
		private boolean retire;

		public DelRecipeTask(Food food, boolean retire) {
			this.food = food;
			this.retire = retire;
		}

		@Override
		protected void onPreExecute() {
			Crondroid.dismiss(dialog);
			dialog = ProgressDialog.show(AddRecipeActivity.this, "", "Loading...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			if (food != null && food.getFoodId() != 0) {
				try {
					if (retire)
						return FenrovoQuery.retireFood(food.getFoodId(), 0);
					else
						return FenrovoQuery.delFoodById(food.getFoodId());
				} catch (Exception e) {
					Crondroid.dismiss(dialog);
					Crondroid.handleError(AddRecipeActivity.this, "", e);
					return false;
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			Crondroid.dismiss(dialog);

			if (result) {
				Intent intent = new Intent();
				intent.putExtra("type", "delete");
				intent.putExtra("foodid", 0);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				UIHelper.showToast(AddRecipeActivity.this, "Deleting food failed!");
			}
		}
	}
	
}
