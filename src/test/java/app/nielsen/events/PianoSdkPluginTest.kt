/*
 * Drives the Piano SDK plug-in over its piano_sdk method channel inside Robolectric and checks
 * what reaches the Composer and PianoId singletons and the event streams. Each test resets those
 * singletons, then attaches a fresh plug-in. Calls go through the engine's messenger and return a
 * reply whose status, value, code and printed form are checked. Sign-in flows are completed by
 * running the activity the plug-in started and feeding its result back, after which the pending
 * reply holds the token.
 */
package app.nielsen.events

import android.app.Activity
import android.os.Looper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.piano.android.composer.Composer
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.Meter
import io.piano.android.composer.model.events.SetResponseVariable
import io.piano.android.composer.model.events.ShowTemplate
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import piano.events.filter.ActionEventFilter
import piano.events.filter.ExperienceEventFilter
import piano.events.filter.ExperienceExecuteFilter
import piano.events.filter.MeterFilter
import piano.events.filter.SetResponseVariableFilter
import piano.events.filter.ShowLoginFilter
import piano.events.filter.ShowTemplateFilter

@RunWith(RobolectricTestRunner::class)
class PianoSdkPluginTest {
    private val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
    private val engine = FlutterEngine()

    @Before
    fun start() {
        // The stand-in SDKs are singletons: each test starts before their init.
        for ((owner, field) in listOf(Composer::class.java to "instance", PianoId::class.java to "aid")) {
            // Clears each singleton's static field by reflection so that no test sees an earlier
            // test's setup; the tests that expect COMPOSER_ERROR or SIGN_IN_ERROR before
            // initialize depend on this.
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // Empties the queued experience events so that one test's events are not delivered in
        // another.
        Composer.experience.clear()
        // Attached only after the reset, so the plug-in starts from clean singletons.
        engine.add(PianoSdkPlugin(), activity)
    }

    private fun call(method: String, arguments: Map<String, Any?>? = null) =
        engine.messenger.send("piano_sdk", method, arguments)

    /**
     * The aid that the first test expects to find on Composer.
     */
    private fun initialize(environment: String) =
        call("initialize", mapOf("environment" to environment, "aid" to "AID-1"))

    /** Plays Android's part: runs the Piano ID screen that the plug-in started and hands its result back. */
    private fun runPianoIdScreen(backOut: Boolean = false) {
        // Takes the launch that the plug-in queued with startActivityForResult; a null here means
        // the call started no screen.
        val started = shadowOf(activity).nextStartedActivityForResult
        val screen = shadowOf(Robolectric.buildActivity(PianoIdActivity::class.java, started.intent).create().get())
        // Backing out is modelled as RESULT_CANCELED with no data, which the plug-in answers with
        // null instead of a token or an error.
        val resultCode = if (backOut) Activity.RESULT_CANCELED else screen.resultCode
        shadowOf(activity).receiveResult(started.intent, resultCode, if (backOut) null else screen.resultIntent)
    }

    private fun signIn(): Map<*, *> {
        // The reply is taken before the screen runs: it stays empty until the activity result
        // arrives, then holds the token map.
        val reply = call("signIn")
        runPianoIdScreen()
        return reply.value as Map<*, *>
    }

    @Test
    fun initializeSetsUpComposerForTheEnvironment() {
        assertEquals("success initialization OK", initialize("PRODUCTION_EUROPE").toString())
        assertEquals(Composer.Endpoint.PRODUCTION_EUROPE, Composer.getInstance().endpoint)
        assertEquals("AID-1", Composer.getInstance().aid)

        // A second initialize replaces the endpoint, and STAGING is mapped to Composer's SANDBOX
        // endpoint.
        initialize("STAGING")
        assertEquals(Composer.Endpoint.SANDBOX, Composer.getInstance().endpoint)
    }

    @Test
    fun requestExperienceSendsTheEventsToTheirStreams() {
        initialize("SANDBOX")
        // Listening before the request collects every event later sent on each stream.
        val templates = engine.messenger.listen("show_template_event_stream")
        val variables = engine.messenger.listen("set_response_variable_event_stream")
        // One event of each of three types; no stream is listened to for the Meter, so only two
        // lists are checked.
        Composer.experience.addAll(listOf(
            ShowTemplate(
                "OT1", "V1", ShowTemplate.DisplayMode.MODAL, "#paywall",
                ShowTemplate.DelayBy(ShowTemplate.DelayType.TIME, 5), true, "https://templates.test/OT1"
            ),
            SetResponseVariable(mapOf("premium" to true)),
            Meter()
        ))

        call(
            "requestExperience",
            mapOf("pianoExperienceRequest" to mapOf(
                "url" to "https://news.test/a", "tags" to listOf("sport"), "isDebug" to true,
                "customParameters" to mapOf("section" to "sport")
            ))
        )
        // The events reach the streams through the main looper, so the looper is run first.
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one request reaches Composer, with these fields copied over.
        val request = Composer.getInstance().requests.single()
        assertEquals("https://news.test/a", request.url)
        assertEquals(listOf("sport"), request.tags)
        assertEquals(mapOf("section" to "sport"), request.customParameters!!.values)
        // The template's delay of TIME and 5 becomes isDelayedByTime true, isDelayedByScroll
        // false, type TIME and value 5, and DisplayMode.MODAL is sent as lower-case modal.
        val delay = mapOf("isDelayedByScroll" to false, "isDelayedByTime" to true, "type" to "TIME", "value" to 5)
        val template = mapOf(
            "containerSelector" to "#paywall", "templateId" to "OT1", "templateVariantId" to "V1",
            "templateUrl" to "https://templates.test/OT1", "delayBy" to delay, "displayMode" to "modal",
            "showCloseButton" to true
        )
        // Template events are wrapped under eventData, while response variables are sent as their
        // bare map.
        assertEquals(listOf(mapOf("eventData" to template)), templates)
        assertEquals(listOf(mapOf("premium" to true)), variables)
    }

    @Test
    fun signInRepliesTheTokenAndHandsItToComposer() {
        initialize("SANDBOX")
        val token = signIn()
        assertEquals(token["accessToken"], Composer.getInstance().accessToken)
        // Sign-in, unlike register, reports isNewUser false.
        assertEquals(false, token["isNewUser"])
    }

    @Test
    fun aCallWhileSignInIsPendingLeavesItsReplyToSignIn() {
        initialize("SANDBOX")
        val pending = call("signIn")
        // Sent while the sign-in screen is open, this call gets no reply, and the sign-in's reply
        // still receives the token.
        val other = call("requestExperience", mapOf("pianoExperienceRequest" to emptyMap<String, Any>()))
        runPianoIdScreen()
        assertEquals(Composer.getInstance().accessToken, (pending.value as Map<*, *>)["accessToken"])
        assertEquals("no reply", other.status)
    }

    @Test
    fun registerMarksANewUser() {
        initialize("SANDBOX")
        val reply = call("register")
        runPianoIdScreen()
        assertEquals(true, (reply.value as Map<*, *>)["isNewUser"])
    }

    @Test
    fun signInRepliesAnErrorWhenItFailsAndNullWhenTheUserBacksOut() {
        // Called before any initialize, sign-in replies the error code SIGN_IN_ERROR once the
        // screen returns.
        val failed = call("signIn")
        runPianoIdScreen()
        assertEquals("SIGN_IN_ERROR", failed.code)

        initialize("SANDBOX")
        val backedOut = call("signIn")
        runPianoIdScreen(backOut = true)
        assertEquals("success null", backedOut.toString())
    }

    @Test
    fun refreshTokenRepliesANewTokenOnlyForAnIssuedOne() {
        initialize("SANDBOX")
        val token = signIn()

        val refreshed = call("refreshToken", mapOf("refreshToken" to token["refreshToken"])).value as Map<*, *>
        assertNotEquals(token["accessToken"], refreshed["accessToken"])
        assertEquals("REFRESH_TOKEN_ERROR", call("refreshToken", mapOf("refreshToken" to "forged")).code)
    }

    @Test
    fun logOutClearsTheComposerTokenOnlyForAnIssuedToken() {
        initialize("SANDBOX")
        val token = signIn()

        // A failed log-out leaves Composer's token as it was; a matching token replies true and
        // clears it.
        assertEquals("LOG_OUT_ERROR", call("logOut", mapOf("accessToken" to "forged")).code)
        assertEquals(token["accessToken"], Composer.getInstance().accessToken)
        assertEquals("success true", call("logOut", mapOf("accessToken" to token["accessToken"])).toString())
        assertNull(Composer.getInstance().accessToken)
    }

    @Test
    fun setComposerAccessTokenNeedsAnInitializedComposer() {
        assertEquals("COMPOSER_ERROR", call("setComposerAccessToken", mapOf("accessToken" to "T1")).code)

        initialize("PRODUCTION")
        assertEquals("success null", call("setComposerAccessToken", mapOf("accessToken" to "T1")).toString())
        assertEquals("T1", Composer.getInstance().accessToken)
    }

    @Test
    fun anotherMethodIsNotImplemented() {
        assertEquals("notImplemented", call("getUser").status)
    }

    @Test
    fun eachFilterMatchesOnlyTheDataOfItsType() {
        // Pairs each filter's matches check with sample data of the one event type it is meant
        // for; the filters are called with a null first argument.
        val filters = listOf<Pair<(Event<*>) -> Boolean, Any>>(
            { e: Event<*> -> ActionEventFilter.matches(null, e) } to io.piano.android.composer.model.events.ActionEvent(),
            { e: Event<*> -> ExperienceEventFilter.matches(null, e) } to io.piano.android.composer.model.events.ExperienceEvent(),
            { e: Event<*> -> ExperienceExecuteFilter.matches(null, e) } to io.piano.android.composer.model.events.ExperienceExecute(),
            { e: Event<*> -> MeterFilter.matches(null, e) } to Meter(),
            { e: Event<*> -> SetResponseVariableFilter.matches(null, e) } to SetResponseVariable(emptyMap()),
            { e: Event<*> -> ShowLoginFilter.matches(null, e) } to io.piano.android.composer.model.events.ShowLogin(),
            { e: Event<*> -> ShowTemplateFilter.matches(null, e) } to ShowTemplate(
                "OT", null, ShowTemplate.DisplayMode.INLINE, null,
                ShowTemplate.DelayBy(ShowTemplate.DelayType.SCROLL, 0), false, ""
            )
        )
        // Tries all seven filters on all seven data types, 49 checks in all. Each filter must
        // match on the diagonal, where i equals j, and reject the other six, and the message names
        // the failing pair.
        for ((i, filter) in filters.withIndex()) {
            for ((j, other) in filters.withIndex()) {
                assertEquals("filter $i on data $j", i == j, filter.first(Event("AID", other.second)))
            }
        }
    }
}
