package com.alibaba.aliflutter.container;

import com.idlefish.flutterboost.containers.c_2;

public class ALiFlutterFragment extends c_2 {
    private static final String TAG = "ALiFlutterFragment";
    /**
     * Hands ALiFlutterFragment.class to the inherited builder constructor.
     */
    public static class ALiFlutterFragmentBuilder extends b_2{
        public ALiFlutterFragmentBuilder() {
            super(ALiFlutterFragment.class);
        }
    }
}
