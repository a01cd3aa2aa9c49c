/*
 * Shows the contacts passed in as a JSON list under OPERATION_MEMBERS and lets the user delete
 * entries. Tapping the confirm menu returns the remaining list, also as JSON under the same key,
 * with RESULT_OK. onCreate loads the list before building the adapter, and the adapter and the
 * confirm button both read and change that one selectedMembers list. An empty list shows a single
 * placeholder row.
 */
package com.alibaba.android.luffy.biz.friends;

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
import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/chat/friend/member/selected/contacts")
public class SelectedContactsActivity extends TopBarActivity implements View.OnClickListener {

    public static final String OPERATION_MEMBERS = "operation_members";
    /**
     * The list the adapter shows and the confirm button returns. Deletions change it directly.
     */
    List<SendContactBean> selectedMembers = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView confirmView;

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.asms_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SelectedContactsAdapter());
    }

    private void initTitle() {
        setTitle(getString(R.string.selected_contacts));
        initConfirmMenu();
    }


    private void loadSelectedMembers() {
        // Parses the JSON extra into contact beans. A null result is replaced by an empty list so
        // the adapter can call isEmpty and size.
        selectedMembers = JSON.parseObject(getIntent().getStringExtra(OPERATION_MEMBERS), new TypeReference<List<SendContactBean>>() {
        });
        if (selectedMembers == null) {
            selectedMembers = new ArrayList<>();
        }
    }

    private void initConfirmMenu() {
        View confirmMenu = View.inflate(this, R.layout.single_text_menu, null);
        confirmView = confirmMenu.findViewById(R.id.text);
        confirmView.setClickable(true);
        confirmView.setOnClickListener(this);
        confirmView.setText(R.string.sure);
        confirmView.getPaint().setFakeBoldText(true);
        confirmView.setTextColor(ContextCompat.getColor(this, R.color.common_text_color_green));
        addMenuView(confirmMenu);
    }


    @Override
    public void onClick(View v) {
        // R.id.text is the text view of the confirm menu from initConfirmMenu. The list sent back
        // already reflects any deletions made on this screen.
        if (v.getId() == R.id.text) {
            Intent backIntent = new Intent();
            backIntent.putExtra(OPERATION_MEMBERS, JSON.toJSONString(selectedMembers));
            setResult(RESULT_OK, backIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the members before the adapter is created, because the adapter reads
        // selectedMembers from its first layout pass.
        loadSelectedMembers();
        initTitle();
        setContentView(R.layout.activity_selected_members);
        initRecyclerView();
    }

    private class SelectedContactsAdapter extends RecyclerView.Adapter {
        /**
         * Must differ from the default type 0 that super.getItemViewType returns for member rows.
         */
        private static final int EMPTY_VIEW_TYPE = 16;

        @Override
        public int getItemCount() {
            // An empty list still has one row, the placeholder.
            return selectedMembers.isEmpty() ? 1 : selectedMembers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (selectedMembers.isEmpty()) {
                return EMPTY_VIEW_TYPE;
            }

            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MemberViewHolder) {
                MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
                SendContactBean bean = selectedMembers.get(position);
                // Stores the bound index so the delete button removes the right entry.
                memberViewHolder.position = position;
                memberViewHolder.avatarView.setImageURI(bean.getAvatar());
                memberViewHolder.nameView.setText(bean.getNickName());
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == EMPTY_VIEW_TYPE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_empty, parent, false);
                return new EmptyViewHolder(view);
            }

            View view = LayoutInflater.from(SelectedContactsActivity.this).inflate(R.layout.item_member_editor, parent, false);
            return new MemberViewHolder(view);
        }

        private class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        private class MemberViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView avatarView;
            private final TextView nameView;
            private final ImageView deleteView;
            private int position;

            public MemberViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.member_drawee);
                nameView = itemView.findViewById(R.id.member_name);
                deleteView = itemView.findViewById(R.id.member_delete);
                deleteView.setOnClickListener(v -> {
                    // Removes by the index stored at bind time. The full refresh rebinds every
                    // holder, so the stored indexes match the shorter list again; for example,
                    // deleting B from [A, B, C] rebinds C to index 1. Deleting the last member
                    // brings back the placeholder row.
                    selectedMembers.remove(position);
                    notifyDataSetChanged();
                });
            }
        }
    }
}
