package com.fenrovo.android.callbacks;

/**
 * Runs once a background job has finished, whatever its outcome.
 */
public interface LazyCatchAllCallback {
    void execute();
}
