/*
 * Reads the registry's activity anew on each call, so it is null before any attach.
 */
package app.player.video

import android.app.Activity

/** The activity that the full-screen dialog opens on: the one the plug-in was last attached to. */
object ActivityTracker {
    fun currentActivity(): Activity? = ImaVideoPlayerRegistry.activity
}
