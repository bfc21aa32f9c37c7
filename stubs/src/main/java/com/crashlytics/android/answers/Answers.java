// Stand-in for Crashlytics' Answers: analytics events that are sent nowhere.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final Answers INSTANCE = new Answers();

    /**
     * Fixed instance here; real Answers returns Fabric's registered kit.
     */
    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logSearch(SearchEvent event) {
    }

    public void logLogin(LoginEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }

    public void logPurchase(PurchaseEvent event) {
    }
}
