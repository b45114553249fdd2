// Stand-in for the Piano Composer SDK's listeners (not served): each takes the events whose data
// is of its type.
package io.piano.android.composer.listeners

import io.piano.android.composer.model.b
import io.piano.android.composer.model.events.ExperienceExecute
import io.piano.android.composer.model.events.Meter
import io.piano.android.composer.model.events.NonSite
import io.piano.android.composer.model.events.SetResponseVariable
import io.piano.android.composer.model.events.ShowLogin
import io.piano.android.composer.model.events.ShowTemplate
import io.piano.android.composer.model.events.UserSegment
import piano.events.filter.ActionEventFilter
import piano.events.filter.ExperienceEventFilter
import piano.events.filter.ExperienceExecuteFilter
import piano.events.filter.MeterFilter
import piano.events.filter.SetResponseVariableFilter
import piano.events.filter.ShowLoginFilter
import piano.events.filter.ShowTemplateFilter

interface EventTypeListener<T : Any> {
    fun onExecuted(event: b<T>)

    fun canProcess(event: b<*>): Boolean
}

fun interface ShowTemplateListener : EventTypeListener<ShowTemplate> {
    override fun canProcess(event: b<*>) = ShowTemplateFilter.matches(this, event)
}

fun interface SetResponseVariableListener : EventTypeListener<SetResponseVariable> {
    override fun canProcess(event: b<*>) = SetResponseVariableFilter.matches(this, event)
}

fun interface MeterListener : EventTypeListener<Meter> {
    override fun canProcess(event: b<*>) = MeterFilter.matches(this, event)
}

fun interface ShowLoginListener : EventTypeListener<ShowLogin> {
    override fun canProcess(event: b<*>) = ShowLoginFilter.matches(this, event)
}

fun interface ExperienceExecuteListener : EventTypeListener<ExperienceExecute> {
    override fun canProcess(event: b<*>) = ExperienceExecuteFilter.matches(this, event)
}

fun interface ActionEventListener : EventTypeListener<io.piano.android.composer.model.events.b> {
    override fun canProcess(event: b<*>) = ActionEventFilter.matches(this, event)
}

fun interface ExperienceEventListener : EventTypeListener<io.piano.android.composer.model.events.c> {
    override fun canProcess(event: b<*>) = ExperienceEventFilter.matches(this, event)
}

fun interface UserSegmentListener : EventTypeListener<UserSegment> {
    override fun canProcess(event: b<*>) = event.c is UserSegment
}

fun interface NonSiteListener : EventTypeListener<NonSite> {
    override fun canProcess(event: b<*>) = event.c is NonSite
}

fun interface ExceptionListener {
    fun onException(exception: Exception)
}
