// Stand-in for Answers' LoginEvent: a login analytics event.
package com.crashlytics.android.answers;

public class LoginEvent {
    public LoginEvent putMethod(String method) {
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        return this;
    }
}
