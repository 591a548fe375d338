/*
 * Counts method declarations stored in the analysis database, either for one file chosen by name
 * and path or for every file whose id is listed in metrics_temp.metrics_int. Each instance uses
 * one source of statements. The connection constructor leaves the pool null, so statements are
 * prepared and closed on every call. The pool constructor leaves the connection null, and borrowed
 * statements stay open for reuse. Database errors are logged and not thrown, so callers get 0 or a
 * partly filled map instead.
 */
package com.ez.java.project.reports.metrics;

import com.ez.java.project.reports.db.EZPrepStmtPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberOfMethodsRAO {
	public static final String COPYRIGHT =
	            "\n\nLicensed Materials - Property of IBM\n" + //$NON-NLS-1$
	                    "5737-B16\n" + //$NON-NLS-1$
	                    "\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" + //$NON-NLS-1$
	                    "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
	                    "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$
	 
	/**
	 * COUNT(*) returns one row even when nothing matches, so an unknown file reads as 0 methods.
	 */
	private static final String GET_NOM = new String (
			"SELECT COUNT(*)AS result FROM functions AS a " +
			"INNER JOIN modifiers AS b " +
			"ON a.modifiersid = b.modifiersid " +
			"INNER JOIN files AS c ON c.fileid = b.fileid " +
			"WHERE c.fname = ? AND c.path = ?");
	
	/**
	 * Only files already listed in metrics_temp are counted, so that table must be filled before
	 * the bulk call. Files with no function rows produce no row and are absent from the map.
	 */
	private static final String GET_NOM_ALL = new String (
			"SELECT b.fileid AS FILEID, COUNT(*)AS result FROM functions AS a " +
			"INNER JOIN modifiers AS b " +
			"ON a.modifiersid = b.modifiersid " + 
			"WHERE b.fileid IN (SELECT metrics_int FROM metrics_temp) " +
			"GROUP BY b.fileid;");
	
	private Connection connection = null;
	private EZPrepStmtPool prepStmt;
	
	/**
	 * Filled by the bulk query and returned as is. It is never cleared, so a second call on the
	 * same instance adds to or overwrites earlier entries.
	 */
	private HashMap<Integer, Integer> fileidToResults = new HashMap<Integer, Integer>();

	private static final Logger L = LoggerFactory.getLogger(NumberOfMethodsRAO.class);
	
	
	public NumberOfMethodsRAO(Connection connection) {
		this.connection = connection;
	}
	
	public NumberOfMethodsRAO(EZPrepStmtPool prepStmt) {
		this.prepStmt = prepStmt;
	}

	public int computeNumberOfMethods(String fileName, String path) {
		int result = 0;
		try {
			// A failed query leaves result at 0, which the caller cannot tell apart from a file
			// with no methods.
			result = computeNOM(fileName, path, connection);
		} catch (SQLException e) {
			L.error("Error occurred while interrogating database", e);
		}
		
		return result;

	}

	public HashMap<Integer, Integer> computeNumberOfMethods4All() {
		try {
			computeNOM(connection);
		} catch (SQLException e) {
			L.error("Error occurred while interrogating database", e);
			
		}
		
		return fileidToResults;

	}
	
	private int computeNOM (String fileName, String path, Connection connection) throws SQLException {
		int result = 0;
		PreparedStatement stmt = null;
		// A pooled statement may still hold parameters from its last use, hence the clear before
		// binding.
		if (prepStmt != null) {
			stmt = prepStmt.getPrepStmt(GET_NOM);
			stmt.clearParameters();
		}
		else
			 stmt = connection.prepareStatement(GET_NOM);
		ResultSet count = null;
		try {
			stmt.setString(1, fileName);
			stmt.setString(2, path);
			
			count = stmt.executeQuery();
			
			if (count.next()) {
				
				result = count.getInt("result");
			
			}
		} finally {
			try {
				if (count != null) {
					count.close();
				}
			} finally {
				// Only statements this method prepared itself are closed; pooled ones stay with
				// the pool.
				if (prepStmt == null) {
					stmt.close();
				}
			}
		}
		L.debug("NOM for filename: {} and path: {} :: {}", new Object[]{fileName, path, result});
		return result;
	}
	
	private int computeNOM(Connection connection) throws SQLException {
		int result = 0;
		PreparedStatement stmt = null;
		if (prepStmt != null) {
			stmt = prepStmt.getPrepStmt(GET_NOM_ALL);
			stmt.clearParameters();
		}
		else
			 stmt = connection.prepareStatement(GET_NOM_ALL);
		
		ResultSet count = stmt.executeQuery();
		
		while (count.next()) {
			
			Integer id = count.getInt("FILEID");
			Integer res = count.getInt("result");
			if (id != null) {
				fileidToResults.put(id, res);
			}
		
		}
		count.close();
		if (prepStmt == null) {
			stmt.close();
		}
		return result;
	}

}
