/*
 * Replaces a registration. After checking contact and username, it removes any existing entry for
 * the username, looks up that username's station id and adds a new entry. It writes "0" or "-1"
 * into result in params, and all paths return StateResultView.
 */
package com.syratec.backend.model.state;

import com.syratec.backend.db.tables.ConfigStationTable;
import com.syratec.backend.db.tables.StateRegistrationTable;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateRegistrationAddModel implements StateModelInterface {

    private final static Logger logger = LoggerFactory.getLogger(StateRegistrationAddModel.class);

    @Override
    public String getModelData(Map<String, String> params) {
        if (params.get("contact") != null && params.get("username") != null) {
            // Deleting first keeps at most one registration per username. The delete's result is
            // ignored, and if the add then fails, the earlier entry is already gone.
            StateRegistrationTable.getInstance().delete(params.get("username"));
            // The station id is looked up per username. Expires, ip, port, uac_ip and uac_port are
            // passed through unchecked and may be null.
            String stationId = ConfigStationTable.instance().getStationId(params.get("username"));
            boolean response = StateRegistrationTable.getInstance().add(
                    stationId,
                    params.get("username"),
                    params.get("contact"),
                    params.get("expires"),
                    params.get("ip"),
                    params.get("port"),
                    params.get("uac_ip"),
                    params.get("uac_port"));
            if (response) {
                params.put("result", "0");
                return "StateResultView";
            }
            else {
                logger.warn ("returning error");
                params.put("result", "-1");
                return "StateResultView";
            }
        }
        // Example: with both values missing, the log reads "invalid params: contact is null
        // username is null".
        logger.warn ("invalid params:" + (params.get("contact") == null ? " contact is null" : "") +
                (params.get("username") == null ? " username is null" : ""));
        params.put("result", "-1");
        return "StateResultView";
    }
}
