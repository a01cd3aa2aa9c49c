/*
 * Shows a notice dialog with a running arrow animation and closes it when the user flings downward
 * across its root view. onCreateView inflates the layout, starts the arrow, makes this fragment
 * the root's touch listener, and then builds the gesture detector that onTouch feeds. Both steps
 * happen in one call, so the detector exists before any touch arrives. Only the fling path posts
 * CompareStarNoticeDismissedEvent on the default EventBus.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.facelink.stub.CompareStarNoticeDismissedEvent;

import org.greenrobot.eventbus.EventBus;

public class CompareStarNoticeDialog extends DialogFragment implements View.OnTouchListener{

    /**
     * Minimum downward travel, in pixels, between the fling's first and last events.
     */
    private static final int FLING_DISTANCE_THRESHOLD = 200;
    private GestureDetector gestureDetector;


    private void initArrowAnimation(View view) {
        view.findViewById(R.id.fl_compare_star_notice_view).setOnTouchListener(this);
        // The detector reports false for the down event, so the clickable flag lets the view
        // consume that event itself and keeps the later move and up events coming to this
        // listener.
        view.findViewById(R.id.fl_compare_star_notice_view).setClickable(true);//防止穿透的触发方法

        ImageView arrow = (ImageView) view.findViewById(R.id.iv_compare_arrow);
        arrow.setImageResource(R.drawable.compare_arrow_animation);
        AnimationDrawable drawable = (AnimationDrawable) arrow.getDrawable();

        drawable.start();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 向下滑动超过阈值时关闭
                if((e2.getY() - e1.getY()) > FLING_DISTANCE_THRESHOLD){
                    // For example, a down at y=100 that ends at y=350 moves 250, which is more
                    // than 200, so the dialog closes; upward flings give a negative difference and
                    // are ignored.
                    dismiss();
                    EventBus.getDefault().post(new CompareStarNoticeDismissedEvent());
                }
                return true;
            }

        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.star_dialog_animation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Chatting_DialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_compare_star_notice, null, false);

        initArrowAnimation(contentView);
        initGestureDetector();

        return contentView;

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
