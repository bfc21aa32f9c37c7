/*
 * Runs the sign-up step that collects an email, a password and its confirmation, plus a license
 * checkbox whose label links to the Terms of Service and Privacy Policy pages. One shared
 * TextWatcher recolors each field's border after every edit and then calls canGoToNext.
 * canGoToNext shows the next bar only when the email matches the platform email pattern, both
 * passwords match and reach MIN_LENGTH, and the box is checked. The email and password checks all
 * write to the single passwordWarning view, so the last check run decides what it shows. The three
 * trimmed field values are saved to the state bundle, read back in onCreate and put into the
 * fields at the end of initValues. Pressing next hands the trimmed email and password to
 * CreateAccountActivityV2.
 */
package com.fenrovo.android.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.CreateAccountActivityV2;
import com.fenrovo.android.utils.Utils;

public class SetEmailAndPasswordFragment extends BaseFragment {

    private static final String I_AGREE_TO_THE_FENROVO_TERMS_OF_SERVICE_AND_PRIVACY_POLICY =
            "I agree to the Fenrovo Terms of Service and Privacy Policy";
    private static final String TERMS = "Terms";
    private static final String SERVICE = "Service";
    private static final String PRIVACY = "Privacy";
    private static final String POLICY = "Policy";

    private EditText email, password, confPassword;
    private LinearLayout nextBar;
    private TextView nextText;
    private TextView passwordWarning;
    private TextView signup_license_blurb;

    /**
     * Restored field values from the saved state bundle; they stay null on a first launch and are
     * applied only once the views exist in initValues.
     */
    private String passedEmail, passedPassword, passedConfPassword;
    /**
     * Compared against the trimmed password length; the warning text in passwordValid spells out 8
     * on its own, so changing this value does not change that message.
     */
    private final int MIN_LENGTH = 8;
    private AppCompatCheckBox licenseCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The keys must match those written in onSaveInstanceState, including the
            // "passedConfPassword" key for the confirmation field.
            passedEmail = savedInstanceState.getString("email",null);
            passedPassword = savedInstanceState.getString("password",null);
            passedConfPassword = savedInstanceState.getString("passedConfPassword",null);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values are stored trimmed, so leading or trailing spaces typed by the user are lost
        // across a recreation, just as they are ignored by every check.
        outState.putString("email",email.getText().toString().trim());
        outState.putString("password",password.getText().toString().trim());
        outState.putString("passedConfPassword",confPassword.getText().toString().trim());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears any views still in the container before inflating; inflate is then called with
        // attachToRoot false because the fragment system attaches the returned view itself.
        if (container != null) {
            container.removeAllViews();
        }

        View rootView = inflater.inflate(R.layout.fragment_set_email,container, false);

        initValues(rootView);

