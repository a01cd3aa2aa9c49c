/*
 * Searches areas of interest as the user types and lists the matches; tapping a match opens the
 * feed for that place. Every text change goes through onQueryChanged, which either cancels the
 * search and clears the list for an empty query or hands the text to AoiSearchPresenter. The
 * presenter reports back through searchCallback, which refills aoiList for AoiAdapter and switches
 * between the list and the empty view. onCreate builds the views before the presenter, and both
 * are in place before the user can type.
 */
package com.alibaba.android.geography.biz.explore;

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
import com.alibaba.android.geography.biz.explore.fence.AoiSearchPresenter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.SearchAoiTextView;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.rainbow_data_remote.model.bean.SearchAoiInfoBean;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/world/explore/search")
public class WorldAoiSearchActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private AoiAdapter adapter;
    private LinearLayout emptyLayout;
    private EditText inputEditText;
    /**
     * Runs the AOI search and reports to searchCallback; it is created in onCreate after initView,
     * and onQueryChanged relies on it existing.
     */
    private AoiSearchPresenter searchRequester;

    private List<SearchAoiInfoBean> aoiList = new ArrayList<>();
    /**
     * Kept in a field and registered in initView, so every edit of the input calls onQueryChanged.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            onQueryChanged();
        }
    };
    /**
     * Replaces aoiList on each result. Results that arrive after the input was cleared are not
     * added, but the list view stays shown instead of the empty view. A failed or empty result
     * shows the empty view.
     */
    AoiSearchPresenter.AoiSearchView searchCallback = new AoiSearchPresenter.AoiSearchView() {
        @Override
        public void onSearchAoiInfoResult(boolean success, List<SearchAoiInfoBean> resultList) {
            aoiList.clear();
            if (success && resultList != null && resultList.size() != 0) {
                if (!TextUtils.isEmpty(inputEditText.getText())) {
                    aoiList.addAll(resultList);
                }
                adapter.notifyDataSetChanged();
                showEmpty(false);
            } else {
                adapter.notifyDataSetChanged();
                showEmpty(true);
            }
        }
    };

    private void initView() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_search_aoi_empty);
        recyclerView = (RecyclerView) findViewById(R.id.search_aoi_recycler);
        adapter = new AoiAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        inputEditText = (EditText) findViewById(R.id.ed_search_aoi_input);
        inputEditText.addTextChangedListener(textWatcher);
        findViewById(R.id.tv_search_aoi_back).setOnClickListener(this);
    }

    private void createRequester() {
        searchRequester = new AoiSearchPresenter(searchCallback);
    }

    /**
     * An empty query cancels any running request through unsubscribed and hides the empty view, so
     * clearing the field leaves a blank screen rather than a no-results message.
     */
    private void onQueryChanged() {
        if (TextUtils.isEmpty(inputEditText.getText())) {
            searchRequester.unsubscribed();

            aoiList.clear();
            adapter.notifyDataSetChanged();
            showEmpty(false);
            return;
        }
        searchRequester.requestSearchAoiInfo(inputEditText.getText().toString());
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


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search_aoi_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.alibaba.android.luffy.R.layout.activity_search_aoi);
        setWhiteStatusBar();
        initView();
        createRequester();
    }

    private class AoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SearchAoiTextView aoiTextView;
        private TextView titleView;

        public AoiViewHolder(View itemView) {
            super(itemView);
            aoiTextView = (SearchAoiTextView) itemView.findViewById(R.id.tv_search_aoi_name);
            titleView = (TextView) itemView.findViewById(R.id.tv_search_aoi_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition can be -1, or can point past aoiList if the list changed since the
            // last layout, so the range check keeps a stale tap from reading a wrong index.
            int position = getLayoutPosition();
            if (position >= 0 && position < aoiList.size()) {
                SearchAoiInfoBean model = aoiList.get(position);
                if (model == null) {
                    return;
                }

                // A result with a POI id opens the POI feed, otherwise the area feed. Names go
                // through handleSearchAoiText and are converted to plain strings before launching.
                if (!TextUtils.isEmpty(model.getPoiId())) {
                    RBActivityLauncherUtils.enterPoiFeed(
                            WorldAoiSearchActivity.this,
                            model.getAoiId(),
                            URLSpanNoUnderline.handleSearchAoiText(model.getAoiName()).toString(),
                            model.getCity(),
                            model.getPoiId(),
                            URLSpanNoUnderline.handleSearchAoiText(model.getPoiName()).toString(),
                            false);
                } else {
                    RBActivityLauncherUtils.enterAoiFeed(
                            WorldAoiSearchActivity.this,
                            model.getAoiId(),
                            URLSpanNoUnderline.handleSearchAoiText(model.getAoiName()).toString(),
                            model.getCity(),
                            false);
                }
            }
        }
    }

    private class AoiAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return (aoiList == null) ? 0 : aoiList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SearchAoiInfoBean model = aoiList.get(position);
            AoiViewHolder aoiViewHolder = (AoiViewHolder) holder;
            if (model != null) {
                // Only the first row shows the title, which acts as a single header over the list.
                // Every bind sets visibility because holders are recycled.
                if (position == 0) {
                    aoiViewHolder.titleView.setVisibility(View.VISIBLE);
                } else {
                    aoiViewHolder.titleView.setVisibility(View.GONE);
                }
                // Rows without a POI name show country, city and area name; rows that have one
                // also get the POI name.
                if (TextUtils.isEmpty(model.getPoiName())) {
                    aoiViewHolder.aoiTextView.setSearchAoiText(
                            StringUtils.combineCountryCityAoiName(model.getCountry(), model.getCity(), model.getAoiName())
                    );
                } else {
                    aoiViewHolder.aoiTextView.setSearchAoiText(
                            StringUtils.combineCountryCityAoiPoiName(
                                    model.getCountry(),
                                    model.getCity(),
                                    model.getAoiName(),
                                    model.getPoiName()
                            )
                    );
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so the item layout's own layout
            // parameters apply inside the list.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_aoi, parent, false);
            return new AoiViewHolder(view);
        }
    }
}
