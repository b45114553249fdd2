package app.player.video

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import io.flutter.view.TextureRegistry

class ImaVideoPlayerViewFactory(messenger: BinaryMessenger, textureRegistry: TextureRegistry) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    private val tag = ImaVideoPlayerViewFactory::class.java.simpleName

    private val messenger: BinaryMessenger
    private val textureRegistry: TextureRegistry

    init {
        this.messenger = messenger
        this.textureRegistry = textureRegistry
    }

    /**
     * context!! throws if Flutter passes null; viewId becomes the playerId, so registry keys and
     * event channel names follow it; the creation args are ignored.
     */
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        return ImaVideoPlayerView(
            context!!, viewId, messenger, textureRegistry
        )
    }


}
