/*
 * Drives a send screen that either publishes captured media as a located post or shares a card,
 * post, story or chat messages with chosen friends and tribes. setPublishRequest fills the
 * fragment's state (send mode, media, forward beans, location) and has to run before initViews,
 * which reads sendType and mediaList to pick the post type and finishes the activity in post mode
 * when no media arrived. initViews starts contact, story, label and location requests; their
 * answers come back through contactCallback, aoiListener and the geocode listeners, which keep the
 * location fields and SendEditAdapter in step. A send click goes through handleSendClicked and
 * UserInfoAspect to checkAndSend, then to a forward dialog or doSend. doSend publishes through a
 * StartPublishEvent when a location row is chosen, resolveRelations asks for friend relations, and
 * requestFriendRelation sends the IM messages, picks gotoPage and finishes with
 * buildActivityResult.
 */
package com.alibaba.android.luffy.biz.sendedit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.biz.explore.fence.PoiSelectPresenter;
import com.alibaba.android.luffy.FlutterMainActivity;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.chat.AoiShareMessageBean;
import com.alibaba.android.luffy.biz.chat.PoiShareMessageBean;
import com.alibaba.android.luffy.biz.chat.TopicShareMessageBean;
import com.alibaba.android.luffy.biz.chat.tribe.TribeAlarmScheduler;
import com.alibaba.android.luffy.biz.effectcamera.bean.LocationBean;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;
import com.alibaba.android.luffy.biz.effectcamera.bean.PublishContent;
import com.alibaba.android.luffy.biz.effectcamera.event.StartPublishEvent;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.biz.facelink.model.FaceLinkPublishBean;
import com.alibaba.android.luffy.biz.friends.y.SpecialFriendsUpdateEvent;
import com.alibaba.android.luffy.biz.friends.widget.FriendManager;
import com.alibaba.android.luffy.biz.friends.widget.LetterListView;
import com.alibaba.android.luffy.biz.home.feed.events.AoiChangedEvents;
import com.alibaba.android.luffy.biz.livefeed.LiveFeedShareBean;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.biz.sendedit.bean.ContactGroups;
import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.android.luffy.biz.sendedit.contact.SendEditCallback;
import com.alibaba.android.luffy.biz.sendedit.contact.SendEditPresenter;
import com.alibaba.android.luffy.biz.sendedit.contact.SendEditRequester;
import com.alibaba.android.luffy.biz.sendedit.view.ForwardDialog;
import com.alibaba.android.luffy.biz.sendedit.view.OnSiteGuideDialog;
import com.alibaba.android.luffy.push.NotificationService;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.DauHelper;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.luffy.widget.dialog.AppUpdateDialog;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.luffy.widget.dialog.ShutupDialog;
import com.alibaba.android.luffy.widget.dialog.TopicPickDialogFragment;
import com.alibaba.android.map.LocationCallback2;
import com.alibaba.android.map.ReGeoCallback;
import com.alibaba.android.map.ReGeocodeListCallback;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.IBeaconScanner;
import com.alibaba.android.map.LocationHelper;
import com.alibaba.android.map.MapUtils;
import com.alibaba.android.rainbow_data_remote.api.poststate.PostAddStateApi;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoListVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoVo;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.bean.CustomPoiBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.PoiAreaBean;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.LiveStateModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiBean;
import com.alibaba.android.rainbow_data_remote.model.poststate.PostAddStateVO;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.message.callback.MessageSendCallback;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.MultiOptionsDialog;
import com.alibaba.rainbow.commonui.view.AtSpanEditText;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunThumbnailFetcherFactory;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.melvarex.x.location.CycleLocationListener;
import com.melvarex.x.location.LocationListener;
import com.melvarex.x.location.SWLocationClient;
import com.melvarex.x.location.entities.LocationData;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own listener for @ detection in the input, for clicks, for the adapter's
 * location, visibility and story callbacks, and for both one-shot and cyclic location results from
 * SWLocationClient.
 */
