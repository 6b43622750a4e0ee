/*
 * Builds a StateEvent from the current result-set row by copying each column into its setter, and
 * keeps the last row it built so toString can print it. StateEventTable.get creates one of these
 * per lookup and passes it to the select helper.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Maps one StateEvent row by column name, so the select must return every column read below.
 */
public class StateEventMysqlRowMapper implements RowMapper<StateEvent> {

	private static final Logger log = LoggerFactory.getLogger(StateEventMysqlRowMapper.class);
	/**
	 * Stays null until a row maps without error, so toString returns an empty string before the
	 * first successful mapRow.
	 */
	public StateEvent stateEvent = null;

	public StateEventMysqlRowMapper() { 
	}
	
	@Override
	public StateEvent mapRow(ResultSet rs, int rowNum) throws SQLException
	{
		StateEvent row = new StateEvent();
		try {
			row.setEventId(rs.getLong("event_id"));
			row.setUserUid(rs.getString("user_uid"));
			row.setStationUid(rs.getString("station_uid"));
			row.setConfId(rs.getString("conf_id"));
			row.setDtmf(rs.getString("dtmf"));
			row.setName(rs.getString("name"));
			row.setPlayFile(rs.getString("play_file"));
			row.setIpv4(rs.getString("ipv4"));
			// Read as a long, so a SQL NULL here, in event_id or in sip_code comes back as 0
			// rather than null.
			row.setTimestamp(rs.getLong("timestamp"));
			row.setUuid(rs.getString("uuid"));
			row.setBridgeUuid(rs.getString("bridge_uuid"));
			row.setAnsState(rs.getString("ans_state"));
			row.setContext(rs.getString("context"));
			row.setSpeechType(rs.getString("speech_type"));
			row.setBody(rs.getString("body"));
			row.setRecordMs(rs.getString("record_ms"));
			row.setDtmfSeq(rs.getString("dtmf_seq"));
			row.setSipCode(rs.getInt("sip_code"));
			row.setCause(rs.getString("cause"));
			row.setReqUri(rs.getString("req_uri"));
			row.setProvider(rs.getString("provider"));
        } catch (SQLException e) {
        	// A read failure is logged and passed on.
        	log.error("Database exception reading a row of StateEvent [" +e.getMessage() + "]");
        	throw e;
        }
        // Set only after every column was read, so a failing row leaves the previously mapped row
        // in place.
        stateEvent = row;
        return row;
	}
	
	@Override
	public String toString() {
		if (stateEvent == null) {
			return "";
		}
		return stateEvent.toString();
	}
}
