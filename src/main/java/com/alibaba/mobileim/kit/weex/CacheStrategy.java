/*
 * Turns a cache key and an optional group into the single string used to store and look up the
 * cache. User keys become key[#]group and group system caches become group[#]system. In debug
 * builds, user keys and groups may not contain "system" or "[#]", so the two kinds of key cannot
 * collide.
 */
package com.alibaba.mobileim.kit.weex;

import androidx.annotation.NonNull;

import com.alibaba.mobileim.channel.IMChannel;

public class CacheStrategy {



    private void filterKey(String key){
        if(IMChannel.DEBUG){
            if(key != null) {
                if (key.contains("system"))
                    throw new IllegalArgumentException("[key] no support 'system'");
                if (key.contains("[#]"))
                    throw new IllegalArgumentException("[key] no support '[#]'");
            }
        }
    }

    private void filterGroup(String group){
        if(IMChannel.DEBUG){
            if(group != null) {
                if (group.contains("system"))
                    throw new IllegalArgumentException("[key] no support 'system'");
                if (group.contains("[#]"))
                    throw new IllegalArgumentException("[group] no support '#'");
            }
        }
    }

    public String calcImplKey(@NonNull String key, String group){
        filterKey(key);
        filterGroup(group);
        // For example, key "img" with group "chat" gives "img[#]chat"; a null group leaves the key
        // unchanged.
        return group != null? key+"[#]"+group: key;
    }

    public String calcImplSystemKey(@NonNull String key, String group){
        if(IMChannel.DEBUG && group != "system"){
            throw new IllegalArgumentException("[group] system only use it - 'system'");
        }
        return group != null? key+"[#]"+group: key;
    }


}
