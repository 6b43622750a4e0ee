/*
 * Handles GET notifications about SIP dialogs, registrations and conferences. Each handler copies
 * query parameters into the request's model map and passes that map to a per-operation model
 * object. Whatever that model's getModelData returns becomes the view name. When the configured
 * data center type is 0, the three dialog handlers also resolve a ConfigDomain through a chain of
 * lookups, find its ConfigFarm, and replay the original query against that farm's backend VIP with
 * the local region appended. Conference handlers update the state tables, send conference events
 * through BEManager and report 0 or -1 under result. The remaining endpoints configure the MariaDB
 * pool and report version and heartbeat status.
 */
package com.syratec.backend.controller.state;

import com.syratec.backend.db.DBEnvManager;
import com.syratec.backend.db.DBMysqlManager;
import com.syratec.backend.db.tables.ConfigDomain;
import com.syratec.backend.db.tables.ConfigDomainTable;
import com.syratec.backend.db.tables.ConfigFarm;
import com.syratec.backend.db.tables.ConfigFarmTable;
import com.syratec.backend.db.tables.StateConferenceMember;
import com.syratec.backend.db.tables.StateConferenceMemberTable;
import com.syratec.backend.db.tables.StateConferenceTable;
import com.syratec.backend.db.tables.StateDialog;
import com.syratec.backend.db.tables.StateDialogTable;
import com.syratec.backend.manager.BEManager;
import com.syratec.backend.manager.ConfManager;
import com.syratec.backend.manager.EnvManager;
import com.syratec.backend.model.state.StateDialogAddModel;
import com.syratec.backend.model.state.StateDialogEarlyAddModel;
import com.syratec.backend.model.state.StateDialogUpdateModel;
import com.syratec.backend.model.state.StateRegistrationAddModel;
import com.syratec.backend.model.state.StateRegistrationDeleteModel;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Holds no per-request fields besides the static logger; handlers reach shared state only through
 * singletons such as ConfManager, BEManager and the table instances, or through static constants.
 */
@Controller
public class StateController {

	private static final Logger log = LoggerFactory.getLogger(StateController.class);
	
	/**
	 * Spring matches this mapping only when all five database parameters are present, since every
	 * name in params must appear in the query.
	 */
	@RequestMapping(value = "/add_db", method = RequestMethod.GET, params = {"database_ip_address",
			"database_key_space", "database_username", "database_password", "database_port"})
	public String addDb(@RequestParam("database_ip_address") String database_ip_address,
	@RequestParam("database_key_space") String database_key_space,
	@RequestParam("database_username") String database_username,
	@RequestParam("database_password") String database_password,
	@RequestParam("database_port") String database_port,
	Map<String, String> data) throws Exception {

		DBEnvManager.instance().setDatabaseIpAddress(database_ip_address);
		DBEnvManager.instance().setDatabaseKeySpace(database_key_space);
		DBEnvManager.instance().setDatabaseUsername(database_username);
		DBEnvManager.instance().setDatabasePassword(database_password);
		// A non-numeric port makes Integer.valueOf throw NumberFormatException here, after the
		// four values above have already been stored.
		DBEnvManager.instance().setDatabasePort(Integer.valueOf(database_port));
		DataSource dataSource = new DataSource();
		dataSource.setDriverClassName("org.mariadb.jdbc.Driver");
		dataSource.setUrl("jdbc:mariadb://" + DBEnvManager.instance().getDatabaseIpAddress() + ":"
				+ DBEnvManager.instance().getDatabasePort() + "/" + DBEnvManager.instance().getDatabaseKeySpace());
		dataSource.setUsername(DBEnvManager.instance().getDatabaseUsername());
		dataSource.setPassword(DBEnvManager.instance().getDatabasePassword());
		// The DataSource has to be installed before initConnectionPool, because the pool is
		// initialised from whatever DataSource DBMysqlManager holds.
		DBMysqlManager.instance().setDataSource(dataSource);
		DBMysqlManager.instance().initConnectionPool();
		// Result 0 is reported whenever the method gets this far; failures surface only as
		// exceptions thrown by the calls above.
		data.put("result", "0");
		return "StateResultView";
	}

