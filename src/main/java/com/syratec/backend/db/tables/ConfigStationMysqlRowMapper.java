/*
 * Converts one ConfigStation result row into a ConfigStation object by reading eleven columns by
 * name. Any SQLException is logged and rethrown, and the last row is remembered for toString.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigStationMysqlRowMapper implements RowMapper<ConfigStation>
{
	private final static Logger log = LoggerFactory.getLogger(ConfigSipProvidersMysqlRowMapper.class);

	private ConfigStation configStation = null;

	@Override
	public ConfigStation mapRow(ResultSet rs, int rowNum) throws SQLException
	{
		ConfigStation row = new ConfigStation();

		// The reads come in a different order from the field declarations, which is harmless
		// because each column is read by name.
		try
		{			
			row.setStationId(rs.getLong("stationId"));
			row.setDomainId(rs.getLong("domainId"));
			row.setStationUid(rs.getString("stationUid"));
			
			// The username column is read with getLong into sipUsername, so the query must return
			// it as a number.
			row.setSipUsername(rs.getLong("username"));
			row.setHa1(rs.getString("ha1"));
			row.setPassword(rs.getString("password"));
			
			row.setTimeZone(rs.getString("timeZone"));
			row.setType(rs.getInt("type"));
			row.setUri(rs.getString("uri"));
			row.setNumber(rs.getString("number"));
			row.setCodecId(rs.getLong("codecId"));
			
		} catch (SQLException e)
		{
			log.error("Database exception reading a row of ConfigStation:" + e.getMessage());
			throw e;
		}
		
		// Kept only after all eleven reads succeed.
		configStation = row;
		return row;
	}

	/**
	 * Empty string before the first mapped row.
	 */
	public String toString()
	{
		if (configStation == null)
		{
			return "";
		}
		return configStation.toString();
	}
}
