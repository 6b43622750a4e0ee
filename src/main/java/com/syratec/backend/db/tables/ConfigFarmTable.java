/*
 * Answers farm lookups by user uid or by domain uid through a lazily created singleton, walking
 * the ConfigFarm, ConfigDomain and ConfigUser join chain. Queries select the explicit column list
 * from getSelectFields under the table alias they pass in, and map the result with
 * ConfigFarmMysqlRowMapper. getFarmHeartbeat issues a minimal query against ConfigFarm.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;
import com.syratec.backend.db.exception.DBExceptionView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ConfigFarmTable {

	private static volatile ConfigFarmTable configFarmTable = null;
	private static final Logger logger = LoggerFactory.getLogger(ConfigFarmTable.class);

	private ConfigFarmTable () {	
		logger.debug("Start new config farm ");
	}
	
	public static ConfigFarmTable instance() {
			
		if (configFarmTable == null) {
			synchronized (ConfigFarmTable.class) {
				if (configFarmTable == null) {
					configFarmTable = new ConfigFarmTable();
				}		
			}
		}
		
		return configFarmTable;
	}
	
	/**
	 * Prefixes each of the eight farm columns with the given alias. For example,
	 * getSelectFields("f") yields f.farmId,f.farmUid,...,f.dataCenter with no trailing comma,
	 * ready to sit between SELECT and FROM.
	 */
	public String getSelectFields(String tableName){
		return tableName+".farmId,"+
		tableName+".farmUid,"+
		tableName+".region,"+
		tableName+".coreVip,"+
		tableName+".feVip,"+
		tableName+".beVip,"+
		tableName+".outboundProxy,"+
		tableName+".dataCenter"; 
	}
	
	/**
	 * A user reaches its farm through its domain: ConfigUser.domainId leads to ConfigDomain, then
	 * ConfigDomain.farmId leads to ConfigFarm.
	 */
	public ConfigFarm getByUserUid(String userUid) {
		
		final String query = "SELECT "+ getSelectFields("f") +
							"  FROM ConfigFarm f JOIN ConfigDomain d on f.farmId = d.farmId JOIN ConfigUser u on u.domainId = d.domainId WHERE u.userUid=? LIMIT 1;";
		final Object[] params = { userUid };
		RowMapper<ConfigFarm> rowMapper = new ConfigFarmMysqlRowMapper(); 
		
		ConfigFarm row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);

		return row;
	}

	/**
	 * Runs SELECT 1 against ConfigFarm with no parameters through the multi-row path, mapping each
	 * value with LongMysqlRowMapper.
	 */
	public void getFarmHeartbeat() throws DBExceptionView {
		
		final String query = "SELECT 1 FROM ConfigFarm LIMIT 1;";

		RowMapper<Long> rowMapper = new LongMysqlRowMapper(); 
		List<Long> list = DBMysqlManager.instance().mysqlExecSelectMultiRows(query,null,rowMapper);
		
		if ((list == null) || (list.isEmpty())) {
		}
	}
	
	/**
	 * Same join as getByUserUid but stops at ConfigDomain, matching its domainUid.
	 */
	public ConfigFarm getByDomainUid(String domainUid) {

		final String query = "SELECT "+ getSelectFields("f") +" FROM ConfigFarm f JOIN ConfigDomain d on f.farmId = d.farmId WHERE d.domainUid=? LIMIT 1;";
		final Object[] params = { domainUid };
		
		RowMapper<ConfigFarm> rowMapper = new ConfigFarmMysqlRowMapper(); 
		ConfigFarm row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
		return row;
		
	}
}
