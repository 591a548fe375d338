/*
 * Computes, for each file listed in metrics_temp, the span of lines its metadata rows cover, from
 * the smallest start line to the largest end line. The statement comes from the pool or from the
 * connection, depending on which constructor was used. Results collect in an instance map that is
 * returned directly and keeps its entries between calls. Query errors are logged, and the map is
 * returned as filled so far.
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

public class LinesOfTotalCode {
	public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n" + //$NON-NLS-1$
                    "5737-B16\n" + //$NON-NLS-1$
                    "\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" + //$NON-NLS-1$
                    "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
                    "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$
	
	private static final String GET_TOTAL_LINES_ALL = new String (
			"SELECT a.fileid AS FILEID, (MAX(a.endline)-MIN(a.startline) +1) AS result " +
					"FROM metadata AS a " +
					"INNER JOIN files AS b " +
					"ON b.fileid = a.fileid " +
					"WHERE a.fileid IN  (SELECT metrics_int FROM metrics_temp) " +
					"GROUP BY a.fileid;");
	
	
	private Connection connection = null;
	private EZPrepStmtPool prepStmt;
	
	private HashMap<Integer, Integer> fileidToResults = new HashMap<Integer, Integer>();

	private static final Logger L = LoggerFactory.getLogger(LinesOfTotalCode.class);
	
	
	public LinesOfTotalCode(Connection connection) {
		this.connection = connection;
	}
	
	public LinesOfTotalCode(EZPrepStmtPool prepStmt) {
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
			stmt = prepStmt.getPrepStmt(GET_TOTAL_LINES_ALL);
			stmt.clearParameters();
		}
		else
			 stmt = connection.prepareStatement(GET_TOTAL_LINES_ALL);
		
		ResultSet count = stmt.executeQuery();
		
		while (count.next()) {
			
			Integer id = count.getInt("FILEID");
			Integer res = count.getInt("result");
			if (id != null && res != null) {
				
				fileidToResults.put(id, res);
			}
		
		}
	}

}
