/*
 * Turns incoming IM messages and push payloads into Android status-bar notifications for the app.
 * A single lazily created instance adds itself to RBMsgManager as a receive listener and registers
 * a broadcast receiver. One-to-one and group (tribe) messages are deferred on the main thread and
 * filtered by user settings, foreground state, login and per-tribe do-not-disturb. They are then
 * resolved to a sender contact and shown through showNotification. Push broadcasts are parsed into
 * PushDataBean and routed by topic to a PushHandler from the consumers map, with a default handler
 * for unknown topics, while taps on AOI tribe notifications come back through the same receiver to
 * open the right chat screen.
 */
package com.alibaba.android.luffy.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.chat.ChattingAdapter;
import com.alibaba.android.luffy.biz.chat.P2PChattingActivity;
import com.alibaba.android.luffy.biz.chat.tribe.chatting.TribeChattingActivity;
import com.alibaba.android.luffy.biz.chat.tribe.TribeAlarmScheduler;
import com.alibaba.android.luffy.push.handler.AoiExploreHandler;
import com.alibaba.android.luffy.push.handler.InviteFriendHandler;
import com.alibaba.android.luffy.push.handler.FeedHomepageHandler;
import com.alibaba.android.luffy.push.handler.LiveFeedHandler;
import com.alibaba.android.luffy.push.handler.AoiMeetHandler;
import com.alibaba.android.luffy.push.handler.PostOrTribeHandler;
import com.alibaba.android.luffy.push.handler.CameraHandler;
import com.alibaba.android.luffy.push.handler.FriendRequestHandler;
import com.alibaba.android.luffy.push.handler.PoiFeedHandler;
import com.alibaba.android.luffy.push.handler.PostDetailHandler;
import com.alibaba.android.luffy.push.handler.PushHandler;
import com.alibaba.android.luffy.push.handler.UserHomepageHandler;
import com.alibaba.android.luffy.push.handler.TribeChattingHandler;
import com.alibaba.android.luffy.push.model.PushDataBean;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeInfoBean;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.message.callback.ContactQueryCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.MessageReceiveListener;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMContact;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribe;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.alibaba.android.luffy.push.PushTypes.*;

public class NotificationService implements MessageReceiveListener {

    /**
     * Type codes handed to each PushHandler constructor, all negative and spaced one million apart
     * from Integer.MIN_VALUE; for example GENERAL_PUSH_TYPE is -2147483648 + 1000000 =
     * -2146483648.
     */
    private static final int BOPS_UNKNOWN_TYPE = Integer.MIN_VALUE;
    private static final int GENERAL_PUSH_TYPE = Integer.MIN_VALUE + 1000000 * 1;
    private static final int AT_MENTION_PUSH_TYPE = Integer.MIN_VALUE + 1000000 * 2;
    private static final int INVITE_JOIN_GROUP_TYPE = Integer.MIN_VALUE + 1000000 * 3;
    private static final int LIGHT_AOI_PUSH_TYPE = Integer.MIN_VALUE + 1000000 * 4;
    private static final int DEFAULT_PUSH_TYPE = Integer.MIN_VALUE + 1000000 * 5;
    private static final int BOPS_PUSH_LIVE_TYPE = Integer.MIN_VALUE + 1000000 * 6;
    private static final int BOPS_USER_HOMEPAGE_TYPE = Integer.MIN_VALUE + 1000000 * 7;
    private static final int BOPS_FEED_HOMEPAGE_TYPE = Integer.MIN_VALUE + 1000000 * 8;
    private static final int BOPS_CAMERA_TYPE = Integer.MIN_VALUE + 1000000 * 9;
    private static final int BOPS_AOI_MEET_TYPE = Integer.MIN_VALUE + 1000000 * 10;
    private static final int BOPS_INVITE_FRIEND_TYPE = Integer.MIN_VALUE + 1000000 * 11;
    private static final int BOPS_PUSH_POI_TYPE = Integer.MIN_VALUE + 1000000 * 12;

