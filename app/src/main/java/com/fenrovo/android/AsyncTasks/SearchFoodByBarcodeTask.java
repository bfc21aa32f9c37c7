package com.fenrovo.android.AsyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.NewFoodActivity;
import com.fenrovo.android.dialogs.UploadLabelDialog;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.interfaces.LabelUploader;
import com.fenrovo.android.utils.FenrovoQuery;

/**
 * Uses API to search for a food item by barcode.
 */
public class SearchFoodByBarcodeTask extends AsyncTask<String, Void, String> {
	/**
	 * Receives the food id parsed from a numeric lookup response; this task always passes 0 for
	 * from.
	 */
	public interface LoadFoodFoundCallback {
		void onFoodFoundCallback(int foodId, int from, String barcodeScanned);
	}

	private ProgressDialog       dialog; // Instance of a progress dialog.
	private LabelUploader        uploader; // Instance of an object that implements the LabelUploader interface to assign.
	private Context              context; // Instance of the current context.
	private String               barcode; // String of barcode scanned to search.
	private LoadFoodFoundCallback loadFoodFoundCallback;

	/**
	 * Constructor set instance barcode and context of this Async task.
	 *
	 * @param barcode String of barcode scanned to search for.
	 * @param context Current context.
	 * @param uploader Instance of an object that implements the LabelUploader interface.
	 */
	public SearchFoodByBarcodeTask (final String barcode, final Context context, final LabelUploader uploader, 
									final LoadFoodFoundCallback loadFoodFoundCallback) {
		this.barcode = barcode;
		this.context = context;
		this.uploader = uploader;
		this.loadFoodFoundCallback = loadFoodFoundCallback;
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(context, "", "Loading...", true);
	}

	/**
	 * Lookup barcode in FenrovoQuery.
	 *
	 * @param params Unused; the barcode given to the constructor is looked up.
	 * @return String response of API call.
	 */
	@Override
	protected String doInBackground(String... params) {
		try {
			return FenrovoQuery.searchFoodByBarcode(barcode);
		} catch (final Exception e) {
			// The error is reported here, so context must be an Activity or this cast throws.
			// Returning the "exception" sentinel tells onPostExecute not to show a second dialog.
			Crondroid.handleError((Activity)context, "", e);
		}
		return "exception";
	}

	@Override
	protected void onPostExecute(final String s) {
		super.onPostExecute(s);
		// The progress dialog from onPreExecute is dismissed before any result dialog appears.
		Crondroid.dismiss(dialog);

		// if s == exception, do nothing as an error dialog was already shown.
		if (!s.equals("exception")) {
			if (s.equals("failed")) {
				UIHelper.showMessageDialog(context, "An unexpected scanning error occurred");
			} else if (s.equals("")) { // Label not found, prompt to send it to us.
				final UploadLabelDialog uploadLabelDialog = new UploadLabelDialog(context, barcode);

				// The uploader is optional; without one the dialog is still shown, just not
				// assigned.
				if (uploader != null) {
					uploader.assignLabelUploader(uploadLabelDialog);
				}
				uploadLabelDialog.show();
			} else if (s.equals("")) { // create custom food
				UIHelper.showMessageDialogWithPositiveButtonCallback(context, "Fenrovo", 
								"Would you like to create a new custom food from the nutrition label?",
								"Yes", "No", R.mipmap.ic_launcher, 
								new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent newFood = new Intent(context, NewFoodActivity.class);
						newFood.putExtra("barcode",  barcode);
						((Activity)context).startActivityForResult(newFood, Crondroid.ADD_CUSTOM_FOOD_FOR_BARCODE);
					}
				});
			} else if (loadFoodFoundCallback != null) {
				// Any other response is taken as a numeric food id, e.g. "1234" becomes 1234.
				// Non-numeric text throws NumberFormatException here.
				loadFoodFoundCallback.onFoodFoundCallback(Integer.valueOf(s), 0, barcode);
			}
		}
	}
}
