/*
 * Bridges a Flutter app to the Piano Composer and Piano ID Android SDKs. Dart calls arrive on the
 * "piano_sdk" method channel, and onMethodCall dispatches them. initialize must run first and
 * while an activity is attached, because it sets up both SDKs with that activity's context.
 * Experience requests are built from a Dart map, and the Composer events they produce go back to
 * Dart over the event channels that setupChannels registers. Sign-in and registration launch the
 * Piano ID activity; onActivityResult then answers the stored pending result and passes the new
 * access token to Composer.
 */
package app.nielsen.events

import android.app.Activity
import android.content.Intent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.PluginRegistry
import io.piano.android.composer.Composer
import io.piano.android.composer.listeners.ExceptionListener
import io.piano.android.composer.listeners.ExperienceExecuteListener
import io.piano.android.composer.listeners.MeterListener
import io.piano.android.composer.listeners.NonSiteListener
import io.piano.android.composer.listeners.SetResponseVariableListener
import io.piano.android.composer.listeners.ShowLoginListener
import io.piano.android.composer.listeners.ShowTemplateListener
import io.piano.android.composer.listeners.UserSegmentListener
import io.piano.android.composer.model.CustomParameters
import io.piano.android.composer.model.ExperienceRequest
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdActivity
import io.piano.android.id.models.PianoIdToken
import javax.sql.ConnectionEvent
import javax.sql.ConnectionEventListener

/**
 * One instance serves as the method-call handler for the engine and, while an activity is
 * attached, as that activity's result listener.
 */
