/*
 * Drives the Nielsen plug-in over the nielsen_sdk channel and reads what the SDK did from Android
 * log lines under the AppSdk tag. A fresh engine and plug-in are made for each test instance, and
 * init is sent with a fixed version, name and sfCode.
 */
package app.nielsen.plugin

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NielsenSdkPluginTest {
    private val engine = FlutterEngine().apply {
        add(NielsenSdkPlugin(), Robolectric.buildActivity(FlutterActivity::class.java).setup().get())
    }

    private fun call(method: String, arguments: Map<String, Any?>) = engine.messenger.send("nielsen_sdk", method, arguments)

    private fun init(appId: String, isDebugBuild: Boolean?) = call(
        "init",
        mapOf("appId" to appId, "appVersion" to "1.0", "appName" to "News", "sfCode" to "dcr", "isDebugBuild" to isDebugBuild)
    )

    private fun sdkLog() = ShadowLog.getLogsForTag("AppSdk").map { it.msg }

    @Test
    fun initBuildsTheSdkOnce() {
        assertEquals("success null", init("APP-1", true).toString())
        init("APP-2", false)

        // The second init with APP-2 adds no line, because only the first init starts the SDK; its
        // debug flag follows isDebugBuild true.
        val started = sdkLog().single()
        assertTrue(started, started.contains("\"appid\":\"APP-1\"") && started.contains("\"nol_devDebug\":\"DEBUG\""))
    }

    @Test
    fun aReleaseBuildHasNoDebugFlag() {
        // A null isDebugBuild leaves the nol_devDebug key out entirely.
        init("APP-1", null)
        assertFalse(sdkLog().single().contains("nol_devDebug"))
    }

    @Test
    fun loadMetadataReachesTheSdkOnlyAfterInit() {
        val metadata = mapOf("type" to "content", "section" to "sport", "assetId" to "A-9")
        // Sent before init, this metadata is dropped, so only init and the later load are logged.
        call("loadMetadata", metadata)
        init("APP-1", false)
        assertEquals("success null", call("loadMetadata", metadata).toString())

        // The assetId key reaches the SDK renamed to assetid.
        assertEquals(
            "metadata for APP-1: {\"type\":\"content\",\"section\":\"sport\",\"assetid\":\"A-9\"}",
            sdkLog().last()
        )
        assertEquals(2, sdkLog().size)
    }

    @Test
    fun otherCallsAreRefused() {
        assertEquals("notImplemented", call("play", emptyMap()).status)
        // Metadata holding only a type replies an error instead of loading.
        assertEquals("error", call("loadMetadata", mapOf("type" to "content")).status)
    }
}
