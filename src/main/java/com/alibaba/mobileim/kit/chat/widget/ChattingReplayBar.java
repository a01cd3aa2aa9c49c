/*
 * Drives a chat screen's reply bar: the text box, voice-record toggle, emoji button, expand
 * (plugin grid) button and send button, plus the panel area under the bar. The panel area stands
 * in for the soft keyboard. A global layout listener measures the keyboard height and saves it in
 * prefs. Each panel fragment is then sized to that height, so swapping between keyboard and panel
 * keeps the layout from jumping. Panel requests go through MyHandler as FACE_SHOW, EXPAND_SHOW or
 * CUSTOM_SHOW messages delayed 150 ms, and any later panel or keyboard request cancels pending
 * ones. The constructor must run first, then initReplyBar to find and wire the views; onResume,
 * onPause and recycle follow the host fragment's lifecycle. The text watcher also drives drafts, a
 * recent-photo send popup, GIF search and debounced associating-input queries.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.WXIconFontView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.gingko.presenter.associatinginput.AssociatingInputDataCache;
import com.alibaba.mobileim.gingko.presenter.associatinginput.AssociatingInputManager;
import com.alibaba.mobileim.kit.associatinginput.AssociatingInputDisplayView;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.gifseach.presenter.GifSearchPresenter;
import com.alibaba.mobileim.kit.gifseach.presenter.LocalGifSearchPresenter;
import com.alibaba.mobileim.kit.imageviewer.ShowImageActivity;
import com.alibaba.mobileim.kit.robot.ChatRobotSDKUtil;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationDraft;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.ui.chat.widget.ChattingRecordBar;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;
import com.alibaba.mobileim.ui.common.clipboard.AbstractPasteListener;
import com.alibaba.mobileim.ui.common.clipboard.ClipboardEditText;
import com.alibaba.mobileim.ui.common.clipboard.OnEditTextDrawableClickListener;
import com.alibaba.mobileim.ui.common.clipboard.OnPasteSmilyListener;
import com.alibaba.mobileim.ui.multi.common.ImageItem;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.mobileim.utility.IMConvUtil;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMImageUtils;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IMUITools;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.ShortVideoKitProcesser;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.tribe.TribePluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeChattingReplyBar;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.FirstTimeUtil;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.cell.CeBubble;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息回复栏<br>
 */
public class ChattingReplayBar implements View.OnTouchListener, RecordButton.CustomDraw, IYWChattingReplyBar, OnPasteSmilyListener {
    /**
     * Fetched in initReplyBar; every show/hide of the soft input goes through it, so keyboard
     * methods must not run before initReplyBar.
     */
    private InputMethodManager imm;
    private int defaultHeight;
    /**
     * Read from resources in initReplyBar; text mode restores this cap, while voice mode forces
     * the field to one line.
     */
    private int edittextMaxLines;

    /**
     * Holds the bar only through a weak reference, so a pending delayed panel message does not
     * keep the bar reachable. It also runs the popup and guide auto-hide runnables on the thread
     * that created the bar.
     */
    public Handler handler = new MyHandler(this);
    /**固定弹回键盘的高度,以后始终要按照这个高度弹回键盘*/
    private int keyboardHeight = 0;
    /**键盘当前是否显示*/
    private boolean keyboardShow;
    /**
     * Set on the first touch of the input; with isKeyboardShowed it gates the tribe @ member
     * picker in afterTextChanged.
     */
    private boolean inputEditTextClicked;
    
    /**
     * True once showKeyboard, showInputMethod or a click on the input has raised the soft input,
     * and cleared by hideKeyBoard(boolean). Panel openers check it to decide whether the keyboard
     * must be closed first.
     */
    private boolean isKeyboardShowed;//是否弹出了键盘（区别于只有键盘区域）

    /**
     * True only while the fade-out animation runs, so a second hidePopupPhotoWindow call does not
     * start another animation on top of it.
     */
    private boolean hidingPopupPhotoWindow;
    /**
     * Taken from sendMsgOnReturnKeyPressed; when true, Enter or the IME send/done action sends the
     * message instead of inserting a newline.
     */
    private boolean onEnterSend;
    private String mBrand;
    /**
     * 智能填词前缀
     */
	private String keyword;

    /**开启添加自助菜单底部iconfont第三个view*/
    private SelfMenuViewManager mSelfMenuViewManager;

    /**
     * Cached measured height of the message list. hideWindow resets it to 0, and
     * needRunOnReplyBarClick treats 0 as "measure again and allow scrolling".
     */
    private int listViewHeight;
    /**
     * Width of the input as first laid out; with minInputEditWidth it is passed to the tribe @
     * span layout.
     */
    private int normalInputEditWidth;
    /**
     * Narrowest input width seen while text is present. It starts at MAX_VALUE so the first
     * non-empty text records the real width, and 0 (as restored by onRestoreState) is also treated
     * as unset.
     */
    private int minInputEditWidth = Integer.MAX_VALUE;
    /**点击表情等按钮前输入框的光标位置*/
    private int currentEditSelectIndex = -1;
    /**
     * Mirror of the per-user associating-input switch pref; re-read on resume and whenever a query
     * finds it off.
     */
    private boolean associatingInputEnable;
    private List<YWInputViewPlugin> replyBarItems;
    private boolean isNeedShowInputMethod = false;
    /**
     * Guards addLayoutListener so layoutListener is registered on the view tree only once.
     */
    private boolean layoutListenerAdded = false;
    /**
     * Visible window height without a keyboard, measured once by OnGlobalLayoutListener. It stays
     * 0 until then, and while it is 0 LayoutListener never sees a keyboard.
     */
    private int windowHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutListener();

    View.OnClickListener recordViewClickListener = new RecordViewClickListener();
    View.OnClickListener faceViewClickListener = new FaceViewClickListener();
    private MyTextWatcher mMyTextWatcher = new MyTextWatcher();
    View.OnClickListener inputTextClickListener = new InputTextClickListener();
    View.OnFocusChangeListener inputTextOnFocusChangeListener = new InputTextOnFocusChangeListener();
    View.OnClickListener sendButtonClickListener = new SendButtonClickListener();
    Runnable checkPicToSend = new CheckPicToSendRunnable();

    /**
     * Posted to the input view so it runs after layout, when getWidth returns the real width
     * instead of 0.
     */
    private class InputTextRunnable implements Runnable {
        @Override
        public void run() {
            normalInputEditWidth = getCurrentEditText().getWidth();
        }
    }

