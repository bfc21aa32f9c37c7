/*
 * Waits for the signed-in user to confirm their email address. The check panel shows the stored
 * username, and a resend panel lets the user send the link to a corrected address. Typing
 * validates the address, and only a well-formed one enables sending, which calls the
 * resend_validation API off the UI thread. Polling runs from onResume to onPause. Once a
 * validated-email flag appears, or the user backs out of the check panel after a silent logout, a
 * fresh splash task replaces this one.
 */
package com.fenrovo.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.helpers.MessageTimer;
import com.fenrovo.android.model.Message;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.PollingService;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;

import java.util.TimerTask;

import org.json.JSONObject;

public class ValidationActivity extends AppCompatActivity implements View.OnClickListener {
    private Dialog progressDialog;
    private TextView emailedTo;

    private LinearLayout checkEmailLayout;
    private LinearLayout resendLayout;

    private EditText emailText;
    private TextView linkSent;

    /**
     * Recreated on each resume and cancelled on each pause, so polling runs only while the screen
     * is in the foreground.
     */
    private MessageTimer messageTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Crondroid.setScreenOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_email);

        View settingButton = findViewById(R.id.tv_settings_button);
        // INVISIBLE hides the settings button but keeps its space in the layout.
        settingButton.setVisibility(View.INVISIBLE);
        emailedTo = (TextView) findViewById(R.id.tv_email_to);
        emailedTo.setText(SharePref.getString(this, "username", ""));

        checkEmailLayout = (LinearLayout) findViewById(R.id.checkLayout);
        resendLayout = (LinearLayout) findViewById(R.id.resendLayout);
        linkSent = (TextView) findViewById(R.id.tv_linksent);

        final Button resendButton = (Button) findViewById(R.id.sendLinkButton);

        resendButton.setOnClickListener(this);
        findViewById(R.id.resendButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);

        // Code for resetting email
        emailText = (EditText) findViewById(R.id.edtUserName);
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty and malformed input both fall through to the orange border with the button
                // disabled. Only a match against Patterns.EMAIL_ADDRESS gets the green border, and
                // its early return skips the orange line.
                if (emailText.getText().toString().trim().isEmpty()) {
                    resendButton.setEnabled(false);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailText.getText().toString().trim()).matches()) {
                    resendButton.setEnabled(false);
                } else {
                    emailText.setBackgroundResource(R.drawable.shape_green_border);
                    resendButton.setEnabled(true);
                    return;
                }
                emailText.setBackgroundResource(R.drawable.shape_orange_border);
            }
        });
        // Setting the text after the watcher is attached runs afterTextChanged once, so the border
        // and button state match the prefilled username from the start.
        emailText.setText(SharePref.getString(this, "username", ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        startMessageTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageTimer.cancelMessageTimer(messageTimer);
    }

    /**
     * Each tick first checks that a user is logged in and the activity is still usable. It then
     * polls on a new thread so the poll does not block the timer's thread; 3000 and 10000 are
     * passed to MessageTimer as its timing.
     */
    private void startMessageTimer() {
        messageTimer = MessageTimer.createMessageTimer(messageTimer, new TimerTask() {
            @Override
            public void run() {
                if (FenrovoApplication.get().getCurrentUser().isLoggedIn() && Utils.isValidActivity(ValidationActivity.this)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PollingService.poll();

                            // The flag is stored as the string "true" and is reset to "false"
                            // before navigating, so one confirmation is acted on once.
                            if (SharePref.getString(FenrovoApplication.get(), Message.Type.VALIDATED_EMAIL.name(), "false").equals("true")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharePref.putString(FenrovoApplication.get(), Message.Type.VALIDATED_EMAIL.name(), "false");
                                        // Rechecked on the UI thread because the activity may have
                                        // finished while the poll ran.
                                        if (Utils.isValidActivity(ValidationActivity.this))
                                            backToSplash();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        }, 3000, 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops a dialog left open by an unfinished send from outliving the
        // activity.
        Crondroid.dismiss(progressDialog);
    }

    @Override
    public void onBackPressed() {
        // Back from the resend panel returns to the check panel; back from the check panel signs
        // the user out and leaves.
        if (resendLayout.getVisibility() == View.VISIBLE)
            backToCheck();
        else
            logoutAndSplash();
    }

    private void backToCheck() {
        resendLayout.setVisibility(View.GONE);
        checkEmailLayout.setVisibility(View.VISIBLE);
    }

    private void logoutAndSplash() {
        FenrovoQuery.logoutSilent();
        backToSplash();
    }

    private void backToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK discards this activity and the rest of its task, so back cannot
        // return here; the incoming "action" extra is forwarded to the splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("action", getIntent().getStringExtra("action"));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resendButton:
                // Entering the resend panel hides any link-sent notice left from an earlier send.
                checkEmailLayout.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
                linkSent.setVisibility(View.GONE);
                break;

            case R.id.cancelButton:
                backToCheck();
                break;

            case R.id.sendLinkButton:
                sendLink();
                break;
        }
    }

    private void sendLink() {
        // The address is trimmed and read on the UI thread when the task starts, and it reaches
        // doInBackground as args[0].
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = Crondroid.dismissAndShow(progressDialog, ValidationActivity.this, "",
                        "Sending...", true);
            }

            @Override
            protected String doInBackground(String... args) {
                try {
                    // The response is converted to a string and discarded, so only the absence of
                    // an exception counts as success.
                    FenrovoQuery.apiV2("resend_validation", new JSONObject().put("email", args[0])).toString();
                } catch (Exception e) {
                    // A null return means success, and any other value is error text; an exception
                    // with no message falls back to its toString().
                    return e.getMessage() != null ? e.getMessage() : e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    // On success the trimmed address becomes both the displayed and the stored
                    // username, so the next time this screen is created it starts with the new
                    // address.
                    emailedTo.setText(emailText.getText().toString().trim());
                    SharePref.putString(ValidationActivity.this, "username", emailText.getText().toString().trim());
                    linkSent.setVisibility(View.VISIBLE);
                } else
                    Toast.makeText(ValidationActivity.this, result, Toast.LENGTH_LONG).show();

                // The dialog is dismissed on both outcomes.
                Crondroid.dismiss(progressDialog);
            }
        }.execute(emailText.getText().toString().trim());
    }
}
