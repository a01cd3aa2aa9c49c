/*
 * Makes Glide's ViewTarget keep its request under the glideTag resource id instead of the default
 * view tag, setting it at most once per process.
 */
package com.alibaba.mobileim.imageloader.glideloader;

import com.alibaba.sdk.android.R;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.concurrent.atomic.AtomicBoolean;

public class GlideTagSetter {
    public final static int GlideTagId = R.string.glideTag;
    public static AtomicBoolean isSetGlideTag = new AtomicBoolean(false);

	/**
	 * Synchronized so that concurrent first calls set the tag id only once.
	 */
	public synchronized static void tryToSetGlideTag() {
		if (!isSetGlideTag.get()) {
            ViewTarget.setTagId(GlideTagId);
			isSetGlideTag.set(true);
		}
	}

}
