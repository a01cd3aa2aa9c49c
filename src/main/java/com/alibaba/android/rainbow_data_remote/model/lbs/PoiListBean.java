/*
 * One page of POI results: the PoiBean list plus the cursors that the next request needs. The
 * three next* values are separate cursors, two offsets and a page number. hasNextPage tells
 * whether another page exists.
 */
package com.alibaba.android.rainbow_data_remote.model.lbs;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Title: PoiListBean
 */
public class PoiListBean implements Serializable {

    /**
     * 下一页的 offset 的起点
     */
    private int nextGaodeOffset;

    /**
     * 下一页的自己拉取的点的 offset 起点
     */
    private int nextCustomOffset;

    /**
     * 下一页的 page 起点
     */
    private int nextPageNum;
    /**
     * 是否有下一页
     */
    private boolean hasNextPage;

    /**
     * The field has the concrete ArrayList type and is null when the response had no poiList.
     */
    private ArrayList<PoiBean> poiList;

    public int getNextCustomOffset() {
        return nextCustomOffset;
    }

    public int getNextGaodeOffset() {
        return nextGaodeOffset;
    }

    public int getNextPageNum() {
        return nextPageNum;
    }

    public ArrayList<PoiBean> getPoiList() {
        return poiList;
    }

    /**
     * This is a primitive boolean, so a missing flag reads as false, meaning there is no further
     * page.
     */
    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public void setNextCustomOffset(int nextCustomOffset) {
        this.nextCustomOffset = nextCustomOffset;
    }

    public void setNextGaodeOffset(int nextGaodeOffset) {
        this.nextGaodeOffset = nextGaodeOffset;
    }

    public void setNextPageNum(int nextPageNum) {
        this.nextPageNum = nextPageNum;
    }

    public void setPoiList(ArrayList<PoiBean> poiList) {
        this.poiList = poiList;
    }
}
