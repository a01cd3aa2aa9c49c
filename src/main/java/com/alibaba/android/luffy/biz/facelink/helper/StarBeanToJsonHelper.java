/*
 * Serializes a FaceSearchStarBean into a fastjson object with the keys starId, starName,
 * starAvatar, score and isShow, and returns its string form. A null bean returns null, not an
 * empty object.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 明星bean对象转成json字符串
 * Class
 */

public class StarBeanToJsonHelper {

    public static String starBeanToJson(FaceSearchStarBean bean) {
        if (bean == null) {
            return null;
        }
        JSONObject jsonBean = new JSONObject();
        try {
            jsonBean.put("starId", bean.getStarId());
            jsonBean.put("starName", bean.getStarName());
            jsonBean.put("starAvatar", bean.getStarAvatar());
            jsonBean.put("score", bean.getScore());
            jsonBean.put("isShow", bean.isShow());
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBean.toString();
    }
}
