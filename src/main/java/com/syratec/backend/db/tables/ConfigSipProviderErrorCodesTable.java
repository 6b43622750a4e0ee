/*
 * Maps SIP codes to result strings per provider in the ConfigSipProviderErrorCodes table, through
 * one shared instance. add inserts a row and finds its numeric providerId with a subquery on the
 * provider's uid in ConfigSipProviders. delete removes rows by code, and get and getResultString
 * read the first matching row through a row mapper. Every call goes through
 * DBMysqlManager.instance(), so the class keeps no state beyond the singleton reference.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigSipProviderErrorCodesTable
{
	private static final Logger logger = LoggerFactory.getLogger(ConfigSipProviderErrorCodesTable.class);

	/**
	 * volatile lets the double-checked locking in instance() hand other threads a fully built
	 * object; the private constructor leaves instance() as the only way to get one.
	 */
	private static volatile ConfigSipProviderErrorCodesTable configSipProviderErrorCodesTable = null;

	private ConfigSipProviderErrorCodesTable()
	{

	}

	public static ConfigSipProviderErrorCodesTable instance()
	{
		if (configSipProviderErrorCodesTable == null)
		{
			synchronized (ConfigSipProviderErrorCodesTable.class)
			{
				if (configSipProviderErrorCodesTable == null)
				{
					configSipProviderErrorCodesTable = new ConfigSipProviderErrorCodesTable();
				}
			}
		}
		return configSipProviderErrorCodesTable;
	}

	public boolean add(String sipCode, String resultString, String providerUid)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("ConfigSipProviderErrorCodes add " + "[sipCode=" + sipCode + "]" + "[resultString=" + resultString + "]" + "[providerUid=" + providerUid + "] ");
		}

		int status;

		// The subquery turns providerUid into the numeric providerId, so the third parameter is a
		// uid and not an id; the parameter order below must follow the three placeholders.
		String addProviderRulesQuery = "INSERT INTO ConfigSipProviderErrorCodes"
				+ " (sipCode, resultString, providerId) VALUES (?,?,(SELECT providerId FROM ConfigSipProviders WHERE providerUid=?));";

		Object[] parameters = new Object[3];
		parameters[0] = sipCode;
		parameters[1] = resultString;
		parameters[2] = providerUid;

		status = DBMysqlManager.instance().mysqlExecute(addProviderRulesQuery, parameters);

		// Any positive count from mysqlExecute gives true; zero or a negative value gives false.
		return status > 0 ? true : false;
	}

	public boolean delete(String sipCode)
	{
		int status;

		// The filter is on sipCode alone, so the delete is not limited to one provider.
		String deleteProviderErrorCodesQuery = "DELETE FROM ConfigSipProviderErrorCodes" + " WHERE sipCode=?";

		Object[] parameters = new Object[1];
		parameters[0] = sipCode;

		status = DBMysqlManager.instance().mysqlExecute(deleteProviderErrorCodesQuery, parameters);
		return status > 0 ? true : false;
	}

	public ConfigSipProviderErrorCodes get(String sipCode)
	{

		// LIMIT 1 with no ORDER BY means that if several providers share a sipCode, only one of
		// their rows comes back, and the query does not fix which one.
		String getProviderErrorCodesQuery = "SELECT * FROM ConfigSipProviderErrorCodes" + " WHERE sipCode=? LIMIT 1;";

		Object[] parameters = new Object[1];
		parameters[0] = sipCode;

		RowMapper<ConfigSipProviderErrorCodes> rowMapper = new ConfigSipProviderErrorCodesMysqlRowMapper();
		ConfigSipProviderErrorCodes row = DBMysqlManager.instance().<ConfigSipProviderErrorCodes> mysqlExecSelectOneRow(getProviderErrorCodesQuery, parameters, rowMapper);

		// A missing code is logged as a warning and returned as null, so callers must check for
		// null.
		if (row == null)
		{
			logger.warn("get: No provider error code found in DB for the sipCode:" + sipCode);
			return null;
		}

		return row;
	}

	public String getResultString(int sipCode)
	{

		// Same lookup as get, but it selects only the resultString column and maps it with
		// StringMysqlRowMapper; here the code is bound as an int, whereas add and delete take it
		// as a String.
		String getProviderErrorCodesQuery = "SELECT resultString FROM ConfigSipProviderErrorCodes" + " WHERE sipCode=? LIMIT 1;";

		Object[] parameters = new Object[1];
		parameters[0] = sipCode;

		RowMapper<String> rowMapper = new StringMysqlRowMapper();
		String resultString = DBMysqlManager.instance().<String> mysqlExecSelectOneRow(getProviderErrorCodesQuery, parameters, rowMapper);

		if (resultString == null)
		{
			logger.warn("get: No provider error code found in DB for the sipCode:" + sipCode);
			return null;
		}
		return resultString;
	}

}
