package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.openim.core.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the IM kit's screens.
 */
public class IMUtil {

    /** The page name statistics use for an activity: its class's simple name. */
    public static String getActivityPageName(Activity activity) {
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    /**
     * Free space of the external storage in MB: 0 when it is not mounted, -1 when it can't be
     * read.
     */
    public static long getSDFreeSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() / (1024 * 1024);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Whether the character is an English letter. */
    public static boolean isEnglishOnly(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /** The time of day, as hours and minutes ("HH:mm"). */
    public static String getHourMinFormatTime(long timeInMillis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeInMillis));
    }

    /**
     * The text a conversation list shows for the message: who withdrew it for a withdrawn one,
     * else the body's summary (or its content); in a tribe after the name of an author who is not
     * the account.
     */
    public static String getContent(YWMessage message, String selfShortUserId, YWConversationType type) {
        if (message == null) {
            return "";
        }
        boolean self = TextUtils.equals(AccountUtils.getShortUserID(message.getAuthorId()), selfShortUserId);
        String author = message.getAuthorUserName();
        if (message.getSubType() == SUB_TYPE_WITHDRAW) {
            return self ? YWChannel.getApplication().getString(R.string.aliwx_withdraw_self)
                    : YWChannel.getApplication().getString(R.string.aliwx_withdraw_other, author);
        }
        YWMessageBody body = message.getMessageBody();
        String text = body != null && !TextUtils.isEmpty(body.getSummary()) ? body.getSummary() : message.getContent();
        if (text == null) {
            text = "";
        }
        if (YWConversationType.isTribeType(type) && !self && !TextUtils.isEmpty(author)) {
            return author + ": " + text;
        }
        return text;
    }

    public static String getContent(YWMessage message, String selfShortUserId, YWConversationType type, YWIMCore imCore) {
        return getContent(message, selfShortUserId, type);
    }

    private static final int SUB_TYPE_WITHDRAW = 65360;

    public static String bytes2KOrM(long bytes) {
        return com.alibaba.wxlib.util.WXFileTools.bytes2KOrM(bytes);
    }

    /** The size in K (under 1 MB) with kDecimals decimals, else in M with mDecimals decimals. */
    public static String bytes2KOrM(long bytes, int kDecimals, int mDecimals) {
        if (bytes < 1024 * 1024) {
            return String.format(java.util.Locale.US, "%." + kDecimals + "fK", bytes / 1024f);
        }
        return String.format(java.util.Locale.US, "%." + mDecimals + "fM", bytes / 1024f / 1024f);
    }

    /** Whether the contact has both a user id and an app key; logs the faulty contact if not. */
    public static boolean dealIfNotHasUseridAndAppkeyContact(IYWContact contact) {
        if (contact == null || TextUtils.isEmpty(contact.getUserId()) || TextUtils.isEmpty(contact.getAppKey())) {
            WxLog.w("IMUtil", "contact without userId or appKey: " + (contact == null ? null
                    : contact.getUserId() + "/" + contact.getAppKey()));
            return false;
        }
        return true;
    }

    /**
     * A picture of prefix + text + suffix as the text view shows it, at most maxWidth wide (no
     * limit when not positive); null when it has no size.
     */
    public static Drawable generateDrawableByText(String prefix, String suffix, String text, TextView textView, int maxWidth) {
        textView.setText((prefix == null ? "" : prefix) + (text == null ? "" : text) + (suffix == null ? "" : suffix));
        int widthSpec = maxWidth > 0 ? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = textView.getMeasuredWidth();
        int height = textView.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        textView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        textView.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    public static int dip2px(Activity activity, int dp) {
        return DensityUtil.dip2px(activity, dp);
    }
}
