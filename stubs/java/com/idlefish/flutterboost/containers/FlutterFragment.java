// Stand-in for FlutterBoost's FlutterFragment: a fragment that would host a Flutter page. The
// Flutter engine is not here, so it shows nothing.
package com.idlefish.flutterboost.containers;

import androidx.fragment.app.Fragment;

public class FlutterFragment extends Fragment {

    public static class NewEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;

        public NewEngineFragmentBuilder(Class<? extends FlutterFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }
    }
}
