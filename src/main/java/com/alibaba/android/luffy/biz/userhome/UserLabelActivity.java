/*
 * Shows the labels attached to a user or face as bubbles and lets the viewer act on them. onCreate
 * reads the refer type, id, avatar and label list from the intent, then wires the two presenters
 * and the bubble view; each layout change of the bubble view rebuilds the bubble points from
 * labelList. Bubble clicks and long clicks go to LabelOperator. Adding a label first asks
 * LabelPresenter whether the user is masked off, which answers through showCheckLabelBlackedView
 * and may start the add screen with request code 16. Results from that screen and from delete
 * callbacks edit labelList and rebuild the bubbles, and onBackPressed hands the edited list back
 * to the caller.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.bubble.BubbleActionListener;
import com.alibaba.android.luffy.biz.bubble.BubbleColors;
import com.alibaba.android.luffy.biz.bubble.BubbleFactory;
import com.alibaba.android.luffy.biz.bubble.BubbleForces;
import com.alibaba.android.luffy.biz.bubble.BubblePoint;
import com.alibaba.android.luffy.biz.bubble.BubbleView;
import com.alibaba.android.luffy.biz.facelink.presenter.LabelPresenter;
import com.alibaba.android.luffy.biz.facelink.ui.BottomDialog;
import com.alibaba.android.luffy.face.LabelOperator;
import com.alibaba.android.luffy.facelink.view.FaceLinkLabelView;
import com.alibaba.android.luffy.facelink.view.FaceSelfLabelView;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.AddLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkSelfLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

@Route(path = "/rainbow/home/userhome/userlabel")
public class UserLabelActivity extends TopBarActivity implements FaceSelfLabelView, FaceLinkLabelView {
    public static final String EXTRA_REFER_TYPE = "extra_refer_type";
    public static final String EXTRA_REFER_ID = "extra_refer_id";
    public static final String EXTRA_REFER_AVATAR = "extra_refer_avatar";
    public static final String EXTRA_LABEL_LIST = "extra_label_list";
    /**
     * USER_REFER_TYPE is the refer type passed to the add-label screen in
     * showCheckLabelBlackedView.
     */
    public static final String USER_REFER_TYPE = "u";
    public static final String FACE_REFER_TYPE = "f";

    private BubbleView bubbleView;
    private LabelPresenter faceLinkPresenter;
    private LabelOperator labelPresenter;
    private int bubbleRadius;
    private int bubbleInnerRadius;
    /**
     * Index 0 is always the center bubble, and index i + 1 holds the bubble for labelList.get(i);
     * refreshBubbles rebuilds it whole and the cancel listener relies on this offset.
     */
    private List<BubblePoint> bubblePoints = new ArrayList<>();
    private boolean isInitialized;
    /**
     * Color indexes already handed out; the set is kept across refreshes, so indexes picked in
     * earlier rebuilds still count as used until pickRandomColorIndex empties it.
     */
    private HashSet usedColorIndexes = new HashSet();
    private String referType;
    private String referId;
    private String referAvatar;
    /**
     * Never null after parseIntent succeeds; onActivityResult appends to it,
     * showDeleteOneLabelsView removes from it, and onBackPressed returns it.
     */
    private ArrayList<LabelResultListBean> labelList;

    // Picks a color index not used yet; resets the used set when no free index is found
    private int pickRandomColorIndex() {
        int random;
        // Makes as many random draws as there are pastel colors and returns the first drawn index
        // not yet in the set, recording it. With 5 colors, draws of 3 (used), 1 (used), 4 (free)
        // return 4 and add 4 to the set.
        for (int i = 0; i < BubbleColors.pastelColors.length; i ++) {
            random = new Random().nextInt(BubbleColors.pastelColors.length);
            if (!usedColorIndexes.contains(random)) {
               usedColorIndexes.add(random);
               return random;
            }
        }
        // When every draw hits a used index the set is emptied and 0 is returned without being
        // recorded, so a later draw can hand out 0 again.
        usedColorIndexes.clear();
        return 0;
    }

    private void confirmMaskOff(final LabelResultListBean labelResultListBean) {
        // A null bean shows no dialog at all.
        if (labelResultListBean == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(
                        String.format(getResources().getString(com.alibaba.android.luffy.R.string.face_link_label_mask_off_text),
                                ""))
                .setNegativeButton(com.alibaba.android.luffy.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(com.alibaba.android.luffy.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button acts: it asks LabelPresenter to mask off the
                        // label's first sender, passing the label's disclose flag.
                        faceLinkPresenter.maskOffUserSendLabel(labelResultListBean.getFirstUid(), labelResultListBean.isDisClose());
                    }
                }).create().show();
    }

    private void openFaceNewMessage() {
        // Two analytics events are logged before navigating to the new message route.
        AnalyticsTracker.onEvent(getBaseContext(), "Facescan_news", null);
        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "face_news");
        ARouter.getInstance().build("/rainbow/face/new/message").navigation(this);
    }

    /**
     * Rebuilds every bubble point from labelList and hands them to the view; it runs on each
     * layout change of bubbleView and after a label is added or deleted, and it reads the view's
     * current width and height.
     */
    private void refreshBubbles() {
        bubblePoints.clear();
        // One extra pass for the center bubble: i == 0 builds it, and each i >= 1 maps to
        // labelList.get(i - 1). With 3 labels, 4 points are built.
        for (int i = 0; i < labelList.size() + 1; i ++) {
            if (i == 0) {
                // The center bubble is the fixed green one, placed at half the view's width and
                // height.
                double x = bubbleView.getWidth() / 2.0;
                int y = bubbleView.getHeight() / 2;
                bubblePoints.add(new BubblePoint(x , y, bubbleRadius, bubbleInnerRadius, bubbleRadius,
                        i, "#28fa9b", "", "#ffffff", true, "", 0, false, false, false));

            } else {
                LabelResultListBean labelResultListBean = labelList.get(i - 1);
                // Label bubbles receive the full width and height, and BubbleFactory uses them to
                // place the point.
                int x = bubbleView.getWidth();
                int y = bubbleView.getHeight();
                int colorIndex = pickRandomColorIndex();
                // Official labels never count as already labeled; any other label takes the answer
                // of LabelOperator.isInSenderList.
                boolean isAlreadyLabel = labelResultListBean.isOfficialLabel() ? false : labelPresenter.isInSenderList(labelResultListBean);
                bubblePoints.add(BubbleFactory.createSelfLabelBubblePoint(i, labelResultListBean.getLabel(), labelResultListBean.getAvatar(), bubbleRadius,
                        bubbleInnerRadius, labelResultListBean.getCount(), colorIndex, x, y,
                        isAlreadyLabel, labelResultListBean.isShow(), labelResultListBean.isOfficialLabel()));
            }
        }
        bubbleView.setHasAvatar(false);
        bubbleView.initBubbleView(referAvatar, labelList, bubblePoints);
    }

    private void initBubbleView() {
        // Outer and inner radii are 40dp and 35dp converted to pixels; refreshBubbles and the
        // cancel listener reuse them.
        bubbleRadius = DensityUtil.dip2px(this, 40);
        bubbleInnerRadius = DensityUtil.dip2px(this, 35);

        // LabelOperator wraps LabelPresenter, so both exist before setReferInfo and before any
        // bubble callback can fire.
        faceLinkPresenter = new LabelPresenter(this);
        labelPresenter = new LabelOperator(this, faceLinkPresenter);
        labelPresenter.setReferInfo(referType, referId);
        labelPresenter.setListener(new LabelOperator.LabelCancelListener() {
            @Override
            public void onCancel(int targetViewId) {
                // targetViewId indexes labelList while bubblePoints starts with the center bubble,
                // hence the + 1. For example, id 0 restores bubblePoints.get(1) to full radius and
                // relinks it. Negative or too large ids are ignored.
                if (targetViewId >= 0 && targetViewId + 1 < bubblePoints.size()) {
                    BubblePoint bubblePoint = bubblePoints.get(targetViewId + 1);
                    bubblePoint.setRadius(bubbleRadius);
                    bubblePoint.setLink(true);
                }
            }
        });

        // findViewById needs the layout, which onCreate sets before calling this method.
        bubbleView = findViewById(com.alibaba.android.luffy.R.id.bubble_view);
        bubbleView.setBubbleClickable(true);
        BubbleForces bubbleCoefficient = new BubbleForces(1.2, .4, 1.2, .5, .5, 1.2, .6);
        bubbleView.setBubbleCoefficient(bubbleCoefficient);
        bubbleView.setIsLabelSelf(isSelfLabel(), false);
        bubbleView.setDrawAddLabel(true);
        bubbleView.setAddButtonResource(com.alibaba.android.luffy.R.drawable.ico_add_label_black);
        bubbleView.setListener(new BubbleActionListener() {
            @Override
            public void onClick(LabelResultListBean labelResultListBean, int targetViewId) {
                labelPresenter.operateLabel(labelResultListBean, targetViewId, false);
            }

            @Override
            public void onLongClick(final LabelResultListBean labelResultListBean, final int targetViewId) {
                // The uid string is compared with the label's first sender id in decimal form.
                // Labels first sent by the current user are deleted directly; any other label
                // opens the operation dialog.
                boolean isSendLabel = UserManager.getInstance().getUid().equals(String.valueOf(labelResultListBean.getFirstUid()));
                if (isSendLabel) {
                    labelPresenter.operateDeleteLabels(labelResultListBean, targetViewId);
                } else {
                    showLabelOperationDialog(labelResultListBean, targetViewId);
                }
            }

            @Override
            public void onClickAvatar() {

            }

            @Override
            public void onClickAddFriend(String facelinkId) {

            }

            @Override
            public void onClickAddLabel() {
                // Adding does not open the add screen directly: the mask-off check answers through
                // showCheckLabelBlackedView.
                if (faceLinkPresenter != null) {
                    faceLinkPresenter.checkUserIsMaskOff(UserManager.getInstance().getUid());
                }
            }

            @Override
            public void onFlingUp() {

            }

            @Override
            public void onMove(int dx, int dy) {

            }
        });

        bubbleView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // Bubble positions depend on the view's size, so points are built here rather than
                // in onCreate. Each layout change throws away and rebuilds all points.
                refreshBubbles();
            }
        });
    }

    private boolean isSelfLabel() {
        // referId is non-null here because onCreate finishes the activity whenever parseIntent
        // returns false.
        return referId.equals(UserManager.getInstance().getUid());
    }

    /**
     * Returns false, which makes onCreate finish, when there is no intent or the refer type or id
     * extra is missing. A missing label list becomes an empty list instead of failing.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        referType = intent.getStringExtra(EXTRA_REFER_TYPE);
        referId = intent.getStringExtra(EXTRA_REFER_ID);
        referAvatar = intent.getStringExtra(EXTRA_REFER_AVATAR);
        labelList = (ArrayList<LabelResultListBean>) intent.getSerializableExtra(EXTRA_LABEL_LIST);
        if (labelList == null) {
            labelList = new ArrayList<>();
        }
        return referType != null && referId != null;
    }

    /**
     * Shown for labels sent by someone else: reply opens the face message page, mask off asks for
     * confirmation first, delete goes to LabelOperator, and show home page does nothing.
     */
    private void showLabelOperationDialog(final LabelResultListBean labelResultListBean, final int targetViewId) {
        String message = String.format(getResources().getString(com.alibaba.android.luffy.R.string.label_operation_text), labelResultListBean.getLabel());
        new BottomDialog.OperationDialogBuilder(this)
                .setMessage(message)
                .setOnItemClickListener(new BottomDialog.OperationListener() {
                    @Override
                    public void onItemShowHomePage() {
                    }

                    @Override
                    public void onItemReply() {
                        openFaceNewMessage();
                    }

                    @Override
                    public void onItemMaskOff() {
                        confirmMaskOff(labelResultListBean);
                    }

                    @Override
                    public void onItemDelete() {
                        labelPresenter.operateDeleteLabels(labelResultListBean, targetViewId);
                    }
                }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16 is the request code used when showCheckLabelBlackedView starts the add screen; other
        // requests and canceled results are ignored.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("extra_add_label_result");
            // An empty or absent label text adds nothing.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // The new label is built locally: sent by the current user, count 1, carrying the
            // refer avatar. It is appended to labelList and shown at once by refreshBubbles.
            LabelResultListBean labelResultListBean = new LabelResultListBean();
            labelResultListBean.setSended(true);
            labelResultListBean.setAvatar(referAvatar);
            labelResultListBean.setCount(1);
            labelResultListBean.setLabel(result);
            List<Long> senderIds = new ArrayList<>();
            // Long.valueOf throws NumberFormatException unless the current uid is a decimal number.
            senderIds.add(Long.valueOf(UserManager.getInstance().getUid()));
            labelResultListBean.setSenderIdList(senderIds);
            labelResultListBean.setFirstUid(senderIds.get(0));
            labelList.add(labelResultListBean);
            refreshBubbles();
            AnalyticsTracker.onEvent(this, "myimpression_add", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press returns the label list as RESULT_OK, whether or not anything changed.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_LABEL_LIST, labelList);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a refer type and id the activity closes before any layout or presenter is set
        // up.
        if (!parseIntent()) {
            finish();
            return;
        }
        setContentView(com.alibaba.android.luffy.R.layout.activity_uaser_label);
        initBubbleView();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (bubbleView != null) {
            bubbleView.setExitFlag(false);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.updatePageName(this, "Page_LANAllTag");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // faceLinkPresenter is null only when onCreate finished early, so the check covers that
        // path.
        if (faceLinkPresenter != null) {
            faceLinkPresenter.cancel();
        }
    }

    private void initData() {

    }

    @Override
    public void showFaceIsLighted(boolean isLighted, boolean facePK) {

    }

    @Override
    public void showUpdateFaceIdResult(boolean isOk) {

    }

    @Override
    public void showSelfGetLabelsView(FaceLinkSelfLabelBean labels) {

    }

    @Override
    public void showSelfGenLabelView(String text) {

    }

    @Override
    public void showDeleteLabelView(boolean isOk, LabelResultListBean labelResultListBean, int targetViewId) {

    }

    @Override
    public void showLabelToHomePage(LabelResultListBean labelResultListBean, int targetViewId) {

    }

    @Override
    public void showRelationshipView(boolean isFriend, boolean isFollow) {
    }

    @Override
    public void showSearchStarResultView(FaceSearchStarBean faceSearchStarBean) {
    }

    @Override
    public void showAddFriendOperateView(boolean isOk) {
    }

    @Override
    public void showAddFaceOperateView(String uid, boolean isOk) {
    }

    @Override
    public void showAddLabelView(boolean isOk, AddLabelBean addLabelBean, LabelResultListBean labelResultListBean,
                                 int targetViewId, boolean isHomePageClick, boolean isAlreadyLink) {
    }

    @Override
    public void showSendScoreOperateView(boolean isOk) {
    }

    @Override
    public void showOtherGetLabelsView(FaceLinkOtherLabelBean faceLinkOtherLabelBean) {
    }

    @Override
    public void showDeleteOneLabelsView(boolean isOk, LabelResultListBean labelResultListBean, int targetViewId) {
        // Failed deletes, and callbacks arriving while the activity is finishing, change nothing.
        if (!isOk || isFinishing()) {
            return;
        }
        // Matches by reference, not equality, so only the exact bean passed to the delete call is
        // removed, first match only. If nothing matches, the bubbles are still rebuilt.
        for (int i = 0; i < labelList.size(); i ++) {
            if (labelList.get(i) == labelResultListBean) {
                labelList.remove(i);
                break;
            }
        }
        refreshBubbles();
    }

    @Override
    public void showCheckLabelBlackedView(boolean isBlacked) {
        // A masked-off user only gets a toast; otherwise the add-label screen starts for referId
        // with request code 16, which onActivityResult handles.
        if (isBlacked) {
            ToastUtils.show(UserLabelActivity.this, getResources().getString(com.alibaba.android.luffy.R.string.label_mask_off_tip_text), Toast.LENGTH_SHORT);
        } else {
            AnalyticsTracker.onUTPageClick("Page_LANAllTag", "add_myimpression");
            RBActivityLauncherUtils.enterAddLabelActivityForResult(UserLabelActivity.this,
                    16, referId, USER_REFER_TYPE, false, "homepage", "mid", null);
        }
    }
}
