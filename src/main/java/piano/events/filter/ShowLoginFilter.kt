/*
 * Matches an event only when its data is a ShowLogin; the listener argument, possibly null, is
 * ignored.
 */
package piano.events.filter

import io.piano.android.composer.listeners.ShowLoginListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.ShowLogin

object ShowLoginFilter {

    @JvmStatic
    fun matches(filter: ShowLoginListener?, event: Event<*>): Boolean {
        return event.eventData is ShowLogin
    }
}
