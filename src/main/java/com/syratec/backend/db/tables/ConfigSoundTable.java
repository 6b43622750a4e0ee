/*
 * Looks up sound file paths in the ConfigSound table through a lazily created singleton. It reads
 * a single path column with StringMysqlRowMapper through DBMysqlManager.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigSoundTable {
	private static final Logger logger = LoggerFactory.getLogger(ConfigSoundTable.class);

	private static volatile ConfigSoundTable configSoundTable = null;

	private ConfigSoundTable() {
		logger.debug("Start config user ");
	}

	public static ConfigSoundTable instance() {
		if (configSoundTable == null) {
			synchronized (ConfigSoundTable.class) {
				if (configSoundTable == null) {
					configSoundTable = new ConfigSoundTable();
				}
			}
		}
		return configSoundTable;
	}

	public String getNotAvailableSound(Long domainId) {
		// The filter is on domainId only, with no type or uid, so any sound row of that domain
		// qualifies.
		String getNotAvailableSoundQuery = "SELECT path FROM ConfigSound" + " WHERE domainId=?;";
		Object[] parameters = new Object[1];
		parameters[0] = domainId;

		RowMapper<String> rowMapper = new StringMysqlRowMapper();
		// StringMysqlRowMapper is used because only the path column is selected;
		// ConfigSoundMysqlRowMapper would need all five columns.
		String path = DBMysqlManager.instance().mysqlExecSelectOneRow(getNotAvailableSoundQuery, parameters, rowMapper);

		// Passed back without a null check or logging, unlike the lookups in
		// ConfigSipProvidersTable.
		return path;
	}

}
