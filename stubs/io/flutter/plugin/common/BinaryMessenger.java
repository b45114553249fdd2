// Stand-in for the Flutter engine's messenger (the real embedding is not served): it keeps each
// channel's handler by name, and the host sends method calls and listens on event channels through it.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /** Sends a method call as Dart does; the reply is filled in when the handler answers. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            // The handler answers on the caller's thread before send returns, whereas Flutter's
            // messenger carries encoded bytes and replies asynchronously.
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.toString(), null);
        }
        return reply;
    }

    /** Listens on an event channel as Dart does; the events arrive in the returned list. */
    public List<Object> listen(String channel) {
        List<Object> events = new ArrayList<>();
        // The arguments that onListen gets are always null here, whatever the listener asked for,
        // and a channel with no handler throws NullPointerException.
        streamHandlers.get(channel).onListen(null, events::add);
        return events;
    }

    /** What a method call was answered with. */
    public static class Reply implements MethodChannel.Result {
        public String status = "no reply";
        public Object value;
        public String code;
        public String message;

        @Override
        public void success(Object result) {
            status = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            status = "error";
            code = errorCode;
            message = errorMessage;
            value = errorDetails;
        }

        @Override
        public void notImplemented() {
            status = "notImplemented";
        }

        @Override
        public String toString() {
            switch (status) {
                case "success":
                    return status + " " + value;
                case "error":
                    return status + " " + code + ": " + message;
                default:
                    return status;
            }
        }
    }
}
