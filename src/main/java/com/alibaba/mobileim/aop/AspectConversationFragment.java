/*
 * Adds customisation hooks to the conversation-list fragment: advertising, names, heads, clicks,
 * search, row views and lifecycle callbacks. Each hook forwards to one of three
 * ConversationFragmentPointcutManager instances: a base one made in the constructor, and optional
 * UI and operation managers. The UI and operation managers are created when advice of the matching
 * interface is registered. While either is unset, its getter falls back to the base manager.
 * advInit, advShow, advPlay, advHidden and getConversationItemClickIntent always use the base
 * manager.
 */
package com.alibaba.mobileim.aop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.aop.internal.ConversationFragmentPointcutManager;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.ui.IYWConversationFragment;
import com.taobao.qui.cell.CeHeadImageView;

import java.util.List;

/**
 * 会话列表的切面扩展
 *
 */

public abstract class AspectConversationFragment extends IMBaseFragment implements Pointcut {
    /**
     * Catch-all manager. It receives advice that is neither IMConversationListUI nor
     * IMConversationListOperation, and it answers UI or operation queries until a dedicated
     * manager exists.
     */
    private final ConversationFragmentPointcutManager pointcutManager;
    public AspectConversationFragment() {
        // Built in the constructor, so the fallback getters below never return null.
        pointcutManager = new ConversationFragmentPointcutManager(this);
    }


    //广告相关
    /**
     * 广告初始化
     *
     * @param activity
     * @param listview
     */
    public void advInit(Activity activity, ListView listview) {
        // Goes straight to the base manager. Advice registered as IMConversationListUI or
        // IMConversationListOperation lands in another manager, so it is not consulted here.
        pointcutManager.advInit(activity, listview);
    }

    /**
     * 广告显示
     */
    public void advShow() {
        // Forwarded to the base manager, like advPlay and advHidden.
        pointcutManager.advShow();
    }

    /**
     * 广告播放
     */
    public void advPlay() {
        pointcutManager.advPlay();
    }

    /**
     * 广告隐藏
     */
    public void advHidden() {
        pointcutManager.advHidden();
    }

    /**
     * 广告销毁，当前不做任何处理
     */
    public void desotryAdv() {

    }

    /**
     * Null until an IMConversationListUI advice is registered. Each such registration builds a
     * fresh manager, so only the most recently registered UI advice is held here.
     */
    private ConversationFragmentPointcutManager uiPointcutManager = null;
    /**
     * Follows the same rule as the UI manager, for IMConversationListOperation advice.
     */
    private ConversationFragmentPointcutManager opPointcutManager = null;

    /**
     * Routing uses instanceof checks in this order. An advice that implements both interfaces
     * lands only in the UI manager, so operation hooks will not see it. Advice of neither type
     * joins the base manager.
     */
    @Override
    public void registerAdvice(Advice advice) {
        //定制ui相关的:会话名称
        if(advice instanceof IMConversationListUI){
            // A new manager is created rather than reused, which drops the previously registered
            // UI advice. Once this manager exists, advice in the base manager is no longer
            // consulted for UI hooks.
            uiPointcutManager = new ConversationFragmentPointcutManager(this);
            uiPointcutManager.registerAdvice(advice);
        }else if(advice instanceof IMConversationListOperation){//点击，长按
            opPointcutManager = new ConversationFragmentPointcutManager(this);
            opPointcutManager.registerAdvice(advice);
        }else{
            pointcutManager.registerAdvice(advice);
        }
    }

    private ConversationFragmentPointcutManager getUIPointcutManager() {
        // Example: with only a plain advice registered, uiPointcutManager is null and UI hooks
        // reach the base manager. After a UI advice is registered, the same hooks reach the new
        // manager instead.
        return uiPointcutManager != null ? uiPointcutManager : pointcutManager;
    }

    private ConversationFragmentPointcutManager getOpPointcutManager() {
        // Same fallback as getUIPointcutManager, for the click, long-click, head and name hooks.
        return opPointcutManager != null ? opPointcutManager : pointcutManager;
    }

