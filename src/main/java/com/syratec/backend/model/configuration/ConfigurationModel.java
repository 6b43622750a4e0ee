/*
 * Mutable holder of call attributes that chooses a view name for configuration requests. Callers
 * set the fields through the setters and then call getModelData. getModelData logs every field at
 * debug level, then decides using only section, eventCallingFunction and confName.
 */
package com.syratec.backend.model.configuration;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field starts null, and the setters store values as given, with no validation.
 */
public class ConfigurationModel implements ConfigurationModelInterface {
	private static final Logger logger = LoggerFactory.getLogger(ConfigurationModel.class);
	private String section = null;
	private String domain = null;
	private String huntContext = null;
	private String callerDestinationNumber = null;
	private String channelCallUuid = null;
	private String freeswitchIpv4 = null;
	private String menuName = null;
	private String confName;
	private String profileName;
	private String eventCallingFunction;

	public void setMenuName(String name) {
		menuName = name;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getSection() {
		return this.section;
	}

	public String getDomain() {
		return this.domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getConfName() {
		return confName;
	}

	public void setConfName(String confName) {
		this.confName = confName;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getEventCallingFunction() {
		return eventCallingFunction;
	}

	public void setEventCallingFunction(String eventCallingFunction) {
		this.eventCallingFunction = eventCallingFunction;
	}

	public void setHuntContext(String huntContext) {
		this.huntContext = huntContext;
	}

	public String getHuntContext() {
		return this.huntContext;
	}

	public void setCallerDestinationNumber(String callerDestinationNumber) {
		this.callerDestinationNumber = callerDestinationNumber;
	}

	public String getCallerDestinationNumber() {
		return callerDestinationNumber;
	}

	public void setChannelCallUuid(String channelCallUuid) {
		this.channelCallUuid = channelCallUuid;
	}

	public String getChannelCallUuid() {
		return channelCallUuid;
	}
		
	public void setFreeswitchIpv4(String freeswitchIpv4) {
		this.freeswitchIpv4 = freeswitchIpv4;
	}

	public String getFreeswitchIpv4() {
		return freeswitchIpv4;
	}

	/**
	 * Returns a view name rather than filling the map, and the result depends only on section.
	 */
	public String getModelData(Map<String, Object> model) {
		if (logger.isDebugEnabled()) {
			logger.debug("ConfigurationModel menuName:" + menuName + ", channelCallUuid:" + channelCallUuid + ", callerDestinationNumber:" + callerDestinationNumber
					+ ", huntContext:" + huntContext + ", domain:" + domain + ", freeswitchIpv4:" + freeswitchIpv4 + ", confName:" + confName + ", section:" + section
					+ ", eventCallingFunction:" + eventCallingFunction);
		}
		// contentEquals compares exactly and case-sensitively, so "Configuration" fails this test
		// and falls through to the empty string.
		if (section != null && !section.isEmpty() && section.contentEquals("configuration")) {
			// A conference_function call with a non-empty confName only adds a debug line; it
			// yields the same view as every other configuration request.
			if (eventCallingFunction != null && eventCallingFunction.contentEquals("conference_function") && confName != null && !confName.isEmpty()) {					
				logger.debug("ConfigurationModel returning default view");
				return "ConfigurationDefaultView";
			}else{
				return "ConfigurationDefaultView";	
			}
		}
		// Any other section, including null or empty, gives an empty string, never null.
		return "";
	}

}
