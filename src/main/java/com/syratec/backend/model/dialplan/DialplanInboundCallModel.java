/*
 * Turns an inbound dialplan request into view data and an asynchronous inbound-call event. Callers
 * fill the fields from request variables, check isModel, then call getModelData. getModelData
 * derives the dialed number and provider fields from five9Info and five9Data. It resolves the VCC
 * URL and domain either from SIP X-headers or from the user, domain and sound tables, and writes
 * the provider, domain, event id and contact host into StateDialogTable. It then starts an
 * EventThread with the event map and merges that map into the model, while an unknown number
 * short-circuits to a redirect view.
 */
package com.syratec.backend.model.dialplan;

import com.syratec.backend.db.tables.ConfigDomain;
import com.syratec.backend.db.tables.ConfigDomainTable;
import com.syratec.backend.db.tables.ConfigFarm;
import com.syratec.backend.db.tables.ConfigFarmTable;
import com.syratec.backend.db.tables.ConfigSoundTable;
import com.syratec.backend.db.tables.ConfigUser;
import com.syratec.backend.db.tables.ConfigUserTable;
import com.syratec.backend.db.tables.StateDialogTable;
import com.syratec.backend.manager.BEManager;
import com.syratec.backend.manager.ConfManager;
import com.syratec.backend.manager.EnvManager;
import com.syratec.backend.manager.EventThreadManager;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class DialplanInboundCallModel implements DialplanModelInterface {
	private static final Logger logger = LoggerFactory.getLogger(DialplanInboundCallModel.class);

	// globals
	private String section;
	private String domain;
	private String huntContext = "context_default";
	private String callerDestinationNumber;
	private String callerCallerIdNumber;
	private String callerUsername;

	private String variableSipHXCoreserver;
	private String variableSipHXDomain;
	private String variableSipcontactHost;
	private String variableSipHXUUI;

	private String channelCallUuid;
	private String freeswitchIpv4;
	private String five9Info;
	private String five9Data;
	private String sipCallId;
	private String domainId;
	private String timeStamp;


	/**
	 * Field initializers run before this body, so huntContext's "context_default" is replaced by
	 * null; every field is null after construction.
	 */
	public DialplanInboundCallModel() {
		domain = null;
		huntContext = null;
		callerDestinationNumber = null;
		callerCallerIdNumber = null;
		callerUsername = null;
		variableSipHXCoreserver = null;
		variableSipHXDomain = null;
		variableSipcontactHost = null;
		variableSipHXUUI = null;
		channelCallUuid = null;
		freeswitchIpv4 = null;
		five9Info = null;
		five9Data = null;
		sipCallId = null;
		domainId = null;
		timeStamp = null;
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

	public void setHuntContext(String huntContext) {
		this.huntContext = huntContext;
	}

	public String getHuntContext() {
		return this.huntContext;
	}

	public String getCallerDestinationNumber() {
		return callerDestinationNumber;
	}

	public void setCallerCallerIdNumber(String callerCallerIdNumber) {
		// The caller id is stored after BEManager.convertPlus, so the getter returns the converted
		// form, not the raw value.
		this.callerCallerIdNumber = BEManager.instance().convertPlus(callerCallerIdNumber);
	}

	public String getCallerCallerIdNumber() {
		return callerCallerIdNumber;
	}

	public void setChannelCallUuid(String channelCallUuid) {
		this.channelCallUuid = channelCallUuid;
	}

	public String getChannelCallUuid() {
		return channelCallUuid;
	}
	
	public void setVariableSipContactHost(String contactHost){
		if (logger.isDebugEnabled()) {
			logger.debug("setVariableSipContactHost :" + contactHost);
		}
		this.variableSipcontactHost = contactHost;
	}
	
	public String getVariableSipContactHost() {
		return this.variableSipcontactHost;
	}
		
	public void setVariableSipHXUui(String variableSipHXUUI){
		this.variableSipHXUUI = variableSipHXUUI;
		logger.info("setVariableSipHXUui :" + variableSipHXUUI);
	}
	
	public String getVariableSipHXUui(){
		return this.variableSipHXUUI;
	}
	
	public void setVariableSipHXCoreServer(String coreServer){
		this.variableSipHXCoreserver = coreServer;
		logger.info("setVariableSipHXCoreServer :" + coreServer);
	}
	
	public String getVariableSipHXCoreServer() {
		return this.variableSipHXCoreserver;
	}

	public void setVariableSipHXDomain(String variableSipHXDomain){
		this.variableSipHXDomain = variableSipHXDomain;
		logger.info("setVariableSipHXDomain :" + variableSipHXDomain);
	}
	
	public String getVariableSipHXDomain() {
		return this.variableSipHXDomain;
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
	
	public String getEventDateTimestamp() {
		return timeStamp;
	}

	public void setEventDateTimestamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getSipCallId() {
		return sipCallId;
	}

	/**
	 * URL-decodes the value as UTF-8; if decoding throws, the raw value is kept and a warning is
	 * logged.
	 */
	public void setVariableFive9Info(String five9Info) {
		try {
			this.five9Info = URLDecoder.decode(five9Info, "UTF-8");
		} catch (Exception e) {
			logger.warn("Error decoding five9Info:" + five9Info);
			this.five9Info = five9Info;
		}
	}

	public String getVariableFive9Info() {
		return five9Info;
	}

	/**
	 * The destination number has no setter of its own and comes only from the SIP request user,
	 * after convertPlus.
	 */
	public void setVariableSipReqUser(String reqUser) {
		callerDestinationNumber = BEManager.instance().convertPlus(reqUser);
		if (logger.isDebugEnabled()) {
			logger.debug("Setting the caller destination number [" + reqUser + "]");
		}
	}// setVariableSipReqUser

	public void setVariableFive9Data(String five9Data) {
		try {
			this.five9Data = URLDecoder.decode(five9Data, "UTF-8");
		} catch (Exception e) {
			logger.warn("Error decoding five9Data:" + five9Data);
			this.five9Data = five9Data;
		}
	}

	public String getVariableFive9Data() {
		return five9Data;
	}

	public void setVariableSipCallId(String variableSipCallId) {
		if (logger.isDebugEnabled()) {
		  logger.debug("callID before decode:" + variableSipCallId);
		}
		try {
			sipCallId = URLDecoder.decode(variableSipCallId, "UTF-8");
			// Putting the decoded id in the logging MDC under "tid" tags later log lines on this
			// thread. If decoding fails, the raw id is stored but the MDC entry is not set.
			MDC.put("tid", "|callId:" + this.sipCallId);
			if (logger.isDebugEnabled()) {
			  logger.debug("callID after decode:" + this.sipCallId);
			}
		} catch (Exception e) {
			logger.warn("Error decoding callID:" + variableSipCallId);
			this.sipCallId = variableSipCallId;
		}
	}

	public boolean isModel() {
		// A missing username or destination rejects the call before the section test.
		if (null == getCallerUsername() || null == getCallerDestinationNumber()) {
			logger.warn("There is not caller user name [" + getCallerUsername() + "] or destination number [" + getCallerDestinationNumber() + "] so it is not an inbound call ");
			return false;
		}
		// Either clause suffices: a dialplan request whose destination is over three characters
		// and starts with neither CONFLOOP nor IVR, or any caller username starting with "+" or
		// "0". For example, destination "IVR100" with username "+4930" is still inbound, while
		// "123" from user "alice" is not.
		boolean response = (getSection().equals("dialplan") && !getCallerDestinationNumber().startsWith("CONFLOOP")
				&& getCallerDestinationNumber().length() > 3 && !getCallerDestinationNumber().startsWith("IVR"))
				|| (getCallerUsername().startsWith("+") || getCallerUsername().startsWith("0"));
		if (logger.isDebugEnabled()) {
			logger.debug((response) ? "The call is inbound dialplan " : "The call is not inbound diaplplan");
		}
		return response;
	}

	/**
	 * Fills the model and launches the inbound event. Returns "DialplanInboundRedirect" when the
	 * dialed number maps to no user, else "DialplanInboundCallView".
	 */
	public String getModelData(Map<String, String> sipHeaders, Map<String, Object> model) {
		logger.debug("In the model function DialplanInboundCallModel");
		HashMap<String, Object> hmap = new HashMap<String, Object>();
		String dnisMsg = null;
		if (getVariableFive9Info() != null) {
			String info = getVariableFive9Info();
			// The text following "dnis=" becomes the dnis, so "x=1&dnis=5551234" gives "5551234";
			// without that marker the destination number is used.
			String[] array = info.split("dnis=");
			String dnis = array.length > 1 ? array[1] : getCallerDestinationNumber();
			hmap.put("dnis", dnis);
			if (logger.isInfoEnabled()) {
				dnisMsg = "inbound_call_dnis1:" + dnis;
			}
		} else {
			hmap.put("dnis", getCallerDestinationNumber());
			if (logger.isInfoEnabled()) {
				dnisMsg = "inbound_call_dnis2:" + getCallerDestinationNumber();
			}
		}
		// number always mirrors dnis.
		hmap.put("number", hmap.get("dnis"));
		if (logger.isInfoEnabled()) {
			logger.info("Inbound Call [ani=" + getCallerCallerIdNumber() + "][timestamp=" + getEventDateTimestamp() + "][Five9Info=" + getVariableFive9Info() + "][Five9Data="
					+ getVariableFive9Data() + "][channelCallUuid=" + channelCallUuid + "][" + dnisMsg + "]");
		}

		String data = null;
		if (!((data = getVariableFive9Data()) == null || data.isEmpty())) {
			// Fields are taken by position, not by key: the third ";" piece supplies providerId
			// and the fourth groupName, each as the second "="-separated part. "a;b;p=7;g=Sales"
			// gives providerId "7" and groupName "Sales"; a missing piece or empty value leaves
			// the key out.
			String[] array = data.split(";");
			String providerId = array.length > 2 ? array[2] : null;
			if (!(providerId == null || providerId.isEmpty())) {
				String[] keyValue = providerId.split("=");
				String id = keyValue.length > 1 ? keyValue[1] : null;
				if (!(id == null || id.isEmpty())) {
					hmap.put("providerId", id);
					if (logger.isDebugEnabled()) {
						logger.debug("Inbound call providerId:" + hmap.get("providerId"));
					}
				}
			}

			String groupName = array.length > 3 ? array[3] : null;
			if (!(groupName == null || groupName.isEmpty())) {
				String[] keyValue = groupName.split("=");
				String name = keyValue.length > 1 ? keyValue[1] : null;
				if (!(name == null || name.isEmpty())) {
					hmap.put("groupName", name);
					if (logger.isDebugEnabled()) {
						logger.debug("Inbound call groupName:" + hmap.get("groupName"));
					}
				}
			}
		}
		String vccUrl = null;
		String domainId = null;
		// The dialog row always gets a provider id, "1" when none was parsed.
		if (!(hmap.get("providerId") == null || hmap.get("providerId").toString().isEmpty())) {
			StateDialogTable.getInstance().updateProviderId(channelCallUuid, hmap.get("providerId").toString());
		} else {
			StateDialogTable.getInstance().updateProviderId(channelCallUuid, "1");
		}
		hmap.put("uuid", channelCallUuid);
		hmap.put("ipv4", freeswitchIpv4);
		hmap.put("region", ConfManager.instance().getRegion());
		hmap.put("ani", getCallerCallerIdNumber());
		hmap.put("timestamp", getEventDateTimestamp());
		// The random event id names this event in the dialog table and in the restUrl.
		hmap.put("eventId", BEManager.instance().randomString());
		hmap.put("confId", "0");
		hmap.put("callId", getSipCallId());
		hmap.put("status", "INIT");
		hmap.put("name", "INIT");
		if (logger.isDebugEnabled()) {
			logger.debug("EventID:" + hmap.get("eventId").toString() + ", name:" + hmap.get("name").toString());
		}

		hmap.put("api", "inboundCall");
		hmap.put("context", getHuntContext());
		hmap.put("result", "0");
		hmap.put("httpResponseCode", Integer.toString(HttpURLConnection.HTTP_OK));
		hmap.put("httpResponse", "OK");
		hmap.put("httpResponseMessage", "Incoming call");

		// When both the core-server and domain X-headers are present, the VCC URL and domain come
		// straight from them and no user lookup runs, so userId and playFile are not set.
		if (getVariableSipHXCoreServer() != null && !getVariableSipHXCoreServer().isEmpty()
				&& getVariableSipHXDomain() != null && !getVariableSipHXDomain().isEmpty()) {
			vccUrl = "http://" + getVariableSipHXCoreServer() + ":8080/mcl/";
			domainId = getVariableSipHXDomain();
			logger.info("Inbound coreserver:" + getVariableSipHXCoreServer());
			logger.info("Inbound domain:" + getVariableSipHXDomain());
		} else {
			String did = null;
			

			ConfigUser dbuser = null;
			ConfigDomain dbdomain = null;

			// A null dnis becomes "" so the user lookup gets a string.
			did = Objects.toString(hmap.get("dnis"), "");

			dbuser = ConfigUserTable.instance().getUserByNumber(did);

			String userUid="0";
			 
			// userUid stays "0" when no user matches or the user's uid is empty or "0".
			if (!(dbuser == null || dbuser.getUserUid().isEmpty() || dbuser.getUserUid().contentEquals("0"))) {
				userUid = dbuser.getUserUid();
			}

			// An unknown number returns the redirect view to sip:<did>@<backup SBC> before the
			// domain, event id and contact host are written and before any event thread starts.
			// The provider id has already been written at this point.
			if (userUid== null || userUid.isEmpty() || userUid.contentEquals("0")) {
				String destination = "sip:" + did + "@" + ConfManager.instance().getBackupSBC();
				logger.warn("Invalid Inbound call, DID [" + did + "] Unknown. Redirect to [" + destination + "] ");
				hmap.put("context", getHuntContext());
				hmap.put("redirectAddress", destination);
				// Copying hmap and removing the keys the model already holds means existing model
				// entries win over event values.
				HashMap<String, Object> tempMap = new HashMap<String, Object>(hmap);
				tempMap.keySet().removeAll(model.keySet());
				model.putAll(tempMap);
				return "DialplanInboundRedirect";
			}

			// Past the redirect check, dbuser is non-null with a real uid; its domain row supplies
			// the VCC URL and domainId.
			dbdomain = ConfigDomainTable.instance().getByUserUid(dbuser.getUserUid());
			vccUrl = EnvManager.getInstance().getVccUrl(dbdomain);
			domainId = dbdomain.getDomainUid();
			hmap.put("userId", dbuser.getUserUid());
			// The not-available sound is looked up by the user's domain id and added only when one
			// exists.
			String playFile = ConfigSoundTable.instance().getNotAvailableSound(dbuser.getDomainId());
			if (null != playFile) {
				hmap.put("playFile", playFile);
			}
		}

		// feVip is added only when a farm is configured for the domain.
		ConfigFarm farm = ConfigFarmTable.instance().getByDomainUid(domainId);
		if (null != farm) {
			hmap.put("feVip", farm.getFeVip());
		}

		StateDialogTable.getInstance().updateDomainUid(channelCallUuid, domainId);
		StateDialogTable.getInstance().updateEventId(channelCallUuid, hmap.get("eventId").toString());

		if (getVariableSipContactHost() != null && !getVariableSipContactHost().isEmpty()) {
			StateDialogTable.getInstance().updateContactHost(channelCallUuid, getVariableSipContactHost());
		}

		// The SIP headers map rides along with the event only when a UUI header was set.
		if (getVariableSipHXUui() != null) {
			if (sipHeaders != null) {
				hmap.put("sipHeaders", sipHeaders);
				logger.debug("UUI headers copied for the event:" + hmap);
			}
		}

		// With eventId "ab12" and callId "c-9" this gives
		// "/event/ab12/user/0/call/c-9/conference/0/inboundCall/name/INIT/status/INIT".
		String restUrl = "/event/" + hmap.get("eventId").toString() + "/user/0/call/" + hmap.get("callId") + "/conference/0/inboundCall/name/" + hmap.get("name").toString()
				+ "/status/" + hmap.get("status");
		hmap.put("restUrl", restUrl);
		hmap.put("vccUrl", vccUrl);
		if (logger.isDebugEnabled()) {
			logger.debug("restUrl:" + hmap.get("restUrl"));
		}
		// runEventThread returns at once; the event is sent on a pool thread with this same hmap
		// instance.
		EventThreadManager eventMgr = new EventThreadManager();
		eventMgr.runEventThread(hmap);	

		HashMap<String, Object> tempMap = new HashMap<String, Object>(hmap);
		tempMap.keySet().removeAll(model.keySet());
		// Same no-overwrite merge as the redirect path.
		model.putAll(tempMap);

		// These puts come after the merge and overwrite any earlier values; user_id is null when
		// the header path skipped the user lookup.
		model.put("context", getHuntContext());
		model.put("dst", getCallerDestinationNumber());
		model.put("user_id", hmap.get("userId"));
		model.put("curl_conn_timeout", ConfManager.instance().getCurlConnTimeout());
		model.put("playback_delimiter", "|");
		// The flag is passed on as the string "true" or "false".
		if (ConfManager.instance().getFreeswitchJitterBufferOnBridge()) {
			model.put("jitterBuffer", "true");
		} else {
			model.put("jitterBuffer", "false");
		}
		return "DialplanInboundCallView";
	}// getModelData
}
