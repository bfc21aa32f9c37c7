/*
 * Presents the sign-in screen and drives four ways in: the username and password form, Facebook,
 * Google sign-in and a web login returned through onActivityResult. Each path ends with a server
 * call through FenrovoQuery that fills in the current user, after which showDiaryOrWizard picks
 * the targets setup, a branding dialog, email validation or the main diary. Credentials are read
 * back from SharePref in onCreate and written by savePrefs after a successful form login and on
 * every pause. Network work runs off the UI thread in AsyncTasks or plain threads, and the shared
 * dialog field carries a progress dialog across those threads.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.exceptions.VersionException;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Logger;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.SimpleCrypto;
import com.fenrovo.android.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.common.base.Strings;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Key given to SimpleCrypto by both encrypt and decrypt, so a password stored under "pwd" can
	 * only be read back with this same value.
	 */
	private static final String secret = "ENCRYPTION_KEY_PLACEHOLDER";
	
	/**
	 * Email field of the forgot-password dialog; it is assigned only after onClickForgotPassword
	 * shows that dialog, and the dialog's OK handler reads it later.
	 */
	EditText edtForgotEmail;
	EditText edtUserName;
	EditText edtPassword;
	/**
	 * Visible image the user taps; it forwards the click to actualFacebookButton so the SDK
	 * LoginButton runs the login flow.
	 */
	ImageView facebookButton;
	LoginButton actualFacebookButton;
	/**
	 * Receives results from the Facebook login screen; onActivityResult forwards every result here
	 * so the registered callback fires.
	 */
	CallbackManager facebookCallbackManager;
	
	private LinearLayout btnLogin;

	/**
	 * OK button of the forgot-password dialog, kept enabled only while the email field holds
	 * non-blank text.
	 */
	private View positiveAction;
	/**
	 * Progress dialog shared by the login paths and their background threads; onDestroy dismisses
	 * whatever it holds.
	 */
	ProgressDialog dialog = null;
	
	/**
	 * Google client built by setupLoginClient and disconnected on pause.
	 */
	GoogleApiClient loginClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is set before super.onCreate so the activity starts in the required
		// orientation.
		Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Filled once per process; setupLoginClient logs an error if it is still null.
		if(Crondroid.PACKAGE_NAME == null) Crondroid.PACKAGE_NAME = getPackageName();

		btnLogin = (LinearLayout) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLogin();
			}
		});
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		facebookButton = (ImageView) findViewById(R.id.facebook_button);
		actualFacebookButton = (LoginButton) findViewById(R.id.actualFacebookLogin);

		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Profile currentProfile = Profile.getCurrentProfile();
				// Logging out an existing Facebook profile first makes each tap start a fresh
				// login instead of reusing the cached session.
				if (currentProfile != null){
					LoginManager.getInstance().logOut();
				}
				actualFacebookButton.callOnClick();
			}
		});

		actualFacebookButton.setReadPermissions("email");
		facebookCallbackManager = CallbackManager.Factory.create();
		actualFacebookButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				dialog = ProgressDialog.show(LoginActivity.this, "", "Loading...");
				// This local copy keeps a handle for the finally block, because the dialog field
				// is replaced on the UI thread while this thread is still running.
				final ProgressDialog loadingDialog = dialog;

				new Thread(new Runnable() {
					public void run() {
						try {
							// When the activity is no longer valid no server call is made and an
							// error is reported instead.
							if(Utils.isValidActivity(LoginActivity.this)) {
								AccessToken accessToken = loginResult.getAccessToken();
								// The Facebook access token is exchanged with the server through
								// the "fblogin" call; handleLogin records the returned session.
								JSONObject resp = FenrovoQuery.apiV2("fblogin", new JSONObject().put("access_token", accessToken.getToken()));
								FenrovoQuery.handleLogin(resp);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Crondroid.dismiss(dialog);
										Crondroid.dismiss(dialog);
										// A new progress dialog covers the target and metric
										// loading that showDiaryOrWizard does, and that method
										// dismisses it when done.
										dialog = Utils.safeStartProgressDialog(LoginActivity.this);
										showDiaryOrWizard(LoginActivity.this, dialog);
									}
								});

								logLogin("facebook", true);
							} else {
								Crondroid.handleError(LoginActivity.this, "Error", "There was an issue logging in, please try again");
							}
						} catch (QueryException e) {
							// Server-side failures show the server's message; other exceptions are
							// logged with fallback text because getMessage may be null.
							Crondroid.handleError(LoginActivity.this, "Error", e.getMessage());
							logLogin("facebook", false);
						} catch (Exception e2) {
							Log.e("LOGIN", e2.getMessage() == null ? "Unknown facebook login error" : e2.getMessage());
							Crondroid.handleError(LoginActivity.this, "Error", e2.getMessage());
							logLogin("facebook", false);
						} finally {
							// The loading dialog is dismissed on every outcome, success or
							// failure.
							Crondroid.dismiss(loadingDialog);
						}
					}
				}).start();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
				Crondroid.handleError(LoginActivity.this, "Error", exception.getMessage() != null ? exception.getMessage() : "There was an issue logging in, please try again");
			}
		});

		((TextView) findViewById(R.id.tvForgotPassword)).setPaintFlags(((TextView) findViewById(R.id.tvForgotPassword))
				.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.tvCreateAccount)).setPaintFlags(((TextView) findViewById(R.id.tvCreateAccount))
				.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		String userName = SharePref.getString(this, "username", "");
		if (!Strings.isNullOrEmpty(userName)) {
			edtUserName.setText(userName);
		}

		// The password is first read from the encrypted "pwd" key; if that yields nothing, the
		// plain "passweird" key is used, matching the two branches savePrefs writes.
		String pass = decrypt(SharePref.getString(this, "pwd", ""));
		if (!Strings.isNullOrEmpty(pass)) {
			edtPassword.setText(pass);
		} else {
			edtPassword.setText(SharePref.getString(this, "passweird", ""));
		}

		// The Google client is prepared up front so onClickGoogle can normally launch sign-in at
		// once.
		setupLoginClient();
	}

	public void onClickLogin() {
		// Passing exactly two arguments selects LoginTask's username and password login.
		new LoginTask().execute(edtUserName.getText().toString(), edtPassword.getText().toString());
	}

	public void onClickYahoo(View v) {
		UIHelper.showMessageDialog(this, "Login with Yahoo! has been discontinued. Please use the 'Forgot Password' link below"
				+ " to set a password for your fenrovo account, then sign in using our login form");
	}

	public void onClickGoogle(View v) {
				// Three cases: a connected client goes straight to sign-in; a client still
				// connecting shows a toast and returns so no intent is sent yet; a null or idle
				// client is rebuilt first.
				if (loginClient != null && (loginClient.isConnected() || loginClient.isConnecting())) {
					if (!loginClient.isConnected() && loginClient.isConnecting()) {
						Toast.makeText(this, "Connecting to google...", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					setupLoginClient();
				}

				Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(loginClient);
				// The outcome returns to onActivityResult under the GOOGLE_LOGIN request code.
				startActivityForResult(signInIntent, Crondroid.GOOGLE_LOGIN);
	}

	private void setupLoginClient() {
		// Any connected client is released first so its auto-management is stopped before a
		// replacement is built.
		disconnectGoogleClients();
		if(Crondroid.PACKAGE_NAME == null) {
			Log.e("LOGIN", "PACKAGE NULL");
		}

		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();

		// A new client is only built when none exists or the current one is not connected;
		// enableAutoManage ties its connection to this activity's lifecycle, and any exception
		// while building leads to disconnecting.
		if(loginClient == null || !loginClient.isConnected()) {
			try {
				loginClient = new GoogleApiClient.Builder(this)
						.enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
							@Override
							public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
								Log.e("LOGIN", "OAUTH FAILED");
							}
						})
						.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
						.build();
			} catch(Exception e) {
				disconnectGoogleClients();
			}
		}
	}

	public void onClickCreateAccount(View v) {
		startActivity(new Intent(this, CreateAccountActivityV2.class));
	}

	public void onClickForgotPassword(View v) {
		// Pressing OK runs ForogtPasswordTask with the text of the email field.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Reset Password").setView(R.layout.dialog_forgot_password)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ForogtPasswordTask task = new ForogtPasswordTask();
						task.execute(edtForgotEmail.getText().toString());
					}
				}).setNegativeButton("Cancel", null).show();
		// The button is fetched after the builder's show(), since an AlertDialog creates its
		// buttons only when shown.
		positiveAction = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		edtForgotEmail = (EditText) dialog.findViewById(R.id.edtEmail);
		// The email field starts with whatever is in the username field.
		edtForgotEmail.setText(edtUserName.getText().toString());
		edtForgotEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int count, int after) {
				positiveAction.setEnabled(text.toString().trim().length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		dialog.show();

		// The initial enabled state is set here because the TextWatcher only reacts to later
		// edits.
		positiveAction.setEnabled(!edtForgotEmail.getText().toString().equals(""));
	}

	/**
	 * Trims both fields and always saves with checked set to true; a failure is only logged. Runs
	 * after a successful form login and on every pause.
	 */
	private synchronized void savePrefs() {
		try{
			savePrefs(this, edtUserName.getText().toString().trim(), edtPassword.getText().toString().trim(), true);
		} catch(Exception e) {
			Logger.e("CRONODROID", "Failed to Save Prefs"+e.getLocalizedMessage());
		}
	}

	/**
	 * Writes the save flag, username, and the current user's id and session key; when checked, the
	 * password goes through encrypt, and when not checked, only the plain "passweird" entry is
	 * removed.
	 */
	protected synchronized static void savePrefs(Activity a, String username, String pwd, boolean checked) {
		Logger.i("CRONODROID", "Saving Prefs...");
		SharePref.putBoolean(a, "save", checked);
		SharePref.putString(a, "username", username);
		SharePref.putInt(a, "uid", FenrovoApplication.get().getCurrentUser().getUserId());
		SharePref.putString(a, "authtoken", FenrovoApplication.get().getCurrentUser().getSessionKey());
		if (checked) {
			String encrypted = encrypt(pwd);
			if(encrypted != null) SharePref.putString(a, "pwd", encrypted);
			// fall back to the plain password when encryption fails
			else SharePref.putString(a, "passweird", pwd);
		} else {
			SharePref.remove(a, "passweird");
		}
	}

	/**
	 * Static and synchronized on the class; savePrefs treats a null result as an encryption
	 * failure.
	 */
	public synchronized static String encrypt(String s) {
		return SimpleCrypto.encrypt(secret, s);
	}

	public synchronized static String decrypt(String s) {
		return SimpleCrypto.decrypt(secret, s);
	}

	/**
	 * Sends a password reset request for the email passed as the only argument and reports the
	 * outcome as a toast.
	 */
	class ForogtPasswordTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog dialog;
		private Exception error;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(LoginActivity.this, "", "Sending request...", true);
		}

		@Override
		protected Void doInBackground(String... args) {
			try {
				// The exception is kept rather than thrown so onPostExecute, on the UI thread, can
				// show its message.
				FenrovoQuery.resetPassword(args[0]);
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Crondroid.dismiss(dialog);
			if(error != null) UIHelper.showToast(getApplicationContext(), error.getMessage());
			else UIHelper.showToast(getApplicationContext(), "A reset link has been sent to your email");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen disconnects the Google client and saves the current credentials.
		disconnectGoogleClients();
		savePrefs();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Facebook callback manager first, before the request-code switch
		// below.
		if(facebookCallbackManager != null) {
			facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// Results other than RESULT_OK are only logged.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case Crondroid.WEB_LOGIN:
					// Both the token and userId extras must be present; otherwise the result is
					// ignored.
					if (data.getExtras().containsKey("token") && data.getExtras().containsKey("userId")) {
						try {
							String uname = (String) data.getExtras().get("userId");
							String pwd = (String) data.getExtras().get("token");
							// a third argument makes LoginTask log in with user id and token
							LoginTask loginTask = new LoginTask();
							loginTask.execute(uname, pwd, "hack");
						} catch (Exception e) {
							Crondroid.handleError(LoginActivity.this, "Login Failed", e);
						}
					}
					break;
				case Crondroid.GOOGLE_LOGIN:
					Log.i("LOGIN", "GOOGLE LOGIN RESULT CODE OK");
					// On success the signed-in account is traded on a background thread for an
					// OAuth token, which the server receives through the "googlelogin" call.
					GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
					if(result != null && result.isSuccess()) {
						Log.i("LOGIN", "GOOGLE LOGIN SIGN IN RESULT SUCCESS");
						final GoogleSignInAccount acct = result.getSignInAccount();
						dialog = ProgressDialog.show(LoginActivity.this, "", "Loading...");
						new Thread(new Runnable() {
							public void run() {
								try {
									Log.i("LOGIN", "GOOGLE LOGIN - SENDING TOKEN CRON SERVER");
									// Nothing is sent if the activity is finishing or destroyed by
									// the time the thread runs.
									if(!LoginActivity.this.isFinishing()  && !LoginActivity.this.isDestroyed()) {
										// GoogleAuthUtil.getToken blocks on the network, which is
										// why this runs on a separate thread.
										String accessToken = GoogleAuthUtil.getToken(LoginActivity.this, acct.getAccount(), "oauth2:https://www.googleapis.com/auth/plus.me");
										JSONObject resp = FenrovoQuery.apiV2("googlelogin", new JSONObject().put("access_token", accessToken));
										FenrovoQuery.handleLogin(resp);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Crondroid.dismiss(dialog);
												dialog = Utils.safeStartProgressDialog(LoginActivity.this);
												showDiaryOrWizard(LoginActivity.this, dialog);
											}
										});
										logLogin("google", true);
									}
								}  catch (UserRecoverableAuthException userAuthEx) {
									// When the user must grant consent, the intent carried by the
									// exception is launched under the GOOGLE_LOGIN request code.
									LoginActivity.this.startActivityForResult(userAuthEx.getIntent(), Crondroid.GOOGLE_LOGIN);
								}
								catch (Exception e) {
									logLogin("google", false);
									Log.e("LOGIN", e.getMessage() == null ? "Unknown google login error" : e.getMessage());
								} finally {
									// The dialog field is dismissed on every outcome of this
									// thread.
									Crondroid.dismiss(dialog);
								}
							}
						}).start();
					} else {
						// A failed or missing sign-in result triggers a Play services check, then
						// its status is logged.
						checkPlayServices();
						if(result != null) {
							Log.e("LOGIN", "GOOGLE_LOGIN FAIL, RESULT: " + result.getStatus());
						} else {
							Log.e("LOGIN", "GOOGLE_LOGIN FAIL, RESULT NULL");
						}
					}
					break;
			}
		} else {
			Log.e("LOGIN", "RESULT RESULT = " + resultCode + " FOR REQUEST " + requestCode);
		}
	}

	private void checkPlayServices() {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
		Log.e("LOGIN", "isGooglePlayServicesAvailable returned " + resultCode);
		// A message is shown only for user-resolvable availability errors; other codes are only
		// logged above.
		if(resultCode != ConnectionResult.SUCCESS) {
			if(googleApiAvailability.isUserResolvableError(resultCode)) {
				UIHelper.showMessageDialog(this, "Pleasue update play services to use google login");
			}
		}
	}

	/**
	 * The argument count chooses the login: none calls FenrovoQuery.login() with no credentials,
	 * two pass username and password, and three parse the first as an integer user id and pass the
	 * second as the token. Any other count makes no call.
	 */
	class LoginTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog dialog;
		private Exception error;

		@Override
		protected void onPreExecute() {
			// The button stays disabled while the task runs so repeated taps cannot start a second
			// login; onPostExecute re-enables it.
			btnLogin.setEnabled(false);
			dialog = ProgressDialog.show(LoginActivity.this, "", "Logging in...", true);
		}

		@Override
		protected Void doInBackground(String... args) {
			try {
				if (args.length == 0) {
					FenrovoQuery.login();
				} else if (args.length == 2) {
					FenrovoQuery.login(args[0], args[1]);
				} else if (args.length == 3) {
					// A non-numeric id makes parseInt throw, which the general handler below
					// stores as the error.
					FenrovoQuery.login(Integer.parseInt(args[0]), args[1]);
				}
			} catch (VersionException e) {
				// A version mismatch starts the new-version flow and leaves error null.
				Crondroid.doNewVersion(LoginActivity.this);
			} catch (QueryException e) {
				// Both branches keep the exception; only non-subscription errors also print a
				// stack trace.
				if (e.isSubscriptionError()) {
					error = e;
				} else {
					error = e;e.printStackTrace();
				}
			} catch (Exception e) {
				error = e;e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			btnLogin.setEnabled(true);
			Crondroid.dismiss(dialog);
			try {
				// Success is read from the current user's logged-in state rather than from error.
				if (FenrovoApplication.get().getCurrentUser().isLoggedIn()) {
					savePrefs();
					// The activity-level dialog is dismissed before a fresh one is started for
					// showDiaryOrWizard to close.
					Crondroid.dismiss(LoginActivity.this.dialog);
					LoginActivity.this.dialog = Utils.safeStartProgressDialog(LoginActivity.this);
					showDiaryOrWizard(LoginActivity.this, LoginActivity.this.dialog);
					logLogin("form", true);
				} else {
					logLogin("form", false);
					// Subscription and password errors go straight to handleError with the
					// server's message; any other error goes through the connectivity check on a
					// background thread.
					if(error instanceof QueryException &&
							(((QueryException)error).isSubscriptionError() || ((QueryException)error).isPasswordError())) {
						Crondroid.handleError(LoginActivity.this, error.getMessage(), error);
					} else if (error != null) {
						final Activity activity = LoginActivity.this;
						new Thread(new Runnable() {
							public void run() {
								// A non-null result from isInternetConnection is shown as is; when
								// it is null, a nonzero site status supplies the site error
								// message, and only a zero status falls back to the login error's
								// own message.
								String msg = Utils.isInternetConnection(activity);
								if (msg == null) {
									if (Utils.getSiteStatus() != 0) {
										msg = Utils.getSiteErrorMessage();
									} else {
										msg = error.getMessage();
									}
								}
								final String message = msg;
								activity.runOnUiThread(new Runnable() {
									public void run() {
										if (activity != null && !activity.isFinishing()) {
											try {
												// If the window token is no longer valid, the error
												// dialog is skipped.
												UIHelper.showErrorDialog(LoginActivity.this, "Error", message);
											} catch(WindowManager.BadTokenException ex) {

											}
										}
									}
								});
							}
						}).start();
					}
				}
			} catch(Exception e) {
				Utils.reportGeneralError("Login 405", e);
				Crondroid.handleError(LoginActivity.this, e.getMessage() != null ? e.getMessage() : "", e);
			}
		}
	}

	/**
	 * Tags crash reports with the user id, then either opens SetTargetsActivity without history,
	 * or loads targets and then metrics on a background thread before dismissing the dialog and
	 * moving on to the branding dialog or the diary on the UI thread.
	 */
	public static void showDiaryOrWizard(final Activity activity, final ProgressDialog dialog) {
		try { Crashlytics.setUserIdentifier(String.valueOf(FenrovoApplication.get().getCurrentUser().getUserId())); } catch(Exception e) { e.printStackTrace(); }

		if (FenrovoQuery.needsToSetTargets()) {
			Intent i = new Intent(activity, SetTargetsActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			activity.startActivityForResult(i, Crondroid.SET_TARGETS);
		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						FenrovoQuery.loadTargets();
						FenrovoQuery.loadMetrics();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Crondroid.dismiss(dialog);
								// an action handed on by ValidationActivity (through Splash) goes on to the diary
								String action = activity.getIntent().getStringExtra("action");
								// The branding dialog is shown when either a logo or a name is
								// set; it calls startDiary itself when dismissed.
								if (FenrovoQuery.getProLogo() != null || FenrovoQuery.getProName() != null) {
									if(activity != null && !activity.isDestroyed() && !activity.isFinishing())
										showProBrandingDialog(activity, action);
								} else {
									startDiary(activity, action);
								}
							}
						});
					} catch (Exception e) {
						// A loading failure dismisses the dialog and reports the error instead of
						// moving on.
						Crondroid.dismiss(dialog);
						Crondroid.handleError(activity, "Loading target error!", e);
					}
				}
			}).start();
		}
	}

	public static void startDiary(Activity a) {
		startDiary(a, null);
	}

	/**
	 * Does nothing for a null, destroyed or finishing activity.
	 */
	public static void startDiary(Activity a, String id) {
		if (a != null && !a.isDestroyed() && !a.isFinishing()) {
			// The pref defaults to true, so a missing value counts as validated; only an
			// unvalidated email on a new account leads to the validation screen.
			if (!FenrovoQuery.getBooleanPref("email.validated", true) && newUser()) {
				showValidation(a, id);
			} else {
				Intent intent = new Intent();
				intent.setClass(a, MainActivity.class);
				if (id != null) {
					intent.putExtra("action", id);
				}
				// NEW_TASK with CLEAR_TASK starts the diary in a fresh task, removing the login
				// screen from the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				a.startActivityForResult(intent, Crondroid.DIARY);
			}
		}
	}

	private static boolean newUser() {
		// Accounts whose creation time is at or after this fixed cutoff count as new.
		return FenrovoApplication.get().getCurrentUser().getAccountCreated() >= 1525870800000L;
	}

	private static void showValidation(Activity a, String id) {
		Intent intent = new Intent();
		intent.setClass(a, ValidationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (id != null) {
			intent.putExtra("action", id);
		}
		a.startActivity(intent);
	}

	/**
	 * Shows the professional's logo and name, closes itself after 6000 ms if still resumed, and
	 * continues to startDiary with the stored action when dismissed; the action travels in the
	 * fragment arguments.
	 */
	public static class ProBrandDialog extends DialogFragment {
		private String action;
		
		static ProBrandDialog newInstance(String action) {
			ProBrandDialog f = new ProBrandDialog();
			Bundle args = new Bundle();
			if(action != null) args.putString("action", action);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// No "action" argument gives null, which startDiary treats as no action.
			action = getArguments().getString("action", null);
		}

		@Override
		public void show(FragmentManager fm, String tag) {
			// Committing with state loss lets the dialog be added even after the activity's state
			// is saved, where a plain commit would throw IllegalStateException.
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			// The title feature is requested before the dialog gets its content, which
			// requestFeature requires.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			return dialog;
		}



		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.dialog_pro_brand, container, false);
			if(FenrovoQuery.getProLogo() != null) {
				((ImageView)v.findViewById(R.id.proBrand)).setImageBitmap(FenrovoQuery.getProLogo());
				((ImageView)v.findViewById(R.id.proBrand)).setScaleType(ImageView.ScaleType.FIT_XY);
				((ImageView)v.findViewById(R.id.proBrand)).setAdjustViewBounds(true);
			}

			if(FenrovoQuery.getProName() != null) {
				((TextView)v.findViewById(R.id.proName)).setText(FenrovoQuery.getProName());
			}

			// The Handler is created in onCreateView on the main thread, so the delayed dismiss
			// runs there.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(ProBrandDialog.this != null && ProBrandDialog.this.isResumed()) {
						ProBrandDialog.this.dismiss();
					}
				}}, 6000);
			return v;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// startDiary runs before super.onDismiss; a null getActivity() is handled by
			// startDiary's own null check.
			startDiary(getActivity(), action);
			super.onDismiss(dialog);
		}
	}

	public static void showProBrandingDialog(Activity a, String id) {
		ProBrandDialog.newInstance(id).show(a.getFragmentManager(), "PRO_LOGO");
	}

	/**
	 * Opens WebLoginActivity on the given URL; its result comes back under WEB_LOGIN with userId
	 * and token extras.
	 */
	private void loginWeb(String url) {
		Intent i = new Intent(this, WebLoginActivity.class);
		i.setData(Uri.parse(url));
		startActivityForResult(i, Crondroid.WEB_LOGIN);
	}

	private void disconnectGoogleClients() {
		// Only a connected client is touched; stopAutoManage detaches it from this activity before
		// disconnecting.
		if(loginClient != null && loginClient.isConnected()) {
			loginClient.stopAutoManage(this);
			loginClient.disconnect();
		}
	}

	private void logLogin(String methodStr, boolean success) {
		try {
			// Events are sent only when Fabric is initialized, and any exception is swallowed so
			// analytics cannot interrupt a login.
			if (Fabric.isInitialized()) {
				Answers.getInstance().logLogin(new LoginEvent()
						.putMethod(methodStr)
						.putSuccess(success));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing progress dialog from outliving the activity's window.
		Crondroid.dismiss(dialog);
		super.onDestroy();
	}
}
