/*
 * Carries one ConfigFarm row (ids, region, three VIP strings, outbound proxy and data-center code)
 * as a bean with getters and setters. @XmlRootElement lets JAXB marshal it as XML through the
 * public no-argument constructor and the getter/setter pairs. ConfigFarmMysqlRowMapper fills it
 * column by column through the same setters.
 */
package com.syratec.backend.db.tables;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ConfigFarm {
	
	private long farmId;
	private String farmUid;
	private String region;
	private String coreVip;
	private String beVip;
	private String feVip;
	private String outboundProxy;
	private int dataCenter;

	
	/**
	 * JAXB needs this public no-argument constructor to create instances while unmarshalling;
	 * every field starts at zero or null.
	 */
	public ConfigFarm () {
		this.farmId = 0;
		this.farmUid  = null;
		this.region = null;
		this.coreVip  = null;
		this.beVip = null;
		this.feVip = null;
		this.outboundProxy  = null;
		this.dataCenter = 0;
	}	
	
	/**
	 * The parameters cvip, bevip and fevip are stored into coreVip, beVip and feVip. All three are
	 * Strings, so passing them in the wrong order still compiles.
	 */
	public ConfigFarm (long farmId, String farmUid, String region, String cvip, String bevip, String fevip, String outboundProxy, int dataCenter) {
		this.farmId = farmId;
		this.farmUid  = farmUid;
		this.region = region;
		this.coreVip  = cvip;
		this.beVip = bevip;
		this.feVip = fevip;
		this.outboundProxy  = outboundProxy;
		this.dataCenter = dataCenter;
	}
	
	public void setFarmUid(String farmUid) {
		this.farmUid = farmUid;
	}
	public String getFarmUid() {
		return farmUid;
	}
	
	public void setFarmId(long farmId) {
		this.farmId = farmId;
	}
	
	public long getFarmId() {
		return farmId;
	}	
	
	public void setRegion(String region) {
		this.region = region;
	}
	
	public String getRegion() {
		return region;
	}
	
	public void setCoreVip(String coreVip) {
		this.coreVip = coreVip;
	}
	
	public String getCoreVip() {
		return coreVip;
	}
	
	public void setFeVip(String feVip) {
		this.feVip = feVip;
	}
	
	public String getFeVip() {
		return feVip;
	}
	
	public void setBeVip(String beVip) {
		this.beVip = beVip;
	}
	
	public String getBeVip() {
		return beVip;
	}
	
	public void setOutboundProxy(String outboundProxy) {
		this.outboundProxy = outboundProxy;
	}
	
	public String getOutboundProxy() {
		return outboundProxy;
	}
	
	public void setDataCenter(int dataCenter) {
		this.dataCenter = dataCenter;
	}

	public int getDataCenter() {
		return dataCenter;
	}

	/**
	 * Prints beVip before feVip, the reverse of the column order in
	 * ConfigFarmTable.getSelectFields; null strings print as null.
	 */
	public String toString() {
		return "ConfigFarm [farmId="+farmId+"][farmUid="+farmUid+"][region="+region+"][coreVip="+coreVip+"][beVip="+beVip+"][feVip="+feVip+"][outboundProxy="+outboundProxy+"][dataCenter="+dataCenter+"]";
	}

}
