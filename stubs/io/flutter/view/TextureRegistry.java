// Stand-in for Flutter's TextureRegistry (the real embedding is not served); the plug-ins only
// hand it on.
package io.flutter.view;

public interface TextureRegistry {}
