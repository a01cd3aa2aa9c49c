/*
 * A per-user string store with two tiers: a process-wide LRU memory cache in front of KeyValueBean
 * storage. Every public call first turns the caller's key into uid_key through buildUserKey, so
 * values of different logged-in users never share an entry. Reads try memory first and fall back
 * to KeyValueBean, writes go to both tiers, and deletes remove from both. With no logged-in uid or
 * an empty key, saveOrUpdate and delete return without touching either tier.
 */
package com.alibaba.android.luffy.commons;

import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.KeyValueBean;

public class UserDataCache {

    public static final String TRIBE_MEMBERS_OUT_AOI = "tribe_members_out_aoi";
    public static final String TRIBE_ALL_MEMBER = "tribe_all_member";
    public static final String USER_IMAGE_EMOTION = "user_image_emotion";
    public static final String USER_POST_TAB_LIST_PREFIX = "user_post_tab_list_";
    public static final String LOCAL_MEDIAS = "local_medias";
    public static final String AOI_LIGHTER = "aoi_lighter";
    public static final String TOPIC_FEED_LIST_PREFIX="topic_feed_list_";
    public static final String SIMILAR_FEED_LIST_PREFIX="similar_feed_list_";
    public static final String POI_FEED_LIST_PREFIX = "poi_feed_list_";
    public static final String POI_FEED_PIC_PREFIX = "poi_feed_pic_";
    public static final String POI_FEED_COUNT_PREFIX = "poi_feed_count_";
    public static final String POI_LIGHTER_PREFIX = "poi_lighter_";
    public static final String FACE_GALLERY_ALBUM = "face_gallery_album";
    public static final String USER_AOI_TABS = "user_aoi_tabs";
    public static final String FEED_LIST = "feed_list";
    public static final String SINGLE_FEED_LIST = "single_feed_list";
    public static final String TAB_WORLD_FEED_LIST = "tab_world_feed_list";
    public static final String TAB_FENCE_FEED_LIST = "tab_fence_feed_list";
    public static final String TAB_FRIEND_FEED_LIST = "tab_friend_feed_list";
    public static final String FEED_LIST_FRIEND = "feed_list_friend";
    public static final String FEED_LIST_MIX = "feed_list_mix";
    public static final String HOMEPAGE_HEAD_TYPE = "homepage_head_type";
    public static final String RECOMMEND_SPOT_LIST = "recommend_spot_list";
    public static final String FENCE_MEET_LIST = "fence_meet_list";
    public static final String UR_PROFILE_PREFIX = "ur_profile_";
    public static final String UR_PHOTO_WALL_PIC_LIST_PREFIX = "ur_photo_wall_pic_list_";

    public static final String USER_MAIN_ALL_FEED_PREFIX = "user_main_all_feed_";

    public static final String USER_HOME_WATERFALL_FEED_PREFIX = "user_home_waterfall_feed_";

    public static final String AOI_FEED_LIST_PREFIX = "aoi_feed_list_";

    public static final String AOI_FEED_COUNT_PREFIX = "aoi_feed_count_";

    public static final String AOI_FEED_COVER_PREFIX = "aoi_feed_cover_";

    public static final String MSG_LIKE_LIST = "msg_like_list";
    public static final String MSG_COMMENT_LIST = "msg_comment_list";
    public static final String AT_LIST = "at_list";
    public static final String MSG_POST_LIST = "msg_post_list";
    // 表情相关
    public static final String RECENT_GIFS = "recent_gifs";
    public static final String RECENT_EMOTION = "recent_emotion";

    // 群聊背景
    public static final String CHAT_BACKGROUND = "chat_background";

    // 用户相关
    public static final String TRIBE_MEMBERS_IN_AOI = "tribe_members_in_aoi";

