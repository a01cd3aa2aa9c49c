/*
 * Shows lit faces in a horizontal list that always has at least five slots. updateFaceList stores
 * the list reference and redraws everything; the adapter reads the outer faces field directly, so
 * positions past the end of the list, or every position when the list is null, become empty
 * placeholder slots. Each real face shows its avatar and invite code, plus a copy button that puts
 * formatted share text on the clipboard and shows a toast.
 */
package com.alibaba.android.luffy.biz.friends.invite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class LightedFaceRecyclerView extends RecyclerView {

    private final FaceAdapter faceAdapter;
    private List<FaceLightBean> faces;

    public LightedFaceRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        faceAdapter = new FaceAdapter();
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(faceAdapter);
    }

    /**
     * Keeps the given reference rather than a copy; null is accepted and displays five
     * placeholders.
     */
    public void updateFaceList(List<FaceLightBean> faces) {
        this.faces = faces;
        faceAdapter.notifyDataSetChanged();
    }

    private class FaceAdapter extends Adapter {
        private static final int TYPE_PLACEHOLDER = 16;
        private static final int TYPE_FACE = 17;

        /**
         * For example, 3 faces give 5 slots (3 faces and 2 placeholders), and 7 faces give 7 slots
         * with no placeholders.
         */
        @Override
        public int getItemCount() {
            // at least five slots are shown; slots without a face are placeholders
            if (faces == null) {
                return 5;
            }
            int realSize = faces.size();
            return Math.max(realSize, 5);
        }

        @Override
        public int getItemViewType(int position) {
            if (faces == null) {
                return TYPE_PLACEHOLDER;
            }
            // With 3 faces, positions 0 to 2 are faces and positions 3 and 4 are placeholders.
            return position < faces.size() ? TYPE_FACE : TYPE_PLACEHOLDER;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Placeholder holders have no data to bind, so only face holders are filled.
            if (holder instanceof FaceViewHolder) {
                bindFace((FaceViewHolder) holder, position);
            }
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;

            if (viewType == TYPE_PLACEHOLDER) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_lightable_face, parent, false);
                return new EmptyViewHolder(view);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_lightable_face_default, parent, false);
                return new FaceViewHolder(view);

            }
        }

        private void bindFace(FaceViewHolder holder, int position) {
            FaceLightBean faceLightBean = faces.get(position);
            String inviteCode = faceLightBean.getInviteCode();
            holder.avatarView.setImageURI(faceLightBean.getAvatar());
            holder.inviteCodeText.setText(inviteCode);
            // The listener is set again on every bind, so a recycled holder copies the code
            // captured for its current position.
            holder.copyButton.setOnClickListener(v -> {
                Context context = getContext();
                String content = String.format(context.getString(R.string.invite_code_copy_content_text), inviteCode);
                SystemUtils.copyStringToClipBoard(context, content);
                ToastUtils.show(context.getApplicationContext(), R.string.copy_complete, Toast.LENGTH_SHORT);
            });
        }


    }

    /**
     * Finds the avatar, code and copy views once per holder so that bindFace can fill them
     * directly.
     */
    private class FaceViewHolder extends ViewHolder {
        SimpleDraweeView avatarView;
        TextView inviteCodeText;
        TextView copyButton;

        public FaceViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.ilf_avatar);
            inviteCodeText = itemView.findViewById(R.id.ilf_invite_code);
            copyButton = itemView.findViewById(R.id.ilf_copy);
        }
    }

    private class EmptyViewHolder extends ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
