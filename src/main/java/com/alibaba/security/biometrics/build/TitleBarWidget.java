/*
 * Drives the title bar of the face liveness screen, which holds a close control and a sound
 * toggle. initWidget finds the views inside the FaceLivenessLayout and wires their clicks, so it
 * must run before the show, hide, theme and sound methods that use those views. Closing goes
 * through a confirmation dialog whose exit button dismisses it and calls TitleBarCallback.onExit.
 * The sound area flips soundEnabled, reports the new value through onSoundSwitch and swaps the
 * themed icon.
 */
package com.alibaba.security.biometrics.build;

import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.log.LogUtil;

/**
 * 标题栏控件
 */
public class TitleBarWidget extends ScaledLayoutHelper {

    /**
     * Starts false. The sound area click flips it and setSoundEnable overwrites it, so a click
     * always toggles from the last state that was set.
     */
    private boolean soundEnabled;// 声音开关状态

    private ImageView closeButton;// 关闭按钮
    private ImageView soundSwitchButton;// 声音切换按钮
    private View soundSwitchArea;// 声音开关区域
    private View closeArea;// 关闭区域

    private RelativeLayout titleBarLayout;// 标题栏容器

    /**
     * Receives the exit and sound-switch events from the click handlers.
     */
    private TitleBarCallback callback;

    public TitleBarWidget(FaceLivenessLayout layout, WindowManager windowManager, TitleBarCallback callback) {
        super(layout, windowManager);

        this.callback = callback;
    }

    @Override
    public void initWidget() {
        LogUtil.debug("TitleBarWidget", "[initWidget] start ...");

        titleBarLayout = ViewFinder.findView(layout, R.id.abfl_widget_titlebar, RelativeLayout.class);
        // 关闭按钮
        closeButton = ViewFinder.findView(layout, R.id.abfl_widget_tb_close, ImageView.class);
        // 关闭区域
        closeArea = ViewFinder.findView(layout, R.id.abfl_widget_tb_close_area, View.class);
        // 声音开关按钮
        soundSwitchButton = ViewFinder.findView(layout, R.id.abfl_widget_tb_sound_switch, ImageView.class);
        // 声音开关区域
        soundSwitchArea = ViewFinder.findView(layout, R.id.abfl_widget_tb_sound_switch_area, View.class);

        // 关闭区域点击监听
        closeArea.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // A new dialog is built on every click of the close area; its message asks the
                // user to confirm leaving the face check that is almost finished.
                new FaceDialog.Builder(layout.getContext())
                        .setMessage("人脸验证即将完成，确认退出？")
                        .setCancelable(true, false)
                        .setPositiveButton("退出", new FaceDialog.PositiveClickListener() {
                            public void onPositiveClick(Dialog dialog) {
                                // Errors from dismissing or from onExit are logged and reported
                                // rather than thrown out of the click handler.
                                try {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }

                                    if (callback != null) {
                                        callback.onExit();
                                    }
                                } catch (Throwable t) {
                                    LogUtil.error("TitleBarWidget", t);
                                    CrashReporter.getInstance().reportError(t);
                                }
                            }
                        })
                        .setNegativeButton("取消", new FaceDialog.NegativeClickListener() {
                            public void onNegativeClick(Dialog dialog) {
                                // Cancel only closes the dialog and calls nothing on the callback.
                                dialog.dismiss();
                            }
                        })
                        .build();
            }
        });

        // 声音开关区域点击监听
        soundSwitchArea.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The order is: flip the flag, tell the callback, then redraw. Starting from
                // false, this sends onSoundSwitch(true) and shows face_top_sound_on.
                soundEnabled = !soundEnabled;

                callback.onSoundSwitch(soundEnabled);

                // 更新声音开关UI
                setSoundEnable(soundEnabled);
            }
        });

        LogUtil.debug("TitleBarWidget", "[initWidget] ... end");
    }

    /**
     * Empty: the title bar is not rescaled to the actual screen size.
     */
    @Override
    public void fitInActualScreen(Point screenSize, int toolbarWidth) {
    }

    /**
     * 设置声音开关状态
     */
    public void setSoundEnable(boolean enable) {
        LogUtil.debug("TitleBarWidget", "[setSoundEnable] start ... --enable: " + enable);

        // Stored so the next click toggles from this value rather than from the previous one.
        soundEnabled = enable;

        if (enable) {// 开启声音
            FaceTheme.getInstance().setImageBitmap(soundSwitchButton, "face_top_sound_on");
        } else {// 关闭声音
            FaceTheme.getInstance().setImageBitmap(soundSwitchButton, "face_top_sound_off");
        }

        LogUtil.debug("TitleBarWidget", "[setSoundEnable] ... end");
    }

    @Override
    public void showWidget() {
        LogUtil.debug("TitleBarWidget", "[showWidget] start ...");

        titleBarLayout.setVisibility(View.VISIBLE);

        LogUtil.debug("TitleBarWidget", "[showWidget] ... end");
    }

    @Override
    public void hideWidget() {
        LogUtil.debug("TitleBarWidget", "[hideWidget] start ...");

        // INVISIBLE rather than GONE, so the bar keeps its space in the layout and showWidget
        // restores it in place.
        titleBarLayout.setVisibility(View.INVISIBLE);

        LogUtil.debug("TitleBarWidget", "[hideWidget] ... end");
    }

    @Override
    public void destroyWidget() {
    }

    @Override
    public void applyTheme() {
        LogUtil.debug("TitleBarWidget", "[applyTheme] start ...");

        // Only the close icon is themed here; the sound icon is set by setSoundEnable.
        FaceTheme.getInstance().setImageBitmap(closeButton, FaceTheme.faceTopBack);

        LogUtil.debug("TitleBarWidget", "[applyTheme] ... end");
    }

    /**
     * 隐藏声音开关区域
     */
    public void hideSoundSwitch() {
        LogUtil.debug("TitleBarWidget", "[hideSoundSwitch] start ...");

        // Both the icon and its click area are hidden. An invisible view receives no clicks, so
        // the toggle can't fire while it is hidden.
        soundSwitchButton.setVisibility(View.INVISIBLE);
        soundSwitchArea.setVisibility(View.INVISIBLE);

        LogUtil.debug("TitleBarWidget", "[hideSoundSwitch] ... end");
    }

    /**
     * 显示声音开关区域
     */
    public void showSoundSwitch() {
        LogUtil.debug("TitleBarWidget", "[showSoundSwitch] start ...");

        soundSwitchButton.setVisibility(View.VISIBLE);
        soundSwitchArea.setVisibility(View.VISIBLE);

        LogUtil.debug("TitleBarWidget", "[showSoundSwitch] ... end");
    }

    /**
     * Implemented by the widget's owner; onSoundSwitch receives the value after the flip.
     */
    public interface TitleBarCallback {
        void onExit();

        void onSoundSwitch(boolean enabled);
    }

}
