/*
 * Holds only string constants and no behaviour. Each is a public static final String, so the
 * compiler copies its value into every class that uses it, and changing a value here means
 * recompiling those classes too. PublishApiBackup and PublishMixApiBackup declare fields with many
 * of the same values, so an edit here does not carry over to them.
 */
package com.alibaba.android.rainbow_data_remote.api;

public class NewPostApiExtras {
    public final static String longitudeKey = "longitude";
    public final static String latitudeKey = "latitude";
    public final static String geoFencingKey = "geoFencing";
    public final static String stateKey = "state";
    public final static String geoFencingNameKey = "geoFencingName";
    public final static String atUsersKey = "atUsers";
    /**
     * The field name and its value differ in case: starPostPicUrlKey yields "starPostPicURL". Code
     * that uses the constant always gets the value, never the field name.
     */
    public final static String starPostPicUrlKey = "starPostPicURL";
    public final static String starPostPicHeightKey = "starPostPicHeight";
    public final static String starPostPicWidthKey = "starPostPicWidth";
    public final static String starPostUserUrlKey = "starPostUserURL";
    public final static String starPostStarUrlKey = "starPostStarURL";
    public final static String starPostUserNameKey = "starPostUserName";
    public final static String starPostStarNameKey = "starPostStarName";
    public final static String starPostSimilerKey = "starPostSimiler";
    public final static String starPostFaceAgeKey = "starPostFaceAge";
    public final static String starPostFaceScoreKey = "starPostFaceScore";
    public final static String labelsKey = "labels";
    public final static String poiNameKey = "poiName";
    public final static String moodIconKey = "moodIcon";
    public final static String moodContentKey = "moodContent";
    public final static String weatherKey = "weather";

    /**
     * These last two values use underscores, unlike the camel-case values above.
     */
    public final static String aoiImageKey = "aoi_image";
    public final static String typeImageKey = "type_image";
}
