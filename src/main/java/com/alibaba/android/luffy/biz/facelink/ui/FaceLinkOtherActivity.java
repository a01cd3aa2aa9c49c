/*
 * Shows another person's face as a field of label bubbles, with like, comment, add-label and
 * star-comparison actions. onCreate reads the intent extras, builds the views, creates a
 * LabelPresenter and a LabelOperator, then asks the presenter for labels, a star match and the
 * lighted status. The answers come back through the FaceLinkLabelView callbacks, which refresh the
 * shared fields and the bubbles. While faceId is empty, an action that needs it first adds the
 * face to the library and records pendingAction, and showAddFaceOperateView replays that action
 * once the id arrives. Bubble index 0 is always the avatar, so the label at list index k sits in
 * bubble k + 1.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.alibaba.com.aspectj.annotation.Tracked;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.Postcard;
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
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedFaceDetectUtils;
import com.alibaba.android.luffy.biz.home.feed.event.SelectItemState;
import com.alibaba.android.luffy.biz.home.conversation.MessageDataManager;
import com.alibaba.android.luffy.biz.facelink.event.FaceLinkAgainEvent;
import com.alibaba.android.luffy.biz.facelink.event.FaceOtherUpdateFaceEvent;
import com.alibaba.android.luffy.biz.facelink.event.ShowCompareDialogEvent;
import com.alibaba.android.luffy.face.AnimationHelper;
import com.alibaba.android.luffy.face.LabelOperator;
import com.alibaba.android.luffy.face.LabelShareHelper;
import com.alibaba.android.luffy.facelink.view.FaceLinkLabelView;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.CustomToast;
import com.alibaba.android.rainbow_data_remote.model.bean.AddLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarResult;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with ARouter under this path, so other screens open it by route rather than by class.
 */
@Route(path = "/rainbow/face/other/label")
public class FaceLinkOtherActivity extends BaseActivity implements FaceLinkLabelView, View.OnTouchListener {
    private static final String TAG = "FaceLinkOtherActivity";
    /**
     * Request code for the add-label screen; onActivityResult turns its result into a pending
     * label sent to the presenter.
     */
    public static final int REQUEST_ADD_LABEL = 0x10;
    /**
     * Request code for the comment screen opened by CommentClickListener; its result updates
     * commentCount, faceId and faceUpdated.
     */
    public static final int REQUEST_COMMENT = 0x11;

    /**
     * Result extras are filled only by finishWithResult, and only when both album extras were
     * given on launch.
     */
    public static final String EXTRA_UUID = "extra_uuid";
    public static final String EXTRA_ORIGIN_FACE_ID = "extra_origin_face_id";
    public static final String EXTRA_DEST_FACE_ID = "extra_dest_face_id";
    public static final String EXTRA_UPDATE_FACE_RESULT = "extra_update_face_result";

    String faceUrl;
    /**
     * Empty while the face is not yet in the face library; showAddFaceOperateView or the comment
     * screen's result can fill it later.
     */
    String faceId;
    private String localFaceUrl;
    String albumUuid;
    String albumOriginFaceId;

    /**
     * Minimum downward travel, in pixels of y between the fling's first and last events, for the
     * root view to open the star dialog.
     */
    private static final int FLING_DISTANCE = 200;

    private SimpleDraweeView avatarView;

    LabelPresenter presenter;
    LabelOperator labelController;
    FaceLinkOtherLabelBean labelBean;
    private FaceSearchStarBean starBean;

    /**
     * Both load flags must be true before a downward fling may open the star dialog.
     */
    private boolean labelsLoaded = false;
    private boolean starLoaded = false;
    /**
     * Set in onPause and cleared in onResume; most presenter callbacks drop their result while it
     * is true.
     */
    private boolean isPaused;
    private boolean compareStarAgainClick;
    /**
     * From the intent, default true; when false, showStarDialog never opens a dialog, even on user
     * request.
     */
    private boolean showStarDialog;
    /**
     * From the intent, default false; only when true may the dialog open on its own after a star
     * match, without a user gesture.
     */
    private boolean showStar;
    String referScene;
    private GestureDetector gestureDetector;

    FaceAttributeBean faceAttribute;

    private TextView expressionView;
    /**
     * Pixel sizes derived from 45dp and 40dp in initPresenters; both must be set before any bubble
     * is built.
     */
    private int bubbleRadius;
    private int smallBubbleRadius;
    private BubbleView bubbleView;
    private TextView scoreCountView;
    ImageView scoreIcon;
    FrameLayout scoreLayout;
    ImageView scoreAnimationView;
    LottieAnimationView addLabelAnimation;
    private TextView lightTipView;

    /**
     * The default placeholder labels currently shown; the same beans are also appended to
     * labelBean's result list, and addLabelBubble removes one each time a real label takes its
     * place.
     */
    private List<LabelResultListBean> labelList = new ArrayList<>();
    private StarCompareDialog starDialog;
    /**
     * Set once a light dialog has been shown; afterwards showLightDialog shows nothing more unless
     * the face is lighted.
     */
    private boolean dialogShown = false;
    private String inviteCode;
    /**
     * Labels added during this visit with the identity flag set; showDeleteLabelView removes
     * entries by label text.
     */
    private List<LabelResultListBean> addedLabels = new ArrayList<>();
    /**
     * Rebuilt by refreshBubbles: entry 0 is the avatar bubble and the label at list index k is
     * entry k + 1.
     */
    private List<BubblePoint> bubblePoints = new ArrayList<>();
    /**
     * Kept until showAddLabelView reports success, so it can still be sent after a face id is
     * obtained.
     */
    private LabelResultListBean pendingLabel;

