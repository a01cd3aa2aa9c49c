/*
 * A plain holder for one photo album: name, alias, cover image path, item count, and a flag for
 * the combined entry that stands for every album. All fields except all have package access, so
 * classes in this package can set them directly.
 */
package com.alibaba.android.luffy.biz.faceverify.model;

public class PhotoBucket {
	/**
	 * BucketListActivity sets this to true on the combined entry it puts at the head of its list.
	 */
	private boolean all;
	String bucketAliasName;
	String bucketName;
	String bucketCoverPath;
	int itemCount;

	public String getBucketAliasName() {
		return bucketAliasName;
	}

	public String getBucketCoverPath() {
		return bucketCoverPath;
	}

	public String getBucketName() {
		return bucketName;
	}

	public int getItemCount() {
		return itemCount;
	}

	public boolean isAll() {
		return all;
	}

	public void setAll(boolean all) {
		this.all = all;
	}

	public void setBucketAliasName(String bucketAliasName) {
		this.bucketAliasName = bucketAliasName;
	}

	public void setBucketCoverPath(String bucketCoverPath) {
		this.bucketCoverPath = bucketCoverPath;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
}
