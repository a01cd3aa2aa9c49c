package com.alibaba.android.geography.biz.map;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.map.MapNavigationUtil;
import com.alibaba.rainbow.commonui.ToastUtils;

/**
 * The navigation dialog's Gaode option: opens the route to the place in the Gaode map app, or
 * tells that no map app took it.
 */
public class GaodeNavigateListener implements View.OnClickListener {
    private final Context context;
    private final double latitude;
    private final double longitude;
    private final String name;

    public GaodeNavigateListener(Context context, double latitude, double longitude, String name) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        if (!MapNavigationUtil.navigateWithGaoDe(context, latitude, longitude, name)) {
            ToastUtils.show(context, R.string.map_not_installed, Toast.LENGTH_SHORT);
        }
    }
}
