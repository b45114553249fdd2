package piano.events.filter

import io.piano.android.composer.listeners.MeterListener
import io.piano.android.composer.model.b
import io.piano.android.composer.model.events.Meter

object MeterFilter {

    @JvmStatic
    fun matches(filter: MeterListener?, event: b<*>): Boolean {
        return event.c is Meter
    }
}
