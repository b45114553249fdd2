/*
 * Shows a video in a player view with custom on-screen controls, as a Flutter platform view, and
 * reports playback to Dart as map events over an EventChannel. initializePlayer builds the player
 * with an HTTP data source and an IMA ads loader, then registers this view as the player's
 * listener, so the Player.Listener callbacks send the buffering, initialized and completed events.
 * The buttons, the seek bar and the public control methods all act on the shared player field, and
 * most of them do nothing until initializePlayer has created it. Full screen moves the player
 * container from its inline RelativeLayout into a dialog, and dismissing or cancelling the dialog
 * moves it back. releasePlayer detaches and frees the player and the ads loader.
 */
package app.player.video

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import g.p.a
import io.flutter.plugin.common.EventChannel
import java.util.Collections

class VideoPlayerView(
    context: Context,
    private val eventChannel: EventChannel
) : FrameLayout(context), Player.Listener {
    /**
     * Null before initializePlayer and after releasePlayer; most members check it or use a safe
     * call before touching it.
     */
    private var player: ExoPlayer? = null

    /**
     * Kept so that initializePlayer can apply the repeat mode to a player built after setLooping
     * was called.
     */
    private var looping: Boolean = false
    /**
     * Reset to false by initializePlayer and set on the first STATE_READY, so each new player
     * sends sendInitializedEvent's event only once.
     */
    private var initialized: Boolean = false
    private var playerView: StyledPlayerView

    private var playButton: ImageButton
    var forwardButton: ImageButton
    var backwardButton: ImageButton
    var fullScreenButton: ImageButton
    var topVideoButtons: ConstraintLayout
    var bottomVideoButtons: ConstraintLayout
    var volumeButton: ImageButton

    /**
     * The last buffering state sent to Dart; setBuffering emits an event only when this changes.
     */
    private var buffering = false

    /**
     * Stops enterFullScreen from opening a second dialog; cleared by the dismiss or cancel handler
     * that restores the inline layout.
     */
    private var fullScreen = false
    private var fullScreenDialog: Dialog? = null
    private var fullScreenContainer: FrameLayout? = null

    var durationTextView: TextView
    var positionTextView: TextView
    var seekBar: SeekBar

    /**
     * Stored by initializePlayer; the ads URL decides whether the media item carries an ads
     * configuration.
     */
    private var videoUrl: String = ""
    private var adsUrl: String = ""
    private var playWhenReady = true
    /**
     * Every event goes through this holder; the stream handler gives it the Dart sink on listen
     * and clears it on cancel.
     */
    private var eventSink: EventSinkHolder? = null
    /**
     * One loader, created here, serves every ads configuration through provideAdsLoader and is
     * bound to the player in initializePlayer.
     */
    private var adsLoader: ImaAdsLoader? = null

    init {
        a.l(context)

        setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The layout is inflated into this view, so the findViewById calls below find its
        // children.
        inflate(context, R.layout.video_player_view, this)

        playerView = findViewById<StyledPlayerView>(R.id.player_view)
        topVideoButtons = findViewById<ConstraintLayout>(R.id.top_video_item)
        bottomVideoButtons = findViewById<ConstraintLayout>(R.id.bottom_video_item)
        playButton = findViewById<ImageButton>(R.id.buttonPlay)
        forwardButton = findViewById<ImageButton>(R.id.buttonForward)
        backwardButton = findViewById<ImageButton>(R.id.buttonBackward)
        fullScreenButton = findViewById<ImageButton>(R.id.buttonFullScreen)
        volumeButton = findViewById<ImageButton>(R.id.buttonVolume)
        durationTextView = findViewById<TextView>(R.id.duration_text)
        positionTextView = findViewById<TextView>(R.id.position_text)
        seekBar = findViewById<SeekBar>(R.id.seekbar)
        // The player view's built-in controller is turned off; the buttons and seek bar from the
        // layout act as the controls.
        this.playerView.useController = false

//         Default ads loader
        adsLoader = ImaAdsLoader.Builder(context).build()
        eventSink = EventSinkHolder()
        eventChannel.setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onCancel(o: Any) {
                    eventSink?.setDelegate(null)
                }

                override fun onListen(o: Any?, sink: EventChannel.EventSink) {
                    eventSink?.setDelegate(sink)
                }
            }
        )

        playButton.setOnClickListener(::onPlayClick)
        forwardButton.setOnClickListener(::onForwardClick)
        backwardButton.setOnClickListener(::onBackwardClick)
        volumeButton.setOnClickListener(::onVolumeClick)
        // The dialog is null outside full screen, so this button only does something while the
        // full-screen dialog is showing.
        fullScreenButton.setOnClickListener(::onExitFullScreenClick)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // The seek happens only when the user lets go. For example, progress 250 with a
            // duration of 80000 ms seeks to 250 / 1000 * 80000 = 20000 ms.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (player != null) {
                    val duration = player!!.duration
                    // The seek bar progress is in thousandths of the duration
                    val tempProgress = ((seekBar?.progress?.toDouble() ?: 0.0) / 1000 * duration).toLong()
                    player!!.seekTo(tempProgress)
                }
            }

        })
    }

    /**
     * With no player, both comparisons are false and the click does nothing.
     */
    private fun onPlayClick(view: View) {
        if (player?.isPlaying == true) {
            pause()
        } else if (player?.isPlaying == false) {
            play()
        }
    }

    /**
     * Sends nothing until a player exists and has reached STATE_READY once.
     */
    private fun sendInitializedEvent() {
        if (initialized) {
            val player = this.player
            if (player != null) {
                val params = HashMap<String, Any?>()

                params["event"] = "initialized"
                params["duration"] = player.duration

                if (this.player?.videoFormat != null) {
                    val formatInfo = player.videoFormat!!
                    var width = formatInfo.width
                    var height = formatInfo.height

                    val rotationDegrees = formatInfo.rotationDegrees
                    // For a quarter turn, width and height are swapped so Dart gets the displayed
                    // size: a 1920x1080 stream at 90 degrees is reported as 1080 wide and 1920
                    // high.
                    if (rotationDegrees == 90 || rotationDegrees == 270) {
                        val temp = width
                        width = height
                        height = temp
                    }

                    params["width"] = width
                    params["height"] = height

                    // A half turn keeps the same size, so only the 180 case is sent as a rotation
                    // correction.
                    if (rotationDegrees == 180) {
                        params["rotationCorrection"] = rotationDegrees
                    }
                }

                eventSink?.success(params)
            }
        }
    }

    private fun onForwardClick(view: View) {
        if (player != null) {
            // Moves 10000 ms forward from the current position.
            player!!.seekTo(player!!.currentPosition + 10000)
        }
    }

    /**
     * Portrait is requested before the null check, so it is applied even when the layout has
     * already been restored.
     */
    private fun onFullScreenDismiss(containerVideoPlayer: View, parent: View, di: DialogInterface) {
        ActivityTracker.currentActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        if(fullScreenDialog == null) {
            return
        }

        fullScreenContainer?.removeView(containerVideoPlayer)
        fullScreenContainer?.visibility = View.GONE
        topVideoButtons.visibility = View.GONE
        bottomVideoButtons.visibility = View.GONE

        (parent as RelativeLayout).addView(
            containerVideoPlayer,
        )

        // A non-negative value means playback is at or past the end. With a duration of 60000 ms
        // and a position of 60000 ms, it seeks to 59900 ms and plays again, so the video does not
        // sit in the ended state.
        val pastEnd = player!!.currentPosition - player!!.duration

        if(pastEnd >= 0) {
            player?.seekTo(player!!.duration - 100)
            player?.play()
        }

        fullScreenDialog = null
        fullScreen = false
    }

    /**
     * Does the same steps as onFullScreenDismiss. Cancelling a Dialog also dismisses it, so both
     * listeners can fire; whichever runs first clears fullScreenDialog, and the other only resets
     * the orientation.
     */
    private fun onFullScreenCancel(containerVideoPlayer: View, parent: View, di: DialogInterface) {
        ActivityTracker.currentActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        if(fullScreenDialog == null) {
            return
        }

        fullScreenContainer?.removeView(containerVideoPlayer)
        fullScreenContainer?.visibility = View.GONE
        topVideoButtons.visibility = View.GONE
        bottomVideoButtons.visibility = View.GONE

        (parent as RelativeLayout).addView(
            containerVideoPlayer,
        )

        val pastEnd = player!!.currentPosition - player!!.duration

        if(pastEnd >= 0) {
            player?.seekTo(player!!.duration - 100)
            player?.play()
        }

        fullScreenDialog = null
        fullScreen = false
    }

    private fun onBackwardClick(view: View) {
        if (player != null) {
            // Moves 10000 ms back from the current position.
            player!!.seekTo(player!!.currentPosition - 10000)
        }
    }

    private fun onVolumeClick(view: View) {
        if (player != null) {
            // Works as a mute toggle: a volume of 0 goes back to full volume, and any other volume
            // goes to 0.
            if(player!!.volume == 0F) {
                player!!.setVolume(1F)
            }else {
                player!!.setVolume(0F)
            }
        }
    }

    private fun onExitFullScreenClick(view: View) {
        fullScreenDialog?.dismiss()
    }

    // Builds a data source factory whose HTTP requests carry the given cookie header
    private fun buildDataSourceFactory(context: Context, cookie: String): DataSource.Factory {
        // DefaultDataSource handles local and content URIs itself and passes network URIs to the
        // wrapped HTTP factory, which adds the user agent and the cookie header.
        return DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory().apply {
            setUserAgent(Util.getUserAgent(context, "ima_video_player"))
            setDefaultRequestProperties(
                mapOf(
                    "Cookie" to cookie
                )
            )
        })
    }

    /**
     * Gives zero-padded minutes and seconds, without hours: 125000 ms gives "02:05", and 3725000
     * ms gives "62:05".
     */
    private fun formatTime(timeInMilliSec: Long): String {
        val totalSeconds = timeInMilliSec / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60
        val secondsString = if ((seconds / 10) == 0L) "0$seconds" else seconds.toString()
        val minutesString = if ((minutes / 10) == 0L) "0$minutes" else minutes.toString()
        val formattedTime = "$minutesString:$secondsString"
        return formattedTime
    }

    /**
     * The configuration is ignored; the same shared loader is returned for every media item.
     */
    private fun provideAdsLoader(adsConfiguration: MediaItem.AdsConfiguration): AdsLoader? {
        return adsLoader
    }

    fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    /**
     * Dart gets a list that holds one range, from 0 to the buffered position in milliseconds.
     */
    fun sendBufferingUpdate() {
        if (player == null) {
            return
        }
        val params: HashMap<String, Any?> = java.util.HashMap()
        params["event"] = "bufferingUpdate"
        val range = listOf(0L, player?.bufferedPosition)
        params["values"] = Collections.singletonList(range)
        eventSink!!.success(params)
    }

    /**
     * Moves the player container into a full-screen dialog, shows it and requests landscape.
     */
    fun enterFullScreen() {
        if(fullScreen) {
            return
        }
        fullScreen = true

        val parent = findViewById<View>(R.id.videoRelativeLayout)
        val containerVideoPlayer = findViewById<View>(R.id.containerVideoPlayer)

        val currentActivity = ActivityTracker.currentActivity()!!
        fullScreenDialog = Dialog(
            currentActivity,
            R.style.FullScreenDialog
        )

        fullScreenDialog?.apply {
            // Both listeners are set before show, so a back press or a call to dismiss puts the
            // container back into its inline parent.
            setOnDismissListener { di -> onFullScreenDismiss( containerVideoPlayer, parent, di) }
            setOnCancelListener { di -> onFullScreenCancel( containerVideoPlayer, parent, di) }

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.setBackgroundDrawableResource(android.R.color.transparent)
            setCancelable(true)
            setContentView(R.layout.video_fullscreen_dialog)
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            fullScreenContainer = window!!.findViewById<FrameLayout>(R.id.fullscreen_container)
            (parent as RelativeLayout).removeView(containerVideoPlayer)
            fullScreenContainer?.visibility = View.VISIBLE
            fullScreenContainer?.addView(
                containerVideoPlayer,
            )

            topVideoButtons.visibility = View.VISIBLE
            bottomVideoButtons.visibility = View.VISIBLE

            show()

            ActivityTracker.currentActivity()!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)

            // The same restart near the end as in the dismiss handler, so entering full screen
            // after playback ends shows the video playing.
            val pastEnd = player!!.currentPosition - player!!.duration

            if(pastEnd >= 0) {
                player?.seekTo(player!!.duration - 100)
                player?.play()
            }
        }
    }

    /**
     * Only a playing player is paused, and the button icon switches to play.
     */
    fun pause() {
        if(player?.isPlaying == true)  {
            player?.pause()
            playButton.setImageResource(R.drawable.ic_play)
        }
    }

    /**
     * Sends an "initialized" event on every timeline change, which includes the changes as ads are
     * loaded and played. The event carries the ad flag and the position, and the duration label is
     * refreshed as well.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
        println("onTimelineChanged timeline $timeline")
        println("duration ${player?.duration}")
        durationTextView.text = formatTime(player!!.duration)

        val params = HashMap<String, Any?>()
        params["event"] = "initialized"
        params["duration"] = player!!.duration
        params["adsUpdate"] = player!!.isPlayingAd
        params["position"] = player!!.currentPosition
        eventSink?.success(params)
    }

    /**
     * Buffering returns early, so the flag stays set; ready, ended and idle fall through to clear
     * it, and any other state returns without touching it.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> {
            }
            Player.STATE_BUFFERING -> {
                setBuffering(true)
                sendBufferingUpdate()
                return
            }
            Player.STATE_READY -> {
                // Later READY states, such as after a seek, are ignored so the event is not sent
                // twice.
                if (initialized) {
                    return
                }
                initialized = true
                sendInitializedEvent()
            }
            Player.STATE_ENDED -> {
                val params = HashMap<String, Any?>()
                Log.d("player event", "state_ended")
                params["event"] = "completed"
                if (player != null) {
                    params["duration"] = player!!.duration
                    // The position is reported as the full duration, so Dart sees playback at the
                    // end.
                    params["position"] = player!!.duration
                }
                eventSink!!.success(params)
            }
            else -> return
        }
        setBuffering(false)
    }

    /**
     * Returns null with no player, so a caller can tell that nothing was updated.
     */
    fun updateDurationText(): Long? {
        val duration = player?.duration
        if (duration != null) {
            durationTextView.text = formatTime(duration)
        }
        return duration
    }

    /**
     * Builds a new player each time it is called and returns true. The data source gets an empty
     * cookie, and an empty ads URL gives a media item with no ads.
     */
    fun initializePlayer(videoUrl: String, adsUrl: String): Boolean {
        this.videoUrl = videoUrl
        this.adsUrl = adsUrl
        val dataSourceFactory = buildDataSourceFactory(context, "")
        val mediaSourceFactory =
            DefaultMediaSourceFactory(dataSourceFactory)
                .setLocalAdInsertionComponents({ adsConfiguration -> provideAdsLoader(adsConfiguration) }, playerView)
        player = ExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).build()
        val url = Uri.parse(this.videoUrl)
        val urlForAds = Uri.parse(this.adsUrl)

        val mediaItem = if (adsUrl.isEmpty()) {
            MediaItem.Builder().setUri(url).build()
        } else {
            MediaItem.Builder().setUri(url).setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(urlForAds).build()
            ).build()
        }

        player?.apply {
            setMediaItem(mediaItem)
            prepare()

            addListener(this@VideoPlayerView)
            // The field starts true, so playback begins as soon as the player is ready.
            setPlayWhenReady(this@VideoPlayerView.playWhenReady)

            if (looping) {
                setRepeatMode(Player.REPEAT_MODE_ALL)
            }else {
                setRepeatMode(Player.REPEAT_MODE_OFF)
            }
        }

        playerView.player = player
        adsLoader?.setPlayer(player)

        playerView.setControllerAutoShow(true)
        playerView.showController()

        // Cleared after setup so the next STATE_READY sends the initialized event for this player.
        initialized = false
        return true
    }

    /**
     * Sends "bufferingStart" or "bufferingEnd" only when the state actually changes, so repeated
     * calls with the same value send nothing.
     */
    fun setBuffering(buffering: Boolean) {
        if (this.buffering != buffering) {
            this.buffering = buffering

            val params = HashMap<String, Any?>()
            params["event"] = if (this.buffering) {
                "bufferingStart"
            } else {
                "bufferingEnd"
            }

            eventSink!!.success(params)
        }
    }

    /**
     * The value is stored for players built later and applied to the current player, if there is
     * one.
     */
    fun setLooping(value: Boolean) {
        looping = value
        player?.setRepeatMode(if (value) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF)
    }

    fun setPlayBackSpeed(value: Float) {
        player?.setPlaybackSpeed(value)
    }

    fun setVolume(value: Float) {
        player?.setVolume(value)
    }

    /**
     * Only a player that is not playing is started, and the icon switches to pause.
     */
    fun play() {
        if(player?.isPlaying == false) {
            player?.play()
            playButton.setImageResource(R.drawable.ic_pause)
        }
    }

    /**
     * Intended to be called repeatedly. For example, at 30000 ms into a 120000 ms video, the seek
     * bar is set to 30000 * 1000 / 120000 = 250.
     */
    fun updatePositionText(): Long? {
        val position = player?.currentPosition
        if (position != null) {
            positionTextView.text = formatTime(position)
            // The seek bar progress is in thousandths of the duration
            seekBar.progress = (position * 1000 / player!!.duration).toInt()
        }
        return position
    }

    fun releasePlayer() {
        // The ads loader and the view are detached before the player is released, so neither keeps
        // a released player; the ads loader is released with it.
        adsLoader?.setPlayer(null)
        adsLoader?.release()
        playerView.player = null
        player?.apply {
            release()
            // With the field cleared, the null-checked methods do nothing until initializePlayer
            // runs again.
            player = null
        }
    }
}
