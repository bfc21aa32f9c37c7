/*
 * Drives the servings screen. It reads its mode and data from the intent, or from saved state
 * after recreation, and places a container fragment that hosts serving, summary and add-serving
 * screens. LoadFoodTask fetches a food by id behind a progress dialog, then pushes an add-serving
 * screen into the container. onActivityResult handles results from food editing, barcode scanning,
 * custom-food creation and label photos. It either finishes with a result, loads a food, or flags
 * the screen so onResume unwinds it. The upload-label dialog state is kept in uploadDialog and
 * saved across recreation.
 */
package com.fenrovo.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.fenrovo.android.AsyncTasks.SearchFoodByBarcodeTask;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.barcodescanner.ScannerActivity;
import com.fenrovo.android.dialogs.UploadLabelDialog;
import com.fenrovo.android.fragments.AddServingFragment;
import com.fenrovo.android.fragments.BaseContainerFragment;
import com.fenrovo.android.fragments.BaseFragment;
import com.fenrovo.android.fragments.ServingsContainerFragment;
import com.fenrovo.android.fragments.SummaryFragment;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.model.caches.FoodCache;
import com.fenrovo.android.model.interfaces.LabelUploader;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

public class ServingsActivity extends AppCompatActivity implements LabelUploader {

	public static final String TAG = "ServingsActivity";
	final String SERVINGS_TAG = "servings";
	
	/**
	 * Mode of entry. It decides which arguments the container gets and how edit results are
	 * handled.
	 */
	private int fromWhere = Crondroid.ADD_SERVING;
	private Day curDay;
	private int order;
	private Food food;
	private Serving serving;
	private Summary summary;
	private int translationId;
	private int foodId;
	/**
	 * Id of the food last passed to loadFood, used when the launching intent carries no food.
	 */
	private int openedFood;
	private String barcode;
	private UploadLabelDialog.UploadLabelInfoContainer uploadDialog;
	
	ServingsContainerFragment servingsFragment = null;

	public final static int BARCODE_SCAN_RESULT = 1000;

