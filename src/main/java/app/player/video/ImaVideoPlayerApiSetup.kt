/*
 * Decodes method calls on one named channel into typed messages and hands them to the given API.
 * The handler reads the call arguments as a map, builds the message that the method needs, calls
 * the API and replies. Message results are turned into maps, calls returning Unit reply null, an
 * unknown method replies not implemented, and anything thrown inside the try becomes an error
 * reply with code error.
 */
package app.player.video

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * Registers the player API on the messenger: each call names an API method and carries its message
 * as a map; the reply message goes back as a map, and a call that throws replies with an error.
 */
object ImaVideoPlayerApiSetup {
    const val CHANNEL = "ima_video_player_api"

    fun setup(messenger: BinaryMessenger, api: Messages.ImaVideoPlayerApi) {
        MethodChannel(messenger, CHANNEL).setMethodCallHandler { call, result ->
            val args = (call.arguments ?: emptyMap<String, Any?>()) as Map<*, *>
            try {
                // Lazy, so an unknown method is answered not implemented even without a textureId.
                // A missing or non-numeric id throws and reaches the catch, and an Int such as 7
                // becomes 7L.
                val textureId by lazy { (args["textureId"] as Number).toLong() }
                val reply: Any? = when (call.method) {
                    "initialize" -> api.initialize(
                        Messages.InitializeMessage(textureId, args["url"] as String, args["adsUrl"] as String?)
                    ).toMap()
                    "setVolume" -> api.setVolume(
                        Messages.VolumeMessage(textureId, (args["volume"] as Number).toDouble())
                    )
                    "setLooping" -> api.setLooping(Messages.LoopingMessage(textureId, args["isLooping"] as Boolean))
                    "setPlaybackSpeed" -> api.setPlaybackSpeed(
                        Messages.PlaybackSpeedMessage(textureId, (args["speed"] as Number).toDouble())
                    )
                    "seekTo" -> api.seekTo(Messages.PositionMessage(textureId, (args["position"] as Number).toLong()))
                    "stop" -> api.stop(Messages.IdentifyMessage(textureId))
                    "play" -> api.play(Messages.IdentifyMessage(textureId))
                    "pause" -> api.pause(Messages.IdentifyMessage(textureId))
                    "getPosition" -> api.getPosition(Messages.PositionRequestMessage(textureId)).toMap()
                    "getCurrentPosition" -> api.getCurrentPosition(Messages.IdentifyMessage(textureId)).toMap()
                    "getMedia" -> api.getMedia(Messages.MediaMessage(textureId))
                    "disposePlayer" -> api.disposePlayer(Messages.IdentifyMessage(textureId))
                    else -> return@setMethodCallHandler result.notImplemented()
                }
                // Unit is not a type the standard codec encodes, so void calls reply null; the
                // plug-in test sees success null for setVolume.
                result.success(if (reply is Unit) null else reply)
            } catch (e: Throwable) {
                result.error("error", e.toString(), null)
            }
        }
    }
}
