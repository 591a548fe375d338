package com.ez.java.project.reports.metrics;

import com.ez.java.compiler.mem.EZJModifiers;
import com.ez.java.compiler.mem.EZJVariableKind;
import com.ez.java.project.reports.db.EZPrepStmtPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberOfDataMembersRAO 
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Soft\n" +
			"5737-B16\n" +
			"\uFFFD\uFFFD Copyright Acme Soft 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Soft.\n" +
			"\n";
	
	/**
	 * The file join goes through the fileid of the modifiers row, so a field counts toward the
	 * file its modifiers were recorded in.
	 */
	private final static String GET_NODM = new String("SELECT COUNT(*) AS result FROM variables AS a " +
			"\tINNER JOIN modifiers AS b ON a.modifiersid = b.modifiersid " +
			"INNER JOIN files AS c ON c.fileid = b.fileid " +
			"WHERE a.variablekind = ? AND b.accesskind IN (?, ?, ?, ?) AND c.fname = ? AND c.path = ? ");
	
	/**
	 * Files without matching fields yield no row and stay absent from the map.
	 */
	private final static String GET_NODM_ALL = new String("SELECT b.fileid AS FILEID, COUNT(*) AS result FROM variables AS a " +
			" INNER JOIN modifiers AS b " +
			" ON a.modifiersid = b.modifiersid " +
			"WHERE a.variablekind = ? AND b.accesskind IN (?, ?, ?, ?) " +
			"AND  b.fileid IN " +
			"(SELECT metrics_int FROM metrics_temp) " +
	"GROUP BY b.fileid;");
	
	private Connection connection = null;
	private EZPrepStmtPool prepStmt;
	/**
	 * Returned by reference to callers. Entries from earlier batch calls stay in it, and a later
	 * call only overwrites the ids it finds.
	 */
	private HashMap<Integer, Integer> fileidToResults = new HashMap<Integer, Integer>();
	private static final Logger L = LoggerFactory.getLogger(NumberOfDataMembersRAO.class);
	
	public NumberOfDataMembersRAO(Connection con)
	{
		this.connection = con;
	}
	
	public NumberOfDataMembersRAO(EZPrepStmtPool prepStmt) 
	{
		this.prepStmt = prepStmt;	
	}
	
	/**
	 * Returns 0 both for a file without fields and when the query fails; the error is only logged.
	 */
	public int computeNumberOfDataMembers(String fileName, String path)
	{
		int result = 0;
		try
		{
			result = computeNODM(fileName, path, connection);
		}
		catch (SQLException e) 
		{
			L.error("Error occurred while interrogating database", e);
		}
		return result;
	}
	
	public HashMap<Integer, Integer> computeNumberOfDataMembers4All()
	{
		try
		{
			computeNODM(connection);
		}
		catch (SQLException e) 
		{
			L.error("Error occurred while interrogating database", e);
		}
		return fileidToResults;
	}
	
	private int computeNODM(String fileName, String path, Connection con) throws SQLException
	{
		int result = 0;
		PreparedStatement stmt = null;
		if(prepStmt != null)
		{
			stmt = prepStmt.getPrepStmt(GET_NODM);
			stmt.clearParameters();
		}
		else
			stmt = con.prepareStatement(GET_NODM);
		
		// Access kinds are bound as enum ordinals. A field whose modifiers row has an accesskind
		// outside these four values is not counted.
		stmt.setInt(1,EZJVariableKind.FIELD.ordinal());
		stmt.setInt(2,EZJModifiers.AccessType.PUBLIC.ordinal());
		stmt.setInt(3,EZJModifiers.AccessType.PROTECTED.ordinal());
		stmt.setInt(4,EZJModifiers.AccessType.DEFAULT.ordinal());
		stmt.setInt(5,EZJModifiers.AccessType.PRIVATE.ordinal());
		stmt.setString(6,fileName);
		stmt.setString(7,path);
		
		// Kept outside the try so the finally block can close it only if execution got far enough
		// to create it.
		ResultSet count	= null;
		try
		{
			count = stmt.executeQuery();
			if(count.next())
				result = count.getInt("result");
		}
		finally
		{
			if(count != null)
				count.close();
			if(prepStmt == null)
				stmt.close();
		}

		L.debug("NODM for filename: "+fileName+" and path: "+path+" :: "+result);
		return result;
	}
	
	private void computeNODM(Connection con) throws SQLException
	{
		PreparedStatement stmt = null;
		if(prepStmt != null)
		{
			stmt = prepStmt.getPrepStmt(GET_NODM_ALL);
			stmt.clearParameters();
		}
		else
			stmt = con.prepareStatement(GET_NODM_ALL);
		
		stmt.setInt(1,EZJVariableKind.FIELD.ordinal());
		stmt.setInt(2,EZJModifiers.AccessType.PUBLIC.ordinal());
		stmt.setInt(3,EZJModifiers.AccessType.PROTECTED.ordinal());
		stmt.setInt(4,EZJModifiers.AccessType.DEFAULT.ordinal());
		stmt.setInt(5,EZJModifiers.AccessType.PRIVATE.ordinal());
		
		ResultSet count	= stmt.executeQuery();

		// Each row is one file id with its field count; a repeated id would overwrite the earlier
		// entry.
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
