package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's messenger (the engine cannot be had here). It carries method
 * calls between the Android side and the Dart side without encoding them; see
 * io.flutter.embedding.engine.dart.DartExecutor.
 */
public interface BinaryMessenger {
    /** Sends a call to the other side's handler on channel; reply gets its answer. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** Sets (or, with null, removes) this side's handler for calls arriving on channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
