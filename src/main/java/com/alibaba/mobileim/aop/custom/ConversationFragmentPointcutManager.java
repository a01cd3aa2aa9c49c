/*
 * Routes the customization hooks of a conversation-list fragment to whatever advice object the
 * base PointcutManager supplies. Each public method fetches the advice through getAdvices(), tests
 * it against one advice interface with instanceof, and on a match casts and forwards the call.
 * Otherwise it returns a fixed fallback (null, 0, false, true, -1, an empty list or a colour
 * string) or does nothing. The class declares no fields of its own. Some hooks receive the
 * inherited pointcut fragment, while others forward the fragment argument the caller passes in.
 */
package com.alibaba.mobileim.aop.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomAdvAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationAdvice2;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentBgAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentLifeCycleAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationItemClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationTitleBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomEmptyViewInConversationUIAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomNotifyAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomQianniuConversationUIAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomTopConversationBgAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomViewConversationAdvice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.ui.IYWConversationFragment;
import com.taobao.qui.cell.CeHeadImageView;

import java.util.Collections;
import java.util.List;

public class ConversationFragmentPointcutManager extends PointcutManager<Fragment> {

    /**
     * The pointcut field used throughout is inherited from the base class and holds a Fragment, as
     * the getActivity() calls on it below show; this constructor's argument is handed to that base
     * class.
     */
    public ConversationFragmentPointcutManager(Fragment point) {
        super(point);
    }

