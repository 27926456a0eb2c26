/*
 * Holds the shared defaults, collector endpoints, ports, field-name keys and marker strings for
 * the logging library. Nelo2Configuration reads the DEFAULT_* values and default* values as its
 * last fallback whenever neither a setter nor the wrapped NeloConf supplies a value. The
 * NELO_FIELD_* strings name the fields of a log record. reservedKeyword collects most of those
 * field names into one array.
 */
package com.nhncorp.nelo2.android;

public class Nelo2Constants {

    /* NELO 기본값 설정 */
    public static final String DEFAULT_LOGTYPE = "nelo2-log";
    /**
     * Last-resort values returned by projectName(), projectVersion() and logSource() in
     * Nelo2Configuration.
     */
    public static final String DEFAULT_PROJECT_NAME = "nelo2-android-test";
    public static final String DEFAULT_PROJECT_VERSION = "1.0.0";
    public static final String DEFAULT_LOGSOURCE = "nelo2-android";
    public static final Boolean defaultNelo2Enable = true;
    /**
     * One default shared by all three logcat getters, so main, radio and events logcat sending all
     * default to off.
     */
    public static final Boolean defaultNelo2EnableLogcat = false;
    public static final Boolean defaultNelo2Debug = false;

    /**
     * The first host is the collectorUrl() fallback; the others are alternatives a caller can pass
     * to setCollectorUrl.
     */
    public static final String COLLECTOR_URL_NAVER = "nelo2-col.navercorp.com";
    public static final String COLLECTOR_URL_NHNENT = "nelo2-col.nhnent.com";
    public static final String COLLECTOR_URL_NHNENT_USA = "nelo2.usp.toastoven.net";
    public static final String COLLECTOR_URL_LINE = "nelo2-col.linecorp.com";

    /**
     * SERVER_PORT_THRIFT is the serverPort() fallback; 443 is the standard HTTPS port.
     */
    public static final int SERVER_PORT_THRIFT = 10006;
    public static final int SERVER_PORT_HTTPS = 443;

    /**
     * Enum defaults returned by sendInitLog(), logLevel(), sendMode() and mode() when nothing else
     * is configured; SLIENT is the enum constant's name as spelled there.
     */
    public static final NeloSessionMode defaultNelo2SendInitLog = NeloSessionMode.NONE;
    public static final Nelo2LogLevel defaultLogLevelFilter = Nelo2LogLevel.DEBUG;
    public static final NeloSendMode defaultNelo2SendMode = NeloSendMode.ALL;
    public static final CrashReportMode defaultNelo2CrashReportMode = CrashReportMode.SLIENT;

    /**
     * The IPv4 loopback address.
     */
    public static final String DEFAULT_SERVER_LOOPBACK = "127.0.0.1";
    public static final String ANDROID = "Android ";
    /**
     * A one-character string "-", not the Java null reference.
     */
    public static final String NULL = "-";
    public static final String NELO_DEFAULT_INSTANCE_NAME = "NELO_Default";
    public static final String NELO_DEFAULT_LOG = "Nelo Log";
    public static final String CRASH_DEFAULT_LOG = "Nelo Crash Log";
    public static final String DEFAULT_CHARSET = "UTF-8";
    public static final String NELOSDKVALUE = "nelo-android-sdk-0.10.2";
    public static final String FILE_FORMAT_VERSION = "1_0";
    public static final String BROKEN_INFO = "BROKEN_INFO";
    public static final String CRASHDUMP = "CrashDump";
    public static final String THRIFT = "thrift";


