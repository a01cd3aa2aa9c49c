/*
 * A dialog fragment that fetches the topic list from the server and shows it in a vertical
 * RecyclerView with one check box per row. On confirm it hands the chosen topic, or null, to a
 * listener. Selection is a single index into topics, shared by the fragment, the view holders and
 * the adapter: tapping a row toggles it and the adapter rebinds every row. A topic passed in the
 * arguments is preselected by name once the list arrives. The request's subscription and the
 * listener are both released on dismiss.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.QueryTopicApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.android.rainbow_data_remote.model.community.QueryTopicVO;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicPickDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String ARG_SELECTED_TOPIC = "bundle_selected_topic";
    private Subscription subscription;

    /**
     * -1 means no topic is selected; otherwise this is an index into topics.
     */
    private int selectedIndex = -1;
    private List<PostTopicBean> topics = new ArrayList<>();

    private TopicAdapter adapter;

    private TextView confirmButton;

    public interface TopicPickListener{
        void topicPickSelected(PostTopicBean data);
    }

    private TopicPickListener listener;

    public void setListener(TopicPickListener listener) {
        this.listener = listener;
    }

    private void loadTopics(){

        // The request runs on the io scheduler and results are handled on the main thread, where
        // the views can be touched. The subscription is kept so onDismiss can stop a pending
        // result from reaching a closed dialog.
        subscription = rx.Observable.fromCallable(
                () -> (QueryTopicVO) ApiRequestProxy.acquireVO(new QueryTopicApi(),null,null)
                                                                                    ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (BaseVO.isVOSuccess(vo)){
                        // A failed response leaves the current list untouched; a successful one
                        // replaces it, and the saved selection is matched again against the new
                        // items.
                        topics.clear();
                        if (vo.getTopicList() != null){
                            topics.addAll(vo.getTopicList());
                            restoreSelection();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void initViews(View view){
        confirmButton = view.findViewById(R.id.tv_topic_pick_confirm);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(true);
        view.findViewById(R.id.tv_topic_pick_cancel).setOnClickListener(this);
        view.findViewById(R.id.view_topic_pick_cancel).setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.topic_pick_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter = new TopicAdapter());
    }

    /**
     * Needs arguments to be set. Picks the first topic whose name equals the saved topic's name;
     * with no saved topic, an empty name or no match, selectedIndex stays as it was. When called
     * from onCreateView the list is still empty, so the match only happens after loadTopics
     * delivers.
     */
    private void restoreSelection() {
        Bundle args = getArguments();
        PostTopicBean data = (PostTopicBean) args.getSerializable(ARG_SELECTED_TOPIC);
        if (data == null){
            return;
        }

        if (!TextUtils.isEmpty(data.getName())){
            for (int i = 0; i < topics.size(); i++){
                if (data.getName().equals(topics.get(i).getName())){
                    selectedIndex = i ;
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_animation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_topic_pick_cancel:
            case R.id.view_topic_pick_cancel:
                dismiss();
                break;
            case R.id.tv_topic_pick_confirm:
                if (listener != null){
                    // An index out of range, including -1, confirms with null, so the listener
                    // must accept null as no topic.
                    if (selectedIndex >= 0 && selectedIndex < topics.size()){
                        listener.topicPickSelected(topics.get(selectedIndex));
                    }else {
                        listener.topicPickSelected(null);
                    }
                }
                dismiss();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the time picker's theme without a title bar, and can be cancelled with the back
        // button.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_TimePicker_DialogFragment);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_topic_pick_layout,container,true);
        initViews(view);
        loadTopics();
        restoreSelection();
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        // Dropping the listener means each use of the fragment needs setListener again.
        listener = null;
    }

    class TopicViewHolder extends RecyclerView.ViewHolder{

        private TextView nameText;
        private CheckBox checkBox;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_topic_name);
            checkBox = itemView.findViewById(R.id.cb_topic_pick_select);
            // Tapping the selected topic again clears the selection
            itemView.setOnClickListener( v -> {
                // getLayoutPosition gives the row's current position, which is the topic index
                // because rows map one to one onto topics.
                int index = getLayoutPosition();
                if ( selectedIndex == index){
                    selectedIndex = -1;
                }else {
                    selectedIndex = index;
                }
                // Rebinding all rows clears the previous check box as well as checking the new
                // one.
                adapter.notifyDataSetChanged();
            });
        }

    }

    class TopicAdapter extends RecyclerView.Adapter<TopicViewHolder>{

        @Override
        public int getItemCount() {
            // The row count follows topics directly, so the list is changed only on the main
            // thread, right before a notify call.
            return topics.size();
        }

        @Override
        public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
            PostTopicBean bean = topics.get(position);
            // The topic name is inserted into the topic_format_text string resource.
            holder.nameText.setText(String.format(getString(R.string.topic_format_text),bean.getName()));
            if (selectedIndex == position ){
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setEnabled(true);
        }

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return new TopicViewHolder(inflater.inflate(R.layout.item_topic_pick_layout,parent,false));
        }
    }

}