	@RequestMapping(value = "/version", method = RequestMethod.GET)
	public String stateVersion(Map<String, String> data) {

		// The response is the prefix, a dot, the version, a space and the version date, all taken
		// from EnvManager constants.
		data.put("response", EnvManager.NVOIP_PREFIX_VERSION + "." + EnvManager.NVOIP_VERSION + " " + EnvManager.NVOIP_VERSION_DATE);
		return "StateResponseView";
	}

	@RequestMapping(value = "/buildVersion", method = RequestMethod.GET)
	public String stateBuildVersion(Map<String, String> data) {

		// Returns only the bare version constant, without the prefix or the date that /version
		// adds.
		data.put("response", EnvManager.NVOIP_VERSION);
		return "StateResponseView";
	}
	
	@RequestMapping(value = "/heartbeat", method = RequestMethod.GET)
	public String stateHeartbeat(Map<String, String> data) throws Exception {

		// The heartbeat value is discarded; the call acts as a liveness probe, so "OK" is put only
		// if it returns without throwing.
		ConfigFarmTable.instance().getFarmHeartbeat();
		
		data.put("response", "OK");
		return "StateResponseView";
	}

	/**
	 * Every name in params must be present for this mapping to match; hostname and region are
	 * optional and fall back to empty strings.
	 */
	@RequestMapping(value = "/add_sip_early_dialog", method = RequestMethod.GET, params = {"ipv4","call_id", "uuid","state", 
			"domain_uid", "user_uid", "direction", "sip_to_user"})
	public String addEarlyStateDialog(@RequestParam("ipv4") String ipv4, @RequestParam("call_id") String call_id, 
	@RequestParam("uuid") String uuid, @RequestParam(value = "hostname", required = false, defaultValue = "") String hostname,
       	@RequestParam(value = "state", required = false, defaultValue = "early")  String state,
	@RequestParam(value = "domain_uid", required = false, defaultValue = "") String domain_uid, 
	@RequestParam(value = "user_uid", required = false, defaultValue = "") String user_uid, 
	@RequestParam(value = "direction", required = false, defaultValue = "") String direction, 
	@RequestParam(value = "sip_to_user", required = false, defaultValue = "") String sip_to_user,
	@RequestParam(value = "region", required = false, defaultValue = "") String region,
       	Map<String, String> data, HttpServletRequest request) {

		// Handler timing uses nanoTime; dividing by 1000000 truncates, so 2,700,000 ns is logged
		// as 2 ms.
		long startTime = System.nanoTime();
		// Tags every later log line on this thread with the call id, until the MDC entry is
		// replaced.
		MDC.put("tid", "|callId:" + call_id);

		if(log.isInfoEnabled()) {
		    log.info("addEarlyStateDialog " + request.getQueryString() + ", call_id:" + call_id + ", ipv4:" + ipv4 + 
		    		", uuid:" + uuid + ", sip_to_user:" + sip_to_user);
		}
		
		// The converted sip_to_user is what gets stored, so both the model and the sip_to_user
		// domain lookups below see the converted form.
		sip_to_user = BEManager.instance().convertPlus(sip_to_user);
		
		data.put("ipv4", ipv4);
		// hostname defaults to "", so trim never sees null here.
		data.put("hostname", hostname.trim());
		data.put("call_id", call_id);
		data.put("uuid", uuid);
        	data.put("state", state);
		data.put("domain_uid", domain_uid);
		data.put("user_uid", user_uid);
		data.put("direction", direction);
		data.put("sip_to_user", sip_to_user);

		// Setting region, which depends on notification source or user region
		if (region != null && !region.isEmpty()) {
			data.put("region", region);
		} else {
			// Reached when region is absent, because its default is "", or when it was sent empty.
			data.put("region", ConfManager.instance().getRegion());
		}
		
		StateDialogEarlyAddModel model = new StateDialogEarlyAddModel();
		// The model runs before any forwarding, and its view name is returned whatever the
		// forwarding outcome.
		String result = model.getModelData(data);
		
		// Stays null unless one of the lookups below finds a domain; each later lookup runs only
		// while it is still null.
		ConfigDomain domain = null;
		// Check the data center type and trigger API call on US app
		if (ConfManager.instance().getDataCenterType() == 0) {
			// The first non-empty key wins: domain_uid, then user_uid, then sip_to_user as station
			// user, then sip_to_user as station number, then call_id; the value "0" counts as
			// unset.
			if (data.get("domain_uid") != null && !data.get("domain_uid").toString().isEmpty() 
			&& !data.get("domain_uid").toString().contentEquals("0")) {
			domain = ConfigDomainTable.instance().get(data.get("domain_uid"));
			}
			if (domain == null && data.get("user_uid") != null && !data.get("user_uid").toString().isEmpty() 
			&& !data.get("user_uid").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByUserUid(data.get("user_uid"));
			}
			if(domain == null && data.get("sip_to_user") != null && !data.get("sip_to_user").toString().isEmpty()
			&& !data.get("sip_to_user").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByStationUser(data.get("sip_to_user"));
			}
			// Runs the same sip_to_user value through a second lookup, used only when the
			// station-user lookup returned null.
			if(domain == null && data.get("sip_to_user") != null && !data.get("sip_to_user").toString().isEmpty() 
			&& !data.get("sip_to_user").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByStationNumber(data.get("sip_to_user"));
			}
			if (domain == null && data.get("call_id") != null && !data.get("call_id").toString().isEmpty()
			&& !data.get("call_id").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByCallId(data.get("call_id").toString());
			}
			// Forwarding needs both a domain and a non-null domain uid, because the farm is looked
			// up by that uid.
			if(domain != null && domain.getDomainUid() != null) {
				ConfigFarm farm = ConfigFarmTable.instance().getByDomainUid(domain.getDomainUid());
				if(farm != null && farm.getBeVip() != null) {
					String queryString = request.getQueryString() + "&region=" + ConfManager.instance().getRegion();
					String url = "http://" + farm.getBeVip() + ":8080/frontend/" + "/add_sip_early_dialog"
						+ "?" + queryString;
					// The forwarded reply only drives a debug log; a null view does not change the
					// result returned to the caller.
					String view = BEManager.instance().sendRequest(HttpMethod.GET, url, data);
					if(view != null) {
						log.debug("Succeesfully sent addEarlyStateDialog API request to US data center");
					}
				}
			}
		}
				
		long endTime = System.nanoTime();
		if(log.isDebugEnabled()) {
		    log.debug("addEarlyStateDialog API took time in ms:" + (endTime - startTime)/1000000);
		}
		return result;
	}
	