	/**
	 * Set in onActivityResult after a food was edited outside the EDIT_SERVING and MY_FOODS modes.
	 * onResume then pops two screens from the container and clears the flag.
	 */
	private boolean servingWillReload = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servings);
		
		// After recreation the saved state replaces the intent extras, so fields come back from
		// the keys written in onSaveInstanceState.
		final Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		init(extras);
		// On recreation the fragment manager restores the container itself, so only the reference
		// is looked up again.
		if (savedInstanceState == null) {
			setupFragment();
		}
		else {
			getContainer();
		}
	}
	
	private void init(final Bundle extras) {
		// Without extras the defaults stay: ADD_SERVING mode, null objects and zero ids.
		if (extras == null) {
			return;
		}

		fromWhere = extras.getInt("FromWhere", Crondroid.ADD_SERVING);

		curDay = extras.getParcelable("day");
		order = extras.getInt("order");
		food = extras.getParcelable("food");
		serving = extras.getParcelable("serving");
		summary = extras.getParcelable("summary");
		uploadDialog = Utils.handleLabelUploadRestoreState(extras, this);

		this.translationId = extras.getInt("translationId");
		this.foodId = extras.getInt("foodId");
		// Falls back to the current barcode field when the key is absent.
		this.barcode = extras.getString("barcode", barcode);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState ) {
		super.onSaveInstanceState(outState);

		// The dialog state is stored only when the container reports that it needs saving.
		if(uploadDialog != null && uploadDialog.shouldSave())
		{
			uploadDialog.save();
			outState.putSerializable("uploadInfoContainer", uploadDialog);
		}

		// These keys match the ones read in init, so each of these fields survives recreation.
		outState.putInt("FromWhere", fromWhere);
		outState.putParcelable("day", curDay);
		outState.putInt("order", order);
		outState.putParcelable("food", food);
		outState.putParcelable("serving", serving);
		outState.putParcelable("summary", summary);
		outState.putInt("translationId", translationId);
		outState.putInt("foodId", foodId);
		outState.putString("barcode", barcode);
	}
	
	public Day getCurrentDay()
	{
		return curDay;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (servingWillReload) {
			((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(SERVINGS_TAG)).popFragment();
			((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(SERVINGS_TAG)).popFragment();

			servingWillReload = false;
		}
	}

	private void getContainer() {
		if(servingsFragment == null)
			servingsFragment = (ServingsContainerFragment)getSupportFragmentManager().findFragmentById(R.id.fl_realcontent);
	}
	
	void setupFragment() {
		if(servingsFragment == null) {
			servingsFragment = new ServingsContainerFragment();

			// Edit modes pass the day, order, food and serving. MY_FOODS passes the food and
			// summary. Every other mode gives the container no arguments.
			if (fromWhere == Crondroid.EDIT_SERVING || fromWhere == Crondroid.EDIT_RECIPE_INGREDIENT) {
				Bundle bundle = new Bundle();

				bundle.putParcelable("day", curDay);
				bundle.putInt("order", order);
				bundle.putParcelable("food", food);
				bundle.putParcelable("serving", serving);
				bundle.putInt("FromWhere", fromWhere);

				servingsFragment.setArguments(bundle);
			}
			else if (fromWhere == Crondroid.MY_FOODS) {
				Bundle bundle = new Bundle();

				bundle.putParcelable("food", food);
				bundle.putParcelable("summary", summary);
				bundle.putInt("FromWhere", fromWhere);

				servingsFragment.setArguments(bundle);
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Tagged SERVINGS_TAG so that onResume and onBackPressed can find the container.
			transaction.addToBackStack(SERVINGS_TAG);
			transaction.replace(R.id.fl_realcontent, servingsFragment, SERVINGS_TAG);
			transaction.commit();

			// A scanned food is loaded right away with the ids and barcode from the extras. The
			// mode is first switched to ADD_SERVING, which gotoAddServing then passes on as
			// FromWhere.
			if(fromWhere == Crondroid.DIARY_SCAN_FOOD)
			{
				fromWhere = Crondroid.ADD_SERVING;
				LoadFoodContainer[] c = new LoadFoodContainer[1];
				c[0] = new LoadFoodContainer(this.translationId, this.foodId);
				LoadFoodTask task = new LoadFoodTask(this.barcode);
				task.execute(c);
			}
		}
	}
	
	public void onClickEdit(View v)
	{
		if (servingsFragment == null)
			return;

		BaseFragment activeFragment = servingsFragment.getCurrentChildFragment();
		
		// Edit only acts when the current child screen is a SummaryFragment.
		if (activeFragment != null && activeFragment instanceof SummaryFragment) {
			((SummaryFragment)activeFragment).gotoEditFood();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {

			case Crondroid.PERMISSION_REQUEST_EXTERNAL_STORAGE:

				// Both storage permissions must be granted, so at least two results are needed.
				// The dialog then repeats the click that asked for them.
				if ((grantResults.length > 1) &&
						(grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
						(grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
					if(uploadDialog != null && uploadDialog.dialog.isShowing()){

						uploadDialog.dialog.onClickClickedView();

					}
				}

				break;

			case Crondroid.PERMISSION_REQUEST_CAMERA:

				if ((grantResults.length > 0) &&
						(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

					// start the barcode scanner
					Intent intent = new Intent(this, ScannerActivity.class);
					// The scan comes back to onActivityResult under BARCODE_SCAN_RESULT.
					startActivityForResult(intent, BARCODE_SCAN_RESULT);
				}

				break;
		}
	}

	public void loadFood(int food_id, int translationid) {
		// Remembered so the VIEW_NUTRITION_SUMMARY branch can find this food when the intent has
		// none.
		openedFood = food_id;
		LoadFoodTask task = new LoadFoodTask(null);
		LoadFoodContainer[] c = new LoadFoodContainer[1];
		c[0] = new LoadFoodContainer(translationid, food_id);
		task.execute(c);
	}

	@Override
	public void assignLabelUploader(UploadLabelDialog dialog) {
		uploadDialog = new UploadLabelDialog.UploadLabelInfoContainer(dialog);
	}

	private void gotoAddServing(Food food, String barcode, int translationId) {
		AddServingFragment fragment = new AddServingFragment();
		
		Bundle bundle = new Bundle();

		// Day and order come from the launching intent, not from curDay or the order field, with
		// order defaulting to 0.
		bundle.putParcelable("day", (Day) getIntent().getExtras().get("day"));
		bundle.putParcelable("diary", FenrovoApplication.getDiary());
		bundle.putInt("order", getIntent().getExtras().getInt("order", 0));
		bundle.putParcelable("food", food);
		bundle.putInt("FromWhere", fromWhere);

		// The barcode and a nonzero translation id are added only when present; otherwise their
		// keys are simply absent.
		if(barcode != null)
		{
			bundle.putString("barcode", barcode);
		}
		
		if(translationId != 0)
		{
			bundle.putInt("translationId", translationId);
		}
		
		fragment.setArguments(bundle);

		servingsFragment.replaceFragment(fragment, true);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only RESULT_OK is handled here; any other result goes to the default handling.
		if (resultCode == RESULT_OK) {
			if (requestCode == Crondroid.EDIT_RECIPE) {
				String type = data.getExtras().getString("type");
				// Any type other than "edit", including a missing one, counts as a delete and
				// closes the screen with a delete result.
				if (type != null && type.equals("edit")) {
					int foodId = data.getExtras().getInt("foodid");
					// From EDIT_SERVING the caller gets the edited food id. From MY_FOODS the
					// screen just closes. In other modes the screen reloads on the next onResume.
					if (fromWhere == Crondroid.EDIT_SERVING) {
						Intent intent = new Intent();
						intent.putExtra("returned_from", Crondroid.EDIT_RECIPE_OR_FOOD);
						intent.putExtra("type", "edit");
						intent.putExtra("foodid", foodId);
						setResult(RESULT_OK, intent);
						finish();
					} else if (fromWhere == Crondroid.MY_FOODS) {
						finish();
					} else {
						servingWillReload = true;
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("returned_from", Crondroid.EDIT_RECIPE_OR_FOOD);
					intent.putExtra("type", "delete");
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (requestCode == Crondroid.EDIT_CUSTOM_FOOD) {
				String type = data.getExtras().getString("type");
				if (type != null && type.equals("edit")) {
					if (fromWhere == Crondroid.EDIT_SERVING) {
						Intent intent = new Intent();
						intent.putExtra("returned_from", Crondroid.EDIT_RECIPE_OR_FOOD);
						intent.putExtra("type", "edit");
						intent.putExtra("foodid", data.getExtras().getInt("foodid"));
						setResult(RESULT_OK, intent);
						finish();
					} else if (fromWhere == Crondroid.MY_FOODS) {
						finish();
					} else {
						servingWillReload = true;
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("returned_from", Crondroid.EDIT_RECIPE_OR_FOOD);
					intent.putExtra("type", "delete");
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (requestCode == Crondroid.ADD_CUSTOM_FOOD_FOR_BARCODE) {
				// The new custom food is loaded by its id, with translation 0 when none is
				// returned.
				int foodid = Integer.valueOf(((Food) data.getExtras().get("food")).getFoodId());
				int translationId = data.getExtras().getInt("translationId", 0);
				LoadFoodContainer[] c = new LoadFoodContainer[1];
				c[0] = new LoadFoodContainer(translationId, foodid);
				LoadFoodTask task = new LoadFoodTask(null);
				task.execute(c);
			} else if (requestCode == ServingsActivity.BARCODE_SCAN_RESULT) {
				// When a food matches the barcode, it is loaded with translation 0 and the barcode
				// is passed on to the add-serving screen.
				Utils.processBarCodeScanResult(data, this, this,
						new SearchFoodByBarcodeTask.LoadFoodFoundCallback() {
							@Override
							public void onFoodFoundCallback(int foodId, int translationId, String barcode) {

								LoadFoodTask task = new LoadFoodTask(barcode);
								LoadFoodContainer[] c = new LoadFoodContainer[1];
								c[0] = new LoadFoodContainer(0, foodId);
								task.execute(c);
							}
						});
			} else if (requestCode == Crondroid.PHOTO_LABEL &&
					uploadDialog != null && uploadDialog.dialog.isShowing()) {
				uploadDialog.dialog.processPhoto(requestCode);
			} else if (requestCode == Crondroid.PHOTO_FACTS &&
					uploadDialog != null && uploadDialog.dialog.isShowing()) {
				uploadDialog.dialog.processPhoto(requestCode);
			} else if (requestCode == Crondroid.ADD_CUSTOM_FOOD_FOR_BARCODE_AND_SEND_TO_SERVER) {
				final int foodId = Integer.valueOf(((Food) data.getExtras().get("food")).getFoodId());

				if(uploadDialog != null && uploadDialog.dialog.isShowing()) {
					// Values are saved and copied before cancel, so the background upload still
					// has them after the dialog is gone.
					uploadDialog.save();
					final String labelUri = uploadDialog.labelURI;
					final String factsUri = uploadDialog.factsURI;
					final String barcode = uploadDialog.barcode;
					final boolean email = uploadDialog.email;

					uploadDialog.dialog.cancel();

					// send the label in the background
					new Thread(new Runnable() {
						public void run() {
							try {
								FenrovoQuery.uploadLabel(
										Utils.getPhotoByteArray(labelUri, getContentResolver()),
										Utils.getPhotoByteArray(factsUri, getContentResolver()),
										foodId, barcode, email);
							} catch (Exception e) {
								Crondroid.handleError(ServingsActivity.this, e.getMessage(), e);
							}
						}
					}).start();	//end of label upload

					// A zero food id leaves nothing to open, so only the upload runs.
					if (foodId != 0) {
						int translationId = data.getExtras().getInt("translationId", 0);
						LoadFoodContainer[] c = new LoadFoodContainer[1];
						c[0] = new LoadFoodContainer(translationId, foodId);
						LoadFoodTask task = new LoadFoodTask(null);
						task.execute(c);
					}
				}
			} else if (requestCode == Crondroid.VIEW_NUTRITION_SUMMARY) {
				Intent intent = getIntent();
				Food food = (Food)intent.getExtras().getParcelable("food");
				// Falls back to openedFood when the launching intent held no food. The screen is
				// then relaunched with the same intent, carrying the food re-read from FoodCache.
				int foodId = food != null ? food.getFoodId() : openedFood;
				Food newFood = FoodCache.get(foodId);
				intent.putExtra("food", newFood);
				finish();
				startActivity(intent);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Turns off the header bar on the servings screen, when this is called
	 */
	public void turnOffHeader() {

		// Layouts without headerBar are left unchanged.
		if(findViewById(R.id.headerBar) != null) {
			findViewById(R.id.headerBar).setVisibility(View.GONE);
		}
	}

	/**
	 * Turns the header bar on after it has been turned off
	 */
	public void turnOnHeader() {

		if(findViewById(R.id.headerBar) != null) {
			findViewById(R.id.headerBar).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// The header is shown again before popping, since a child screen may have hidden it with
		// turnOffHeader.
		turnOnHeader();
		ServingsContainerFragment containerFragment = (ServingsContainerFragment)getSupportFragmentManager().findFragmentByTag(SERVINGS_TAG);
		// Finishes once the container has no child screen left to pop.
		if(!containerFragment.popFragment()) {
			finish();
		}
	}

	// load the food from the backend
	public class LoadFoodTask extends AsyncTask<LoadFoodContainer, String, Food> {

		/**
		 * Modal, indeterminate progress shown from onPreExecute until onPostExecute.
		 */
		private ProgressDialog dialog;
		private int translationId;
		private String barcode;
		
		public LoadFoodTask(String barcode) {
			this.barcode = barcode;
		}

		@Override
		protected void onPreExecute() {

			dialog = ProgressDialog.show(ServingsActivity.this, "", "Loading...", true);
		}

		@Override
		protected Food doInBackground(LoadFoodContainer... params) {
			try {
				Food food = null;
				// Only the first container is read. Its translation id is kept in a field for
				// onPostExecute.
				this.translationId = params[0].translationid;
				food = FenrovoQuery.getFood(params[0].foodId, this.translationId);
				return food;
			}
			catch (Exception e)
			{
				// On failure the shared error handler runs and null is returned, so no screen is
				// opened.
				Crondroid.handleError(ServingsActivity.this, "", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Food result) {
			super.onPostExecute(result);
			try
			{
				// The dialog is dismissed on every outcome, before any navigation.
				Crondroid.dismiss(dialog);
				if (result != null) {
					gotoAddServing(result, this.barcode, translationId);
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Holds the translation id and food id passed as the single argument to LoadFoodTask.execute.
	 */
	public static class LoadFoodContainer {
		public int translationid;
		public int foodId;

		public LoadFoodContainer(int translationid, int foodId) {
			this.translationid = translationid;
			this.foodId = foodId;
		}
	}
}
