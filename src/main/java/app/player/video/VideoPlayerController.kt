/*
 * Creates a VideoPlayerView on its own EventChannel and stores it in the shared
 * ImaVideoPlayerRegistry.players map under the constructor's playerId. The controller holds no
 * player reference: each operation looks its player up in that map. Most methods take a playerId
 * parameter that shadows the constructor's, so they can reach any registered player, while getView
 * and dispose use the constructor's id. When an id is missing, commands do nothing and queries
 * return 0.0 or false, but getView throws.
 */
package app.player.video

import android.content.Context
import android.view.View
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.view.TextureRegistry

class VideoPlayerController(
    private var context: Context,
    private var playerId: Int,
    textureRegistry: TextureRegistry,
    messenger: BinaryMessenger
) {
    private val tag = VideoPlayerController::class.java.simpleName

    private val messenger: BinaryMessenger

    init {
        this.messenger = messenger
        // The channel name embeds the player id, for example playerId 3 gives
        // "ima_video_player_3".
        val eventChannel = EventChannel(messenger, "ima_video_player_$playerId")
        val playerView =
            VideoPlayerView(
                context,
                eventChannel,
            )
        // put replaces any entry already stored under the same id.
        ImaVideoPlayerRegistry.players.put(playerId, playerView)
    }

    fun getView(): View {
        // The !! throws once dispose or disposePlayer has removed this id from the registry.
        return ImaVideoPlayerRegistry.players.get(playerId)!!
    }

    fun getDuration(playerId:Int): Double {
        val playerView = ImaVideoPlayerRegistry.players.get(playerId)
        val time:Long? = playerView?.updateDurationText()
        // Converts the Long to Double by dividing by 1.0, so 5000 becomes 5000.0. A missing player
        // or a null result gives 0.0.
        return if (time != null) time / 1.0 else 0.0
    }

    fun getPosition(playerId:Int): Double {
        val playerView = ImaVideoPlayerRegistry.players.get(playerId)
        val time: Long? = playerView?.updatePositionText()
        return if (time != null) time / 1.0 else 0.0
    }

    // Looks up the player of the playerId passed in; null when none is registered under it.
    fun getPlayer(playerId:Int): VideoPlayerView? {
        return ImaVideoPlayerRegistry.players.get(playerId)
    }

    fun initialize(videoUrl: String, adsUrl: String, playerId: Int): Boolean {
        val playerView = ImaVideoPlayerRegistry.players.get(playerId)
        // Returns false when no view is registered for the playerId passed in.
        return playerView?.initializePlayer(videoUrl, adsUrl) ?: false
    }

    fun play(playerId:Int) {
        val playerView = ImaVideoPlayerRegistry.players.get(playerId)
        playerView?.play()
    }

    fun pause(playerId:Int) {
        val playerView = ImaVideoPlayerRegistry.players.get(playerId)
        playerView?.pause()
    }

    fun setVolume(volume: Float,playerId:Int) {
        val playerView = ImaVideoPlayerRegistry.players.get(playerId)
        playerView?.setVolume(volume)
    }

    fun setLooping(looping: Boolean,playerId:Int) {
        val playerView = ImaVideoPlayerRegistry.players.get(playerId)
        playerView?.setLooping(looping)
    }

    fun setPlaybackSpeed(playbackSpeed: Float,playerId:Int) {
        val playerView = ImaVideoPlayerRegistry.players.get(playerId)
        playerView?.setPlayBackSpeed(playbackSpeed)
    }

    fun seekTo(position: Long,playerId:Int) {
        val playerView = ImaVideoPlayerRegistry.players.get(playerId)
        playerView?.seekTo(position)
    }

    fun stop(playerId:Int) {
        val playerView = ImaVideoPlayerRegistry.players.get(playerId)
        // Stop maps to pause on the player.
        playerView?.pause()
    }

    fun dispose() {
        val playerView = ImaVideoPlayerRegistry.players.remove(playerId)
        // Releases the player and forgets its registry entry.
        playerView?.releasePlayer()
    }
}