	/**
	 * Every name in params must be present to match. Only the parameters bound below are copied
	 * into data; the others, such as sip_from_host or presence_id, reach a farm only through the
	 * forwarded query string.
	 */
	@RequestMapping(value = "/update_sip_dialog", method = RequestMethod.GET, params = {"ipv4", "call_id", "uuid",
			"sip_to_user", "sip_to_host", "sip_to_tag", "sip_from_user", "sip_from_host", "sip_from_tag",
			"contact_user", "contact_host", "state", "direction", "profile_name", "hostname", "contact", "presence_id",
			"presence_data", "call_info", "rcd", "call_info_state"})
	public String updateStateDialog(@RequestParam("ipv4") String ipv4,
			@RequestParam(value = "call_id", required = false, defaultValue = "") String call_id,
			@RequestParam("uuid") String uuid,
			@RequestParam(value = "sip_to_user", required = false, defaultValue = "") String sip_to_user,
			@RequestParam(value = "sip_to_tag", required = false, defaultValue = "") String sip_to_tag,
			@RequestParam(value = "sip_to_host", required = false, defaultValue = "") String sip_to_host,
			@RequestParam(value = "sip_from_user", required = false, defaultValue = "") String sip_from_user,
			@RequestParam(value = "sip_from_tag", required = false, defaultValue = "") String sip_from_tag,
			@RequestParam(value = "contact_user", required = false, defaultValue = "") String contact_user,
			@RequestParam(value = "state", required = false, defaultValue = "") String state,
			@RequestParam(value = "direction", required = false, defaultValue = "") String direction,
			@RequestParam(value = "contact", required = false, defaultValue = "") String contact,
			@RequestParam(value = "region", required = false, defaultValue = "") String region,
			Map<String, String> data, HttpServletRequest request) {

		long startTime = System.nanoTime();
		// call_id may be empty here, which yields the tag "|callId:" with nothing after it.
		MDC.put("tid", "|callId:" + call_id);

		if(log.isInfoEnabled()) {
		    log.info("updateStateDialog " + request.getQueryString() + ", username:"
				+ sip_to_user + ", contact:" + contact + ", uuid:" + uuid);
		}

		// All three user fields are converted before they are stored, and contact_user is
		// converted before the mod_sofia checks compare it.
		sip_to_user = BEManager.instance().convertPlus(sip_to_user);
		sip_from_user = BEManager.instance().convertPlus(sip_from_user);
		contact_user = BEManager.instance().convertPlus(contact_user);

		data.put("ipv4", ipv4);
		data.put("call_id", call_id);
		data.put("uuid", uuid);
		data.put("sip_to_user", sip_to_user);
		data.put("sip_to_tag", sip_to_tag);
		data.put("sip_from_user", sip_from_user);
		data.put("sip_from_tag", sip_from_tag);
		data.put("contact_user", contact_user);
		data.put("state", state);
		data.put("direction", direction);
		data.put("contact", contact);

		// Setting region, which depends on notification source or user region
		if (region != null && !region.isEmpty()) {
			data.put("region", region);
		} else {
			data.put("region", ConfManager.instance().getRegion());
		}

		// Dialogs towards the FS monitor or the FS user are marked as mod_sofia
		if ((contact_user == null || !contact_user.contentEquals("mod_sofia")) && sip_to_host != null
						&& sip_to_user != null) {
			if (sip_to_host.contentEquals("FS_Monitor") || sip_to_user.contentEquals("FS")) {
				data.put("contact_user", "mod_sofia");
				contact_user = "mod_sofia";
			}
		}

		StateDialogUpdateModel model = new StateDialogUpdateModel();
		// The model sees the contact_user already rewritten to mod_sofia.
		String result = model.getModelData(data);

		ConfigDomain domain = null;
		// Check the data center type and trigger API call on US app
		if (ConfManager.instance().getDataCenterType() == 0 && contact_user != null &&
		!contact_user.equalsIgnoreCase("mod_sofia")) {
			// This method puts no domain_uid or user_uid into data, so these two tests see only
			// values that getModelData added to the map.
			if (data.get("domain_uid") != null && !data.get("domain_uid").toString().isEmpty()
			&& !data.get("domain_uid").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().get(data.get("domain_uid"));
			}
			if (domain == null && data.get("user_uid") != null && !data.get("user_uid").toString().isEmpty()
			&& !data.get("user_uid").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByUserUid(data.get("user_uid"));
			}
			if(domain == null && data.get("sip_to_user") != null && !data.get("sip_to_user").toString().isEmpty()
			&& !data.get("sip_to_user").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByStationUser(data.get("sip_to_user"));
			}
			if(domain == null && data.get("sip_to_user") != null && !data.get("sip_to_user").toString().isEmpty()
			&& !data.get("sip_to_user").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByStationNumber(data.get("sip_to_user"));
			}
			if (domain == null && data.get("call_id") != null && !data.get("call_id").toString().isEmpty() 
			&& !data.get("call_id").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByCallId(data.get("call_id").toString());
			}
			// Unlike the early-dialog handler, the domain uid is passed to getByDomainUid without
			// its own null check.
			if(domain != null) {
				ConfigFarm farm = ConfigFarmTable.instance().getByDomainUid(domain.getDomainUid());
				if(farm != null && farm.getBeVip() != null) {
					// Same replay as the early-dialog path, sent to the update_sip_dialog endpoint
					// of the farm's VIP on port 8080.
					String queryString = request.getQueryString() + "&region=" + ConfManager.instance().getRegion();
					String url = "http://" + farm.getBeVip() + ":8080/frontend/" + "/update_sip_dialog"
						+ "?" + queryString;
					String view = BEManager.instance().sendRequest(HttpMethod.GET, url, data);

					if(view != null) {
						log.debug("Succeesfully sent updateStateDialog API request to US data center");
					}
				}
			}
		}
		
		long endTime = System.nanoTime();
		if(log.isDebugEnabled()) {
		    log.debug("updateStateDialog API took time in ms:" + (endTime - startTime)/1000000);
		}
		return result;
	}

