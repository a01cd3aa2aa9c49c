/*
 * Carries one banner resource as plain Serializable state: a name, a resource URL, a jump URL, a
 * visibility string and three Date values. Each is read and written through its own getter and
 * setter, with no checks.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.Date;

public class BannerResourceBean implements Serializable {
    /**
     * The setters store the caller's Date objects as they are, without copying them. A later
     * change made through such a reference shows up in what the matching getter returns.
     */
    private Date endTime;
    private String jumpUrl;
    private Date lastModifyTime;
    private String name;
    private String resourceUrl;
    private Date startTime;
    private String visibility;

    public Date getEndTime() {
        return endTime;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public String getName() {
        return name;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
