/*
 * Maps one ConfigDomain result-set row by reading nine named columns into a fresh ConfigDomain,
 * and remembers the most recently mapped row for toString. ConfigDomainTable creates a new mapper
 * for each query, so the remembered row belongs to that one query.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigDomainMysqlRowMapper implements RowMapper<ConfigDomain> {

	private final static Logger logger = LoggerFactory.getLogger(ConfigDomainMysqlRowMapper.class);
	
	/**
	 * Null until the first successful mapRow; each later row overwrites it.
	 */
	private ConfigDomain configDomain = null;
		
	/**
	 * A SQLException is logged and passed on, so a failed read never comes back as a partly filled
	 * row.
	 */
	@Override
	public ConfigDomain mapRow(ResultSet rs, int rowNum) throws SQLException {

		ConfigDomain row = new ConfigDomain();
		try {
			
			row.setDomainId(rs.getLong("domainId"));
			row.setDomainUid(rs.getString("domainUid"));
			row.setFarmId(rs.getLong("farmId"));
			row.setName(rs.getString("name"));
			row.setVccUrl(rs.getString("vccUrl"));
			row.setStatus(rs.getInt("status"));
			row.setLanguage(rs.getInt("language"));
			row.setTimeZone(rs.getString("timeZone"));
			row.setType(rs.getInt("type"));
				
		} catch (SQLException e) {
			logger.error("The database exception reading a row of ConfigDomain ["+e.getMessage()+"] ");
			throw e;
		}
		
		configDomain = row;
		
		return row;
	}

	/**
	 * Empty string when nothing has been mapped yet, otherwise the row's own text.
	 */
	public String toString() {
		if(configDomain==null)
			return "";
		return configDomain.toString();
	}
}
