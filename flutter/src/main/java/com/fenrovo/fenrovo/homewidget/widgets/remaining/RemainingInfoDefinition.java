/*
 * Single shared definition of a serialized data store named "remainingInfo" for RemainingInfo,
 * using its generated serializer, with an Unavailable placeholder as the default value.
 */
package com.fenrovo.fenrovo.homewidget.widgets.remaining;

import app.datastore.SerializedDataStore;

public final class RemainingInfoDefinition extends SerializedDataStore<RemainingInfo> {
    public static final RemainingInfoDefinition INSTANCE = new RemainingInfoDefinition();
    /**
     * One shared object, returned by every getDefaultValue call.
     */
    public static final RemainingInfo emptyState = new RemainingInfo.Unavailable("No remaining data available");
    public static final int VERSION = 8;

    public RemainingInfoDefinition() {
        super("remainingInfo", RemainingInfo.Companion.serializer());
    }

    @Override
    public RemainingInfo getDefaultValue() {
        return emptyState;
    }

}
