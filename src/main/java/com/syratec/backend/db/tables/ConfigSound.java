/*
 * Holds one row of the ConfigSound table: its numeric and string keys, the owning domain, a sound
 * path and an integer type. ConfigSoundMysqlRowMapper fills it column by column, and the class
 * itself only stores and returns values.
 */
package com.syratec.backend.db.tables;

public class ConfigSound
{	
	/**
	 * Numeric key, kept separate from the string soundUid.
	 */
	private long soundId;
	private long domainId;
	private String soundUid;
	private String path;
	private int type;
	
	
	/**
	 * soundUid is not assigned here and so keeps the default null, like path.
	 */
	public ConfigSound()
	{
		this.soundId = 0;
		this.domainId = 0;
		this.path = null;
		this.type = 0;
	}
	
	
	/**
	 * Arguments go into the fields of the same names, unchecked.
	 */
	public ConfigSound(long soundId, long domainId, String soundUid, String path, int type)
	{
		this.soundId = soundId;
		this.domainId = domainId;
		this.soundUid = soundUid;
		this.path = path;
		this.type = type;
	}


	public long getSoundId()
	{
		return soundId;
	}


	public void setSoundId(long soundId)
	{
		this.soundId = soundId;
	}


	public long getDomainId()
	{
		return domainId;
	}


	public void setDomainId(long domainId)
	{
		this.domainId = domainId;
	}


	public String getSoundUid()
	{
		return soundUid;
	}


	public void setSoundUid(String soundUid)
	{
		this.soundUid = soundUid;
	}


	public String getPath()
	{
		return path;
	}


	public void setPath(String path)
	{
		this.path = path;
	}


	public int getType()
	{
		return type;
	}


	public void setType(int type)
	{
		this.type = type;
	}


	@Override
	public String toString()
	{
		return "ConfigUser [userId=" + soundId +  "]"  + "[domainId=" + domainId +  "]"  + "[userUid=" + soundUid + "]"
				+ "[path=" + this.path + "]"
				+ "[type=" + this.type +  "]";
	}
	

}
