// Stand-in for the Piano Composer SDK (a paywall service, not served): the experiences that it
// answers with are the events that the host sets in `experience`, as a dashboard would.
package io.piano.android.composer

import android.content.Context
import io.piano.android.composer.listeners.EventTypeListener
import io.piano.android.composer.listeners.ExceptionListener
import io.piano.android.composer.model.ExperienceRequest
import io.piano.android.composer.model.Event

class Composer private constructor(val aid: String, val endpoint: Endpoint) {
    enum class Endpoint { PRODUCTION, PRODUCTION_EUROPE, PRODUCTION_ASIA_PACIFIC, PRODUCTION_AUSTRALIA, SANDBOX }

    /** The user's access token that experience requests carry, or null. */
    var accessToken: String? = null
        private set

    /** The experience requests received, newest last. */
    val requests = mutableListOf<ExperienceRequest>()

    fun userToken(token: String?): Composer = apply { accessToken = token }

    /** Hands each event of the experience to the listeners that take its type. */
    @Suppress("UNCHECKED_CAST")
    fun getExperience(
        request: ExperienceRequest,
        listeners: List<EventTypeListener<*>>,
        exceptionListener: ExceptionListener
    ) {
        requests += request
        // Answers at once on the caller's thread with the events in experience and never calls the
        // exception listener, whereas the Composer SDK fetches the experience over the network.
        for (data in experience) {
            val event = Event(aid, data)
            listeners.filter { it.canProcess(event) }.forEach { (it as EventTypeListener<Any>).onExecuted(event) }
        }
    }

    companion object {
        private var instance: Composer? = null

        /** The event data of the experience that every request answers with; none by default. */
        val experience = mutableListOf<Any>()

        fun init(context: Context, aid: String, endpoint: Endpoint) {
            instance = Composer(aid, endpoint)
        }

        fun getInstance(): Composer = checkNotNull(instance) { "Composer.init has not run" }
    }
}
