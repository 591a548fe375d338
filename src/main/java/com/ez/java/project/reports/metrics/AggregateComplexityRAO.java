/*
 * Computes an aggregate complexity score for Java files from the analysis database. The score adds
 * three things: the number of if, while and for statements, the number of case blocks inside
 * switch statements, and the summed line spans of the file's functions. A single file is addressed
 * by name and path. The 4All methods instead cover every file id the caller has listed in the
 * metrics_temp table and collect the results in a shared map keyed by file id. Each query comes
 * from the statement pool when one was supplied; otherwise it is prepared on the connection and
 * closed after use.
 */
package com.ez.java.project.reports.metrics;

import com.ez.java.compiler.mem.EZJStatementKind;
import com.ez.java.project.reports.db.EZPrepStmtPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AggregateComplexityRAO {

	public static final String COPYRIGHT = "\n" +
	"\n" + "Licensed Materials - Property of Example Vendor\n" +
	"5737-B16\n" + "\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n" + "\n";

	private static final String GET_LOC  = new String(
		"SELECT SUM(a.endline-a.startline+1) AS result"				+
		" FROM metadata AS a "											+
		" INNER JOIN functions AS b ON a.metadataid = b.metadataid"		+
		" INNER JOIN modifiers AS c ON c.modifiersid = b.modifiersid"	+
		" INNER JOIN files AS d ON d.fileid = c.fileid"					+
		" WHERE d.fname = ? AND d.path = ?");
	
    /**
     * Uses the same line-span sum, grouped per file for each file id in metrics_temp; a file with
     * no functions produces no row and so gets nothing added.
     */
    private static final String GET_LOC_ALL  = new String("SELECT a.fileid AS FILEID, SUM(a.endline-a.startline+1) AS result"				+
            " FROM metadata AS a"											+
            " INNER JOIN functions AS b ON a.metadataid = b.metadataid"		+
            " INNER JOIN modifiers AS c ON c.modifiersid = b.modifiersid"	+
            " WHERE c.fileid IN (SELECT metrics_int FROM metrics_temp)" +
            " GROUP BY a.fileid;");

	/**
	 * The four placeholders take statement-kind ordinals, so the stored statementkind values must
	 * follow the declaration order of EZJStatementKind.
	 */
	private static final String COUNT_IF_WHILE_FOR  = new String(
		"SELECT COUNT(*) AS result" +
		" FROM javastatements AS a" +
		" INNER JOIN files AS b ON a.fileid = b.fileid" +
		" WHERE a.statementkind IN (?, ?, ?, ?) AND b.fname = ? AND b.path = ?");

	private static final String COUNT_IF_WHILE_FOR_ALL  = new String("SELECT a.fileid AS FILEID, COUNT(*) AS result" +
            " FROM javastatements AS a" +
            " WHERE a.statementkind IN (?, ?, ?, ?) AND a.fileid IN " +
            " (SELECT metrics_int FROM metrics_temp)" +
            " GROUP BY a.fileid;");

	/**
	 * The join with caseblocks yields one row per case block, so a switch with three cases counts
	 * 3, not 1.
	 */
	private static final String COUNT_CASES  = new String(
		"SELECT COUNT(*) AS result" +
		" FROM javastatements AS a" +
		" INNER JOIN caseblocks AS b ON a.statementid = b.statementid " +
		" INNER JOIN files AS c " +
		" ON a.fileid = c.fileid" +
		" WHERE a.statementkind = ? AND c.fname = ? AND c.path = ?");
	
	private static final String COUNT_CASES_ALL  = new String("SELECT a.fileid AS FILEID, COUNT(*) AS result" +
            " FROM javastatements AS a" +
            " INNER JOIN caseblocks AS b  ON a.statementid = b.statementid " +
            " WHERE a.statementkind = ? AND a.fileid IN " +
            " (SELECT metrics_int FROM metrics_temp)" +
            " GROUP BY a.fileid;");

	private static final String COUNT_RESULT = "result";
	private static final String FILEID = "FILEID";
	
	private Connection connection = null;
	private static final Logger L = LoggerFactory.getLogger(AggregateComplexityRAO.class);
	private EZPrepStmtPool prepStmt;
	/**
	 * This map is shared by the 4All calls and never cleared here, so a later call on the same
	 * instance overwrites or adds to earlier entries.
	 */
	private HashMap<Integer,Integer> fileidToResults = new HashMap<Integer,Integer>();
	
	/**
	 * With this constructor every query is prepared on this connection and closed after use.
	 */
	public AggregateComplexityRAO(Connection connection) {
		this.connection = connection;
	}
	
    /**
     * With this constructor the connection stays null, and statements come from the pool, which
     * keeps them open between calls.
     */
    public AggregateComplexityRAO(EZPrepStmtPool prep) {
        this.prepStmt = prep;
    }

	/**
	 * Returns the branch-plus-case count plus function lines and never returns less than 0. For
	 * example, 3 branching statements, 2 case blocks and functions of 10 and 5 lines give 5 + 15 =
	 * 20. If a query fails, the error is logged: a failure in the counts yields 0, and a failure
	 * in the line sum yields the counts alone.
	 */
	public int computeAggregateComplexity(String fileName, String path) {
		int result = -1;
		try {
			int LOC = -1;
			result = computeAC(fileName, path, connection);
			LOC = computeLOC(fileName, path, connection);
			if (LOC != -1){
				result += LOC;
			}
		} catch (SQLException e) { 
			L.error("Error occurred while interrogating database", e);
		}
		if(result < 0) {
		    result = 0;
		}
		return result;
	}
	
	/**
	 * The counts must come first, because computeAC4All puts each file's branch count into the map
	 * and the later steps add to it. For example, file 7 with 4 branches, 3 cases and 40 lines
	 * ends at 4, then 7, then 47. A failure is logged and the partly filled map is returned.
	 */
	public HashMap<Integer,Integer> computeAggregateComplexity4All() {
		try {
			computeAC4All(connection);
			computeLOC4All(connection);
		} catch (SQLException e) { 
			L.error("Error occurred while interrogating database", e);
		}
		return this.fileidToResults;
	}
	
	/**
	 * Adds only line spans; on a fresh instance the map then holds plain line counts, but any
	 * earlier entries are added to.
	 */
	public HashMap<Integer,Integer> computeLOC4All() {
		try {
			computeLOC4All(connection);
		} catch (SQLException e) { 
			L.error("error at computing LOC", e);
		}
		return this.fileidToResults;
	}
	
	private int computeAC(String fileName, String path, Connection connection) throws SQLException {
		int result = 0;
		int res1 = 0;
		int res2 = 0;
		
		PreparedStatement stmt = null;
		// A pooled statement keeps the parameters of its last use, so they are cleared before
		// binding, and it is not closed here because the pool keeps it.
		if(this.prepStmt != null) {
		    stmt = prepStmt.getPrepStmt(COUNT_IF_WHILE_FOR);
	        stmt.clearParameters();
		} else {
		    stmt = connection.prepareStatement(COUNT_IF_WHILE_FOR);
		}
		stmt.setInt(1, EZJStatementKind.IF.ordinal());
		stmt.setInt(2, EZJStatementKind.WHILE.ordinal());
		stmt.setInt(3, EZJStatementKind.BASIC_FOR.ordinal());
		stmt.setInt(4, EZJStatementKind.ENHANCED_FOR.ordinal());
		stmt.setString(5, fileName);
		stmt.setString(6, path);
		ResultSet count = stmt.executeQuery();
		// A COUNT query returns one row; if there is no row, the count stays 0.
		if (count.next()) {
			res1 = count.getInt(COUNT_RESULT);
		}
		L.debug("AC: res1 of filename: {} and path: {} ::  {}", new Object[]{fileName, path, res1});
		count.close();
		if(this.prepStmt == null) stmt.close();
		
		if(this.prepStmt != null) {
            stmt = prepStmt.getPrepStmt(COUNT_CASES);
            stmt.clearParameters();
        } else {
            stmt = connection.prepareStatement(COUNT_CASES);
        }
		stmt.setInt(1, EZJStatementKind.SWITCH.ordinal());
		stmt.setString(2, fileName);
		stmt.setString(3, path);
		count = stmt.executeQuery();
		if (count.next()) {
			res2 = count.getInt(COUNT_RESULT);
		}
		L.debug("AC: res2 of filename: {} and path: {} :: {}", new Object[]{fileName, path, res2});
		count.close();
		if(this.prepStmt == null) stmt.close();

		result = res1 + res2;
		
		return result;
	}
	
	/**
	 * JDBC getInt returns 0 for SQL NULL, so a file without functions, where SUM is NULL, yields
	 * 0.
	 */
	private int computeLOC(String fileName, String path, Connection connection) throws SQLException {
		int result = 0;
		
		PreparedStatement stmt = null;
		if(this.prepStmt != null) {
            stmt = prepStmt.getPrepStmt(GET_LOC);
            stmt.clearParameters();
        } else {
            stmt = connection.prepareStatement(GET_LOC);
        }
		stmt.setString(1, fileName);
		stmt.setString(2, path);
		ResultSet count = stmt.executeQuery();
		if (count.next()) {
			result = count.getInt(COUNT_RESULT);
		}
		L.debug("LOC of filename: {} and path: {} :: {}", new Object[]{fileName, path, result});
		count.close();
		if(this.prepStmt == null) stmt.close();
		return result;
	}
	
	private void computeAC4All(Connection connection) throws SQLException {
		PreparedStatement stmt = null;
		
		if(this.prepStmt != null) {
            stmt = prepStmt.getPrepStmt(COUNT_IF_WHILE_FOR_ALL);
            stmt.clearParameters();
        } else {
            stmt = connection.prepareStatement(COUNT_IF_WHILE_FOR_ALL);
        }
		stmt.setInt(1, EZJStatementKind.IF.ordinal());
		stmt.setInt(2, EZJStatementKind.WHILE.ordinal());
		stmt.setInt(3, EZJStatementKind.BASIC_FOR.ordinal());
		stmt.setInt(4, EZJStatementKind.ENHANCED_FOR.ordinal());
		ResultSet count = stmt.executeQuery();
		
		// Each row is one file; put replaces any value already stored for that id.
		while (count.next()) {
			Integer id = count.getInt(FILEID);
			Integer res = count.getInt(COUNT_RESULT);
			if (id != null) {
			    fileidToResults.put(id, res);
			}
		}
		count.close();
		if(this.prepStmt == null) stmt.close();
		
		if(this.prepStmt != null) {
            stmt = prepStmt.getPrepStmt(COUNT_CASES_ALL);
            stmt.clearParameters();
        } else {
            stmt = connection.prepareStatement(COUNT_CASES_ALL);
        }
		stmt.setInt(1, EZJStatementKind.SWITCH.ordinal());
		count = stmt.executeQuery();
		
		// Case counts are added to the stored branch count, starting from 0 for a file that had no
		// branching statement.
		while (count.next()) {
			Integer id = count.getInt(FILEID);
			Integer res = count.getInt(COUNT_RESULT);
			if (id != null && res != null) {
			    Integer old = fileidToResults.get(id);
                if(old == null ) old = new Integer(0);
			    res = res + old;
				fileidToResults.put(id, res);
			}
		}
		count.close();
		if(this.prepStmt == null) stmt.close();
	}
	
	private void computeLOC4All(Connection connection) throws SQLException{
		PreparedStatement stmt = null;
		
		if(this.prepStmt != null) {
            stmt = prepStmt.getPrepStmt(GET_LOC_ALL);
            stmt.clearParameters();
        } else {
            stmt = connection.prepareStatement(GET_LOC_ALL);
        }
		
		// the query runs with this class's loader as the thread context loader
		ClassLoader oldL = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		ResultSet count = stmt.executeQuery();
	    // The previous loader is put back right after the query, so later code on this thread sees
	    // its own loader again.
	    Thread.currentThread().setContextClassLoader(oldL );
		
		// Line spans are added to whatever the file already has, starting from 0.
		while (count.next()) {
			Integer id = count.getInt(FILEID);
			Integer res = count.getInt(COUNT_RESULT);
			if (id != null && res != null) {
			    Integer old = fileidToResults.get(id);
                if(old == null ) old = new Integer(0);
			    res = res + old;
				fileidToResults.put(id, res);
			}
		}
		count.close();
		if(this.prepStmt == null) stmt.close();
	}
}
