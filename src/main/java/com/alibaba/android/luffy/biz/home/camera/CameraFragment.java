/*
 * Fragment that returns fg_home_camera from getLayoutId for BaseFragment. initView looks up a text
 * view and a button, and a tap on the button replaces the text view's text with a fixed string.
 */
package com.alibaba.android.luffy.biz.home.camera;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;

public class CameraFragment extends BaseFragment {

    private TextView textView;



    @Override
    protected void initView(View rootView) {

        textView = rootView.findViewById(R.id.fhc_text);

        View button = rootView.findViewById(R.id.fhc_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setText("you win");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_home_camera;
    }

}
