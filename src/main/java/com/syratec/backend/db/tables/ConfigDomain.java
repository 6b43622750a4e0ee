/*
 * Plain holder for the nine columns of a domain row. Every field has a setter, but only domainUid
 * and vccUrl can be read back, and toString prints all nine as bracketed name=value pairs.
 */
package com.syratec.backend.db.tables;

/**
 * Holds one ConfigDomain row as ConfigDomainMysqlRowMapper reads it.
 */
public class ConfigDomain {

	private long domainId;
	private String domainUid;
	private long farmId;
	private String name;
	private String vccUrl;
	private int status;
	private int language;
	private String timeZone;
	private int type;

	public void setDomainId(long domainId) {
		this.domainId = domainId;
	}

	public void setDomainUid(String domainUid) {
		this.domainUid = domainUid;
	}

	public String getDomainUid() {
		return domainUid;
	}

	public void setFarmId(long farmId) {
		this.farmId = farmId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVccUrl(String vccUrl) {
		this.vccUrl = vccUrl;
	}

	public String getVccUrl() {
		return vccUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String toString() {
		// Fields that were never set print as null for strings and 0 for numbers, because nothing
		// here gives them other defaults.
		return "ConfigDomain [domainId="+domainId+"][domainUid="+domainUid+"][farmId="+farmId+"][name="+name+"][vccUrl="+vccUrl+"][status="+status+"][language="+language+"][timeZone="+timeZone+"][type="+type+"]";
	}
}
