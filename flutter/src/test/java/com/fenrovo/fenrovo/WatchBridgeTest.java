/*
 * Tests the host's watch bridge. DartSide listens on WATCH_APP_CHANNEL and keeps each call the
 * host sends to Dart. putFromWatch writes Data Layer items as the watch would and settles, so the
 * host's listeners have acted before the asserts run. The other direction is checked by reading
 * back the data items that Dart's calls leave, and by the flags the host keeps in the fenrovo
 * prefs.
 */
package com.fenrovo.fenrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The watch bridge: the host's WATCH_APP_CHANNEL, its Data Layer listeners and service. */
@RunWith(RobolectricTestRunner.class)
public class WatchBridgeTest {
    private static final String CHANNEL = "WATCH_APP_CHANNEL";

    /**
     * listen makes the host's calls to Dart land in dart.received.
     */
    private final DartSide dart = new DartSide().listen(CHANNEL);

    /**
     * The host keeps its watch flags in this prefs file, which the tests both seed and check.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("fenrovo", Context.MODE_PRIVATE);
    }

    /**
     * The data map lives at the same path its value is keyed under, for example /seeTrend under
     * /seeTrend.
     */
    private void putFromWatch(String path, DataMapWriter writer) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        writer.write(request.getDataMap());
        Wearable.getDataClient(dart.activity).putDataItem(request.asPutDataRequest());
        DartSide.settle();
    }

    private interface DataMapWriter {
        void write(DataMap map);
    }

    /**
     * Java-serializes the map, the byte form /biaData carries here and /diaryData is read back in.
     */
    private static byte[] serialized(HashMap<String, Object> map) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(map);
        return bytes.toByteArray();
    }

    @Test
    public void dartDataBecomesDataItemsForTheWatch() throws Exception {
        // requestPair starts true, and /checkRequestPair answers false once the calls below have
        // run.
        prefs().edit().putBoolean("requestPair", true).commit();
        HashMap<String, Object> diary = new HashMap<>();
        diary.put("userIdAndCurrentDay", "42_2024-3-5");
        diary.put("isRestrictedClient", false);

        assertNull(dart.call(CHANNEL, "/diaryData", diary));
        dart.call(CHANNEL, "/logInStatus", true);
        dart.call(CHANNEL, "/sessionKey", "key-1");

        // Keys each data item's map by its URI path, which is the path the host put it under.
        Map<String, DataMap> items = new HashMap<>();
        for (DataItem item : Wearable.getDataClient(dart.activity).getDataItems().getResult()) {
            items.put(item.getUri().getPath(), DataMapItem.fromDataItem(item).getDataMap());
        }
        // The /diaryData bytes deserialize to a map equal to the one Dart sent.
        assertEquals(diary, new ObjectInputStream(new ByteArrayInputStream(
                items.get("/diaryData").getByteArray("/diaryData"))).readObject());
        assertTrue(items.get("/logInStatus").getBoolean("/logInStatus"));
        assertEquals("key-1", items.get("/sessionKey").getString("/sessionKey"));
        assertEquals(false, dart.call(CHANNEL, "/checkRequestPair", null));
    }

    @Test
    public void watchEventsReachDartAndAreStoredForTheClosedApp() throws Exception {
        HashMap<String, Object> bia = new HashMap<>();
        bia.put("BODY_FAT_RATIO", 21.5f);
        putFromWatch("/seeTrend", map -> map.putBoolean("/seeTrend", false));
        putFromWatch("/biaData", map -> {
            try {
                map.putByteArray("/biaData", serialized(bia));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The pair request and the logout carry only a timestamp.
        putFromWatch("/requestPair", map -> map.putLong("systemTime", 1L));
        putFromWatch("/logoutFromWatch", map -> map.putLong("systemTime", 2L));

        List<String> calls = new ArrayList<>();
        for (MethodCall call : dart.received) {
            calls.add(call.method + " " + call.arguments);
        }
        // containsAll because the host's order of calls is not fixed; the BIA map arrives wrapped
        // in a list.
        assertTrue(calls.containsAll(Arrays.asList("/seeTrend false", "/biaData [" + bia + "]", "/requestPair true",
                "/logoutFromWatch false")));
        // Each default is the opposite of the expected value, so only a value the host stored
        // passes: seeTrend false, requestPair true, logInStatus false.
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(prefs().getBoolean("seeTrend", true),
                prefs().getBoolean("requestPair", false), prefs().getBoolean("logInStatus", true)));
        assertEquals(Collections.singletonList(bia).toString(), dart.call(CHANNEL, "/checkBIAData", null).toString());
    }

    @Test
    public void installingTheWatchAppIsRecordedAndToldToDart() {
        // Adding the capability here settles the capability change, which the host reports to Dart
        // as its latest call and also records for /checkInstalledWatchApp.
        Wearable.getCapabilityClient(dart.activity).addLocalCapability("verify_remote_wear_app");
        DartSide.settle();

        MethodCall last = dart.received.get(dart.received.size() - 1);
        assertEquals("/checkInstalledWatchApp true", last.method + " " + last.arguments);
        assertEquals(true, dart.call(CHANNEL, "/checkInstalledWatchApp", null));
    }

    @Test
    public void seeTrendIsReportedOnce() {
        // The first check answers true and the second false, so reading the flag clears it.
        prefs().edit().putBoolean("seeTrend", true).commit();

        assertEquals(Arrays.asList(true, false), Arrays.asList(dart.call(CHANNEL, "/checkSeeTrend", null),
                dart.call(CHANNEL, "/checkSeeTrend", null)));
    }

    @Test
    public void biaHistoryGrowsWithEachMeasurementUntilEmptied() throws Exception {
        HashMap<String, Object> bia = new HashMap<>();
        bia.put("BASAL_METABOLIC_RATE", 1500);
        putFromWatch("/biaData", map -> {
            try {
                map.putByteArray("/biaData", serialized(bia));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        putFromWatch("/biaData", map -> {
            try {
                map.putByteArray("/biaData", serialized(bia));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        assertEquals(2, ((List<?>) dart.call(CHANNEL, "/checkBIAData", null)).size());
        dart.call(CHANNEL, "/makeEmptyBIAData", null);
        assertEquals("noData", dart.call(CHANNEL, "/checkBIAData", null));
    }
}
