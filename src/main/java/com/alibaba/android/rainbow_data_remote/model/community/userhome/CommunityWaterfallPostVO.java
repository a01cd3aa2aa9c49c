/*
 * Parses the waterfall reply into a list of per-day groups plus a timeLine value. The nesting runs
 * from WaterfallDateFeedBean to WaterfallAoiFeedBean to FeedPostBean.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/***
 * 头图瀑布流接口
 *
 */
public class CommunityWaterfallPostVO extends BaseVO {

    private List<WaterfallDateFeedBean> oneDayPostResults;
    private long timeLine;

    public List<WaterfallDateFeedBean> getOneDayPostResults() {
        return oneDayPostResults;
    }

    public long getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(long timeLine) {
        this.timeLine = timeLine;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        String jsonStr = result.getString("result");
        // fastjson builds a throwaway instance of this same class, then its two fields are copied
        // here. The public setters are how fastjson fills that instance's private fields.
        CommunityWaterfallPostVO vo = JSON.parseObject(jsonStr, CommunityWaterfallPostVO.class);
        oneDayPostResults = vo.getOneDayPostResults();
        timeLine = vo.getTimeLine();
    }

    public void setOneDayPostResults(List<WaterfallDateFeedBean> oneDayPostResults) {
        this.oneDayPostResults = oneDayPostResults;
    }

    /**
     * timeLine is quoted in the output although it is a long, e.g. timeLine='42'.
     */
    @Override
    public String toString() {
        return "CommunityWaterfallPostVO{" +
                "oneDayPostResults=" + oneDayPostResults +
                ", timeLine='" + timeLine + '\'' +
                '}';
    }
}
