package piano.events.filter

import io.piano.android.composer.listeners.ShowTemplateListener
import io.piano.android.composer.model.b
import io.piano.android.composer.model.events.ShowTemplate

object ShowTemplateFilter {

    @JvmStatic
    fun matches(filter: ShowTemplateListener?, event: b<*>): Boolean {
        return event.c is ShowTemplate
    }
}
