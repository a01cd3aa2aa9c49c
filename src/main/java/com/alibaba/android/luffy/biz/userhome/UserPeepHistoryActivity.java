/*
 * Shows a list of UserPeepBean entries passed in the intent as a vertical list inside a floating
 * activity. onCreate reads the list and finishes when it is absent, then sets up the RecyclerView
 * and fires a one-off CheckViewerListApi request. Each row shows a name, an avatar thumbnail and a
 * dot for new entries, and tapping a row opens that user's home page. A scroll listener lets the
 * floating container be dragged only while the first row is fully visible.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.base.FloatingActivity;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.api.community.CheckViewerListApi;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.model.bean.UserPeepBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/home/userhome/peepHistory")
public class UserPeepHistoryActivity extends FloatingActivity {
    public static final String EXTRA_PEEP_LIST = "peep_list";

    /**
     * 40dp in pixels; set in onCreate before initView, so it is ready when rows are bound.
     */
    private int avatarSize;
    /**
     * Replaced by the intent extra; it becomes null when the extra is missing, which onCreate
     * treats as a reason to finish.
     */
    private List<UserPeepBean> peepList = new ArrayList<>();
    private PeepAdapter peepAdapter;
    private RecyclerView peepRecyclerView;
    private LinearLayoutManager layoutManager;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no
            // row is fully visible, which also disables dragging.
            LinearLayoutManager layoutManager = (LinearLayoutManager) peepRecyclerView.getLayoutManager();
            int firstCompletePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            setDraggEnabled(firstCompletePosition == 0);
        }
    };

    private class PeepAdapter extends RecyclerView.Adapter<PeepAdapter.PeepViewHolder> {
        public class PeepViewHolder extends RecyclerView.ViewHolder {

            /**
             * Set on every bind, so the click listener opens the user currently shown even after
             * the holder is recycled.
             */
            public UserPeepBean peepBean;
            private TextView nameView;
            private SimpleDraweeView avatarView;
            private View dotView;

            public PeepViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(com.alibaba.android.luffy.R.id.iupi_user_name);
                avatarView = itemView.findViewById(com.alibaba.android.luffy.R.id.iupi_user_avatar);
                dotView = itemView.findViewById(com.alibaba.android.luffy.R.id.iupi_dot);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RBActivityLauncherUtils.enterUserHomeActivity(UserPeepHistoryActivity.this, peepBean.getUid());
                    }
                });
            }
        }

        @Override
        public PeepAdapter.PeepViewHolder onCreateViewHolder(ViewGroup parent, int posistion) {
            LayoutInflater inflater = LayoutInflater.from(UserPeepHistoryActivity.this);
            View peepView = inflater.inflate(com.alibaba.android.luffy.R.layout.item_user_peep_item, parent, false);
            return new PeepViewHolder(peepView);
        }

        @Override
        public void onBindViewHolder(PeepAdapter.PeepViewHolder holder, int posistion) {
            UserPeepBean peepBean = peepList.get(posistion);
            holder.peepBean = peepBean;
            String userName = peepBean.getName();
            holder.nameView.setText(userName);
            // The URL comes from the stored avatar and avatarSize, so the request is for a
            // 40dp-sized image.
            String url = OssImageUrlBuilder.getThumbnailUrl(peepBean.getAvatar(), avatarSize, false);
            holder.avatarView.setImageURI(url);
            // The dot appears only for entries flagged as new.
            holder.dotView.setVisibility(peepBean.isNew() ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return peepList.size();
        }
    };

    // Reports to the server that the viewer list was checked; the result is ignored
    private void checkViewerList() {
        // The request runs on the io scheduler and its result arrives on the main thread, where
        // the subscriber does nothing with it.
        Observable.fromCallable(new Callable<NoDataVO>() {
            @Override
            public NoDataVO call() throws Exception {
                return (NoDataVO) ApiRequestProxy.acquireVO(new CheckViewerListApi(), null, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NoDataVO>() {
            @Override
            public void call(NoDataVO vo) {
            }
        });
    }

    private void initRecyclerView() {
        peepRecyclerView = (RecyclerView) findViewById(com.alibaba.android.luffy.R.id.auph_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        peepRecyclerView.setLayoutManager(layoutManager);
        peepAdapter = new PeepAdapter();
        peepRecyclerView.setAdapter(peepAdapter);
        peepRecyclerView.addOnScrollListener(scrollListener);
    }

    private void readPeepList() {
        Intent intent = getIntent();
        // A missing extra yields null; if the read throws, the list keeps its initial empty value.
        try {
            peepList = (List<UserPeepBean>) intent.getSerializableExtra(EXTRA_PEEP_LIST);
        } catch (Exception e) {
        }
    }

    private void initView() {
        setTitle(com.alibaba.android.luffy.R.string.user_peep_history_title);
        getContentContainer().setBackgroundColor(Color.WHITE);
        initRecyclerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, so its findViewById calls find their views.
        setContentView(com.alibaba.android.luffy.R.layout.activity_user_peep_history);
        avatarSize = SystemUtils.dp2px(this, 40);
        readPeepList();
        // Only a missing list closes the screen; an empty list is still shown.
        if (peepList == null) {
            finish();
            return;
        }

        initView();
        // The request is sent once per creation, after the views are set up.
        checkViewerList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