	/**
	 * Every name in params must be present to match; hostname and region are optional in the
	 * method signature, and only the bound parameters are copied into data.
	 */
	@RequestMapping(value = "/add_sip_dialog", method = RequestMethod.GET, params = {"ipv4", "call_id", "uuid",
		"sip_to_user", "sip_to_host", "sip_to_tag", "sip_from_user", "sip_from_host", "sip_from_tag",
		"contact_user", "contact_host", "state", "direction", "profile_name", "hostname", "contact", "presence_id",
		"presence_data", "call_info", "rcd", "call_info_state"})
	public String addStateDialog(@RequestParam("ipv4") String ipv4, @RequestParam("call_id") String call_id,
		@RequestParam("uuid") String uuid,
		@RequestParam(value = "hostname", required = false, defaultValue = "") String hostname,
		@RequestParam(value = "sip_to_user", required = false, defaultValue = "") String sip_to_user,
		@RequestParam(value = "sip_to_tag", required = false, defaultValue = "") String sip_to_tag,
		@RequestParam(value = "sip_from_user", required = false, defaultValue = "") String sip_from_user,
		@RequestParam(value = "sip_from_tag", required = false, defaultValue = "") String sip_from_tag,
		@RequestParam(value = "contact_user", required = false, defaultValue = "") String contact_user,
		@RequestParam(value = "state", required = false, defaultValue = "") String state,
		@RequestParam(value = "direction", required = false, defaultValue = "") String direction,
		@RequestParam(value = "contact", required = false, defaultValue = "") String contact,
		@RequestParam(value = "region", required = false, defaultValue = "") String region,
		Map<String, String> data, HttpServletRequest request) {

		long startTime = System.nanoTime();
		MDC.put("tid", "|callId:" + call_id);

		if(log.isInfoEnabled()) {
		    log.info("addStateDialog " + request.getQueryString() + ", sip_from_user:"
				+ sip_from_user + ", sip_to_user:" + sip_to_user + ", contact:" + contact + ", uuid:" + uuid);
		}

		sip_to_user = BEManager.instance().convertPlus(sip_to_user);
		sip_from_user = BEManager.instance().convertPlus(sip_from_user);
		contact_user = BEManager.instance().convertPlus(contact_user);

		data.put("ipv4", ipv4);
		// hostname is trimmed so surrounding whitespace is not stored.
		data.put("hostname", hostname.trim());
		data.put("call_id", call_id);
		data.put("uuid", uuid);
		data.put("sip_to_user", sip_to_user);
		data.put("sip_to_tag", sip_to_tag);
		data.put("sip_from_user", sip_from_user);
		data.put("sip_from_tag", sip_from_tag);
		data.put("contact_user", contact_user);
		data.put("state", state);
		data.put("direction", direction);
		data.put("contact", contact);


		// Setting region, which depends on notification source or user region
		if (region != null && !region.isEmpty()) {
			data.put("region", region);
		} else {
			data.put("region", ConfManager.instance().getRegion());
		}

		StateDialogAddModel model = new StateDialogAddModel();
		// The model runs before the farm lookup, so its view name is returned whether or not
		// forwarding succeeds.
		String result = model.getModelData(data);
		
		ConfigDomain domain = null;
		// Declared outside the domain check so the forwarding test below can run even when no
		// domain was found, leaving farm null.
		ConfigFarm farm = null;
		// Check the data center type and trigger API call on US app
		if (ConfManager.instance().getDataCenterType() == 0 && contact_user != null &&
		!contact_user.equalsIgnoreCase("mod_sofia")) {
			// Lookup order matches the update handler, with one extra step: getByNumber is tried
			// between the station-user and station-number lookups.
			if (data.get("domain_uid") != null && !data.get("domain_uid").toString().isEmpty()
			&& !data.get("domain_uid").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().get(data.get("domain_uid"));
			}
			if (domain == null && data.get("user_uid") != null && !data.get("user_uid").toString().isEmpty()
			&& !data.get("user_uid").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByUserUid(data.get("user_uid"));
			}
			if(domain == null && data.get("sip_to_user") != null && !data.get("sip_to_user").toString().isEmpty()
			&& !data.get("sip_to_user").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByStationUser(data.get("sip_to_user"));
			}
			if(domain == null && data.get("sip_to_user") != null && !data.get("sip_to_user").toString().isEmpty()
			&& !data.get("sip_to_user").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByNumber(data.get("sip_to_user"));
			}
			if(domain == null && data.get("sip_to_user") != null && !data.get("sip_to_user").toString().isEmpty()
			&& !data.get("sip_to_user").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByStationNumber(data.get("sip_to_user"));
			}
			if (domain == null && data.get("call_id") != null && !data.get("call_id").toString().isEmpty()
			&& !data.get("call_id").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByCallId(data.get("call_id").toString());
			}
			if(domain != null) {
				// The farm is chosen by the resolved domain's uid; without a domain, farm stays
				// null and nothing is forwarded.
				farm = ConfigFarmTable.instance().getByDomainUid(domain.getDomainUid());
			}
			if(farm != null && farm.getBeVip() != null) {
				String queryString = request.getQueryString() + "&region=" + 
					ConfManager.instance().getRegion();
				// Replays the original query, with the local region appended, to the farm's
				// add_sip_dialog endpoint.
				String url = "http://" + farm.getBeVip() + ":8080/frontend/" + "/add_sip_dialog"
					+ "?" + queryString;
				String view = BEManager.instance().sendRequest(HttpMethod.GET, url, data);
				if(view != null) {
					log.debug("Succeesfully sent addStateDialog API request to US data center");
				}
			}
		}

		long endTime = System.nanoTime();
		if(log.isDebugEnabled()) {
		    log.debug("addStateDialog API took time in ms:" + (endTime - startTime)/1000000);
		}
		return result;
	}

