/*
 * Keeps every data item and capability inside the process. It calls each data listener, capability
 * listener and listener service synchronously, on the thread that puts an item or announces a
 * capability. The Play services Data Layer delivers such events asynchronously.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in (Google Play services, Wearable Data Layer): the in-memory Data Layer of one app
 * process, playing both ends. It keeps the data items by path; a put stores the item and tells the
 * registered data listeners and the app's WearableListenerServices (manifest, DATA_CHANGED with a
 * matching wear:// data filter). Capabilities announced with addLocalCapability belong to the one
 * peer node; that node is connected while it announces any capability, and each change of it is
 * told to the capability's listeners and to the listener services (onConnectedNodes).
 */
final class DataLayer {
    static final String DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    private static final Map<Context, DataLayer> LAYERS = new WeakHashMap<>();

    final Context context;
    final Node peer = new PeerNode();
    private final Map<String, DataItem> items = new LinkedHashMap<>();
    private final Set<String> capabilities = new HashSet<>();
    private final List<DataClient.OnDataChangedListener> dataListeners = new ArrayList<>();
    private final Map<CapabilityClient.OnCapabilityChangedListener, String> capabilityListeners = new LinkedHashMap<>();

    private DataLayer(Context context) {
        this.context = context;
    }

    static synchronized DataLayer of(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DataLayer layer = LAYERS.get(app);
        if (layer == null) {
            layer = new DataLayer(app);
            LAYERS.put(app, layer);
        }
        return layer;
    }

    DataItem put(PutDataRequest request) {
        DataItem item = new Item(request.getUri(), new DataMap(request.dataMap));
        items.put(request.getUri().getPath(), item);
        DataEventBuffer events = new DataEventBuffer(Collections.singletonList(new Event(item)));
        // A put is reported here even when it leaves the item's data as it was; Play services
        // sends no data event for such a put.
        for (DataClient.OnDataChangedListener listener : new ArrayList<>(dataListeners)) {
            listener.onDataChanged(events);
        }
        Intent intent = new Intent(DATA_CHANGED).setData(item.getUri()).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            // Here the service is created, called and destroyed within this call. Play services
            // instead binds the service and calls it on a background thread.
            WearableListenerService service = start(info.serviceInfo);
            if (service != null) {
                service.onDataChanged(events);
                service.onDestroy();
            }
        }
        return item;
    }

    List<DataItem> items() {
        return new ArrayList<>(items.values());
    }

    void addDataListener(DataClient.OnDataChangedListener listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    void removeDataListener(DataClient.OnDataChangedListener listener) {
        dataListeners.remove(listener);
    }

    void addCapabilityListener(CapabilityClient.OnCapabilityChangedListener listener, String capability) {
        capabilityListeners.put(listener, capability);
    }

    void removeCapabilityListener(CapabilityClient.OnCapabilityChangedListener listener, String capability) {
        capabilityListeners.remove(listener, capability);
    }

    CapabilityInfo capability(String name) {
        Set<Node> nodes = new HashSet<>();
        if (capabilities.contains(name)) {
            nodes.add(peer);
        }
        return new Info(name, nodes);
    }

    List<Node> connectedNodes() {
        return capabilities.isEmpty() ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(peer));
    }

    void announce(String capability, boolean add) {
        boolean wasConnected = !capabilities.isEmpty();
        boolean changed = add ? capabilities.add(capability) : capabilities.remove(capability);
        if (!changed) {
            return;
        }
        CapabilityInfo info = capability(capability);
        for (Map.Entry<CapabilityClient.OnCapabilityChangedListener, String> entry
                : new ArrayList<>(capabilityListeners.entrySet())) {
            if (entry.getValue().equals(capability)) {
                entry.getKey().onCapabilityChanged(info);
            }
        }
        if (wasConnected == capabilities.isEmpty()) {
            notifyConnectedNodes();
        }
    }

    private void notifyConnectedNodes() {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                WearableListenerService service = start(info);
                if (service != null) {
                    service.onConnectedNodes(connectedNodes());
                    service.onDestroy();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the declared service if it is a WearableListenerService, as Play services binds it. */
    private WearableListenerService start(ServiceInfo info) {
        try {
            Class<?> type = Class.forName(info.name, true, context.getClassLoader());
            if (!WearableListenerService.class.isAssignableFrom(type)) {
                return null;
            }
            WearableListenerService service = (WearableListenerService) type.getDeclaredConstructor().newInstance();
            service.attach(context);
            service.onCreate();
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start " + info.name, e);
        }
    }

    private static final class PeerNode implements Node {
        @Override
        public String getId() {
            return "peer";
        }

        @Override
        public String getDisplayName() {
            return "Paired device";
        }
    }

    private static final class Item implements DataItem {
        private final Uri uri;
        private final DataMap dataMap;

        Item(Uri uri, DataMap dataMap) {
            this.uri = uri;
            this.dataMap = dataMap;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        DataMap getDataMap() {
            return dataMap;
        }
    }

    private static final class Event implements DataEvent {
        private final DataItem item;

        Event(DataItem item) {
            this.item = item;
        }

        @Override
        public int getType() {
            return TYPE_CHANGED;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }
    }

    private static final class Info implements CapabilityInfo {
        private final String name;
        private final Set<Node> nodes;

        Info(String name, Set<Node> nodes) {
            this.name = name;
            this.nodes = nodes;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Set<Node> getNodes() {
            return nodes;
        }
    }

    static DataMap dataMapOf(DataItem item) {
        return ((Item) item).getDataMap();
    }
}
