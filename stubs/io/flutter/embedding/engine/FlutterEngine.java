// Stand-in for the Flutter engine (the real one is not served): its messenger and platform view
// registry, and the start of a plug-in, attached to the engine and then to the activity.
package io.flutter.embedding.engine;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

public class FlutterEngine {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PlatformViewRegistry platformViews = new PlatformViewRegistry();
    private final FlutterPlugin.FlutterPluginBinding binding =
            new FlutterPlugin.FlutterPluginBinding(messenger, platformViews, new TextureRegistry() {});

    public BinaryMessenger getMessenger() {
        return messenger;
    }

    public PlatformViewRegistry getPlatformViews() {
        return platformViews;
    }

    /**
     * Attaches the plugin every time it is added and always to the given activity, whereas
     * Flutter's engine skips a plugin class already added and attaches to an activity only when
     * one is attached.
     */
    public void add(FlutterPlugin plugin, FlutterActivity activity) {
        plugin.onAttachedToEngine(binding);
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activity.getPluginBinding());
        }
    }
}
