/*
 * Holds the database connection settings as a lazily created singleton. The constructor reads them
 * once from conf/backend.properties under the catalina.base directory. Each getter falls back to a
 * built-in constant when its setting was never loaded and stores that default for later calls.
 * Setters can override a value at run time and log the change, with the password masked.
 */
package com.syratec.backend.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBEnvManager
{
	private static volatile DBEnvManager envManager = null;

	private final static Logger logger = LoggerFactory.getLogger(DBEnvManager.class);

	public final static boolean USE_DATABASE = true;

	public final static String DATABASE_TYPE_CASSANDRA = "Cassandra";
	public final static String DATABASE_TYPE_MYSQL = "Mysql";
	public final static String DATABASE_TYPE = DATABASE_TYPE_MYSQL;
	/**
	 * These constants, together with the username and password below, serve as the fallbacks in
	 * the getters.
	 */
	public final static String DATABASE_IPADDRESS = "127.0.0.1";
	public final static String DATABASE_KEYSPACE = "voice";
	public final static int DATABASE_PORT = 9160;

	public final static String DATABASE_USERNAME = "root";
	public final static String DATABASE_PASSWORD = "<DATABASE_PASSWORD>";

	public final static int DATABASE_MAX_ROWS = 255;

	/**
	 * Null, or 0 for the port, means "not loaded", and the getters take it as the signal to use
	 * the default.
	 */
	private String databaseIpAddress = null;
	private String databaseKeySpace = null;
	private String databaseUsername = null;
	private String databasePassword = null;
	private int databasePort = 0;

	private DBEnvManager()
	{
		try
		{
			File configDir = new File(System.getProperty("catalina.base"), "conf");
			File configFile = new File(configDir, "backend.properties");
			Properties props = new Properties();
			// try-with-resources closes the stream even when load fails.
			try (InputStream stream = new FileInputStream(configFile))
			{
				props.load(stream);
			}

			setDatabaseIpAddress(props.getProperty("backend.database.ipaddress"));
			setDatabaseKeySpace(props.getProperty("backend.database.keyspace"));
			// A missing port key yields "0", which getDatabasePort later replaces with 9160. A
			// non-numeric value throws NumberFormatException, caught below. By then the IP address
			// and key space are already stored, but the port, username and password stay unset.
			setDatabasePort(Integer.parseInt(props.getOrDefault("backend.database.port", "0").toString()));
			setDatabaseUsername(props.getProperty("backend.database.username"));
			setDatabasePassword(props.getProperty("backend.database.password"));
		}
		catch (Exception e)
		{
			// Any failure here, such as a missing file, an unreadable file or a bad port, is only
			// logged. The instance is still created, and each unset field falls back to its
			// default in the getter.
			logger.warn("Could not load the database settings [" + e + "] ");
		}
	}

	public static DBEnvManager instance()
	{
		if (envManager == null)
		{
			// The volatile field plus this second null check inside the lock mean the constructor,
			// and so the file read, runs at most once.
			synchronized (DBEnvManager.class)
			{
				if (envManager == null)
				{
					envManager = new DBEnvManager();
				}
			}
		}
		return envManager;
	}

	public void setDatabaseIpAddress(String databaseIpAddress)
	{
		if (logger.isDebugEnabled()) logger.debug("Setting database ip address to [" + databaseIpAddress + "] ");
		this.databaseIpAddress = databaseIpAddress;
	}

	public String getDatabaseIpAddress()
	{
		// The default is written back into the field, so the warning appears only on the first
		// call unless a setter stores null again. The other getters follow the same pattern.
		if (databaseIpAddress == null)
		{
			logger.warn("Cannot find database ip address using default ip address [" + DBEnvManager.DATABASE_IPADDRESS + "] ");
			databaseIpAddress = DBEnvManager.DATABASE_IPADDRESS;
		}

		if (logger.isDebugEnabled()) logger.debug("The db ip address is [" + databaseIpAddress + "] ");
		return databaseIpAddress;
	}

	public void setDatabaseKeySpace(String databaseKeySpace)
	{
		if (logger.isDebugEnabled()) logger.debug("Setting database key space to [" + databaseKeySpace + "] ");
		this.databaseKeySpace = databaseKeySpace;
	}

	public String getDatabaseKeySpace()
	{
		if (databaseKeySpace == null)
		{
			logger.warn("Cannot find database key space using default [" + DBEnvManager.DATABASE_KEYSPACE + "] ");
			databaseKeySpace = DBEnvManager.DATABASE_KEYSPACE;
		}

		if (logger.isDebugEnabled()) logger.debug("The db key space is [" + databaseKeySpace + "] ");
		return databaseKeySpace;
	}

	public void setDatabaseUsername(String databaseUsername)
	{
		if (logger.isDebugEnabled()) logger.debug("Setting database username to [" + databaseUsername + "] ");
		this.databaseUsername = databaseUsername;
	}

	public String getDatabaseUsername()
	{
		if (databaseUsername == null)
		{
			logger.warn("Cannot find database username using default [root] ");
			databaseUsername = DBEnvManager.DATABASE_USERNAME;
		}

		if (logger.isDebugEnabled()) logger.debug("The database username is [" + databaseUsername + "] ");
		return databaseUsername;
	}

	public void setDatabasePassword(String databasePassword)
	{
		if (logger.isDebugEnabled()) logger.debug("Setting the database password to [****] ");
		this.databasePassword = databasePassword;
	}

	public String getDatabasePassword()
	{
		if (databasePassword == null)
		{
			logger.warn("Cannot find database password using default [****] ");
			databasePassword = DBEnvManager.DATABASE_PASSWORD;
		}

		if (logger.isDebugEnabled()) logger.debug("The database password is [****] ");
		return databasePassword;
	}

	public void setDatabasePort(int databasePort)
	{
		if (logger.isDebugEnabled()) logger.debug("Setting the database port to [" + databasePort + "] ");
		this.databasePort = databasePort;
	}

	public int getDatabasePort()
	{
		// Zero doubles as "unset", so a port configured as 0 is also replaced by 9160.
		if (databasePort == 0)
		{
			logger.warn("Cannot find database port using default [" + DBEnvManager.DATABASE_PORT + "] ");
			databasePort = DBEnvManager.DATABASE_PORT;
		}

		if (logger.isDebugEnabled()) logger.debug("The database port is [" + databasePort + "] ");
		return databasePort;
	}
}
