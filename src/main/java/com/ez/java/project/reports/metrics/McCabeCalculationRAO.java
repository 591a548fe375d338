package com.ez.java.project.reports.metrics;

import com.ez.java.compiler.mem.EZJReferableKind;
import com.ez.java.compiler.mem.EZJStatementKind;
import com.ez.java.project.reports.db.EZPrepStmtPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McCabeCalculationRAO 
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Soft\n" +
			"5737-B16\n" +
			"\uFFFD\uFFFD Copyright Acme Soft 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Soft.\n" +
			"\n";
	
	/**
	 * Returned when the file holds none of the five referable kinds queried for; callers must tell
	 * it apart from real counts, which are at least 1.
	 */
	public static final int IS_INTERFACE = -2;
	private static final Logger L = LoggerFactory.getLogger(McCabeCalculationRAO.class);
	
	private final static String COUNT_IF_WHILE = new String("SELECT COUNT(*) AS result FROM javastatements " +
			"WHERE statementkind IN (?, ?, ?, ?) AND fileid = ?");
	private final static String COUNT_CASES	= new String("SELECT COUNT(*) AS result FROM javastatements AS a " + 
			"INNER JOIN caseblocks AS b ON a.statementid = b.statementid " + 
			"WHERE a.statementkind = ? AND fileid = ?");
	
	/**
	 * Kinds are bound as enum ordinals, so the stored referablekind values must follow the enum's
	 * declaration order.
	 */
	private final static String GET_FILE_ID = new String("SELECT a.fileid as id, b.referablekind AS result FROM files AS a " +
			"INNER JOIN referables AS b ON b.fileid = a.fileid " + 
			"WHERE a.fname = ? AND a.path = ? AND b.referablekind IN (?, ?, ?, ?, ?) ");
	private Connection connection = null;
	private EZPrepStmtPool prepStmt;
	
	public McCabeCalculationRAO(Connection con)
	{
		this.connection = con;
	}
	
	public McCabeCalculationRAO(EZPrepStmtPool prepStmt) 
	{
		this.prepStmt = prepStmt;	
	}
	
	public int computeMcCabe(String fileName, String path)
	{
		// Stays -1 if any exception occurs. So -1 signals a failure, IS_INTERFACE a file without
		// the queried referables, and positive values the complexity.
		int result = -1;
		try 
		{
			int fileID  = -1;
			PreparedStatement stmt = null;
			if(prepStmt != null)
			{
				stmt = prepStmt.getPrepStmt(GET_FILE_ID);
				stmt.clearParameters();
			}
			else
				stmt = connection.prepareStatement(GET_FILE_ID);
			
			stmt.setString(1, fileName);
			stmt.setString(2, path);
			stmt.setInt(3, EZJReferableKind.CLASS.ordinal());
			stmt.setInt(4, EZJReferableKind.ENUM.ordinal());
			stmt.setInt(5, EZJReferableKind.ENUM_CONSTANT.ordinal());
			stmt.setInt(6, EZJReferableKind.ANNOTATION_TYPE.ordinal());
			stmt.setInt(7, EZJReferableKind.ANONYMOUS.ordinal());
			
			ResultSet count = stmt.executeQuery();

			// Only the first row is read; all rows come from the same file, so they carry the same
			// file id.
			if(count.next())
				fileID 	= count.getInt("id");
			else
				fileID	= -1;
			count.close();
			if(prepStmt == null)
				stmt.close();

			L.debug("compute mccabe for file: {} path: {}. fileid:{}", fileName, path, fileID);
			// no class-like referable found in the file
			if(fileID == -1)
				result = IS_INTERFACE;
			else	
			{
				// The inner count is -1 when no decisions were found, which is clamped to 0 before
				// one is added. For example, 3 ifs, 1 for and 2 cases give 6 + 1 = 7, and a file
				// with no decisions gives 1.
				result = computeMcCabe(fileID);
				if(result < 0)
					result = 0;
				result++;
			}
		} 
		catch (Exception e)
		{
			L.error("Error occurred while interrogating database for computeMcCabe", e);
		}
		
		return result;
	}
	
	/**
	 * Returns the number of if, while, basic-for and enhanced-for statements plus the number of
	 * case blocks under switch statements. Returns -1 when both counts are zero.
	 */
	private int computeMcCabe(int fileID) throws Exception
	{
		int result;
		int res1 = 0;
		int res2 = 0;
		
		PreparedStatement stmt = null;
		if(prepStmt != null)
		{
			stmt = prepStmt.getPrepStmt(COUNT_IF_WHILE);
			stmt.clearParameters();
		}
		else
			stmt = connection.prepareStatement(COUNT_IF_WHILE);
		
		stmt.setInt(1, EZJStatementKind.IF.ordinal());
		stmt.setInt(2, EZJStatementKind.WHILE.ordinal());
		stmt.setInt(3, EZJStatementKind.BASIC_FOR.ordinal());
		stmt.setInt(4, EZJStatementKind.ENHANCED_FOR.ordinal());
		stmt.setInt(5, fileID);
		
		ResultSet count = stmt.executeQuery();

		if(count.next())
			res1 = count.getInt("result");
		count.close();
		if(prepStmt == null)
			stmt.close();

		L.debug("res1: {} for fileid: {}", res1, fileID);
		
		if(prepStmt != null)
		{
			stmt = prepStmt.getPrepStmt(COUNT_CASES);
			stmt.clearParameters();
		}
		else
			stmt = connection.prepareStatement(COUNT_CASES);
		// Counts case blocks joined to switch statements, so each case adds one path while the
		// switch itself adds none.
		stmt.setInt(1, EZJStatementKind.SWITCH.ordinal());
		stmt.setInt(2, fileID);
		count = stmt.executeQuery();

		if(count.next())
			res2 = count.getInt("result");
		count.close();
		if(prepStmt == null)
			stmt.close();
		
		
		L.debug("res2: {} for fileid: {}", res2, fileID);
		
		result = res1 + res2;

		if(result == 0)
			result = -1;
		return result;
	}	
}
