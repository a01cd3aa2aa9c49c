/*
 * Drives a conversation list's title bar and its no-network banner. The constructor wires up the
 * title bar, the banner and a StateTitlePresenter. The presenter calls back into showNetWarn and
 * hiderNetWarn as the network state changes, helperOnrefresh asks it for a fresh check, and
 * recycle detaches it. When the fragment supplies a custom title view, that view replaces the
 * bar's contents. The title, back-button and left-action setters then leave the bar alone, and the
 * progress indicator is handed to the fragment.
 */
package com.alibaba.mobileim.kit.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.AspectConversationFragment;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.support.R;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TitleAction;
import com.taobao.qui.component.titlebar.TextTitleAction;

/**
 * 标题栏及网络提示处理
 */
public class StateTitleHelper implements OnClickListener,IStateTitleView {
	private static final String TAG="StateTitleHelper";
	private Context context;
	private StateTitlePresenter presenter;
	private CoTitleBar coTitleBar;
	private View netWarn;
	private UserContext mUserContext;
	private AspectConversationFragment mFragment;//加此参数主要加是为了重载
	/**
	 * When non-null, the bar's own children have been removed, so the setters that touch the bar
	 * check this first and do nothing.
	 */
	private View mCustomView;//是否由外部传入的自定义view
	/**
	 * The action the bar held before updatingAction replaced it; showReceiverLayout(false) puts it
	 * back.
	 */
	private TitleAction titleAction;
	private UpdatingAction updatingAction;
	TextTitleAction textAction;
	
	public StateTitleHelper(UserContext userContext,AspectConversationFragment fragment,View root,Context context,boolean isNeedRegisterListener) {
		mUserContext = userContext;
		mFragment = fragment;
		coTitleBar=(CoTitleBar)root.findViewById(R.id.cotitle);
		if(mFragment.needHideTitleView(mFragment)){
			coTitleBar.setVisibility(View.GONE);
		}
		netWarn = root.findViewById(R.id.net_warn);
		netWarn.setOnClickListener(this);

		this.context=context;
		presenter=new StateTitlePresenter(mUserContext,this,context);
		updatingAction = new UpdatingAction();
		titleAction = coTitleBar.replaceTitleAction(updatingAction);
				
		if (updatingAction != null)
			coTitleBar.hideAction(updatingAction);
		// The connection listener is optional; the presenter's constructor already subscribes to
		// network changes either way.
		if (isNeedRegisterListener)
			presenter.registerListener();
		
		mCustomView = mFragment.getCustomConversationListTitle();
		if(mCustomView!=null&&coTitleBar!=null){//调用者定义了自主的ui
			// Clears the bar's built-in title and actions before the caller's view is added.
			coTitleBar.removeAllViews();
			if(mFragment!=null && mFragment.getView()!=null){
		    	View shadowView = mFragment.getView().findViewById(R.id.title_bar_shadow_view);//隐藏掉原来的阴影view
		    	if(shadowView!=null)
		    		shadowView.setVisibility(View.GONE);
		     }
			// Without layout params, the custom view spans the full width at the standard title
			// bar height.
			if(mCustomView.getLayoutParams() == null){//无LayoutParams，给默认的宽，高
				int titleBarHeight = (int) context.getResources().getDimension(R.dimen.aliwx_title_bar_height);
				coTitleBar.addView(mCustomView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight));
			}else{
				coTitleBar.addView(mCustomView);
			}
		}else{
			if(mFragment.needHideTitleView(mFragment)){
				coTitleBar.setVisibility(View.GONE);
			}else{
				coTitleBar.setVisibility(View.VISIBLE);
				// The back action starts hidden; setLeftButtonVisibility can show it later.
				coTitleBar.setBackActionVisible(false);
			}
		}		
	}
	
	
	/**
	 * 显示更新布局
	 * 
	 * @param isShow
	 */
	public void showReceiverLayout(boolean isShow) {
		if (updatingAction == null)
			return;
		// With a custom title, the fragment shows or hides its own progress UI and the bar's
		// actions are left untouched.
		if(isShow){
			if(mCustomView!=null){
				mFragment.setCustomTitleProgressBar(mCustomView,isShow);
				return;
			}
			coTitleBar.replaceTitleAction(updatingAction);
		}else{
			if(mCustomView!=null){
				mFragment.setCustomTitleProgressBar(mCustomView,isShow);
				return;
			}
			coTitleBar.replaceTitleAction(titleAction);
		}
	}
	
	/**
	 * 刷新数据
	 */
	public void helperOnrefresh(){
		presenter.loadInfo();
	}
	
	@Override
	public void setName(String name) {
		if(mCustomView==null)
			coTitleBar.setTitle(name);
	}
	
	@Override
	public void setImage(Bitmap bmp) {		
	}
	@Override
	public void setContent(String content) {
	}
	@Override
	public void onClick(View v) {
		try {
			// Opens the system wireless settings; a failure, such as no activity handling the
			// intent, is logged rather than thrown.
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		} catch (Exception e) {
			WxLog.e(TAG, "onClick e="+e.getMessage());
		}
	}
	
	@Override
	public void showNetWarn() {
		// The fragment can suppress the banner, while hiding it is never suppressed.
		if(!mFragment.needHideNullNetWarn(mFragment))
		netWarn.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hiderNetWarn() {
		netWarn.setVisibility(View.GONE);
	}
	
	/**
	 * 释放资源
	 */
	public void recycle(){
		if(presenter!=null){
			// Removes the connection and network listeners so the presenter stops calling back
			// into this view.
			presenter.recycle();
		}
	}

	@Override
	public void setLeftButtonVisibility(int visibility) {
		if(mCustomView==null)
			coTitleBar.setBackActionVisible(visibility==View.VISIBLE?true:false);
	}


	@Override
	public void setLeftButtonListener(String text,OnClickListener listener) {
		// Only the first call adds the action; later calls are ignored, even with a new text or
		// listener.
		if(mCustomView==null&&textAction==null){
			textAction= new TextTitleAction(text);
			coTitleBar.addLeftAction(textAction);
			textAction.setActionListener(listener);
		}
		
	}

	
}
