/*
 * Lets the user search for nearby points of interest by keyword around a coordinate from the
 * launching intent, and returns the chosen POI with its area of interest to the caller. Typing,
 * the search button and pull-up load more all go through searchPoi, which queries
 * SearchPoiNearByApi on an IO thread, keeps paging cursors in fields and fills poiList on the main
 * thread. PoiAdapter renders poiList, and once the server reports no further page it adds a
 * trailing row that opens the POI creation screen. Picking a row reverse-geocodes it before
 * finishing. A created POI comes back through onActivityResult and is returned under the same
 * "poi" and "aoi" keys.
 */
package com.alibaba.android.geography.biz.explore;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.map.LocationHelper;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.api.SearchPoiNearByApi;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.GetPoiNearByVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiListBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/map/search_poi")
public class PoiSearchActivity extends BaseActivity implements View.OnClickListener {
    private static final int MAX_SEARCH_RESULTS = 50;
    //---------- parameters for extract -------------------------
    public static final String EXTRA_LONG = "extra_long";
    /**
     * Intent extra keys read by readIntent: the search centre coordinates (a missing value falls
     * back to 0) and two serialized AoiBean objects that are passed on to the POI creation screen.
     */
    public static final String EXTRA_LAT = "extra_lat";
    public static final String EXTRA_UPPER_AOI = "extra_upper_aoi";
    public static final String EXTRA_CURRENT_AOI = "extra_current_aoi";
    /**
     * Request code used when launching POI creation; onActivityResult looks only at resultCode and
     * data, not at this code.
     */
    private static final int REQUEST_CREATE_POI = 16;

    private RecyclerView recyclerView;
    private PoiAdapter adapter;
    private EditText inputEditText;
    private LinearLayout emptyLayout;
    private double longitude;
    private double latitude;
    private AoiBean upperAoi;
    private AoiBean currentAoi;
    private RefreshLayout refreshLayout;
    /**
     * Set from the last successful response's hasNextPage flag; while true the adapter adds the
     * create-POI row and load more stops without sending a request.
     */
    private boolean noMoreData;

    private List<PoiBean> poiList = new ArrayList<>();
    /**
     * Keeps requests from overlapping: searchPoi claims it with getAndSet, and it is cleared when
     * a response arrives on the main thread or when load more returns early.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Set when a refresh is asked for while a request is in flight, so the latest query text is
     * searched once that request completes.
     */
    private boolean pendingRefresh;
    /**
     * Paging cursors sent with each request; a refresh resets them to 1, 20 and 0, and each
     * successful response replaces them with the server's next values.
     */
    private int pageNum = 1;
    private int gaodeOffset = 20;
    private int customOffset;

    private void loadMore() {
        searchPoi(false);
    }

