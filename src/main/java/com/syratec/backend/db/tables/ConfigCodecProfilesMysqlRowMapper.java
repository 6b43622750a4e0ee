/*
 * Turns one JDBC result-set row into a ConfigCodecProfiles by reading six columns by name, and
 * keeps the last row it produced so toString can print it.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigCodecProfilesMysqlRowMapper implements RowMapper<ConfigCodecProfiles>{

	private final static Logger log = LoggerFactory.getLogger(ConfigCodecProfilesMysqlRowMapper.class);

	/**
	 * Last row returned by mapRow; it stays null until a row maps successfully, because a failed
	 * read throws before the assignment is reached.
	 */
	ConfigCodecProfiles configCodecProfiles = null;

	/**
	 * A SQLException is logged and passed on, so no partly filled row comes back.
	 */
	@Override
	public ConfigCodecProfiles mapRow(ResultSet rs, 
			int rowNum) throws SQLException {
		
		ConfigCodecProfiles row = new ConfigCodecProfiles();

		try {

			row.setCodecId(rs.getLong("codecId"));
			row.setCodecUid(rs.getString("codecUid"));
			row.setFlag(rs.getInt("flag"));
			row.setCodecs(rs.getString("codecs"));
			row.setPtime(rs.getInt("ptime"));
			row.setPtype(rs.getInt("ptype"));

		} catch (SQLException e) {

			log.error("Database exception reading a row of ConfigCodecProfiles:" + e.getMessage());
			throw e;
		}
		configCodecProfiles = row;
		return row;
	}
	
	/**
	 * Returns an empty string before any row has been mapped, and otherwise the row's own
	 * toString.
	 */
	public String toString() {
		if(configCodecProfiles==null)
			return "";
		return configCodecProfiles.toString();
	}
}
