/*
 * Creates the native web view that Flutter embeds, decoding creation arguments with the standard
 * codec as a map and passing the shared messenger to each view.
 */
package webview.plugin

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class WebViewFactory(private  val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
  override fun create(context: Context?, id: Int, args: Any?): PlatformView {
    return WebViewPlatformView(context,  messenger, id, args as Map<String,Any>?)
  }
}
