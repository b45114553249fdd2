// Stand-in for Flutter's PlatformViewFactory (the real embedding is not served): the stand-in engine
// hands the creation arguments over as they are, so the codec is not used.
package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {
    public PlatformViewFactory(StandardMessageCodec createArgsCodec) {}

    public abstract PlatformView create(Context context, int viewId, Object args);
}
