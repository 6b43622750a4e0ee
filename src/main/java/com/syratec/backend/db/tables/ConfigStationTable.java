/*
 * Answers station lookups against ConfigStation through a lazily created singleton. getDirectory
 * joins a station to its domain and returns the selected columns as a map.
 * getStationIdByStationUid and getStationId fetch the numeric stationId by uid or by SIP username
 * and return it as a string. All queries run through DBMysqlManager.instance().
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigStationTable
{
	private static final Logger logger = LoggerFactory.getLogger(ConfigStationTable.class);

	private static volatile ConfigStationTable configStationTable = null;

	private ConfigStationTable()
	{
		logger.debug("Start Config Station ");
	}

	public static ConfigStationTable instance()
	{
		if (configStationTable == null)
		{
			synchronized (ConfigStationTable.class)
			{
				if (configStationTable == null)
				{
					configStationTable = new ConfigStationTable();
				}
			}
		}
		return configStationTable;
	}

	public Map<String, Object> getDirectory(String username)
	{
		// The join on domainId pairs the domain's name and domainUid with the station's
		// credentials; LIMIT 1 keeps one station if a username is shared.
		String getDirectorySelect = "SELECT d.name, d.domainUid, s.username, s.ha1, s.password FROM ConfigDomain d JOIN ConfigStation"
				+ "	s ON d.domainId	= s.domainId WHERE s.username=? LIMIT 1;";

		Object[] parameters = new Object[1];
		parameters[0] = username;

		Map<String, Object> map = DBMysqlManager.instance().mysqlExecSelectMap(getDirectorySelect, parameters);
		return map;
	}

	public String getStationIdByStationUid(String stationUid)
	{
		// Matches on stationUid, and the id is logged before it is converted.
		String getStationIdQuery = "SELECT stationId FROM ConfigStation" + " WHERE stationUid = ?;";
		Object[] parameters = new Object[1];
		parameters[0] = stationUid;

		RowMapper<Long> rowMapper = new LongMysqlRowMapper();

		Long stationId = DBMysqlManager.instance().mysqlExecSelectOneRow(getStationIdQuery, parameters, rowMapper);

		if (logger.isDebugEnabled())
		{
			logger.debug("getStationIdByStationUid from DB [" + stationId + "] ");
		}

		// Objects.toString returns null when no id came back, otherwise the decimal text; for
		// example, 42 becomes "42".
		return Objects.toString(stationId, null);
	}

	public String getStationId(String sipUsername)
	{
		// Same conversion as getStationIdByStationUid, but keyed by the username column and
		// limited to one row.
		String getStationIdQuery = "SELECT stationId FROM ConfigStation" + " WHERE username=? LIMIT 1;";
		Object[] parameters = new Object[1];
		parameters[0] = sipUsername;

		RowMapper<Long> rowMapper = new LongMysqlRowMapper();

		Long stationId = DBMysqlManager.instance().<Long> mysqlExecSelectOneRow(getStationIdQuery, parameters, rowMapper);

		return Objects.toString(stationId, null);
	}

}
