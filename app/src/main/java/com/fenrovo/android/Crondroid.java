/*
 * Shared static helpers for activities: request-code constants, error reporting, safe dialog
 * dismissal and screen orientation. The main error path is the three-argument handleError. It
 * first picks a live activity. An authentication error logs out and returns to SplashActivity, and
 * a subscription error offers the store listing. Any other error goes to a background thread,
 * which picks the message text and then posts an error dialog back to the UI thread. The dialog's
 * button calls the private two-argument handleError. The progress helpers always dismiss the old
 * dialog before showing the next one.
 */
package com.fenrovo.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.fenrovo.android.activities.SplashActivity;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

public class Crondroid {
	
	// custom request codes
	public static final int NUTRIENT_REPORT_SETTING = 52;
	public static final int TRENDS_MACROS_SETTING = 53;
	public static final int TRENDS_BIOMETRIC_SETTING = 54;
	public static final int TRENDS_NUTRIENT_SETTING = 55;
	public static final int CHANGE_PASSWORD = 56;
	
	/**
	 * Every request code in this class is a distinct integer, so a returned result or permission
	 * callback maps to exactly one constant; keep any new code distinct.
	 */
	public static final int ADD_CUSTOM_FOOD_FOR_BARCODE_AND_SEND_TO_SERVER = 73;
	public static final int DIARY_SCAN_FOOD = 41;
	public static final int ADD_DIARY_ITEMS = 40;
	public static final int CREATE_RECIPE_FROM_SERVINGS = 33;
	public static final int ADD_SERVING_TO_RECIPE = 30;
	public static final int EDIT_RECIPE_INGREDIENT = 29;
	public static final int EDIT_EXERCISE = 35;
	public static final int EDIT_BIOMETRIC = 36;
	public static final int EDIT_NOTE = 37;
	public static final int EDIT_SERVING = 34;
	public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 49;
	public static final int REPORT_ISSUE_REQ = 1007;
	public static final int CHANGE_SEX_REQ = 1003;
	public static final int CHANGE_AGE_REQ = 1005;
	public static final int CHANGE_HEIGHT_REQ = 1006;
	public static final int CHANGE_WEIGHT_REQ = 1004;
	public static final int PHOTO_FACTS = 71;
	public static final int VIEW_NOTE = 81;
	public static final int PHOTO_NOTE = 80 ;
	public static final int PHOTO_LABEL = 70;
	public static final int SUBSCRIPTION_REQ = 1002;
	public static final int EDIT_INGREDIENT_ON_RECIPE = 31;
	public static final int PICK_DAYS_DISPLAYED = 63;
	public static final int PICK_DATE_RANGE = 62;
	public static final int PICK_METRIC = 61;
	public static final int PICK_NUTRIENT = 60;
	public static final int EDIT_RECIPE_OR_FOOD = 21;
	public static final int MY_FOODS = 22;
	public static final int EDIT_CUSTOM_FOOD = 20;
	public static final int ADD_CUSTOM_FOOD_FOR_BARCODE = 18;
	public static final int EDIT_RECIPE = 19;
	public static final int ADD_CUSTOM_FOOD = 17;
	public static final int GOOGLE_LOGIN = 27;
	public static final int LICENSE = 26;
	public static final int ADD_RECIPE = 16;
	public static final int SET_TARGETS = 25;
	public static final int WEB_LOGIN = 15;
	public static final int REQUEST_FIT_ACCESS = 74;
	public static final int VIEW_NUTRITION_SUMMARY = 14;
	public static final int ADD_NOTE = 13;
	public static final int ADD_BIOMETRIC = 12;
	public static final int ADD_EXERCISE = 11;
	public static final int ADD_SERVING = 10;
	public static final int DIARY = 1;

	public static final int PICK_CUSTOM_DATE_RANGE = 51;
	public static final int PERMISSION_REQUEST_CAMERA_INTERNAL_EXTERNAL_STORAGE = 48;
	public static final int PERMISSION_REQUEST_CAMERA = 50;
	