    // CustomConversationAdvice
    public String getConversationHeadPath(YWConversation conversation) {
        // getAdvices() is called afresh in every method rather than cached here, so each
        // instanceof test sees whatever the base class returns at the moment of the call.
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice) {
            return ((CustomConversationAdvice) advice).getConversationHeadPath(pointcut, conversation);
        }
        // Null means no advice supplied a head path, so callers must handle null rather than
        // expect an empty string.
        return null;
    }

    public int getConversationDefaultHead(YWConversation conversation) {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice) {
            return ((CustomConversationAdvice) advice).getConversationDefaultHead(pointcut, conversation);
        }
        // 0 is never a valid Android resource id, so callers can tell that no advice chose a
        // default head.
        return 0;
    }


    public String getCustomConversationName(YWConversation conversation) {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice) {
            return ((CustomConversationAdvice) advice).getConversationName(pointcut, conversation);
        }
        // Null, not an empty string, signals that no custom name exists; getConversationNameV2
        // below follows the same rule.
        return null;
    }


    public String getConversationNameV2(YWConversation conversation) {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice) {
            return ((CustomConversationAdvice) advice).getConversationNameV2(pointcut, conversation);
        }
        return null;
    }


    public void onCustomConversationItemClick(YWConversation conversation) {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice) {
            ((CustomConversationAdvice) advice).onConversationItemClick(pointcut, conversation);
        }
    }


    public List<String> getCustomConversationLongClickMenuList(YWConversation conversation) {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice) {
            return ((CustomConversationAdvice) advice).getLongClickMenuList(pointcut, conversation);
        }
        // Collections.emptyList() is immutable, so callers may iterate the fallback but cannot add
        // menu entries to it.
        return Collections.emptyList();
    }


    /**
     * The fragment parameter is not forwarded; the advice receives the pointcut field instead, so
     * a caller passing a different fragment does not change what the advice sees.
     */
    public void onCustomConversationItemLongClick(Fragment fragment,YWConversation conversation,String menuText) {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice) {
            ((CustomConversationAdvice) advice).onConversationItemLongClick(pointcut, conversation, menuText);
        }
    }

    /**
     * Unlike the long-click method above, this forwards the caller's fragment, not pointcut. A
     * false result cannot distinguish a missing advice from an advice that returned false.
     */
    public boolean onItemClick(Fragment fragment,YWConversation conversation){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice) {
            return ((CustomConversationAdvice) advice).onItemClick(fragment, conversation);
        }
        return false;
    }

    public boolean onConversationItemLongClick(Fragment fragment,YWConversation conversation){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice) {
            return ((CustomConversationAdvice) advice).onConversationItemLongClick(fragment, conversation);
        }
        return false;
    }

    //CustomConversationTitleBarAdvice
    public View getCustomConversationListTitle() {
        View view = null;
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationTitleBarAdvice) {
            CustomConversationTitleBarAdvice titleBarAdvice = (CustomConversationTitleBarAdvice) advice;
            // getActivity() is dereferenced directly, so this must only run while the pointcut
            // fragment is attached to an activity; the same activity is then passed to the advice
            // together with the inflater.
            LayoutInflater inflater = (LayoutInflater) pointcut.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = titleBarAdvice.getCustomConversationListTitle(pointcut, pointcut.getActivity(), inflater);
        }
        // view stays null when the advice is not a title-bar advice.
        return view;
    }


    public void setCustomTitleProgressBar(View view, boolean show) {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationTitleBarAdvice) {
            ((CustomConversationTitleBarAdvice) advice).setCustomTitleProgressBar(pointcut, view, show);
        }
    }

    /**
     * Forwards the caller's fragment rather than pointcut and defaults to false, so without advice
     * the title view is kept.
     */
    public boolean needHideTitleView(Fragment fragment) {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationTitleBarAdvice) {
            return ((CustomConversationTitleBarAdvice) advice).needHideTitleView(fragment);
        }
        return false;
    }


    /**
     * Same pattern as needHideTitleView: the caller's fragment is forwarded, and the fallback
     * false leaves the no-network warning shown.
     */
    public boolean needHideNullNetWarn(Fragment fragment) {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationTitleBarAdvice) {
            return ((CustomConversationTitleBarAdvice) advice).needHideNullNetWarn(fragment);
        }
        return false;
    }

    /**
     * Checks a separate interface, CustomConversationItemClickAdvice, so an advice implementing
     * only CustomConversationAdvice yields null here.
     */
    public Intent getConversationItemClickIntent(Fragment fragment,YWConversation conversation)
    {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationItemClickAdvice) {
            return ((CustomConversationItemClickAdvice) advice).getConversationItemClickIntent(fragment, conversation);
        }
        return null;
    }

    //CustomAdvAdvice
    public void advInit(Activity activity , ListView lv) {
        Advice advice = getAdvices();
        if(advice instanceof CustomAdvAdvice) {
            ((CustomAdvAdvice) advice).advInit(activity , lv);
        }
    }

    //展示广告
    public void advShow() {
        Advice advice = getAdvices();
        if(advice instanceof CustomAdvAdvice) {
            ((CustomAdvAdvice) advice).showAdv();
        }
    }

    //隐藏广告
    public void advHidden() {
        Advice advice = getAdvices();
        if(advice instanceof CustomAdvAdvice) {
            ((CustomAdvAdvice) advice).hiddenAdv();
        }
    }

    //播放广告
    public void advPlay() {
        Advice advice = getAdvices();
        if(advice instanceof CustomAdvAdvice) {
            ((CustomAdvAdvice) advice).advPlay();
        }
    }

    //销毁广告
    public void destoryAdv() {
        // The method name is spelled as the advice method it forwards to, destoryAdv.
        Advice advice = getAdvices();
        if(advice instanceof CustomAdvAdvice) {
            ((CustomAdvAdvice) advice).destoryAdv();
        }
    }


    public int getTribeConversationHead(YWConversation conversation)
    {
        Advice advice = getAdvices();
        // A different interface, CustomConversationAdvice2, is checked here; the fallback 0 again
        // means no resource id.
        if (advice instanceof CustomConversationAdvice2) {
            return ((CustomConversationAdvice2) advice).getTribeConversationHead(pointcut, conversation);
        }
        return 0;
    }

    public String getCustomTopConversationBgColor(){
        Advice advice = getAdvices();
        if (advice instanceof CustomTopConversationBgAdvice) {
            return ((CustomTopConversationBgAdvice) advice).getCustomTopConversationColor();
        }
        // Without advice a fixed colour string in #rrggbb form is returned, so callers always get
        // a non-null colour to parse.
        return "#f4fbff";
    }

    /**
     * The fragment argument is ignored; the advice is asked with pointcut.
     */
    public boolean enableSearchConversations(Fragment fragment){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationFragmentAdvice) {
            return ((CustomConversationFragmentAdvice) advice).enableSearchConversations(pointcut);
        }
        return false;
    }

    public boolean initSearchData(Fragment fragment){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationFragmentAdvice) {
            return ((CustomConversationFragmentAdvice) advice).initSearchData(pointcut);
        }
        // The fallback delegates to enableSearchConversations, which calls getAdvices() again and
        // runs the same instanceof test. If the advice has not changed between the two calls, that
        // test fails again and the result is false.
        return enableSearchConversations(fragment);

    }

    public boolean onBeginSearch(Fragment fragment){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationFragmentAdvice) {
            return ((CustomConversationFragmentAdvice) advice).onBeginSearch(pointcut);
        }
        return false;
    }

    /**
     * The Fragment parameter named fragmentsearchIconClickListener is forwarded unchanged together
     * with listener; pointcut is not used here.
     */
    public View getCustomSearchView(Fragment fragmentsearchIconClickListener, View.OnClickListener listener) {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationFragmentAdvice) {
            return ((CustomConversationFragmentAdvice) advice).getCustomSearchView(fragmentsearchIconClickListener, listener);
        }
        return null;
    }
    /**
     * 获取自定义ConversationView
     * @param context
     * @param conversation 对应的conversation对象
     * @return Customized conversation view ， if exist.
     */
    public View getCustomConversationView(Context context, YWConversation conversation, View convertView, ViewGroup parent) {
        Advice advice = getAdvices();
        // Null is returned when no CustomViewConversationAdvice is present; convertView and parent
        // are passed through untouched for the advice to reuse or attach to.
        if (advice instanceof CustomViewConversationAdvice) {
            return ((CustomViewConversationAdvice) advice).getCustomView(context, conversation, convertView, parent);
        }
        return null;
    }


    /**
     * The lifecycle relays below carry a trailing underscore and forward the caller's fragment;
     * with no lifecycle advice they do nothing.
     */
    public void onActivityCreated_(Bundle savedInstanceState, Fragment fragment){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationFragmentLifeCycleAdvice) {
            ((CustomConversationFragmentLifeCycleAdvice) advice).onActivityCreated(savedInstanceState, fragment);
        }
    }

    public void onResume_(Fragment fragment){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationFragmentLifeCycleAdvice) {
            ((CustomConversationFragmentLifeCycleAdvice) advice).onResume(fragment);
        }
    }


    public void onDestroy_(Fragment fragment){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationFragmentLifeCycleAdvice) {
            ((CustomConversationFragmentLifeCycleAdvice) advice).onDestroy(fragment);
        }
    }


    /**
     * Takes the IYWConversationFragment interface rather than a Fragment, and forwards it as is.
     */
    public void onInitFinished(IYWConversationFragment fragment){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationFragmentLifeCycleAdvice) {
            ((CustomConversationFragmentLifeCycleAdvice) advice).onInitFinished(fragment);
        }
    }

    public View getCustomEmptyViewInConversationUI(Context context){
        Advice advice = getAdvices();
        if (advice instanceof CustomEmptyViewInConversationUIAdvice) {
            return ((CustomEmptyViewInConversationUIAdvice) advice).getCustomEmptyViewInConversationUI(context);
        }
        return null;
    }

    /**
     * The fallbacks 0 for the count and -1 for the type go together: with no item advice there are
     * no extra view types, and -1 lies outside any non-negative view-type index.
     */
    public int getCustomItemViewTypeCount(){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationItemAdvice) {
            return ((CustomConversationItemAdvice) advice).getCustomItemViewTypeCount();
        }
        return 0;
    }

    public  int getCustomItemViewType(YWConversation conversation){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationItemAdvice) {
            return ((CustomConversationItemAdvice) advice).getCustomItemViewType(conversation);
        }
        return -1;
    }


    public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView,int viewType, YWContactHeadLoadHelper mHeadLoadHelper, ViewGroup parent)
    {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationItemAdvice) {
            return ((CustomConversationItemAdvice) advice).getCustomItemView(fragment, conversation, convertView,viewType,mHeadLoadHelper, parent);
        }
        return null;
    }


    /**
     * Returns nothing despite the get prefix. The advice can only act through the passed nameView
     * or its own state, and without advice nameView is left as it was.
     */
    public void getCustomConversationTitleView(Fragment fragment,YWConversation conversation, TextView nameView)
    {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationItemAdvice) {
            ((CustomConversationItemAdvice) advice).getCustomConversationTitleView(fragment,conversation,nameView);
        }
    }

    /**
     * The fallback is null, not the latestContent passed in, so callers must substitute their own
     * text when null comes back.
     */
    public String getCustomLatestContent(Fragment fragment, YWConversation conversation,String latestContent)
    {
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationItemAdvice) {
            return ((CustomConversationItemAdvice) advice).getCustomLatestContent(fragment,conversation,latestContent);
        }
        return null;
    }
    //设置下拉刷新
    public boolean getPullToRefreshEnabled(){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice2) {
            return ((CustomConversationAdvice2) advice).getPullToRefreshEnabled();
        }

        // Unlike the other boolean hooks, this defaults to true, so pull-to-refresh stays on
        // unless a CustomConversationAdvice2 turns it off.
        return true;
    }

    public int getCustomBackgroundResId(){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationFragmentBgAdvice) {
            return  ((CustomConversationFragmentBgAdvice) advice).getCustomBackgroundResId();
        }
        // 0 is not a valid resource id and signals that no custom background was chosen.
        return  0;
    }
    //设置会话头像是圆角矩形
    public boolean isNeedRoundRectHead(){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice2) {
            return ((CustomConversationAdvice2) advice).isNeedRoundRectHead();
        }
        // Both round-rect values come from CustomConversationAdvice2. Without it, the result is
        // false here and radius 0 below, so a square head is the default.
        return   false;
    }

    public int getRoundRectRadius(){
        Advice advice = getAdvices();
        if (advice instanceof CustomConversationAdvice2) {
            return ((CustomConversationAdvice2) advice).getRoundRectRadius();
        }
        return 0;
    }

    public boolean handleMyComputerConversationUIHead(CeHeadImageView headImageView, YWMessage ywMessage,String myInfoFromManager,YWConversation ywConversation,Fragment fragment)
    {
        Advice advice = getAdvices();
        if (advice instanceof CustomQianniuConversationUIAdvice) {
            // All five arguments go to the advice unchanged; false is returned when the advice is
            // not a CustomQianniuConversationUIAdvice.
            return ((CustomQianniuConversationUIAdvice) advice).handleMyComputerConversationUIHead(headImageView, ywMessage,myInfoFromManager,ywConversation,fragment);
        }
        return  false;
    }

    public View getCustomPCOnlineNotifyView(Context context){
        Advice advice = getAdvices();
        if (advice instanceof CustomNotifyAdvice) {
            return ((CustomNotifyAdvice) advice).getPCOnlineNotifyView(context);
        }
        // Null means no PC-online notify view was supplied.
        return  null;

    }
}
