/*
 * Shows up to ten of a user's labels as a row of round 70dp cover views, and passes taps and long
 * presses to a LabelOperator that edits or deletes them. init must run before updateLabels,
 * because building each view asks the operator whether the label is in its sender list. The
 * LabelPresenter built in init wraps this view and is handed to the operator. The show*View
 * callbacks below then patch the shared labels list and the matching child view in place, and hand
 * the list to the edit callback. Edits and deletes start only when the owner uid equals the
 * signed-in user's uid.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.biz.bubble.BubbleColors;
import com.alibaba.android.luffy.biz.facelink.presenter.LabelPresenter;
import com.alibaba.android.luffy.face.LabelOperator;
import com.alibaba.android.luffy.facelink.view.FaceLabelView;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.AddLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class LinearUserLabelLayout extends LinearLayout implements FaceLabelView {

    /**
     * Caps the number of child views refreshLabelViews builds; labels after the tenth stay in
     * labels but get no view.
     */
    private static final int MAX_LABEL_COUNT = 10;
    private String referFrom;
    private String ownerUid;
    /**
     * Labels in display order, so child view i shows labels.get(i) and list indexes double as view
     * indexes; null until updateLabels first runs.
     */
    private ArrayList<LabelResultListBean> labels;
    private LabelPresenter viewPresenter;
    private LabelOperator labelPresenter;
    private View.OnClickListener labelClickListener;

    /**
     * Palette indexes handed out by getRandomIndex since its last reset, so nearby labels tend to
     * get different pastel colors.
     */
    private HashSet usedColorIndexes = new HashSet();

    public interface OnLabelEdittedListener {
        void onLabelEdited(ArrayList<LabelResultListBean> labelList);
    }

    private OnLabelEdittedListener editCallback;


    public LinearUserLabelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    private LabelCoverView createLabelView(LabelResultListBean labelBean) {
        LabelCoverView labelView = new LabelCoverView(getContext(), null);

        // Each label is a 70dp square with a 10dp gap on its right.
        LayoutParams lp = new LayoutParams(DisplayUtils.dp2px(70.0F), DisplayUtils.dp2px(70.0F));
        lp.setMargins(0, 0, DisplayUtils.dp2px(10.0F), 0);


        RoundingParams createForOverlay = new RoundingParams();
        createForOverlay.setRoundAsCircle(true);

        // A 35dp corner radius is half of the 70dp side, so the image is drawn as a circle.
        GenericDraweeHierarchy hierarchy =
                GenericDraweeHierarchyBuilder.newInstance(getResources())
                        .setRoundingParams(
                                RoundingParams.fromCornersRadius(DisplayUtils.dp2px(35.0F)))
                        .build();

        labelView.setHierarchy(hierarchy);
        labelView.setLayoutParams(lp);


        labelView.setLabel(labelBean);
        // The flag is true in exactly the cases where pickCoverColor returns a pastel color rather
        // than the dark cover.
        labelView.setCoverColor(pickCoverColor(labelBean),
                labelPresenter.isInSenderList(labelBean) || isOwner());

        labelView.setClickable(true);
        labelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The owner-only edit runs first, then any listener set through
                // setOnLabelClickListener.
                editLabel(v);
                if (null != labelClickListener) {
                    labelClickListener.onClick(v);
                }
            }
        });
        labelView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteLabel(v);
                return true;
            }
        });
        return labelView;
    }

    private int pickCoverColor(LabelResultListBean labelBean) {
        // The index is drawn before the branch, so labels that get the dark cover also use up a
        // slot in usedColorIndexes.
        int randomCoverIdx = getRandomIndex();
        if (labelPresenter.isInSenderList(labelBean) || this
                .isOwner()) {
            return Color.parseColor(BubbleColors.pastelColorsAlt[randomCoverIdx]);
        } else {
            // semi-transparent black cover
            return 0x99000000;
        }
    }

    private boolean isOwner() {
        // A null or empty ownerUid never counts as owner, so edits and deletes do nothing before
        // init supplies a uid.
        if (TextUtils.isEmpty(ownerUid)) {
            return false;
        }
        return ownerUid.equals(UserManager.getInstance().getUid());
    }

    private void editLabel(View v) {
        if (!isOwner())
            return;
        if (v instanceof LabelCoverView) {
            LabelCoverView labelView = (LabelCoverView) v;
            LabelResultListBean labelBean = labelView.getLabel();

            if (null != labelBean) {
                // indexOf matches by equals; the operator later passes this index back to the
                // callbacks as a child view index.
                labelPresenter.operateLabel(labelBean, labels.indexOf(labelBean), false);
            }
        }
    }

    /**
     * Makes up to pastelColors.length draws from 0 to 4 and returns the first index not yet used,
     * recording it.
     */
    private int getRandomIndex() {

        for (int i = 0; i < BubbleColors.pastelColors.length; i++) {
            int randomBgColorIdx = new Random().nextInt(5);

            if (!usedColorIndexes.contains(randomBgColorIdx)) {
                usedColorIndexes.add(randomBgColorIdx);
                return randomBgColorIdx;
            }
        }
        // Example: once 0 through 4 are all used, every draw hits, so the set is cleared and 0 is
        // returned without being recorded.
        usedColorIndexes.clear();
        return 0;
    }

    private void deleteLabel(View v) {
        if (!isOwner())
            return;
        if (v instanceof LabelCoverView) {
            LabelCoverView labelView = (LabelCoverView) v;
            LabelResultListBean labelBean = labelView.getLabel();

            if (null != labelBean) {
                labelPresenter.operateDeleteLabels(labelBean, labels.indexOf(labelBean));
            }
        }
    }

    private void refreshLabelViews() {
        // Every view is rebuilt, so each rebuild draws fresh cover colors.
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            if (i >= MAX_LABEL_COUNT)
                break;
            LabelCoverView labelView = createLabelView(labels.get(i));
            addView(labelView);
        }
    }

    private void updateLabelView(LabelResultListBean label, int index) {
        // getChildAt returns null for an index past the last child, such as a label beyond the
        // tenth, and then nothing changes.
        LabelCoverView labelView = (LabelCoverView) getChildAt(index);
        if (null != labelView) {
            labelView.setLabel(label);
        }
    }


    /**
     * Must be called before updateLabels and before any label is tapped, since both use
     * labelPresenter.
     */
    public void init(String referFrom, String ownerUid) {
        this.referFrom = referFrom;
        this.ownerUid = ownerUid;
        viewPresenter = new LabelPresenter(this);
        labelPresenter = new LabelOperator(getContext(), viewPresenter);
        labelPresenter.setReferInfo(this.referFrom, this.ownerUid);
    }

    public void setOnLabelClickListener(View.OnClickListener l) {
        labelClickListener = l;
    }

    public void setOnLabelEdittedCallback(OnLabelEdittedListener cb) {
        editCallback = cb;
    }

    @Override
    public void showAddLabelView(boolean isSuccess, AddLabelBean addLabelsBean,
                                 LabelResultListBean operateLabel, int index,
                                 boolean isReload, boolean isBlindChat) {
        // Refreshes only the child at index with the returned label; the row is not rebuilt.
        updateLabelView(operateLabel, index);
        if (editCallback != null) {
            editCallback.onLabelEdited(labels);
        }
    }

    @Override
    public void showDeleteLabelView(boolean isSuccess,
                                    LabelResultListBean operateLabel, int labelIndex) {
        if (isSuccess) {
            // A label whose count has dropped to zero leaves both the list and the row. Any other
            // count only refreshes its view. The match uses ==, so it must be the same object held
            // in labels.
            if (operateLabel.getCount() == 0) {
                boolean isRemoved = false;
                for (int i = 0; i < labels.size(); i++) {
                    if (labels.get(i) == operateLabel) {
                        labels.remove(i);
                        removeViewAt(labelIndex);
                        isRemoved = true;
                        break;
                    }
                }
                // If that object is no longer in labels, for example after updateLabels replaced
                // the list, the view is only refreshed.
                if (!isRemoved) {
                    updateLabelView(operateLabel, labelIndex);
                }
            } else {
                updateLabelView(operateLabel, labelIndex);
            }

            if (editCallback != null) {
                editCallback.onLabelEdited(labels);
            }
        }
    }

    @Override
    public void showDeleteOneLabelsView(boolean success, LabelResultListBean label, int index) {
        if (success) {
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i) == label) {
                    labels.remove(i);
                    break;
                }
            }
            // The child view is removed even when no list entry matched the label.
            removeViewAt(index);
            if (editCallback != null) {
                editCallback.onLabelEdited(labels);
            }
        }
    }


    @Override
    public void showSearchStarResultView(FaceSearchStarBean searchStarBean) {

    }

    public void updateLabels(List<LabelResultListBean> dataList) {
        if (labels == null) {
            labels = new ArrayList<LabelResultListBean>();
        }
        // List.equals compares elements in order, so identical data skips the rebuild and keeps
        // the existing colors. A null dataList never matches and empties the row.
        if (labels.equals(dataList)) {
            return;
        }
        labels.clear();
        if (dataList != null) {
            labels.addAll(dataList);
        }
        refreshLabelViews();
    }
}
