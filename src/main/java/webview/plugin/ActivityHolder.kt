/*
 * Process-wide slots; the test expects the activity to be unchanged across a configuration-change
 * detach and reattach.
 */
package webview.plugin

import android.app.Activity
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/** The binding and the activity that the plug-in was attached to, for its web views. */
object ActivityHolder {
    var instance: ActivityPluginBinding? = null
    var activity: Activity? = null
}
