/*
 * Runs a list of action links as a short-circuit AND or OR. Each public method decodes a JSON
 * array of links from the "multi" parameter and hands them one by one to
 * ActionUtils.callSingleAction, using the WX context of the IM kit found by the "longuserid"
 * parameter. Both methods share the instance field result: the action callbacks set it, and the
 * loop reads it right after each call. A link therefore counts as succeeded or failed only by what
 * its callbacks have set before callSingleAction returns. The final value becomes the success flag
 * of the returned ActionResult.
 */
package com.alibaba.mobileim.extra.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGXS;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Multiaction {

	/**
	 * Written by both methods and by their callbacks; each call resets it to false before running
	 * links, so a value never carries over between calls made one after the other.
	 */
	private boolean result = false;

	/**
	 * and操作 -res://com.alibaba.mobileim/multiaction/and?multi="['ty://action1','ty://action2']"
	 */
    @WANGWANG
    @WANGXS
    public ActionResult and(final Context context, Map<String, String> parameter) {
        ActionResult ar = new ActionResult();
        String multi = parameter.get("multi");
        String supportDomain = parameter.get("support_domain");
        String degrade = parameter.get("degrade");
        
    	String userID = parameter.get("longuserid");
    	
    	//获取该用户对应的YWIMKit实例
    	YWIMKit ywimKit = YWAPI.getIMKitInstance(userID);
        
        // Reset so that an empty array, or a first link whose callbacks never fire, reads as
        // failure.
        result = false;
        try{
        	//这两个key值只做解析，结果未被使用
        	if(!TextUtils.isEmpty(supportDomain)){
        		JSONArray supportdomainArray = new JSONArray(Uri.decode(supportDomain));
        	}
        	if(!TextUtils.isEmpty(degrade)){
        		JSONObject degradeJo = new JSONObject(Uri.decode(degrade));
        		String action_des = degradeJo.optString("action_desc");
        		String domain_des = degradeJo.optString("domain_desc");
        	}
        	
        	// Malformed JSON here or in the two optional parameters above throws JSONException,
        	// which skips all links and ends with failure. An empty array runs nothing and returns
        	// false.
        	JSONArray multiArray = new JSONArray(Uri.decode(multi));
        	for(int i=0;i<multiArray.length();i++){
        		String action = multiArray.optString(i);
        		
        		/**
        		 * 解析Action链接并执行，任一失败即停止
        		 */
        		ActionUtils.callSingleAction(context, action, false, true, ywimKit.getIMCore().getWxAccount().getWXContext(), new IActionCallback() {
                    @Override
                    public void onSuccessResultIntent(int requestCode, Intent data) {
                        result = true;
                    }

                    @Override
                    public void onSuccess(Map<String, Object> extParam) {
                        result = true;
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        result = false;
                    }
                });
        		// Stops at the first link that leaves result false. Example: for ['a','b'] where a
        		// succeeds and b errors, a sets true and the loop goes on, then b sets false and
        		// the loop breaks, so the call fails. Only when every link succeeds does it return
        		// true.
        		if(!result){
        			break;
        		}
        	}
        	
        }catch (JSONException e) {
        	e.printStackTrace();
        	result = false;
        }
        
        ar.setContext(context);
        ar.setSuccess(result);
        return ar;
    }
    
    /**
     * or操作 -res://com.alibaba.mobileim/multiaction/or?multi="['ty://action1','ty://action2']"
     */
    @WANGWANG
    @WANGXS
    public ActionResult or(final Context context, Map<String, String> parameter) {
        ActionResult ar = new ActionResult();
        String multi = parameter.get("multi");
        String supportDomain = parameter.get("support_domain");
        String degrade = parameter.get("degrade");
        
    	String userID = parameter.get("longuserid");
    	
    	//获取该用户对应的YWIMKit实例
    	YWIMKit ywimKit = YWAPI.getIMKitInstance(userID);
        
        // Same reset as in and: with no link succeeding, or an empty array, the call fails.
        result = false;
        try{
        	//这两个key值只做解析，结果未被使用
        	if(!TextUtils.isEmpty(supportDomain)){
        		JSONArray supportdomainArray = new JSONArray(Uri.decode(supportDomain));
        	}
        	if(!TextUtils.isEmpty(degrade)){
        		JSONObject degradeJo = new JSONObject(Uri.decode(degrade));
        		String action_des = degradeJo.optString("action_desc");
        		String domain_des = degradeJo.optString("domain_desc");
        	}
        	
        	JSONArray multiArray = new JSONArray(Uri.decode(multi));
        	for(int i=0;i<multiArray.length();i++){
        		String action = multiArray.optString(i);
        		
        		/**
        		 * 解析Action链接并执行，任一成功即停止
        		 */
        		ActionUtils.callSingleAction(context, action, false, true, ywimKit.getIMCore().getWxAccount().getWXContext(), new IActionCallback() {
                    @Override
                    public void onSuccessResultIntent(int requestCode, Intent data) {
                        result = true;
                    }

                    @Override
                    public void onSuccess(Map<String, Object> extParam) {
                        result = true;
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        result = false;
                    }
                });
        		// Stops at the first link that sets result true. Example: for ['a','b'] where a
        		// errors and b succeeds, a leaves false so b runs, then b sets true and the loop
        		// breaks. The call fails only when every link fails.
        		if(result){
        			break;
        		}
        	}
        	
        }catch (JSONException e) {
        	e.printStackTrace();
        	result = false;
        }
        
        ar.setContext(context);
        ar.setSuccess(result);
        return ar;
    }

}
