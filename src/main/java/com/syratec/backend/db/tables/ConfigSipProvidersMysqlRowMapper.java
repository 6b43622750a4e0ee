/*
 * Turns one JDBC result row into a ConfigSipProviders by reading each column by name, and keeps
 * the last row it built so toString can show it. ConfigSipProvidersTable.get creates a new mapper
 * for each query, so the remembered row belongs to that one lookup.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigSipProvidersMysqlRowMapper implements RowMapper<ConfigSipProviders>
{
	private final static Logger log = LoggerFactory.getLogger(ConfigSipProvidersMysqlRowMapper.class);

	/**
	 * Last row returned by mapRow, null until the first successful call and replaced on every
	 * later one.
	 */
	ConfigSipProviders configSipProviders = null;

	@Override
	public ConfigSipProviders mapRow(ResultSet rs, int rowNum) throws SQLException
	{
		ConfigSipProviders row = new ConfigSipProviders();
		
		// A SQLException is logged and passed on.
		try
		{		
			// Columns are read by name, so the query must return all nine of them, as the SELECT *
			// in ConfigSipProvidersTable.get does.
			row.setProviderId(rs.getLong("providerId"));
			row.setProviderUid(rs.getString("providerUid"));
			row.setName(rs.getString("name"));
			row.setFlags(rs.getLong("flags"));
			if (log.isDebugEnabled())
			{
				log.debug("ConfigSipProvidersMysqlRowMapper flags:" + row.getFlags());
			}
			row.setCodecId(rs.getLong("codecId"));
			row.setFromUser(rs.getString("fromUser"));
			row.setFromDomain(rs.getString("fromDomain"));
			row.setToDomain(rs.getString("toDomain"));
			row.setInboundDelay(rs.getLong("inboundDelay"));
	
		} catch (SQLException e)
		{
			log.error("Database exception reading a row of ConfigSipProviders:" + e.getMessage());
			throw e;
		}
		
		// Stored only after every column has been read, so a failed read leaves the earlier row in
		// place.
		configSipProviders = row;
		return row;
	}

	/**
	 * Returns an empty string before any row has been mapped, otherwise the last row's own
	 * toString.
	 */
	public String toString()
	{
		if (configSipProviders == null)
		{
			return "";
		}
		return configSipProviders.toString();
	}
}