	/**
	 * Shares its path with deleteStateRegistration; Spring chooses this handler when the full
	 * parameter list is present and prefers it because it has more param conditions. Requests
	 * carrying only the four basic names go to the delete handler.
	 */
	@RequestMapping(value = "/modify_registration", method = RequestMethod.GET, params = {"call_id", "sip_user", "sip_host", 
		"presence_hosts", "contact", "status", "rpid", "expires", "user_agent", "server_user",
		"server_host", "profile_name", "hostname", "network_ip", "network_port", "uac_ip", "uac_port", "sip_username",
		"sip_realm", "mwi_user", "mwi_host", "orig_server_host", "orig_hostname", "sub_host"})
	public String addStateRegistration(@RequestParam("sip_user") String username,
	@RequestParam("contact") String contact, @RequestParam("expires") String expires,
	@RequestParam(value = "network_ip", required = false, defaultValue = "") String network_ip,
	@RequestParam(value = "network_port", required = false, defaultValue = "") String network_port,
	@RequestParam(value = "uac_ip", required = false, defaultValue = "") String uac_ip,
	@RequestParam(value = "uac_port", required = false, defaultValue = "") String uac_port,
	@RequestParam(value = "call_id", required = false, defaultValue = "") String callId,
	Map<String, String> data, HttpServletRequest request) throws Exception {

		long startTime = System.nanoTime();

		// The log tag is set only when a call id was sent; the default "" leaves the MDC
		// untouched.
		if (!callId.isEmpty()) {
			MDC.put("tid", "|callId:" + callId);
		}

		if(log.isInfoEnabled()) {
		    log.info("addStateRegistration username:" + username + ", contact:" + contact + ", expires:" + expires);
		}

		StateRegistrationAddModel model = new StateRegistrationAddModel();
		// Only the last space-separated token is kept; for example, a contact of "display"
		// <sip:100@host> splits into two parts, and <sip:100@host> is stored. An empty contact
		// yields a single empty token.
		String[] contacts = contact.split(" ");
		if(log.isDebugEnabled()) {
		    log.debug("len:" + contacts.length);
		}
		int len = contacts.length;
		data.put("username", username);
		data.put("contact", contacts[len-1]);
		data.put("expires", expires);
		// network_ip and network_port are stored under the shorter keys ip and port, which the
		// model reads from the map.
		data.put("ip",network_ip);
		data.put("port",network_port);
		data.put("uac_ip",uac_ip);
		data.put("uac_port",uac_port);

		// Whatever getModelData returns becomes the view name and is returned as is.
		String result = model.getModelData(data);
		long endTime = System.nanoTime();
		if(log.isDebugEnabled()) {
		    log.debug("addStateRegistration API took time in ms:" + (endTime - startTime)/1000000);
		}
		return result;
	}

