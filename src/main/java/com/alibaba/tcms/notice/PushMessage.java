/*
 * Carries one push notification as public fields: ids, title and content, action, display flags,
 * icon and sound choices, and a map of string extras. It is Parcelable so it can travel inside an
 * Intent, as in the alarm broadcast built by AlarmTimerManager. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order and with the same types. A field added
 * to one must be added at the same position in the other, or every later value is misread.
 */
package com.alibaba.tcms.notice;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;


import java.util.HashMap;
import java.util.Map;

public class PushMessage
  implements Parcelable
{
  public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>()
  {
    public PushMessage createFromParcel(Parcel parcel)
    {
      return new PushMessage(parcel);
    }

    public PushMessage[] newArray(int size)
    {
      return new PushMessage[size];
    }
  };
  public String action;
  public int ack;
  public String appId;
  public String content;
  public String eventId;
  /**
   * The map is non-null both by default and after unparceling, because writeToParcel calls size on
   * it.
   */
  public Map<String, String> extra = new HashMap();
  public int largeIconId = 0;
  public boolean needBadger;
  public boolean needRing;
  public boolean needVibrate;
  public long notifyTime;
  public int notifyId;
  public long msgId;
  public int smallIconId = 0;
  public int soundId;
  public String soundUriStr;
  /**
   * This default comes from NotificationAppConfig.appIcon at construction. The Parcel constructor
   * overwrites it with the value that was written.
   */
  public int ticketIconId = NotificationAppConfig.appIcon;
  public String title;
  public String iconUrl;

  public PushMessage()
  {
  }

  protected PushMessage(Parcel parcel)
  {
    this.ticketIconId = parcel.readInt();
    this.msgId = parcel.readLong();
    this.appId = parcel.readString();
    this.title = parcel.readString();
    this.content = parcel.readString();
    this.iconUrl = parcel.readString();
    this.action = parcel.readString();
    this.notifyTime = parcel.readLong();
    // Booleans are stored as one byte, with 1 for true and 0 for false. Any nonzero byte reads
    // back as true.
    this.needVibrate = parcel.readByte() != 0;
    this.needRing = parcel.readByte() != 0;
    this.eventId = parcel.readString();
    this.ack = parcel.readInt();
    this.smallIconId = parcel.readInt();
    this.largeIconId = parcel.readInt();
    this.soundId = parcel.readInt();
    this.soundUriStr = parcel.readString();
    this.needBadger = parcel.readByte() != 0;
    this.notifyId = parcel.readInt();
    // The extras follow as a count and then key/value pairs, so the map {"k":"v"} is written as 1,
    // "k", "v".
    int size = parcel.readInt();
    this.extra = new HashMap(size);
    for (int j = 0; j < size; j++)
    {
      String key = parcel.readString();
      String value = parcel.readString();
      this.extra.put(key, value);
    }
  }

  public int describeContents()
  {
    return 0;
  }

  /**
   * The title falls back to appId when the title is null or empty.
   */
  public String getTitle()
  {
    if (TextUtils.isEmpty(this.title))
      return this.appId;
    return this.title;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(this.ticketIconId);
    parcel.writeLong(this.msgId);
    parcel.writeString(this.appId);
    parcel.writeString(this.title);
    parcel.writeString(this.content);
    parcel.writeString(this.iconUrl);
    parcel.writeString(this.action);
    parcel.writeLong(this.notifyTime);
    parcel.writeByte(this.needVibrate ? (byte)1 : (byte)0);
    parcel.writeByte(this.needRing ? (byte)1 : (byte)0);
    parcel.writeString(this.eventId);
    parcel.writeInt(this.ack);
    parcel.writeInt(this.smallIconId);
    parcel.writeInt(this.largeIconId);
    parcel.writeInt(this.soundId);
    parcel.writeString(this.soundUriStr);
    parcel.writeByte(this.needBadger ? (byte)1 : (byte)0);
    parcel.writeInt(this.notifyId);
    // The count is written first so the reader knows how many key/value string pairs follow.
    parcel.writeInt(this.extra.size());
    for (Map.Entry<String, String> entry : this.extra.entrySet())
    {
      parcel.writeString(entry.getKey());
      parcel.writeString(entry.getValue());
    }
  }
}
