package piano.events.filter

import io.piano.android.composer.listeners.ShowLoginListener
import io.piano.android.composer.model.b
import io.piano.android.composer.model.events.ShowLogin

object ShowLoginFilter {

    @JvmStatic
    fun matches(filter: ShowLoginListener?, event: b<*>): Boolean {
        return event.c is ShowLogin
    }
}
