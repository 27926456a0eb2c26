/*
 * Resolves logging settings for the NeloConf interface through three layers. A value set through a
 * setter comes first, then the wrapped NeloConf given to the constructor, then a default from
 * Nelo2Constants. Every getter repeats this order on each call and caches nothing, so a setter
 * call takes effect on the next read. Each field stays in an "unset" state until its setter runs:
 * null for object and Boolean fields, 0 for the dialog resource ids, -1 for the port. A getter can
 * only fall through while its field is in that state.
 */
package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.annotation.NeloConf;

import java.lang.annotation.Annotation;

public class Nelo2Configuration implements NeloConf {

	/**
	 * Resource ids count as set only when above Nelo2Constants.DEFAULT_RES_VALUE (0), so the
	 * initial 0 means "not configured".
	 */
	int resDialogIcon = 0;

	int resDialogTitle = 0;

	int resDialogText = 0;

	/**
	 * Optional second source of values; a null here sends every unset getter straight to the
	 * Nelo2Constants default.
	 */
	private NeloConf neloConf = null;

	private String collectorUrl = null;
	/**
	 * -1 marks the port as unset; serverPort() only accepts values above 0.
	 */
	private int serverPort = -1;
	private String projectName = null;
	private String projectVersion = null;

	private String logType = null;
	private String logSource = null;
	private CrashReportMode mode = null;
	private NeloSendMode sendMode = null;

	/**
	 * Boxed Booleans let null mean "not configured", which a primitive false could not express.
	 */
	private Boolean enableSendLogCatMain = null;
	private Boolean enableSendLogCatRadio = null;
	private Boolean enableSendLogCatEvents = null;
	private Boolean debug = null;

	private NeloSessionMode sendInitLog = null;
	private Nelo2LogLevel logLevel = null;

	/**
	 * neloConf may be null; every getter checks it before delegating.
	 */
	public Nelo2Configuration(NeloConf neloConf) {
		this.neloConf = neloConf;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		return null;
	}

	@Override
	public String collectorUrl() {
		// Override first, then the wrapped config, then the built-in default collector host
		// constant.
		if (collectorUrl != null)
			return collectorUrl;
		else if (neloConf != null)
			return neloConf.collectorUrl();
		else
			return Nelo2Constants.COLLECTOR_URL_NAVER;
	}

	@Override
	public boolean debug() {
		// The stored Boolean is unboxed only after the null check, so the unboxing never sees
		// null.
		if (debug != null)
			return debug;
		else if (neloConf != null)
			return neloConf.debug();
		else
			return Nelo2Constants.defaultNelo2Debug;
	}

	@Override
	public boolean enableSendLogCatEvents() {
		if (enableSendLogCatEvents != null)
			return enableSendLogCatEvents;
		else if (neloConf != null)
			return neloConf.enableSendLogCatEvents();
		else
			return Nelo2Constants.defaultNelo2EnableLogcat;
	}

	@Override
	public boolean enableSendLogCatMain() {
		if (enableSendLogCatMain != null)
			return enableSendLogCatMain;
		else if (neloConf != null)
			return neloConf.enableSendLogCatMain();
		else
			return Nelo2Constants.defaultNelo2EnableLogcat;
	}

	@Override
	public boolean enableSendLogCatRadio() {
		if (enableSendLogCatRadio != null)
			return enableSendLogCatRadio;
		else if (neloConf != null)
			return neloConf.enableSendLogCatRadio();
		else
			return Nelo2Constants.defaultNelo2EnableLogcat;
	}

	@Override
	public Nelo2LogLevel logLevel() {
		if (logLevel != null)
			return logLevel;
		else if (neloConf != null)
			return neloConf.logLevel();
		else
			return Nelo2Constants.defaultLogLevelFilter;
	}

	@Override
	public String logSource() {
		if (logSource != null)
			return logSource;
		else if (neloConf != null)
			return neloConf.logSource();
		else
			return Nelo2Constants.DEFAULT_LOGSOURCE;
	}

	@Override
	public String logType() {
		if (logType != null)
			return logType;
		else if (neloConf != null)
			return neloConf.logType();
		else
			return Nelo2Constants.DEFAULT_LOGTYPE;
	}

	@Override
	public CrashReportMode mode() {
		if (mode != null)
			return mode;
		else if (neloConf != null)
			return neloConf.mode();
		else
			return Nelo2Constants.defaultNelo2CrashReportMode;
	}

	@Override
	public String projectName() {
		if (projectName != null)
			return projectName;
		else if (neloConf != null)
			return neloConf.projectName();
		else
			return Nelo2Constants.DEFAULT_PROJECT_NAME;
	}

	@Override
	public String projectVersion() {
		if (projectVersion != null)
			return projectVersion;
		else if (neloConf != null)
			return neloConf.projectVersion();
		else
			return Nelo2Constants.DEFAULT_PROJECT_VERSION;
	}

