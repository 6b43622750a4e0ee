/*
 * Runs SQL against MySQL through one shared singleton. Its static pool, JdbcTemplate and
 * transaction manager are all set by setDataSource, which must run before initConnectionPool, any
 * query method or any transaction. Each query method rejects a null or empty query, logs the
 * statement, then tries it up to getDBMaxRetry times. Spring's uncategorized, concurrency-failure
 * and resource-failure exceptions are logged and retried; any other exception is logged and ends
 * the call. Because the template and the transaction manager share one data source, queries made
 * on a thread between startTransaction and commit or rollback join that transaction.
 */
package com.syratec.backend.db;

import com.syratec.backend.db.tables.IntMysqlRowMapper;
import com.syratec.backend.manager.BEManager;
import com.syratec.backend.manager.ConfManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.dao.ConcurrencyFailureException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.UncategorizedDataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class DBMysqlManager {
	/**
	 * Volatile so the double-checked locking in instance() hands other threads a fully built
	 * object.
	 */
	private static volatile DBMysqlManager 				dbManager 		= null;  /* for synchronization */  
	private static final Logger 						logger 			= LoggerFactory.getLogger(DBMysqlManager.class);
	/**
	 * Static, so every caller shares the one pool, template and manager set by setDataSource; all
	 * three stay null until it runs.
	 */
	private static DataSource 							dbcp			= null;
	private static DataSourceTransactionManager 		txnManager      = null;
	private static JdbcTemplate 						jdbcTemplate    = null;

	private DBMysqlManager() 
	{
		
	}
	
	// Print exceptions in the log. 
	public void printException(Exception ex) 
	{
		// getRootCause gives null when ex has no cause, while getMostSpecificCause falls back to
		// ex itself.
		logger.warn("DB Exception root cause [" + NestedExceptionUtils.getRootCause(ex) +
        		    "] specific cause [" + NestedExceptionUtils.getMostSpecificCause(ex) +
        		    "] error message [" + ex.getMessage() + "] ");
	}
	
	// Print SQL exceptions (from rdbms engine) in the log. 
	public void printSQLException(SQLException ex) 
	{
		// Shared by every link of the chain, so at most 1024 cause lines are added in total,
		// however long the chain is.
		int count = 0;
        // The outer loop walks the chained SQLExceptions and logs each one with its own causes.
        for (Throwable e : ex) 
        {
            // The SQLException iterator also yields the causes of each chained exception; those
            // that are not SQLExceptions are skipped here but still show up in the inner cause
            // walk.
            if (e instanceof SQLException) 
            {
            	SQLException se = (SQLException) e;
            	String dbErrorMessage = "DB SQLException SQLState [" + se.getSQLState() + "] error code [" + se.getErrorCode() + "] message [" + se.getMessage() + "] ";
                // Get cause
                Throwable t = se.getCause();
                while(t != null && count++ < 1024) 
                {
                    dbErrorMessage += "\nDB SQLException cause:" + t;
                    t = t.getCause();
                }
                logger.warn(dbErrorMessage);
            }
        }
	}
	
	// Initialize the connection pool
	public void initConnectionPool() 
	{
		logger.debug("initConnectionPool");
		// The SELECT 1 result is thrown away; the call only makes the pool hand out and take back
		// a first connection, and on failure it just logs and returns null.
		IntMysqlRowMapper mapper = new IntMysqlRowMapper();
		// We use this query for the initialization only.
		mysqlExecSelectOneRow("SELECT 1 ", null, mapper);
	}
	
	/**
	 * Builds the template and the transaction manager on the same pool, which is what lets
	 * template queries join transactions begun by startTransaction.
	 */
	public void setDataSource(DataSource dataSource) 
	{
		logger.debug("DBMysqlManager setDataSource");
		dbcp = dataSource;
		jdbcTemplate = new JdbcTemplate(dbcp);
		txnManager = new DataSourceTransactionManager();
		txnManager.setDataSource(dbcp);
	}
	
	// Instantiate the DBMysqlManager class.
	public static DBMysqlManager instance() 
	{
		// The first check skips the lock once the instance exists; the second, inside the lock,
		// keeps two threads that both saw null from each making one.
		if (dbManager == null) 
		{
            synchronized (DBMysqlManager.class) 
            {
                if (dbManager == null) 
                {
                	dbManager = new DBMysqlManager();
                }
            }
        }
        return dbManager;
	}
		
	// Begin a new database transaction.
	public TransactionStatus startTransaction(boolean isTransaction) {
		// Returns null without touching the database when the flag is false or setDataSource has
		// not run; with the flag false, commit and rollback also return at once.
		if(isTransaction == false) return null;
		if (txnManager == null) 
		{
			return null;
		}
		// The default definition uses PROPAGATION_REQUIRED and the database's default isolation,
		// so a transaction already active on this thread is joined instead of a new one being
		// begun.
		TransactionDefinition def = new DefaultTransactionDefinition();
		return txnManager.getTransaction(def);
	}

	// Commit a database transaction.
	public void commit(TransactionStatus status, boolean  isTransaction) 
	{
		if(isTransaction == false) return;
		if (txnManager == null) 
		{
			return;
		}
		txnManager.commit(status);
	}
	
	// Rollback a database transaction in case of any exception
	public void rollback(TransactionStatus status, boolean  isTransaction) 
	{
		if(isTransaction == false) return;
		// Only the flag is checked here, so status must be the non-null value returned by
		// startTransaction with the flag set.
		txnManager.rollback(status);
	}
	
	// Get database connection from the connection pool
	public Connection mysqlGetConnection()
	{
		// Returns null when no pool is set or when getConnection throws; the SQLException is
		// logged, not rethrown.
		if (dbcp == null) 
		{
			return null;
		}
		Connection conn = null;
		try 
		{
			long startTime = System.nanoTime();
			conn = dbcp.getConnection();
			long endTime   = System.nanoTime();    
			if(logger.isInfoEnabled()) {
				// Nanoseconds become whole milliseconds by integer division: 2,700,000 ns logs as
				// 2.
				logger.info("mysqlGetConnection took time in ms [" + (endTime-startTime)/1000000 + "] ");
			}
		}
		catch (SQLException e) 
		{
			printSQLException(e);
		}
		// The caller owns a returned connection and must close it to give it back to the pool.
		return conn;
	}

    //
  	// This function is called in case of an update (i.e. insert/update/delete) DB query.
  	//
  	public  int mysqlExecute(String query, Object[] paramsPB) 
  	{
  		if(query == null || query.isEmpty()) 
  		{
  			logger.warn("Cannot execute sql request because the query is empty ");
  			return -1;
  		}
  		// The formatted text is used only in the info log; it is built even when info logging is
  		// off.
  		String all       = BEManager.instance().sqlParamsFormat(query,paramsPB);
  		long startTime   = System.nanoTime();
  		long endTime     = System.nanoTime();
  		int response     = -1;
  		if(logger.isInfoEnabled()){
  			logger.info("PBQuery [" + all + "]");
  		}
  		// getDBMaxRetry is read again on each pass; at 0 or less the loop never runs and -1 comes
  		// back with no query made. With 3, three ConcurrencyFailureExceptions in a row give three
  		// warnings, then -1.
  		for(int i=0; i<ConfManager.instance().getDBMaxRetry(); i++) 
  		{
  			try 
  			{
  				startTime   = System.nanoTime();
  				response    = jdbcTemplate.update(query,paramsPB);
  				endTime     = System.nanoTime();    
  				if(logger.isInfoEnabled()){
  					logger.info("PBQuery response {" + response + "}(" + (endTime-startTime)/1000000 + "msec)");
  				}
  				return response;
  				
  			} 
  			catch(UncategorizedDataAccessException ex) 
  			{
  				// These three exception types go straight on to the next attempt, with no wait
  				// between tries.
  				printException(ex);
  			}
  			catch(ConcurrencyFailureException ex) 
  			{
  				printException(ex);
  			}
  			catch(DataAccessResourceFailureException ex) 
  			{
  				printException(ex);
  			}
  			catch (Exception ex) 
  			{
  				// Any other failure, such as bad SQL, a constraint violation or a template not yet
  				// set, ends the call at once with -1.
  				printException(ex);
  				endTime     = System.nanoTime();    
  				logger.warn("PBQuery Error "+ "(" + (endTime-startTime)/1000000 + "msec)");
  				return -1;
  			}		
  		} // for(i < MAX_RETRY)
  		// startTime here is from the last attempt, so the logged time covers only that attempt.
  		endTime     = System.nanoTime();    
  		logger.warn("PBQuery Error Retries "+ "(" + (endTime-startTime)/1000000 + "msec)");
  		return -1;
  	}
  	
  	//
  	// This function is called in case of a select one row DB query mapped to an object.
  	//
  	public <T> T mysqlExecSelectOneRow(String query, Object[] paramsPB, RowMapper<T> mapper) 
  	{
  		logger.debug("mysqlExecSelectOneRow 1");
  		if(query == null || query.isEmpty()) 
  		{
  			logger.warn("The query is empty in select one row ");
  			return null;
  		}

  		String all       = BEManager.instance().sqlParamsFormat(query,paramsPB);
  		long endTime     = 0;
  		long startTime   = System.nanoTime();
  		// endTime2 is read right after startTime, so this debug line reports only the gap between
  		// two clock reads.
  		long endTime2    = System.nanoTime();
  		if(logger.isDebugEnabled()){
  			logger.debug("debug printing took time in ms:" + (endTime2-startTime)/1000000);
  		}
  		T response       = null;
  		List<T> list = null;

  		if(logger.isInfoEnabled()){
  			logger.info("PBQuery [" + all + "]");
  		}

  		for(int i=0; i<ConfManager.instance().getDBMaxRetry(); i++) 
  		{
  			try 
  			{
  				startTime   = System.nanoTime();
  				list = jdbcTemplate.query(query,paramsPB,mapper);
  				endTime     = System.nanoTime(); 
  				// An empty result returns null at once without a retry, the same value as a
  				// failure, so the return alone does not tell the two apart.
  				if(list != null && !list.isEmpty()) 
  				{
  					// singleResult throws IncorrectResultSizeDataAccessException for two or more
  					// rows; that type is not retried, so the general catch logs it and returns
  					// null. A query matching 2 rows gives null after one attempt.
  					response = DataAccessUtils.singleResult(list);
  					// A mapper may return null for a row; that is logged as an empty string.
  					String str =(response == null ? "" : response.toString());
  					if(logger.isInfoEnabled()){
  						logger.info("PBQuery response {" + str + "}(" + (endTime-startTime)/1000000 + "msec) ");
  					}
  					return response;
  				}
  				else
  				{
  					if(logger.isInfoEnabled()){
  						logger.info("PBQuery no response (" + (endTime-startTime)/1000000 + "msec) ");
  					}
  					return null;
  				}
  			} 
  			catch(UncategorizedDataAccessException ex) 
  			{
  				printException(ex);
  			}
  			catch(ConcurrencyFailureException ex) 
  			{
  				printException(ex);
  			}
  			catch(DataAccessResourceFailureException ex) 
  			{
  				printException(ex);
  			}
  			catch (Exception ex) 
  			{
  				printException(ex);
  				endTime     = System.nanoTime();    
  				logger.warn("PBQuery Error "+ "(" + (endTime-startTime)/1000000 + "msec) ");
  				return null;
  			}		
  		} // for(i < MAX_RETRY)
  		endTime     = System.nanoTime();    
  		logger.warn("PBQuery Error Retries "+ "(" + (endTime-startTime)/1000000 + "msec) ");
  		return null;

  	}

  	//
  	// This function is called in case of a select single row DB query.
  	//
  	public Map<String, Object> mysqlExecSelectMap(String query, Object[] paramsPB) 
  	{
  		if(query == null || query.isEmpty()) 
  		{
  			return null;
  		}
  		long startTime   = System.nanoTime();
  		long endTime     = 0;
  		String all       = BEManager.instance().sqlParamsFormat(query,paramsPB);
  		Map<String, Object> response = null;
  		if(logger.isInfoEnabled()){
  			logger.info("PBQuery [" + all + "]");
  		}
  		for(int i=0; i<ConfManager.instance().getDBMaxRetry(); i++) 
  		{	
  			try 
  			{
  				startTime   = System.nanoTime();
  				// queryForMap expects exactly one row, keyed by column label: zero or several rows
  				// throw IncorrectResultSizeDataAccessException, which the general catch turns into
  				// null with an unrecoverable warning.
  				response    = jdbcTemplate.queryForMap(query,paramsPB);
  				endTime     = System.nanoTime();    
  				if(logger.isInfoEnabled()){
  					logger.info("PBQuery {" + BEManager.instance().parseJson(response) + "}(" + (endTime-startTime)/1000000 + "msec) ");
  				}
  				return response;
  			} 
  			catch(UncategorizedDataAccessException ex) 
  			{
  				printException(ex);
  			} 
  			catch(ConcurrencyFailureException ex) 
  			{
  				printException(ex);
  			}
  			catch(DataAccessResourceFailureException ex) 
  			{
  				printException(ex);
  			}
  			catch (Exception ex) 
  			{
  				logger.warn("Unrecoverable DB DataAccessException occured");
  				printException(ex);
  				endTime     = System.nanoTime();    
  				logger.warn("PBQuery Error "+ "(" + (endTime-startTime)/1000000 + "msec)");
  				return null;
  			}
  		} // for(i < MAX_RETRY)
  		endTime     = System.nanoTime();    
  		logger.warn("PBQuery Error Retries "+ "(" + (endTime-startTime)/1000000 + " msec)");
  		return null;
  	}

  	
  	//
  	// This function is called in case of a select multi row DB query.
  	//
  	public <T> List<T> mysqlExecSelectMultiRows(String query, Object[] paramsPB, RowMapper<T> mapper) 
  	{
  		if(query == null || query.isEmpty()) 
  		{
  			logger.warn("The query is empty ");
  			return null;
  		}
  		long startTime   = System.nanoTime();
  		String all       = BEManager.instance().sqlParamsFormat(query,paramsPB);	
  		if(logger.isInfoEnabled()){
  			logger.info("PBQuery [" + all + "]");
  		}
  		// Without parameters the query runs once, outside the retry loop and with no catch, so any
  		// exception from it reaches the caller.
  		if(paramsPB == null)
  		{
  			if(logger.isDebugEnabled()){
  				logger.debug("No params found for the query");
  			}
  			List<T> list = jdbcTemplate.query(query,paramsPB,mapper);
  			long endTime     = System.nanoTime();    
  			// Only this exact text, trailing semicolon included, skips the timing log.
  			if(query != null && !query.equals("SELECT 1 FROM ConfigFarm LIMIT 1;")){
  				if(logger.isInfoEnabled()){
  					logger.info("PBQuery no params ("+(endTime-startTime)/1000000 + " msec)");
  				}
  			}
  			return list;
  		}
  		long endTime     = System.nanoTime();    
  		if(logger.isDebugEnabled()){
  			logger.debug("debug printing took time in ms:" + (endTime-startTime)/1000000);
  		}
  		List<T> listResponse = null;
  		// startTime is not reset per attempt here, so logged times include earlier failed attempts
  		// and the formatting above.
  		for(int i=0; i < ConfManager.instance().getDBMaxRetry(); i++) 
  		{
  			try 
  			{
  				listResponse = jdbcTemplate.query(query,paramsPB,mapper);
  				endTime     = System.nanoTime();    
  				if(logger.isInfoEnabled()){
  					// The whole result list goes through parseJson for this log line whenever info
  					// is enabled.
  					logger.info("PBQuery {" + BEManager.instance().parseJson(listResponse) + "}(" + (endTime-startTime)/1000000 + "msec) ");
  				}
  				return listResponse;
  			} 
  			catch(UncategorizedDataAccessException ex) 
  			{
  				printException(ex);
  			}
  			catch(ConcurrencyFailureException ex) 
  			{
  				printException(ex);
  			}
  			catch(DataAccessResourceFailureException ex) 
  			{
  				printException(ex);
  			}
  			catch (Exception ex) 
  			{
  				logger.warn("Unrecoverable DB DataAccessException occured");
  				printException(ex);
  				endTime     = System.nanoTime();    
  				logger.warn("PBQuery Error "+ "(" + (endTime-startTime)/1000000 + "msec) ");
  				return null;
  			}		
  		} // for(i < MAX_RETRY)
  		endTime     = System.nanoTime();    
  		logger.warn("PBQuery Error Retries "+ "(" + (endTime-startTime)/1000000 + "msec) ");
  		return null;
  	}

}
