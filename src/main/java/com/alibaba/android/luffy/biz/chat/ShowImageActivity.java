/*
 * Full-screen image viewer with two modes chosen by an extra. onCreate reads the image URI and a
 * white-page flag (default true), then initView styles the loader, background and buttons and
 * loads the image. In white mode a confirm button returns the URI as an OK result. In dark mode
 * the buttons are hidden, and tapping the image or the background closes the viewer without a
 * result, as it also does in white mode.
 */
package com.alibaba.android.luffy.biz.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

@Route(path = "/rainbow/chat/image/show")
public class ShowImageActivity extends BaseActivity implements View.OnClickListener {

    private String imageUri;
    private boolean isPageBackgroundWhite;

    private void initView() {
        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.iv_image_show);

        // A one-frame looping animation wraps the gray or progress_bar drawable and serves as
        // Fresco's progress image; a null drawable leaves it with no frames.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        Drawable drawable;
        if (isPageBackgroundWhite) {
            drawable = getResources().getDrawable(R.drawable.ico_loading_gray);
        } else {
            drawable = getResources().getDrawable(R.drawable.progress_bar);
        }

        if (drawable != null) {
            animationDrawable.addFrame(drawable, 200);
            animationDrawable.setOneShot(false);
        }

        GenericDraweeHierarchyBuilder genericDraweeHierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setProgressBarImage(animationDrawable)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        GenericDraweeHierarchy hierarchy = genericDraweeHierarchyBuilder.build();
        imageView.setHierarchy(hierarchy);

        FrameLayout showImageLayout = (FrameLayout) findViewById(R.id.ll_show_image_bg);
        showImageLayout.setOnClickListener(this);
        imageView.setOnClickListener(this);
        if (isPageBackgroundWhite) {
            showImageLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            showImageLayout.setBackgroundColor(getResources().getColor(R.color.black));
        }

        if (!TextUtils.isEmpty(imageUri)) {
            if (imageUri.startsWith("http")) {
                imageView.setImageURI(OssImageUrlBuilder.getDetailImageUrl(imageUri));
            } else {
                imageView.setImageURI("file://" + imageUri);
            }
        }

        ImageView exitBtn = (ImageView) findViewById(R.id.iv_image_show_back);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView confirmBtn = (TextView) findViewById(R.id.iv_image_show_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // Returns the URI string that came in, unchanged, under the same key it was read
                // from.
                data.putExtra(ChatExtraKeys.EXTRA_CHANGE_BACKGROUND_IMAGE_URI, imageUri);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        if (isPageBackgroundWhite) {
            exitBtn.setImageResource(R.drawable.ico_back_title);
            confirmBtn.setTextColor(getResources().getColor(R.color.publish_text_color));
            confirmBtn.setVisibility(View.VISIBLE);
        } else {
            exitBtn.setImageResource(R.drawable.ico_back_white);
            confirmBtn.setVisibility(View.GONE);
            // Dark mode hides both buttons, which leaves taps on the image or the background
            // (onClick) as the on-screen way to close.
            exitBtn.setVisibility(View.GONE);

        }
    }

    /**
     * Must run before initView, which reads both fields.
     */
    private void readIntentExtras(){
        imageUri = getIntent().getStringExtra(ChatExtraKeys.EXTRA_CHANGE_BACKGROUND_IMAGE_URI);
        isPageBackgroundWhite = getIntent().getBooleanExtra(ChatExtraKeys.EXTRA_PAGE_BACKGROUND_COLOR_IS_WHITE, true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        readIntentExtras();
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        // Dark mode closes without a transition animation; white mode keeps the default one.
        if (!isPageBackgroundWhite){
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void onClick(View view) {
        // Both ids finish without setting a result, in either mode.
        switch (view.getId()){
            case R.id.iv_image_show:
            case R.id.ll_show_image_bg:
                finish();
                break;
        }
    }
}