    /**
     * Installed only when Enter-to-send is on and the device needs no newline workaround. It sends
     * on the IME Send or Done action, or on an Enter key-down, and returns true in those cases so
     * the editor treats the action as handled.
     */
    private class InputTextOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && (KeyEvent.ACTION_DOWN == event.getAction()))) {
                onSendMsg();
                result = true;
            }
            return result;
        }
    }

    class InputTextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            WxLog.d("ClipboardEditText", "OnClickListener");

            // An empty tracked text means nothing should be shown, so the field is reset; setText
            // can throw from span handling, which is logged rather than allowed to crash the
            // click.
            if (TextUtils.isEmpty(mCurrentText)) {
                try {
                    getCurrentEditText().setText("");
                } catch (RuntimeException e) {
                    WxLog.e(TAG, e.toString(), e);
                }

            }
            // Tapping the input hides any open panel because the keyboard is about to take its
            // place.
            hideWindow();
            isKeyboardShowed = true; 
        }
    }

    /**
     * Toggles between voice and text input. The checked state of mRecordView, already flipped by
     * the click, decides the target mode, and the aspect fragment can take over the click entirely
     * by returning true.
     */
    private class RecordViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	UTWrapper.controlClick(fragment.getExtraUtPageName(),"Voice_Icon");
            boolean customFlag = false;
            if (mAspectFragment != null) {
                customFlag = mAspectFragment.onRecordItemClick(mFragment, mPresenter.getConversation());
            }
            WxLog.w(TAG, "mRecordView.onClick, customFlag = " + customFlag);
            // Checked means voice mode: hide the input and send button, show the record bar,
            // collapse the panel area and close the keyboard. Unchecked means text mode: bring the
            // input back and reopen the keyboard.
            if (!customFlag) {
                if (mRecordView.isChecked()) {
                    mRecordView.setContentDescription(IMChannel.getApplication().getString(R.string.aliwx_content_description_text));
                    // Voice mode needs no keyboard space, so the area under the bar is set to
                    // height 0 and a relayout is requested so the change takes effect.
                    resizeBarHeight(true);
                    replyBarContainer.requestLayout();

                    mInputText.setVisibility(View.GONE);
                    sendViewContainer.setVisibility(View.GONE);
                    mRecordView.setVisibility(View.VISIBLE);
                    setExpandViewContainerVisible(View.VISIBLE);
                    mInputText.setMaxLines(1);
                    recordBar.setVisibility(View.VISIBLE);

                    IMClickManager.getInstance().setEasyierToTapWhenBigIconHasMulutipleChildren(recordBar.getRecordButton(), _4dp, _4dp, _6dp, _6dp);
                    hideWindow();
                    if (isKeyboardShowed) {
                        hideKeyBoard();
                    }
                    currentTextInput = false;
                    
                } else {
                    mRecordView.setContentDescription(IMChannel.getApplication().getString(R.string.aliwx_content_description_audio));
                    mInputText.setVisibility(View.VISIBLE);

                    // Back in text mode, the send button appears only if text is still in the box;
                    // otherwise the voice and expand buttons occupy that place.
                    if (mInputText.getText().length() > 0) {
                        sendViewContainer.setVisibility(View.VISIBLE);
                    } else {
                    	mRecordView.setVisibility(View.VISIBLE);
                        sendViewContainer.setVisibility(View.GONE);
                        setExpandViewContainerVisible(View.VISIBLE);
                    }

                    mInputText.setMaxLines(edittextMaxLines);
                    recordBar.setVisibility(View.GONE);
                    IMClickManager.getInstance().setEasyierToTapWhenBigIconHasMulutipleChildren(mInputText, _4dp, _4dp, _6dp, _6dp);
                    currentTextInput = true;
                    hideWindow();
                    showKeyboard();
                    // Re-renders the tracked text with smiley spans and moves the cursor to its
                    // end.
                    setContentText();
                }
                if (needRunOnReplyBarClick()) {
                    reply.onReplyBarClick();
                }
            }
        }
    }
    
    private class InputTextOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus hides the associating-input suggestion list, which only makes sense
			// while typing.
			if (hasFocus == false) {
				if (associatingInputDisplayView != null) {
					associatingInputDisplayView.hideAssociatingInputContainer();
				}
			}
		}
    	
    }

    private class SendButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	UTWrapper.controlClick(pageName, "onSendButtonClick");
            onSendMsg();
        }
    }

    /**
     * Detects the soft keyboard from layout changes and records its height. heightDiff is the
     * window height minus the visible frame; the keyboard counts as shown when that exceeds 15% of
     * the window. Example: window 2000 px, visible 1200 px, so the diff is 800 > 300 and the
     * keyboard is shown; 800 is clamped to at least MIN_HEIGHT.
     */
    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (mContentView != null) {
                Rect rect = new Rect();
                mContentView.getWindowVisibleDisplayFrame(rect);
                // 软键盘的隐藏、显示会引起布局的变化
                final int KEYBORD_HEIGHT_MIN = 0;

                int heightDiff = windowHeight - (rect.bottom - rect.top);
                boolean keybordVisible = heightDiff > windowHeight * 0.15;

                if (keybordVisible) { //如果键盘已经弹出
                    /*最小高度要求为240dp*/
                    int clampedHeight = Math.max(heightDiff, MIN_HEIGHT);
                    // Saved to prefs only when the clamped height changes. The area under the bar
                    // is then collapsed, because the keyboard itself occupies that space in resize
                    // mode.
                    if (keyboardHeight != clampedHeight) {
                        keyboardHeight = clampedHeight;
                        IMPrefsTools.setIntPrefs(context, "replybar_keybord_height", keyboardHeight);
                        resizeBarHeight(true);
                        replyBarContainer.requestLayout();
                    }
                } else { //如果键盘没有弹出
                	/*键盘没有占高度且回复区域也没有高度时,键盘视为已隐藏*/
                	if(heightDiff == KEYBORD_HEIGHT_MIN && replyBarContainer.getBottom() == replyBarContainer.getTop()) {
                		keyboardShow = false;
                	}
                    
                }

            }
        }
    }

    /**
     * Second step of showKeyboard when the keyboard height is known. After the keyboard has opened
     * under ADJUST_NOTHING over the reserved area, this switches to ADJUST_RESIZE and collapses
     * the area. keyboardShow is cleared first so needRunOnReplyBarClick may still scroll the list,
     * then set again.
     */
    private class ShowKeyboard implements Runnable {
        @Override
        public void run() {
            keyboardShow = false;//点击会弹出键盘，但由于导航栏的布局改变，可能检测到键盘是出现的，此处重置该标志
            setSoftInputAdjust(false);
            resizeBarHeight(true);
            replyBarContainer.requestLayout();
            if (needRunOnReplyBarClick()) {
                reply.onReplyBarClick();
            }
            keyboardShow = true;//用户已手动将键盘弹出，设置该标志
        }
    }

    /**
     * Posted 200 ms after the keyboard closes under ADJUST_NOTHING, to restore ADJUST_RESIZE once
     * the close has finished.
     */
    private class HideKeyBoard implements Runnable {
        @Override
        public void run() {
            setSoftInputAdjust(false);
        }
    }

    /**
     * Opens or closes the emoji panel. The cursor position is saved before anything moves focus so
     * it can be restored after the panel or keyboard appears. The aspect fragment may take over
     * the click.
     */
    class FaceViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        	if(mPresenter.getConversation() != null && mPresenter.getConversation().getConversationType() == YWConversationType.AMPTribe) {
				UTWrapper.controlClick("", "page_dialog_emoji");
			}
        	
            currentEditSelectIndex = getCurrentEditText().getSelectionEnd();
            boolean customFlag = false;
            WxLog.w(TAG, "mFaceView.onClick, mAspectFragment = " + mAspectFragment);
            if (mAspectFragment != null) {
                customFlag = mAspectFragment.onFastReplyClick(mFragment, mPresenter.getConversation());
            }
            WxLog.w(TAG, "mFaceView.onClick, customFlag = " + customFlag);
            if (!customFlag) {
                currentTextInput = true;
                setContentText();
                if (!context.isFinishing()) {
                    // The button's checked state, already flipped by the click, means open the
                    // panel. The keyboard is hidden while its area is kept, the other buttons are
                    // unchecked, pending expand/custom shows are cancelled, and FACE_SHOW is
                    // queued.
                    if (mFaceView.isChecked()) {
                        //如果键盘已经打开，那么在点击表情按钮时，界面会有跳动，因为键盘先关闭( resize layout), 而这时
                        //layout是和键盘打开时的大小一样的，对于返回键关闭键盘，此时会立即显示表情界面。而此处则不进行隐藏键盘
                        if (isKeyboardShowed) {
                            hideKeyBoard(true);//关闭键盘，但不重置布局大小
                        }
                        hideRecordWindow();
                        hideExpandWindow();
                        handler.removeMessages(EXPAND_SHOW);
                        handler.removeMessages(CUSTOM_SHOW);
                        // The 150 ms delay lets the keyboard close first; any other show request
                        // within that window removes this message.
                        handler.sendEmptyMessageDelayed(FACE_SHOW, 150);

                    } else {
                        hideWindow();
                        keyboardShow = true;
                        showKeyboard();
                    }
                    mGifSearchPresenter.hideGifSearchView();
                    mLocalGifSearchPresenter.hideView();
                }
                // 点击后设置显示标志的Flag
                if (IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId() + "SHOW_FACE_VIEW_NEW", true)) {
                    if (mReplyBarFaceNewfunc != null) {
                        mReplyBarFaceNewfunc.setVisibility(View.GONE);
                        IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId() + "SHOW_FACE_VIEW_NEW", false);
                    }
                }
            }
        }
    }

 
    /**
     * Decides whether a pasted file path is an image and opens it for preview. checkImages accepts
     * either an absolute path ending in gif, jpg, png or bmp, or any path under the app's storage
     * directory. processImages starts ShowImageActivity with request code 4, so the result comes
     * back through the host activity.
     */
    private static class ImageViewerPasteListener extends AbstractPasteListener {
        /**
         * \S+ forbids whitespace in the name. Example: "/sdcard/a.PNG" matches the first
         * alternative (matching is case-insensitive), while "/sdcard/my pic.png" matches neither
         * alternative.
         */
        private static final String IMAGE_COPY_PATH_PATTEN = "(^/(\\S)+[.]{1}(gif|jpg|png|bmp)$)|(^" + StorageConstant.getFilePath() + File.separator + "(\\S)+)";
        private Activity mContext;
        private UserContext mUserContext;
        private final boolean isMyComputerConv;

        private ImageViewerPasteListener(UserContext mUserContext, Activity context, boolean isMyComputerConv) {
            mContext = context;
            this.mUserContext = mUserContext;
            this.isMyComputerConv = isMyComputerConv;
        }

        @Override
        protected boolean checkImages(String filePath) {
            Pattern pa = Pattern.compile(IMAGE_COPY_PATH_PATTEN, Pattern.CASE_INSENSITIVE);
            Matcher ma = pa.matcher(filePath);
            return ma.find();
        }

        @Override
        protected void processImages(Context context, File imgFile) {
        	UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Message_Paste");
            Uri uri = Uri.fromFile(imgFile);
            Intent intent = new Intent(context, ShowImageActivity.class);
            intent.setAction("action_show_album");
            intent.putExtra("data", uri);
            intent.putExtra("needRoundChattingImg", false);
            intent.putExtra("roundPixels", 0f);
            intent.putExtra("extraMyComputer", isMyComputerConv);
            intent.putExtra("user_context", mUserContext);
            intent.putExtra("extraLongUserId", mUserContext.getLongUserId());
            mContext.startActivityForResult(intent, 4);
        }
    }

    /**
     * Toggles the plugin grid panel. The first click clears the new-function bubble for good
     * through the ExpandButtonIsOldPref flag. If the grid is not showing it is marked visible and
     * queued through showExpandGridContent; otherwise it is hidden and the area collapses.
     */
    private class ExpandViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	if(mPresenter.getConversation() != null && mPresenter.getConversation().getConversationType() == YWConversationType.AMPTribe) {
				UTWrapper.controlClick("", "page_dialog_plugins");
			}
            if (mPresenter.needNewFuncNotify()) {
                if (IMPrefsTools.getBooleanPrefs(context, "ExpandButtonIsOldPref") == false) {
                    // 点击第一次之后再也不显示notify
                    IMPrefsTools.setBooleanPrefs(context, "ExpandButtonIsOldPref", true);
                    mExpandNewFuncNotifyPoint.setVisibility(View.GONE);
                }
            }
            currentTextInput = true;
            setContentText();
            mGifSearchPresenter.hideGifSearchView();
            mLocalGifSearchPresenter.hideView();
            if (!context.isFinishing()) {
                // The cast relies on mGridViewFragment having been created by initExpandView as a
                // GridViewFragment.
                if (!((GridViewFragment) mGridViewFragment).isShowing()) {
                    ((GridViewFragment) mGridViewFragment).onHiddenChanged(false);
                    showExpandGridContent();
                } else {
                    ((GridViewFragment) mGridViewFragment).onHiddenChanged(true);
                    hideWindow();
                    keyboardShow = false;
                    resizeBarHeight(true);
                }
            }
        }
    }

  
    /**
     * Handles hardware-key sending: a Ctrl key is remembered in mKeyCode, and an Enter key-down
     * while it is remembered sends. Any other key resets the memory, so Ctrl then Enter sends but
     * Ctrl, A, Enter does not. Every key also dismisses the photo suggestion popup.
     */
    private class SendListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            boolean handled = false;
            hidePopupPhotoWindow();
            if ((keyCode == KeyEvent.KEYCODE_CTRL_LEFT) || (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT)) {
                mKeyCode = keyCode;
            }
            if ((keyCode != KeyEvent.KEYCODE_ENTER) && (keyCode != KeyEvent.KEYCODE_CTRL_LEFT) && (keyCode != KeyEvent.KEYCODE_CTRL_RIGHT)) {
                mKeyCode = 0;
            }
            if (((mKeyCode == KeyEvent.KEYCODE_CTRL_LEFT) || (mKeyCode == KeyEvent.KEYCODE_CTRL_RIGHT)) && (keyCode == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                onSendMsg();
                mKeyCode = 0;
                handled = true;
            } else if (mKeyCode == KeyEvent.KEYCODE_BACK) {
                hardKeyPressed = true;
                keyboardShow = false;
                handled = true;
            }
            return handled;
        }

    }

    /**
     * Keeps the expand button's checked state in step with the grid fragment's visibility, however
     * that visibility changed.
     */
    class ExpandViewFgVisibleListener implements GridViewFragment.OnVisibilityChangeListener {
        @Override
        public void onVisibilityChanged(boolean show) {
            if (mExpandView != null) {
                mExpandView.setChecked(show);
            }
        }
    }

    /**
     * Same for the emoji button and the face fragment.
     */
    class FaceViewFgVisibleListener implements FaceViewFragment.OnVisibilityChangeListener {
        @Override
        public void onVisibilityChanged(boolean show) {
            if (mFaceView != null) {
                mFaceView.setChecked(show);
            }
        }

    }
    /**
     * Wires the expand button and creates the grid fragment if needed. It must run before
     * setExpandFgVisibleListener can take effect, and before initDefaultItems reads
     * expandViewContainer.
     */
    private void initExpandView() {
        mExpandView = (WXIconFontView) mContentView.findViewById(R.id.reply_bar_expand);
        initDefaultResID(mExpandView, EXPAND_VIEW);
        IMClickManager.getInstance().setEasyierToTap(mExpandView, _4dp, _4dp, _9dp, _9dp);
        expandViewContainer = (ViewGroup) mContentView.findViewById(R.id.expand_view_container);

        mExpandNewFuncNotifyPoint = (CeBubble) mContentView.findViewById(R.id.reply_bar_expand_newfunc);
        mExpandNewFuncNotifyPoint.setVisibility(View.GONE);

        // The bubble shows only when the presenter asks for new-function hints and the pref says
        // the button has not been clicked yet.
        if (mPresenter.needNewFuncNotify()) {
            if (IMPrefsTools.getBooleanPrefs(context, "ExpandButtonIsOldPref") == false) {
                mExpandNewFuncNotifyPoint.setVisibility(View.VISIBLE);

            } else {
                mExpandNewFuncNotifyPoint.setVisibility(View.GONE);

            }
        }

        // Custom checked and unchecked backgrounds apply only when the aspect supplies both ids.
        if (mAspectFragment.getExpandViewCheckedBgResId() > 0 && mAspectFragment.getExpandViewUnCheckedBgResId() > 0) {
            mExpandView.initResId(mAspectFragment.getExpandViewCheckedBgResId(), mAspectFragment.getExpandViewUnCheckedBgResId());
        }
        mExpandViewOnClickListener = new ExpandViewOnClickListener();
        // The listener sits on the container, not the icon, so the larger container area is
        // clickable.
        expandViewContainer.setOnClickListener(mExpandViewOnClickListener);

        if (mAspectFragment.needHideExpandView(mFragment, conversation)) {
            setExpandViewContainerVisible(View.GONE);
        }

        if (mGridViewFragment == null) {
            mGridViewFragment = GridViewFragment.newInstance(mUserContext, mNeedRoundChattingImage, mRoundRadiusPixels, mPresenter, fragment);
        }

        setExpandFgVisibleListener(innerExpandListener);
    }

    /**
     * One-shot measurement of the keyboard-free window height at the first layout. It removes
     * itself on API 16 and above; on older versions it stays registered but does nothing once
     * windowHeight is non-zero.
     */
    private class OnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (windowHeight == 0) {
                Rect rect = new Rect();
                mContentView.getWindowVisibleDisplayFrame(rect);
                windowHeight = rect.bottom - rect.top;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }
    }

    /**
     * Mirror of the emoji branch for the grid: close the keyboard while keeping its area, cancel
     * other pending panels, uncheck the other buttons and queue EXPAND_SHOW after 150 ms.
     */
    private void showExpandGridContent() {
        if (isKeyboardShowed) {//如果键盘已经被弹出，则隐藏键盘，但不改变布局大小
            hideKeyBoard(true);
        }
        handler.removeMessages(FACE_SHOW);
        handler.removeMessages(CUSTOM_SHOW);
        hideRecordWindow();
        hideFaceWindow();
        handler.sendEmptyMessageDelayed(EXPAND_SHOW, 150);
    }

    /**
     * Opens the grid programmatically; the click listener ignores its view argument, so null is
     * passed.
     */
    public void performClickExpandView() {
        mExpandView.setChecked(true);
        mExpandViewOnClickListener.onClick(null);
    }

    /**
     * Wires the voice toggle unless the aspect hides it. The aspect may also supply background ids
     * and an icon per conversation; a resource id of 0 keeps the default icon.
     */
    private void initRecordView() {
        mRecordView = (WXIconFontView) mContentView.findViewById(R.id.reply_bar_record);
        IMClickManager.getInstance().setEasyierToTap(mRecordView, _4dp, _4dp, _9dp, _9dp);
        if (mRecordView != null) {
            initDefaultResID(mRecordView, RECORD_VIEW);
            if (mAspectFragment.needHideVoiceView()) {
                mRecordView.setVisibility(View.GONE);
            } else {
                if (mAspectFragment.getVoiceViewBgResId() > 0) {
                    // The keyboard background goes in the first slot and the voice background in
                    // the second, matching the two states the toggle switches between.
                    mRecordView.initResId(mAspectFragment.getKeyboardViewBgResId(), mAspectFragment.getVoiceViewBgResId());
                }
                if (mAspectFragment != null) {
                    int resourceId = mAspectFragment.getRecordResId(mPresenter.getConversation());
                    if (resourceId != 0) {
                        mRecordView.setImageResource(resourceId);
                    }
                }
                
                mRecordView.setOnClickListener(recordViewClickListener);
            }
        }
        
    }

    private GridViewAdapter mGridAdapter;

    private WXIconFontView mInputEditRightView;

	private View.OnClickListener mExpandViewOnClickListener;

	private View mReplyBarFaceNewfunc;

    private ViewStub mInputEditRightViewStub;

	private View mAudio2TextGuide;

	private View mContentView;

    /**
     * Registered from the constructor, and only when an action was supplied;
     * unRegisterQuickPickBroadcastReceiver, called from recycle, undoes it.
     */
    private void registerQuickPickBroadcastReceiver() {
        if(quickPickBroadcastReceiver != null && !TextUtils.isEmpty(broadcastAction)){
            LocalBroadcastManager.getInstance(context).registerReceiver(quickPickBroadcastReceiver, new IntentFilter(broadcastAction));
        }
    }

    /**
     * 注销快捷选图的广播接收器
     */
    public void unRegisterQuickPickBroadcastReceiver() {
        if(quickPickBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(quickPickBroadcastReceiver);
        }
    }
    
    public void setSelfMenuViewManager(SelfMenuViewManager sMng) {
        this.mSelfMenuViewManager = sMng;
    }

    /**
     * Puts a panel fragment into the area under the bar. The face and grid panels are first sized
     * to keyboardHeight. The previously shown panel is hidden in the same transaction. The
     * fragment is added on first use and only shown afterwards. Nothing happens if the activity is
     * finishing or the child fragment manager is destroyed.
     */
    public void showFragment(Fragment replyFragment) {
        if (replyFragment != null && !context.isFinishing()) {
            if (replyFragment instanceof FaceViewFragment) {
                ((FaceViewFragment) replyFragment).setSmileyPagerHeight(keyboardHeight);
            }
            if (replyFragment instanceof GridViewFragment) {
                ((GridViewFragment) replyFragment).initGridViewHeight(keyboardHeight);
            }
            FragmentManager fragmentManager = mFragment.getChildFragmentManager();
            if (fragmentManager == null || fragmentManager.isDestroyed() || mFragment.getActivity() == null || mFragment.getActivity().isFinishing()) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (mCurrentFragment != null) {
                transaction = transaction.hide(mCurrentFragment);
            }
            // commitAllowingStateLoss runs later, so isAdded can still be false right after an
            // earlier add; mAddedFragment prevents adding the same fragment twice in that window.
            if (!replyFragment.isAdded() && !mAddedFragment.contains(replyFragment)) {
                addKeyboardHeightToFragment(replyFragment);
                mAddedFragment.add(replyFragment);
                transaction.add(R.id.chat_main_frame_layout, replyFragment, TAG).commitAllowingStateLoss();
            } else {
                transaction.show(replyFragment).commitAllowingStateLoss();
            }
            replyFragmentShow = true;
            mCurrentFragment = replyFragment;
        }
    }

    /**
     * Argument key under which panel fragments receive the keyboard height in pixels.
     */
    public static final String KEYBOARD_HEIGHT = "keyboardHeight";
    /**
     * 设置与键盘一般高度的 bundle
     *
     * @param fragment
     */
    private void addKeyboardHeightToFragment(Fragment fragment) {

        try {
            Bundle arg = fragment.getArguments();
            if (arg == null) {
                arg = new Bundle();
            }
            if (keyboardHeight == 0) {
                keyboardHeight = IMPrefsTools.getIntPrefs(fragment.getActivity(), "replybar_keybord_height");
            }
            arg.putInt(KEYBOARD_HEIGHT, keyboardHeight);
            fragment.setArguments(arg);
        } catch (Exception e) {
            if (IMChannel.DEBUG) {
                throw e;
            } else {
                WxLog.e(TAG, "addKeyboardHeightToFragment: ", e);
            }
        }

    }

    private void removeFragment(Fragment fragment) {

        if (fragment != null) {
            mAddedFragment.remove(fragment);
        }
    }

    /**
     * Persists both input widths to default shared prefs with apply, so onRestoreState can read
     * them back after the fragment is recreated.
     */
    public void onSaveInstanceState() {

        PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putInt("minInputEditWidth", minInputEditWidth).apply();
        PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putInt("normalInputEditWidth", normalInputEditWidth).apply();

    }

    /**
     * A missing value comes back as 0, which afterTextChanged treats as an unset minimum width.
     */
    public void onRestoreState() {

        minInputEditWidth = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getInt("minInputEditWidth", 0);
        normalInputEditWidth = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getInt("normalInputEditWidth", 0);
    }

    /**
     * 默认包括表情,语音消息按钮,键盘中组合checkbox
     */
    public void initReplyBar() {
		if (mAspectFragment.onlySupportAudio()) {
			currentTextInput = false;
    	}
        // The cast relies on the aspect fragment being a ChattingFragment, and many later methods
        // call this field.
        fragment = (ChattingFragment) mAspectFragment;
        RecordButton recordButton = (RecordButton) mContentView.findViewById(R.id.chat_record);//按住说话

        ViewStub recordViewStub = (ViewStub) mContentView.findViewById(R.id.record_dialog_stub);
        recordBar = new ChattingRecordBar(mUserContext, fragment, recordButton, recordViewStub, reply, this);

        // Emoji page and selection indices are per user and are written back in onPause.
        selectedGifSmilyPage = IMPrefsTools.getIntPrefs(context, "replybar_selected_gif_page" + mUserContext.getShortUserId());
        selectedSmily = IMPrefsTools.getIntPrefs(context, "replybar_selected_smily" + mUserContext.getShortUserId());
        selectedSmilyPage = IMPrefsTools.getIntPrefs(context, "replybar_selected_smily_page" + mUserContext.getShortUserId());
        replyBarViewsContainer = (LinearLayout) mContentView.findViewById(R.id.reply_bar_views_container);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        edittextMaxLines = context.getResources().getInteger(R.integer.aliwx_max_chat_inputtext_lines);
        mReplyBarLayout = (LinearLayout) mContentView.findViewById(R.id.reply_bar_layout);
        defaultHeight = (int) context.getResources().getDimension(R.dimen.aliwx_chatting_reply_bar_height);
        replyBarContainer = mContentView.findViewById(R.id.chat_main_frame_layout);

        if (mXTribeChattingReplyBarImpl != null) {
            mXTribeChattingReplyBarImpl.init(this, mUserLongId, context, mUserContext);
        }
        //自定义ChattingReplyBar 高度
        if (needResetChattingReplyBarHeight()) {
            setChattingReplyBarCustomHeight(mAspectFragment.getCustomChattingReplyBarHeight());
        }

        // A custom bar view from the aspect replaces the default button row and its dividers; the
        // default views are still initialised below.
        View customReplyBar = mAspectFragment.getCustomReplyBarView(mAspectFragment,conversation);
        if (customReplyBar != null) {
            replyBarViewsContainer.setVisibility(View.GONE);
            mContentView.findViewById(R.id.divider_top_reply_bar).setVisibility(View.GONE);
            mContentView.findViewById(R.id.divider).setVisibility(View.GONE);
            mReplyBarLayout.addView(customReplyBar);
        }
        initExpandView();//展开

        initFaceView();//表情

        initInputText();//输入框初始化

        initRecordView();//语音消息
        initSendButton();//"发送"按钮

        adjustInputViewPlugin();//检查表情，语音等控件的显示与否和ID

        showAudio2TextGuide();

        // Restoring the draft fires the text watcher, which shows the send button if text came
        // back.
        recoverCacheMsg();//恢复草稿
        if (currentTextInput) {
            hideRecordWindow();
        } else {
            showRecordWindow();
        }
        photoChooseHelper = PhotoChooseHelper.getHelper();
        // In audio-only conversations only the record bar stays usable; the voice toggle stays in
        // place but is invisible.
        if (mAspectFragment.onlySupportAudio()) {
        	//只支持语音时，屏蔽其它按钮
            mRecordView.setVisibility(View.INVISIBLE);
            mFaceView.setVisibility(View.GONE);
            setExpandViewContainerVisible(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the button row from plugins. It seeds the four defaults, lets the aspect add,
     * remove or reorder them, sorts by YWInputViewPlugin's natural order, then re-adds each
     * non-hidden view and appends the send container last.
     */
    public void adjustInputViewPlugin() {
        initDefaultItems();
        replyBarItems = mAspectFragment.adjustCustomInputViewPlugins(fragment, mPresenter.getConversation(), replyBarItems);
        
        if(replyBarItems  != null && replyBarItems.size() > 0) {
            replyBarViewsContainer.removeAllViews();
            Collections.sort(replyBarItems);
            for (int i = 0; i < replyBarItems.size(); i++) {
                YWInputViewPlugin itemPlugin = replyBarItems.get(i);
                if (itemPlugin.isNeedHide()) continue;
                // A plugin with id 3 that brings its own view is wrapped inside
                // expandViewContainer. This keeps the expand click listener on the container, and
                // the view reuses its own layout params or else those of the stock expand icon.
                if(itemPlugin.getId() == 3 &&  itemPlugin.getView() != expandViewContainer)
    			{               		
            		ViewGroup.LayoutParams params  = null;
            		if(itemPlugin.getView() !=  mExpandView) {
            			params = itemPlugin.getView().getLayoutParams();
            		} 
            		if(params  == null) {
            			params = mExpandView.getLayoutParams();
            		}
                	expandViewContainer.removeAllViews();
                	expandViewContainer.addView(itemPlugin.getView(), params);
                	replyBarViewsContainer.addView(expandViewContainer);
    			}else {               		               		
                	replyBarViewsContainer.addView(replyBarItems.get(i).getView());
                }
            }
            // Margins are adjusted before the send container is appended, so the right margin
            // lands on the last plugin view.
            adjustMargin();
            replyBarViewsContainer.addView(sendViewContainer);
        } else {
        	// With no plugins at all, the inflated row is left as is and only its end margins are
        	// set.
        	adjustMargin();
        }
    }

    /**
     * Gives the first child a left margin and the last child a right margin of the common
     * dimension. It requires at least one child with margin layout params.
     */
    private void adjustMargin() {
        /**
		 * 由于定制功能个数不定，视图只好动态添加了，添加到LinearLayout的时候,会默认
		   继承xml中定义的LayoutParams, 故只能动态调整
         */
        View lastItemView = replyBarViewsContainer.getChildAt(replyBarViewsContainer.getChildCount() - 1);
        Resources resources = context.getResources();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lastItemView.getLayoutParams();
        final int margin_right = resources.getDimensionPixelSize(R.dimen.aliwx_reply_bar_common_margin);
        params.rightMargin = margin_right;
        lastItemView.setLayoutParams(params);

        View firstItemView = replyBarViewsContainer.getChildAt(0);
        ViewGroup.MarginLayoutParams firstItemParams = (ViewGroup.MarginLayoutParams) firstItemView.getLayoutParams();
        firstItemParams.leftMargin = margin_right;
        firstItemView.setLayoutParams(firstItemParams);
    }

    /**
     * Seeds the default plugins with ids and indexes 0 voice, 1 input, 2 emoji and 3 expand.
     * originalReplyBarItemViews gets record, face and expand appended on each call, so positions 0
     * to 2 keep that order for setInputEditTextRightView.
     */
    private void initDefaultItems() {
        if (replyBarItems == null) {
            replyBarItems = new ArrayList<YWInputViewPlugin>();
        }
        if (originalReplyBarItemViews == null) {
            originalReplyBarItemViews = new ArrayList<View>();
        }
        replyBarItems.clear();
        YWInputViewPlugin voiceViewItem = new YWInputViewPlugin(mRecordView, 0);
        voiceViewItem.setIndex(0);
        YWInputViewPlugin inputViewItem = new YWInputViewPlugin(replyBarRecordEditViewContainver, 1);
        inputViewItem.setIndex(1);
        YWInputViewPlugin emojiViewItem = new YWInputViewPlugin(faceViewContainer, 2);
        emojiViewItem.setIndex(2);
        YWInputViewPlugin customViewItem = new YWInputViewPlugin(expandViewContainer, 3);
        customViewItem.setIndex(3);
        replyBarItems.add(voiceViewItem);
        replyBarItems.add(inputViewItem);
        replyBarItems.add(emojiViewItem);
        replyBarItems.add(customViewItem);
        originalReplyBarItemViews.add(mRecordView);
        originalReplyBarItemViews.add(faceViewContainer);
        originalReplyBarItemViews.add(expandViewContainer);
        mVoicePluginItem = voiceViewItem;
    }

    private YWInputViewPlugin mVoicePluginItem;

    private void showAudio2TextGuide() {
        ViewStub audio2TextViewStub = (ViewStub)mContentView.findViewById(R.id.audio2text_guide_viewstub);
        // The guide needs both audio-to-text switches on, the app id check, a visible voice
        // plugin, and the first-time-after-install flag for this guide.
        if(YWAPI.getYWSDKGlobalConfig().enableRecognizeAudio2Text(this.mUserContext)
        		&& YWAPI.getYWSDKGlobalConfig().enableAutoRecognizeAudio2Text()
                &&  IMChannel.getAppId() == 2 && mVoicePluginItem != null && !mVoicePluginItem.isNeedHide() 
                && !mAspectFragment.needHideVoiceView() && FirstTimeUtil.isFirstTimeAfterInstallation(FirstTimeUtil.FirstTimeAction.AUDIO2TEXT_GUIDE)) {
            mAudio2TextGuide = audio2TextViewStub.inflate();
            mAudio2TextGuide.setVisibility(View.VISIBLE);
            ((TextView)mAudio2TextGuide.findViewById(R.id.audio2text_ok)).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    mAudio2TextGuide.setVisibility(View.GONE);
                }});
            // The guide hides itself after 5000 ms even if the OK button is never tapped.
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if(mAudio2TextGuide != null){
                        mAudio2TextGuide.setVisibility(View.GONE);
                    }
                }
            }, 5000);
        } 
    }

    /**
     * Wires the emoji button unless the aspect hides it. A positive resource id from
     * getFastReplyResId replaces the icon, a negative one hides the button, and 0 keeps the
     * default.
     */
    private void initFaceView() {
        faceViewContainer = mContentView.findViewById(R.id.face_view_container);
        mFaceView = (WXIconFontView) mContentView.findViewById(R.id.face_button);
        mReplyBarFaceNewfunc = mContentView.findViewById(R.id.reply_bar_face_newfunc);
        initDefaultResID(mFaceView, FACE_VIEW);
        IMClickManager.getInstance().setEasyierToTap(mFaceView, _4dp, _4dp, _9dp, _9dp);
        if (mAspectFragment.needHideFaceView()) {
            faceViewContainer.setVisibility(View.GONE);
        } else {
            if (mAspectFragment.getFaceViewBgResId() > 0) {
                mFaceView.initResId(mAspectFragment.getKeyboardViewBgResId(), mAspectFragment.getFaceViewBgResId());
            }
            if (mAspectFragment != null) {
                int resourceId = mAspectFragment.getFastReplyResId(mPresenter.getConversation());
                if (resourceId > 0) {
                    mFaceView.setImageResource(resourceId);
                } else if (resourceId < 0) {
                    faceViewContainer.setVisibility(View.GONE);
                }
            }

            String conversationId = mFragment.getArguments().getString("conversationId");
            String chatWith = mFragment.getArguments().getString("extraUserId");
            // The chat partner is the extraUserId argument when present, otherwise the short nick
            // derived from the conversation id.
            String chatToUserId = TextUtils.isEmpty(chatWith) ? AccountUtils.getShortSnick(conversationId) : chatWith;
            //与反馈账号聊天时不显示表情
            String feedBackAccount =
                    IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "FeedbackAccount", "");
            // When the partner or conversation equals the stored feedback account, the emoji
            // button is hidden and no click listener is attached.
            if (!TextUtils.isEmpty(feedBackAccount) && (feedBackAccount.equals(chatToUserId) || feedBackAccount.equals(conversationId))) {
                faceViewContainer.setVisibility(View.GONE);

            } else {
                mFaceView.setOnClickListener(faceViewClickListener);
            }
        }
    }

    public EditText getEditText() {
        return mInputText;
    }

    /**
     * Wires the input field's listeners: the key listener, the touch listener that hides panels,
     * the text watcher, image and smiley paste handling, click and focus. It also decides how
     * Enter sends a message.
     */
    private void initInputText() {
        replyBarRecordEditViewContainver = mContentView.findViewById(R.id.reply_bar_record_layout);
        mInputText = (ClipboardEditText) mContentView.findViewById(R.id.chat_inputtext);
        mInputText.setChattingReplyBar(this);
        mInputEditRightViewStub = (ViewStub)mContentView.findViewById(R.id.chat_inputtext_right_view_stub);
        if (needRestChattingInputEditTextHeight()) {
            setChattingInputEditTextCustomHeight(mAspectFragment.getCustomChattingInputEditTextHeight());
        }
        mInputText.setOnKeyListener(sendListener);

        AbstractPasteListener listener = new ImageViewerPasteListener(mUserContext, context, mPresenter.isMyComputerConv());
        mInputText.setOnTouchListener(this);

        mInputText.addTextChangedListener(mMyTextWatcher);
        mInputText.setOnPasteListener(listener);
        mInputText.setOnPasteSmilyListener(this);
        mInputText.setOnClickListener(inputTextClickListener);

        mInputText.setOnFocusChangeListener(inputTextOnFocusChangeListener);

        // Runs after layout so the measured width is recorded as normalInputEditWidth.
        mInputText.post(new InputTextRunnable());


        if (mFragment instanceof AspectChattingFragment) {
            onEnterSend = ((AspectChattingFragment) mFragment).sendMsgOnReturnKeyPressed();
            mBrand = Build.BRAND;
            if (onEnterSend) {
                // On one manufacturer's devices, Enter-to-send forces a single-line field.
                if ("RIM".equals(Build.MANUFACTURER) || "BlackBerry".equals(Build.BRAND)) {
                    mInputText.setSingleLine(true);
                }
                // For one brand below API 18, the editor action listener is not installed; instead
                // afterTextChanged watches for a trailing newline and sends.
                if ("samsung".equalsIgnoreCase(mBrand) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mNeedReturnAdaptation = true;
                }

                if (!mNeedReturnAdaptation) {
                    mInputText.setOnEditorActionListener(new InputTextOnEditorActionListener());
                }
            }
        }
    }

    private void initSendButton() {
        mSendButton = (Button) mContentView.findViewById(R.id.chat_send);
        IMClickManager.getInstance().setEasyierToTap(mSendButton, _4dp, _8dp, _9dp, _9dp);
        sendViewContainer = mContentView.findViewById(R.id.send_view_container);
        // When voice input is hidden, the send button takes the voice button's place permanently,
        // even with an empty box.
        if (mAspectFragment.needHideVoiceView()) {
            sendViewContainer.setVisibility(View.VISIBLE);
        }
        if (mAspectFragment.getSendButtonBgId() > 0) {
            mSendButton.setBackgroundResource(mAspectFragment.getSendButtonBgId());
        }
        mSendButton.setOnClickListener(sendButtonClickListener);
        if (currentTextInput) {//文本输入模式
            hideRecordWindow();
        } else {
            showRecordWindow();
        }
    }

    //resizeHeight为-1或-2时显示到键盘高度, 为FORCE_WRAP_CONTENT时自适应高度, 其他显示到指定高度
    @Override
    public void showReplyFragment(Fragment replyFragment, int resizeHeight) {
        // The keyboard is closed while its area is kept, so the custom panel replaces it without
        // the layout jumping.
        if (isKeyboardShowed) {
            hideKeyBoard(true);
        }
        handler.removeMessages(FACE_SHOW);
        handler.removeMessages(EXPAND_SHOW);
        hideRecordWindow();
        hideFaceWindow();
        hideExpandWindow();

        // The fragment and the requested height travel in the message; MyHandler resolves the
        // height 150 ms later and then shows the fragment.
        Message message = Message.obtain();
        message.obj = replyFragment;
        message.what = CUSTOM_SHOW;
        message.getData().putInt(RESIZE_HEIGHT, resizeHeight);
        handler.sendMessageDelayed(message, 150);

        if (needRunOnReplyBarClick()) {
            reply.onReplyBarClick();
        }
    }

    @Override
    public void hideReplyFragment() {
        hideWindow();
        resizeBarHeight(true);
        keyboardShow = false;

        replyFragmentShow = false;
    }

    @Override
    public void showRecordWindow() {
        mInputText.setVisibility(View.GONE);
        mInputText.setMaxLines(1);
        recordBar.setVisibility(View.VISIBLE);
        sendViewContainer.setVisibility(View.GONE);
        mRecordView.setChecked(true);
        IMClickManager.getInstance().setEasyierToTapWhenBigIconHasMulutipleChildren(recordBar.getRecordButton(), _4dp, _4dp, _6dp, _6dp);
    }

    private class showInputMethodRunnable implements Runnable {
        @Override
        public void run() {
            showInputMethod();
        }
    }

    /**
     * Re-renders mCurrentText with smiley spans into the input and puts the cursor at its end. The
     * max-lines cap is restored even when there is no text or no smiley cache.
     */
    public void setContentText() {
        EditText editText = getCurrentEditText();
        mInputText.setMaxLines(edittextMaxLines);
        if (smilyManager == null || TextUtils.isEmpty(mCurrentText)) {
            return;
        }
        CharSequence cmt = smilyManager.getSmilySpan(context, mCurrentText, (int) context.getResources().getDimension(R.dimen.aliwx_smily_column_width));
        if (!TextUtils.isEmpty(cmt) && cmt instanceof SpannableStringBuilder) {
            // The padding passed to the tribe @ span layout is at least 25 dp, or wider if a right
            // drawable is wider. Example: with a 30 dp-wide drawable, 30 dp is used.
            int rightPadding = DensityUtil.dip2px(context, 25);
            if (((ClipboardEditText) getCurrentEditText()).getRightDrawable() != null) {
                rightPadding = Math.max(rightPadding, ((ClipboardEditText) getCurrentEditText()).getRightDrawable().getIntrinsicWidth());
            }
            if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
                mXTribeChattingReplyBarImpl.handleTribeAtSpan(mUserContext, (SpannableStringBuilder) cmt, rightPadding, minInputEditWidth, normalInputEditWidth);
            }

        }
        if (cmt != null) {
            editText.setText(cmt);
        } else {
            editText.setText(mCurrentText);
        }
        editText.setSelection(mCurrentText.length());
    }

    /**
     * Fills the input from the conversation draft. An empty draft clears any leftover text;
     * otherwise smiley spans are rendered when possible, with the plain draft as fallback, and the
     * cursor goes to the draft's length.
     */
    private void recoverCacheMsg() {
        ConversationDraft conversationDraft = (ConversationDraft) mPresenter.getConversation().getConversationDraft();
        if (conversationDraft == null) {
            return;
        }
        String cacheMsg = conversationDraft.getContent();
        if (smilyManager == null || TextUtils.isEmpty(cacheMsg)) {
            if (!TextUtils.isEmpty(getCurrentEditText().getText())) {
                getCurrentEditText().setText("");
            }
            return;
        }
        CharSequence cmt = smilyManager.getSmilySpan(context, cacheMsg, (int) context.getResources().getDimension(R.dimen.aliwx_smily_column_width));
        if (!TextUtils.isEmpty(cmt) && cmt instanceof SpannableStringBuilder) {
            int rightPadding = DensityUtil.dip2px(context, 20);
            if (((ClipboardEditText) getCurrentEditText()).getRightDrawable() != null) {
                // With a right drawable present, the padding is the record button's width instead
                // of 20 dp.
                rightPadding = recordBar.getRecordButton().getWidth();
            }
            if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
                mXTribeChattingReplyBarImpl.handleTribeAtSpan(mUserContext, (SpannableStringBuilder) cmt, rightPadding, minInputEditWidth, normalInputEditWidth);
            }
        }
        if (cmt != null && cmt.length() > 0) {
            getCurrentEditText().setText(cmt);
        } else if (!TextUtils.isEmpty(cacheMsg)) {
            getCurrentEditText().setText(cacheMsg);
        }
        if (cacheMsg.length() > 0 && getCurrentEditText().getText().length() > 0) {
            getCurrentEditText().setSelection(cacheMsg.length());
        }
    }

    @Override
    public void showKeyboard() { //显示键盘
        addLayoutListener();
        handler.removeMessages(EXPAND_SHOW);
        handler.removeMessages(FACE_SHOW);
        handler.removeMessages(CUSTOM_SHOW);
        if (keyboardHeight != 0) {//使用正常的弹键盘模式
            setSoftInputAdjust(true);
            resizeBarHeight(false);
            mInputText.postDelayed(new ShowKeyboard(), 150);
        } else {
            setSoftInputAdjust(false);
            resizeBarHeight(true);
            replyBarContainer.requestLayout();
            if (needRunOnReplyBarClick()) {
                reply.onReplyBarClick();
            }
        }
        // The soft input is forced open only in text mode; in voice mode only the layout is
        // prepared.
        if (currentTextInput) {
            mInputText.requestFocus();
            imm.showSoftInput(mInputText, InputMethodManager.SHOW_FORCED);
        	isKeyboardShowed = true;
            keyboardShow = true;
        }
        // Puts the cursor back where it was before a panel button took focus, if still in range.
        setEditTextSelection(currentEditSelectIndex);
    }

    @Override
    public void hideKeyBoard() {
        keyboardShow = false;
        hideKeyBoard(false);
        mGifSearchPresenter.hideGifSearchView();
        mLocalGifSearchPresenter.hideView();
    }

    //仅仅隐藏软键盘
    public void justHideSoftKeyBoard() {
        View focusView = context.getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            focusView.clearFocus();
        }
        if (mInputText.hasFocus()) {
            mInputText.clearFocus();
        }
    }

    /**
     * 隐藏键盘
     *
     * @param hideInput 为true时保留键盘区域的高度
     */
    public void hideKeyBoard(boolean hideInput) {
        // With a known height, ADJUST_NOTHING stays on while the keyboard closes, so the content
        // does not jump; HideKeyBoard restores resize mode 200 ms later.
        if (keyboardHeight == 0) {//使用正常的弹键盘模式
            setSoftInputAdjust(false);
        } else {
            setSoftInputAdjust(true);
            mInputText.postDelayed(new HideKeyBoard(), 200);
        }
        // Keeping the area at keyboardHeight lets a panel queued after this call appear in the
        // exact space the keyboard left.
        if (hideInput) {
            resizeBarHeight(false, keyboardHeight);
        } else {
            resizeBarHeight(true);
        }
        replyBarContainer.requestLayout();
        View focusView = context.getCurrentFocus();

        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            focusView.clearFocus();
        }
        if (mInputText.hasFocus()) {
            mInputText.clearFocus();
        }
		
		isKeyboardShowed = false;
    }

    /**
     * 调整键盘区域的高度
     *
     * @param hideInput 为true时高度置为0
     */
    public void resizeBarHeight(boolean hideInput) {
        if (fragment.needAlignReplyBar()) {
            int realHeight = keyboardHeight == 0 ? IMPrefsTools.getIntPrefs(context, "replybar_keybord_height") : keyboardHeight;
            resizeBarHeight(hideInput, realHeight);
        }
    }

    /**
     * Only mutates the existing layout params without calling setLayoutParams, so callers request
     * layout for the change to take effect. hideInput gives 0, an unknown height gives
     * WRAP_CONTENT, and otherwise the pixel height is used.
     */
    private void resizeBarHeight(boolean hideInput, int realHeight) {
        if (fragment.needAlignReplyBar()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) replyBarContainer.getLayoutParams();

            if (hideInput) {//隐藏键盘区域
                params.height = 0;
            } else if (realHeight == 0) {//还不知道键盘高度时
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = realHeight;
            }
        }
    }

    /**
     * True selects ADJUST_NOTHING (the keyboard overlays the reserved area); false selects
     * ADJUST_RESIZE. It is a no-op unless alignment is on.
     */
    public void setSoftInputAdjust(boolean isBelow) {//为false时随键盘调整布局
        if (fragment.needAlignReplyBar()) {
            context.getWindow().setSoftInputMode(isBelow ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void hideRecordWindow() {
        // Acts only in text mode and only once every view it touches exists, so it is safe to call
        // during initialisation.
        if (currentTextInput && mRecordView != null && mInputText != null && recordBar != null && sendViewContainer != null) {
            mRecordView.setChecked(false);
            mInputText.setVisibility(View.VISIBLE);
            IMClickManager.getInstance().setEasyierToTapWhenBigIconHasMulutipleChildren(mInputText, _4dp, _4dp, _6dp, _6dp);
            recordBar.setVisibility(View.GONE);
            mInputText.setMaxLines(edittextMaxLines);
            // With text, send replaces expand; an empty box shows expand, subject to the aspect's
            // hide rule.
            if (mInputText.getText().length() > 0) {
                sendViewContainer.setVisibility(View.VISIBLE);//"发送"按钮
                setExpandViewContainerVisible(View.GONE);//添加按钮
            } else {
                sendViewContainer.setVisibility(View.GONE);
                setExpandViewContainerVisible(View.VISIBLE);
            }
        }
    }

    private void hideFaceWindow() {
        mFaceView.setChecked(false);
    }

    /**
     * Sends the input text. The send listener hears every attempt, even a blank one. Text made
     * only of spaces, newlines, carriage returns or tabs is refused with a toast. The aspect may
     * send the message itself instead of createTextMessage. Tribe @ data is cleared in every case.
     */
    private void onSendMsg() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Message_Send");
        EditText editText = getCurrentEditText();

        String msg = editText.getText().toString();

        if (onMessageSendListener != null) {
            onMessageSendListener.onMessageSend(msg);
        }

        // Example: "  \n" becomes "" after the replacements, so it is not sent; " a " is sent
        // unchanged.
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.replace(" ", "").replace("\n", "").replace("\r", "").replace("\t", ""))) {//只含空白字符时不发送
            boolean customFlag = mAspectFragment.onSendButtonClick(mFragment, mPresenter.getConversation(), msg);
            if (!customFlag) {
                createTextMessage(msg);
            }
            //判断聊天对象是否是聊天机器人
            if(null!=mPresenter.getConversation() && mPresenter.getConversation().getConversationId().startsWith("cnbotbot")){
              ChatRobotSDKUtil.requestRobotServer(mPresenter.getConversation(), msg, mUserContext.getIMCore().getWxAccount().getWXContext());
            }
            // While the login state is idle, the text is kept and saved as a draft instead of
            // being cleared from the box.
            if(YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey()).getIMCore().getLoginState() == YWLoginState.idle) {
                saveConversationDraft();
            } else {
                mCurrentText = "";
                try {
                    editText.setText("");
                }catch (RuntimeException e){
                    Log.e(TAG, e.toString(), e);
                }
            }
        } else {
            IMNotificationUtils.getInstance().showToast(R.string.aliyw_chat_msg_empty, context);
        }

        if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
            mXTribeChattingReplyBarImpl.clearTribeAtDatas();
        }
        mGifSearchPresenter.hideGifSearchView();
    }

    /**
     * Maps a plugin index to the view hidden when the send button shows: 0 is the voice toggle, 1
     * the input, 2 the emoji icon itself, and 3 or any other value the expand container.
     */
    private View getViewFromPluginIndex(int index) {
        View returnValue = expandViewContainer;
        switch (index) {
            case 0:
            	returnValue = mRecordView;
                break;
            case 2:
            	returnValue = mFaceView;
                break;
            case 3:
                returnValue = expandViewContainer;
                break;
            case 1:
            	returnValue = mInputText;
                break;
        }
        return returnValue;
    }

    /**
     * Hides the current panel without resizing the area; callers collapse it separately if needed.
     * Resetting listViewHeight makes the next needRunOnReplyBarClick measure the list again and
     * allow a scroll.
     */
    public void hideWindow() {//隐藏按钮下方的面板
        listViewHeight = 0;
        if(mCurrentFragment != null && mFragment.getActivity() != null && !mFragment.getActivity().isFinishing()) {
            FragmentManager fragmentManager = mFragment.getChildFragmentManager();
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return;
            }
            fragmentManager.beginTransaction()
                    .hide(mCurrentFragment)
                    .commitAllowingStateLoss();
            hideExpandWindow();
            hideFaceWindow();
            replyFragmentShow = false;
        }

    }

    /**
     * Like hideWindow, but it also collapses the panel area; it skips the finishing-activity check
     * and leaves replyFragmentShow and listViewHeight unchanged.
     */
    public void hideWindowAndResizeReplyBar() {

        if(mCurrentFragment != null) {
        FragmentManager fragmentManager = mFragment.getChildFragmentManager();
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return;
            }
            fragmentManager.beginTransaction()
                    .hide(mCurrentFragment)
                    .commitAllowingStateLoss();
            hideExpandWindow();
            hideFaceWindow();
            resizeBarHeight(true);
        }

    }

    private void hideExpandWindow() {

        mExpandView.setChecked(false);
    }

    /**
     * Runs from EXPAND_SHOW: creates the grid fragment if needed, shows it, then looks for a
     * recent photo to suggest.
     */
    public void showGridView() {
        if (needRunOnReplyBarClick()) {//显示grid的时候，listview过短，则滚动ListView
            reply.onReplyBarClick();
        }
        if (mGridViewFragment == null) {
            mGridViewFragment = GridViewFragment.newInstance(mUserContext, mNeedRoundChattingImage, mRoundRadiusPixels, mPresenter, fragment);
        }
        showFragment(mGridViewFragment.getFragment());
        checkIfNeedToShowImageWhichUserMayWantToSend();
    }

    /**
     * 异步检查是否有用户可能想发送的最新图片,有则弹出提示
     */
    private void checkIfNeedToShowImageWhichUserMayWantToSend() {
        // The photo query runs on the pool thread; any UI update is posted back through handler.
        WXThreadPoolMgr.getInstance().doAsyncRun(checkPicToSend);

    }

    /**
     * 与checkIfNeedToShowImageWhichUserMayWantToSend()配合使用
     * 通过在手机本地相册查找的最新插入的图片,作为判断的依据
     */
    private class CheckPicToSendRunnable implements Runnable {
        public void run() {
            List<ImageItem> allPhotos = new ArrayList<ImageItem>();
            photoChooseHelper.getNewestNImages(1, allPhotos);//只显示最新的那一张可能想发送的图片
            long timeSecond = System.currentTimeMillis() / 1000;
            if (IMChannel.DEBUG) {
                WxLog.d(TAG + "@contact", "time now = " + timeSecond);
            }
            if (allPhotos != null) {
                for (ImageItem imageItem : allPhotos) {
                    if (imageItem != null && imageItem.getImagePath() != null) {
                        final String path = imageItem.getImagePath();
                        if (IMChannel.DEBUG) {
                            WxLog.d(TAG + "@contact", "ImageItem.getDateAdded() = " + imageItem.getDateAdded());
                        }

                        // indexOf > 0 needs the folder name after the first character. The
                        // localized folder strings are compared as-is against the lower-cased
                        // path.
                        if (path.toLowerCase().indexOf("dcim") > 0 || path.toLowerCase().indexOf("screenshots") > 0
                                || path.toLowerCase().indexOf(context.getString(R.string.aliwx_screen_shot)) > 0
                                || path.toLowerCase().indexOf(context.getString(R.string.aliwx_camera)) > 0) {

                            long timeString = 0;
                            try{
                                // An unparsable date leaves 0, which is never recent. Example: now
                                // 1000 s, added 980 s, difference 20 < 30, so recent.
                                timeString = Long.valueOf(imageItem.getDateAdded());
                            }catch (NumberFormatException e){

                            }
                            //最近30秒,这样的判断很弱,但是用户现在很有可能截屏了
                            boolean isRecent = Math.abs(timeSecond - timeString) < TIME_GAP_TO_JUDEGE_IF_WANT_SEND;
                            if (isRecent) {
                                if (imageItem.getImageId() != currentWontWantToSendPopupPicId) {
                                    doShowImageWhichUserMayWantToSend(imageItem);
                                }
                            }
                            // Stops after the first image in a matching folder, whether or not it
                            // was recent.
                            break;
                        }

                    }
                }
            }
        }

    }

    /**
     * CheckPicToSendRunnable找到图片后的回调函数
     *
     * @param imageItem
     */
    private void doShowImageWhichUserMayWantToSend(ImageItem imageItem) {
        WxLog.d(TAG + "@contact", "doShowImageWhichUserMayWantToSend ");
        handler.post(new ShowImageWhichUserMayWantToSendRunnable(imageItem));

    }

    /**
     * 加载可能想发送的图片,加载结束后显示发送提示
     */
    private class ShowImageWhichUserMayWantToSendRunnable implements Runnable {
        ImageItem imageItem;

        public ShowImageWhichUserMayWantToSendRunnable(ImageItem imageItem) {
            this.imageItem = imageItem;
        }

        public void run() {
            checkOrInitMayWantSendPhotoWindow();
            mPopupPhotoPic.setSuccListener(new BaseImageLoadFeature.LoadSuccListener() {
                @Override
                public void onSuccess(ImageView imageView, String url, Drawable drawable, boolean immediately, Object... others) {
                    onEnd();
                }
            });
            mPopupPhotoPic.setFailListener(new BaseImageLoadFeature.LoadFailListener() {
                @Override
                public void onFail(ImageView imageView, String url, int errorCode) {
                    onEnd();
                }
            });
            mPopupPhotoPic.setImageViewUrl(imageItem.getImagePath());
        }

        private void onEnd() {
            // The tag carries the item to the click listener, and the recorded id lets a later
            // hide mark this image as unwanted.
            mPopupPhotoWindow.setTag(imageItem);
            currentShowingPopupPicId = imageItem.getImageId();
            showPopupWindow();
            //多久后提示取消
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hidePopupPhotoWindow();
                }
            }, HIDE_SEND_PHOTO_WINDOW_DELAY_MILLIS);
        }
    }

    /**
     * 判断弹窗是否为空,如果为空,初始化
     */
    private void checkOrInitMayWantSendPhotoWindow() {
        if (mPopupPhotoWindow == null) {
            mPopupPhotoWindow = (LinearLayout) ((ViewStub) mContentView.findViewById(R.id.popup_photo_window_stub)).inflate();
            mPopupPhotoWindowWholeCover = ((ViewStub) mContentView.findViewById(R.id.popup_window_whole_cover_stub)).inflate();
            int margin = IMUtil.dip2px(context, 5);

            mPopupPhotoWindow.setPadding(mPopupPhotoWindow.getPaddingLeft() + margin, mPopupPhotoWindow.getTop() + margin, mPopupPhotoWindow.getPaddingRight() + margin, mPopupPhotoWindow.getPaddingBottom() + margin);
            mPopupPhotoWindowWholeCover.setOnTouchListener(new PopupPhotoWindowWholeCoverOnTouchListener());
            mPopupPhotoWindow.setOnClickListener(new PopupPhotoWindowOnClickListener());
            mPopupPhotoPic = (WXNetworkImageView) mContentView.findViewById(R.id.popup_photo_pic);


        }

    }

    /**
     * 发送图片提示--PopupPhotoWindow--的Listener
     */
    private class PopupPhotoWindowOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The popup is disabled during its fade-out, so a tap during the animation sends
            // nothing.
            if (mPopupPhotoWindow.isEnabled()) {
                Object tag = view.getTag();
                if (tag instanceof ImageItem) {
                    ImageItem imageItem = (ImageItem) tag;
                    String path = imageItem.getImagePath();
                    sendMayWantToSendPic(path);
                    // Hiding after a send also marks the image as unwanted, so the same photo is
                    // not suggested again.
                    hidePopupPhotoWindow();
                }
            }
        }
    }

    /**
     * 发送图片提示--PopupPhotoWindowWholeCover--的Listener
     */
    private class PopupPhotoWindowWholeCoverOnTouchListener implements View.OnTouchListener {
        /**
         * Any touch outside dismisses the popup, but returning false lets the touch reach the
         * views underneath.
         */
        public boolean onTouch(View v, MotionEvent event) {
            if (IMChannel.DEBUG) {
                WxLog.d(TAG + "@contact", "mPopupPhotoWindowWholeCover onTouch! ");
            }
            hidePopupPhotoWindow();//不拦截事件,只是隐藏提示
            return false;
        }

    }

    /**
     * 与异步显示的showPopupWindow()相对
     */
    private void hidePopupPhotoWindow() {

        if (mPopupPhotoWindow != null && mPopupPhotoWindow.getVisibility() == View.VISIBLE) {
            if (hidingPopupPhotoWindow == false) {
                if (IMChannel.DEBUG) {
                    WxLog.d(TAG + "@contact", "hidePopupPhotoWindow ");
                }

                mPopupPhotoWindow.animate().alpha(0f).setDuration(300).setListener(hidePopupWindowAnimator);
            }

        }

    }

    /**
     * 显示发送图片提示
     */
    private void showPopupWindow() {
        if (mPopupPhotoWindow != null) {
            if (IMChannel.DEBUG) {
                WxLog.d(TAG + "@contact", "showPopupWindow ");
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPopupPhotoWindow.getLayoutParams();

            if (mAspectFragment instanceof ChattingFragment && null != ((ChattingFragment) mAspectFragment).getSelfHelpMenuBarContainer()
                    && ((ChattingFragment) mAspectFragment).getSelfHelpMenuBarContainer().getVisibility() == View.VISIBLE) {
                lp.addRule(RelativeLayout.ABOVE, R.id.service_window_menu_container);
            }
            mPopupPhotoWindow.setLayoutParams(lp);
            mPopupPhotoWindow.animate().alpha(1f).setDuration(300).setListener(showPopupWindowAnimator);
        }
    }

    /**
     * Start of the fade-out: hides the cover, disables clicks and records the shown image as
     * unwanted. End or cancel clears the flag and removes the popup from layout.
     */
    private class HidePopupWindowAnimator implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            mPopupPhotoWindowWholeCover.setVisibility(View.GONE);
            hidingPopupPhotoWindow = true;
            meansWontWantToSendTheShowingPic();
            mPopupPhotoWindow.setEnabled(false);
            mPopupPhotoWindow.setAlpha(1f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            hidingPopupPhotoWindow = false;
            mPopupPhotoWindow.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            hidingPopupPhotoWindow = false;
            mPopupPhotoWindow.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    Animator.AnimatorListener hidePopupWindowAnimator = new HidePopupWindowAnimator();

    /**
     * Start of the fade-in: shows the cover, enables clicks and makes the popup visible at alpha 0
     * so the animation starts from fully transparent.
     */
    private class ShowPopupWindowAnimator implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            mPopupPhotoWindowWholeCover.setVisibility(View.VISIBLE);
            mPopupPhotoWindow.setEnabled(true);
            mPopupPhotoWindow.setAlpha(0f);
            mPopupPhotoWindow.setVisibility(View.VISIBLE);

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mPopupPhotoWindow.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    Animator.AnimatorListener showPopupWindowAnimator = new ShowPopupWindowAnimator();

    /**
     * The static field keeps this choice across bar instances for the life of the process.
     */
    private void meansWontWantToSendTheShowingPic() {
        currentWontWantToSendPopupPicId = currentShowingPopupPicId;
    }

    /**
     * 发送图片
     *
     * @param path
     */
    private void sendMayWantToSendPic(String path) {
        ArrayList<String> pictures = new ArrayList<String>();
        pictures.add(path);
        mPresenter.sendMultiImageMsg(pictures, false, YWEnum.MessageShowType.DEFAULT);
    }

    /**
     * @return
     */
    public EditText getCurrentEditText() {
        return mInputText;
    }

    /**
     * Inserts pasted text in place of the current selection and re-renders smileys. The combined
     * length may not exceed 1024 characters: 1000 existing plus 30 pasted gives 1030, which is
     * refused with a toast.
     */
    public void appendTextToInputText(String textFromPaste, EditText edittext) { //粘贴文本
        if (edittext == null || smilyManager == null) {
            return;
        }

        if (!TextUtils.isEmpty(textFromPaste)) {
            String oldText = edittext.getText().toString();
            if (oldText.length() + textFromPaste.length() > 1024) { //超过1024长度, 不支持
                IMNotificationUtils.getInstance().showToast(mFragment.getContext(), mFragment.getString(R.string.aliwx_text_length_not_long));
            } else {
                int selectionStart = edittext.getSelectionStart();
                int selectionEnd = edittext.getSelectionEnd();
                int length = textFromPaste.length();
                String newCmtText = oldText.substring(0, selectionStart) + textFromPaste + oldText.substring(selectionEnd);
                CharSequence cmt = smilyManager.getSmilySpan(context, newCmtText, (int) context.getResources().getDimension(R.dimen.aliwx_smily_column_width));
                if (!TextUtils.isEmpty(cmt) && cmt instanceof SpannableStringBuilder) {
                    int rightPadding = DensityUtil.dip2px(context, 20);
                    if (((ClipboardEditText) getCurrentEditText()).getRightDrawable() != null) {
                        rightPadding = recordBar.getRecordButton().getWidth();
                    }
                    if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
                        mXTribeChattingReplyBarImpl.handleTribeAtSpan(mUserContext, (SpannableStringBuilder) cmt, rightPadding, minInputEditWidth, normalInputEditWidth);
                    }
                }
                if (cmt != null) {
                    edittext.setText(cmt);
                } else {
                    edittext.setText(newCmtText);
                }
                // The cursor goes right after the pasted text, clamped to the rendered length in
                // case that is shorter.
                if (selectionStart + length <= edittext.getText().length()) { //置光标位置
                    edittext.setSelection(selectionStart + length);
                } else {
                    edittext.setSelection(edittext.getText().length());
                }
            }
        }
    }

    /**
     * 发送消息的对象监听
     */
    public interface OnMessageSendListener {
        void onMessageSend(String text);
        void onMessageSendingCancel();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 99 carries a tribe member selection; every other code, including 10 from the
        // quick-pick broadcast, goes to the grid fragment.
        if (requestCode == 99) {
            if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
                mXTribeChattingReplyBarImpl.handleMemberSelectRequestCode(mUserContext, data);
            }
        } else {
            if (mGridViewFragment != null) {
                mGridViewFragment.getFragment().onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    public void sendImageMsg(String imageURL) {
        if (!TextUtils.isEmpty(imageURL)) {
            ArrayList<String> pictures = new ArrayList<String>();
            pictures.add(imageURL);
            mPresenter.sendMultiImageMsg(pictures, true, YWEnum.MessageShowType.DEFAULT);
        }

    }

    /**
     * Stores the bitmap in the shared image cache under the storage path, with rounded corners
     * when rounding is on and the radius is positive.
     */
    private void addCache(String cacheKey, Bitmap bitmap) {
        IMImageCache cache = IMImageCache.findOrCreateCache(context, StorageConstant.getFilePath());
        if (mNeedRoundChattingImage && mRoundRadiusPixels > 0) {
            long startTime = System.currentTimeMillis();
            cache.putBitmap(cacheKey, IMImageUtils.getRoundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), mRoundRadiusPixels));
            WxLog.d(TAG, "单图浏览Fragment,裁减出圆角的Time Cost：" + (System.currentTimeMillis() - startTime) + "ms");
        } else {
            cache.putBitmap(cacheKey, bitmap);
        }
    }


    /**
     * 隐藏回复栏下方的面板
     *
     * @return 有面板被隐藏时返回true
     */
    public boolean hideReplyBar() {

        keyboardShow = false;
        /**表情按钮的选中状态也要取消*/
        if (mFaceView != null && mFaceView.isChecked()) {
        	hideFaceWindow();
        }
        if (mCurrentFragment != null && mCurrentFragment.isVisible()) {
            hideReplyFragment();
            return true;
        }
        return false;
    }

    /**
     * Recycles the smiley cache and saves the emoji page choices that initReplyBar reads back. It
     * then saves the draft, hides panels and keyboard, stops the typing status and cancels any
     * recording in progress.
     */
    public void onPause() {

        if (smilyManager != null) {
            smilyManager.recycle();
        }
        IMPrefsTools.setIntPrefs(context, "replybar_selected_gif_page"
                + mUserContext.getShortUserId(), selectedGifSmilyPage);
        IMPrefsTools.setIntPrefs(context, "replybar_selected_smily"
                + mUserContext.getShortUserId(), selectedSmily);
        IMPrefsTools.setIntPrefs(context, "replybar_selected_smily_page"
                + mUserContext.getShortUserId(), selectedSmilyPage);
        saveConversationDraft();
        hideWindow();
        resizeBarHeight(true);
        stopInputStatus();
        hideKeyBoard();
        ShortVideoKitProcesser.mHasClickedIMVideo = false;
        recordBar.cancelRecord();
    }


    /**
     * The message takes the file's byte length as its size and is tagged as amr.
     */
    private void createAudioMessage(String recordFileName, int timeStemp) {
        File file = new File(recordFileName);
        YWMessage message = YWMessageChannel.createAudioMessage(recordFileName,
                timeStemp, (int) file.length(), "amr");
        reply.sendMessage(message); //发送语音
    }

    private void createTextMessage(String text) {
        YWMessage message;
        // Tribe conversations with the tribe module present build the message through the plugin,
        // which carries @ data.
        if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
            message = mXTribeChattingReplyBarImpl.createTribeTextMessage(text);
        } else {
            message = YWMessageChannel.createTextMessage(text);
        }
        reply.sendMessage(message);
        stopInputStatus();
    }

    /**
     * Touching any view with this listener cancels pending panel shows and hides the open panel.
     * On the input it also drops the saved cursor index, since the touch picks a new position.
     * Returning false lets the EditText handle the touch normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        addLayoutListener();
        handler.removeMessages(EXPAND_SHOW);
        handler.removeMessages(FACE_SHOW);
        handler.removeMessages(CUSTOM_SHOW);
        hideWindow();
        if (v.equals(mInputText)) {
            currentEditSelectIndex = -1;
            inputEditTextClicked = true;
        }
        return false;
    }


    // 释放录音栏并注销广播接收器
    public void recycle() {
        recordBar.recycle();
        unRegisterQuickPickBroadcastReceiver();
        if (inputHandlerThread != null) {
            inputHandlerThread.quit();
        }
    }

    @Override
    public void onPaste(View v) {
        if (v instanceof ClipboardEditText) {
        	UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Message_Paste");
            String editTextString = mInputText.getText().toString();
            WxLog.d(TAG, "current text:" + editTextString);
            Context context = v.getContext();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 当手动粘贴时, 获取粘贴板上的内容
            if (clipboard.hasText()) {
                String textFromPaste = clipboard.getText().toString();
                if (!TextUtils.isEmpty(textFromPaste)) {
                    // 插入传递
                    appendTextToInputText(textFromPaste, mInputText);
                }
            }
        }

    }

    public void stopInputStatus() {
        if (reply != null) {
            // Ends the typing indicator that the text watcher starts with onPrepareMsg.
            reply.stopPrepareMsg(0);
        }
    }

    private boolean needResetChattingReplyBarHeight() {
        return mAspectFragment.getCustomChattingReplyBarHeight() > 0;
    }

    private boolean needRestChattingInputEditTextHeight() {

        return mAspectFragment.getCustomChattingInputEditTextHeight() > 0;
    }

    /**
     * The custom height is given in dp and converted to pixels; the width becomes match-parent.
     * Only RelativeLayout and LinearLayout params are changed.
     */
    private void setChattingReplyBarCustomHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mReplyBarLayout.getLayoutParams();
        if(layoutParams instanceof RelativeLayout.LayoutParams){
            ((RelativeLayout.LayoutParams)layoutParams).height = DensityUtil.dip2px(context,height);
            ((RelativeLayout.LayoutParams)layoutParams).width = ViewGroup.LayoutParams.MATCH_PARENT;
            mReplyBarLayout.setLayoutParams(layoutParams);
        }else if(layoutParams instanceof LinearLayout.LayoutParams){
            ((LinearLayout.LayoutParams)layoutParams).height = DensityUtil.dip2px(context,height);
            ((LinearLayout.LayoutParams)layoutParams).width = ViewGroup.LayoutParams.MATCH_PARENT;
            mReplyBarLayout.setLayoutParams(layoutParams);
        }
    }

    private void setChattingInputEditTextCustomHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mInputText.getLayoutParams();
        if(layoutParams instanceof RelativeLayout.LayoutParams){
            ((RelativeLayout.LayoutParams)layoutParams).height = DensityUtil.dip2px(context,height);
            ((RelativeLayout.LayoutParams)layoutParams).width = ViewGroup.LayoutParams.MATCH_PARENT;
            mInputText.setLayoutParams(layoutParams);
        }else if(layoutParams instanceof LinearLayout.LayoutParams){
            ((LinearLayout.LayoutParams)layoutParams).height = DensityUtil.dip2px(context,height);
            ((LinearLayout.LayoutParams)layoutParams).width = ViewGroup.LayoutParams.MATCH_PARENT;
            mInputText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Pre-adds the face fragment in a hidden state and records it in mAddedFragment, so later
     * showFragment calls only show it.
     */
    public void initSmileyView() {

        if (mFaceViewFragment == null) {
            mFaceViewFragment = FaceViewFragment.newInstance(mPresenter, this, mUserContext);
            FragmentManager fragmentManager = mFragment.getChildFragmentManager();
            if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                mAddedFragment.add(mFaceViewFragment);
                transaction.hide(mFaceViewFragment).add(R.id.chat_main_frame_layout, mFaceViewFragment, TAG).commitAllowingStateLoss();
            }
            setFaceFgVisibleListener(innerFaceListener);
        }
    }

    /**
     * Runs from FACE_SHOW. It broadcasts a request to refresh custom expressions, creates the
     * fragment if initSmileyView was not called, shows it and restores the cursor.
     */
    private void showSmileyView() {
        UTWrapper.controlClick(fragment.getExtraUtPageName(), "Expression_Icon");
        if (needRunOnReplyBarClick()) {
            reply.onReplyBarClick();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateCustomExpressionAction"));

        if (mFaceViewFragment == null) {
        	mFaceViewFragment = FaceViewFragment.newInstance(mPresenter, this, mUserContext);
         	setFaceFgVisibleListener(innerFaceListener);
        }
   
        showFragment(mFaceViewFragment);
        setEditTextSelection(currentEditSelectIndex);
    }
    
    /**
     * The index is applied only within [0, length] and is then consumed by setting it to -1.
     * Example: index 5 with 3 characters is ignored and kept.
     */
    private void setEditTextSelection(int currentEditSelectIndex) {
		if (getCurrentEditText().getText() != null && currentEditSelectIndex >= 0 && currentEditSelectIndex <= getCurrentEditText().getText().length()) {
			getCurrentEditText().setSelection(currentEditSelectIndex);
			/**恢复光标的位置后,置-1*/
			this.currentEditSelectIndex = -1;
		}
    }
    
    public void notifyGridViewContentChanged() {
    }

    @Override
    public void notifyGridViewDataSetChanged() {
        if (mGridViewFragment != null) {
            mGridViewFragment.notifyGridViewDataSetChanged();
        }
    }

    /**
     * Syncs the input text into the conversation draft. A new draft is created if none exists. The
     * latest operation time becomes server time for a non-empty draft, or the last message time
     * for an empty one. The list position and stored draft are updated only when the text changed
     * and the conversation is not AMPTribe.
     */
    private void saveConversationDraft() {
        boolean changed =false;
        ConversationDraft conversationDraft = (ConversationDraft) mPresenter.getConversation()
                .getConversationDraft();
        if (conversationDraft == null) {
            conversationDraft = new ConversationDraft(mInputText.getText().toString());
            mPresenter.getConversation().setConversationDraft(conversationDraft);
            changed = !TextUtils.isEmpty(conversationDraft.getContent());
            if (changed) {
                mPresenter.getConversation().setLatestOperationTime(mUserContext.getIMCore().getServerTime());
            }
       } else {
            CharSequence editTextMsg = mInputText.getText().toString();
            CharSequence cacheMsg = conversationDraft.getContent();
            changed = !editTextMsg.equals(cacheMsg);
            if (changed) {
                conversationDraft.setContent(mInputText.getText().toString());
                if(TextUtils.isEmpty(conversationDraft.getContent())) {
                    conversation.setLatestOperationTime(conversation.getLatestTimeInMillisecond());
                }else {
                    conversation.setLatestOperationTime(mUserContext.getIMCore().getServerTime());
                }
            }


            if(TextUtils.isEmpty(mInputText.getText().toString())){
                conversationDraft.setContent("");
                conversation.setLatestOperationTime(conversation.getLatestTimeInMillisecond());
            }

        }
        if(changed&&mPresenter.getConversation().getConversationType()!= YWConversationType.AMPTribe){
            mUserContext.getIMCore().getConversationService().updateConversationPositionInCvsList(mPresenter.getConversation());
            mPresenter.getConversation().saveDraft();
        }
    }

    public void listScrollToBottom() {
        if (reply != null)
            reply.onReplyBarClick();
    }

    public View getReplyBarLayout() {
        return mReplyBarLayout;
    }

    /**
     * One-shot: the flag is cleared before posting so the input method is shown only once per
     * request.
     */
    public void showInputAfterSelect() {
        if (isNeedShowInputMethod) {
            isNeedShowInputMethod = false;
            mInputText.post(new showInputMethodRunnable());
        }
    }


    /**
     * 添加keyHeight计算监听 {@link LayoutListener}
     */
    private void addLayoutListener() {
        if (fragment.needAlignReplyBar() && !layoutListenerAdded) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutListenerAdded = true;
        }
    }

    /**
     * Unlike showKeyboard, this uses flag 0 and leaves the soft input mode and panel area
     * untouched.
     */
    public void showInputMethod() {
		addLayoutListener();//先注册监听,避免在找不到键盘高度
        mInputText.requestFocus();
        imm.showSoftInput(mInputText, 0);
		isKeyboardShowed = true;
    }

    /**
     * Reloads a zero keyboard height from prefs, starts with the keyboard hidden, and re-reads
     * both per-user switches, which may have changed while paused.
     */
    public void onResume() {
        if (keyboardHeight == 0) {
            keyboardHeight = IMPrefsTools.getIntPrefs(context, "replybar_keybord_height");
        }
        hideKeyBoard();
        checkAssociatingInputSwitch();
        if(mMyTextWatcher!=null){
            mMyTextWatcher.reloadFlag();
        }
    }

    public String getCurrentText() {
        return mCurrentText;
    }

    public void setCurrentText(String currentText) {
        mCurrentText = currentText;
    }

    public ClipboardEditText getInputText() {
        return mInputText;
    }

    public int getEdittextMaxLines() {
        return edittextMaxLines;
    }

    public void setCurrentTextInput(boolean text) {
        this.currentTextInput = text;
    }

    public void handleAtMembers(Map<String, String> tribeMembers,
            boolean addMembers) {
        if(mXTribeChattingReplyBarImpl != null) {
            mXTribeChattingReplyBarImpl.handleAtMembers(mUserContext,  tribeMembers, addMembers);
        }
    }

    public void handleAtMsg(String msg, HashMap<String, String> atMembers) {
        if(mXTribeChattingReplyBarImpl != null) {
            mXTribeChattingReplyBarImpl.handleAtMsg(mUserContext, msg, atMembers);
        }
    }

    /**
     * listview过短，显示grid时候，滚动ListView
     */
    private boolean needRunOnReplyBarClick() {
        boolean ret = true;
        if (listViewHeight == 0) {
            listViewHeight = fragment.getMessageListView().getMeasuredHeight();
        } else {
            listViewHeight = fragment.getMessageListView().getMeasuredHeight();
            if (listViewHeight < DensityUtil.getScreenHeight() / 2) {
                ret = false;
                WxLog.d(TAG, "listViewHeight:" + listViewHeight);
            } else if (keyboardShow || replyFragmentShow) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Requests run on their own HandlerThread so network calls stay off the main thread; recycle
     * quits it.
     */
    public void initAssociatingInput(String chatToNick, AssociatingInputDisplayView displayView) {
        this.mChatToNick = chatToNick;
        this.associatingInputDisplayView = displayView;
        inputHandlerThread = new HandlerThread("AssociatingInput");
        inputHandlerThread.start();
        inputHandler = new Handler(inputHandlerThread.getLooper());
    }

    /**
     * 输入内容变化后延迟请求联想词
     */
    private void doAssociatingInputQuery(String text) {
        if (associatingInputDisplayView != null) {
            if (text.trim().length() == 0) {
                associatingInputDisplayView.hideAssociatingInputContainer();
            } else {
                if (!associatingInputEnable) {
                    checkAssociatingInputSwitch();
                }
                // No request while network GIF search is active, before initAssociatingInput has
                // run, when the switch is off, or when the cache says no request is needed.
                if (!mGifSearchPresenter.isSearchNetGif() && inputHandler != null && associatingInputRequestRunnable != null
                        && associatingInputEnable && AssociatingInputDataCache.getInstance().needRequest(mChatToNick)) {
                    inputHandler.removeCallbacks(associatingInputRequestRunnable);
                    keyword = text.trim();
                    inputHandler.postDelayed(associatingInputRequestRunnable, 200);
                }
            }
        }
    }

    /**
     * The switch is keyed by long user id plus "_AssociatingInputSwitch" and defaults to off.
     */
    private void checkAssociatingInputSwitch() {
        associatingInputEnable = PreferenceManager.getDefaultSharedPreferences(fragment.getContext())
                .getBoolean(mUserContext.getLongUserId() + "_AssociatingInputSwitch", false);
    }

    public void setOnMessageSendListener(OnMessageSendListener listener) {
        this.onMessageSendListener = listener;
    }

    private IGridViewFragment mGridViewFragment;
    private Fragment mFaceViewFragment;

    private LinearLayout mReplyBarLayout;

    /**
     * 展开按钮的容器
     */
    private ViewGroup expandViewContainer;

    /**
     * 表情按钮的容器
     */
    private View faceViewContainer;
    /**
     * The panel area under the bar whose height resizeBarHeight sets.
     */
    private View replyBarContainer;


    private View sendViewContainer;
    private View replyBarRecordEditViewContainver;
    private ClipboardEditText mInputText;
    private Button mSendButton;
    /**当前view*/
    private Fragment mCurrentFragment;
    private WXIconFontView mExpandView;
    private WXIconFontView mFaceView;
    private WXIconFontView mRecordView;
    private View mPopupPhotoWindowWholeCover;
    private LinearLayout mPopupPhotoWindow;

    private LinearLayout replyBarViewsContainer;
    private CeBubble mExpandNewFuncNotifyPoint;

    private ChattingRecordBar recordBar;
    /**键盘发送消息时的keycode*/
    private int mKeyCode;
    /**
     * Latest input text, kept by the text watcher and reused by setContentText after mode
     * switches.
     */
    private String mCurrentText;
    /**
     * Pixel paddings computed once in the constructor, used to enlarge the touch areas of the
     * small icons.
     */
    private final int _4dp;
    private final int _6dp;
    private final int _9dp;
    private final int _8dp;
    /**
     * Pixel value of 240 dp; used as the floor for both the saved and the measured keyboard
     * height.
     */
    private final int MIN_HEIGHT;//把最小高度定为240dp
    /**
     * Performs the delayed panel shows. FACE_SHOW and EXPAND_SHOW reserve a keyboard-height area
     * before showing their panel; CUSTOM_SHOW first turns the requested height code into pixels. A
     * collected bar makes each message a no-op.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChattingReplayBar> mReference;

        public MyHandler(ChattingReplayBar replyBar) {
            super();
            mReference = new WeakReference<ChattingReplayBar>(replyBar);
        }

        public void handleMessage(Message msg) {
            int resizeHeight;
            super.handleMessage(msg);
            switch (msg.what) {
                case FACE_SHOW:
                    UTWrapper.controlClick(ChattingFragment.extraUtPageName, "page_Chat_Button_点击表情");
                    ChattingReplayBar bar = mReference.get();
                    if (bar != null) {
                        bar.resizeBarHeight(false);
                        bar.showSmileyView();
                    }
                    break;
                case CUSTOM_SHOW:
                     bar = mReference.get();
                    if (bar != null) {
                        resizeHeight = msg.getData().getInt(RESIZE_HEIGHT, 0);
                        // Example: with keyboardHeight 0, -1 resolves to 240 dp in pixels, while
                        // -2 resolves to the saved pref.
                        if (resizeHeight == -1) {
                            resizeHeight = bar.keyboardHeight == 0 ? IMUtil.dip2px(bar.context, 240) : bar.keyboardHeight;
                            bar.resizeBarHeight(false, resizeHeight);
                        } else {
                            if (resizeHeight == -2) {
                                resizeHeight = bar.keyboardHeight == 0 ? IMPrefsTools.getIntPrefs(bar.context, "replybar_keybord_height") : bar.keyboardHeight;
                            } else if (resizeHeight == FORCE_WRAP_CONTENT) {
                                resizeHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            }
                            bar.resizeBarHeight(false, resizeHeight);
                        }
                        bar.showFragment((Fragment) msg.obj);
                    }
                    break;
                case EXPAND_SHOW:
                    UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_Add");
                    bar = mReference.get();
                    if (bar != null) {
                        bar.resizeBarHeight(false);
                        bar.showGridView();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private OnMessageSendListener onMessageSendListener;

    // 记录已经添加到FragmentManager中的fragment
    private HashSet<Fragment> mAddedFragment = new HashSet<Fragment>();
    private IMSmilyCache smilyManager;
    /**
     * Static flag the tribe plugin reads to ignore @ characters produced by smiley input.
     */
    public static boolean causedBySmilyInput = false;//是否由于水表情的上屏导致的输入变化
    private WXNetworkImageView mPopupPhotoPic;
    private long currentShowingPopupPicId = 0;
    /**
     * Time in milliseconds before the photo suggestion hides on its own.
     */
    public static final int HIDE_SEND_PHOTO_WINDOW_DELAY_MILLIS = 30000;
    private static final int MENU_ANIMATION_DURATION = 150;
    /**
     * 当前输入方式：<br>
     * true：文本输入<br>
     * false：语音输入<br>
     */
    private boolean currentTextInput = true;

    private View.OnKeyListener sendListener = new SendListener();
    private boolean hardKeyPressed;

    private ExpandViewFgVisibleListener innerExpandListener = new ExpandViewFgVisibleListener();
    private FaceViewFgVisibleListener innerFaceListener = new FaceViewFgVisibleListener();
    private ChattingFragment fragment;
    private static final String TAG = "ChattingReplayBar";
    private Activity context;
    private boolean hasUpdated = false;
    private IChattingReply reply;
    private Fragment mFragment;
    private AspectChattingFragment mAspectFragment;
    private boolean replyFragmentShow;
    private UserContext mUserContext;
    private IXTribeChattingReplyBar mXTribeChattingReplyBarImpl;
    private NormalChattingDetailPresenter mPresenter;
    private final YWConversation conversation;
    private String pageName;

    public static final int FORCE_WRAP_CONTENT = -4;
    private static final String RESIZE_HEIGHT = "resize_height";
	private int selectedGifSmilyPage;
	private int selectedSmily;
	private int selectedSmilyPage;


    public static final String NEED_SHOW_GOODS_NEW = "neew_show_goods_new";
    public final static int TIME_GAP_TO_JUDEGE_IF_WANT_SEND = 30;
    //用户不想发那张就不再弹了
    private static long currentWontWantToSendPopupPicId = 0;
    private String mUserLongId;
    private PhotoChooseHelper photoChooseHelper;
	private boolean mNeedRoundChattingImage;
	private float mRoundRadiusPixels;

    /**
     * Reads the latest keyword when it runs, not when it was posted, so a debounced request uses
     * the newest text.
     */
    private class AssociatingInputRequestRunnable implements Runnable{
        @Override
        public void run() {
        	if (!TextUtils.isEmpty(keyword)) {
        		// 请求联想词
        		AssociatingInputManager.getInstance().asyncRequest(mChatToNick, keyword);
			}
        }
    }

	private HandlerThread inputHandlerThread;
    private String mChatToNick;
    private AssociatingInputDisplayView associatingInputDisplayView;
    private Handler inputHandler;
    private Runnable associatingInputRequestRunnable = new AssociatingInputRequestRunnable();

    /**
     * Only stores dependencies and presenters; views are looked up later in initReplyBar. The
     * saved keyboard height is raised to MIN_HEIGHT, so a saved 0 becomes 240 dp in pixels.
     * Without a tribe plugin factory the tribe helper stays null, and the quick-pick receiver is
     * registered right away.
     */
    public ChattingReplayBar(UserContext context, Activity activity, Fragment fragment, View contentView, IChattingReply reply, String cacheKey,
                             NormalChattingDetailPresenter presenter, String pageName, String quickPickBroadcastAction, String conversationID) {
        this.mUserContext = context;
        this.mCacheKey = cacheKey;
        this.reply = reply;
        this.mFragment = fragment;
        if (mFragment instanceof AspectChattingFragment) {
            this.mAspectFragment = (AspectChattingFragment) mFragment;
        }
        this.smilyManager = IMSmilyCache.getInstance();
        this.context = activity;
        this.mContentView = contentView;
        this.mPresenter = presenter;
        this.conversation = mPresenter.getConversation();
        this.pageName = pageName;
        keyboardHeight = IMPrefsTools.getIntPrefs(activity, "replybar_keybord_height");
        mUserLongId = mUserContext.getLongUserId();
        if (TribePluginKitFactoryMgr.getInstance().getPluginFactory() != null) {
            mXTribeChattingReplyBarImpl = TribePluginKitFactoryMgr.getInstance().getPluginFactory().createTribeChattingReplyBar();
        } else {
            mXTribeChattingReplyBarImpl = null;
            integratedTribeModule = false;
        }
         MIN_HEIGHT = DensityUtil.dip2px(SysUtil.sApp,240);//把最小高度定为240dp
        keyboardHeight = keyboardHeight < MIN_HEIGHT ? MIN_HEIGHT : keyboardHeight;
        _4dp = IMUITools.dip2px(SysUtil.getApplication(), 4);
        _6dp = IMUITools.dip2px(SysUtil.getApplication(), 6);
        _9dp = IMUITools.dip2px(SysUtil.getApplication(), 9);
        _8dp = IMUITools.dip2px(SysUtil.getApplication(), 8);
        this.broadcastAction = quickPickBroadcastAction;
        mGifSearchPresenter = new GifSearchPresenter(mPresenter,this);
        mGifSearchPresenter.initExpressionSearchKey(mUserContext.getIMCore().getWxAccount());
        mLocalGifSearchPresenter = new LocalGifSearchPresenter(mPresenter,this);
        this.broadcastAction = quickPickBroadcastAction;
        this.conversationId = conversationID;
        registerQuickPickBroadcastReceiver();
    }

    private boolean integratedTribeModule = true;

    /**
     * Adds the one-shot window-height measurement after the bar is built.
     */
    public void initReplyBar(boolean needRoundChattingImage, int roundRadiusPixels) {
        initReplyBar();
    	this.mNeedRoundChattingImage = needRoundChattingImage;
    	this.mRoundRadiusPixels = roundRadiusPixels;
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener());
    }
    
	@Override
	public void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton) {
		mAspectFragment.onCustomDrawRecordButton(canvas,recordButton);
	}

    @Override
    public void setBackgroundColor(int backgroundColor) {
        mReplyBarLayout.setBackgroundColor(context.getResources().getColor(backgroundColor));
    }
    
    @Override
    public EditText getInputEditTextView() {
    	return mInputText;
    }
    
    @Override
	public void setInputEditTextRightDrawable(Drawable drawable, OnEditTextDrawableClickListener rightEditTextDrawableListener) {
    	mInputText.setRightDrawable(drawable, rightEditTextDrawableListener);
	}
    
    /**
     * Moves the voice (0), emoji (1) or expand (2) button out of the row into the slot of the
     * right-view stub inside the input, reusing the stub's index and layout params. Other indexes
     * are ignored. The stub can be inflated only once, so either variant of this method works only
     * once per bar.
     */
    @Override
    public void setInputEditTextRightView(int index) {
    	if(index < 0 || index >= originalReplyBarItemViews.size()) return;
    	View replybarItemView = originalReplyBarItemViews.get(index);
    	mInputEditRightView = (WXIconFontView)mInputEditRightViewStub.inflate();
    	int index2 = ((ViewGroup)mInputEditRightView.getParent()).indexOfChild(mInputEditRightView);
    	ViewGroup.LayoutParams layoutParams = mInputEditRightView.getLayoutParams();
    	ViewGroup parent = (ViewGroup)mInputEditRightView.getParent();
    	parent.removeView(mInputEditRightView);
    	if (replybarItemView.getParent() != null) {
    		((ViewGroup)replybarItemView.getParent()).removeView(replybarItemView);
    	}
    	parent.addView(replybarItemView, index2, layoutParams);
    	if(index == 0) {
    		mInputEditRightView = mRecordView;
    		mInputEditRightView.setOnClickListener(recordViewClickListener);
    	} else if(index == 1) {
    		mInputEditRightView = mFaceView;
    		mInputEditRightView.setOnClickListener(faceViewClickListener);
    	} else if(index == 2) {
    		mInputEditRightView = mExpandView;
    		mInputEditRightView.setOnClickListener(mExpandViewOnClickListener);
    	}
    	adjustInputTextRPadding();
    }

	/**
	 * Uses the stub for a caller-supplied icon that flips its checked state before forwarding each
	 * click.
	 */
	@Override
	public void setInputEditTextRightView(int settingResId, int selectedResId, final View.OnClickListener clickListener) {
		mInputEditRightView = (WXIconFontView)mInputEditRightViewStub.inflate();
		mInputEditRightView.initResId(settingResId, selectedResId);
		mInputEditRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = mInputEditRightView.isChecked();
				mInputEditRightView.setChecked(!checked);
				clickListener.onClick(v);
			}
		});
		adjustInputTextRPadding();
	}
	
	/**
	 * Posted so the measured width is known; the input's right padding is only ever increased, to
	 * keep text clear of the icon.
	 */
	private void adjustInputTextRPadding() {
		//post, 等mInputEditRightView测量出宽度后再调整输入框的右边距
		mInputEditRightView.post(new Runnable() {
			
			@Override
			public void run() {
		    	if( mInputText.getPaddingRight()  <  mInputEditRightView.getMeasuredWidth()) {
		    		mInputText.setPadding(mInputText.getPaddingLeft(), mInputText.getPaddingTop(), mInputEditRightView.getMeasuredWidth(), mInputText.getPaddingBottom());
		    	}
			}
		});
	}

    /**
     * Default replybar view items's containers
     */
    private List<View> originalReplyBarItemViews;
    private boolean mNeedReturnAdaptation = false;
    private String mCacheKey;
    private GifSearchPresenter mGifSearchPresenter;
    private LocalGifSearchPresenter mLocalGifSearchPresenter;
    private String broadcastAction = "";
    private String conversationId = "";
    private static final int EXPAND_VIEW = 1;
    private static final int RECORD_VIEW = 2;
    private static final int FACE_VIEW = 4;
    private static final int EXPAND_SHOW = 2;
    private static final int FACE_SHOW = 5;
    private static final int CUSTOM_SHOW = 6;
    public static int selectedInnerPagerIndex;

    /**
     * Reacts only to broadcasts for this bar's conversation id. It closes the panel and forwards
     * the intent as request 10, which onActivityResult passes to the grid fragment.
     */
    BroadcastReceiver quickPickBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String broadcastConvId = intent.getStringExtra("conversationId");
                if (!TextUtils.isEmpty(broadcastConvId) && broadcastConvId.equals(conversationId)) {
                    hideReplyFragment();
                    onActivityResult(10, Activity.RESULT_OK, intent);
                }
            }
        }
    };

    /**
     * Sets the two stock icons per button type unless the app id check skips it. For the emoji
     * type it also shows the "new" badge until the per-user pref is cleared.
     */
    private void initDefaultResID(WXIconFontView wvToBeInit, int type) {
    	
    	if(YWChannel.getAppId() == 3) return;//appId为3时不修改默认图标
    	
        if (type == EXPAND_VIEW) {

            wvToBeInit.initResId(R.drawable.aliwx_reply_bar_close_normal,
                    R.drawable.aliwx_reply_bar_expand_normal);

        } else if (type == RECORD_VIEW) {

            wvToBeInit.initResId(R.drawable.aliwx_reply_bar_text_normal,
                    R.drawable.aliwx_reply_bar_record_normal);

        } else if (type == FACE_VIEW) {
            if (IMPrefsTools.getBooleanPrefs(
                    IMChannel.getApplication(),
                    mUserContext.getShortUserId() + "SHOW_FACE_VIEW_NEW",
                    true)) {
                if (mReplyBarFaceNewfunc != null) {
                    mReplyBarFaceNewfunc.setVisibility(View.VISIBLE);
                }
            }
            wvToBeInit.initResId(R.drawable.aliwx_reply_bar_text_normal,
                    R.drawable.aliwx_reply_bar_face_normal);

        }

    }

    public void showDefaultGifSearchView() {
        mGifSearchPresenter.showDefaultGifSearchView(context, mContentView, false);
    }

    /**
     * Runs the GIF lookup for typed text when the feature is on and the chat is not with a robot
     * id. The text is cut to 10 characters. Network mode searches directly; otherwise a known
     * keyword triggers keyword search and anything else a local search.
     */
    @Override
    public void searchGif(String singlePicText) {
        //开启表情搜索, 并且非cnbot机器人时, 开启自动搜图功能
        if (YWAPI.getYWSDKGlobalConfig().enableSearchGif()
        		&& (conversation == null || !AccountUtils.isCnBotbotUserId(conversation.getConversationId()))) {
            if (singlePicText != null && singlePicText.length() > 10) {
                singlePicText = singlePicText.substring(0, 10);
            }
            if (singlePicText != null && singlePicText.length() > 0) {
                if (mGifSearchPresenter.isSearchNetGif()) {
                    mLocalGifSearchPresenter.hideView();
                    if (!TextUtils.isEmpty(singlePicText)) {
                        mGifSearchPresenter.searchGif(context, mContentView, singlePicText);
                    } else {
                        mGifSearchPresenter.showDefaultGifSearchView(context, mContentView, true);
                    }
                } else {
                    if (mGifSearchPresenter.containKeyword(singlePicText)) {
                        // A repeat search is skipped only when the last keyword was a full 10
                        // characters and is equal; shorter keywords are searched again on every
                        // change.
                        if (mLastSearchKeyword == null || mLastSearchKeyword.length() < 10 || !mLastSearchKeyword.equals(singlePicText)) {
                            mGifSearchPresenter.searchKeyword(context, mContentView, singlePicText);
                            mLastSearchKeyword = singlePicText;
                        }
                    } else {//本地gif搜索

                        mGifSearchPresenter.hideGifSearchView();
                        mLocalGifSearchPresenter.searchLocalGif(context, mContentView, singlePicText);
                    }

                }
            } else {
                mGifSearchPresenter.hideGifSearchView();
            }
        }
    }

    private String mLastSearchKeyword;

    public void startSearchGifs(boolean isVisible) {
        mGifSearchPresenter.startSearchGifs(isVisible);
        if(associatingInputDisplayView != null){
            associatingInputDisplayView.hideAssociatingInputContainer();
        }
    }
    
    /**
     * Requests to show are dropped when the aspect hides the expand view; hide requests always
     * apply. Nothing happens before the container, fragment and conversation exist.
     */
    private void setExpandViewContainerVisible(int visibility) {
    	if(expandViewContainer != null
    			&& mFragment != null
    				&& conversation != null) {
    		if(visibility == View.VISIBLE) {
    			if(!mAspectFragment.needHideExpandView(mFragment, conversation)){
    				expandViewContainer.setVisibility(visibility);
    			}
    		}else {
    			expandViewContainer.setVisibility(visibility);
    		}
    	}
    }

    public String getExtraUtPageName() {
        return fragment.getExtraUtPageName();
    }
    
    /**
     * Falls back to the P2P type value when there is no conversation.
     */
    public int getCurrentCvsType() {
		if (conversation != null) {
			return conversation.getConversationType().getValue();
		} else {
			return YWConversationType.P2P.getValue();
		}
	}
    
    public void setExpandFgVisibleListener(GridViewFragment.OnVisibilityChangeListener listener) {
    	if(mGridViewFragment != null) {
    		((GridViewFragment)mGridViewFragment).setOnVisibilityChangeListener(listener);
    	}
    }
    
    public void setFaceFgVisibleListener(FaceViewFragment.OnVisibilityChangeListener listener) {
    	if(mFaceViewFragment != null) {
    		((FaceViewFragment)mFaceViewFragment).setOnVisibilityChangeListener(listener);
    	}
    }


   /**
    * With at least five children, returns the third child from the end, e.g. index 3 of 6;
    * otherwise null.
    */
   View getSelfOperateMenuView() {

        //自助菜单入口为倒数第三个view
         return   replyBarViewsContainer.getChildCount() >= 5 ? replyBarViewsContainer.getChildAt(replyBarViewsContainer.getChildCount()-3):null;
    }

    View getExpanderViewContainer() {
      return expandViewContainer;
    }

    /**
     * Reacts to every edit of the input. beforeTextChanged snapshots the old text for tribe @
     * deletion. afterTextChanged then queries suggestions, handles newline sending, updates
     * mCurrentText, GIF search and typing status, swaps the send and expand buttons, and may open
     * the @ member picker.
     */
    private class MyTextWatcher implements TextWatcher {
        private boolean deleteFromEnd;
        private String oldText;
        private int oldTextLength;
        private boolean isOpenAssociateExp = true;

        public MyTextWatcher() {
            reloadFlag();
        }

        /**重新读取表情联想开关*/
        public void reloadFlag() {
            if (context != null && mUserContext != null) {
                String key = mUserContext.getLongUserId() + "associateExpFlag";
                isOpenAssociateExp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            doAssociatingInputQuery(s.toString());
            //需要回车键适配时,以换行结尾即发送消息
            if (mNeedReturnAdaptation && onEnterSend && "samsung".equalsIgnoreCase(mBrand) && s.length() > 0) {
                mInputText.removeTextChangedListener(this);
                if (s.charAt(s.length() - 1) == '\n') {
                    s.delete(s.length() - 1, s.length());
                    mInputText.clearFocus();
                    onSendMsg();
                    mInputText.addTextChangedListener(this);
                    return;
                }
                mInputText.addTextChangedListener(this);
            }
            if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
                mXTribeChattingReplyBarImpl.handleTribeDeleteCaseAtText(s, oldTextLength, oldText, deleteFromEnd);
            }
            // The previous length lets the @ check below fire only when text grew.
            int oldLength = !TextUtils.isEmpty(mCurrentText) ? mCurrentText.length() : 0;
            mCurrentText = s.toString();
            if (isOpenAssociateExp) {
                searchGif(mCurrentText);
            }
            if (s.length() > 0) {
                reply.onPrepareMsg(0);
            } else if (s.length() == 0) {
                reply.stopPrepareMsg(0);
                if (onMessageSendListener != null) {
                    onMessageSendListener.onMessageSendingCancel();
                }
            }
            if (s.length() > 0 && currentTextInput) {
                setExpandViewContainerVisible(View.GONE);
                // A value of 3 keeps the default (hide expand). Any other index hides that view
                // instead and shows expand in its place, unless the app id check hides expand
                // again.
                if (mAspectFragment.getGoneViewWhenSendBtnVisible() != 3) {
                    View goneView = getViewFromPluginIndex(mAspectFragment.getGoneViewWhenSendBtnVisible());
                    setExpandViewContainerVisible(View.VISIBLE);
                    goneView.setVisibility(View.GONE);
                }
                if (2 == IMChannel.getAppId()) {
                    setExpandViewContainerVisible(View.GONE);
                }
                sendViewContainer.setVisibility(View.VISIBLE);
                // Records the narrowest width seen while the send button is visible; the tribe @
                // layout uses it.
                if (getCurrentEditText().getWidth() < minInputEditWidth || minInputEditWidth == 0) {
                    minInputEditWidth = getCurrentEditText().getWidth();
                }
            } else if (!mAspectFragment.needHideVoiceView()) {
                setExpandViewContainerVisible(View.VISIBLE);
                if (mAspectFragment.getGoneViewWhenSendBtnVisible() != 3) {
                    getViewFromPluginIndex(mAspectFragment.getGoneViewWhenSendBtnVisible()).setVisibility(View.VISIBLE);
                } else if (mRecordView != null && mRecordView.getVisibility() != View.VISIBLE) {
                    mRecordView.setVisibility(View.VISIBLE);
                }
                sendViewContainer.setVisibility(View.GONE);
            }
            //群聊中输入@时弹出选人界面
            if ((inputEditTextClicked || isKeyboardShowed)
                    && IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)
                    && oldLength < mCurrentText.length()
                    && mXTribeChattingReplyBarImpl.checkSelectPeople(mCurrentText, causedBySmilyInput)
                    && YWAPI.getYWSDKGlobalConfig().enableTheTribeAtRelatedCharacteristic()) {
                reply.onSelectPeople();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            oldTextLength = s.length();
            oldText = s.toString();
            // True when the replaced range ends at the old text's end. Example: deleting the last
            // character of "abc" gives start 2 and count 1, so 3 equals 3.
            deleteFromEnd = start + count == oldTextLength;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
