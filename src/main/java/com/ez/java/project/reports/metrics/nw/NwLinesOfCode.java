/*
 * Totals, per file, the lines lying strictly inside the annotated regions that metrics_temp holds
 * as min_int and max_int, one row per begin/end pair. Results go into an instance map that
 * persists between calls. Errors are logged with a message from Messages, and the map is returned
 * as filled so far.
 */
package com.ez.java.project.reports.metrics.nw;

import com.ez.java.project.internal.Messages;
import com.ez.java.project.reports.db.EZPrepStmtPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NwLinesOfCode {
	public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n" + //$NON-NLS-1$
                    "5737-B16\n" + //$NON-NLS-1$
                    "\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" + //$NON-NLS-1$
                    "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
                    "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$
	
	
	private static final String GET_TOTAL_LINES_ALL = new String(
			"select SUM(tmp.max_int-tmp.min_int - 1) as RESULT, tmp.metrics_int AS FILEID " +
			"from metrics_temp as tmp " +
			"group by tmp.metrics_int;");

	
	private Connection connection = null;
	private EZPrepStmtPool prepStmt;
	
	private HashMap<Integer, Integer> fileidToResults = new HashMap<Integer, Integer>();

	private static final Logger L = LoggerFactory.getLogger(NwLinesOfCommentsRAO.class);
	
	
	public NwLinesOfCode(Connection connection) {
		this.connection = connection;
	}
	
	public NwLinesOfCode(EZPrepStmtPool prepStmt) {
		this.prepStmt = prepStmt;
	}
	
	public HashMap<Integer, Integer> computeLinesOfCode4All() {
		try {
			computeLinesOfCode4All(connection);
		} catch (SQLException e) {
			String err = Messages.getString(NwLinesOfCommentsRAO.class, "err.msg.db"); //$NON-NLS-1$
			L.error(err, e);
		}
		return fileidToResults;
	}
	
	private void computeLinesOfCode4All(Connection connection) throws SQLException {
		PreparedStatement stmt = null;
		// A pooled statement is reused after its parameters are cleared; otherwise a new one is
		// prepared from the connection on each call.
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
