/*
 * Wraps one map of string keys to SyncTopicModel values, which decode stores as given for id 1
 * without checking the entry types; other ids are ignored.
 */
package com.alibaba.wukong.auth;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Map;

public final class AuthEntryMap implements Marshal {

    @FieldId(1)
    public Map<String, SyncTopicModel> entries;

    @Override
    public void decode(int id, Object value) {
        if (id == 1) {
            entries = (Map<String, SyncTopicModel>) value;
        }
    }
}
