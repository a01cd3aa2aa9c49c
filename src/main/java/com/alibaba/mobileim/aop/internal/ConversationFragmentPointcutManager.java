/*
 * Bridges a conversation-list Fragment to optional customization hooks. Every method fetches the
 * Advice object from the inherited getAdvices(), tests whether it implements the one hook
 * interface that method needs, casts it and forwards the call. Otherwise the method returns a
 * fixed default (null, 0, -1, false, true, an empty list or a colour string) or does nothing. The
 * Fragment given to the constructor is kept as the inherited pointcut, and many hooks receive it;
 * others pass their own fragment, context or activity argument instead. One Advice object may
 * implement several of these interfaces, so any subset of the hook groups can be active at the
 * same time.
 */
package com.alibaba.mobileim.aop.internal;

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
	 * Hands the fragment to the superclass, where it becomes the pointcut that many hooks pass to
	 * the advice and that getCustomConversationListTitle dereferences.
	 */
	public ConversationFragmentPointcutManager(Fragment pointcut) {
		super(pointcut);
	}


	/**
	 * Returns null when the advice is not a CustomConversationAdvice, so callers must treat null
	 * as "no custom head path".
	 */
	public String getConversationHeadPath(YWConversation conversation){
		Advice advices = getAdvices();
		String imgPath = null;
		if (advices instanceof CustomConversationAdvice) {
			imgPath = ((CustomConversationAdvice)advices).getConversationHeadPath(pointcut, conversation);
		}
		return imgPath;
	}

	/**
	 * The fallback is 0, which Android never uses as a valid resource id, so a caller can read 0
	 * as "no custom default head".
	 */
	public int getConversationDefaultHead(YWConversation conversation){
		Advice advices = getAdvices();
		int imgId = 0;
		if (advices instanceof CustomConversationAdvice) {
			imgId = ((CustomConversationAdvice)advices).getConversationDefaultHead(pointcut, conversation);
		}
		return imgId;
	}

	/**
	 * Forwards to the advice's getConversationName, while getConversationNameV2 below calls a
	 * separate advice method; both fall back to null.
	 */
	public String getCustomConversationName(YWConversation conversation) {
		Advice advices = getAdvices();
		String name = null;
		if (advices instanceof CustomConversationAdvice) {
			name = ((CustomConversationAdvice)advices).getConversationName(pointcut, conversation);
		}
		return name;
	}

	public String getConversationNameV2(YWConversation conversation) {
		Advice pointCuts = getAdvices();
		String name = null;
		if(pointCuts instanceof CustomConversationAdvice){
			name = ((CustomConversationAdvice)pointCuts).getConversationNameV2(pointcut, conversation);
		}
		return name;
	}

	public void onCustomConversationItemClick(YWConversation conversation) {
		Advice advices = getAdvices();
		if (advices instanceof CustomConversationAdvice) {
			((CustomConversationAdvice)advices).onConversationItemClick(pointcut, conversation);
		}
	}

	/**
	 * The fallback is Collections.emptyList(), which is immutable: adding items to the result when
	 * no CustomConversationAdvice is present throws UnsupportedOperationException.
	 */
	public List<String> getCustomConversationLongClickMenuList(YWConversation conversation) {
		Advice advices = getAdvices();
		List<String> menuList = Collections.emptyList();
		if (advices instanceof CustomConversationAdvice) {
			menuList = ((CustomConversationAdvice)advices).getLongClickMenuList(pointcut, conversation);
		}
		return menuList;
	}

	public void onCustomConversationItemLongClick(Fragment fragment, YWConversation conversation, String menu) {
		Advice advices = getAdvices();
		if (advices instanceof CustomConversationAdvice) {
			((CustomConversationAdvice)advices).onConversationItemLongClick(pointcut, conversation, menu);
		}
	}

	/**
	 * Passes the caller's fragment rather than pointcut to the advice, and returns false when no
	 * CustomConversationAdvice is present.
	 */
	public boolean onItemClick(Fragment fragment, YWConversation conversation) {
		Advice advices = getAdvices();
		boolean result = false;
		if (advices instanceof CustomConversationAdvice) {
			result = ((CustomConversationAdvice)advices).onItemClick(fragment, conversation);
		}
		return result;
	}

	/**
	 * Uses the two-argument onConversationItemLongClick overload on the advice, which returns a
	 * boolean, and falls back to false.
	 */
	public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
		Advice advices = getAdvices();
		boolean result = false;
		if (advices instanceof CustomConversationAdvice) {
			result = ((CustomConversationAdvice)advices).onConversationItemLongClick(fragment, conversation);
		}
		return result;
	}


	/**
	 * When a CustomConversationTitleBarAdvice is present, the fragment must be attached to an
	 * activity, because getActivity() is dereferenced to obtain the LayoutInflater. Without that
	 * advice, no activity is touched and null is returned.
	 */
	public View getCustomConversationListTitle() {
		Advice advices = getAdvices();
		View view = null;
		if (advices instanceof CustomConversationTitleBarAdvice) {
			CustomConversationTitleBarAdvice advice = (CustomConversationTitleBarAdvice)advices;
			LayoutInflater inflater =  (LayoutInflater)pointcut.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = advice.getCustomConversationListTitle(pointcut,pointcut.getActivity(), inflater);
		}
		return view;
	}

	public void setCustomTitleProgressBar(View titleBarView, final boolean isShow){
		Advice advices = getAdvices();
		if (advices instanceof CustomConversationTitleBarAdvice) {
			((CustomConversationTitleBarAdvice)advices).setCustomTitleProgressBar(pointcut, titleBarView, isShow);
		}
	}

	/**
	 * Both visibility checks return false without a CustomConversationTitleBarAdvice, so by
	 * default nothing is hidden.
	 */
	public boolean needHideTitleView(Fragment fragment){
		Advice advices = getAdvices();
		boolean isNeed = false;
		if(advices instanceof CustomConversationTitleBarAdvice){
			isNeed = ((CustomConversationTitleBarAdvice)advices).needHideTitleView(fragment);
		}
		return isNeed;
	}

	public boolean needHideNullNetWarn(Fragment fragment){
		Advice advices = getAdvices();
		boolean isNeed = false;
		if(advices instanceof CustomConversationTitleBarAdvice){
			isNeed = ((CustomConversationTitleBarAdvice)advices).needHideNullNetWarn(fragment);
		}
		return isNeed;
	}

	/**
	 * Returns null unless a CustomConversationItemClickAdvice builds an Intent for the clicked
	 * conversation.
	 */
	public Intent getConversationItemClickIntent(Fragment fragment, YWConversation conversation) {
		Advice advices = getAdvices();
		Intent result = null;
		if (advices instanceof CustomConversationItemClickAdvice) {
			result = ((CustomConversationItemClickAdvice)advices).getConversationItemClickIntent(fragment, conversation);
		}
		return result;
	}

	/**
	 * advInit, advShow, advHidden, advPlay and destoryAdv each forward only to a CustomAdvAdvice
	 * and do nothing otherwise. No call order is enforced here, so any required sequence is left
	 * to the advice.
	 */
	public void advInit(Activity context, ListView listView){
		Advice advices = getAdvices();
		if (advices instanceof CustomAdvAdvice) {
			((CustomAdvAdvice)advices).advInit(context, listView);
		}
	}

	public void advShow() {
		Advice advices = getAdvices();
		if (advices instanceof CustomAdvAdvice) {
			((CustomAdvAdvice)advices).showAdv();
		}
	}

	public void advHidden(){
		Advice advices = getAdvices();
		if (advices instanceof CustomAdvAdvice) {
			((CustomAdvAdvice)advices).hiddenAdv();
		}
	}
	public void advPlay(){
		Advice advices = getAdvices();
		if (advices instanceof CustomAdvAdvice) {
			((CustomAdvAdvice)advices).advPlay();
		}
	}

	public void destoryAdv(){
		Advice advices = getAdvices();
		if (advices instanceof CustomAdvAdvice) {
			((CustomAdvAdvice)advices).destoryAdv();
		}
	}

	/**
	 * Falls back to drawable id 0 unless the advice implements CustomConversationAdvice2.
	 */
	public int getTribeConversationHead(YWConversation conversation) {
		Advice advices = getAdvices();
		int drawableId = 0;
		if (advices instanceof CustomConversationAdvice2) {
			drawableId = ((CustomConversationAdvice2)advices).getTribeConversationHead(pointcut, conversation);
		}
		return drawableId;
	}

	/**
	 * Without a CustomTopConversationBgAdvice, the fixed colour string "#F7F8FA" is returned. Any
	 * string from the advice replaces it unchanged, so it must be in whatever format the caller
	 * parses.
	 */
	public String getCustomTopConversationBgColor() {
		Advice advices = getAdvices();
		String color = "#F7F8FA";
		if (advices instanceof CustomTopConversationBgAdvice) {
			color = ((CustomTopConversationBgAdvice)advices).getCustomTopConversationColor();
		}
		return color;
	}

	/**
	 * Returns false without a CustomConversationFragmentAdvice, so search stays off by default.
	 */
	public boolean enableSearchConversations(Fragment fragment){
		Advice advices = getAdvices();
		boolean openSearch = false;
		if (advices instanceof CustomConversationFragmentAdvice) {
			openSearch = ((CustomConversationFragmentAdvice)advices).enableSearchConversations(pointcut);
		}
		return openSearch;
	}

	/**
	 * With a CustomConversationFragmentAdvice, that advice's initSearchData decides. Otherwise the
	 * method falls back to enableSearchConversations, which repeats the same instanceof test, so
	 * the result in that branch is always false.
	 */
	public boolean initSearchData(Fragment fragment){
		Advice advices = getAdvices();
		boolean openSearch = false;
		if (advices instanceof CustomConversationFragmentAdvice) {
			openSearch = ((CustomConversationFragmentAdvice)advices).initSearchData(pointcut);
		} else {
			openSearch = enableSearchConversations(fragment);
		}
		return openSearch;
	}

	public boolean onBeginSearch(Fragment fragment) {
		Advice advices = getAdvices();
		boolean beginSearch = false;
		if (advices instanceof CustomConversationFragmentAdvice) {
			beginSearch = ((CustomConversationFragmentAdvice)advices).onBeginSearch(pointcut);
		}
		return beginSearch;
	}

	/**
	 * Returns null unless the advice builds a search view; the click listener is handed through so
	 * the advice can wire it up.
	 */
	public View getCustomSearchView(Fragment fragment,View.OnClickListener onClickListener){
		Advice advices = getAdvices();
		View searchView = null;
		if (advices instanceof CustomConversationFragmentAdvice) {
			searchView = ((CustomConversationFragmentAdvice)advices).getCustomSearchView(fragment, onClickListener);
		}
		return searchView;
	}

	/**
	 * Falls back to a scroll distance of 0 without a CustomConversationFragmentAdvice.
	 */
	public int getInitScrollDistance(Fragment fragment){
		Advice advices = getAdvices();
		int initScrollDistance = 0;
		if (advices instanceof CustomConversationFragmentAdvice) {
			initScrollDistance =  ((CustomConversationFragmentAdvice)advices).getInitScrollDistance(fragment);
		}
		return initScrollDistance;
	}

	/**
	 * Returns null unless a CustomViewConversationAdvice supplies a view. convertView and parent
	 * are passed on unchanged, in the shape of Adapter.getView arguments.
	 */
	public View getCustomConversationView(Context context, YWConversation conversation, View convertView, ViewGroup parent){
		Advice advices = getAdvices();
		View moreView = null;
		if (advices instanceof CustomViewConversationAdvice) {
			moreView = ((CustomViewConversationAdvice)advices).getCustomView(context, conversation, convertView, parent);
		}
		return moreView;
	}


	/**
	 * Each lifecycle forwarder passes the caller's fragment, and does nothing when the advice
	 * lacks CustomConversationFragmentLifeCycleAdvice.
	 */
	public void onActivityCreated_(Bundle savedInstanceState, Fragment fragment) {
		Advice advices = getAdvices();
		if (advices instanceof CustomConversationFragmentLifeCycleAdvice){
			((CustomConversationFragmentLifeCycleAdvice)advices).onActivityCreated(savedInstanceState, fragment);
		}
	}

	public void onResume_(Fragment fragment) {
		Advice advices = getAdvices();
		if (advices instanceof CustomConversationFragmentLifeCycleAdvice){
			((CustomConversationFragmentLifeCycleAdvice)advices).onResume(fragment);
		}
	}

	public void onDestroy_(Fragment fragment) {
		Advice advices = getAdvices();
		if (advices instanceof CustomConversationFragmentLifeCycleAdvice){
			((CustomConversationFragmentLifeCycleAdvice)advices).onDestroy(fragment);
		}
	}

	/**
	 * Takes an IYWConversationFragment rather than a Fragment and forwards it through the same
	 * lifecycle advice interface.
	 */
	public void onInitFinished(IYWConversationFragment fragment) {
		Advice advices = getAdvices();
		if (advices instanceof CustomConversationFragmentLifeCycleAdvice) {
			((CustomConversationFragmentLifeCycleAdvice) advices).onInitFinished(fragment);
		}
    }

	/**
	 * Returns null unless a CustomEmptyViewInConversationUIAdvice supplies the empty-state view.
	 */
	public View getCustomEmptyViewInConversationUI(Context context) {
		Advice advices = getAdvices();
		View view = null;
		if (advices instanceof CustomEmptyViewInConversationUIAdvice) {
			view = ((CustomEmptyViewInConversationUIAdvice)advices).getCustomEmptyViewInConversationUI(context);
		}
		return view;
	}

	/**
	 * Goes together with getCustomItemViewType below. With no CustomConversationItemAdvice, the
	 * count of custom view types is 0 and every conversation's custom type is -1, a value outside
	 * any valid view-type index.
	 */
	public int getCustomItemViewTypeCount() {
		Advice advices = getAdvices();
		int type = 0;
		if (advices instanceof CustomConversationItemAdvice) {
			type = ((CustomConversationItemAdvice) advices).getCustomItemViewTypeCount();
		}
		return type;
	}

	public int getCustomItemViewType(YWConversation conversation) {
		Advice advices = getAdvices();
		int type = -1;
		if (advices instanceof CustomConversationItemAdvice) {
			type = ((CustomConversationItemAdvice) advices).getCustomItemViewType(conversation);
		}
		return type;
	}

	/**
	 * Returns null unless a CustomConversationItemAdvice builds the row view for this position.
	 */
	public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, int position, YWContactHeadLoadHelper mContactHeadLoadHelper, ViewGroup parent) {
		Advice advices = getAdvices();
		View view = null;
		if (advices instanceof CustomConversationItemAdvice) {
			view = ((CustomConversationItemAdvice)advices).getCustomItemView(fragment, conversation, convertView, position, mContactHeadLoadHelper, parent);
		}
		return view;
	}

	/**
	 * Returns nothing despite its name: the advice is given the TextView itself to act on.
	 */
	public void getCustomConversationTitleView(Fragment fragment, YWConversation conversation, TextView titleView) {
		Advice advices = getAdvices();
		if (advices instanceof CustomConversationItemAdvice) {
			((CustomConversationItemAdvice)advices).getCustomConversationTitleView(fragment, conversation, titleView);
		}
	}

	/**
	 * Returns null, not the passed latestContent, when no CustomConversationItemAdvice is present.
	 */
	public String getCustomLatestContent(Fragment fragment, YWConversation conversation, String latestContent) {
		Advice advices = getAdvices();
		String latest = null;
		if (advices instanceof CustomConversationItemAdvice) {
			latest = ((CustomConversationItemAdvice)advices).getCustomLatestContent(fragment, conversation, latestContent);
		}
		return latest;
	}

	/**
	 * Pull-to-refresh defaults to true, unlike the other boolean hooks here, which default to
	 * false.
	 */
	public boolean getPullToRefreshEnabled(){
		Advice advices = getAdvices();
		boolean isPullToRefresh = true;
		if (advices instanceof CustomConversationAdvice2) {
			isPullToRefresh = ((CustomConversationAdvice2)advices).getPullToRefreshEnabled();
		}
		return isPullToRefresh;
	}

	/**
	 * Falls back to resource id 0 without a CustomConversationFragmentBgAdvice.
	 */
	public int getCustomBackgroundResId(){
		Advice advices = getAdvices();
		int resId = 0;
		if (advices instanceof CustomConversationFragmentBgAdvice) {
			resId = ((CustomConversationFragmentBgAdvice)advices).getCustomBackgroundResId();
		}
		return resId;
	}

	/**
	 * isNeedRoundRectHead and getRoundRectRadius both read CustomConversationAdvice2, falling back
	 * to false and a radius of 0.
	 */
	public boolean isNeedRoundRectHead() {
		Advice advices = getAdvices();
		boolean isNeedRoundRectHead = false;
		if (advices instanceof CustomConversationAdvice2) {
			isNeedRoundRectHead = ((CustomConversationAdvice2)advices).isNeedRoundRectHead();
		}
		return isNeedRoundRectHead;
	}

	public int getRoundRectRadius(){
		Advice advices = getAdvices();
		int radius = 0;
		if (advices instanceof CustomConversationAdvice2) {
			radius = ((CustomConversationAdvice2)advices).getRoundRectRadius();
		}
		return radius;
	}

	/**
	 * Returns the advice's boolean, or false when no CustomQianniuConversationUIAdvice is present.
	 */
	public boolean handleMyComputerConversationUIHead(CeHeadImageView imageView, YWMessage message, String userId, YWConversation conversation, Fragment fragment) {
		Advice advices = getAdvices();
		boolean isComplete = false;
		if (advices instanceof CustomQianniuConversationUIAdvice) {
			isComplete = ((CustomQianniuConversationUIAdvice)advices).
					handleMyComputerConversationUIHead(imageView, message, userId, conversation, fragment);
		}
		return isComplete;
	}

	/**
	 * This method and getNotifyAlertView both read CustomNotifyAdvice, but call different advice
	 * methods; each falls back to null.
	 */
	public View getCustomPCOnlineNotifyView(Context context){
		Advice advices = getAdvices();
		View v = null;
		if (advices instanceof CustomNotifyAdvice) {
			v = ((CustomNotifyAdvice)advices).getPCOnlineNotifyView(context);
		}
		return v;
	}

	public View getNotifyAlertView(Context notifyContext) {
		Advice advices = getAdvices();
		View view = null;
		if (advices instanceof CustomNotifyAdvice) {
			view = ((CustomNotifyAdvice)advices).getMsgNotifyAlertView(notifyContext);
		}
		return view;
	}

}