    /**
     * Broadcast action set on AOI tribe notification intents and listened for by messageReceiver,
     * so such a tap is handled here before a chat screen opens.
     */
    private static final String NOTIFICATION_TYPE_DEFAULT = "com.alibaba.android.luffy.action.chatting.notification.click";
    private static final String EXTRA_IS_AOI_TRIBE = "extra_is_aoi_tribe";
    private static final int NOTIFICATION_ID_OFFSET = 1_000_000;
    // value of Context.RECEIVER_NOT_EXPORTED, available since API 33
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

    /**
     * Android off/on pattern in milliseconds: start at once, vibrate 120, pause 200, vibrate 120;
     * used by both channels and by the builder when vibration is on.
     */
    public static final long[] VIBRATION_PATTERN = new long[]{0, 120, 200, 120};

    /**
     * Thresholds for isNotificationNecessary: any value below 10, such as NOTIFY_IN_BACKGROUND,
     * suppresses notifications while any activity is alive, and NOTIFY_ALWAYS skips that check.
     */
    public static final int NOTIFY_IN_BACKGROUND = 0;
    public static final int NOTIFY_ALWAYS = 10;

    /**
     * Callback that fetchContact invokes with the first contact returned for a sender id.
     */
    public interface ContactLoadedListener {
        void onContactLoaded(IMContact contact);
    }

    private static NotificationService instance;
    private static final String TAG = "NotificationService";

    /**
     * Maps an exact push topic to its handler; several topics share one handler instance, and
     * lookups go through getPushConsumer.
     */
    private HashMap<String, PushHandler> consumers = new HashMap<>();
    private PushHandler defaultConsumer;
    private PostOrTribeHandler bopsPushConsumer;
    /**
     * Main-thread handler used to defer incoming message processing.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RBMsgManager imClient;
    private Context context;
    private NotificationManager notificationManager;

    public static final String PUSH_CHANNEL_ID = "push_notification_id";
    public static final String CHATTING_CHANNEL_ID = "chatting_notification_id";
    /**
     * Channel names are resolved from resources when the class is initialized, so
     * RBApplication.getInstance() must already be available then.
     */
    private static final String CHATTING_CHANNEL_NAME = RBApplication.getInstance().getString(R.string.chatting_msg);
    private static final String PUSH_CHANNEL_NAME = RBApplication.getInstance().getString(R.string.push_msg);

    /**
     * Sets the MIUI badge count of the notification through reflection.
     */
    private static void setMiuiBadgeCount(Notification notification, int count) {
        // Reads a vendor-specific extraNotification field and calls its setMessageCount by
        // reflection; where the field or method doesn't exist the exception is only logged and the
        // caller still posts the notification.
        try {
            Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            LogUtils.d(TAG, "failed to add mi ui count: " + e);
        }
    }

    /**
     * Builds and posts one notification on the chatting channel; notificationId decides which
     * existing notification it replaces, so each conversation or tribe keeps a single entry that
     * is updated in place.
     */
    private void showNotification(int notificationId, String title, String content, PendingIntent pendingIntent, int count) {
        Notification.Builder builder;
        // On Android 8.0 and later the channel's sound, vibration and importance apply, so the
        // builder's defaults, priority and vibration below take effect mainly on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CHATTING_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        // Vibration stays on when the preference has never been set.
        boolean isVibrate = PreferenceUtils.getInstance().getBoolean("notification_vibrate", true);
        builder.setSmallIcon(R.drawable.ic_statusbar)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);
        if (isVibrate) {
            builder.setVibrate(VIBRATION_PATTERN);
        } else {
            // A pattern holding only a zero delay contains no vibration, which turns vibration
            // off.
            builder.setVibrate(new long[]{0});
        }

        Notification notification = builder.build();
        // The badge is at least 1, so an unread count of 0 still shows 1.
        final int badgeCount = Math.max(count, 1);
        setMiuiBadgeCount(notification, badgeCount);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Cancels every notification this app has posted, then also clears those shown through the
     * MiPush client.
     */
    public static void clearAllNotifications(Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
        MiPushClient.clearNotification(RBApplication.getInstance());
    }