    /**
     * 自定义会话头像
     *
     * @param conversation
     * @return null表示使用默认头像，否则使用返回的头像
     */
    public String getConversationHeadPath(YWConversation conversation) {
        // The head path, default head and both name variants go through the operation manager, not
        // the UI manager. An IMConversationListUI advice alone therefore does not change them.
        return getOpPointcutManager().getConversationHeadPath(conversation);
    }

    /**
     * 会话为空时的替换头相资源id
     *
     * @param conversation
     * @return <=0 使用默认头像，否则使用该id对应资源
     */
    public int getConversationDefaultHead(YWConversation conversation) {
        return getOpPointcutManager().getConversationDefaultHead(conversation);
    }

    /**
     * 自定义会话名
     *
     * @param conversation
     * @return null表示使用默认会话名称，否则使用返回的会话名
     */
    public String getCustomConversationName(YWConversation conversation) {
        return getOpPointcutManager().getCustomConversationName(conversation);
    }


    /**
     * 自定义会话名
     *
     * @param conversation
     * @return null表示使用默认会话名称，否则使用返回的会话名
     */
    public String getConversationNameV2(YWConversation conversation) {
        return getOpPointcutManager().getConversationNameV2(conversation);
    }

    /**
     * 自定义会话头像
     *
     * @param headImageView
     * @param message
     * @param nickName
     * @param conversation
     * @param fragment
     * @return true 使用自定义头像有效，false不处理头像
     */
    public boolean handleMyComputerConversationUIHead(CeHeadImageView headImageView, YWMessage message, String nickName, YWConversation conversation, Fragment fragment) {
        // Unlike the other head and name hooks above, this one is answered by the UI manager.
        return getUIPointcutManager().handleMyComputerConversationUIHead(headImageView, message, nickName, conversation, fragment);
    }

    /**
     * 自定义会话点击事件
     *
     * @param conversation
     */
    public void onCustomConversationItemClick(YWConversation conversation) {
        // Item click, the long-click menu list and long-click handling all go to the operation
        // manager. A menu name passed to onCustomConversationItemLongClick therefore reaches the
        // same manager that supplied the list, unless a newer operation advice was registered in
        // between.
        getOpPointcutManager().onCustomConversationItemClick(conversation);
    }

    /**
     * 自定义会话长按菜单项
     *
     * @param conversation
     */
    public List<String> getCustomConversationLongClickMenuList(
            YWConversation conversation) {
        return getOpPointcutManager().getCustomConversationLongClickMenuList(conversation);
    }

    /**
     * 自定义会话长按事件
     *
     * @param menuItemName
     */
    public void onCustomConversationItemLongClick(Fragment fragment, YWConversation conversation, String menuItemName) {
        getOpPointcutManager().onCustomConversationItemLongClick(fragment, conversation, menuItemName);
    }


    /**
     * 会话列表项目点击事件
     *
     * @param fragment
     * @param conversation
     * @return true表明已处理列表项目点击事件，false表明未处理
     */
    public boolean onItemClick(Fragment fragment, YWConversation conversation) {
        // onItemClick and onConversationItemLongClick also use the operation manager, with the
        // base manager as fallback.
        return getOpPointcutManager().onItemClick(fragment, conversation);
    }

