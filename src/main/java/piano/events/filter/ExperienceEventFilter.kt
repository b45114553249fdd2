package piano.events.filter

import io.piano.android.composer.listeners.ExperienceEventListener
import io.piano.android.composer.model.b

object ExperienceEventFilter {

    @JvmStatic
    fun matches(filter: ExperienceEventListener?, event: b<*>): Boolean {
        return event.c is io.piano.android.composer.model.events.c
    }
}
