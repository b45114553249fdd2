/*
 * Connects the "nielsen_sdk" method channel to a single AppSdk instance: "init" builds it from app
 * identifiers, and "loadMetadata" forwards content metadata to it. The activity lifecycle
 * callbacks track the current FlutterActivity, and initSdk passes whichever activity is held at
 * that moment, possibly null, to AppSdk. Any other method name is answered as not implemented.
 */
package app.nielsen.plugin

import com.nielsen.app.sdk.AppSdk
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/** NielsenSdkPlugin */
class NielsenSdkPlugin: FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private lateinit var channel : MethodChannel
    private var activity: FlutterActivity? = null
    private var sdk: AppSdk? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "nielsen_sdk")
        channel.setMethodCallHandler(this)
    }

    /**
     * The required string arguments use !!, so a missing one throws before any reply is sent,
     * while isDebugBuild falls back to false when absent or null.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "init") {
            val appId = call.argument<String>("appId")!!
            val appVersion = call.argument<String>("appVersion")!!
            val appName = call.argument<String>("appName")!!
            val sfCode = call.argument<String>("sfCode")!!
            val isDebug = call.argument<Boolean?>("isDebugBuild") ?: false
            initSdk(appId, appVersion, appName, sfCode, isDebug)
            result.success(null)
        } else if (call.method == "loadMetadata") {
            val type = call.argument<String>("type")!!
            val section = call.argument<String>("section")!!
            val assetId = call.argument<String>("assetId")!!
            sendMetadata(type, section, assetId)
            // Success is reported even when no SDK exists yet, because sendMetadata does nothing
            // in that case.
            result.success(null)
        } else {
            result.notImplemented()
        }
        
    }

    private fun initSdk(
        appId: String,
        appVersion: String,
        appName: String,
        sfCode: String,
        isDebug: Boolean
    ) {
        // The JSON keys are lower-case forms of the channel argument names, such as appId becoming
        // "appid".
        val appInfo = JSONObject()
            .put("appid", appId)
            .put("appversion", appVersion)
            .put("appname", appName)
            .put("sfcode", sfCode)
        if (isDebug) {
            appInfo.put("nol_devDebug", "DEBUG")
        }

        // Only the first init builds the SDK, so later init calls with different values are
        // acknowledged but have no effect.
        if (sdk == null) {
            sdk = AppSdk(activity, appInfo, null)
        }
    }

    private fun sendMetadata(type: String, section: String, assetId: String) {
        val metadata = JSONObject()
            .put("type", type)
            .put("section", section)
            .put("assetid", assetId)
        // The safe call drops the metadata silently when init has not run.
        sdk?.loadMetadata(metadata)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The cast throws if the host activity is not a FlutterActivity.
        activity = binding.getActivity() as FlutterActivity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.getActivity() as FlutterActivity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }
}
