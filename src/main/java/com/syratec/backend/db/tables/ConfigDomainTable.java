/*
 * Looks up a single ConfigDomain row by domain uid or by a related key (a call, conference, user,
 * station or number) through one lazily created shared instance. Each lookup builds a
 * parameterised SQL string and a fresh ConfigDomainMysqlRowMapper, passes both to
 * DBMysqlManager.mysqlExecSelectOneRow, and returns whatever that call yields. The join lookups
 * select every column of both tables, and the mapper picks out the ConfigDomain columns by name.
 * JDBC resolves a duplicated column name to its first match, and ConfigDomain is listed first in
 * each FROM.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigDomainTable {
	
    private static final Logger logger = LoggerFactory.getLogger(ConfigDomainTable.class);

	private static volatile ConfigDomainTable configDomainTable = null;

	
	private ConfigDomainTable () {
		logger.debug("Start config domain ");
	}
	
	/**
	 * Double-checked locking on a volatile field builds the instance at most once, even under
	 * concurrent first calls.
	 */
	public static ConfigDomainTable instance() {
		
		if (configDomainTable == null) {
			synchronized (ConfigDomainTable.class) {
				if (configDomainTable == null) {
					configDomainTable = new ConfigDomainTable();
				}	
			}
		}
		
		return configDomainTable;
	}
	
	
	/**
	 * Matches domainUid exactly through a bind parameter, so the uid is never spliced into the SQL
	 * text.
	 */
	public ConfigDomain get(String domainUid) {
		
		final String query = "SELECT * FROM ConfigDomain WHERE domainUid =?";
		final Object[] params = { domainUid };

		RowMapper<ConfigDomain> rowMapper = new ConfigDomainMysqlRowMapper(); 
		ConfigDomain row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		return row;

	}
	
	
	/**
	 * Finds the domain through StateDialog. The inner SELECT picks the domainUid of the dialog
	 * with this callId whose contact is not mod_sofia, and it must yield at most one value for
	 * MySQL to accept it as a scalar subquery.
	 */
	public ConfigDomain getByCallId(String callId) {
		final String query = "SELECT * FROM ConfigDomain WHERE domainUid = (SELECT domainUid FROM StateDialog WHERE callId=? AND contact != ?) LIMIT 1";
		final Object[] params = {callId, "mod_sofia"};

		RowMapper<ConfigDomain> rowMapper = new ConfigDomainMysqlRowMapper(); 
		ConfigDomain row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		return row;

	}
	
	/**
	 * Joins StateConference on the numeric domainId rather than on the uid; LIMIT 1 keeps only the
	 * first matching row.
	 */
	public ConfigDomain getByConferenceUid(String confUid) {
		final String query = "SELECT * FROM ConfigDomain d JOIN StateConference	c ON c.domainId	= d.domainId WHERE c.conferenceUid=? LIMIT 1;";
		final Object[] params = {confUid};
		
		RowMapper<ConfigDomain> rowMapper = new ConfigDomainMysqlRowMapper(); 
		ConfigDomain row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		return row;
	}

	/**
	 * Goes from user to domain through ConfigUser.domainId, and returns the first match.
	 */
	public ConfigDomain getByUserUid(String userUid) {
		final String query = "SELECT * FROM ConfigDomain d JOIN ConfigUser u on u.domainId = d.domainId WHERE u.userUid=? LIMIT 1;";
		final Object[] params = {userUid};
		
		RowMapper<ConfigDomain> rowMapper = new ConfigDomainMysqlRowMapper(); 
		ConfigDomain row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		return row;
	}
	/**
	 * The three station lookups share one join on ConfigStation.domainId and differ only in the
	 * station column they match: stationUid here, then username, then number.
	 */
	public ConfigDomain getByStationUid(String stationUid) {
		final String query = "SELECT * FROM ConfigDomain d JOIN ConfigStation s on s.domainId = d.domainId WHERE s.stationUid=? LIMIT 1;";
		final Object[] params = {stationUid};
		
		RowMapper<ConfigDomain> rowMapper = new ConfigDomainMysqlRowMapper(); 
		ConfigDomain row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		return row;
	}
	public ConfigDomain getByStationUser(String user) {
		final String query = "SELECT * FROM ConfigDomain d JOIN ConfigStation s on s.domainId = d.domainId WHERE s.username=? LIMIT 1;";
		final Object[] params = {user};
		
		RowMapper<ConfigDomain> rowMapper = new ConfigDomainMysqlRowMapper(); 
		ConfigDomain row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		return row;
	}
	public ConfigDomain getByStationNumber(String number) {
		final String query = "SELECT * FROM ConfigDomain d JOIN ConfigStation s on s.domainId = d.domainId WHERE s.number=? LIMIT 1;";
		final Object[] params = {number};
		
		RowMapper<ConfigDomain> rowMapper = new ConfigDomainMysqlRowMapper(); 
		ConfigDomain row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		return row;
	}
	
	/**
	 * Two-step join: the ConfigNumber row names its user, and that ConfigUser row names the
	 * domain, so a number whose userId has no ConfigUser row finds nothing.
	 */
	public ConfigDomain getByNumber(String number) {
		final String query = "SELECT * FROM ConfigDomain d JOIN ConfigUser u on u.domainId = d.domainId JOIN ConfigNumber s on s.userId = u.userId WHERE s.number=? LIMIT 1;";
		final Object[] params = {number};
		
		RowMapper<ConfigDomain> rowMapper = new ConfigDomainMysqlRowMapper(); 
		ConfigDomain row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		return row;
	}
}
