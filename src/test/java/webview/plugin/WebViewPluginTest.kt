/*
 * Checks the web view plug-in on a view with id 3, created with an HTML page that contains an
 * iframe. Per-view calls go to the webview3 channel and plug-in calls to ansa_web_view. The web
 * view's client and chrome client are called directly with hand-made requests and views, and
 * Robolectric shadows show what was loaded, started, shown or destroyed.
 */
package webview.plugin

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewPluginTest {
    private val html = "<html><body><iframe src=\"https://player.vimeo.com/video/1\"></iframe></body></html>"
    private val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
    private val plugin = WebViewPlugin()
    private val engine = FlutterEngine().apply { add(plugin, activity) }
    /**
     * Id 3 names the per-view channel webview3, and the html parameter is the page the view shows.
     */
    private val platformView = engine.platformViews.createView(activity, "webview", 3, mapOf("html" to html))
    private val webView = platformView.view.findViewById<WebView>(R.id.webView)

    /**
     * A minimal main-frame GET request with a gesture, used to call the web view client directly.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun aViewShowsItsHtml() {
        assertEquals(html, shadowOf(webView).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun theViewChannelLoadsAUrlAndReloadsTheHtml() {
        val loaded = engine.messenger.send("webview3", "loadUrl", "https://news.test/")
        assertEquals("success null", loaded.toString())
        assertEquals("https://news.test/", shadowOf(webView).lastLoadedUrl)

        // pauseVideoFromFlutter reloads the page: a new loadDataWithBaseURL call, seen as a
        // different record, carries the same html.
        val before = shadowOf(webView).lastLoadDataWithBaseURL
        engine.messenger.send("webview3", "pauseVideoFromFlutter", null)
        assertNotSame(before, shadowOf(webView).lastLoadDataWithBaseURL)
        assertEquals(html, shadowOf(webView).lastLoadDataWithBaseURL.data)

        assertEquals("success null", engine.messenger.send("webview3", "loadedActivity", null).toString())
        // loadedActivity shows a toast with that same text.
        assertEquals("loadedActivity", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDisposedViewIsDestroyedAndNoLongerAnswers() {
        platformView.dispose()
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertEquals("notImplemented", engine.messenger.send("webview3", "loadUrl", "https://news.test/").status)
    }

    @Test
    fun aTappedLinkOpensInAnotherApp() {
        // true means the web view does not load the link itself; instead the link is handed to
        // another app through an ACTION_VIEW intent.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, request("https://news.test/b")))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://news.test/b", intent.dataString)
    }

    @Test
    fun onlyTheVimeoLogoLinkIsAnsweredWithThePage() {
        val client = webView.webViewClient
        // Only a URL carrying source=vimeo_logo is answered with the view's own html; the plain
        // video URL returns null, so the web view loads it normally.
        val logo = client.shouldInterceptRequest(webView, request("https://vimeo.com/1?embedded=false&source=vimeo_logo"))
        assertEquals(html, logo!!.data.readBytes().decodeToString())
        assertNull(client.shouldInterceptRequest(webView, request("https://vimeo.com/1")))
    }

    @Test
    fun fullScreenVideoOpensInADialogAndClosesBackToPortrait() {
        val video = View(activity)
        // The custom view goes into the dialog's fullscreenContainer, and orientation is left
        // unspecified while it shows.
        webView.webChromeClient!!.onShowCustomView(video, WebChromeClient.CustomViewCallback {})
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertSame(dialog.findViewById<ViewGroup>(R.id.fullscreenContainer), video.parent)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)

        webView.webChromeClient!!.onHideCustomView()
        // The looper runs so that the dialog's dismissal completes before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        // Hiding locks the activity back to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        var hidden = false
        webView.webChromeClient!!.onShowCustomView(View(activity), WebChromeClient.CustomViewCallback { hidden = true })
        // Cancelling the dialog makes the plug-in call the callback given to onShowCustomView.
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(hidden)
    }

    @Test
    fun theActivityIsKeptAcrossAConfigurationChange() {
        val binding = ActivityHolder.instance!!
        // Detaching for a configuration change and reattaching with the same binding keeps the
        // stored activity the same object.
        plugin.onDetachedFromActivityForConfigChanges()
        plugin.onReattachedToActivityForConfigChanges(binding)
        assertSame(activity, ActivityHolder.activity)
    }

    @Test
    fun thePluginChannelAnswersThePlatformVersion() {
        // The reply reads Android followed by the release version; other methods are not
        // implemented.
        assertEquals("success Android ${Build.VERSION.RELEASE}", engine.messenger.send("ansa_web_view", "getPlatformVersion", null).toString())
        assertEquals("notImplemented", engine.messenger.send("ansa_web_view", "getBatteryLevel", null).status)
    }
}
