/*
 * Serializable makeup description: a version string, a material string and two string lists,
 * eyeball and whole. The setters keep the caller's list objects themselves, not copies, so later
 * changes to a passed list show through the getters.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import java.io.Serializable;
import java.util.List;

public class MakeupConfig implements Serializable {
    private List<String> eyeball;
    private String material;
    private String version;
    private List<String> whole;

    public List<String> getEyeball() {
        return eyeball;
    }

    public String getMaterial() {
        return material;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getWhole() {
        return whole;
    }

    public void setEyeball(List<String> eyeball) {
        this.eyeball = eyeball;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWhole(List<String> whole) {
        this.whole = whole;
    }

    /**
     * Lists print through their own toString, so a null list shows as null and an empty one as [].
     */
    @Override
    public String toString() {
        return "MakeupConfig{" +
                "version='" + version + '\'' +
                ", whole=" + whole +
                ", eyeball=" + eyeball +
                ", material='" + material + '\'' +
                '}';
    }
}
