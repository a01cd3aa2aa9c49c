/*
 * Carries a live-state record: whether it is new or disabled, its id and post count, whether it
 * needs rectifying, a group of last-seen location fields (area id, name, images, city, location,
 * post count) and a follow flag. It has only getters, setters and toString, with no checks and no
 * derived values.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;

public class LiveStateModel  implements Serializable {
	/**
	 * The accessors are isNewLive and setNewLive, so under JavaBeans naming the property is
	 * newLive, not isNewLive; the isDisable and setDisable pair likewise gives a property named
	 * disable.
	 */
	private boolean isNewLive;
	private boolean isDisable;
	private long liveId;
	private int postCount;
	private boolean needRectify;
	private String lastAoiId;
	private String lastAoiName;
	private String lastAoiImage;
	private String lastTypeImage;
	private String lastCity;
	private String lastLoc;
	private int lastPostCount;
	/**
	 * followAoi is left out of toString, so two objects that differ only in this field print the
	 * same text.
	 */
	private boolean followAoi;
	public String getLastAoiId() {
		return lastAoiId;
	}
	public String getLastAoiImage() {
		return lastAoiImage;
	}

	public String getLastAoiName() {
		return lastAoiName;
	}

	public String getLastCity() {
		return lastCity;
	}

	public String getLastLoc() {
		return lastLoc;
	}

	public int getLastPostCount() {
		return lastPostCount;
	}
    public String getLastTypeImage() {
		return lastTypeImage;
	}
    public long getLiveId() {
        return liveId;
    }
    public int getPostCount() {
        return postCount;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public boolean isFollowAoi() {
        return followAoi;
    }

    public boolean isNeedRectify() {
        return needRectify;
    }

    public boolean isNewLive() {
        return isNewLive;
    }
    public void setDisable(final boolean isDisable) {
        this.isDisable = isDisable;
    }

    public void setFollowAoi(final boolean followAoi) {
        this.followAoi = followAoi;
    }
	public void setLastAoiId(final String lastAoiId) {
		this.lastAoiId = lastAoiId;
	}

	public void setLastAoiImage(final String lastAoiImage) {
		this.lastAoiImage = lastAoiImage;
	}

	public void setLastAoiName(final String lastAoiName) {
		this.lastAoiName = lastAoiName;
	}

	public void setLastCity(final String lastCity) {
		this.lastCity = lastCity;
	}

	public void setLastLoc(final String lastLoc) {
		this.lastLoc = lastLoc;
	}

	public void setLastPostCount(final int lastPostCount) {
		this.lastPostCount = lastPostCount;
	}
    public void setLastTypeImage(final String lastTypeImage) {
		this.lastTypeImage = lastTypeImage;
	}
    public void setLiveId(final long liveId) {
        this.liveId = liveId;
    }
    public void setNeedRectify(final boolean needRectify) {
        this.needRectify = needRectify;
    }
    public void setNewLive(final boolean isNewLive) {
        this.isNewLive = isNewLive;
    }
    public void setPostCount(final int postCount) {
        this.postCount = postCount;
    }
	@Override
	public String toString() {
		// String fields are printed without quotes, so a null field shows as null and an empty one
		// shows nothing after the equals sign.
		return "LiveStateModel{" +
				"isNewLive=" + isNewLive +
				", isDisable=" + isDisable +
				", liveId=" + liveId +
				", postCount=" + postCount +
				", needRectify=" + needRectify +
				", lastAoiId=" + lastAoiId +
				", lastAoiName=" + lastAoiName +
				", lastAoiImage=" + lastAoiImage +
				", lastTypeImage=" + lastTypeImage +
				", lastCity=" + lastCity +
				", lastLoc=" + lastLoc +
				", lastPostCount=" + lastPostCount +
				'}';
	}
}
