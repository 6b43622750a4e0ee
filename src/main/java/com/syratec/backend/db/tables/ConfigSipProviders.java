/*
 * Holds one row of the ConfigSipProviders table as plain fields with getters and setters.
 * ConfigSipProvidersMysqlRowMapper fills it and ConfigSipProvidersTable.get returns it. providerId
 * is the numeric key that ConfigSipProviderErrorCodes rows point to, while providerUid is the
 * string key the table class queries by. Each setter stores its value unchanged, with no checks.
 */
package com.syratec.backend.db.tables;

public class ConfigSipProviders
{
	/**
	 * ConfigSipProviderErrorCodesTable.add does not take this value directly; it finds it from
	 * providerUid with a subquery.
	 */
	private long providerId;
	private String providerUid;
	private String name;
	private long flags;
	private String fromUser;
	private String fromDomain;
	private String toDomain;
	/**
	 * Numeric codec key; ConfigSipProvidersTable.add fills the column by looking up a codecUid in
	 * ConfigCodecProfiles.
	 */
	private long codecId;
	private long inboundDelay;

	/**
	 * Zero and null stand for fields not yet read; the row mapper overwrites all nine.
	 */
	public ConfigSipProviders()
	{
		this.providerId = 0;
		this.providerUid = null;
		this.name = null;
		this.flags = 0;
		this.fromUser = null;
		this.fromDomain = null;
		this.toDomain = null;

		this.codecId = 0;
		this.inboundDelay = 0;
	}

	/**
	 * Arguments are stored in the same order as the fields, with no null or range checks.
	 */
	public ConfigSipProviders(long providerId, String providerUid, String name, long flags, String fromUser, String fromDomain, String toDomain, long codecId,
			long inboundDelay)
	{
		this.providerId = providerId;
		this.providerUid = providerUid;
		this.name = name;
		this.flags = flags;
		this.fromUser = fromUser;
		this.fromDomain = fromDomain;
		this.toDomain = toDomain;
		this.codecId = codecId;
		this.inboundDelay = inboundDelay;
	}

	public long getProviderId()
	{
		return providerId;
	}

	public void setProviderId(long providerId)
	{
		this.providerId = providerId;
	}

	public String getProviderUid()
	{
		return providerUid;
	}

	public void setProviderUid(String providerUid)
	{
		this.providerUid = providerUid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getFlags()
	{
		return flags;
	}

	public void setFlags(long flags)
	{
		this.flags = flags;
	}

	public long getCodecId()
	{
		return codecId;
	}

	public void setCodecId(long codecId)
	{
		this.codecId = codecId;
	}

	public long getInboundDelay()
	{
		return inboundDelay;
	}

	public void setInboundDelay(long inboundDelay)
	{
		this.inboundDelay = inboundDelay;
	}

	public String getFromUser()
	{
		return fromUser;
	}

	public void setFromUser(String fromUser)
	{
		this.fromUser = fromUser;
	}

	public String getFromDomain()
	{
		return fromDomain;
	}

	public void setFromDomain(String fromDomain)
	{
		this.fromDomain = fromDomain;
	}

	public String getToDomain()
	{
		return toDomain;
	}

	public void setToDomain(String toDomain)
	{
		this.toDomain = toDomain;
	}

	/**
	 * Prints all nine fields as bracketed name=value pairs for log lines.
	 */
	@Override
	public String toString()
	{
		return "ConfigSipProviders [providerId=" + providerId + "]" + "[providerUid=" + providerUid + "]" + "[name=" + name + "]" + "[flags=" + flags + "]"
				+ "[fromUser=" + fromUser + "]" + "[fromDomain=" + fromDomain + "]" + "[toDomain=" + toDomain + "]" + "[codecId=" + codecId + "] "
				+ "[inboundDelay=" + inboundDelay + "]";
	}

}
