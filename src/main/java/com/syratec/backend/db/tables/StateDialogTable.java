/*
 * Keeps rows of the StateDialog table in step with call dialog events through one shared instance
 * of this class. Rows are inserted by add or addEarly. The update methods then change one or a few
 * columns of a row, mostly found by uuid, and get or getByToUser read back the newest matching row
 * by rowTime. Every method builds parameterised SQL and passes it to DBMysqlManager, so the class
 * keeps no state of its own apart from the singleton. Text IPv4 addresses are stored as 32-bit
 * integers from Guava's InetAddresses, and the state and direction strings are stored as 0 or 1.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;
import com.syratec.backend.manager.BEManager;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class StateDialogTable{
	private static final Logger logger = LoggerFactory.getLogger(StateDialogTable.class);

	/**
	 * Must stay volatile so that a thread passing the unsynchronised check in getInstance sees a
	 * fully constructed object.
	 */
	private static volatile StateDialogTable dbStateDialogTable = null;

	private StateDialogTable() {
		init();

	}

	private void init() {

	}

	/**
	 * Creates the instance on first use; the second null check inside the lock stops two threads
	 * that both passed the first check from each building one.
	 */
	public static StateDialogTable getInstance() {
		if( dbStateDialogTable == null ) {
			synchronized ( StateDialogTable.class ) {
				if( dbStateDialogTable == null ) {
					dbStateDialogTable = new StateDialogTable();
				}
			}
		}
		return dbStateDialogTable;
	}


	/**
	 * Inserts a full dialog row and returns false when DBMysqlManager reports a result of zero or
	 * below. The state and direction strings become 0/1 flags, and the user fields are swapped for
	 * non-inbound calls. A missing contact user is filled in before the insert.
	 */
	public boolean add( String ipv4, String hostname, String call_id, String uuid, String sip_to_user,
			String sip_to_tag, String sip_from_user, String sip_from_tag, 
			String contact_user, String state, String direction, String contact, String region ) {

		// Conversion runs before logging and before the direction swap, so both stored user values
		// are already converted.
		sip_to_user = BEManager.instance().convertPlus( sip_to_user );  
		sip_from_user = BEManager.instance().convertPlus( sip_from_user ); 

		if ( logger.isDebugEnabled() )
			logger.debug( "StateDialogTable add ipv4:" + ipv4 + ", hostname:"+ hostname + ", state:" + state + ", contact:" + contact + ", direction:" + direction + ", call_id:" + call_id + ", uuid:" + uuid + ", sip_to_user:" + sip_to_user + ", sip_from_user:" + sip_from_user + ", contact_user:" + contact_user + ", region:" + region );

		int int_state = 0;
		int int_direction = 0;

		// contentEquals is an exact, case-sensitive match, so "early" or "Confirmed" both store 0;
		// a null state throws NullPointerException.
		if ( state.contentEquals( "confirmed" ) ) {
			int_state = 1;
		} else {
			int_state = 0;  
		}

		// For any direction other than "inbound", to and from are swapped. For example, with to
		// "100" and from "200" on an outbound call, the sipToUser column receives "200".
		if ( direction.contentEquals( "inbound" ) ) {
			int_direction = 1;
		} else {
			int_direction = 0;
			String to_user = sip_to_user;
			sip_to_user = sip_from_user;
			sip_from_user = to_user;
		}

		// Stays 0 when ipv4 is null or empty, and that 0 is what later ipv4 matches must use.
		int ip = 0;

		if (( ipv4 != null ) && (!ipv4.isEmpty() )) {
			InetAddress addr = InetAddresses.forString( ipv4 );
			ip = InetAddresses.coerceToInteger( addr );
		}

		// In both branches the fallback is the original To user. Inbound keeps "100" as
		// sip_to_user, and outbound picks sip_from_user, which after the swap also holds "100".
		if (( contact_user == null ) || ( contact_user.isEmpty() )) {
			if ( int_direction == 1 ) { 
				contact_user = sip_to_user;
			} else {
				contact_user = sip_from_user;
			}
		}

		if ( logger.isDebugEnabled() )
			logger.debug( "StateDialogTable add contact:" + contact );

		// The contact column receives contact_user. The contact parameter is only logged, and
		// sip_from_user is not stored.
		String query = "INSERT INTO " + "StateDialog (ipv4, hostname, callId, uuid, state, direction, sipToUser, toTag, fromTag, contact, region ) "
				+ "VALUES (?,?,?,?,?,?,?,?,?,?,?);";

		Object[] params = { ip,hostname,call_id, uuid, int_state, int_direction, sip_to_user, 
				sip_to_tag, sip_from_tag, contact_user, region };

		if (DBMysqlManager.instance().mysqlExecute(query, params) <= 0 ) {    //mysql execute
			return false;
		}

		return true;
	}


	/**
	 * Inserts a row before the dialog is confirmed. Unlike add, it applies no number conversion
	 * and no user swap, so sip_to_user is stored as given. It chooses one of four INSERT
	 * statements, depending on which uids are present.
	 */
	public boolean addEarly(String ipv4, String hostname,
			String call_id, String uuid, String state, String domain_uid, String user_uid,
			String direction, String sip_to_user, String region  ) {

		if ( logger.isDebugEnabled() )
			logger.debug( "StateDialogTable addEarly ipv4:" + ipv4 + ", hostname:"+ hostname + ", state:" + state + ", call_id:" + call_id + ", uuid:" + uuid + ", region:" + region );

		// The initial 1 is always overwritten below; as in add, any direction other than "inbound"
		// stores 0.
		int int_direction = 1;

		if ( direction.contentEquals( "inbound" ) ) {
			int_direction = 1;
		} else {
			int_direction = 0;
		}

		int int_state = 0;

		if ( state.contentEquals( "confirmed" ) ) {
			int_state = 1;
		} else {
			int_state = 0;  
		}

		int ip = 0;

		if (( ipv4 != null ) && (!ipv4.isEmpty() )) {
			InetAddress addr = InetAddresses.forString( ipv4 );
			ip = InetAddresses.coerceToInteger( addr );
		}

		// Null and empty uids are treated alike, and a missing uid's column is left out of the
		// INSERT entirely rather than written. With domain "d1" and an empty user the second
		// statement runs; with both missing the fourth runs.
		if (( domain_uid != null ) && (!domain_uid.isEmpty() )) {
			if (( user_uid != null ) && (!user_uid.isEmpty() )) {
				String query = "INSERT INTO " + "StateDialog "
						+ "(ipv4, hostname, callId, uuid, state, domainUid, userUid, direction, sipToUser, region) "
						+ "VALUES (?,?,?,?,?,?,?,?,?,?)";

				Object[] params = { ip,hostname,call_id, uuid, int_state, domain_uid, user_uid, int_direction, sip_to_user, region };
				if (DBMysqlManager.instance().mysqlExecute(query, params) <= 0 ) {    //mysql execute
					return false;
				}
			} else {
				String query = "INSERT INTO " + "StateDialog "
						+ "(ipv4, hostname, callId, uuid, state, domainUid, direction, sipToUser, region) "
						+ "VALUES (?,?,?,?,?,?,?,?,?)";

				Object[] params = { ip,hostname,call_id, uuid, int_state, domain_uid, int_direction, sip_to_user, region };
				if (DBMysqlManager.instance().mysqlExecute(query, params) <= 0 ) {    //mysql execute
					return false;
				}
			} 
		} else if (( user_uid != null ) && (!user_uid.isEmpty() )) {
			String query = "INSERT INTO " + "StateDialog "
					+ "(ipv4, hostname, callId, uuid, state, userUid, direction, sipToUser, region) "
					+ "VALUES (?,?,?,?,?,?,?,?,?)";

			Object[] params = { ip,hostname,call_id, uuid, int_state, user_uid, int_direction, sip_to_user, region };
			if (DBMysqlManager.instance().mysqlExecute(query, params) <= 0 ) {    //mysql execute
				return false;
			}
		} else {
			String query = "INSERT INTO " + "StateDialog "
					+ "(ipv4, hostname, callId, uuid, state, direction, sipToUser, region) "
					+ "VALUES (?,?,?,?,?,?,?,?)";

			Object[] params = { ip,hostname,call_id, uuid, int_state, int_direction, sip_to_user, region };
			if (DBMysqlManager.instance().mysqlExecute(query, params) <= 0 ) {    //mysql execute
				return false;
			}
		}

		return true;
	}

	/**
	 * Here, and in most update methods below, only a result of exactly zero returns false, unlike
	 * the zero-or-below check in add and update.
	 */
	public boolean updateVccCallID(String uuid, String vccCallId ) {
		String query = "UPDATE StateDialog SET "
				+"vccCallId=?"
				+" WHERE uuid=?";

		Object[] params = { vccCallId, uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}

	public boolean updateEventId(String uuid, String eventId ) {
		String query = "UPDATE StateDialog SET "
				+"eventId=?"
				+" WHERE uuid=?";

		Object[] params = { eventId, uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}


	/**
	 * The row must match both ipv4 and uuid, so ipv4 has to convert to the same integer as at
	 * insert; null or empty gives 0 and matches only rows stored with 0.
	 */
	public boolean updateToTag(String ipv4, String uuid, String sip_to_tag ) {

		logger.debug( "StateDialogTable updateToTag ipv4:" + ipv4 );
		logger.debug( "StateDialogTable updateToTag uuid:" + uuid );
		logger.debug( "StateDialogTable updateToTag sip_to_tag:" + sip_to_tag );

		int ip = 0;

		if (( ipv4 != null ) && (!ipv4.isEmpty() )) {
			InetAddress addr = InetAddresses.forString( ipv4 );
			ip = InetAddresses.coerceToInteger( addr );
		}

		String query = "UPDATE StateDialog SET "
				+"toTag=?"
				+" WHERE ipv4=? AND uuid=?";

		Object[] params = { sip_to_tag, ip, uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}


	/**
	 * Matches by uuid alone and overwrites ipv4 as well as both tags; an empty ipv4 writes 0.
	 */
	public boolean updateIpv4AndTags(String ipv4, String uuid, String sip_to_tag, String sip_from_tag) {

		logger.debug( "StateDialogTable updateIpv4AndTags ipv4:" + ipv4 );
		logger.debug( "StateDialogTable updateIpv4AndTags uuid:" + uuid );
		logger.debug( "StateDialogTable updateIpv4AndTags sip_to_tag:" + sip_to_tag );
		logger.debug( "StateDialogTable updateIpv4AndTags sip_from_tag:" + sip_from_tag );

		int ip = 0;

		if (( ipv4 != null ) && (!ipv4.isEmpty() )) {
			InetAddress addr = InetAddresses.forString( ipv4 );
			ip = InetAddresses.coerceToInteger( addr );
		}

		String query = "UPDATE StateDialog SET "
				+"ipv4=?, toTag=?, fromTag=?" 
				+" WHERE uuid=?";

		Object[] params = { ip, sip_to_tag, sip_from_tag, uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}

	/**
	 * Applies the same state, direction, swap and contact fallback rules as add, but without the
	 * number conversion. The row must match ipv4, callId and uuid together, and false is returned
	 * when the result is zero or below.
	 */
	public boolean update(String ipv4, String call_id, String uuid,
			String sip_to_user, String sip_to_tag, String sip_from_user, 
			String sip_from_tag, String contact_user, String state, String direction, String contact ) {

		if ( logger.isDebugEnabled() )
			logger.debug( "StateDialogTable update ipv4:" + ipv4 + ", state:" + state + ", contact:" + contact + ", direction:" + direction + ", call_id:" + call_id + ", uuid:" + uuid + ", sip_to_user:" + sip_to_user + ", sip_from_user:" + sip_from_user + ", contact_user:" + contact_user );

		int int_state = 0;
		int int_direction = 0;

		if ( state.contentEquals( "confirmed" ) ) {
			int_state = 1;
		} else {
			int_state = 0;  
		}

		// This 1 is overwritten by the branch below.
		int_direction = 1;
		if ( direction.contentEquals( "inbound" ) ) {
			int_direction = 1;
		} else {
			int_direction = 0;
			String to_user = sip_to_user;
			sip_to_user = sip_from_user;
			sip_from_user = to_user;
		}

		int ip = 0;

		if (( ipv4 != null ) && (!ipv4.isEmpty() )) {
			InetAddress addr = InetAddresses.forString( ipv4 );
			ip = InetAddresses.coerceToInteger( addr );
		}

		if (( contact_user == null ) || ( contact_user.isEmpty() )) {
			if ( int_direction == 1 ) { 
				contact_user = sip_to_user;
			} else {
				contact_user = sip_from_user;
			}
		}

		if ( logger.isDebugEnabled() )
			logger.debug( "StateDialogTable update contact:" + contact );

		String query = "UPDATE StateDialog SET "
				+"state=?, direction=?, sipToUser=?, contact=?, toTag=?, fromTag=?" 
				+" WHERE ipv4=? AND callId=? AND uuid=?";

		// As in add, the contact column takes contact_user and the contact parameter is only
		// logged.
		Object[] params = { int_state, int_direction, sip_to_user, contact_user, sip_to_tag, sip_from_tag, ip, call_id, uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) <= 0 ) {    //mysql execute
			return false;
		}
		return true;
	}

	/**
	 * contactHost must be an IP literal, because forString does no DNS lookup and throws on a
	 * hostname; null or empty stores 0.
	 */
	public boolean updateContactHost( String uuid, String contactHost ) {

		String query = "UPDATE StateDialog SET contactHost=? WHERE uuid=?";

		int ip = 0;

		if (( contactHost != null ) && (!contactHost.isEmpty() )) {
			InetAddress addr = InetAddresses.forString( contactHost );
			ip = InetAddresses.coerceToInteger( addr );
		}

		Object[] params = { ip,uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}

	public boolean updateDomainUid( String uuid, String domainUid ) {
		String query = "UPDATE StateDialog SET domainUid=?" 
				+" WHERE uuid=?";

		Object[] params = { domainUid, uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;	
	}


	public boolean updateProviderId( String uuid, String providerId ) {
		String query = "UPDATE StateDialog SET providerId=?" 
				+" WHERE uuid=?";

		Object[] params = { providerId, uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}

	/**
	 * The int is stored as given; updateBridgeUuid sets this column to 1, and the two
	 * bridge-clearing methods reset it to 0.
	 */
	public boolean updateBridged( String uuid, int bridged ) {
		String query = "UPDATE StateDialog SET bridged=?" 
				+" WHERE uuid=?";

		Object[] params = { bridged, uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}



	/**
	 * Works in two steps. It selects the dialogId of the newest row holding this bridgeUuid, then
	 * clears bridgeUuid and bridged by that id. Only one row changes even when several share the
	 * bridgeUuid. Returns false when no row is found or the id is not positive.
	 */
	public boolean deleteBridgeUuid( String bridgeUuid ) {
		// get dialogId
		String query = "SELECT dialogId FROM StateDialog WHERE bridgeUuid=? order by rowTime DESC LIMIT 1;";
		Object[] params = { bridgeUuid };

		RowMapper<Long> rowMapper = new LongMysqlRowMapper();
		Long dialogId = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);

		if ((dialogId != null) && (dialogId > 0)) {
			query = "UPDATE StateDialog SET bridgeUuid=NULL, bridged=0 WHERE dialogId=?";
			Object[] params1 = { dialogId };
			if (DBMysqlManager.instance().mysqlExecute(query, params1) == 0 ) {    //mysql execute
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Clears the bridge on both legs at once by matching either uuid; the result counts rows from
	 * both.
	 */
	public boolean deleteBridgeUuids( String uuid, String bridgeUuid ) {

		String query = "UPDATE StateDialog SET bridgeUuid=NULL, bridged=0 WHERE uuid=? OR uuid=?";

		Object[] params = { uuid, bridgeUuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}


	/**
	 * Stores the raw int, unlike add and update, which derive 0 or 1 from a state string.
	 */
	public boolean updateState( String uuid, int state ) {
		String query = "UPDATE StateDialog SET state=? WHERE uuid=?";

		Object[] params = { state, uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}


	/**
	 * The state=0 guard makes this one-shot: once a row is 1, a second call matches nothing and
	 * returns false if zero is reported.
	 */
	public boolean updateAnswered( String uuid ) {
		String query = "UPDATE StateDialog SET state=1 " 
				+" WHERE state=0 AND uuid=?";

		Object[] params = { uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}


	/**
	 * Matches on the callid column, not on uuid, and marks every matching row bridged=1.
	 */
	public boolean updateBridgeUuid( String callid, String bridgeUuid  ) {
		String query = "UPDATE StateDialog SET bridgeUuid=?, bridged=1 " 
				+" WHERE callid=?";

		Object[] params = { bridgeUuid, callid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}

	public boolean updateHaUuid( String uuid,  String haUuid  ) {
		String query = "UPDATE StateDialog SET haUuid=? " 
				+" WHERE uuid=?";

		Object[] params = { haUuid, uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}

	/**
	 * Follows the same select-then-update pattern as deleteBridgeUuid, and also resets monitorMode
	 * to 0 on the newest row holding this monitorUuid.
	 */
	public boolean deleteMonitorUuid( String uuid ) {

		String query = "SELECT dialogId FROM StateDialog WHERE monitorUuid=? order by rowTime DESC LIMIT 1;";
		Object[] params = { uuid };

		RowMapper<Long> rowMapper = new LongMysqlRowMapper();
		Long dialogId = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);

		if ((dialogId != null) && (dialogId > 0)) {
			query = "UPDATE StateDialog SET monitorUuid=NULL, monitorMode=0 WHERE dialogId=?";

			Object[] params1 = { dialogId };
			if (DBMysqlManager.instance().mysqlExecute(query, params1) == 0 ) {    //mysql execute
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Selects the newest row holding this haUuid and clears its haUuid by dialogId; the update is
	 * issued with whatever id the select returned.
	 */
	public boolean deleteHaUuid( String uuid ) {

		String query = "SELECT dialogId FROM StateDialog WHERE haUuid=? order by rowTime DESC LIMIT 1;";
		Object[] params = { uuid };

		RowMapper<Long> rowMapper = new LongMysqlRowMapper();
		Long dialogId = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		query = "UPDATE StateDialog SET haUuid=NULL WHERE dialogId=?";

		Object[] params1 = { dialogId };
		if (DBMysqlManager.instance().mysqlExecute(query, params1) == 0 ) {    //mysql execute
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Removes every row with this uuid, not just the newest one.
	 */
	public boolean delete( String uuid ) {
		String query = "DELETE FROM StateDialog WHERE uuid=?";

		Object[] params = { uuid };
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0 ) {    //mysql execute
			return false;
		}
		return true;
	}


	/**
	 * Returns the newest row for the uuid by rowTime, or null with a warning when none exists.
	 */
	public StateDialog get( String uuid ) {
		String query = "SELECT * FROM StateDialog WHERE uuid = ? ORDER BY rowTime DESC LIMIT 1;";

		Object[] params = { uuid };

		RowMapper<StateDialog> rowMapper = new StateDialogMysqlRowMapper();
		StateDialog row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);

		if( row == null ) {
			logger.warn( "There is no dialog found in DB for the uuid ["+ uuid+ "] " );
			return null;
		} else { 
			if ( logger.isDebugEnabled() )
				logger.debug( "Contact from DB [" + row.getContact() + "] " );
			return row;
		}
	}

	/**
	 * Returns the newest row for this To user on the given address, or null. ipv4 is converted as
	 * in add, so an empty value searches rows stored with 0.
	 */
	public StateDialog getByToUser( String sipToUser, String ipv4 ) {

		int ip = 0;

		if (( ipv4 != null ) && (!ipv4.isEmpty() )) {
			InetAddress addr = InetAddresses.forString( ipv4 );
			ip = InetAddresses.coerceToInteger( addr );
		}

		// The IS NULL branch is needed because in SQL a comparison with NULL is never true, so
		// contact != ? alone would drop rows whose contact is NULL.
		String query = "SELECT * FROM StateDialog WHERE sipToUser = ? and ipv4 = ? and (contact != ? OR contact IS NULL) ORDER BY rowTime DESC LIMIT 1;";

		Object[] params = { sipToUser, ip, "mod_sofia" };

		RowMapper<StateDialog> rowMapper = new StateDialogMysqlRowMapper();
		StateDialog row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);

		if( row == null ) {
			logger.warn( "There is no dialog found in DB for the sipToUser ["+ sipToUser+ "] " );
			return null;
		} else { 
			if ( logger.isDebugEnabled() )
				logger.debug( "Contact from DB [" + row.getContact() + "] " );
			return row;
		}
	}
}
