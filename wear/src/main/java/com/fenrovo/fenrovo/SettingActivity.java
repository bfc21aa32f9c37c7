/*
 * Shows two buttons: a notification toggle and a log-out button. onCreate inflates the layout.
 * initViews then looks up both buttons and restores the toggle from the PreferenceStore key
 * "isAllowNotification". bindClickListeners attaches the click handlers. A toggle click flips the
 * shared allowNotification field, passes it to NotificationSettings, redraws the button and stores
 * it back under the same key. A log-out click stores false under "isLogIn" and closes the
 * activity.
 */
package com.fenrovo.fenrovo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import b.a.b.i.a_2;

import com.fenrovo.android.gold.R;
import com.fenrovo.fenrovo.notification.NotificationSettings;
import com.fenrovo.fenrovo.preferences.PreferenceStore;

import e.h.a.e_2;

public final class SettingActivity extends a_2 {
    /**
     * The initial true is replaced in initViews by the stored value, so it only holds before
     * onCreate.
     */
    private boolean allowNotification = true;
    /**
     * Becomes the first line of the toggle's text, for example "Allow Notifications\nOn".
     */
    private final String allowNotificationLabel = "Allow Notifications";
    private Button allowNotificationButton;
    private Button logOutReminderButton;

    private final void bindClickListeners() {
        Button button = null;
        Button notificationButton = allowNotificationButton;
        if (notificationButton == null) {
            // Throws: the view has not been bound yet
            e_2.m("mAllowNotificationButton");
            notificationButton = null;
        }
        // The handlers are static and receive the activity explicitly, so the lambda passes the
        // enclosing instance along.
        notificationButton.setOnClickListener(view -> onAllowNotificationClicked(SettingActivity.this, view));
        Button button2 = logOutReminderButton;
        if (button2 == null) {
            e_2.m("mLogOutButton");
        } else {
            button = button2;
        }
        button.setOnClickListener(view -> onLogOutClicked(SettingActivity.this, view));
    }

    private static final void onAllowNotificationClicked(SettingActivity settingActivity, View view) {
        e_2.e(settingActivity, "this$0");
        // The flip comes first so that NotificationSettings, the button and the stored preference
        // all get the new value: true becomes false, the button reads "Off" and false is saved.
        settingActivity.allowNotification = !settingActivity.allowNotification;
        NotificationSettings.Companion companion = NotificationSettings.Companion;
        Context applicationContext = settingActivity.getApplicationContext();
        e_2.d(applicationContext, "applicationContext");
        boolean z = settingActivity.allowNotification;
        companion.setAllowNotification(applicationContext, z);
        boolean z2 = settingActivity.allowNotification;
        Button button = settingActivity.allowNotificationButton;
        if (button == null) {
            e_2.m("mAllowNotificationButton");
            button = null;
        }
        settingActivity.updateAllowNotificationButton(z2, button, settingActivity.allowNotificationLabel);
        Context applicationContext2 = settingActivity.getApplicationContext();
        e_2.d(applicationContext2, "applicationContext");
        // Saving here is what lets the next initViews restore the same state after the activity is
        // recreated.
        new PreferenceStore(applicationContext2).putBoolean("isAllowNotification", z2);
    }

    private static final void onLogOutClicked(SettingActivity settingActivity, View view) {
        e_2.e(settingActivity, "this$0");
        settingActivity.logOut();
    }

    private final void initViews() {
        View findViewById = findViewById(R.id.allow_notifications_button);
        e_2.d(findViewById, "findViewById(R.id.allow_notifications_button)");
        allowNotificationButton = (Button) findViewById;
        View findViewById2 = findViewById(R.id.log_out_reminder_button);
        e_2.d(findViewById2, "findViewById(R.id.log_out_reminder_button)");
        logOutReminderButton = (Button) findViewById2;
        Button button = allowNotificationButton;
        Button button2 = null;
        if (button == null) {
            e_2.m("mAllowNotificationButton");
            button = null;
        }
        // Padding values are in pixels, so they are not scaled for screen density.
        button.setPadding(42, 8, 42, 2);
        Context applicationContext = getApplicationContext();
        e_2.d(applicationContext, "applicationContext");
        // Must run after both buttons are found, because the redraw below writes to the bound
        // button.
        allowNotification = new PreferenceStore(applicationContext).getBoolean("isAllowNotification");
        boolean z = allowNotification;
        Button button3 = allowNotificationButton;
        if (button3 == null) {
            e_2.m("mAllowNotificationButton");
        } else {
            button2 = button3;
        }
        updateAllowNotificationButton(z, button2, allowNotificationLabel);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        // initViews has to run before bindClickListeners, since the listeners are attached to the
        // button fields that initViews fills.
        initViews();
        bindClickListeners();
    }

    private final void logOut() {
        Context applicationContext = getApplicationContext();
        e_2.d(applicationContext, "applicationContext");
        new PreferenceStore(applicationContext).putBoolean("isLogIn", false);
        // -1 equals Activity.RESULT_OK, so a caller that started this activity for a result sees
        // success after log-out.
        setResult(-1);
        finish();
    }

    /**
     * z chooses both the on or off background drawable and the "\nOn" or "\nOff" suffix, so the
     * button shows the label and its state on two lines.
     */
    private final void updateAllowNotificationButton(boolean z, Button button, String str) {
        StringBuilder sb = null;
        if (z) {
            button.setBackgroundResource(R.drawable.notification_button_on);
            StringBuilder sb2 = new StringBuilder();
            sb2.append(str);
            sb2.append("\nOn");
            sb = sb2;
        } else {
            button.setBackgroundResource(R.drawable.notification_button_off);
            StringBuilder sb3 = new StringBuilder();
            sb3.append(str);
            sb3.append("\nOff");
            sb = sb3;
        }
        button.setText(sb.toString());
    }
}
