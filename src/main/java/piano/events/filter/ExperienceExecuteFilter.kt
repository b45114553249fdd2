package piano.events.filter

import io.piano.android.composer.listeners.ExperienceExecuteListener
import io.piano.android.composer.model.b
import io.piano.android.composer.model.events.ExperienceExecute

object ExperienceExecuteFilter {

    @JvmStatic
    fun matches(filter: ExperienceExecuteListener?, event: b<*>): Boolean {
        return event.c is ExperienceExecute
    }
}
