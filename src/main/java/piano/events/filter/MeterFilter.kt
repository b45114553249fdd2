/*
 * Matches an event only when its data is a Meter; the listener argument is ignored.
 */
package piano.events.filter

import io.piano.android.composer.listeners.MeterListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.Meter

object MeterFilter {

    @JvmStatic
    fun matches(filter: MeterListener?, event: Event<*>): Boolean {
        return event.eventData is Meter
    }
}
