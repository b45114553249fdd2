/*
 * Acts as both the Flutter platform view for one player and the handler for
 * Messages.ImaVideoPlayerApi calls. Most calls go to a VideoPlayerController, which finds the
 * target VideoPlayerView in ImaVideoPlayerRegistry.players by the message's textureId. The init
 * block passes this object and the messenger to ImaVideoPlayerApiSetup before the controller is
 * built. Building the controller puts a new player into the registry under playerId. The view
 * returned to Flutter is that registry entry, so removing it through dispose or disposePlayer
 * makes a later getView throw.
 */
package app.player.video

import android.content.Context
import android.view.View
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import io.flutter.view.TextureRegistry

class ImaVideoPlayerView(

    context: Context,
    playerId: Int,
    messenger: BinaryMessenger,
    textureRegistry: TextureRegistry
) :
    PlatformView, Messages.ImaVideoPlayerApi {

    private val tag: String = ImaVideoPlayerView::class.java.simpleName

    private var controller: VideoPlayerController

    init {
        ImaVideoPlayerApiSetup.setup(messenger, this)
        controller = VideoPlayerController(
            context,
            playerId,
            textureRegistry,
            messenger,
        )
    }

    /**
     * Removes and releases only the entry under this view's own playerId.
     */
    override fun dispose() {
        controller.dispose()
    }

    override fun getView(): View {
        return controller.getView()
    }

    override fun initialize(msg: Messages.InitializeMessage): Messages.BooleanMessage {
        val videoPath = msg.url
        val vastUrl = msg.adsUrl
        // A null adsUrl becomes an empty string, and the Long textureId is narrowed to Int to pick
        // the player. The reply is false when no player is registered under that id.
        val initialize = controller.initialize(videoPath, vastUrl ?: "", msg.textureId.toInt())
        return Messages.BooleanMessage.Builder().setValue(initialize).build()
    }

    override fun setVolume(msg: Messages.VolumeMessage) {
        // The Double volume is narrowed to Float before it reaches the player.
        controller.setVolume(msg.volume.toFloat(), msg.textureId.toInt())
    }

    override fun setLooping(msg: Messages.LoopingMessage) {
        controller.setLooping(msg.isLooping, msg.textureId.toInt())
    }


    override fun setPlaybackSpeed(msg: Messages.PlaybackSpeedMessage) {
        controller.setPlaybackSpeed(msg.speed.toFloat(), msg.textureId.toInt())
    }

    override fun seekTo(msg: Messages.PositionMessage) {
        controller.seekTo(msg.position, msg.textureId.toInt())
    }

    /**
     * controller.stop only pauses the player; it neither seeks nor releases.
     */
    override fun stop(msg: Messages.IdentifyMessage) {
        controller.stop(msg.textureId.toInt())
    }

    override fun play(msg: Messages.IdentifyMessage) {
        controller.play(msg.textureId.toInt())
    }

    override fun pause(msg: Messages.IdentifyMessage) {
        controller.pause(msg.textureId.toInt())
    }

    override fun getPosition(message: Messages.PositionRequestMessage): Messages.PositionMessage {
        val currentPosition = controller.getPosition(message.textureId.toInt())
        // The Double position is truncated by toLong, so 1234.0 gives 1234. It is 0 when no player
        // is found. The request's textureId is echoed back unchanged.
        val position: Messages.PositionMessage = Messages.PositionMessage.Builder().setPosition(currentPosition.toLong()).setTextureId(message.textureId).build()
        // The buffering update goes to the player that textureId names, if it is still registered.
        controller.getPlayer(message.textureId.toInt())?.sendBufferingUpdate()
        return position
    }

    override fun getCurrentPosition(identifyMessage: Messages.IdentifyMessage): Messages.DurationMessage {
        // Replies with controller.getDuration for the textureId, which is 0.0 when no player is
        // registered.
        val duration = controller.getDuration(identifyMessage.textureId.toInt())
        return Messages.DurationMessage.Builder().setDurationInMilliSeconds(duration).build()
    }

    override fun getMedia(msg: Messages.MediaMessage) {
        TODO("Not yet implemented")
    }

    override fun disposePlayer(msg: Messages.IdentifyMessage) {
        // Releases the player and removes its registry entry; later getView calls on this view's
        // controller throw.
        ImaVideoPlayerRegistry.players.remove(msg.textureId.toInt())?.releasePlayer()
    }

    override fun onInputConnectionLocked() {
        super.onInputConnectionLocked()
    }

    override fun onInputConnectionUnlocked() {
        super.onInputConnectionUnlocked()
    }

    override fun onFlutterViewAttached(view: View) {
        super.onFlutterViewAttached(view)
    }

    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
    }

}
