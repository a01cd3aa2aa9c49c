/*
 * Flutter fragment subclass whose nested builder makes new-engine fragment builders create this
 * class instead of the base fragment.
 */
package com.alibaba.aliflutter.container;

import com.idlefish.flutterboost.containers.FlutterFragment;

public class ALiFlutterFragment extends FlutterFragment {
    private static final String TAG = "ALiFlutterFragment";
    public static class ALiFlutterFragmentBuilder extends NewEngineFragmentBuilder{
        public ALiFlutterFragmentBuilder() {
            super(ALiFlutterFragment.class);
        }
    }
}
