// Stand-in for the Piano ID SDK (a sign-in service, not served): it issues tokens for sign-ins and
// honours only the tokens that it issued.
package io.piano.android.id

import io.piano.android.id.models.PianoIdToken
import java.util.UUID

object PianoId {
    private var aid: String? = null
    private val accessTokens = mutableSetOf<String>()
    private val refreshTokens = mutableSetOf<String>()

    fun init(endpoint: String, aid: String) {
        this.aid = aid
    }

    /** The token of a user who signed in, or null when init has not run. */
    internal fun signIn(): PianoIdToken? = aid?.let { issueToken() }

    fun refreshToken(refreshToken: String, callback: (Result<PianoIdToken>) -> Unit) {
        // Calls back before returning, whereas the Piano ID SDK answers after a request to its
        // server.
        callback(
            if (refreshToken in refreshTokens) Result.success(issueToken())
            else Result.failure(IllegalArgumentException("Unknown refresh token"))
        )
    }

    fun signOut(accessToken: String, callback: (Result<Any>) -> Unit) {
        callback(
            if (accessTokens.remove(accessToken)) Result.success(Unit)
            else Result.failure(IllegalArgumentException("Unknown access token"))
        )
    }

    private fun issueToken(): PianoIdToken {
        val token = PianoIdToken(
            UUID.randomUUID().toString(), UUID.randomUUID().toString(), System.currentTimeMillis() / 1000 + 3600, false
        )
        accessTokens += token.accessToken
        refreshTokens += token.refreshToken
        return token
    }
}
