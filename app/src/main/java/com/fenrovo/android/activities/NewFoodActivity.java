/*
 * Hosts the new-food and edit-food screen. It takes an optional barcode and food from the
 * launching intent, loads the nutrient list on a worker thread, then places a container fragment
 * in the content frame once that list is ready. Save, cancel, home and back actions go to that
 * container and its add-food child fragment. The getters expose the barcode, the food and a shared
 * amount map to other code. The header views are bound in buildLayout, so setHeaderbarForEditing
 * and onClickSave rely on onCreate having run.
 */
package com.fenrovo.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.fragments.BaseContainerFragment;
import com.fenrovo.android.fragments.NewFoodContainerFragment;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.util.HashMap;

public class NewFoodActivity extends AppCompatActivity {

	static final String TAG = "NewFoodActivity";

	ProgressDialog dialog;
	private String barcode = null;

	String NEW_FOOD_TAG = "New Food";
	private Food mFood = null;
	/**
	 * Created once per activity and never reassigned. getAmountMap hands out this same instance,
	 * so every change made through it is seen by every later caller.
	 */
	final HashMap<Integer, Double> mAmountMap = new HashMap<Integer, Double>();
	FrameLayout headerMain;
	LinearLayout root;
	TextView tvSaveButton;
	TextView tvAddFoodTitle;

	NewFoodContainerFragment newFoodFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_food);

		// Both extras are optional. When the intent has no extras, barcode and mFood stay null.
		Bundle bud = getIntent().getExtras();

		if (bud != null) {
			barcode = (String) bud.get("barcode");
			mFood = (Food)bud.get("food");
		}
		buildLayout();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			// Lets the add-food list refresh before the back step, but only if the container and
			// its child already exist.
			if(newFoodFragment != null && newFoodFragment.getAddFoodFragment() != null)
				newFoodFragment.getAddFoodFragment().adapterNotify();
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public String getBarcode() {
		return barcode;
	}
	public Food getFood(){return this.mFood;}
	public HashMap<Integer,Double> getAmountMap(){return this.mAmountMap;}

	private void buildLayout() {

		tvSaveButton = (TextView) findViewById(R.id.tv_save_button);
		tvAddFoodTitle = (TextView) findViewById(R.id.tv_add_food_title);
		headerMain = (FrameLayout) findViewById(R.id.header_main);
		root = (LinearLayout) findViewById(R.id.newFoodRoot);

		// get the nutrients list asynchronously
		Thread threadGetNutrientList = new Thread(new Runnable(){
			public void run()
			{
				try
				{
					// Fetches only when the cached list is missing or empty, so a repeat visit
					// reuses it.
					if(NutrientInfo.getNutrients() == null || NutrientInfo.getNutrients().isEmpty())
						FenrovoQuery.getNutrients();
					
					Utils.safeRunOnUIThread(NewFoodActivity.this, new Runnable() {
						
						@Override
						public void run() {
							// Reuses an existing container rather than building a second one.
							if(newFoodFragment == null) {
								newFoodFragment = new NewFoodContainerFragment();
							}
							
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							// Pushing under NEW_FOOD_TAG lets onBackPressed find the container by
							// that tag.
							transaction.addToBackStack(NEW_FOOD_TAG);
							transaction.replace(R.id.fl_realcontent, newFoodFragment, NEW_FOOD_TAG);
							
							// late check before committing the transaction
							if (NewFoodActivity.this != null && !NewFoodActivity.this.isFinishing()
									&& !(NewFoodActivity.this.isDestroyed())) {
								// Committing is skipped once the activity is finishing or
								// destroyed. Allowing state loss means the commit does not throw
								// if state was saved while the fetch ran.
								transaction.commitAllowingStateLoss();
							}
						}
					});
				}
				catch(Exception e)
				{
					// If the fetch throws, the fragment transaction never runs and the error is
					// only logged.
					Log.e("NewFoodA", String.valueOf(e.getMessage()), e);
				}
			}
		});
		threadGetNutrientList.start();
	}

	public void setHeaderbarForEditing()
	{
		// The padded label trims to "Options", so onClickSave then opens the options dialog
		// instead of saving directly.
		tvSaveButton.setText(" Options ");
		tvAddFoodTitle.setText("Edit Food");
	}

	public void onClickCancel(View v)
	{
		finish();
	}

	public void onClickSave(View v) {

		// Chooses the path by the button label. A label that trims to "Save" saves at once with
		// save(true). Any other label, such as " Options " set for editing, shows the action list.
		if (tvSaveButton.getText().toString().trim().equals("Save")) {
			if(newFoodFragment != null && newFoodFragment.getAddFoodFragment() != null)
				newFoodFragment.getAddFoodFragment().save(true);
		}
		else{
			// open dialog to choose options
			new AlertDialog.Builder(this, R.style.ActionDialogStyle)
					.setTitle("Select an Option")
					.setItems(R.array.edit_food_actions, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 of edit_food_actions saves with save(false) and item 1
							// deletes. Any other position does nothing.
							if (which == 0) {
								//Save
								newFoodFragment.getAddFoodFragment().save(false);
							}
							else if (which == 1) {
								//Delete
								newFoodFragment.getAddFoodFragment().delFood();
							}
						}
					})
					.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first asks the container to pop one of its own child screens. Only when the
		// fragment is absent or has nothing to pop does the activity finish.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(NEW_FOOD_TAG);
		boolean shouldClose = true;
		if(fragment != null)
		{
			BaseContainerFragment realFragment = (BaseContainerFragment)fragment;
			if(realFragment.popFragment())
				shouldClose= false;
		}
		if(shouldClose)
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public FrameLayout getHeaderMain()
	{
		return headerMain;
	}

	public LinearLayout getRoot()
	{
		return root;
	}

}
