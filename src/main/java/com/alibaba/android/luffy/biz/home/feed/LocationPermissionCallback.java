/*
 * Handles the result of the location permission request for MultiTabFeedFragment. On success it
 * refreshes the fragment's location. On denial it may open the location settings dialog, and it
 * always sets the title bar's local refresh state to 2.
 */
package com.alibaba.android.luffy.biz.home.feed;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.android.map.AMapManager;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 权限不足，弹出Dialog到设置
 */
class LocationPermissionCallback implements PermissionListener {

    final MultiTabFeedFragment fragment;

    LocationPermissionCallback(MultiTabFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        // The settings dialog opens only when no rationale dialog is due.
        if(!AMapManager.shouldShowRationaleDialog()) {
            AMapManager.showLocationSettingsDialog(fragment.getContext(), R.string.feed_location_request_tips);
        }
        fragment.titleLayout.onLocalRefreshStateChanged(2);
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
        fragment.refreshLocation();
    }
}
