/*
 * Maps one ConfigNumber result-set row by reading six named columns into a new ConfigNumber, and
 * keeps the last mapped row for toString.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Maps ConfigNumber rows; errors are logged and passed on.
 */
public class ConfigNumberMysqlRowMapper implements RowMapper<ConfigNumber>{

	private final static Logger log = LoggerFactory.getLogger(ConfigNumberMysqlRowMapper.class);

	/**
	 * Null until a row maps without error, then the most recent such row.
	 */
	private ConfigNumber configNumber = null;
	
	@Override
	public ConfigNumber mapRow(ResultSet rs, 
			int rowNum) throws SQLException {
		
		ConfigNumber row = new ConfigNumber();

		try {

			row.setNumberId(rs.getLong("numberId"));
			row.setNumber(rs.getString("number"));
			row.setUserId(rs.getLong("userId"));
			row.setIntlCode(rs.getInt("intlCode"));
			row.setCountryCode(rs.getInt("countryCode"));
			// getInt and getLong return 0 for SQL NULL, so absent codes or ids arrive as 0.
			row.setAreaCode(rs.getInt("areaCode"));

		} catch (SQLException e) {

			log.error("Database exception reading a row of ConfigNumber:" + e.getMessage());
			throw e;
		}
		configNumber = row;
		return row;
	}
	
	/**
	 * Empty string before any row is mapped.
	 */
	public String toString() {
		if(configNumber==null)
			return "";
		return configNumber.toString();
	}


}
