/*
 * Shows a list of date-range names passed in the intent, marks the current choice, and returns the
 * tapped index to the caller. The custom range at index 9 needs gold for every caller, and further
 * rows need it depending on the caller code in "fromWhere". Non-gold users get a GoldGateDialog
 * instead. The custom row opens CustomDateRangeActivity, and that screen's result is passed
 * straight on with index 9. Exits run through onBackPressed, which finishes with a slide-out
 * animation.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.dialogs.GoldGateDialog;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

public class DateRangeChoiceActivity extends AppCompatActivity {

	/**
	 * Row index of the custom-range option; callers must place that option at this position in the
	 * list they pass.
	 */
	public static int CUSTOM_DATE_RANGE_INDEX = 9;

	ImageView ivBackButton;

	ListView lvOptions;
	TextView tvTitle;

	DateRangeChoiceListAdapter adapter = null;
	String title = "Date Ranges";
	int selected = 0;
	String[] array = null;

	Day start, end;
	/**
	 * Caller code; only 52 and 53 change which rows need gold, and any other value leaves every
	 * non-custom row open.
	 */
	int fromWhere;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_choice);

		Bundle data = getIntent().getExtras();

		if (data != null) {
			selected = data.getInt("selected");
			array = (String[]) data.get("list");
			start = (Day) data.get("start");
			end = (Day) data.get("end");
			fromWhere = data.getInt("fromWhere");
		}

		initData();
		initLayout();
	}

	void initData() {

	}

	void initLayout() {
		ivBackButton = (ImageView) findViewById(R.id.iv_left_arrow);
		lvOptions = (ListView) findViewById(R.id.lv_options);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		tvTitle.setText(title);

		if (array != null) {
			adapter = new DateRangeChoiceListAdapter(this, array);
			lvOptions.setAdapter(adapter);
			lvOptions
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v,
												int position, long id) {

							// The custom row is checked before the fromWhere rules, so it is gated
							// for every caller.
							if(position == CUSTOM_DATE_RANGE_INDEX) {
								if(FenrovoQuery.isGold()) {
									gotoCustomDateRangePickerActivity();
								} else {
									goldGateTransaction();
								}
							} else {
								boolean canGo = true;
								switch(fromWhere) {
									// For caller 52 only row 0 is free; for example, tapping row 2
									// without gold shows the gate and sets no result.
									case 52:
										if(position > 0) {
											if(!FenrovoQuery.isGold()) {
												canGo = false;
												goldGateTransaction();
											}
										}
										break;
									// For caller 53, rows 0 to 3 are free and row 4 onward needs
									// gold.
									case 53:
										if(position >= 4) {
											if(!FenrovoQuery.isGold()) {
												canGo = false;
												goldGateTransaction();
											}
										}
										break;
								}
								if(canGo) {
									selected = position;
									adapter.notifyDataSetChanged();

									// Only the index goes back for preset rows; start and end are
									// returned only through the custom-range path.
									Intent intent = new Intent();
									intent.putExtra("selected", selected);
									setResult(Activity.RESULT_OK, intent);
									onBackPressed();
								}
							}
						}
					});
		}
	}

	public void showBackArrowButtons() {
		ivBackButton.setVisibility(View.VISIBLE);
	}

	// list adapter showing each option's text with a check mark on the selected one
	public class DateRangeChoiceListAdapter extends ArrayAdapter<String> {

		String[] items;

		public DateRangeChoiceListAdapter(Context con, String[] objects) {
			super(con, R.layout.choices_list_item, objects);

			items = objects;
		}

		public int getCount() {
			return items.length;
		}

		public String getItem(int pos) {
			return items[pos];
		}

		/**
		 * Row views are recycled, so the check icon is set in both branches to keep a reused row
		 * from carrying a stale mark.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.choices_list_item, parent, false);

			TextView tvName;

			String name = getItem(position);

			if (name != null) {
				tvName = (TextView) convertView.findViewById(R.id.tv_name);
				tvName.setText(name);
				
				convertView.findViewById(R.id.tv_detailed).setVisibility(View.GONE);

				if (position == selected)
					((ImageView) convertView.findViewById(R.id.iv_view_check))
							.setVisibility(View.VISIBLE);
				else
					((ImageView) convertView.findViewById(R.id.iv_view_check))
							.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	public void onClickBack(View v) {
		onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode != Activity.RESULT_OK)
			return;
		
		// The picker's result intent is reused as this screen's result, with index 9 added so the
		// caller can tell that the custom range was chosen.
		if(requestCode == Crondroid.PICK_CUSTOM_DATE_RANGE) {
			Bundle bundle = data.getExtras();
			start = (Day) bundle.get("start");
			end = (Day) bundle.get("end");
			
			data.putExtra("start", start);
			data.putExtra("end", end);
			data.putExtra("selected", CUSTOM_DATE_RANGE_INDEX);

			setResult(Activity.RESULT_OK, data);
			onBackPressed();
		}
	}

	void gotoCustomDateRangePickerActivity() {
		Intent intent = new Intent(this, CustomDateRangeActivity.class);
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		startActivityForResult(intent, Crondroid.PICK_CUSTOM_DATE_RANGE);
	}
	
	@Override
	public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.move_in_right, R.anim.move_out_right);
	}

    /**
     * The gate dialog is shown only when Utils.isValidActivity passes for this activity.
     */
    private void goldGateTransaction() {
        if(Utils.isValidActivity(this)) {
            GoldGateDialog goldGateDialog = GoldGateDialog.newInstance();
            goldGateDialog.show(getSupportFragmentManager(), "gold_gate");
        }
    }

}
