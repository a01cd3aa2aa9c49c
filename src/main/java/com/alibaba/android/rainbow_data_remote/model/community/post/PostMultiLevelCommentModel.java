/*
 * Holds one page of PostCommentModel comments together with paging flags, so a caller can show the
 * list and decide whether to request another page.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;
import java.util.List;

public class PostMultiLevelCommentModel implements Serializable{

    private boolean firstPage;
    private boolean hasNextPage;
    private boolean hasPreviousPage;
    /**
     * lastPage and nextPage are page numbers that default to 0 when absent. The boolean flags
     * default to false, so a missing hasNextPage reads as no further page.
     */
    private int lastPage;
    private int nextPage;
    private List<PostCommentModel> list;

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public List<PostCommentModel> getList() {
        return list;
    }

    public void setList(List<PostCommentModel> list) {
        this.list = list;
    }

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public boolean isHasPreviousPage() {
        return hasPreviousPage;
    }

    public void setHasPreviousPage(boolean hasPreviousPage) {
        this.hasPreviousPage = hasPreviousPage;
    }
}
