/*
 * Reads and writes the ConfigSipProviders table through a single, lazily created instance. add
 * inserts a provider and resolves its codec from a codec uid by subquery. delete removes rows by
 * providerUid, and get loads one provider into a ConfigSipProviders through
 * ConfigSipProvidersMysqlRowMapper. All SQL runs through DBMysqlManager.instance() with positional
 * parameters.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigSipProvidersTable
{
	private static final Logger logger = LoggerFactory.getLogger(ConfigSipProvidersTable.class);

	/**
	 * volatile is what makes the double-checked locking in instance() publish a fully constructed
	 * object to other threads.
	 */
	private static volatile ConfigSipProvidersTable configSipProvidersTable = null;

	private ConfigSipProvidersTable()
	{

	}

	public static ConfigSipProvidersTable instance()
	{
		if (configSipProvidersTable == null)
		{
			synchronized (ConfigSipProvidersTable.class)
			{
				if (configSipProvidersTable == null)
				{
					configSipProvidersTable = new ConfigSipProvidersTable();
				}
			}
		}
		return configSipProvidersTable;
	}

	/**
	 * Every value arrives as a String, flags and inboundDelay included, and is bound as such. The
	 * providerId argument fills the providerUid column, and codecId is a codec uid rather than a
	 * numeric id.
	 */
	public boolean add(String providerId, String name, String flags, String fromUser, String fromDomain, String toDomain, String codecId, String inboundDelay)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("ConfigSipProvidersTable add " + "providerId:" + providerId + ", " + "name:" + name + ", " + "fromUser:" + fromUser + ", "
					+ "fromDomain:" + fromDomain + ", " + "toDomain:" + toDomain + ", " + "codecId:" + codecId + ", " + "inboundDelay:" + inboundDelay);
		}
		int status;
		// The seventh placeholder sits inside the subquery, so parameters[6] must be the codecUid;
		// the array order has to match the column list exactly.
		String addCodecProfileQuery = "INSERT INTO ConfigSipProviders"
				+ " (providerUid, name, flags, fromUser, fromDomain, toDomain, codecId, inboundDelay) VALUES (?,?,?,?,?, ?, (SELECT codecId FROM ConfigCodecProfiles WHERE codecUid = ?), ?);";

		Object[] parameters = new Object[8];
		parameters[0] = providerId;
		parameters[1] = name;
		parameters[2] = flags;
		parameters[3] = fromUser;
		parameters[4] = fromDomain;
		parameters[5] = toDomain;
		parameters[6] = codecId;
		parameters[7] = inboundDelay;

		status = DBMysqlManager.instance().mysqlExecute(addCodecProfileQuery, parameters);

		// Only a positive count from mysqlExecute counts as success.
		if (status <= 0)
		{
			return false;
		}

		return true;
	}

	public boolean delete(String providerId)
	{
		int status;

		// Matches on providerUid, so the argument is the same string that add received as
		// providerId.
		String deleteCodecProfileQuery = "DELETE FROM ConfigSipProviders" + " WHERE providerUid=?";

		Object[] parameters = new Object[1];
		parameters[0] = providerId;

		status = DBMysqlManager.instance().mysqlExecute(deleteCodecProfileQuery, parameters);

		if (status <= 0)
		{
			return false;
		}

		return true;
	}

	public ConfigSipProviders get(String providerId)
	{

		// LIMIT 1 with no ORDER BY returns a single row even if the uid is stored more than once.
		String getCodecProfileQuery = "SELECT * FROM ConfigSipProviders" + " WHERE providerUid=? LIMIT 1;";

		Object[] parameters = new Object[1];
		parameters[0] = providerId;

		RowMapper<ConfigSipProviders> rowMapper = new ConfigSipProvidersMysqlRowMapper();
		ConfigSipProviders row = DBMysqlManager.instance().<ConfigSipProviders> mysqlExecSelectOneRow(getCodecProfileQuery, parameters, rowMapper);

		// A missing provider is logged and returned as null; callers must check before using the
		// result.
		if (row == null)
		{
			logger.warn("get: No provider found in DB for the providerId:" + providerId);
			return null;
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("get: provider flags" + row.getFlags());
		}
		return row;
	}

}
