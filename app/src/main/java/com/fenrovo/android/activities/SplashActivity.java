/*
 * Shows the splash screen, then decides between resuming a stored session, a one-off magic login
 * and offering the login and signup buttons. initialize() reads the stored uid and token and
 * schedules authenticate() three seconds later. onCreate then handles deep-link data, a saved
 * install action, or a delayed first-open attempt, each of which ends in magicLogin. magicLogin
 * sets a volatile flag that makes authenticate() skip the stored-credential login. Both paths log
 * in on a worker thread and move to the next screen on the UI thread; a dialog field shared by
 * both paths is dismissed in onDestroy.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.exceptions.VersionException;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;

/**
 * The Splash Activity is the first activity that appears when the app is loaded for the first
 * time. It gives the user the opportunity to log in or sign up. It then handles the
 * authentication of the user credentials if the user has already logged in.
 * <p/>
 * {@see BaseActivity} {@link Activity}.
 */

public class SplashActivity extends BaseActivity {

    public static final String TAG = "SplashActivity";
    /**
     * Login and signup controls; showLoginOrSignup makes them visible.
     */
    private LinearLayout login, signup;
    private ProgressBar mProgressBar;
    /**
     * Progress dialog shared by magicLogin and authenticate, and dismissed in onDestroy.
     */
    private ProgressDialog dialog;
    /**
     * Volatile because it is written on the worker thread after a failure and read on the UI
     * thread in authenticate.
     */
    volatile boolean magicLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Crondroid.setScreenOrientation(this);

        super.onCreate(savedInstanceState);

        // Stores the package name in a static field on each creation.
        Crondroid.PACKAGE_NAME = getPackageName();

        Utils.intializeFabric(this);

        // display the main activity layout.
        setContentView(R.layout.activity_splash);

        //initialize the setup.
        initialize();