        return rootView;
    }

    @SuppressLint("RestrictedApi")
    private void initValues(View rootView) {
        // Set up the sign-up form.
        email = rootView.findViewById(R.id.edtUserName);
        password = rootView.findViewById(R.id.edtPassword);
        confPassword = rootView.findViewById(R.id.edtConfirmPassword);
        licenseCheck = rootView.findViewById(R.id.licenseCheck);
        nextBar = rootView.findViewById(R.id.nextBar);
        nextText = rootView.findViewById(R.id.nextText);
        signup_license_blurb = rootView.findViewById(R.id.signup_license_blurb);
        passwordWarning = rootView.findViewById(R.id.passwordWarning);

        // One watcher serves all three fields, so an edit in any field re-evaluates every border
        // and the next-bar state together.
        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                //check if the fields are valid
                if (!email.getText().toString().trim().isEmpty() && emailValid()) {
                    email.setBackgroundResource(R.drawable.shape_green_border);
                } else {
                    email.setBackgroundResource(R.drawable.shape_orange_border);
                }
                if (password.getText().toString().trim().isEmpty()) {
                    password.setBackgroundResource(R.drawable.shape_orange_border);
                } else {
                    password.setBackgroundResource(R.drawable.shape_green_border);
                }
                if (confPassword.getText().toString().trim().isEmpty()) {
                    confPassword.setBackgroundResource(R.drawable.shape_orange_border);
                } else {
                    confPassword.setBackgroundResource(R.drawable.shape_green_border);
                }
                canGoToNext();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        // The spans below are placed by searching this sentence for the four words, so rewording
        // it moves or breaks the links. For example, "Terms" starts at index 23 and "Service" ends
        // at 39, giving "Terms of Service"; "Privacy" starts at 44 and "Policy" ends at 58, giving
        // "Privacy Policy".
        SpannableString ss = new SpannableString(I_AGREE_TO_THE_FENROVO_TERMS_OF_SERVICE_AND_PRIVACY_POLICY);

        ClickableSpan termsOfServiceClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Utils.webLaunch(getActivity(),getResources().getString(R.string.tos_url));
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
            }
        };

        ss.setSpan(termsOfServiceClickableSpan,
                I_AGREE_TO_THE_FENROVO_TERMS_OF_SERVICE_AND_PRIVACY_POLICY.indexOf(TERMS),
                I_AGREE_TO_THE_FENROVO_TERMS_OF_SERVICE_AND_PRIVACY_POLICY.lastIndexOf(SERVICE)+SERVICE.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.signup_orange_text)),
                I_AGREE_TO_THE_FENROVO_TERMS_OF_SERVICE_AND_PRIVACY_POLICY.indexOf(TERMS),
                I_AGREE_TO_THE_FENROVO_TERMS_OF_SERVICE_AND_PRIVACY_POLICY.lastIndexOf(SERVICE)+SERVICE.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Utils.webLaunch(getActivity(), getResources().getString(R.string.privacy_policy_url));
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
            }

        };

        ss.setSpan(privacyPolicyClickableSpan,
                I_AGREE_TO_THE_FENROVO_TERMS_OF_SERVICE_AND_PRIVACY_POLICY.indexOf(PRIVACY),
                I_AGREE_TO_THE_FENROVO_TERMS_OF_SERVICE_AND_PRIVACY_POLICY.lastIndexOf(POLICY)+POLICY.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.signup_orange_text)),
                I_AGREE_TO_THE_FENROVO_TERMS_OF_SERVICE_AND_PRIVACY_POLICY.indexOf(PRIVACY),
                I_AGREE_TO_THE_FENROVO_TERMS_OF_SERVICE_AND_PRIVACY_POLICY.lastIndexOf(POLICY)+POLICY.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        signup_license_blurb.setText(ss);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan
        // onClick handlers.
        signup_license_blurb.setMovementMethod(LinkMovementMethod.getInstance());


        email.addTextChangedListener(textWatcher);
        password.addTextChangedListener(textWatcher);


        // The return value is ignored; the call exists for its side effect. Once the focus has
        // left the email field, an invalid address now shows "Email not valid".
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emailValid();

                }
            }
        });

        confPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emailValid();
                }
            }
        });

        confPassword.addTextChangedListener(textWatcher);
        licenseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                canGoToNext();
            }
        });

        // Assumes the host activity is CreateAccountActivityV2; only the email and password are
        // passed, not the confirmation.
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CreateAccountActivityV2)getActivity()).allSetCreateAndLogin(email.getText().toString().trim(),password.getText().toString().trim());
            }
        });

        // Runs after the listeners are attached, so each setText call fires the watcher and
        // re-validates. The explicit canGoToNext below then re-checks once all three restored
        // values are in place.
        if (passedPassword!=null)
            password.setText(passedPassword);
        if (passedEmail!=null)
            email.setText(passedEmail);
        if (passedConfPassword!=null)
           confPassword.setText(passedConfPassword);

        if ((passedPassword!=null && !passedPassword.isEmpty()) ||
            (passedEmail!=null && !passedEmail.isEmpty()) ||
            (passedConfPassword!=null && !passedConfPassword.isEmpty()))
         canGoToNext();
    }

    /**
     * Short-circuits in order. An invalid email stops evaluation before passwordValid, so any
     * password warning from an earlier call stays as it was, while emailValid's own warning logic
     * applies.
     */
    private void canGoToNext() {
        if (emailValid() && passwordValid() && licenseCheck.isChecked() &&
                !email.getText().toString().trim().isEmpty())
        {
            nextBar.setVisibility(View.VISIBLE);
            passwordWarning.setVisibility(View.GONE);
        } else {
            nextBar.setVisibility(View.GONE);
            // Shows the mismatch message only when both password fields are non-empty and differ,
            // e.g. "abcdefgh" against "abcdefgX". If either field is empty, the warning keeps
            // whatever emailValid or passwordValid last set.
            if (!password.getText().toString().trim().equals(confPassword.getText().toString().trim()) &&
                    !password.getText().toString().trim().isEmpty() && !confPassword.getText().toString().trim().isEmpty()) {
                passwordWarning.setText("Passwords do not match");
                passwordWarning.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Returns false without touching the warning when either field is empty or the two differ.
     * When they match, it checks the length: "abc" in both gives 3 < 8, shows the length warning
     * and fails, while "abcdefgh" hides the warning and passes.
     */
    public boolean passwordValid() {
        if (!password.getText().toString().trim().isEmpty() &&
                !confPassword.getText().toString().trim().isEmpty() &&
                (password.getText().toString().trim().equals(confPassword.getText().toString().trim()))) {

            if (password.getText().toString().trim().length() < MIN_LENGTH) {
                passwordWarning.setText("Password must be 8 characters");
                passwordWarning.setVisibility(View.VISIBLE);
                return false;
            } else {
                passwordWarning.setVisibility(View.GONE);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Besides returning the match result, this hides the shared warning whenever the email is
     * valid or focused. Called before passwordValid, it therefore lets any password message
     * override it.
     */
    private boolean emailValid() {
        boolean rval;
        rval = Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches();
        if (rval || email.isFocused()) {
            passwordWarning.setVisibility(View.GONE);
        } else {
            passwordWarning.setText("Email not valid");
            passwordWarning.setVisibility(View.VISIBLE);
        }
        return rval;
    }
     /**
      * These getters return trimmed text, the same form used by validation and by the next button.
      */
     public String getEmail()  { return email.getText().toString().trim();}
     public String getPassword() {return password.getText().toString().trim();}
     public String getConfirm() {return confPassword.getText().toString().trim();}
}
