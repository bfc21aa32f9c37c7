/*
 * Single shared definition of a serialized data store named "consumedInfo" for ConsumedInfo, using
 * its generated serializer, with an Unavailable placeholder as the default value.
 */
package com.fenrovo.fenrovo.homewidget.widgets.consumed;

import app.datastore.SerializedDataStore;

public final class ConsumedInfoDefinition extends SerializedDataStore<ConsumedInfo> {
    public static final ConsumedInfoDefinition INSTANCE = new ConsumedInfoDefinition();
    /**
     * One shared object, returned by every getDefaultValue call.
     */
    public static final ConsumedInfo emptyState = new ConsumedInfo.Unavailable("No consumed data available");
    public static final int VERSION = 8;

    public ConsumedInfoDefinition() {
        super("consumedInfo", ConsumedInfo.Companion.serializer());
    }

    @Override
    public ConsumedInfo getDefaultValue() {
        return emptyState;
    }

}
