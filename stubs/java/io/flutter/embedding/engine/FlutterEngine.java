// Stand-in for Flutter's FlutterEngine: the host side of an engine, with its Dart executor. The
// Flutter engine itself (native) is not here, so no Flutter page is drawn.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
