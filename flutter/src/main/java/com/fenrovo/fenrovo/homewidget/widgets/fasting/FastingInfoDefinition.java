/*
 * Single shared definition of a serialized data store named "fastingInfo" for FastingInfo, using
 * its generated serializer, with an Unavailable placeholder as the default value.
 */
package com.fenrovo.fenrovo.homewidget.widgets.fasting;

import app.datastore.SerializedDataStore;

public final class FastingInfoDefinition extends SerializedDataStore<FastingInfo> {
    public static final FastingInfoDefinition INSTANCE = new FastingInfoDefinition();
    /**
     * One shared object, returned by every getDefaultValue call.
     */
    public static final FastingInfo emptyState = new FastingInfo.Unavailable("No fasting data available");
    public static final int VERSION = 8;

    public FastingInfoDefinition() {
        super("fastingInfo", FastingInfo.Companion.serializer());
    }

    @Override
    public FastingInfo getDefaultValue() {
        return emptyState;
    }

}
