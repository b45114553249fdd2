// Stand-in for the Nielsen measurement SDK (not served): it keeps the app info that it was built
// with and logs each metadata that it would send, with the app id, to the Android log.
package com.nielsen.app.sdk

import android.content.Context
import android.util.Log
import org.json.JSONObject

class AppSdk(context: Context?, private val appInfo: JSONObject, notifier: Any?) {
    init {
        Log.i(TAG, "started with $appInfo")
    }

    fun loadMetadata(metadata: JSONObject) {
        Log.i(TAG, "metadata for ${appInfo.getString("appid")}: $metadata")
    }

    private companion object {
        const val TAG = "AppSdk"
    }
}
