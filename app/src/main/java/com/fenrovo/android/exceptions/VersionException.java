/*
 * QueryException subtype built without a message, so every message check returns false.
 */
package com.fenrovo.android.exceptions;

public class VersionException extends QueryException{
    private static final long serialVersionUID = 1L;

    public VersionException() {

    }

}
