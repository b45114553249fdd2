// Stand-in for Flutter's FlutterActivity (the real embedding is not served): the activity that the
// plug-ins attach to, which hands each activity result to the listeners of its plug-in binding.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class FlutterActivity extends Activity {
    private final ActivityPluginBinding pluginBinding = new ActivityPluginBinding(this);

    public Context getContext() {
        return this;
    }

    public ActivityPluginBinding getPluginBinding() {
        return pluginBinding;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pluginBinding.onActivityResult(requestCode, resultCode, data);
    }
}
