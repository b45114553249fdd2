// Stand-in for the Piano Composer SDK's request and event models (not served).
package io.piano.android.composer.model

/** One event of an experience: its module's parameters (here the application id) and its data. */
data class Event<T : Any>(val eventModuleParams: String, val eventData: T)

/**
 * Only content parameters exist in this stub; the Composer SDK's class also takes user and request
 * parameters.
 */
class CustomParameters {
    val values = mutableMapOf<String, String>()

    fun content(key: String, value: String) = apply { values[key] = value }
}

data class ExperienceRequest(
    val isDebug: Boolean,
    val customVariables: Map<String, String?>,
    val url: String?,
    val referer: String?,
    val zone: String?,
    val contentAuthor: String?,
    val contentCreated: String?,
    val contentSection: String?,
    val contentIsNative: Boolean?,
    val tags: List<String>,
    val customParameters: CustomParameters?
) {
    class Builder {
        private var debug = false
        private var customVariables = emptyMap<String, String?>()
        private var url: String? = null
        private var referer: String? = null
        private var zone: String? = null
        private var contentAuthor: String? = null
        private var contentCreated: String? = null
        private var contentSection: String? = null
        private var contentIsNative: Boolean? = null
        private var tags = emptyList<String>()
        private var customParameters: CustomParameters? = null

        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun customVariables(customVariables: Map<String, String?>) = apply { this.customVariables = customVariables }
        fun url(url: String) = apply { this.url = url }
        fun referer(referer: String) = apply { this.referer = referer }
        fun zone(zone: String) = apply { this.zone = zone }
        fun contentAuthor(author: String) = apply { contentAuthor = author }
        fun contentCreated(created: String) = apply { contentCreated = created }
        fun contentSection(section: String) = apply { contentSection = section }
        fun contentIsNative(isNative: Boolean) = apply { contentIsNative = isNative }
        fun tags(tags: List<String>) = apply { this.tags = tags }
        fun customParameters(customParameters: CustomParameters?) = apply { this.customParameters = customParameters }

        fun build() = ExperienceRequest(
            debug, customVariables, url, referer, zone, contentAuthor, contentCreated, contentSection,
            contentIsNative, tags, customParameters
        )
    }
}
