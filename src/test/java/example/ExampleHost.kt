/*
 * Runs all four plug-ins on one engine and one activity under Robolectric, acting as the Flutter
 * side. It sends calls on each plug-in's channel, listens on the event channels, and plays the
 * Android parts a device would, such as returning an activity result and running the looper. Each
 * reply is printed as it arrives, and the collected events and SDK log lines are printed at the
 * end of each section.
 */
package example

import android.os.Looper
import app.nielsen.events.PianoSdkPlugin
import app.nielsen.plugin.NielsenSdkPlugin
import app.player.video.ImaVideoPlayerApiSetup
import app.player.video.ImaVideoPlayerPlugin
import app.player.video.idleUntil
import app.player.video.writeWav
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.piano.android.composer.Composer
import io.piano.android.composer.model.events.SetResponseVariable
import io.piano.android.id.PianoIdActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import webview.plugin.WebViewPlugin
import java.io.File

/**
 * The start of the four plug-ins: does the Flutter engine's part under Robolectric, as a Flutter app
 * would, and prints each reply and event. Run it with `mvn -q test -Dtest=ExampleHost`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        val engine = FlutterEngine()
        for (plugin in listOf(PianoSdkPlugin(), NielsenSdkPlugin(), ImaVideoPlayerPlugin(), WebViewPlugin())) {
            engine.add(plugin, activity)
        }
        val messenger = engine.messenger
        // Prints each reply at send time; an asynchronous reply such as signIn's is printed again
        // once it has arrived.
        fun send(channel: String, method: String, arguments: Any?) =
            messenger.send(channel, method, arguments).also { println("$channel $method -> $it") }

        // Piano: a paywall experience and a sign-in.
        send("piano_sdk", "initialize", mapOf("environment" to "PRODUCTION", "aid" to "example-aid"))
        // Listening first, so the event queued next is collected when the request delivers it.
        val variables = messenger.listen("set_response_variable_event_stream")
        Composer.experience += SetResponseVariable(mapOf("paywall" to "soft"))
        send("piano_sdk", "requestExperience", mapOf("pianoExperienceRequest" to mapOf("zone" to "home")))
        // Events reach the listeners only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        println("set_response_variable_event_stream: $variables")
        val signIn = send("piano_sdk", "signIn", null)
        // The sign-in reply waits for the Piano ID screen: its launch is taken, the screen is run,
        // and its result is handed back to the activity.
        val started = shadowOf(activity).nextStartedActivityForResult
        val screen = shadowOf(Robolectric.buildActivity(PianoIdActivity::class.java, started.intent).create().get())
        shadowOf(activity).receiveResult(started.intent, screen.resultCode, screen.resultIntent)
        println("piano_sdk signIn, after the Piano ID screen -> $signIn")

        // Nielsen: the SDK reports what it would send to the Android log.
        send("nielsen_sdk", "init", mapOf("appId" to "example-app", "appVersion" to "2.0", "appName" to "Example", "sfCode" to "dcr"))
        // Metadata follows init, so it reaches the SDK; init sent no isDebugBuild, so the SDK
        // started without a debug flag.
        send("nielsen_sdk", "loadMetadata", mapOf("type" to "content", "section" to "news", "assetId" to "example-1"))
        ShadowLog.getLogsForTag("AppSdk").forEach { println("AppSdk: ${it.msg}") }

        // The video player, on a media file of two seconds.
        engine.platformViews.createView(activity, "ima_video_player", 1, null)
        // The view created with id 1 reports on this channel, and 1 is also the textureId of the
        // calls below.
        val playerEvents = messenger.listen("ima_video_player_1")
        val media = writeWav(File(activity.cacheDir, "example.wav"), 2)
        send(ImaVideoPlayerApiSetup.CHANNEL, "initialize", mapOf("textureId" to 1, "url" to media.toURI().toString()))
        // Waits for the two-second media to finish playing.
        idleUntil { playerEvents.any { (it as Map<*, *>)["event"] == "completed" } }
        println("ima_video_player_1: $playerEvents")

        // The web view.
        engine.platformViews.createView(activity, "webview", 2, mapOf("html" to "<p>Example</p>"))
        // The view created with id 2 answers on webview2, and loadUrl takes the address as the
        // bare argument.
        send("webview2", "loadUrl", "https://example.org/")
        // The plug-in-wide channel, apart from any view.
        send("ansa_web_view", "getPlatformVersion", null)
    }
}