    /**
     * Reverse-geocodes the picked POI's loc pair to find its area of interest, then finishes with
     * RESULT_OK carrying both, or with RESULT_CANCELED when no area comes back. The isFinishing
     * check skips setResult and finish if the activity is already closing when the callback runs.
     */
    private void selectPoi(int position) {
        PoiBean poi = poiList.get(position);
        LocationHelper.reGeocodeSearchAoi(poi.getLoc()[1], poi.getLoc()[0], (result, bean) -> {
            if (isFinishing()) {
                return;
            }
            if (bean != null && bean.getBean() != null) {
                Intent intent = new Intent();
                intent.putExtra("poi", poi);
                intent.putExtra("aoi", bean.getBean());
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        });
    }

    /**
     * Missing AOI extras stay null and are passed on unchanged to the creation screen.
     */
    private void readIntent() {
        Intent intent = getIntent();
        longitude = intent.getDoubleExtra(EXTRA_LONG, 0);
        latitude = intent.getDoubleExtra(EXTRA_LAT, 0);
        upperAoi = (AoiBean) intent.getSerializableExtra(EXTRA_UPPER_AOI);
        currentAoi = (AoiBean) intent.getSerializableExtra(EXTRA_CURRENT_AOI);
    }

    private void showEmpty(boolean isEmpty) {
        if (isEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.asp_refresh_layout);
        refreshLayout.setLoadmoreFinished(false);
        // Pull-up load more fetches the next page with the cursors kept from the last response.
        refreshLayout.setOnLoadmoreListener(refreshLayout -> loadMore());

        emptyLayout = (LinearLayout) findViewById(R.id.ll_search_poi_empty);
        recyclerView = (RecyclerView) findViewById(R.id.search_poi_recycler);
        adapter = new PoiAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    // edittext 需要手动关闭软键盘
                    SystemUtils.hideKeyboard(PoiSearchActivity.this, inputEditText);
                }
            }
        });
        inputEditText = (EditText) findViewById(R.id.ed_search_poi_input);
        // Each edit starts a fresh first-page search; edits made while a request runs collapse
        // into one pending refresh.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchPoi(true);
            }
        });
        findViewById(R.id.iv_search_poi_back).setOnClickListener(this);
        findViewById(R.id.tv_search_poi).setOnClickListener(this);
    }

    /**
     * Opens the POI creation screen with the typed text as the suggested name plus the launch
     * coordinates and areas; its result arrives in onActivityResult.
     */
    private void createPoi(String advice) {
        AnalyticsTracker.onUTPageClick("Page_LANFxCameraSent", "new_poi_click");

        RBActivityLauncherUtils.enterPoiCreateActivityForResult(
                PoiSearchActivity.this,
                advice,
                longitude,
                latitude,
                upperAoi,
                currentAoi,
                REQUEST_CREATE_POI
        );
    }

    /**
     * Runs one page of the keyword search: needRefresh true starts over from the first page and
     * replaces the list, false appends the next page. Empty input returns at once and leaves the
     * current list and flags untouched.
     */
    private void searchPoi(boolean needRefresh) {
        if (TextUtils.isEmpty(inputEditText.getText())) {
            return;
        }
        // Only one request runs at a time. A load more made while one is in flight is dropped; a
        // refresh is remembered and run once the current request completes. The flag is cleared
        // in the subscriber.
        if (loading.getAndSet(true)) {
            if (needRefresh) {
                pendingRefresh = true;
            }
            return;
        }
        if (needRefresh) {
            pageNum = 1;
            gaodeOffset = 20;
            customOffset = 0;
            // Re-enables load more, which an earlier exhausted search may have turned off.
            refreshLayout.setLoadmoreFinished(false);
        } else {
            // No request is sent on this path, so the flag has to be cleared here; otherwise
            // loading would stay set and every later search would be dropped.
            if (noMoreData) {
                refreshLayout.finishLoadmore();
                refreshLayout.setLoadmoreFinished(true);
                loading.set(false);
                return;
            }
        }
        // The query text and cursors are read inside the callable on the IO thread when the
        // request is built, not at the moment searchPoi was called.
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            String query = inputEditText.getText().toString();
            params.put("keyword", query);
            params.put("latitude", Double.toString(latitude));
            params.put("longitude", Double.toString(longitude));
            // The search radius is fixed at 2000 for every request.
            params.put("distance", Integer.toString(2000));
            params.put("gaodeOffset", String.valueOf(gaodeOffset));
            params.put("customOffset", String.valueOf(customOffset));
            params.put("pageNum", String.valueOf(pageNum));
            SearchPoiNearByApi api = new SearchPoiNearByApi();
            return (GetPoiNearByVO) ApiRequestProxy.acquireVO(api, params, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // Cleared first so that the pending refresh below, or any later call, can
                    // start a request.
                    loading.set(false);
                    // A response counts only if both success flags are set and it has a pois
                    // block; anything else empties the list and shows the empty view.
                    if (vo != null && vo.getPois() != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        PoiListBean pois = vo.getPois();
                        // A refresh clears the old rows only now, so the previous results stay
                        // visible while the new page loads; load more just stops the footer
                        // spinner.
                        if (needRefresh) {
                            poiList.clear();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                        // Example: a page that reports next page 2 with hasNextPage false sets
                        // noMoreData, so the adapter shows the results plus one create-POI row and
                        // the next load more returns without a request.
                        gaodeOffset = pois.getNextGaodeOffset();
                        customOffset = pois.getNextCustomOffset();
                        pageNum = pois.getNextPageNum();
                        noMoreData = !pois.isHasNextPage();
                        List<PoiBean> poiBeans = pois.getPoiList();
                        if (poiBeans != null && !poiBeans.isEmpty()) {
                            poiList.addAll(poiBeans);
                        }
                        adapter.notifyDataSetChanged();
                        showEmpty(false);
                    } else {
                        poiList.clear();
                        adapter.notifyDataSetChanged();
                        showEmpty(true);
                    }
                    // A refresh asked for during this request runs now with the current input,
                    // whatever this response was.
                    if (pendingRefresh) {
                        pendingRefresh = false;
                        searchPoi(true);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            PoiBean poi = (PoiBean) data.getSerializableExtra("key_custom_poi");
            AoiBean aoi = (AoiBean) data.getSerializableExtra("key_custom_aoi");
            Intent intent = new Intent();
            intent.putExtra("poi", poi);
            intent.putExtra("aoi", aoi);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_search_poi_back) {
            finish();
        } else if (id == R.id.tv_search_poi) {
            searchPoi(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.alibaba.android.luffy.R.layout.activity_search_poi);
        readIntent();
        setWhiteStatusBar();
        initView();
        searchPoi(true);
    }

    private class PoiAdapter extends RecyclerView.Adapter {
        private static final int TYPE_POI = 0;
        private static final int TYPE_ADVICE = 1;

        @Override
        public int getItemCount() {
            // Example: with 20 POIs loaded and noMoreData set this returns 21, and getItemViewType
            // maps position 20 to TYPE_ADVICE.
            int dataCount = (poiList == null) ? 0 : poiList.size();
            // once all pages are loaded, an extra row offers to create a new POI
            return noMoreData ? (dataCount + 1) : dataCount;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PoiViewHolder) {
                String name = poiList.get(position).getPoiName();
                ((PoiViewHolder) holder).position = position;
                ((PoiViewHolder) holder).nameView.setText(name);
            } else if (holder instanceof AdviceViewHolder) {
                // The advice row is bound from the live input text, so it offers whatever is
                // currently typed.
                String name = inputEditText.getText().toString();
                ((AdviceViewHolder) holder).advice = name;
                ((AdviceViewHolder) holder).adviceView.setText(getString(R.string.poi_advice_create) + name);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the loaded POIs is the advice row, which exists only while
            // noMoreData is set.
            return position < poiList.size() ? TYPE_POI : TYPE_ADVICE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            if (type == TYPE_POI) {
                final View view = LayoutInflater.from(PoiSearchActivity.this).inflate(R.layout.item_map_aoi_select, parent, false);
                return new PoiViewHolder(view);
            } else {
                View view = View.inflate(PoiSearchActivity.this, R.layout.item_map_aoi_advice, null);
                return new AdviceViewHolder(view);
            }
        }

        private class PoiViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            View buttonView;
            /**
             * Set on every bind and read when the row is clicked, so a recycled holder selects the
             * POI it currently shows.
             */
            public int position;

            public PoiViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.imaf_aoi_name);
                buttonView = itemView.findViewById(R.id.imaf_button);
                itemView.setClickable(true);
                itemView.setOnClickListener(v -> selectPoi(position));
            }
        }

        private class AdviceViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView adviceView;
            /**
             * Set on bind from the input text and handed to createPoi when the row is tapped.
             */
            public String advice;

            public AdviceViewHolder(View itemView) {
                super(itemView);
                itemView.setClickable(true);
                itemView.setOnClickListener(v -> createPoi(advice));
                titleView = (TextView) itemView.findViewById(R.id.imad_title);
                adviceView = (TextView) itemView.findViewById(R.id.imad_advice);
            }
        }
    }
}
