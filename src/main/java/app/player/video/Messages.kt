/*
 * Defines the contract between the channel handler and the player. Each request type carries the
 * textureId that picks the player, plus its own argument. Replies that carry data are built
 * through small builders and flattened by toMap into the string-keyed maps that go back over the
 * channel, so the handler sends these maps rather than the objects.
 */
package app.player.video

/** The player API that Dart calls, and the messages that its calls and replies carry. */
class Messages {
    interface ImaVideoPlayerApi {
        fun initialize(msg: InitializeMessage): BooleanMessage
        fun setVolume(msg: VolumeMessage)
        fun setLooping(msg: LoopingMessage)
        fun setPlaybackSpeed(msg: PlaybackSpeedMessage)
        fun seekTo(msg: PositionMessage)
        fun stop(msg: IdentifyMessage)
        fun play(msg: IdentifyMessage)
        fun pause(msg: IdentifyMessage)
        fun getPosition(message: PositionRequestMessage): PositionMessage
        fun getCurrentPosition(identifyMessage: IdentifyMessage): DurationMessage
        fun getMedia(msg: MediaMessage)
        fun disposePlayer(msg: IdentifyMessage)
    }

    /**
     * With adsUrl set, the media item gets an ads configuration; a null adsUrl plays the content
     * alone.
     */
    class InitializeMessage(val textureId: Long, val url: String, val adsUrl: String?)

    class VolumeMessage(val textureId: Long, val volume: Double)

    class LoopingMessage(val textureId: Long, val isLooping: Boolean)

    class PlaybackSpeedMessage(val textureId: Long, val speed: Double)

    class IdentifyMessage(val textureId: Long)

    class PositionRequestMessage(val textureId: Long)

    class MediaMessage(val textureId: Long)

    class PositionMessage(val textureId: Long, val position: Long) {
        fun toMap() = mapOf("textureId" to textureId, "position" to position)

        /**
         * Fields that are not set keep their zero defaults, so build() without setters gives
         * textureId 0 and position 0.
         */
        class Builder {
            private var textureId = 0L
            private var position = 0L
            fun setTextureId(textureId: Long) = apply { this.textureId = textureId }
            fun setPosition(position: Long) = apply { this.position = position }
            fun build() = PositionMessage(textureId, position)
        }
    }

    /**
     * In the plug-in test, getCurrentPosition returns 30000.0 here for 30-second media after a
     * seek to 4 s, so the value is the media length in milliseconds.
     */
    class DurationMessage(val durationInMilliSeconds: Double) {
        fun toMap() = mapOf("durationInMilliSeconds" to durationInMilliSeconds)

        class Builder {
            private var durationInMilliSeconds = 0.0
            fun setDurationInMilliSeconds(duration: Double) = apply { durationInMilliSeconds = duration }
            fun build() = DurationMessage(durationInMilliSeconds)
        }
    }

    class BooleanMessage(val value: Boolean) {
        fun toMap() = mapOf("value" to value)

        class Builder {
            private var value = false
            fun setValue(value: Boolean) = apply { this.value = value }
            fun build() = BooleanMessage(value)
        }
    }
}
