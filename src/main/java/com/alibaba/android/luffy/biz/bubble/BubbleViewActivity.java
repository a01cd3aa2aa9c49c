/*
 * Screen that shows a BubbleView from activity_bubble_view and calls setExitFlag(false) on it when
 * destroyed.
 */
package com.alibaba.android.luffy.biz.bubble;

import android.os.Bundle;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;

public class BubbleViewActivity extends BaseActivity {

    private BubbleView bubbleView;

    /**
     * Must run after setContentView; otherwise findViewById finds no view and bubbleView stays
     * null.
     */
    private void initView() {
        bubbleView = findViewById(R.id.bubble_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble_view);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; bubbleView is non-null here only if onCreate reached
        // initView.
        bubbleView.setExitFlag(false);
    }
}
