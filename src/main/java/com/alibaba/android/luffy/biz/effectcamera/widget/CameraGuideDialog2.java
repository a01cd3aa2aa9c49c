/*
 * Shows a full-screen, centered guide dialog that the user cannot cancel by tapping outside or
 * pressing back, and that pages through three steps, each with a title, a picture and a Lottie
 * animation. The Builder inflates the layout and sets up the pager, and every exit goes through
 * the listener given to setButtonClickListener. The next button moves one page at a time, and on
 * the last page it calls that listener, as the skip control does at any time. Selecting a page
 * starts that page's animation and sets the button label, while the first page's animation is
 * started by a delayed post.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.widget.NoScrollViewPager;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机引导弹窗
 */
public class CameraGuideDialog2 extends BaseDialog {

    public CameraGuideDialog2(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        setFullScreenDialog();
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Fields are filled in onCreateView; buttonClickListener has to be set before the user
     * finishes or skips, otherwise those taps do nothing.
     */
    public static class Builder extends BaseDialog.Builder {
        NoScrollViewPager viewPager;
        View.OnClickListener buttonClickListener;
        GuidePagerAdapter pagerAdapter;
        TextView nextButton;

        public Builder(Context context) {
            super(context);
        }


        @Override
        public BaseDialog newInstance(Context context) {
            CameraGuideDialog2 dialog = new CameraGuideDialog2(context, R.style.RBDialog);
            // With both flags off, the dialog cannot be dismissed by outside taps or the back key,
            // so leaving it depends on what buttonClickListener does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public void onCreateView(BaseDialog dialog, View view) {
            super.onCreateView(dialog, view);
            initViewPager(view);
            nextButton = view.findViewById(R.id.decg_button);
            // Example with 3 pages: from index 1, newPosition 2 is below the count, so the pager
            // moves to the last page; from index 2, newPosition 3 equals the count, so the click
            // goes to buttonClickListener.
            nextButton.setOnClickListener(v -> {
                int position = viewPager.getCurrentItem();
                int newPosition = position + 1;
                if (newPosition < pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(newPosition);
                } else {
                    if (buttonClickListener != null) {
                        buttonClickListener.onClick(v);
                    }
                }
            });
            // Skip calls the same listener as the final next tap, but passes the skip view as v,
            // so the listener can tell the two apart by view.
            view.findViewById(R.id.decg_skip).setOnClickListener(v -> {
                if (buttonClickListener != null) {
                    buttonClickListener.onClick(v);
                }
            });
        }

        public void setButtonClickListener(View.OnClickListener buttonClickListener) {
            this.buttonClickListener = buttonClickListener;
        }

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_effect_camera_guide;
        }

        private void initViewPager(View view) {
            viewPager = view.findViewById(R.id.decg_viewpager);
            pagerAdapter = new GuidePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setNoScroll(true);


            // Puts a 28dp gap between neighbouring pages, converted to pixels for the device's
            // density.
            viewPager.setPageMargin(SystemUtils.dp2px(context, 28.0f));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Starts the newly selected page's animation, then gives the last index (2 of
                    // count 3) the camera_guide_button label and every other page the "next"
                    // label.
                    pagerAdapter.startLottieAnimation(position);
                    if (position == pagerAdapter.getCount() - 1) {
                        nextButton.setText(R.string.camera_guide_button);
                    } else {
                        nextButton.setText(R.string.camera_guide_button_next);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // 延迟播放第一页动画，等待页面创建完成
            viewPager.postDelayed(() -> pagerAdapter.startLottieAnimation(0), 500);

        }

        /**
         * getCount comes from pictureResIds (3 entries). lottieJsonPaths, lottieImageFolders and
         * titles are read at the same position, so each needs at least that many entries.
         */
        private class GuidePagerAdapter extends PagerAdapter {
            /**
             * Holds animation views in the order instantiateItem creates them;
             * startLottieAnimation reads this list by page position.
             */
            List<View> lottieViews = new ArrayList<>();
            int[] pictureResIds = new int[]{R.drawable.ico_camera_guide_one, R.drawable.ico_camera_guide_two, R.drawable.ico_camera_guide_three};
            String[] lottieJsonPaths = new String[] {"camera_guide_sky/sky.json", "camera_guide_food/food.json", "camera_guide_night/night.json"};
            String[] lottieImageFolders = new String[] {"camera_guide_sky/images/", "camera_guide_food/images/", "camera_guide_night/images/"};
            String[] titles = RBApplication.getInstance().getResources().getStringArray(R.array.camera_guide_title);
            @Override
            public int getCount() {
                return pictureResIds.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Each page key is the root view returned from instantiateItem, so identity
                // comparison is enough.
                return view == o;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int pos, @NonNull Object object) {
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The view is inflated without attaching, because PagerAdapter expects
                // instantiateItem to add it to the container itself, which happens before the
                // return.
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_camera_guide, container, false);
                LottieAnimationView animationView = view.findViewById(R.id.icg_anim);
                lottieViews.add(animationView);
                TextView tv = view.findViewById(R.id.icg_name);
                tv.setText(titles[position]);
                SimpleDraweeView image = view.findViewById(R.id.icg_pic);
                image.setActualImageResource(pictureResIds[position]);
                container.addView(view);

                return view;
            }

            /**
             * Returns silently while no page has been created yet, which is why the first page is
             * started by a 500ms delayed post. The image folder is set before the animation JSON
             * so the animation's images load from that page's folder. Load failures are printed
             * instead of thrown, so a bad asset does not break the dialog.
             */
            public void startLottieAnimation(int position) {
                if (lottieViews == null || lottieViews.size() == 0) {
                    return;
                }
                LottieAnimationView animationView = (LottieAnimationView) lottieViews.get(position);
                if (animationView == null) {
                    return;
                }
                try {
                    animationView.setImageAssetsFolder(lottieImageFolders[position]);
                    animationView.setAnimation(lottieJsonPaths[position]);
                    animationView.playAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
