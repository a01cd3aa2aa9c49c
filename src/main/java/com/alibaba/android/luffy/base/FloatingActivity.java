/*
 * Shows a subclass's screen as a draggable sheet. onCreate installs a fixed base layout, and the
 * overridden setContentView methods place the subclass's views inside its content container.
 * Closing by back key, close button or a click outside slides the sheet down while fading the
 * window background, then finishes. A drag that ends with the close flag finishes at once. The
 * container and title views are only set by initViews during onCreate, so setContentView, setTitle
 * and the other setters must be called after super.onCreate.
 */
package com.alibaba.android.luffy.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.StatusBarUtils;
import com.alibaba.android.luffy.widget.DraggableLinearLayout;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class FloatingActivity extends BaseActivity implements View.OnClickListener {
    private DraggableLinearLayout rootView;
    private ViewGroup contentContainer;
    private ViewGroup titleGroup;
    private TextView titleView;
    private View closeButton;
    private View titleDivider;

    /**
     * When inout is true the value animates from 0 to 1 (slide in), and when false from 1 to 0
     * (slide out). onEnd runs when the animation ends and may be null.
     */
    private void animateSlide(boolean inout, final Runnable onEnd) {
        float startValue = 0;
        float endValue = 1;
        if (!inout) {
            startValue = 1;
            endValue = 0;
        }

        float screenHeight = DisplayUtils.getScreenHeightPx();
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            // The offset is screenHeight * (1 - value). On a 2000 px screen, value 0.25 puts the
            // sheet 1500 px down, and value 1 puts it in place.
            rootView.setTranslationY(screenHeight * (1 - value));
            // The window background blends from transparent to getBackgroundColor by the same
            // fraction, so the default transparent colour gives no visible fade.
            getWindow().getDecorView().setBackgroundColor(
                    (int) new ArgbEvaluator().evaluate(value, Color.TRANSPARENT, getBackgroundColor()));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    private void initViews() {
        rootView = (DraggableLinearLayout) findViewById(R.id.blfa_root_view);
        rootView.setInitTranslatedY(0);
        contentContainer = (ViewGroup) findViewById(R.id.blfa_content_container);
        closeButton = findViewById(R.id.blfa_close);
        closeButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.blfa_title);
        titleGroup = (ViewGroup) findViewById(R.id.blfa_title_group);
        titleDivider = findViewById(R.id.blfa_divider);

        // Ending a drag with the close flag set finishes immediately without the slide-out
        // animation. Empty-area and root clicks go through the animated back path.
        rootView.setOnDragCallback(new DraggableLinearLayout.DragCallback() {
            @Override
            public void onDragUp(boolean whole) {
                // NO OP
            }

            @Override
            public void onDragEnd(boolean close) {
                if (close) {
                    onFinishing();
                }
            }

            @Override
            public void onEmptyClick() {
                onBackPressed();
            }
        });
        rootView.setOnClickListener(v -> onBackPressed());
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public void hideTitleDivider() {
        if (titleDivider != null) {
            titleDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing waits for the slide-out, so the activity stays open until the animation ends.
        animateSlide(false, () -> onFinishing());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.blfa_close) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView bypasses the overrides below, which would otherwise try to add the
        // base layout into contentContainer while it is still null.
        super.setContentView(R.layout.base_layout_floating_activity);
        initViews();
    }

    /**
     * Shared exit for the drag-end path and the animated back path, so overriding it changes both.
     */
    public void onFinishing() {
        finish();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout root's own width and height attributes are
        // dropped and the container's default layout params apply when it is added.
        View view = View.inflate(this, layoutResID, null);
        setContentView(view);
    }

    public void setDraggEnabled(boolean enabled) {
        rootView.setDragEnabled(enabled);
    }

    /**
     * 设置亮色Status bar(Status bar icon to dark color)
     *
     * @param lightStatusBar 亮色Status bar（icon is dark color)
     *
     */
    public void setLightStatusBar(boolean lightStatusBar) {
        // Below API 23 the method does nothing; SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from that
        // level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        miuiSetStatusBarLightMode(lightStatusBar);// MIUI
        StatusBarUtils.setStatusBarDarkIcon(this, lightStatusBar);
        View decor = getWindow().getDecorView();
        if (decor != null) {
            int uiOptions = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is changed; other system UI flags on the decor view
            // are kept.
            if (lightStatusBar) {
                uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(uiOptions);
        }
    }

    public void setShowTitle(boolean show) {
        titleGroup.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(int titleTextId) {
        setTitle(getString(titleTextId));
    }

    @Override
    public void setContentView(View view) {
        // Views are appended to the container, so several calls stack content rather than replace
        // it.
        contentContainer.addView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        CharSequence t = titleView.getText();
        // setText is called only when the shown text differs from the new title.
        if (t == null || !t.equals(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Subclasses override this to set the colour the background fades to in animateSlide.
     */
    protected int getBackgroundColor() {
        return Color.TRANSPARENT;
    }
}
