/*
 * Wraps one cached value with the wall-clock time it was created, giving caches a timestamp for
 * expiry checks and an onClear hook that drops the value when it leaves a cache.
 */
package com.alibaba.mobileim.kit.weex;

import android.text.TextUtils;

import java.io.File;

public class MemCacheObject<C> implements Cache.TimeTrackable, Clearable{
    private static final long serialVersionUID = -3460131285240053548L;

    private C content;

    private String path;

    private long created;

    public MemCacheObject(C content) {
        this.content = content;
        created = System.currentTimeMillis();
    }

    public C getContent() {
        return getMemContent();
    }

    public C getMemContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MemCacheObject<?> that = (MemCacheObject<?>) o;

        // Equality depends only on content, so two wrappers created at different times are equal,
        // and two with null content are equal.
        return !(content != null ? !content.equals(that.content) : that.content != null);

    }

    @Override
    public void onClear() {
        content = null;
        if(!TextUtils.isEmpty(path)){
            File file = new File(path);
            if(file.exists()){
                file.delete();
            }
        }
    }

    @Override
    public long created() {
        return created;
    }
}
