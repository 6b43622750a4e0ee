/*
 * Adds a dialog row to the state dialog table from request parameters and stores the outcome as
 * "0" or "-1" under result in params. Every path returns the StateResultView view name. Only
 * contact, state and direction are checked for null before the call.
 */
package com.syratec.backend.model.state;

import com.syratec.backend.db.tables.StateDialogTable;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateDialogAddModel implements StateModelInterface {
	
	private final static Logger logger = LoggerFactory.getLogger(StateDialogAddModel.class);

	@Override
	public String getModelData (Map<String, String> params) {
		if (params.get("contact") != null && params.get("state") != null && params.get("direction") != null) {
			logger.debug("backend StateDialogAddModel callid:"+params.get("call_id"));
			logger.debug("backend StateDialogAddModel uuid:"+params.get("uuid"));
			// The trimmed fields (sip_to_user, both tags, contact_user, contact and region) must
			// be present, because trim on a null value throws NullPointerException. ipv4,
			// hostname, call_id and uuid pass through as given.
			boolean response = StateDialogTable.getInstance().add(params.get("ipv4"), params.get("hostname"),
					params.get("call_id"), params.get("uuid"), params.get("sip_to_user").trim(), params.get("sip_to_tag").trim(), 
					params.get("sip_from_user").trim(), params.get("sip_from_tag").trim(), params.get("contact_user").trim(),
					params.get("state"), params.get("direction"), params.get("contact").trim(), params.get("region").trim()); 
			if (response) {
				logger.debug("backend StateDialogAddModel returning OK");
				params.put("result", "0");
				return "StateResultView";
			}
			else {
				logger.warn("backend StateDialogAddModel returning error");
				params.put("result", "-1");
				return "StateResultView";
			}
		}
		logger.warn("backend StateDialogAddModel invalid params");
		params.put("result", "-1");
		return "StateResultView";
	}
}
