/*
 * String constants naming push service commands and broadcast actions. Most commands come in
 * pairs: a full URI-style action with a shared scheme and host prefix, and a short name equal to
 * that action's last path segment. A smaller group are plain action names, broadcast actions and
 * intent extra keys.
 */
package com.alibaba.tcms;

public class PushActionConstants {
	
	/**平台内建协议*/
    public static final String SERVICE_NOTIFY_CLEAR_WEARYCHECK_ACTION = "xpushnative://xpush/clearWearyCheck";
    /**
     * Equal to the last segment of the clear action above. Each URI action and its short name must
     * be edited together to keep matching.
     */
    public static final String SERVICE_NOTIFY_CLEAR_WEARYCHECK = "clearWearyCheck";
    public static final String SERVICE_START_ACTION ="xpushnative://xpush/serviceStart";
    public static final String SERVICE_STOP_ACTION ="xpushnative://xpush/serviceStop";
    public static final String SERVICE_DUMP_ACTION ="xpushnative://xpush/dump";
    public static final String SERVICE_USER_TRACK_ACTION ="xpushnative://xpush/userTrackEvent";
    /**
     * Its short name is SERVICE_SETDEBUG_ENV, declared among the short names below.
     */
    public static final String SETDEBUG_ACTION ="xpushnative://xpush/setDebug";
    public static final String SET_TAG_ACTION ="xpushnative://xpush/setTags";
    public static final String UNREG_CLIENT_ID_ACTION ="xpushnative://xpush/unregClientId";
    public static final String START_PERIOD_ALARM_ACTION ="xpushnative://xpush/startPeriodAlarm";
    /**
     * 请求文件日志的命令
     */
    public static final String FILE_LOG_UPLOAD_ACTION ="xpushnative://xpush/fileLogUpload";
    public static final String UPDATE_DEVICE_TOKEN_ACTION = "xpushnative://xpush/updateDeviceToken";
    public static final String SET_APP_STATUS_ACTION = "xpushnative://xpush/setAppStauts";
    public static final String GET_CLIENT_ID_ACTION = "xpushnative://xpush/getClientId";
    public static final String SWITCH_ENV_ACTION = "xpushnative://xpush/switchEnv";
    public static final String UNSET_TAG_ACTION = "xpushnative://xpush/unsetTag";
    
    /**
     * Short names follow. Each one matches the final segment of one URI action in this class, for
     * example SERVICE_PATH_START and SERVICE_START_ACTION.
     */
    public static final String SERVICE_SETDEBUG_ENV="setDebug";
    public static final String SERVICE_PATH_START="serviceStart";
    public static final String SERVICE_PATH_STOP="serviceStop";
    public static final String SERVICE_DUMP="dump";
    public static final String SERVICE_PATH_USER_TRACK="userTrackEvent";
    public static final String SERVICE_PATH_SETTAGS="setTags";
    public static final String SERVICE_PATH_UNREGCLIENTID="unregClientId";
    public static final String SERVICE_PATH_PERIOD_ALARM="startPeriodAlarm";
    public static final String SERVICE_PATH_UPDATE_DEVICETOKEN="updateDeviceToken";
    public static final String SERVICE_PATH_SETAPPSTAUTS="setAppStauts";
    public static final String SERVICE_FILE_LOG_UPLOAD="fileLogUpload";
    public static final String SERVICE_PATH_GETCLIENTID="getClientId";
    public static final String SERVICE_PATH_SWITCH_ENV="switchEnv";
    public static final String SERVICE_PATH_BINDALIAS_TRACK="bindAlias";
    public static final String SERVICE_PATH_UNBINDALIAS_TRACK="unbindAlias";
    /**
     * Unlike their neighbours, these two full URI actions carry the SERVICE_PATH prefix in their
     * names.
     */
    public static final String SERVICE_PATH_BINDALIAS_ACTION = "xpushnative://xpush/bindAlias";
    public static final String SERVICE_PATH_UNBINDALIAS_ACTION = "xpushnative://xpush/unbindAlias";
    public static final String SERVICE_PATH_UNSETTAG = "unsetTag";
    /**
     * Paired with SWITCH_TCMS_CONN_IP_NO, whose value is the last segment of this one.
     */
    public static final String SWITCH_TCMS_CONN_IP = "xpushnative://xpush/switchTcmsConnIp";
    public static final String SWITCH_TCMS_CONN_IP_NO = "switchTcmsConnIp";

