/*
 * Counts the interfaces declared at file scope in a package, matched by its qualified name. The
 * statement comes from the pool when a pool was given, otherwise it is prepared on the connection.
 * The finally block closes the result set and, only in the second case, the statement, so pooled
 * statements stay open for reuse.
 */
package com.ez.java.project.reports.metrics;

import com.ez.java.compiler.mem.EZJReferableKind;
import com.ez.java.compiler.mem.EZJScopeKind;
import com.ez.java.project.reports.db.EZPrepStmtPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberOfInterfacesRAO {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Corp. 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";
	
//------SQL queries--------------------------------------------------------
	private static final String GET_NOI = new String("SELECT COUNT(*) AS result FROM structures AS a INNER JOIN packages AS b ON a.packageid = b.referableid INNER JOIN referables AS c ON c.referableid = a.referableid WHERE c.referablekind = ? AND a.scopekind = ? AND b.qname = ? ");

//--------------------------------------------------------------------------
	private Connection connection = null;
	
	private EZPrepStmtPool prepStmt;
	
	private static final Logger L = LoggerFactory
			.getLogger(NumberOfInterfacesRAO.class);
	
	public NumberOfInterfacesRAO(Connection connection) {
	   this.connection = connection;
	}
	public NumberOfInterfacesRAO(EZPrepStmtPool prepStmt) {
	   this.prepStmt = prepStmt;
	}
	
	/**
	 *This method get the number of interfaces declared inside a specific Java package.
	 * @param packageName
	 * @return the number of interfaces declared inside a specific Java package.
	 */
	public int computeNumberOfInterfaces(String packageName){
		// Errors are logged and yield 0, so a result of 0 does not distinguish an empty package
		// from a failed query.
		int result=0;
		try {
			result = computeNOI(packageName, connection);
		} catch (SQLException e) {
			L.error("Error occurred while interrogating database", e);
		}
		return result;
	}
	
	private int computeNOI(String packageQName, Connection connection) throws SQLException {
		int result=0;
		
		PreparedStatement stmt = null;
		if(prepStmt!=null){
			stmt = prepStmt.getPrepStmt(GET_NOI);
			stmt.clearParameters();
		}else{
			stmt = connection.prepareStatement(GET_NOI);
		}
		ResultSet count = null;
		try {
		// The interface kind and file scope are bound by enum ordinal, so they must match the
		// numbering used for the stored kind columns.
		stmt.setInt(1, EZJReferableKind.INTERFACE.ordinal());
		stmt.setInt(2, EZJScopeKind.FILE.ordinal());
		stmt.setString(3, packageQName);
		count = stmt.executeQuery();
		if (count.next()) {
			result = count.getInt("result");
		}
		L.debug("NOI for package: {} :: {}", packageQName, result);
		} finally {
			if (count != null) {
				count.close();
			}
			if (prepStmt == null) {
				stmt.close();
			}
		}
		
		return result;
	}

}
