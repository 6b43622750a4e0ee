/*
 * Removes the registration for a username. Both contact and username are required, but only
 * username is passed to the delete, and contact is used only for logging. result is "0" whenever
 * both inputs are present, because the delete's outcome is not checked, and every path returns
 * StateResultView.
 */
package com.syratec.backend.model.state;

import com.syratec.backend.db.tables.StateRegistrationTable;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateRegistrationDeleteModel implements StateModelInterface {

	private final static Logger logger = LoggerFactory.getLogger(
			StateRegistrationDeleteModel.class);

	@Override
	public String getModelData (Map<String, String> params) {
		if (params.get("contact") != null && params.get("username") != null) {
			if (logger.isDebugEnabled())
				logger.debug ("backend StateRegistrationDeleteModel contact:"+params.get("contact"));
			StateRegistrationTable.getInstance().delete(params.get("username"));
			logger.debug ("backend StateRegistrationDeleteModel returning OK");
			params.put("result", "0");
			return "StateResultView";
		}
		logger.warn ("backend StateRegistrationDeleteModel invalid params");
		params.put("result", "-1");
		return "StateResultView";
	}
}
