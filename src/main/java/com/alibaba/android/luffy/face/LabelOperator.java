/*
 * Handles a user's taps on impression labels on a profile and keeps each LabelResultListBean's
 * count and sender list in step locally while the presenter sends the change. operateLabel is the
 * entry point. If the current user is already among a label's senders, the tap removes the label,
 * with a confirm dialog when the label would vanish; otherwise it adds the label. Call
 * setReferInfo before these methods, because its two values go to the presenter and to
 * jumpToUserHome and are null until set.
 */
package com.alibaba.android.luffy.face;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.presenter.LabelPresenter;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class LabelOperator {
    private LabelPresenter presenter;
    private Context context;
    private LabelCancelListener listener;
    private String referSource;
    private String referUserId;
    public LabelOperator(Context context, LabelPresenter listPresenter) {
        this.context = context;
        this.presenter = listPresenter;
    }
    /**
     * Mirrors an add locally: the count goes up by one and the current uid is appended, with a
     * sender list created if the bean has none. There is no duplicate check; operateLabel calls
     * this only after isInSenderList returned false.
     */
    private void addSelfToSenders(LabelResultListBean item) {
        if (item != null) {
            item.setCount(item.getCount() + 1);
            List<Long> senders = item.getSenderIdList();
            if (senders == null) {
                senders = new ArrayList<>();
                item.setSenderIdList(senders);
            }
            senders.add(Long.valueOf(UserManager.getInstance().getUid()));
        }
    }

    /**
     * With clearTag true the count becomes 0 and the senders are left as they are. With false the
     * count drops by one, for example 3 to 2, and the current user is removed from the senders.
     */
    private void updateLabelCount(LabelResultListBean item, boolean clearTag) {
        if (clearTag) {
            item.setCount(0);
        } else {
            int count = item.getCount() - 1;
            item.setCount(count);
            removeSelfFromSenders(item);
        }
    }

    private void confirmDeleteLabel(final int position, final LabelResultListBean labelResultListBean) {

        // While other senders remain, the label survives, so removal needs no confirmation. At a
        // count of 1 or less the label would disappear, so the user must confirm first.
        if (labelResultListBean.getCount() > 1) {

            AnalyticsTracker.onEvent(context, "Facescan_dislike_impression", null);
            AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy","delete_tag");
            updateLabelCount(labelResultListBean, false);
            presenter.deleteLabel(position, referSource, referUserId, labelResultListBean);
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(context.getResources().getString(R.string.face_link_label_delete_text))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        // Cancel leaves the bean unchanged and only reports the position to the
                        // listener.
                        if (listener != null) {
                            listener.onCancel(position);
                        }
                        dialog.dismiss();
                    })
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        AnalyticsTracker.onEvent(context, "Facescan_dislike_impression", null);
                        updateLabelCount(labelResultListBean, true);
                        presenter.deleteLabel(position, referSource, referUserId, labelResultListBean);
                    })
                    .create()
                    .show();
        }

    }

    private void removeSelfFromSenders(LabelResultListBean item) {
        List<Long> senders = item.getSenderIdList();
        long selfUid = Long.valueOf(UserManager.getInstance().getUid());
        // senders must be non-null here. Boxing to Long makes remove use remove(Object), which
        // drops the first equal id rather than an index. The break right after it is required,
        // because the for-each iterator would throw ConcurrentModificationException on its next
        // step once the list has changed.
        for (long sender : senders) {
            if (selfUid == sender) {
                senders.remove(Long.valueOf(sender));
                break;
            }
        }
    }

    public void addFriendOperation(String uid) {
        AnalyticsTracker.onEvent(context, "Facescan_addfriend", null);
        if (presenter != null) {
            presenter.addFriendAction(uid);
        }
    }

    public boolean isInSenderList(LabelResultListBean bean) {
        List<Long> senders = bean.getSenderIdList();
        // A null or empty sender list means the current user has not sent this label.
        if (senders == null || senders.size() < 1) {
            return false;
        }
        long selfUid = Long.valueOf(UserManager.getInstance().getUid());
        for (long sender : senders) {
            if (selfUid == sender) {
                return true;
            }
        }

        return false;
    }


    public void jumpToUserHome(boolean isFriend) {
        RBActivityLauncherUtils.enterUserHomeActivity(context, referUserId, isFriend);
    }

    /**
     * Deletes the whole label once the user confirms: the count is set to 0 locally, then
     * deleteOneLabels is called. Cancel only dismisses the dialog and, unlike confirmDeleteLabel,
     * does not notify the listener.
     */
    public void operateDeleteLabels(final LabelResultListBean labelResultListBean, final int position) {
        new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.face_link_label_delete_one_labels_text))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    AnalyticsTracker.onEvent(context, "Facescan_delete_impression", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy","delete_tag");
                    updateLabelCount(labelResultListBean, true);
                    presenter.deleteOneLabels(labelResultListBean, position);
                })
                .create()
                .show();
    }

    public void operateLabel(LabelResultListBean labelItem, int position, boolean isPlaying) {
        if (isInSenderList(labelItem)) {
            confirmDeleteLabel(position, labelItem);
        } else {
            AnalyticsTracker.onEvent(context, "Facescan_like_impression", null);
            // The presenter receives the bean before addSelfToSenders raises its count and adds
            // the user.
            presenter.addLabel(position, referSource, referUserId, labelItem, isPlaying, true);
            addSelfToSenders(labelItem);
        }
    }

    public void setListener(LabelCancelListener listener) {
        this.listener = listener;
    }

    public interface LabelCancelListener {
        void onCancel(int position);
    }

    public void setReferInfo(String referSource, String referUserId) {
        this.referSource = referSource;
        this.referUserId = referUserId;
    }
}
