package com.alibaba.tcms.notice;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;

import java.net.URLDecoder;

public class ActionParser
{
  public static ActionVO parser(String action)
  {
    if (TextUtils.isEmpty(action))
      return null;
    int index = action.indexOf("?");
    if (index < 0)
      return null;
    ActionVO actionVO = new ActionVO();
    String data = action.substring(index + 1);
    try
    {
      // On decode failure the still-encoded text is kept.
      data = URLDecoder.decode(data, "UTF-8");
    }
    catch (Exception e)
    {
      WxLog.e("ActionParser", e.getMessage());
    }
    actionVO.actionData = data;
    String target = action.substring(0, index).replace("tcms://", "");
    if (TextUtils.isEmpty(target))
      return null;
    actionVO.app = target.equals("openapp");
    return actionVO;
  }

  public static class ActionVO
  {
    public String actionData;
    public boolean app;
  }
}
