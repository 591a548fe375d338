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

public class NumberOfClassesRAO
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Soft\n" +
			"5737-B16\n" +
			"\uFFFD\uFFFD Copyright Acme Soft 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Soft.\n" +
			"\n";
	
	/**
	 * Parameters are bound in order: scope kind, referable kind, file name, path; both kinds are
	 * enum ordinals.
	 */
	private final static String GET_NC = new String("SELECT COUNT(*) AS result FROM structures AS a " +
			"INNER JOIN referables AS b ON a.referableid = b.referableid " +
			"INNER JOIN files AS c ON c.fileid = b.fileid " +
			"WHERE a.scopekind = ? AND b.referablekind = ? AND c.fname = ? AND c.path = ? ");
	
	/**
	 * Files with no matching class produce no row, so they are absent from the result map rather
	 * than mapped to 0.
	 */
	private final static String GET_NC_ALL = new String("SELECT b.fileid AS FILEID, COUNT(*) AS result FROM structures AS a " +
			"INNER JOIN referables AS b " +
			" ON a.referableid = b.referableid " +
			"WHERE a.scopekind = ? AND b.referablekind = ? AND b.fileid IN " +
			"(SELECT metrics_int FROM metrics_temp) " +
			"GROUP BY b.fileid;");
	
	private Connection connection = null;
	private static final Logger L = LoggerFactory.getLogger(NumberOfClassesRAO.class);
	/**
	 * Filled by the batch query and returned directly. Entries persist across calls on the same
	 * instance, and each new call overwrites the ids it finds.
	 */
	private HashMap<Integer, Integer> fileidToResults = new HashMap<Integer, Integer>();
	private EZPrepStmtPool prepStmt;
	
	public NumberOfClassesRAO(Connection con)
	{
		this.connection = con;
	}
	
	public NumberOfClassesRAO(EZPrepStmtPool prepStmt) 
	{
		this.prepStmt = prepStmt;	
	}
	
	public int computeNumberOfClasses(String fileName, String path)
	{
		// Stays 0 on a database error, so a failure and a file with no classes look the same to
		// the caller.
		int result = 0;
		
		try
		{
			result = computeNC(fileName, path, connection);
		} 
		catch (SQLException e)
		{
			L.error("Error occurred while interrogating the database, when computing number of classes.", e);
		}
		
		return result;
	}
	
	public HashMap<Integer, Integer> computeNumberOfClasses4All()
	{
		try
		{
			computeNC(connection);
		} 
		catch (SQLException e)
		{
			L.error("Error occurred while interrogating the database, when computing number of classes.", e);
		}
		return fileidToResults;
	}
	
	private int computeNC(String fileName, String path, Connection con) throws SQLException
	{
		int result = 0;
		PreparedStatement stmt = null;
		if(prepStmt != null)
		{
			stmt = prepStmt.getPrepStmt(GET_NC);
			stmt.clearParameters();
		}
		else
			stmt = con.prepareStatement(GET_NC);
		
		ResultSet count	= null;
		// The finally block closes the result set and, when not pooled, the statement, even if
		// binding or execution throws.
		try
		{
			stmt.setInt(1,EZJScopeKind.FILE.ordinal());
			stmt.setInt(2,EZJReferableKind.CLASS.ordinal());
			stmt.setString(3, fileName);
			stmt.setString(4, path);
			
			count	= stmt.executeQuery();
			
			// Without GROUP BY, COUNT(*) returns a single row, which is 0 when nothing matches.
			if(count.next())
				result 	= count.getInt("result");
		}
		finally
		{
			if(count != null)
				count.close();
			if(prepStmt == null)
				stmt.close();
		}
		
		L.debug("NC for filename: {} and path: {} :: {}",fileName, path, result);
		return result;
	}
	
	private void computeNC(Connection con) throws SQLException
	{
		PreparedStatement stmt = null;
		if(prepStmt != null)
		{
			stmt = prepStmt.getPrepStmt(GET_NC_ALL);
			stmt.clearParameters();
		}
		else
			stmt = con.prepareStatement(GET_NC_ALL);
		
		stmt.setInt(1,EZJScopeKind.FILE.ordinal());
		stmt.setInt(2,EZJReferableKind.CLASS.ordinal());
		ResultSet count	= stmt.executeQuery();
		
		while(count.next())
		{	
			Integer id = count.getInt("FILEID");
			Integer res = count.getInt("result");

			if(id != null )	
				fileidToResults.put(id, res);
		}
		count.close();
		if(prepStmt == null)
			stmt.close();
	}
}
