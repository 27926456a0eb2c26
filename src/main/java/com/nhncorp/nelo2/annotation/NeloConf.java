package com.nhncorp.nelo2.annotation;

import com.nhncorp.nelo2.android.CrashReportMode;
import com.nhncorp.nelo2.android.Nelo2Constants;
import com.nhncorp.nelo2.android.Nelo2LogLevel;
import com.nhncorp.nelo2.android.NeloSendMode;
import com.nhncorp.nelo2.android.NeloSessionMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
@Documented
@Inherited
public @interface NeloConf {
    /**
     * @return boolean debug
     */
    boolean debug() default false;

    /**
     * @return String collectorURL
     */
    String collectorUrl() default "log-collector.example";

    /**
     * @return CrashReportMode mode
     */
    CrashReportMode mode() default CrashReportMode.SLIENT;

    /**
     * @return int dialog message resource id
     */
    int resDialogText() default 0;

    /**
     * @return int dialog title resource id
     */
    int resDialogTitle() default 0;

    /**
     * @return int dialog icon resource id
     */
    int resDialogIcon() default Nelo2Constants.DEFAULT_DIALOG_ICON;

    /**
     * @return String projectName
     */
    String projectName() default "nelo2-android-test";

    /**
     * @return String projectVersion
     */
    String projectVersion() default "1.0.0";

    /**
     * @return String LogSource
     */
    String logSource() default "nelo2-android";

    /**
     * @return int portNumber
     */
    int serverPort() default Nelo2Constants.SERVER_PORT_THRIFT;

    /**
     * @return Nelo2LogLevel logLevel
     */
    Nelo2LogLevel logLevel() default Nelo2LogLevel.INFO;

    /**
     * @return String logType
     */
    String logType() default "nelo2-log";

    /**
     * @return NeloSessionMode sendInitLog
     */
    NeloSessionMode sendInitLog() default NeloSessionMode.NONE;

    /**
     * @return NeloSendMode sendMode
     */
    NeloSendMode sendMode() default NeloSendMode.ALL;

    /**
     * true = enable, false = not enable, default NOT ENABLE <br>
     * Send android logcat information (events)
     *
     * @return boolean enableSendLogCatEvents
     */
    boolean enableSendLogCatEvents() default false;

    /**
     * true = enable, false = not enable, default NOT ENABLE <br>
     * Send android logcat information (main)
     *
     * @return boolean enableSendLogCatMain
     */
    boolean enableSendLogCatMain() default false;

    /**
     * true = enable, false = not enable, default NOT ENABLE <br>
     * Send android logcat information (radio)
     *
     * @return boolean enableSendLogCatRadio
     */
    boolean enableSendLogCatRadio() default false;
}