public class SendEditFragment extends BaseFragment implements AtSpanEditText.OnAtListener, View.OnClickListener,
    SendEditAdapter.AoiChangeListener, SendEditAdapter.VisibleChangeListener, LocationListener,
    CycleLocationListener, SendEditAdapter.StoryCallback {
    /**
     * Request codes matched in onActivityResult: 16 for the @ member picker, 17 for the location
     * picker, 18 for contact search and 19 for the story result; only 17 and 19 are visible
     * outside the class.
     */
    public static final int REQUEST_AOI_PICK = 17;
    public static final int REQUEST_STORY = 19;
    /**
     * Values for sendType: MODE_POST shows the cover and can publish; MODE_SHARE hides the cover,
     * restyles the page white and skips on-site location handling.
     */
    public static final int MODE_POST = 0;
    public static final int MODE_SHARE = 1;
    private static final int REQUEST_USER_AT = 16;
    private static final int REQUEST_CONTACTS = 18;

    private static final String DEFAULT_SEND_ID = "0";
    /**
     * The length counter's "/200" text carries the literal. Keep the two in step.
     */
    private static final int MAX_POST_LENGTH = 200;
    /**
     * checkAndSend refuses to send when the input holds more than this many @ items, so 30 passes
     * and 31 opens the overflow dialog.
     */
    private static final int MAX_AT_COUNT = 30;
    private static final boolean IS_DEBUG = false;
    private final String LOG_TAG = "SendEditFragment";
    private final int TARGET_FRIEND = 0;
    private final int TARGET_GROUP = 1;
    private final int TARGET_BOTH = 2;
    private final int TARGET_ALL = 3;
    private final int TARGET_NONE = 4;
    /**
     * Keyed by the upper-cased "uuid-major-minor" of each beacon seen by devicesListener and
     * valued by its index in the latest device list; a key already present is only re-indexed and
     * is not requested again.
     */
    private Map<String, Integer> contactIndex = new HashMap<>();
    /**
     * Visibility code coming from the adapter. The code tests "a" (allows the light-aoi badge),
     * "f" (keeps face @ items only for friends) and "m" (drops face @ items, and in doSend lets a
     * located post also go out as IM at once).
     */
    private String contentVisible;
    /**
     * Current location state. applyPublishRequest seeds it from media or AMapManager; the adapter,
     * the location picker, the on-site dialog and refreshLocationFromManager overwrite it;
     * publishContent reads it at send time.
     */
    private double longitude;
    private double latitude;
    private String aoiId;
    private String aoiImage;
    private String typeImage;
    private String aoiName;
    private String city;
    private PoiBean selectedPoi;
    private String coverPath;
    /**
     * Set by onAoiChanged and handleAoiResult; while hasAdjustedAoi is true the getAoi* helpers
     * prefer it over the adapter's choice and AMapManager.
     */
    private AoiBean adjustedAoi = null; //调整后的aoi结果
    private int cameraRatio; //相机拍摄比例
    /**
     * Holds the latest single reverse-geocode result; resetLocation clears it, and
     * applyPoiFromReGeo only updates the adapter while it is non-null.
     */
    private AoiBean reGeoAoiResult; //逆地理搜索结果

    /**
     * Once true, isLightAoiAvailable uses aoiFirstPost from the aoi summary instead of
     * AMapManager.canLight.
     */
    private boolean hasAdjustedAoi; //是否已调整过aoi
    /**
     * Set in bindContactList when postType is u, f, l or t; it hides the self-only visibility
     * option and suppresses the first-time indicator.
     */
    private boolean isSpecialType = false; //是否为特殊类型发送

    private SimpleDraweeView coverImageView;

    private String lastSendId = DEFAULT_SEND_ID;
    private String lastSendIdAlt = DEFAULT_SEND_ID;
    /**
     * False while the first-time indicator covers the list: the layout manager then refuses
     * vertical scrolling and showKeyboardDelayed does nothing.
     */
    private boolean scrollEnabled = true;
    /**
     * Together with guidePopped decides in submitOrShowGuide whether the first-send guide appears
     * before doSend.
     */
    private boolean userHasPost = true; //默认用户有发表过动态
    private boolean guidePopped = false; //是否已经弹过引导页
    private AoiBean reGeoAoi;
    private boolean isFromMark = false; //是否打开自MARK页面
    /**
     * Raw character count captured in beforeTextChanged and compared in afterTextChanged before
     * the over-limit toast.
     */
    private int lastTextLength;
    /**
     * mediaList is filled from the publish request. savedMediaList is what requestFriendRelation
     * sends over IM: either the same beans when no location is chosen, or copies made by
     * prepareMediaCopies that clearMediaCache later deletes.
     */
    private List<MediaBean> mediaList = new ArrayList<>(); //当前待发布资源
    private List<MediaBean> savedMediaList = new ArrayList<>(); //复制到即时通讯缓存的图片或视频资源
    /**
     * Chosen by resolvePostType as the first media; shown by showCoverMedia, replaced by
     * updateCoverThumbBitmap and read for the video extra when gotoPage is 4.
     */
    private MediaBean coverMedia;

    private FrameLayout coverZone;
    private AtSpanEditText contentInput;
    private TextView lengthView;
    private RecyclerView contactRecyclerView;
    private LetterListView letterListView;
    private TextView flagText;
    private View indicatorView;
    private SendEditAdapter.VisibleChangeListener visibleChangeListener;
    private TextView overlayText;
    private TextView topicView;
    private TextView sureButton;
    private LinearLayout onSiteLayout;
    private LinearLayout aoiLightLayout;
    private SimpleDraweeView aoiLottieView;
    private boolean isLiveShown;
    private boolean isAtUser; //是否@好友
    private OnChoiceCoverListener choiceCoverListener;
    /**
     * Only reacts in post mode (sendType 0); the keyboard is hidden before the cover click is
     * handed to choiceCoverListener.
     */
    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (sendType != 0) {
                return;
            }
            SystemUtils.hideKeyboard(getActivity(), contentInput);
            if (choiceCoverListener != null) {
                choiceCoverListener.onClick(view);
            }
        }
    };
    /**
     * Each adapter selection change passes the new count to updateSureButton.
     */
    private SendEditAdapter.SelectionChangeListener itemChangedListener = this::updateSureButton;
    /**
     * Sticky section header. Each list row carries a FlagSource tag. When the first visible row
     * starts a section, its label moves into the floating flagText at the top, and the row's own
     * label is hidden once it scrolls above the list. When the second row starts a section and its
     * top is within flagText's height, flagText is pushed up by the overlap: with a 40 px header
     * and the second row at y 25, flagText sits at y -15.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            View first = recyclerView.getChildAt(0);
            View second = recyclerView.getChildAt(1);
            if (first != null && second != null) {
                SendEditAdapter.FlagSource firstSource = (SendEditAdapter.FlagSource) first.getTag();
                SendEditAdapter.FlagSource secondSource = (SendEditAdapter.FlagSource) second.getTag();
                if (firstSource != null && secondSource != null) {
                    if (firstSource.isShowFlag()) {
                        flagText.setText(firstSource.flagText());
                        flagText.setY(0);
                        if (first.getY() < 0) {
                            firstSource.flagView().setVisibility(View.INVISIBLE);
                        }
                    }
                    if (secondSource.isShowFlag()) {
                        if (second.getY() < flagText.getHeight()) {
                            flagText.setY(second.getY() - flagText.getHeight());
                        } else {
                            flagText.setY(0);
                        }
                        secondSource.flagView().setVisibility(View.VISIBLE);
                    }
                    LogUtils.i(LOG_TAG, "first " + firstPosition
                        + ", y " + (int) first.getY()
                        + ", " + firstSource.isShowFlag()
                        + ", " + firstSource.flagText()
                        + ", " + firstSource.position());
                }
            }
        }
    };
    /**
     * Receives aoi summaries and nearby POIs from PoiSelectPresenter.
     */
    private PoiSelectPresenter.PoiSelectView aoiListener = new PoiSelectPresenter.PoiSelectView() {
        @Override
        public void onAoiSummaryLoaded(AoiFeedHeadBean aoiFeedHeadBean) {
            if (aoiFeedHeadBean == null) {
                return;
            }
            // No feed at the aoi yet marks this as its first post, which feeds isLightAoiAvailable
            // once the user has adjusted the aoi.
            aoiFirstPost = !aoiFeedHeadBean.isHasFeed();
            updateLightAoi();
        }

        @Override
        public void onNearbyPoisLoaded(boolean isAppend, List<PoiBean> list, boolean isScrollMode) {
            contactAdapter.refreshPoiList(list);
            // The guide overlay is taller when the adapter has POI rows, so its height is
            // recomputed after every POI refresh.
            adjustListHeight();
        }
    };
    private ReGeoCallback reGeoSearchListener = new ReGeoCallback() {
        @Override
        public void onReGeoSearchResult(int rCode, AoiRegeoVo aoiRegeo) {
            // rCode is not checked; the bean is stored and, when non-null, pushed into the adapter
            // as the located POI.
            reGeoAoiResult = aoiRegeo.getBean();
            applyPoiFromReGeo();
        }
    };

    private LinearLayout editZone;

    private FeedPostBean forwardPostBean;
    private UserHomePageBean forwardUserInfo;
    private AoiShareMessageBean forwardAoiBean;
    private PoiShareMessageBean forwardPoiBean;
    private TopicShareMessageBean forwardTopicBean;
    private PostTopicBean topicBean;
    private List<AtSpanEditText.SpanItem> atItems;

    private View contentView;

    private String defaultText;

    private FaceLinkPublishBean faceLinkBean;

    /**
     * Filled by resolveRelations with the ids of chosen tribe contacts and read by
     * requestFriendRelation and the send helpers.
     */
    private List<Long> tribeIds = new ArrayList<>();

    private List<String> filterNames; //用户使用的滤镜

    private List<String> stickerNames;//用户使用的贴图

    /**
     * publishContent sends it only when positive; updateLightAoi shows the badge only while it is
     * 0, and the aoi-first flag needs it to be 0 or less.
     */
    private int cutOffTime = 0;
    private String weather;

    private LiveFeedShareBean liveShareBean;
    /**
     * Both must be non-empty for publishContent to attach the mood to the post.
     */
    private String moodContent = "";
    private String moodIcon = "";

    private List<RBMessage> forwardMessages;
    private String bannerNumber = null;
    /**
     * 发送到钉钉
     */
    private boolean sendToDingTalk;

    /**
     * Page choice set by requestFriendRelation and translated by buildActivityResult; the default
     * 1 maps to key_send_goto_page 0.
     */
    private int gotoPage = 1;
    //这两个为跳转到单人聊天界面时需要
    private long talkUid = 0;
    private long talkOpenId = 0;
    private boolean talkIsTribe = false;
    /**
     * Tribes that receive the first successful media message by forwarding. It starts as a copy of
     * tribeIds. When users are targeted, the direct send goes to the users and every tribe is
     * reached by forwarding. Otherwise the first tribe gets the direct send and is removed from
     * this list.
     */
    private List<Long> forwardTribeIds = new ArrayList<>();

    /**
     * Kind of content being handled. Post mode reads 0 (camera media), 1, 7, 8 and 9. Share mode
     * dispatches 2 aoi, 3 poi, 4 user card, 5 post, 10 live, 11 chat messages, 12 story and 13
     * topic.
     */
    private int resourceType = 0;

    /**
     * Shared callback for media sends started by sendImageMessages and sendVideoMessages,
     * registered under the first target's id.
     */
    private MessageSendCallback sendCallback = new MessageSendCallback() {
        @Override
        public void onError(RBMessage message, int errorCode, String errorMsg) {
            // Failures unregister the callback on the main thread; only share mode tells the user.
            mainHandler.post(() -> {
                RBMsgManager.getInstance().unregisterSendCallback(SendEditFragment.this.sendCallback);
                if (sendType == MODE_SHARE) {
                    ToastUtils.show(RBApplication.getInstance(), R.string.send_failed, Toast.LENGTH_SHORT);
                }
            });
        }

        @Override
        public void onSuccess(RBMessage message) {
            // Messages with sub type 0 are ignored here: they neither trigger forwarding nor count
            // against pendingSendCount.
            if (message.getSubType() == 0) {
                return;
            }
            // Each successful media message is forwarded to the remaining tribes. After the last
            // expected message the callback is unregistered and the IM copies are deleted. For
            // example, with three media pendingSendCount goes 3, 2, 1, 0, and cleanup runs on the
            // third success.
            forwardToTribes(message);
            pendingSendCount--;
            if (pendingSendCount == 0) {
                mainHandler.post(() -> {
                    RBMsgManager.getInstance().unregisterSendCallback(SendEditFragment.this.sendCallback);
                    clearMediaCache();
                });
            }
        }

        @Override
        public void onForwardSuccess(List<RBMessage> messages) {

        }

        @Override
        public void onProgress(RBMessage message, int progress) {

        }
    };

    private View topShadowView;
    private View briefTextView;
    private View closeView;
    /**
     * True when the aoi summary reports no feed; only consulted after the aoi has been adjusted.
     */
    private boolean aoiFirstPost;
    private MultiOptionsDialog onSiteDialog; //位置选择对话框

    /**
     * Starts as MODE_POST and is overwritten by applyPublishRequest.
     */
    private int sendType = 0;

    private SendEditAdapter contactAdapter;
    private List<SendContactBean> friendList = new ArrayList<>();
    private List<SendContactBean> recentList = new ArrayList<>();
    private List<SendContactBean> allList = new ArrayList<>();
    /**
     * Maps each letter to a position inside the full contact list; bindLetterList adds the header
     * rows above that list before scrolling.
     */
    private Map<Character, Integer> letterIndexMap;
    private ContactGroups contactResult;

    /**
     * Post kind sent with the publish request: p for a single picture; g and v for a single video
     * in mode 2 and 1; m for several media; t, u, f and l from resourceType; unknown when no media
     * decides it.
     */
    private String postType = "unknown";
    private boolean followAoi = false; //是否关注地点

    private SendEditRequester dataRequester;
    private PoiSelectPresenter aoiRequester;

    private LocationData lastLocationData;
    private TextView coverText;
    private ImageView backButton;
    private ImageView coverIcon;
    private ForwardDialog sendDialog;

    /**
     * Recomputed at the end of applyPublishRequest as "no valid aoi id yet". In post mode
     * initViews then registers locationCallback, so the first successful location fills the fields
     * from AMapManager.
     */
    private boolean isNeedRefreshLocation;

    private PublishRequest publishRequest;

    /**
     * Number of media IM sends still awaited by sendCallback; set to savedMediaList's size in
     * requestFriendRelation.
     */
    private int pendingSendCount = 0;
    private View parentView;
    /**
     * Bound to the looper of the thread that creates the fragment; used to bring send callbacks
     * and the copy worker back to that thread.
     */
    private Handler mainHandler = new Handler();

    private String atUserId;
    private String atUserName;
    /**
     * Result of sceneRecognizeUI in registerLocation. When true no cycle listener is registered,
     * and onPause skips its removal.
     */
    private boolean sceneRecognized;
    /**
     * Run at the end of bindFragmentViews, so it only takes effect if set before initViews.
     */
    private Runnable uiReadyRunnable;

    private FrameLayout coverFrame;
    private SimpleDraweeView bgCoverView;

    private AliyunIThumbnailFetcher thumbnailFetcher;

    /**
     * Splits the reverse-geocode list. Entries with aoi level "upperLevel" become the adapter's
     * upper aoi; every other entry is set as the aoi, so with several of them the last one wins. A
     * list without an upper entry clears any earlier one.
     */
    private ReGeocodeListCallback reGeocodeListListener = new ReGeocodeListCallback() {
        @Override
        public void onReGeocodeListResult(int i, AoiRegeoListVO aoiRegeoListVO) {
            if (aoiRegeoListVO == null || aoiRegeoListVO.getList() == null) {
                return;
            }
            List<AoiBean> list = aoiRegeoListVO.getList();
            boolean hasUpper = false;
            for (int j = 0; j < list.size(); j++) {
                AoiBean bean = list.get(j);
                if (bean != null) {
                    if ("upperLevel".equals(bean.getAoiLevel())) {
                        contactAdapter.setUpperAoiBean(bean);
                        hasUpper = true;
                    } else {
                        contactAdapter.setAoiBean(bean);
                    }
                }
            }
            if (!hasUpper) {
                contactAdapter.setUpperAoiBean(null);
            }
        }
    };

    /**
     * Only acts on success and while the page still needs a location; unregistered in
     * onDestroyView.
     */
    private LocationCallback2 locationCallback = new LocationCallback2() {
        @Override
        public void onCompleted(boolean success, int lastErrorCode, String errorMsg, int type) {
            if (!success || !isNeedRefreshLocation) {
                return;
            }
            refreshLocationFromManager();
        }
    };
    /**
     * Builds a comma-separated, upper-cased list of beacons not yet in contactIndex and asks for
     * their POI info. For two new devices the request string is "A-1-2,B-3-4," with its trailing
     * comma. When every device is already known, no request is made.
     */
    private IBeaconScanner.DevicesUpdateListener devicesListener = new IBeaconScanner.DevicesUpdateListener() {
        @Override
        public void onDevicesUpdated(List<IBeaconScanner.BeaconDevice> devices) {
            LogUtils.i(LOG_TAG, "onDevicesUpdated " + devices.size());
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < devices.size(); i++) {
                StringBuilder item = new StringBuilder();
                item.append(devices.get(i).uuid).append("-")
                    .append(devices.get(i).major).append("-")
                    .append(devices.get(i).minor);

                String key = item.toString().toUpperCase();
                if (contactIndex.containsKey(key)) {
                    contactIndex.put(key, i);
                } else {
                    contactIndex.put(key, i);
                    builder.append(item.toString()).append(",");
                }
            }

            if (builder.toString().length() > 0) {
                dataRequester.requestPoiInfo(builder.toString().toUpperCase());
            }
        }
    };

    static {
        // pointcutSignature must exist before the first handleSendClicked call, which is why it is set in the
        // class initializer.
        initAspectPointcut();
    }

    /**
     * Copies a media file into THUMBNAIL_DIR with an im_ prefix, so /x/a.jpg becomes THUMBNAIL_DIR
     * + im_a.jpg, and returns the new path. Empty input gives null, so an absent preview stays
     * absent.
     */
    private String copyToImCache(String srcPath) {
        if (TextUtils.isEmpty(srcPath)) {
            return null;
        }
        String suffix = "im_" + new File(srcPath).getName();
        String imPath = RainbowFileUtil.THUMBNAIL_DIR + suffix;
        RainbowFileUtil.copyFile(srcPath, imPath);
        return imPath;
    }

    /**
     * Does nothing when the video file no longer exists. User ids become strings for RBMsgManager,
     * and when sendText is set the caption goes out before the video.
     */
    private void sendVideoToTargets(List<Long> openIdList, List<Long> tribeIdList, String videoPath, String coverPath,
                                    boolean isMute, int width, int height, long duration, boolean sendText) {
        File video = new File(videoPath);
        if (!video.exists()) {
            return;
        }
        List<String> strList = new ArrayList<>();
        for (int i = 0; i < openIdList.size(); i++) {
            strList.add(Long.toString(openIdList.get(i)));
        }
        if (sendText) {
            sendTextMessages(strList, tribeIdList);
        }
        sendVideoMessages(strList, tribeIdList, video, coverPath, width, height, duration);
    }

    /**
     * Runs callback once IM copies of all media exist in savedMediaList. With no media the
     * callback is still posted to the main handler, so it runs after the current call returns.
     * Otherwise a loading dialog covers the copy, which iterates a snapshot of mediaList on the
     * single-thread pool; control then returns to the main thread to dismiss the dialog and run
     * the callback.
     */
    private void prepareMediaCopies(Runnable callback) {
        if (mediaList.isEmpty()) {
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.run();
                }
            });
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(getActivity()).Build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Cleared on the caller's thread before the worker appends, so earlier copies are dropped
        // before the new ones are added.
        savedMediaList.clear();
        List<MediaBean> copy = new ArrayList<>(mediaList);
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            for (MediaBean bean : copy) {
                MediaBean newBean = new MediaBean();
                newBean.setPath(copyToImCache(bean.getPath()));
                newBean.setPreviewPath(copyToImCache(bean.getPreviewPath()));
                newBean.setMode(bean.getMode());
                newBean.setWidth(bean.getWidth());
                newBean.setHeight(bean.getHeight());
                newBean.setDuration(bean.getDuration());
                savedMediaList.add(newBean);
            }
            mainHandler.post(() -> {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (callback != null) {
                    callback.run();
                }
            });
        });
    }

    /**
     * 构建页面返回的结果
     */
    private void buildActivityResult() {
        // Nothing is set once the activity is destroyed.
        if (SystemUtils.isActivityDestroyed(getActivity())) {
            return;
        }
        Intent resultIntent = new Intent();
        switch (gotoPage) {
        case 0:
            resultIntent.putExtra("key_send_goto_page", 1);
            break;
        case 1:
            resultIntent.putExtra("key_send_goto_page", 0);
            break;
        case 2:
            resultIntent.putExtra("key_send_goto_page", 2);
            resultIntent.putExtra("talk_uid", talkUid);
            resultIntent.putExtra("talk_openid", talkOpenId);
            resultIntent.putExtra("talk_is_tribe", talkIsTribe);
            break;
        case 3:
            resultIntent.putExtra("key_send_goto_page", 0);
            resultIntent.putExtra("talk_uid", talkUid);
            resultIntent.putExtra("talk_openid", talkOpenId);
            resultIntent.putExtra("talk_is_tribe", talkIsTribe);
            break;
        case 4:
            resultIntent.putExtra("key_send_goto_page", 3);
            VideoContent videoContent = new VideoContent();
            videoContent.setVideoURL(coverMedia.getPath());
            videoContent.setVideoCoverImgURL(coverMedia.getPreviewPath());
            videoContent.setVideoDuration(coverMedia.getDuration());
            videoContent.setVideoHeight(coverMedia.getHeight());
            videoContent.setVideoWidth(coverMedia.getWidth());
            resultIntent.putExtra("video_content", videoContent);
            break;
        default:
            getActivity().setResult(Activity.RESULT_CANCELED);
            return;
        }

        getActivity().setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * Builds a one-shot callback for a tribe target. On the first success or forward success it
     * unregisters itself and sends the caption as a separate tribe text, so the text follows the
     * shared card or forwarded messages. The forward path also reports the new text through
     * customerRunOnReceiveCallback. forceNotify is set only for the last target, so a single
     * success toast shows.
     */
    private MessageSendCallback createTribeTextCallback(final String content, long tribeId, boolean forceNotify) {
        return new MessageSendCallback() {
            @Override
            public void onForwardSuccess(List<RBMessage> messages) {
                RBMsgManager.getInstance().unregisterSendCallback(this);
                if (!TextUtils.isEmpty(content)) {
                    RBMessage message = RBMsgManager.getInstance().sendTribeTextMsg(tribeId, content);
                    RBMsgManager.getInstance().customerRunOnReceiveCallback(true, Long.toString(tribeId), message);
                }
                if (forceNotify) {
                    ToastUtils.show(RBApplication.getInstance(), R.string.send_success, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onSuccess(RBMessage message) {
                RBMsgManager.getInstance().unregisterSendCallback(this);
                if (!TextUtils.isEmpty(content)) {
                    RBMsgManager.getInstance().sendTribeTextMsg(tribeId, content);
                }
                if (forceNotify) {
                    ToastUtils.show(RBApplication.getInstance(), R.string.send_success, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(RBMessage message, int errorCode, String errorMsg) {

            }

            @Override
            public void onProgress(RBMessage message, int progress) {

            }
        };
    }

    /**
     * Asks which location to use when the on-site state needs rectifying: the last on-site aoi or
     * the current one. A call while the dialog is already showing is ignored.
     */
    private void showOnSiteGuideLayout(LiveStateModel model) {
        if (model == null) {
            return;
        }
        if (onSiteDialog != null && onSiteDialog.isShowing()) {
            return;
        }
        onSiteDialog = new MultiOptionsDialog.Builder(getActivity())
            .setTitle(R.string.adjust_location_title_text)
            .setCancelView(R.string.effect_button_close)
            .addOption(
                new MultiOptionsDialog.Option(
                    StringUtils.combineCityAndAoiName(model.getLastCity(), model.getLastAoiName()),
                    v -> {
                        // Picking the last on-site place adopts its location; on the user's second
                        // on-site post the one-time guide also appears.
                        applyOnSiteLocation(model);
                        if (model.getLastPostCount() == 2) {
                            isLiveShown = true;
                            onSiteLayout.setVisibility(View.VISIBLE);
                            showOnSiteGuide(R.color.black_alpha_80_color, R.string.post_on_site_guide_button_tip,
                                true);
                        } else {
                            isLiveShown = true;
                            onSiteLayout.setVisibility(View.VISIBLE);
                        }
                    }))
            .addOption(
                new MultiOptionsDialog.Option(StringUtils.combineCityAndAoiName(city, aoiName), v -> {
                    // Keeping the current place still marks the post live but hides the on-site
                    // badge.
                    isLiveShown = true;
                    onSiteLayout.setVisibility(View.INVISIBLE);
                }))
            .build();
        onSiteDialog.show();
    }

    private MessageSendCallback createTribeTextCallback(String content, long tribeId) {
        return createTribeTextCallback(content, tribeId, false);
    }

    /**
     * Shows the keyboard 200 ms later, unless the activity has gone or the first-time indicator is
     * blocking the list.
     */
    private void showKeyboardDelayed() {
        contentInput.postDelayed(() -> {
            if (isInvalidActivity()) {
                return;
            }
            if (!scrollEnabled) {
                return;
            }
            SystemUtils.showKeyboard(getActivity(), contentInput);
        }, 200);
    }

    private MessageSendCallback createTextCallback(String content, String uid) {
        return createTextCallback(content, uid, false);
    }

    /**
     * 更新用户实时位置状态
     */
    private void updateOnSiteState(LiveStateModel model) {
        if (sendType == MODE_SHARE) {
            return; //分享时需要隐藏实时定位
        }
        if (model == null) {
            return;
        }
        if (model.isDisable()) {
            isLiveShown = false;
            onSiteLayout.setVisibility(View.INVISIBLE);
        } else if (model.isNeedRectify()) {//需要调整位置
            // onSiteChecked is set at the end of the first pass, so a later rectify state skips
            // the dialog and only marks the post live.
            if (onSiteChecked) {
                isLiveShown = true;
                onSiteLayout.setVisibility(View.INVISIBLE);
                return;
            }
            showOnSiteGuideLayout(model);
        } else if (model.isNewLive() || model.getPostCount() == 1) {
            isLiveShown = true;
            onSiteLayout.setVisibility(View.INVISIBLE);
        } else if (model.getPostCount() == 2) {
            isLiveShown = true;
            onSiteLayout.setVisibility(View.VISIBLE);
            showOnSiteGuide(R.color.black_alpha_80_color, R.string.post_on_site_guide_button_tip, true);
        } else {
            isLiveShown = true;
            onSiteLayout.setVisibility(View.VISIBLE);
        }
        onSiteChecked = true;
    }

    /**
     * Same one-shot pattern as createTribeTextCallback for a single user id: the caption is sent
     * as its own text after the card or forwarded messages, and forceNotify toasts once, for the
     * last target.
     */
    private MessageSendCallback createTextCallback(String content, String uid, boolean forceNotify) {
        return new MessageSendCallback() {
            @Override
            public void onForwardSuccess(List<RBMessage> messages) {
                RBMsgManager.getInstance().unregisterSendCallback(this);
                if (!TextUtils.isEmpty(content)) {
                    RBMessage msg = RBMsgManager.getInstance().sendTextMsg(uid, content);
                    RBMsgManager.getInstance().customerRunOnReceiveCallback(false, uid, msg);
                }
                if (forceNotify) {
                    ToastUtils.show(RBApplication.getInstance(), R.string.send_success, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onSuccess(RBMessage message) {
                RBMsgManager.getInstance().unregisterSendCallback(this);
                if (!TextUtils.isEmpty(content)) {
                    RBMsgManager.getInstance().sendTextMsg(uid, content);
                }
                if (forceNotify) {
                    ToastUtils.show(RBApplication.getInstance(), R.string.send_success, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(RBMessage message, int errorCode, String errorMsg) {

            }

            @Override
            public void onProgress(RBMessage message, int progress) {

            }
        };
    }

    /**
     * Light-aoi is offered only for visibility "a". After the user adjusts the aoi, availability
     * follows aoiFirstPost from the summary; otherwise AMapManager.canLight decides.
     */
    private boolean isLightAoiAvailable() {
        boolean aoiAvailable = hasAdjustedAoi ? aoiFirstPost : AMapManager.getInstance().canLight();
        return "a".equals(contentVisible) && aoiAvailable;
    }

    /**
     * Drops the last location fix; with reGeoAoiResult null, applyPoiFromReGeo only re-sizes the
     * guide overlay.
     */
    private void resetLocation() {
        lastLocationData = null;
        reGeoAoiResult = null;
        applyPoiFromReGeo();
    }

    /**
     * Routes one media item to the video or image path; isVideo comes from the media mode in
     * requestFriendRelation.
     */
    private void sendMediaMessages(List<Long> openIdList, List<Long> tribeIdList, String resPath, String coverPath,
                                   boolean isVideo, boolean isMute, int width,
                                   int height, long duration, boolean sendText) {
        if (isVideo) {
            sendVideoToTargets(openIdList, tribeIdList, resPath, coverPath, isMute, width, height, duration, sendText);
        } else {
            sendImageMessages(openIdList, tribeIdList, resPath, sendText);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_send_edit;
    }

    /**
     * Order matters: the arguments and the publish request decide postType before the views bind.
     * Both presenters must exist before requestNearbyPois, which skips the POI request when
     * aoiRequester is null.
     */
    @Override
    protected void initViews(View view) {
        EventBus.getDefault().register(this);
        readArguments();
        if (sendType == MODE_POST) {
            resolvePostType();
        }
        dataRequester = new SendEditPresenter(contactCallback);
        aoiRequester = new PoiSelectPresenter(aoiListener);
        dataRequester.requestContact();
        dataRequester.requestShowLabels();
        dataRequester.requestStoryList(true);
        requestNearbyPois(longitude, latitude);
        String uid = UserManager.getInstance().getUid();
        // Per-user flag that stays true until setUserHasPost(true) stores false; while it is true
        // the server is asked whether the user has posted.
        boolean firstPost = PreferenceUtils.getInstance().getBoolean("key_user_first_post" + uid, true);
        if (firstPost) {
            dataRequester.requestHasPost();
        }
        bindFragmentViews(view);
        // Paired with removeRequestLocationCallback in onDestroyView.
        if (isNeedRefreshLocation && sendType == MODE_POST) {
            AMapManager.getInstance().addRequestLocationCallback(locationCallback);
        }
        // submitOrShowGuide uses this flag so the first-send guide shows only once.
        guidePopped = PreferenceUtils.getInstance().getBoolean("key_poped_first_send_guide", false);
    }

    public AoiBean getAdjustedAoiBean() {
        return adjustedAoi;
    }

    public List<AtSpanEditText.SpanItem> getAtItems() {
        return contentInput.getAtItems();
    }

    public PoiBean getChoicePoiBean() {
        return contactAdapter.getChoicePoiBean();
    }

    public String getContentVisible() {
        return contentVisible;
    }

    public AtSpanEditText getInput() {
        return contentInput;
    }

    public String getPostDescription() {
        return contentInput.getText().toString();
    }

    /**
     * Returns 0 until bindContactList has created the adapter.
     */
    public int getSelectedCount() {
        if (contactAdapter == null) {
            return 0;
        }
        return contactAdapter.getSelectedCount();
    }

    /**
     * True while the first-time indicator is shown; indicatorView is bound in bindFragmentViews.
     */
    public boolean isGuidanceShowing() {
        return indicatorView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Whatever the picker returned, focus and the keyboard come back to the input.
        case REQUEST_USER_AT:
            if (resultCode == Activity.RESULT_OK) {
                handleAtUserResult(data);
            }
            contentInput.requestFocus();
            showKeyboardDelayed();
            break;
        case REQUEST_AOI_PICK:
            if (resultCode == Activity.RESULT_OK) {
                handleAoiResult(data);
            }
            break;
        case REQUEST_CONTACTS:
            if (resultCode == Activity.RESULT_OK) {
                handleContactsResult(data);
            }
            break;
        // The story result comes from a Flutter page as a map with storyId and storyName; a result
        // that fails to parse is only logged.
        case REQUEST_STORY:
            if (resultCode == Activity.RESULT_OK) {
                try {
                    HashMap<String, Object> result = FlutterMainActivity.parseFlutterResult(data);
                    String id = (String) result.get("storyId");
                    String name = (String) result.get("storyName");
                    contactAdapter.onCreateStoryResult(id, name);
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "parse flutter result error: " + e);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Adapter-driven aoi change. It copies the bean into the location fields, then refreshes the
     * aoi summary (and so the light-aoi state), the on-site state and the upper/lower aoi list for
     * the new coordinates.
     */
    @Override
    public void onAoiChanged(AoiBean bean) {
        hasAdjustedAoi = true;
        adjustedAoi = bean;
        city = bean.getCity();
        aoiId = bean.getAoiId();
        aoiImage = bean.getAoiImage();
        typeImage = bean.getTypeImage();
        aoiName = bean.getAoiName();
        latitude = bean.getLatitude();
        longitude = bean.getLongitude();

        aoiRequester.requestAoiSummary(aoiId);
        dataRequester.requestPostIsNewLive(aoiId, "", MapUtils.convertLatLngToLoc(latitude, longitude));
        reGeocodeAoi(longitude, latitude);
    }

    /**
     * When an @ is deleted from the input, the matching face's search list is cleared so
     * scanFacesForAt does not insert that user again. Only each face's best match (index 0) is
     * compared, and scanning a media item stops at the first face that matches.
     */
    @Override
    public void onAtDeleted(String id) {
        for (int i = 0; i < mediaList.size(); i++) {
            List<PicScanFaceBean> faceBean = mediaList.get(i).getFaceInfos();
            if (faceBean == null) {
                continue;
            }
            for (int j = 0; j < faceBean.size(); j++) {
                PicScanFaceBean faceScanBean = faceBean.get(j);
                //每个人脸可能会匹配多个结果，现在只取相似度最高的一个
                if (faceScanBean == null) {
                    continue;
                }
                List<UserFaceSearchBean> searchBeanList = faceScanBean.getUserFaceSearchBeanList();
                if (searchBeanList == null || searchBeanList.size() == 0) {
                    continue;
                }
                UserFaceSearchBean searchBean = searchBeanList.get(0);
                if (searchBean.getUid() == 0L || searchBean.isFaceDetectDisable()) {
                    continue;
                }
                if (String.valueOf(searchBean.getUid()).equals(id)) {
                    faceScanBean.setUserFaceSearchBeanList(null);
                    //移除引用防止非选中态继续展示@人
                    break;
                }
            }
        }
    }

    /**
     * Typing @ opens the member picker; handleAtUserResult later removes the typed @ before
     * inserting the chosen user.
     */
    @Override
    public void onAtDetected() {
        RBActivityLauncherUtils.enterTribeMemberOperationActivity(this, 3, false, null, REQUEST_USER_AT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.fse_back:
            AnalyticsTracker.onEvent(getActivity(), "publish_confirm", null);
            AnalyticsTracker.onUTPageClick("Page_LANFxCameraSent", "sent_back");
            getActivity().onBackPressed();
            break;
        case R.id.fse_sure:
            // handleSendClicked sends the click through the tracking aspect rather than calling checkAndSend
            // directly.
            handleSendClicked(view);
            break;
        // Opens the topic picker only for a live activity. The picker's result either sets the
        // topic label or clears it when nothing was chosen.
        case R.id.ll_send_status:
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                TopicPickDialogFragment pickDialogFragment = new TopicPickDialogFragment();
                pickDialogFragment.setListener(bean -> {
                    topicBean = bean;
                    if (bean == null) {
                        topicView.setText("");
                        topicView.setVisibility(View.GONE);
                    } else {
                        topicView.setText(String.format(getString(R.string.topic_format_text), topicBean.getName()));
                        topicView.setVisibility(View.VISIBLE);
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle_selected_topic", topicBean);
                pickDialogFragment.setArguments(bundle);
                pickDialogFragment.show(getActivity().getSupportFragmentManager(), "StatePickDialog");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Both error callbacks fall back to resetLocation, dropping the last fix.
     */
    @Override
    public void onCycleError(int errCode, String errMsg) {
        resetLocation();
    }

    @Override
    public void onCycleLocationSuccess(int step, String reason, LocationData data) {
        // Cycle results take the same path as one-shot results.
        onLocationSuccess(step, reason, data);
    }

    @Override
    public void onDestroy() {
        // Releases the letter view and the thumbnail fetcher created by createVideoCover.
        if (letterListView != null) {
            letterListView.destroy();
        }
        if (thumbnailFetcher != null) {
            thumbnailFetcher.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in initViews.
        AMapManager.getInstance().removeRequestLocationCallback(locationCallback);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onError(int errCode, String desc) {
        resetLocation();
    }

    @Override
    public void onLoadMoreStory() {
        dataRequester.requestStoryList(false);
    }

    /**
     * Filters fixes before reverse geocoding. A fix without a POI id, or with the location service
     * off, resets the location; a fix with the same POI id as the last one is ignored. Otherwise
     * the POI is geocoded with its building and floor, falling back to AMapManager's coordinates
     * when the fix's own are invalid.
     */
    @Override
    public void onLocationSuccess(int step, String reason, LocationData data) {
        if (data == null || TextUtils.isEmpty(data.getPoiId()) || !AMapManager.isLocationServiceEnabled()) {
            resetLocation();
            return;
        }
        if (lastLocationData != null) {
            if (lastLocationData.getPoiId().equals(data.getPoiId())) {
                return;
            }
        }
        lastLocationData = data;
        double lat = data.getLatitude();
        // lastLocationData was just set to data, so both coordinates come from the same fix.
        double lon = lastLocationData.getLongitude();
        boolean invalid = AMapManager.isInvalidLocation(lon, lat);
        LocationHelper.reGeocodeSearchAoiWithPoi(invalid ? AMapManager.getInstance().getLatitude() : lat,
            invalid ? AMapManager.getInstance().getLongitude() : lon,
            lastLocationData.getPoiId(), lastLocationData.getBuilding(), lastLocationData.getFloorName(),
            lastLocationData.getName(), "", reGeoSearchListener);
    }

    @Override
    public void onPause() {
        // Mirrors registerLocation: the cycle listener is removed only when it was registered.
        SWLocationClient.getInstance().unregisterLocationListener();
        if (!sceneRecognized) {
            SWLocationClient.getInstance().unregisterCycleLocationListener();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sendType == MODE_POST) {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANFxCameraSent");
        }
        if (contactAdapter != null) {
            // Refreshes the rows on return, then re-registers the location listeners removed in
            // onPause.
            contactAdapter.notifyDataSetChanged();
        }
        registerLocation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSpecialFriends(SpecialFriendsUpdateEvent event) {
        if (contactAdapter == null || dataRequester == null) {
            return;
        }
        contactAdapter.refreshCareList(((SendEditPresenter) dataRequester).getCareList());
        if (FriendManager.getInstance().getCareFriendsCount() > 0) {
            letterListView.setExtraResourceItem(
                new int[] {R.drawable.icon_sendedit_location, R.drawable.icon_sendedit_contact,
                    R.drawable.ico_friend_special_white},
                false);
        } else {
            letterListView.setExtraResourceItem(
                new int[] {R.drawable.icon_sendedit_location, R.drawable.icon_sendedit_contact}, false);
        }
    }

    @Override
    public void onVisibleChanged(final String visible, boolean realtime) {
        if (visible.equals(contentVisible)) {
            if (visibleChangeListener != null) {
                visibleChangeListener.onVisibleChanged(visible, realtime);
            }
            return;
        }
        contentVisible = visible;
        updateLightAoi();
        scanFacesForAt();
        if (visibleChangeListener != null) {
            visibleChangeListener.onVisibleChanged(visible, realtime);
        }
    }

    /**
     * 重新刷新定位信息
     */
    public void refreshLocationFromManager() {
        AMapManager manager = AMapManager.getInstance();
        city = manager.getAoiCity();
        aoiId = manager.getAoiID();
        aoiImage = manager.getAoiImage();
        aoiName = manager.getAoiName();
        latitude = manager.getLatitude();
        longitude = manager.getLongitude();

        contactAdapter.setLocation(aoiName, city);
        contactAdapter.setAoiBean(manager.getCurrentAoi());
        aoiRequester.requestAoiSummary(aoiId);
        requestNearbyPois(longitude, latitude);
        dataRequester.requestPostIsNewLive(aoiId, "", MapUtils.convertLatLngToLoc(latitude, longitude));
    }

    public void setIsFromMark(boolean fromMark) {
        isFromMark = fromMark;
    }

    public void setOnChoiceCoverListener(OnChoiceCoverListener choiceCoverListener) {
        this.choiceCoverListener = choiceCoverListener;
    }

    public void setOnUiReadyRunnable(Runnable uiReadyRunnable) {
        this.uiReadyRunnable = uiReadyRunnable;
    }

    public void setOnVisibleChangedListener(SendEditAdapter.VisibleChangeListener visibleChangeListener) {
        this.visibleChangeListener = visibleChangeListener;
    }

    /**
     * Applying the request at once lets initViews read sendType and mediaList, so this has to be
     * called before the view is created.
     */
    public void setPublishRequest(PublishRequest request) {
        publishRequest = request;
        applyPublishRequest();
    }

    public void setSendToDingTalk(boolean sendToDingTalk) {
        this.sendToDingTalk = sendToDingTalk;
    }

    /**
     * Replaces the cover with a new bitmap: it is saved to a fresh cover path, the old preview
     * file is deleted, and both cover views show the new file. coverMedia must already have been
     * set by resolvePostType.
     */
    public void updateCoverThumbBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        String filePath = newCoverPath();
        FileUtils.saveBitmapToFile(bitmap, filePath, false);
        String oldPath = coverMedia.getPreviewPath();
        //清除重复的封面
        if (!TextUtils.isEmpty(oldPath)) {
            RainbowFileUtil.deleteFileByPath(oldPath);
        }
        coverMedia.setPreviewPath(filePath);
        coverPath = "file://" + filePath;
        coverImageView.setImageURI(coverPath);
        bgCoverView.setImageURI(coverPath);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAoiChanged(AoiChangedEvents event) {
        if (!AMapManager.isValidAoiID(aoiId)) {
            refreshLocationFromManager();
        }
    }

    public interface OnChoiceCoverListener {
        void onClick(View view);
    }

    /**
     * Reads the sticker and filter names that doSend reports to analytics.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        stickerNames = args.getStringArrayList("key_graph_bean_info");
        filterNames = args.getStringArrayList("key_filter_name");
    }

    /**
     * The one-shot listener is always registered; the cycle listener only when sceneRecognizeUI
     * returns false, and that result is kept for onPause.
     */
    private void registerLocation() {
        SWLocationClient.getInstance().registerLocationListener(this);
        sceneRecognized = SWLocationClient.getInstance().sceneRecognizeUI("");
        if (!sceneRecognized) {
            SWLocationClient.getInstance().registerCycleLocationListener(this);
        }
    }

    /**
     * Turns recognized faces in the media into @ items. Each face uses only its best match and
     * skips uid 0, disabled detection and the current user. Visibility "m" removes them all, "f"
     * removes non-friends, and any other value inserts each user once across all media. For
     * example, the same friend in two photos under "a" gives a single @.
     */
    private void scanFacesForAt() {
        if (mediaList == null) {
            return;
        }
        Map<String, UserFaceSearchBean> insertedMap = new HashMap<>();//临时保存已全量写入输入框的人
        for (int m = 0; m < mediaList.size(); m++) {
            List<PicScanFaceBean> faceBean = mediaList.get(m).getFaceInfos();
            if (faceBean == null) {
                continue;
            }
            for (int j = 0; j < faceBean.size(); j++) {
                PicScanFaceBean faceScanBean = faceBean.get(j);
                //每个人脸可能会匹配多个结果，现在只取相似度最高的一个
                if (faceScanBean == null) {
                    continue;
                }
                List<UserFaceSearchBean> searchBeanList = faceScanBean.getUserFaceSearchBeanList();
                if (searchBeanList == null || searchBeanList.size() == 0) {
                    continue;
                }
                UserFaceSearchBean searchBean = searchBeanList.get(0);
                if (searchBean.getUid() == 0L || searchBean.isFaceDetectDisable()) {
                    continue;
                }
                String uidStr = Long.toString(searchBean.getUid());
                if (uidStr.equals(UserManager.getInstance().getUid())) {
                    continue;
                }
                if ("m".equals(contentVisible)) {
                    if (contentInput != null) {
                        contentInput.clearAtItem(uidStr, searchBean.getName());
                    }
                    continue;
                }
                if ("f".equals(contentVisible)) {
                    boolean isFriend = FriendManager.getInstance().isFriendByUid(searchBean.getUid());
                    if (!isFriend) {
                        if (contentInput != null) {
                            contentInput.clearAtItem(uidStr, searchBean.getName());
                        }
                        continue;
                    }
                }
                //没有插入过，就插一下，记一记
                if (!insertedMap.containsKey(uidStr)) {
                    insertAtUser(uidStr, searchBean.getName(), false);
                    insertedMap.put(uidStr, searchBean);
                }
            }
        }
    }

    /**
     * Copies the publish request into fields. The selected aoi is applied first; then
     * applyLocationFromMedia writes the location fields again from the first media location or
     * from AMapManager. isNeedRefreshLocation is derived from the resulting aoi id.
     */
    private void applyPublishRequest() {
        if (publishRequest == null) {
            return;
        }
        bannerNumber = publishRequest.getBannerNumber();
        defaultText = publishRequest.getDefaultText();
        atItems = publishRequest.getAtItems();
        isAtUser = publishRequest.isAtUser();
        sendType = publishRequest.getSendType();
        resourceType = publishRequest.getResourceType();
        forwardPostBean = publishRequest.getForwardPostBean();
        forwardUserInfo = publishRequest.getForwardUserInfo();
        forwardAoiBean = publishRequest.getForwardAoiBean();
        faceLinkBean = publishRequest.getFaceLinkPublishBean();
        if (faceLinkBean != null) {
            atUserId = faceLinkBean.getStarAtUserId();
            atUserName = faceLinkBean.getStarAtUserName();
        }
        forwardPoiBean = publishRequest.getForwardPoiBean();
        forwardTopicBean = publishRequest.getForwardTopicBean();
        liveShareBean = publishRequest.getLiveShareMessageBean();
        forwardMessages = publishRequest.getForwardChattingMessages();

        isNeedRefreshLocation = publishRequest.isNeedRefreshLocation();

        AoiBean selectedAoi = publishRequest.getSelectedAoi();
        if (selectedAoi != null) {
            applyAoi(selectedAoi);
        }
        selectedPoi = publishRequest.getSelectedPoi();

        List<MediaBean> list = publishRequest.getMediaList();
        if (list != null) {
            mediaList.addAll(list);
        }
        if (!TextUtils.isEmpty(publishRequest.getTopicId())
            && !TextUtils.isEmpty(publishRequest.getTopicName())) {
            // A topic id that fails to parse leaves topicBean created but without its name; the
            // error is only printed.
            topicBean = new PostTopicBean();
            try {
                topicBean.setId(Long.parseLong(publishRequest.getTopicId()));
                topicBean.setName(publishRequest.getTopicName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        applyLocationFromMedia();
        isNeedRefreshLocation = !AMapManager.isValidAoiID(aoiId);
    }

    /**
     * Styles the page for the send mode, sets the send button label, pre-fills the input and adds
     * face @ items. It needs contentInput, the adapter and letterListView bound first.
     */
    private void applyInitialState() {
        if (sendType == MODE_POST) {
            coverZone.setVisibility(View.VISIBLE);
            showCoverMedia(coverMedia);
            parentView.setBackgroundResource(R.color.black);
        } else if (sendType == MODE_SHARE) {
            coverZone.setVisibility(View.GONE);
            coverIcon.setVisibility(View.GONE);
            bgCoverView.setVisibility(View.GONE);

            parentView.setBackgroundResource(R.color.white);
            contentView.setBackgroundColor(Color.TRANSPARENT);
            contactAdapter.setStyle(0);

            letterListView.setTextColor(0xff2e3033);
            backButton.setColorFilter(Color.BLACK);
        }
        updateSureButton(getSelectedCount());
        // For resourceType 7 with an @ target, the text is built as prefix, @ user, suffix.
        // Otherwise a default text restores its @ spans and puts the cursor at the end.
        if (resourceType == 7 && !TextUtils.isEmpty(atUserId) && !TextUtils.isEmpty(atUserName)) {
            contentInput.append(getString(R.string.i_in));
            contentInput.appendAtItem(atUserId, atUserName);
            contentInput.append(getString(R.string.impression_added));
        } else if (!TextUtils.isEmpty(defaultText)) {
            contentInput.resetText(defaultText);
            contentInput.setAtItems(atItems);
            contentInput.setSelection(defaultText.length());
        }
        scanFacesForAt();
    }

    /**
     * Adopts the last on-site location. convertLocToLatLng's result is read as latitude, then
     * longitude, while the AoiBean's loc is stored longitude first.
     */
    private void applyOnSiteLocation(LiveStateModel model) {
        city = model.getLastCity();
        aoiId = model.getLastAoiId();
        aoiName = model.getLastAoiName();
        aoiImage = model.getLastAoiImage();
        typeImage = model.getLastTypeImage();

        String[] pairs = MapUtils.convertLocToLatLng(model.getLastLoc());
        if (pairs != null) {
            latitude = Double.parseDouble(pairs[0]);
            longitude = Double.parseDouble(pairs[1]);
        }
        contactAdapter.setLocation(aoiName, city);
        AoiBean aoiBean = new AoiBean();
        aoiBean.setAoiId(aoiId);
        aoiBean.setAoiName(aoiName);
        aoiBean.setCity(city);
        aoiBean.setAoiImage(aoiImage);
        aoiBean.setLoc(new Double[] {longitude, latitude});
        contactAdapter.setAoiBean(aoiBean);
        aoiRequester.requestAoiSummary(aoiId);
        requestNearbyPois(longitude, latitude);
    }

    private void bindOnSiteLayout(View view) {
        onSiteLayout = (LinearLayout) view.findViewById(R.id.ll_send_on_site);
        // The on-site state is only requested when an aoi id is already valid; the answer arrives
        // in requestPostIsNewLive.
        if (AMapManager.isValidAoiID(aoiId)) {
            dataRequester.requestPostIsNewLive(aoiId,
                "",
                MapUtils.convertLatLngToLoc(latitude, longitude));
        }
    }

    /**
     * Index strip touches scroll the list; they are ignored before contacts load and while the
     * indicator shows. Icon items "RES:<id>" jump to header rows: location to 0; contacts to 1 in
     * post mode, 0 in share mode; special friends to 2 in post mode, 1 in share mode. Letters jump
     * to their index plus the rows above the full list: in post mode with 3 special and 5 recent
     * contacts, a letter at index 0 lands on row 10. The overlay hides 1.5 s after the last touch.
     */
    private void bindLetterList(View view) {
        overlayText = (TextView) view.findViewById(R.id.fse_overlay);
        letterListView = (LetterListView) view.findViewById(R.id.fse_Letter);
        letterListView.setOnTouchingLetterChangedListener(letter -> {
            if (letterIndexMap == null || TextUtils.isEmpty(letter)) {
                return;
            }

            if (indicatorView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (letter.startsWith("RES:")) {
                int position = 0;
                int resId = Integer.parseInt(letter.substring(4));
                if (resId == R.drawable.icon_sendedit_location) {
                    position = 0;
                } else if (resId == R.drawable.icon_sendedit_contact) {
                    if (sendType == MODE_POST) {
                        position = 1;
                    }
                } else if (resId == R.drawable.ico_friend_special_white) {
                    position = sendType == MODE_POST ? 2 : 1;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) contactRecyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(position, 0);
                mainHandler.removeCallbacks(hideOverlayRunnable);
                mainHandler.postDelayed(hideOverlayRunnable, 1500);
                return;
            }

            Integer pos = letterIndexMap.get(letter.charAt(0));
            if (pos == null || pos < 0) {
                return;
            }
            if (sendType == MODE_POST) {
                pos += 2 + friendList.size() + recentList.size(); //索引基于底部列表，需要加上头部偏移
            } else {
                pos += friendList.size() + recentList.size();
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) contactRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(pos, 0);
            overlayText.setText(letter);
            overlayText.setVisibility(View.VISIBLE);
            mainHandler.removeCallbacks(hideOverlayRunnable);
            mainHandler.postDelayed(hideOverlayRunnable, 1500);
        });
    }

    /**
     * Hides the cover frame and indents the edit zone by 15 dp.
     */
    private void showEditZoneOnly() {
        coverZone.setVisibility(View.VISIBLE);
        coverFrame.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editZone.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = DisplayUtils.dp2px(15);
            editZone.setLayoutParams(layoutParams);
        }
    }

    /**
     * Zero selections give the plain grey label; otherwise the count is shown in green.
     */
    private void updateSureButton(int num) {
        if (num == 0) {
            sureButton.setTextColor(0xffaaacb3);
            sureButton.setText(getString(R.string.send_edit_sure));
        } else {
            sureButton.setText(String.format(getString(R.string.send_edit_sure_count), num));
            sureButton.setTextColor(0xff2bfd9f);
        }
    }

    /**
     * removeStart deletes the character before the cursor, the @ typed to open the picker, before
     * the tagged user is appended.
     */
    private void insertAtUser(String id, String name, boolean removeStart) {
        if (TextUtils.isEmpty(id) || contentInput == null) {
            return;
        }
        contentInput.getSelectionStart();
        if (removeStart) {
            contentInput.backSpace();
        }
        contentInput.appendAtItem(id, name);
    }

    /**
     * Makes sure DCIM/Camera exists, then lets FileUtils copy the file into the system gallery and
     * returns the path that doSend stores back on the media.
     */
    private String saveToGallery(String path, String type) {
        StringBuilder stringBuilder = new StringBuilder();
        String rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        stringBuilder.append(rootDir).append(File.separator).append("Camera").append(File.separator);
        File dir = new File(stringBuilder.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return FileUtils.saveMediaToSystemGallery(new File(path), type);
    }

    /**
     * 提交上报用户状态
     */
    private void postMoodState(final String moodContent, final String moodIcon) {
        Observable.fromCallable(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("uId", UserManager.getInstance().getUid());
            params.put("moodContent", moodContent);
            params.put("moodIcon", moodIcon);
            return (PostAddStateVO) ApiRequestProxy.acquireVO(new PostAddStateApi(), params, null);

        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> {

            });
    }

    /**
     * Sends one image. A file that no longer exists is skipped, the optional caption goes first,
     * and only the bounds are decoded to get width and height. Users take priority: with any user,
     * one multi-user image is sent and every tribe is reached later by forwarding; with none, the
     * first tribe gets it directly and the rest are forwarded. sendCallback is registered under
     * that first target.
     */
    private void sendImageMessages(final List<Long> openIdList, final List<Long> tribeIdList,
                                   String imgPath, boolean sendText) {
        File file = new File(imgPath);
        if (!file.exists()) {
            return;
        }

        List<String> strList = new ArrayList<>();
        for (int i = 0; i < openIdList.size(); i++) {
            strList.add(Long.toString(openIdList.get(i)));
        }
        if (sendText) {
            sendTextMessages(strList, tribeIdList);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int size = (int) file.length();

        forwardTribeIds.clear();
        forwardTribeIds.addAll(tribeIds);
        if (openIdList.size() > 0) {
            RBMsgManager.getInstance().registerSendCallback(strList.get(0), false, sendCallback);
            RBMsgManager.getInstance().sendImgMsg(RBMsgManager.createUidList(strList),
                imgPath,
                width,
                height,
                size);
        } else if (tribeIdList.size() > 0) {
            RBMsgManager.getInstance().registerSendCallback(Long.toString(tribeIdList.get(0)),
                true,
                sendCallback);
            forwardTribeIds.remove(0);
            RBMsgManager.getInstance().sendTribeImgMsg(tribeIdList.get(0),
                imgPath,
                width,
                height,
                size);
        }
    }

    /**
     * Same target order as sendImageMessages: users get the direct send, and tribes are reached
     * through forwarding by sendCallback.
     */
    private void sendVideoMessages(List<String> strList, final List<Long> tribeIdList,
                                   File file,
                                   String coverPath,
                                   int width,
                                   int height,
                                   long duration) {
        forwardTribeIds.clear();
        forwardTribeIds.addAll(tribeIds);
        if (strList.size() > 0) {
            RBMsgManager.getInstance().registerSendCallback(strList.get(0), false, sendCallback);
            RBMsgManager.getInstance().sendVideoMsg(RBMsgManager.createUidList(strList),
                file.getPath(),
                coverPath,
                width,
                height,
                (int) file.length(),
                Math.round(duration));
        } else if (tribeIdList.size() > 0) {
            RBMsgManager.getInstance()
                .registerSendCallback(Long.toString(tribeIdList.get(0)), true, sendCallback);
            forwardTribeIds.remove(0);
            RBMsgManager.getInstance().sendTribeVideoMsg(tribeIdList.get(0),
                file.getPath(),
                coverPath,
                width,
                height,
                (int) file.length(),
                Math.round(duration));
        }
    }

    /**
     * Orders custom POIs around center by distance minus radius, so a negative value means the
     * center is inside. Inside places come before outside ones; among inside ones the deeper comes
     * first, and among outside ones the nearer. For left -50 and right -10, the absolute
     * difference 40 is positive, so left sorts first.
     */
    private class DistanceComparator implements Comparator<CustomPoiBean> {

        private LatLng center;

        public DistanceComparator(LatLng center) {
            this.center = center;
        }

        @Override
        public int compare(CustomPoiBean left, CustomPoiBean right) {
            float distanceToLeft = (float) (AMapUtils.calculateLineDistance(
                center,
                MapUtils.doubleToLatlng(new double[] {left.getLongitude(), left.getLatitude()}))
                - left.getRadii());
            float distanceToRight = (float) (AMapUtils.calculateLineDistance(
                center,
                MapUtils.doubleToLatlng(
                    new double[] {right.getLongitude(), right.getLatitude()}))
                - right.getRadii());
            if (distanceToLeft >= 0 && distanceToRight < 0) {
                return 1;
            }
            if (distanceToLeft < 0 && distanceToRight >= 0) {
                return -1;
            }
            if (distanceToLeft < 0 && distanceToRight < 0) {
                return (Math.abs(distanceToLeft) - Math.abs(distanceToRight)) > 0 ? -1 : 1;
            }
            return !((distanceToLeft - distanceToRight) > 0) ? -1 : 1;
        }

    }

    /**
     * 计算并显示一次引导
     *
     * @param color         颜色
     * @param guideTip      引导语
     * @param highlightLive 是否高亮实况
     */
    private void showOnSiteGuide(int color, int guideTip, boolean highlightLive) {
        if (!PreferenceUtils.getInstance().getBoolean("key_post_first_on_site", true)) {
            return;
        }

        new OnSiteGuideDialog.Builder(getActivity())
            .setOnSiteBgColor(color)
            .setOnSiteTip(guideTip, highlightLive)
            .setOnSiteOperateButton()
            .setPositiveListener((dialog, which) -> showKeyboardDelayed())
            .create()
            .show();
        PreferenceUtils.getInstance().putBoolean("key_post_first_on_site", false);
    }

    private Map<String, String> createPostForwardMap() {
        return createPostForwardMsg(forwardPostBean);
    }

    /**
     * The message carries the length or @ limit, so its text matches the checks in checkAndSend.
     */
    private void showOverflowDialog(boolean isAt) {
        Context context = getContext();
        AppUpdateDialog.AppUpdateDialogBuilder builder = new AppUpdateDialog.AppUpdateDialogBuilder(context);
        String content = isAt ? context.getString(R.string.at_overflow, MAX_AT_COUNT) : context.getString(
            R.string.post_overflow, MAX_POST_LENGTH);
        builder.setPositiveMessage(context.getString(R.string.i_know)).hideCancelButton().setMessage(content).create().show();
    }

    /**
     * Holds the Tracked annotation of handleSendClicked after its first reflective lookup.
     */
    private static Annotation postAnnotationCache;
    private static final int STORY_SHARE_CUSTOM_TYPE = 4517;
    private static JoinPoint.StaticPart pointcutSignature;

    /**
     * Builds the story-share card. The thumbnail is the picture URL, the g or v cover, or for m
     * the first item's url or cover. Returns null without a story or a post.
     */
    private Map<String, String> createStoryForwardMap(FeedPostBean forwardPostBean) {
        if (forwardPostBean == null || forwardPostBean.getStoryDetail() == null) {
            return null;
        }
        if (forwardPostBean.getPost() == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        String cover = "";
        PostContentDetail contentDetail = forwardPostBean.getPost().getPostDetail();
        if (contentDetail != null) {
            if (forwardPostBean.getPost().isPic()) {
                cover = contentDetail.getPictureURL();
            } else if ("g".equals(forwardPostBean.getType())) {
                cover = contentDetail.getGifCoverURL();
            } else if ("v".equals(forwardPostBean.getType())) {
                cover = contentDetail.getVideoCoverURL();
            } else if ("m".equals(forwardPostBean.getType())) {
                List<SubMixContent> list = contentDetail.getSubMixContentList();
                if (list == null || list.isEmpty()) {
                    cover = "";
                } else {
                    SubMixContent mixContent = list.get(0);
                    if ("p".equals(mixContent.getType())) {
                        cover = mixContent.getUrl();
                    } else {
                        cover = mixContent.getCoverUrl();
                    }
                }
            }
        }
        ApiRequestProxy.fillMapIfNOTEmpty(map, "thumbnail", cover);
        ApiRequestProxy.fillMapIfNOTEmpty(map, "storyId", Long.toString(forwardPostBean.getStoryDetail().getStoryId()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "storyName", forwardPostBean.getStoryDetail().getName());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "storyDays", Long.toString(forwardPostBean.getStoryDetail().getDays()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "name", forwardPostBean.getPost().getSenderName());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "msgType", "storyShare");
        ApiRequestProxy.fillMapIfNOTEmpty(map, "customType", Integer.toString(STORY_SHARE_CUSTOM_TYPE));
        return map;
    }

    /**
     * Maps ids returned by the relation check back to open ids: for each id, the chosen contact
     * with the same getId supplies getOpenId. Ids without a chosen contact are dropped, and input
     * order is kept.
     */
    private List<Long> mapOpenIds(@NonNull List<Long> uids) {
        List<Long> openIds = new ArrayList<>();
        List<SendContactBean> choiceList = contactAdapter.getChoiceUser();
        for (int i = 0; i < uids.size(); i++) {
            long targetId = uids.get(i);
            for (int j = 0; j < choiceList.size(); j++) {
                SendContactBean contactBean = choiceList.get(j);
                if (targetId == contactBean.getId()) {
                    openIds.add(contactBean.getOpenId());
                    break;
                }
            }
        }
        return openIds;
    }

    /**
     * Makes a cover from one frame when a video has no preview. The fetcher is created once and
     * released in onDestroy. On success the frame is saved to a new cover path, stored as the
     * media's preview and shown in both cover views; errors are only logged.
     */
    private void createVideoCover(final MediaBean bean) {
        try {
            if (thumbnailFetcher == null) {
                thumbnailFetcher = AliyunThumbnailFetcherFactory.createThumbnailFetcher();
            }
            thumbnailFetcher.addVideoSource(bean.getPath(), bean.getVideoCutStart() * 1000, 30000L, 0L);
            final long[] times = {0};
            thumbnailFetcher.setParameters(bean.getWidth(),
                bean.getHeight(),
                AliyunIThumbnailFetcher.CropMode.Mediate,
                VideoDisplayMode.SCALE,
                3);
            thumbnailFetcher.requestThumbnailImage(times, new AliyunIThumbnailFetcher.OnThumbnailCompletion() {
                @Override
                public void onThumbnailReady(Bitmap bitmap, long ts) {
                    try {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            String coverPath = newCoverPath();
                            FileUtils.saveBitmapToFile(bitmap, coverPath, false);
                            bean.setPreviewPath(coverPath);
                            SendEditFragment.this.coverPath = "file://" + coverPath;
                            coverImageView.setImageURI(SendEditFragment.this.coverPath);
                            bgCoverView.setImageURI(SendEditFragment.this.coverPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(LOG_TAG, "createVideoCover onThumbnailReady : " + e.toString());
                    }
                }

                @Override
                public void onError(int errorCode) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(LOG_TAG, "createVideoCover : " + e.toString());
        }
    }

    /**
     * 删除复制到即时通讯缓存的资源
     */
    private void clearMediaCache() {
        // Deletes both the file and the preview of every IM copy, then empties the list, so a
        // second call does nothing.
        if (savedMediaList.isEmpty()) {
            return;
        }
        for (MediaBean bean : savedMediaList) {
            RainbowFileUtil.deleteAppFileByPath(RBApplication.getInstance(), bean.getPath());
            RainbowFileUtil.deleteAppFileByPath(RBApplication.getInstance(), bean.getPreviewPath());
        }
        savedMediaList.clear();
    }

    /**
     * Shows the cover. Mixed posts also show the media count and keep the icon. Pictures show
     * their own file; videos show their preview, or get one from createVideoCover when none
     * exists.
     */
    private void showCoverMedia(MediaBean bean) {
        if (bean == null) {
            return;
        }
        coverIcon.setVisibility(View.VISIBLE);
        boolean isMixPost = "m".equals(postType);
        if (isMixPost) {
            coverText.setVisibility(View.VISIBLE);
            coverText.setText(String.valueOf(mediaList.size()));
        } else {
            coverText.setVisibility(View.GONE);
        }
        if (bean.getType() == MediaBean.TYPE_PIC) {
            coverPath = "file://" + bean.getPath();
            coverImageView.setImageURI(coverPath);
            bgCoverView.setImageURI(coverPath);
            if (!isMixPost) {
                coverIcon.setVisibility(View.GONE);
            }
        } else if (bean.getType() == MediaBean.TYPE_VIDEO) {
            String cover = bean.getPreviewPath();
            if (TextUtils.isEmpty(cover)) {
                createVideoCover(bean);
            } else {
                coverPath = "file://" + cover;
                coverImageView.setImageURI(coverPath);
                bgCoverView.setImageURI(coverPath);
            }
        }

    }

    /**
     * Each forward helper builds its card map, takes the caption from the forward dialog when one
     * exists, and hands both to sendShareToTargets.
     */
    private void sendAoiForward(List<Long> openIdList, List<Long> tribeIdList) {
        Map<String, String> messageMap = createAoiForwardMsg(forwardAoiBean);
        String content = "";
        if (sendDialog != null) {
            content = sendDialog.getEditTextString();
        }
        sendShareToTargets(content, openIdList, tribeIdList, messageMap);
    }

    /**
     * Derives postType and coverMedia. For resourceType 0: no media gives unknown; several give m
     * with the first as cover; a single picture gives p; a single video gives g for mode 2 and v
     * for mode 1. Types 1, 7, 8 and 9 map to t, u, f and l and use the first media as cover when
     * there is one.
     */
    private void resolvePostType() {
        if (resourceType == 0) {
            if (mediaList.isEmpty()) {
                postType = "unknown";
                return;
            }
            if (mediaList.size() > 1) {
                postType = "m";
                coverMedia = mediaList.get(0);
                return;
            }

            MediaBean bean = mediaList.get(0);
            if (bean.getType() == MediaBean.TYPE_PIC) {
                postType = "p";
            } else if (bean.getType() == MediaBean.TYPE_VIDEO) {
                if (bean.getMode() == 2) {
                    postType = "g";
                } else if (bean.getMode() == 1) {
                    postType = "v";
                }
            }
            coverMedia = bean;
        } else if (resourceType == 1) {
            postType = "t";
            if (mediaList.isEmpty()) {
                return;
            }
            coverMedia = mediaList.get(0);
        } else if (resourceType == 7) {
            postType = "u";
            if (mediaList.isEmpty()) {
                return;
            }
            coverMedia = mediaList.get(0);
        } else if (resourceType == 8) {
            postType = "f";
            if (mediaList.isEmpty()) {
                return;
            }
            coverMedia = mediaList.get(0);
        } else if (resourceType == 9) {
            postType = "l";
            if (mediaList.isEmpty()) {
                return;
            }
            coverMedia = mediaList.get(0);
        }
    }

    private void sendLiveForward(List<Long> openIdList, List<Long> tribeIdList) {
        Map<String, String> liveForwardMsg = createUserLiveForwardMsg(liveShareBean);
        final String content;
        if (sendDialog != null) {
            content = sendDialog.getEditTextString();
        } else {
            content = "";
        }
        // When voting is allowed, a non-empty caption is also put into the card as reason; the
        // callback still sends it separately as text.
        if (ShareActionUtil.canVote() && !TextUtils.isEmpty(content)) {
            liveForwardMsg.put("reason", content);
        }
        sendShareToTargets(content, openIdList, tribeIdList, liveForwardMsg);
    }

    private void sendPoiForward(List<Long> openIdList, List<Long> tribeIdList) {
        Map<String, String> messageMap = createPoiForwardMsg(forwardPoiBean);
        String content = "";
        if (sendDialog != null) {
            content = sendDialog.getEditTextString();
        }
        sendShareToTargets(content, openIdList, tribeIdList, messageMap);
    }

    private void sendPostForward(@NonNull List<Long> openIdList, @NonNull List<Long> tribeIdList) {
        Map<String, String> postForwardMsg = createPostForwardMap();
        final String content;
        if (sendDialog != null) {
            content = sendDialog.getEditTextString();
        } else {
            content = "";
        }
        if (ShareActionUtil.canVote() && !TextUtils.isEmpty(content)) {
            postForwardMsg.put("reason", content);
        }
        sendShareToTargets(content, openIdList, tribeIdList, postForwardMsg);
    }

    /**
     * Forwards the sent message to each tribe left in forwardTribeIds.
     */
    private void forwardToTribes(RBMessage message) {
        for (int i = 0; i < forwardTribeIds.size(); i++) {
            RBMsgManager.getInstance().forwardMessageToTribe(forwardTribeIds.get(i), message);
        }
    }

    /**
     * Forwards the chat messages one target at a time, users first. Each target's callback sends
     * the caption after the forward. The toast flag goes to the last tribe, or to the last user
     * when there are no tribes.
     */
    private void sendMessagesForward(List<Long> openIdList, List<Long> tribeIdList) {
        final String content;
        if (sendDialog != null) {
            content = sendDialog.getEditTextString();
        } else {
            content = "";
        }
        if (openIdList != null) {
            int size = openIdList.size();
            for (int i = 0; i < size; i++) {
                long toUid = openIdList.get(i);
                RBMsgManager.getInstance().forwardMsgs(toUid, forwardMessages);
                boolean isLast = (i == (size - 1)) && (tribeIdList == null || tribeIdList.isEmpty());
                RBMsgManager.getInstance().registerSendCallback(Long.toString(toUid),
                    false,
                    createTextCallback(content, String.valueOf(toUid), isLast));
            }
        }

        if (tribeIdList != null) {
            int size = tribeIdList.size();
            for (int i = 0; i < size; i++) {
                long toTribe = tribeIdList.get(i);
                RBMsgManager.getInstance().forwardMessagesToTribe(toTribe, forwardMessages);
                boolean isLast = (i == (size - 1));
                RBMsgManager.getInstance().registerSendCallback(String.valueOf(toTribe),
                    true,
                    createTribeTextCallback(content, toTribe, isLast));
            }
        }
    }

    /**
     * Sends the card to each user, then each tribe, registering a one-shot callback per target
     * that sends the caption afterwards. Only the last target toasts: with 2 users and 1 tribe
     * that is the tribe; with 2 users and no tribe it is the second user.
     */
    private void sendShareToTargets(String content, List<Long> openIdList, List<Long> tribeIdList, Map<String, String> map) {
        for (int i = 0; i < openIdList.size(); i++) {
            final String uid = Long.toString(openIdList.get(i));
            boolean isLast = (i == openIdList.size() - 1) && tribeIdList.size() == 0;
            RBMsgManager.getInstance().sendShareMsg(uid, map);
            RBMsgManager.getInstance().registerSendCallback(Long.toString(openIdList.get(i)), false, createTextCallback(content, uid, isLast));
        }

        for (int i = 0; i < tribeIdList.size(); i++) {
            final long tribeInt = tribeIdList.get(i);
            boolean isLast = i == tribeIdList.size() - 1;
            RBMsgManager.getInstance().sendTribeShareMsg(tribeInt, map);
            RBMsgManager.getInstance().registerSendCallback(Long.toString(tribeIdList.get(i)), true, createTribeTextCallback(content, tribeInt, isLast));
        }
    }

    private void sendStoryForward(@NonNull List<Long> openIdList, @NonNull List<Long> tribeIdList) {
        Map<String, String> map = createStoryForwardMap(forwardPostBean);
        String content = "";
        if (sendDialog != null) {
            content = sendDialog.getEditTextString();
        }
        sendShareToTargets(content, openIdList, tribeIdList, map);
    }

    private void sendTopicForward(List<Long> openIdList, List<Long> tribeIdList) {
        Map<String, String> messageMap = createTopicForwardMsg(forwardTopicBean);
        String content = "";
        if (sendDialog != null) {
            content = sendDialog.getEditTextString();
        }
        sendShareToTargets(content, openIdList, tribeIdList, messageMap);
    }

    private void sendUserCardForward(@NonNull List<Long> openIdList, @NonNull List<Long> tribeIdList) {
        Map<String, String> messageMap = createUserForwardMsg(Long.toString(forwardUserInfo.getUid()),
            forwardUserInfo.getUserName(), forwardUserInfo.getUserAvatar());
        String content = "";
        if (sendDialog != null) {
            content = sendDialog.getEditTextString();
        }
        sendShareToTargets(content, openIdList, tribeIdList, messageMap);
    }

    /**
     * Location detail precedence shared by the four getAoi* helpers: the user-adjusted aoi, then
     * the adapter's chosen aoi, then AMapManager.
     */
    private String getAoiCountry() {
        if (hasAdjustedAoi && adjustedAoi != null) {
            return adjustedAoi.getCountry();
        }
        AoiBean choiceAoiBean = contactAdapter.getChoiceAoiBean();
        if (choiceAoiBean != null) {
            return choiceAoiBean.getCountry();
        }
        AMapManager aoiManager = AMapManager.getInstance();
        return aoiManager.getCountry();
    }

    private String newCoverPath() {
        return RainbowFileUtil.getVideoCoverPath();
    }

    private String getAoiDistrict() {
        if (hasAdjustedAoi && adjustedAoi != null) {
            return adjustedAoi.getDistrict();
        }
        AoiBean choiceAoiBean = contactAdapter.getChoiceAoiBean();
        if (choiceAoiBean != null) {
            return choiceAoiBean.getDistrict();
        }
        AMapManager aoiManager = AMapManager.getInstance();
        return aoiManager.getDistrict();
    }

    private String getAoiProvince() {
        if (hasAdjustedAoi && adjustedAoi != null) {
            return adjustedAoi.getProvince();
        }
        AoiBean choiceAoiBean = contactAdapter.getChoiceAoiBean();
        if (choiceAoiBean != null) {
            return choiceAoiBean.getProvince();
        }
        AMapManager aoiManager = AMapManager.getInstance();
        return aoiManager.getProvince();
    }

    private String buildAtUserLink(String atUserId, String atUserName) {
        return "<a href=\""
            + String.format(getResources().getString(R.string.at_user_url),
            "u",
            atUserId)
            + "\">"
            + "@"
            + atUserName
            + "</a>";
    }

    /**
     * Counts the trimmed text, with spaces, newlines and carriage returns at half weight. "ab c"
     * followed by a newline trims to "ab c" and counts 1 + 1 + 0.5 + 1 = 3.5; empty text counts 0.
     */
    private float countTextLength(CharSequence content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        }
        String text = content.toString().trim();
        float length = 0;
        char c;
        for (int i = 0; i < text.length(); i++) {
            c = text.charAt(i);
            if (c == '\n' || c == ' ' || c == '\r') {
                length += 0.5f;
            } else {
                length += 1;
            }
        }
        return length;
    }

    private String getAoiTownship() {
        if (hasAdjustedAoi && adjustedAoi != null) {
            return adjustedAoi.getTownship();
        }
        AoiBean choiceAoiBean = contactAdapter.getChoiceAoiBean();
        if (choiceAoiBean != null) {
            return choiceAoiBean.getTownship();
        }
        AMapManager aoiManager = AMapManager.getInstance();
        return aoiManager.getTownship();
    }

    /**
     * The picker returns the user id and name; the true flag removes the typed @ first.
     */
    private void handleAtUserResult(Intent data) {
        if (data == null) {
            return;
        }
        String atUserId = data.getStringExtra("extra_userId");
        String atUserName = data.getStringExtra("extra_userName");
        insertAtUser(atUserId, atUserName, true);
    }

    /**
     * Forward-dialog pattern shared by the share dialogs. checkAndSend disabled the send button,
     * so every exit that does not send (no selection, negative button, cancel) enables it again,
     * and the positive button continues with resolveRelations.
     */
    private void showAoiForwardDialog() {
        if (getSelectedCount() == 0) {
            sureButton.setEnabled(true);
            return;
        }
        sendDialog = new ForwardDialog.Builder(getActivity())
            .setImageUrl(null, true)
            .setContent("["
                + getResources().getString(R.string.fence)
                + "] "
                + StringUtils.combineCityAndAoiName(
                forwardAoiBean.getAoiCity(),
                forwardAoiBean.getAoiName()))
            .setFriends(contactAdapter.getChoiceUser())
            .setPositiveListener((dialog, which) -> resolveRelations())
            .setNegativeListener((dialog, which) -> sureButton.setEnabled(true))
            .create();
        sendDialog.setOnCancelListener(dialog -> sureButton.setEnabled(true));
        sendDialog.show();
    }

    /**
     * Builds the aoi-share card and returns null for a null bean. Numbers are turned into strings,
     * and each value goes through fillMapIfNOTEmpty. customType differs per card kind: 4511 post,
     * 4512 user, 4513 aoi and poi, 4514 live, 4517 story, 4518 topic.
     */
    public static Map<String, String> createAoiForwardMsg(AoiShareMessageBean bean) {
        if (bean == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "msgType", "aoiShare");
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiId", bean.getAoiId());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiName", bean.getAoiName());
        String aoiCity = bean.getAoiCity();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "fullName",
            StringUtils.combineCityAndAoiName(aoiCity, bean.getAoiName()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiCity", aoiCity);
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiPostCount", String.valueOf(bean.getAoiPostCount()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "senderCount", String.valueOf(bean.getSenderCount()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiPic", bean.getAoiPic());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "latitude", String.valueOf(bean.getLatitude()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "longitude", String.valueOf(bean.getLongitude()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "area", String.valueOf(bean.getArea()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "postList", bean.getPostList());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "customType", Integer.toString(4513));
        return map;
    }

    /**
     * The poi card reuses msgType aoiShare and customType 4513 from the aoi card, adding the poi
     * id, the poi name and a city-aoi-poi full name.
     */
    public static Map<String, String> createPoiForwardMsg(PoiShareMessageBean bean) {
        if (bean == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "msgType", "aoiShare");
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiId", bean.getAoiId());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiName", bean.getAoiName());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "poiId", bean.getPoiId());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "poiName", bean.getPoiName());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "fullName",
            StringUtils.combineCityAoiPoiName(bean.getAoiCity(), bean.getAoiName(), bean.getPoiName()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiCity", bean.getAoiCity());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "poiPostCount", String.valueOf(bean.getPoiPostCount()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "senderCount", String.valueOf(bean.getSenderCount()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "postList", bean.getPostList());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "poiPic", bean.getPoiPic());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "customType", Integer.toString(4513));
        return map;
    }

    /**
     * Post-share card. The thumbnail comes from the picture, the star-face picture, or the cover
     * matching the post type, and the post's text becomes postDesc. Returns null without a post.
     */
    public static Map<String, String> createPostForwardMsg(FeedPostBean bean) {
        if (bean == null || bean.getPost() == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "postId", Long.toString(bean.getPostId()));
        PostContentDetail postDetail = bean.getPost().getPostDetail();
        String cover = "";
        if (postDetail != null) {
            if (bean.getPost().isPic()) {
                cover = postDetail.getPictureURL();
            } else if (bean.getPost().isStarFace()) {
                cover = postDetail.getStarPostPicURL();
            } else if ("g".equals(bean.getType())) {
                cover = postDetail.getGifCoverURL();
            } else if ("v".equals(bean.getType())) {
                cover = postDetail.getVideoCoverURL();
            } else if ("m".equals(bean.getType())) {
                List<SubMixContent> list = postDetail.getSubMixContentList();
                if (list != null && !list.isEmpty()) {
                    SubMixContent mixContent = list.get(0);
                    cover = "p".equals(mixContent.getType()) ? mixContent.getUrl() : mixContent.getCoverUrl();
                }
            }
        }
        String content = bean.getPost().getContent();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "name", bean.getPost().getSenderName());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "avatar", bean.getPost().getSenderAvatar());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "thumbnail", cover);
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentType", bean.getPost().getOtherContentType());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "postDesc", !TextUtils.isEmpty(content) ? content : "");
        ApiRequestProxy.fillMapIfNOTEmpty(map, "senderId", String.valueOf(bean.getSenderId()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "msgType", "postShare");
        ApiRequestProxy.fillMapIfNOTEmpty(map, "customType", Integer.toString(4511));
        return map;
    }

    public static Map<String, String> createTopicForwardMsg(TopicShareMessageBean bean) {
        if (bean == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "msgType", "topicShare");
        ApiRequestProxy.fillMapIfNOTEmpty(map, "id", String.valueOf(bean.getId()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "name", bean.getName());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "postCount", String.valueOf(bean.getPostCount()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "senderCount", String.valueOf(bean.getSenderCount()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "coverUrl", bean.getCoverUrl());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "postList", bean.getPostList());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "summary",
            RBApplication.getInstance().getString(R.string.share_topic));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "customType", Integer.toString(4518));
        return map;
    }

    /**
     * User card; only a null uid yields null.
     */
    public static Map<String, String> createUserForwardMsg(String uid, String name, String avatar) {
        if (uid == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "uid", uid);
        ApiRequestProxy.fillMapIfNOTEmpty(map, "name", name);
        ApiRequestProxy.fillMapIfNOTEmpty(map, "avatar", avatar);
        ApiRequestProxy.fillMapIfNOTEmpty(map, "msgType", "postCard");
        ApiRequestProxy.fillMapIfNOTEmpty(map, "customType", Integer.toString(4512));
        return map;
    }

    /**
     * Live card; numeric fields are turned into strings by concatenation.
     */
    public static Map<String, String> createUserLiveForwardMsg(LiveFeedShareBean bean) {
        if (bean == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>(16);
        ApiRequestProxy.fillMapIfNOTEmpty(map, "msgType", "liveShare");
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiName", bean.getAoiName());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiCity", bean.getAoiCity());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiPic", bean.getAoiPic());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "avatar", bean.getAvatar());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "commentCount", "" + bean.getCommentCount());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "liveId", "" + bean.getLiveId());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "name", bean.getName());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "postId", "" + bean.getPostId());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "scoreCount", "" + bean.getScoreCount());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "senderId", "" + bean.getSenderId());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "postList", bean.getPostList());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "customType", Integer.toString(4514));
        return map;
    }

    /**
     * One message is previewed by its notification brief; several show a count line. Exits that do
     * not send enable the button again.
     */
    private void showMessageForwardDialog() {
        if (getSelectedCount() == 0) {
            sureButton.setEnabled(true);
            return;
        }
        int size = forwardMessages.size();
        ForwardDialog.Builder builder = new ForwardDialog.Builder(getActivity());
        builder.setImageUrl(null, true);
        if (size == 1) {
            builder.setContent(NotificationService.getMessageBrief(getContext(), forwardMessages.get(0)));
        } else {
            builder.setContent("[" + getResources().getString(R.string.forward_one_by_one) + "] "
                + getResources().getString(R.string.message_count, size));
        }
        sendDialog = builder
            .setFriends(contactAdapter.getChoiceUser())
            .setPositiveListener((dialog, which) -> resolveRelations())
            .setNegativeListener((dialog, which) -> sureButton.setEnabled(true))
            .create();
        sendDialog.setOnCancelListener(dialog -> sureButton.setEnabled(true));
        sendDialog.show();
    }

    /**
     * Sends the click through UserInfoAspect. A join point is built from the static signature, a
     * closure carries this, the view and the join point, and the Tracked annotation is looked up
     * once by reflection and then cached. Any Throwable from the aspect is rethrown as is, without
     * wrapping.
     */
    @Tracked(event = "Post")
    private void handleSendClicked(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(pointcutSignature, this, this, view);
            UserInfoAspect aspect = UserInfoAspect.aspectOf();
            Object[] closureArgs = {this, view, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new SendEditFragmentClosure(closureArgs).linkClosureAndJoinPoint(69648);
            Annotation annotation = postAnnotationCache;
            if (annotation == null) {
                // 通过方法名查找注解，方法名需保持为 handleSendClicked
                annotation = SendEditFragment.class.getDeclaredMethod("handleSendClicked", View.class)
                    .getAnnotation(Tracked.class);
                postAnnotationCache = annotation;
            }
            aspect.checkUserInfoComplemented(proceedingJoinPoint, (Tracked) annotation);
        } catch (Throwable finalTarget) {
            throw rethrowUnchecked(finalTarget);
        }
    }

    /**
     * The generic cast lets a checked Throwable be thrown from a method that declares none; the
     * RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable target) throws T {
        throw (T) target;
    }

    /**
     * Nearby POIs and the upper/lower aoi list are refreshed together for the same coordinates.
     */
    private void requestNearbyPois(double lng, double lat) {
        if (aoiRequester != null) {
            aoiRequester.requestNearbyPois(lng, lat);
        }
        reGeocodeAoi(lng, lat);
    }

    /**
     * Describes handleSendClicked(View) as a method-execution join point; the name strings must
     * match the real method, as the annotation lookup does.
     */
    private static void initAspectPointcut() {
        Factory factory = new Factory("SendEditFragment.java", SendEditFragment.class);
        pointcutSignature = factory.makeSJP("method-execution", factory.makeMethodSig(
            "2", "handleSendClicked", "com.alibaba.android.luffy.biz.sendedit.SendEditFragment", "android.view.View", "v",
            "", "void"), 1611);
    }

    /**
     * Runs the send checks in order. A muted user sees the mute dialog; weighted text over 200 or
     * more than 30 @ items open the overflow dialog. Only then is the button disabled. The first
     * forward bean that is set picks its dialog, in the order post, user card, aoi, poi, topic,
     * live, messages; with none, the post path runs. PublishContent.remove runs after any of those
     * paths.
     */
    static final void checkAndSend(SendEditFragment fragment, View view, JoinPoint joinPoint) {
        if (UserManager.getInstance().isShutup()) {
            ShutupDialog.show(null, UserManager.getInstance()
                .getShutupHint());
            return;
        }
        CharSequence text = fragment.contentInput.getText();
        if (!TextUtils.isEmpty(text)
            && fragment.countTextLength(URLSpanNoUnderline.trimAndFormatText(text.toString())) > MAX_POST_LENGTH) {
            fragment.showOverflowDialog(false);
            return;
        }
        List<AtSpanEditText.SpanItem> items = fragment.contentInput.getAtItems();
        if (items != null && items.size() > MAX_AT_COUNT) {
            fragment.showOverflowDialog(true);
            return;
        }
        view.setEnabled(false);
        if (fragment.forwardPostBean != null) {
            fragment.showPostForwardDialog();
        } else if (fragment.forwardUserInfo != null) {
            fragment.showUserCardDialog();
        } else if (fragment.forwardAoiBean != null) {
            fragment.showAoiForwardDialog();
        } else if (fragment.forwardPoiBean != null) {
            fragment.showPoiDialog();
        } else if (fragment.forwardTopicBean != null) {
            fragment.showTopicDialog();
        } else if (fragment.liveShareBean != null) {
            fragment.showLiveFeedDialog();
        } else if (fragment.forwardMessages != null && !fragment.forwardMessages.isEmpty()) {
            fragment.showMessageForwardDialog();
        } else {
            fragment.submitOrShowGuide();
        }
        PublishContent.remove();
    }

    /**
     * 解析待发送人的关系
     */
    private void resolveRelations() {
        List<Long> openIdList = new ArrayList<>();
        List<SendContactBean> choiceList = contactAdapter.getChoiceUser();
        for (int i = 0; i < choiceList.size(); i++) {
            if (choiceList.get(i).isTribe()) {
                tribeIds.add(choiceList.get(i).getId());
            } else {
                openIdList.add(choiceList.get(i).getId());
            }
        }
        if (openIdList.size() > 0) {
            dataRequester.requestUserRelationship(openIdList);
        } else {
            contactCallback.requestFriendRelation(new ArrayList<>(), new ArrayList<>());
        }
    }

    private SendEditCallback contactCallback = new SendEditCallback() {

        // Results for an aoi other than the current one are dropped.
        @Override
        public void requestPoiAreaInfo(boolean isAppend, String aoiId, List<PoiAreaBean> poiAreaList) {
            if (isInvalidActivity()) {
                return;
            }
            if (!aoiId.equals(SendEditFragment.this.aoiId)) {
                return;
            }
            contactAdapter.setPoiAreaInfo(isAppend, aoiId, poiAreaList);
        }

        @Override
        public void requestBTPoiInfo(List<CustomPoiBean> poiList) {

        }

        @Override
        public void requestCustomPoiInfo(String aoiId, List<CustomPoiBean> poiList) {

        }

        @Override
        public void requestContactComplete(ContactGroups list) {
            // Stores the groups even when null, so contact search sees the latest value. It then
            // mirrors the three lists locally for the letter offsets and asks FriendManager for
            // special friends.
            contactResult = list;
            if (list == null) {
                return;
            }
            friendList.clear();
            recentList.clear();
            allList.clear();
            if (contactAdapter != null) {
                contactAdapter.setData(list.getCareList(), list.getRecentList(), list.getAllList());
            }
            if (list.getCareList() != null) {
                friendList.addAll(list.getCareList());
            }
            if (list.getRecentList() != null) {
                recentList.addAll(list.getRecentList());
            }
            if (list.getAllList() != null) {
                allList.addAll(list.getAllList());
            }
            letterIndexMap = list.getIndexMap();
            FriendManager.getInstance().fetchCareFriendsListFromServer();
        }

        @Override
        public void requestPostIsNewLive(LiveStateModel liveState) {
            if (isInvalidActivity()) {
                return;
            }
            if (liveState == null) {
                return;
            }
            // followAoi travels with the publish request built later.
            followAoi = liveState.isFollowAoi();
            updateOnSiteState(liveState);

        }

        @Override
        public void setUserHasPost(boolean hasPost) {
            // Once the server says the user has posted, the per-user flag stops further checks.
            if (hasPost) {
                String uid = UserManager.getInstance().getUid();
                PreferenceUtils.getInstance().putBoolean("key_user_first_post" + uid, false);
            }
            userHasPost = hasPost;
        }

        @Override
        public void requestStories(boolean isMine, List<FeedStoryDetailModel> models) {
            contactAdapter.updateStories(isMine, models);
        }

        @Override
        public void requestUserLabels(List<String> labels) {
            if (isInvalidActivity()) {
                return;
            }
            UserManager.getInstance().setUserShowLabels(labels);
        }

        // Called with the ids still valid after the relation check and those that were removed.
        // With nothing left and no location it aborts with a toast and enables the button again.
        // Share mode dispatches by resourceType. Post mode sends each entry of savedMediaList, the
        // first carrying the caption, and expects that many successes. Toasts and the follow-up
        // page are chosen afterwards.
        @Override
        public void requestFriendRelation(@NonNull List<Long> openIdList, @NonNull List<Long> removedIdList) {
            if (openIdList.size() == 0 && tribeIds.size() == 0 && !contactAdapter.isChoiceLocation()) {
                ToastUtils.show(RBApplication.getInstance(),
                    R.string.send_edit_friends_be_removed_all,
                    Toast.LENGTH_SHORT);
                sureButton.setEnabled(true);
                return;
            }
            //此处把openIdList还原为idList
            List<Long> idList = mapOpenIds(openIdList);
            if (sendType == MODE_SHARE) {
                if (resourceType == 5 && forwardPostBean != null) {
                    sendPostForward(idList, tribeIds);
                } else if (resourceType == 4 && forwardUserInfo != null) {
                    sendUserCardForward(idList, tribeIds);
                } else if (resourceType == 2 && forwardAoiBean != null) {
                    sendAoiForward(idList, tribeIds);
                } else if (resourceType == 3 && forwardPoiBean != null) {
                    sendPoiForward(idList, tribeIds);
                } else if (resourceType == 10) {
                    sendLiveForward(idList, tribeIds);
                } else if (resourceType == 11) {
                    sendMessagesForward(idList, tribeIds);
                } else if (resourceType == 12 && forwardPostBean != null) {
                    sendStoryForward(idList, tribeIds);
                } else if (resourceType == 13 && forwardTopicBean != null) {
                    sendTopicForward(idList, tribeIds);
                }
            } else {
                // Media with mode 1 or 2 go out as video, all others as image.
                pendingSendCount = savedMediaList.size();
                for (int i = 0; i < savedMediaList.size(); i++) {
                    MediaBean bean = savedMediaList.get(i);
                    boolean isVideo = bean.getMode() == 1
                        || bean.getMode() == 2;
                    sendMediaMessages(idList, tribeIds, bean.getPath(), bean.getPreviewPath(), isVideo, false,
                        bean.getWidth(), bean.getHeight(), bean.getDuration(), i == 0);
                }
            }
            // Number of targets actually messaged: valid users plus tribes.
            int sentCount = openIdList.size() + tribeIds.size();
            boolean isFinish = false;
            // No valid users, although some chosen contacts were users, means all of those users
            // were removed. The page still closes when tribes got the message.
            if (openIdList.size() == 0 && contactAdapter.getChoiceUser().size() != tribeIds.size()) {
                if (tribeIds.size() > 0) {
                    isFinish = true; //直接结束当前页
                }
                ToastUtils.show(RBApplication.getInstance(),
                    R.string.send_edit_friends_be_removed_all,
                    Toast.LENGTH_SHORT);
            } else {
                isFinish = true;
                if (removedIdList.size() > 0) {
                    ToastUtils.show(RBApplication.getInstance(),
                        R.string.send_edit_friends_be_removed_part,
                        Toast.LENGTH_SHORT);
                }
            }

            if (isInvalidActivity()) {
                return;
            }

            // Share mode closes without a result once anything was sent.
            if (sendType == MODE_SHARE && sentCount >= 1) {
                getActivity().finish();
                return;
            }

            // Chooses where to land after a post send. One target opens its chat (page 2), or page
            // 3 for a tribe known to TribeAlarmScheduler. Two users land on page 0; one user plus
            // one known tribe opens the user's chat. Three or more targets land on page 0.
            if (sentCount == 1) { //仅发送到一个对象时，跳转到聊天页
                gotoPage = 2;
                if (openIdList.size() == 0) {
                    talkUid = tribeIds.get(0);
                    if (TribeAlarmScheduler.getInstance().getTribeInfo(Long.toString(talkUid)) != null) {
                        gotoPage = 3;
                    }
                    talkIsTribe = true;
                } else {
                    talkUid = openIdList.get(0);
                    talkOpenId = idList.get(0);
                    talkIsTribe = false;
                }
            } else if (sentCount == 2) { //发送到两个对象
                if (tribeIds.size() == 0) {
                    gotoPage = 0;
                } else if (tribeIds.size() == 1) {
                    if (TribeAlarmScheduler.getInstance().getTribeInfo(Long.toString(tribeIds.get(0))) != null) {
                        if (openIdList.size() > 0) {
                            gotoPage = 2;
                            talkUid = openIdList.get(0);
                            talkOpenId = idList.get(0);
                            talkIsTribe = false;
                        } else {
                            gotoPage = 0;
                        }
                    } else {
                        gotoPage = 0;
                    }

                } else if (tribeIds.size() == 2) {
                    // With two tribes, talkUid is the last one missing from TribeAlarmScheduler,
                    // and the chat opens only if one of them was found there and the other was not.
                    boolean isTribe = false;
                    for (int i = 0; i < tribeIds.size(); i++) {
                        long tribeId = tribeIds.get(i);
                        if (TribeAlarmScheduler.getInstance().getTribeInfo(Long.toString(tribeId)) != null) {
                            isTribe = true;
                        } else {
                            talkUid = tribeId;
                        }
                    }
                    if (isTribe && talkUid != 0) {
                        gotoPage = 2;
                        talkIsTribe = true;
                    } else {
                        gotoPage = 0;
                    }
                }
            } else if (sentCount > 2) {
                gotoPage = 0;
            }

            // A chosen location overrides the chat target and always finishes the page.
            if (contactAdapter.isChoiceLocation()) {
                gotoPage = 1;
                isFinish = true;
            }

            if (isFinish) {
                buildActivityResult();
                getActivity().finish();
            }
        }

    };

    /**
     * Takes the location, weather included, of the first media that carries one; without any,
     * AMapManager's current location is used.
     */
    private void applyLocationFromMedia() {
        if (mediaList == null) {
            applyDefaultLocation();
            return;
        }
        for (int i = 0; i < mediaList.size(); i++) {
            LocationBean locationBean = mediaList.get(i).getLocationBean();
            if (locationBean != null) {
                city = locationBean.getAoiCity();
                aoiId = locationBean.getAoiId();
                aoiImage = locationBean.getAoiImage();
                typeImage = locationBean.getAoiTypeImage();
                aoiName = locationBean.getAoiName();
                longitude = locationBean.getLongitude();
                latitude = locationBean.getLatitude();
                weather = locationBean.getWeather();
                return;
            }
        }
        applyDefaultLocation();
    }

    private void applyDefaultLocation() {
        longitude = AMapManager.getInstance().getLongitude();
        latitude = AMapManager.getInstance().getLatitude();
        aoiId = AMapManager.getInstance().getAoiID();
        aoiImage = AMapManager.getInstance().getAoiImage();
        typeImage = AMapManager.getInstance().getAoiTypeImage();
        aoiName = AMapManager.getInstance().getAoiName();
        city = AMapManager.getInstance().getAoiCity();
    }

    /**
     * Creates the adapter (style 1 in post mode, 0 in share mode) and a layout manager that stops
     * scrolling while scrollEnabled is false. The adapter's aoi is the adjusted one when present;
     * otherwise it is a bean built from the current fields, when the aoi id is valid.
     */
    private void bindContactList(View view) {
        contactRecyclerView = (RecyclerView) view
            .findViewById(R.id.fse_recyclerview);
        isSpecialType = "u".equals(postType)
            || "f".equals(postType)
            || "l".equals(postType)
            || "t".equals(postType);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
            LinearLayoutManager.VERTICAL,
            false) {
            @Override
            public boolean canScrollVertically() {
                return scrollEnabled && super.canScrollVertically();
            }
        };

        contactRecyclerView.setLayoutManager(layoutManager);
        if (sendType == MODE_POST) {
            contactAdapter = new SendEditAdapter(this, 1, false);
        } else {
            contactAdapter = new SendEditAdapter(this, 0, false);
        }
        contactAdapter.setLocation(aoiName, city);
        // Contact search gets the loaded groups and the current choice, and returns through
        // REQUEST_CONTACTS.
        contactAdapter.setSearchClickListener(v -> RBActivityLauncherUtils.enterSearchContactsActivityForResult(this, REQUEST_CONTACTS,
            contactResult, contactAdapter.getChoiceUser(), contactAdapter.getStyle() == 1));
        if (isSpecialType) {
            contactAdapter.setShowOnlySelfVisibility(false);
        }
        contactAdapter.setItemChangedListener(itemChangedListener);
        contactAdapter.setAoiChangeListener(this);
        contactAdapter.setVisibleChangeListener(this);
        contactAdapter.setStoryCallback(this);
        contactRecyclerView.setAdapter(contactAdapter);
        contactRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        if (selectedPoi != null) {
            contactAdapter.setCurrentPoi(selectedPoi);
        }
        if (adjustedAoi != null) {
            contactAdapter.setAoiBean(adjustedAoi);
        } else if (AMapManager.isValidAoiID(aoiId)) { //没有设置位置的时候才需要
            AoiBean defaultAoi = new AoiBean();
            defaultAoi.setAoiName(aoiName);
            defaultAoi.setCity(city);
            defaultAoi.setAoiId(aoiId);
            defaultAoi.setLoc(new Double[]{longitude, latitude});
            contactAdapter.setAoiBean(defaultAoi);
        }
    }

    private void bindTopicView(View view) {
        topicView = (TextView) view.findViewById(R.id.fse_selected_topic);
        view.findViewById(R.id.ll_send_status).setOnClickListener(this);
        lengthView = (TextView) view.findViewById(R.id.tv_length_limit);
        if (topicBean != null && !TextUtils.isEmpty(topicBean.getName())) {
            topicView.setText(String.format(getString(R.string.topic_format_text), topicBean.getName()));
            topicView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the input and the light-aoi badge, whose animated image autoplays when the badge is
     * available.
     */
    private void bindEditViews(View view) {
        contentInput = (AtSpanEditText) view.findViewById(R.id.fse_edit);
        contentInput.setOnAtDetectedListener(this);
        aoiLightLayout = (LinearLayout) view.findViewById(R.id.fse_light_aoi);
        editZone = (LinearLayout) view.findViewById(R.id.fse_edit_zone);
        aoiLottieView = (SimpleDraweeView) view.findViewById(R.id.fse_aoi_lottie);
        if (isLightAoiAvailable()) {
            aoiLightLayout.setVisibility(View.VISIBLE);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(IMAGE_URI))
                .build();
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setOldController(aoiLottieView.getController());
            controller.setImageRequest(request);
            controller.setAutoPlayAnimations(true);
            aoiLottieView.setController(controller.build());
        } else {
            aoiLightLayout.setVisibility(View.GONE);
        }
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null) {
                    return;
                }
                // The counter shows the weighted length truncated to an int. A toast appears when
                // that length is over 200 and above the raw length captured before the change.
                int length = (int) countTextLength(editable);
                lengthView.setText(length + "/200");
                if (length > MAX_POST_LENGTH && length > lastTextLength) {
                    Context context = RBApplication.getInstance();
                    ToastUtils.show(context,
                        context.getString(R.string.post_overflow_toast, MAX_POST_LENGTH),
                        2000);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lastTextLength = charSequence == null ? 0 : charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A lone leading space, newline or carriage return is cleared, so the input cannot
                // start with whitespace.
                String result = contentInput.getText().toString();
                if (!TextUtils.isEmpty(result) && result.length() == 1) {
                    char first = result.charAt(0);
                    if (first == ' ' || first == '\n' || first == '\r') {//屏蔽开始就是空格的输入
                        contentInput.resetText("");
                    }
                }
            }
        });
        showKeyboardDelayed();
    }

    /**
     * Copies an aoi bean into the location fields; null is ignored.
     */
    private void applyAoi(AoiBean bean) {
        if (bean == null) {
            return;
        }
        city = bean.getCity();
        aoiId = bean.getAoiId();
        aoiImage = bean.getAoiImage();
        typeImage = bean.getTypeImage();
        aoiName = bean.getAoiName();
        longitude = bean.getLongitude();
        latitude = bean.getLatitude();
    }

    private void showTopicDialog() {
        if (getSelectedCount() == 0) {
            sureButton.setEnabled(true);
            return;
        }
        ForwardDialog.Builder builder = new ForwardDialog.Builder(getActivity());
        String topicName = forwardTopicBean.getName();

        sendDialog = builder
                .setImageUrl(null, true)
                .setContent(getResources().getString(R.string.share_topic) + " " + topicName)
                .setFriends(contactAdapter.getChoiceUser())
                .setPositiveListener((dialog, which) -> resolveRelations())
                .setNegativeListener((dialog, which) -> sureButton.setEnabled(true))
                .create();
        sendDialog.setOnCancelListener(dialog -> sureButton.setEnabled(true));
        sendDialog.show();
    }

    /**
     * Hides the letter overlay; rescheduled on each index touch.
     */
    private Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            overlayText.setVisibility(View.GONE);
        }
    };

    /**
     * Binds all views. In post mode without media the activity is asked to finish, but binding
     * still runs. The bind steps come before applyInitialState, which needs the input, the adapter
     * and the letter list. The first-time indicator blocks scrolling with an unreachable touch
     * slop until its close view restores the system slop, records that the indicator was seen and
     * shows the keyboard.
     */
    private void bindFragmentViews(View view) {
        if (sendType == MODE_POST && mediaList.isEmpty()) {//有时候没取到数据需要退出页面
            getActivity().finish();
        }
        parentView = view.findViewById(R.id.fse_parent_view);
        contentView = view.findViewById(R.id.fse_content);
        backButton = (ImageView) view.findViewById(R.id.fse_back);
        sureButton = (TextView) view.findViewById(R.id.fse_sure);

        coverZone = (FrameLayout) view.findViewById(R.id.fse_cover_zone);
        coverIcon = (ImageView) view.findViewById(R.id.fse_cover_icon);
        coverText = (TextView) view.findViewById(R.id.fse_cover_text);
        coverImageView = (SimpleDraweeView) view.findViewById(R.id.fse_cover);
        coverFrame = (FrameLayout) view.findViewById(R.id.fse_cover_ff);
        bgCoverView = (SimpleDraweeView) view.findViewById(R.id.fse_bg_cover);
        flagText = (TextView) view.findViewById(R.id.fse_current_flag_text);

        coverImageView.setOnClickListener(coverClickListener);

        backButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        bindEditViews(view);
        bindContactList(view);
        bindLetterList(view);
        bindTopicView(view);
        bindOnSiteLayout(view);
        applyInitialState();

        indicatorView = view.findViewById(R.id.fse_indicator);
        topShadowView = view.findViewById(R.id.sei_top_shadow);
        briefTextView = view.findViewById(R.id.sei_text_brief);
        closeView = view.findViewById(R.id.sei_close);
        //显示发布提示
        boolean showIndicator = PreferenceUtils.getInstance().showSendEditIndicator();
        if (showIndicator && sendType == MODE_POST && !isSpecialType) {
            indicatorView.setVisibility(View.VISIBLE);
            adjustListHeight();
            scrollEnabled = false; // 关闭滑动
            contactRecyclerView.setScrollingTouchSlop(Integer.MAX_VALUE);
            closeView.setOnClickListener(v -> {
                indicatorView.setVisibility(View.GONE);
                scrollEnabled = true;
                contactRecyclerView.setScrollingTouchSlop(ViewConfiguration.getTouchSlop());
                PreferenceUtils.getInstance().setShowSendEditIndicator(false);
                showKeyboardDelayed();
            });
        }
        if (uiReadyRunnable != null) {
            uiReadyRunnable.run();
        }
    }

    /**
     * Sizes the guide overlay. With POI rows the shadow is 310 dp and the text starts at 260 dp;
     * otherwise 260 dp and 210 dp, the same 50 dp shift.
     */
    private void adjustListHeight() {
        ViewGroup.LayoutParams guideLp = topShadowView.getLayoutParams();
        guideLp.height = contactAdapter.hasPoiData() ? DisplayUtils.dp2px(310)
            : DisplayUtils.dp2px(260);
        topShadowView.setLayoutParams(guideLp);
        ViewGroup.MarginLayoutParams textLp = (ViewGroup.MarginLayoutParams) briefTextView.getLayoutParams();
        textLp.topMargin = contactAdapter.hasPoiData() ? DisplayUtils.dp2px(260)
            : DisplayUtils.dp2px(210);
        briefTextView.setLayoutParams(textLp);
    }

    /**
     * Sizes the background cover to the screen width for the camera ratio: 0 is 4:3 (1080 px wide
     * gives 1440 high), 1 is square below the top mask, 2 is 16:9 (1080 gives 1920). Other values
     * keep the full-parent height.
     */
    private void computeCameraLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        params.width = SystemUtils.getScreenWidth();
        switch (cameraRatio) {
        case 0:
            params.height = params.width * 4 / 3;
            params.topMargin = 0;
            break;
        case 1:
            params.height = params.width;
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.camera_top_mask_1_1);
            break;
        case 2:
            params.height = params.width * 16 / 9;
            params.topMargin = 0;
            break;
        default:
            break;
        }
        bgCoverView.setLayoutParams(params);
    }

    /**
     * Shows the badge only when light-aoi is available and no cut-off time is set; otherwise hides
     * it.
     */
    private void updateLightAoi() {
        if (isLightAoiAvailable() && cutOffTime == 0) {
            aoiLightLayout.setVisibility(View.VISIBLE);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(IMAGE_URI))
                .build();
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setOldController(aoiLottieView.getController());
            controller.setImageRequest(request);
            controller.setAutoPlayAnimations(true);
            aoiLottieView.setController(controller.build());
        } else {
            aoiLightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fresco resource URI of the badge's animated image, loaded with autoplay.
     */
    private static final String IMAGE_URI = "res://drawable/2131231966";
    private boolean onSiteChecked = false; //是否已处理过实况状态
    private LoadingDialog loadingDialog;
    private SendGuideDialog guideDialog;

    /**
     * Final step of the post path. It first reports stickers, filters, the mark page and the
     * banner number to analytics.
     */
    private void doSend() {
        if (getSelectedCount() == 0) {
            sureButton.setEnabled(true);
            return;
        }
        if (stickerNames != null && stickerNames.size() > 0) {
            for (int i = 0; i < stickerNames.size(); i++) {
                AnalyticsTracker.onEventPaster(getActivity(), "paster_publish",
                    stickerNames.get(i));
                Map<String, String> params = new HashMap<>();
                params.put("stickerName", stickerNames.get(i));
                AnalyticsTracker
                    .onUTPageClick("Page_LANFxCamera", "paster_publish", params);
                DauHelper.getInstance().uploadEffectDau();
            }
        }
        if (filterNames != null && filterNames.size() > 0) {
            for (int i = 0; i < filterNames.size(); i++) {
                AnalyticsTracker.onEventFilter(getActivity(), "filter_publish",
                    filterNames.get(i));
                Map<String, String> params = new HashMap<>();
                params.put("filterName", filterNames.get(i));
                AnalyticsTracker
                    .onUTPageClick("Page_LANFxCamera", "filter_publish", params);
            }
        }
        LogUtils.e("isFromMarkTag", "mIsFromMark = " + isFromMark);
        if (isFromMark) {
            AnalyticsTracker.onUTPageClick("Page_Poi", "spot_postin");
        }
        if (!TextUtils.isEmpty(bannerNumber)){
            Map<String, String> params = new HashMap<>();
            params.put("BannerNumber", bannerNumber);
            AnalyticsTracker.onUTPageClick("Page_LANFxCamera", "publish", params);
        }

        boolean isChoiceLocation = contactAdapter.isChoiceLocation();
        // Media are saved to the gallery when video marks are off, or when sending to users
        // without a location. Already saved items are skipped; for mode 2 the preview is saved
        // instead of the file.
        if (!PreferenceUtils.getInstance().isVideoMarkEnabled()
            || (!isChoiceLocation
            && (contactAdapter.getChoiceUser() != null && contactAdapter.getChoiceUser().size() > 0))) {
            //无水印或者视频，保存到系统相册
            for (MediaBean bean : mediaList) {
                if (bean.isSaved()) {
                    continue;
                }
                String mimeType = bean.getMode() == 1 ? "video/mp4" : "image/jpeg";
                if (bean.getMode() != 2) {
                    bean.setPath(saveToGallery(bean.getPath(), mimeType));
                } else {
                    bean.setPreviewPath(saveToGallery(bean.getPreviewPath(), mimeType));
                }
            }
        }

        boolean isSendToFriends = contactAdapter.getChoiceUser() != null && contactAdapter.getChoiceUser().size() > 0;
        // publishNow sends IM right away when users are chosen and either no location is chosen or
        // visibility is "m". With a location as well, copies are made first, then the post is
        // published without contacts and relations are checked; without a location the media
        // themselves are sent. Otherwise the post is published, carrying any chosen users as
        // pending contacts, and the page finishes. For example, a location, visibility "a" and two
        // friends give publishNow false, so the friends travel with the publish request.
        boolean publishNow = (!isChoiceLocation || "m".equals(contentVisible))
            && isSendToFriends;

        if (publishNow) {
            if (isChoiceLocation) { //复制文件到IM目录
                prepareMediaCopies(() -> {
                    publishContent(false);
                    resolveRelations();
                });
            } else {
                savedMediaList.clear();
                savedMediaList.addAll(mediaList);
                resolveRelations();
            }
        } else {
            publishContent(isSendToFriends);
            buildActivityResult();
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Invalid coordinates skip the reverse geocode; the call takes latitude first.
     */
    private void reGeocodeAoi(double lng, double lat) {
        if (AMapManager.isInvalidLocation(lng, lat)) {
            return;
        }
        LocationHelper.reGeocodeSearchAoiList(lat, lng, reGeocodeListListener);
    }

    private void showPoiDialog() {
        if (getSelectedCount() == 0) {
            sureButton.setEnabled(true);
            return;
        }
        ForwardDialog.Builder builder = new ForwardDialog.Builder(getActivity());
        String poiName = StringUtils.combineCityAoiPoiName(
            forwardPoiBean.getAoiCity(),
            forwardPoiBean.getAoiName(),
            forwardPoiBean.getPoiName());
        sendDialog = builder
            .setImageUrl(null, true)
            .setContent("["
                + getResources().getString(R.string.fence)
                + "] "
                + poiName)
            .setFriends(contactAdapter.getChoiceUser())
            .setPositiveListener((dialog, which) -> resolveRelations())
            .setNegativeListener((dialog, which) -> sureButton.setEnabled(true))
            .create();
        sendDialog.setOnCancelListener(dialog -> sureButton.setEnabled(true));
        sendDialog.show();
    }

    /**
     * Pushes the geocoded POI to the adapter. The loc array is longitude then latitude, so index 1
     * is the latitude; AMapManager fills in when loc is null.
     */
    private void applyPoiFromReGeo() {
        if (reGeoAoiResult != null) {
            Double[] locs = reGeoAoiResult.getLoc();
            contactAdapter.setShuWeiPoiBean(reGeoAoiResult.getPoiId(),
                reGeoAoiResult.getPoiName(),
                locs == null ? AMapManager.getInstance().getLatitude() : locs[1],
                locs == null ? AMapManager.getInstance().getLongitude()
                    : locs[0]);
        }
        adjustListHeight();
    }

    private void showPostForwardDialog() {
        if (getSelectedCount() == 0) {
            sureButton.setEnabled(true);
            return;
        }
        sendDialog = new ForwardDialog.Builder(getActivity())
            .setPostBean(forwardPostBean, resourceType)
            .setFriends(contactAdapter.getChoiceUser())
            .setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resolveRelations();
                }
            })
            .setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sureButton.setEnabled(true);
                }
            })
            .create();
        sendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sureButton.setEnabled(true);
            }
        });
        sendDialog.show();
    }

    private void showUserCardDialog() {
        if (getSelectedCount() == 0) {
            sureButton.setEnabled(true);
            return;
        }
        sendDialog = new ForwardDialog.Builder(getActivity())
            .setImageUrl(forwardUserInfo.getUserAvatar(), true)
            .setContent("["
                + getResources().getString(R.string.user_card)
                + "] "
                + forwardUserInfo.getUserName())
            .setFriends(contactAdapter.getChoiceUser())
            .setPositiveListener((dialog, which) -> resolveRelations())
            .setNegativeListener((dialog, which) -> sureButton.setEnabled(true))
            .create();
        sendDialog.setOnCancelListener(dialog -> sureButton.setEnabled(true));
        sendDialog.show();
    }

    /**
     * 显示首次发送引导页
     */
    private void showGuideDialog() {
        if (guideDialog != null && guideDialog.isShowing()) {
            return;
        }
        guideDialog = new SendGuideDialog.Builder(getActivity())
            .setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSend();
                    guideDialog.dismiss();
                    guidePopped = true;
                    PreferenceUtils.getInstance().putBoolean("key_poped_first_send_guide", true);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideDialog.dismiss();
                    sureButton.setEnabled(true); //设置为可操作
                }
            })
            .setPicUrl(coverPath)
            .build();
        guideDialog.show();
    }

    private void showLiveFeedDialog() {
        if (getSelectedCount() == 0) {
            sureButton.setEnabled(true);
            return;
        }
        ForwardDialog.Builder builder = new ForwardDialog.Builder(getActivity());
        String aoiName = StringUtils.combineCityAndAoiName(liveShareBean.getAoiCity(), liveShareBean.getAoiName());
        String liveFeedTitle = getResources().getString(R.string.live_feed_title, liveShareBean.getName(), aoiName);
        if (ShareActionUtil.canVote()) {
            builder.setHint("good," + '\u3010' + '\u3011');
        }
        sendDialog = builder
            .setImageUrl(null, true)
            .setContent(getResources().getString(R.string.share_live) + " " + liveFeedTitle)
            .setFriends(contactAdapter.getChoiceUser())
            .setPositiveListener((dialog, which) -> resolveRelations())
            .setNegativeListener((dialog, which) -> sureButton.setEnabled(true))
            .create();
        sendDialog.setOnCancelListener(dialog -> sureButton.setEnabled(true));
        sendDialog.show();
    }

    /**
     * 首次发布且未弹过引导时先显示引导页，否则直接发送
     */
    private void submitOrShowGuide() {
        // The guide shows only in post mode, for a user who has never posted and has not seen it
        // yet.
        if (!userHasPost && !guidePopped && sendType == SendEditFragment.MODE_POST) {
            showGuideDialog();
        } else {
            doSend();
        }
    }

    /**
     * Applies the location picker result, and a chosen POI's coordinates override the aoi's.
     * hasAdjustedAoi becomes true even when no aoi came back; in that case the getAoi* helpers
     * fall through to the adapter, and nearby POIs are re-requested for the new point.
     */
    private void handleAoiResult(Intent data) {
        AoiBean targetAoi = null;
        PoiBean targetPoi = null;
        if (data != null) {
            targetPoi = (PoiBean) data.getSerializableExtra("poi");
            targetAoi = (AoiBean) data.getSerializableExtra("aoi");
        }
        hasAdjustedAoi = true;
        adjustedAoi = targetAoi;
        if (targetAoi != null) {
            aoiId = targetAoi.getAoiId();
            aoiImage = targetAoi.getAoiImage();
            typeImage = targetAoi.getTypeImage();
            aoiName = targetAoi.getAoiName();
            city = targetAoi.getCity();
            longitude = targetAoi.getLongitude();
            latitude = targetAoi.getLatitude();
        }
        if (targetPoi != null) {
            longitude = targetPoi.getLoc()[0];
            latitude = targetPoi.getLoc()[1];
        }

        if (adjustedAoi == null) {
            requestNearbyPois(longitude, latitude);
        }
        aoiRequester.requestAoiSummary(aoiId);
        dataRequester.requestPostIsNewLive(aoiId, "", MapUtils.convertLatLngToLoc(latitude, longitude));
        if (contactAdapter != null) {
            contactAdapter.setLocation(aoiName, city);
            contactAdapter.setAoiBean(adjustedAoi);
            contactAdapter.setCurrentPoi(targetPoi);
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses the chosen contacts from JSON, merges them into the recent list through the presenter
     * and adds them to the adapter's choice; exceptions are caught and ignored.
     */
    private void handleContactsResult(Intent data) {
        try {
            List<SendContactBean> chooseList = JSON.parseObject(data.getStringExtra("key_selected_contacts"),
                new TypeReference<List<SendContactBean>>() {
                });
            SendEditPresenter presenter = (SendEditPresenter) dataRequester;
            presenter.updateRecentList(contactResult, chooseList);
            contactAdapter.refreshRecentList(contactResult.getRecentList());
            contactAdapter.addChoiceUser(chooseList);
        } catch (Exception e) {

        }
    }

    /**
     * Builds and posts the publish request, and only does so when a location row is chosen. The
     * adapter's chosen aoi overrides the id, name, image and city, but not the coordinates.
     */
    private void publishContent(boolean isSendToFriends) {
        if (!contactAdapter.isChoiceLocation()) {
            return; //不选位置不发布
        }
        PoiBean choicePoiBean = contactAdapter.getChoicePoiBean();
        AoiBean choiceAoiBean = contactAdapter.getChoiceAoiBean();
        FeedStoryDetailModel storyModel = contactAdapter.getSelectedStory();

        AnalyticsTracker.onEvent(getActivity(), "publish_confirm", null);
        AnalyticsTracker.onUTPageClick("Page_LANFxCameraSent", "sent_confirm");

        PublishRequest.PublishRequestBuilder requestBuilder = publishRequest == null
            ? new PublishRequest.PublishRequestBuilder() : new PublishRequest.PublishRequestBuilder(publishRequest);
        String trimmedInputStr = contentInput.getFullText();
        if (!TextUtils.isEmpty(trimmedInputStr)) { //如果没有文案，就不算编辑了
            AnalyticsTracker.onEvent(getActivity(), "publish_edittext", null);
        }
        String target = aoiName;
        String image = aoiImage;
        String id = aoiId;
        String cyt = city;
        if (choiceAoiBean != null) {
            id = choiceAoiBean.getAoiId();
            image = choiceAoiBean.getAoiImage();
            target = choiceAoiBean.getAoiName();
            cyt = choiceAoiBean.getCity();
            if ("upperLevel".equals(choiceAoiBean.getAoiLevel())) {
                AnalyticsTracker.onUTPageClick("Page_LANFxCameraSent",
                    "upper_aoi_select");
            }
        }
        requestBuilder.setUserHasPost(userHasPost)
            .setPostType(postType)
            .setPostVisibility(contentVisible)
            .setLongitude(longitude)
            .setLatitude(latitude)
            .setAoiId(id)
            .setAoiName(target)
            .setAoiImage(image)
            .setTypeImage(typeImage)
            .setCountry(getAoiCountry())
            .setProvince(getAoiProvince())
            .setDistrict(getAoiDistrict())
            .setTownship(getAoiTownship())
            .setState("n")
            .setSendToDingTalk(sendToDingTalk)
            .setFollowAoi(followAoi);
        if (topicBean != null) {
            requestBuilder.setTopicId(String.valueOf(topicBean.getId()));
            requestBuilder.setTopicName(topicBean.getName());
        }
        if (storyModel != null) {
            requestBuilder.setStoryModel(storyModel);
        }
        // A POI is attached only with positive coordinates and a name different from the aoi name;
        // its type image then replaces the aoi's.
        if (choicePoiBean != null && longitude > 0 && latitude > 0) {
            String poiName = choicePoiBean.getPoiName();
            if (!TextUtils.isEmpty(poiName) && !poiName.equals(aoiName)) {
                requestBuilder.setPoiId(choicePoiBean.getPoiId())
                    .setPoiName(poiName);
                String poiTypeImage = choicePoiBean.getTypeImage();
                if (!TextUtils.isEmpty(poiTypeImage)) {
                    requestBuilder.setTypeImage(poiTypeImage);
                }
            }
        }
        // The @ ids are formatted by the input, with atUserId passed along.
        String ids = contentInput.getFormattedAtUsers(atUserId);
        if (!TextUtils.isEmpty(ids)) {
            requestBuilder.setAtUsers(ids);
        }

        // When isAtUser is set, the appended anchor makes the @ target part of the content.
        if (isAtUser) {
            requestBuilder.setContent(
                URLSpanNoUnderline.trimAndFormatText(trimmedInputStr) + buildAtUserLink(atUserId, atUserName));
        } else {
            requestBuilder.setContent(URLSpanNoUnderline.trimAndFormatText(trimmedInputStr));
        }
        if (cutOffTime > 0) {
            requestBuilder.setCutOffTime(cutOffTime);
        }
        if (!TextUtils.isEmpty(moodIcon) && !TextUtils.isEmpty(moodContent)) {
            requestBuilder.setPostMoodContent(moodContent).setPostMoodIcon(moodIcon);
        }
        // Weather from the media location wins; otherwise the current AMapManager weather is sent
        // as JSON.
        if (TextUtils.isEmpty(weather)) {
            requestBuilder.setWeather(JSON.toJSONString(AMapManager.getInstance().getWeatherInfo()));
        } else {
            requestBuilder.setWeather(weather);
        }
        requestBuilder.setAoiCity(cyt).setIsLive(isLiveShown);
        // The aoi-first flag needs no cut-off time and an available light aoi.
        requestBuilder.setAoiFirst(cutOffTime <= 0 && isLightAoiAvailable());
        if (isSendToFriends && contactAdapter.getChoiceUser() != null) {
            requestBuilder.setPendingSendContacts(contactAdapter.getChoiceUser());
        }
        // Only post mode hands the request on, through a StartPublishEvent.
        if (sendType == MODE_POST) {
            LogUtils.e(LOG_TAG, "send start publish event");
            EventBus.getDefault().post(new StartPublishEvent(requestBuilder.build()));
        }
    }

    /**
     * Sends the raw input text once to all users together and once per tribe; empty text sends
     * nothing.
     */
    private void sendTextMessages(final List<String> uidList, final List<Long> tribeIdList) {
        String content = contentInput.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            if (uidList.size() > 0) {
                RBMsgManager.getInstance().sendTextMsg(RBMsgManager.createUidList(uidList),
                    content);
            }
            for (int i = 0; i < tribeIdList.size(); i++) {
                RBMsgManager.getInstance().sendTribeTextMsg(tribeIdList.get(i), content);
            }
        }
    }
}
