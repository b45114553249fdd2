// Stand-in for the Piano Composer SDK's listeners (not served): each takes the events whose data
// is of its type.
package io.piano.android.composer.listeners

import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.ActionEvent
import io.piano.android.composer.model.events.ExperienceEvent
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
    fun onExecuted(event: Event<T>)

    fun canProcess(event: Event<*>): Boolean
}

fun interface ShowTemplateListener : EventTypeListener<ShowTemplate> {
    override fun canProcess(event: Event<*>) = ShowTemplateFilter.matches(this, event)
}

fun interface SetResponseVariableListener : EventTypeListener<SetResponseVariable> {
    override fun canProcess(event: Event<*>) = SetResponseVariableFilter.matches(this, event)
}

fun interface MeterListener : EventTypeListener<Meter> {
    override fun canProcess(event: Event<*>) = MeterFilter.matches(this, event)
}

fun interface ShowLoginListener : EventTypeListener<ShowLogin> {
    override fun canProcess(event: Event<*>) = ShowLoginFilter.matches(this, event)
}

fun interface ExperienceExecuteListener : EventTypeListener<ExperienceExecute> {
    override fun canProcess(event: Event<*>) = ExperienceExecuteFilter.matches(this, event)
}

fun interface ActionEventListener : EventTypeListener<ActionEvent> {
    override fun canProcess(event: Event<*>) = ActionEventFilter.matches(this, event)
}

fun interface ExperienceEventListener : EventTypeListener<ExperienceEvent> {
    override fun canProcess(event: Event<*>) = ExperienceEventFilter.matches(this, event)
}

fun interface UserSegmentListener : EventTypeListener<UserSegment> {
    override fun canProcess(event: Event<*>) = event.eventData is UserSegment
}

fun interface NonSiteListener : EventTypeListener<NonSite> {
    override fun canProcess(event: Event<*>) = event.eventData is NonSite
}

fun interface ExceptionListener {
    fun onException(exception: Exception)
}
