/*
 * Drives an expandable list whose groups are the AOIs in aoiList and whose children are the POI
 * areas that poiMap holds under each group's AOI id; each child row carries a horizontal strip of
 * POI chips bound by the inner PoiListAdapter. Both adapters share the selection state choicePoi,
 * choiceArea and selectedPoiIndex: a tap on a child row sets choiceArea, which decides which named
 * area shows its strip, and a tap on a chip toggles choicePoi and reports the chip to the
 * LocationSelectListener. Data arrives through refreshAoiList and refreshPoiList. setSelectedAoi
 * and setLocatedAoi do not redraw, and setChoicePoiBean reads them, so they are meant to be called
 * before it.
 */
package com.alibaba.android.geography.biz.explore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_data_remote.model.bean.CustomPoiBean;
import com.alibaba.android.rainbow_data_remote.model.bean.PoiAreaBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AoiPoiAdapter extends BaseExpandableListAdapter {

    private List<AoiBean> aoiList = new ArrayList<>();
    /**
     * Keyed by AOI id; while it is null (before refreshPoiList) every group reports zero children
     * and getChild returns null.
     */
    private Map<String, List<PoiAreaBean>> poiMap;
    private LocationSelectListener locationSelectListener;
    /**
     * When selectedAoi is set it overrides locatedAoi, both for marking the current group header
     * and for resolving the AOI in setChoicePoiBean.
     */
    private AoiBean locatedAoi, selectedAoi;
    // 自己选中的POI
    private CustomPoiBean choicePoi;
    /**
     * The area whose chip strip is shown among named areas; null keeps every named area's strip
     * hidden.
     */
    private PoiAreaBean choiceArea;

    /**
     * Converted to pixels once, when the adapter is constructed, using the application context.
     */
    private int firstPoiMargin = SystemUtils.dp2px(RBApplication.getInstance(), 30);

    /**
     * Position of the chosen POI inside its area's list, used to scroll strips; reset to 0
     * whenever the choice is cleared.
     */
    private int selectedPoiIndex = 0;

    public interface LocationSelectListener {
        void onPoiSelected(CustomPoiBean poiVo);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a missing map, an out-of-range group or a child index past the area
        // list.
        List<PoiAreaBean> areaWithPois = getPoiAreas(groupPosition);

        if (areaWithPois != null && areaWithPois.size() > childPosition) {
            PoiAreaBean areaWithPoi = areaWithPois.get(childPosition);

            return areaWithPoi;
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent from the application context, so the row's layout params
            // come from the list when it is attached.
            convertView = View.inflate(RBApplication.getInstance(), R.layout.item_aoi_select_poi_child, null);

            AoiViewHolder viewHolder = new AoiViewHolder();
            viewHolder.checkView = convertView.findViewById(R.id.iaspc_poi_check);
            viewHolder.poiName = (TextView) convertView.findViewById(R.id.iaspc_poi_name);
            viewHolder.poiList = (RecyclerView) convertView.findViewById(R.id.iaspc_poi_list);
            viewHolder.nameZone = convertView.findViewById(R.id.iaspc_poi_name_zone);

            setupLayoutManager(viewHolder.poiList);

            viewHolder.poiAdapter = new PoiListAdapter();

            viewHolder.poiList.setAdapter(viewHolder.poiAdapter);

            // The whole row shares one listener that finds its data through the holder tag set
            // just below.
            convertView.setOnClickListener(childClickListener);

            convertView.setTag(viewHolder);
        }

        // If there is no area at this index the row keeps whatever a recycled view last showed.
        List<PoiAreaBean> areaWithPois = getPoiAreas(groupPosition);
        if (areaWithPois != null && areaWithPois.size() > childPosition) {
            PoiAreaBean areaWithPoi = areaWithPois.get(childPosition);
            // aoiList.get is in range here because getPoiAreas returns non-null only when
            // groupPosition < aoiList.size().
            bindChildView((AoiViewHolder) convertView.getTag(), areaWithPoi, aoiList.get(groupPosition));

        }

        return convertView;
    }

    private List<PoiAreaBean> getPoiAreas(int groupPosition) {
        if (poiMap == null) {
            return null;
        }
        if (aoiList.size() <= groupPosition) {
            return null;
        }
        String aoiId = aoiList.get(groupPosition).getAoiId();

        // Null when the map has no entry for this AOI id, which getChildrenCount turns into zero
        // children.
        List<PoiAreaBean> areaWithPois = poiMap.get(aoiId);

        return areaWithPois;
    }

    private void setupLayoutManager(RecyclerView list) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RBApplication.getInstance());
        // Chips scroll sideways inside each child row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        list.setLayoutManager(linearLayoutManager);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<PoiAreaBean> areaWithPois = getPoiAreas(groupPosition);
        if (areaWithPois == null) {
            return 0;
        }
        return areaWithPois.size();
    }

    public CustomPoiBean getCustomPoiBean() {
        return choicePoi;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition < aoiList.size()) {
            return aoiList.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return aoiList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(RBApplication.getInstance(), R.layout.item_map_aoi_select, null);
            AoiGroupViewHolder viewHolder = new AoiGroupViewHolder();
            viewHolder.aoiNameView = (TextView) convertView.findViewById(R.id.imaf_aoi_name);
            viewHolder.followButton = convertView.findViewById(R.id.imaf_button);

            convertView.setTag(viewHolder);
        }

        AoiGroupViewHolder aoiGroupViewHolder = (AoiGroupViewHolder) convertView.getTag();
        AoiBean aoiBean = aoiList.get(groupPosition);
        String aoiName = StringUtils.combineCityAndAoiName(aoiBean.getCity(), aoiBean.getAoiName());
        // With no selectedAoi the located AOI is matched by id alone; once selectedAoi is set, the
        // check below replaces this and also requires the names to match. Example: located id "A",
        // selected null, group id "A" marks the header, but after selecting an AOI with id "A" and
        // a different name, no group is marked.
        boolean isLocated = selectedAoi == null && locatedAoi != null && aoiBean.getAoiId().equals(locatedAoi.getAoiId());

        if (selectedAoi != null) {
            isLocated = isSameAoi(aoiBean, selectedAoi);
        }

        // The marked group gets the current_location text before its combined city and AOI name,
        // and only that group shows the follow button.
        aoiGroupViewHolder.aoiNameView.setText(isLocated ? RBApplication.getInstance().getResources().getString(R.string.current_location) + aoiName : aoiName);
        aoiGroupViewHolder.followButton.setVisibility(isLocated ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private boolean isSameAoi(@NonNull AoiBean aoiBean, @NonNull AoiBean otherAoiBean) {
        // Both the AOI id and the AOI name must be equal.
        return aoiBean.getAoiId().equals(otherAoiBean.getAoiId()) && aoiBean.getAoiName().equals(otherAoiBean.getAoiName());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child taps are not delivered as list child clicks; each row's own click listener handles
        // them instead.
        return false;
    }

    private void bindChildView(AoiViewHolder aoiViewHolder, PoiAreaBean areaWithPoi, AoiBean aoiBean) {
        if (areaWithPoi == null) {
            return;
        }

        try {
            // An area with no name is shown as a bare chip strip with its name zone hidden.
            boolean isEmpty = TextUtils.isEmpty(areaWithPoi.getAreaStr());

            if (isEmpty) {
                aoiViewHolder.nameZone.setVisibility(View.GONE);

            } else {
                aoiViewHolder.nameZone.setVisibility(View.VISIBLE);
            }

            aoiViewHolder.poiName.setText(areaWithPoi.getAreaStr());

            // Assumes the strip sits directly inside a LinearLayout; the same params object is
            // written back after the margin changes.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) aoiViewHolder.poiList.getLayoutParams();
            // Unnamed areas always show their strip with a 15dp top margin. A named area shows it,
            // with no top margin, only when choiceArea and selectedAoi are set, the selected AOI's
            // id equals this group's AOI id and choiceArea's name equals this area's name.
            // Example: selected AOI "A", choiceArea "North"; in group "A" only the "North" row is
            // expanded, and in group "B" every named row stays collapsed.
            if (isEmpty) {
                aoiViewHolder.poiList.setVisibility(View.VISIBLE);
                params.topMargin = SystemUtils.dp2px(RBApplication.getInstance(), 15);

            } else {
                if (choiceArea == null || selectedAoi == null) {
                    aoiViewHolder.poiList.setVisibility(View.GONE);

                } else {
                    if (!selectedAoi.getAoiId().equals(aoiBean.getAoiId())) {
                        aoiViewHolder.poiList.setVisibility(View.GONE);

                    } else {
                        if (TextUtils.equals(choiceArea.getAreaStr(), areaWithPoi.getAreaStr())) {
                            aoiViewHolder.poiList.setVisibility(View.VISIBLE);
                            params.topMargin = 0;

                        } else {
                            aoiViewHolder.poiList.setVisibility(View.GONE);

                        }
                    }
                }
            }
            aoiViewHolder.poiList.setLayoutParams(params);

            // The strip is rebound on every call, so a recycled row always shows this area's
            // chips.
            aoiViewHolder.poiAdapter.setData(areaWithPoi.getDevicePoiVoList());

            // selectedPoiIndex is a single value shared by all rows, so every strip that has at
            // least that many chips scrolls to the same position. Any exception in this block, for
            // example from a null POI list, is printed and the rest of the bind is skipped.
            if (selectedPoiIndex < areaWithPoi.getDevicePoiVoList().size() && selectedPoiIndex >= 0) {
                aoiViewHolder.poiList.scrollToPosition(selectedPoiIndex);
            }

            // Stored so that childClickListener can tell which area was tapped.
            aoiViewHolder.area = areaWithPoi;
            aoiViewHolder.aoi = aoiBean;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAoiList(List<AoiBean> aois) {
        // Copies the given items into the adapter's own list; null leaves it empty.
        aoiList.clear();

        if (aois != null) {
            aoiList.addAll(aois);
        }

        notifyDataSetChanged();
    }

    public void refreshPoiList(Map<String, List<PoiAreaBean>> maps) {
        // Keeps the caller's map instance as is; later changes to it show up on the next redraw.
        this.poiMap = maps;

        notifyDataSetChanged();
    }

    /**
     * Resolves the current AOI from selectedAoi, or else locatedAoi. If the new POI belongs to
     * that AOI, it searches that AOI's areas for the first POI with the same name and records that
     * area and index. Example: POI "Cafe" in AOI "A", areas [North: Shop, Cafe] gives choiceArea
     * North and selectedPoiIndex 1.
     */
    public void setChoicePoiBean(CustomPoiBean choicePoi) {
        this.choicePoi = choicePoi;
        this.choiceArea = null;
        String aoiId;

        if (selectedAoi != null) {
            aoiId = selectedAoi.getAoiId();

        } else if (locatedAoi != null) {
            aoiId = locatedAoi.getAoiId();

        } else {
            aoiId = null;
        }

        // aoiList is never null; with no poiMap yet the POI is kept as given, choiceArea stays
        // null and the index is left unchanged.
        if (aoiList != null && poiMap != null) {
            // When no AOI is known, aoiId is null, equals returns false and the choice is cleared
            // below.
            if (choicePoi != null && choicePoi.getAoiId().equals(aoiId)) {
                List<PoiAreaBean> areas = poiMap.get(this.choicePoi.getAoiId());

                for (int j = 0; areas != null && j < areas.size(); j++) {
                    PoiAreaBean area = areas.get(j);

                    // The search stops at the first area that holds a match, so a name repeated
                    // across areas resolves to the earlier one.
                    if (this.choiceArea != null) {
                        break;
                    }

                    if (area.getDevicePoiVoList() == null) {
                        continue;
                    }

                    for (int i = 0; i < area.getDevicePoiVoList().size(); i++) {
                        // Within the AOI, POIs are matched by name only.
                        if (this.choicePoi.getPoiName().equals(area.getDevicePoiVoList().get(i).getPoiName())) {
                            this.choiceArea = area;
                            this.selectedPoiIndex = i;
                            break;
                        }
                    }
                }

            } else {
                // A null POI, or one that belongs to a different AOI, clears the whole selection.
                this.choicePoi = null;
                this.choiceArea = null;
                selectedPoiIndex = 0;
            }
        }

        notifyDataSetChanged();
    }

    public void setLocatedAoi(AoiBean locatedAoi) {
        // No redraw happens here; the value takes effect on the next bind or the next
        // setChoicePoiBean call.
        this.locatedAoi = locatedAoi;
    }

    public void setLocationSelectListener(LocationSelectListener locationSelectListener) {
        this.locationSelectListener = locationSelectListener;
    }

    public void setSelectedAoi(AoiBean selectedAoi) {
        this.selectedAoi = selectedAoi;
    }

    public void addAoiBean(AoiBean aoiBean) {
        aoiList.add(aoiBean);

        notifyDataSetChanged();
    }

    public void addAoiBean(int position, AoiBean aoiBean) {
        aoiList.add(position, aoiBean);

        notifyDataSetChanged();
    }

    /**
     * A row tap only sets choiceArea; choicePoi and selectedAoi stay as they are. A named area is
     * expanded only if selectedAoi is this group's AOI, and every other named area collapses.
     */
    private View.OnClickListener childClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AoiViewHolder aoiViewHolder = (AoiViewHolder) v.getTag();

            choiceArea = aoiViewHolder.area;

            notifyDataSetChanged();
        }
    };

    /**
     * An inner class, so chip binding and clicks read and write the outer adapter's choicePoi and
     * selectedPoiIndex directly.
     */
    private class PoiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<CustomPoiBean> pois;

        @Override
        public int getItemCount() {
            // Until setData is called, or if it is given null, the strip is empty.
            return pois == null ? 0 : pois.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            PoiViewHolder poiViewHolder = (PoiViewHolder) holder;
            CustomPoiBean poi = pois.get(pos);

            poiViewHolder.poiNameView.setText(poi.getPoiName());
            // The selected state marks the chip equal to choicePoi, so the layout's selector can
            // style it.
            poiViewHolder.poiNameView.setSelected(isSelectedPoi(poi));
            // The bound position is stored on the view for itemClickListener and is refreshed on
            // each bind.
            poiViewHolder.poiNameView.setTag(pos);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) poiViewHolder.poiNameView.getLayoutParams();
            // Without existing layout params the margin step is skipped.
            if (params == null) {
                return;
            }

            // Only the first chip gets the leading indent; the other positions reset it because
            // holders are recycled.
            if (pos == 0) {
                params.leftMargin = firstPoiMargin;

            } else {
                params.leftMargin = 0;

            }

            poiViewHolder.poiNameView.setLayoutParams(params);

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();

            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.item_aoi_select_poi, parent, false);

            return new PoiViewHolder(view);
        }

        public void setData(List<CustomPoiBean> data) {
            // The list reference is kept, not copied.
            this.pois = data;

            notifyDataSetChanged();
        }

        private class PoiViewHolder extends RecyclerView.ViewHolder {

            TextView poiNameView;

            public PoiViewHolder(View itemView) {
                super(itemView);
                poiNameView = (TextView) itemView.findViewById(R.id.iasp_poiname);
                // The listener is attached once per holder and reads the position from the tag
                // when tapped.
                poiNameView.setOnClickListener(itemClickListener);

            }
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer pos = (Integer) v.getTag();

                CustomPoiBean clickedPoi = pois.get(pos);

                // Tapping the chosen chip clears the choice and resets the index to 0; tapping any
                // other chip chooses it. The listener receives the tapped POI in both cases,
                // including when it was just deselected.
                if (isSelectedPoi(clickedPoi)) {
                    choicePoi = null;
                    selectedPoiIndex = 0;

                } else {
                    choicePoi = clickedPoi;
                    selectedPoiIndex = pos;
                }

                // Redrawing the outer list rebinds every row and so every strip, which updates the
                // selected chip everywhere.
                AoiPoiAdapter.this.notifyDataSetChanged();

                if (locationSelectListener != null) {
                    locationSelectListener.onPoiSelected(clickedPoi);
                }
            }
        };

        private boolean isSelectedPoi(@NonNull CustomPoiBean clickedPoi) {
            try {
                // Equal when both the AOI id and the POI name match; any exception raised during
                // the comparison is printed and treated as not selected.
                return choicePoi != null && choicePoi.getAoiId().equals(clickedPoi.getAoiId()) && choicePoi.getPoiName().equals(clickedPoi.getPoiName());

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private class AoiGroupViewHolder {
        TextView aoiNameView;
        View followButton;
    }

    private class AoiViewHolder {
        View checkView;
        TextView poiName;
        RecyclerView poiList;
        View nameZone;
        PoiAreaBean area;
        PoiListAdapter poiAdapter;
        AoiBean aoi;
    }
}
