/*
 * Reads and writes ConfigNumber rows through one lazily created shared instance, with each method
 * building a parameterised statement and handing it to DBMysqlManager. Adding a number first
 * resolves the owning user's uid to its numeric id through ConfigUserTable, then inserts. Lookups
 * map rows with ConfigNumberMysqlRowMapper, LongMysqlRowMapper or StringMysqlRowMapper, depending
 * on whether a full row, an id or a number string is wanted.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;
import com.syratec.backend.db.exception.DBExceptionView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigNumberTable {
	
	private static final Logger logger = LoggerFactory.getLogger(ConfigNumberTable.class);

	private static volatile ConfigNumberTable configNumberTable = null;

	private ConfigNumberTable () {
		
	}
	
	public static ConfigNumberTable instance() {
		
		if (configNumberTable == null) {
			synchronized (ConfigNumberTable.class) {
				if (configNumberTable == null) {
					configNumberTable = new ConfigNumberTable();
					
				}
					
			}
		}
		
		return configNumberTable;
	}
	
	/**
	 * Resolves userUid to a numeric userId before inserting, because ConfigNumber stores the id
	 * rather than the uid. When the lookup gives 0, the method returns -1 and nothing is inserted;
	 * otherwise it returns mysqlExecute's result.
	 */
	public int add(String numberId, String number, String userUid, int intlCode, int countryCode, int areaCode) throws DBExceptionView {
		long userId = ConfigUserTable.instance().getUserId(userUid);
		if (userId == 0) return -1;
		final String query = "INSERT INTO ConfigNumber (numberId, number, userId, intlCode, countryCode, areaCode) VALUES (?, ?, ?, ?, ?, ?);";
		final Object[] params = {numberId, number, userId, intlCode, countryCode, areaCode};
		return DBMysqlManager.instance().mysqlExecute(query, params);
	}
	
	public ConfigNumber get(String numberId) {
		
		final String query = "SELECT * FROM ConfigNumber WHERE numberId=? LIMIT 1;";
		final Object[] params = { numberId };
		
		RowMapper<ConfigNumber> rowMapper = new ConfigNumberMysqlRowMapper(); 
		ConfigNumber row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);

		return row;
	}
	
	/**
	 * Returns null rather than an empty list when the user has no numbers, so callers must check
	 * for null before iterating.
	 */
	public List<Long> getNumberIds(String userId) {
		
		final String query = "SELECT numberId FROM ConfigNumber WHERE userId=?;";
		final Object[] params = { userId };
		RowMapper<Long> rowMapper = new LongMysqlRowMapper(); 
		
		List <Long> list = DBMysqlManager.instance().mysqlExecSelectMultiRows(query,
				params, rowMapper);

		if ((list == null) || (list.isEmpty())) {
			logger.warn("getDomainIds: No matching rows found in DB ");

			return null;
		}

		return list;
	}
	
	/**
	 * The unboxing throws if the lookup returns null. The (int) narrowing wraps ids above
	 * 2147483647, for example 2147483648 becomes "-2147483648".
	 */
	public String getUserIdByNumber(String number) {
		
		final String query = "SELECT userId FROM ConfigNumber WHERE number=? LIMIT 1;";
		final Object[] params = { number };
		RowMapper<Long> rowMapper = new LongMysqlRowMapper(); 
		
		long userId = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		
		// The level check skips building the log string when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug("getUserIdByNumber from DB:" + userId);
		}
		
		return Integer.toString((int)userId);
	}
	

	
	/**
	 * Maps only the number column through StringMysqlRowMapper and returns it unchanged.
	 */
	public String getNumberByNumberId(String numberId) {
		
		final String query = "SELECT number FROM ConfigNumber WHERE numberId=? LIMIT 1;";
		final Object[] params = { numberId };
		RowMapper<String> rowMapper = new StringMysqlRowMapper(); 
		
		String number = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);

		if (logger.isDebugEnabled()) {
			logger.debug("getNumberByNumberId from DB:" + number);
		}
		
		return number;
	}
	
	/**
	 * Removes every number owned by this user id in one statement and returns mysqlExecute's
	 * result.
	 */
	public int deleteByUserId(String userId) {
		final String query = "DELETE FROM ConfigNumber WHERE userId=?";
		final Object[] params = { userId };
		return DBMysqlManager.instance().mysqlExecute(query, params);
	}
	
	/**
	 * Deletes the single numberId match and passes mysqlExecute's return value back unchanged.
	 */
	public int delete(String numberId) {
		final String query = "DELETE FROM ConfigNumber WHERE numberId=?";
		final Object[] params = { numberId };
		return DBMysqlManager.instance().mysqlExecute(query, params);
	}
}
