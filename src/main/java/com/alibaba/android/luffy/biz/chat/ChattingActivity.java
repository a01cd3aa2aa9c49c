/*
 * Hosts a chat screen. onCreate inflates the layout, styles the status bar, sets the entry
 * animation and places the chat fragment that OpenIMHelper builds for the signed-in user and the
 * target uid taken from the intent. showGifPreview adds a floating GIF preview over the content on
 * first use and positions it relative to a given point, or hides it when passed null. onDestroy
 * deletes every path collected in ChattingUICustom.sFileToDelete before the activity is torn down.
 */
package com.alibaba.android.luffy.biz.chat;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.biz.home.feed.view.AutoChangeSizeDraweeView;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.ShanMengGifBean;
import com.alibaba.android.rainbow_infrastructure.OpenIMHelper;

public class ChattingActivity extends BaseActivity {

    private ViewGroup mContentView;
    private AutoChangeSizeDraweeView mGifPreview;
    private View mGifPreviewContainer;
    private ShanMengGifBean mLastBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is kept as a ViewGroup so showGifPreview can add the preview container to it
        // later.
        mContentView = (ViewGroup) View.inflate(this, R.layout.activity_chat, null);
        setContentView(mContentView);
        setWhiteStatusBar();
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
        initFragment();
    }

    private void initFragment() {
        String userId = UserManager.getInstance().getUid();
        // A missing extra yields a null target uid, which is passed on unchanged.
        String targetuid = getIntent().getStringExtra("openim_target_uid_extra");
        Fragment chattingFragment = OpenIMHelper.getInstance().openChattingFragment(userId, targetuid);
        // When no fragment comes back, the container stays empty.
        if (chattingFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.chat_fragment_container, chattingFragment);
            // commitAllowingStateLoss lets the replace go through even after state has been saved,
            // at the cost of the change not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 展示gif预览，gifBean为null时隐藏预览
     */
    public void showGifPreview(int mX, int mY, ShanMengGifBean gifBean) {
        if (gifBean == null) {
            // The check is on mGifPreview because the container only exists after the first
            // non-null call; a null call before that does nothing.
            if (mGifPreview != null) {
                mGifPreviewContainer.setVisibility(View.GONE);
                mGifPreview.setURL(null);
                mLastBean = null;
            }
        } else {
            // This is a reference comparison: passing the same bean again skips the layout and URL
            // reset, while an equal but distinct bean reloads.
            if (mLastBean != gifBean) {
                mLastBean = gifBean;
                if (mGifPreview == null) {
                    mGifPreviewContainer = View.inflate(this, R.layout.gif_preview, null);
                    mGifPreview = (AutoChangeSizeDraweeView) mGifPreviewContainer.findViewById(R.id.gif_preview_drawee_view);
                    mGifPreview.setMatchScreen(false);
                    mContentView.addView(mGifPreviewContainer);
                }
                // The preview's params are cast to LinearLayout.LayoutParams; when none are set
                // yet, fresh WRAP_CONTENT params are used.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mGifPreview.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                // Places the preview's top-left 70dp left of and 200dp above the point. For
                // example, at (500, 900) with dp2px(70) = 210 and dp2px(200) = 600, the margins
                // become 290 and 300. Near the edges they go negative.
                params.leftMargin = mX - ScreenUtils.dp2px(70);
                params.topMargin = mY - ScreenUtils.dp2px(200);

                mGifPreviewContainer.setVisibility(View.VISIBLE);
                mGifPreview.setLayoutParams(params);
                mGifPreview.setURL(gifBean.getOrigin().getGif());
                mGifPreview.setBackgroundColorWhenLoaded(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Deletion runs before super.onDestroy. The collection is not cleared here, so the same
        // paths are tried again when the next ChattingActivity is destroyed.
        if (!ChattingUICustom.sFileToDelete.isEmpty()) {
            for (String fileName : ChattingUICustom.sFileToDelete) {
                FileUtils.deleteFile(fileName);
            }
        }
        super.onDestroy();
    }
}