    /**
     * 拿到人脸id后接下来要做的动作，0代表要点赞，1代表要添加标签，2代表明星比对后加入人脸库
     */
    int pendingAction = -1;
    private LabelShareHelper shareLabelView;

    boolean lighted = true;
    private boolean labelIdentity = false;
    int commentCount;
    private boolean disclose;
    boolean otherFaceLighted = false;
    private String lighterUid;
    private String lighterName;

    /**
     * Reported to the caller under EXTRA_UPDATE_FACE_RESULT; set from showUpdateFaceIdResult and
     * from the comment screen's result.
     */
    private AtomicBoolean faceUpdated = new AtomicBoolean(false);

    private View.OnClickListener scoreClickListener = new LikeClickListener();

    private View.OnClickListener commentClickListener = new CommentClickListener();

    /**
     * 删除标签后调整气泡
     *
     * @param size      计数大于0的标签个数
     * @param bean      被删除的标签
     * @param nextIndex 被删除标签的位置，对应的气泡下标为 nextIndex + 1
     */
    private void removeLabelBubble(int size, LabelResultListBean bean, int nextIndex) {
        // size counts the labels whose count is above zero; the bubble affected is nextIndex + 1
        // because bubble 0 is the avatar.
        String[] labels = getResources().getStringArray(R.array.default_label);
        if (null == labelBean || null == labelBean.getLabelResultList()) {
            return;
        }
        // For example nextIndex 2 gives bubble 3, whose color comes from getColorIndex(2).
        int index = nextIndex(nextIndex);
        // 标签数量小于6时，用一个默认标签替换被删除的标签
        if (size < 6) {

            // 每次加一个新的标签
            int listSize = labelList.size();
            // The placeholder takes the next unused default label: with two placeholders already
            // in labelList it uses the third entry of the array.
            LabelResultListBean resultBean = new LabelResultListBean();
            resultBean.setLabel(labels[listSize]);
            resultBean.setCount(0);

            labelList.add(resultBean);

            // The placeholder is kept in labelList even when there is no bubble to swap it into.
            if (index >= bubblePoints.size()) {
                return;
            }
            BubblePoint nextBubblePoint = bubblePoints.get(index);
            BubbleFactory.addAndRemoveBubble(bubbleView, resultBean, index, smallBubbleRadius,
                    bubbleRadius, getColorIndex(index - 1), nextBubblePoint, bean, true);
        } else {
            // 如果当前标签数量大于或等于6，那么就直接删除多余的标签就可以了
            if (nextIndex(nextIndex) >= bubblePoints.size()) {
                return;
            }
            // With six or more counted labels there is no placeholder to show, so the bubble is
            // simply dropped.
            bubbleView.removeBubblePoint(bubblePoints.get(index));
        }
    }

    private int nextIndex(int nextIndex) {
        // Converts a label position into its bubble index, skipping the avatar at index 0.
        int index = nextIndex + 1;
        return index;
    }

    /**
     * 添加标签的小气泡
     *
     * @param resultBean added label
     */
    private void addLabelBubble(LabelResultListBean resultBean, boolean identity) {
        // A new label either takes the place of one default placeholder bubble or, when none are
        // left, is appended as a fresh bubble.
        String[] defaultLabels = getResources().getStringArray(R.array.default_label);

        // 还有默认标签时，用新标签替换对应的默认标签气泡
        if (labelList.size() > 0) {

            // Placeholders are replaced from the end of the default array: with three placeholders
            // left, the one using the third default label is chosen.
            String label = defaultLabels[labelList.size() - 1];
            LabelResultListBean defaultLabel = null;
            for (LabelResultListBean bean : labelList) {
                if (label.equals(bean.getLabel())) {
                    defaultLabel = bean;
                    break;
                }
            }
            if (defaultLabel == null) {
                return;
            }

            if (bubblePoints != null) {
                // 找到要替换的默认气泡的位置，找不到时取最后一个
                int position = 0;
                // position is overwritten on every pass, so when no zero-count bubble carries the
                // label it ends on the last index; an empty bubble list leaves it at 0, which the
                // next check rejects.
                for (int i = 0; i < bubblePoints.size(); i++) {
                    if (label.equals(bubblePoints.get(i).getLabel()) && bubblePoints.get(i).getCount() == 0) {
                        position = i;
                        break;
                    }
                    position = i;
                }
                if (position >= bubblePoints.size()) {
                    return;
                }

                // Passes false as the last argument, where removeLabelBubble passes true; the
                // placeholder bean is dropped from labelList only after its bubble has been
                // swapped.
                BubbleFactory.addAndRemoveBubble(bubbleView, resultBean, position, smallBubbleRadius, bubbleRadius, getColorIndex(position - 1), bubblePoints.get(position), defaultLabel, false);
                labelList.remove(defaultLabel);
            }
            return;
        }

        // 没有默认标签时，直接追加一个新气泡
        int index = 1;
        if (labelBean != null && labelBean.getLabelResultList() != null) {
            index = labelBean.getLabelResultList().size() + 1;
        }

        String uid = UserManager.getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            // The uid string is parsed with Long.valueOf, so it must be numeric when it is not
            // empty.
            resultBean.setFirstUid(Long.valueOf(uid));
        }
        resultBean.setFirstUserName(UserManager.getInstance().getUserName());
        resultBean.setDisClose(identity);
        // Color index is index - 1, the same color the label would get at that list position in
        // refreshBubbles.
        BubbleFactory.addBubblePointToList(bubbleView, resultBean, index, smallBubbleRadius, bubbleRadius, getColorIndex(index - 1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_link_other);
        setBlackStatusBar();
        // The order matters: extras must be read before the views use faceUrl, initPresenters
        // looks up bubbleView, and the three fetch calls use the presenter and bubbleView created
        // just before them.
        readIntentExtras();
        initShareView();
        initView();
        initPresenters();
        initGestureDetector();
        fetchOtherLabels();
        fetchStarInfo();
        checkLightedStatus();
        // Registered last and unregistered in onDestroy; the subscribers either close the screen
        // or open the star dialog.
        EventBus.getDefault().register(this);
    }