    /**
     * Returns null instead of a key when either part is empty. For uid 42 and key feed_list the
     * result is 42_feed_list. saveOrUpdate and delete treat null as nothing to do.
     */
    private static String buildUserKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String uid = UserManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return uid + "_" + key;
    }

    /**
     * The capacity 1024 * 1024 is counted in the units sizeOf returns, which are key bytes plus
     * value bytes. So roughly 1 MiB of text is kept before the least recently used entries are
     * evicted.
     */
    private static LruCache<String, String> memoryCache = new LruCache<String, String>(1024 * 1024) {
        @Override
        protected int sizeOf(String key, String value) {
            // getBytes uses the platform default charset, so non-ASCII text can weigh more than
            // one unit per character. For example, the 12-byte key 42_feed_list with a 100-byte
            // value weighs 112.
            return key.getBytes().length + value.getBytes().length;
        }
    };

    private static String getFromMemoryCache(String key) {
        // Guards against the null that buildUserKey can return, since LruCache.get throws on a
        // null key.
        if (key == null) {
            return null;
        }
        return memoryCache.get(key);
    }

    /**
     * Removes the current user's entry from memory and from KeyValueBean. With no uid or an empty
     * key, it returns without touching either.
     */
    public static void delete(String key) {
        String k = buildUserKey(key);
        if (k == null) {
            return;
        }

        memoryCache.remove(k);
        KeyValueBean.delete(k);
    }

    public static void deleteAllData() {
        // When RealmManager reports that the whole database was cleared, only the memory cache is
        // left to empty, so it is evicted and the method returns.
        if (RealmManager.getInstance().deleteAllData()) {
            memoryCache.evictAll();
            return;
        }
        // This is the fallback when the full wipe returns false: it deletes the listed keys for
        // the current user one at a time. For the prefix constants it removes only the entry whose
        // key is the bare prefix, such as 42_ur_profile_, not keys that extend the prefix.
        // Constants not listed here stay in place.
        delete(FEED_LIST);
        delete(FENCE_MEET_LIST);
        delete(UR_PROFILE_PREFIX);
        delete(UR_PHOTO_WALL_PIC_LIST_PREFIX);

        delete(USER_HOME_WATERFALL_FEED_PREFIX);
        delete(AOI_FEED_LIST_PREFIX);
        delete(AOI_FEED_COUNT_PREFIX);
        delete(AOI_FEED_COVER_PREFIX);
        delete(MSG_LIKE_LIST);
        delete(MSG_COMMENT_LIST);
        delete(AT_LIST);

        // 表情相关
        delete(RECENT_GIFS);

        // 群聊背景
        delete(CHAT_BACKGROUND);

        // 群成员
        delete(TRIBE_MEMBERS_IN_AOI);
        delete(TRIBE_MEMBERS_OUT_AOI);
        delete(TRIBE_ALL_MEMBER);

        delete(UserDataCache.USER_IMAGE_EMOTION);
        delete(UserDataCache.USER_POST_TAB_LIST_PREFIX);

        delete(UserDataCache.LOCAL_MEDIAS);

        delete(UserDataCache.AOI_LIGHTER);

        delete(UserDataCache.POI_FEED_LIST_PREFIX);
        delete(UserDataCache.POI_FEED_PIC_PREFIX);
        delete(UserDataCache.POI_FEED_COUNT_PREFIX);
    }

    public static String getValue(String key) {
        String k = buildUserKey(key);

        // A memory hit wins. On a miss, the value read from KeyValueBean is not copied into
        // memory, so later reads of that key keep going to KeyValueBean until saveOrUpdate stores
        // it.
        String value = getFromMemoryCache(k);
        if (value == null) {
            value = KeyValueBean.getValue(k);
        }
        return value;
    }

    public static void saveOrUpdate(String key, String value) {
        String k = buildUserKey(key);
        // A null value is rejected before the put because LruCache.put throws on null.
        if (k == null || value == null) {
            return;
        }
        String old = getFromMemoryCache(k);
        // Both writes are skipped when memory already holds an equal value. A value held only in
        // KeyValueBean is not compared, so it gets rewritten.
        if (old != null && old.equals(value)) {
            return;
        }
        // Memory is updated before KeyValueBean, so a read right after this call is served from
        // memory.
        memoryCache.put(k, value);
        KeyValueBean.saveOrUpdate(k, value);
    }
}
