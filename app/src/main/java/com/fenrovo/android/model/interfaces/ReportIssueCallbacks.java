/*
 * Declares a callback receiving an issue report's status code as a String.
 */
package com.fenrovo.android.model.interfaces;

public interface ReportIssueCallbacks {
    void onReportResponse(String statusCode);
}
