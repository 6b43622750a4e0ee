/*
 * Turns one StateRegistration row into an object by column name, logs and rethrows any read error,
 * and keeps the last mapped row for toString.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class StateRegistrationMysqlRowMapper implements RowMapper<StateRegistration> {

	private static final Logger log = LoggerFactory.getLogger(StateRegistrationMysqlRowMapper.class);
	private StateRegistration stateRegistration = null;

	public StateRegistrationMysqlRowMapper() { 
	}
	
	@Override
	public StateRegistration mapRow(ResultSet rs, int rowNum) throws SQLException
	{
		StateRegistration row = new StateRegistration();
		try {
			// These are the camelCase column names used by the INSERT in StateRegistrationTable,
			// and a SQL NULL in a numeric column reads as 0.
			row.setUsername(rs.getLong("username"));
			row.setStationId(rs.getLong("stationId"));
			row.setContact(rs.getString("contact"));
			row.setExpires(rs.getInt("expires"));
			row.setIp(rs.getInt("ip"));
			row.setPort(rs.getInt("port"));
			row.setUacip(rs.getInt("uacIp"));
			row.setUacport(rs.getInt("uacPort"));
        } catch (SQLException e) {
        	log.error("Database exception reading a row of StateRegistration:" +e.getMessage());
        	throw e;
        }
        // Stored only after all columns were read, so toString shows the last complete row or an
        // empty string.
        stateRegistration = row;
        return row;
	}
	
	@Override
	public String toString() {
		if (stateRegistration == null) {
			return "";
		}
		return stateRegistration.toString();
	}
}
