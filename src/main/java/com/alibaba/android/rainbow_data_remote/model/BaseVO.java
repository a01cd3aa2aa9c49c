/*
 * Base model for MTOP responses. createVOByMtopResponse creates a subclass by reflection, records
 * the transport status from the MtopResponse, then passes the body's "data" object first to
 * preHandleResponse, which reads the business isSuccess flag, and then to the subclass's
 * parseResponse, which fills its own fields. isVOSuccess counts a result as successful only when
 * both the transport flag and the business flag are set. Both stages write errorCode and errorMsg,
 * so when the body reports failure its business values replace the transport ones. A JSON parse
 * failure is sent as a tab-separated log line through ExceptionLogRecordApi, tagged with a static
 * uid that every instance shares.
 */
package com.alibaba.android.rainbow_data_remote.model;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.rainbow_data_remote.api.ExceptionLogRecordApi;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public abstract class BaseVO implements Serializable {
    public static final String TAG = "BaseVO";

    public static final String REQUEST_SUCCESS           = "200";

    private static final String SEPARATOR_TAB = "\t";
    private static final String PLACEHOLDER_DASH = "-";

    public static final String SUCCESS = "SUCCESS";
    /**
     * Starts false and is set only by preHandleResponse, so a body without a usable isSuccess key
     * never counts as a business success.
     */
    private boolean bizSuccess = false;
    /**
     * Assigned on every call of initBaseVOInfo, including the null-response case.
     */
    private boolean mtopSuccess;

    private String errorCode = "";
    private String errorMsg = "";

    /**
     * Static, so one value serves every instance; it is read only when building error log lines,
     * where an unset value appends as the text "null".
     */
    private static String uid;

    public static void setUID(String uid) {
        BaseVO.uid = uid;
    }
    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public abstract void parseResponse(JSONObject data);

    /**
     * Reads "isSuccess" as a string and compares its lower-cased form to "true", so "TRUE" also
     * counts. A missing key returns early and leaves bizSuccess false and the transport error
     * fields untouched. Any other value copies the body's errorCode and errorMsg, which become
     * null if those keys are absent.
     */
    public void preHandleResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        String isSuccess = jsonObject.getString("isSuccess");
        if (isSuccess == null) {
            return;
        }

        if ("true".equals(isSuccess.toLowerCase())) {
            bizSuccess = true;
        } else {
            errorCode = jsonObject.getString("errorCode");
            errorMsg = jsonObject.getString("errorMsg");
        }
    }

    /**
     * A null response only clears mtopSuccess. Otherwise errorCode always becomes the numeric
     * response code as text. errorMsg is the retMsg on failure but the retCode itself on success:
     * a retCode of "SUCCESS" with response code 200 gives errorCode "200" and errorMsg "SUCCESS".
     */
    public void initBaseVOInfo(MtopResponse mtopResponse) {
        if (mtopResponse == null) {
            mtopSuccess = false;
            return;
        }
        if (!SUCCESS.equals(mtopResponse.getRetCode())) {
            mtopSuccess = false;
            errorCode = String.valueOf(mtopResponse.getResponseCode());
            errorMsg = mtopResponse.getRetMsg();
        } else {
            mtopSuccess = true;
            errorCode = String.valueOf(mtopResponse.getResponseCode());
            errorMsg = mtopResponse.getRetCode();
        }
    }

    /**
     * Returns true for every subclass that does not override it.
     */
    public boolean toastServerBizError() {
        return true;
    }

    public boolean isBizSuccess() {
        return bizSuccess;
    }

    public boolean isMtopSuccess() {
        return mtopSuccess;
    }

    // Builds a tab-separated exception log line; unknown columns are filled with "-"
    private static String buildLogMessage(MtopResponse response, @NonNull Exception e, String responseStr) {
        if (response == null) {
            return "";
        }
        // A null body becomes empty text so it appends as nothing rather than "null". The line has
        // 21 tab-separated columns, and the exception column embeds a newline followed by the raw
        // body.
        String localResponseStr = (responseStr == null) ? "" : responseStr;
        StringBuilder b = new StringBuilder();
        try {
            b.append("Real").append(SEPARATOR_TAB)
                    .append(PLACEHOLDER_DASH).append(SEPARATOR_TAB)
                    //从Mtop返回内容中得到，错误码
                    .append(response.getRetCode()).append(SEPARATOR_TAB)
                    //错误日志
                    .append(e.toString()).append("\n").append(localResponseStr).append(SEPARATOR_TAB)
                    .append(StringUtils.timeLongToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")).append(SEPARATOR_TAB)
                    .append(response.getResponseCode()).append(SEPARATOR_TAB)
                    .append(response.getApi()).append(SEPARATOR_TAB)
                    .append(PLACEHOLDER_DASH).append(SEPARATOR_TAB)
                    .append(PLACEHOLDER_DASH).append(SEPARATOR_TAB)
                    .append(uid).append(SEPARATOR_TAB)
                    .append(PLACEHOLDER_DASH).append(SEPARATOR_TAB)
                    .append(Build.DEVICE).append(SEPARATOR_TAB)
                    .append(Build.BRAND).append(SEPARATOR_TAB)
                    .append("Android").append(SEPARATOR_TAB)
                    .append(Build.VERSION.SDK_INT).append(SEPARATOR_TAB)
                    .append("Real").append(SEPARATOR_TAB)
                    .append("-").append(SEPARATOR_TAB)
                    .append("-").append(SEPARATOR_TAB)
                    .append("-").append(SEPARATOR_TAB)
                    .append("-").append(SEPARATOR_TAB)
                    .append("-");
        } catch (Exception ex) {
            // A failure part-way leaves the builder holding the columns appended so far, and that
            // partial text is what gets returned.
            ex.printStackTrace();
        }
        return b.toString();
    }

    /**
     * Wraps the built line in a map under the key "log" and submits it through a new
     * ExceptionLogRecordApi, passing null as the second argument; nothing is returned to the
     * caller.
     */
    private static void recordErrorLog(MtopResponse response, @NonNull Exception e, String responseStr) {
        String logStr = buildLogMessage(response, e, responseStr);
        Map<String, String> logRecordRequestDTO = new HashMap<>();
        logRecordRequestDTO.put("log", logStr);
        ExceptionLogRecordApi logApi = new ExceptionLogRecordApi();
        logApi.acquireVO(logRecordRequestDTO, null);
    }

    /**
     * The class needs a no-argument constructor that Class.newInstance can reach; if creation
     * fails, the generic catch logs the error and null is returned. The body is parsed only after
     * a transport success, and preHandleResponse runs before parseResponse so the business flags
     * are set before subclass parsing. A JSONException goes to the remote error log with whatever
     * body text was read; other exceptions are only logged locally, and the partly filled instance
     * is still returned.
     */
    public static  <T extends BaseVO> T createVOByMtopResponse(Class<T> clazz, MtopResponse response) {
        LogUtils.LOG_MTOP_E(TAG, "response: " + response);
         BaseVO result = null;
          String responseStr = "";
        try {
            result = clazz.newInstance();
            result.initBaseVOInfo(response);
            if (result.isMtopSuccess()) {
                responseStr = new String(response.getBytedata());
                JSONObject data = JSON.parseObject(responseStr).getJSONObject("data");
                result.preHandleResponse(data);
                result.parseResponse(data);

            }
        } catch (JSONException e) {
            recordErrorLog(response, e, responseStr);
        }catch (Exception e) {
            LogUtils.e(TAG, "parse mtop response error: " + e);
        }
        return (T) result;
    }
    /**
     * Parses the code as an int and treats 20000 and above as a server business error: "20001"
     * gives true, while "200", an empty string or "abc" give false.
     */
    public static boolean isServerBizErrorCode(String errorCode) {
        if (TextUtils.isEmpty(errorCode)) {
            return false;
        }
        int code;
        try {
            code = Integer.parseInt(errorCode);
        } catch (Exception e) {
            LogUtils.e(TAG, "parse code error: " + e);
            return false;
        }
        return (code >= 20000);
    }

    /**
     * True only for a non-null instance whose transport and business flags are both true.
     */
    public static boolean isVOSuccess(BaseVO vo) {

        return !((vo == null) || !(vo.isMtopSuccess()) || !(vo.isBizSuccess()));
    }


}
