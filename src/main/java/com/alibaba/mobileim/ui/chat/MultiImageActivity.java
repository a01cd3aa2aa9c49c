/*
 * Shows the pictures handed over in a serialized view object, one pager page each, with a check
 * box for the page on screen. Checked paths start from the intent's list and stay capped at the
 * intent's maximum. mChecked and mUnchecked are kept disjoint by the check box listener, and both
 * go back with the result along with the original-picture choice. The page listener and the first
 * showCheckState call keep the check box in line with the current page.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;
import com.alibaba.sdk.android.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks through the pictures picked in the gallery, one page each, and checks or unchecks them;
 * optionally the originals are sent. The finish button returns the checked and unchecked paths
 * (RESULT_OK); going back returns the changes too (RESULT_CANCELED).
 */
public class MultiImageActivity extends IMBaseActivity {

    /**
     * Empty unless the view object carries a list, so a missing extra gives a pager with no pages.
     */
    private List<PicViewObject> mPics = new ArrayList<PicViewObject>();
    /**
     * Picture URLs checked now, seeded from the caller's list.
     */
    private final ArrayList<String> mChecked = new ArrayList<String>();
    /**
     * URLs unchecked on this screen; a URL enters only when it leaves mChecked and leaves when it
     * is checked again.
     */
    private final ArrayList<String> mUnchecked = new ArrayList<String>();
    private int mMaxCount;
    private String mMaxToast;
    private CheckBox mCheckBox;
    private CheckBox mOriginalBox;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle voBundle = intent.getBundleExtra("mulit_image_vo");
        MulitImageVO vo = voBundle == null ? null : (MulitImageVO) voBundle.getSerializable("mulit_image_vo");
        if (vo != null && vo.getPicViewList() != null) {
            mPics = vo.getPicViewList();
        }
        ArrayList<String> checked = intent.getStringArrayListExtra("mulit_image_checked_list");
        if (checked != null) {
            mChecked.addAll(checked);
        }
        // With no extra the cap is Integer.MAX_VALUE, so there is no limit.
        mMaxCount = intent.getIntExtra(MultiPickGalleryActivity.MAX_COUNT, Integer.MAX_VALUE);
        mMaxToast = intent.getStringExtra(MultiPickGalleryActivity.MAX_TOAST);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mCheckBox = new CheckBox(this);
        // Width 0 with weight 1 gives the check box all the spare width and pushes the other
        // controls to the right.
        bar.addView(mCheckBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (intent.getBooleanExtra(MultiPickGalleryActivity.NEED_CHOOSE_ORIGINAL_PIC, false)) {
            // Stays null when the intent does not ask, so the result then reports false for the
            // original.
            mOriginalBox = new CheckBox(this);
            mOriginalBox.setText(R.string.aliwx_original_picture);
            bar.addView(mOriginalBox);
        }
        Button finish = new Button(this);
        String finishText = intent.getStringExtra("multi_select_finish_button_text");
        if (finishText != null) {
            finish.setText(finishText);
        } else {
            finish.setText(R.string.aliwx_finish);
        }
        bar.addView(finish);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPager = new ViewPager(this);
        // Android saves and restores a view's state, such as the pager's current page, only when
        // the view has an id.
        mPager.setId(R.id.aliwx_multi_image_pager);
        // Height 0 with weight 1 lets the pager fill the space below the bar.
        root.addView(mPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(MultiImageActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Glide loads the picture's URL into the page in the background; the page is shown
                // empty until then.
                Glide.with(MultiImageActivity.this).load(mPics.get(position).getPicUrl()).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // setChecked here fires the check box listener, but the state already matches
                // mChecked, so neither branch changes the lists.
                showCheckState(position);
            }
        });
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String path = mPics.get(mPager.getCurrentItem()).getPicUrl();
                if (isChecked && !mChecked.contains(path)) {
                    // With a cap of 9 and 9 checked, checking a tenth undoes the box. The
                    // setChecked(false) call runs this listener again, where remove finds nothing
                    // and no list changes.
                    if (mChecked.size() >= mMaxCount) {
                        buttonView.setChecked(false);
                        if (mMaxToast != null) {
                            Toast.makeText(MultiImageActivity.this, mMaxToast, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    mChecked.add(path);
                    mUnchecked.remove(path);
                } else if (!isChecked && mChecked.remove(path)) {
                    mUnchecked.add(path);
                }
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing with nothing checked sends the picture on screen.
                if (mChecked.isEmpty() && !mPics.isEmpty()) {
                    mChecked.add(mPics.get(mPager.getCurrentItem()).getPicUrl());
                }
                setResult(Activity.RESULT_OK, resultData());
                finish();
            }
        });
        int start = vo == null ? 0 : vo.getCurrentIndex();
        // Index 0 is already the pager's default; an index at or past the list size is ignored.
        if (start > 0 && start < mPics.size()) {
            mPager.setCurrentItem(start);
        }
        // onPageSelected does not fire for the first page shown, so the check box is set here
        // once.
        showCheckState(mPager.getCurrentItem());
    }

    private void showCheckState(int position) {
        if (position < mPics.size()) {
            mCheckBox.setChecked(mChecked.contains(mPics.get(position).getPicUrl()));
        }
    }

    private Intent resultData() {
        Intent data = new Intent();
        data.putStringArrayListExtra("mulit_image_result_checked_list", mChecked);
        data.putStringArrayListExtra("mulit_image_result_unchecked_list", mUnchecked);
        data.putExtra("send_orginal", mOriginalBox != null && mOriginalBox.isChecked());
        return data;
    }

    @Override
    public void onBackPressed() {
        // The same lists go back with RESULT_CANCELED, so the caller can still apply the checks
        // changed here.
        setResult(Activity.RESULT_CANCELED, resultData());
        super.onBackPressed();
    }
}
