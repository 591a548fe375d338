/*
 * Computes, per file, the percentage of region lines that are comment lines, where regions are the
 * begin/end rows in metrics_temp. The first query fills fileidToResults with comment line counts.
 * The second overwrites each entry with that count as a percentage of the file's interior lines,
 * so the two must run in this order on the same map. Errors are logged, and the map is returned as
 * filled so far.
 */
package com.ez.java.project.reports.metrics.nw;

import com.ez.java.project.reports.db.EZPrepStmtPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NwLinesOfCommentsRAO {
	public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n" + //$NON-NLS-1$
                    "5737-B16\n" + //$NON-NLS-1$
                    "\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" + //$NON-NLS-1$
                    "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
                    "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$
	
	/**
	 * Counts only comments lying wholly between a region's markers. The marker comments touch
	 * min_int or max_int and are excluded. Regions of one file do not overlap, so no comment line
	 * is counted twice.
	 */
	private static final String GET_CL_ALL = new String (
			"select SUM(b.endline-b.startline + 1) as RESULT, a.fileid AS FILEID " +
			"from comments as a " +
			"inner join metrics_temp as tmp on tmp.metrics_int = a.fileid " +
			"inner join metadata as b on b.metadataid = a.metadataid " +
			"where b.startline>tmp.min_int AND b.endline<tmp.max_int " +
			"group by a.fileid;"
			);
			
	/**
	 * Gives the same interior line total as NwLinesOfCode and serves as the divisor below.
	 */
	private static final String GET_TOTAL_LINES_ALL = new String (
			"select SUM(tmp.max_int-tmp.min_int - 1) as RESULT, tmp.metrics_int AS FILEID " +
			"from metrics_temp as tmp " +
			"group by tmp.metrics_int;");

	
	private Connection connection = null;
	private EZPrepStmtPool prepStmt;
	
	private HashMap<Integer, Integer> fileidToResults = new HashMap<Integer, Integer>();

	private static final Logger L = LoggerFactory.getLogger(NwLinesOfCommentsRAO.class);
	
	
	public NwLinesOfCommentsRAO(Connection connection) {
		this.connection = connection;
	}
	
	public NwLinesOfCommentsRAO(EZPrepStmtPool prepStmt) {
		this.prepStmt = prepStmt;
	}

	public HashMap<Integer, Integer> computeLinesOfComments4All() {
		try {
			computeLOC4All(connection);
		} catch (SQLException e) {
			L.error("Error occurred while interrogating database", e);
			
		}
		
		return fileidToResults;

	}
	
	
	private void computeLOC4All(Connection connection) throws SQLException {
		
		PreparedStatement stmt = null;
		if (prepStmt != null) {
			stmt = prepStmt.getPrepStmt(GET_CL_ALL);
			stmt.clearParameters();
		}
		else
			 stmt = connection.prepareStatement(GET_CL_ALL);
		
		ResultSet count = stmt.executeQuery();
		
		while (count.next()) {
			
			Integer id = count.getInt("FILEID");
			Integer res = count.getInt("result");
			if (id != null) {
				fileidToResults.put(id, res);
			}
		
		}
		
		if (prepStmt != null) {
			stmt = prepStmt.getPrepStmt(GET_TOTAL_LINES_ALL);
			stmt.clearParameters();
		}
		else
			 stmt = connection.prepareStatement(GET_TOTAL_LINES_ALL);
		
		count = stmt.executeQuery();
		
		while (count.next()) {
			
			Integer id = count.getInt("FILEID");
			Integer res = count.getInt("result");
			if (id != null && res != null) {
				// Files with regions but no comment inside them are missing from the first result,
				// so they start from 0 and end at 0 percent.
				Integer old = fileidToResults.get(id);
				if (old == null) {
					old = new Integer(0);
				}
				// Integer division rounds down: 4 comment lines of 9 give 400 / 9 = 44. A file
				// whose divisor sum is 0 gets 0 percent.
				res = res.intValue() == 0 ? 0 : old.intValue() *100 / res.intValue();
				
				
				fileidToResults.put(id, res);
			}
		
		}
		
		
	}
	
	
}
