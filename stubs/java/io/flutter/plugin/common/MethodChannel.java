// Stand-in for Flutter's MethodChannel: a named channel whose handler is kept by the messenger.
package io.flutter.plugin.common;

/**
 * Has no invokeMethod, unlike Flutter's; host handlers get calls through
 * BinaryMessenger.invokeMethod.
 */
public class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }
}
