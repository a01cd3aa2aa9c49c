/*
 * Declares public static final String constants, each holding a fixed literal used as a key for a
 * crash report field; there is no behavior, so changing a literal changes the key under which that
 * field is stored or looked up.
 */
package com.alibaba.motu.crashreporter;

/**
 ***************************************************************
 * [类功能说明] :定义崩溃报告使用的关键key
 ***************************************************************
 */
public class CrashReportFields {
    // 通用字段
    public final static String deviceModel = "DEVICE_MODEL";
    /**
     * Each of these is a compile-time constant that Java copies into the classes using it, so
     * editing a literal needs those classes rebuilt too.
     */
    public final static String fingerprint = "FINGERPRINT";
    public final static String cpu = "CPU";
    public final static String resolution = "RESOLUTION";  // 如720*1080
    public final static String carrier = "CARRIER"; // 运营商
    public final static String access = "ACCESS";
    public final static String accessSubtype = "ACCESS_SUBTYPE";
    public final static String channel = "CHANNEL";
    public final static String llUsernick = "LL_USERNICK";
    public final static String usernick = "USERNICK";
    public final static String llUserid = "LL_USERID";
    public final static String userid = "USERID";
    public final static String language = "LANGUAGE";
    public final static String country = "COUNTRY";
    public final static String os = "OS";
    public final static String osVersion = "OSVERSION";
    public final static String sdkVersion = "SDKVERSION";

    /**
     * The numbered reserve keys here run from 2 to 5, each with its own literal.
     */
    public final static String reserve2 = "RESERVE2";
    public final static String reserve3 = "RESERVE3";
    public final static String reserve4 = "RESERVE4";
    public final static String reserve5 = "RESERVE5";

    /**
     * A separate key whose literal differs from the numbered reserve keys, so it never collides
     * with them.
     */
    public final static String reserves = "RESERVES";

    public final static String recordTimestamp = "RECORD_TIMESTAMP";
    public final static String page = "PAGE";
    public final static String eventId = "EVENTID";
    /**
     * The argument keys are interleaved with the crash SDK keys, but declaration order has no
     * effect on any value.
     */
    public final static String arg1 = "ARG1";
    public final static String crashSdkName = "CRASH_SDK_NAME";
    public final static String arg2 = "ARG2";
    public final static String crashSdkVersion = "CRASH_SDK_VERSION";
    public final static String arg3 = "ARG3";
    public final static String crashSdkBuild = "CRASH_SDK_BUILD";
    public final static String args = "ARGS";
    /**
     * This key and the one below have different literals, so they name two separate fields.
     */
    public final static String reportCreateTimestamp = "REPORT_CREATE_TIMESTAMP";
    /**
     * Unlike most keys, this literal and the one below are lowercase with a leading underscore, so
     * do not derive them from the field name.
     */
    public final static String controller = "_controller";
    public final static String reportCreateTime = "REPORT_CREATE_TIME";
    public final static String foreground = "_foreground";
    public final static String reportTag = "REPORT_TAG";
    public final static String reportType = "REPORT_TYPE";
    public final static String reportIgnore = "REPORT_IGNORE";
    public final static String firstInstallTime = "FIRST_INSTALL_TIME";
    public final static String lastUpdateTime = "LAST_UPDATE_TIME";
    public final static String startupTime = "STARTUP_TIME";
    public final static String context = "CONTEXT";

    public final static String appId = "APP_ID";
    public final static String appKey = "APP_KEY";
    public final static String appVersion = "APP_VERSION";
    public final static String appSubversion = "APP_SUBVERSION";
    public final static String appBuild = "APP_BUILD";
    public final static String pid = "PID";
    public final static String processName = "PROCESS_NAME";
    public final static String packageName = "PACKAGE_NAME";
    /**
     * These literals follow the usual pattern of the field name in uppercase with underscores.
     */
    public final static String imei = "IMEI";
    public final static String imsi = "IMSI";
    public final static String user = "USER";
    public final static String utdid = "UTDID";
    public final static String deviceId = "DEVICE_ID";
    public final static String brand = "BRAND";

}
