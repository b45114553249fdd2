package piano.events.filter

import io.piano.android.composer.listeners.SetResponseVariableListener
import io.piano.android.composer.model.b
import io.piano.android.composer.model.events.SetResponseVariable

object SetResponseVariableFilter {

    @JvmStatic
    fun matches(filter: SetResponseVariableListener?, event: b<*>): Boolean {
        return event.c is SetResponseVariable
    }
}
