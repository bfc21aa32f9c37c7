package com.fenrovo.fenrovo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Plays the Dart app in tests: starts the host, calls its channels and keeps the calls the host
 * sends to Dart.
 */
final class DartSide {
    final MainActivity activity;
    final List<MethodCall> received = new ArrayList<>();

    DartSide() {
        this(null);
    }

    /** Starts the host with intent (null: as the launcher does). */
    DartSide(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    DartSide listen(String channel) {
        new MethodChannel(activity.getFlutterEngine().getDartExecutor().getDartMessenger(), channel)
                .setMethodCallHandler((call, result) -> received.add(call));
        return this;
    }

    /** Calls method on channel and waits until the host's background work is done; the answer. */
    Object call(String channel, String method, Object arguments) {
        Object[] answer = send(channel, method, arguments);
        settle();
        if (!"success".equals(answer[1])) {
            throw new AssertionError(method + ": " + answer[1] + " " + answer[0]);
        }
        return answer[0];
    }

    /** Calls method on channel; the answer so far: its value (or error message) and its kind. */
    Object[] send(String channel, String method, Object arguments) {
        Object[] answer = {null, null};
        new MethodChannel(activity.getFlutterEngine().getDartExecutor().getDartMessenger(), channel)
                .invokeMethod(method, arguments, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer[0] = result;
                        answer[1] = "success";
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answer[0] = errorMessage;
                        answer[1] = "error";
                    }

                    @Override
                    public void notImplemented() {
                        answer[1] = "notImplemented";
                    }
                });
        return answer;
    }

    /** Runs the main looper until the AsyncTasks started so far have finished. */
    static void settle() {
        for (int round = 0; round < 3; round++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            long deadline = System.currentTimeMillis() + 10000;
            while (!marker.isDone() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
