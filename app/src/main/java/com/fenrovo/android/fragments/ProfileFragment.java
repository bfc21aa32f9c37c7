/*
 * Shows and edits the signed-in user's profile. showData loads the profile and preferences through
 * FenrovoQuery on a background thread, then posts one main-thread pass that fills the views with
 * age, weight, height, BMI, BMR, gender, email, gold status and Google Fit state. setupViews must
 * run before showData, because showData writes into the fields it assigns. Every wired row sends
 * its click to onClick, which opens an edit dialog tagged with PROFILE_FRAGMENT, swaps in another
 * fragment, or starts an activity. onResume, a RESULT_OK result with that request code, and a
 * finished birthdate save all re-run showData.
 */
package com.fenrovo.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.DeviceActivity;
import com.fenrovo.android.activities.GoldActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.SharingActivity;
import com.fenrovo.android.dialogs.ActivityLevelDialogFragment;
import com.fenrovo.android.dialogs.BMRDialogFragment;
import com.fenrovo.android.dialogs.ChangeEmailDialogFragment;
import com.fenrovo.android.dialogs.ChangePasswordDialog;
import com.fenrovo.android.dialogs.GenderDialogFragment;
import com.fenrovo.android.dialogs.HeightDialogFragment;
import com.fenrovo.android.dialogs.WeightDialogFragment;
import com.fenrovo.android.googlefit.GoogleFitManager;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Bundle key for authInProgress; onSaveInstanceState writes it and onCreate reads it back.
	 */
	private static final String AUTH_PENDING = "auth_state_pending";

	private TextView tvAge;
	private TextView tvWeight;
	private TextView tvBMR;
	private TextView tvBMI;
	private TextView tvGender;
	private TextView tvHeight;
	private TextView tvEmail;
	private TextView tvChangePassword;
	private TextView tvActivityLevel;
	private TextView tvGold;
	private TextView tvLogoutButton;
	private LinearLayout tvEditMacroTargets;

	private LinearLayout weightLayout;
	private LinearLayout heightLayout;
	private LinearLayout ageLayout;
	private LinearLayout genderLayout;
	private RelativeLayout emailLayout;
	private RelativeLayout goldLayout;
	private LinearLayout bmrLayout;
	private LinearLayout activityLayout;
	private ImageView goldSubIcon;

  private LinearLayout helpLayout;

	private LinearLayout lastWeightLayout;
	private TextView lastWeightText;

	/**
	 * Starts false and is replaced only by the value saved under AUTH_PENDING when the fragment is
	 * recreated.
	 */
	private boolean authInProgress = false;
	private LinearLayout googleFitLayout;
	private LinearLayout tvLinkFitnessDevices;
	private TextView tvConnectGoogleFit ;
	private LinearLayout nutrientTargetsLayout;
	private LinearLayout editDiaryGroupLayout;

	private LinearLayout sharingLayout;
	/**
	 * Request code given to the edit dialogs; onActivityResult refreshes the screen only when a
	 * result carries this code together with RESULT_OK.
	 */
	private static final int PROFILE_FRAGMENT = 1;
	/**
	 * Request codes passed to ActivityCompat.requestPermissions in checkPermissions, one for each
	 * runtime permission.
	 */
	private static final int PERMISSION_ACCESS_FINE_LOCATION_REQUEST_CODE = 1;
	private static final int PERMISSION_BODY_SENSORS_REQUEST_CODE = 2;
	private static final int REQUEST_OAUTH = 34;
	static final String TAG = "PROFILEFRAG";
	/**
	 * Progress dialog for the birthdate save. It is shared, so an earlier one is dismissed before
	 * a new one is shown, and onDestroy dismisses it too.
	 */
	ProgressDialog dialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is restored only on recreation; a fresh instance keeps the false default.
		if (savedInstanceState != null) {
			authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so values changed on other screens appear when the user returns
        // here.
        showData();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_profile, container, false);

		setupViews(view);

		//initial cache
		new Thread(new Runnable() {
			@Override public void run() {
			    try {
              FenrovoQuery.getNutrients();
            }
            catch(Exception e) {
			    e.printStackTrace();
            }
			}
		}).start();

		//do hidden nutrient information configurations
    if(FenrovoQuery.isNutrientInformationHidden()) {
      tvEditMacroTargets.setVisibility(View.GONE);
      nutrientTargetsLayout.setVisibility(View.GONE);
    }

		return view;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled or failed result is ignored whatever its request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if(requestCode==PROFILE_FRAGMENT) {
			showData();
		}

	}


	/**
	 * Looks up each view this fragment writes to or listens on and makes this fragment the click
	 * listener for every tappable row and for the privacy policy and terms links. Each id must
	 * exist in fragment_profile, because the listener calls here and the writes in showData use
	 * the fields directly.
	 */
	void setupViews(View view){

        lastWeightText = view.findViewById(R.id.weightDateText);
		editDiaryGroupLayout = view.findViewById(R.id.profile_layout_edit_diary_groups);
		lastWeightLayout = view.findViewById(R.id.lastweightLayout);
		tvEmail = view.findViewById(R.id.tv_email);
		tvChangePassword = view.findViewById(R.id.tv_change_password);
		tvAge = view.findViewById(R.id.tv_age);
		tvWeight = view.findViewById(R.id.tv_weight);
		tvHeight = view.findViewById(R.id.tv_height);
		tvBMI = view.findViewById(R.id.tv_bmi);
		tvBMR = view.findViewById(R.id.tv_bmr);
		tvGender = view.findViewById(R.id.tv_gender);
		bmrLayout = view.findViewById(R.id.bmr_layout);
		activityLayout = view.findViewById(R.id.activity_layout);
		weightLayout = view.findViewById(R.id.weightLayout);
		tvLogoutButton = view.findViewById(R.id.tv_logout_button);
		tvEditMacroTargets = view.findViewById(R.id.profile_edit_macro_targets);
		tvLinkFitnessDevices = view.findViewById(R.id.profile_fitness_devices);
		tvConnectGoogleFit = view.findViewById(R.id.profile_connect_google_fit);
		tvGold = view.findViewById(R.id.tv_gold);
		tvActivityLevel = view.findViewById(R.id.tv_activityLevel);
		heightLayout = view.findViewById(R.id.heightLayout);
		ageLayout = view.findViewById(R.id.ageLayout);
		genderLayout = view.findViewById(R.id.genderLayout);

        nutrientTargetsLayout = view.findViewById(R.id.profile_nutrient_targets);
        sharingLayout=  view.findViewById(R.id.profile_sharing);

		googleFitLayout =  view.findViewById(R.id.profile_layout_connect_googlefit);

		emailLayout = view.findViewById(R.id.emailLayout);
		goldLayout = view.findViewById(R.id.goldLayout);
		goldSubIcon = view.findViewById(R.id.gold_sub_icon);

		helpLayout = view.findViewById(R.id.profile_layout_get_help);

		activityLayout.setOnClickListener(this);
		editDiaryGroupLayout.setOnClickListener(this);
		tvChangePassword.setOnClickListener(this);
		tvLinkFitnessDevices.setOnClickListener(this);
		tvLogoutButton.setOnClickListener(this);
		tvEditMacroTargets.setOnClickListener(this);
		bmrLayout.setOnClickListener(this);
		weightLayout.setOnClickListener(this);
		heightLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		googleFitLayout.setOnClickListener(this);
		nutrientTargetsLayout.setOnClickListener(this);
        sharingLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		goldLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		view.findViewById(R.id.tvPP).setOnClickListener(this);
		view.findViewById(R.id.tvTOS).setOnClickListener(this);

	}
	/**
	 * The background part fetches the profile and reads preferences, then posts a single runnable
	 * that formats and writes every value. Any exception in the background part, including one
	 * from getProfile, goes to Crondroid.handleError, and no views are updated.
	 */
	void showData(){
        new Thread(new Runnable() {
            @Override public void run(){
                try {
                    FenrovoQuery.getProfile();

                    // With no stored birthdate, today's date is used so that a Day can always be
                    // built.
                    final String birthdate = FenrovoQuery.getPref("birthdate", Day.today().toString());
                    final Day date = new Day(birthdate);
                    final String heightCmStr = FenrovoQuery.getPref("heightInCM", "0");
                    final String email = FenrovoQuery.getPref("email", "");
                    // A stored age wins. Only when none is stored is the age computed from the
                    // birthdate.
                    final String age = FenrovoQuery.getPref("age", String.valueOf(date.getAge()));
                    final String activityLevel = Utils.getStringActivityLevel();

                    // Null means no weight date is stored, and that hides the last-updated row
                    // further down.
                    final String lastWeightDate = FenrovoQuery.getPref("weightDate", null);

                    getHomeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FenrovoQuery.getGoldExpiry();
                            tvActivityLevel.setText(activityLevel);
                            tvGold.setText( FenrovoQuery.isGold() ? "Subscribed" : "Not Subscribed");
                            goldSubIcon.setVisibility(FenrovoQuery.isGold() ? View.VISIBLE : View.GONE);
                            tvGender.setText((FenrovoQuery.isMale() ? "Male" : "Female") +
                                    " - " + FenrovoQuery.getPref("status", ""));
                            tvAge.setText(age);
                            // Divides by 0.45359237 kg per pound, so 70 kg shows as "70.0 kg /
                            // 154.3 lbs".
                            double weightInKG = FenrovoQuery.getDoublePref("weightInKG", 0);
                            tvWeight.setText(String.format("%.1f kg / %.1f lbs", weightInKG, weightInKG / 0.45359237038));
                            // Stays 0 when the stored height string is not a number, so the height
                            // then reads 0.0 cm / 0' 0".
                            double heightCM = 0;
                            try {
                                heightCM = Double.valueOf(heightCmStr);
                            }
                            catch(NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                            // Converts cm to whole inches, then splits the result into feet and
                            // leftover inches. For example, 180 cm / 2.54 = 70.87, which rounds to
                            // 71 inches and shows as 5' 11".
                            int intHeightInInches = (int) Math.round(heightCM / 2.53999996);
                            int feet = intHeightInInches / 12;
                            int remainder = intHeightInInches - feet * 12;
                            tvHeight.setText(String.format("%.1f cm / %d' %d\"", heightCM, feet, remainder));
                            // BMI is kg divided by metres squared: 70 kg at 180 cm gives 70 / 1.8²
                            // ≈ 21.6. When height is 0, Math.pow returns infinity, so the text
                            // reads Infinity, or NaN when weight is also 0.
                            double bmi = weightInKG * Math.pow((heightCM / 100), -2);
                            tvBMI.setText(String.format("%.1f",bmi));

                            // Uses the stored bmr when there is one, otherwise the value of
                            // getBMRStJeor, and truncates it to an int. The fallback is evaluated
                            // even when a stored value exists, because it is passed as an
                            // argument.
                            int bmr = (int) FenrovoQuery.getDoublePref("bmr", FenrovoQuery.getBMRStJeor());
                            tvBMR.setText(String.format("%d kcal", bmr));

                            tvEmail.setText(email);

                            // The label follows the same connected flag that onClick uses to
                            // choose between connecting and disconnecting.
                            if (FenrovoApplication.get().getCurrentUser().isConnectedToGoogleFit()) {
                                tvConnectGoogleFit.setText("Disconnect Google Fit");

                            } else {
                                tvConnectGoogleFit.setText("Connect Google Fit");

                            }

                            if (lastWeightDate != null) {
                                lastWeightLayout.setVisibility(View.VISIBLE);
                                // The stored weight date is parsed into a Day and shown with an
                                // abbreviated month, an unpadded day and a four-digit year.
                                lastWeightText.setText("Last Updated on " + new SimpleDateFormat("MMM d, yyyy").format(new Day(lastWeightDate).toDate()));

                            } else
                                lastWeightLayout.setVisibility(View.GONE);
                        }
                    });
                }
                catch(Exception e){
                    // Called from the background thread, so handleError receives the error off the
                    // main thread.
                    Crondroid.handleError(getHomeActivity(), "", e);
                }
            }
        }).start();
    }

	@Override
	public void onClick(final View view) {

		// Dispatches on the clicked view id. Edit dialogs are shown in the child fragment manager
		// and given PROFILE_FRAGMENT; the navigation rows replace this fragment or start an
		// activity.
		switch (view.getId()) {
		case R.id.activity_layout:
		 	ActivityLevelDialogFragment.newInstance(PROFILE_FRAGMENT).show(getChildFragmentManager(), "ACTIVITY_LEVEL");
			break;
		case R.id.bmr_layout:
			BMRDialogFragment.newInstance(PROFILE_FRAGMENT).show(getChildFragmentManager(), "BMR_CHANGE");
			break;
		case R.id.weightLayout:
			WeightDialogFragment.newInstance(true,PROFILE_FRAGMENT).show(getChildFragmentManager(), "WEIGHT_CHANGE");
			break;
		case R.id.heightLayout:
			HeightDialogFragment.newInstance(true,PROFILE_FRAGMENT).show(getChildFragmentManager(), "HEIGHT_CHANGE");
			break;
		case R.id.emailLayout:
			ChangeEmailDialogFragment.newInstance(PROFILE_FRAGMENT).show(getChildFragmentManager(), "EMAIL_CHANGE");
			break;
		case R.id.ageLayout:
			getBirthDate();
			break;
		case R.id.genderLayout:
			GenderDialogFragment.newInstance(true, PROFILE_FRAGMENT).show(getChildFragmentManager(), "GENDER_CHANGE");
			break;
		case R.id.goldLayout:
			//check for ways to change gold you do not
      //control the payment method of
      if(!FenrovoQuery.getPref("goldType", "").equals("android")) {
        if(FenrovoQuery.isGold()) {
          // Borrowed subscriptions are tested first, so they get this message whatever their
          // goldType is.
          if(FenrovoQuery.isBorrowingSubscription()) {
            UIHelper.showMessageDialog(getHomeActivity(), "To change settings, login with the account that setup the google play subscription");
            break;
          }
          else if(FenrovoQuery.getPref("goldType", "").equals("other")) {
            UIHelper.showMessageDialog(getHomeActivity(), "To change gold subscription settings, please visit our website");
            break;
          }
          else if(FenrovoQuery.getPref("goldType", "").equals("apple")) {
            UIHelper.showMessageDialog(getHomeActivity(), "To change gold subscription settings, please visit your apple app");
            break;
          }
          else if(FenrovoQuery.getPref("goldType", "").equals("pro")) {
            UIHelper.showMessageDialog(getHomeActivity(), "You are subscribed to our Gold Membership because you are a professional. Your subscription will last as long as you are a pro");
            break;
          }
          else if(FenrovoQuery.getPref("goldType", "").equals("client")) {
            UIHelper.showMessageDialog(getHomeActivity(), "You are subscribed to our Gold Membership because you were invited by a professional. Your subscription will last as long as you are their client");
            break;
          }
          // A gold user whose type matches none of the listed values gets no message and no gold
          // screen.
          break;
        }
      }
      else if(FenrovoQuery.getPref("goldType", "").equals("android")) {
        // A Play subscriber with no active Play subscription on the device is asked to sign in
        // rather than sent to the gold screen.
        if(Utils.getActiveSubscription(getHomeActivity().getPackageName()) == null) {
          UIHelper.showMessageDialog(getHomeActivity(), "To change your subscription settings, please ensure you are signed into your play account");
          break;
        }
      }
      // Reached by users who are not gold and by Play subscribers who have an active subscription.
      // The gold screen opens only when there is no active subscription or when its owner equals
      // the current user id.
      if(Utils.getActiveSubscription(getHomeActivity().getPackageName()) != null &&
              Utils.getActiveSubscriptionOwner(getHomeActivity().getPackageName()) != FenrovoApplication.get().getCurrentUser().getUserId()) {
        UIHelper.showMessageDialog(getHomeActivity(), "To change your subscription settings, please ensure you are signed into your play account");
        break;
      }
      Intent intent = new Intent(getHomeActivity(), GoldActivity.class);
      getHomeActivity().startActivity(intent);

			break;
		case R.id.tv_change_password:
			// false gives the normal change-password mode; launchForgotPassword opens the same
			// dialog with true.
			ChangePasswordDialog.newInstance(false).show(getChildFragmentManager(), "PASS_CHANGE");
			break;
		case R.id.tv_logout_button:
				getHomeActivity().logout();
			break;
		case R.id.tvPP:
			Utils.webLaunch(getActivity(), getResources().getString(R.string.privacy_policy_url));
			break;
		case R.id.tvTOS:
			Utils.webLaunch(getActivity(), getResources().getString(R.string.tos_url));
			break;

		case R.id.profile_edit_macro_targets:
			DietSettingsFragment diet = new DietSettingsFragment();
			diet.setFromProfile();
			beginFragmentTransaction(diet);
			break;
		case R.id.profile_fitness_devices:
			launchFitnessIntegration();
			break;

        case R.id.profile_nutrient_targets:
            beginFragmentTransaction( new NutrientTargetCategorySelectionFragment() );
            break;
        case R.id.profile_sharing:

            // Makes sure the nutrient list is loaded, doing that work off the main thread, before
            // opening sharing. The activity starts only if the host is still valid when the posted
            // runnable runs, because the user may leave during the load.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (NutrientInfo.getNutrients() == null ||  NutrientInfo.getNutrients().isEmpty()) {
                            FenrovoQuery.getNutrients();
                        }

                        Utils.safeRunOnUiThread(ProfileFragment.this, new Runnable() {
                            @Override
                            public void run() {
                                if (Utils.isValidActivity(ProfileFragment.this.getHomeActivity())) {
                                    Intent intent = new Intent(ProfileFragment.this.getHomeActivity(), SharingActivity.class);
                                    ProfileFragment.this.getHomeActivity().startActivity(intent);
                                }
                            }
                        }
                        );
                    } catch (Exception ex) {
                        Crondroid.handleError(getHomeActivity(), "", ex);
                    }

                }
            }).start();
            break;
		case R.id.profile_layout_connect_googlefit:
			// Connecting needs the runtime permissions first. If one is missing, a request is made
			// and the click ends, so the user must tap again after granting it.
			if (!FenrovoApplication.get().getCurrentUser().isConnectedToGoogleFit()) {
				if (!checkPermissions()) {

					return;
				}

				//Start sync flow
				if (checkGooglePlayServices()) {
					// Asks for Fit access for the last signed-in Google account. Because the
					// request is made on the activity, the result arrives in the activity under
					// Crondroid.REQUEST_FIT_ACCESS, and the connected flag is not changed here.
					FitnessOptions fitnessOptions = GoogleFitManager.getFitnessOptions();
					GoogleSignIn.requestPermissions(getActivity(),
							Crondroid.REQUEST_FIT_ACCESS,
						GoogleSignIn.getLastSignedInAccount(getActivity()),
							fitnessOptions);

				}
			}
			else {
				// Disconnecting clears the local flag and the label at once, then asks the Fitness
				// config client to disable Fit for the last signed-in account without waiting for
				// the outcome.
				FenrovoApplication.get().getCurrentUser().setConnectedToGoogleFit(false);
				tvConnectGoogleFit.setText("Connect Google Fit");
				Fitness.getConfigClient(getContext(),
						GoogleSignIn.getLastSignedInAccount(getContext())).disableFit();
			}
			break;

        case R.id.profile_layout_edit_diary_groups:
			beginFragmentTransaction(  new DiaryGroupEditFragment() );
			break;
      case R.id.profile_layout_get_help:
          beginFragmentTransaction( new HelpFragment(), "Help");
          break;
		default:
			break;
		}
	}


	private void beginFragmentTransaction(final Fragment fragment) {
        beginFragmentTransaction(fragment, null);
    }

    /**
     * Replaces the tab content with the given fragment under the tag Profile and adds the change
     * to the back stack, so Back returns here. executePendingTransactions applies the commit
     * immediately instead of on a later main-loop pass.
     */
    private void beginFragmentTransaction(final Fragment fragment, final String title) {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("Profile");

		transaction.replace(R.id.realtabcontent, fragment, "Profile");
        transaction.commit();
		getFragmentManager().executePendingTransactions();
    }

	/**
	 * Opens the device screen for a result; onActivityResult here reacts only to PROFILE_FRAGMENT,
	 * so this result causes no refresh.
	 */
	private void launchFitnessIntegration() {
		Intent intent = new Intent(getActivity(), DeviceActivity.class);
		startActivityForResult(intent, 15);
	}

	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * Narrows the base accessor so that MainActivity methods such as logout can be called. The
     * host must be a MainActivity, or the cast throws ClassCastException.
     */
    @Override
    protected MainActivity getHomeActivity() {
        return (MainActivity)super.getHomeActivity();
    }


    /**
     * Below Android 6.0, permissions are granted at install time, so it returns true at once.
     * Otherwise it requests at most one missing permission per call, location before body sensors,
     * and returns false; it returns true only when both are already granted.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_ACCESS_FINE_LOCATION_REQUEST_CODE);
            return false;
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BODY_SENSORS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.BODY_SENSORS},
                    PERMISSION_BODY_SENSORS_REQUEST_CODE);
            return false;
        }
        return true;
    }

	/**
	 * Returns true only when Play services report SUCCESS. Any other code is logged by its error
	 * string and stops the Fit sign-in flow.
	 */
	private boolean checkGooglePlayServices() {
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if(code!=ConnectionResult.SUCCESS) {
			Log.e(TAG, GooglePlayServicesUtil.getErrorString(code));
			return false;
		}
		else
			Log.i(TAG, GooglePlayServicesUtil.getErrorString(code));
		return true;

	}


	/**
	 * Stores the pending-auth flag so that onCreate can restore it after recreation.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(AUTH_PENDING, authInProgress);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Give other code access to the Google Fit row and its label.
	 */
	public LinearLayout getGoogleFitConnectButton() {
		return googleFitLayout;
	}
	public TextView getGoogleFitTextView() {
		return tvConnectGoogleFit;
	}

	/**
	 * Opens the password dialog in its true mode, unlike the false mode used by the
	 * change-password row.
	 */
	public void launchForgotPassword() {
		ChangePasswordDialog.newInstance(true).show(getChildFragmentManager(), "PASS_CHANGE");
	}

	/**
	 * Shows a date picker set to the stored birthdate, or today when none is stored, saves the
	 * chosen date in the background and then refreshes the screen.
	 */
	private void getBirthDate() {

		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(new Day(FenrovoQuery.getPref("birthdate", Day.today().toString()))
				.getTime());

		new DatePickerDialog(getHomeActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
								  int day) {
				// The picker reports zero-based months, the same as Calendar, so the values pass
				// through unchanged.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				// Dismisses any dialog left by an earlier save before the shared field is
				// replaced.
				Crondroid.dismiss(dialog);
				dialog = ProgressDialog.show(getActivity(), "","Saving..",true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The request payload joins the Day fields with hyphens, while the
							// local pref stores day.toString(). The pref is written before the API
							// call, so it stays changed even if that call throws.
							final Day day = new Day(calendar.getTimeInMillis());
							JSONObject data = new JSONObject();
							data.put("birthdate", day.getYear() + "-" + day.getMonth() + "-"
									+ day.getDay());
							FenrovoApplication.get().getCurrentUser().addPref("birthdate", day.toString());
							FenrovoQuery.apiV2("edit_birthdate", data);
							// Runs only after edit_birthdate returns without an exception; if
							// either call throws, the failure path below runs.
							FenrovoQuery.suggestTargets();
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									Crondroid.dismiss(dialog);
									// On success the dialog is dismissed and showData reloads the
									// screen, including the age derived from the new birthdate.
									showData();
								}
							});
						}
						catch(final Exception e) {
							// A failure dismisses the progress dialog and is reported to the user.
							e.printStackTrace();
							Utils.safeRunOnUiThread(ProfileFragment.this, new Runnable() {
								@Override
								public void run() {
									Crondroid.dismiss(dialog);
									Crondroid.handleError(getHomeActivity(), "", e);
								}
							});
						}
					}


				}).start();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the save dialog if the fragment is destroyed while a save is still running.
		Crondroid.dismiss(dialog);
	}


}
