/*
 * Matches an event only when its data is an ExperienceEvent; the listener argument, possibly null,
 * is ignored.
 */
package piano.events.filter

import io.piano.android.composer.listeners.ExperienceEventListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.ExperienceEvent

object ExperienceEventFilter {

    @JvmStatic
    fun matches(filter: ExperienceEventListener?, event: Event<*>): Boolean {
        return event.eventData is ExperienceEvent
    }
}
