/*
 * Builds a ConfigFarm from one result-set row by reading its eight columns by name, and remembers
 * the last row mapped so toString can show it.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigFarmMysqlRowMapper implements RowMapper<ConfigFarm> {
	
	private final static Logger log = LoggerFactory.getLogger(ConfigFarmMysqlRowMapper.class);
	
	/**
	 * Set only after all eight columns are read without error; stays null before that.
	 */
	private ConfigFarm configFarm = null;
	
	/**
	 * Columns are read by name, so the order produced by getSelectFields does not matter. A read
	 * error is logged and passed on.
	 */
	@Override
	public ConfigFarm mapRow(ResultSet rs, int rowNum) throws SQLException {

		ConfigFarm row = new ConfigFarm();

		try {

			row.setFarmId(rs.getLong("farmId"));
			row.setFarmUid(rs.getString("farmUid"));
			row.setRegion(rs.getString("region"));
			row.setCoreVip(rs.getString("coreVip"));
			row.setBeVip(rs.getString("beVip"));
			row.setFeVip(rs.getString("feVip"));
			row.setOutboundProxy(rs.getString("outboundProxy"));
			// getInt yields 0 when dataCenter is SQL NULL, so a null column and a stored 0 look
			// the same here.
			row.setDataCenter(rs.getInt("dataCenter"));	

		} catch (SQLException e) {
			
			log.error("Database exception reading a row of ConfigFarm ["+e.getMessage()+"] ");
			throw e;
		}
		configFarm = row;
		
		return row;
	}

	/**
	 * Empty string until a row has been mapped.
	 */
	public String toString() {
		if(configFarm==null)
			return "";
		return configFarm.toString();
	}
}