    private void readIntentExtras() {
        // All keys here are literal strings shared with the screens that launch this one; missing
        // extras give null, false or the defaults shown.
        albumUuid = getIntent().getStringExtra("extra_album_uuid");
        albumOriginFaceId = getIntent().getStringExtra("extra_album_origin_face_id");
        faceAttribute = (FaceAttributeBean) getIntent().getSerializableExtra("extra_face_link_attribute");
        faceUrl = getIntent().getStringExtra("extra_remote_face_url");
        faceId = getIntent().getStringExtra("extra_add_label_refer_id");
        localFaceUrl = getIntent().getStringExtra("extra_face_link_local_url");
        compareStarAgainClick = getIntent().getBooleanExtra("extra_compare_star_again_click", false);
        showStarDialog = getIntent().getBooleanExtra("extra_is_show_star_dialog", true);
        showStar = getIntent().getBooleanExtra("extra_face_link_show_star", false);
        referScene = getIntent().getStringExtra("extra_face_link_refer_scene");
        LogUtils.e(TAG, "mFaceUrl = " + faceUrl + " mFaceId = " + faceId);
    }

    private void initGestureDetector() {
        // Returns true for every fling, whether or not the star dialog opens.
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a downward fling counts, because y grows toward the bottom of the screen,
                // and only after both labels and the star result have arrived.
                if (e2.getY() - e1.getY() > FLING_DISTANCE && labelsLoaded && starLoaded) {
                    AnalyticsTracker.onEvent(getBaseContext(), "facescan_star_dropdown", null);
                    AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "star_history");
                    showStarDialog(true);
                }
                return true;
            }
        });
    }

    private void initShareView() {
        View starsView = findViewById(R.id.view_other_share_label_third);
        // Placed at the screen width, so the share view starts just past the right edge, out of
        // sight.
        starsView.setX(DisplayUtils.getScreenWidthPx());
        shareLabelView = new LabelShareHelper(starsView, faceUrl, getString(R.string.register_info_male_text));
        shareLabelView.initUserInfoView();
    }

    private void initView() {
        ImageView backButton = (ImageView) findViewById(R.id.iv_other_back);
        // Leaves through finishWithResult so that album callers still get the face-id extras.
        backButton.setOnClickListener(view -> {
            AnalyticsTracker.onEvent(getBaseContext(), "Facescan_back", null);
            finishWithResult(RESULT_OK);
        });

        addLabelAnimation = (LottieAnimationView) findViewById(R.id.other_bubble_add_label);
        scoreCountView = (TextView) findViewById(R.id.tv_other_score_count);
        scoreIcon = (ImageView) findViewById(R.id.iv_other_score);
        scoreLayout = (FrameLayout) findViewById(R.id.iv_other_score_layout);
        scoreLayout.setOnClickListener(scoreClickListener);
        scoreAnimationView = (ImageView) findViewById(R.id.iv_other_score_animation);
        // The root view forwards touches to the gesture detector. Making it clickable lets it
        // consume ACTION_DOWN, since onTouch returns false for the down event; without that it
        // would not receive the rest of the gesture and no fling would be seen.
        findViewById(R.id.ll_other_root_view).setOnTouchListener(this);
        findViewById(R.id.ll_other_root_view).setClickable(true);

        findViewById(R.id.ll_other_comment_layout).setOnClickListener(commentClickListener);

        // Posts SelectItemState(0) to subscribers elsewhere before closing.
        findViewById(R.id.tv_other_confirm).setOnClickListener(view -> {
            EventBus.getDefault().post(new SelectItemState(0));
            finishWithResult(RESULT_OK);
        });

        expressionView = (TextView) findViewById(R.id.tv_other_expression);
        expressionView.setText(getString(R.string.unregister_user_gender));
        avatarView = (SimpleDraweeView) findViewById(R.id.drawee_other_avatar);
        if (!TextUtils.isEmpty(faceUrl) && faceUrl.startsWith("http")) {
            avatarView.setImageURI(faceUrl);
        } else {
            avatarView.setImageURI("file://" + faceUrl);
        }
        avatarView.setOnClickListener(view -> openAvatarImage());

        lightTipView = (TextView) findViewById(R.id.tv_face_light_tip);
        lightTipView.setOnClickListener(view -> {
            // Copies only when an invite code is known, wrapping it in a formatted copy text
            // before confirming with a toast.
            if (!TextUtils.isEmpty(inviteCode)) {
                SystemUtils.copyStringToClipBoard(
                        FaceLinkOtherActivity.this,
                        String.format(getString(R.string.invite_code_copy_content_text), inviteCode));
                CustomToast.showToast(FaceLinkOtherActivity.this, getString(R.string.copy_complete),
                        getString(R.string.customize_toast_message));
            }
        });
    }

    private void initPresenters() {
        bubbleRadius = DensityUtil.dip2px(this, 45.0f);
        smallBubbleRadius = DensityUtil.dip2px(this, 40.0f);
        presenter = new LabelPresenter(this);
        labelController = new LabelOperator(this, presenter);
        // The operator reports a label position; it is mapped to bubble position + 1, and the
        // guard keeps it off the avatar bubble and inside the current bubble list.
        labelController.setListener(position -> {
            if (nextIndex(position) > 0 && nextIndex(position) < bubblePoints.size()) {
                BubblePoint bubblePoint = bubblePoints.get(nextIndex(position));
                bubblePoint.setRadius(bubbleRadius);
                bubblePoint.setLink(true);
            }
        });

        bubbleView = (BubbleView) findViewById(R.id.other_bubble_view);
        BubbleForces coefficient = new BubbleForces(1.1, 0.2, 1.2, 0.5, 0.5, 3.0, 0.5);
        bubbleView.setBubbleCoefficient(coefficient);
        // Tells the bubble view that these labels belong to someone else, not to the current user.
        bubbleView.setIsLabelSelf(false, false);
        bubbleView.setListener(new BubbleEventListener());
    }

    private void fetchOtherLabels() {
        // Without a face id nothing can be fetched, so an empty label bean with six default
        // placeholders is built locally; posting to bubbleView delays this until the message queue
        // runs it after onCreate.
        if (TextUtils.isEmpty(faceId)) {
            bubbleView.post(() -> {
                labelsLoaded = true;
                labelBean = new FaceLinkOtherLabelBean();
                ArrayList<LabelResultListBean> labelResultList = new ArrayList<>();
                labelBean.setLabelResultList(labelResultList);
                labelController.setReferInfo("f", faceId);
                fillDefaultLabels(0);
            });
        } else if (presenter != null) {
            // The result arrives in showOtherGetLabelsView.
            presenter.getOtherLabels("f", faceId, 0);
        }
    }

    private void fetchStarInfo() {
        if (presenter != null) {
            LogUtils.e(TAG, "fetchStarInfo url = " + faceUrl);
            // Runs even when faceId is empty; both the remote and the local URL are passed, and
            // the result arrives in showSearchStarResultView.
            presenter.searchStarResultInfo("f", faceId, faceUrl, localFaceUrl);
        }
    }

    private void checkLightedStatus() {
        if (null != presenter) {
            // The answer arrives in showFaceIsLighted.
            presenter.checkFaceIsLighted(faceId);
        }
    }

    /**
     * 标签不足6个时用默认标签补齐
     *
     * @param labelCount 当前已经添加的标签个数
     */
    private void fillDefaultLabels(int labelCount) {
        // Each placeholder goes into both labelList and labelBean's list, so refreshBubbles draws
        // it and addLabelBubble can later find it.
        String[] defaultLabels = getResources().getStringArray(R.array.default_label);

        if (null != labelBean && null != labelBean.getLabelResultList()) {

            if (labelCount < 6) {

                // Adds 6 - labelCount placeholders from the start of the default array: labelCount
                // 4 adds the first and second defaults, and labelCount 6 or more adds none.
                for (int i = 0; i < 6 - labelCount; i++) {
                    LabelResultListBean resultBean = new LabelResultListBean();
                    resultBean.setLabel(defaultLabels[i]);
                    resultBean.setCount(0);

                    labelList.add(resultBean);
                    labelBean.getLabelResultList().add(resultBean);
                }
            }

            if (null != bubbleView) {
                // Bubbles are rebuilt 300 ms later; refreshBubbles reads bubbleView's width and
                // height, so the view needs to be laid out by then.
                bubbleView.postDelayed(() -> refreshBubbles(), 300);
            }
        }

        // Runs even when labelBean is null, so the like count always falls back to its empty text.
        updateScoreView();
    }

    /**
     * 根据标签列表重新生成全部气泡，第一个是头像气泡
     */
    private void refreshBubbles() {

        if (labelBean == null) {
            return;
        }

        // Rebuilt from scratch each time, so the bubble indices always match the current label
        // list.
        bubblePoints.clear();

        // This local list shadows the labelList field: it is labelBean's full result list,
        // placeholders included.
        List<LabelResultListBean> labelList = labelBean.getLabelResultList();
        // Runs one extra pass for the avatar: three labels give bubbles 0 to 3.
        for (int i = 0; i < labelList.size() + 1; i++) {
            if (i == 0) {
                // The avatar bubble starts at the center of the bubble view.
                bubblePoints.add(BubbleFactory.createAvatarBubblePoint(bubbleView.getWidth() / 2.0f, bubbleView.getHeight() / 2.0f, bubbleRadius, smallBubbleRadius, bubbleRadius, 0, "#28fa9b", "", "#ffffff", true, "", 0, false, false));
            } else {
                int labelIndex = i - 1;
                LabelResultListBean bean = labelList.get(labelIndex);
                int width = bubbleView.getWidth();
                int height = bubbleView.getHeight();
                int colorIndex = getColorIndex(labelIndex);
                // Official labels never count as sent by the current user.
                boolean inSenderList = !bean.isOfficialLabel() && labelController.isInSenderList(bean);
                // Zero-count labels without an avatar are drawn with color 0; others cycle through
                // the palette by list index.
                if (bean.getCount() == 0 && TextUtils.isEmpty(bean.getAvatar())) {
                    bubblePoints.add(BubbleFactory.createOtherLabelBubblePoint(i, bean.getLabel(), bean.getAvatar(), bubbleRadius,
                            smallBubbleRadius, bean.getCount(), 0, width, height, inSenderList, false));
                } else {
                    bubblePoints.add(BubbleFactory.createSelfLabelBubblePoint(i, bean.getLabel(), bean.getAvatar(), bubbleRadius,
                            smallBubbleRadius, bean.getCount(), colorIndex, width, height, inSenderList, false,
                            bean.isOfficialLabel()));
                }
            }
        }

        bubbleView.setHasAvatar(false);
        // The bubble view receives the label list and the bubble list together; their order must
        // stay aligned, shifted by one.
        bubbleView.initBubbleView(faceId, labelList, bubblePoints);
        playAddLabelAnimation();
    }

    private int getColorIndex(int index) {
        // Callers pass index - 1, so the first label after the avatar gives -1 and falls back to
        // color 0.
        if (index < 0) {
            return 0;
        }
        // Wraps around the palette: with a palette of n colors, label index n gets color 0 again.
        return index % BubbleColors.pastelColorsAlt.length;
    }

    private void playAddLabelAnimation() {
        addLabelAnimation.setImageAssetsFolder("images");
        addLabelAnimation.setAnimation("add_label_anim.json");
        // A playing animation is not restarted.
        if (!addLabelAnimation.isAnimating()) {
            addLabelAnimation.setProgress(1);
            addLabelAnimation.playAnimation();
        }
    }

    private void updateScoreView() {
        // Shows the formatted count only when it is above zero, otherwise a fixed no-likes text.
        if (labelBean != null && labelBean.getScoreCount() > 0) {
            scoreCountView.setText(String.format(getString(R.string.label_like_count_text),
                    labelBean.getScoreCount()));
        } else {
            scoreCountView.setText(getString(R.string.mystery_no_man_like_text));
        }
        if (labelBean != null && labelBean.getCommentCount() > 0) {
            // commentCount keeps its old value when the bean reports zero comments.
            commentCount = labelBean.getCommentCount();
        }
        // The activated icon marks that the user has already liked today; LikeClickListener checks
        // the same flag.
        if (labelBean != null && labelBean.isSendScoreToday()) {
            scoreIcon.setActivated(true);
        } else {
            scoreIcon.setActivated(false);
        }
    }

    final void openAvatarImage() {
        RBActivityLauncherUtils.enterShowImageActivity(this, faceUrl, false);
        // Passing 0 for both animations makes the image screen open with no transition.
        overridePendingTransition(0, 0);
    }

    private void finishWithResult(int resultCode) {
        // For album callers the result is always RESULT_OK with the face-id extras, whatever
        // resultCode was passed; others get resultCode alone.
        if (!TextUtils.isEmpty(albumUuid) && !TextUtils.isEmpty(albumOriginFaceId)) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_UUID, albumUuid);
            intent.putExtra(EXTRA_ORIGIN_FACE_ID, albumOriginFaceId);
            intent.putExtra(EXTRA_DEST_FACE_ID, faceId);
            intent.putExtra(EXTRA_UPDATE_FACE_RESULT, faceUpdated.get());
            setResult(RESULT_OK, intent);
        } else {
            setResult(resultCode);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_LABEL && resultCode == RESULT_OK) {
            if (data != null) {
                String label = data.getStringExtra("extra_add_label_result");
                if (TextUtils.isEmpty(label)) {
                    return;
                }
                // Defaults to true when the add-label screen does not return the flag.
                labelIdentity = data.getBooleanExtra("extra_add_label_result_identity", true);
                // The pending label starts with a count of 1 and the current user as its only
                // sender, matching what the server is asked to add.
                pendingLabel = new LabelResultListBean();
                pendingLabel.setCount(1);
                pendingLabel.setLabel(label);
                pendingLabel.setSended(true);
                List<Long> list = new ArrayList<>();
                String uid = UserManager.getInstance().getUid();
                if (!TextUtils.isEmpty(uid)) {
                    list.add(Long.valueOf(uid));
                }
                pendingLabel.setSenderIdList(list);

                String logMsg = "label = " + label + " mFaceId = " + faceId;
                LogUtils.e(TAG, logMsg);

                if (presenter != null) {
                    // Without a face id the face is added to the library first;
                    // showAddFaceOperateView then sends pendingLabel because pendingAction is 1.
                    if (TextUtils.isEmpty(faceId)) {
                        pendingAction = 1;
                        presenter.addNewFaceToLibrary(faceUrl);
                    } else {
                        presenter.addLabel(0, "f",
                                faceId, pendingLabel, true, labelIdentity);
                    }
                }
                AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "add_tag");
            }
        } else if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
            if (data != null) {
                // The comment screen reports its count under the same key used to send it, and may
                // return a face id created there.
                commentCount = data.getIntExtra("extra_add_label_result", 0);
                faceId = data.getStringExtra("extra_add_label_refer_id");
                // The current value is kept when the comment screen returns no flag.
                faceUpdated.set(data.getBooleanExtra(EXTRA_UPDATE_FACE_RESULT, faceUpdated.get()));
                AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "add_comment");
            }
        } else if (requestCode == 0x12 && resultCode == RESULT_OK) {
            if (starDialog != null) {
                starDialog.dismiss();
            }
            EventBus.getDefault().post(new SelectItemState(0));
            finish();
        } else if (requestCode == 0x13 && resultCode == RESULT_OK) {
            if (starDialog != null) {
                starDialog.dismiss();
            }
            EventBus.getDefault().post(new SelectItemState(2));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // finishWithResult sets the result and finishes before the default back handling runs.
        finishWithResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bubbleView.setExitFlag(false);
        EventBus.getDefault().unregister(this);
        // Frees the share SDK's hold on this activity.
        UMShareAPI.get(this).release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceLinkAgainEvent(FaceLinkAgainEvent event) {
        finishWithResult(RESULT_OK);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceOtherUpdateFaceEvent(FaceOtherUpdateFaceEvent event) {
        finishWithResult(RESULT_OK);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        if (presenter != null) {
            // Cancels presenter work; together with isPaused, this keeps late callbacks from
            // touching the views.
            presenter.cancel();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        AnalyticsTracker.updatePageName(this, "Page_LANFaceProfileUnknow");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCompareDialogEvent(ShowCompareDialogEvent event) {
        showStarDialog(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A false return for ACTION_DOWN lets the clickable root view consume the event itself.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void showAddFaceOperateView(String faceId, boolean success) {
        LogUtils.e(TAG, "success = " + success + " faceId = " + faceId + " isStop = " + isPaused);
        if (success) {
            // The new face id is passed on to the face-detect cache for this URL, to the label
            // operator and, for album callers, to the album record, whose result comes back in
            // showUpdateFaceIdResult.
            this.faceId = faceId;
            FeedFaceDetectUtils.getInstance().updateFaceIdFor(faceUrl,this.faceId);
            labelController.setReferInfo("f", faceId);
            if (!TextUtils.isEmpty(albumUuid) && !TextUtils.isEmpty(albumOriginFaceId)) {
                presenter.updateFaceId(albumUuid, albumOriginFaceId, this.faceId);
            }
            // Pending actions are replayed only while the screen is in the foreground; a paused
            // screen only stores the id.
            if (!isPaused) {
                if (pendingAction == 0) {
                    // Clicking again sends the like through LikeClickListener, which now sees a
                    // face id.
                    scoreLayout.performClick();
                } else if ((pendingAction == 1
                        || pendingAction == 2) && null != pendingLabel) {
                    presenter.addLabel(0, "f",
                            this.faceId, pendingLabel, true, labelIdentity);
                }
            }
        }
    }

    @Override
    public void showAddFriendOperateView(boolean success) {

    }

    @Override
    public void showAddLabelView(boolean success, AddLabelBean bean, LabelResultListBean resultBean, int additionPoints, boolean isFacelight, boolean identity) {
        // Failed, paused, or incomplete results change nothing, and pendingLabel stays set.
        if (success && !isPaused && resultBean != null && bean != null) {
            // Bubbles and the light state change only for face-light adds.
            if (isFacelight) {
                lightTipView.setVisibility(View.GONE);
                addLabelBubble(resultBean, identity);
                showLightDialog(bean.isLighted(), labelIdentity, bean.getFaceCount(), bean.getInviteCode());
                // Invite data is taken from the first response that carries a code; lighted can
                // only move from false to true here.
                if (TextUtils.isEmpty(inviteCode)) {
                    inviteCode = bean.getInviteCode();
                    if (!lighted) {
                        lighted = bean.isLighted();
                    }
                    disclose = bean.isDisclose();
                    lighterUid = UserManager.getInstance().getUid();
                    lighterName = UserManager.getInstance().getUserName();
                }
                if (!TextUtils.isEmpty(inviteCode)) {
                    updateInviteCodeView();
                }
                // The bubble view shows the lighted state of both the face and the user.
                bubbleView.setLightStatus(lighted, otherFaceLighted);
            }
            if (identity) {
                addedLabels.add(resultBean);
            }
            pendingLabel = null;
        }
    }

    @Override
    public void showCheckLabelBlackedView(boolean success) {

    }

    @Override
    public void showDeleteLabelView(boolean success, LabelResultListBean resultBean, int additionPoints) {
        if (success && !isPaused && resultBean != null) {
            if (addedLabels != null) {
                // Removes the first entry with the same label text; the loop stops right after
                // removing, so the iterator is not advanced again.
                for (LabelResultListBean bean : addedLabels) {
                    if (bean.getLabel().equals(resultBean.getLabel())) {
                        addedLabels.remove(bean);
                        break;
                    }
                }

                int originFacePointCount = 0;
                boolean faceLabelFound = false;

                // Counts labels that have text and a count above zero, and notes whether the
                // deleted label is present while its own count has reached zero.
                for (LabelResultListBean bean : labelBean.getLabelResultList()) {
                    if (!TextUtils.isEmpty(bean.getLabel()) && bean.getCount() > 0) {
                        originFacePointCount++;
                    }
                    if (bean.getLabel().equals(resultBean.getLabel()) && resultBean.getCount() == 0) {
                        faceLabelFound = true;
                    }
                }

                if (faceLabelFound) {
                    // additionPoints is passed as the label position; removeLabelBubble turns it
                    // into bubble index additionPoints + 1.
                    removeLabelBubble(originFacePointCount, resultBean, additionPoints);
                }
            }
        }
    }

    @Override
    public void showFaceIsLighted(boolean lighted, boolean userIsLighted) {
        this.lighted = lighted;
        otherFaceLighted = userIsLighted;
        updateInviteCodeView();
        // Updates the same lighted and other-face flags that are later passed to the add-label
        // screen.
        bubbleView.setLightStatus(lighted, otherFaceLighted);
    }

    private void updateInviteCodeView() {
        // Taken together, the branches show the tip only when an invite code is known, whatever
        // lighted holds.
        if (lighted && TextUtils.isEmpty(inviteCode)) {
            lightTipView.setVisibility(View.GONE);
        } else {
            lightTipView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(inviteCode)) {
                // With disclose set, the lighter's name is shown alongside the code; otherwise
                // only the code.
                if (disclose) {
                    lightTipView.setText(getString(R.string.special_invite_code_got_other, lighterName, inviteCode));
                } else {
                    lightTipView.setText(getString(R.string.special_invite_code_got) + inviteCode);
                }
            } else {
                lightTipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showOtherGetLabelsView(FaceLinkOtherLabelBean labelsBean) {
        if (isPaused) {
            return;
        }
        labelsLoaded = true;
        // May be null; then inviteCode is cleared, and fillDefaultLabels only updates the score
        // views because there is no list to fill.
        labelBean = labelsBean;
        labelController.setReferInfo("f", faceId);
        int size;
        if (labelBean == null) {
            inviteCode = "";
            size = 0;
        } else {
            inviteCode = labelBean.getInviteCode();
            lighterName = labelBean.getLighterName();
            lighterUid = labelBean.getLighterUid();
            disclose = labelBean.isDisclose();
            // Existing labels count toward the six slots: five from the server leave room for one
            // placeholder.
            size = labelBean.getLabelResultList() == null ? 0 : labelBean.getLabelResultList().size();
        }

        fillDefaultLabels(size);

        // Without a launch URL, the person's avatar from the server is used, both for display and
        // for later star and share calls.
        if (TextUtils.isEmpty(faceUrl) && labelBean != null) {
            faceUrl = labelBean.getUserAvatar();
            avatarView.setImageURI(faceUrl);
        }
        updateInviteCodeView();
    }

    @Override
    public void showRelationshipView(boolean success, boolean isFriend) {

    }

    @Override
    public void showSearchStarResultView(FaceSearchStarBean starBean) {
        if (!isPaused) {
            starLoaded = true;
            this.starBean = starBean;
            // A star match with no personal results is completed locally before the automatic
            // dialog is tried.
            updateStarResults();
            if (this.starBean != null) {
                AnalyticsTracker.onEvent(getBaseContext(), "facescan_star_show", null);
                // Passes false, so the dialog opens only when the showStar extra allowed it.
                showStarDialog(false);
            }
        }
    }

    @Override
    public void showSendScoreOperateView(boolean success) {
        if (!isPaused && labelBean != null) {
            if (success) {
                scoreLayout.setEnabled(true);
                scoreIcon.setActivated(true);
                // The displayed count is the loaded score plus one; the bean's own score count is
                // not changed, but the once-a-day flag is set.
                int count = labelBean.getScoreCount() + 1;
                scoreCountView.setText(String.format(getString(R.string.label_like_count_text), count));
                labelBean.setSendScoreToday(true);
            } else {
                ToastUtils.show(getApplicationContext(),"点赞失败",Toast.LENGTH_SHORT);
                // On failure the button is enabled again and the icon reset, so the user can
                // retry.
                scoreLayout.setEnabled(true);
                scoreIcon.setActivated(false);
            }
        }
    }

    @Override
    public void showDeleteOneLabelsView(boolean success, LabelResultListBean labelBean, int position) {

    }

    @Override
    public void showUpdateFaceIdResult(boolean success) {
        faceUpdated.set(success);
    }

    private void updateStarResults() {
        // Applies only to a real match (star id above zero) that has no personal comparison
        // results yet.
        if (null != starBean && starBean.getStarId() > 0 &&
                (starBean.getStarFacePersonalResults() == null
                        || starBean.getStarFacePersonalResults().size() == 0)) {
            // A single result is built from the current face and the match, stamped with the
            // current time, so the dialog has an entry to show.
            List<FaceSearchStarResult> list = new ArrayList<>();
            FaceSearchStarResult result = new FaceSearchStarResult();
            result.setUserPic(faceUrl);
            result.setCreateTime(new Date());
            result.setScore(starBean.getScore());
            result.setStarAvatar(starBean.getStarAvatar());
            result.setStarId(starBean.getStarId());
            result.setStarName(starBean.getStarName());
            list.add(result);
            starBean.setStarFacePersonalResults(list);

            // 还没有人脸id时，先把人脸加入人脸库
            if (presenter != null && TextUtils.isEmpty(faceId)) {
                pendingAction = 2;
                presenter.addNewFaceToLibrary(faceUrl);
            }
        }
    }

    final void showStarDialog(boolean userAction) {
        // Needs a face URL, a foreground screen and the showStarDialog extra, plus either a user
        // gesture or the showStar extra for automatic display.
        if (!TextUtils.isEmpty(faceUrl) && !isPaused && this.showStarDialog && (userAction || showStar)) {
            starDialog = new StarCompareDialog();
            Bundle args = new Bundle();
            args.putString("extra_remote_face_url", faceUrl);
            args.putBoolean("extra_face_link_star_is_at_user", false);
            // The expression view's text is sent as the user name shown in the dialog.
            args.putString("extra_face_link_username", expressionView.getText().toString());
            args.putSerializable("extra_face_link_star_result", starBean);
            starDialog.setArguments(args);
            starDialog.show(getSupportFragmentManager(), "dialog");
            AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "star_show");
        }
    }

    private void showLightDialog(boolean faceIsLighted, boolean anonymousSubmit, int count, String inviteCode) {
        // When the face is not lighted, the dialog appears only once per visit and only for an
        // identity add; a lighted face always shows one.
        if(!faceIsLighted &&  (dialogShown || !anonymousSubmit)){
            return;
        }
        // A known invite code takes priority and also records that the invite-code reminder was
        // shown.
        if (!TextUtils.isEmpty(inviteCode)) {
            InviteCodeDialog dialog = new InviteCodeDialog.InviteCodeDialogBuilder()
                    .setFaceLightCount(count)
                    .setInviteCode(inviteCode)
                    .build(this);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            MessageDataManager.getInstance().setInviteCodeRemindStatus(true);
        } else {
            // Without a code, the dialog depends on whether the face is lighted; the unlighted one
            // also carries the disclose flag.
            if(faceIsLighted) {
                new LabelShareDialog.Builder()
                        .setFaceLightCount(count)
                        .build(FaceLinkOtherActivity.this).show();
            } else {
                new LabelShareDialog2.LabelShareDialogBuilder()
                        .setDisclose(anonymousSubmit)
                        .isUserLighted(false)
                        .setFaceLightCount(count)
                        .build(FaceLinkOtherActivity.this)
                        .show();
            }
        }
        dialogShown = true;
    }

    private class BubbleEventListener implements BubbleActionListener {

        @Tracked(event = "AddTag")
        @Override
        public void onClick(final LabelResultListBean bean, final int position) {
            // A bubble tap is passed to LabelOperator along with its position; its listener set in
            // initPresenters enlarges the matching bubble.
            labelController.operateLabel(bean, position, false);
        }

        @Tracked(event = "AddTag")
        @Override
        public void onClickAddLabel() {
            AnalyticsTracker.onEvent(getBaseContext(), "Facescan_add_impression", null);
            // The scene defaults to "recognition", and gender is sent as "m" or "f" from
            // faceAttribute, or "mid" when no attributes were passed in.
            RBActivityLauncherUtils.enterAddLabelActivityForResult(
                    FaceLinkOtherActivity.this,
                    REQUEST_ADD_LABEL,
                    faceId,
                    "f",
                    false,
                    TextUtils.isEmpty(referScene) ? "recognition" : referScene,
                    faceAttribute == null ? "mid" : (faceAttribute.getGender().equalsIgnoreCase("male") ? "m" : "f"),
                    null,
                    lighted,
                    otherFaceLighted);
        }

        @Override
        public void onLongClick(LabelResultListBean bean, int position) {
        }

        @Override
        public void onClickAvatar() {
            openAvatarImage();
        }

        @Override
        public void onFlingUp() {
            showStarDialog(true);
        }

        @Override
        public void onMove(int x, int y) {
            if (addLabelAnimation != null) {
                // Skips the update when the animation already sits at the reported point.
                if (addLabelAnimation.getX() == x && addLabelAnimation.getY() == y) {
                    return;
                }
                // Keeps the add-label animation 5dp up and to the left of the reported point.
                addLabelAnimation.setX(x - SystemUtils.dp2px(FaceLinkOtherActivity.this, 5.0f));
                addLabelAnimation.setY(y - SystemUtils.dp2px(FaceLinkOtherActivity.this, 5.0f));
            }
        }

        @Override
        public void onClickAddFriend(String senderId) {

        }
    }

    private class LikeClickListener implements View.OnClickListener {
        @Tracked(event = "Like")
        @Override
        public void onClick(View v) {
            LogUtils.e(TAG, "mFaceId = " + faceId + " mFaceUrl = " + faceUrl);
            // Without a face id the like waits: the face is added to the library and
            // showAddFaceOperateView clicks this button again.
            if (TextUtils.isEmpty(faceId)) {
                pendingAction = 0;
                presenter.addNewFaceToLibrary(faceUrl);
            } else {
                if (labelBean == null) {
                    return;
                }
                AnalyticsTracker.onEvent(getBaseContext(),
                        "Facescan_love", null);
                AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "add_like");

                // Only one like per day; the flag comes from the loaded bean or from a successful
                // send.
                if (labelBean.isSendScoreToday()) {
                    ToastUtils.show(FaceLinkOtherActivity.this,
                            getResources().getString(R.string.face_link_score_once_one_day),
                            Toast.LENGTH_SHORT);
                } else {
                    // Disabled until showSendScoreOperateView re-enables it, which blocks a second
                    // send while the first is pending.
                    scoreLayout.setEnabled(false);
                    if (presenter != null) {
                        presenter.doPersonalScoreSend("f", faceId);
                    }
                    AnimationHelper.likeButtonAnimation(scoreIcon, scoreAnimationView, 500L);
                }
            }
        }
    }

    private class CommentClickListener implements View.OnClickListener {

        @Tracked(event = "Comment")
        @Override
        public void onClick(View v) {
            if (labelBean == null) {
                return;
            }
            AnalyticsTracker.onEvent(getBaseContext(),
                    "Facescan_message", null);
            // Sends the album and face context so the comment screen can return a face id and the
            // update flag in its result.
            Postcard postcard = ARouter.getInstance()
                    .build("/rainbow/face/message/comment")
                    .withString("extra_album_uuid", albumUuid)
                    .withString("extra_album_origin_face_id", albumOriginFaceId)
                    .withString("extra_add_label_refer_type", "f")
                    .withString("extra_add_label_refer_id", faceId)
                    .withString("extra_remote_face_url", faceUrl);
            if (labelBean != null) {
                postcard.withInt("extra_add_label_result", commentCount);
            }
            // Opened for REQUEST_COMMENT, so its result is handled in onActivityResult.
            postcard.navigation(FaceLinkOtherActivity.this, REQUEST_COMMENT);
        }
    }
}
