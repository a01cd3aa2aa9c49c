package com.alibaba.mobileim.kit.common;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * Base activity of the kit that reports page enter and leave to the usage tracker, unless the
 * page does its own tracking (setStopActivityTrack(true)).
 */
public class TBSActivity extends FragmentActivity {

    private boolean mStopActivityTrack;

    public void setStopActivityTrack(boolean stop) {
        mStopActivityTrack = stop;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mStopActivityTrack) {
            if (mPageName != null) {
                UTWrapper.enterPage(this, mPageName);
            } else {
                UTWrapper.enterPage(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mStopActivityTrack) {
            UTWrapper.leavePage(this);
        }
    }

    private String mPageName;

    /** Whether the page's enter and leave are reported to the usage tracker. */
    public void setNeedTBS(boolean needTBS) {
        mStopActivityTrack = !needTBS;
    }

    /** The name the page is reported under. */
    public void createPage(String pageName) {
        mPageName = pageName;
    }
}