	/**
	 * Same path as addStateRegistration but matched on only sip_user, sip_host, expires and
	 * contact, so it catches requests without the longer parameter set.
	 */
	@RequestMapping(value = "/modify_registration", method = RequestMethod.GET, 
	params = {"sip_user", "sip_host", "expires", "contact"})
	public String deleteStateRegistration(@RequestParam("sip_user") String username,
	@RequestParam("contact") String contact, @RequestParam("expires") String expires,
	@RequestParam(value = "network_ip", required = false, defaultValue = "") String network_ip,
	@RequestParam(value = "network_port", required = false, defaultValue = "") String network_port,
	@RequestParam(value = "uac_ip", required = false, defaultValue = "") String uac_ip,
	@RequestParam(value = "uac_port", required = false, defaultValue = "") String uac_port,
	@RequestParam(value = "call_id", required = false, defaultValue = "") String callId,
	Map<String, String> data, HttpServletRequest request) throws Exception {

		long startTime = System.nanoTime();

		if (!callId.isEmpty()) {
			MDC.put("tid", "|callId:" + callId);
		}

		if(log.isInfoEnabled()) {
		    log.info("deleteStateRegistration username:" + username + ", contact:" + contact + ", expires:" + expires);
		}

		StateRegistrationDeleteModel model = new StateRegistrationDeleteModel();
		// The contact is reduced exactly as in the add handler, so both handlers pass the same
		// contact form to their models.
		String[] contacts = contact.split(" ");
		if(log.isDebugEnabled()) {
		    log.debug("len:" + contacts.length);
		}
		int len = contacts.length;
		data.put("username", username);
		data.put("contact", contacts[len-1]);
		data.put("expires", expires);
		data.put("ip",network_ip);
		data.put("port",network_port);
        data.put("uac_ip",uac_ip);
		data.put("uac_port",uac_port);

		// The delete model gets the same keys as the add model; the model class alone decides the
		// operation.
		String result = model.getModelData(data);
		long endTime = System.nanoTime();
		if(log.isDebugEnabled()) {
		    log.debug("deleteStateRegistration API took time in ms:" + (endTime - startTime)/1000000);
		}
		return result;
	}

