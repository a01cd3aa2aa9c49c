/*
 * Supplies one advice object that answers the conversation-list customization hooks of nine
 * interfaces, covering the title bar, search, item views, backgrounds, the empty view and fragment
 * lifecycle. Every hook returns a fixed neutral result: null views, zero ids and sizes, false
 * flags or an empty body. The exceptions are pull-to-refresh, which is on, and the
 * top-conversation colour, which is a fixed hex string. The only link between methods is that
 * initSearchData defers to enableSearchConversations, so a subclass that overrides the latter
 * changes both.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationAdvice2;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentBgAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentLifeCycleAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationTitleBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomEmptyViewInConversationUIAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomTopConversationBgAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomViewConversationAdvice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.ui.IYWConversationFragment;

public class IMConversationListUI extends BaseAdvice implements CustomConversationAdvice2, CustomConversationFragmentAdvice,
        CustomConversationFragmentBgAdvice, CustomConversationFragmentLifeCycleAdvice, CustomConversationItemAdvice,
        CustomConversationTitleBarAdvice, CustomEmptyViewInConversationUIAdvice, CustomTopConversationBgAdvice,
        CustomViewConversationAdvice {

    /**
     * Hands the pointcut to BaseAdvice; the class keeps no state of its own.
     */
    public IMConversationListUI(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public int getTribeConversationHead(Fragment fragment, YWConversation ywConversation) {
        // Fixed 0 whatever fragment or tribe conversation is passed.
        return 0;
    }

    @Override
    public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater layoutInflater) {
        // Supplies no custom title view; the context and inflater go unused.
        return null;
    }

    @Override
    public void setCustomTitleProgressBar(Fragment fragment, View progressBar, boolean isConversationLoading) {

    }

    @Override
    public boolean needHideTitleView(Fragment fragment) {
        return false;
    }

    @Override
    public boolean needHideNullNetWarn(Fragment fragment) {
        return false;
    }

    @Override
    public View getCustomSearchView(Fragment fragment, View.OnClickListener onClickListener) {
        return null;
    }

    @Override
    public int getInitScrollDistance(Fragment fragment) {
        return 0;
    }

    @Override
    public View getCustomEmptyViewInConversationUI(Context context) {
        return null;
    }

    /**
     * Zero extra item view types pairs with getCustomItemViewType returning -1 for every
     * conversation; a subclass adding item types should change both together.
     */
    @Override
    public int getCustomItemViewTypeCount() {
        return 0;
    }

    @Override
    public int getCustomItemViewType(YWConversation ywConversation) {
        return -1;
    }

    @Override
    public View getCustomItemView(Fragment fragment, YWConversation ywConversation,
                                  View convertView, int type, YWContactHeadLoadHelper ywLoadHelper, ViewGroup parent) {
        // No custom item view is built; convertView, the head loader and parent are ignored.
        return null;
    }

    @Override
    public void getCustomConversationTitleView(Fragment fragment, YWConversation ywConversation, TextView conversationText) {

    }

    @Override
    public String getCustomLatestContent(Fragment fragment, YWConversation ywConversation, String latestContent) {
        // Returns null rather than echoing latestContent, so the incoming text is not passed back.
        return null;
    }

    @Override
    public boolean getPullToRefreshEnabled() {
        // Pull-to-refresh is the only boolean hook in this class that defaults to true.
        return true;
    }

    @Override
    public boolean isNeedRoundRectHead() {
        return false;
    }

    @Override
    public int getRoundRectRadius() {
        // A radius of 0 matches isNeedRoundRectHead returning false.
        return 0;
    }

    @Override
    public int getCustomBackgroundResId() {
        return 0;
    }

    @Override
    public String getCustomTopConversationColor() {
        // The colour is a #RRGGBB string, not a resource id as in getCustomBackgroundResId.
        return "#F7F8FA";
    }

    @Override
    public boolean enableSearchConversations(Fragment fragment) {
        return false;
    }

    @Override
    public boolean initSearchData(Fragment fragment) {
        // Mirrors enableSearchConversations for the same fragment, so it is false unless that
        // method is overridden.
        return enableSearchConversations(fragment);
    }

    @Override
    public boolean onBeginSearch(Fragment fragment) {
        return false;
    }

    @Override
    public View getCustomView(Context context, YWConversation conv, View parentView, ViewGroup parent) {
        return null;
    }

    /**
     * This hook and the lifecycle hooks after it have empty bodies and ignore their arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {

    }

    @Override
    public void onDestroy(Fragment fragment) {

    }

    @Override
    public void onResume(Fragment fragment) {

    }

    @Override
    public void onInitFinished(IYWConversationFragment ywConversationFragment) {

    }
}
