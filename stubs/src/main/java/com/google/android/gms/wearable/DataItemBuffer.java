package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

/** Stand-in (Google Play services, Wearable Data Layer): the data items read back at once. */
public class DataItemBuffer implements Iterable<DataItem> {
    private final List<DataItem> items;

    DataItemBuffer(List<DataItem> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public DataItem get(int index) {
        return items.get(index);
    }

    @Override
    public Iterator<DataItem> iterator() {
        return items.iterator();
    }
}
