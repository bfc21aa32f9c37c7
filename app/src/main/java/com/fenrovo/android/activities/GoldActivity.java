/*
 * Shows three Gold subscription plans and buys them through the Google Play In-app Billing
 * service. buildLayout marks the user's active plan. A tap reaches onClick, which maps the box to
 * a SKU and calls purchaseSubscription, which launches a Play buy intent under request code 1002.
 * onActivityResult handles that code: it parses the purchase JSON, then on a worker thread reports
 * it to the server, logs an analytics event and relaunches the app.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GoldActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "GOLD";

    /**
     * Set in buildLayout; each box is both a click target for onClick and the view restyled to
     * show the active plan.
     */
    private LinearLayout monthlyBox, annualBox, biAnnualBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Crondroid.setScreenOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold);

        buildLayout();
    }

    /**
     * Clicks are wired on all three boxes; the labels and styling change only when a subscription
     * is active, and a SKU matching no case leaves all labels visible with their layout text.
     */
    void buildLayout() {
        monthlyBox = (LinearLayout) findViewById(R.id.monthlyBox);
        annualBox = (LinearLayout) findViewById(R.id.annualBox);
        biAnnualBox = (LinearLayout) findViewById(R.id.biannualBox);

        biAnnualBox.setOnClickListener(this);
        annualBox.setOnClickListener(this);
        monthlyBox.setOnClickListener(this);

        String activeSubscription = Utils.getActiveSubscription(getPackageName());

        if (activeSubscription != null) {
            ((TextView) monthlyBox.findViewById(R.id.monlthlyChangeText)).setVisibility(View.VISIBLE);
            ((TextView) biAnnualBox.findViewById(R.id.biannualChangeText)).setVisibility(View.VISIBLE);
            ((TextView) annualBox.findViewById(R.id.annualChangeText)).setVisibility(View.VISIBLE);
            // Boxes are ordered monthly, biannual, annual: boxes before the active one read
            // DOWNGRADE, boxes after it read UPGRADE, e.g. "gold_biannual" gives monthly DOWNGRADE
            // and annual UPGRADE.
            switch (activeSubscription) {
                case "gold":
                    monthlyBox.setBackground(ContextCompat.getDrawable(this, R.drawable.gold_display_item_selected));
                    ((TextView) monthlyBox.findViewById(R.id.monlthlyChangeText)).setText("YOUR PLAN");
                    ((TextView) biAnnualBox.findViewById(R.id.biannualChangeText)).setText("UPGRADE");
                    ((TextView) annualBox.findViewById(R.id.annualChangeText)).setText("UPGRADE");
                    break;

                case "gold_biannual":
                    biAnnualBox.setBackground(ContextCompat.getDrawable(this, R.drawable.gold_display_item_selected));
                    ((TextView) biAnnualBox.findViewById(R.id.saveText)).setTextColor(ContextCompat.getColor(this, R.color.white));
                    ((TextView) monthlyBox.findViewById(R.id.monlthlyChangeText)).setText("DOWNGRADE");
                    ((TextView) biAnnualBox.findViewById(R.id.biannualChangeText)).setText("YOUR PLAN");
                    ((TextView) annualBox.findViewById(R.id.annualChangeText)).setText("UPGRADE");
                    break;

                case "gold_annual":
                    annualBox.setBackground(ContextCompat.getDrawable(this, R.drawable.gold_display_item_selected));
                    ((TextView) annualBox.findViewById(R.id.saveTextAnn)).setTextColor(ContextCompat.getColor(this, R.color.white));
                    ((TextView) monthlyBox.findViewById(R.id.monlthlyChangeText)).setText("DOWNGRADE");
                    ((TextView) biAnnualBox.findViewById(R.id.biannualChangeText)).setText("DOWNGRADE");
                    ((TextView) annualBox.findViewById(R.id.annualChangeText)).setText("YOUR PLAN");
                    break;
            }

            // Converts 15dp to pixels, rounding to nearest via +0.5f: at density 2.0, 15*2.0+0.5 =
            // 30.5, which truncates to 30px.
            final float scale = getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (15*scale + 0.5f);

            monthlyBox.setPadding(dpAsPixels, 0, dpAsPixels, 0);
            biAnnualBox.setPadding(dpAsPixels, 0, dpAsPixels, 0);
            annualBox.setPadding(dpAsPixels, 0, dpAsPixels, 0);

        }
    }

    /**
     * Reads the active subscription again at tap time, so the choice between replacing a plan and
     * buying a new one uses current state; any exception, such as a null bundle or user, goes to
     * the catch below.
     */
    private void purchaseSubscription(String sku) {
        try {
            String activeSubscription = Utils.getActiveSubscription(getPackageName());

            Bundle buyIntentBundle = null;
            if (activeSubscription != null) {
                // An existing plan is replaced by the newly chosen one
                Bundle extraParams = new Bundle();
                ArrayList<String> skusToReplace = new ArrayList<String>();
                skusToReplace.add(activeSubscription);

                extraParams.putStringArrayList("skusToReplace", skusToReplace);

                // Billing API version 6 accepts the skusToReplace extra, so Play swaps the old
                // subscription for the new SKU; the user id is sent as the developer payload.
                buyIntentBundle = (FenrovoApplication.get().getBillingService()).getBuyIntentExtraParams(6, getPackageName(), sku,
                        "subs", ""+FenrovoApplication.get().getCurrentUser().getUserId(), extraParams);
            } else {
                buyIntentBundle = (FenrovoApplication.get().getBillingService()).getBuyIntent(3, getPackageName(), sku,
                        "subs", ""+FenrovoApplication.get().getCurrentUser().getUserId());
            }

            String reponse = "RESPONSE CODE " + buyIntentBundle.getInt("RESPONSE_CODE");
            Log.i("reponse", reponse);

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            // Response code 0 means OK, and the pending intent is used only in that branch;
            // request code 1002 must match the check in onActivityResult.
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1002, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } else {
                UIHelper.showMessageDialog(this, "Google Play could not start this purchase (response " + buyIntentBundle.getInt("RESPONSE_CODE") + ").");
            }

        } catch (Exception e) {
            // Crash logging has its own try so a failure there cannot stop the message below; only
            // whether the session key is set is logged, not its value.
            try {
                Crashlytics.getInstance().core.log("sessionKey= " + (FenrovoApplication.get().getCurrentUser().getSessionKey() == null ? "null" : "set") + " userid= " + FenrovoApplication.get().getCurrentUser().getUserId());
                Crashlytics.getInstance().core.logException(e);
            } catch (Exception e1) {}
            // Messages starting with "null" get a generic retry dialog; all others go to
            // Crondroid.handleError.
            if (e.getMessage() != null && e.getMessage().startsWith("null")) {
                UIHelper.showMessageDialog(this, "Sorry, an error occurred - if it persists, please force close/start app or contact support.");
            } else {
                Crondroid.handleError(this, e.getMessage(), e);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result of the flow started with 1002 is handled; cancelled or other
        // results are ignored.
        if (resultCode == RESULT_OK && requestCode == 1002) {
            String result = data.getStringExtra("INAPP_PURCHASE_DATA");
            data.getStringExtra("INAPP_DATA_SIGNATURE");

            try {
                // A null or malformed purchase string, or a missing productId, purchaseToken or
                // orderId, throws into the toast below.
                JSONObject jo = new JSONObject(result);
                final String sku = jo.getString("productId");
                final String token = jo.getString("purchaseToken");
                final String orderId = jo.getString("orderId");

                final Activity context = this;

                // The price lookup, server report and restart run on a new thread, off the UI
                // thread; failures there go to Crondroid.handleError with the captured activity.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            String price = Utils.getPrice(sku, getPackageName());

                            // An empty string is sent as the price when none is found.
                            FenrovoQuery.apiV2("android_subscription", new JSONObject().put("token", token).put("orderId", orderId).put("price", price == null ? "" : price).put("plan", sku).put("packageName", getPackageName()));

                            Answers.getInstance().logPurchase(new PurchaseEvent()
                                    .putItemName("Gold Subscription")
                                    .putItemType("Subscription")
                                    .putItemId(sku)
                                    .putSuccess(true));

                            // FLAG_ACTIVITY_CLEAR_TOP clears activities above the launch activity
                            // in the task, so the app restarts from its entry point after the
                            // purchase.
                            Intent i = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } catch (Exception e) {
                            Crondroid.handleError(context, e.getMessage(), e);
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                Toast.makeText(this, "Error upgrading app!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Clicks from any view other than the three boxes do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.monthlyBox: purchaseSubscription("gold"); break;
            case R.id.biannualBox: purchaseSubscription("gold_biannual"); break;
            case R.id.annualBox: purchaseSubscription("gold_annual"); break;
        }
    }

}
