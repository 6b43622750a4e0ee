/*
 * Holds one row of the ConfigStation table: identity keys, SIP credentials (username, ha1,
 * password), uri, number, type, codec and time zone. ConfigStationMysqlRowMapper fills it from
 * columns read by name, and the class stores values without checks.
 */
package com.syratec.backend.db.tables;

public class ConfigStation
{	
	private long stationId;
	private long domainId;
	private String stationUid;

	/**
	 * A numeric value, filled from the column named username rather than one named sipUsername.
	 */
	private long sipUsername;
	/**
	 * Both ha1 and password are kept exactly as read; toString includes both values.
	 */
	private String ha1;
	private String password;
	private String uri;
	private String number;
	private int type;
	/**
	 * Numeric codec key, as in ConfigSipProviders.
	 */
	private long codecId;
	private String timeZone;
	

	/**
	 * password is not assigned here and so keeps the default null, like the other reference
	 * fields.
	 */
	public ConfigStation()
	{
		this.stationId = 0;
		this.domainId = 0;
		this.stationUid = null;
		this.sipUsername = 0;
		this.ha1 = null;
		this.uri = null;
		this.number = null;
		
		this.codecId = 0;
		this.type = 0;
		this.timeZone = null;
	}


	/**
	 * The username argument goes into sipUsername; every other stored argument lands in the field
	 * of the same name.
	 */
	public ConfigStation(long stationId, long domainId, long userId, String stationUid, long username, String ha1, String password, String uri, String number, long codecId, int type,
			String timeZone)
	{
		this.stationId = stationId;
		this.domainId = domainId;
		this.stationUid = stationUid;
		this.sipUsername = username;
		this.ha1 = ha1;
		this.password = password;
		this.uri = uri;
		this.number = number;
		
		this.codecId = codecId;
		this.type = type;
		this.timeZone = timeZone;
	}


	public long getStationId()
	{
		return stationId;
	}
	
	
	public void setStationId(long stationId)
	{
		this.stationId = stationId;
	}


	public long getDomainId()
	{
		return domainId;
	}

	public void setDomainId(long domainId)
	{
		this.domainId = domainId;
	}


	public String getStationUid()
	{
		return stationUid;
	}


	public void setStationUid(String stationUid)
	{
		this.stationUid = stationUid;
	}


	public long getSipUsername()
	{
		return sipUsername;
	}


	public void setSipUsername(long sipUsername)
	{
		this.sipUsername = sipUsername;
	}


	public String getHa1()
	{
		return ha1;
	}


	public void setHa1(String ha1)
	{
		this.ha1 = ha1;
	}


	public String getPassword()
	{
		return password;
	}


	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getUri()
	{
		return uri;
	}


	public void setUri(String uri)
	{
		this.uri = uri;
	}


	public String getNumber()
	{
		return number;
	}


	public void setNumber(String number)
	{
		this.number = number;
	}


	public long getCodecId()
	{
		return codecId;
	}


	public void setCodecId(long codecId)
	{
		this.codecId = codecId;
	}


	public int getType()
	{
		return type;
	}


	public void setType(int type)
	{
		this.type = type;
	}


	public String getTimeZone()
	{
		return timeZone;
	}


	public void setTimeZone(String timeZone)
	{
		this.timeZone = timeZone;
	}


	/**
	 * Lists every field, including password and ha1, as bracketed pairs.
	 */
	@Override
	public String toString()
	{
		return "ConfigStation [stationId=" + stationId +  "]"  + "[domainId=" + domainId +  "] [stationUid=" + stationUid + "][sipUsername=" + sipUsername 
				+ "] [password=" + this.password + "][ha1=" + this.ha1  + "][uri=" + this.uri + "][number=" + this.number + "]" + "[type=" + this.type +  "]" + "[codecId=" + this.codecId + "][timeZone=" + this.timeZone + "]" ;
			
	}



}
