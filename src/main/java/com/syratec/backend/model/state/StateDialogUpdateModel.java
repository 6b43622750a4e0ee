/*
 * Updates an existing dialog in the state dialog table by choosing one of three updates from the
 * parameters, then sets result to "0" or "-1" in params and returns StateResultView. Nothing is
 * validated up front, so the chosen branch decides which fields must be present.
 */
package com.syratec.backend.model.state;

import com.syratec.backend.db.tables.StateDialogTable;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateDialogUpdateModel implements StateModelInterface {

	private final static Logger logger = LoggerFactory.getLogger(StateDialogUpdateModel.class);

	@Override
	public String getModelData(Map<String, String> params) {
		logger.info("backend StateDialogUpdateModel callid:"+params.get("call_id"));
		logger.info("backend StateDialogUpdateModel uuid:"+params.get("uuid"));
		boolean ret = false;
		// A missing or empty call_id means only the to-tag is updated, with the row located by
		// ipv4 and uuid.
		if(params.get("call_id") == null || params.get("call_id").isEmpty()){
			ret = StateDialogTable.getInstance().updateToTag(params.get("ipv4"), 
					params.get("uuid"), params.get("sip_to_tag").trim()); 
		}else if(params.get("sip_to_user") != null && (params.get("sip_to_user").trim().contentEquals("xfer_inbound") 
						|| params.get("sip_to_user").trim().contentEquals("xfer_outbound"))){
			ret = StateDialogTable.getInstance().updateIpv4AndTags(params.get("ipv4"), 
					params.get("uuid"), params.get("sip_to_tag").trim(), params.get("sip_from_tag").trim()); 
		}else{
			// Full update; every trimmed field must be non-null, or trim throws
			// NullPointerException.
			ret = StateDialogTable.getInstance().update(params.get("ipv4"), 
					params.get("call_id"), params.get("uuid"), params.get("sip_to_user").trim(), params.get("sip_to_tag").trim(), 
					params.get("sip_from_user").trim(), params.get("sip_from_tag").trim(), params.get("contact_user").trim(),
					params.get("state"), params.get("direction"), params.get("contact").trim());
		}
		if (ret) {
			logger.info("backend StateDialogUpdateModel returning OK");
			params.put("result", "0");
			return "StateResultView";
		}
		else {
			logger.info("backend StateDialogUpdateModel returning error");
			params.put("result", "-1");
			return "StateResultView";
		}
	}
}
