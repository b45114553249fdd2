/*
 * On engine attach it registers a "webview" platform view factory and creates the "ansa_web_view"
 * method channel. The channel only gets this object as its handler once an activity attaches, and
 * that attach also stores the binding and activity in ActivityHolder. Only getPlatformVersion is
 * answered, with "Android " followed by the OS release string; any other method gets
 * notImplemented. A reattach after a config change reruns the attach path, restoring the handler
 * and the holder.
 */
package webview.plugin

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class WebViewPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel for communication between Flutter and native Android
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    flutterPluginBinding.platformViewRegistry.registerViewFactory("webview", WebViewFactory(flutterPluginBinding.binaryMessenger))

    // The channel exists from here on but has no handler until onAttachedToActivity runs.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ansa_web_view")
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
      channel.setMethodCallHandler(this)
      ActivityHolder.instance = binding
      ActivityHolder.activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
      // Cleared on a config change and on the final detach, and only the holder is touched.
      ActivityHolder.instance = null
      ActivityHolder.activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
      onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivity() {
      // Shares the config-change clearing, so both kinds of detach leave the holder null.
      onDetachedFromActivityForConfigChanges()
  }
}