    /**
     * Looks up one contact asynchronously; on success the listener receives contacts.get(0), and
     * on failure nothing is called, so no notification is shown for that message.
     */
    private void fetchContact(long senderId, final ContactLoadedListener listener) {
        final List<Long> imIds = new ArrayList<>();
        imIds.add(senderId);
        imClient.getContact(imIds, new ContactQueryCallback() {

            @Override
            public void queryContactSuccess(List<Long> list, List<IMContact> contacts) {
                if (listener != null) {
                    listener.onContactLoaded(contacts.get(0));
                }
            }

            @Override
            public void queryContactFailed(List<Long> list, int i, String s) {

            }
        });
    }

    /**
     * Entry point for push broadcasts: parses the intent, takes the handler for the topic in
     * data.exts, falls back to defaultConsumer when getPushConsumer returns null, and lets it
     * consume the payload; payloads without exts are only logged.
     */
    private void handleAgooMessage2(Intent intent) {
        PushDataBean data = parseDataFrom(intent);
        if (data == null || data.exts == null) {
            LogUtils.e(TAG, "handleAgooMessage error: no content, " + this);
            return;
        }

        LogUtils.w(TAG, "handleAgooMessage():[" + data.getMessageId() + ", " + data.exts.getTopic() + "], " + this);
        PushHandler handler = getPushConsumer(data.exts.getTopic());
        if (handler == null) {
            handler = defaultConsumer;
        }
        handler.consume(data);
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Tap on an AOI tribe notification: an open TribeChattingActivity showing a different
            // tribe is finished first, one showing the same tribe is kept, then the AOI or plain
            // tribe chat is opened; missing extras default to tribe id 0 and a non-AOI tribe.
            if (action.equals(NOTIFICATION_TYPE_DEFAULT)) {
                boolean isTribe = intent.getBooleanExtra(EXTRA_IS_AOI_TRIBE, false);
                long tribeId = intent.getLongExtra("openim_target_tribe_id", 0);
                String tribeName = intent.getStringExtra("openim_target_tribe_name");

                TribeChattingActivity activity = TribeChattingActivity.getCurrent();
                if (activity != null && !activity.getConversationID().equals(String.valueOf(tribeId))) {
                    activity.finish();
                }

                if (isTribe) {
                    RBActivityLauncherUtils.enterAoiTribeChattingActivityFromNotification(context, tribeId, tribeName);
                } else {
                    RBActivityLauncherUtils.enterTribeChattingActivityFromNotification(context, tribeId, tribeName);
                }
            } else if (action.equals("luffy_action_agoo_message")) {
                handleAgooMessage2(intent);
            }
        }
    };

    /**
     * Tribes whose notification status has already been queried from the server in this process;
     * later messages for them skip the query.
     */
    private List<Long> notifiedTribeIds = new ArrayList<>();

    /**
     * The first message per tribe triggers queryNotificationStatus, whose result is stored as the
     * tribe's disturb preference (disturb = !enabled) before notifying only if enabled; later
     * messages rely on that stored preference through shouldNotifyTribe. A non-zero at-flag marks
     * a mention, which bypasses the disturb preference.
     */
    private void notifyTribeMessage(final IMTribe tribe, final RBMessage message) {
        final long tribeId = tribe.getTribeId();
        final boolean atMe = message.getAtFlag() != 0;
        if (shouldNotifyTribe(tribeId, atMe)) {
            if (notifiedTribeIds.contains(tribeId)) {
                notifyTribeMessageNow(tribe, message);
            } else {
                RBMsgManager.getInstance().queryNotificationStatus(tribe.getTribeId(), notifyEnabled -> {
                    PreferenceUtils.getInstance().setTribeDisturbEnable(String.valueOf(tribeId), !notifyEnabled);
                    notifiedTribeIds.add(tribeId);
                    if (notifyEnabled) {
                        notifyTribeMessageNow(tribe, message);
                    }
                });
            }
        }
    }

    /**
     * Builds the text from unread count, sender nickname and brief. Example: 3 unread, nickname
     * "A", brief "hi" gives unread_message_p2p formatted with "3" followed by "A：hi"; with 1
     * unread and a null brief the text is empty and nothing is shown.
     */
    private void notifyTribeMessageNow(final IMTribe tribe, final RBMessage message) {
        // notify new tribe message
        final int tribeUnreadCount = imClient.getTribeUnreadCount(message.getConversation());

        fetchContact(message.getSenderId(), new ContactLoadedListener() {
            @Override
            public void onContactLoaded(IMContact contact) {

                String brief = getMessageBrief(context, message);
                String contactText = brief == null ? "" : contact.getNickName() + "：" + brief;
                String unreadCount = "";
                if (tribeUnreadCount >= 2) {
                    unreadCount = String.format(context.getString(R.string.unread_message_p2p), String.valueOf(tribeUnreadCount));
                }
                String countText = unreadCount + contactText;

                if (!TextUtils.isEmpty(countText)) {
                    PendingIntent pending;
                    final String tribeIdStr = String.valueOf(tribe.getTribeId());
                    final TribeInfoBean tribeInfo = TribeAlarmScheduler.getInstance().getTribeInfo(tribeIdStr);
                    long tribeId = tribe.getTribeId();
                    String topic = null;
                    // Tribes known to TribeAlarmScheduler get a broadcast back to messageReceiver
                    // flagged as AOI and are titled with their topic; others open
                    // TribeChattingActivity directly in a new task. Either way the request code
                    // matches the notification id and FLAG_UPDATE_CURRENT refreshes the extras of
                    // an existing PendingIntent.
                    if(tribeInfo != null) {
                        Intent intent = new Intent(NOTIFICATION_TYPE_DEFAULT);
                        intent.setPackage(context.getPackageName());
                        intent.putExtra(EXTRA_IS_AOI_TRIBE, true);
                        intent.putExtra("openim_target_tribe_id", tribeId);
                        intent.putExtra("openim_target_tribe_name", tribe.getTribeName());
                        topic = tribeInfo.getTopic();
                        pending = PendingIntent.getBroadcast(context, (int)tribeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(RBApplication.getInstance(), TribeChattingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("openim_target_tribe_id", tribe.getTribeId());
                        intent.putExtra("openim_target_tribe_name", tribe.getTribeName());
                        pending = PendingIntent.getActivity(context, (int)tribeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    // Casting the long tribe id to int keeps only its low 32 bits, here and in the
                    // request codes.
                    showNotification((int)tribeId, topic == null ? tribe.getTribeName() : topic, countText, pending, tribeUnreadCount);
                }
            }
        });
    }

    /**
     * The unread count is read first, then the sender contact is fetched to supply the
     * notification title.
     */
    private void notifyP2PMessage(final RBMessage message) {
        // notify new p2p message
        if (!shouldNotify()) {
            return;
        }

        final int count = imClient.getConversationUnreadCount(message.getConversation());
        fetchContact(message.getSenderId(), new ContactLoadedListener() {
            @Override
            public void onContactLoaded(IMContact contact) {
                String brief = getMessageBrief(RBApplication.getInstance(), message);
                String unreadCount = "";
                if (count >= 2) {
                    unreadCount = String.format(RBApplication.getInstance().getString(R.string.unread_message_p2p), String.valueOf(count));
                }
                // With fewer than 2 unread the text is just the brief, so a null brief yields no
                // notification.
                String countText = count >= 2 ? unreadCount + brief : brief;

                if (!TextUtils.isEmpty(countText)) {
                    // The conversation id's hash keeps one notification per conversation and
                    // doubles as the PendingIntent request code.
                    int notificationId = message.getConversationId().hashCode();
                    Intent notificationIntent = new Intent();
                    notificationIntent.setClass(RBApplication.getInstance(), P2PChattingActivity.class);
                    // FLAG_ACTIVITY_SINGLE_TOP reuses a P2PChattingActivity already on top instead
                    // of starting another.
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    notificationIntent.putExtra("openim_target_uid_extra", message.getAuthorUserId());
                    notificationIntent.putExtra("impaas_id_extra", message.getSenderId());
                    notificationIntent.putExtra("openim_target_name_extra", message.getAuthorUserName());
                    PendingIntent pendingIntent = PendingIntent.getActivity(RBApplication.getInstance(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    showNotification(notificationId, contact.getNickName(), countText, pendingIntent, count);
                }
            }
        });
    }

    @Override
    public void receiveSingleMsg(final IMContact contact, final RBMessage message) {
        // Defers handling by 500 ms on the main thread; unread counts and notification checks are
        // read when the runnable runs, not at delivery.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyP2PMessage(message);
            }
        }, 500);
    }

    @Override
    public void receiveTribeMsg(final IMTribe tribe, final RBMessage message) {
        // Same 500 ms main-thread deferral as receiveSingleMsg.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyTribeMessage(tribe, message);
            }
        }, 500);
    }

    private NotificationService(Context context) {
        init(context);
    }

    /**
     * Lazily creates the instance with the application context; synchronized so init, which
     * registers the IM listener and the broadcast receiver, runs once.
     */
    public static synchronized NotificationService getInstance() {
        if (instance == null) {
            instance = new NotificationService(RBApplication.getInstance());
        }
        return instance;
    }

    /**
     * Maps the type from ChattingAdapter.getMessageType to preview text: content for type 0, fixed
     * resource strings for media and share types, and null for 4502, which callers treat as no
     * preview. Types without their own case prefer the summary extinfo and fall back to the
     * content.
     */
    public static String getMessageBrief(Context context, @NonNull RBMessage message) {
        int type = ChattingAdapter.getMessageType(message);
        switch (type) {
            case 0:
                return message.getContent();
            case 1:
            case 7:
                return context.getString(R.string.aliyw_chat_image_msg);
            case 2:
                return context.getString(R.string.aliyw_chat_audio_msg);
            case 3:
                return context.getString(R.string.aliyw_chat_video_msg);
            case 4:
                String fullGifName = RBMessage.getFullGifName(message);
                return TextUtils.isEmpty(fullGifName) ? context.getString(R.string.aliyw_chat_gif_msg) : fullGifName;
            case 4501:
                return context.getString(R.string.assistant_message);
            case 4502:
                return null;
            case 4511:
            case 4517:
                return context.getString(R.string.share_post_message);
            case 4512:
                return context.getString(R.string.share_user_message);
            case 4513:
                return context.getString(R.string.share_fence);
            case 4514:
                return context.getString(R.string.share_live);
            case 4515:
            case 4516:
                // Prefers the pushMsg extinfo, then summary, then the generic share_url string.
                String pushMsg = message.getCustomExtinfo("pushMsg");
                if (!TextUtils.isEmpty(pushMsg)) {
                    return pushMsg;
                }
                final String summary = message.getCustomExtinfo("summary");
                if (!TextUtils.isEmpty(summary)) {
                    return summary;
                }
                return context.getString(R.string.share_url);
            case 4518:
                return context.getString(R.string.share_topic);
            default:
                final String summary1 = message.getCustomExtinfo("summary");
                if (!TextUtils.isEmpty(summary1)) {
                    return summary1;
                }
                return message.getContent();
        }
    }

    /**
     * Below Android 6.0 active notifications can't be queried, so true is assumed; from 6.0 on it
     * is false when none are active.
     */
    private static boolean hasActiveNotifications(NotificationManager nm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = nm.getActiveNotifications();
            if (notifications == null || notifications.length == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handlers are registered and the notification manager stored before this instance is added as
     * an IM receive listener, since message handling uses both. On Android 8.0 and later both
     * channels get the same lights, vibration pattern and default notification sound.
     */
    private void init(Context context) {
        this.context = context;
        registerConsumers();
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationManager = nm;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chattingChannel = new NotificationChannel(CHATTING_CHANNEL_ID, CHATTING_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            chattingChannel.enableLights(true);
            chattingChannel.setLightColor(Color.RED);
            chattingChannel.enableVibration(true);
            chattingChannel.setVibrationPattern(VIBRATION_PATTERN);
            chattingChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            nm.createNotificationChannel(chattingChannel);
            NotificationChannel pushChannel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            pushChannel.enableLights(true);
            pushChannel.setLightColor(Color.RED);
            pushChannel.enableVibration(true);
            pushChannel.setVibrationPattern(VIBRATION_PATTERN);
            pushChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            nm.createNotificationChannel(pushChannel);
        }

        imClient = RBMsgManager.getInstance();
        imClient.addReceiveListener(this, null, 2);

        IntentFilter filter = new IntentFilter(NOTIFICATION_TYPE_DEFAULT);
        filter.addAction("luffy_action_agoo_message");
        // On Android 13 and later the receiver is registered as not exported; before that, the
        // permission argument limits senders to apps holding the package's
        // DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(messageReceiver, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(messageReceiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Returns false when notifications are disabled in preferences, when the threshold is below 10
     * and at least one activity is alive, or when there is no access token. Example:
     * NOTIFY_IN_BACKGROUND (0) with the app in the foreground gives false; NOTIFY_ALWAYS (10) for
     * a logged-in user with notifications enabled gives true.
     */
    public static boolean isNotificationNecessary(int aliveActivityThreshold) {
        final PreferenceUtils preferenceUtils = PreferenceUtils.getInstance();
        if (!preferenceUtils.isNotificationEnabled()) {
            LogUtils.w(TAG, "notification disabled by user.");
            return false;
        }

        if (aliveActivityThreshold < 10) {
            if (ActivityStack.getInstance().getActivityCount() > 0) {
                return false;
            }
        }
        if (TextUtils.isEmpty(UserManager.getInstance().getAccessToken())) {
            LogUtils.w(TAG, "User hasn't log in, or logged out.");
            return false;
        }

        return true;
    }

    /**
     * defaultConsumer covers four topics here plus every unmatched topic, and friendRequestHandler
     * covers ten. Topics not put here, such as SEND_OFFICIAL_LABEL, reach defaultConsumer.
     */
    private void registerConsumers() {
        defaultConsumer = new PushHandler(DEFAULT_PUSH_TYPE);
        consumers.put(PERSON_COMMENT, defaultConsumer); // 收到评论
        consumers.put(REPLY_PERSON_COMMENT, defaultConsumer); // 收到回复
        consumers.put(PERSON_SCORE, defaultConsumer); // 点赞
        consumers.put(IM_OPEN_TRIBE_NOTICE, defaultConsumer);

        // Also serves any topic starting with BOPS_PUSH that has no exact entry, as resolved in
        // getPushConsumer.
        bopsPushConsumer = new PostOrTribeHandler(BOPS_UNKNOWN_TYPE);
        consumers.put(BOPS_PUSH, bopsPushConsumer);

        LiveFeedHandler liveHandler = new LiveFeedHandler(BOPS_PUSH_LIVE_TYPE);
        consumers.put(BOPS_PUSH_LIVE, liveHandler);

        PoiFeedHandler poiHandler = new PoiFeedHandler(BOPS_PUSH_POI_TYPE);
        consumers.put(BOPS_PUSH_POI, poiHandler);

        FriendRequestHandler friendRequestHandler = new FriendRequestHandler(GENERAL_PUSH_TYPE);
        consumers.put(SEND_LABEL, friendRequestHandler);
        consumers.put(FRIEND_REQUEST, friendRequestHandler);
        consumers.put(FRIEND_SAY_HELLO, friendRequestHandler); // 别人向我打招呼
        consumers.put(IM_PUSH_ANIMOJI, friendRequestHandler); // animoji
        consumers.put(IM_PUSH, friendRequestHandler);
        consumers.put(POST_COMMENT, friendRequestHandler);
        consumers.put(REPLY_POST_COMMENT, friendRequestHandler);
        consumers.put(POST_SCORE, friendRequestHandler);
        consumers.put(COMMENT_SCORE, friendRequestHandler);
        consumers.put(COMMUNITY_SEND_POI_MARK_NOTICE, friendRequestHandler);

        PostDetailHandler postDetailHandler = new PostDetailHandler(AT_MENTION_PUSH_TYPE);
        consumers.put(COMMENT_AT, postDetailHandler);
        consumers.put(AT_IN_POST_CONTENT, postDetailHandler);
        consumers.put(SEND_POST_NOTICE, postDetailHandler);

        TribeChattingHandler tribeChattingHandler = new TribeChattingHandler(INVITE_JOIN_GROUP_TYPE);
        consumers.put(IM_INVITE_JOIN_GROUP_NOTICE, tribeChattingHandler);

        AoiExploreHandler aoiExploreHandler = new AoiExploreHandler(LIGHT_AOI_PUSH_TYPE);
        consumers.put(LIGHT_AOI_NOTICE, aoiExploreHandler);

        UserHomepageHandler userHomepageHandler = new UserHomepageHandler(BOPS_USER_HOMEPAGE_TYPE);
        consumers.put(BOPS_USER_HOMEPAGE, userHomepageHandler);

        FeedHomepageHandler feedHomepageHandler = new FeedHomepageHandler(BOPS_FEED_HOMEPAGE_TYPE);
        consumers.put(BOPS_FEED_HOMEPAGE, feedHomepageHandler);

        CameraHandler cameraHandler = new CameraHandler(BOPS_CAMERA_TYPE);
        consumers.put(BOPS_CAMERA, cameraHandler);

        AoiMeetHandler aoiMeetHandler = new AoiMeetHandler(BOPS_AOI_MEET_TYPE);
        consumers.put(BOPS_AOI_MEET, aoiMeetHandler);

        InviteFriendHandler inviteFriendHandler = new InviteFriendHandler(BOPS_INVITE_FRIEND_TYPE);
        consumers.put(BOPS_INVITE_FRIEND, inviteFriendHandler);
    }

    /**
     * Exact topic match comes first; only on a miss is the BOPS_PUSH prefix checked. For example
     * "bops/pushLive" gets its own handler, an unregistered "bops/push/x" gets bopsPushConsumer,
     * and "community/other" returns null.
     */
    public PushHandler getPushConsumer(String topic) {
        PushHandler handler = consumers.get(topic);
        if (handler == null) {
            if (topic.startsWith(BOPS_PUSH)) {
                return bopsPushConsumer;
            }
        }
        return handler;
    }

    private static boolean shouldNotify() {
        return isNotificationNecessary(NOTIFY_IN_BACKGROUND);
    }

    /**
     * Checks run in order: general conditions, then the tribe's allowed chatting time from
     * TribeAlarmScheduler, then a mention bypasses the disturb preference; otherwise it notifies
     * only when disturb is off.
     */
    private boolean shouldNotifyTribe(long tribeId, boolean isAtMe) {
        if (!shouldNotify()) {
            return false;
        }

        boolean allow = TribeAlarmScheduler.getInstance().inChattingTime(tribeId);
        if (!allow) {
            return false;
        }

        if (isAtMe) {
            return true;
        }

        return !PreferenceUtils.getInstance().isTribeMsgDisturbEnable(String.valueOf(tribeId));
    }


    /**
     * Reads the "id" and "body" extras; a null intent or empty body returns null, and a body
     * fastjson can't parse into PushDataBean is logged and also yields null. The message id is set
     * on the parsed bean because it travels outside the JSON body.
     */
    public static PushDataBean parseDataFrom(Intent intent) {
        if (intent == null) {
            return null;
        }
        String messageId = intent.getStringExtra("id");
        String message = intent.getStringExtra("body");
        if(TextUtils.isEmpty(message)) {
            LogUtils.e(TAG, "parse error message is empty");
            return null;
        }
        LogUtils.i(TAG, "parseDataFrom(intent):[" + message + "]");

        PushDataBean jsonPush = null;
        try {
            jsonPush = JSON.parseObject(message, new TypeReference<PushDataBean>(){});
            jsonPush.messageId = messageId;
        } catch (Exception e) {
            LogUtils.e(TAG, "parse error: " + e);
        }
        return jsonPush;
    }

}
