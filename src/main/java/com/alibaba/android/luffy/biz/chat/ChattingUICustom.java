/*
 * Customizes the IM kit's chat page. It chooses message bubble backgrounds, builds the title bar,
 * and builds a reply bar that is either a single greeting button or a text box with emotion, GIF,
 * voice, picture, camera and animoji entries. Each entry click first checks the mIsAllow gate,
 * which the FriendPresenter callback showGagView sets. An allowed click either shows a fragment in
 * the kit's reply bar or launches a camera activity, whose result comes back through
 * onActivityResult into handleIntentData and sendMessage. The text box switches between plain
 * input and GIF search through updateInputState, and the back key reverses that switch.
 * onInitFinished stores the biz service that the click, send and lifecycle paths dereference.
 * onResume registers with EventBus once, onDestroy unregisters, and onStop saves the typed text as
 * the conversation draft.
 */
package com.alibaba.android.luffy.biz.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.bean.CharacterItemBean;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtil;
import com.alibaba.android.luffy.biz.emotion.CustomEmotion;
import com.alibaba.android.luffy.biz.emotion.CustomEmotionFragment;
import com.alibaba.android.luffy.biz.emotion.EmotionEditText;
import com.alibaba.android.luffy.biz.emotion.EmotionFragment;
import com.alibaba.android.luffy.biz.emotion.EmotionItem;
import com.alibaba.android.luffy.biz.emotion.GifEmotionFragment;
import com.alibaba.android.luffy.biz.emotion.GifSearchAdviser;
import com.alibaba.android.luffy.biz.emotion.OnCustomEmotionClickListener;
import com.alibaba.android.luffy.biz.emotion.OnEmotionClickListener;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.database.AnimojiUser;
import com.alibaba.android.luffy.database.RealmUtils;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.RBDialog;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.ShanMengGifBean;
import com.alibaba.android.rainbow_data_remote.model.bean.ShanMengGifItemBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_infrastructure.OpenIMHelper;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingBizService;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationDraft;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.facebook.drawee.view.SimpleDraweeView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChattingUICustom extends IMChattingPageUI implements FriendPresenter.FriendRelationshipView, GifEmotionFragment.OnGifItemClickListener, OnCustomEmotionClickListener, OnEmotionClickListener {

  /**
   * Values of mInputState. Because an int field starts at 0, STATE_INPUT_TEXT is also the state of
   * a freshly created instance before any call.
   */
  public static final int STATE_INPUT_TEXT = 0;
  public static final int STATE_SEARCH_GIF = 1;

  /**
   * Indexes for the reply-bar icons, used by setOperationIcoSelector and stored in mSelectedItem.
   * ICON_PICTURE is reached through the final else branch of the selector rather than by an
   * explicit comparison.
   */
  private static final int ICON_EMOTION = 0;
  private static final int ICON_GIF = 1;
  private static final int ICON_VOICE = 2;
  private static final int ICON_CAMERA = 3;
  private static final int ICON_PICTURE = 4;
  /**
   * Passed as the MIME argument of createImageMessage for every picture that sendMessage sends.
   */
  private static final String MIME_TYPE = "jpg";

  /**
   * Request code for the background photo picker started from the title bar's more menu;
   * onActivityResult's album branch handles its result.
   */
  private static final int REQUEST_ALBUM_CODE = 16;

  /**
   * Key in a GIF message's extra-info map under which onGifItemClicked stores the GIF's name.
   */
  public static final String MSG_EXTRA_GIF_NAME = "gifName";

  public static final String TAG = "ChattingUICustom";

  /**
   * Static, so it is shared by every instance of this class. onGifItemClicked appends each
   * temporary GIF path after its send succeeds, and this class only ever adds to the list.
   */
  public static final ArrayList<String> sFileToDelete = new ArrayList<String>();

  /**
   * Directory on external storage where a GIF is copied before sending. onGifItemClicked names
   * each copy after the current time in milliseconds with a ".gif" suffix.
   */
  public static final String GIF_TEMP_FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/.lanlan/gifs/";

  private FriendPresenter mPresenter;

  private ImageView mEmotionImage;

  private ImageView mGifImage;

  private ImageView mCameraImage;

  private ImageView mPictureImage;

  private ImageView mAnimojiImage;

  private ImageView mVoiceImage;

  private CustomEmotionFragment mCustomEmotionFragment;

  private GifEmotionFragment mGifEmotionFragment;

  private ChattingVoiceFragment mVoiceFragment;

  private ChattingPictureFragment mPictureFragment;

  private TextView mSendBtn;

  private GifSearchAdviser mGifSearchAdvsier;

  private IYWContact mContact;

  /**
   * Guards EventBus registration so that repeated onResume calls register only once; onDestroy
   * resets it so the next resume registers again.
   */
  private boolean isRegister;

  private int mInputState;

  private View mChatIconContainer;

  private EmotionEditText mInputText;

  /**
   * The say-hello views are assigned only by initSayHelloView. In chatting mode they stay null,
   * and updateSayHelloButton is only called when mIsSayHello is true.
   */
  private SimpleDraweeView mSayHelloAnimojiIcon;

  private TextView mSayHelloText;

  private FrameLayout mSayHelloView;

  private View mGifSearchClearBtn;

  /**
   * Null until onInitFinished runs. Click handlers, sends, background loading and lifecycle
   * callbacks all dereference it.
   */
  private IMChattingBizService mChattingBizService;

  /**
   * Read from the activity intent in getCustomReplyBarView. It decides which reply bar is built,
   * whether onStop saves a draft, and whether sendMessage also asks the presenter to send a
   * greeting.
   */
  private boolean mIsSayHello;

  /**
   * Request code for every camera launch; onActivityResult uses it to pick up effect names and
   * captured media.
   */
  private int mRequestCode = 30;

  /**
   * Request code for the animoji setup screen. A RESULT_OK reply to it chains straight into a
   * camera launch with mRequestCode.
   */
  private int mChangeAvatarRequest = 4096;

  /**
   * The peer's user id, filled only by getCustomTitleView when a show name is found; it stays null
   * otherwise. It is used for gag-status queries, the home page link, reports, friend requests and
   * the Realm effect-name record.
   */
  private String conversationUid = null;

  /**
   * Message receive flag for the contact, starting at 2. initContactManager and SettingsCallback
   * refresh it, and setMessageType flips the setting between 1 and 2 depending on its value.
   */
  private int msgRecFlag = 2;

  private YWContactManager contactManager;

  /**
   * Starts true, so every entry works until showGagView reports otherwise.
   */
  private boolean mIsAllow = true;

  /**
   * Chooses the blocked-click reaction: 0 shows a toast with mForbidReason, 1 offers the
   * add-friend dialog, and any other value makes a blocked click do nothing.
   */
  private int mForbidType;

  private String mForbidReason = "";

  /**
   * Index of the icon whose panel was last opened, with -1 meaning none. While it equals ICON_GIF,
   * the text watcher leaves the send button alone.
   */
  private int mSelectedItem = -1;

  /**
   * Shows the send button when the box has text and hides it when the box is empty. The toggle is
   * skipped while the GIF panel is selected, where the box serves as a search field.
   */
  private TextWatcher mEditTextWatch = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      if (mSelectedItem != ICON_GIF) {
        if (TextUtils.isEmpty(s.toString())) {
          mSendBtn.setVisibility(View.GONE);
        } else {
          mSendBtn.setVisibility(View.VISIBLE);
        }
      }
    }
  };

  /**
   * Sends the box content as a text message when allowed; otherwise it reacts according to
   * mForbidType, in the same way as every icon click.
   */
  private View.OnClickListener mSendButtonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (mIsAllow) {
        YWMessage message = YWMessageChannel.createTextMessage(mInputText.getText().toString());
        message.setMessageAuthor(mContact);
        // The callback methods are all empty, so a failed send leaves no trace here.
        mChattingBizService.getConversation().getMessageSender().sendMessage(message, 120, new IWxCallback() {
          @Override
          public void onSuccess(Object... result) {
          }

          @Override
          public void onError(int code, String info) {

          }

          @Override
          public void onProgress(int progress) {

          }
        });
        // The box is cleared right after the message is handed to the sender, without waiting for
        // the result. Clearing fires the text watcher, which hides the send button again.
        mInputText.setText("");
        AnalyticsTracker.onUTPageClick("Page_LANMessageChat", "chat_text_sent");
      } else {
        if (mForbidType == 0) {
          showUserGagToastView();
        } else if (mForbidType == 1) {
          showAddFriendDialog(mChattingBizService.getFragment().getContext());
        }
      }
    }
  };

  /**
   * Drops an insertion only when the inserted chunk is exactly one space. Returning null keeps the
   * input unchanged. For example, typing a, space, b key by key yields "ab", while pasting "a b"
   * in one go passes through, because the source is then "a b" rather than " ".
   */
  InputFilter spaceFilter = new InputFilter() {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      if (source.equals(" ")) return "";
      return null;
    }
  };

  public ChattingUICustom(Pointcut pointcut) {
    super(pointcut);
  }

  /**
   * Chooses the bubble drawable by message subtype. The first group uses this app's left or right
   * pop drawable, depending on who sent the message. Some cases return -1 instead of a drawable
   * id, and the rest defer to the kit.
   */
  @Override
  public int getMsgBackgroundResId(YWConversation conversation, YWMessage message, boolean isSend) {
    switch (message.getSubType()) {
      case 0:
      case 2:
        return isSend ? R.drawable.talk_pop_right_bg : R.drawable.talk_pop_left_bg;
      case 1:
      case 3:
        // The "videoType" value of "animoji" is the one sendMessage puts on animoji videos, so
        // those messages get -1 here instead of the kit's default background.
        if (message.getMsgExInfo().get("videoType") != null && ((String) message.getMsgExInfo().get("videoType")).equals("animoji")) {
          return -1;
        }
        return super.getMsgBackgroundResId(conversation, message, isSend);
      case 4:
        return -1;
      case 66:
        // The body is parsed as JSON. A parse failure is only printed and leaves msgType null,
        // which sends the message to the kit's default.
        String msgType = null;
        try {
          String msgBody = message.getMessageBody().getContent();
          JSONObject content = new JSONObject(msgBody);
          msgType = content.getString("msgType");
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (!TextUtils.isEmpty(msgType)) {
          if (msgType.equals("r")) {
            return -1;
          } else if (msgType.equals("postShare")) {
            return -1;
          }
        }
      // Case 66 has no break, so a message whose msgType is neither "r" nor "postShare", or whose
      // msgType could not be read, falls through to this kit default.
      default:
        return super.getMsgBackgroundResId(conversation, message, isSend);
    }
  }

  @Override
  public boolean needCustomBubbleImageView() {
    return true;
  }

  @Override
  public int getBubbleRoundRadius() {
    return 20;
  }

  @Override
  public int getCustomTextColor(YWConversation conversation, boolean isSend, int viewTyp) {
    // Only view type 1 gets this app's colour; every other type keeps the kit's text colour.
    if (viewTyp == 1) {
      return R.color.main_feed_title_local_target_color;
    }
    return super.getCustomTextColor(conversation, isSend, viewTyp);
  }

  @Override
  public boolean isNeedRoundRectHead() {
    return true;
  }

  @Override
  public int getRoundRectRadius() {
    return 90;
  }

  @Override
  public View getCustomReplyBarView(final Fragment fragment, YWConversation conversation) {
    // The say-hello flag comes from the hosting activity's intent, and it also fixes mIsSayHello
    // for the rest of this page's life.
    mIsSayHello = fragment.getActivity().getIntent().getBooleanExtra("openim_say_hello_flag_extra", false);
    return mIsSayHello ? initSayHelloView(fragment) : initChattingView(fragment, conversation);
  }

  /**
   * Builds the normal reply bar. It inflates the layout and wires the send button, the GIF-search
   * clear button, the input box and the tag adviser, then restores any saved draft, and finally
   * creates the six icon entries. Most handlers below refer to the fields assigned here.
   */
  private View initChattingView(final Fragment fragment, YWConversation conversation) {
    View chatIconIconLayout = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_chat_operation_layout, null, false);
    mSendBtn = (TextView) chatIconIconLayout.findViewById(R.id.tv_chat_send);
    mSendBtn.setOnClickListener(mSendButtonClickListener);
    mGifSearchClearBtn = chatIconIconLayout.findViewById(R.id.gif_search_clear);
    // Leaves GIF-search mode, resets the GIF fragment's search state and makes sure the GIF panel
    // is visible again.
    mGifSearchClearBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        updateInputState(STATE_INPUT_TEXT);
        if (mGifEmotionFragment == null) {
          mGifEmotionFragment = new GifEmotionFragment();
        }
        mGifEmotionFragment.clearState();
        mGifEmotionFragment.setOnGifItemClickListener(ChattingUICustom.this);
        // The panel is shown only when another fragment is current or the reply area is hidden, so
        // clicking while the GIF panel is already open does not show it a second time.
        if (getCurrentFragment() != mGifEmotionFragment || !isReplyFragmentShowing()) {
          mChattingBizService.getChattingReplyBar().hideKeyBoard();
          mChattingBizService.getChattingReplyBar().showReplyFragment(mGifEmotionFragment, 0);
        }
      }
    });
    mInputText = (EmotionEditText) chatIconIconLayout.findViewById(R.id.ed_chat_content);
    mInputText.addTextChangedListener(mEditTextWatch);
    // setFilters replaces the whole filter array of the view, so the space filter is the only
    // filter left on the box.
    mInputText.setFilters(new InputFilter[] { spaceFilter });
    // The cursor stays hidden until the box is tapped or GIF search starts; both of those paths
    // turn it on.
    mInputText.setCursorVisible(false);
    // Only the keyboard's search action triggers a GIF search. Any other action returns false, so
    // the default editor handling still runs.
    mInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          searchGif(v.getText());
          handled = true;
        }
        return handled;
      }
    });
    // A tap in text mode closes any open panel, clears the icon highlights and forgets the
    // selected item before the keyboard takes over. A tap in search mode keeps the search state
    // and only closes the panel, leaving the search action on the keyboard.
    mInputText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mInputText.setCursorVisible(true);
        if (mInputState == STATE_INPUT_TEXT) {
          mSelectedItem = -1;
          mChattingBizService.getChattingReplyBar().hideReplyFragment();
          clearOperationIconState();
          ((ChattingFragment) mChattingBizService.getFragment()).scrollToBottom(false);
          mInputText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        } else {
          mChattingBizService.getChattingReplyBar().hideReplyFragment();
          ((ChattingFragment) mChattingBizService.getFragment()).scrollToBottom(false);
          mInputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }
      }
    });

    mChatIconContainer = chatIconIconLayout.findViewById(R.id.chat_custom_icon_container);
    mGifSearchAdvsier = (GifSearchAdviser) chatIconIconLayout.findViewById(R.id.gif_search_adviser);
    // A tapped hot word becomes the query. For example, the tag "cat" fills the box, puts the
    // cursor at index 3 and searches at once.
    mGifSearchAdvsier.setOnTagClickListener(new GifSearchAdviser.OnTagClickListener() {
      @Override
      public void onTagClicked(String tag) {
        mInputText.setText(tag);
        mInputText.setSelection(tag.length());
        searchGif(tag);
      }
    });

    // This runs before the icon views are assigned. On a first build mInputState is already
    // STATE_INPUT_TEXT, so the call returns without touching them.
    updateInputState(STATE_INPUT_TEXT);
    // A missing conversation or draft leaves the box empty. Otherwise the saved text is converted
    // through CustomEmotion before being shown.
    YWConversationDraft conversationDraft;
    if (conversation == null) {
      conversationDraft = null;
    } else {
      conversationDraft = conversation.getConversationDraft();
    }
    String draftStr;
    if (conversationDraft == null) {
      draftStr = null;
    } else {
      draftStr = conversationDraft.getContent();
    }
    if (!TextUtils.isEmpty(draftStr)) {
      mInputText.setText(CustomEmotion.getEmotionString(draftStr, false).content);
    }
    initAnimojiView(chatIconIconLayout, fragment);
    initEmotionView(chatIconIconLayout);
    initVoiceView(chatIconIconLayout);
    initGifView(chatIconIconLayout);
    initPictureView(chatIconIconLayout);
    initVideoView(chatIconIconLayout, fragment);
    return chatIconIconLayout;
  }

  /**
   * Creates the GIF fragment on first use, starts the search, and brings the panel up with the
   * list scrolled to the bottom unless the panel is already showing.
   */
  private void searchGif(CharSequence keyword) {
    if (mGifEmotionFragment == null) {
      mGifEmotionFragment = new GifEmotionFragment();
    }
    mGifEmotionFragment.searchGif(keyword);
    mGifEmotionFragment.setOnGifItemClickListener(this);

    if (getCurrentFragment() != mGifEmotionFragment || !isReplyFragmentShowing()) {
      mChattingBizService.getChattingReplyBar().hideKeyBoard();
      mChattingBizService.getChattingReplyBar().showReplyFragment(mGifEmotionFragment, 0);
      ((ChattingFragment) mChattingBizService.getFragment()).scrollToBottom(false);
    }
  }

  /**
   * Acts only when the state actually changes. Every switch empties the box, hides the send button
   * and tells the GIF fragment, and then each branch reconfigures the hint, the icons and the
   * keyboard action for its mode.
   */
  private void updateInputState(int newState) {
    if (mInputState != newState) {
      mInputText.setText("");
      mSendBtn.setVisibility(View.GONE);
      mInputState = newState;

      if (mGifEmotionFragment != null) {
        mGifEmotionFragment.onSearchStateChanged(mInputState);
      }

      switch (newState) {
        case STATE_INPUT_TEXT:
          mInputText.setHint("");
          mInputText.setCompoundDrawables(null, null, null, null);
          mAnimojiImage.setVisibility(View.VISIBLE);
          mGifSearchClearBtn.setVisibility(View.GONE);
          mGifSearchAdvsier.setVisibility(View.GONE);
          mChatIconContainer.setVisibility(View.VISIBLE);
          mInputText.setImeOptions(EditorInfo.IME_ACTION_NONE);
          mInputText.setSingleLine(false);
          break;

        case STATE_SEARCH_GIF:
          mInputText.setHint(R.string.gif_search_hint);
          // setCompoundDrawables draws with the drawable's own bounds, which is why the bounds are
          // set to 18 dp square first.
          Drawable drawable = RBApplication.getInstance().getResources().getDrawable(R.drawable.icon_gif_search_gray);
          drawable.setBounds(0, 0, ScreenUtils.dp2px(18), ScreenUtils.dp2px(18));
          mInputText.setCompoundDrawables(drawable, null, null, null);
          mAnimojiImage.setVisibility(View.GONE);
          mGifSearchClearBtn.setVisibility(View.VISIBLE);
          mGifSearchAdvsier.setVisibility(View.VISIBLE);
          // Hot words are shown only when the GIF fragment already exists; otherwise the adviser
          // keeps whatever it showed before.
          if (mGifEmotionFragment != null) {
            mGifSearchAdvsier.updateHotWords(mGifEmotionFragment.getHotWords());
          }
          mChatIconContainer.setVisibility(View.GONE);
          mInputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
          mInputText.setSingleLine(true);
          break;
      }
    }
  }

  /**
   * Builds the greeting reply bar: an icon of the current animoji character plus a button that
   * opens the camera. The captured media returns through onActivityResult with mRequestCode.
   */
  private View initSayHelloView(final Fragment fragment) {
    View sayHelloView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_chat_say_hello_layout, null, false);
    mSayHelloAnimojiIcon = (SimpleDraweeView) sayHelloView.findViewById(R.id.iv_current_animoji);
    mSayHelloText = (TextView) sayHelloView.findViewById(R.id.tv_say_hello);
    String type = CharacterManager.getInstance().getCurrentCharacter().getName();
    CharacterItemBean characterItemBean = CharacterManager.getInstance().getCharacterByType(type);
    if (characterItemBean == null) {
      mSayHelloAnimojiIcon.setVisibility(View.GONE);
    } else {
      mSayHelloAnimojiIcon.setVisibility(View.VISIBLE);
      if (characterItemBean.getStatus() == 0) {
        Uri uri = Uri.parse("res://" + fragment.getActivity().getPackageName() + "/" + Integer.toString(characterItemBean.getIconId()));
        mSayHelloAnimojiIcon.setImageURI(uri);
      } else {
        mSayHelloAnimojiIcon.setImageURI(characterItemBean.getIcon());
      }
    }

    mSayHelloView = (FrameLayout) sayHelloView.findViewById(R.id.fl_say_hello_view);
    mSayHelloView.setActivated(true);
    mSayHelloView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RBActivityLauncherUtils.enterCameraActivityForResult(fragment, mRequestCode, 3, 5, "");
      }
    });
    return sayHelloView;
  }

  /**
   * Turns the greeting button into a disabled notice by deactivating it, hiding the animoji icon
   * and swapping in the update text and colour. showGagView calls it when the peer allows messages
   * on a greeting page.
   */
  private void updateSayHelloButton() {
    Context context = mChattingBizService.getFragment().getContext();
    mSayHelloView.setActivated(false);
    mSayHelloView.setEnabled(false);
    mSayHelloAnimojiIcon.setVisibility(View.GONE);
    mSayHelloText.setText(context.getString(R.string.chatting_say_hello_update_text));
    mSayHelloText.setTextColor(context.getResources().getColor(R.color.chatting_say_hello_update_color));
  }

  /**
   * Opens the custom emotion panel when allowed. The fragment is created once, but its listener is
   * reattached on every click.
   */
  private void initEmotionView(View view) {
    mEmotionImage = (ImageView) view.findViewById(R.id.iv_chat_custom_emotion);
    mEmotionImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mIsAllow) {
          mInputText.setHint("");
          setOperationIcoSelector(ICON_EMOTION);
          if (mCustomEmotionFragment == null) {
            mCustomEmotionFragment = new CustomEmotionFragment();
          }
          mCustomEmotionFragment.setListener(ChattingUICustom.this);
          if (getCurrentFragment() != mCustomEmotionFragment || !isReplyFragmentShowing()) {
            mChattingBizService.getChattingReplyBar().hideKeyBoard();
            mChattingBizService.getChattingReplyBar().showReplyFragment(mCustomEmotionFragment, 0);
          }
          mSelectedItem = ICON_EMOTION;
        } else {
          if (mForbidType == 0) {
            showUserGagToastView();
          } else if (mForbidType == 1) {
            showAddFriendDialog(mChattingBizService.getFragment().getContext());
          }
        }
      }
    });
  }

  /**
   * Unlike the other entries, this one sets mSelectedItem before opening the panel and also
   * scrolls the list to the bottom.
   */
  private void initGifView(View view) {
    mGifImage = (ImageView) view.findViewById(R.id.iv_chat_custom_gif);
    mGifImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mIsAllow) {
          ((ChattingFragment) mChattingBizService.getFragment()).scrollToBottom(false);
          mSelectedItem = ICON_GIF;
          setOperationIcoSelector(ICON_GIF);
          if (mGifEmotionFragment == null) {
            mGifEmotionFragment = new GifEmotionFragment();
          }
          mGifEmotionFragment.setOnGifItemClickListener(ChattingUICustom.this);
          if (getCurrentFragment() != mGifEmotionFragment || !isReplyFragmentShowing()) {
            mChattingBizService.getChattingReplyBar().hideKeyBoard();
            mChattingBizService.getChattingReplyBar().showReplyFragment(mGifEmotionFragment, 0);
          }
        } else {
          if (mForbidType == 0) {
            showUserGagToastView();
          } else if (mForbidType == 1) {
            showAddFriendDialog(mChattingBizService.getFragment().getContext());
          }
        }
      }
    });
  }

  /**
   * Reads the reply bar's private mCurrentFragment field by reflection. Any failure yields null,
   * which makes the callers' != check true, so the panel gets shown.
   */
  private Fragment getCurrentFragment() {
    ChattingReplayBar replayBar = (ChattingReplayBar) mChattingBizService.getChattingReplyBar();
    Fragment f;
    try {
      Field field = ChattingReplayBar.class.getDeclaredField("mCurrentFragment");
      field.setAccessible(true);
      f = (Fragment) field.get(replayBar);
    } catch (Exception e) {
      LogUtils.w(TAG, "Failed to get current fragment");
      f = null;
    }
    return f;
  }

  /**
   * Reads the reply bar's private replyFragmentShow flag by reflection. Any failure, including a
   * null value that fails to unbox, gives false, so callers show the panel.
   */
  private boolean isReplyFragmentShowing() {
    ChattingReplayBar replayBar = (ChattingReplayBar) mChattingBizService.getChattingReplyBar();
    boolean isShowing;
    try {
      Field field = ChattingReplayBar.class.getDeclaredField("replyFragmentShow");
      field.setAccessible(true);
      isShowing = (Boolean) field.get(replayBar);
    } catch (Exception e) {
      LogUtils.w(TAG, "Failed to get current fragment");
      isShowing = false;
    }
    return isShowing;
  }

  /**
   * Opens the voice panel. The voice fragment is bound to the conversation only once, when it is
   * created. After it reports a send, the text box is cleared.
   */
  private void initVoiceView(final View view) {
    mVoiceImage = (ImageView) view.findViewById(R.id.iv_chat_custom_voice);
    mVoiceImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mIsAllow) {
          mInputText.setHint("");
          setOperationIcoSelector(ICON_VOICE);
          if (mVoiceFragment == null) {
            mVoiceFragment = new ChattingVoiceFragment();
            mVoiceFragment.setConversation(mChattingBizService.getConversation());
            mVoiceFragment.setSendButtonListener(new OnSendListener() {
              @Override
              public void onSuccess() {
                mInputText.setText("");
              }
            });
          }

          if (getCurrentFragment() != mVoiceFragment || !isReplyFragmentShowing()) {
            mChattingBizService.getChattingReplyBar().hideKeyBoard();
            mChattingBizService.getChattingReplyBar().showReplyFragment(mVoiceFragment, 0);
          }
          mSelectedItem = ICON_VOICE;
        } else {
          if (mForbidType == 0) {
            showUserGagToastView();
          } else if (mForbidType == 1) {
            showAddFriendDialog(mChattingBizService.getFragment().getContext());
          }
        }
      }
    });
  }

  /**
   * Opens the picture panel. After a successful send, the fragment's listener asks the reply bar
   * to show the same panel again.
   */
  private void initPictureView(final View view) {
    mPictureImage = (ImageView) view.findViewById(R.id.iv_chat_custom_picture);
    mPictureImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mIsAllow) {
          mInputText.setHint("");
          setOperationIcoSelector(ICON_PICTURE);
          if (mPictureFragment == null) {
            mPictureFragment = new ChattingPictureFragment();
            mPictureFragment.setYWConversation(mChattingBizService);
            mPictureFragment.setSendButtonListener(new OnSendListener() {
              @Override
              public void onSuccess() {
                mChattingBizService.getChattingReplyBar().showReplyFragment(mPictureFragment, 0);
              }
            });
          }

          if (getCurrentFragment() != mPictureFragment || !isReplyFragmentShowing()) {
            mChattingBizService.getChattingReplyBar().hideKeyBoard();
            mChattingBizService.getChattingReplyBar().showReplyFragment(mPictureFragment, 0);
          }
          mSelectedItem = ICON_PICTURE;
        } else {
          if (mForbidType == 0) {
            showUserGagToastView();
          } else if (mForbidType == 1) {
            showAddFriendDialog(mChattingBizService.getFragment().getContext());
          }
        }
      }
    });
  }

  /**
   * Runs the camera launch only after CameraUtil has the camera permission, using the top activity
   * for the request. The captured media comes back through onActivityResult with mRequestCode.
   */
  private void initVideoView(View view, final Fragment fragment) {
    mCameraImage = (ImageView) view.findViewById(R.id.iv_chat_custom_video);
    mCameraImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mIsAllow) {
          CameraUtil.ensureCameraPermissionThenExecute(new Runnable() {
            @Override public void run() {
              mInputText.setHint("");
              setOperationIcoSelector(ICON_CAMERA);
              RBActivityLauncherUtils.enterCameraActivityForResult(fragment, mRequestCode, 2, 4, "");
            }
          }, ActivityStack.getInstance().getTopActivity());
        } else {
          if (mForbidType == 0) {
            showUserGagToastView();
          } else if (mForbidType == 1) {
            showAddFriendDialog(mChattingBizService.getFragment().getContext());
          }
        }
      }
    });
  }

  /**
   * With no animoji character set up yet, the user goes to the setup screen first, and
   * onActivityResult chains into the camera on RESULT_OK. Otherwise the camera opens directly.
   */
  private void initAnimojiView(View view, final Fragment fragment) {
    mAnimojiImage = (ImageView) view.findViewById(R.id.iv_chat_custom_animoji);
    mAnimojiImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mIsAllow) {
          CameraUtil.ensureCameraPermissionThenExecute(new Runnable() {
            @Override public void run() {
              mInputText.setHint("");
              setOperationIcoSelector(ICON_CAMERA);
              if (!CharacterManager.getInstance().isSettedAnimoji()) {
                RBActivityLauncherUtils.enterAnimojiActivityForResult(fragment, mChangeAvatarRequest, 2);
              } else {
                RBActivityLauncherUtils.enterCameraActivityForResult(fragment, mRequestCode, 3, 2, "");
              }
            }
          }, ActivityStack.getInstance().getTopActivity());
        } else {
          if (mForbidType == 0) {
            showUserGagToastView();
          } else if (mForbidType == 1) {
            showAddFriendDialog(mChattingBizService.getFragment().getContext());
          }
        }
      }
    });
  }

  /**
   * Activates the chosen icon and deactivates the others. The ICON_CAMERA branch deactivates all
   * five icons, and any index not named earlier is handled as the picture icon.
   */
  private void setOperationIcoSelector(int index) {
    if (index == ICON_EMOTION) {
      mEmotionImage.setActivated(true);
      mVoiceImage.setActivated(false);
      mGifImage.setActivated(false);
      mPictureImage.setActivated(false);
      mCameraImage.setActivated(false);
    } else if (index == ICON_GIF) {
      mGifImage.setActivated(true);
      mEmotionImage.setActivated(false);
      mVoiceImage.setActivated(false);
      mPictureImage.setActivated(false);
      mCameraImage.setActivated(false);
    } else if (index == ICON_VOICE) {
      mVoiceImage.setActivated(true);
      mEmotionImage.setActivated(false);
      mGifImage.setActivated(false);
      mPictureImage.setActivated(false);
      mCameraImage.setActivated(false);
    } else if (index == ICON_CAMERA) {
      mCameraImage.setActivated(false);
      mPictureImage.setActivated(false);
      mEmotionImage.setActivated(false);
      mVoiceImage.setActivated(false);
      mGifImage.setActivated(false);
    } else {
      mPictureImage.setActivated(true);
      mEmotionImage.setActivated(false);
      mVoiceImage.setActivated(false);
      mGifImage.setActivated(false);
      mCameraImage.setActivated(false);
    }
  }

  /**
   * The camera icon is left as it is here; no branch in this class ever activates it.
   */
  private void clearOperationIconState() {
    mEmotionImage.setActivated(false);
    mVoiceImage.setActivated(false);
    mGifImage.setActivated(false);
    mPictureImage.setActivated(false);
  }

  @Override
  public void onEmotionItemClick(EmotionItem item) {
    // An item whose first code point is 0x1f000 acts as the delete key and removes the previous
    // character. Every other item is inserted at the cursor.
    if (Character.codePointAt(item.getEmotion(), 0) == 0x1f000) {
      EmotionFragment.backspace(mInputText);
    } else {
      EmotionFragment.input(mInputText, item);
    }
  }

  @Override
  public void onCustomEmotionClicked(CustomEmotion customEmotion) {
    CustomEmotionFragment.input(mInputText, customEmotion);
  }

  @Override
  public void onCustomEmotionBackSpace() {
    CustomEmotionFragment.backspace(mInputText);
  }

  /**
   * Stores the biz service and creates the presenter. The gag status is queried here only if the
   * title view has already found the peer id; getCustomTitleView makes the same query when it runs
   * after this. Then it loads contact info and the saved background, and sends any media passed in
   * from the user's home page.
   */
  @Override
  public void onInitFinished(IMChattingBizService iMChattingBizService) {
    super.onInitFinished(iMChattingBizService);
    mChattingBizService = iMChattingBizService;
    mPresenter = new FriendPresenter(this);
    if (!TextUtils.isEmpty(conversationUid)) {
      mPresenter.getUserGagStatus(conversationUid);
    }
    initContactManager();
    initBackGroundDrawable();
    handleSayHelloFromUserHome();
  }

  /**
   * Media extras on the intent that opened the chat are sent at once, through the same path as a
   * camera result.
   */
  private void handleSayHelloFromUserHome() {
    if (mChattingBizService.getFragment() == null || mChattingBizService.getConversation() == null)
      return;

    Intent intent = mChattingBizService.getFragment().getActivity().getIntent();
    if (intent != null) {
      handleIntentData(mChattingBizService.getConversation(), intent);
    }
  }

  /**
   * Builds the title bar. The peer's show name comes from the conversation body, or else from the
   * kit's profile cache. conversationUid is set only when one of them has a name. Otherwise the
   * title shows the raw user id, and the uid stays null, so the home page link does nothing.
   */
  @Override
  public View getCustomTitleView(final Fragment fragment, Context context, LayoutInflater inflater, final YWConversation conversation) {
    View titleView = inflater.inflate(R.layout.chat_custom_title_layout, new FrameLayout(context), false);
    TextView titleTextView = (TextView) titleView.findViewById(R.id.chat_title_name);
    String targetName = null;
    YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
    if (!TextUtils.isEmpty(body.getContact().getShowName())) {
      conversationUid = body.getContact().getUserId();
      targetName = body.getContact().getShowName();
    } else {
      IYWContact contact = OpenIMHelper.getInstance().getYWIMKit(body.getContact().getUserId()).getContactService().getContactProfileInfo(body.getContact().getUserId(), body.getContact().getAppKey());
      if (contact != null && !TextUtils.isEmpty(contact.getShowName())) {
        conversationUid = contact.getUserId();
        targetName = contact.getShowName();
      }
    }

    titleTextView.setText(TextUtils.isEmpty(targetName) ? body.getContact().getUserId() : targetName);
    titleView.findViewById(R.id.chat_title_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fragment.getActivity().finish();
      }
    });
    // The more menu offers links to the home page, background choice and background reset, plus
    // deleting all messages and reporting. The home page and report entries attach the last 20
    // messages from UserProfileHelper.
    titleView.findViewById(R.id.chat_title_more).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String conversationId = mChattingBizService.getConversation().getConversationId();
        new ChattingOperateDialog.Builder(fragment.getContext())
            .setConversationId(conversationId)
            .setHomePageListener(new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(conversationUid)) {
                  String lastMsg = UserProfileHelper.getLast20MessageFrom(conversation);
                  RBActivityLauncherUtils.enterUserHomeActivity(fragment.getContext(), conversationUid, lastMsg);
                }
              }
            })
            .setBackgroundListener(new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                ActivityLauncher.startActivityForResult(fragment, R.string.pathPhotoGridActivity, REQUEST_ALBUM_CODE);
              }
            })
            .setRecoverBackgroundListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Saving an empty path makes initBackGroundDrawable fall back to the white default,
              // which is then applied at once.
              saveBackgroundDrawable("");
              initBackGroundDrawable();
            }
          })
            .setDeleteMessageListener(new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                mChattingBizService.getConversation().getMessageLoader().deleteAllMessage();
              }
            })
            .setReportListener(new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                String message = UserProfileHelper.getLast20MessageFrom(conversation);
                confirmReport(conversationUid, message);
              }
            }).Builder().show();
      }
    });
    // Loads the stored effect name for this peer. The gag query is skipped when the presenter has
    // not been created yet, since onInitFinished queries it later.
    initUserInfo();
    if (mPresenter != null) {
      mPresenter.getUserGagStatus(conversationUid);
    }
    return titleView;
  }

  /**
   * A report counts as successful only when the callback reports success and the code is "200".
   * Otherwise the server's message is shown, or a generic slow-network text if there is none.
   */
  private void confirmReport(String uid, String message) {
    final Context context = mChattingBizService.getFragment().getContext();
    new ReportDialog.Builder(context)
      .addButtonContents(ReportDialog.REPORT_REASONS_MAP.keySet(), new ReportDialog.ReportCallback() {
        @Override
        public void onReportResult(boolean success, String code, String errorMessage) {
          if (success && !TextUtils.isEmpty(code) && code.equals("200")) {
            Toast.makeText(context, R.string.report_succeed, Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(context, TextUtils.isEmpty(errorMessage) ? context.getString(R.string.qupai_slow_network_check) : errorMessage, Toast.LENGTH_SHORT).show();
          }
        }
      }).setReportContent(uid, "IM", uid, message).build().show();
  }

  @Override
  public boolean needAlignReplyBar() {
    return true;
  }

  @Override
  public boolean needShowName(YWConversation yWConversation, boolean b) {
    return false;
  }

  /**
   * The avatar-setup result chains into the camera only on RESULT_OK and always returns early. A
   * camera result stores any effect name that comes back with data, whatever its result code. Only
   * RESULT_OK sends the media and then scrolls after 300 ms. An album result decodes the chosen
   * image and applies it as the background.
   */
  @Override
  public void onActivityResult(final Fragment fragment, YWConversation conversation, int requestCode, int resultCode, Intent data) {
    super.onActivityResult(fragment, conversation, requestCode, resultCode, data);
    if (requestCode == mChangeAvatarRequest) {
      if (resultCode == Activity.RESULT_OK) {
        RBActivityLauncherUtils.enterCameraActivityForResult(fragment, mRequestCode, 3, 2, "");
      }
      return;
    }
    if (requestCode == mRequestCode && data != null) {
      mEffectName = data.getStringExtra("effectFileName");
      saveEffectName(mEffectName);
    }
    if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
      handleIntentData(conversation, data);
      // In greeting mode the camera icon was never created, so no delayed scroll is posted.
      if (mCameraImage != null) {
        mCameraImage.postDelayed(new Runnable() {
          @Override
          public void run() {
            ((ChattingFragment) mChattingBizService.getFragment()).scrollToBottom(true);
          }
        }, 300L);
      }
    } else if (requestCode == REQUEST_ALBUM_CODE && resultCode == Activity.RESULT_OK && data != null) {
      String path = data.getStringExtra("extra_change_background_image_uri");
      if (!TextUtils.isEmpty(path)) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        // Halving both sides and using RGB_565 shrinks memory use. For example, a 4000×3000 photo
        // decodes to 2000×1500 at 2 bytes per pixel, which is 6,000,000 bytes instead of
        // 48,000,000 at full size with 4 bytes per pixel.
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap originBitmap = BitmapFactory.decodeFile(path, options);
        BitmapDrawable newDrawable = new BitmapDrawable(originBitmap);
        mChattingBizService.setChatBackground(newDrawable);
        saveBackgroundDrawable(path);
      }
    }
  }

  /**
   * Checks three extra groups in order: "video"/"fu_video", then "graph", then "pic"/"fu_pic". One
   * intent can therefore send several messages. A null video or graph payload returns early and
   * skips the checks after it.
   */
  private void handleIntentData(YWConversation conversation, Intent data) {
    if (conversation == null || data == null) {
      return;
    }

    if (data.hasExtra("video") || data.hasExtra("fu_video")) {
      VideoContent videoContent;
      boolean canDelete = false;
      // "video" wins when both extras are present. Only the "fu_video" path passes true as
      // sendMessage's isAnimoji argument.
      if (data.hasExtra("video")) {
        videoContent = (VideoContent) data.getSerializableExtra("video");
      } else {
        canDelete = true;
        videoContent = (VideoContent) data.getSerializableExtra("fu_video");
      }

      if (videoContent == null) {
        return;
      }
      // A missing file leaves the size at 0. The cast to int keeps the size exact only up to
      // Integer.MAX_VALUE bytes.
      long fileSize = 0;
      File file = new File(videoContent.getVideoURL());
      if (file.exists() && file.isFile()) {
        fileSize = file.length();
      }
      String coverUrl = videoContent.getVideoCoverImgURL();
      // Without a cover image a thumbnail is generated. If that throws, the cover keeps its empty
      // value.
      if (TextUtils.isEmpty(coverUrl)) {
        try {
          coverUrl = ImageUtil.getVideoThumbnailPath(videoContent.getVideoURL());
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // The duration arrives in milliseconds and is sent as rounded seconds. For example, 2500 ms
      // gives Math.round(2.5f) = 3, and 2499 ms gives 2.
      sendMessage(conversation, videoContent.getVideoURL(), coverUrl, videoContent.getVideoWidth(), videoContent.getVideoHeight(), (int) fileSize, Math.round(videoContent.getVideoDuration() / 1000f), false, canDelete);
    }

    if (data.hasExtra("graph")) {
      VideoContent videoContent = (VideoContent) data.getSerializableExtra("graph");
      if (videoContent == null) {
        return;
      }
      File file = new File(videoContent.getVideoURL());
      long fileSize = 0;
      if (file.exists() && file.isFile()) {
        fileSize = file.length();
      }
      String coverUrl = videoContent.getVideoCoverImgURL();
      if (TextUtils.isEmpty(coverUrl)) {
        try {
          coverUrl = ImageUtil.getVideoThumbnailPath(videoContent.getVideoURL());
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // A "graph" video is always sent as a plain short video, never as an animoji.
      sendMessage(conversation, videoContent.getVideoURL(), coverUrl, videoContent.getVideoWidth(), videoContent.getVideoHeight(), (int) fileSize, Math.round(videoContent.getVideoDuration() / 1000f), false, false);
    }

    if (data.hasExtra("pic") || data.hasExtra("fu_pic")) {
      PictureContent pictureContent;
      if (data.hasExtra("pic")) {
        pictureContent = (PictureContent) data.getSerializableExtra("pic");
      } else {
        pictureContent = (PictureContent) data.getSerializableExtra("fu_pic");
      }

      if (pictureContent != null) {
        String path = pictureContent.getPictureURL();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reading only the bounds gives width and height without allocating pixels. An unreadable
        // file leaves them at -1, and those values are still sent.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        File f = new File(path);
        long fileSize = 0;
        if (f.exists() && f.isFile()) {
          fileSize = f.length();
        }
        sendMessage(conversation, path, null, width, height, (int) fileSize, 0, true, false);
      }
    }
  }

  /**
   * The preference key is the conversation id, so each conversation keeps its own background; an
   * empty path stands for the default.
   */
  private void saveBackgroundDrawable(String path) {
    String identify = mChattingBizService.getConversation().getConversationId();
    PreferenceUtils.getInstance().savePreferences(identify, path);
  }

  /**
   * A stored path is decoded at half size in RGB_565, as in the album branch. A null or empty path
   * applies the white default drawable.
   */
  private void initBackGroundDrawable() {
    String identify = mChattingBizService.getConversation().getConversationId();
    String path = PreferenceUtils.getInstance().getString(identify, null);
    if (!TextUtils.isEmpty(path)) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inScaled = true;
      options.inSampleSize = 2;
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      Bitmap originBitmap = BitmapFactory.decodeFile(path, options);
      BitmapDrawable newDrawable = new BitmapDrawable(originBitmap);
      mChattingBizService.setChatBackground(newDrawable);
    } else {
      Drawable original = mChattingBizService.getFragment().getResources().getDrawable(R.drawable.white_background_bg);
      mChattingBizService.setChatBackground(original);
    }
  }

  /**
   * Looks up the current user's own contact profile and receive flag. mContact later becomes the
   * author of every outgoing message. When develop mode is 2, the key string with the DEV suffix
   * is used.
   */
  private void initContactManager() {
    contactManager = (YWContactManager) OpenIMHelper.getInstance().getYWIMKit(UserManager.getInstance().getUid()).getContactService();
    String targetUid = UserManager.getInstance().getUid();
    String appKey;
    if (RBApplication.getInstance().getDevelopMode() == 2) {
      appKey = "OPENIM_APP_KEY_DEV";
    } else {
      appKey = "OPENIM_APP_KEY";
    }
    if (contactManager != null) {
      mContact = contactManager.getContactProfileInfo(targetUid, appKey);
      msgRecFlag = contactManager.getMsgRecFlagForContact(targetUid, appKey);
    }
  }

  /**
   * Flips the receive setting: any flag other than 1 requests 1, and 1 requests 2.
   * SettingsCallback then re-reads the stored flag.
   */
  private void setMessageType() {
    if (mContact != null) {
      if (msgRecFlag != 1) {
        contactManager.setContactMsgRecType(mContact, 1, 10, new SettingsCallback());
      } else {
        contactManager.setContactMsgRecType(mContact, 2, 10, new SettingsCallback());
      }
    }
  }

  /**
   * After a successful change, re-reads the flag from the contact manager, by contact when one is
   * known and otherwise by the user's own id and app key; failures are only logged.
   */
  @SuppressWarnings("unused")
  class SettingsCallback implements IWxCallback {
    @Override
    public void onSuccess(Object... arg0) {
      if (mContact != null) {
        msgRecFlag = contactManager.getMsgRecFlagForContact(mContact);
      } else {
        String targetUid = UserManager.getInstance().getUid();
        String appKey;
        if (RBApplication.getInstance().getDevelopMode() == 2) {
          appKey = "OPENIM_APP_KEY_DEV";
        } else {
          appKey = "OPENIM_APP_KEY";
        }
        msgRecFlag = contactManager.getMsgRecFlagForContact(targetUid, appKey);
      }
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onError(int code, String info) {
      LogUtils.e("SettingCallback", " code = " + code + " info = " + info);
    }
  }


  /**
   * Sends the original-resolution GIF. It is first copied from Fresco's main disk cache into a
   * temporary file, and nothing is sent if the copy fails. The message carries the GIF's size and
   * name, and after a successful send the file path is recorded in sFileToDelete.
   */
  @Override
  public void onGifItemClicked(ShanMengGifBean gif) {
    // 发送Gif
    ShanMengGifItemBean resolution = gif == null ? null : gif.getOrigin();
    if (resolution != null) {
      final String filePath = GIF_TEMP_FILE_PATH + System.currentTimeMillis() + ".gif";
      if (FrescoUtils.saveGifFromMainFileCache(resolution.getGif(), filePath)) {
        YWMessage gifMessage = YWMessageChannel.createGifImageMessage(filePath, filePath, resolution.getW(), resolution.getH(), gif.getFilesize());
        gifMessage.setMessageAuthor(mContact);
        gifMessage.getMsgExInfo().put(MSG_EXTRA_GIF_NAME, gif.getName());
        mChattingBizService.getConversation().getMessageSender().sendMessage(gifMessage, 5000, new IWxCallback() {
          @Override
          public void onSuccess(Object... objects) {
            sFileToDelete.add(filePath);
          }

          @Override
          public void onError(int i, String s) {

          }

          @Override
          public void onProgress(int i) {

          }
        });
      }
    }
  }

  /**
   * Switches to GIF search: the panel closes, the keyboard opens, and the box gets focus and a
   * visible cursor for typing a query.
   */
  @Override
  public void onGifSearchClicked() {
    mChattingBizService.getChattingReplyBar().hideReplyFragment();
    mChattingBizService.getChattingReplyBar().showKeyboard();

    updateInputState(STATE_SEARCH_GIF);
    mInputText.setFocusable(true);
    mInputText.setFocusableInTouchMode(true);
    mInputText.requestFocus();
    mInputText.setCursorVisible(true);
  }

  /**
   * In search mode the back key only returns to text input and is consumed; otherwise false lets
   * the kit handle it.
   */
  @Override
  public boolean onBackPressed(Fragment fragment) {
    if (mInputState != STATE_INPUT_TEXT) {
      updateInputState(STATE_INPUT_TEXT);
      return true;
    }
    return false;
  }

  /**
   * Creates an image or short-video message and logs an analytics event named for its kind.
   * Animoji videos get the extra-info tags that getMsgBackgroundResId later checks. The message
   * goes out through the chat fragment. On a greeting page the presenter also sends a greeting;
   * otherwise the text box is cleared.
   */
  private void sendMessage(YWConversation conversation, String path, String coverPath, int width, int height, int fileSize, int duration, boolean isPicture, boolean isAnimoji) {
    YWMessage message;
    if (isPicture) {
      message = YWMessageChannel.createImageMessage(path, path, width, height, fileSize, MIME_TYPE, YWEnum.SendImageResolutionType.BIG_IMAGE);
      AnalyticsTracker.onUTPageClick("Page_LANMessageChat", "chat_pic_sent");
    } else {
      message = YWMessageChannel.createShortVideoMessage(path, coverPath, duration, fileSize, width, height, false);
      if (isAnimoji) {
        if (mIsSayHello) {
          AnalyticsTracker.onUTPageClick("Page_LANMessageChat", "chat_hello_sent");
        } else {
          AnalyticsTracker.onUTPageClick("Page_LANMessageChat", "chat_avatar_sent");
        }
      } else {
        AnalyticsTracker.onUTPageClick("Page_LANMessageChat", "chat_vid_sent");
      }
    }
    if (isAnimoji) {
      String type = CharacterManager.getInstance().getCurrentCharacter().getName();
      message.getMsgExInfo().put("videoType", "animoji");
      message.getMsgExInfo().put("animojiType", type);
      WxLog.v("openimExInfo", "msgId = " + message.getMsgId() + " type = " + (String) message.getMsgExInfo().get("videoType") + " subType = " + message.getSubType() + " message = " + message.getMessageBody().getContent());
    }
    message.setMessageAuthor(mContact);
    ((ChattingFragment) mChattingBizService.getFragment()).sendMessage(message);

    if (mIsSayHello) {
      if (mPresenter != null) {
        // Falls back to the conversation body's user id when the title bar did not find the peer
        // id.
        String uid = !TextUtils.isEmpty(conversationUid) ? conversationUid : ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId();
        String myUid = UserManager.getInstance().getUid();
        String animojiType = CharacterManager.getInstance().getCurrentCharacter().getName();
        mPresenter.sendSayHelloMessage(myUid, uid, animojiType);
      }
    } else {
      mInputText.setText("");
    }
  }

  /**
   * Effect name for this peer. initUserInfo loads it from Realm, and a camera result replaces it
   * and persists it.
   */
  private String mEffectName;

  /**
   * Opens a Realm instance and reads the first AnimojiUser whose userId matches the peer, using an
   * empty string when none exists. The instance is closed before returning.
   */
  private void initUserInfo() {
    Realm mRealm = Realm.getInstance(RealmUtils.getInstance(RBApplication.getInstance()).getRealmConfiguration());
    RealmResults mUser = mRealm.where(AnimojiUser.class).equalTo("userId", conversationUid).findAll();
    if (mUser != null && mUser.size() > 0) {
      mEffectName = ((AnimojiUser) mUser.get(0)).getEffectName();
    } else {
      mEffectName = "";
    }

    LogUtils.i("ani", "getEffectName effect " + mEffectName);
    mRealm.close();
  }

  private void saveEffectName(String effectName) {
    LogUtils.i("ani", "saveEffectName effect " + effectName);
    // Empty names are not stored, so a camera result without an effect keeps the previous record.
    if (TextUtils.isEmpty(effectName)) {
      return;
    }
    Realm mRealm = Realm.getInstance(RealmUtils.getInstance(RBApplication.getInstance()).getRealmConfiguration());
    AnimojiUser user = new AnimojiUser();
    user.setEffectName(effectName);
    user.setUserId(conversationUid);
    long now = System.currentTimeMillis();
    mRealm.beginTransaction();
    // copyToRealmOrUpdate inserts the record or replaces the one with the same primary key, so
    // each id keeps one row.
    mRealm.copyToRealmOrUpdate(user);
    mRealm.commitTransaction();
    LogUtils.i("ani", "time " + (System.currentTimeMillis() - now));
    mRealm.close();
  }

  /**
   * Confirming sends a friend request for the peer id when the presenter exists; both buttons
   * dismiss the dialog.
   */
  private void showAddFriendDialog(Context context) {
    new RBDialog.Builder(context).setMessage(context.getString(R.string.chatting_add_friend_message_text)).setPositiveMessage(context.getString(R.string.chatting_add_friend_send_text)).setPositiveListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        if (mPresenter != null) {
          mPresenter.addFriendRequest(conversationUid);
        }
        dialogInterface.dismiss();
      }
    }).setNegativeListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    }).create().show();
  }

  /**
   * Shows the reason from the last showGagView call, or an empty toast if none has arrived yet.
   */
  private void showUserGagToastView() {
    Toast.makeText(mChattingBizService.getFragment().getContext(), mForbidReason, Toast.LENGTH_SHORT).show();
  }

  /**
   * Runs only while the activity is alive. A successful call with code "200" confirms the request,
   * a successful call with any other code shows the denied text, and a failed call shows the
   * failure text.
   */
  @Override
  public void showAddFriendView(boolean isSuccess, String response) {
    if (mChattingBizService.getFragment().getActivity() != null && !mChattingBizService.getFragment().getActivity().isFinishing()) {
      Context context = mChattingBizService.getFragment().getContext();
      if (isSuccess) {
        if (response.equals("200")) {
          Toast.makeText(context, context.getString(R.string.chatting_add_friend_send_success_text), Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(context, context.getString(R.string.opreation_dinied_alert), Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(context, context.getString(R.string.chatting_add_friend_send_fail_text), Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void showSendSayHelloView(boolean isSuccess) {
    if (mChattingBizService.getFragment().getActivity() != null && !mChattingBizService.getFragment().getActivity().isFinishing()) {
      Context context = mChattingBizService.getFragment().getContext();
      if (!isSuccess) {
        Toast.makeText(context, context.getString(R.string.chatting_animoji_send_fail_text), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Updates the gate only while the activity is alive; a callback that arrives while it is
   * finishing keeps the earlier values. On a greeting page an allowed peer replaces the greeting
   * button.
   */
  @Override
  public void showGagView(boolean isAllow, int gagType, String gagReason) {
    if (mChattingBizService.getFragment().getActivity() != null && !mChattingBizService.getFragment().getActivity().isFinishing()) {
      mIsAllow = isAllow;
      mForbidType = gagType;
      mForbidReason = gagReason;
      if (mIsAllow && mIsSayHello) {
        updateSayHelloButton();
      }
    }
  }

  /**
   * Friendship changes can alter whether messages are allowed, so the gag status is fetched again.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateFriendshipEvent(UpdateFriendshipEvent event) {
    if (mPresenter != null) {
      mPresenter.getUserGagStatus(conversationUid);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateUserGagEvent(UpdateUserGagEvent event) {
    if (mPresenter != null) {
      mPresenter.getUserGagStatus(conversationUid);
    }
  }

  /**
   * The gag status is fetched again on every resume once the peer id is known. EventBus
   * registration and the page name happen only on the first resume after creation or after
   * onDestroy.
   */
  @Override
  public void onResume(Fragment fragment, YWConversation conversation) {
    super.onResume(fragment, conversation);
    LogUtils.i(TAG, "onResume");
    if (mPresenter != null && !TextUtils.isEmpty(conversationUid)) {
      mPresenter.getUserGagStatus(conversationUid);
    }
    if (!isRegister) {
      isRegister = true;
      EventBus.getDefault().register(this);
      AnalyticsTracker.updatePageName(fragment.getActivity(), "Page_LANMessageChat");
    }
  }

  @Override
  public void onStop(Fragment fragment, YWConversation conversation) {
    super.onStop(fragment, conversation);
    // Greeting pages never create the text box, so no draft is saved there. Otherwise the current
    // text, or an empty string, replaces the conversation draft.
    if (!mIsSayHello) {
      YWConversationDraft draft = conversation.getConversationDraft();
      if (TextUtils.isEmpty(mInputText.getText().toString())) {
        draft.setContent("");
      } else {
        draft.setContent(mInputText.getText().toString());
      }
      conversation.setConversationDraft(draft);
      conversation.saveDraft();
    }
  }

  @Override
  public void onDestroy(Fragment fragment, YWConversation conversation) {
    super.onDestroy(fragment, conversation);
    LogUtils.i(TAG, "onDestroy");
    // Clearing the flag together with unregistering lets a later onResume register again.
    isRegister = false;
    EventBus.getDefault().unregister(this);
  }
}
