/*
 * Records an early dialog in the state dialog table once call_id, uuid and ipv4 are present. It
 * sets result to "0" or "-1" in params and returns StateResultView in every case.
 */
package com.syratec.backend.model.state;

import com.syratec.backend.db.tables.StateDialogTable;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateDialogEarlyAddModel implements StateModelInterface {
	
	private final static Logger logger = LoggerFactory.getLogger(StateDialogEarlyAddModel.class);

	@Override
	public String getModelData(Map<String, String> params) {
		if(params.get("call_id") != null && params.get("uuid") != null && params.get("ipv4") != null){
			if (logger.isDebugEnabled())
				logger.debug("backend StateDialogAddModel callid:"+params.get("call_id")+", uuid:"+params.get("uuid"));
			// sip_to_user and region are trimmed, so they must be non-null; state, domain_uid,
			// user_uid and direction may be null. The log messages here use the
			// StateDialogAddModel name.
			boolean ret = StateDialogTable.getInstance().addEarly(params.get("ipv4"), params.get("hostname"), 
					params.get("call_id"), params.get("uuid"), params.get("state"), 
					params.get("domain_uid"), params.get("user_uid"), params.get("direction"),
					params.get("sip_to_user").trim(), params.get("region").trim());  
			if (ret) {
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
