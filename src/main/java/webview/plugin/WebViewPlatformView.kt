/*
 * Shows an HTML string in an Android WebView embedded as a Flutter platform view, and takes
 * commands over a method channel for that view. The constructor inflates the layout and wires a
 * chrome client that moves full-screen content into a dialog shown over the activity from
 * ActivityHolder. It also wires a web client that hands navigations to other apps and answers one
 * Vimeo link with the page's own HTML. The html field feeds the first load, that intercepted
 * response and the reload on "pauseVideoFromFlutter". dispose detaches the channel handler before
 * destroying the WebView.
 */
package webview.plugin

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.platform.PlatformView

import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class WebViewPlatformView(
    context: Context?,
    messenger: BinaryMessenger,
    viewId: Int,
    params: Map<String, Any>?
) :MethodCallHandler,PlatformView {
    private var html:String = ""
    private val container: View
    private val webView: WebView
    private val channel: MethodChannel
    private val plView : TextView
    /**
     * Holds the latest dialog; onHideCustomView dismisses whichever one this refers to, which may
     * be the one made by "loadedActivity".
     */
    var dialog: Dialog? = null

    init {
        // Throws if params is null or lacks "html", and throws ClassCastException if that entry is
        // not a String.
        html = params!!["html"] as String
        plView =TextView(context);
        plView.setTextColor(Color.WHITE)
        // Inflating with a null parent drops the root's layout params, which is why both views get
        // MATCH_PARENT params set by hand.
        container  = LayoutInflater.from(context)
            .inflate( R.layout.layout_webview,null)
        webView = container.findViewById(R.id.webView)
        container.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        Log.i("activity", ActivityHolder.activity.toString())
        plView.setText(html)
        webView.webChromeClient = object : WebChromeClient() {
            private var customViewContainer: FrameLayout? = null
            // Runs when page content such as a video asks for full screen; its view goes into a
            // new dialog and rotation is unlocked.
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {

                super.onShowCustomView(view, callback)
                // Requires ActivityHolder.activity to be set, otherwise the !! throws.
                dialog = Dialog(ActivityHolder.activity!!)
                dialog?.setOnDismissListener(DialogInterface.OnDismissListener { di ->

                    val activity =ActivityHolder. activity!!
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                })
                // Back press or an outside touch cancels the dialog; the WebView is told the
                // custom view is gone, and the dismiss that follows restores portrait through the
                // listener above.
                dialog?.setOnCancelListener(DialogInterface.OnCancelListener { di ->
                    callback.onCustomViewHidden()

                    val activity = ActivityHolder.activity!!
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                })
                // Window features must be requested before the content view is set.
                dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

                dialog?.setCancelable(true)
                dialog?.setContentView(R.layout.layout_fullscreen)

                // Sizing after setContentView makes the dialog fill the screen instead of wrapping
                // its content.
                dialog?.window!!.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
                customViewContainer = dialog?.window!!.findViewById(R.id.fullscreenContainer)
                customViewContainer?.addView(view)
                customViewContainer?.visibility = View.VISIBLE
                dialog?.show()

                val activity = ActivityHolder.activity!!
                // UNSPECIFIED lets the sensor pick the orientation while full screen is shown.
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

            }

            // Dismissing the dialog here also fires the dismiss listener, which puts the activity
            // back to portrait.
            override fun onHideCustomView() {
                super.onHideCustomView()
                customViewContainer?.removeAllViews()
                customViewContainer?.visibility = View.GONE
                dialog?.dismiss()
            }

        }
        webView.webViewClient = object : WebViewClient() {
            // A null url leaves the previous value in place.
            private var currentUrl = ""
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (url != null) {
                    currentUrl = url
                }
            }

            // String overload used by older API levels: it opens the URL in another app and also
            // loads it in this WebView. Returning true tells the WebView not to handle the
            // navigation itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // build intent
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // NEW_TASK lets startActivity work even when the view's context is not an
                // Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                view.context.startActivity(intent)
                view.loadUrl(url)
                return true
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                Log.i("shouldOverrideUrlLoad", request.url.toString())
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(request.url.toString()))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // the URI.
                view.context.startActivity(intent)

                return true;

            }


            // Serves the page's own HTML when the Vimeo logo link is requested.
            private fun buildVimeoResponse(requestUrl: String): WebResourceResponse? {
                if (requestUrl.contains("https://vimeo.com") && requestUrl.contains("embedded=false&source=vimeo_logo")) {
                    // Both branches produce the same UTF-8 bytes; StandardCharsets is only
                    // available from KITKAT.
                    val inputStream: ByteArrayInputStream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ByteArrayInputStream((html.toByteArray(StandardCharsets.UTF_8)))
                    } else
                        ByteArrayInputStream((html.toByteArray(Charset.forName("UTF-8"))))

                    // The WebView renders this stream in place of the network response, so the
                    // link shows the original html.
                    return WebResourceResponse("text/html", "UTF-8", inputStream)
                }
                return null
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {


                return if (url != null) {
                    val vimeoResponse = buildVimeoResponse(url)
                    vimeoResponse ?: super.shouldInterceptRequest(view, url)
                } else {
                    // With a null url the cast only picks the String overload of super, which
                    // returns null so the request goes to the network.
                    super.shouldInterceptRequest(view, url as String?)
                }
            }

            // Request-based overload called on newer API levels; it applies the same Vimeo check
            // to the request's URL.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest
            ): WebResourceResponse? {
                val vimeoResponse = buildVimeoResponse(request.url.toString())
                return vimeoResponse ?: super.shouldInterceptRequest(view, request)
            }


        }
        webView.settings.allowFileAccess = true;
        webView.settings.pluginState = WebSettings.PluginState.ON

        webView.settings.pluginState = WebSettings.PluginState.ON_DEMAND
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true

        // A 1 percent scale is raised to the smallest allowed zoom. Together with overview mode
        // and the wide viewport, the page first appears zoomed out to fit its width.
        webView.setInitialScale(1)
        // With a null base URL, relative links in html have nothing to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        // For example, view 3 listens on "webview3", so the Dart side must build the same name
        // from its view id.
        channel = MethodChannel(messenger, "webview$viewId")
        channel.setMethodCallHandler(this)


    }
    override fun getView(): View {
        return container;
    }
    override fun dispose() {
        channel.setMethodCallHandler(null)
        webView.destroy()
    }

    /**
     * Unknown method names are answered with notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when(call.method){
            "loadUrl" -> loadUrl(call, result)
            "pauseVideoFromFlutter" -> {
                // this method comes from dart code
                Log.d("AppWebView", "onMethodCall: pauseVideoFromFlutter")
                // Reloading the original markup throws away the running page, which stops any
                // playing video.
                webView.loadDataWithBaseURL(
                    null,
                    html,
                    "text/html",
                    "UTF-8",
                    null)
                result.success(null)
            }
            "loadedActivity" -> {
                Toast.makeText(webView.context, "loadedActivity", Toast.LENGTH_LONG).show()
                // Replaces the dialog field with a new dialog that is never shown, built on the
                // view's context.
                dialog = Dialog(webView.context)
                result.success(null)
            }
            else ->{
                result.notImplemented()
            }
        }
    }

    private fun loadUrl(call: MethodCall, result: Result) {
        // The argument must be a bare String; any other type throws before result is answered.
        val url = call.arguments as String;
        webView.loadUrl(url)
        result.success(null)
    }
}
