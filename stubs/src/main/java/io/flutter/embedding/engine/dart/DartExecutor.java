package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's Dart executor (the engine and the Dart app cannot be had
 * here). It has two ends: this one, the Android side's messenger, and getDartMessenger(), where a
 * test or an example plays the Dart app. A call sent from one end runs the handler that the other
 * end set for that channel, on the calling thread; with no handler, the reply is notImplemented.
 */
public class DartExecutor implements BinaryMessenger {
    private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final DartExecutor otherEnd;

    public DartExecutor() {
        otherEnd = new DartExecutor(this);
    }

    private DartExecutor(DartExecutor otherEnd) {
        this.otherEnd = otherEnd;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** The Dart app's end of the messenger. */
    public BinaryMessenger getDartMessenger() {
        return otherEnd;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler;
        synchronized (otherEnd.handlers) {
            handler = otherEnd.handlers.get(channel);
        }
        if (reply == null) {
            reply = NO_REPLY;
        }
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
