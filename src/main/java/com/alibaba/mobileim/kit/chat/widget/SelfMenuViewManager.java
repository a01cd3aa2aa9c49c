/*
 * Manages the self-help menu bar and a timed popup bubble for P2P and shop chat screens. Callers
 * first pass in the container view, the menu bar and the presenter through
 * initChattingSelfHelpMenuBar, then call requestSelfHelpMenuData. That method wires a click
 * helper, reads any cached menu from the menu manager and asks the presenter to load the menu or
 * the chat background, passing one of two runnables. Those runnables read the menu again and show,
 * hide or restyle through the fragment, but only while the activity is not finishing and destroy
 * has not run. showSelfOperateMenuBubble places a BubblePopupWindow above the reply bar and posts
 * its own dismissal after a delay given in seconds.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.kit.chat.ChattingDetailContract;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.selfhelpmenu.SelfHelpMenuUtil;
import com.alibaba.mobileim.kit.selfhelpmenu.TBSMenuEvent;
import com.alibaba.mobileim.kit.widget.BubblePopupWindow;
import com.alibaba.mobileim.kit.widget.BubbleRelativeLayout;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.ui.selfhelpmenu.SelfHelpMenuBar;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.exception.WXRuntimeException;

public class SelfMenuViewManager {

    private static final String TAG = "SelfMenuViewManager";

    private UserContext mUserContext;

    /**
     * chatting presenter
     */
    private ChattingDetailContract.Presenter chattingUIPresenter;

    /**
     * 自助菜单板根布局
     */
    private View selfHelpMenuBarContainer;

    /**
     * 自助菜单板
     */
    private SelfHelpMenuBar selfHelpMenuBar;

    /**
     * 自助菜单帮助类，用于处理点击事件
     */
    private SelfHelpMenuUtil selfHelpMenuUtil;

    /**
     * 自助菜单管理类
     */
    private ISelfHelpMenuManager selfHelpMenuManager;

    /**
     * 自助菜单业务对象
     */
    private SelfHelpMenu selfHelpMenu;

    /**
     * 自助菜单开关，默认显示
     */
    private boolean bShowMenuBar = true;

    private ChattingFragment mFragment;

    private Activity mContext;

    private ChattingReplayBar chattingReplyBar;

    private String mConversationId;

    private BubblePopupWindow bubblePopupWindow;

    private String pageName;

    /**
     * Set only by destroy and checked at the start of both update runnables, so a load that
     * completes after teardown leaves the fragment alone.
     */
    private boolean cancelRunnable;

    public SelfMenuViewManager(UserContext userContext,ChattingFragment mFragment, ChattingReplayBar replayBar, String mConversationId) {
        this.mUserContext = userContext;
        this.mFragment = mFragment;
        this.mContext = mFragment.getActivity();
        this.chattingReplyBar = replayBar;
        this.mConversationId = mConversationId;
    }

    /**
     * Passed to loadSelfHelpMenu. It reads the menu from the manager again rather than taking it
     * as an argument, and shows the bar only when the menu has at least one new item and
     * bShowMenuBar is true; every other case hides it. It relies on the manager and views set by
     * initChattingSelfHelpMenuBar and requestSelfHelpMenuData.
     */
    private Runnable updateSelfHelpMenuRunnable = new Runnable() {
        @Override
        public void run() {
            if (!checkActivityState() || cancelRunnable) {
                return;
            }
            selfHelpMenu = selfHelpMenuManager.getMenuForShop(mConversationId);
            if (selfHelpMenu != null) {
                if (selfHelpMenu.getNewMenuItems() != null && selfHelpMenu.getNewMenuItems().size() > 0) {
                    if (bShowMenuBar) {
                        selfHelpMenuBar.init(selfHelpMenu.getNewMenuItems());
                        mFragment.setMenuIcon(selfHelpMenu);
                        // The show event and the scroll to bottom fire only when the container is
                        // not yet visible, so later runs refresh the items and icon without
                        // logging the show again.
                        if (selfHelpMenuBarContainer.getVisibility() != View.VISIBLE) {
                            TBSMenuEvent.doCustomClickEvent(pageName, "Page_Message_Button-Bmenu-Show", mConversationId, null);
                            mFragment.showSelfHelpMenu(true);
                            mFragment.scrollToBottom(false);
                        }
                    } else {
                        hideMenuBar();
                    }
                } else {
                    hideMenuBar();
                }

            } else {
                hideMenuBar();
            }
        }
    };

    /**
     * Passed to loadCustomChatBg; applies the background from the menu read again here, and leaves
     * it unchanged when no menu is cached.
     */
    private Runnable updateChatBgRunnable = new Runnable() {

        @Override
        public void run() {
            if (!checkActivityState() || cancelRunnable) {
                return;
            }
            selfHelpMenu = selfHelpMenuManager.getMenuForShop(mConversationId);
            if (selfHelpMenu != null) {
                mFragment.setChattingBg(selfHelpMenu);
            }
        }
    };

    /**
     * Read only when updateSelfHelpMenuRunnable runs, so it affects a load only if set before that
     * load completes; false makes the runnable hide the bar even when items exist.
     */
    public void setShowMenuBar(boolean bShow) {
        this.bShowMenuBar = bShow;
    }



    /**
     *
     * @param selfHelpMenuBarContainer 外层自助菜单View
     * @param selfHelpMenuBar 菜单栏View
     */
    public void initChattingSelfHelpMenuBar(View selfHelpMenuBarContainer, SelfHelpMenuBar selfHelpMenuBar, ChattingDetailContract.Presenter presenter) {
        this.selfHelpMenuBarContainer = selfHelpMenuBarContainer;
        this.selfHelpMenuBar = selfHelpMenuBar;
        this.chattingUIPresenter = presenter;
    }

    /**
     * Fetches the manager from the IM core only if none is held yet, then hands it to the
     * presenter with the conversation id.
     */
    private void initSelfHelpMenu() {
        if (selfHelpMenuManager == null) {
            selfHelpMenuManager = mUserContext.getIMCore().getSelfHelpMenuManager();
        }
        chattingUIPresenter.initSelfHelpMenu(selfHelpMenuManager,mConversationId);
    }

    /**
     * 请求自助菜单数据（异步）
     */
    public void requestSelfHelpMenuData(int conversationType, long shopId) {
        // Other conversation types are ignored: no click listener is set and no load is requested.
        if (conversationType == YWConversationType.P2P.getValue() ||
                conversationType == YWConversationType.SHOP.getValue()) {
            // A null bar means initChattingSelfHelpMenuBar has not been called; failing here stops
            // the runnable from later calling init on a null bar.
            if(selfHelpMenuBar  == null){
                throw new WXRuntimeException("请求菜单数据前需要先调用initChattingSelfHelpMenuBar(View, SelfHelpMenuBar, ChattingDetailContract.Presenter)方法");
            }
            // Negative shop ids become 0; for example, -1 gives 0, while 0 and positive ids pass
            // through unchanged.
            long finalShopId = 0L;
            if (shopId >= 0) {
                finalShopId = shopId;
            }
            // Each call builds a new helper and sets it as the bar's click listener.
            selfHelpMenuUtil = new SelfHelpMenuUtil(mUserContext, mFragment, mConversationId, finalShopId, selfHelpMenuBar);
            selfHelpMenuBar.setOnMenuItemClickListener(selfHelpMenuUtil);
            //初始化自助菜单
            initSelfHelpMenu();

            // The core may still return no manager; in that case neither load is requested.
            if (selfHelpMenuManager == null) {
                selfHelpMenuManager = mUserContext.getIMCore().getSelfHelpMenuManager();
            }
            if (selfHelpMenuManager != null) {

                // The cached menu decides, through needRequest and needRequestChatBg, whether each
                // load is asked for. Both loads can run, and each callback reads the menu for
                // itself.
                selfHelpMenu = selfHelpMenuManager.getMenuForShop(mConversationId);
                if (selfHelpMenuUtil.needRequest(selfHelpMenu)) {
                    chattingUIPresenter.loadSelfHelpMenu(mConversationId, updateSelfHelpMenuRunnable);
                }
                if (selfHelpMenuUtil.needRequestChatBg(selfHelpMenu)) {
                    chattingUIPresenter.loadCustomChatBg(mConversationId, updateChatBgRunnable);
                }
            }
        }
    }

    public SelfHelpMenuUtil getSelfHelpMenuUtil(){
        return selfHelpMenuUtil;
    }

    /**
     * After this, pending update callbacks return without touching views; the helper is destroyed
     * only if requestSelfHelpMenuData created one.
     */
    public void destroy() {
        cancelRunnable = true;
        if (selfHelpMenuUtil != null) {
            selfHelpMenuUtil.destroy();
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    private void hideMenuBar(){
        mFragment.showSelfHelpMenu(false);
    }

    private boolean checkActivityState() {
        return mContext != null && !mContext.isFinishing();
    }

    public void showSelfOperateMenuBubble(View view, int duration) {
        if (view != null) {
            final View menuView = chattingReplyBar.getSelfOperateMenuView();
            if (menuView != null) {
                int picWidth = menuView.getMeasuredWidth();
                final View rightView = chattingReplyBar.getExpanderViewContainer();
                // Closes the earlier bubble before the field is replaced, so only one bubble
                // shows.
                if (bubblePopupWindow != null && bubblePopupWindow.isShowing()) {
                    bubblePopupWindow.dismiss();
                }
                bubblePopupWindow = new BubblePopupWindow(mContext);
                bubblePopupWindow.setBubbleView(view);
                int[] pos = new int[2];
                menuView.getLocationOnScreen(pos);
                int rightMargin = DensityUtil.getScreenWidth() - pos[0] - picWidth / 2;
                // Screen x of the menu icon's center, where the arrow should point.
                int left = pos[0] + picWidth /2;
                rightView.getLocationOnScreen(pos);
                // Distance from the expander container's center to the right screen edge.
                int fasterRightMargin = DensityUtil.getScreenWidth() - pos[0] - rightView.getMeasuredWidth() / 2;
                // Worked example: reply bar width 1080, bubble width 500, expander at x 900 with
                // width 100 on a 1080 screen gives fasterRightMargin 130 and offset 450 plus
                // PADDING. A negative result is clamped to 0.
                int offset = chattingReplyBar.getReplyBarLayout().getWidth() - bubblePopupWindow.getMeasuredWidth() - fasterRightMargin +
                        BubbleRelativeLayout.PADDING;
                if (offset < 0 ) {
                    offset = 0;
                }
                chattingReplyBar.getReplyBarLayout().getLocationOnScreen(pos);
                // Bubble height is subtracted from the reply bar's screen y so the bubble sits
                // just above the bar.
                int top = pos[1] - bubblePopupWindow.getMeasureHeight();
                // Defaults to half the bubble width, which centers the arrow.
                int arrowOffset = bubblePopupWindow.getMeasuredWidth() >> 1;
                // Aims the arrow at left measured from the bubble's x; for example, left 640 and
                // offset 460 give 180 instead of the default half width.
                if (offset + arrowOffset != left) {
                    arrowOffset = left - offset;
                }
                // Reads the field when it fires, so it closes whichever bubble is current at that
                // moment.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (bubblePopupWindow != null && bubblePopupWindow.isShowing()) {
                            bubblePopupWindow.dismiss();
                        }
                    }
                };
                bubblePopupWindow.show(chattingReplyBar.getReplyBarLayout(), Gravity.TOP, offset, top, arrowOffset);
                // Any dismissal, whether manual, by replacement or by the timer, removes the
                // pending timer post.
                bubblePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WxThreadHandler.getInstance().getUIHandler().removeCallbacks(runnable);
                    }
                });
                // duration is in seconds; for example, 3 becomes 3000 ms.
                WxThreadHandler.getInstance().getUIHandler().postDelayed(runnable, duration * 1000);
            }
        }
    }

    /**
     * Dismisses the bubble only while the activity is not finishing.
     */
    public void dismissSelfOperateMenuBubble() {
        if(checkActivityState()) {
            if (bubblePopupWindow != null && bubblePopupWindow.isShowing())
                bubblePopupWindow.dismiss();
        }
    }
}
