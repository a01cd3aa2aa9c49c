package com.alibaba.mobileim.ui.multi.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup shown above an anchor (the gallery's folder button) with content inflated from a
 * layout once, on first use.
 */
public class YWPopupWindow {

    public interface ViewInit {
        void initView(View view);
    }

    private final Activity mActivity;
    private PopupWindow mPopupWindow;
    private View mAnchor;

    public YWPopupWindow(Activity activity) {
        mActivity = activity;
    }

    /** Builds the content from layoutId, heightResId (a dimension) high, and lets init bind it. */
    public void initView(View anchor, int layoutId, int heightResId, ViewInit init) {
        mAnchor = anchor;
        View content = LayoutInflater.from(mActivity).inflate(layoutId, null);
        int height = mActivity.getResources().getDimensionPixelSize(heightResId);
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        if (init != null) {
            init.initView(content);
        }
    }

    public boolean isInit() {
        return mPopupWindow != null;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /** Shows the popup just above its anchor. */
    public void showPopUpWindow() {
        if (mPopupWindow == null || mAnchor == null || mActivity.isFinishing()) {
            return;
        }
        mPopupWindow.showAsDropDown(mAnchor, 0, -mAnchor.getHeight() - mPopupWindow.getHeight());
    }

    public void hidePopUpWindow() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
