/*
 * Counts inner classes per Java file from the database: class-kind structures whose scope is
 * another structure, plus structures declared in a block scope. The single-file form matches the
 * file by name and path and returns the sum. The all-files form reads file ids from metrics_temp
 * and fills fileidToResults. Each query runs on a pooled statement when a pool was given,
 * otherwise on one prepared from the connection and closed after use.
 */
package com.ez.java.project.reports.metrics;

import com.ez.java.compiler.mem.EZJReferableKind;
import com.ez.java.compiler.mem.EZJScopeKind;
import com.ez.java.project.reports.db.EZPrepStmtPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberOfInnerClassesRAO {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Corp. 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";
	
//------SQL queries--------------------------------------------------------
	private static final String GET_NIC = new String("SELECT COUNT(*) AS result FROM structures AS a INNER JOIN referables AS b ON a.referableid = b.referableid INNER JOIN files AS c ON c.fileid = b.fileid WHERE b.referablekind = ? AND scopekind = ?  AND c.fname = ? AND c.path = ? ");
	private static final String GET_NIC_ALL = new String("SELECT b.fileid AS FILEID, COUNT(*) AS result FROM structures AS a INNER JOIN referables AS b ON a.referableid = b.referableid INNER JOIN files AS c ON c.fileid = b.fileid WHERE b.referablekind = ? AND scopekind = ?  AND b.fileid IN (SELECT metrics_int FROM metrics_temp) GROUP BY b.fileid;");
	/**
	 * Counts structures whose scope is a statement in the matching file; the block scope kind is
	 * bound as the first parameter.
	 */
	private static final String GET_ANONYM = new String("SELECT COUNT(*) AS result FROM structures AS a INNER JOIN javastatements AS b ON a.scopeid = b.statementid INNER JOIN files AS c ON c.fileid = b.fileid WHERE a.scopekind = ? AND c.fname = ? AND c.path = ? ");
	private static final String GET_ANONYM_ALL = new String("SELECT b.fileid AS FILEID, COUNT(*) AS result FROM structures AS a INNER JOIN javastatements AS b ON a.scopeid = b.statementid WHERE a.scopekind = ? AND  b.fileid IN (SELECT metrics_int FROM metrics_temp) GROUP BY b.fileid;");

//--------------------------------------------------------------------------
	private Connection connection = null;
	
	private EZPrepStmtPool prepStmt;
	
//results for a project
	private HashMap<Integer,Integer> fileidToResults=new HashMap<Integer,Integer>();
	
	private static final Logger L = LoggerFactory
			.getLogger(NumberOfInnerClassesRAO.class);
	
	public NumberOfInnerClassesRAO(Connection connection) {
		this.connection = connection;
	}
	/**
	 * With this constructor connection stays null; the query methods then use only the pool, so
	 * the null connection is never touched.
	 */
	public NumberOfInnerClassesRAO(EZPrepStmtPool prepStmt) {
		this.prepStmt = prepStmt;
	}
	
	/**
	 *This method get the number of class or interfaces declared inside a specific Java class.
	 * @param fileName
	 * @param path
	 * @return the number of class or interfaces declared inside a specific Java class.
	 */
	public int computeNumberOfInnerClasses(String fileName, String path) {
		// Any SQLException is logged and 0 is returned, even if the first of the two counts
		// succeeded.
		int result=0;
		try {
			result = computeNIC(fileName, path, connection);
		} catch (SQLException e) {
			L.error("Error occurred while interrogating database for computeNumberOfInnerClasses", e);
		}
		return result;
	}
	
	/**
	 * Needs metrics_temp filled with file ids first. The map is returned directly and is never
	 * cleared here, so on an error it holds whatever was read before the failure.
	 */
	public HashMap<Integer,Integer> computeNumberOfInnerClasses4All() {
		try {
			computeNIC(connection);
		} catch (SQLException e) {
			L.error("Error occurred while interrogating database for computeNumberOfInnerClasses", e);
		}
		return fileidToResults;
	}
	
	private int computeNIC(String fileName, String path, Connection connection) throws SQLException {
		int result=0;
		
		PreparedStatement stmt = null;
		if(prepStmt!=null){
			stmt = prepStmt.getPrepStmt(GET_NIC);
			stmt.clearParameters();
		}else{
			stmt = connection.prepareStatement(GET_NIC);
		}
		// Kinds are bound as enum ordinals, so the stored kind columns must use the same
		// numbering, and reordering those enum constants changes what the query matches.
		stmt.setInt(1, EZJReferableKind.CLASS.ordinal());
		stmt.setInt(2, EZJScopeKind.STRUCTURE.ordinal());
		stmt.setString(3, fileName);
		stmt.setString(4, path);
		ResultSet count = stmt.executeQuery();
		if (count.next()) {
			result = count.getInt("result");
		}
		L.debug("NIC1 for filename: {} and path: {} :: {}", fileName, path, result);
		count.close();
		// Only a statement prepared here is closed; pooled statements stay open for reuse.
		if(prepStmt==null){
			stmt.close();
		}
		
		if(prepStmt!=null){
			stmt  = prepStmt.getPrepStmt(GET_ANONYM);
			stmt.clearParameters();
		}else{
			stmt = connection.prepareStatement(GET_ANONYM);
		}
		stmt.setInt(1, EZJScopeKind.BLOCK.ordinal());
		stmt.setString(2, fileName);
		stmt.setString(3, path);
		count = stmt.executeQuery();
		// Adds the block-scoped count to the nested-class count; for example, 2 nested classes
		// plus 1 anonymous class gives 3.
		if (count.next()) {
			result = result + count.getInt("result");
		}
		L.debug("NIC for filename: {}  and path: {} :: {}", fileName, path, result);
		count.close();
		if(prepStmt==null){
			stmt.close();
		}
		
		return result;
	}
	
	private void computeNIC(Connection connection) throws SQLException {
		
		PreparedStatement stmt = null;
		if(prepStmt!=null){
			stmt = prepStmt.getPrepStmt(GET_NIC_ALL);
			stmt.clearParameters();
		}else{
			stmt = connection.prepareStatement(GET_NIC_ALL);
		}
		Integer id = null;
		Integer res = null;
		Integer old = null;
		stmt.setInt(1, EZJReferableKind.CLASS.ordinal());
		stmt.setInt(2, EZJScopeKind.STRUCTURE.ordinal());
		ResultSet count = stmt.executeQuery();
		while (count.next()) {
			// getInt returns 0 for SQL NULL, so id and res are never null here.
			id = count.getInt("FILEID");
			res = count.getInt("result");
			if(id!=null){
				fileidToResults.put(id, res);
			}
		}
		count.close();
		if(prepStmt==null){
			stmt.close();
		}
		
		if(prepStmt!=null){
			stmt = prepStmt.getPrepStmt(GET_ANONYM_ALL);
			stmt.clearParameters();
		}else{
			stmt = connection.prepareStatement(GET_ANONYM_ALL);
		}
		stmt.setInt(1, EZJScopeKind.BLOCK.ordinal());
		count = stmt.executeQuery();
		while (count.next()) {
			id = count.getInt("FILEID");
			res = count.getInt("result");
			// A file that appears only in the block query starts from 0; a file that appears in
			// both gets the sum of its two counts.
			if(id!=null && res!=null){
				old = fileidToResults.get(id);
				if(old==null){
					old = new Integer(0);
				}
				res = res+old;
				fileidToResults.put(id, res);
			}
		}
		count.close();
		if(prepStmt==null){
			stmt.close();
		}
		
	}

}
