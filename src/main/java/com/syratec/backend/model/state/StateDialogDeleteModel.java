/*
 * Deletes the dialog keyed by uuid from the state dialog table. It writes "0" on success, or "-1"
 * on a missing uuid or a failed delete, into result in params, and every path returns
 * StateResultView.
 */
package com.syratec.backend.model.state;

import com.syratec.backend.db.tables.StateDialogTable;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateDialogDeleteModel implements StateModelInterface {

	private final static Logger logger = LoggerFactory.getLogger(
			StateDialogDeleteModel.class);

	@Override
	public String getModelData(Map<String, String> params) {
		if (params.get("uuid") == null) {
			logger.warn("backend StateDialogDeleteModel invalid params");
			params.put("result", "-1");
			return "StateResultView";
		}
		if (logger.isDebugEnabled())
			logger.debug("backend StateDialogDeleteModel uuid:"+params.get("uuid"));
		// An empty uuid string passes the null check and still reaches the delete.
		boolean ret = StateDialogTable.getInstance().delete(params.get("uuid"));
		if (ret) {
			logger.debug("backend StateDialogDeleteModel returning OK");
			params.put("result", "0");
			return "StateResultView";
		}
		else {
			logger.warn("backend StateDialogDeleteModel returning error");
			params.put("result", "-1");
			return "StateResultView";
		}
	}
}
