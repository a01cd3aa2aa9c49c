/*
 * Binds a list of ContactBean rows of two kinds, chosen by getType. Registered contacts show an
 * avatar, names and a friend button, and a tap on the row opens the user's home page; other
 * contacts show a name, a number and an SMS invite action. A letter header appears only on the
 * first row of each pinyin initial, found by scanning the list on every bind. Tapping the friend
 * button goes through e, which builds an AspectJ join point and an AddFriendClosure and passes
 * them to UserInfoAspect with the cached Tracked annotation. If the aspect runs the closure,
 * sendGreetingAndRequest makes the greeting and friend-request calls off the main thread and
 * updates the button back on it.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.adapter;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.widget.FriendOptButton;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.InsetSayHelloApi;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRequestVO;
import com.alibaba.android.rainbow_infrastructure.realm.bean.ContactBean;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ContactAdapter extends RecyclerView.Adapter {

    /**
     * These values are compared with ContactBean.getType(); onCreateViewHolder treats every type
     * other than TYPE_REGISTERED as unregistered.
     */
    public static final int TYPE_UNREGISTERED = 0;
    public static final int TYPE_REGISTERED = 1;

    private Context context;

    /**
     * An adapter-owned copy filled by refreshContactList; positions from getLayoutPosition index
     * straight into it.
     */
    private List<ContactBean> contacts;

    /**
     * Read only when binding unregistered rows: 0 shows their letter headers, and any other value
     * hides them.
     */
    private int state = 0;

    public ContactAdapter(Context context) {
        this.context = context;
        this.contacts = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return contacts.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_REGISTERED) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_contact_register_view, parent, false);
            holder = new RegisteredHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_contact_unregister_view, parent, false);
            holder = new UnregisteredHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry leaves the recycled holder showing whatever it last bound.
        ContactBean contact = contacts.get(position);
        if (contact == null) {
            return;
        }
        String firstChar = contact.getNameFirstPinYin();
        int firstLetter = firstChar.charAt(0);
        // A row is a section head when it is the first contact whose uppercased pinyin initial
        // matches this one, e.g. initials A, A, B put headers at positions 0 and 2.
        int selection = getPositionForSelection(firstLetter);
        if (getItemViewType(position) == TYPE_REGISTERED) {
            RegisteredHolder registeredHolder = (RegisteredHolder) holder;
            if (position == selection) {
                registeredHolder.letterView.setVisibility(View.VISIBLE);
            } else {
                registeredHolder.letterView.setVisibility(View.GONE);
            }
            registeredHolder.nameView.setText(contact.getContactName());
            registeredHolder.phoneView.setText(contact.getMobile());
            registeredHolder.avatarView.setImageURI(contact.getAvatar());
            registeredHolder.nameMarkView.setText(String.format(context.getString(R.string.contact_register_contact_name), contact.getName()));

            // Hides the button when the contact's uid, turned into a string with String.valueOf,
            // equals UserManager's uid.
            if (UserManager.getInstance().getUid().equals(String.valueOf(contact.getuId()))) {
                registeredHolder.friendButton.setVisibility(View.GONE);
            } else {
                registeredHolder.friendButton.setVisibility(View.VISIBLE);
                // Friends and follows both get (1, 8), the same state a successful request sets in
                // sendGreetingAndRequest; every other contact gets (1, 0).
                if (contact.isFriend() || contact.isFollow()) {
                    registeredHolder.friendButton.updateButtonState(1, 8);
                } else {
                    registeredHolder.friendButton.updateButtonState(1, 0);
                }
            }
        } else {
            UnregisteredHolder unregisteredHolder = (UnregisteredHolder) holder;
            if (position == selection) {
                // setState changes this flag without notifying the adapter, so a new value shows
                // only on the next bind.
                if (state == 0) {
                    unregisteredHolder.letterView.setVisibility(View.VISIBLE);
                } else {
                    unregisteredHolder.letterView.setVisibility(View.GONE);
                }
                // Initials outside A–Z, such as digits, are grouped under "#".
                if (firstLetter >= 'A' && firstLetter <= 'Z') {
                    unregisteredHolder.letterView.setText(firstChar);
                } else {
                    unregisteredHolder.letterView.setText("#");
                }
            } else {
                unregisteredHolder.letterView.setVisibility(View.GONE);
            }
            unregisteredHolder.nameView.setText(contact.getName());
            unregisteredHolder.phoneView.setText(contact.getMobile());
        }
    }

    /**
     * A linear scan that returns the index of the first contact whose uppercased pinyin initial
     * equals firstLetter, or -1 when none matches, so every bind costs time in proportion to the
     * list size.
     */
    public int getPositionForSelection(int firstLetter) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getNameFirstPinYin().toUpperCase().charAt(0) == firstLetter) {
                return i;
            }
        }
        return -1;
    }

    public void refreshContactList(List<ContactBean> contacts) {
        // Clears, then copies, so later changes to the caller's list don't reach the adapter until
        // the next refresh; notifyDataSetChanged rebinds every row.
        this.contacts.clear();
        this.contacts.addAll(contacts);
        notifyDataSetChanged();
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 未注册的联系人列表项
     */
    private class UnregisteredHolder extends RecyclerView.ViewHolder {
        private TextView letterView;
        private TextView phoneView;
        private TextView nameView;
        private LinearLayout inviteLayout;

        public UnregisteredHolder(View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.tv_contact_item_letter);
            nameView = (TextView) itemView.findViewById(R.id.tv_contact_name);
            phoneView = (TextView) itemView.findViewById(R.id.tv_contact_phone);
            inviteLayout = (LinearLayout) itemView.findViewById(R.id.ll_friend_invite);

            // getLayoutPosition can be -1 for a row that is not laid out yet; sendSmsInvite
            // returns early in that case.
            inviteLayout.setOnClickListener(v -> sendSmsInvite(getLayoutPosition()));
        }
    }

    /**
     * 已注册的联系人列表项
     */
    private class RegisteredHolder extends RecyclerView.ViewHolder {
        private TextView letterView;
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView phoneView;
        private TextView nameMarkView;
        private FriendOptButton friendButton;

        public RegisteredHolder(View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.tv_register_item_letter);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_register_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_register_username);
            phoneView = (TextView) itemView.findViewById(R.id.tv_register_phone);
            nameMarkView = (TextView) itemView.findViewById(R.id.tv_register_username_mark);
            friendButton = (FriendOptButton) itemView.findViewById(R.id.ll_register_receive);

            friendButton.setOnClickListener(v -> {
                int position = getLayoutPosition();
                // Taps on rows with no layout position (-1) are ignored.
                if (position >= 0) {
                    // Long.parseLong throws NumberFormatException when getuId is not numeric.
                    long uid = Long.parseLong(contacts.get(position).getuId());
                    // The bean is marked followed before any request, so a later rebind shows the
                    // (1, 8) state; the request itself is sent only when the button reports state
                    // 0.
                    contacts.get(position).setFollow(true);
                    if (friendButton.getState() == 0) {
                        ContactAdapter.this.e(uid, friendButton);
                    }
                }
            });

            itemView.setOnClickListener(v -> {
                int position = getLayoutPosition();
                if (position >= 0) {
                    String uId = contacts.get(position).getuId();
                    // Opens the contact's home page for a result with request code 16 from the top
                    // activity, and does nothing when the stack has no top activity.
                    if (ActivityStack.getInstance().getTopActivity() != null) {
                        RBActivityLauncherUtils.enterUserHomeActivityForResult(ActivityStack.getInstance().getTopActivity(), uId,
                                16);
                    }
                }
            });
        }
    }

    /**
     * 添加好友
     */
    static final void sendGreetingAndRequest(ContactAdapter adapter, long uid, FriendOptButton friendView, JoinPoint joinPoint) {
        //发送打招呼消息和加好友请求
        Map<String, String> contactParams = new HashMap<>();
        // The greeting is sent on Schedulers.io(), before the friend request, and its result is
        // dropped.
        contactParams.put("targetUid", String.valueOf(uid));
        // Both API calls run inside map, so they are synchronous on the io thread; the result is
        // delivered on the main thread, where the button and the toast are touched.
        Observable.just(uid).map(new Func1<Long, FriendRequestVO>() {
            @Override
            public FriendRequestVO call(Long targetUid) {
                ApiRequestProxy.acquireVO(new InsetSayHelloApi(), contactParams, null);
                Map<String, String> friendParams = new HashMap<>();
                friendParams.put("targetUid", String.valueOf(targetUid.longValue()));
                friendParams.put("source", "mobile");
                return (FriendRequestVO) ApiRequestProxy.acquireVO(new FriendRequestApi(), friendParams, null);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<FriendRequestVO>() {
                    @Override
                    public void call(FriendRequestVO friendRequestVO) {
                        // A null VO or a failed transport leaves the button unchanged; a transport
                        // success with a biz failure also changes nothing.
                        if (friendRequestVO == null || !friendRequestVO.isMtopSuccess()) {
                            return;
                        }
                        if (friendRequestVO.isBizSuccess()) {
                            // Only on biz success does the button move to (1, 8) and a toast
                            // confirm the request, shown with the application context.
                            friendView.updateButtonState(1, 8);
                            ToastUtils.show(adapter.context.getApplicationContext(),
                                    adapter.context.getString(R.string.friend_request_already_send_text),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    // The method name is looked up reflectively below to read its annotation
    @Tracked(event = "AddFriend")
    private void e(long uid, FriendOptButton friendView) {
        // Stands in for an AspectJ around-advice call: the join point and the closure are created
        // on each click, and the aspect decides whether the closure runs.
        try {
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, Conversions.longObject(uid), friendView);
            UserInfoAspect aspect = UserInfoAspect.aspectOf();
            // The order must match the casts in AddFriendClosure.run: adapter, boxed uid, button,
            // join point.
            Object[] closureState = {this, Conversions.longObject(uid), friendView, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new AddFriendClosure(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = trackedAnnotation;
            // The Tracked annotation is looked up reflectively once and cached in the static
            // field; later calls reuse it.
            if (annotation == null) {
                annotation = ContactAdapter.class.getDeclaredMethod("e", long.class, FriendOptButton.class).getAnnotation(Tracked.class);
                trackedAnnotation = annotation;
            }
            aspect.checkUserInfoComplemented(proceedingJoinPoint, (Tracked) annotation);
        } catch (Throwable throwable) {
            // Any throwable, checked or not, reaches the click listener unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * Built once in the static initializer and shared by every join point made in e.
     */
    private static JoinPoint.StaticPart staticPart;

    private static Annotation trackedAnnotation;

    static {
        // Runs at class load, so staticPart is ready before any click can reach e.
        initStaticPart();
    }

    private static void initStaticPart() {
        Factory factory = new Factory("ContactAdapter.java", ContactAdapter.class);
        // The recorded signature describes a private void method named doAddFriendRequest on this
        // class, taking (long targetUid, FriendOptButton view); the aspect sees this signature,
        // not the name e.
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("2", "doAddFriendRequest", "com.alibaba.android.luffy.biz.friends.addfriend.adapter.ContactAdapter",
                "long:com.alibaba.android.luffy.widget.FriendOptButton", "targetUid:view", "", "void"), 241);
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception escape without a throws clause; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * 邀请好友
     */
    private void sendSmsInvite(int position) {
        // -1 comes from getLayoutPosition for rows that have no position.
        if (position < 0) {
            return;
        }
        ContactBean contact = contacts.get(position);
        if (contact == null) {
            return;
        }
        Intent sendIntent;
        // From API 19 the SENDTO intent carries the encoded number in the smsto: URI and is pinned
        // to the default SMS app when one is set; a null package leaves resolution to the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  // API 19
            sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(contact.getMobile())));
            sendIntent.putExtra("sms_body", context.getString(R.string.contact_sms_tip_text));
            String defaultApplication = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultApplication != null) {
                sendIntent.setPackage(defaultApplication);
            }
        } else {
            // Older releases pass the number as an address extra on a VIEW intent.
            Uri smsToUri = Uri.parse("smsto:");
            sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
            sendIntent.setData(smsToUri);
            sendIntent.putExtra("address", contact.getMobile());
            sendIntent.putExtra("sms_body", context.getString(R.string.contact_sms_tip_text));
            sendIntent.setType("vnd.android-dir/mms-sms");
        }
        // When no app can handle the intent, the exception is only logged and no invite is sent.
        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
