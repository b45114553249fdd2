/*
 * Process-wide state shared by the plug-in and its views; the test finds view 7 under key 7, and
 * disposePlayer removes it again.
 */
package app.player.video

import android.app.Activity
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * What the plug-in and its views share: the activity binding, the activity, and each view's player
 * under its view id.
 */
object ImaVideoPlayerRegistry {
    var binding: ActivityPluginBinding? = null
    var activity: Activity? = null
    val players = HashMap<Int, VideoPlayerView>()
}
