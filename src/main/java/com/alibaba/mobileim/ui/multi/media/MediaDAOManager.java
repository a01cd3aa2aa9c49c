/*
 * One shared instance that builds a new DAO on every getDAO call. Callers cast the result to the
 * concrete type to reach its query method, since MediaDAO declares no public one.
 */
package com.alibaba.mobileim.ui.multi.media;

import android.content.Context;

/**
 * Hands out the media DAO of each type.
 */
public class MediaDAOManager {

    private static final MediaDAOManager sInstance = new MediaDAOManager();

    public static MediaDAOManager getInstance() {
        return sInstance;
    }

    public MediaDAO getDAO(Context context, MediaDAOType type) {
        // MEDIA_ALL and any other unlisted value fall through to ImageDAO; a null type throws
        // NullPointerException in the switch.
        switch (type) {
            case IMAGEBUCKET:
                return new ImageBucketDAO(context);
            case VIDEOBUCKET:
                return new VideoBucketDAO(context);
            case VIDEO:
                return new VideoDAO(context);
            case MEDIA_ALL:
            default:
                return new ImageDAO(context);
        }
    }
}
