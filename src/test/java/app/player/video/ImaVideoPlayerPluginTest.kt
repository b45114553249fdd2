/*
 * Exercises the video player plug-in end to end under Robolectric. A platform view with id 7 is
 * created, the player API is called on the shared channel with textureId 7, and the view's event
 * channel ima_video_player_7 collects what the player reports. Real ExoPlayer playback runs on
 * generated silent WAV files, so tests poll with idleUntil until the player reaches the state they
 * need. The view's buttons, seek bar and full-screen dialog are driven directly on the view.
 */
package app.player.video

import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ImaVideoPlayerPluginTest {
    private val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
    private val engine = FlutterEngine().apply { add(ImaVideoPlayerPlugin(), activity) }
    /**
     * The view id doubles as the textureId of the API calls and names the event channel.
     */
    private val view = engine.platformViews.createView(activity, "ima_video_player", 7, null)
    private val events = engine.messenger.listen("ima_video_player_7")
    /**
     * A getter, so it reads the player that initialize installed after construction; before
     * initialize, the cast fails on null.
     */
    private val player get() = view.view.findViewById<StyledPlayerView>(R.id.player_view).player as ExoPlayer

    private fun call(method: String, arguments: Map<String, Any?>) =
        engine.messenger.send(ImaVideoPlayerApiSetup.CHANNEL, method, arguments)

    /**
     * The latest map event of that name; other events and non-map values are skipped.
     */
    private fun event(name: String) = events.filterIsInstance<Map<*, *>>().lastOrNull { it["event"] == name }

    /** Initializes the player on a WAV file of the given length and waits until it is ready, paused. */
    private fun readyPlayer(seconds: Int) {
        val media = writeWav(File(activity.cacheDir, "media.wav"), seconds)
        call("initialize", mapOf("textureId" to 7, "url" to media.toURI().toString()))
        // Playback starts by itself after initialize, so stop leaves a ready player that is not
        // playing.
        idleUntil { player.playbackState == Player.STATE_READY }
        call("stop", mapOf("textureId" to 7))
    }

    @Test
    fun aCreatedViewIsRegisteredUnderItsId() {
        assertSame(view.view, ImaVideoPlayerRegistry.players[7])
    }

    @Test
    fun initializePlaysTheMediaAndReportsItsEvents() {
        val media = writeWav(File(activity.cacheDir, "short.wav"), 1)
        assertEquals(mapOf("value" to true), call("initialize", mapOf("textureId" to 7, "url" to media.toURI().toString())).value)
        idleUntil { event("completed") != null }
        assertEquals(1000L, event("initialized")!!["duration"])
        // Without an adsUrl, the initialized event holds only event and duration; with one it also
        // carries adsUpdate, as the next test shows.
        assertTrue(mapOf("event" to "initialized", "duration" to 1000L) in events)
        // For one-second media, the completed event reports 1000 ms as both duration and position.
        assertEquals(mapOf("event" to "completed", "duration" to 1000L, "position" to 1000L), event("completed"))

        val seen = events.size
        call("seekTo", mapOf("textureId" to 7, "position" to 500))
        // Recomputed on each call because events keeps growing; only events after the seek count.
        val names = { events.drop(seen).map { (it as Map<*, *>)["event"] } }
        idleUntil { "bufferingEnd" in names() }
        // Seeking the finished 1000 ms media back to 500 ms gives this exact order, with completed
        // arriving before bufferingEnd.
        assertEquals(listOf("bufferingStart", "bufferingUpdate", "completed", "bufferingEnd"), names())
    }

    @Test
    fun withAnAdsUrlTheContentPlaysWithoutAds() {
        val media = writeWav(File(activity.cacheDir, "short.wav"), 1)
        call("initialize", mapOf("textureId" to 7, "url" to media.toURI().toString(), "adsUrl" to "https://ads.test/vast.xml"))

        idleUntil { event("completed") != null }
        assertEquals(false, events.filterIsInstance<Map<*, *>>().first { it["event"] == "initialized" }["adsUpdate"])
        assertNotNull(player.currentMediaItem!!.localConfiguration!!.adsConfiguration)
    }

    @Test
    fun initializeSetsUpThePlayerThatTheTextureIdNames() {
        val other = engine.platformViews.createView(activity, "ima_video_player", 8, null)
        readyPlayer(1)
        // View 8's player view stays empty, since initialize named textureId 7.
        assertNull(other.view.findViewById<StyledPlayerView>(R.id.player_view).player)
        other.dispose()
    }

    @Test
    fun playbackCallsReachThePlayerThatTheTextureIdNames() {
        readyPlayer(30)
        assertFalse(player.playWhenReady)

        call("play", mapOf("textureId" to 7))
        assertTrue(player.playWhenReady)
        call("pause", mapOf("textureId" to 7))
        assertFalse(player.playWhenReady)
        call("play", mapOf("textureId" to 7))
        call("seekTo", mapOf("textureId" to 7, "position" to 12_000))
        call("setVolume", mapOf("textureId" to 7, "volume" to 0.5))
        call("setLooping", mapOf("textureId" to 7, "isLooping" to true))
        call("setPlaybackSpeed", mapOf("textureId" to 7, "speed" to 1.5))
        // The main looper is not run between the seek and this check, so playback has not moved
        // the position off 12,000 ms.
        assertEquals(12_000L, player.currentPosition)
        // The Double 0.5 arrives as the float 0.5f, and looping true is mapped to REPEAT_MODE_ALL.
        assertEquals(0.5f, player.volume)
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        assertEquals(1.5f, player.playbackParameters.speed)

        // A textureId with no player still replies success null and leaves player 7 unchanged.
        assertEquals("success null", call("setVolume", mapOf("textureId" to 8, "volume" to 0.0)).toString())
        assertEquals(0.5f, player.volume)
    }

    @Test
    fun positionCallsReplyPositionAndDuration() {
        readyPlayer(30)
        call("seekTo", mapOf("textureId" to 7, "position" to 4_000))

        assertEquals(mapOf("textureId" to 7L, "position" to 4_000L), call("getPosition", mapOf("textureId" to 7)).value)
        // bufferingUpdate carries a list of start and end ranges, here the single range from 0 to
        // the buffered position.
        assertEquals(listOf(listOf(0L, player.bufferedPosition)), event("bufferingUpdate")!!["values"])
        // After the seek to 4 s this reply is 30000.0, the length of the 30-second media, as a
        // Double.
        assertEquals(mapOf("durationInMilliSeconds" to 30_000.0), call("getCurrentPosition", mapOf("textureId" to 7)).value)
        assertEquals("error", call("getMedia", mapOf("textureId" to 7)).status)
    }

    @Test
    fun theControlsDriveThePlayer() {
        readyPlayer(30)
        val root = view.view
        root.findViewById<ImageButton>(R.id.buttonPlay).performClick()
        assertTrue(player.playWhenReady)
        root.findViewById<ImageButton>(R.id.buttonPlay).performClick()
        assertFalse(player.playWhenReady)

        call("seekTo", mapOf("textureId" to 7, "position" to 5_000))
        root.findViewById<View>(R.id.buttonForward).performClick()
        // Forward and backward step by 10 s: 5,000 becomes 15,000 and then goes back to 5,000.
        assertEquals(15_000L, player.currentPosition)
        root.findViewById<View>(R.id.buttonBackward).performClick()
        assertEquals(5_000L, player.currentPosition)

        root.findViewById<View>(R.id.buttonVolume).performClick()
        // The volume button toggles between mute at 0 and full volume at 1.
        assertEquals(0f, player.volume)
        root.findViewById<View>(R.id.buttonVolume).performClick()
        assertEquals(1f, player.volume)

        val seekBar = root.findViewById<SeekBar>(R.id.seekbar)
        // The seek is made when tracking stops, so the listener is called directly; progress 500
        // lands at 15,000 ms, half of the 30-second media.
        seekBar.progress = 500
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertEquals(15_000L, player.currentPosition)
    }

    @Test
    fun enterFullScreenOpensTheFullScreenDialogAndItsButtonLeavesIt() {
        readyPlayer(30)
        val container = view.view.findViewById<View>(R.id.containerVideoPlayer)
        (view.view as VideoPlayerView).enterFullScreen()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Full screen moves the player container out of the view into the dialog's container,
        // requests landscape and shows the bottom bar.
        assertSame(dialog.findViewById<View>(R.id.fullscreen_container), container.parent)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertEquals(View.VISIBLE, container.findViewById<View>(R.id.bottom_video_item).visibility)

        container.findViewById<View>(R.id.buttonFullScreen).performClick()
        // The looper runs so that the dialog's dismissal completes before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        // Leaving full screen puts the container back into videoRelativeLayout, in portrait, with
        // the bottom bar hidden.
        assertSame(view.view.findViewById<View>(R.id.videoRelativeLayout), container.parent)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(View.GONE, container.findViewById<View>(R.id.bottom_video_item).visibility)
    }

    @Test
    fun disposeReleasesThePlayer() {
        readyPlayer(1)
        val playerView = view.view.findViewById<StyledPlayerView>(R.id.player_view)
        view.dispose()
        // Disposing the platform view detaches the player from its player view.
        assertNull(playerView.player)
    }

    @Test
    fun disposePlayerReleasesThePlayerAndForgetsIt() {
        readyPlayer(1)
        val playerView = view.view.findViewById<StyledPlayerView>(R.id.player_view)
        call("disposePlayer", mapOf("textureId" to 7))
        assertNull(ImaVideoPlayerRegistry.players[7])
        assertNull(playerView.player)
        // Once the player is forgotten, getPosition for its textureId still replies success.
        assertEquals("success", call("getPosition", mapOf("textureId" to 7)).status)
    }
}

/** Runs the main looper, and ExoPlayer's threads beside it, until the condition holds. */
fun idleUntil(condition: () -> Boolean) {
    // At most 5000 rounds, each advancing the main looper by 20 ms and sleeping 5 ms of real time
    // for ExoPlayer's threads. That is about 100 s of looper time and 25 s of sleep before
    // failing.
    repeat(5000) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
    fail("timed out")
}

/** Writes a WAV file of silence, 8 kHz mono 16-bit, of the given length. */
fun writeWav(file: File, seconds: Int): File {
    // There are 8000 samples a second of 2 bytes each, so one second is 16,000 bytes, which
    // ExoPlayer reads as 1000 ms.
    val dataSize = 16_000 * seconds
    // The standard 44-byte little-endian PCM header; the RIFF size counts everything after its
    // first 8 bytes, which is 36 header bytes plus the data.
    val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(dataSize)
    file.writeBytes(header.array() + ByteArray(dataSize))
    return file
}
