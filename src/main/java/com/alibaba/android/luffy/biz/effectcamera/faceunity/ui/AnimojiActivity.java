/*
 * Hosts an AnimojiFragment in the animoji_main container and configures it from an integer type
 * taken from the launching intent, which defaults to 2. For type 2 the activity keeps a tappable
 * mask view, shrinks it on screens whose height-to-width ratio is at most 2, and plays an exit
 * animation on finish. That mask closes the screen only once CharacterManager reports an animoji
 * has been set. Other types switch to a non-translucent theme and hide the mask, and back presses
 * always go to the fragment.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

public class AnimojiActivity extends BaseActivity {
    public static final String EXTRA_ANIMOJI_TYPE = "animoji_type";

    private AnimojiFragment animojiFragment;
    private int animojiType;
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type must be read first, because the theme choice, the fragment setup and the mask
        // handling below all branch on it.
        readType();
        if (animojiType != 2) {
            // The theme is set before setContentView so the layout is inflated with it.
            setTheme(R.style.animoji_no_translucent);
        }
        setContentView(R.layout.activity_animoji);

        maskView = findViewById(R.id.aa_mask);

        animojiFragment = new AnimojiFragment();
        animojiFragment.setType(animojiType);
        animojiFragment.enableOpenCameraOnResume(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.animoji_main, animojiFragment).commitAllowingStateLoss();

        if (animojiType == 2) {
            int screenWidth = SystemUtils.getScreenWidth();
            int screenHeight = SystemUtils.getScreenHeight();
            //先粗略判断，小于2的属于小屏幕，需要压缩
            if ((float) screenHeight / (float) screenWidth <= 2.0f) {
                // A 1080x1920 screen gives 1.78, so the mask is cut to 27dp high; a 1080x2340
                // screen gives 2.17, so the layout's own size is kept.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.height = SystemUtils.dp2px(this, 27);
                maskView.setLayoutParams(layoutParams);
                animojiFragment.enableSmallScreen();
            }
        } else {
            findViewById(R.id.aa_mask).setVisibility(View.GONE);
        }
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For other types the mask is already GONE and a tap does nothing.
                if (animojiType == 2) {
                    if (CharacterManager.getInstance().isSettedAnimoji()) {
                        finish();
                    } else {
                        // With no animoji set the screen stays open, and the toast is shown and
                        // both analytics events are logged on each tap.
                        Toast.makeText(getApplicationContext(), R.string.animoji_no_setted_back_text, Toast.LENGTH_SHORT).show();
                        AnalyticsTracker.onEvent(AnimojiActivity.this, "firstrolechoice_toast", null);
                        AnalyticsTracker.onUTPageClick("Page_LANAvatarInitial", "firstrolechoice_toast");
                    }
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not finish by itself; the fragment decides
        // what back does.
        if (animojiFragment != null) {
            animojiFragment.onBackPressed();
        }
    }

    private void readType() {
        animojiType = getIntent().getIntExtra(EXTRA_ANIMOJI_TYPE, 2);
    }


    @Override
    public void finish() {
        super.finish();
        if (animojiType == 2) {
            // The transition override comes after super.finish so type 2 leaves with the
            // top_to_bottom_out animation.
            overridePendingTransition(R.anim.anim_no, R.anim.top_to_bottom_out);
        }
    }
}
