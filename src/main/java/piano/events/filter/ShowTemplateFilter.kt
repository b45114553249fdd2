/*
 * Matches an event only when its data is a ShowTemplate; the listener argument, possibly null, is
 * ignored.
 */
package piano.events.filter

import io.piano.android.composer.listeners.ShowTemplateListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.ShowTemplate

object ShowTemplateFilter {

    @JvmStatic
    fun matches(filter: ShowTemplateListener?, event: Event<*>): Boolean {
        return event.eventData is ShowTemplate
    }
}
