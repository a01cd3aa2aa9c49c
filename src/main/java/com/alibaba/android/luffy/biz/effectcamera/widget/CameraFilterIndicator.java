/*
 * A horizontal scroll strip that hosts an IndicatorView with five group tabs and converts between
 * zero-based tab indices and the GROUP_* ids, where 1 to 5 are real groups and GROUP_NONE (0)
 * means no group. When the user changes tabs, the strip reports index + 1 to the registered
 * listener. When the user taps the forbidden view, it reports GROUP_NONE. setSelectedGroup does
 * the reverse mapping, and getSelectGroupIdByName turns a subtype string into a group id.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.widget.IndicatorView;

public class CameraFilterIndicator extends HorizontalScrollView {

    /**
     * 未选择的滤镜分组
     */
    public static final int GROUP_NONE = 0;
    /**
     * 人像分组
     */
    public static final int GROUP_FACE = 1;
    /**
     * 美食
     */
    public static final int GROUP_FOOD = 2;
    /**
     * 景色
     */
    public static final int GROUP_VIEW = 3;
    /**
     * 宠物
     */
    public static final int GROUP_PET = 4;
    /**
     * 其他
     */
    public static final int GROUP_OTHER = 5;

    private IndicatorView indicatorView;

    /**
     * May stay null; both click paths check for null and drop the event if no listener is set.
     */
    public FilterGroupSelectedListener filterGroupListener;

    public CameraFilterIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.camera_filter_indicator, this);
        indicatorView = findViewById(R.id.cfi_indicator);
        // The order of these labels must match the GROUP_* ids, because tab i is reported as group
        // i + 1.
        indicatorView.setIndicatorTextArray(new String[]{"人像", "美食", "风景", "宠物", "新锐"});
        indicatorView.setNormalTextMulti(1);
        indicatorView.setOnIndicatorChangedListener(new IndicatorView.OnIndicatorChangedListener() {
            @Override
            public void onIndicatorChanged(int previousIndex, int currentIndex) {
                if (null != filterGroupListener){
                    // Converts the tab index to a group id: tab 0 gives GROUP_FACE (1) and tab 4
                    // gives GROUP_OTHER (5).
                    filterGroupListener.onFilterGroupSelected(currentIndex + 1);
                }
            }

            @Override
            public void onIndicatorClicked(int index) {

            }
        });
        // Tapping this view reports GROUP_NONE; it does not change the highlighted tab.
        findViewById(R.id.cfi_forbidden).setOnClickListener(view -> {
            if (null != filterGroupListener) {
                filterGroupListener.onFilterGroupSelected(GROUP_NONE);
            }
        });
    }

    /**
     * The string match is exact and case-sensitive. Null, empty and unknown names all give
     * GROUP_NONE. For example, "view" gives GROUP_VIEW (3), while "View" gives 0.
     */
    public int getSelectGroupIdByName(String name){
        if (TextUtils.isEmpty(name)){
            return GROUP_NONE;
        }
        switch (name){
            case "face":
                return GROUP_FACE;
            case "food":
                return GROUP_FOOD;
            case "view":
                return GROUP_VIEW;
            case "pet":
                return GROUP_PET;
            case "other":
                return GROUP_OTHER;
             default:
                 return 0;
        }
    }

    public void setFilterGroupSelectedListener(FilterGroupSelectedListener listener) {
        filterGroupListener = listener;
    }

    public void setSelectedGroup(int group) {
        // GROUP_NONE and any value outside 1..5 are ignored and the current tab stays highlighted.
        // A valid value moves to tab group - 1, so group 3 moves to tab 2.
        if (group < 1 || group > 5) {
            return;
        }
        indicatorView.setIndex(group - 1);
    }

    public interface FilterGroupSelectedListener {
        void onFilterGroupSelected(int group);
    }
}
