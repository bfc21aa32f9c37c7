// Stand-in for Answers' SearchEvent: a search analytics event.
package com.crashlytics.android.answers;

public class SearchEvent {
    public SearchEvent putQuery(String query) {
        return this;
    }

    public SearchEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
