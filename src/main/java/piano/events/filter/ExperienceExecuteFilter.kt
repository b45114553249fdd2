/*
 * Matches an event only when its data is an ExperienceExecute; the listener argument, possibly
 * null, is never consulted.
 */
package piano.events.filter

import io.piano.android.composer.listeners.ExperienceExecuteListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.ExperienceExecute

object ExperienceExecuteFilter {

    @JvmStatic
    fun matches(filter: ExperienceExecuteListener?, event: Event<*>): Boolean {
        return event.eventData is ExperienceExecute
    }
}
