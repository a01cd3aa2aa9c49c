/*
 * Exposes a toast, an item picker and message actions to Weex JavaScript, each marked to run on
 * the UI thread. Results go back through JSCallback as a map whose "result" key holds "ok" or
 * "false"; the picker adds the chosen index under "which". Copy and forward check that
 * msgProperties carries a non-empty String "code", and report "false" otherwise.
 */
package com.alibaba.mobileim.kit.weex;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.qui.component.CoAlertDialog;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The inherited mWXSDKInstance supplies the Context used for toasts and dialogs.
 */
public class WeexCardContainerModule extends WXModule {


    @WXModuleAnno(runOnUIThread = true)
    public void showToast(Map<String, Object> request, String content) {
        Toast.makeText(mWXSDKInstance.getContext(), content, Toast.LENGTH_SHORT).show();
    }

    @WXModuleAnno(runOnUIThread = true)
    public void showSelectDialog(Map<String, Object> request, List<String> data, final JSCallback callback) {
        // A null request or a null list reports "false" without showing a dialog.
        if (request != null && data != null) {
            new CoAlertDialog.Builder(mWXSDKInstance.getContext())
                    .setItems(data.toArray(new CharSequence[data.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, Object> result = new HashMap<>();
                            result.put("result", "ok");
                            result.put("which", which);
                            callback.invoke(result);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            HashMap<String, Object> result = new HashMap<>();
                            result.put("result", "ok");
                            // Cancelling still reports "ok" but with which -1, so scripts tell a
                            // cancel from a selection by the index.
                            result.put("which", -1);
                            callback.invoke(result);
                        }
                    })
                    .show();
        } else {
            HashMap<String, Object> result = new HashMap<>();
            result.put("result", "false");
            callback.invoke(result);
        }
    }

    @WXModuleAnno(runOnUIThread = true)
    public void copy(Map<String, Object> msgProperties, JSCallback callback) {
        if (msgProperties == null) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("result", "false");
            callback.invoke(result);
            return;
        }

        // 缺失必要字段返回false
        String msgRecallId;
        try {
            // praseString returns null for a missing or non-String value, and the emptiness check
            // below turns that into "false".
            msgRecallId = praseString(msgProperties, "code");
        } catch (Exception e) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("result", "false");
            callback.invoke(result);
            return;
        }

        if (TextUtils.isEmpty(msgRecallId)) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("result", "false");
            callback.invoke(result);
        }
    }

    @WXModuleAnno(runOnUIThread = true)
    public void forward(Map<String, Object> msgProperties, final JSCallback callback) {
        if (msgProperties == null) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("result", "false");
            callback.invoke(result);
            return;
        }

        // 缺失必要字段返回false
        String msgRecallId;
        try {
            msgRecallId = praseString(msgProperties, "code");
        } catch (Exception e) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("result", "false");
            callback.invoke(result);
            return;
        }

        // The same rule as copy applies here: a missing, non-String or empty code reports "false".
        if (TextUtils.isEmpty(msgRecallId)) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("result", "false");
            callback.invoke(result);
        }
    }

    @WXModuleAnno(runOnUIThread = true)
    public void deleteMessage(Map<String, Object> msgProperties) {
    }

    /**
     * Returns the value for key only when it is a String, so absent keys or other types, such as
     * {"code": 5}, yield null; map itself must be non-null.
     */
    public static String praseString(Map<String, Object> map, String key){
        String result = null;
        if(map.containsKey(key)){
            Object object = map.get(key);
            if(object instanceof String){
                result = (String)object;
            }
        }
        return result;
    }

}