    /* Nelo2 필드 정보 설정*/
    public static final String NELO_FIELD_ERRORCODE = "errorCode";
    /**
     * Record field keys; all of them except NELO_FIELD_NELOINSTALLID also appear in
     * reservedKeyword below.
     */
    public static final String NELO_FIELD_LOG_TYPE = "logType";
    public static final String NELO_FIELD_LOG_SOURCE = "logSource";
    public static final String NELO_FIELD_PROJECT_NAME = "projectName";
    public static final String NELO_FIELD_PROJECT_VERSION = "projectVersion";
    public static final String NELO_FIELD_LOCALE = "Locale";
    public static final String NELO_FIELD_COUNTRYCODE = "CountryCode";
    public static final String NELO_FIELD_NETWORKTYPE = "NetworkType";
    public static final String NELO_FIELD_USERID = "UserId";
    public static final String NELO_FIELD_SESSIONID = "SessionID";
    public static final String NELO_FIELD_NELOSDK = "NeloSDK";
    public static final String NELO_FIELD_NELOINSTALLID = "NeloInstallID";
    public static final String NELO_FIELD_LOGCAT_MAIN = "LogcatMain";
    public static final String NELO_FIELD_LOGCAT_RADIO = "LogcatRadio";
    public static final String NELO_FIELD_LOGCAT_EVENTS = "LogcatEvents";
    public static final String NELO_FIELD_LOCATION = "Location";
    public static final String NELO_FIELD_DMPDATA = "DmpData";
    public static final String NELO_FIELD_CAUSE = "Cause";
    public static final String NELO_FIELD_BODY = "body";
    public static final String NELO_FIELD_HOST = "host";
    public static final String NELO_FIELD_EXCEPTION = "Exception";
    public static final String NELO_FIELD_LOGLEVEL = "logLevel";
    public static final String NELO_FIELD_CARRIER = "Carrier";
    public static final String NELO_FIELD_ROOTING = "Rooted";
    public static final String NELO_FIELD_DEVICEMODEL = "DeviceModel";
    public static final String NELO_FIELD_SENDTIME = "sendTime";
    public static final String NELO_FIELD_PLATFORM = "Platform";

    /* Nelo2 파일 정보 설정 */
    public static final int NELO_FILE_QUEUE_MAX_SIZE = 1048576;

    /**
     * These strings equal the names of the resDialogIcon(), resDialogTitle() and resDialogText()
     * getters in Nelo2Configuration.
     */
    public static final String RES_DIALOG_ICON = "resDialogIcon";
    public static final String RES_DIALOG_Title = "resDialogTitle";
    public static final String RES_DIALOG_Text = "resDialogText";

    /**
     * Threshold for resource ids: Nelo2Configuration treats only values strictly greater than this
     * as configured.
     */
    public static final int DEFAULT_RES_VALUE = 0;
    // Android system alert dialog icon resource id
    public static final int DEFAULT_DIALOG_ICON = 17301543;

    /**
     * These values match the well-known Android API levels for the named releases.
     */
    public static final int JELLY_BEAN_4_2 = 17;
    public static final int ICE_CREAM_SANDWICH_4_0 = 14;

    public static final String UNKNOWN = "Unknown";
    /**
     * The ROOTED text is identical to NELO_FIELD_ROOTING, so the same string appears both as a
     * field key and as a value.
     */
    public static final String ROOTED = "Rooted";
    public static final String NOT_ROOTED = "Not Rooted";

    /**
     * Lists 26 field-name constants; NELO_FIELD_NELOINSTALLID is the only NELO_FIELD_ constant not
     * included.
     */
    public static final String[] reservedKeyword = {
            Nelo2Constants.NELO_FIELD_BODY, Nelo2Constants.NELO_FIELD_CARRIER,
            Nelo2Constants.NELO_FIELD_CAUSE, Nelo2Constants.NELO_FIELD_COUNTRYCODE,
            Nelo2Constants.NELO_FIELD_DEVICEMODEL, Nelo2Constants.NELO_FIELD_DMPDATA,
            Nelo2Constants.NELO_FIELD_ERRORCODE, Nelo2Constants.NELO_FIELD_EXCEPTION,
            Nelo2Constants.NELO_FIELD_HOST, Nelo2Constants.NELO_FIELD_LOCALE,
            Nelo2Constants.NELO_FIELD_LOCATION, Nelo2Constants.NELO_FIELD_LOG_SOURCE,
            Nelo2Constants.NELO_FIELD_LOG_TYPE, Nelo2Constants.NELO_FIELD_LOGCAT_EVENTS,
            Nelo2Constants.NELO_FIELD_LOGCAT_MAIN, Nelo2Constants.NELO_FIELD_LOGCAT_RADIO,
            Nelo2Constants.NELO_FIELD_LOGLEVEL, Nelo2Constants.NELO_FIELD_NELOSDK,
            Nelo2Constants.NELO_FIELD_NETWORKTYPE, Nelo2Constants.NELO_FIELD_PLATFORM,
            Nelo2Constants.NELO_FIELD_PROJECT_NAME, Nelo2Constants.NELO_FIELD_PROJECT_VERSION,
            Nelo2Constants.NELO_FIELD_ROOTING, Nelo2Constants.NELO_FIELD_SENDTIME,
            Nelo2Constants.NELO_FIELD_SESSIONID, Nelo2Constants.NELO_FIELD_USERID
    };
}
