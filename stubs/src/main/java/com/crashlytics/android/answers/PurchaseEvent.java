// Stand-in for Answers' PurchaseEvent: a purchase analytics event.
package com.crashlytics.android.answers;

/**
 * Each put method here ignores its value and returns this. Real Answers events keep the value as
 * an event attribute.
 */
public class PurchaseEvent {
    public PurchaseEvent putItemName(String itemName) {
        return this;
    }

    public PurchaseEvent putItemType(String itemType) {
        return this;
    }

    public PurchaseEvent putItemId(String itemId) {
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        return this;
    }
}
