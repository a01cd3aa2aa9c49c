/*
 * Wraps two optional analytics libraries behind static methods for page enter and leave tracking,
 * click and custom events, user-account updates, and sampled or network-checked event commits.
 * Most entry points first call checkInit, which probes once by reflection which library classes
 * can be loaded and stores the result in two static flags. Each method then routes to whichever
 * flag is set, and the page methods try the sUTEnable path first. The controlClick and customEvent
 * overloads read the flags without probing, so they send nothing until a probing method or
 * skipCheckInit has run. commitTBSEvent adds random sampling and a HEAD request, limited to one
 * per minute, whose cached result is shared in static fields under a lock.
 */
package com.alibaba.wxlib.util.ut;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.TBSLog;
import com.alibaba.wxlib.util.http.HttpRequestHead;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class UTWrapper {
    private final static String TAG = "UTWrapper";
    public final static String UTTAG = "UTTAG";
    /**
     * ut初始化状态，是否初始化过了
     */
    private static boolean isInited = false;
    /**
     * 是否开启ut
     */
    private static boolean enableInitUT = true;
    /**
     * 是否使用了tbs中的ut
     */
    private static boolean sUTEnable;
    /**
     * 是否使用了utmini中的ut
     */
    private static boolean sUTMiniEnable;
    public static int UT_DISABLE=0;
    public static int UT_MINI=1;
    public static int UT_TBS=2;
    /**
     * Public switch that must be true, together with enableInitUT and the per-call enableUt
     * argument, before updateUserInfo sends anything.
     */
    public static boolean sEnableUpdateUserInfo = true;

    /**
     * In the shown code this flag is read only by getEnableInitUT and updateUserInfo, so clearing
     * it stops account updates but no other tracking.
     */
    public static void setEnableInitUT(boolean enableInitUT) {
        UTWrapper.enableInitUT = enableInitUT;
    }

    public static boolean getEnableInitUT() {
        return enableInitUT;
    }

    /**
     * Synchronized so that concurrent first callers probe only once. isInited is set after both
     * probes, so every later call returns at once and the flags keep their first result. Throwable
     * is caught because Class.forName can fail with ClassNotFoundException or with linkage errors,
     * and either failure just leaves that flag false.
     */
    private static synchronized void checkInit(){
        if(!isInited){
            try {
                Class.forName("com.taobao.statistic.TBS");
                sUTEnable =true;
            } catch (Throwable e1) {
                WxLog.i(TAG, "TBS not found e="+e1.getMessage());
                sUTEnable =false;
            }
            try {
                // The second probe sets sUTMiniEnable independently of the first, so both flags
                // can be true at once.
                Class.forName("com.ut.Rd.UTAnalytics");
                sUTMiniEnable=true;
            } catch (Throwable e1) {
                WxLog.i(TAG, "UTAnalytics not found e="+e1.getMessage());
                sUTMiniEnable=false;
            }
            isInited=true;
        }
    }


    /**
     * Marks probing as done and forces both flags to true, so later checkInit calls leave them
     * unchanged. With both set, the page methods take the sUTEnable branch.
     */
    public static void skipCheckInit(){
        isInited=true;
        sUTEnable =true;
        sUTMiniEnable=true;
    }

    public static void setUTType(int utType){
    }

    /**
     * Passes a null pageName, so the page is recorded through the activity alone.
     */
    public static void enterPageWithNoSkip(Activity activity){
        enterPageWithNoSkip(activity,null);
    }

    public static void enterPage(Activity activity){
        enterPage(activity,null);
    }

    /**
     * With a pageName, pageAppear is followed by updatePageName so the tracker uses the given name
     * rather than the activity's. NoSuchMethodError is caught so that a library build without
     * these methods only produces an error log. If neither flag is set, nothing happens.
     */
    public static void enterPage(Activity activity,String pageName) {
        checkInit();
        if (sUTEnable) {
            try {
                if(pageName!=null) {
                    UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity, pageName);
                    UTAnalytics.getInstance().getDefaultTracker().updatePageName(activity, pageName);
                    TBSLog.i(UTTAG, "进入页面(onresume):" + pageName);
                }else{
                    UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity);
                    TBSLog.i(UTTAG, "进入页面(onresume):" + activity.getClass().getName());
                }
            } catch (NoSuchMethodError e) {
                TBSLog.e(UTTAG, "进入页面(onresume):" + activity.getClass().getName());
            }
        }else if(sUTMiniEnable){
            try {
                UTPageHitHelper.getInstance().pageAppear(activity);
                TBSLog.i(UTTAG, "进入页面(onresume):" + activity.getClass().getName());
            } catch (NoSuchMethodError e) {
                TBSLog.e(UTTAG, "进入页面(onresume):" + activity.getClass().getName());
            }
        }
    }

    /**
     * Same as enterPage except that the sUTEnable path calls the pageAppearDonotSkip variants. The
     * sUTMiniEnable path is identical to enterPage's.
     */
    public static void enterPageWithNoSkip(Activity activity,String pageName) {
        checkInit();
        if (sUTEnable) {
            try {
                if(pageName!=null) {
                    UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(activity, pageName);
                    UTAnalytics.getInstance().getDefaultTracker().updatePageName(activity, pageName);
                    TBSLog.i(UTTAG, "进入页面(onresume):" + pageName);
                }else{
                    UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(activity);
                    TBSLog.i(UTTAG, "进入页面(onresume):" + activity.getClass().getName());
                }
            } catch (NoSuchMethodError e) {
                TBSLog.e(UTTAG, "进入页面(onresume):" + activity.getClass().getName());
            }
        }else if(sUTMiniEnable){
            try {
                UTPageHitHelper.getInstance().pageAppear(activity);
                TBSLog.i(UTTAG, "进入页面(onresume):" + activity.getClass().getName());
            } catch (NoSuchMethodError e) {
                TBSLog.e(UTTAG, "进入页面(onresume):" + activity.getClass().getName());
            }
        }
    }

    /**
     * Uses the same branch order as enterPage, so a page is closed through the same path that
     * opened it as long as the flags have not changed in between, for example through
     * skipCheckInit.
     */
    public static void leavePage(Activity activity){
        checkInit();
        if (sUTEnable) {
            try {
                UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activity);
                TBSLog.i(UTTAG, "离开页面(onpaused):" + activity.getClass().getName());
            } catch (NoSuchMethodError e) {
                TBSLog.e(UTTAG, "离开页面(onpaused):" + activity.getClass().getName());
                WxLog.w(TAG, "leavePage: ", e);
            }
        } else if(sUTMiniEnable){
            try {
                TBSLog.i(UTTAG, "离开页面(onpaused):" + activity.getClass().getName());
                UTPageHitHelper.getInstance().pageDisAppear(activity);
            } catch (NoSuchMethodError e) {
                TBSLog.e(UTTAG, "离开页面(onpaused):" + activity.getClass().getName());
                WxLog.w(TAG, "leavePage: ", e);
            }
        }
    }

    /**
     * Does not call checkInit. If no probing method or skipCheckInit has run yet, both flags are
     * still false and the click is silently dropped. Any Throwable from the library is caught and
     * logged.
     */
    public static void controlClick(String pageName, String ctrlName){
        if(sUTMiniEnable||sUTEnable){
            try {
                // The caller's pageName is replaced by the current page name of UTPageHitHelper before it is
                // logged and sent.
                pageName = UTPageHitHelper.getInstance().getCurrentPageName();
                TBSLog.i(UTTAG, "页面名称:" + pageName + "\nctrlName:" + ctrlName);
                // The event id is fixed at 2101, ctrlName goes in the first argument slot, and the
                // other slots are null.
                UTOriginalCustomHitBuilder ev = new UTOriginalCustomHitBuilder(pageName, 2101, ctrlName, null, null, null);
                UTAnalytics.getInstance().getDefaultTracker().send(ev.build());
                TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件名称:" + ctrlName);
            }catch (Throwable e){
                TBSLog.e(UTTAG, "页面名称:" + pageName + "\nctrlName:" + ctrlName);
                WxLog.w(TAG, "controlClick: ", e);
            }
        }
    }

    /**
     * Same flow as the two-argument overload, with arg2 and arg3 filling the second and third
     * argument slots of the 2101 hit.
     */
    public static void controlClick(String pageName, String ctrlName, String arg2, String arg3){
        if(sUTMiniEnable||sUTEnable){
            try {
                pageName = UTPageHitHelper.getInstance().getCurrentPageName();
                TBSLog.i(UTTAG, "页面名称:" + pageName + "\nctrlName:" + ctrlName+"\n参数1:"+arg2+",参数2:"+arg3);
                UTOriginalCustomHitBuilder ev = new UTOriginalCustomHitBuilder(pageName, 2101, ctrlName, arg2, arg3, null);
                UTAnalytics.getInstance().getDefaultTracker().send(ev.build());
                TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件名称:" + ctrlName+"\narg2:"+arg2+"\narg3:"+arg3);
            }catch (Throwable e){
                TBSLog.e(UTTAG, "页面名称:" + pageName + "\nctrlName:" + ctrlName+"\n参数1:"+arg2+",参数2:"+arg3);
                WxLog.w(TAG, "controlClick: ", e);
            }
        }
    }

    /**
     * Unlike commitUTEvent, the caller's map is passed straight to the builder rather than copied
     * first.
     */
    public static void controlClick(String pageName, String ctrlName, String arg2, String arg3, Map<String, String> arg){
        if(sUTMiniEnable||sUTEnable){
            try {
                pageName = UTPageHitHelper.getInstance().getCurrentPageName();
                TBSLog.i(UTTAG, "页面名称:" + pageName + "\nctrlName:" + ctrlName+"\n参数1:"+arg2+",参数2:"+arg3+"\n其他:"+formatMap(arg));
                UTOriginalCustomHitBuilder ev = new UTOriginalCustomHitBuilder(pageName, 2101, ctrlName, arg2, arg3, arg);
                UTAnalytics.getInstance().getDefaultTracker().send(ev.build());
                TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件名称:" + ctrlName+"\narg2:"+arg2+"\narg3:"+arg3);
            }catch (Throwable e){
                TBSLog.e(UTTAG, "页面名称:" + pageName + "\nctrlName:" + ctrlName+"\n参数1:"+arg2+",参数2:"+arg3+"\n其他:"+formatMap(arg));
                WxLog.w(TAG, "controlClick: ", e);
            }
        }
    }

    /**
     * Keeps the caller's pageName, unlike controlClick, and takes the event id from type. Both
     * commitTBSEvent overloads send through this method, so it also depends on the flags already
     * being set. A failure is logged at info level only.
     */
    public static void customEvent(String pageName,int type, String ctrlName, String arg2, String arg3, Map<String, String> arg){
        if(sUTMiniEnable||sUTEnable) {
            try {
                TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件id:" + type + "\n参数1:" + arg2 + ",参数2:" + arg3 + "\n其他:" + formatMap(arg));
                UTOriginalCustomHitBuilder ev = new UTOriginalCustomHitBuilder(pageName, type, ctrlName, arg2, arg3, arg);
                UTAnalytics.getInstance().getDefaultTracker().send(ev.build());
                TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件id:" + type + "\narg1:" + ctrlName + "\narg2:" + arg2 + "\narg3:" + arg3);
            }catch (Throwable e){
                TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件id:" + type + "\n参数1:" + arg2 + ",参数2:" + arg3 + "\n其他:" + formatMap(arg));
                WxLog.w(TAG, "controlClick: ", e);
            }
        }
    }

    /**
     * Works only when sUTEnable is set, and registers the page under the activity's class name.
     * The sUTMiniEnable path does nothing here.
     */
    public static void createPage(Activity activity){
        TBSLog.i(UTTAG, "创建页面:" + activity.getClass().getName());
        checkInit();
        if (sUTEnable) {
            TBS.Page.create(activity.getClass().getName());
        }
    }


    /**
     * Runs only when sUTMiniEnable is set. It sends a custom hit named "80001" with model=OpenIM
     * to the tracker "1". The hit is built outside the try block, so only a missing method during
     * send is caught.
     */
    public static void initOpenIM(){
        checkInit();
        if (sUTMiniEnable) {
            UTHitBuilders.UTCustomHitBuilder ev = new UTHitBuilders.UTCustomHitBuilder("80001");
            Map<String,String> map=new HashMap<String,String>();
            map.put("model","OpenIM");
            ev.setProperties(map);
            try {
                UTAnalytics.getInstance().getTracker("1").send(ev.build());
                LogHelper.d(TAG, "initOpenIM");
            }catch (NoSuchMethodError e){
                LogHelper.w(TAG, "NoSuchMethodError");
            }
        }
    }

    /**
     * All four conditions must be true. userNick is passed before userId. The debug log runs
     * before the try block, so it appears even when the update call then fails.
     */
    public static void updateUserInfo(String userId, String userNick, boolean enableUt) {
        checkInit();
        if (sUTMiniEnable && enableInitUT && sEnableUpdateUserInfo && enableUt) {
            WxLog.d(TAG, "updateUserAccount called userNick=" + userNick + " userId=" + userId);
            try {
                TBSLog.i(UTWrapper.UTTAG, "更新登陆的用户信息,userID:" + userId + ",昵称:" + userNick);
                UTAnalytics.getInstance().updateUserAccount(userNick, userId);
            } catch (NoSuchMethodError e) {
                TBSLog.e(UTWrapper.UTTAG, "更新登陆的用户信息,userID:" + userId + ",昵称:" + userNick);
                WxLog.w(TAG, "updateUserInfo: ", e);
            }
        }
    }

    /**
     * Sends no hit. Instead it stores eventId→eventParam as a property of the current page through
     * updatePageProperties, and pageName is only logged. For example, eventId 7 with "x" stores
     * {"7":"x"}.
     */
    public static void commitUTEvent(int eventId,String pageName,String eventParam){
        checkInit();
        if(sUTEnable||sUTMiniEnable) {
            Map<String, String> param = new HashMap<String, String>();
            param.put(String.valueOf(eventId), eventParam);
            try {
                TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件id:" + eventId + "\n参数:" + eventParam);
                UTPageHitHelper.getInstance().updatePageProperties(param);
            }catch (NoSuchMethodError e) {
                TBSLog.e(UTTAG, "页面名称:" + pageName + "\n事件id:" + eventId + "\n参数:" + eventParam);
                WxLog.w(TAG, "commitUTEvent: ", e);
            }
        }
    }

    /**
     * Copies arg into a new HashMap, so the library never receives the caller's map and a null arg
     * becomes an empty map. The three control-argument slots are sent as null. Only Exception is
     * caught here, not Error.
     */
    public static void commitUTEvent(int eventId,String pageName,Map<String,String> arg){
        checkInit();
        if(sUTEnable||sUTMiniEnable) {
            TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件id:" + eventId + "\n参数:" + formatMap(arg));
            Map<String, String> param = null;
            if (arg == null) {
                param = new HashMap<String, String>();
            } else {
                param = new HashMap<String, String>();
                param.putAll(arg);
            }
            try {
                UTOriginalCustomHitBuilder ev = new UTOriginalCustomHitBuilder(pageName, eventId, null, null, null, param);
                UTAnalytics.getInstance().getDefaultTracker().send(ev.build());
			} catch (Exception e) {
				WxLog.e(TAG, "ut send err="+e.getMessage());
			}
        }
    }

    /**
     * label becomes the event name and eventId is only logged. arg must be non-null, because its
     * entries are copied into the builder before the try block. The hit goes to the "openIM"
     * tracker.
     */
    public static void commitCustomUTEvent(int eventId, String label, long duration, Map<String, String> arg, String pageName) {
        checkInit();
        if (sUTMiniEnable || sUTEnable) {
            UTHitBuilders.UTCustomHitBuilder ev = new UTHitBuilders.UTCustomHitBuilder(label);
            ev.setDurationOnEvent(duration);
            ev.setEventPage(pageName);
            for (Map.Entry<String, String> entry : arg.entrySet()) {
                ev.setProperty(entry.getKey(), entry.getValue());
            }
            try {
                TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件id:" + eventId + "\n参数:" + formatMap(arg));
                UTAnalytics.getInstance().getTracker("openIM").send(ev.build());
            } catch (NoSuchMethodError e) {
                TBSLog.e(UTTAG, "页面名称:" + pageName + "\n事件id:" + eventId + "\n参数:" + formatMap(arg));
            }
        }
    }

    /**
     * Logs, probes, and then delegates to doCommitEvent, which does the sending.
     */
    public static void commitCustomUTEvent(String pageName, int eventId, boolean noUse, String arg1, String arg2, String arg3, Map<String, String> arg4) {
        TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件id:" + eventId + "\n参数1:" + arg1 + ",参数2:" + arg2+",参数3:"+arg3+"\n其他:" + formatMap(arg4));
        checkInit();
        doCommitEvent(pageName, eventId, noUse, arg1, arg2, arg3, arg4);
    }

    /**
     * Copies arg4 into a new map, as commitUTEvent does, so a null arg4 is sent as an empty map.
     * The hit carries all three arguments and goes to the "openIM" tracker, not the default one.
     */
    private static void doCommitEvent(String pageName, int eventId, boolean noUse, String arg1, String arg2, String arg3, Map<String, String> arg4) {
        TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件id:" + eventId + "\n参数1:" + arg1 + ",参数2:" + arg2+",参数3:"+arg3+"\n其他:" + formatMap(arg4));
        if (sUTMiniEnable || sUTEnable) {
            Map<String, String> arg = null;
            if (arg4 == null) {
                arg = new HashMap<String, String>();
            } else {
                arg = new HashMap<String, String>();
                arg.putAll(arg4);
            }
            try {
                UTOriginalCustomHitBuilder ev = new UTOriginalCustomHitBuilder(pageName, eventId, arg1, arg2, arg3, arg);
                UTAnalytics.getInstance().getTracker("openIM").send(ev.build());
			} catch (Exception e) {
				WxLog.e(TAG, "ut send err="+e.getMessage());
			}
        }
    }

    /**
     * moduleName is used as both the event name and the page. Each key and value is cast to
     * String, so a non-String entry throws ClassCastException and a null prop throws
     * NullPointerException. The outer catch swallows either one, and nothing is sent.
     */
    public static void commitCustomUTEvent(String moduleName, Properties prop){
        TBSLog.e(UTTAG,"事件label:"+moduleName+"\n信息:"+(prop==null?"":prop.toString()));
        checkInit();
        try {
            if (sUTEnable || sUTMiniEnable) {
                UTHitBuilders.UTCustomHitBuilder ev = new UTHitBuilders.UTCustomHitBuilder(moduleName);
                ev.setEventPage(moduleName);
                for (Map.Entry<Object, Object> entry : prop.entrySet()) {
                    ev.setProperty((String)entry.getKey(), (String)entry.getValue());
                }
                try {
                    UTAnalytics.getInstance().getTracker("openIM").send(ev.build());
                } catch (NoSuchMethodError e) {
                    WxLog.w(TAG, "commitCustomUTEvent: ", e);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Sends only when noUse is true. A sampleRate outside (0, 1] is treated as 1.0, which means
     * always send. Otherwise the event is sent when nextInt((int)(1/sampleRate)) returns 0. For
     * example, 0.25 gives nextInt(4), so 1 call in 4 is sent, and 0.3 truncates 3.33 to 3, so 1 in
     * 3 is sent. Any rate above 0.5, such as 0.6, truncates to 1 and is always sent.
     */
    public static void commitTBSEvent(int type, String pageName, double sampleRate, String arg1, String arg2, String arg3, Map<String, String> arg, boolean noUse){
        TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件id:" + type + "\n采样率:" + sampleRate +"\n参数1:" + arg1 + ",参数2:" + arg2+",参数3:"+arg3+"\n其他:" + formatMap(arg));
        if(noUse) {
            if (sampleRate <= 0 || sampleRate > 1.0)
                sampleRate = 1.0;
            if (sampleRate != 1.0) {
                Random random = new Random();
                int result = random.nextInt((int) (1 / sampleRate));
                if (result == 0) {
                    customEvent(pageName, type, arg1, arg2, arg3, arg);
                }
            } else {
                customEvent(pageName, type, arg1, arg2, arg3, arg);
            }
        }
    }

    /**
     * Time of the last HEAD probe. It starts at 0, so the first network-checked call always
     * probes.
     */
    private static long lastTBSCheckNetTime=0;
    /**
     * Status code of the last probe. It starts at 200, so events pass before any probe has run. It
     * is volatile and is only written while the lock is held.
     */
    private static volatile long lastHttpCode=200;
    /**
     * Guards the probe time and status code together, so that only one probe runs at a time and
     * the minute window is checked atomically.
     */
    private static Object lastTBSCheckLockObject=new Object();
    /**
     * A sampled event, meaning sampleRate is not 1.0, skips the network check entirely. With
     * checkNetwork set, nothing is sent while SysUtil reports no network. Otherwise, at most one
     * HEAD request runs per minute. Inside that window an event is sent only if the last status
     * was 200, and it is dropped otherwise.
     */
    public static void commitTBSEvent(int type, String pageName, double sampleRate, boolean checkNetwork, String arg1, String arg2, String arg3, Map<String, String> arg, boolean noUse){
        TBSLog.i(UTTAG, "页面名称:" + pageName + "\n事件id:" + type + "\n采样率:" + sampleRate +"\n参数1:" + arg1 + ",参数2:" + arg2+",参数3:"+arg3+"\n其他:" + formatMap(arg));
        if(noUse) {
            if (sampleRate <= 0 || sampleRate > 1.0)
                sampleRate = 1.0;
            if (sampleRate != 1.0) {
                Random random = new Random();
                int result = random.nextInt((int) (1 / sampleRate));
                if (result == 0) {
                    customEvent(pageName, type, arg1, arg2, arg3, arg);
                }
            } else {
                if(checkNetwork) {
                    if (SysUtil.isNetworkAvailable()) {
                        // Comparing thread ids detects the main thread. On the main thread the
                        // blocking HEAD request is moved to WXThreadPoolMgr, and on any other
                        // thread it runs inline.
                        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                            // Final copies let the anonymous Runnable capture the arguments.
                            final String pageNameF = pageName;
                            final int typeF = type;
                            final String arg1F = arg1;
                            final String arg2F = arg2;
                            final String arg3F = arg3;
                            final Map<String, String> argF = arg;
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (lastTBSCheckLockObject) {
                                        long now = System.currentTimeMillis();
                                        // 1 * 60 * 1000 is 60000 ms, so a new probe runs only when
                                        // more than one minute has passed since the last one was
                                        // stamped.
                                        if (now - lastTBSCheckNetTime > 1 * 60 * 1000) {
                                            int returnCode = new HttpRequestHead("https://www.taobao.com").doHttpRequestHead();
                                            if (returnCode == 200) {
                                                customEvent(pageNameF, typeF, arg1F, arg2F, arg3F, argF);
                                            } else {
                                                // On a non-200 result the asynchronous path commits
                                                // through TBS.Ext with id 65141 and adds a
                                                // "wxeventid=" tag that carries the original type.
                                                TBS.Ext.commitEvent(pageNameF, 65141, arg1F, arg2F, arg3F, new String[]{"wxeventid=" + typeF});
                                            }
                                            // The code and the time are stored after the request
                                            // and the send, while still holding the lock, so the
                                            // minute window starts when the probe finishes.
                                            lastHttpCode = returnCode;
                                            lastTBSCheckNetTime = System.currentTimeMillis();
                                        } else {
                                            if (lastHttpCode == 200) {
                                                customEvent(pageNameF, typeF, arg1F, arg2F, arg3F, argF);
                                            }
                                        }
                                    }
                                }
                            };
                            WXThreadPoolMgr.getInstance().doAsyncRun(runnable);
                        } else {
                            synchronized (lastTBSCheckLockObject) {
                                long now = System.currentTimeMillis();
                                if (now - lastTBSCheckNetTime > 1 * 60 * 1000) {
                                    int returnCode = new HttpRequestHead("https://www.taobao.com").doHttpRequestHead();
                                    if (returnCode == 200) {
                                        customEvent(pageName, type, arg1, arg2, arg3, arg);
                                    } else {
                                        Map<String, String> param = new HashMap<String, String>();
                                        param.put("wxeventid", String.valueOf(type));
                                        // On the synchronous path a non-200 result is sent through
                                        // customEvent with id 65141 and the caller's original
                                        // argument map.
                                        customEvent(pageName, 65141, arg1, arg2, arg3, arg);
                                    }
                                    lastTBSCheckNetTime = System.currentTimeMillis();
                                    lastHttpCode = returnCode;
                                } else {
                                    if (lastHttpCode == 200) {
                                        customEvent(pageName, type, arg1, arg2, arg3, arg);
                                    }
                                }
                            }
                        }
                    }
                }else{
                    customEvent(pageName, type, arg1, arg2, arg3, arg);
                }
            }
        }
    }

    /**
     * Returns an empty string whenever TBSLog.isOpen is false, so no string is built when logging
     * is off. Each entry becomes "key=>value," with a trailing comma, so {a=1} gives "a=>1,". A
     * null or empty map also gives an empty string.
     */
    private static String formatMap(Map<String,String> map){
        String result = "";
        if(!TBSLog.isOpen) return result;
        if(map!=null&&!map.isEmpty()){
            for (Map.Entry<String, String> entry : map.entrySet()) {
                result+=entry.getKey()+"=>"+entry.getValue()+",";
            }
            result = result.toString();
        }
        return result;
    }

    /**
     * Same as the no-argument initOpenIM but adds a version property. A null version is stored as
     * a null value in the HashMap.
     */
    public static void initOpenIM(String version){
        checkInit();
        if (sUTMiniEnable) {
            UTHitBuilders.UTCustomHitBuilder ev = new UTHitBuilders.UTCustomHitBuilder("80001");
            Map<String,String> map=new HashMap<String,String>();
            map.put("model","OpenIM");
            map.put("version",version);
            ev.setProperties(map);
            try {
                UTAnalytics.getInstance().getTracker("1").send(ev.build());
                WxLog.d(TAG, "initOpenIM");
            }catch (NoSuchMethodError e){
                WxLog.w(TAG, "commitCustomUTEvent: ", e);
            }
        }
    }
}
