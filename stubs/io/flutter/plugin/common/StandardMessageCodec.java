// Stand-in for Flutter's StandardMessageCodec (the real embedding is not served): the stand-in
// engine hands values over as they are, so the codec only names the encoding.
package io.flutter.plugin.common;

public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
