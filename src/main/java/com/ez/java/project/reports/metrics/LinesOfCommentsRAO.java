/*
 * Computes the share of comment lines in a source file as a whole-number percentage, using comment
 * and metadata tables queried through JDBC. Each query is either borrowed from the shared
 * statement pool, which keeps ownership of it, or prepared on the given connection and closed
 * after use. The single-file path adds up the lengths of distinct comment spans and divides by the
 * span from the file's first start line to its last end line. The batch path does the same for
 * every file id listed in metrics_temp, filling a map that the instance keeps across calls.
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

public class LinesOfCommentsRAO
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Soft\n" +
			"5737-B16\n" +
			"\uFFFD\uFFFD Copyright Acme Soft 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Soft.\n" +
			"\n";
	
	/**
	 * Returns one row per distinct pair of comment start line and length in the named file, so two
	 * comments with identical spans count once; the caller adds up the lengths.
	 */
	private final static String GET_CL 	= new String("SELECT DISTINCT c.startline, (c.endline-c.startline +1)AS result " +
			"FROM comments AS a " +
			"INNER JOIN files AS b  ON a.fileid = b.fileid " + 
			" INNER JOIN metadata AS c  ON c.metadataid = a.metadataid " +
			" WHERE b.fname = ? AND b.path = ? ");
	
	/**
	 * For each file id in metrics_temp, adds up the lengths of its distinct comment spans;
	 * metrics_temp must be filled before this runs.
	 */
	private final static String GET_CL_ALL 	= new String("SELECT pp.fid AS FILEID, SUM(pp.result) AS result " +
			"FROM  (SELECT DISTINCT c.startline, (c.endline-c.startline +1)AS result, a.fileID AS fid " +
			"FROM comments AS a " +
			" INNER JOIN metadata AS c  ON c.metadataid = a.metadataid " +
			"WHERE a.fileid " +
			"IN (SELECT metrics_int " +
			"FROM metrics_temp)) AS pp " +
			"GROUP BY pp.fid;");
	
	private final static String GET_TOTAL_LINES	= new String("SELECT MAX(a.endline)-MIN(a.startline) +1 AS result FROM metadata AS a " +
			"INNER JOIN files AS b ON b.fileid = a.fileid " +
			"WHERE b.fname = ? AND b.path = ? ");
	
	private final static String GET_TOTAL_LINES_ALL	= new String("SELECT a.fileid AS FILEID, (MAX(a.endline)-MIN(a.startline) +1) AS result FROM metadata AS a " +
			"INNER JOIN files AS b ON b.fileid = a.fileid " +
			"WHERE a.fileid IN " +
			" (SELECT metrics_int FROM metrics_temp) " +
			"GROUP BY a.fileid;");
	
	private Connection connection 		= null;
	private EZPrepStmtPool prepStmt;
	/**
	 * Holds raw comment-line sums after the first batch query and percentages after the second. It
	 * is returned to callers as is, and its entries persist across calls on the same instance.
	 */
	private HashMap<Integer, Integer> fileidToResults = new HashMap<Integer, Integer>();
	
	private static final Logger L = LoggerFactory.getLogger(LinesOfCommentsRAO.class);
	
	public LinesOfCommentsRAO(Connection con)
	{
		this.connection = con;
	}
	
	public LinesOfCommentsRAO(EZPrepStmtPool prepStmt) 
	{
		this.prepStmt = prepStmt;	
	}
	
	public int computeLinesOfComments(String fileName, String path)
	{
		// A database failure leaves -1 here, which the later check turns into 0, so the result
		// looks the same as for a file with no comments.
		int result = -1;
		int LOC;
		try
		{
			LOC = computeLOC(fileName, path, connection);
			if(LOC != -1)
				result = LOC;
		} 
		catch (SQLException e)
		{
			L.error("Error occurred while interrogating database", e);
		}
		
		if(result < 0 )	
			result = 0;
		
		return result;
	}
	
	public HashMap<Integer, Integer> computeLinesOfComments4All()
	{
		try
		{
			computeLOC4All(connection);
		} 
		catch (SQLException e)
		{
			L.error("Error occurred while interrogating database", e);
		}
		return fileidToResults;
	}
	
	/**
	 * Runs two queries in order: first the comment-line sum, then the total lines. For example, 30
	 * comment lines in a 120-line file give 30*100/120 = 25, with integer division truncating.
	 * When the total is 0, the raw comment count is returned instead of a percentage.
	 */
	private int computeLOC(String fileName, String path, Connection con) throws SQLException
	{
		int result = 0;
		PreparedStatement stmt = null;
		
		if(prepStmt != null)
		{
			stmt = prepStmt.getPrepStmt(GET_CL);
			stmt.clearParameters();
		}
		else
		{
			stmt = con.prepareStatement(GET_CL);
		}
		
		stmt.setString(1, fileName);
		stmt.setString(2, path);
		ResultSet count	= stmt.executeQuery();

		while(count.next())
			result += count.getInt("result");
		count.close();
		// Pooled statements stay open for reuse; only statements prepared here are closed.
		if(prepStmt == null)
			stmt.close();
		
		L.debug("LOC for filename: {} and path: {} :: {}",fileName, path,result);
		if(prepStmt != null)
		{
			stmt = prepStmt.getPrepStmt(GET_TOTAL_LINES);
			stmt.clearParameters();
		}
		else
		{
			stmt = con.prepareStatement(GET_TOTAL_LINES);
		}
		
		stmt.setString(1, fileName);
		stmt.setString(2, path);
		count	= stmt.executeQuery();
		int total = 0;
		if(count.next())
			total = count.getInt("result");
		count.close();
		if(prepStmt == null)
			stmt.close();
		
		L.debug("total for filename: {} and path: {} :: {}",fileName, path, total);
		// percentage of comment lines out of the file's total lines
		if(total != 0)
			result = ((result*100)/total);
		
		return result;
	}
	
	/**
	 * The first query stores each file's comment sum; the second replaces it with sum*100/total. A
	 * file that has a total but no comment row is stored as 0. A file with comment rows but no
	 * total row keeps its raw sum. If the second query throws, the map is left holding raw sums.
	 */
	private void computeLOC4All(Connection con) throws SQLException
	{
		PreparedStatement stmt = null;
		if(prepStmt != null)
		{
			stmt = prepStmt.getPrepStmt(GET_CL_ALL);
			stmt.clearParameters();
		}
		else
			stmt = con.prepareStatement(GET_CL_ALL);
		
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
		
		if(prepStmt != null)
		{
			stmt = prepStmt.getPrepStmt(GET_TOTAL_LINES_ALL);
			stmt.clearParameters();
		}
		else
			stmt = con.prepareStatement(GET_TOTAL_LINES_ALL);
		count	= stmt.executeQuery();
		while(count.next())
		{	
			Integer id = count.getInt("FILEID");
			Integer res = count.getInt("result");
			
			if(id != null && res != null)	
			{
				Integer old = fileidToResults.get(id);
				
				if(old == null)
					old = new Integer(0);
					
				// Uses the sum stored by the first query; for example, 12 comment lines out of 48
				// give 12*100/48 = 25.
				res = (old*100) / res;
				fileidToResults.put(id, res);
			}
		}
		count.close();
		if(prepStmt == null)
			stmt.close();
	}
}
