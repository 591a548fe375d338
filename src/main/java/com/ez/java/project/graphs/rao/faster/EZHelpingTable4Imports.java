/*
 * Fills the metrics_temp table with pairs of structure id and file id for a set of resources, so
 * that later queries can join against it. The constructor turns off auto-commit on the given
 * connection and empties the table. insertFileIDIntoTempTable clears the table again, batches one
 * INSERT ... SELECT per resource and commits. commit() commits and turns auto-commit back on.
 */
package com.ez.java.project.graphs.rao.faster;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EZHelpingTable4Imports
{

	/**
	 * Each execution copies every structure of the one file that matches the name and path, with
	 * the structure id in metrics_int and the file id in min_int.
	 */
	private static final String INS_FILEID_STRUCTURE_ID_INTO_TEMP_TABLE = new String(
			"INSERT into metrics_temp (metrics_int, min_int)  "
					+ "SELECT a.referableid AS STRUCTUREID, c.fileid AS FILEID "
					
					+ "FROM structures AS a "
					
					+ "  INNER JOIN referables AS b "
					+ "ON b.referableid = a.referableid "

					+ "INNER JOIN files AS c "
					+ " ON c.fileid = b.fileid "
					
					+ "WHERE c.fname = ? AND "
					
					+ "c.path = ? ; " 
					);
	
	private Connection connection;

	private static final Logger L = LoggerFactory.getLogger(EZHelpingTable4Imports.class);

	/**
	 * EZHelpingTable4Imports constructor
	 */
	public EZHelpingTable4Imports(Connection conn)
	{
		connection = conn;
		try
		{
			// With auto-commit off, the deletes and the batch insert form one transaction until
			// executeInsertBatch commits it.
			connection.setAutoCommit(false);
		} catch (SQLException e)
		{
			L.error("Cannot remove AutoCommit property ", e);
		}
		clearTable();
	}
	
	
	/**
	 * 
	 * @return the prepared insert statement, or null on failure
	 */
	private PreparedStatement getInsertStmt()
	{
		PreparedStatement stmt = null;
		try {
			stmt = connection.prepareStatement(INS_FILEID_STRUCTURE_ID_INTO_TEMP_TABLE);
		} catch (SQLException e) {
			L.error(new StringBuilder("cannot prepare statement for insertion :\n")
					.append( INS_FILEID_STRUCTURE_ID_INTO_TEMP_TABLE).toString(), e);
		}
		return stmt;
	}

	/**
	 * 
	 * @param filename
	 * @param path
	 * @param stmt
	 */
	private void addToBatchInsert(String filename, String path, PreparedStatement stmt)
	{
		try {
			stmt.setString(1,  filename);
			stmt.setString(2, path);
			stmt.addBatch();
		} catch (SQLException e) {
			L.error("Cannot set parameters for insertion ", e);			
		}
	}

	/**
	 * 
	 * @param stmt
	 */
	private void executeInsertBatch(PreparedStatement stmt)
	{
		try
		{
			stmt.executeBatch();
			// If executeBatch throws, this commit is skipped and the failure is only logged.
			connection.commit();
		}
		catch (SQLException e)
		{
			L.error("Cannot execute batch insert ", e);
		}
	}

	public void clearTable()
	{
		try
		{
			PreparedStatement stmt = connection.prepareStatement("delete from metrics_temp;");;
			stmt.execute();
		} catch (SQLException e)
		{
			L.error("Cannot clear rows ", e);
		}
	}

	public void commit()
	{
		try
		{
			connection.commit();
			// Restores the auto-commit mode that the constructor switched off on this connection.
			connection.setAutoCommit(true);
		} catch (SQLException e)
		{
			L.error("Cannot commit changes to database ", e);
		}
	}

	
	/**
	 * Fills the temp table with the structure and file ids of the given resources in one batch.
	 * 
	 * @param inputResources
	 */
	public void insertFileIDIntoTempTable(List<IResource> inputResources)
	{
		// Cleared first so that rows from an earlier set of resources are not mixed in.
		clearTable();
		PreparedStatement stmt = getInsertStmt();
		// If the statement cannot be prepared, the table stays empty.
		if (stmt != null)
		{
			Iterator<IResource> it = inputResources.iterator();
			while (it.hasNext())
			{
				IResource res = it.next();
				
				String fname = Utils.getFileName(res);
				String path = Utils.getPathInProject(res);
				
				addToBatchInsert(fname, path, stmt);

				L.debug("finished getclass for resource: fname={} path={}", fname, path);

			}
			executeInsertBatch(stmt);
		}
	}
}