	@RequestMapping(value = "/update_conference", method = RequestMethod.GET, 
	params = {"name", "ipv4", "uuid", "conf_id", "backend_api", "event_id", "vcc_url"} )
	public String updateStateConference(@RequestParam("name") String name,
	@RequestParam("ipv4") String ipv4, @RequestParam("uuid") String uuid,
	@RequestParam("conf_id") String confId, @RequestParam("backend_api") String api,
	@RequestParam("event_id") String eventId, @RequestParam("vcc_url") String vccUrl,
	Map<String, String> data, HttpServletRequest request) throws Exception {

		long startTime = System.nanoTime();
		MDC.put("tid", "|uuid:" + uuid);

		// The conference event is sent only when the table update reports success; on failure no
		// event goes out and result is -1.
		if(StateConferenceTable.getInstance().update(name, uuid, ipv4, eventId)) {
			log.debug("backend updateStateConference update returning OK");
			// The event carries the request's conference id, uuid and event id, and is routed
			// using the backend_api and vcc_url parameters.
			BEManager.instance().sendConferenceEvent("CONFERENCE_CREATE", confId, uuid, eventId, api, vccUrl);
			data.put("result","0");
		} else {
			log.warn("backend updateStateConference update returning ERR");
			data.put("result","-1");
		}

		long endTime = System.nanoTime();
		if(log.isDebugEnabled()) {
		    log.debug("updateStateConference API took time in ms:" + (endTime - startTime)/1000000);
		}
		return "StateResultView";
	}