    /**
     * 会话列表项目长按事件
     *
     * @param fragment
     * @param conversation
     * @return true表明需要SDK处理 CICManager中的longClickMenuList
     */
    public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
        return getOpPointcutManager().onConversationItemLongClick(fragment, conversation);
    }

    /**
     * 会话列表的标头
     *
     * @return null表明使用默认标头，否则使用自定义标头
     */
    public View getCustomConversationListTitle() {
        return getUIPointcutManager().getCustomConversationListTitle();
    }

    /***
     * 显示定制跑马灯提示
     * @param title
     * @param conversationShow
     */
    public void setCustomTitleProgressBar(View title, boolean conversationShow) {
        // conversationShow is passed through unchanged to the UI manager together with the title
        // view.
        getUIPointcutManager().setCustomTitleProgressBar(title, conversationShow);
    }

    /**
     * 定制隐藏titleView
     *
     * @return
     */
    public boolean needHideTitleView(Fragment fragment) {
        return getUIPointcutManager().needHideTitleView(fragment);
    }

    /**
     * 定制隐藏定制断网提示
     *
     * @param fragment
     * @return
     */
    public boolean needHideNullNetWarn(Fragment fragment) {
        return getUIPointcutManager().needHideNullNetWarn(fragment);
    }

    /**
     * 自定义会话点击事件
     *
     * @param fragment 当前的会话listFragment
     * @param conversation
     */
    public Intent getConversationItemClickIntent(Fragment fragment, YWConversation conversation) {
        // Uses the base manager directly and bypasses the operation manager that the other click
        // hooks use. An IMConversationListOperation advice therefore does not supply this intent.
        return pointcutManager.getConversationItemClickIntent(fragment, conversation);
    }

    /**
     * 定制搜索词是否可见
     *
     * @param fragment
     * @return true 需要显示，false 不显示
     */
    public boolean enableSearchConversations(Fragment fragment) {
        return getUIPointcutManager().enableSearchConversations(fragment);
    }

    /**
     * 初始化数据前调用 定制搜索词是否可见
     *
     * @param fragment
     * @return true 需要显示，false 不显示
     */
    public boolean initSearchData(Fragment fragment) {
        // Asks the same visibility question as enableSearchConversations, at the earlier point
        // before data is initialised. Both are answered by the UI manager.
        return getUIPointcutManager().initSearchData(fragment);
    }

    /**
     * 开始搜索的回调
     *
     * @param fragment
     * @return true 拦截ill处理，false 不拦截
     */
    public boolean onBeginSearch(Fragment fragment) {
        // The returned flag comes from the UI manager, so the search start can only be intercepted
        // by UI or base advice.
        return getUIPointcutManager().onBeginSearch(fragment);
    }

    /**
     * 获取定制搜索条件
     *
     * @return
     */
    public View getCustomSearchView(Fragment fragment, View.OnClickListener listener) {
        return getUIPointcutManager().getCustomSearchView(fragment, listener);
    }


    /**
     * 获取初始化滚动的距离
     *
     * @return 需要滚动的距离
     */
    public int getInitScrollDistance(Fragment fragment) {
        return getUIPointcutManager().getInitScrollDistance(fragment);
    }

    /**
     * 定制会话节点的view
     *
     * @param conversation
     * @param convertView
     * @param parent
     * @return null 使用默认
     */
    public View getCustomConversationView(Context context, YWConversation conversation, View convertView, final ViewGroup parent) {
        // Both this and getCustomItemView can supply a row view, and both are answered by the UI
        // manager.
        return getUIPointcutManager().getCustomConversationView(context, conversation, convertView, parent);
    }

    /**
     * 获取OnActivityCreated的调用
     */
    public void onActivityCreated_(Bundle saveInstance, Fragment fragment) {
        // The lifecycle forwards all reach the UI manager at the time of the call. A UI advice
        // registered after onActivityCreated_ receives later onResume_ and destroy calls, but
        // never the earlier creation call.
        getUIPointcutManager().onActivityCreated_(saveInstance,fragment);
    }

    /**
     * 获取OnResume的调用
     */

    public void onResume_(Fragment fragment) {
        getUIPointcutManager().onResume_(fragment);
    }

    /**
     * 获取onDestory的调用
     */
    public void onDestory_(Fragment fragment) {
        // Forwards to the manager's onDestroy_ method.
        getUIPointcutManager().onDestroy_(fragment);
    }

    public void onInitFinished(IYWConversationFragment conversationFragment) {
        getUIPointcutManager().onInitFinished(conversationFragment);

    }

    /**
     * 定制会话列表为空时的view
     *
     * @param context
     * @return null则使用默认的
     */
    public View getCustomEmptyViewInConversationUI(Context context) {
        return getUIPointcutManager().getCustomEmptyViewInConversationUI(context);
    }

    /**
     * 获取自定义的listview的itemViewTypeCount
     *
     * @return 0则使用默认
     */
    public int getCustomItemViewTypeCount() {
        // Paired with getCustomItemViewType. Both come from the UI manager, so the count and the
        // per-row types are supplied by the same advice.
        return getUIPointcutManager().getCustomItemViewTypeCount();
    }

    /**
     * 获取自定义的listview的itemViewType
     *
     * @param conversation
     * @return 0为默认，1及以上为自定义
     */
    public int getCustomItemViewType(YWConversation conversation) {
        return getUIPointcutManager().getCustomItemViewType(conversation);
    }

    /**
     * 定制会话节点view
     *
     * @param fragment
     * @param convertView
     * @param position
     * @return null则使用默认
     */
    public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, int position, YWContactHeadLoadHelper contactHeadLoadHelper, ViewGroup parent) {
        return getUIPointcutManager().getCustomItemView(fragment, conversation, convertView, position, contactHeadLoadHelper,parent);
    }

    /**
     * 获取自定义的conversation title view
     *
     * @param fragment
     * @param conversation
     * @param titleView
     */
    public void getCustomConversationTitleView(Fragment fragment, YWConversation conversation, TextView titleView) {
        getUIPointcutManager().getCustomConversationTitleView(fragment, conversation, titleView);
    }

    /**
     * 获取自定义下拉标题栏背景色
     */
    public String getCustomTopConversationBgColor() {
        // The colour is returned as a String, whereas getCustomBackgroundResId returns a resource
        // id.
        return getUIPointcutManager().getCustomTopConversationBgColor();
    }

    /**
     * 群默认头像设置
     * @param conversation
     * @return
     */
    public int getTribeConversationHead(YWConversation conversation) {
        return getUIPointcutManager().getTribeConversationHead(conversation);
    }

    /**
     * 订制过度页面listview背景色,返回必须是资源id
     * @return
     */
    public int getCustomBackgroundResId() {
        return getUIPointcutManager().getCustomBackgroundResId();
    }

    /**
     * 获取是否需要显示下拉刷新默认view，如果非default下拉刷新view，则返回false
     * @return
     */
    public boolean getPullToRefreshEnabled(){
        return getUIPointcutManager().getPullToRefreshEnabled();
    }

    /**
     * 是否需要订制圆角矩形头像
     * @return
     */
    public boolean isNeedRoundRectHead() {
        // Read together with getRoundRectRadius; both are answered by the UI manager.
        return getUIPointcutManager().isNeedRoundRectHead();
    }

    /**
     * 设置圆角弧度,建议radius值不大于head的长，或者宽。
     * @return
     */
    public int getRoundRectRadius() {
        return getUIPointcutManager().getRoundRectRadius();
    }

    /**
     * 个人空间的邮电小图标
     * @param context
     * @return
     */
    public View getCustomPCOnlineNotifyView(Context context) {
        return getUIPointcutManager().getCustomPCOnlineNotifyView(context);
    }

    /**
     * 获取定制邮电的小图标时机
     * 提供定制状态的获取时机
     * @param context
     * @return
     */
    public View getNotifyAlertView(Context context) {
        // Answered by the UI manager, like getCustomPCOnlineNotifyView above.
        return getUIPointcutManager().getNotifyAlertView(context);
    }


    /**
     * 定制最后一条会话的内容
     * @param fragment
     * @param conversation
     * @param latestMessage
     * @return
     */
    public String getCustomLatestContent(Fragment fragment,YWConversation conversation,String latestMessage){
        // Passes the fragment, the conversation and the latest-message text to the UI manager and
        // returns that manager's answer unchanged.
        return getUIPointcutManager().getCustomLatestContent(fragment,conversation,latestMessage);
    }
}
