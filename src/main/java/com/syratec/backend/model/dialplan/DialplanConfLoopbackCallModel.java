/*
 * Dialplan model for conference loopback legs. isModel recognizes a destination starting with
 * CONFLOOP in the dialplan section. getModelData fills the view model and parses the conference
 * name from the destination. It then records this leg's uuid and freeswitchIpv4 against that
 * conference in StateConferenceTable.
 */
package com.syratec.backend.model.dialplan;

import com.syratec.backend.db.tables.StateConferenceTable;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialplanConfLoopbackCallModel implements DialplanModelInterface {
	private static final Logger logger = LoggerFactory.getLogger(DialplanConfLoopbackCallModel.class);
	private String section = null;
	private String domain = null;
	private String huntContext = null;
	private String callerDestinationNumber = null;
	private String callerUsername = null;
	private String variableSipHXConnectionid = null;
	private String channelCallUuid = null;
	private String freeswitchIpv4 = null;
	private String domainId = null;
	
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
	
	public void setVariableSipHXConnectionid(String variableSipHXConnectionid) {
		this.variableSipHXConnectionid = variableSipHXConnectionid;
	}

	public String getVariableSipHXConnectionid() {
		return variableSipHXConnectionid;
	}
	
	public void setCallerUsername(String callerUsername) {
		this.callerUsername = callerUsername;
	}

	public String getCallerUsername() {
		return callerUsername;
	}	
	
	public void setFreeswitchIpv4(String freeswitchIpv4) {
		this.freeswitchIpv4 = freeswitchIpv4;
	}

	public String getFreeswitchIpv4() {
		return freeswitchIpv4;
	}
	
	public String getDomainId() {
	    return domainId;
	}

	public void setDomianId(String domainId) {
	    this.domainId = domainId;
	}	
	

	/**
	 * Both section and destination must be set before calling, since equals and startsWith are
	 * invoked on them directly.
	 */
	public boolean isModel() {
		return getSection().equals("dialplan") && getCallerDestinationNumber().startsWith("CONFLOOP");
	}

	public String getModelData(Map<String, String> variables, Map<String, Object> model) {
		model.put("context", getHuntContext());
		model.put("dst", getCallerDestinationNumber());
		model.put("playback_delimiter", "|");
		// Splitting at the first hyphen into at most two parts keeps later hyphens in the name, so
		// "CONFLOOP-conf_42-a" gives confName "conf_42-a". A destination with no hyphen has no
		// array[1] and throws ArrayIndexOutOfBoundsException.
		String[] array = getCallerDestinationNumber().split("-", 2);
		String confName = array[1];
		// The second underscore-separated piece is the domain id, so "conf_42_x" gives "42". It is
		// a local that only feeds the debug log and leaves the domainId field unchanged.
		String[] confNameParts = confName.split("_");
		String domainId = confNameParts[1];
		if (logger.isDebugEnabled()) {
			logger.debug("DialplanConfLoopbackCallModel context:" + getHuntContext() + ", uuid:" + getChannelCallUuid() + ", freeswitchIpv4:" + getFreeswitchIpv4()
					+ ", confName :" + confName + ", domainId :" + domainId);
		}
		// A false result from the update is not treated as an error; the same view name is
		// returned either way.
		if (StateConferenceTable.getInstance().updateInboundUuid(confName, getChannelCallUuid(), getFreeswitchIpv4())) {		
			if (logger.isDebugEnabled()) {
				logger.debug("Successfully updated conference into DB:" + confName);
			}
		}	
		return "DialplanConfLoopBackView";
	}

}
