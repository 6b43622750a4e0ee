/*
 * Holds one ConfigCodecProfiles row as six plain mutable fields. They are filled either through
 * the six-argument constructor or through the setters, which ConfigCodecProfilesMysqlRowMapper
 * calls once per column it reads by name.
 */
package com.syratec.backend.db.tables;

public class ConfigCodecProfiles {
	
	private long codecId;
	private String codecUid;
	private int flag;
	private String codecs;
	private int ptime;
	private int ptype;

	
	/**
	 * Starts every field at zero or null, the same as Java's field defaults, so a fresh object
	 * reads as an empty row until the setters overwrite it.
	 */
	public ConfigCodecProfiles () {
		this.codecId = 0L;
		this.codecUid  = null;
		this.flag = 0;
		this.codecs  = null;
		this.ptime = 0;
		this.ptype = 0;

	}	
	/**
	 * Arguments follow the order codecId, codecUid, flag, codecs, ptime, ptype; flag, ptime and
	 * ptype are all ints, so swapping any two of them still compiles.
	 */
	public ConfigCodecProfiles (long codecId, String codecUid, int flag, String codecs, int ptime, int ptype) {
		this.codecId = codecId;
		this.codecUid  = codecUid;
		this.flag = flag;
		this.codecs  = codecs;
		this.ptime = ptime;
		this.ptype = ptype;		
		
	}
	
	public void setCodecId(long codecId) {
		this.codecId = codecId;
	}

	public long getCodecId() {
		return codecId;
	}

	public void setCodecUid(String codecUid) {
		this.codecUid = codecUid;
	}

	public String getCodecUid() {
		return codecUid;
	}	
	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}	
	public void setCodecs(String codecs) {
		this.codecs = codecs;
	}

	public String getCodecs() {
		return codecs;
	}	
	public void setPtime(int ptime) {
		this.ptime = ptime;
	}

	public int getPtime() {
		return ptime;
	}	
	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	public int getPtype() {
		return ptype;
	}
	
	/**
	 * Renders each field as a bracketed name=value pair, for example ConfigCodecProfiles
	 * [codecId=7][codecUid=null][flag=0]..., with null strings printed as null.
	 */
	public String toString() {
		return "ConfigCodecProfiles [codecId="+codecId+"][codecUid="+codecUid+"][flag="+flag+"][codecs="+codecs+"][ptime="+ptime+"][ptype="+ptype+"]";
	}

}
