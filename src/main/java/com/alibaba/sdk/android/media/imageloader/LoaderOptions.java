/*
 * Holds only an opaque tag, set through Builder, which the task returns from getTag so listeners
 * can match callbacks to requests. createSimple gives a null tag.
 */
package com.alibaba.sdk.android.media.imageloader;

@SuppressWarnings("unused")
public class LoaderOptions {
	final Object mTag;

	private LoaderOptions(Builder builder) {
		this.mTag = builder.mTag;
	}

	public static LoaderOptions createSimple() {
		return new Builder().build();
	}

	@SuppressWarnings("unused")
	public static class Builder {
		Object mTag;

		public Builder() {

		}

		public Builder tag(Object tag) {
			this.mTag = tag;
			return this;
		}

		public LoaderOptions build() {
			return new LoaderOptions(this);
		}

	}

}
