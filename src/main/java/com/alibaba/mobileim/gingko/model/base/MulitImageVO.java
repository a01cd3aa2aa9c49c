package com.alibaba.mobileim.gingko.model.base;

import java.io.Serializable;
import java.util.List;

/**
 * The pictures the multi-picture viewer pages through and the one it opens at.
 */
public class MulitImageVO implements Serializable {

    private int currentIndex;
    private List<PicViewObject> picViewList;

    public MulitImageVO(int currentIndex, List<PicViewObject> picViewList) {
        this.currentIndex = currentIndex;
        this.picViewList = picViewList;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<PicViewObject> getPicViewList() {
        return picViewList;
    }
}
