/*
 * Writes state events to the StateEvent table and reads them back through the DBMysqlManager
 * singleton, using one shared instance that instance() creates lazily. The field-based add drops
 * events with an empty uuid and any event not named P1, then runs a parameterised INSERT. The
 * StateEvent overload only unpacks the object into that method. get looks up a row by uuid and
 * maps it with a fresh StateEventMysqlRowMapper.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * StateEvent table in the MySQL DB
 */
public class StateEventTable {
	private static final Logger logger = LoggerFactory.getLogger(StateEventTable.class);
	/**
	 * Volatile so that the double-checked test in instance() sees a fully constructed object from
	 * any thread.
	 */
	private static volatile StateEventTable stateEventTable = null;
	
	private StateEventTable() {
		init();
	}

	private void init() {
	}

	public static StateEventTable instance() {
		if (stateEventTable == null) {
			synchronized (StateEventTable.class) {
				if (stateEventTable == null) {
					stateEventTable = new StateEventTable();
				}
			}
		} 
		return stateEventTable;
	}	
	
	public void add(String userUid, String stationUid, String confId, String dtmf, String name, String playFile, 
			String ipv4, long timestamp, String uuid, String bridgeUuid, String ansState, String context,String speechType, String body, 
			String recordMs, String dtmfSeq, int sipCode, String cause, String reqUri, String provider) {
		// A null uuid throws NullPointerException here, while an empty one is logged and dropped
		// before the name check.
		if (uuid.isEmpty()) {
			logger.warn("StateEventTable uuid is missing ");
			return;
		}
		// Only "P1" events are stored
		if (!"P1".equals(name)) {
			if (logger.isDebugEnabled()) {
				logger.debug("No need to track [" + name + "] event ");
			}
			return;
		}
		String query = "INSERT INTO StateEvent "
				+ "(user_uid, station_uid, conf_id, dtmf, name, play_file, ipv4, timestamp, uuid, bridge_uuid, ans_state, context,"
				+ "speech_type, body, record_ms, dtmf_seq, sip_code, cause, req_uri, provider)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		
		// The order must match the column list above one for one, twenty values for twenty
		// placeholders, and event_id is not supplied.
		Object[] params = new Object[] {
				userUid, 
				stationUid, 
				confId, 
				dtmf, 
				name, 
				playFile, 
				ipv4, 
				timestamp, 
				uuid,
				bridgeUuid,
				ansState,
				context,
				speechType,
				body,
				recordMs,
				dtmfSeq,
				sipCode,
				cause,
				reqUri,
				provider
				};
		DBMysqlManager.instance().mysqlExecute(query, params);
	}

	public void add(StateEvent stateEvent) {
		add(stateEvent.getUserUid(), 
				stateEvent.getStationUid(), 
				stateEvent.getConfId(),
				stateEvent.getDtmf(),
				stateEvent.getName(),
				stateEvent.getPlayFile(), 
				stateEvent.getIpv4(),
				stateEvent.getTimestamp(),
				stateEvent.getUuid(), 
				stateEvent.getBridgeUuid(),
				stateEvent.getAnsState(), 
				stateEvent.getContext(),
				stateEvent.getSpeechType(), 
				stateEvent.getBody(), 
				stateEvent.getRecordMs(), 
				stateEvent.getDtmfSeq(),
				stateEvent.getSipCode(),
				stateEvent.getCause(),
				stateEvent.getReqUri(),
				stateEvent.getProvider());
	}	
	
	public StateEvent get(String uuid) {
		String query = "SELECT * FROM StateEvent WHERE uuid=?";		
		Object[] params = new Object[] {uuid};
		// A new mapper per call keeps the last-row field of one lookup from being seen by another.
		RowMapper<StateEvent> rowMapper = new StateEventMysqlRowMapper();
		StateEvent row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		// A null from the helper means no row matched, so the warning is logged and null is passed
		// on to the caller.
		if (row == null) {
			logger.warn("get No entries found in DB StateEvent table, for the uuid [" + uuid + "]");
			return null;
		} 
		return row;
	}

}
