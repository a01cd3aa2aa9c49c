/*
 * Stores one contact in Realm, keyed by mobile number and not by uId. Besides contactName and
 * name, it keeps the namePinYin and nameFirstPinYin strings, an avatar, a type code and the
 * isFriend and isFollow flags. Each public getter or setter forwards to the matching
 * realmGet$/realmSet$ method. On an unmanaged bean that method touches the Java field; a Realm
 * proxy can override it to read or write the stored row. Callers must therefore go through the
 * accessors and not the fields.
 */
package com.alibaba.android.rainbow_infrastructure.realm.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.ContactBeanRealmProxyInterface;

public class ContactBean extends RealmObject implements ContactBeanRealmProxyInterface {

    public static final int TYPE_CONTACT = 1;    //电话联系人类型
    /**
     * TYPE_CONTACT and TYPE_TRIBE are the two type values named here, but setType stores any int
     * without checking it, so a bean can hold a type that is neither.
     */
    public static final int TYPE_TRIBE = 2;

    private int type;
    private String contactName;
    private String name;
    private String namePinYin;
    private String nameFirstPinYin;
    private String uId;
    private String avatar;
    private boolean isFriend;
    private boolean isFollow;
    /**
     * mobile is the primary key, so two contacts with the same number collapse into one row when
     * copied with copyToRealmOrUpdate, and the later copy wins; for example, two entries for one
     * number with different contactName values keep only the second name.
     */
    @PrimaryKey
    private String mobile;

    /**
     * A proxy subclass is linked to its Realm context here, before its accessors are used; a bean
     * made with plain new has no context and keeps its values in the Java fields until copied into
     * Realm.
     */
    public ContactBean() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    public String getContactName() {
        return realmGet$contactName();
    }

    public void setContactName(String contactName) {
        realmSet$contactName(contactName);
    }

    public String getMobile() {
        return realmGet$mobile();
    }

    public void setMobile(String mobile) {
        realmSet$mobile(mobile);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getNameFirstPinYin() {
        return realmGet$nameFirstPinYin();
    }

    public void setNameFirstPinYin(String nameFirstPinYin) {
        realmSet$nameFirstPinYin(nameFirstPinYin);
    }

    public String getNamePinYin() {
        return realmGet$namePinYin();
    }

    public void setNamePinYin(String namePinYin) {
        realmSet$namePinYin(namePinYin);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    /**
     * getuId and setuId keep the lowercase u of the field uId; uId is an ordinary String column
     * here and is not required to be unique, unlike mobile.
     */
    public String getuId() {
        return realmGet$uId();
    }

    public void setuId(String uId) {
        realmSet$uId(uId);
    }

    /**
     * The flag accessors drop the is prefix on the setters (setFollow, setFriend), while the realm
     * accessors keep the field names isFollow and isFriend.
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

    @Override
    public String realmGet$avatar() {
        return this.avatar;
    }

    @Override
    public String realmGet$contactName() {
        return this.contactName;
    }

    @Override
    public boolean realmGet$isFollow() {
        return this.isFollow;
    }

    @Override
    public boolean realmGet$isFriend() {
        return this.isFriend;
    }

    @Override
    public String realmGet$mobile() {
        return this.mobile;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$nameFirstPinYin() {
        return this.nameFirstPinYin;
    }

    @Override
    public String realmGet$namePinYin() {
        return this.namePinYin;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public String realmGet$uId() {
        return this.uId;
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
