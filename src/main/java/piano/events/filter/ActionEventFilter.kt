package piano.events.filter

import io.piano.android.composer.listeners.ActionEventListener
import io.piano.android.composer.model.b

object ActionEventFilter {

    @JvmStatic
    fun matches(filter: ActionEventListener?, event: b<*>): Boolean {
        return event.c is io.piano.android.composer.model.events.b
    }
}
