/*
 * Carries one push notification across a Parcel: the display texts, icons, sound and vibration
 * choices, the Intent and Bundle to launch on tap, badge settings and the original PushMessage.
 * Callers fill it through chained setters that each return this, and the Parcel constructor
 * rebuilds it field by field in exactly the order writeToParcel wrote them.
 */
package com.alibaba.tcms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.tcms.notice.PushMessage;

/**
 * 该类包含推送的所有详细信息，除了message本身的数据，还包括message展示给用户时所需的信息
 */
public class XPushNotifyMessage implements Parcelable {

	public String packageName;//程序包名，接收推送的包名
	
	/**
	 * 推送的展示方式
	 */
	public int notificationType;
	
	public int notifyId;//本条通知消息id，一般使用msgId
	public String ticker;//通知栏文字展示
	public String title;//标题栏文字展示
	public String content;//通知栏文字展示
	
	public String soundUri;//消息音
	public int smallIconId;//通知icon
	public int largeIconId;//通知icon
	public String iconUrl;//通知头像图片url
	
	public boolean needVibrate;//是否震动
	public boolean needSound;//是否声音
	
	public Intent intent;//点击通知栏后需要启动的Intent
	public Bundle bundle;//传递给intent的数据
	
	public boolean needBadger; //是否需要顶层显示角标
	public int badgerCount;	//当前的badger数值
	
	public PushMessage pushMessage; //原始消息

	
	// ------set methods----------------------------------------
	public XPushNotifyMessage setPackageName(String packageName) {
		this.packageName = packageName;
		return this;
	}

	public XPushNotifyMessage setNotifyId(int notifyId) {
		this.notifyId = notifyId;
		return this;
	}

	public XPushNotifyMessage setTicker(String ticker) {
		this.ticker = ticker;
		return this;
	}
	
	public XPushNotifyMessage setTitle(String title) {
		this.title = title;
		return this;
	}

	public XPushNotifyMessage setContent(String content) {
		this.content = content;
		return this;
	}

	public XPushNotifyMessage setSoundUri(String soundUri) {
		this.soundUri = soundUri;
		return this;
	}

	public XPushNotifyMessage setSmallIconId(int smallIconId) {
		this.smallIconId = smallIconId;
		return this;
	}
	
	public XPushNotifyMessage setLargeIconId(int largeIconId) {
		this.largeIconId = largeIconId;
		return this;
	}

	public XPushNotifyMessage setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		return this;
	}

	public XPushNotifyMessage setNeedVibrate(boolean needVibrate) {
		this.needVibrate = needVibrate;
		return this;
	}

	public XPushNotifyMessage setNeedSound(boolean needSound) {
		this.needSound = needSound;
		return this;
	}

	public XPushNotifyMessage setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}
	
	public XPushNotifyMessage setBundle(Bundle bundle) {
		this.bundle = bundle;
		return this;
	}
	
	public XPushNotifyMessage setNeedBadger(boolean needBadger) {
		this.needBadger = needBadger;
		return this;
	}
	
	public XPushNotifyMessage setBadgerCount(int badgerCount) {
		this.badgerCount = badgerCount;
		return this;
	}

	/**
	 * pushMessage has no setter here and is set by assigning the public field.
	 */
	public XPushNotifyMessage setNotificationType(int notificationType) {
		this.notificationType = notificationType;
		return this;
	}
	
	/**
	 * Zero: the object declares no file descriptors in its parcel contents.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is a fixed layout that the Parcel constructor reads back; any added, removed
	 * or reordered field must be changed in both places or later fields are read from the wrong
	 * slots.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeInt(notifyId);
		dest.writeString(ticker);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(soundUri);
		dest.writeInt(smallIconId);
		dest.writeInt(largeIconId);
		dest.writeString(iconUrl);
		// Booleans travel as ints, 1 for true and 0 for false; needSound goes before needVibrate,
		// the reverse of the field order.
		dest.writeInt(needSound ? 1 : 0);
		dest.writeInt(needVibrate ? 1 : 0);
		dest.writeParcelable(intent, flags);
		dest.writeBundle(bundle);
		dest.writeInt(needBadger ? 1 : 0);
		dest.writeInt(badgerCount);
		dest.writeInt(notificationType);
		// pushMessage is written with flags 0 instead of the caller's flags.
		dest.writeParcelable(pushMessage, 0);
	}

	/**
	 * Used by Parcel readers to rebuild instances; createFromParcel delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<XPushNotifyMessage> CREATOR = new Parcelable.Creator<XPushNotifyMessage>() {
		@Override
		public XPushNotifyMessage createFromParcel(Parcel source) {
			return new XPushNotifyMessage(source);
		}

		@Override
		public XPushNotifyMessage[] newArray(int size) {
			return new XPushNotifyMessage[size];
		}
	};

	/**
	 * Leaves every field at its default (null, 0, false) for filling through the setters.
	 */
	public XPushNotifyMessage() {
			}
	
	public XPushNotifyMessage(Parcel source) {
		packageName = source.readString();
		notifyId = source.readInt();
		ticker = source.readString();
		title = source.readString();
		content = source.readString();
		soundUri = source.readString();
		smallIconId = source.readInt();
		largeIconId = source.readInt();
		iconUrl = source.readString();
		// Only 1 reads as true; any other int becomes false.
		needSound = (source.readInt()==1);
		needVibrate = (source.readInt()==1);
		// Class loaders are passed so the nested Intent, Bundle and PushMessage can be rebuilt.
		intent = source.readParcelable(Intent.class.getClassLoader());
		bundle = source.readBundle(Bundle.class.getClassLoader());
		needBadger = (source.readInt()==1);
		badgerCount = source.readInt();
		notificationType = source.readInt();
		pushMessage = source.readParcelable(PushMessage.class.getClassLoader());
	}

}
