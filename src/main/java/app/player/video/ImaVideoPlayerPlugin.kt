/*
 * Registers a platform view factory under "ima_video_player" when the engine attaches, handing it
 * the engine's messenger and texture registry. On each activity attach it publishes the binding
 * and activity to ImaVideoPlayerRegistry. A config-change detach and the final detach only log, so
 * the registry keeps the last binding until a reattach overwrites it.
 */
package app.player.video

import android.app.Activity
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class ImaVideoPlayerPlugin : FlutterPlugin, ActivityAware {

    private lateinit var activity: Activity
    private val tag = ImaVideoPlayerPlugin::class.java.simpleName

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "ima_video_player", ImaVideoPlayerViewFactory(
                flutterPluginBinding.binaryMessenger, flutterPluginBinding.textureRegistry
            )
        )
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.i(tag, "onAttachedToActivity")
        activity = binding.activity
        ImaVideoPlayerRegistry.binding = binding
        ImaVideoPlayerRegistry.activity = activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.i(tag, "onDetachedFromActivityForConfigChanges")
        // Routes through the final-detach handler, which only logs, so the registry entries stay
        // as they were.
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.i(tag, "onReattachedToActivityForConfigChanges")
        // Reruns the full attach path, so the registry picks up the new binding and activity.
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        Log.i(tag, "onDetachedFromActivity")
    }
}
