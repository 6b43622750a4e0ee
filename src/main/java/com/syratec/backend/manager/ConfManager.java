/*
 * Loads backend settings once from backend.properties in the conf directory under catalina.base
 * into a single shared instance. Every setting has a default that stays when its key is absent.
 * createSingleton must run before instance(), which otherwise returns null, and BEManager reads
 * the HTTP timeouts and retry count from here. Values are applied in order, so an invalid value
 * stops loading: earlier settings keep their file values and later ones keep their defaults.
 */
package com.syratec.backend.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfManager {

	/**
	 * Set only by createSingleton.
	 */
	private static ConfManager confManager = null;
	private static final Logger logger = LoggerFactory.getLogger(ConfManager.class);
	/**
	 * Milliseconds, as BEManager passes these to the HTTP request factory.
	 */
	private int httpConnectionTimeout = 3000;
	private int httpReadTimeout = 60000;
	private int httpMaxRetry = 3;
	private int dbMaxRetry = 3;
	private String vccUrl = null;
	private boolean jitterBufferOnBridge = false;
	private int dataCenterType = 1;
	private String backupSBC = "";
	private String region = "SCL";
	private int curlConnTimeout = 2;

	/**
	 * Keys looked up in backend.properties.
	 */
	private String httpConnectionTimeoutProp = "backend.HTTP.connectionTimeout";
	private String httpReadTimeoutProp = "backend.HTTP.readTimeout";
	private String httpMaxRetryProp = "backend.HTTP.maxRetry";
	private String dbMaxRetryProp = "backend.database.maxRetry";
	private String vccUrlProp = "backend.farm.vcc";
	private String jitterBufferOnBridgeProp = "backend.freeswitch.jitterBufferOnBridge";
	private String backupSBCProp = "backend.backupSBC";
	private String dataCenterTypeProp = "backend.farm.dataCenterType";
	private String regionProp = "backend.farm.region";
	private String curlConnTimeoutProp = "backend.freeswitch.curlConnTimeout";

	private ConfManager() {
	}

	public static void createSingleton() throws Exception {

		try {
			ConfManager singleton = new ConfManager();
			singleton.init();
			confManager = singleton;
			logger.info("Conf Manager initialized ");

		} catch (Throwable e) {
			e.printStackTrace();
			logger.error("Terminating the application");
			System.exit(1);
		}
	}

	public static ConfManager instance() {
		return confManager;
	}

	public void init() throws Exception {

		try {
			logger.info("Init backend conf manager ");

			// If catalina.base is unset, File treats the null parent as absent and "conf" resolves
			// against the working directory.
			File configDir = new File(System.getProperty("catalina.base"), "conf");
			File configFile = new File(configDir, "backend.properties");
			Properties props = new Properties();
			// A missing or unreadable file throws here and is caught below, leaving every setting
			// at its default.
			try (InputStream stream = new FileInputStream(configFile)) {
				props.load(stream);
			}

			setHTTPConnectionTimeout(getIntProp(props, httpConnectionTimeoutProp, httpConnectionTimeout));
			setHTTPReadTimeout(getIntProp(props, httpReadTimeoutProp, httpReadTimeout));
			setHTTPMaxRetry(getIntProp(props, httpMaxRetryProp, httpMaxRetry));
			setDBMaxRetry(getIntProp(props, dbMaxRetryProp, dbMaxRetry));
			setVCCUrl(getStrProp(props, vccUrlProp, vccUrl));
			setJitterBufferOnBridge(getBooleanProp(props, jitterBufferOnBridgeProp, jitterBufferOnBridge));
			setDataCenterType(getIntProp(props, dataCenterTypeProp, dataCenterType));
			setBackupSBC(getStrProp(props, backupSBCProp, backupSBC));
			setRegion(getStrProp(props, regionProp, region));
			setCurlConnTimeout(getIntProp(props, curlConnTimeoutProp, curlConnTimeout));

			logger.info("Configuration successfully loaded ");

		} catch (Exception e) {

			logger.warn("Could not load configuration ");
			e.printStackTrace();
		}

	}

	public void setHTTPConnectionTimeout(int timeout) {
		logger.info("Setting [" + httpConnectionTimeoutProp + "=" + timeout + "] ");
		this.httpConnectionTimeout = timeout;
	}

	public int getHTTPConnectionTimeout() {
		return httpConnectionTimeout;
	}

	public void setHTTPReadTimeout(int timeout) {
		logger.info("Setting [" + httpReadTimeoutProp + "=" + timeout + "] ");
		this.httpReadTimeout = timeout;
	}

	public int getHTTPReadTimeout() {
		return httpReadTimeout;
	}

	public void setHTTPMaxRetry(int retry) {
		logger.info("Setting [" + httpMaxRetryProp + "=" + retry + "] ");
		this.httpMaxRetry = retry;
	}

	public int getHTTPMaxRetry() {
		return httpMaxRetry;
	}

	public void setDBMaxRetry(int retry) {
		logger.info("Setting [" + dbMaxRetryProp + "=" + retry + "] ");
		this.dbMaxRetry = retry;
	}

	public int getDBMaxRetry() {
		return dbMaxRetry;
	}

	public void setVCCUrl(String vccUrl) {
		logger.info("Setting [" + vccUrlProp + "=" + vccUrl + "] ");
		this.vccUrl = vccUrl;
	}

	public String getVccUrl() {
		return vccUrl;
	}

	public void setJitterBufferOnBridge(boolean jitterBufferOnBridge) {
		logger.info("Setting [" + jitterBufferOnBridgeProp + "=" + jitterBufferOnBridge + "] ");
		this.jitterBufferOnBridge = jitterBufferOnBridge;
	}

	public boolean getFreeswitchJitterBufferOnBridge() {
		return jitterBufferOnBridge;
	}

	private static String getStrProp(Properties props, String prop, String defaultValue) {

		String value = props.getProperty(prop);
		if (value == null)
			return defaultValue;

		return value;
	}

	/**
	 * Accepts only "true" or "false" in any letter case; a value such as "yes" throws, which stops
	 * init's loading.
	 */
	private static boolean getBooleanProp(Properties props, String prop, boolean defaultValue) throws Exception {

		String value = props.getProperty(prop);
		if (value == null)
			return defaultValue;

		if (value.equalsIgnoreCase("true"))
			return true;

		if (value.equalsIgnoreCase("false"))
			return false;

		throw new Exception("boolean property [" + prop + "] is invalid: " + value);
	}

	/**
	 * A non-integer value such as "3.5" throws, with the parse error attached as the cause.
	 */
	private static int getIntProp(Properties props, String prop, int defaultValue) throws Exception {

		String value = props.getProperty(prop);
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			throw new Exception("numeric property [" + prop + "] is invalid: " + value, e);
		}
	}

	/**
	 * Logs at info level on every call.
	 */
	public int getDataCenterType() {
		logger.info("dataCenterType=" + dataCenterType);
		return dataCenterType;
	}

	/**
	 * Only 0 or 1 are accepted; any other value is ignored and the previous value, default 1,
	 * stays.
	 */
	public void setDataCenterType(int type) {
		if ((type >= 0) && (type <= 1)) {
			logger.info("Setting [" + dataCenterTypeProp + "=" + type + "] ");
			dataCenterType = type;
		}
	}

	/**
	 * Null becomes "foo.com". init never passes null here, because getStrProp falls back to the
	 * empty default.
	 */
	public void setBackupSBC(String backupSBC) {
		if (backupSBC == null) {
			logger.warn("The backup SBC is empty will send 302 redirect with no ip ");
			this.backupSBC = "foo.com";
			return;
		}

		logger.info("Setting [" + backupSBCProp + "=" + backupSBC + "] ");
		this.backupSBC = backupSBC;
	}

	/**
	 * An empty value, which is what an absent key leaves, makes this return "sbc.example".
	 */
	public String getBackupSBC() {
		if ((this.backupSBC != null) && (this.backupSBC.length() > 0))
			return this.backupSBC;

		return "sbc.example";
	}

	/**
	 * Null becomes "SCL"; init passes the "SCL" default when the key is absent.
	 */
	public void setRegion(String region) {
		if (region == null) {
			logger.warn("The region is empty adjusting it to SCL ");
			this.region = "SCL";
			return;
		}

		logger.info("Setting [" + regionProp + "=" + region + "] ");
		this.region = region;
	}

	public String getRegion() {
		return region;
	}

	public int getCurlConnTimeout() {
		return curlConnTimeout;
	}

	/**
	 * Zero or a negative value keeps the current value, default 2, and only logs it.
	 */
	public void setCurlConnTimeout(int timeout) {
		if (timeout > 0) {
			logger.info("Setting [curlConnTimeout =" + timeout + "] ");
			this.curlConnTimeout = timeout;
		} else
			logger.info("Using default [curlConnTimeout =" + this.curlConnTimeout + "] ");
	}
}