        Intent intent = getIntent();
        // initialize has already scheduled authenticate() before any of these branches run.
        if(intent != null) {
            Log.e("SPLASH", "INTENT");
            Uri data = intent.getData();
            // Deep-link data takes priority; the return skips the install-action and first-open
            // checks.
            if (data != null) {
                Log.e("SPLASH", "GOTDATA");
                handleIntent(data);
                return;
            }
            Log.e("SPLASH", "PROPER");

            //Check if this install was triggered by a deep link
            if (SharePref.getString(this,"install_action_saved",null) != null &&
                    SharePref.getString(this,"install_action_executed",null) == null){
                // Runs only when an install action has been saved but not yet marked executed.
                magicStoreLogin();
                return;
            }

            // The "firstopen" value only has to be non-null; once it is set, later launches stop
            // here.
            if (SharePref.getString(this,"firstopen", null) != null)
                return;

            //On the first open, wait 1 second before trying the stored magic login
            Log.e("SPLASH","DELAY");
            // On the first launch, the stored magic login is tried after 1000 ms, and the flag is
            // set so that this happens only once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharePref.putString(SplashActivity.this, "firstopen", "false");
                    magicStoreLogin();
                }
            }, 1000);
        }
    }

    private void magicStoreLogin(){
        String act = SharePref.getString(this,"magic_action",null);
        String auth = SharePref.getString(this,"magic_token",null);
        int id = SharePref.getInt(this,"magic_user_id",0);
        // All three values must be stored; an id of 0 means none. The action is marked executed
        // before logging in, so it is not retried even if the login fails.
        if(act != null && auth != null && id != 0) {
            Log.e("SPLASH","EXECUTING");
            SharePref.putString(this,"install_action_executed","true");
            magicLogin(id,auth,act);
        }
    }

    private void handleIntent(Uri uri){
        if(uri == null)return;
        String act = uri.getQueryParameter("act");
        // A missing or blank "act" parameter only shows a message; no login is attempted.
        if(act == null || act.trim().isEmpty())
        {
            UIHelper.showMessageDialog(this, "action not present");
        }
        else
        {
            try {
                // The catch also covers a missing or non-numeric "id" parameter, because
                // Integer.parseInt then throws NumberFormatException.
                magicLogin(uri, act);
            }
            catch (Exception e){
                Crondroid.handleError(this,e.getMessage(),e);
            }
        }
    }

    private void magicLogin(Uri uri, String act){
        String auth = uri.getQueryParameter("auth");
        // The id is parsed before auth is checked, so a bad id fails even when auth is present.
        int user_id = Integer.parseInt(uri.getQueryParameter("id"));

        if (auth == null || auth.trim().isEmpty())
            UIHelper.showMessageDialog(this, "Auth not present for action "+act);
        else
            magicLogin(user_id, auth, act);
    }

    private void magicLogin(final int userId, final String auth, final String act) {

        // The flag is set on the UI thread before the worker starts, so an authenticate() that
        // runs afterwards skips the regular login.
        magicLogin = true;
        dialog = Utils.safeStartProgressDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The credentials must be set before login() so the request uses them.
                FenrovoQuery.setAuthentication(userId, auth);
                try {
                    login();
                    // Targets and metrics are loaded after a successful login and before the next
                    // screen is chosen.
                    FenrovoQuery.loadTargets();
                    FenrovoQuery.loadMetrics();
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Crondroid.dismiss(dialog);
                            // With neither a pro logo nor a pro name the diary opens directly;
                            // otherwise the branding dialog is shown, and both receive the action.
                            if(FenrovoQuery.getProLogo() == null && FenrovoQuery.getProName() == null)
                                LoginActivity.startDiary(SplashActivity.this, act);
                            else
                            {
                                if (SplashActivity.this != null && !SplashActivity.this.isDestroyed() && !SplashActivity.this.isFinishing()){
                                    LoginActivity.showProBrandingDialog(SplashActivity.this, act);
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                    // On failure the credentials are cleared and the flag is reset, so a later
                    // authenticate() can take its normal path.
                    FenrovoQuery.setAuthentication(0, null);
                    Crondroid.handleError(SplashActivity.this, e.getMessage(), e);
                    Crondroid.dismiss(dialog);
                    magicLogin = false;
                }
            }
        }).start();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    /**
     * Initialize the Layout when the activity starts.
     */
    void initialize() {

        try {
            // On a tablet in landscape the background colour and the image scaling change. Any
            // exception is only printed, so these tweaks never stop startup.
            if (Crondroid.isTablet(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.splashLayout);
                layout.setBackgroundColor(Color.parseColor("#FA662A"));
                ImageView bg = (ImageView) findViewById(R.id.splashbg);
                bg.setScaleType(ImageView.ScaleType.CENTER);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // find the progress bar.
        mProgressBar = (ProgressBar) findViewById(R.id.progressIndicator);

        // find the login and signup linear layout and set an onclick listener for them.
        login = (LinearLayout) this.findViewById(R.id.splash_login);
        signup = (LinearLayout) this.findViewById(R.id.splash_signup);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity(SplashActivity.this);
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, CreateAccountActivityV2.class);
                startActivity(intent);
            }
        });

        // Get user credentials saved locally on device
        int uid = SharePref.getInt(this, "uid", 0);
        String authToken = null;

        // If the stored token is not a string, the read throws ClassCastException, and the token
        // is read as a long and turned into a key by getAuthKey together with the uid.
        try {
            authToken = SharePref.getString(this, "authtoken", null);
        } catch (ClassCastException e) {
            authToken = FenrovoQuery.getAuthKey(uid, SharePref.getLong(this, "authtoken", 0L));
        }


        // check if user credentials have been set.
        if (authToken != null && uid != 0) {

            FenrovoQuery.setAuthentication(uid, authToken);

            // set logged off status in preferences as false
            SharePref.putBoolean(this, String.valueOf(uid), false);
        }

        // give the device 3 seconds to load before authenticating the user and display progress bar ui
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                authenticate();
            }
        }, 3000);
    }

    /**
     * Save the logged in user's credentials on device to avoid multiple logins
     */
    private void saveCredentials() {
        // Reads the current user, so it must run after a login has filled that user in.
        SharePref.putInt(this, "uid", FenrovoApplication.get().getCurrentUser().getUserId());
        SharePref.putString(this, "authtoken", FenrovoApplication.get().getCurrentUser().getSessionKey());
    }

    /**
     * Authenticate the user credentials in a separate thread and show the progress bar till
     * the authentication process is complete.
     */
    private void authenticate() {

        // set the visibility of the progress indicator as visible.
        mProgressBar.setVisibility(View.VISIBLE);

        // authenticate user
        if (FenrovoApplication.get().getCurrentUser() != null && FenrovoApplication.get().getCurrentUser().isLoggedIn() && !magicLogin && Utils.isValidActivity(this)) {
            // handle the user authentication in a separate thread
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // login() also saves the refreshed credentials.
                        SplashActivity.this.login();

                        SplashActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // hide the progress bar.
                                ((ProgressBar) SplashActivity.this.findViewById(R.id.progressIndicator)).setVisibility(ProgressBar.INVISIBLE);

                                // The new dialog replaces the shared field, so onDestroy dismisses
                                // this one.
                                dialog = Utils.safeStartProgressDialog(SplashActivity.this);
                                LoginActivity.showDiaryOrWizard(SplashActivity.this, dialog);
                            }
                        });
                    } catch (VersionException e) {

                        // doNewVersion posts its own dialog to the UI thread, so calling it from
                        // the worker thread is allowed.
                        doNewVersion(SplashActivity.this);

                    } catch (Exception e) {

                        e.printStackTrace();
                        // Clears the session before falling back to the login and signup buttons
                        // on the UI thread.
                        FenrovoQuery.setAuthentication(0, null);
                        saveCredentials();
                        SplashActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showLoginOrSignup();
                            }
                        });
                    }
                }
            }).start();
        } else {
            //otherwise show the login and signup options.
            showLoginOrSignup();
        }
    }

    private void showLoginOrSignup() {
        // turn off progress bar
        mProgressBar.setVisibility(View.GONE);

        // show signup and login options
        signup.setVisibility(View.VISIBLE);
        login.setVisibility(View.VISIBLE);
    }

    /**
     * The main login itself
     */
    private void login() throws Exception {

        // saveCredentials runs only if FenrovoQuery.login() returns without throwing.
        FenrovoQuery.login();
        saveCredentials();
    }

    public void doNewVersion(Activity activity) {

        // A final copy, so the listener below can start the activity.
        final Activity activitya = activity;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Upgrade opens the URI with an ACTION_VIEW intent; Cancel has no callback here
                // and only closes the dialog.
                UIHelper.showMessageDialogWithPositiveButtonCallback(SplashActivity.this, "", "A new version of this app is required",
                        "Upgrade", "Cancel", R.mipmap.ic_launcher, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
                                        .parse("http://app.example/android/"));
                                activitya.startActivity(goMarket);
                            }
                        });
            }
        });
    }

    private void startLoginActivity(final Activity activity) {

        // Splash is finished after starting the login screen, so back press from the login screen
        // does not return here.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final Intent intent = new Intent(activity.getBaseContext(), LoginActivity.class);
                activity.startActivity(intent);
                SplashActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Dismisses whichever progress dialog is still open, so it is not left attached to the
        // destroyed window.
        Crondroid.dismiss(dialog);
        super.onDestroy();
    }
}
