/*
 * Shows the home camera layout, whose button replaces the title text with a fixed string.
 */
package com.alibaba.android.luffy.biz.home.camera;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;

/**
 * 首页相机场景Fragment
 */
public class CameraFg extends BaseFragment {

    private TextView mTVTitle;

    @Override
    protected int getLayoutID() {
        return R.layout.fg_home_camera;
    }

    @Override
    protected void init(View rootView) {

        // Cached here so that the click listener can update it later.
        mTVTitle = (TextView) rootView.findViewById(R.id.fhc_text);
        rootView.findViewById(R.id.fhc_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click sets the same text, so repeated clicks change nothing further.
                mTVTitle.setText("you win");
            }
        });
    }
}
