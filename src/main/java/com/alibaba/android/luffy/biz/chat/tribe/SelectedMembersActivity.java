/*
 * Shows a list of tribe members passed in as JSON, lets the user remove entries with each row's
 * delete icon, and returns the remaining list as JSON when the confirm menu text is tapped.
 * onCreate reads the extras, sets the title, adds the confirm menu, inflates the layout and then
 * attaches the adapter. The adapter reads and changes the activity's members field directly, so
 * removals appear in the returned result. An empty list shows a single placeholder row instead of
 * member rows.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/chat/tribe/member/selected/editor")
public class SelectedMembersActivity extends TopBarActivity implements View.OnClickListener {

    /**
     * Key for an int extra that picks the screen title; onCreate reads it.
     */
    public static final String OPERATION_TYPE = "operation_type";
    /**
     * Key for the JSON member list, used both for the incoming extra and for the result intent
     * built in onClick.
     */
    public static final String OPERATION_MEMBERS = "operation_members";


    private RecyclerView recyclerView;

    /**
     * Only 0 and 1 get their own titles; readIntentExtras falls back to 2 when the extra is
     * absent.
     */
    private int operationType;

    /**
     * Shared with MemberAdapter and serialized in onClick; readIntentExtras replaces it and keeps
     * it non-null.
     */
    List<TribeMemberBean> members = new ArrayList<>();


    private TextView confirmView;

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.asms_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MemberAdapter());
    }


    /**
     * Values 0 and 1 choose the at and delete titles; every other value, including 2, 4 and 5,
     * gets the add title.
     */
    private void updateTitle() {
        switch (operationType) {
            case 1:
                setTitle(getString(R.string.tribe_member_operation_delete_title));
                break;
            case 0:
                setTitle(getString(R.string.tribe_member_operation_at_title));
                break;
            case 2:
                setTitle(getString(R.string.tribe_member_operation_add_title));
                break;
            case 4:
                setTitle(getString(R.string.tribe_member_operation_add_title));
                break;
            case 5:
                setTitle(getString(R.string.tribe_member_operation_add_title));
                break;
            default:
                setTitle(getString(R.string.tribe_member_operation_add_title));
                break;
        }
        // The confirm menu is added here, so each call to updateTitle adds one.
        addConfirmMenu();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        operationType = intent.getIntExtra(OPERATION_TYPE, 2);
        members = JSON.parseObject(intent.getStringExtra(OPERATION_MEMBERS), new TypeReference<List<TribeMemberBean>>() {
        });
        // A null parse result becomes an empty list, so the adapter's isEmpty, size and get calls
        // never see null.
        if (members == null) {
            members = new ArrayList<>();
        }
    }

    /**
     * Builds the bold green confirm label from a one-text menu layout and registers this activity
     * as its click listener.
     */
    private void addConfirmMenu() {
        View subView = View.inflate(this, R.layout.single_text_menu, null);
        confirmView = subView.findViewById(R.id.text);
        confirmView.setClickable(true);
        confirmView.setOnClickListener(this);
        confirmView.setText(R.string.sure);
        confirmView.getPaint().setFakeBoldText(true);
        confirmView.setTextColor(ContextCompat.getColor(this, R.color.common_text_color_green));
        addMenuView(subView);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm label's id is handled. The result holds the members list as it is now,
        // after any deletions.
        switch (v.getId()) {
            case R.id.text:
                Intent intent = new Intent();
                intent.putExtra(OPERATION_MEMBERS, JSON.toJSONString(members));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * readIntentExtras must run before updateTitle because the title depends on operationType.
     * initRecyclerView must follow setContentView because it looks up the recycler in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        updateTitle();
        setContentView(R.layout.activity_selected_members);
        initRecyclerView();
    }

    private class MemberAdapter extends RecyclerView.Adapter {

        private static final int EMPTY_VIEW_TYPE = 0x10;

        @Override
        public int getItemCount() {
            // An empty list still reports one item so that the placeholder row can be shown: 0
            // members gives 1, and 3 members gives 3.
            return members.isEmpty() ? 1 : members.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (members.isEmpty()) {
                return EMPTY_VIEW_TYPE;
            }
            // Member rows all use the default type from the superclass, which differs from
            // EMPTY_VIEW_TYPE, so only the placeholder takes the other branch in
            // onCreateViewHolder.
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The placeholder holder fails this check and is left as inflated, which keeps
            // members.get from running on an empty list.
            if (holder instanceof SelectedMembersActivity.MemberAdapter.MemberViewHolder) {
                SelectedMembersActivity.MemberAdapter.MemberViewHolder viewHolder = (SelectedMembersActivity.MemberAdapter.MemberViewHolder) holder;
                TribeMemberBean member = members.get(position);

                // The position is stored so that the holder's delete listener knows which list
                // entry to remove.
                viewHolder.position = position;
                viewHolder.avatarView.setImageURI(member.getAvatar());
                viewHolder.nameView.setText(member.getName());
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == EMPTY_VIEW_TYPE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_empty, parent, false);
                return new SelectedMembersActivity.MemberAdapter.EmptyViewHolder(view);
            }
            View view = LayoutInflater.from(SelectedMembersActivity.this).inflate(R.layout.item_member_editor, parent, false);
            return new SelectedMembersActivity.MemberAdapter.MemberViewHolder(view);
        }

        private class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class MemberViewHolder extends RecyclerView.ViewHolder {

            /**
             * This is the position from the last bind. It stays correct only because each deletion
             * calls notifyDataSetChanged, which rebinds every row.
             */
            private int position;
            private final SimpleDraweeView avatarView;
            private final TextView nameView;
            private final ImageView deleteView;

            public MemberViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.member_drawee);
                nameView = itemView.findViewById(R.id.member_name);
                deleteView = itemView.findViewById(R.id.member_delete);

                // The listener removes the member at the bound position and then rebinds the whole
                // list. After the last member is removed, the item count becomes 1 and the
                // placeholder row appears.
                deleteView.setOnClickListener(v -> {
                    members.remove(position);
                    notifyDataSetChanged();
                });
            }
        }

    }

}
