/*
 * Matches an event only when its data is a SetResponseVariable; the listener argument, possibly
 * null, is never consulted.
 */
package piano.events.filter

import io.piano.android.composer.listeners.SetResponseVariableListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.SetResponseVariable

object SetResponseVariableFilter {

    @JvmStatic
    fun matches(filter: SetResponseVariableListener?, event: Event<*>): Boolean {
        return event.eventData is SetResponseVariable
    }
}
