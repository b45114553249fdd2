/*
 * Forwards each event to the current sink. While the delegate is null, before a listener arrives
 * or after it is cleared, events are dropped.
 */
package app.player.video

import io.flutter.plugin.common.EventChannel

/** Hands each event to the sink that Dart listens with, and drops it while nobody listens. */
class EventSinkHolder {
    private var delegate: EventChannel.EventSink? = null

    fun setDelegate(sink: EventChannel.EventSink?) {
        delegate = sink
    }

    fun success(event: Any?) {
        delegate?.success(event)
    }
}
