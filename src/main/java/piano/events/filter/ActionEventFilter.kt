/*
 * Matches an event only when its data is an ActionEvent; the listener argument, possibly null, is
 * ignored.
 */
package piano.events.filter

import io.piano.android.composer.listeners.ActionEventListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.ActionEvent

object ActionEventFilter {

    @JvmStatic
    fun matches(filter: ActionEventListener?, event: Event<*>): Boolean {
        return event.eventData is ActionEvent
    }
}