	/**
	 * Full forms of START_PUSH_CMD and STOP_PUSH_CMD, which are declared further down.
	 */
	public static final String START_PUSH_ACTION = "xpushnative://xpush/startPush";
	public static final String STOP_PUSH_ACTION = "xpushnative://xpush/stopPush";

	/**
	 * Its short form is GET_CHANNEL_NO.
	 */
	public static final String GET_CHANNEL_NO_ACTION = "xpushnative://xpush/getChannelNo";

	/**
	 * These full forms are each followed by their short names, SERVICE_PATH_CONNECT_STATUS and
	 * SERVICE_PATH_SERVICE_TIME.
	 */
	public static final String GET_CONNECT_STATUS_ACTION = "xpushnative://xpush/getConnectStatus";
    public static final String SERVICE_PATH_CONNECT_STATUS="getConnectStatus";
    public static final String GET_SERVICE_TIME_ACTION = "xpushnative://xpush/getServiceTime";
    public static final String SERVICE_PATH_SERVICE_TIME="getServiceTime";

    /**
     * Plain action names with no URI form and no short-name pair.
     */
    public static final String SEND_APPCID_ACTION = "send_app_cid";
    public static final String SET_NEED_BADGER_ACTION = "set_need_badger";
    public static final String CLEAR_ALL_NOTIFICATION_ACTION ="clear_all_notify";
    public static final String SET_APP_NAME_ACTION = "set_app_name";
    public static final String CHANGE_CONNECTION_MODE_ACTION = "changeConnectionMode";
    // 推送完了之后发送的广播
    public static final String ACTION_NOTIFICATION_CLICK = "com.alibaba.xpush.notification_click";
    /**
     * The click and remove values are the same literals that PushMessageReceiver switches on.
     * Changing them here alone would stop that receiver from matching.
     */
    public static final String ACTION_NOTIFICATION_REMOVE = "com.alibaba.xpush.notification_remove";
    /**
     * Notification setup action names, again without URI forms.
     */
    public static final String INIT_NOTIFICATION_ACTION = "init_notification";
    public static final String INIT_NOTIFICATION_SOUND_ACTION = "init_notification_sound";
    public static final String INIT_NOTIFICATION_VIBRATE_ACTION = "init_notification_vibrate";
    public static final String INIT_NOTIFICATION_NOTDISTURB_ACTION = "init_notification_not_disturb";

    /**接收设置前台service的广播*/
    public static final String SET_SERVICE_FOREGROUND_ACTION ="SetServerForegroundAction";
    /**
     * Intent extra keys named after SET_SERVICE_FOREGROUND_ACTION.
     */
    public static final String SET_SERVICE_FOREGROUND_ID_EXTRA ="SetServerForegroundIdExtra";
    public static final String SET_SERVICE_FOREGROUND_NOTIFICATION_EXTRA ="SetServerForegroundNfExtra";
    
    public static final String START_PUSH_CMD = "startPush";
	public static final String STOP_PUSH_CMD = "stopPush";

	public static final String GET_CHANNEL_NO = "getChannelNo";
	/**
	 * Unlike most ACTION constants here, this value is a plain name, not a URI.
	 */
	public static final String SET_CHANNEL_NO_ACTION = "ChannelNoAction";
	public static final String GET_REC_BYTES = "getRecBytes";
	public static final String GET_SEND_BYTES = "getSendBytes";

	public static final String UPDATE_SERVER_TIME_ACTION = "UpdateServerTime";
	public static final String UPDATE_SERVER_TIME_EXTRA = "UpdateServerTimeExtra";

	/**
	 * URI forms of GET_REC_BYTES, GET_SEND_BYTES and GET_TOTAL_BYTES.
	 */
	public static final String GET_RECBYTES_ACTION = "xpushnative://xpush/getRecBytes";
	public static final String GET_SENDBYTES_ACTION = "xpushnative://xpush/getSendBytes";
	public static final String GET_TOTALBYTES_ACTION = "xpushnative://xpush/getTotalBytes";
    public static final String GET_TOTAL_BYTES = "getTotalBytes";
}
