/*
 * Computes, per file, the percentage of its regions in metrics_temp that contain at least one line
 * between their markers. The first query stores each file's count of such regions in
 * fileidToResults. The second replaces that count with count times 100 divided by the file's total
 * number of regions, so the two queries must run in this order. Statements prepared on the
 * connection are closed after each query, while pooled ones are left open. Errors are logged, and
 * the map is returned as filled so far.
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

public class NwPercentOfDirtyBlocksRAO {
	public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n" + //$NON-NLS-1$
                    "5737-B16\n" + //$NON-NLS-1$
                    "\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" + //$NON-NLS-1$
                    "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
                    "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$
	
	
	/**
	 * The condition max_int - min_int > 1 means at least one line lies between the markers, so
	 * markers on adjacent lines do not count.
	 */
	private static final String GET_CL_ALL = new String(
			"select count(tmp.metrics_int) as RESULT ,  tmp.metrics_int AS FILEID " +
			"from metrics_temp as tmp " +
			"where (tmp.max_int-tmp.min_int>1) " +
			"group by tmp.metrics_int;");
			
	/**
	 * Regions written by EZHelpingTableNW always have end greater than begin, so this counts every
	 * region of the file. Each returned group has at least one row, so the divisor below is never
	 * 0.
	 */
	private static final String GET_TOTAL_LINES_ALL = new String(
			"select count(tmp.metrics_int) as RESULT ,  tmp.metrics_int AS FILEID " +
			"from metrics_temp as tmp " +
			"where (tmp.max_int-tmp.min_int>0) " +
			"group by tmp.metrics_int;");


	
	private Connection connection = null;
	private EZPrepStmtPool prepStmt;
	
	private HashMap<Integer, Integer> fileidToResults = new HashMap<Integer, Integer>();

	private static final Logger L = LoggerFactory.getLogger(NwPercentOfDirtyBlocksRAO.class);
	
	public NwPercentOfDirtyBlocksRAO(Connection connection) {
		this.connection = connection;
	}
	
	public NwPercentOfDirtyBlocksRAO(EZPrepStmtPool prepStmt) {
		this.prepStmt = prepStmt;
		
	}
	
	public HashMap<Integer, Integer> computePercentDirtyBlocks4All() {
		try {
			computePercentDirtyBlocks4All(connection);
		} catch (SQLException e) {
			L.error("Error occurred while interrogating database", e);
			
		}
		
		return fileidToResults;

	}
	
	private void computePercentDirtyBlocks4All(Connection connection) throws SQLException {
		
		PreparedStatement stmt = null;
		if (prepStmt != null) {
			stmt = prepStmt.getPrepStmt(GET_CL_ALL);
			stmt.clearParameters();
		}
		else
			 stmt = connection.prepareStatement(GET_CL_ALL);
		
		ResultSet count = null;
		try {
		count = stmt.executeQuery();
		
		while (count.next()) {
			
			Integer id = count.getInt("FILEID");
			Integer res = count.getInt("result");
			if (id != null) {
				fileidToResults.put(id, res);
			}
		
		}
		} finally {
			if (count != null) {
				count.close();
			}
			if (prepStmt == null) {
				stmt.close();
			}
		}
		
		if (prepStmt != null) {
			stmt = prepStmt.getPrepStmt(GET_TOTAL_LINES_ALL);
			stmt.clearParameters();
		}
		else
			 stmt = connection.prepareStatement(GET_TOTAL_LINES_ALL);
		
		count = null;
		try {
		count = stmt.executeQuery();
		
		while (count.next()) {
			
			Integer id = count.getInt("FILEID");
			Integer res = count.getInt("result");
			if (id != null && res != null) {
				Integer old = fileidToResults.get(id);
				if (old == null) {
					old = new Integer(0);
				}
				// Example: 3 regions, 2 of them with interior lines, give 2 * 100 / 3 = 66,
				// rounded down. A file with no such region starts from 0 and ends at 0 percent.
				res = old.intValue() *100 / res.intValue();
				
				
				fileidToResults.put(id, res);
			}
		
		}
		} finally {
			if (count != null) {
				count.close();
			}
			if (prepStmt == null) {
				stmt.close();
			}
		}
		
		
	}
	
}
