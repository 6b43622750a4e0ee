/*
 * Inserts and deletes rows in the StateRegistration table through DBMysqlManager, using one lazily
 * created shared instance. add turns missing address and port text into "0", converts dotted IP
 * text to an integer and inserts one row. delete resolves a username to its station id through
 * ConfigStationTable and removes that station's rows. Both return whether mysqlExecute returned a
 * non-zero value.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateRegistrationTable 
{
	private static final Logger logger = LoggerFactory.getLogger(StateRegistrationTable.class);
	private static volatile StateRegistrationTable dbStateRegistrationTable = null;
	
	private StateRegistrationTable() {

	}

	public static StateRegistrationTable getInstance() {
		if (dbStateRegistrationTable == null) {
			synchronized (StateRegistrationTable.class) {
				if (dbStateRegistrationTable == null) {
					dbStateRegistrationTable = new StateRegistrationTable();				
				}
			}
		}
		return dbStateRegistrationTable;
	}	

	public boolean add(String stationId, String username, String contact, String expires, String ip, String port, String uacip, String uacport) {

		if (logger.isDebugEnabled()) {
			logger.debug("StateRegistrationTable add username:" +username+ ", contact:" +contact+ ", expires:" +expires+ ", stationId:" +stationId);
		}

		// A missing value becomes "0", so the conversion below is skipped and 0 is stored; for
		// example, a null uacport goes into the INSERT as the text 0.
		if (ip == null || ip.isEmpty()) {
			ip = "0";
		}
		if (port == null || port.isEmpty()) {
			port = "0";
		}
		if (uacip == null || uacip.isEmpty()) {
			uacip = "0";
		}
		if (uacport == null || uacport.isEmpty()) {
			uacport = "0";
		}
		
		int ip_address = 0;
		int uacip_address = 0;
			
		// Convert IP string to integer. String is IP in dotted notation X.X.X.X
		if (ip != null && !ip.isEmpty() && !ip.contentEquals("0")) {
			InetAddress addr = InetAddresses.forString(ip);
			ip_address = InetAddresses.coerceToInteger(addr);
		}
		if (uacip != null && !uacip.isEmpty() && !uacip.contentEquals("0")) {
			InetAddress addr = InetAddresses.forString(uacip);
			uacip_address = InetAddresses.coerceToInteger(addr);
		}
		
		
		String query = "INSERT INTO StateRegistration (stationId, username, contact, expires, ip, port, uacIp, uacPort) VALUES (?, ?, ?, ?, ?, ?, ?, ?);";
		// expires and both ports go in as the caller's text without parsing, while the two
		// addresses go in as ints.
		Object[] params = new Object[] {stationId, username, contact, expires, ip_address, port, uacip_address, uacport};
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0) {
			return false;
		} else {
			return true;
		}
	}	

	public boolean delete(String username) {
		String stationId = ConfigStationTable.instance().getStationId(username);
		// Matches on stationId rather than username, so every row for that station is removed.
		String query = "DELETE FROM StateRegistration WHERE stationId=?";		
		Object[] params = new Object[] {stationId};
		if (DBMysqlManager.instance().mysqlExecute(query, params) == 0) {
			return false;
		} else {
			return true;
		}
	}
}
