/*
 * Holds notification settings in memory, backed by the "notification_config" preferences. These
 * cover the app name, small and large icons, sound id and name, badge, sound and vibrate switches,
 * and start and end hour and minute values. The single instance is built on the first getInstance
 * call, and its constructor loads every stored key once through parseConfigs. After that, getters
 * read only the fields. Each setter reads its value from a Bundle under the same short key,
 * updates the field and writes it back with apply. Values written to that preferences file by
 * other code are therefore not picked up by this instance.
 */
package com.alibaba.tcms.notice;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.xpushmodel.XPushMsgStatisticDataManager;
import com.alibaba.wxlib.util.ApplicationBuildInfo;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

import java.util.Map;
import java.util.Set;

public class NoticeConfigCenter
{
  /**
   * These short keys name the values both in the preferences file and in the Bundles passed to the
   * setters.
   */
  public static final String APP_NAME_KEY = "AN";
  public static final String END_HOUR_KEY = "EH";
  public static final String END_MIN_KEY = "EM";
  public static final String LARGE_ICON_KEY = "LIC";
  public static final String NEED_BADGER_KEY = "NB";
  public static final String NEED_SOUND_KEY = "NS";
  public static final String NEED_VIBRATE_KEY = "NV";
  public static final String SMALL_ICON_KEY = "SIC";
  public static final String SOUND_ID_KEY = "SID";
  public static final String SOUND_NAME_KEY = "SN";
  public static final String START_HOUR_KEY = "SH";
  public static final String START_MIN_KEY = "SM";
  private static final String TAG = "NoticeConfigCenter";
  private int largeIconId;
  private SharedPreferences notificationConfigPrefs;
  private int smallIconId;
  private int soundId;
  private String soundName;
  /**
   * The build-info app name stays in effect unless an "AN" entry is stored.
   */
  private String appName = ApplicationBuildInfo.getAppName();
  /**
   * The three switches start true and change only through a stored entry or a setter.
   */
  private boolean needSound = true;
  private boolean needVibrate = true;
  private boolean needBadger = true;
  /**
   * The four time fields stay -1 until a stored value or setNoticeTimeDuration replaces them. Icon
   * and sound ids start at 0.
   */
  private int startHour = -1;
  private int startMin = -1;
  private int endHour = -1;
  private int endMin = -1;

  private NoticeConfigCenter()
  {
    parseConfigs();
  }

  /**
   * The holder class is initialized on first access, which the JVM performs once and
   * thread-safely, so the config is loaded lazily and only once.
   */
  public static NoticeConfigCenter getInstance()
  {
    return NoticeConfigCenterHolder.instance;
  }

  private void parseConfigs()
  {
    // The preferences are opened with the context held in SysUtil.sApp and kept for the setters to
    // write through.
    this.notificationConfigPrefs = IMPrefsTools.getPreferences(SysUtil.sApp, "notification_config");
    Map configs = this.notificationConfigPrefs.getAll();
    // With no map, every field keeps its default.
    if (configs == null)
      return;
    // Keys not listed below are skipped. Each cast assumes the type the setters write: Integer for
    // icons, sound id and times, Boolean for the switches, and String for AN and SN. A stored
    // value of another type throws ClassCastException.
    for (Map.Entry entry : (Set<Map.Entry>)configs.entrySet())
    {
      if (((String)entry.getKey()).equals("AN"))
        this.appName = ((String)entry.getValue());
      else if (((String)entry.getKey()).equals("SIC"))
      {
        this.smallIconId = ((Integer)entry.getValue()).intValue();
        // The small icon id is also copied into XPushMsgStatisticDataManager.iconResId here, at
        // load time. setSmallIconId updates only the field and the preferences.
        XPushMsgStatisticDataManager.iconResId = ((Integer)entry.getValue()).intValue();
      }
      else if (((String)entry.getKey()).equals("LIC"))
        this.largeIconId = ((Integer)entry.getValue()).intValue();
      else if (((String)entry.getKey()).equals("SID"))
        this.soundId = ((Integer)entry.getValue()).intValue();
      else if (((String)entry.getKey()).equals("SN"))
        this.soundName = ((String)entry.getValue());
      else if (((String)entry.getKey()).equals("NB"))
        this.needBadger = ((Boolean)entry.getValue()).booleanValue();
      else if (((String)entry.getKey()).equals("NS"))
        this.needSound = ((Boolean)entry.getValue()).booleanValue();
      else if (((String)entry.getKey()).equals("NV"))
        this.needVibrate = ((Boolean)entry.getValue()).booleanValue();
      else if (((String)entry.getKey()).equals("SH"))
        this.startHour = ((Integer)entry.getValue()).intValue();
      else if (((String)entry.getKey()).equals("SM"))
        this.startMin = ((Integer)entry.getValue()).intValue();
      else if (((String)entry.getKey()).equals("EH"))
        this.endHour = ((Integer)entry.getValue()).intValue();
      else if (((String)entry.getKey()).equals("EM"))
        this.endMin = ((Integer)entry.getValue()).intValue();
    }
  }

