/*
 * Fills the metrics_temp table with the database file ids of a list of project entries, so that
 * later metric queries can join against it. The constructor turns off auto-commit and empties the
 * table. insertFileIDIntoTempTable then prepares one INSERT ... SELECT statement, adds one
 * parameter set per entry (the file name without its extension and the path inside the project),
 * and runs them as a single batch. SQL errors are logged, not thrown, so a failed step leaves the
 * table partly filled or empty without telling the caller.
 */
package com.ez.java.project.reports.metrics;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.internal.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class introduces the file ids in the helping table (metrics_temp).
 *
 */
public class EZHelpingTable {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n"
			+ "5737-B16\n"
			+ "\ufffd\ufffd Copyright Examplesoft 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Examplesoft.\n\n";

	private static final Logger L = LoggerFactory.getLogger(EZHelpingTable.class);
	
	private Connection connection;
	
	/**
	 * For each (fname, path) pair, copies the matching fileid rows of files into metrics_temp: a
	 * pair matching no row inserts nothing, and a pair matching several rows inserts each of them.
	 */
	private static String INS_FILE_ID_INTO_TEMP_TABLE = new String("INSERT into metrics_temp (metrics_int) SELECT fileid from files WHERE fname = ? AND path = ?");
	 
	 /**
	  * The table is cleared on every construction, so each instance starts from an empty
	  * metrics_temp. Auto-commit is switched off first, so the delete and the later inserts run in
	  * the connection's open transaction.
	  */
	 public EZHelpingTable(Connection conn) {
		connection = conn;
		try {
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			L.error("Cannot remove AutoCommit property ", e);
		}
		clearTable();
	}
	 
	 /**
	  * Returns null when preparation fails. insertFileIDIntoTempTable checks for that and then
	  * skips the whole batch.
	  */
	 private PreparedStatement getInsertStmt()
	 {
		 PreparedStatement stmt = null;
		 try {
			stmt = connection.prepareStatement(INS_FILE_ID_INTO_TEMP_TABLE);
		} catch (SQLException e) {
			L.error("cannot prepare statement for insertion :\n {}", INS_FILE_ID_INTO_TEMP_TABLE, e);
		}
		 
		 return stmt;
	 }
	 
	 private void addToBatchInsert(String filename, String path, PreparedStatement stmt)
	 {
		 try {
			 stmt.setString(1, filename);
			 stmt.setString(2, path);
			 stmt.addBatch();
		} catch (SQLException e) {
			L.error("Cannot set parameters for insertion ", e);
		}
	 }
	 
	 /**
	  * The thread's previous context class loader is put back once executeBatch returns normally.
	  */
	 private void executeInsertBatch(PreparedStatement stmt)
	 {
		 try {
			 //run the batch with this class's class loader as context class loader
			 ClassLoader oldL = Thread.currentThread().getContextClassLoader();
			 Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			 
			 stmt.executeBatch();
			 Thread.currentThread().setContextClassLoader(oldL);
		} catch (SQLException e) {
			L.error("Cannot execute batch insert ", e);
		}		 
	 }
	 
	 private void clearTable()
	 {
		 PreparedStatement stmt;
		try {
			stmt = connection.prepareStatement("delete from metrics_temp;");
			
			//run the statement with this class's class loader as context class loader
			ClassLoader oldL = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

			stmt.execute();

			Thread.currentThread().setContextClassLoader(oldL);
		} catch (SQLException e) {
			L.error("Cannot clear rows ", e);
		}
				 
	 }
	 
	 /**
	  * Each list entry adds exactly one parameter set. For an entry whose resource is not a file,
	  * both parameters are null, and an SQL comparison with NULL matches no row. An empty list
	  * still runs an empty batch.
	  */
	 public void insertFileIDIntoTempTable(List<EZObjectType> list)
	 {
		PreparedStatement stmt = getInsertStmt();
		if(stmt != null)
		{
			Iterator it = list.iterator();
			while(it.hasNext())
			{
				EZObjectType o = (EZObjectType) it.next();
				String filename = getFileName(o);
				String path = getPath(o);
				
				addToBatchInsert(filename, path, stmt);
			}
				
			executeInsertBatch(stmt);
		}
	 }
	 
	 /**
	  * Returns the entry's name passed through Utils.removeExtension, but only when the proxy's
	  * resource is a file; otherwise it returns null.
	  */
	 private String getFileName(EZObjectType entry) {
		String result = null;
		EZEntityID entityID = entry.getEntID();
		EZProxyIDSg proxySg = entityID.getSegment(EZProxyIDSg.class);
		IResource res = proxySg.getProxy().getResource();
		if (res.getType() == IResource.FILE) {
			String fileName = entry.getName();
			fileName = Utils.removeExtension(fileName);
			result = fileName;
		}
		return result;
	}
	 
	/**
	 * Uses the same file check as getFileName, so for any entry the name and the path are either
	 * both set or both null.
	 */
	private String getPath(EZObjectType entry) {
		String result = null;
		EZEntityID entityID = entry.getEntID();
		EZProxyIDSg proxySg = entityID.getSegment(EZProxyIDSg.class);
		IResource res = proxySg.getProxy().getResource();
		if (res.getType() == IResource.FILE) {
			String path = com.ez.java.project.graphs.rao.faster.Utils.getPathInProject(res); 
			result = path;
		}
		return result;
	}

}