	@Override
	public int resDialogIcon() {
		// Example: with resDialogIcon left at 0 and neloConf null, 0 > 0 fails and the method
		// returns DEFAULT_DIALOG_ICON; setResDialogIcon(5) makes it return 5.
		if (resDialogIcon > Nelo2Constants.DEFAULT_RES_VALUE)
			return resDialogIcon;
		else if (neloConf != null)
			return neloConf.resDialogIcon();
		else
			return Nelo2Constants.DEFAULT_DIALOG_ICON;
	}

	@Override
	public int resDialogText() {
		// Unlike resDialogIcon(), the last fallback here is DEFAULT_RES_VALUE (0), not a system
		// resource id.
		if (resDialogText > Nelo2Constants.DEFAULT_RES_VALUE)
			return resDialogText;
		else if (neloConf != null)
			return neloConf.resDialogText();
		else
			return Nelo2Constants.DEFAULT_RES_VALUE;
	}

	@Override
	public int resDialogTitle() {
		if (resDialogTitle > Nelo2Constants.DEFAULT_RES_VALUE)
			return resDialogTitle;
		else if (neloConf != null)
			return neloConf.resDialogTitle();
		else
			return Nelo2Constants.DEFAULT_RES_VALUE;
	}

	@Override
	public NeloSessionMode sendInitLog() {
		if (sendInitLog != null)
			return sendInitLog;
		else if (neloConf != null)
			return neloConf.sendInitLog();
		else
			return Nelo2Constants.defaultNelo2SendInitLog;
	}

	@Override
	public NeloSendMode sendMode() {
		if (sendMode != null)
			return sendMode;
		else if (neloConf != null)
			return neloConf.sendMode();
		else
			return Nelo2Constants.defaultNelo2SendMode;
	}

	@Override
	public int serverPort() {
		// Example: setServerPort(0) fails the > 0 test, so the result comes from
		// neloConf.serverPort(), or SERVER_PORT_THRIFT (10006) when neloConf is null.
		if (serverPort > 0)
			return serverPort;
		else if (neloConf != null)
			return neloConf.serverPort();
		else
			return Nelo2Constants.SERVER_PORT_THRIFT;
	}

	/**
	 * Passing null returns the field to its unset state, so collectorUrl() falls back again.
	 */
	public void setCollectorUrl(String collectorUrl) {
		this.collectorUrl = collectorUrl;
	}

	/**
	 * The boolean is boxed on assignment, so once set this value can no longer fall back to
	 * neloConf or the default.
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setEnableSendLogCatEvents(boolean enableSendLogCatEvents) {
		this.enableSendLogCatEvents = enableSendLogCatEvents;
	}

	public void setEnableSendLogCatMain(boolean enableSendLogCatMain) {
		this.enableSendLogCatMain = enableSendLogCatMain;
	}

	public void setEnableSendLogCatRadio(boolean enableSendLogCatRadio) {
		this.enableSendLogCatRadio = enableSendLogCatRadio;
	}

	public void setLogLevel(Nelo2LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public void setLogSource(String logSource) {
		this.logSource = logSource;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public void setMode(CrashReportMode mode) {
		this.mode = mode;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setProjectVersion(String projectVersion) {
		this.projectVersion = projectVersion;
	}

	/**
	 * A value of 0 or below is stored but ignored by resDialogIcon(), which then falls back.
	 */
	public void setResDialogIcon(int resDialogIcon) {
		this.resDialogIcon = resDialogIcon;
	}

	public void setResDialogText(int resDialogText) {
		this.resDialogText = resDialogText;
	}

	public void setResDialogTitle(int resDialogTitle) {
		this.resDialogTitle = resDialogTitle;
	}

	public void setSendInitLog(NeloSessionMode sendInitLog) {
		this.sendInitLog = sendInitLog;
	}

	/**
	 * Values of 0 or below are stored but treated as unset by serverPort().
	 */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	@Override
	public String toString() {
		// Prints the raw fields, not the resolved values, so unset entries show as null, 0 or -1
		// rather than the value a getter would return.
		return "Nelo2Configuration{" +
				"resDialogIcon=" + resDialogIcon +
				", resDialogTitle=" + resDialogTitle +
				", resDialogText=" + resDialogText +
				", neloConf=" + neloConf +
				", collectorUrl='" + collectorUrl + '\'' +
				", serverPort=" + serverPort +
				", projectName='" + projectName + '\'' +
				", projectVersion='" + projectVersion + '\'' +
				", logType='" + logType + '\'' +
				", logSource='" + logSource + '\'' +
				", mode=" + mode +
				", sendMode=" + sendMode +
				", enableSendLogCatMain=" + enableSendLogCatMain +
				", enableSendLogCatRadio=" + enableSendLogCatRadio +
				", enableSendLogCatEvents=" + enableSendLogCatEvents +
				", debug=" + debug +
				", sendInitLog=" + sendInitLog +
				", logLevel=" + logLevel +
				'}';
	}
}