  public String getAppName()
  {
    return this.appName;
  }

  public int getEndHour()
  {
    return this.endHour;
  }

  public int getEndMin()
  {
    return this.endMin;
  }

  public int getLargeIconId()
  {
    return this.largeIconId;
  }

  public int getSmallIconId()
  {
    return this.smallIconId;
  }

  public int getSoundId()
  {
    return this.soundId;
  }

  public String getSoundName()
  {
    return this.soundName;
  }

  public int getStartHour()
  {
    return this.startHour;
  }

  public int getStartMin()
  {
    return this.startMin;
  }

  public boolean isNeedBadger()
  {
    return this.needBadger;
  }

  public boolean isNeedSound()
  {
    return this.needSound;
  }

  public boolean isNeedVibrate()
  {
    return this.needVibrate;
  }

  /**
   * Bundle.getInt returns 0 when the key is absent, so a Bundle without "LIC" stores 0.
   */
  public void setLargeIconId(Bundle bundle)
  {
    this.largeIconId = bundle.getInt("LIC");
    this.notificationConfigPrefs.edit().putInt("LIC", this.largeIconId).apply();
  }

  /**
   * Bundle.getBoolean returns false for an absent key, so a Bundle without the key switches the
   * setting off. The same holds for sound and vibrate.
   */
  public void setNeedBadger(Bundle bundle)
  {
    this.needBadger = bundle.getBoolean("NB");
    this.notificationConfigPrefs.edit().putBoolean("NB", this.needBadger).apply();
  }

  public void setNeedSound(Bundle bundle)
  {
    this.needSound = bundle.getBoolean("NS");
    this.notificationConfigPrefs.edit().putBoolean("NS", this.needSound).apply();
  }

  public void setNeedVibrate(Bundle bundle)
  {
    this.needVibrate = bundle.getBoolean("NV");
    this.notificationConfigPrefs.edit().putBoolean("NV", this.needVibrate).apply();
  }

  /**
   * All four values go out in one edit. A Bundle with SH=22, SM=30, EH=8 and no EM stores 22, 30,
   * 8 and 0.
   */
  public void setNoticeTimeDuration(Bundle bundle)
  {
    this.startHour = bundle.getInt("SH");
    this.startMin = bundle.getInt("SM");
    this.endHour = bundle.getInt("EH");
    this.endMin = bundle.getInt("EM");
    this.notificationConfigPrefs.edit().putInt("SH", this.startHour).putInt("SM", this.startMin).putInt("EH", this.endHour).putInt("EM", this.endMin).apply();
  }

  public void setSmallIconId(Bundle bundle)
  {
    this.smallIconId = bundle.getInt("SIC");
    this.notificationConfigPrefs.edit().putInt("SIC", this.smallIconId).apply();
    WxLog.d("NoticeConfigCenter", "setSmallIconId:" + this.smallIconId);
  }

  public void setSoundId(Bundle bundle)
  {
    // An id of 0, which an absent key also yields, is ignored, so the previous sound id and stored
    // value stay. The call is logged either way.
    int id = bundle.getInt("SID");
    if (id != 0)
    {
      this.soundId = id;
      this.notificationConfigPrefs.edit().putInt("SID", this.soundId).apply();
    }
    WxLog.d("NoticeConfigCenter", "setSoundId:" + id);
  }

  public void setSoundName(Bundle bundle)
  {
    String name = bundle.getString("SN");
    // A null or empty name leaves the current name and the stored value unchanged.
    if (!TextUtils.isEmpty(name))
    {
      this.soundName = name;
      this.notificationConfigPrefs.edit().putString("SN", this.soundName).apply();
    }
    WxLog.d("NoticeConfigCenter", "setSoundName:" + name);
  }

  private static class NoticeConfigCenterHolder
  {
    private static NoticeConfigCenter instance = new NoticeConfigCenter();
  }
}
