/*
 * Resolves users in ConfigUser through a lazily created singleton. getUserId and getUserUid
 * convert between the numeric id and the string uid, and getUserByNumber finds the user who owns a
 * number through ConfigNumber. Each call builds a fresh row mapper and runs one query through
 * DBMysqlManager.instance().
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigUserTable {
	private static final Logger logger = LoggerFactory.getLogger(ConfigUserTable.class);

	private static volatile ConfigUserTable configUserTable = null;

	private ConfigUserTable() {
		logger.debug("Start config user ");
	}

	public static ConfigUserTable instance() {
		if (configUserTable == null) {
			synchronized (ConfigUserTable.class) {
				if (configUserTable == null) {
					configUserTable = new ConfigUserTable();
				}
			}
		}
		return configUserTable;
	}

	/**
	 * Returns 0 when no user matches.
	 */
	public long getUserId(String userUid) {
		String getUserIdQuery = "SELECT userId FROM ConfigUser" + " WHERE userUid=?;";
		Object[] parameters = new Object[1];
		parameters[0] = userUid;

		RowMapper<Long> rowMapper = new LongMysqlRowMapper();
		Long userId = DBMysqlManager.instance().<Long>mysqlExecSelectOneRow(getUserIdQuery, parameters, rowMapper);

		if (logger.isDebugEnabled()) {
			logger.debug("getUserId from DB by UserUid [" + userUid + "] ");
		}
		// Testing for null before unboxing avoids a NullPointerException; otherwise the Long is
		// unboxed into the long return value.
		return userId == null ? 0 : userId;
	}

	/**
	 * Unlike getUserId, this method has no default: the result of mysqlExecSelectOneRow goes back
	 * unchanged.
	 */
	public String getUserUid(long userId) {
		String getUserUid = "SELECT userUid FROM ConfigUser" + " WHERE userId=?;";
		Object[] parameters = new Object[1];
		parameters[0] = userId;

		RowMapper<String> rowMapper = new StringMysqlRowMapper();
		String userUid = DBMysqlManager.instance().<String>mysqlExecSelectOneRow(getUserUid, parameters, rowMapper);

		if (logger.isDebugEnabled()) {
			logger.debug("getUserUid from DB by userId [" + userId + "] ");
		}
		return userUid;
	}

	public ConfigUser getUserByNumber(String number) {
		// The subquery turns the number into a userId through ConfigNumber; MySQL raises an error
		// if it yields more than one row, and no match gives NULL and so no user.
		String getUserBySipNumberQuery = "SELECT * FROM ConfigUser" + " WHERE userId=(SELECT userId FROM ConfigNumber"
				+ " WHERE number=?);";

		Object[] parameters = new Object[1];
		parameters[0] = number;

		RowMapper<ConfigUser> rowMapper = new ConfigUserMysqlRowMapper();
		ConfigUser configUser = DBMysqlManager.instance().<ConfigUser>mysqlExecSelectOneRow(getUserBySipNumberQuery, parameters, rowMapper);

		// Returned without a null check or logging.
		return configUser;
	}

}
