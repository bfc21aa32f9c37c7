package com.fenrovo.fenrovo.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import d.a_2;

import diary.DiaryCodec;

import prefs.AppPreferences;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public final class SettingActivity extends a_2 {
   private boolean allowNotification = true;
   private Button allowNotificationButton;
   private Button logOutButton;

   private final void bindClickListeners() {
      this.allowNotificationButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Toggles first, so the decoder, the button and the stored preference all get the new
            // value.
            SettingActivity.this.allowNotification ^= true;
            DiaryCodec.Decoder decoder = DiaryCodec.decoder;
            Context context = SettingActivity.this.getApplicationContext();
            decoder.applyNotificationSetting(context, SettingActivity.this.allowNotification);
            SettingActivity.this.updateAllowNotificationButton(SettingActivity.this.allowNotification);
            context = SettingActivity.this.getApplicationContext();
            AppPreferences preferences = new AppPreferences(context);
            // Same key that initViews reads, so the choice survives a restart.
            preferences.putBoolean("isAllowNotification", SettingActivity.this.allowNotification);
         }
      });
      this.logOutButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            SettingActivity.this.logOut();
         }
      });
   }

   private final void initViews() {
      View view = this.findViewById(IdRes.allowNotificationButton);
      this.allowNotificationButton = (Button)view;
      view = this.findViewById(IdRes.logOutButton);
      this.logOutButton = (Button)view;
      // setPadding takes raw pixels (left, top, right, bottom), not density-scaled values.
      this.allowNotificationButton.setPadding(42, 8, 42, 2);
      Context context = this.getApplicationContext();
      AppPreferences preferences = new AppPreferences(context);
      // Defaults to allowed when nothing is stored, matching the field's initial value.
      this.allowNotification = preferences.getBoolean("isAllowNotification", true);
      this.updateAllowNotificationButton(this.allowNotification);
   }

   private final void logOut() {
      Context context = this.getApplicationContext();
      AppPreferences preferences = new AppPreferences(context);
      preferences.putBoolean("isLogIn", false);
      // -1 is Activity.RESULT_OK, returned after the login flag is cleared.
      this.setResult(-1);
      this.finish();
   }

   private final void updateAllowNotificationButton(boolean isAllow) {
      if (isAllow) {
         this.allowNotificationButton.setBackgroundResource(DrawableRes.notificationAllowedBackground);
         this.allowNotificationButton.setText(StringRes.notificationAllowedText);
      } else {
         this.allowNotificationButton.setBackgroundResource(DrawableRes.notificationBlockedBackground);
         this.allowNotificationButton.setText(StringRes.notificationBlockedText);
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(LayoutRes.activitySetting);
      // Must run before bindClickListeners, which dereferences the buttons assigned here.
      this.initViews();
      this.bindClickListeners();
   }
}
