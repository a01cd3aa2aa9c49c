/*
 * Persists one download record per name in Realm, with an integer progress and an integer type,
 * and holds two groups of static constants: integer type codes and string keys with the rb_face_
 * prefix. Public getters and setters never touch the fields directly. They go through the
 * realmGet$/realmSet$ methods, which read and write the plain fields on an unmanaged instance and
 * which a Realm proxy subclass overrides to reach the stored row. Both constructors inject the
 * Realm object context first when the instance is such a proxy, so every later accessor call sees
 * the managed data.
 */
package com.alibaba.android.rainbow_infrastructure.realm.bean;

import io.realm.RealmObject;
import io.realm.FaceDownloadRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model class. Implementing the proxy interface is what lets Realm's proxy subclass override
 * the realmGet$/realmSet$ accessors declared at the bottom.
 */
public class FaceDownload extends RealmObject implements FaceDownloadRealmProxyInterface {

    /**
     * Stored as a plain int with no range check, so any value passed to setProgress or the
     * three-argument constructor is persisted as given.
     */
    private int progress;

    /**
     * Nothing in this class ties the value to the FACE_TYPE constants; setType accepts any int.
     */
    private int type;

    /**
     * Primary key, so Realm keeps at most one row per name.
     */
    @io.realm.annotations.PrimaryKey
    private String name;

    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_0 = 0;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_1 = 1;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_4 = 4;

    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_2 = 2;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_3 = 3;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_5 = 5;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_6 = 6;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_7 = 7;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_8 = 8;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_9 = 9;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_10 = 10;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_11 = 11;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_12 = 12;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_13 = 13;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_14 = 14;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_15 = 15;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_16 = 16;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_17 = 17;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_18 = 18;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_19 = 19;
    @io.realm.annotations.Ignore
    public static final int FACE_TYPE_20 = 20;

    /**
     * String keys that all start with rb_face_ and end with _new, and that are not stored either.
     * Nothing in this class links a key to a type code or uses one as the name value.
     */
    @io.realm.annotations.Ignore
    public static final String FACE_NEW = "rb_face_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG = "rb_face_long_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE = "rb_face_circle_new";
    @io.realm.annotations.Ignore
    public static final String FACE_NARROW = "rb_face_narrow_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_NARROW = "rb_face_long_narrow_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_NARROW = "rb_face_circle_narrow_new";
    @io.realm.annotations.Ignore
    public static final String FACE_SMALL = "rb_face_small_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_SMALL = "rb_face_long_small_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_SMALL = "rb_face_circle_small_new";
    @io.realm.annotations.Ignore
    public static final String FACE_THIN = "rb_face_thin_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_THIN = "rb_face_long_thin_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_THIN = "rb_face_circle_thin_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LIP_WIDTH = "rb_face_lip_width_new";
    @io.realm.annotations.Ignore
    public static final String FACE_EYE = "rb_face_eye_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_LIP_WIDTH = "rb_face_long_lip_width_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_EYE = "rb_face_long_eye_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_LIP_WIDTH = "rb_face_circle_lip_width_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_EYE = "rb_face_circle_eye_new";
    @io.realm.annotations.Ignore
    public static final String FACE_PHILTRUM = "rb_face_philtrum_new";
    @io.realm.annotations.Ignore
    public static final String FACE_NOSE_THIN = "rb_face_nose_thin_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_PHILTRUM = "rb_face_long_philtrum_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_NOSE_THIN = "rb_face_long_nose_thin_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_PHILTRUM = "rb_face_circle_philtrum_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_NOSE_THIN = "rb_face_circle_nose_thin_new";


    /**
     * Second group of keys, following the same naming pattern and also excluded from the schema.
     */
    @io.realm.annotations.Ignore
    public static final String FACE_THIN_MANDIBLE = "rb_face_thin_mandible_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LOWER_JAW = "rb_face_lower_jaw_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_THIN_MANDIBLE = "rb_face_long_thin_mandible_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_LOWER_JAW = "rb_face_long_lower_jaw_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_THIN_MANDIBLE = "rb_face_circle_thin_mandible_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_LOWER_JAW = "rb_face_circle_lower_jaw_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CUT_CHEEK = "rb_face_cut_cheek_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_CUT_CHEEK = "rb_face_long_cut_cheek_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_CUT_CHEEK = "rb_face_circle_cut_cheek_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LIP_HEIGHT = "rb_face_lip_height_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_LIP_HEIGHT = "rb_face_long_lip_height_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_LIP_HEIGHT = "rb_face_circle_lip_height_new";
    @io.realm.annotations.Ignore
    public static final String FACE_THIN_JAW = "rb_face_thin_jaw_new";
    @io.realm.annotations.Ignore
    public static final String FACE_LONG_THIN_JAW = "rb_face_long_thin_jaw_new";
    @io.realm.annotations.Ignore
    public static final String FACE_CIRCLE_THIN_JAW = "rb_face_circle_thin_jaw_new";

    /**
     * No-argument constructor that Realm needs in order to instantiate the class. The proxy check
     * is true only when Realm builds its own subclass, and injecting the context there binds that
     * instance to the row it represents.
     */
    public FaceDownload() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$ rather than the field, so a managed proxy returns the stored value
     * and not the unused Java field.
     */
    public String getName() {
        return realmGet$name();
    }

    public int getProgress() {
        return realmGet$progress();
    }

    public int getType() {
        return realmGet$type();
    }

    /**
     * Writes through realmSet$ for the same reason. On a managed object Realm only accepts the
     * write inside a write transaction.
     */
    public void setName(String name) {
        realmSet$name(name);
    }

    public void setProgress(int progress) {
        realmSet$progress(progress);
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    /**
     * The context is injected before the three setters so that, on a proxy, the writes already go
     * to Realm. On an ordinary new instance the check fails and the values land in the fields,
     * leaving an unmanaged object for the caller to copy into Realm.
     */
    public FaceDownload(String name, int progress, int type) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$name(name);
        realmSet$progress(progress);
        realmSet$type(type);
    }

    /**
     * Field-backed accessors used only while the object is unmanaged. Realm's proxy overrides each
     * of these six methods, so logic added here would not run for stored objects.
     */
    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$progress() {
        return progress;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    /**
     * On a managed object Realm rejects a change to name after creation, because it is the primary
     * key.
     */
    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$progress(int progress) {
        this.progress = progress;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