	public static final String TAG = "CRONODROID";
	
	public static String PACKAGE_NAME;
	
	public static String packageName;
	
	/**
	 * Camera plus external storage read and write, the set of permissions requested together for
	 * photo features.
	 */
	public static String[] PICTURE_PERMISSIONS = new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Posts to the UI thread, because dialogs must be shown there. The activity is checked again
     * inside the runnable because it may have finished between posting and running.
     */
    public static void handleError(final Activity activity, final String title, final String message)
    {
        if(activity == null)
            return;
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                if(Utils.isValidActivity(activity))
                    UIHelper.showErrorDialog(activity, title, message);
            }
        });
    }


    /**
     * message is the caller's context text; e supplies the error kind and detail.
     */
    public static void handleError(final Activity a,
                                   final String message,
                                   final Exception e)
	{
        // The stack trace is printed before the null check, so the error is logged even when no
        // activity is available to show it.
        e.printStackTrace();
		final Activity act;
		
		if(a == null)
			return;
        // On API 17 and later, a destroyed activity is replaced by its parent so the toast and
        // dialogs attach to a window that still exists; with no parent, nothing is shown. Older
        // versions lack isDestroyed, so the activity is used as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (a.isDestroyed()) {
                act = a.getParent();
                if(act == null)
                    return;
            }
            else
                act = a;
        }
        else
            act = a;
		
		// Authentication errors are reported, the session is logged out and the app restarts at
		// SplashActivity; the early return means no error dialog follows.
		if(e instanceof QueryException)
		{
			if(((QueryException) e).isAuthenticationError())
			{
				Utils.reportGeneralError("authentication", e);
				FenrovoQuery.logout();
				act.runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						Toast.makeText(act, "Authentication failed. Have to login again...", Toast.LENGTH_LONG).show();					
					}
				});
				a.runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						try {
							if(act == null)
								return;
							
							Intent myIntent = new Intent(act.getBaseContext(), SplashActivity.class);
							// CLEAR_TOP removes activities above an existing SplashActivity
							// instead of stacking a new one on top of the current screen.
							myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								    			  Intent.FLAG_ACTIVITY_NEW_TASK);
							
							act.startActivity(myIntent);
						} catch (Exception e) {
							Log.e("Crondroid", e.getLocalizedMessage());
						}
					}
				});
				return;
			}
		}
		
		a.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				if(act == null)
					return;
				
				if(e instanceof QueryException && ((QueryException) e).isSubscriptionError())
				{
					UIHelper.showErrorDialog(act, "Gold Subscription Required",
							"This app is for Fenrovo gold subscribers. " + 
							"You can subscribe to gold on our website, or you can purchase our " +
							"app for  non-gold users from the app store", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent viewIntent = new Intent(Intent.ACTION_VIEW);
									viewIntent.setData(Uri.parse("market://details?id=com.fenrovo.android"));
									act.startActivity(viewIntent);
								}
							});
				}
				else
				{
					// Runs on a new thread so the connectivity and site-status checks stay off the
					// main thread; every dialog is posted back with runOnUiThread.
					new Thread(new Runnable(){
						@Override
						public void run()
						{
							String strNetw = Utils.isInternetConnection(a.getApplicationContext());
							// A non-null result is shown as the dialog text in place of the
							// exception message.
							if(strNetw != null)
							{
								a.runOnUiThread(new Runnable(){
									@Override
									public void run()
									{
										UIHelper.showErrorDialog(act, "An Error Occurred", strNetw, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// The button dismisses the dialog, then runs the
												// private handler, which acts only on authentication
												// errors.
												dismiss((AlertDialog) dialog);
												handleError(act, e);
											}
								        });
									}
								});
							}
							else
							{
								final String errorMessage;
								// For a QueryException while the site status is nonzero, the
								// site's own message replaces the caller's text. Otherwise the two
								// are joined with a space, e.g. "Save failed" and "Bad request"
								// give "Save failed Bad request".
								if(e instanceof QueryException
										&& Utils.getSiteStatus() != 0)
									errorMessage = Utils.getSiteErrorMessage();
								else
									errorMessage = 	message + " " + e.getMessage();
								
								a.runOnUiThread(new Runnable(){
									@Override
									public void run()
									{
										// Rechecked because the activity may have finished or been
										// destroyed while the background thread was working.
										if(a == null || a.isDestroyed() || a.isFinishing())
											return;
										
										try {
											String strErrorMess = errorMessage;
											// Any text containing "SocketTimeout" is replaced
											// wholesale with a readable timeout line.
											if(strErrorMess.contains("SocketTimeout"))
												strErrorMess = "Timeout - no reply received from server";
											
											UIHelper.showErrorDialog(a, "An Error Occurred", strErrorMess, new DialogInterface.OnClickListener() {
	                                            public void onClick(DialogInterface dialog, int which) {
	                                                dismiss((AlertDialog) dialog);
	                                                handleError(a, e);
	                                            }
	                                        });
										} catch (Exception e) {}
									}
								});
							}
						}
					}).start();
				}
			}
		});
	}
	
	/**
	 * Called from dialog buttons, which already run on the UI thread, so the toast and restart
	 * happen directly. Unlike the public handler, it does not call FenrovoQuery.logout.
	 */
	private static void handleError(Activity act, Exception e) {
		if(e instanceof QueryException)
		{
			if(((QueryException) e).isAuthenticationError())
			{
				Utils.reportGeneralError("authentication", e);
				Toast.makeText(act, "Authentication failed. Have to login again...", Toast.LENGTH_LONG).show();					

				Intent myIntent = new Intent(act.getBaseContext(), SplashActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					    			  Intent.FLAG_ACTIVITY_NEW_TASK);
				
				act.startActivity(myIntent);
			}
		}
	}

	/**
	 * Shows the upgrade prompt on the UI thread; the Upgrade button opens the download page in a
	 * browser.
	 */
	public static void doNewVersion(final Activity act) {
		act.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				UIHelper.showMessageDialogWithPositiveButtonCallback(act, "", "A new version of this app is required",
						"Upgrade", "Cancel", R.mipmap.ic_launcher, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								act.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://app.example/android/")));
							}
						});
			}
		});
	}

	/**
	 * Skips dismissal when the dialog's context is an activity that is finishing or destroyed. Any
	 * exception from dismiss is caught and printed, and a null or hidden dialog is left alone.
	 */
	public static void dismiss(Dialog progress) {
		if(progress != null && progress.getContext()!= null && progress.getContext() instanceof Activity){
			Activity a = (Activity) progress.getContext();
			if(a.isFinishing())
				return;
			
			if (a.isDestroyed()) 
				return;
		}
		
		try {
			if(progress != null && progress.isShowing())
				progress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads a boolean resource, so the answer follows the resource qualifiers chosen for the
	 * device.
	 */
	public static boolean isTablet (Context context) 
	{
	    return context.getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * Non-tablets are locked to portrait; tablets keep whatever orientation the activity already
	 * requests.
	 */
	public static void setScreenOrientation(Activity act) 
	{
        if(!act.getResources().getBoolean(R.bool.isTablet))
        	act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Returns the new dialog so the caller can pass it in as progress on the next call.
	 */
	public static ProgressDialog dismissAndShow(Dialog progress, Activity a,
			String title, String message, boolean indeterminate) {
		Crondroid.dismiss(progress);
		return ProgressDialog.show(a, title, message, indeterminate);
	}

	/**
	 * The progress dialog is dismissed before error handling starts, so the error dialog is not
	 * shown beneath it.
	 */
	public static void dismissProgressAndHandleError(Dialog progress, Activity a, String message, Exception e) {
		Crondroid.dismiss(progress);
		Crondroid.handleError(a, message, e);
	}
	
}
