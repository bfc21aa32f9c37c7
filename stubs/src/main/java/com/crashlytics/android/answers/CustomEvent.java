// Stand-in for Answers' CustomEvent: a named analytics event.
package com.crashlytics.android.answers;

public class CustomEvent {
    public CustomEvent(String eventName) {
    }
}
