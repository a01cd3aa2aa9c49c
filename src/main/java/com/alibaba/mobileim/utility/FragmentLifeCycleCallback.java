/*
 * Receives one call for each fragment life-cycle step, each with the fragment concerned. The
 * interface itself fixes no call order, and an implementer must handle every step.
 */
package com.alibaba.mobileim.utility;

import androidx.fragment.app.Fragment;

/**
 * Told of each life-cycle step of the kit's fragments (IMBaseFragment).
 */
public interface FragmentLifeCycleCallback {

    void onFragmentCreate(Fragment fragment);

    void onFragmentCreateView(Fragment fragment);

    void onFragmentViewCreated(Fragment fragment);

    void onFragmentActivityCreated(Fragment fragment);

    void onFragmentStart(Fragment fragment);

    void onFragmentStop(Fragment fragment);

    void onFragmentDetach(Fragment fragment);

    void onFragmentDestroyView(Fragment fragment);

    void onFragmentDestroy(Fragment fragment);

    void onFragmentPause(Fragment fragment);

    void onFragmentResume(Fragment fragment);
}
