// Stand-in for the Piano Composer SDK's event data types (not served).
package io.piano.android.composer.model.events

class ShowTemplate(
    val templateId: String,
    val templateVariantId: String?,
    val displayMode: DisplayMode,
    val containerSelector: String?,
    val delayBy: DelayBy,
    val showCloseButton: Boolean,
    val url: String
) {
    enum class DisplayMode(val mode: String) { MODAL("modal"), INLINE("inline") }

    enum class DelayType { SCROLL, TIME }

    class DelayBy(val type: DelayType, val value: Int) {
        fun isDelayedByScroll() = type == DelayType.SCROLL

        fun isDelayedByTime() = type == DelayType.TIME
    }
}

class SetResponseVariable(val variables: Map<String, Any?>)

/**
 * Empty here; the Composer SDK's Meter carries the meter's name and view counts.
 */
class Meter

class ShowLogin

class UserSegment

class NonSite

class ExperienceExecute

class ActionEvent

class ExperienceEvent
