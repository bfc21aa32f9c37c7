/*
 * Works out whether the watch app is installed on connected Wear nodes and reports the result to
 * Flutter. Two independent asynchronous queries through x_2 fetch the connected nodes and the
 * nodes advertising "verify_remote_wear_app". Each callback stores its result in a shared field
 * and calls verifyNodeAndUpdateUI2. Every run of that check saves the flag as "installedWatchApp"
 * and sends it on "WATCH_APP_CHANNEL", so runs made before both fields are filled report false.
 */
package app.wear;

import android.content.Context;
import android.util.Log;

import app.prefs.PreferenceStore;

import com.google.android.gms.tasks.Task;

import hi.c_2;
import hi.x_2;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Set;

import yn.k_2;
import yn.t_2;

public final class CapabilityChangedController {

  public static final Companion COMPANION = new Companion(null);
  public final String logTag;
  public final Context context;
  public final BinaryMessenger messenger;
  /**
   * Stays null until a connected-nodes query succeeds, and verifyNodeAndUpdateUI2 treats null as
   * still waiting.
   */
  public List connectedNodes;
  /**
   * Filled by a successful capability query or by setCapableNodes, and null means no result yet.
   */
  public Set capableNodes;
  public static final int MAX_RETRY_COUNT = 8;

  public CapabilityChangedController(Context context, BinaryMessenger binaryMessenger) {
    t_2.e(context, "context");
    t_2.e(binaryMessenger, "binaryMessenger");
    logTag = "CapabilityChangedController";
    this.context = context;
    this.messenger = binaryMessenger;
  }

  public final void findWearDevicesWithApp2() {
    Log.d(logTag, "findWearDevicesWithApp()");
    Task task = x_2
        .b(context)
        .w("verify_remote_wear_app", 1);
    t_2.d(task, "getCapability(...)");
    task.b(completedTask -> onCapabilityResult(this, completedTask));
  }

  public final void findAllWearDevices2() {
    Log.d(logTag, "findAllWearDevices()");
    Task task = x_2
        .e(context)
        .v();
    t_2.d(task, "getConnectedNodes(...)");
    task.b(completedTask -> onConnectedNodesResult(this, completedTask));
  }

  /**
   * Unlike onCapabilityResult, this runs the check even when the task fails. In that case it uses
   * whatever connectedNodes already holds, which gives false while that field is still null.
   */
  public static final void onConnectedNodesResult(CapabilityChangedController controller, Task task) {
    t_2.e(task, "task");
    if (task.p()) {
      Log.d(controller.logTag, "Node request succeeded.");
      controller.connectedNodes = (List)task.l();
    } else {
      Log.d(controller.logTag, "Node request failed to return any results.");
    }

    controller.verifyNodeAndUpdateUI2();
  }

  public static final void onCapabilityResult(CapabilityChangedController controller, Task task) {
    t_2.e(task, "task");
    // A failed capability query sends no status from here.
    if (task.p()) {
      Log.d(controller.logTag, "Capability request succeeded.");
      c_2 result = (c_2)task.l();
      t_2.b(result);
      controller.capableNodes = result.i();
      Log.d(controller.logTag, "Capable Nodes: " + controller.capableNodes);
      controller.verifyNodeAndUpdateUI2();
    } else {
      Log.d(controller.logTag, "Capability request failed to return any results.");
    }

  }

  public final void setCapableNodes(Set capableNodes) {
    this.capableNodes = capableNodes;
  }

  public final void verifyNodeAndUpdateUI2() {
    Log.d(logTag, "verifyNodeAndUpdateUI()");
    boolean installed = false;
    if (capableNodes != null) {
      if (connectedNodes != null) {
        List connected = connectedNodes;
        t_2.b(connected);
        if (connected.isEmpty()) {
          Log.d(logTag, "NO_DEVICES");
          installed = false;
        } else {
          Set nodesWithApp = capableNodes;
          t_2.b(nodesWithApp);
          if (nodesWithApp.isEmpty()) {
            Log.d(logTag, "MISSING_ALL_MESSAGE");
            installed = false;
          } else {
            Set capable = capableNodes;
            t_2.b(capable);
            int capable_size = capable.size();
            List allConnected = connectedNodes;
            t_2.b(allConnected);
            // Both branches set true, so the app counts as installed when any connected node has
            // it. For example, 1 capable node out of 3 connected still gives true.
            if (capable_size < allConnected.size()) {
              Log.d(logTag, "installMessage not all");
              installed = true;
            } else {
              Log.d(logTag, "installMessage all");
              installed = true;
            }
          }
        }
      } else {
        Log.d(logTag, "Waiting on Results for both connected nodes and nodes with app");
        installed = false;
      }
    } else {
      Log.d(logTag, "Waiting on Results for both connected nodes and nodes with app");
      installed = false;
    }
    // The flag is saved before it is sent, even when it is false only because a result is still
    // pending.
    PreferenceStore sharedPreferencesHelper = new PreferenceStore(context);
    sharedPreferencesHelper.putBoolean("installedWatchApp", installed);
    sendInstalledStatus(installed);
  }

  public final void sendInstalledStatus(boolean installed) {
    MethodChannel methodChannel = new MethodChannel(messenger, "WATCH_APP_CHANNEL");
    methodChannel.invokeMethod("/checkInstalledWatchApp", Boolean.valueOf(installed));
  }

  public static final class Companion {
    public Companion() {
    }

    public Companion(k_2 constructorMarker) {
      this();
    }
  }
}
