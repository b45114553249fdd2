// Stand-in for the Piano ID sign-in screen (a sign-in service, not served): it signs the user in
// at once and finishes with the token, or with an error when PianoId.init has not run.
package io.piano.android.id

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class PianoIdActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = PianoId.signIn()
        if (token == null) {
            setResult(RESULT_FIRST_USER, Intent().putExtra("$EXTRA.ERROR", 1))
        } else {
            val isNewUser = intent.getStringExtra("$EXTRA.WIDGET") == "register"
            setResult(RESULT_OK, Intent().putExtra("$EXTRA.TOKEN", token).putExtra("$EXTRA.IS_NEW_USER", isNewUser))
        }
        finish()
    }

    private companion object {
        const val EXTRA = "io.piano.android.id.PianoIdActivity"
    }
}
