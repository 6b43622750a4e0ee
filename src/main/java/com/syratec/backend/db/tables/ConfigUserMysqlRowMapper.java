/*
 * Maps one ConfigUser result row into a ConfigUser by reading userId, domainId, userUid, fname,
 * lname and type by name. Any SQLException is logged and rethrown, and the last mapped row is kept
 * for toString. ConfigUserTable.getUserByNumber uses it with a SELECT *.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigUserMysqlRowMapper implements RowMapper<ConfigUser>
{
	private final static Logger log = LoggerFactory.getLogger(ConfigUserMysqlRowMapper.class);

	private ConfigUser configUser = null;

	@Override
	public ConfigUser mapRow(ResultSet rs, int rowNum) throws SQLException
	{
		ConfigUser row = new ConfigUser();

		try
		{			
			// All six columns must be in the result set or the read throws.
			row.setUserId(rs.getLong("userId"));
			row.setDomainId(rs.getLong("domainId"));
			row.setUserUid(rs.getString("userUid"));
			row.setFname(rs.getString("fname"));
			row.setLname(rs.getString("lname"));
			row.setType(rs.getInt("type"));
		} catch (SQLException e)
		{
			log.error("Database exception reading a row of ConfigUser [" + e.getMessage()  + "] ");
			throw e;
		}
		
		// Saved only after every column was read without error.
		configUser = row;
		return row;
	}

	/**
	 * Empty string until a row has been mapped.
	 */
	public String toString()
	{
		if (configUser == null)
		{
			return "";
		}
		return configUser.toString();
	}
}
