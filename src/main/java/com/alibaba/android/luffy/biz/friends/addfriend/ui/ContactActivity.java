/*
 * Shows the device's address-book contacts as a sorted, letter-indexed list with a search box, and
 * merges in data about which numbers belong to registered users. onCreate builds the views, then
 * starts a device contact query off the main thread through a ContactManager whose listener holds
 * this activity. Full list loads and searches read ContactBean rows from Realm on an io thread,
 * detach them with copyFromRealm, and deliver them on the main thread to ContactAdapter.
 * queryRegisteredFriends sends the joined mobile numbers to a remote API, writes matching
 * registered-user data into the local rows, then reloads the list. The two subscription fields are
 * cancelled before being replaced, so only the latest search or load reaches the UI.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.friends.addfriend.adapter.ContactAdapter;
import com.alibaba.android.luffy.biz.friends.contacts.ContactManager;
import com.alibaba.android.luffy.biz.friends.contacts.ContactNameComparator;
import com.alibaba.android.luffy.biz.friends.widget.LetterListView;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.friend.GetRegisterByPhoneApi;
import com.alibaba.android.rainbow_data_remote.model.friend.GetRegisterByPhoneVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.ContactBean;
import com.alibaba.android.rainbow_infrastructure.tools.PinyinSearchUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/friend/add/friend/contact")
public class ContactActivity extends BaseActivity {

    /**
     * Any result for this request code, whatever its resultCode, shows the spinner again and
     * reruns the device contact query.
     */
    public static final int REQUEST_CODE = 0x10;

    /**
     * Delay before the large letter overlay hides after the last touch on the letter bar.
     */
    private static final int OVERLAY_DELAY_MS = 1500;

    // 不在联系人列表中显示的官方账号
    private static final String[] excludedAccountNames = new String[] { "钉钉DING消息", "钉钉电话会议", "钉钉官方短信", "钉钉", "示例通", "示例集团",
        "示例郎电话", "示例郎会议", "示例钉钉客服", "示例及蚂蚁集团", "示例" };

    private TextView overlayText;

    private LetterListView letterList;

    private RecyclerView contactRecycler;

    private ContactAdapter contactAdapter;

    private EditText searchInput; // 搜索好友

    private ImageView progressView;

    private Animation progressAnimation;

    private LinearLayout emptyView;

    private Subscription searchSubscription;

    private Subscription registerSubscription;

    /**
     * Created while the activity is constructed on the main thread, so hideOverlayTask runs on the
     * UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Maps an index letter to the adapter position of the first contact under it; rebuilt by
     * buildLetterIndex on every full load and read by the letter bar listener.
     */
    private Map<String, Integer> letterPositions = new HashMap<String, Integer>();

    /**
     * Twenty-six letters plus "#"; the last entry is the bucket for any initial not in this list.
     */
    private List<String> letters = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
        "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");

    /**
     * Linear scan for an entry with exactly the same non-empty name; a null item, or one with an
     * empty name, never matches. Called once per input element during dedup, so deduplication is
     * quadratic in list size.
     */
    private boolean containsContactByName(ArrayList<ContactBean> list, ContactBean item) {
        if (list != null && !list.isEmpty()) {
            if (item != null) {
                for (ContactBean contactBean : list) {
                    if (contactBean != null && !TextUtils.isEmpty(contactBean.getName())) {
                        String name = item.getName();
                        if (!TextUtils.isEmpty(name) && name.equals(contactBean.getName())) {
                            return true;
                        }
                    }
                }

            }
        }

        return false;
    }

    /**
     * A new ContactManager is made for every call, and its listener gets both this activity and
     * that manager, so each run reports through its own pair.
     */
    private void loadDeviceContacts() {
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            ContactManager contactManager = new ContactManager();
            contactManager.setListener(new ContactResolveListener(ContactActivity.this, contactManager));
            contactManager.query();
        });
    }

    /**
     * Cancels any running search first, so a result from an earlier keystroke cannot overwrite a
     * newer one.
     */
    private void searchContacts(String query) {
        cancelSearchSubscription();
        searchSubscription = Observable.fromCallable(() -> {
            Realm realm = RealmManager.getInstance().getRealm();
            if (realm != null) {
                // Substring match OR-ed across the original name, the saved contact name, the
                // pinyin and the mobile, so typing "138" finds contacts whose number contains 138.
                RealmResults<ContactBean> beans = realm.where(ContactBean.class).contains("name", query).or().contains(
                    "contactName", query).or().contains("namePinYin", query).or().contains(
                        "mobile", query).findAll();
                // Rows are copied out of Realm before the instance is closed, which keeps them
                // usable on the main thread afterwards.
                List<ContactBean> result = realm.copyFromRealm(beans);
                realm.close();
                return result;
            }
            return null;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(contactBeans -> {
            // A null result (no Realm) is handled like no matches. The letter index is not rebuilt
            // for search results.
            if (contactBeans == null || contactBeans.size() == 0) {
                showEmptyView(true);
            } else {
                showEmptyView(false);
                Collections.sort(contactBeans, new ContactNameComparator());
                contactAdapter.refreshContactList(contactBeans);
            }
        });
    }

    /**
     * 查询哪些手机号已注册，用注册信息更新本地联系人后重新加载列表
     */
    final void queryRegisteredFriends(List<ContactBean> list) {
        // Yields a comma-separated list with a trailing comma; when no contact has a mobile, no
        // request is made and nothing here reloads the list.
        String mobiles = joinMobiles(list);
        if (!TextUtils.isEmpty(mobiles)) {
            Observable.fromCallable(() -> {
                Map<String, String> map = new HashMap<>();
                map.put("mobileList", mobiles);
                GetRegisterByPhoneApi getRegisterByPhoneApi = new GetRegisterByPhoneApi();
                GetRegisterByPhoneVO contactVO = ApiRequestProxy.acquireVO(getRegisterByPhoneApi, map, null);
                return contactVO;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(contactVO -> {
                // Any failure flag skips the merge but still reloads the local list, so the
                // spinner is hidden either way.
                if (contactVO == null || !contactVO.isBizSuccess() || !contactVO.isMtopSuccess()) {
                    loadLocalContacts();
                    return;
                }
                if (!TextUtils.isEmpty(contactVO.getResult())) {
                    // The result string is parsed as a JSON array of ContactBean; this merge and
                    // the Realm write inside it run on the main thread because of observeOn.
                    List<ContactBean> newList = JsonParseUtil.parserJsonArray(ContactBean.class, contactVO.getResult());
                    if (newList != null && newList.size() > 0) {
                        updateContactsFromRegistered(newList);
                        loadLocalContacts();
                    } else {
                        loadLocalContacts();
                    }
                } else {
                    loadLocalContacts();
                }

            });
        }
    }

    /**
     * 倒序遍历，过滤官方账号并按名字去重
     */
    final List<ContactBean> removeDuplicateContacts(List<ContactBean> list) {
        // Lists of zero or one element are returned unchanged, without the exclusion check.
        if (list != null && list.size() >= 2) {
            ArrayList<ContactBean> newList = new ArrayList<>();
            // Walks from the end so the later entry with a given name is kept, and the output
            // comes out reversed: [A1, B, A2] gives [A2, B].
            for (int i = list.size() - 1; i >= 0; i--) {
                ContactBean contactBean = list.get(i);
                if (!isExcludedContact(contactBean) && !containsContactByName(newList, contactBean)) {
                    newList.add(contactBean);
                }
            }

            return newList;
        } else {
            return list;
        }
    }

    /**
     * Exact match against the fixed exclusion names; a null or empty name is never excluded.
     */
    private boolean isExcludedContact(ContactBean contact) {
        if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            for (String name : excludedAccountNames) {
                if (name.equals(contact.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    private void initLetterList() {
        overlayText = findViewById(R.id.overlay_alpha_text);
        letterList = findViewById(R.id.contact_letter);
        // Letters with no entry in letterPositions are ignored; otherwise the list scrolls so the
        // first contact of that letter sits at the top.
        letterList.setOnTouchingLetterChangedListener(s -> {
            Integer position = letterPositions.get(s);
            if (position != null && position >= 0) {
                // The cast relies on initView installing a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) contactRecycler.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(position, 0);
                overlayText.setText(s);
                overlayText.setVisibility(View.VISIBLE);
                // Removing the pending hide first means rapid touches keep the overlay shown until
                // 1500 ms after the last one.
                handler.removeCallbacks(hideOverlayTask);
                handler.postDelayed(hideOverlayTask, OVERLAY_DELAY_MS);
            }
        });
    }

    private void initProgressView() {
        progressView = (ImageView) findViewById(R.id.iv_contact_progress);
        progressAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotation);
        // The spinner starts as soon as the view exists and stays until loadLocalContacts
        // delivers.
        showProgress();
    }

    private void initSearchInput() {
        searchInput = (EditText) findViewById(R.id.ed_contact_search_friend_input);
        // Cursor stays hidden until the field is tapped, see the click listener below.
        searchInput.setCursorVisible(false);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text puts the adapter in state 0 and reloads the full list; any other text
                // selects state 1 and runs a search. Every keystroke starts a query, and the
                // previous one is cancelled.
                if (TextUtils.isEmpty(s.toString())) {
                    contactAdapter.setState(0);
                    loadLocalContacts();
                } else {
                    contactAdapter.setState(1);
                    searchContacts(s.toString());
                }
            }
        });
        searchInput.setOnClickListener(v -> {
            ((EditText) v).setCursorVisible(true);
        });
    }

    private Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            overlayText.setVisibility(View.GONE);
        }
    };

    /**
     * Each non-empty mobile is trimmed, stripped of spaces and followed by a comma: "138 0000
     * 1111" and " 139 2222 3333 " give "13800001111,13922223333,". Null contacts and null mobiles
     * are skipped.
     */
    private String joinMobiles(List<ContactBean> contacts) {
        StringBuilder stringBuilder = new StringBuilder();
        if (contacts != null && contacts.size() > 0) {
            for (ContactBean contact : contacts) {
                if (contact != null && !TextUtils.isEmpty(contact.getMobile())) {
                    stringBuilder.append(contact.getMobile().trim().replaceAll(" ", ""));
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    private void showEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            contactRecycler.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            contactRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancelling first lets a repeated call restart the rotation cleanly.
     */
    private void showProgress() {
        if (progressAnimation != null) {
            progressAnimation.cancel();
        }
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation(progressAnimation);
    }

    /**
     * Stops the animation as well as hiding the view, so the rotation does not keep running while
     * it is invisible.
     */
    final void hideProgress() {
        progressView.setVisibility(View.GONE);
        progressAnimation.cancel();
        progressView.clearAnimation();
    }

    /**
     * 用注册用户信息更新手机号相同的本地联系人并保存，同时从列表中移除当前用户
     */
    private void updateContactsFromRegistered(List<ContactBean> list) {
        // Works on a detached copy of every local row and writes the whole copy back at the end.
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }
        List<ContactBean> contacts = realm.copyFromRealm(realm.where(ContactBean.class).findAll());
        if (contacts == null || contacts.size() == 0) {
            return;
        }
        Iterator<ContactBean> iterator;
        for (int k = 0; k < list.size(); k++) {
            ContactBean result = list.get(k);
            if (result == null || TextUtils.isEmpty(result.getMobile())) {
                continue;
            }
            // The current user's own entry is removed from the input list; k is stepped back so
            // the element that slides into slot k is not skipped.
            if (result.getuId().equals(UserManager.getInstance().getUid())) {
                list.remove(k);
                k--;
                continue;
            }
            //注册成功的联系人信息，设置本地联系人信息
            for (iterator = contacts.iterator(); iterator.hasNext();) {
                ContactBean bean = iterator.next();
                if (bean == null || TextUtils.isEmpty(bean.getMobile())) {
                    continue;
                }
                //本地联系人手机号码
                String localMobile;
                String registerMobile;
                //注册联系人手机号码
                int localIndex = bean.getMobile().indexOf("-");
                int localLength = bean.getMobile().length();
                if (localIndex < 0) {
                    localMobile = bean.getMobile().replaceAll(" ", "");
                } else if (localIndex >= 0 && localIndex < localLength - 1) {
                    localMobile = bean.getMobile().substring(localIndex + 1).replaceAll(" ", "");
                } else {
                    localMobile = bean.getMobile().substring(0, localLength - 1).replaceAll(" ", "");
                }
                int registerIndex = result.getMobile().indexOf("-");
                int registerLength = result.getMobile().length();
                if (registerIndex < 0) {
                    registerMobile = result.getMobile().replaceAll(" ", "");
                } else if (registerIndex >= 0 && registerIndex < registerLength - 1) {
                    registerMobile = result.getMobile().substring(registerIndex + 1).replaceAll(" ", "");
                } else {
                    registerMobile = result.getMobile().substring(0, registerLength - 1).replaceAll(" ", "");
                }
                //去掉"-"前缀和空格后比较号码
                if (localMobile.equals(registerMobile)) {
                    bean.setAvatar(result.getAvatar());
                    bean.setuId(result.getuId());
                    bean.setFollow(result.isFollow());
                    bean.setFriend(result.isFriend());
                    // The device name moves to contactName before name is overwritten with the
                    // registered name, so search still finds the contact under either name.
                    bean.setContactName(bean.getName());
                    bean.setName(result.getName());
                    bean.setType(1);
                    // "&" is not in letters, so buildLetterIndex files registered contacts under
                    // "#".
                    bean.setNameFirstPinYin("&");
                    bean.setNamePinYin(PinyinSearchUtils.getPingYin(result.getName()));
                    // Only the first local contact with a matching number is updated for each
                    // registered result.
                    break;
                }
            }
        }
        // Every copied row, changed or not, is written back in one transaction;
        // copyToRealmOrUpdate overwrites rows with the same primary key.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(contacts);
        realm.commitTransaction();
        realm.close();
    }

    private void cancelSearchSubscription() {
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }
    }

    private void cancelRegisterSubscription() {
        if (registerSubscription != null && !registerSubscription.isUnsubscribed()) {
            registerSubscription.unsubscribe();
        }
    }

    /**
     * Cancels an earlier load so an older, slower read cannot overwrite a newer list.
     */
    private void loadLocalContacts() {
        cancelRegisterSubscription();
        registerSubscription = Observable.fromCallable(() -> {
            Realm realm = RealmManager.getInstance().getRealm();
            if (realm != null) {
                RealmResults<ContactBean> contactBeans = realm.where(ContactBean.class).findAll();
                realm.beginTransaction();
                List<ContactBean> result = realm.copyFromRealm(contactBeans);
                realm.commitTransaction();
                realm.close();
                return result;
            }
            return null;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            // The spinner hides on every delivery, empty or not.
            hideProgress();
            // With no rows, the letter bar is hidden as well as the list.
            if (list == null || list.size() <= 0) {
                showEmptyView(true);
                letterList.setVisibility(View.GONE);
            } else {
                showEmptyView(false);
                letterList.setVisibility(View.VISIBLE);
                // The index is built from the sorted list, so its positions follow the order
                // handed to the adapter.
                Collections.sort(list, new ContactNameComparator());
                buildLetterIndex(list);
                contactAdapter.refreshContactList(list);
            }
        });
    }

    private void initView() {
        findViewById(R.id.fl_contact_title_back).setOnClickListener(view -> finish());
        emptyView = findViewById(R.id.ll_search_contact_empty);
        contactRecycler = findViewById(R.id.contact_recycler);
        // Vertical LinearLayoutManager; the letter bar's scrollToPositionWithOffset cast depends
        // on this type.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        contactRecycler.setLayoutManager(linearLayoutManager);
        contactAdapter = new ContactAdapter(this);
        contactRecycler.setAdapter(contactAdapter);
        contactRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag on the list hides the soft keyboard opened by the search box.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    SystemUtils.hideKeyboard(ContactActivity.this, searchInput);
                }
            }
        });
    }

    /**
     * Keys each contact by nameFirstPinYin when namePinYin is non-empty, mapping initials outside
     * letters to "#"; contacts with empty pinyin go under an empty key. Only the first position
     * per key is kept: sorted [Amy A, Anna A, Bob B, a registered "&" contact] gives A→0, B→2,
     * #→3.
     */
    private void buildLetterIndex(List<ContactBean> list) {
        letterPositions.clear();
        String lastLetter = letters.get(letters.size() - 1);
        int index = 0;
        for (ContactBean contact : list) {
            String firstLetter = "";
            if (!TextUtils.isEmpty(contact.getNamePinYin())) {
                firstLetter = contact.getNameFirstPinYin();
                if (!letters.contains(firstLetter)) {
                    firstLetter = lastLetter;
                }
            }

            if (letterPositions.get(firstLetter) == null) {
                letterPositions.put(firstLetter, index);
            }
            index++;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            showProgress();
            loadDeviceContacts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are set up before loadDeviceContacts, and initView runs before initSearchInput,
        // because later callbacks use contactAdapter, emptyView and contactRecycler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_by_contact);
        setWhiteStatusBar();
        initLetterList();
        initProgressView();
        initView();
        initSearchInput();
        loadDeviceContacts();
    }

}
