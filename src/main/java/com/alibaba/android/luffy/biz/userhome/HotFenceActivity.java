/*
 * Lists hot areas or hot points passed in as JSON strings in Intent extras. Each row shows a
 * cover, a title and post/sender counts, and a tap opens the matching feed. readExtras parses the
 * area list and falls back to the point list only when no area string is given. onCreate finishes
 * the activity at once if both lists end up empty; otherwise it fixes isAoiMode, which every
 * adapter accessor uses to pick its source list. In point mode the area id, name and city come
 * from the activity's own extras rather than from each item.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.SubHotAoiContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubHotPoiContent;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

@Route(path = "/rainbow/home/userhome/hotfence")
public class HotFenceActivity extends TopBarActivity {
    private final String TAG="UserAoiLightActivity";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HotFenceAdapter adapter;
    /**
     * Point list, read only when the area-list extra is missing or empty.
     */
    List<SubHotPoiContent> poiList;
    List<SubHotAoiContent> aoiList;
    private String aoiId;
    private String aoiName;
    private String aoiCity;
    /**
     * Decided once in onCreate from whether aoiList has items, and consulted by every adapter
     * accessor.
     */
    private boolean isAoiMode=true;
    private String title;
    public static final String EXTRA_AOI_LIST="aoi_list";
    public static final String EXTRA_AOI_CITY="aoi_city";
    public static final String EXTRA_TITLE="title";
    public static final String EXTRA_AOI_ID="aoi_id";
    public static final String EXTRA_AOI_NAME="aoi_name";
    public static final String EXTRA_POI_LIST="poi_list";

    /**
     * Cover thumbnail edge in pixels (80dp), used to size the image URL.
     */
    private int coverSize;
    private void initRecyclerView(){
        recyclerView=(RecyclerView)findViewById(R.id.aua_recyclerview);
        layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new HotFenceAdapter();
        recyclerView.setAdapter(adapter);
    }


    private void readExtras(){
        Intent intent=getIntent();
        String aoiListStr=intent.getStringExtra(EXTRA_AOI_LIST);
        title=intent.getStringExtra(EXTRA_TITLE);
        aoiId=intent.getStringExtra(EXTRA_AOI_ID);
        aoiName=intent.getStringExtra(EXTRA_AOI_NAME);
        aoiCity=intent.getStringExtra(EXTRA_AOI_CITY);
        String poiListStr=intent.getStringExtra(EXTRA_POI_LIST);
        // The area list takes precedence: when its string is present, the point-list string is
        // never parsed.
        if (!TextUtils.isEmpty(aoiListStr)) {
            aoiList = JSON.parseObject(aoiListStr, new TypeReference<List<SubHotAoiContent>>() {
            });
        }else if (!TextUtils.isEmpty(poiListStr)){
            poiList= JSON.parseObject(poiListStr,new TypeReference<List<SubHotPoiContent>>(){});
        }
    }

    private void initView(){
        setTitle(title);
        initRecyclerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_aoilight);
        coverSize=SystemUtils.dp2px(this,80.0f);
        readExtras();
        // For example, an area extra of "[]" is non-empty, so the point extra is skipped; it then
        // parses to an empty list and the activity finishes.
        if ((poiList==null || poiList.isEmpty()) && (aoiList==null || aoiList.isEmpty())){
            finish();
            return;
        }
        isAoiMode=(aoiList!=null && !aoiList.isEmpty());
        initView();
    }

    private class HotFenceAdapter extends  RecyclerView.Adapter<HotFenceAdapter.HotFenceViewHolder>{
        private String getCoverAt(int pos){
            if (isAoiMode){
                return aoiList.get(pos).getAoiCover();
            }else{
                return poiList.get(pos).getPoiCover();
            }
        }
        private String getTitleAt(int pos){
            if (isAoiMode){
                SubHotAoiContent aoi=aoiList.get(pos);
                return StringUtils.combineCityAndAoiName(aoi.getCity(),aoi.getAoiName());
            }else{
                return poiList.get(pos).getPoiName();
            }
        }
        private int getPostCountAt(int pos){
            if (isAoiMode){
                // Area post counts arrive as strings and are parsed to int, while point counts are
                // Long values narrowed to int.
                return Integer.parseInt(aoiList.get(pos).getAoiPostCount());
            }else{
                return (int) poiList.get(pos).getPoiPostCount().longValue();
            }
        }
        private int getSenderCountAt(int pos){
            if (isAoiMode){
                return aoiList.get(pos).getSenderCount();
            }else{
                return poiList.get(pos).getSenderCount();
            }
        }
        private String getAoiIdAt(int pos){
            // In point mode every row returns the same area id from the extras, which becomes the
            // parent area of the point feed.
            return isAoiMode?aoiList.get(pos).getAoiId():aoiId;
        }

        private String getAoiNameAt(int pos){
            return isAoiMode?aoiList.get(pos).getAoiName():aoiName;
        }
        private String getCityAt(int pos){
            return  isAoiMode?aoiList.get(pos).getCity():aoiCity;
        }
        private String getPoiIdAt(int pos){
            // Null in area mode; these values are used only when opening a point feed.
            return isAoiMode?null:poiList.get(pos).getPoiId();
        }
        private String getPoiNameAt(int pos){
            return isAoiMode?null:poiList.get(pos).getPoiName();
        }
        @Override
        public int getItemCount() {
            return isAoiMode?aoiList.size():poiList.size();
        }

        @Override
        public void onBindViewHolder(HotFenceViewHolder holder, int position) {
            holder.titleView.setText(getTitleAt(position));
            int postCount=getPostCountAt(position);
            int senderCount=getSenderCountAt(position);
            // With no sender count only the post count is formatted. Otherwise both are passed,
            // sender count first, to the combined string.
            if (senderCount<=0){
                holder.postCountView.setText(String.format(holder.titleView.getResources().getString(R.string.post_count_fence),postCount));
            }else {
                holder.postCountView.setText(String.format(holder.titleView.getResources().getString(R.string.feed_head_aoi_info), senderCount,postCount));
            }
            holder.coverView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(getCoverAt(position),coverSize,false));
            // The position is stored for the click listener, which reads it back as an Integer.
            holder.setTag(position);
            // The last row gets a bottom margin equal to its top margin and every other row gets
            // zero. Both cases are set because recycled holders keep their previous layout params.
            holder.resetItemMargin(position);
        }

        @Override
        public HotFenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView= LayoutInflater.from(HotFenceActivity.this).inflate(R.layout.item_hot_fence,parent,false);
            HotFenceViewHolder holder=new HotFenceViewHolder(itemView);
            return holder;
        }

        public class HotFenceViewHolder extends RecyclerView.ViewHolder{
            private TextView titleView;
            private SimpleDraweeView coverView;
            private TextView postCountView;
            private Object tag;
            private View itemContainer;

            public void setTag(Object tag) {
                this.tag = tag;
            }

            public HotFenceViewHolder(View itemView) {
                super(itemView);

                titleView=(TextView)itemView.findViewById(R.id.iual_aoiname);
                coverView=(SimpleDraweeView) itemView.findViewById(R.id.iual_img);
                // clickListener is a field initializer, so it has already run after super() and is
                // non-null here.
                itemView.setOnClickListener(clickListener);
                postCountView=(TextView)itemView.findViewById(R.id.iual_aoilight_time);
                itemContainer=itemView.findViewById(R.id.iual_item);
            }

            public void resetItemMargin(int pos){
                FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)itemContainer.getLayoutParams();
                if (pos==getItemCount()-1){
                    layoutParams.bottomMargin=layoutParams.topMargin;
                }else{
                    layoutParams.bottomMargin=0;
                }
                itemContainer.setLayoutParams(layoutParams);
            }
            private View.OnClickListener clickListener=new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos=(Integer)tag;
                    if (isAoiMode){
                        RBActivityLauncherUtils.enterAoiFeed(getActivity(),getAoiIdAt(pos),getAoiNameAt(pos),getCityAt(pos),false);
                    }else{
                        // A point feed also receives the parent area's id, name and city taken
                        // from the extras.
                        RBActivityLauncherUtils.enterPoiFeed(getActivity(),getAoiIdAt(pos),getAoiNameAt(pos),getCityAt(pos),getPoiIdAt(pos),getPoiNameAt(pos),false);

                    }
                }
            };
        }

        /**
         * Exposes the outer activity to the listener declared inside the view holder.
         */
        final HotFenceActivity getActivity(){
            return HotFenceActivity.this;
        }

    }
}
