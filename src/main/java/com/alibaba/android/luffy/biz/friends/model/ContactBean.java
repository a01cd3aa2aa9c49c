/*
 * Holds one address-book contact as a Realm object: an id, an int type, a display name, an avatar,
 * a mobile number, a contact-list name, two pinyin forms of the name and follow/friend flags. Each
 * public getter and setter passes through a matching realmGet$/realmSet$ accessor instead of
 * touching the field, and those accessors read and write the private fields directly. Keeping
 * every access behind the accessor lets a Realm-managed proxy override it and talk to the
 * database; on an unmanaged instance the plain fields hold the values.
 */
package com.alibaba.android.luffy.biz.friends.model;

import io.realm.ContactBeanRealmProxyInterface;
import io.realm.RealmObject;

public class ContactBean extends RealmObject implements ContactBeanRealmProxyInterface {

    /**
     * The two values declared for the type field; nothing in this class checks that type holds one
     * of them, and an unset type reads 0.
     */
    public static final int TYPE_REGISTER_LANLAN = 1;
    public static final int TYPE_UNREGISTER_LANLAN = 2;

    private String uId;
    private int type;
    private String name;
    private String avatar;
    private String mobile;
    private String contactName;
    /**
     * namePinYin and nameFirstPinYin are set independently; neither setter derives one from the
     * other or from name.
     */
    private String namePinYin;
    private String nameFirstPinYin;
    /**
     * Both flags read false until set.
     */
    private boolean isFollow;
    private boolean isFriend;

    public String getuId() {
        return realmGet$uId();
    }

    public void setuId(String uId) {
        realmSet$uId(uId);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    public String getMobile() {
        return realmGet$mobile();
    }

    public void setMobile(String mobile) {
        realmSet$mobile(mobile);
    }

    public String getContactName() {
        return realmGet$contactName();
    }

    public void setContactName(String contactName) {
        realmSet$contactName(contactName);
    }

    public String getNamePinYin() {
        return realmGet$namePinYin();
    }

    public void setNamePinYin(String namePinYin) {
        realmSet$namePinYin(namePinYin);
    }

    public String getNameFirstPinYin() {
        return realmGet$nameFirstPinYin();
    }

    public void setNameFirstPinYin(String nameFirstPinYin) {
        realmSet$nameFirstPinYin(nameFirstPinYin);
    }

    /**
     * isFollow/setFollow name the property without the field's "is" prefix; both still reach the
     * isFollow field through its accessor.
     */
    public boolean isFollow() {
        return realmGet$isFollow();
    }

    public void setFollow(boolean follow) {
        realmSet$isFollow(follow);
    }

    public boolean isFriend() {
        return realmGet$isFriend();
    }

    public void setFriend(boolean friend) {
        realmSet$isFriend(friend);
    }

    /**
     * Plain field reads and writes; each realmGet$/realmSet$ pair must use the same field, or a
     * value written through a setter won't come back from its getter.
     */
    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public String realmGet$contactName() {
        return contactName;
    }

    @Override
    public boolean realmGet$isFollow() {
        return isFollow;
    }

    @Override
    public boolean realmGet$isFriend() {
        return isFriend;
    }

    @Override
    public String realmGet$mobile() {
        return mobile;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$nameFirstPinYin() {
        return nameFirstPinYin;
    }

    @Override
    public String realmGet$namePinYin() {
        return namePinYin;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$uId() {
        return uId;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$contactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public void realmSet$isFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    @Override
    public void realmSet$isFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    @Override
    public void realmSet$mobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$nameFirstPinYin(String nameFirstPinYin) {
        this.nameFirstPinYin = nameFirstPinYin;
    }

    @Override
    public void realmSet$namePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$uId(String uId) {
        this.uId = uId;
    }
}
