/*
 * A publish panel for a captured image. It inflates the publish_img_view layout into itself and
 * wires up a description field, a cover thumbnail, a location label and share icons. It slides in
 * from below with show and out with hide. Whenever an edit leaves the description at or above the
 * max_input_text_length read in init, the text watcher shows a toast. Tapping the thumbnail asks a
 * hosting PreviewActivity to open its cover picker, and tapping the location label starts the
 * location picker over the topmost activity. Callers supply a thumbnail bitmap and location text,
 * and read the typed description back through getContent.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.PreviewActivity;
import com.alibaba.android.luffy.biz.effectcamera.fragment.CameraRecordFragment;
import com.alibaba.android.luffy.biz.home.feed.view.AutoChangeSizeDraweeView;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.rainbow.commonui.view.GestureClickListener;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.aliyun.common.media.ShareableBitmap;

public class PublishImgView extends RelativeLayout {
    /**
     * Read from resources at the end of init, after the text watcher is attached; it is 0 before
     * that.
     */
    private int MAX_LENGTH;
    private TextView mAtTv;
    private View mDividerLine;
    private EditText mETDesc;
    private TextView mLocationTv;
    private RelativeLayout mOtherRl;
    private AutoChangeSizeDraweeView mPreviewThumbDv;
    private RelativeLayout mPreviewThumbRl;
    private LinearLayout mPublishll;
    private ImageView mShareFriendIv;
    private ImageView mShareWeiboIv;
    private LinearLayout mShareWrapLl;
    private GestureClickListener mCoverClickListener = new GestureClickListener() {
        // Acts only when the view sits directly in a PreviewActivity; in any other context the tap
        // is ignored.
        public void onSingleClick(View v) {
            if (PublishImgView.this.getContext() instanceof PreviewActivity) {
                ((PreviewActivity) PublishImgView.this.getContext()).gotoSelectCoverFragment();
            }
        }

        public void onDoubleClick(View v) {
        }

        // Returning false leaves long presses unconsumed.
        public boolean onLongClick(View v) {
            return false;
        }
    };
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            // With a limit of 50, typing the 50th character shows the toast, and every later edit
            // that keeps the length at 50 or more shows it again. The application context keeps
            // the toast independent of this view's activity.
            if (editable != null && editable.length() >= PublishImgView.this.MAX_LENGTH) {
                Toast.makeText(RBApplication.getInstance(), R.string.more_than_max_length, Toast.LENGTH_SHORT).show();
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };

    public PublishImgView(Context context) {
        super(context);
        init(context);
    }

    @TargetApi(21)
    public PublishImgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public PublishImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PublishImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all four constructors. Inflating with this as the root attaches the layout's
     * children directly under this RelativeLayout, so the lookups below search this view.
     */
    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.publish_img_view, this);
        this.mPreviewThumbRl = (RelativeLayout) rootView.findViewById(R.id.preview_thumb_wrap);
        this.mPreviewThumbDv = (AutoChangeSizeDraweeView) rootView.findViewById(R.id.preview_thumb_iv);
        this.mETDesc = (EditText) rootView.findViewById(R.id.desc_et);
        this.mETDesc.addTextChangedListener(this.mTextWatcher);
        this.mDividerLine = rootView.findViewById(R.id.divider_line);
        this.mLocationTv = (TextView) rootView.findViewById(R.id.location_tv);
        this.mAtTv = (TextView) rootView.findViewById(R.id.at_tv);
        this.mShareFriendIv = (ImageView) rootView.findViewById(R.id.share_friend_iv);
        this.mShareWeiboIv = (ImageView) rootView.findViewById(R.id.share_weibo_iv);
        this.mPublishll = (LinearLayout) rootView.findViewById(R.id.publish_wrap);
        this.mOtherRl = (RelativeLayout) rootView.findViewById(R.id.other_wrap);
        this.mShareWrapLl = (LinearLayout) rootView.findViewById(R.id.share_wrap);
        this.mPreviewThumbDv.setDoubleClickListener(this.mCoverClickListener);
        // The empty listener makes the publish area clickable, so taps on it are consumed here
        // rather than passing to views behind the panel.
        this.mPublishll.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            }
        });
        this.MAX_LENGTH = context.getResources().getInteger(R.integer.max_input_text_length);
        this.mLocationTv.setOnClickListener(this.mLocationOnClickListener);
    }

    public void updateRatio(CameraRecordFragment.PreviewSize ratio, int thumbMode) {
        // Only mode 0, the mode in which show hides the thumbnail, changes the layout: the
        // description gets a 15dp left margin. Other modes leave it as inflated.
        if (thumbMode == 0) {
            LayoutParams layoutParams = (LayoutParams) this.mETDesc.getLayoutParams();
            layoutParams.leftMargin = ScreenUtils.dp2px(15.0f);
            this.mETDesc.setLayoutParams(layoutParams);
        }
    }

    public void updateRatioVideo(CameraRecordFragment.PreviewSize ratio) {
        // Only the square ratio moves the divider. Its top margin becomes 65dp plus the full
        // screen width, which places it below a square preview as wide as the screen. For example,
        // with a 1080px screen and dp2px(65) giving 195px, the margin is 1275px.
        switch (ratio) {
            case RATIO_1_1:
                LayoutParams layoutParams = (LayoutParams) this.mDividerLine.getLayoutParams();
                layoutParams.topMargin = ScreenUtils.dp2px(65.0f) + ScreenUtils.getScreenWidthPx();
                layoutParams.leftMargin = ScreenUtils.dp2px(15.0f);
                this.mDividerLine.setLayoutParams(layoutParams);
                return;
            default:
                return;
        }
    }

    public void show(int thumbMode) {
        if (thumbMode == 0) {
            this.mPreviewThumbRl.setVisibility(View.GONE);
        } else {
            this.mPreviewThumbRl.setVisibility(View.VISIBLE);
        }
        // Slides from one panel height below its resting place up to 0 over 500 ms. If the view
        // has not been laid out yet, getHeight is 0 and no slide is visible.
        ObjectAnimator.ofFloat(this, "translationY", new float[]{getHeight(), 0.0f}).setDuration(500L).start();
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // The reverse slide. Visibility changes only when the animation ends, so the panel stays
        // visible while it moves. INVISIBLE rather than GONE keeps its height for the next show.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", new float[]{0.0f, getHeight()})
                .setDuration(500L);
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                PublishImgView.this.setVisibility(View.INVISIBLE);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public void setThumbnailBitmap(ShareableBitmap bitmap) {
        // The bitmap's data is wrapped in a drawable with 3dp rounded corners, and FIT_XY
        // stretches it to the thumbnail's bounds without keeping the aspect ratio.
        RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(getResources(), bitmap.getData());
        d.setCornerRadius((float) ScreenUtils.dp2px(3.0f));
        this.mPreviewThumbDv.setScaleType(ImageView.ScaleType.FIT_XY);
        this.mPreviewThumbDv.setImageDrawable(d);
    }

    public String getContent() {
        // Falls back to an empty string if the field was never bound.
        if (this.mETDesc != null) {
            return this.mETDesc.getText().toString();
        }
        return "";
    }

    public void updateLocationInfo(String locationInfo) {
        if (this.mLocationTv != null) {
            this.mLocationTv.setText(locationInfo);
        }
    }

    private OnClickListener mLocationOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The launch goes from the activity stack's top activity rather than this view's
            // context, and start receives null.
            ActivityLauncher.launchActivity(ActivityStack.getInstance().getTopActivity(), R.string.pathLocationSelectActivity).start(null);
        }
    };
}
