/*
 * Lets the user search friends and tribe conversations by nickname, then either opens a chat with
 * the tapped entry or returns it to the caller as a selection. onCreate calls loadSelectedThen,
 * which reads the intent extras and builds allContacts on a database worker thread. It then posts
 * a callback to the UI thread that sets the layout and wires the views. Each edit of the input
 * calls search, which filters allContacts on an io thread and publishes two lists on the main
 * thread: searchResults, holding every match, and matchedContacts, holding the non-tribe matches.
 * The adapter draws searchResults and uses the size of matchedContacts to style the rows. A tap
 * either calls enterChatForContact or goes through addSelectedContact to finishWithResult,
 * depending on enterFromWhere.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PinyinSearchUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.view.HighLightTextView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/contacts/search/friend")
public class SearchContactsActivity extends BaseActivity implements View.OnClickListener {

    private List<SendContactBean> allContacts = new ArrayList<>();
    /**
     * The rows the adapter shows, in allContacts order; search clears it at once and refills it on
     * the main thread when its result arrives.
     */
    private List<SendContactBean> searchResults = Collections.synchronizedList(new ArrayList<SendContactBean>());
    /**
     * The contacts returned as the result. It is seeded in mergeContacts with the allContacts
     * instances whose ids match the caller's preselected entries, and grows by one on each tap.
     */
    private List<SendContactBean> selectedContacts = new ArrayList<>();
    /**
     * The non-tribe subset of searchResults. Friends are added to allContacts before tribe
     * entries, so this list's size is the index of the first tribe row.
     */
    private List<SendContactBean> matchedContacts = Collections.synchronizedList(new ArrayList<SendContactBean>());

    public static final String KEY_CONTENTS_ALL = "key_contents_all";
    public static final String KEY_CONTENTS_TRIBE = "key_contents_TRIBE";
    /**
     * Result extra that holds selectedContacts as a JSON string.
     */
    public static final String KEY_SELECTED_CONTACTS = "key_selected_contacts";
    /**
     * Input extra that holds the preselected contacts as a JSON list of SendContactBean.
     */
    public static final String KEY_CONTENTS_SELECTED = "key_contents_selected";
    public static final String KEY_STYLE = "key_style";
    public static final String KEY_ENTER_FROM_WHERE = "key_enter_from_where"; // 进入选择联系人页面的来源

    private boolean isDarkStyle;  // true，使用暗黑模式， false， 使用亮色模式
    /**
     * Default source: a tap opens a chat. Any other value, such as ENTER_FROM_SELECT, makes a tap
     * return the contact as a selection.
     */
    public static final int ENTER_FROM_CHAT = 0;
    public static final int ENTER_FROM_SELECT = 1;
    public static final int SELECT_FRIEND_REQUEST = 16;
    private int enterFromWhere;

    /**
     * Linear scan that returns the list's own entry whose getId() equals the model's, skipping
     * null entries. It returns null for a null or empty list, a null model, or no match.
     */
    private SendContactBean findContact(List<SendContactBean> arrayLisst, SendContactBean model) {
        if (arrayLisst == null || arrayLisst.isEmpty() || model == null) {
            return null;
        }
        final int size = arrayLisst.size();
        for (int i = 0; i < size; i++) {
            SendContactBean next = arrayLisst.get(i);
            if (next == null) {
                continue;
            }
            if (next.getId() == model.getId()) {
                return next;
            }
        }
        return null;
    }

    /**
     * The search currently in flight. It is unsubscribed before each new search so that an older
     * result cannot overwrite a newer one.
     */
    private Subscription searchSubscription;

    private void search() {
        //每一次搜索，都将临时的结果清空，也即根据当前输入的搜索条件，所对应的搜索结果
        CharSequence text = searchInput.getText();
        // Cleared before the query is checked, so an empty query leaves nothing from the previous
        // search.
        searchResults.clear();
        matchedContacts.clear();
        // Empty query: stop any pending search, hide the spinner and show the now-empty list
        // instead of the empty-state view.
        if (TextUtils.isEmpty(text)) {
            hideProgress();
            cancelSearch();
            showEmptyState(false);
            LogUtils.i("searchText", "text is null");
            adapter.notifyDataSetChanged();
            return;
        }

        // With no contacts loaded, the empty state is shown at once, but the search still runs and
        // ends in the same state.
        if (allContacts == null || allContacts.size() == 0) {
            showEmptyState(true);
        }

        cancelSearch();
        showProgress();

        // The callable returns a two-element array, {all matches, non-tribe matches}, so both
        // lists arrive in one emission.
        searchSubscription = rx.Observable.fromCallable(() -> {
            List<SendContactBean> tempSearchResults = new ArrayList<>();
            List<SendContactBean> matches = new ArrayList<>();
            final Object[] ret = new Object[]{tempSearchResults, matches};

            // The live input text is read here on the io thread, so it may already be empty; in
            // that case the check below returns both lists empty.
            String search = new StringBuilder(text).toString();
            if (TextUtils.isEmpty(search)) {
                return ret;
            }

            final int size = allContacts.size();
            for (int i = 0; i < size; i++) {
                SendContactBean model = allContacts.get(i);
                if (model == null) {
                    continue;
                }
                // Only the nickname is passed to PinyinSearchUtils for matching.
                boolean isCar = PinyinSearchUtils.isCurrentItemMatchSearch(model.getNickName(), search);
                if (isCar) {
                    // Skips an entry that equals one already collected.
                    if (!tempSearchResults.contains(model)) {
                        tempSearchResults.add(model);
                    }
                }
            }
            // A second pass keeps only the non-tribe matches, in the same order. Example: friends
            // A and B and a tribe T all match, so the first list is [A, B, T] and matches is [A,
            // B].
            if (tempSearchResults.size() > 0) {
                final int tempSize = tempSearchResults.size();
                for (int i = 0; i < tempSize; i++) {
                    SendContactBean model = tempSearchResults.get(i);
                    if (model == null) {
                        continue;
                    }
                    if (!model.isTribe()) {
                        matches.add(model);
                    }
                }
            }

            return ret;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((retModels) -> {
                    List<SendContactBean> tempSearchResults = (List<SendContactBean>) retModels[0];
                    List<SendContactBean> matchedResults = (List<SendContactBean>) retModels[1];
                    if (searchResults != null) {
                        searchResults.clear();
                        searchResults.addAll(tempSearchResults);
                    }

                    if (matchedContacts != null) {
                        matchedContacts.clear();
                        matchedContacts.addAll(matchedResults);
                    }
                    // With no matches the recycler is hidden rather than notified, so the stale
                    // adapter state is never drawn.
                    if (tempSearchResults == null || tempSearchResults.size() == 0) {
                        showEmptyState(true);
                    } else {
                        showEmptyState(false);
                        adapter.notifyDataSetChanged();
                    }
                    hideProgress();
                });
    }


    /**
     * Copies every UserInfo row out of Realm so the objects stay usable after realm.close(). It
     * returns null when RealmManager has no Realm; this runs on the worker thread used by
     * loadSelectedThen.
     */
    private List<UserInfo> loadFriendsFromRealm() {
        final Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return null;
        }
        List<UserInfo> list = realm.copyFromRealm(realm.where(UserInfo.class).findAll());
        realm.close();
        return list;
    }

    /**
     * Turns each recent tribe message whose getCvsStatus() is 0 into a tribe contact, using the
     * tribe id as both id and openId. It returns null when there are no recent messages.
     */
    private List<SendContactBean> buildTribeContacts() {

        List<MessageContentBean> contentBeans = RBMsgManager.getInstance().getRecentMessage();
        if (contentBeans == null) {
            return null;
        }
        List<SendContactBean> ret = new ArrayList<>();
        final int size = contentBeans.size();
        for (int i = 0; i < size; i++) {
            MessageContentBean bean = contentBeans.get(i);
            boolean isTribe = bean.isTribeMsg();
            if (isTribe && bean.getCvsStatus() == 0) {
                SendContactBean model = new SendContactBean();
                model.setNickName(bean.getUserName());
                model.setAvatar(bean.getAvatarPath());
                model.setOpenId(bean.getTribeId());
                model.setId(bean.getTribeId());
                model.setTribe(true);
                ret.add(model);
            }
        }
        return ret;
    }

    /**
     * Opens the chat from the topmost activity in ActivityStack and does nothing if that activity
     * is missing or finishing. For a status of 5 or 2, no chat is opened and a blocking dialog is
     * shown instead.
     */
    private void enterChatForContact(SendContactBean target) {
        final Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            return;
        }

        boolean ret = true;
        // The default message, which is kept for status 2.
        int stringId = R.string.toast_tribe_kickoff;
        if (target.getStatus() == 5) { // 表明群解散了
            stringId = R.string.toast_tribe_disband;
            ret = false;
        }else if (target.getStatus() == 2) { // 表明你被踢了
            ret = false;
        }

        if (ret) {
            // A tribe chat is keyed by the tribe id alone. A one-to-one chat needs the id as a
            // string plus the openId.
            if (target.isTribe()) {
                RBActivityLauncherUtils.enterTribeChattingActivity(topActivity, target.getId(), target.getNickName());
            } else {
                RBActivityLauncherUtils.enterChattingActivity(topActivity, String.valueOf(target.getId()), target.getOpenId(), target.getNickName());
            }
        } else {
            new AlertDialog.Builder(topActivity)
                    .setMessage(stringId)
                    .setPositiveButton(R.string.toast_tribe_sure, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setCancelable(false)
                    .show();
            return;
        }
    }

    /**
     * Adds the contact unless an equal one is already present, then finishes at once, so a single
     * tap ends the selection.
     */
    private void addSelectedContact(SendContactBean model) {
        if (model != null) {
            if (!selectedContacts.contains(model)) {
                selectedContacts.add(model);
            }
        }

        finishWithResult();
        return;
    }


    private class SearchContactsAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            int sum = 0;
            // Returns the size of searchResults, or 0 when it is null or empty.
            if (searchResults != null && ((sum = searchResults.size()) > 0)) {
                return sum;
            }
            return sum;
        }

        private class ContactViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView avatarView;
            private HighLightTextView nameView;
            private TextView letterView;
            private FrameLayout specialLayout;
            private CheckBox selectBox;

            public ContactViewHolder(View itemView) {
                super(itemView);
                avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_friends_item_avatar);
                nameView = (HighLightTextView) itemView.findViewById(R.id.tv_friends_item_name);
                letterView = (TextView) itemView.findViewById(R.id.tv_friends_item_letter);
                letterView.setVisibility(View.GONE);
                letterView.setTextColor(getResources().getColor(R.color.main_feed_title_local_origin_color));
                letterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                itemView.setOnClickListener(v -> selectBox.setChecked(!selectBox.isChecked()));
                specialLayout = (FrameLayout) itemView.findViewById(R.id.fl_friend_special);
                selectBox = (CheckBox) itemView.findViewById(R.id.cb_friends_select);
                selectBox.setButtonDrawable(R.drawable.common_checkbox_selector);
                specialLayout.setVisibility(View.GONE);
                // This listener replaces the one set above. The position is bounds-checked because
                // search clears searchResults before the adapter is notified.
                itemView.setOnClickListener(v -> {
                    final int position = getLayoutPosition();
                    if (position >= 0 && position < searchResults.size()) {
                        SendContactBean model = searchResults.get(position);
                        if (model == null) {
                            return;
                        }
                        if (enterFromWhere == ENTER_FROM_CHAT) {
                            enterChatForContact(model);
                        } else {
                            addSelectedContact(model);
                        }
                    }
                });
            }
        }


        /**
         * Rows before matchedContacts.size() are friends, drawn with a round avatar and no header.
         * Later rows are tribes, drawn with a square avatar, and only the first of them shows the
         * tribe header. Example: with 2 friends matched, rows 0 and 1 are round, row 2 has the
         * header and row 3 does not.
         */
        private void bindSelectState(final ContactViewHolder itemViewHolder2,
                                     int position) {
            final RoundingParams params = itemViewHolder2.avatarView.getHierarchy().getRoundingParams();
            if (position < matchedContacts.size()) {   // 显示好友
                itemViewHolder2.letterView.setVisibility(View.GONE);
                itemViewHolder2.letterView.setText(R.string.select_friend_text);
                params.setRoundAsCircle(true);
            } else {
                itemViewHolder2.letterView.setVisibility(position == matchedContacts.size() ? View.VISIBLE : View.GONE);
                itemViewHolder2.letterView.setText(R.string.tribe_text);
                params.setRoundAsCircle(false);
            }
            // The rounding params are set back on the hierarchy so the changed shape takes effect.
            itemViewHolder2.avatarView.getHierarchy().setRoundingParams(params);
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder itemViewHolder, int position) {
            final ContactViewHolder itemViewHolder2 = (ContactViewHolder) itemViewHolder;

            if (position >= 0 && position < searchResults.size()) {
                SendContactBean bean = searchResults.get(position);

                bindSelectState(itemViewHolder2, position);
                String name = bean.getNickName();
                itemViewHolder2.nameView.setText(name);
                // Highlights the part of the name that PinyinSearchUtils derives from the current
                // input text.
                String search = searchInput.getText().toString();
                itemViewHolder2.nameView.setHighLightText(PinyinSearchUtils.getChineseString(search, name));
                itemViewHolder2.nameView.setHighLightTextColor(getResources().getColor(R.color.main_bar_icon_color));
                if (!TextUtils.isEmpty(bean.getAvatar())) {
                    itemViewHolder2.avatarView.setImageURI(bean.getAvatar());
                } else {
                    Uri uri = Uri.parse("res://" + itemViewHolder.itemView.getContext().getPackageName() + "/2131231729");
                    itemViewHolder2.avatarView.setImageURI(uri);
                }
            }
        }

        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int i) {
            // There is one view type; only the layout changes with isDarkStyle.
            View view = LayoutInflater.from(SearchContactsActivity.this).inflate(isDarkStyle?R.layout.item_friends_dark:R.layout.item_friends, viewGroup, false);
            return new ContactViewHolder(view);
        }
    }

    /**
     * Returns RESULT_CANCELED when nothing is selected. Otherwise it returns RESULT_OK with
     * selectedContacts as JSON. Preselected contacts count, so backing out with two preselected
     * entries still returns OK with those two.
     */
    private void finishWithResult() {
        if (selectedContacts.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra(KEY_SELECTED_CONTACTS, JSON.toJSONString(selectedContacts));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void showEmptyState(boolean empty) {
        if (empty) {
            emptyLayout.setVisibility(View.VISIBLE);
            contactsRecycler.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            contactsRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the back view has a branch here; it returns the current selection instead of plainly
     * finishing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_search_friend_back) {
            finishWithResult();
        }
    }

    private RecyclerView contactsRecycler;
    private LinearLayout emptyLayout;
    private EditText searchInput;
    private FrameLayout chooseView;
    private TextView chooseCountView;
    private TextView confirmButton;
    /**
     * Must run after setContentView, because every field is found in the inflated layout.
     */
    private void initView() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_search_friend_empty);
        contactsRecycler = (RecyclerView) findViewById(R.id.search_friend_recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        contactsRecycler.setLayoutManager(layoutManager);
        adapter = new SearchContactsAdapter();
        contactsRecycler.setAdapter(adapter);
        contactsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        // Dragging the list hides the soft keyboard.
                        SystemUtils.hideKeyboard(SearchContactsActivity.this, searchInput);
                    }
                    break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
        chooseView = (FrameLayout) findViewById(R.id.fl_contacts_choose_view);
        chooseCountView = (TextView) findViewById(R.id.tv_contacts_choose_count);
        chooseCountView.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.btn_contacts_confirm);
        confirmButton.setOnClickListener(this);
        chooseView.setVisibility(View.GONE);


        searchInput = (EditText) findViewById(R.id.ed_search_friend_input);
        TextView backView = (TextView) findViewById(R.id.iv_search_friend_back);
        backView.setOnClickListener(this);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the search, which cancels the previous one.
                search();
            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search();
                return true;
            }
            // For any other editor action, the pending search is cancelled and false is returned
            // so the default handling still happens.
            cancelSearch();
            return false;
        });
    }

    private void cancelSearch() {
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }
    }

    /**
     * Reads the extras on the calling thread so that isDarkStyle and enterFromWhere are set before
     * onload chooses the layout. It then builds allContacts on the database write pool: friends
     * first, keeping only UserInfo rows with isFriend(), then tribe entries through mergeContacts.
     * onload is posted to the UI thread only after that, so no layout exists until loading ends.
     */
    private void loadSelectedThen(@androidx.annotation.NonNull Runnable onload) {
        Intent intent = getIntent();
        List<SendContactBean> selected = JSON.parseObject(intent.getStringExtra(KEY_CONTENTS_SELECTED),
                new TypeReference<List<SendContactBean>>() {
                });

        isDarkStyle = intent.getBooleanExtra(KEY_STYLE, false);
        enterFromWhere = intent.getIntExtra(KEY_ENTER_FROM_WHERE, ENTER_FROM_CHAT);

        final List<SendContactBean> retSelected = selected;

        ThreadPoolFactory.getDBWriteThreadPool().execute(

                new Runnable() {
                    @Override
                    public void run() {
                        List<SendContactBean> tenp = SearchContactsActivity.this.buildTribeContacts();
                        SendContactBean contact = null;
                        List<UserInfo> friends = SearchContactsActivity.this.loadFriendsFromRealm();
                        if (friends != null) {
                            for (int i = 0; i < friends.size(); ++i) {

                                if (friends.get(i).isFriend()) {
                                    UserInfo info = friends.get(i);
                                    contact = new SendContactBean();
                                    contact.setId(info.getUid());
                                    contact.setAvatar(info.getAvatar());
                                    contact.setNickName(info.getName());
                                    contact.setNamePinyin(info.getNamePinyin());
                                    contact.setOpenId(info.getImpaasId());
                                    contact.setTribe(false);
                                    allContacts.add(contact);
                                }
                            }
                        }
                        // Tribe entries and preselected ids are resolved only after all friends
                        // are in allContacts, which keeps friends ahead of tribes.
                        SearchContactsActivity.this.mergeContacts(tenp, retSelected);
                        SearchContactsActivity.this.runOnUiThread(onload);
                    }
                }
        );
    }
    /**
     * Builds a presenter with friendListCallback and asks it for the friend list; the callback
     * replaces allContacts.
     */
    private void requestFriendList2() {
        friendListRequest = new FriendListPresenterImpl(friendListCallback);
        friendListRequest.requestFriendList();
    }


    private SearchContactsAdapter adapter;
    private ProgressBar progressBar;

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void bindProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.pb_search_contact);
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the first entry whose id matches the model and returns straight away, so the loop
     * never runs on past the changed size.
     */
    private void removeContact(List<SendContactBean> contacts, SendContactBean model) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        SendContactBean uModel = null;
        final int size = contacts.size();
        for (int i = 0; i < size; i++) {
            uModel = contacts.get(i);
            if (uModel == null) {
                continue;
            }
            if (uModel.getId() == model.getId()) {
                contacts.remove(uModel);
                return;
            }
        }
    }

    /**
     * Adds each tribe contact unless an entry with the same id already exists. Each preselected
     * contact is then replaced by its allContacts instance, and ids not found are dropped.
     * Example: preselected ids 7 and 9 with only id 7 loaded gives a selectedContacts list of [the
     * loaded 7]. Either list may be null.
     */
    private void mergeContacts(List<SendContactBean> tenp, List<SendContactBean> selected) {
        if (tenp != null) {
            final int size = tenp.size();
            for (int i = 0; i < size; i++) {
                SendContactBean contact = tenp.get(i);
                if (contact == null) {
                    continue;
                }
                if (findContact(allContacts, contact) == null) {
                    allContacts.add(contact);
                }
            }
        }

        if (selected != null) {
            final int size = selected.size();
            for (int i = 0; i < size; i++) {
                SendContactBean contact = selected.get(i);
                if (contact == null) {
                    continue;
                }
                SendContactBean model = findContact(allContacts, contact);
                if (model != null) {
                    selectedContacts.add(model);
                }
            }
        }
    }

    private FriendListPresenter friendListRequest;
    /**
     * Replaces allContacts with the presenter's full list followed by its tribe list, skipping
     * either one if it is null. It does not rerun the search, so the new data is used from the
     * next edit on.
     */
    private FriendListView friendListCallback = new FriendListView() {
        @Override
        public void requestFriendListComplete(FriendListData result) {
            if (allContacts == null) {
                allContacts = new ArrayList<>();
            }
            allContacts.clear();
            if (result.getAllList() != null) {
                allContacts.addAll(result.getAllList());
            }
            if (result.getTribeList() != null) {
                allContacts.addAll(result.getTribeList());
            }
        }
    };

    /**
     * Enables the confirm button only when at least one contact is chosen and shows the count in
     * both labels; for example, 3 gives the confirm text followed by "(3)".
     */
    private void updateSelectionText() {
        int size = selectedContacts.size();
        confirmButton.setActivated(size > 0);
        confirmButton.setClickable(size > 0);
        confirmButton.setText(getResources().getString(R.string.confirm) + "(" + size + ")");
        chooseCountView.setText(String.format(getString(R.string.tribe_member_operation_choose_text), size));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view setup waits for loading to finish; until then the activity has no content view.
        loadSelectedThen(() -> {
            if (isDarkStyle){
                setContentView(R.layout.activity_search_contacts_dark);
            } else {
                setContentView(R.layout.activity_search_contacts);
            }
            bindProgressBar();
            showProgress();
            setWhiteStatusBar();
            initView();
            // Only the chat entry path also fetches the list through the presenter.
            if (enterFromWhere == ENTER_FROM_CHAT) {
                requestFriendList2();
            }
            hideProgress();
        });
    }

}
