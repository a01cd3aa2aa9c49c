/*
 * Keeps whether the response reports a post, taken from the boolean "result".
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class CommunityHasPostVO extends BaseVO {

    private boolean hasPost;

    public boolean isHasPost() {
        return hasPost;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject==null){
            return;
        }
        // getBoolean returns null when "result" is absent; the check then keeps hasPost at its
        // prior value, which is false by default or whatever setHasPost stored.
        Boolean result=jsonObject.getBoolean("result");
        if (result!=null){
            hasPost=result;
        }
    }

    public void setHasPost(boolean hasPost) {
        this.hasPost = hasPost;
    }
}
