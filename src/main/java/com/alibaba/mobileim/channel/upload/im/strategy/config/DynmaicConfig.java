package com.alibaba.mobileim.channel.upload.im.strategy.config;

/**
 * Tuning of the dynamic segment size strategy. The code shows no values; these are plain
 * choices: sizes grow with the network's speed, quick launch doubles, slow launch grows by a
 * quarter.
 */
public class DynmaicConfig {
    /** Initial segment sizes per network, in bytes. */
    public static final long SEGEMENT_SIZE_WIFI = 256 * 1024;
    public static final long SEGEMENT_SIZE_4G = 128 * 1024;
    public static final long SEGEMENT_SIZE_3G = 64 * 1024;
    public static final long SEGEMENT_SIZE_2G = 16 * 1024;

    /** Whether learned init sizes and best sizes are used. */
    public static final boolean IS_DYNAMIC_INIT = true;
    public static final boolean IS_DYNAMIC_BEST = true;

    /** Growth of the stored init size after a quick-launch upload succeeded. */
    public static final float INITSEIZE_GROW_FACTOR = 1.5f;
    /** Relative speed change at a stored size that wipes the stored sizes. */
    public static final float REINIT_FACTOR = 0.3f;

    /** Files up to this length start with a smaller first segment. */
    public static final long SMALL_FILE_LENGTH = 64 * 1024;
    public static final float SMALL_FILE_MUTIP_RATIO = 0.5f;

    public static final float QUICK_FACTOR = 2f;
    public static final float SLOW_FACTOR = 1.25f;

    /** Acceleration a growing size must keep to go on growing. */
    public static final double MIN_ACCELERATION = 0.1;
    /** Low accelerations in a row before the state drops. */
    public static final int MAX_CONFIRM_TIMES = 2;
    /** Retries of quick launch after which the current size is kept as the best one. */
    public static final int MIN_SLOWCONFIRM_TIMES = 3;
    /** Quick-launch steps after which a successful upload raises the stored init size. */
    public static final int MIN_QUICKLAUNCH_TIMES = 2;
    /** Speed drop, off WiFi, that sends the smooth state back to start. */
    public static final double MAX_FLUCUATION_RATIO = 0.3;
}
