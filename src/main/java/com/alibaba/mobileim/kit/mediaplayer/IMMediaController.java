/*
 * Extends the platform media controller so that, once setParent supplies a container, showing adds
 * the controller to that container pinned to the bottom and hiding removes it, on top of the
 * superclass's own show and hide. Registered listeners hear onShow or onHide before each
 * superclass call runs. setParent must come before show for the container path to apply.
 */
package com.alibaba.mobileim.kit.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;


import java.util.ArrayList;
import java.util.List;

public class IMMediaController extends MediaController {
    private ViewGroup viewGroup;
    private List<ControllBarListener> mControllBarListeners = new ArrayList<ControllBarListener>();
    /**
     * Full width and content height, aligned to the bottom of a RelativeLayout; built in setParent
     * and used by show when adding this view.
     */
    private android.widget.RelativeLayout.LayoutParams layoutParams;
    public IMMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public IMMediaController(Context context) {
        super(context);
    }

    public void setParent(ViewGroup aparent){
        // Detaching first keeps the view from having two parents when the container changes, since
        // addView rejects a view that already has one.
        removeParent();
        viewGroup =aparent;
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    }

    private void removeParent(){
        if(getParent()!=null){
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // Called after super so the trimming applies to the views the superclass has set up.
        hideControlBar();
    }
    /** 隐藏控制器根布局中的第一个子view */
    private void hideControlBar() {
        // A missing child at either level, or a first child that is not a ViewGroup, leaves
        // everything visible.
        View v = this.getChildAt(0);
        if (v != null && v instanceof ViewGroup) {
            View childView = ((ViewGroup) v).getChildAt(0);
            if (childView != null) {
                childView.setVisibility(View.GONE);
            }
        }
    }

    /** 隐藏控制条  */
    @Override
    public void hide() {
        // Removes the view only while showing; listeners still get onHide even if nothing was
        // shown.
        if(isShowing()&&viewGroup!=null){
            viewGroup.removeView(this);
        }
        if (mControllBarListeners != null) {
            for (ControllBarListener controllBarListener : mControllBarListeners) {
                controllBarListener.onHide();
            }
        }
        super.hide();

    }

    /**
     * 显示控制条
     */
    @Override
    public void show() {
        // The isShowing guard stops repeated show calls from adding the view twice.
        if(!isShowing()&&viewGroup!=null){
            removeParent();
            viewGroup.addView(this,layoutParams);
        }
        if (mControllBarListeners != null) {
            for (ControllBarListener controllBarListener : mControllBarListeners) {
                controllBarListener.onShow();
            }
        }
        super.show();
    }

    public interface ControllBarListener {
        void onShow();

        void onHide();
    }

    /**
     * Duplicates are kept and notified once per registration.
     */
    public void addControllBarListener(ControllBarListener controllBarListener) {
        mControllBarListeners.add(controllBarListener);

    }

}
