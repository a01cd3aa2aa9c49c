/*
 * Parses a story-list response. From the result object it reads a total count, a list of feed
 * posts decoded by fastjson, and a map from long keys to int day values. parseResponse fills these
 * fields in that order and stops at the first empty piece, so the fields after that point stay
 * unset.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetStoryPostListVO extends BaseVO{
    private List<FeedPostBean> storyPostList;
    private long total;
    /**
     * Created empty, so getDaysMap never returns null; parseResponse only adds to the map and
     * never clears it, so a second parse merges into the first.
     */
    private Map<Long,Integer> daysMap = new HashMap<>();

    public Map<Long, Integer> getDaysMap() {
        return daysMap;
    }


    public List<FeedPostBean> getStoryPostList() {
        return storyPostList;
    }

    public long getTotal() {
        return total;
    }

    @Override
    public void parseResponse(final JSONObject jsonObj) {
        if(jsonObj == null) {
            return;
        }

        try{
            if(!jsonObj.containsKey("result")) {
                return;
            }
            final JSONObject storyPostObject = jsonObj.getJSONObject("result");

            if (storyPostObject == null) {
                return;
            }
            if(storyPostObject.containsKey("total")) {
                total = storyPostObject.getLong("total");
            }
            if(storyPostObject.containsKey("feedPostDetailModels")) {
                final String content = storyPostObject.getString("feedPostDetailModels");
                // An empty list string returns at once, which also skips postDaysOrder even when
                // it is present.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                storyPostList = JSON.parseObject(content, new TypeReference<List<FeedPostBean>>() {
                });
            }

            if(storyPostObject.containsKey("postDaysOrder")) {
                final String daysContent = storyPostObject.getString("postDaysOrder");
                if (TextUtils.isEmpty(daysContent)) {
                    return;
                }
                final JSONObject daysMapJson = JSON.parseObject(daysContent);

                if (daysMapJson == null) {
                    return;
                }

                final Set<String> keys = daysMapJson.keySet();
                for(final String key : keys){
                    // Each value must be a JSON string: for {"20":"3"} the entry 20L→3 is stored.
                    // A numeric value fails the String cast and a non-numeric key fails parseLong;
                    // both are caught below, and entries already added are kept.
                    final String value = (String)daysMapJson.get(key);
                    daysMap.put(Long.parseLong(key), Integer.parseInt(value));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
