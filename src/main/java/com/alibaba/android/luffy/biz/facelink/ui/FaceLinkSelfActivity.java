/*
 * Shows the signed-in user's own face-link profile: labels as draggable bubbles around a central
 * avatar bubble, a like count, comment and message entries, and a celebrity-comparison dialog.
 * onCreate reads the launch extras, wires the views, creates the label presenter and operator, and
 * starts two independent loads. The loads report back through the FaceSelfLabelView callbacks. The
 * labels callback rebuilds the bubble list and binds the user info. The star dialog appears only
 * once both the label result and the star result have arrived, in whichever order they come.
 * Bubble positions are the label list positions shifted by one, because slot 0 always holds the
 * avatar.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.bubble.BubbleActionListener;
import com.alibaba.android.luffy.biz.bubble.BubbleColors;
import com.alibaba.android.luffy.biz.bubble.BubbleFactory;
import com.alibaba.android.luffy.biz.bubble.BubbleForces;
import com.alibaba.android.luffy.biz.bubble.BubblePoint;
import com.alibaba.android.luffy.biz.bubble.BubbleView;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.facelink.presenter.LabelPresenter;
import com.alibaba.android.luffy.biz.facelink.widget.CircleShadeFrameLayout;
import com.alibaba.android.luffy.biz.home.feed.event.SelectItemState;
import com.alibaba.android.luffy.biz.facelink.event.FaceLinkAgainEvent;
import com.alibaba.android.luffy.biz.facelink.event.ShowCompareDialogEvent;
import com.alibaba.android.luffy.face.FaceMessageRemindManager;
import com.alibaba.android.luffy.face.LabelOperator;
import com.alibaba.android.luffy.face.NewMessageAvatarHelper;
import com.alibaba.android.luffy.facelink.view.FaceSelfLabelView;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.AppUpdateDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.AddLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkSelfLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/rainbow/face/self/label")
public class FaceLinkSelfActivity extends BaseActivity implements FaceSelfLabelView, View.OnTouchListener, View.OnClickListener {

    private static final String TAG = "FaceLinkSelfActivity";

    /**
     * Request codes for the add-label and comment screens; onActivityResult also handles the
     * literal codes 18 and 19 for flows that end this screen.
     */
    private static final int REQUEST_ADD_LABEL = 16;
    private static final int REQUEST_COMMENT = 17;

    /**
     * Values of the "extra_face_page_return_from" extra; MODE_ALTERNATE makes the exit button post
     * SelectItemState(2), anything else posts SelectItemState(0).
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
    /**
     * Minimum downward travel in raw pixels between the fling's start and end events before the
     * star dialog is opened.
     */
    private static final int FLING_DISTANCE = 200;

    private LabelPresenter selfPresenter;
    private LabelOperator operatePresenter;

    private LinearLayout bottomLayout;

    /**
     * Rebuilt on every label load; index 0 is the avatar bubble and index i holds label i - 1,
     * which is why every lookup goes through toBubbleIndex.
     */
    private List<BubblePoint> bubblePoints = new ArrayList<>();
    /**
     * Bubble radii in pixels from 45dp and 40dp; X is used for the avatar and highlighted bubbles,
     * Y for the smaller label size.
     */
    private int bubbleRadiusX;
    private int bubbleRadiusY;

    private GestureDetector gestureDetector;
    /**
     * Last x reported by the bubble view's onMove, kept so repeated moves at the same x do not
     * reposition the add-label animation.
     */
    private int lastMoveX;

    private TextView titleText, nameText;
    private BubbleView bubbleView;
    private LottieAnimationView addLabelAnim;

    private HashSet labelSet = new HashSet();

    private SimpleDraweeView avatarView;
    private TextView newMessageText;
    private TextView messageRemindText;
    private FrameLayout avatarContainer;
    private FrameLayout newMessageLayout;
    private TextView scoreCountText;
    private ImageView likeIcon;
    /**
     * Comment count passed to the comment screen; seeded from the label load and replaced by
     * whatever that screen returns.
     */
    private int commentCount;

    /**
     * Set by the star and label callbacks; the star dialog needs both, and onResume reloads
     * whichever is still false.
     */
    private boolean hasStarResult;
    private boolean hasLabelsLoaded;

    private FaceLinkSelfLabelBean selfLabelBean;
    private FaceAttributeBean attributeBean;
    private FaceSearchStarBean starBean;
    private CompareResultDialog starDialog;

    private String localFaceUrl;
    private String remoteFaceUrl;
    /**
     * Label generated for the user, also persisted under "key_star_result_label" so the star
     * dialog can fall back to the last saved value.
     */
    private String selfLabel;
    private String referScene;
    private int returnFromPage;
    private boolean hasSameLabel;
    /**
     * When false, the dialog only opens through a forced request such as a fling or an event,
     * never automatically after loading.
     */
    private boolean showStar;
    /**
     * Starts false so the first onResume does not repeat the loads onCreate already started; set
     * in onPause, cleared in the next onResume.
     */
    private boolean isPaused = false;
    private boolean compareStarAgain;
    /**
     * Comes from the launch intent, true by default; it chooses between bottom bar and title, sets
     * the result code on leaving, and gates the star dialog.
     */
    private boolean showBottom;

    private CountDownLatch loadLatch;

    private LottieAnimationView guideClickAnim;
    private TextView guideTipText;
    private CircleShadeFrameLayout guideShadeLayout;

    public FaceLinkSelfActivity() {
        super();
        loadLatch = new CountDownLatch(2);
    }

    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selfLabelBean == null) {
                return;
            }

            AnalyticsTracker.onEvent(getBaseContext(), "Facescan_message", null);

            ARouter.getInstance().build("/rainbow/face/message/comment").withString("extra_add_label_refer_type", "u")
                    .withString("extra_add_label_refer_id", String.valueOf(selfLabelBean.getUid()))
                    .withInt("extra_add_label_result", commentCount)
                    .navigation(FaceLinkSelfActivity.this, REQUEST_COMMENT);
        }
    };

    /**
     * Label-load callback: records the result, shows the star dialog if the star result came
     * first, then builds bubbles and binds the header and counters.
     */
    @Override
    public void showSelfGetLabelsView(FaceLinkSelfLabelBean bean) {
        if (isFinishing() || bean == null) {
            return;
        }

        hasLabelsLoaded = true;
        selfLabelBean = bean;

        // Covers the case where the star search finished before the labels; the reverse order is
        // handled in showSearchStarResultView.
        if (hasStarResult && starBean != null) {
            AnalyticsTracker.onEvent(getBaseContext(), "facescan_star_show", null);
            showStarDialog(false);
        }

        if (bubbleView != null) {
            // Posted so the build runs after layout, when the bubble view's width and height are
            // known and can centre the avatar bubble.
            bubbleView.post(this::buildBubblePoints);
        }

        bindUserInfo();
    }

    /**
     * Keeps a non-empty generated label in memory and in preferences; an empty label leaves both
     * the field and the stored value unchanged.
     */
    @Override
    public void showSelfGenLabelView(String label) {
        if (isFinishing()) {
            return;
        }

        if (!TextUtils.isEmpty(label)) {
            selfLabel = label;
            PreferenceUtils.getInstance().savePreferences("key_star_result_label", selfLabel);
        }
    }

    /**
     * Dispatches on request code and result: add-label OK sends the new label, comment OK stores
     * the new count, add-label cancel shows any returned message, and codes 18 and 19 close the
     * star dialog, post a tab selection and finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_LABEL && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("extra_add_label_result");
            if (TextUtils.isEmpty(result)) {
                return;
            }

            // Identity flag from the add-label screen, defaulting to true; it becomes the bean's
            // disclose flag and the presenter's last argument.
            boolean understandLabel = data.getBooleanExtra("extra_add_label_result_identity", true);

            // Builds the new label locally as sent once by the current user, so the bubble can
            // show it with the user as first and only sender.
            LabelResultListBean bean = new LabelResultListBean();

            bean.setCount(1);
            bean.setLabel(result);
            bean.setSended(true);
            bean.setFirstUid(Long.valueOf(UserManager.getInstance().getUid()));
            bean.setFirstUserName(UserManager.getInstance().getUserName());
            bean.setDisClose(understandLabel);

            List<Long> ids = new ArrayList<>();
            ids.add(Long.valueOf(UserManager.getInstance().getUid()));

            bean.setSenderIdList(ids);

            if (selfPresenter != null) {
                // Position 0 and the trailing true mark this as a label on the user's own profile;
                // the reply arrives in showAddLabelView.
                selfPresenter.addLabel(0, "u", String.valueOf(selfLabelBean.getUid()), bean, true, understandLabel);
            }

            AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "add_tag");

        } else if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Missing extra falls back to 0, so a result without a count resets the cached
                // comment count.
                commentCount = data.getIntExtra("extra_add_label_result", 0);

                AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "add_comment");
            }

        } else if (requestCode == REQUEST_ADD_LABEL && resultCode == Activity.RESULT_CANCELED) {
            if (data == null) {
                return;
            }

            String result = data.getStringExtra("extra_add_label_result");
            if (!TextUtils.isEmpty(result)) {
                ToastUtils.show(this, result, Toast.LENGTH_SHORT);
            }

            AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "add_tag");

        } else if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            if (starDialog != null) {
                starDialog.dismiss();
            }
            EventBus.getDefault().post(new SelectItemState(0));
            finish();

        } else if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            if (starDialog != null) {
                starDialog.dismiss();
            }
            EventBus.getDefault().post(new SelectItemState(2));
            finish();
        }
    }

    /**
     * The result code mirrors showBottom: CANCELED when the bottom bar was shown, OK when the
     * title layout was shown; it must be set before the super call finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (showBottom) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            setResult(Activity.RESULT_OK);
        }

        super.onBackPressed();

        finish();
    }

    /**
     * The back button applies the same result rule as onBackPressed; the exit button always
     * returns OK after posting the tab to select.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_self_back://返回
                AnalyticsTracker.onEvent(getBaseContext(), "Facescan_back", null);
                if (showBottom) {
                    setResult(Activity.RESULT_CANCELED);
                } else {
                    setResult(Activity.RESULT_OK);
                }

                finish();
                break;
            case R.id.fl_self_new_message://留言
            case R.id.ll_self_comment_layout://留言
                openNewMessage(null);
                break;
            case R.id.tv_self_exit:
                AnalyticsTracker.onEvent(getBaseContext(), "Facescan_self_exit", null);
                if (returnFromPage == MODE_ALTERNATE) {
                    EventBus.getDefault().post(new SelectItemState(2));
                } else {
                    EventBus.getDefault().post(new SelectItemState(0));
                }
                setResult(Activity.RESULT_OK);

                finish();
                break;
            case R.id.drawee_self_avatar://头像
                operatePresenter.jumpToUserHome(false);
                break;
            case R.id.iv_self_like://爱心
                openLikeList();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: extras are read before initView uses showBottom, initView sets addLabelAnim
     * before the bubble listener can move it, and initBubbleView creates the presenters that both
     * load methods require to be non-null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_face_link_self);

        setBlackStatusBar();

        readIntentExtras();

        initView();

        initGuideViews();

        initNewMessageViews();

        initBubbleView();

        initGesture();

        loadSelfLabels();

        loadStarInfo();

        // Registered last, after the views the subscribers touch exist; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bubble view is assumed non-null here because initBubbleView always assigns it during
        // onCreate.
        bubbleView.setExitFlag(false);
        EventBus.getDefault().unregister(this);
        UMShareAPI.get(this).release();
        if (guideClickAnim != null && guideClickAnim.isAnimating()) {
            guideClickAnim.cancelAnimation();
        }
        if (addLabelAnim != null && addLabelAnim.isAnimating()) {
            addLabelAnim.cancelAnimation();
        }
    }


    /**
     * Another face-link pass was requested: sets camera position 1 and returns OK with
     * "extra_compare_star_again_click" set so the caller can restart the comparison.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceLinkAgainEvent(FaceLinkAgainEvent event) {
        RBApplication.getInstance().setCameraPosition(1);

        Intent i = new Intent();
        i.putExtra("extra_compare_star_again_click", true);

        setResult(Activity.RESULT_OK, i);

        finish();
    }

    /**
     * Cancels pending presenter requests; any load left unfinished here is issued again by
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;

        if (selfPresenter != null) {
            selfPresenter.cancel();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only when coming back from a pause: refreshes the message badge and repeats
        // whichever of the two loads has not delivered a result.
        if (isPaused) {
            isPaused = false;
            refreshMessageRemind();
            if (!hasLabelsLoaded) {
                loadSelfLabels();
            }
            if (!hasStarResult) {
                loadStarInfo();
            }
        }

        AnalyticsTracker.updatePageName(this, "Page_LANFaceProfileMy");
    }

    /**
     * Shows the star dialog forcibly, bypassing showStar but still subject to the other checks in
     * showStarDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCompareDialogEvent(ShowCompareDialogEvent event) {
        showStarDialog(true);
    }

    /**
     * Touches on the root view feed the gesture detector; its return value decides whether the
     * event counts as handled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Star-search callback: marks the result as present even when the bean is null, but shows the
     * dialog only with a non-null bean and labels already loaded.
     */
    @Override
    public void showSearchStarResultView(FaceSearchStarBean bean) {
        if (isFinishing()) {
            return;
        }

        hasStarResult = true;
        starBean = bean;
        if (hasStarResult && hasLabelsLoaded && bean != null) {
            AnalyticsTracker.onEvent(getBaseContext(), "facescan_star_show", null);
            showStarDialog(false);
        }
    }

    /**
     * Only replies for the user's own labels with refresh set add a bubble. The new label takes
     * the slot after the current list: with three labels beforeIndex is 4 and the colour index is
     * 3.
     */
    @Override
    public void showAddLabelView(boolean refresh, AddLabelBean response, LabelResultListBean bean, int errorCode, boolean selfLabel, boolean isOfficial) {
        if (refresh && !isFinishing() && selfLabel) {
            int beforeIndex = 1;

            if (selfLabelBean != null && selfLabelBean.getLabelResultList() != null) {
                //添加到泡泡
                beforeIndex = toBubbleIndex(selfLabelBean.getLabelResultList().size());
            }

            BubbleFactory.addBubblePointToList(bubbleView, bean, beforeIndex, bubbleRadiusY, bubbleRadiusX, colorIndex(beforeIndex - 1));
        }
    }

    /**
     * errCode serves two roles: with a null bean it is an error code, with a bean it is the
     * label's list position whose bubble is updated.
     */
    @Override
    public void showLabelToHomePage(LabelResultListBean bean, int errCode) {
        if (isFinishing()) {
            return;
        }

        if (bean == null) {
            // Code 24010 gets a non-cancelable one-button dialog about the label limit; every
            // other failure gets a short toast.
            if (errCode == Integer.parseInt("24010")) {
                new AppUpdateDialog.AppUpdateDialogBuilder(this).setNegativeMessage(getResources().getString(R.string.confirm))
                        .setColorNegative(R.color.label_blue_text_color)
                        .setMessage(getResources().getString(R.string.face_label_set_max_count_tip))
                        .isHasTwoButton(false)
                        .canCancelable(false)
                        .setNegativeListener((dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create().show();
            } else {
                ToastUtils.show(this, getResources().getString(R.string.face_label_set_failed), Toast.LENGTH_SHORT);
            }
            return;
        }

        // Position p maps to bubble p + 1; the lower bound excludes the avatar slot and the upper
        // bound skips stale positions after a rebuild.
        if (toBubbleIndex(errCode) > 0 && toBubbleIndex(errCode) < bubblePoints.size()) {
            BubblePoint point = bubblePoints.get(toBubbleIndex(errCode));
            bubbleView.setBubblePointShow(point, bean);
        }
    }

    /**
     * A bubble is removed only when the label's remaining count is zero, so a label another sender
     * still backs stays on screen.
     */
    @Override
    public void showDeleteLabelView(boolean refresh, LabelResultListBean bean, int position) {
        if (refresh && !isFinishing()) {
            if (bean != null && bean.getCount() == 0) {
                if (toBubbleIndex(position) > 0 && toBubbleIndex(position) < bubblePoints.size()) {
                    BubblePoint point = bubblePoints.get(toBubbleIndex(position));
                    bubbleView.removeBubblePoint(point);
                }
            }
        }
    }

    /**
     * Same rule as showDeleteLabelView for the single-sender deletion path: the bubble goes only
     * when the count reaches zero.
     */
    @Override
    public void showDeleteOneLabelsView(boolean response, LabelResultListBean bean, int position) {
        if (response && !isFinishing() && bean != null && bean.getCount() == 0) {
            if (toBubbleIndex(position) > 0 && toBubbleIndex(position) < bubblePoints.size()) {
                BubblePoint point = bubblePoints.get(toBubbleIndex(position));
                bubbleView.removeBubblePoint(point);
            }
        }
    }

    /**
     * Rebuilds every bubble from the loaded labels: one avatar bubble centred in the view, then
     * one bubble per label, so three labels yield four points.
     */
    private void buildBubblePoints() {
        boolean isSelf;
        bubblePoints.clear();
        List<LabelResultListBean> labelResultList = selfLabelBean.getLabelResultList();
        for (int i = 0; i < labelResultList.size() + 1; i++) {
            if (i == 0) {
                // The avatar bubble sits at the view centre with the larger X radius and index 0.
                bubblePoints.add(BubbleFactory.createAvatarBubblePoint(
                        bubbleView.getWidth() / 2D, bubbleView.getHeight() / 2D, bubbleRadiusX, bubbleRadiusY, bubbleRadiusX, i,
                        "#28fa9b", "", "#ffffff", true, "", 0, false, false));
            } else {
                // The first label uses the fixed-label factory and counts as the user's own
                // whenever the user is in its sender list.
                if (i == 1) {
                    LabelResultListBean bean = labelResultList.get(0);
                    int colorIndex = colorIndex(0);
                    isSelf = operatePresenter.isInSenderList(bean);
                    bubblePoints.add(BubbleFactory.createSelfFixedLabelBubblePoint(
                            i, bean.getLabel(), bean.getAvatar(), bubbleRadiusX, bubbleRadiusY, bean.getCount(),
                            colorIndex, bubbleView.getWidth(), bubbleView.getHeight(), isSelf, bean.isShow(), false));

                } else {
                    LabelResultListBean bean = labelResultList.get(i - 1);
                    int colorIndex = colorIndex(i - 1);
                    // Later labels use the normal factory; official labels are never marked as
                    // sent by the user, whatever the sender list says.
                    isSelf = bean.isOfficialLabel() ? false : operatePresenter.isInSenderList(bean);
                    bubblePoints.add(BubbleFactory.createSelfLabelBubblePoint(
                            i, bean.getLabel(), bean.getAvatar(), bubbleRadiusX, bubbleRadiusY, bean.getCount(),
                            colorIndex, bubbleView.getWidth(), bubbleView.getHeight(), isSelf, bean.isShow(), bean.isOfficialLabel()));
                }
            }
        }
        // The bubble view receives the uid, the raw labels and the points together, so the point
        // at index i must match label i - 1.
        bubbleView.initBubbleView(String.valueOf(selfLabelBean.getUid()), labelResultList, bubblePoints);
        if (labelResultList != null && labelResultList.size() > 0) {
            // The tap guide is sized from the first label, the one placed by the fixed-label
            // factory.
            showGuide(operatePresenter.isInSenderList(labelResultList.get(0)), labelResultList.size());
        }

        // Runs after the points exist so lastMoveX can start at the view's centre.
        startAddLabelAnim();
    }

    /**
     * Converts a label list position to a bubble index: position 0 becomes bubble 1, because
     * bubble 0 is the avatar.
     */
    private int toBubbleIndex(int position) {
        return position + 1;
    }

    /**
     * Wraps around the pastel palette, so colours repeat once there are more labels than palette
     * entries.
     */
    private int colorIndex(int index) {
        return index % BubbleColors.pastelColorsAlt.length;
    }

    private void ensureOwnLabel() {
        if (selfLabelBean != null) {
            Iterator<LabelResultListBean> iterator = selfLabelBean.getLabelResultList().iterator();
            if (iterator.hasNext()) {
                LabelResultListBean bean = iterator.next();
                if (bean.getLabel().equals(selfLabel)) {
                    hasSameLabel = true;
                    int tempCount = bean.getCount();
                    bean.setCount(tempCount + 1);
                }
            }

            if (!TextUtils.isEmpty(selfLabel) && !hasSameLabel) {
                LabelResultListBean bean = new LabelResultListBean();
                bean.setSenderIdList(new ArrayList<>());
                bean.setLabel(selfLabel);

                selfLabelBean.getLabelResultList().add(bean);

                if (operatePresenter != null) {
                    operatePresenter.operateLabel(bean, selfLabelBean.getLabelResultList().size() - 1, false);
                }
            }
        }
    }

    /**
     * Without face attributes the request uses a default beauty value of 60.
     */
    private void loadSelfLabels() {
        if (selfPresenter != null) {
            int beauty = attributeBean == null ? 60 : attributeBean.getBeauty();

            selfPresenter.getSelfLabels(beauty);
        }
    }

    /**
     * Star search runs only when face attributes were passed in; without them hasStarResult stays
     * false and onResume keeps retrying.
     */
    private void loadStarInfo() {
        if (selfPresenter != null && attributeBean != null) {
            LogUtils.e(TAG, "fetchStarInfo url = " + remoteFaceUrl);

            selfPresenter.searchStarResultInfo("u", UserManager.getInstance().getUid(), remoteFaceUrl, localFaceUrl);
        }
    }

    private void openLikeList() {
        if (selfLabelBean == null) {
            return;
        }

        AnalyticsTracker.onEvent(getBaseContext(), "Facescan_lovelist", null);
        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "view_like");

        ARouter.getInstance().build("/rainbow/face/message/score").navigation(this);
    }

    /**
     * Does nothing unless the guide is showing; dismissing it re-enables bubble dragging and
     * stores the flag so the guide does not appear again.
     */
    private void hideGuide() {
        if (guideShadeLayout != null && guideShadeLayout.getVisibility() == View.VISIBLE) {
            bubbleView.setCanMoveBubble(true);
            guideShadeLayout.setVisibility(View.GONE);
            guideClickAnim.setVisibility(View.GONE);
            guideTipText.setVisibility(View.GONE);
            PreferenceUtils.getInstance().putBoolean("key_face_label_show_guide", false);
        }
    }

    /**
     * Missing extras fall back to MODE_DEFAULT, showing the bottom bar, no forced star dialog and
     * no attributes, which stops the star search.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        returnFromPage = intent.getIntExtra("extra_face_page_return_from", MODE_DEFAULT);
        showBottom = intent.getBooleanExtra("extra_face_page_show_bottom", true);
        remoteFaceUrl = intent.getStringExtra("extra_remote_face_url");
        localFaceUrl = intent.getStringExtra("extra_face_link_local_url");
        attributeBean = (FaceAttributeBean) intent.getSerializableExtra("extra_face_link_attribute");
        compareStarAgain = intent.getBooleanExtra("extra_compare_star_again_click", false);
        showStar = intent.getBooleanExtra("extra_face_link_show_star", false);
        referScene = intent.getStringExtra("extra_face_link_refer_scene");
    }

    /**
     * Creates the presenters here rather than in initView because the loads and the bubble
     * callbacks depend on them.
     */
    private void initBubbleView() {
        bubbleRadiusX = DensityUtil.dip2px(this, 45);
        bubbleRadiusY = DensityUtil.dip2px(this, 40);

        selfPresenter = new LabelPresenter(this);
        operatePresenter = new LabelOperator(this, selfPresenter);
        operatePresenter.setReferInfo("u", UserManager.getInstance().getUid());
        // The operator reports a label position through errCode; the matching bubble is enlarged
        // to the X radius and marked as linked.
        operatePresenter.setListener(errCode -> {
            if (toBubbleIndex(errCode) > 0 && toBubbleIndex(errCode) < bubblePoints.size()) {
                BubblePoint point = bubblePoints.get(toBubbleIndex(errCode));
                point.setRadius(bubbleRadiusX);
                point.setLink(true);
            }
        });

        bubbleView = (BubbleView) findViewById(R.id.self_bubble_view);

        // Physics coefficients passed unchanged to the bubble view.
        BubbleForces bubbleForces = new BubbleForces(
                1.2,
                0.4,
                1.2,
                0.5,
                0.5,
                1.2,
                0.6);
        bubbleView.setBubbleCoefficient(bubbleForces);
        bubbleView.setIsLabelSelf(true, false);

        bubbleView.setHasAvatar(false);

        // Long press hides the guide before opening the label menu, so the menu never opens under
        // the shade.
        bubbleView.setListener(new BubbleActionListener() {
            @Override
            public void onLongClick(LabelResultListBean label, int index) {
                hideGuide();
                showLabelMenu(label, index);
            }

            @Override
            public void onClick(LabelResultListBean label, int index) {
                operatePresenter.operateLabel(label, index, false);
            }

            @Override
            public void onClickAddFriend(String name) {

            }

            @Override
            public void onClickAddLabel() {
                if (selfLabelBean == null) {
                    return;
                }

                AnalyticsTracker.onEvent(getBaseContext(), "Facescan_add_impression", null);

                // The refer scene defaults to "recognition"; gender maps to "mid" without
                // attributes, "m" for male in any letter case, and "f" for any other value.
                RBActivityLauncherUtils.enterAddLabelActivityForResult(FaceLinkSelfActivity.this, REQUEST_ADD_LABEL, String.valueOf(selfLabelBean.getUid()),
                        "u", false, TextUtils.isEmpty(referScene) ? "recognition" : referScene, attributeBean == null ?
                        "mid" : attributeBean.getGender().equalsIgnoreCase("male") ? "m" : "f", null);
            }

            // Opens the star dialog forcibly only when a star result exists; unlike the fling
            // gesture it does not check that labels are loaded.
            @Override
            public void onFlingUp() {
                if (hasStarResult) {
                    showStarDialog(true);
                }
            }

            @Override
            public void onMove(int x, int y) {
                if (addLabelAnim == null) {
                    return;
                }

                // Moves at an unchanged x are ignored; otherwise the animation is placed 5dp up
                // and left of the reported point.
                if (lastMoveX == x) {
                    return;
                }
                lastMoveX = x;
                addLabelAnim.setX(x - SystemUtils.dp2px(FaceLinkSelfActivity.this, 5));
                addLabelAnim.setY(y - SystemUtils.dp2px(FaceLinkSelfActivity.this, 5));
            }

            @Override
            public void onClickAvatar() {
                operatePresenter.jumpToUserHome(false);
            }
        });
    }

    /**
     * Only vertical travel is checked: a downward fling longer than FLING_DISTANCE pixels opens
     * the star dialog, and every fling reports handled.
     */
    private void initGesture() {
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if ((e2.getY() - e1.getY()) > FLING_DISTANCE) {
                    if (hasStarResult && hasLabelsLoaded) {
                        AnalyticsTracker.onEvent(getBaseContext(), "facescan_star_dropdown", null);
                        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "star_history");
                        showStarDialog(true);
                    }
                }
                return true;
            }
        });
    }

    /**
     * The finger animation loops from the start indefinitely while the guide is visible.
     */
    private void initGuideViews() {
        guideShadeLayout = (CircleShadeFrameLayout) findViewById(R.id.iv_face_label_guide_shade);
        guideClickAnim = (LottieAnimationView) findViewById(R.id.iv_face_label_guide_click);
        guideTipText = (TextView) findViewById(R.id.iv_face_label_guide_tip);

        guideClickAnim.setAnimation("finger.json");
        guideClickAnim.setRepeatMode(ValueAnimator.RESTART);
        guideClickAnim.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Shows the first-run overlay around the first label bubble unless the guide was dismissed
     * before or there are no labels, and disables bubble dragging until hideGuide runs.
     */
    private void showGuide(boolean isSelf, int size) {
        if (!PreferenceUtils.getInstance().getBoolean("key_face_label_show_guide", true)) {
            return;
        }

        if (size == 0) {
            return;
        }

        bubbleView.setCanMoveBubble(false);

        // A label the user sent is drawn at the X radius, others at the smaller Y radius, so the
        // hole must match.
        float bubbleRadius = !isSelf ? bubbleRadiusY : bubbleRadiusX;

        // The hole centre is offset from the view centre by one radius plus 10dp left and by 119dp
        // minus two radii vertically; the finger animation sits 23dp left of it and the tip text
        // 77dp below the finger.
        float shadeX = bubbleView.getWidth() / 2F - bubbleRadius - SystemUtils.dp2px(this, 10);
        float shadeY = bubbleView.getHeight() / 2F - (bubbleRadius * 2) + SystemUtils.dp2px(this, 119);

        float guideX = shadeX - SystemUtils.dp2px(this, 23);
        float guideY = bubbleView.getHeight() / 2F - bubbleRadius + SystemUtils.dp2px(this, 119) - SystemUtils.dp2px(this, 25);
        float textY = guideY + SystemUtils.dp2px(this, 77);

        guideShadeLayout.setCircleParameter(SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight(), bubbleRadius, shadeX, shadeY);

        // Shown after one second so the bubble layout has settled before the overlay appears.
        guideShadeLayout.postDelayed(() -> {
            guideClickAnim.setX(guideX);
            guideClickAnim.setY(guideY);
            guideTipText.setY(textY);

            guideShadeLayout.setVisibility(View.VISIBLE);
            guideTipText.setVisibility(View.VISIBLE);
            guideClickAnim.setVisibility(View.VISIBLE);

            if (!guideClickAnim.isAnimating()) {
                guideClickAnim.setProgress(0);
                guideClickAnim.playAnimation();
            }
        }, 1000);

        // Touches inside the hole are passed through to the bubble below and all others are
        // consumed. At density 1 a self bubble has radius 45, so a touch 30 px across and 40 px
        // down (distance 50) is blocked.
        guideShadeLayout.setOnTouchListener((v, event) -> {
            int dx = (int) Math.abs(shadeX - event.getX());
            int dy = (int) Math.abs(shadeY - event.getY());

            int distance = (int) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
            if (distance <= bubbleRadius) {
                //点击在圆内
                return false;
            } else {
                return true;
            }
        });
    }

    private void initNewMessageViews() {
        newMessageLayout = (FrameLayout) findViewById(R.id.fl_self_new_message);
        avatarContainer = (FrameLayout) findViewById(R.id.fl_self_avatar_container);
        newMessageText = (TextView) findViewById(R.id.tv_self_new_message);
        newMessageLayout.setOnClickListener(this);
    }

    /**
     * lastMoveX starts at the view's centre, so an onMove at that same x leaves the animation in
     * place.
     */
    private void startAddLabelAnim() {
        lastMoveX = bubbleView.getWidth() / 2;
        addLabelAnim.setImageAssetsFolder("images");
        addLabelAnim.setAnimation("add_label_anim.json");

        // Playback starts from progress 1 and only if the animation is not already running.
        if (!addLabelAnim.isAnimating()) {
            addLabelAnim.setProgress(1);
            addLabelAnim.playAnimation();
        }
    }

    /**
     * A positive combined count shows the badge. Otherwise any leftover raw count is cleared and
     * the combined count reset, so both counters stay at zero together.
     */
    private void refreshMessageRemind() {
        int count = FaceMessageRemindManager.getInstance().getFaceMessageRemindCombineCount();
        if (count > 0) {
            messageRemindText.setVisibility(View.VISIBLE);
            messageRemindText.setText(String.valueOf(count));
        } else {
            if (FaceMessageRemindManager.getInstance().getFaceMessageRemindCount() > 0) {
                FaceMessageRemindManager.getInstance().clearFaceMessageRemindCount();
                FaceMessageRemindManager.getInstance().setFaceMessageRemindCombineCount(0);
            }
            messageRemindText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header, like count, name, avatar and message counters from the loaded bean;
     * callers must have set selfLabelBean first.
     */
    private void bindUserInfo() {
        // A positive score count fills the formatted like text; zero or less shows the no-likes
        // string instead.
        if (selfLabelBean.getScoreCount() > 0) {
            scoreCountText.setText(String.format(getString(R.string.label_like_count_text), selfLabelBean.getScoreCount())
            );
        } else {
            scoreCountText.setText(getString(R.string.mystery_no_man_like_text));
        }

        commentCount = selfLabelBean.getCommentCount();

        nameText.setText(selfLabelBean.getUserName());
        titleText.setText(String.format(getResources().getString(R.string.all_label),
                selfLabelBean.getUserName()));

        avatarView.setImageURI(selfLabelBean.getUserAvatar());

        // Avatars of recent message senders are drawn only when the dynamic list has entries.
        if (selfLabelBean.getDynamicList() != null && selfLabelBean.getDynamicList().size() > 0) {
            NewMessageAvatarHelper.setNewMessageAvatar(avatarContainer, selfLabelBean.getDynamicList());
        }

        if (selfLabelBean != null) {
            // The server's new-message count becomes the combined count that refreshMessageRemind
            // reads next.
            FaceMessageRemindManager.getInstance().setFaceMessageRemindCombineCount(selfLabelBean.getNewMsgCount());
        }

        refreshMessageRemind();
    }

    /**
     * The menu marks a label as self-added when the current uid equals the label's first sender id
     * as a string.
     */
    private void showLabelMenu(final LabelResultListBean bean, final int index) {
        final BottomDialog.OperationDialogBuilder builder = new BottomDialog.OperationDialogBuilder(this);
        builder.setMessage(bean.getLabel())
                .setIsShow(bean.isShow())
                .setIsSelfAddLabel(UserManager.getInstance().getUid().equals(String.valueOf(bean.getFirstUid())))
                .setOnItemClickListener(new BottomDialog.OperationListener() {
                    @Override
                    public void onItemReply() {
                        openNewMessage(bean);
                    }

                    @Override
                    public void onItemDelete() {
                        operatePresenter.operateDeleteLabels(bean, index);
                    }

                    @Override
                    public void onItemShowHomePage() {
                        requestLabelHome(bean, index);
                    }

                    @Override
                    public void onItemMaskOff() {
                        maskOffLabel(bean);
                    }
                });
        builder.create().show();
    }

    /**
     * When the label was sent with identity disclosed the prompt names the first sender; otherwise
     * it uses a generic wording. Confirming masks that sender with the same flag.
     */
    private void maskOffLabel(final LabelResultListBean bean) {
        if (bean == null) {
            return;
        }

        String labelTip = "";
        if (bean.isDisClose()) {
            labelTip = String.format(getResources().getString(R.string.face_link_label_mask_off_text), bean.getFirstUserName());
        } else {
            labelTip = String.format(getResources().getString(R.string.face_link_label_mask_off_text), getResources().getString(R.string.privacy_label_mask_off_people));
        }

        new AlertDialog.Builder(this)
                .setMessage(labelTip)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    selfPresenter.maskOffUserSendLabel(bean.getFirstUid(), bean.isDisClose());
                }).create().show();
    }

    /**
     * A null bean opens the message page in general mode; a bean makes it a reply to that label.
     * Source value 2 identifies this screen, and the page slides up from the bottom.
     */
    private void openNewMessage(LabelResultListBean bean) {
        AnalyticsTracker.onEvent(getBaseContext(), "Facescan_news", null);
        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "face_news");

        ARouter.getInstance().build("/rainbow/face/new/message").withInt("extra_face_message_from_where", 2)
                .withSerializable("extra_face_message_reply_label", bean).navigation(this);
        overridePendingTransition(R.anim.anim_translate_from_bottom, 0);
    }

    private void requestLabelHome(LabelResultListBean bean, int index) {
        if (bean == null) {
            return;
        }

        selfPresenter.showLabelToHomePage(bean, index);
    }

    /**
     * showBottom must already be read, because it decides whether the title or the bottom bar is
     * visible.
     */
    private void initView() {
        addLabelAnim = (LottieAnimationView) findViewById(R.id.self_bubble_add_label);

        findViewById(R.id.iv_self_back).setOnClickListener(this);
        findViewById(R.id.tv_self_exit).setOnClickListener(this);
        // The root view is made clickable so it keeps receiving the touch stream that feeds the
        // gesture detector.
        findViewById(R.id.ll_self_root_view).setOnTouchListener(this);
        findViewById(R.id.ll_self_root_view).setClickable(true);

        scoreCountText = (TextView) findViewById(R.id.tv_self_score_count);
        likeIcon = (ImageView) findViewById(R.id.iv_self_like);
        likeIcon.setOnClickListener(this);
        likeIcon.setActivated(true);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_self_face_bottom_layout);

        titleText = (TextView) findViewById(R.id.tv_self_title);

        if (showBottom) {
            titleText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }

        messageRemindText = (TextView) findViewById(R.id.tv_face_link_message_remind);

        findViewById(R.id.ll_self_comment_layout).setOnClickListener(this);

        avatarView = (SimpleDraweeView) findViewById(R.id.drawee_self_avatar);
        avatarView.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.tv_self_name);
    }

    /**
     * Leaves without showing when the face URL is empty, the activity is paused, labels are
     * missing, or the bottom-bar layout is hidden. Unless forced, showStar must also be true.
     */
    private void showStarDialog(boolean forceShow) {
        if (TextUtils.isEmpty(remoteFaceUrl) || isPaused || selfLabelBean == null || !forceShow && !showStar) {
            return;
        }

        if (!showBottom) {
            return;
        }

        starDialog = new CompareResultDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra_remote_face_url", remoteFaceUrl);
        bundle.putString("extra_face_link_username", selfLabelBean.getUserName());
        bundle.putSerializable("extra_face_link_attribute", attributeBean);

        //为空时使用上次保存的标签
        if (TextUtils.isEmpty(selfLabel)) {
            // Uses the label persisted by showSelfGenLabelView when no label was generated in this
            // session.
            selfLabel = PreferenceUtils.getInstance().getString("key_star_result_label");
        }

        bundle.putString("extra_face_link_label", selfLabel);
        bundle.putSerializable("extra_face_link_star_result", starBean);
        starDialog.setArguments(bundle);
        // Each call creates a new dialog instance; starDialog keeps only the latest so result
        // codes 18 and 19 can dismiss it.
        starDialog.show(getSupportFragmentManager(), "dialog");

        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "star_show");
    }
}
