/*
 * Holds the string keys under which values are put into and read from Intent extras: target name
 * and uid, a greeting flag, tribe id, name, info and time, and an AOI tribe flag.
 */
package com.alibaba.android.rainbow_infrastructure;

/**
 * Collection of keys used by Intent extras bundle.
 */
public class ExtraKeys {
    public static final String EXTRA_TARGET_NAME = "openim_target_name_extra";

    public static final String EXTRA_IMPAAS_ID = "impaas_id_extra";

    public static final String EXTRA_SAY_HELLO_FLAG = "openim_say_hello_flag_extra";

    public static final String EXTRA_TARGET_UID = "openim_target_uid_extra";

    /**
     * The three tribe keys lack the "_extra" suffix most others use, so callers should use these
     * constants rather than build the key text.
     */
    public static final String EXTRA_TARGET_TRIBE_ID = "openim_target_tribe_id";
    public static final String EXTRA_TARGET_TRIBE_NAME = "openim_target_tribe_name";
    public static final String EXTRA_TARGET_TRIBE_INFO = "openim_target_tribe_info";

    public static final String EXTRA_TRIBE_RUN_OFF_TIME = "openim_target_tribe_run_off_time";

    public static final String EXTRA_IS_AOI_TRIBE = "is_aoi_tribe";
}
