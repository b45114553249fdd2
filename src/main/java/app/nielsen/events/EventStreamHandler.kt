/*
 * Keeps the event sink supplied when an EventChannel listener subscribes and posts maps to it on
 * the main thread; maps sent while no listener is attached are dropped.
 */
package app.nielsen.events

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel

class EventStreamHandler : EventChannel.StreamHandler {
    private var sink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
        this.sink = sink
    }


    override fun onCancel(arguments: Any?) {
        sink = null
    }

    fun <K, V> send(map: Map<K, V>) {
        // Posting through the main looper lets send be called from any thread.
        val handler = Handler(Looper.getMainLooper())
        handler.post { sink?.success(map) }
    }
}