class PianoSdkPlugin : FlutterPlugin, MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener,
	ConnectionEventListener {
	private lateinit var channel: MethodChannel
	/**
	 * Null whenever no activity is attached; initialize, signIn and register dereference it with
	 * !!, so calling them while detached throws.
	 */
	private var activity: FlutterActivity? = null
	private lateinit var pluginBinding: ActivityPluginBinding
	/**
	 * Holds the pending reply of the latest signIn or register call; a second such call before the
	 * activity returns overwrites it, so only the newest caller is answered.
	 */
	private lateinit var result: MethodChannel.Result
	/**
	 * Each stream handler is a field so the instance given to its EventChannel in setupChannels is
	 * the same one the listeners below send to.
	 */
	private val experienceExecuteStreamHandler = EventStreamHandler()
	private val userSegmentStreamHandler = EventStreamHandler()
	private val showLoginStreamHandler = EventStreamHandler()
	private val meterStreamHandler = EventStreamHandler()
	private val showTemplateStreamHandler = EventStreamHandler()
	private val nonSiteStreamHandler = EventStreamHandler()
	private val setResponseVariableStreamHandler = EventStreamHandler()
	/**
	 * The same list is passed to every getExperience call; only the set-response-variable and
	 * show-template listeners forward data to Dart, the rest only print.
	 */
	private val eventListeners = listOf(
		UserSegmentListener { (eventModule, segment) ->
			println("UserSegmentListener")
		},
		SetResponseVariableListener { (_, variable) ->
			println("SetResponseVariableListener")
			// The response variables are forwarded as they are, without reshaping.
			setResponseVariableStreamHandler.send(variable.variables)
		},
		ShowTemplateListener { event ->
			val template = event.eventData
			println("ShowTemplateListener")
			// The template is flattened into nested maps of strings, booleans and plain values so
			// the event channel can encode it; the delay type is sent as its string form.
			showTemplateStreamHandler.send(
				mapOf(
					"eventData" to mapOf(
						"containerSelector" to template.containerSelector,
						"templateId" to template.templateId,
						"templateVariantId" to template.templateVariantId,
						"templateUrl" to template.url,
						"delayBy" to mapOf(
							"isDelayedByScroll" to template.delayBy.isDelayedByScroll(),
							"isDelayedByTime" to template.delayBy.isDelayedByTime(),
							"type" to template.delayBy.type.toString(),
							"value" to template.delayBy.value
						),
						"displayMode" to template.displayMode.mode,
						"showCloseButton" to template.showCloseButton
					)
				)
			)
		},
		MeterListener { (_, meter) ->
			println("MeterListener")
		},
		ShowLoginListener { (_, login) ->
			println("ShowLoginListener")
		},
		NonSiteListener { (eventModule, _) ->
			println("NonSiteListener")
		},
		ExperienceExecuteListener { (eventModule, execute) ->
			println("ExperienceExecuteListener")
		}
	)

	/**
	 * Composer failures from getExperience land here and are only printed, so no error reaches the
	 * Dart caller of requestExperience.
	 */
	private val exceptionHandler = ExceptionListener { exception ->
		println("EXCEPTION TRIGGERED\n$exception")
	}

	override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
		val messenger = flutterPluginBinding.binaryMessenger
		// Creates the method channel and all seven event channels on this engine's messenger.
		setupChannels(flutterPluginBinding, messenger)
	}

	override fun connectionClosed(event: ConnectionEvent) {
		TODO("Not yet implemented")
	}

	override fun connectionErrorOccurred(event: ConnectionEvent) {
		TODO("Not yet implemented")
	}

	/**
	 * Replies through the result saved by signIn or register; the method returns true whatever the
	 * request code.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
		if (requestCode == PIANO_ID_REQUEST_CODE) {
			// Cancellation counts as success with a null value, so backing out of the login screen
			// is not an error in Dart.
			if (resultCode == Activity.RESULT_CANCELED) {
				result.success(null)
			} else {
				// The extra defaults to 0 when absent; if data itself is null, error is null,
				// which is not 0, so the error branch is taken.
				val error = data?.getIntExtra("io.piano.android.id.PianoIdActivity.ERROR", 0)
				if (error != 0) {
					result.error(
						"SIGN_IN_ERROR", "Error performing Sign in with Piano", data?.toString()
					)
				} else {
					val token: PianoIdToken? = data?.getParcelableExtra("io.piano.android.id.PianoIdActivity.TOKEN")
					val isNewUser: Boolean? = data?.getBooleanExtra("io.piano.android.id.PianoIdActivity.IS_NEW_USER", false)
					val composerAT: String? = token?.accessToken

					// Composer gets the new access token before Dart is answered, so later
					// experience requests carry the signed-in user.
					Composer.getInstance().userToken(composerAT)

					// Uses the same keys as the refreshToken reply, with isNewUser taken from the
					// intent extra.
					result.success(mapOf<String, Any?>(
						"accessToken" to composerAT,
						"refreshToken" to token?.refreshToken,
						"emailConfirmationRequired" to token?.emailConfirmationRequired,
						"expiresInTimestamp" to token?.expiresInTimestamp,
						"isNewUser" to isNewUser
						))
				}
			}
		}
		return true
	}

	override fun onAttachedToActivity(binding: ActivityPluginBinding) {
		setActivityBinding(binding)
	}

	/**
	 * A configuration change detaches here and reattaches through
	 * onReattachedToActivityForConfigChanges, so the listener moves to the new binding.
	 */
	override fun onDetachedFromActivityForConfigChanges() {
		detachActivityBinding()
	}

	/**
	 * The cast requires the host activity to be a FlutterActivity, otherwise it throws
	 * ClassCastException; registering this listener is what routes the Piano ID result to
	 * onActivityResult.
	 */
	private fun setActivityBinding(binding: ActivityPluginBinding) {
		activity = binding.activity as FlutterActivity
		pluginBinding = binding
		pluginBinding.addActivityResultListener(this)
	}

	/**
	 * pluginBinding is kept after detaching so the listener is removed from the same binding it
	 * was added to.
	 */
	private fun detachActivityBinding() {
		activity = null
		pluginBinding.removeActivityResultListener(this)
	}

	override fun onDetachedFromActivity() {
		detachActivityBinding()
	}

	override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
		setActivityBinding(binding)
	}

	override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
		// Only sign-in and register keep their result, for the reply from onActivityResult; every
		// other call replies through its own.
		when (call.method) {
			"initialize" -> {
				// Both arguments are required; a missing one makes !! throw before result.success
				// is reached.
				val environment: String? = call.argument("environment")
				val aid: String? = call.argument("aid")

				initialize(environment!!, aid!!)

				result.success("initialization OK")
			}
			"requestExperience" -> {
				// No reply is sent on result; outcomes arrive only through the event channels and
				// the exception listener.
				requestExperience(call.argument("pianoExperienceRequest")!!)
			}
			"signIn" -> {
				this.result = result
				signIn()
			}
			"register" -> {
				this.result = result
				register()
			}
			"refreshToken" -> {
				refreshToken(call.argument("refreshToken")!!, result)
			}
			"logOut" -> {
				logOut(call.argument("accessToken")!!, result)
			}
			"setComposerAccessToken" -> {
				setComposerAccessToken(call.argument("accessToken")!!, result)
			}
			else -> {
				result.notImplemented()
			}
		}
	}

	private fun initialize(environment: String, aid: String) {
		val cEnv: Composer.Endpoint
		val idEndpoint: String
		// Each environment name selects a Composer endpoint together with its matching Piano ID
		// host; an unknown name such as "STAGING" falls back to the same pair as "SANDBOX".
		when (environment) {
			"PRODUCTION" -> {
				cEnv = Composer.Endpoint.PRODUCTION
				idEndpoint = "https://buy.tinypass.com"
			}
			"PRODUCTION_EUROPE" -> {
				cEnv = Composer.Endpoint.PRODUCTION_EUROPE
				idEndpoint = "https://buy-eu.piano.io"
			}
			"PRODUCTION_ASIA_PACIFIC" -> {
				cEnv = Composer.Endpoint.PRODUCTION_ASIA_PACIFIC
				idEndpoint = "https://buy-ap.piano.io"
			}
			"PRODUCTION_AUSTRALIA" -> {
				cEnv = Composer.Endpoint.PRODUCTION_AUSTRALIA
				idEndpoint = "https://buy-au.piano.io"
			}
			"SANDBOX" -> {
				cEnv = Composer.Endpoint.SANDBOX
				idEndpoint = "https://sandbox.tinypass.com"
			}
			else -> {
				cEnv = Composer.Endpoint.SANDBOX
				idEndpoint = "https://sandbox.tinypass.com"
			}
		}
		// Composer is initialised with the attached activity's context, so this call needs an
		// activity to be present.
		PianoId.init(idEndpoint, aid)
		Composer.init(activity!!.context, aid, cEnv)
	}

	/**
	 * Every key is optional, and an absent or null key leaves the builder default; the casts
	 * assume Dart sent matching types. For example, {"url": "x", "tags": ["a"]} sets only the url
	 * and tags.
	 */
	private fun requestExperience(request: Map<String, Any>) {
		val builder = ExperienceRequest.Builder()
		if (request["customParameters"] != null) {
			// Each string pair of the map is added as a content parameter.
			val paramBuilder = CustomParameters()
			(request["customParameters"] as Map<String, String>).forEach { (k, v) ->
				paramBuilder.content(k, v)
			}
			builder.customParameters(paramBuilder)
		}

		if (request["isDebug"] != null) {
			builder.debug(request["isDebug"] as Boolean)
		}

		if (request["customVariables"] != null) {
			builder.customVariables(request["customVariables"] as Map<String, String?>)
		}

		if (request["url"] != null) builder.url(request["url"] as String)
		if (request["referer"] != null) builder.referer(request["referer"] as String)
		if (request["zone"] != null) builder.zone(request["zone"] as String)

		if (request["contentAuthor"] != null) builder.contentAuthor(request["contentAuthor"] as String)
		if (request["contentCreated"] != null) builder.contentCreated(request["contentCreated"] as String)
		if (request["contentSection"] != null) builder.contentSection(request["contentSection"] as String)
		if (request["contentIsNative"] != null) builder.contentIsNative(request["contentIsNative"] as Boolean)

		if (request["tags"] != null) builder.tags(request["tags"] as List<String>)

		val experienceRequest: ExperienceRequest = builder.build()

		Composer.getInstance().getExperience(
			experienceRequest, eventListeners, exceptionHandler
		)
	}

	private fun signIn() {
		// signUpEnabled = false opens the login widget with sign-up disabled.
		startPianoIdActivity(activity!!, signUpEnabled = false)
	}

	private fun register() {
		startPianoIdActivity(activity!!, signUpEnabled = true)
	}

	/**
	 * Any Throwable from Composer, for example when it has not been initialised, is reported as
	 * COMPOSER_ERROR instead of propagating.
	 */
	private fun setComposerAccessToken(accessToken: String, result: MethodChannel.Result) {
		try {
			Composer.getInstance().userToken(accessToken)
			result.success(null)
		} catch (e: Throwable) {
			result.error(
				"COMPOSER_ERROR", "Error setting Composer user token", e.toString()
			)
		}
	}

	/**
	 * The reply map uses the same keys as the sign-in reply in onActivityResult; isNewUser is
	 * always false here.
	 */
	private fun refreshToken(token: String, result: MethodChannel.Result) {
		// The callback runs after onMethodCall has returned and replies to this call's result.
		PianoId.refreshToken(token) { response ->
			response.onSuccess { tokenResponse ->
				result.success(
					mapOf<String, Any?>(
						"accessToken" to tokenResponse.accessToken,
						"refreshToken" to tokenResponse.refreshToken,
						"emailConfirmationRequired" to tokenResponse.emailConfirmationRequired,
						"expiresInTimestamp" to tokenResponse.expiresInTimestamp,
						"isNewUser" to false
					)
				)
			}
			response.onFailure { error ->
				result.error(
					"REFRESH_TOKEN_ERROR", "Error performing Refresh Token with Piano", error.toString()
				)
			}
		}
	}

	private fun logOut(accessToken: String, result: MethodChannel.Result) {
		// The callback runs after onMethodCall has returned and answers this call's own result.
		PianoId.signOut(accessToken) { response ->
			response.onSuccess {
				// Clearing the Composer token after sign-out means later experience requests no
				// longer carry the user's token.
				Composer.getInstance().userToken(null)
				result.success(true)
			}
			response.onFailure { error ->
				result.error(
					"LOG_OUT_ERROR", "Error performing Log out with accessToken:\"$accessToken\"  on Piano", error.toString()
				)
			}
		}
	}

	override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
		// Only the method handler is cleared; the event-channel handlers set in setupChannels are
		// left in place.
		channel.setMethodCallHandler(null)
	}

	private fun setupChannels(binding: FlutterPlugin.FlutterPluginBinding, messenger: BinaryMessenger) {
		// Channel names are the contract with the Dart side, and renaming one here disconnects
		// that channel.
		channel = MethodChannel(binding.binaryMessenger, "piano_sdk")
		channel.setMethodCallHandler(this)

		EventChannel(messenger, "experience_execute_event_stream").setStreamHandler(experienceExecuteStreamHandler)
		EventChannel(messenger, "user_segment_event_stream").setStreamHandler(userSegmentStreamHandler)
		EventChannel(messenger, "show_login_event_stream").setStreamHandler(showLoginStreamHandler)
		EventChannel(messenger, "meter_event_stream").setStreamHandler(meterStreamHandler)
		EventChannel(messenger, "show_template_event_stream").setStreamHandler(showTemplateStreamHandler)
		EventChannel(messenger, "non_site_event_stream").setStreamHandler(nonSiteStreamHandler)
		EventChannel(messenger, "set_response_variable_event_stream").setStreamHandler(setResponseVariableStreamHandler)
	}

	companion object {
		/**
		 * onActivityResult matches this code to recognise results from the Piano ID activity.
		 */
		private const val PIANO_ID_REQUEST_CODE = 111

		private fun startPianoIdActivity(activity: FlutterActivity, signUpEnabled: Boolean) {
			val context = activity.context
			// register gives widget "register" with DISABLE_SIGN_UP false; signIn gives "login"
			// with DISABLE_SIGN_UP true.
			val widget: String = if (signUpEnabled) "register" else "login"
			val intent = Intent(context, PianoIdActivity::class.java)
				.putExtra("io.piano.android.id.PianoIdActivity.WIDGET", widget)
				.putExtra("io.piano.android.id.PianoIdActivity.DISABLE_SIGN_UP", !signUpEnabled)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing Piano ID activity in the task by clearing
			// the activities above it, and the result returns under PIANO_ID_REQUEST_CODE.
			activity.startActivityForResult(intent, PIANO_ID_REQUEST_CODE)
		}
	}
}
