/*
 * Full-screen host for two fragments that share one container: a media preview and a cover picker.
 * The same intent extras are passed to both, and the preview also gets the caller code read from
 * the "from" extra. The activity swaps between them by showing one and hiding the other, and
 * mIsShowPreview records which is visible so that back presses go to the right one. The cover
 * picker's listener returns to the preview, first passing a saved cover bitmap to the preview.
 */
package com.alibaba.android.luffy.biz.effectcamera;

import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.WindowManager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.fragment.PreviewFragment;
import com.alibaba.android.luffy.biz.effectcamera.fragment.SelectCoverFragment;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.common.media.ShareableBitmap;

public class PreviewActivity extends BaseActivity {

    public static final int PICTURE_MODE = 0;
    public static final int VIDEO_MODE = 1;
    public static final int GRAPH_MODE = 2;

    public static final String KEY_MODE = "play_mode";
    public static final String KEY_URI = "uri";
    public static final String KEY_RATIO = "ratio";

    public static final String TAG_FRAGMENT_PREVIEW = "preview_fragment_tag";
    public static final String TAG_FRAGMENT_SELECT_COVER = "select_cover_fragment_tag";
    public static final int REQUEST_MAIN = 0x10;
    public static final int REQUEST_CAMERA = 0x20;

    private PreviewFragment mFgPreview;
    private SelectCoverFragment mFgSelectCover;


    /**
     * True while the preview fragment is the visible one; onBackPressed reads it to pick the
     * fragment to notify.
     */
    private boolean mIsShowPreview = true;
    private Uri mUri;

    /**
     * Caller code from the "from" extra, REQUEST_MAIN when absent.
     */
    private int mFrom;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.i("camera", "PreviewActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Reads the caller code before the preview fragment is built, because setFrom uses it.
        praseIntent();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenUtils.hideBottomUIMenu(this);
        // Both fragments must exist before gotoPreviewFragment, which dereferences them.
        mFgPreview = new PreviewFragment();
        mFgPreview.setFrom(mFrom);
        mFgPreview.setArguments(getIntent().getExtras());
        mFgSelectCover = new SelectCoverFragment();
        mFgSelectCover.setArguments(getIntent().getExtras());
        mFgSelectCover.setOnCoverFgListener(new SelectCoverFragment.OnCoverFgListener() {
            @Override
            public void onCoverFgBacked() {
                gotoPreviewFragment();
            }

            @Override
            public void onCoverSaved(ShareableBitmap bitmap) {
                if(mFgPreview!=null){
                    mFgPreview.updateCoverThumbBitmap(bitmap);
                }
                gotoPreviewFragment();

            }
        });

        // Assumes the launching intent carries extras; if getExtras() is null, this line throws.
        mUri = getIntent().getExtras().getParcelable(KEY_URI);
        gotoPreviewFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The superclass handles back first, then the visible fragment is told. The cover screen
        // goes back to the preview; from the preview finish() runs, with no exit animation.
        super.onBackPressed();
        // When the cover picker is showing, the method returns here, so the activity stays open
        // and only the picker reacts.
        if(mIsShowPreview){
            mFgPreview.onBackPressed();
        }else {
            mFgSelectCover.onBackPressed();
            return;
        }
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Shows the preview and hides the cover picker in one transaction. Each fragment is added with
     * a back-stack entry only the first time.
     */
    public void gotoPreviewFragment() {
        mIsShowPreview = true;
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Flushes earlier commits so isAdded reflects them; otherwise a fragment could be
            // added a second time.
            getSupportFragmentManager().executePendingTransactions();

            if (mFgPreview.isAdded()) {
                transaction.show(mFgPreview);
            } else {
                transaction.add(R.id.container, mFgPreview, TAG_FRAGMENT_PREVIEW)
                        .addToBackStack(TAG_FRAGMENT_PREVIEW);
            }

            if (mFgSelectCover.isAdded()) {
                transaction.hide(mFgSelectCover);
            }

            // Allowing state loss keeps the commit from throwing after onSaveInstanceState; the
            // transaction may be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of gotoPreviewFragment: shows the cover picker, hides the preview, and marks the
     * picker as visible for back handling.
     */
    public void gotoSelectCoverFragment() {
        mIsShowPreview = false;
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            getSupportFragmentManager().executePendingTransactions();

            if (mFgSelectCover.isAdded()) {
                transaction.show(mFgSelectCover);
            } else {
                transaction.add(R.id.container, mFgSelectCover, TAG_FRAGMENT_SELECT_COVER)
                        .addToBackStack(TAG_FRAGMENT_SELECT_COVER);
            }

            if (mFgPreview.isAdded()) {
                transaction.hide(mFgPreview);
            }

            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void praseIntent() {
        mFrom = getIntent().getIntExtra("from", REQUEST_MAIN);
    }

}
