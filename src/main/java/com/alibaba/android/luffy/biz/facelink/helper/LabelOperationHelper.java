/*
 * Handles taps on impression labels from a face scan. A tap adds the current user's like or
 * removes it, depending on whether their uid is in the label's sender list. Each action updates
 * the LabelResultListBean in place (its count and sender ids) and passes the same bean and its
 * list position to LabelPresenter. Removing a last like, or a whole label, first needs a dialog
 * confirmation, and cancelling the last-like dialog reports the position through
 * DeleteCancelListener. setReferInfo should run before any add or delete, because mReferType and
 * mReferId go to the presenter and are used by jumpToUserHome.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.presenter.LabelPresenter;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸聚星-印象相关操作(点击印象、长按印象、添加喜欢的印象、查看)
 * Class
 */

public class LabelOperationHelper {

    /**
     * Called when the user declines the dialog shown before removing their last remaining like;
     * receives that label's list position.
     */
    public interface DeleteCancelListener {
        void onCancel(int position);
    }

    private Context                 mContext;
    private LabelPresenter          mPresenter;

    private DeleteCancelListener    mListener;

    /**
     * Handed to the presenter's addLabel and deleteLabel; mReferId is also the uid whose home page
     * jumpToUserHome opens. Both are null until setReferInfo is called.
     */
    private String                  mReferType;
    private String                  mReferId;

    public LabelOperationHelper(Context context, LabelPresenter presenter) {
        this.mContext = context;
        this.mPresenter = presenter;
    }

    public void setReferInfo(String referType, String referId) {
        this.mReferType = referType;
        this.mReferId = referId;
    }

    public void setListener(DeleteCancelListener listener)  {
        this.mListener = listener;
    }

    /**
     * The analytics event is logged even when there is no presenter; only the add request depends
     * on it.
     */
    public void addFriendOperation(String friendUid) {
        AnalyticsTracker.onEvent(mContext, "Facescan_addfriend", null);
        if (mPresenter != null) {
            mPresenter.addFriendAction(friendUid);
        }
    }

    /**
     * When the user already likes the label, the like is removed, sometimes after a dialog.
     * Otherwise the presenter adds it and the bean is then updated locally, so the next tap on the
     * same bean takes the remove path.
     */
    public void operateLabel(final LabelResultListBean labelBean, final int position, boolean isAnonymous) {
        if (isInSenderList(labelBean)) {
            //说明有我的UID，需要删除标签
            operateSelfLabel(position, labelBean);
        }else {
            //自己没有点赞过，直接增加标签
            AnalyticsTracker.onEvent(mContext, "Facescan_like_impression", null);
            mPresenter.addLabel(position, mReferType, mReferId, labelBean, isAnonymous, true);
            //本地操作增加
            addLabelOperate(labelBean);
        }
    }

    /**
     * On confirm, the local count is zeroed before the presenter deletes the label. Cancel only
     * closes the dialog and leaves the bean unchanged.
     */
    public void operateDeleteLabels(final LabelResultListBean labelBean, final int position) {
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getResources().getString(R.string.face_link_label_delete_one_labels_text))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.onEvent(mContext, "Facescan_delete_impression", null);
                        //先删除本地标签
                        deleteLabelOperate(labelBean, true);
                        mPresenter.deleteOneLabels(labelBean, position);
                    }
                })
                .create().show();
    }

    public void jumpToUserHome(boolean canSee) {
        RBActivityLauncherUtils.enterUserHomeActivity(mContext, mReferId, canSee);
    }

    /**
     * A count above 1 means the label still has other likes, so the like is dropped without
     * asking, for example count 3 becomes 2 and the user's uid leaves the list. With count 1 or
     * less the dialog decides: confirm zeroes the count and calls deleteLabel, while cancel leaves
     * the bean as it was and notifies mListener.
     */
    private void operateSelfLabel(final int position, final LabelResultListBean labelBean) {
        int count = labelBean.getCount();
        final int NOT_NEED_DIALOG_COUNT_VALUE = 1;
        if (count > NOT_NEED_DIALOG_COUNT_VALUE) {
            //直接删除
            AnalyticsTracker.onEvent(mContext, "Facescan_dislike_impression", null);
            deleteLabelOperate(labelBean, false);
            mPresenter.deleteLabel(position, mReferType, mReferId, labelBean);
        }else {
            //只剩自己的点赞，提示先确认是否删除
            new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getResources().getString(R.string.face_link_label_delete_text))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.onCancel(position);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsTracker.onEvent(mContext, "Facescan_dislike_impression", null);
                            deleteLabelOperate(labelBean, true);
                            mPresenter.deleteLabel(position, mReferType, mReferId, labelBean);
                        }
                    })
                    .create().show();
        }
    }

    //本地给标签增加自己的点赞
    private void addLabelOperate(LabelResultListBean labelBean) {
        // A null sender list is replaced by an empty one. Adding the uid makes a later
        // isInSenderList return true, so the next tap removes the like.
        if (labelBean != null) {
            labelBean.setCount(labelBean.getCount() + 1);
            if (labelBean.getSenderIdList() == null) {
                labelBean.setSenderIdList(new ArrayList<>());
            }
            labelBean.getSenderIdList().add(Long.valueOf(UserManager.getInstance().getUid()));
        }
    }

    //在请求到的list基础上来更新count等数据
    private void deleteLabelOperate(LabelResultListBean labelBean, boolean isClearAll) {
        // Clearing all only zeroes the count and leaves the sender list untouched. The other
        // branch decrements by one and removes the user's uid.
        if (isClearAll) {
            labelBean.setCount(0);
        }else {
            //本地删除
            labelBean.setCount(labelBean.getCount() - 1);
            removeSenderIdFromList(labelBean);
        }
    }

    /**
     * Returns true only for a non-null list that contains the current user's uid, compared as a
     * long. A null or empty list gives false.
     */
    public boolean isInSenderList(LabelResultListBean labelBean) {
        List<Long> senderIds = labelBean.getSenderIdList();
        if (senderIds != null && senderIds.size() >= 1) {
            //列表中含有自己
            long myUid = Long.valueOf(UserManager.getInstance().getUid());
            for (long uid : senderIds) {
                if (myUid == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    private void removeSenderIdFromList(LabelResultListBean labelBean) {
        List<Long> senderIds = labelBean.getSenderIdList();
        long myUid = Long.valueOf(UserManager.getInstance().getUid());
        for (long uid : senderIds) {
            if (myUid == uid) {
                // The primitive uid is boxed and goes to List.remove(Object), so the uid is
                // removed by value, not by index. Breaking right after leaves the for-each before
                // its iterator would throw ConcurrentModificationException.
                senderIds.remove(uid);
                break;
            }
        }
    }
}
