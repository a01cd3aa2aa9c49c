/*
 * Lets the user pick an area of interest near a given position and returns that choice to the
 * caller. onCreate reads the coordinates and the current and upper AOI from the intent, shows a
 * loading dialog, and asks NearbyFencesPresenter for fences, passing 2000 as the third argument.
 * onNearbyFencesLoaded fills aoiList, slots in the upper AOI, refreshes the adapter and closes the
 * dialog. Each row shows a marker when its AOI ID matches the current one. Tapping a row ends the
 * activity with RESULT_OK and the row's AOI in EXTRA_SELECTED_AOI.
 */
package com.alibaba.android.geography.biz.explore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.geography.biz.explore.fence.NearbyFencesPresenter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.PoiAreaBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/map/explore/nearbyaoi")
public class NearByAoiSelectActivity extends TopBarActivity implements NearbyFencesPresenter.NearbyFencesView {
    private static final String LOG_TAG = "NearByAoiSelectActivity";
    public static final String EXTRA_SELECTED_AOI = "extra_selected_aoi";

    public static final String EXTRA_LONG = "extra_long";
    public static final String EXTRA_LAT = "extra_lat";
    public static final String EXTRA_CURRENT_AOI = "extra_current_aoi";
    public static final String EXTRA_UPPER_AOI = "extra_upper_aoi";

    private LoadingDialog loadingDialog;

    private double longitude;
    private double latitude;

    private AoiBean currentAoi;
    private AoiBean upperAoi;

    private NearbyFencesPresenter fenceLoader;

    private RecyclerView recyclerView;
    private AoiAdapter adapter;

    private List<AoiBean> aoiList = new ArrayList<>();

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Missing coordinates default to 0.
        longitude = intent.getDoubleExtra(EXTRA_LONG, 0);
        latitude = intent.getDoubleExtra(EXTRA_LAT, 0);

        upperAoi = (AoiBean) intent.getSerializableExtra(EXTRA_UPPER_AOI);
        currentAoi = (AoiBean) intent.getSerializableExtra(EXTRA_CURRENT_AOI);
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.aoi_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AoiAdapter();
        recyclerView.setAdapter(adapter);
    }

    private boolean isCurrentAoi(@NonNull AoiBean aoiBean) {
        // Matching is by AOI ID, not object identity, so a deserialized copy of the same AOI still
        // shows the marker.
        return currentAoi != null && currentAoi.getAoiId().equals(aoiBean.getAoiId());
    }

    private void initView() {
        setupRecyclerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_aoi_select);
        setTitle(R.string.select_aoi);

        loadingDialog = new LoadingDialog.Builder(this).Build();
        loadingDialog.show();
        // Extras are read before the request so that the request uses the passed coordinates.
        readIntentExtras();
        fenceLoader = new NearbyFencesPresenter(this);
        initView();
        fenceLoader.requestNearbyFences(longitude, latitude, 2000);
    }

    @Override
    public void onNearbyFencesLoaded(boolean success, List<AoiBean> list) {
        // The list is cleared first so that a repeated load replaces the rows instead of appending
        // to them.
        aoiList.clear();
        if (success && list != null) {
            aoiList.addAll(list);
        } else {
            LogUtils.e(LOG_TAG, "load near by fences failed.");
        }
        if (upperAoi != null) {
            // The upper AOI goes second when there are two or more results, and first otherwise.
            // For example, [A, B, C] becomes [A, upper, B, C], [A] becomes [upper, A], and a
            // failed load shows only the upper AOI.
            aoiList.add(aoiList.size() <= 1 ? 0 : 1, upperAoi);
        }
        adapter.notifyDataSetChanged();
        loadingDialog.cancel();
    }

    @Override
    public void onCustomPoiLoaded(boolean b, String s, List<PoiAreaBean> list) {

    }

    public class AoiAdapter extends RecyclerView.Adapter<NearByAoiSelectActivity.AoiAdapter.AoiViewHolder> {

        class AoiViewHolder extends RecyclerView.ViewHolder {
            /**
             * Reassigned on every bind because holders are recycled, so a click returns the AOI
             * currently shown in that row.
             */
            AoiBean aoi;

            TextView aoiNameView;
            View selectedIndicator;
            public AoiViewHolder(View itemView) {
                super(itemView);
                aoiNameView = itemView.findViewById(R.id.imas_aoi_name);
                selectedIndicator = itemView.findViewById(R.id.imas_button);
                itemView.setOnClickListener((v) -> {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SELECTED_AOI, aoi);
                    setResult(RESULT_OK, intent);
                    NearByAoiSelectActivity.this.finish();
                });
            }
        }

        @Override
        public AoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aoi_selector, parent, false);
            return new AoiViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AoiViewHolder holder, int position) {
            AoiBean aoiBean = aoiList.get(position);
            holder.aoi = aoiBean;
            holder.aoiNameView.setText(aoiBean.getAoiName());
            holder.selectedIndicator.setVisibility(isCurrentAoi(aoiBean) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return aoiList.size();
        }
    }
}
