package com.alibaba.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.util.WXUtil;

/**
 * Carries a message's show type in its content URL: WITHOUT_BUBBLE adds showType=1, DEFAULT has no
 * showType. Text messages (subtype 0) and contents that are no network URL are left alone.
 */
public class MessageShowTypeProtocolProcesser {

    private static final String PARAM_SHOW_TYPE = "showType";

    /** The message's content URL rewritten for showType. */
    public static String reworkURLBasedOnShowType(WXMsgSendHandler.ISendImageMsg msg, YWEnum.MessageShowType showType) {
        String originUrl = msg.getContent();
        String resultUrl = originUrl;
        if (msg.getSubType() != 0 && !TextUtils.isEmpty(originUrl) && URLUtil.isNetworkUrl(originUrl)) {
            if (showType == YWEnum.MessageShowType.WITHOUT_BUBBLE) {
                resultUrl = WXUtil.appendParam(clearShowTypeParam(originUrl), PARAM_SHOW_TYPE + "=1").toString();
            } else if (showType == YWEnum.MessageShowType.DEFAULT) {
                resultUrl = clearShowTypeParam(originUrl);
            }
        }
        return resultUrl;
    }

    /** Sets the message's show type from the showType its content URL carries, if any. */
    public static void reworkMessageToSetShowTypeByURL(WXMsgSendHandler.ISendImageMsg msg) {
        String url = msg.getContent();
        if (msg.getSubType() == 0 || TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
            return;
        }
        String value = Uri.parse(url).getQueryParameter(PARAM_SHOW_TYPE);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            msg.setShowType(YWEnum.MessageShowType.valueOf(Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            // not a show type: keep the message's own
        }
    }

    private static String clearShowTypeParam(String url) {
        String ret = WXUtil.clearUrl(url);
        ret = ret.replaceAll("&showType=0", "").replaceAll("&showType=1", "");
        ret = ret.replaceAll("showType=0", "").replaceAll("showType=1", "");
        return WXUtil.removeLastQuestionMark(ret);
    }
}
