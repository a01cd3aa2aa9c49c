/*
 * One day of the waterfall: a date and the WaterfallAoiFeedBean groups posted under it, held in
 * CommunityWaterfallPostVO's oneDayPostResults.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class WaterfallDateFeedBean implements Serializable {
    private List<WaterfallAoiFeedBean> postFeedResultList;
    /**
     * fastjson parses this into a java.util.Date; a missing key leaves it null.
     */
    private Date date;
    private Date auxiliaryDate;

    public Date getDate() {
        return date;
    }

    public List<WaterfallAoiFeedBean> getPostFeedResultList() {
        return postFeedResultList;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPostFeedResultList(List<WaterfallAoiFeedBean> postFeedResultList) {
        this.postFeedResultList = postFeedResultList;
    }

    /**
     * Prints the nested groups through their own toString, so one call renders every
     * WaterfallAoiFeedBean beneath this day along with its posts.
     */
    @Override
    public String toString() {
        return "WaterfallDateFeedBean{" +
                "postFeedResultList=" + postFeedResultList +
                ", date=" + date +
                '}';
    }
}
