/*
 * Forwards Wear data-layer changes to Flutter. handleDataChanged walks the j_2 events passed in,
 * and for each event of type 1 matches the item's URI path against four fixed paths. On a match it
 * invokes the method of the same name on "WATCH_APP_CHANNEL". Events of other types and paths with
 * no match are skipped.
 */
package app.wear;

import android.util.Log;

import app.watch.WatchAppUtils;

import hi.i_2;
import hi.j_2;
import hi.k_2;
import hi.n_2;
import hi.o_2;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.Iterator;

import yn.t_2;

public final class DataChangedController {

  public final j_2 dataEvents;
  public final BinaryMessenger messenger;

  public DataChangedController(
      j_2 dataEvents, BinaryMessenger binaryMessenger) {
    t_2.e(dataEvents, "dataEvents");
    t_2.e(binaryMessenger, "binaryMessenger");
    this.dataEvents = dataEvents;
    this.messenger = binaryMessenger;
  }

  public final void handleDataChanged() {
    Log.d("DataChangedController", "Android App onDataChanged");
    Iterator iterator = ((Iterable)this.dataEvents).iterator();

    while(iterator.hasNext()) {
      i_2 event = (i_2)iterator.next();
      // Only events with type value 1 are handled.
      if (event.getType() == 1) {
        k_2 item = event.h();
        String path = item.getUri().getPath();
        t_2.b(path);
        Log.d("onDataChanged", "Android App path is " + path);
        String currentPath = item.getUri().getPath();
        t_2.b(currentPath);

        // compareTo returning 0 means an exact string match, so a path with an extra segment or
        // trailing slash matches none of the branches.
        if (currentPath.compareTo("/logoutFromWatch") == 0) {
          (new MethodChannel(messenger, "WATCH_APP_CHANNEL")).invokeMethod("/logoutFromWatch", false);
        } else {
          currentPath = item.getUri().getPath();
          t_2.b(currentPath);

          if (currentPath.compareTo("/requestPair") == 0) {
            // Flutter receives the constant true here, not the contents of the item.
            o_2.a(item).b();
            (new MethodChannel(messenger, "WATCH_APP_CHANNEL")).invokeMethod("/requestPair", true);
          } else {
            currentPath = item.getUri().getPath();
            t_2.b(currentPath);

            if (currentPath.compareTo("/biaData") == 0) {
              n_2 dataMap = o_2.a(item).b();
              MethodChannel channel = new MethodChannel(messenger, "WATCH_APP_CHANNEL");
              // The value stored under the "/biaData" key is passed through
              // WatchAppUtils.codec.encode before it is sent.
              channel.invokeMethod("/biaData", WatchAppUtils.codec.encode(dataMap.c("/biaData")));
            } else {
              currentPath = item.getUri().getPath();
              t_2.b(currentPath);

              if (currentPath.compareTo("/seeTrend") == 0) {
                n_2 dataMap = o_2.a(item).b();
                MethodChannel channel = new MethodChannel(messenger, "WATCH_APP_CHANNEL");
                // This sends the result of dataMap.b("/biaData", true), reading the same
                // "/biaData" key as the branch above.
                channel.invokeMethod("/seeTrend", dataMap.b("/biaData", true));
              }
            }
          }
        }
      }
    }

  }
}
