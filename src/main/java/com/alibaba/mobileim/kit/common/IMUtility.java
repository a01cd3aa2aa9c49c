/*
 * Static helpers for IM screens. They check the launching intent, this app's package, installed
 * packages and running tasks. They turn mention tokens in message text into image spans. They also
 * fetch a contact profile, a group display name or the status bar height. The two mention methods
 * share one regex and a lazily cached text size; each builds a styled TextView per match and
 * passes it to generateSpan, which renders the token as a drawable and lays it over the matched
 * range.
 */
package com.alibaba.mobileim.kit.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.UserInfoDisplayManager;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMUtility {
	/**
	 * Pixel text size cached across calls; 0 means not yet resolved, so both mention methods load
	 * the dimension resource and fall back only when the result is still 0.
	 */
	private static float commonTextSize;
	public static String QIANNIU_PACKAGE = "com.taobao.qianniu";


	/**
	 * 判断是否为三方调用的activity
	 */
	public static boolean isThirdAppActivity(Activity activity) {
		// True only when the launching intent's action equals the fixed third-party action string.
		boolean isThird = false;
		if (activity != null) {
			Intent intent = activity.getIntent();
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action) && action.equals("action_thirdApp")) {
				isThird = true;
			}
		}
		return isThird;
	}

	public static boolean isTrip(Context context) {
		boolean isTrip = false;
		if (context != null) {
			String packageName = context.getPackageName();
			// A prefix match, so any package name that begins with the fixed prefix counts.
			if (!TextUtils.isEmpty(packageName) && packageName.startsWith("com.taobao.trip")) {
				isTrip = true;
			}
		}
		return isTrip;
	}

	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY limits results to activities that accept the default category, the
		// ones an implicit startActivity would resolve.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo.size() > 0;
	}

	public static boolean lastTaskIsTaobaoOrTmall(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfoList = null;
		// Failures are swallowed and leave the list null, which makes the method return false.
		try {
			runningTaskInfoList = activityManager.getRunningTasks(2);
		} catch (Exception e) {
		}
		// Index 1 is the task just behind the foreground one; with fewer than two tasks the result
		// is false.
		if (runningTaskInfoList != null && runningTaskInfoList.size() == 2) {
			ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(1);
			if (runningTaskInfo != null && runningTaskInfo.baseActivity != null) {
				WxLog.d("Utility", runningTaskInfo.baseActivity.getPackageName());
				String packageName = runningTaskInfo.baseActivity.getPackageName();
				// True only for either of two fixed package names.
				return TextUtils.equals(packageName, "com.taobao.taobao") || TextUtils.equals(packageName, "com.tmall.wireless");
			}
		}
		return false;
	}



	public static boolean isNotInstalledQianNiu(Context ctx) {
		return !isAppAvilible(ctx, QIANNIU_PACKAGE);
	}

	public static boolean isAppAvilible(Context ctx, String packageName) {
		PackageInfo info = null;
		try {
			// Flags 0 ask for basic info only; NameNotFoundException leaves info null, which reads
			// as not installed.
			info = ctx.getPackageManager().getPackageInfo(packageName,0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return info != null;
	}

	public static boolean atApplication(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			// True when the top activity of the foreground task belongs to this app's own package;
			// any exception reads as false.
			List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
			if (runningTasks != null && runningTasks.size() > 0){
				ComponentName cn = runningTasks.get(0).topActivity;
				if (cn != null){
					String pkg = cn.getPackageName();
					if (!TextUtils.isEmpty(pkg)){
						if (pkg.equals(context.getPackageName())){
							return true;
						}
					}
				}
			}
		}catch (Exception e){
		}
		return false;
	}

	public static SpannableStringBuilder generateAtSpansForRecMsg(SpannableStringBuilder sb, Context context, List<HashMap<String, String>> mentionList) {
		String content = sb.toString();
		// Matches '@', one or more characters other than @, space, newline, '.', '+', '?',
		// apostrophe, ':' or ';', then a trailing space; in "hi @bob there" the match is "@bob ".
		String regx = "@[^@ \\n.+?':;]{1,} ";
		Pattern p = Pattern.compile(regx);
		Matcher m = p.matcher(content);
		while (m.find()) {
			TextView tv = new TextView(context);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(lp);
			// The resource size is read once; if it is still 0, 16sp converted to pixels is used.
			if (commonTextSize == 0) {
				commonTextSize = context.getResources()
						.getDimensionPixelSize(R.dimen.aliwx_common_text_size);
			}
			if (commonTextSize == 0) {
				commonTextSize = DensityUtil.sp2px(context, 16);
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
			if (AccountUtils.isAliGroupAppId(IMChannel.getAppId())) {
				tv.setTextColor(context.getResources().getColor(R.color.aliwx_color_blue));
			}


			// A null mention map makes every match convert, and maxWidth 0 is passed through
			// unchanged.
			generateSpan(sb, context, null, 0, content, m, tv);
		}
		return sb;

	}

	public static SpannableStringBuilder generateAtSpans(UserContext userContext, SpannableStringBuilder sb, final Context context, final int start, HashMap<String, String> mentionMsg, int maxWidth) {
		String content = sb.toString();
		String regx = "@[^@ \\n.+?':;]{1,} ";
		Pattern p = Pattern.compile(regx);
		Matcher m = p.matcher(content);
		// A non-positive width defaults to 300dp converted to pixels.
		if (maxWidth <= 0) {
			maxWidth = DensityUtil.dip2px(context, 300);
		}
		while (m.find()) {
			TextView tv = new TextView(context);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(lp);
			if (commonTextSize == 0) {
				commonTextSize = context.getResources()
						.getDimensionPixelSize(R.dimen.aliwx_common_text_size);
			}
			// This fallback is a raw 60 pixels rather than a converted sp value; whichever mention
			// method runs first sets the shared cache for both.
			if (commonTextSize == 0) {
				commonTextSize = 60;
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
			if (AccountUtils.isAliGroupAccount(userContext.getLongUserId())) {
				tv.setTextColor(context.getResources().getColor(R.color.aliwx_black));
			}


			generateSpan(sb, context, mentionMsg, maxWidth, content, m, tv);
		}
		return sb;
	}

	private static void generateSpan(SpannableStringBuilder sb, Context context, HashMap<String, String> mentionMsg, int maxWidth, String content, Matcher m, TextView tv) {
		String sp = content.substring(m.start(), m.end());
		// Strips every '@' and space, so "@bob " becomes "bob", which must appear among the map's
		// values for the token to be converted.
		String valueTmp = sp.replace("@", "").replace(" ", "");

		boolean containValue = true;
		if(mentionMsg != null){
			containValue = mentionMsg.containsValue(valueTmp);
		}
		if (containValue) {
			Drawable valueDrawable = IMUtil.generateDrawableByText("", "", sp,
					tv,
					maxWidth);
			if (valueDrawable != null) {
				// Intrinsic sizes are treated as dp and scaled to pixels for the bounds.
				valueDrawable.setBounds(0, 0,
						DensityUtil.dip2px(context, valueDrawable.getIntrinsicWidth()),
						DensityUtil.dip2px(context, valueDrawable.getIntrinsicHeight()));
				ImageSpan is = new ImageSpan(valueDrawable, sp, DynamicDrawableSpan.ALIGN_BOTTOM);
				// Match positions come from the string taken before the loop; setting spans leaves
				// the text unchanged, so those positions stay valid.
				sb.setSpan(is, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}



	@Deprecated
	public static IYWContact getContactProfileInfo(UserContext mUserContext, String userId, String appKey) {
		// The kit is looked up by the long user id alone.
		YWIMKit imKit = getIMKit(mUserContext);
		IYWContactService contactService = imKit.getContactService();

		IYWContact contact = null;
		if (contactService != null) {
			contact = contactService.getContactProfileInfo(userId, appKey);
		}
		return contact;
	}

	private static YWIMKit getIMKit(UserContext mUserContext) {
		return YWAPI.getIMKitInstance(mUserContext.getLongUserId());
	}

	public static String getTribeShowName(String currentUserId, UserContext mUserContext, YWMessage msg,
			String bindTribeId) {
		// A null message yields null; otherwise its author id and author app key are passed on.
		if (msg == null) {
			return null;
		}
		String userName;
		userName = getTribeShowName(currentUserId, mUserContext, msg.getAuthorUserId(), msg.getAuthorAppkey(), bindTribeId);
		return userName;
	}

	public static String getTribeShowName(UserContext mUserContext, YWMessage msg, String bindTribeId) {
		// Passes an empty current user id.
		return getTribeShowName("",mUserContext,msg,bindTribeId);
	}

	public static String getTribeShowName(UserContext mUserContext, String authorUserId, String authorAppkey,
			String bindTribeId) {
		return getTribeShowName("",mUserContext,authorUserId,authorAppkey,bindTribeId);
	}

	public static String getTribeShowName(String currentUserId, UserContext mUserContext,
			String userId, String appkey, String bindTribeId) {
		return UserInfoDisplayManager.getInstance().getTribeShowNameWhenTribeNickAvaliable(
				currentUserId, mUserContext, userId, appkey,
				bindTribeId, false);
	}

	public static int getStatusBarHeight(Context mCtx) {
        int statusBarHeight;
	    try{
	        // Asks the platform for its status_bar_height dimen by name; a non-positive id, or any
	        // exception, falls back to the library's default dimen.
	        int resourceId = mCtx.getResources().getIdentifier("status_bar_height", "dimen", "android");
	        if (resourceId <= 0) {
                resourceId = R.dimen.defaut_status_bar_height;
            }
	        statusBarHeight = mCtx.getResources().getDimensionPixelSize(resourceId);
	    }catch (Exception e){
	        statusBarHeight = mCtx.getResources().getDimensionPixelSize(R.dimen.defaut_status_bar_height);
        }
		return statusBarHeight;
	}
}
