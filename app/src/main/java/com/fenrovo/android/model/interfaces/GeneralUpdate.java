/*
 * Declares a single no-argument update() callback for implementers.
 */
package com.fenrovo.android.model.interfaces;

public interface GeneralUpdate {

    void update();

}
