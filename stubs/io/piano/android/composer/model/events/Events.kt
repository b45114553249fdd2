// Stand-in for the Piano Composer SDK's event data types (not served).
package io.piano.android.composer.model.events

/** a template id, b variant id, c display mode, d container selector, e delay, f close button, g URL. */
class ShowTemplate(
    val a: String,
    val b: String?,
    val c: DisplayMode,
    val d: String?,
    val e: DelayBy,
    val f: Boolean,
    val g: String
) {
    enum class DisplayMode(private val mode: String) {
        MODAL("modal"), INLINE("inline");

        fun h() = mode
    }

    enum class DelayType { SCROLL, TIME }

    /** a the delay's type, b its value; a() and b() tell whether it waits for a scroll or a time. */
    class DelayBy(val a: DelayType, val b: Int) {
        fun a() = a == DelayType.SCROLL

        fun b() = a == DelayType.TIME
    }
}

/** a the response variables. */
class SetResponseVariable(val a: Map<String, Any?>)

class Meter

class ShowLogin

class UserSegment

class NonSite

class ExperienceExecute

class b

class c
