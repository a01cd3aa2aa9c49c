/*
 * Shows the page at the end of a chat inside the activity's end layout. setTribeInfo stores the
 * tribe fields and asks for the tribe's advertise on the io thread. The reply, on the main thread,
 * fills advertise and its retrospect list and then attaches the adapter, so the list appears only
 * after the request ends, whether it succeeded or not. The adapter shows a head row followed by
 * one row per retrospect, and tapping a row opens its jump link in the web view route.
 */
package com.alibaba.android.luffy.biz.chat.tribe.chatting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.TribeAdvertiseApi;
import com.alibaba.android.rainbow_data_remote.model.TribeAdvertiseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeAdvertiseBean;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeRetrospectBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class AoiTribeChattingEndView extends LinearLayout{

    private long tribeId;
    private String tribeName;
    private String topic;
    private RecyclerView recyclerView;
    private TribeAdvertiseBean advertise;
    private List<TribeRetrospectBean> retrospects;
    private AdvertiseListener listener;
    private String hint;

    /**
     * The XML inflation constructor; recyclerView is bound in onFinishInflate, so setTribeInfo has
     * to be called after inflation.
     */
    public AoiTribeChattingEndView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    private void setupRecycler(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        recyclerView.setAdapter(new TribeEndAdapter());
    }

    /**
     * Each call sends a new request, and the adapter is set again when the reply comes.
     */
    private void requestAdvertise(){
        Observable.fromCallable(()->{
            Map<String,String> params = new HashMap<>();
            params.put("tribeId",String.valueOf(tribeId));
            TribeAdvertiseVO result = ApiRequestProxy.acquireVO(new TribeAdvertiseApi(),params,null);
            return result;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A reply that succeeds but carries no advertise still notifies the listener,
                    // and the list then shows only the head with the hint.
                    if (result!= null && result.isMtopSuccess() && result.isBizSuccess()){
                        advertise = result.getTribeAdvertise();
                        if(advertise != null){
                            retrospects = advertise.getTribeRetrospectList();
                        }else{
                            if(listener != null){
                                listener.onAdvertiseRequestError();
                            }
                        }
                        // The adapter is attached in every branch, so the head row always appears.
                        setupRecycler();
                    }else{
                        if(listener != null){
                            listener.onAdvertiseRequestError();
                        }
                        setupRecycler();
                    }
                });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView)findViewById(R.id.end_chatting_recycler);
    }

    /**
     * The listener may be null; every notify checks for it first.
     */
    public void setTribeInfo(long tribeId,String tribeName,String topic,String hint,AdvertiseListener listener){
        this.tribeId = tribeId;
        this.tribeName = tribeName;
        this.topic = topic;
        this.listener = listener;
        this.hint = hint;
        requestAdvertise();
    }

    public interface AdvertiseListener{
        void onAdvertiseRequestError();
    }

    /**
     * Reads advertise, retrospects and hint from the outer view directly, so it sees whatever the
     * latest reply stored.
     */
    private class TribeEndAdapter extends RecyclerView.Adapter{

        private static final int VIEW_TYPE_HEAD = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        @Override
        public int getItemCount() {
            // One head row plus one row per retrospect, e.g. 3 retrospects give 4 rows; with no
            // list, only the head.
            if(retrospects != null){
                return 1 + retrospects.size();
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            switch (type){
                case VIEW_TYPE_HEAD:
                    bindHead((HeadViewHolder) holder);
                    break;
                case VIEW_TYPE_ITEM:
                    // Passes the adapter position; bindItem shifts it down by one to skip the
                    // head.
                    bindItem((ItemViewHolder)holder,position);
                    break;
                default:
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unknown view type returns null.
            RecyclerView.ViewHolder result = null;
            switch (viewType){
                case VIEW_TYPE_HEAD:{
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View view = inflater.inflate(R.layout.aoi_end_layout_head,parent,false);
                    result = new HeadViewHolder(view);
                    break;
                }
                case VIEW_TYPE_ITEM:{
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View view = inflater.inflate(R.layout.aoi_end_layout_item,parent,false);
                    result = new ItemViewHolder(view);
                    break;
                }
                default:
                    break;
            }
            return result;
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return VIEW_TYPE_HEAD;
            }else{
                return VIEW_TYPE_ITEM;
            }
        }

        /**
         * An advertise picture hides the brief group; without one, the hint text passed to
         * setTribeInfo is shown instead.
         */
        private void bindHead(HeadViewHolder holder){
            if(advertise != null && !TextUtils.isEmpty(advertise.getPicUrl())){
                holder.briefGroup.setVisibility(GONE);
                holder.imageView.setImageURI(advertise.getPicUrl());
            }else{
                holder.briefGroup.setVisibility(VISIBLE);
                holder.briefTitle.setText(hint);
            }
        }

        private void bindItem(ItemViewHolder holder, int index){
            // The section title is shown only above the first retrospect row, at position 1.
            holder.titleView.setVisibility(index == 1 ? VISIBLE : GONE);
            // Position 1 maps to retrospect index 0.
            TribeRetrospectBean retrospect = retrospects.get(index - 1);
            holder.imageView.setImageURI(retrospect.getPicUrl());
        }

        private class HeadViewHolder extends RecyclerView.ViewHolder{

            private final SimpleDraweeView imageView;
            private final ViewGroup briefGroup;
            private final TextView briefTitle;

            public HeadViewHolder(View itemView) {
                super(itemView);
                imageView = (SimpleDraweeView)itemView.findViewById(R.id.aoi_end_layout_head_drawee);
                briefGroup = (ViewGroup)itemView.findViewById(R.id.aoi_end_layout_brief_group);
                briefTitle = (TextView)itemView.findViewById(R.id.aoi_end_layout_brief_title);
            }
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder{
            private final TextView titleView;
            private final SimpleDraweeView imageView;

            public ItemViewHolder(View view){
                super(view);
                titleView = (TextView)view.findViewById(R.id.aoi_end_layout_item_title);
                imageView = (SimpleDraweeView)view.findViewById(R.id.aoi_end_layout_item_drawee);
                view.setClickable(true);
                // Reads the position at click time and subtracts one for the head, then passes
                // that retrospect's jump link as web_view_url.
                view.setOnClickListener(view1 -> {
                    ARouter.getInstance()
                            .build("/rainbow/activity/webview")
                            .withString("web_view_url",retrospects.get(getAdapterPosition() - 1).getJumpUrl())
                            .navigation(getContext());
                });
            }
        }
    }
}
