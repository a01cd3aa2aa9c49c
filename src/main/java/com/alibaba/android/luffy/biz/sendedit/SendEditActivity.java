/*
 * Screen for editing a post before it is published. The launching code stores a PublishRequest
 * through the static putRequest, and optionally calls setIsFromMark, before the launch. onCreate
 * takes that request, closes at once if there is none, and puts a SendEditFragment in the main
 * area. Around the fragment it sets up three overlays: a cover picker for a single video, shown
 * and hidden by its x position; a full-screen media pager; and an emoji panel with a toggle for
 * sending to a circle. Keyboard changes, visibility changes and a return from the account screen
 * all end in updateSendToCircleState.
 */
package com.alibaba.android.luffy.biz.sendedit;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.FlutterMainActivity;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.effectcamera.bean.PublishContent;
import com.alibaba.android.luffy.biz.emotion.CustomEmotion;
import com.alibaba.android.luffy.biz.emotion.CustomEmotionListener;
import com.alibaba.android.luffy.biz.emotion.CustomEmotionTextView;
import com.alibaba.android.luffy.biz.emotion.EmotionContainerFragment;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.FeedMediaData;
import com.alibaba.android.luffy.widget.FeedMediaPagerContainer;
import com.alibaba.android.rainbow_infrastructure.kpswitch.util.KeyboardUtil;
import com.alibaba.android.rainbow_infrastructure.kpswitch.util.KPSwitchConflictUtil;
import com.alibaba.android.rainbow_infrastructure.kpswitch.widget.KPSwitchPanelFrameLayout;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.view.AtSpanEditText;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/camera/send")
public class SendEditActivity extends BaseActivity implements ViewPager.OnPageChangeListener, KeyboardUtil.OnKeyboardShowingListener {

    public static final String KEY_FILTER_NAME = "key_filter_name";
    public static final String KEY_GRAPH_BEAN_INFO = "key_graph_bean_info";

    public static final String KEY_POST_REQUEST_DETAIL = "key_post_request_detail";

    /**
     * Static handoff from the launching code. Only one request can wait at a time, and a second
     * putRequest before onCreate replaces the first.
     */
    private static PublishRequest pendingRequest;

    private static boolean pendingFromMark = false;
    private PublishRequest publishRequest;
    /**
     * Gets one entry per media, in order, whatever its filter name; stickerNames gets only
     * non-empty stickers.
     */
    private ArrayList<String> filterNames = new ArrayList<>();
    private ArrayList<String> stickerNames = new ArrayList<>();
    private boolean isFromMark = false;


    private List<MediaBean> mediaList;
    private TextView postIndicator;
    private FeedMediaPagerContainer mediaPager;

    private SendEditFragment editFragment;

    private FrameLayout coverContainer;
    private CoverSelectFragment coverFragment;

    /**
     * Any other non-empty media list opens the media pager at the first item.
     */
    private SendEditFragment.OnChoiceCoverListener choiceCoverListener = v -> {
        if (mediaList == null || mediaList.isEmpty()) return;
        // a single video (type 17) opens the cover picker
        if (mediaList.size() == 1 && mediaList.get(0).getType() == MediaBean.TYPE_VIDEO) {
            showCoverPanel();
        } else {
            showMediaDetailView(v, 0, false);
        }
    };

    /**
     * The panel is hidden by moving it one screen width to the right. The fragment stays attached,
     * so its retriever and bitmap are kept.
     */
    private CoverSelectFragment.CoverSelectListener coverSelectListener = new CoverSelectFragment.CoverSelectListener() {
        @Override
        public void onBack() {
            coverContainer.setX(SystemUtils.getScreenWidth());
        }

        @Override
        public void onCoverSelected(Bitmap bitmap) {
            coverContainer.setX(SystemUtils.getScreenWidth());
            editFragment.updateCoverThumbBitmap(bitmap);
        }
    };

    private void showCoverPanel() {
        coverContainer.setX(0);
    }

    private FeedMediaData toFeedMediaData(MediaBean bean) {
        FeedMediaData data = new FeedMediaData();
        // type 16 is a photo, everything else is treated as a video
        data.setType(bean.getType() == MediaBean.TYPE_PIC ? "p" : "v");
        data.setDuration(bean.getDuration());
        data.setFileSize(bean.getSize());
        data.setMediaUrl("file://" + bean.getPath());
        data.setWidth(bean.getWidth());
        data.setHeight(bean.getHeight());
        data.setCoverUrl("file://" + bean.getPreviewPath());
        data.setVideoCutStart(bean.getVideoCutStart());
        data.setVideoCutEnd(bean.getVideoCutEnd());
        data.setHasEditVideo(bean.hasEditVideo());
        return data;
    }

