/*
 * Process-wide store of VideoPlayer instances keyed by URL, so repeated requests for one URL share
 * a single prepared player. The singleton takes the context of the first getInstance call, and
 * getPlayer prepares a new player only on a cache miss.
 */
package com.alibaba.android.rainbow_infrastructure.player;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

//缓存播放器
public class PlayerCache {
    private LruCache<String, VideoPlayer> players;
    private static PlayerCache instance = null;

    private PlayerCache(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // LruCache counts each entry as 1 by default, so this is an entry limit, not a byte limit.
        // For example, a memory class of 256 allows 1024*1024*256/8 = 33,554,432 players.
        players = new LruCache<>(1024 * 1024 * memoryClass / 8);
    }

    public static synchronized PlayerCache getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerCache(context);
        }
        return instance;
    }

    public VideoPlayer getPlayer(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            return null;
        }

        VideoPlayer videoPlayer;

        if (players.get(url) == null) {
            videoPlayer = new VideoPlayer(context); //没有就新建一个播放器

            videoPlayer.prepare(url); //初始化资源,准备就绪
            players.put(url, videoPlayer);
        } else {
            videoPlayer = players.get(url);  //取到播放器
        }

        return videoPlayer;
    }
}
