/*
 * Caches prepared statements by SQL text on one connection, preparing each on first request and
 * reusing it afterwards. getPrepStmt fills the cache and clear closes the cached statements and
 * empties it, so statements obtained earlier should not be used after clear.
 */
package com.ez.java.project.reports.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that pools prepared statements. 
 * 
 *
 */
public class EZPrepStmtPool {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16" +  //$NON-NLS-1$
	"\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016." + //$NON-NLS-1$
	"\nUS Government Users Restricted Rights - Use, duplication or disclosure" + //$NON-NLS-1$
	"\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$
	
	private static final Logger L = LoggerFactory.getLogger( EZPrepStmtPool.class );
	
	/**
	 * Keyed by the exact SQL string, so texts differing only in whitespace get separate
	 * statements.
	 */
	private HashMap<String, PreparedStatement> stmtPool;
	private Connection connection;
	
	
	public EZPrepStmtPool(Connection conn){
		this.connection = conn;
		stmtPool = new HashMap<String, PreparedStatement>();
	}
	
	public Connection getConnection(){
		return connection;
	}
	
	public PreparedStatement getPrepStmt(String sql){
		PreparedStatement result = null;
		result = stmtPool.get( sql );
		// On a miss the statement is prepared and cached; if preparing throws, the error is
		// logged, nothing is cached and null is returned, so a later call tries again.
		if( result == null ){
			try {
				result = connection.prepareStatement( sql );
				stmtPool.put(sql, result);
			} catch ( SQLException e ) {
				L.error( "cannot create preparedstatement ", e );
			}
		}
		return result;
	}
	
	/**
	 * Clears statement pool
	 *
	 */
	public void clear() {
		try {
			Iterator<String> it = stmtPool.keySet().iterator();
			while (it.hasNext()) {
				String sql = it.next();
				PreparedStatement stmt = stmtPool.get(sql);
				if (stmt != null) {
					stmt.clearBatch();
					stmt.clearParameters();
					stmt.clearWarnings();
					stmt.close();
					stmt = null;
				}
			}
			// Emptying the map lets later getPrepStmt calls prepare fresh statements for the same
			// SQL.
			stmtPool.clear();
		} catch ( SQLException e ) {
			L.error( "cannot clear statement pool ", e );
		}
	}
}