    private List<FeedMediaData> toFeedMediaList(List<MediaBean> beanList) {
        List<FeedMediaData> result = new ArrayList<>();
        // A null list gives an empty result rather than null.
        if (beanList == null) return result;
        for (MediaBean bean : beanList) {
            result.add(toFeedMediaData(bean));
        }
        return result;
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    private KPSwitchPanelFrameLayout emojiPanel;
    private ImageView emojiButton;
    private EmotionContainerFragment emotionPanel;

    private View sendToCircleView;

    /**
     * The argument decides whether the emoji button keeps its 50 dp height when the emoji panel is
     * hidden, and the button's selected state is set to its inverse. The height is 0 whenever
     * guidance is showing or the send type is 1, whatever the argument. For example, a shown
     * keyboard passes true and gives 50 dp; opening the media pager passes false while the panel
     * is gone and gives 0.
     */
    private void setEmojiPanelVisible(boolean keepLayoutPlaceWhenHide) {
        ViewGroup.LayoutParams emojiParams = emojiButton.getLayoutParams();
        if (editFragment.isGuidanceShowing() || publishRequest.getSendType() == 1 ||
                (!keepLayoutPlaceWhenHide && emojiPanel.getVisibility() != View.VISIBLE))
            emojiParams.height = 0;
        else
            emojiParams.height = DisplayUtils.dp2px(50);
        emojiButton.setLayoutParams(emojiParams);
        emojiButton.setSelected(!keepLayoutPlaceWhenHide);
        updateSendToCircleState();
    }

    private void updateSendToCircleState() {
        ViewGroup.LayoutParams emojiParams = emojiButton.getLayoutParams();
        // The circle toggle is shown only while the emoji button has height, so each height change
        // must be followed by this call.
        if (emojiParams.height == 0) {
            sendToCircleView.setVisibility(View.GONE);
        } else
            sendToCircleView.setVisibility(View.VISIBLE);
        // The fragment's send flag is true only when an account is bound and the toggle is both
        // selected by the user and activated by the visibility rule.
        editFragment.setSendToDingTalk(isDingAccountBound()
                && sendToCircleView.isSelected() && sendToCircleView.isActivated());
    }

    /**
     * Appends the media parsed from a JSON array. A null or empty string, a parse error or a null
     * result leaves the list as it was; errors are logged, not thrown.
     */
    public static void fillMediaListBy(@NonNull List<MediaBean> list, String mediaSerial) {
        if (!TextUtils.isEmpty(mediaSerial)) {
            List<MediaBean> jsonParseMedias = null;
            try {
                jsonParseMedias = JSON.parseArray(mediaSerial, MediaBean.class);
            } catch (Exception e) {
                LogUtils.e("fillMediaListBy", "parse medias error: " + e.toString());
            }
            if (jsonParseMedias != null) {
                list.addAll(jsonParseMedias);
            }
        }
    }

    public static void putRequest(PublishRequest request) {
        pendingRequest = request;
    }

    public static void setIsFromMark(boolean isFromMark) {
        pendingFromMark = isFromMark;
    }

    /**
     * Appends without clearing the lists; onCreate calls it once, before the names go into the
     * fragment's arguments.
     */
    private void collectFilterAndStickers() {
        if (mediaList == null || mediaList.size() == 0) {
            return;
        }
        for (int i = 0; i < mediaList.size(); i++) {
            MediaBean mediaBean = mediaList.get(i);
            filterNames.add(mediaBean.getFilterName());
            if (!TextUtils.isEmpty(mediaBean.getSticker())) {
                stickerNames.add(mediaBean.getSticker());
            }
        }
    }

    private void consumePendingRequest() {
        // Both statics are cleared after they are read, so a later launch without a new putRequest
        // closes instead of reusing this request.
        publishRequest = pendingRequest;
        pendingRequest = null;
        isFromMark = pendingFromMark;
        pendingFromMark = false;
    }

    /**
     * Set when the toggle was tapped with no bound account and the account screen was opened;
     * onResume clears it and checks the binding again.
     */
    private boolean waitingDingBind;

    private boolean isDingAccountBound() {
        return !TextUtils.isEmpty(UserManager.getInstance().getDingAccount());
    }

    /**
     * Runs only through the fragment's UI-ready runnable, because the emoji panel and the keyboard
     * switching need the fragment's input view.
     */
    private void initInputAndEmoji() {
        // 初始化输入框和表情控制区
        emojiPanel = findViewById(R.id.ase_emoji_zone);
        emojiButton = findViewById(R.id.ase_emoji_bt);
        sendToCircleView = findViewById(R.id.ase_send_to_circle);
        sendToCircleView.setSelected(isDingAccountBound());
        updateSendToCircleState();

        sendToCircleView.setOnClickListener(v -> {
            // The toggle changes only when at least one item is selected and the visibility is
            // "a"; otherwise a tip is shown and nothing changes.
            if (editFragment.getSelectedCount() <= 0 || !"a".equals(editFragment.getContentVisible())) {
                ToastUtils.show(SendEditActivity.this, R.string.send_to_dingcricle_visible_tips, Toast.LENGTH_SHORT);
                return;
            }
            if (isDingAccountBound()) {
                sendToCircleView.setSelected(!sendToCircleView.isSelected());
            } else {
                sendToCircleView.setSelected(false);
                waitingDingBind = true;
                FlutterMainActivity.start("https://app.example?un_flutter=true&flutter_path=/setting/account", false);
            }
            updateSendToCircleState();
        });

        emotionPanel = new EmotionContainerFragment();
        emotionPanel.setVerticalSpacing(DisplayUtils.dp2px(25));
        emotionPanel.setShowIndicator(false);
        emotionPanel.setEmotionClickListener(new CustomEmotionListener() {
            @Override
            public void onCustomEmotionBackSpace() {
                EmotionContainerFragment.backspace(editFragment.getInput());
            }

            @Override
            public void onCustomEmotionClicked(CustomEmotion emotion) {
                editFragment.getInput().appendEmotion(
                        emotion.getShowName(),
                        CustomEmotion.getSizedEmotion(emotion, CustomEmotionTextView.DEFAULT_EMOTION_SIZE));
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ase_emoji_zone, emotionPanel).commitAllowingStateLoss();

        keyboardListener = KeyboardUtil.attach(this, emojiPanel, this);
        KPSwitchConflictUtil.attach(emojiPanel, emojiButton, editFragment.getInput(), null);
        setEmojiPanelVisible(true);
    }

    private boolean mediaDetailShowing;

    /**
     * The pager goes in at index 0 of its container, under any children already there. Of its
     * callbacks, only onClose does anything: it hides the pager from the given offset.
     */
    private void initMediaDetail() {
        ViewGroup container = findViewById(R.id.ase_media_detail_container);
        mediaPager = (FeedMediaPagerContainer) View.inflate(this, R.layout.feed_media_pager, null);
        mediaPager.setMediaActionCallback(new FeedMediaPagerContainer.MediaActionCallback() {
            @Override
            public View getViewFor(int position, long id) {
                return null;
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onClose(float currentPositionOffset) {
                hideMediaDetailView(currentPositionOffset);
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public boolean isLoadMoreFinished() {
                return false;
            }

            @Override
            public void onPageSelected(int position, int allPercent, long dataId) {

            }
        });
        mediaPager.setShowActionViews(false);
        mediaPager.addOnPageChangeListener(this);
        container.addView(mediaPager, 0);
        postIndicator = findViewById(R.id.ase_post_indicator);
    }

    private void initCoverSelect() {
        if (mediaList == null || mediaList.size() == 0) return;
        // Uses the same single-video test as choiceCoverListener, so showCoverPanel slides in only
        // a container that holds this fragment. setMediaList runs before the commit, so the ratio
        // and path are set by the time the fragment builds its view.
        if (mediaList.size() == 1 && mediaList.get(0).getType() == MediaBean.TYPE_VIDEO) {
            coverFragment = new CoverSelectFragment();
            coverFragment.setMediaList(mediaList);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ase_select_cover, coverFragment).commitAllowingStateLoss();
            coverFragment.setCoverSelectedListener(coverSelectListener);
        }
    }

    /**
     * The flag, the orientation and the indicator change at once. Full screen and the black status
     * bar are restored only after the pager's hide animation ends.
     */
    public void hideMediaDetailView(float currentPositionOffset) {
        mediaDetailShowing = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        postIndicator.setVisibility(View.GONE);
        Runnable onAnimationFinished = () -> {
            setFullScreen(false);
            setLayoutFullScreen(getWindow().getDecorView(), false);
            setStatusBarColor(Color.BLACK, false);
        };
        mediaPager.animateHideThenExecute(currentPositionOffset, onAnimationFinished);
    }

    @Override
    public void onBackPressed() {
        if (mediaDetailShowing) {
            // While the pager is shown, it gets the back press first; if it does not handle it,
            // the pager is hidden from offset 1.
            if (!mediaPager.onBackPressed()) hideMediaDetailView(1);
        } else {
            // Otherwise the activity closes with result code 0. The results of getAdjustedAoiBean
            // and getChoicePoiBean are added only when they are not null.
            Intent intent = new Intent();
            if (editFragment.getAdjustedAoiBean() != null) {
                intent.putExtra("key_send_adjust_aoi", editFragment.getAdjustedAoiBean());
            }
            if (editFragment.getChoicePoiBean() != null) {
                intent.putExtra("key_send_choice_poi", editFragment.getChoicePoiBean());
            }
            setResult(0, intent);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request must be taken before any view work. Without one, the activity closes before
        // setContentView and nothing else in onCreate runs.
        consumePendingRequest();
        if (publishRequest == null) {
            finish();
            return;
        } else {
            if (publishRequest.getSendType() == 1)
                setWhiteStatusBar();
            else setBlackStatusBar();
        }
        setContentView(R.layout.activity_send_edit);
        mediaList = publishRequest.getMediaList();
        // Names are collected first because they go into the fragment's arguments just below.
        collectFilterAndStickers();
        editFragment = new SendEditFragment();
        Bundle args = new Bundle();
        if (filterNames != null)
            args.putStringArrayList(KEY_FILTER_NAME, filterNames);
        if (stickerNames != null)
            args.putStringArrayList(KEY_GRAPH_BEAN_INFO, stickerNames);
        editFragment.setArguments(args);
        editFragment.setPublishRequest(publishRequest);
        editFragment.setIsFromMark(isFromMark);
        editFragment.setOnChoiceCoverListener(choiceCoverListener);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ase_main, editFragment).commitAllowingStateLoss();
        coverContainer = findViewById(R.id.ase_select_cover);
        // The cover panel starts one screen width to the right, out of view, until showCoverPanel
        // sets x to 0.
        coverContainer.setX(SystemUtils.getScreenWidth());

        editFragment.setOnVisibleChangedListener((visibleType, changed) -> {
            // Activated follows the same rule the toggle's click checks: at least one selected
            // item and visibility "a".
            sendToCircleView.setActivated(editFragment.getSelectedCount() > 0 && "a".equals(visibleType));
            updateSendToCircleState();
        });

        editFragment.setOnUiReadyRunnable(() -> SendEditActivity.this.initInputAndEmoji());
        initCoverSelect();
        initMediaDetail();
    }

    @Override
    protected void onDestroy() {
        // mediaPager can be null here, because onCreate returns before initMediaDetail when no
        // request was waiting.
        if (mediaPager != null) mediaPager.onDestroy();
        KeyboardUtil.detach(this, keyboardListener);
        super.onDestroy();
    }

    @Override
    public void onKeyboardShowing(boolean isShowing) {
        setEmojiPanelVisible(isShowing);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mediaList == null || mediaList.size() == 0) return;
        // Shows a position counted from one: page index 1 of 5 items reads 2/5.
        postIndicator.setText((position + 1) + "/" + mediaList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onPause() {
        mediaPager.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mediaPager.onResume();
        if (waitingDingBind) {
            waitingDingBind = false;
            // After the account screen, the toggle is selected if an account is now bound and
            // activated if the visibility rule holds; neither state is cleared here.
            if (isDingAccountBound())
                sendToCircleView.setSelected(true);
            if (editFragment.getSelectedCount() > 0 && "a".equals(editFragment.getContentVisible())) {
                sendToCircleView.setActivated(true);
            }
            updateSendToCircleState();
        }
    }

    @Override
    protected void onStop() {
        String editContent = editFragment.getPostDescription();
        List<AtSpanEditText.SpanItem> atItems = editFragment.getAtItems();
        // Only content saved earlier is updated: the description and @ items are written back only
        // when savedContent returns one, and nothing new is created.
        PublishContent publishContent = PublishContent.savedContent();
        if (publishContent != null) {
            publishContent.setEditString(editContent);
            publishContent.setAtItems(atItems);
            PublishContent.save(publishContent);
        }
        super.onStop();
    }

    public void showMediaDetailView(View v, int position, boolean isBackPageEnable) {
        // Calling this while the pager is open closes it instead, so the same tap toggles it.
        if (mediaDetailShowing) {
            hideMediaDetailView(1);
            return;
        }
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
        }
        // Called with false after the panel is hidden, which collapses the emoji button and so
        // hides the circle toggle.
        setEmojiPanelVisible(false);
        int[] location = new int[2];
        // The tapped view's screen position and size are passed to the pager as the bounds it
        // opens from.
        v.getLocationOnScreen(location);
        mediaPager.show(toFeedMediaList(mediaList), location[0], location[1], v.getWidth(), v.getHeight(),
                position, true);
        mediaDetailShowing = true;
        // The page indicator is shown only for more than one media; for one media or none it stays
        // gone.
        final int feedSize = mediaList != null && mediaList.size() > 1 ? 1 : 0;
        postIndicator.setVisibility(feedSize == 0 ? View.GONE : View.VISIBLE);
        setDarkStatusBarIcon(true);
        setFullScreen(true);
    }
}
