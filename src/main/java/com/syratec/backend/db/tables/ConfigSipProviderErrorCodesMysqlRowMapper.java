/*
 * Copies one result-set row into a ConfigSipProviderErrorCodes by reading four columns by name,
 * and keeps the last mapped row so toString can print it.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigSipProviderErrorCodesMysqlRowMapper implements RowMapper<ConfigSipProviderErrorCodes>{

	private final static Logger log = LoggerFactory.getLogger(ConfigSipProviderErrorCodesMysqlRowMapper.class);

	/**
	 * Most recent successfully mapped row; null before the first.
	 */
	ConfigSipProviderErrorCodes configSipProviderErrorCodes = null;

	/**
	 * A SQLException is logged and passed on.
	 */
	@Override
	public ConfigSipProviderErrorCodes mapRow(ResultSet rs, 
			int rowNum) throws SQLException {
		
		ConfigSipProviderErrorCodes row = new ConfigSipProviderErrorCodes();

		try {

			row.setErrorCodeId(rs.getLong("errorCodeId"));
			// getInt returns 0 for a NULL sipCode, so a missing code reads as 0.
			row.setSipCode(rs.getInt("sipCode"));
			row.setResultString(rs.getString("resultString"));
			row.setProviderId(rs.getLong("providerId"));

		} catch (SQLException e) {

			log.error("Database exception reading a row of ConfigSipProviders:" + e.getMessage());
			throw e;
		}

		configSipProviderErrorCodes = row;
		return row;
	}
	
	/**
	 * Empty string until mapRow has produced a row.
	 */
	public String toString() {
		if(configSipProviderErrorCodes==null)
			return "";
		return configSipProviderErrorCodes.toString();
	}
}
