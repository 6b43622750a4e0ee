/*
 * Hands out a single lazily created ConfigCodecProfilesTable through instance(); the class holds
 * no state and no queries of its own.
 */
package com.syratec.backend.db.tables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigCodecProfilesTable {
	
	private static final Logger logger = LoggerFactory.getLogger(ConfigCodecProfilesTable.class);
	
	private static volatile ConfigCodecProfilesTable configCodecProfilesTable = null;

	private ConfigCodecProfilesTable () {
				
	}
	
	public static ConfigCodecProfilesTable instance() {
		
		// The volatile field lets this unlocked check see only a fully built instance, and the
		// second check inside the lock stops two threads from both creating one.
		if (configCodecProfilesTable == null) {
			synchronized (ConfigCodecProfilesTable.class) {
				if (configCodecProfilesTable == null) {
					logger.debug("Creating new codec profile ");
					configCodecProfilesTable = new ConfigCodecProfilesTable();
					
				}
					
			}
		}
		
		return configCodecProfilesTable;
	}
	
	

}
