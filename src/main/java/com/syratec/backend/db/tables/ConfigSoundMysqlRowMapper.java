/*
 * Builds a ConfigSound from one result row by reading its five columns by name. Any SQLException
 * is logged and rethrown, and the last mapped row is kept for toString.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigSoundMysqlRowMapper implements RowMapper<ConfigSound>
{
	private final static Logger log = LoggerFactory.getLogger(ConfigSoundMysqlRowMapper.class);

	private ConfigSound configSound = null;

	@Override
	public ConfigSound mapRow(ResultSet rs, int rowNum) throws SQLException
	{
		ConfigSound row = new ConfigSound();

		// A SQLException is logged and passed on.
		try
		{			
			// All five columns must be present in the result set; a query that selects fewer, such
			// as a path-only SELECT, would fail here.
			row.setSoundId(rs.getLong("soundId"));
			row.setDomainId(rs.getLong("domainId"));
			row.setSoundUid(rs.getString("soundUid"));
			row.setPath(rs.getString("path"));
			row.setType(rs.getInt("type"));
		} catch (SQLException e)
		{
			log.error("Database exception reading a row of ConfigUser [" + e.getMessage()  + "] ");
			throw e;
		}
		
		// Saved only after every read has succeeded.
		configSound = row;
		return row;
	}

	/**
	 * Empty string until mapRow has succeeded at least once.
	 */
	public String toString()
	{
		if (configSound == null)
		{
			return "";
		}
		return configSound.toString();
	}
}