	/**
	 * Matched only when every listed name is present; name and ipv4 are bound but not used by the
	 * body.
	 */
	@RequestMapping(value = "/add_conference_member", method = RequestMethod.GET, 
	params = {"name", "ipv4", "uuid", "id", "conf_id", "backend_api", "event_id", "vcc_url"} )
	public String addStateConfMember(@RequestParam("name") String name, @RequestParam("ipv4") String ipv4,
	@RequestParam("uuid") String uuid, @RequestParam("id") String id, @RequestParam("conf_id") String confId,
	@RequestParam("backend_api") String api, @RequestParam("event_id") String eventId,
	@RequestParam("vcc_url") String vccUrl, Map<String, String> data, HttpServletRequest request) 
	throws Exception {

		long startTime = System.nanoTime();
		MDC.put("tid", "|uuid:" + uuid);

		// uuid is a required parameter, so in practice this branch rejects an empty value sent as
		// uuid=.
		if(uuid != null && !uuid.isEmpty()) {
			// The member can only be added once a dialog with this uuid exists; otherwise result
			// is -1 and nothing is stored or sent.
			StateDialog dialog = StateDialogTable.getInstance().get(uuid);
			if(dialog == null) {
				log.warn("backend addStateConfMember add returning ERR NO dialog for the uuid");
				data.put("result", "-1");
				long endTime = System.nanoTime();
                		if(log.isDebugEnabled()) {
                    			log.debug("addStateConfMember API took time in ms:" 
					+ (endTime - startTime)/1000000);
                		}
				return "StateResultView";
			}
			// When the dialog carries a non-empty HA uuid, that uuid replaces the request uuid for
			// both the table row and the event, so later lookups by HA uuid find the member.
			if(dialog.getHaUuid() != null && !dialog.getHaUuid().isEmpty()) {
				StateConferenceMemberTable.getInstance().add(confId, dialog.getHaUuid(), id);
				BEManager.instance().sendConferenceEvent("CONFERENCE_ADD", confId, 
					dialog.getHaUuid(), eventId, api, vccUrl);
			} else {
				StateConferenceMemberTable.getInstance().add(confId, uuid, id);
				BEManager.instance().sendConferenceEvent("CONFERENCE_ADD", confId, uuid, 
					eventId, api, vccUrl);
			}
			log.debug("backend addStateConfMember update returning OK");
			// Reports 0 after the add and event calls return; either call throwing escapes the
			// method instead.
			data.put("result","0");
			long endTime = System.nanoTime();
                	if(log.isDebugEnabled()) {
                    		log.debug("addStateConfMember API took time in ms:" + (endTime - startTime)/1000000);
                	}
			return "StateResultView";
		} else {
			// Reached only for an empty uuid; it returns -1 without touching the tables.
			log.debug("backend addStateConfMember add returning ERR missing uuid");
			data.put("result","-1");
			long endTime = System.nanoTime();
                	if(log.isDebugEnabled()) {
                    		log.debug("addStateConfMember API took time in ms:" + (endTime - startTime)/1000000);
                	}
			return "StateResultView";
		}
	}

	@RequestMapping(value = "/delete_conference_member", method = RequestMethod.GET, 
	params = {"name", "ipv4", "uuid", "conf_id", "backend_api", "event_id", "vcc_url"} )
	public String deleteStateConfMember(@RequestParam("name") String name, @RequestParam("ipv4") String ipv4,
	@RequestParam("uuid") String uuid, @RequestParam("conf_id") String confId,
	@RequestParam("backend_api") String api, @RequestParam("event_id") String eventId,
	@RequestParam("vcc_url") String vccUrl, Map<String, String> data, HttpServletRequest request) 
	throws Exception {
		long startTime = System.nanoTime();
		MDC.put("tid", "|uuid:" + uuid);

	    // No empty-uuid guard here: the dialog lookup alone decides whether the request is
	    // rejected with -1.
	    StateDialog dialog = StateDialogTable.getInstance().get(uuid);
	    if(dialog == null) {
            	log.warn("backend deleteStateConfMember delete returning ERR NO dialog for the uuid");
            	data.put("result", "-1");
				long endTime = System.nanoTime();
                if(log.isDebugEnabled()) {
                    log.debug("deleteStateConfMember API took time in ms:" + (endTime - startTime)/1000000);
                }
            	return "StateResultView";
        	}

		StateConferenceMember confMem = null;
		// Chooses the same key that addStateConfMember used, the HA uuid when present, so the
		// member row stored at add time is found.
		if(dialog.getHaUuid() != null && !dialog.getHaUuid().isEmpty()) {
	    	confMem = StateConferenceMemberTable.getInstance().get(dialog.getHaUuid());
		} else {
	    	confMem = StateConferenceMemberTable.getInstance().get(uuid);
		}
		if(confMem != null) {
	    	// Deletes and kicks using the uuid stored on the member row, paired with the
	    	// conference id from the request.
	    	StateConferenceMemberTable.getInstance().delete(confId, confMem.getUuid());
	    	BEManager.instance().sendConferenceEvent("CONFERENCE_KICK", confId, confMem.getUuid(),
			eventId, api, vccUrl);
		}
		log.debug("backend deleteStateConfMember delete returning OK");
		// Result is 0 even when no member row was found, in which case nothing is deleted and no
		// event is sent.
		data.put("result","0");
		long endTime = System.nanoTime();
                if(log.isDebugEnabled()) {
                    log.debug("deleteStateConfMember API took time in ms:" + (endTime - startTime)/1000000);
                }
		return "StateResultView";
	}
}
