/*
 * Replaces the file ids in metrics_temp with annotated regions. For each file it finds comments
 * beginning with //@@begin and //@@end, turns their lines into non-overlapping begin/end pairs,
 * and writes one (file id, begin line, end line) row per pair. insertIntoTempTable drives the
 * sequence fetchData, restructureData, clearTable, insert, with fileToStartEnd carrying the lines
 * between steps. Begin rows take the end line of the begin comment and end rows take the start
 * line of the end comment, so a stored pair bounds the lines strictly between the markers. SQL
 * failures are logged and that step is skipped.
 */
package com.ez.java.project.reports.metrics.nw;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.java.project.reports.metrics.EZHelpingTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EZHelpingTableNW {
	public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n" + //$NON-NLS-1$
                    "5737-B16\n" + //$NON-NLS-1$
                    "\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" + //$NON-NLS-1$
                    "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
                    "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$
	
	
	private static final Logger L = LoggerFactory.getLogger(EZHelpingTableNW.class);
	
	/**
	 * Sorted by file id then line, the same order GET_FILE_ENDS uses, so fetchData can walk both
	 * results side by side.
	 */
	private static final String GET_FILE_BEGINS = new String (
			"select b.fileid AS FILEID, d.endline AS BEGINLINE " +
			"from comments as a " +
			"inner join files as b on a.fileid = b.fileid " +
			"inner join projects as c on b.projectid = c.id " +
			"inner join metadata as d on d.metadataid = a.metadataid " +
			"inner join metrics_temp as tmp on tmp.metrics_int = b.fileid " +
			"where a.comment like '//@@begin%' " +
			"order by FILEID, BEGINLINE ;");
	
	private static final String GET_FILE_ENDS = new String (
			"select b.fileid AS FILEID, d.startline AS ENDLINE " +
			"from comments as a " +
			"inner join files as b on a.fileid = b.fileid " +
			"inner join projects as c on b.projectid = c.id " +
			"inner join metadata as d on d.metadataid = a.metadataid " +
			"inner join metrics_temp as tmp on tmp.metrics_int = b.fileid " +
			"where  a.comment like '//@@end%' " +
			"order by FILEID, ENDLINE;"
		);
	
	/**
	 * Reads names for whatever file ids metrics_temp holds at call time. After
	 * insertIntoTempTable, that is only files with at least one complete region.
	 */
	private static String GET_FILE_NAMES = new String(
			"select DISTINCT a.fileid AS FILEID, a.fname as FILENAME, a.path as PATH " +
			"from files as a " +
			"inner join metrics_temp as b " +
			"on a.fileid = b.metrics_int"
		);
	
	private static final String INS_TEMP_BEGIN_END =
			new String("insert into metrics_temp (metrics_int, min_int, max_int) " +
					"values (?,?,?);");
	
	private Connection connection;
	
	
	
	
	/**
	 * Maps each file id to its raw begin/end lines from fetchData; restructureData then rewrites
	 * each list in place into resolved pairs. Entries are never removed, so a later run on the
	 * same instance resolves and inserts earlier files again.
	 */
	private HashMap<Integer, List<StartEnd>> fileToStartEnd = new HashMap<Integer, List<StartEnd>>();
	
	public EZHelpingTableNW (Connection conn) {
		
		this.connection = conn;
		
	}
	
	/**
	 * Deletes every row, not just those of particular files, and commits at once.
	 */
	public void clearTable () {
		try {
			PreparedStatement stmt = connection.prepareStatement("delete from metrics_temp;");
			stmt.execute();
			connection.commit();
		
		} catch (SQLException e) {
			
			L.error("Cannot clear rows ", e);
		}
	}
	
	// Reads the begin and end annotation lines of each file (rows of FILEID;BEGINLINE and FILEID;ENDLINE)
	// and pairs them into the map
	private void fetchData () {
		PreparedStatement beginStmt = getStmt(GET_FILE_BEGINS);
		PreparedStatement endStmt = getStmt(GET_FILE_ENDS);
		
		if (beginStmt != null && endStmt != null) {
			try {
				
				ResultSet rsBegin = beginStmt.executeQuery();
				ResultSet rsEnd = endStmt.executeQuery();
				
				boolean goBegin = rsBegin.next();
				boolean goEnd = rsEnd.next();
				
				// Both cursors advance one row per pass regardless of file ids, so a begin and an
				// end from different files can meet. Each line is still stored under its own file
				// id, and resolveList re-pairs lines by sorting, so only that file id matters
				// here.
				while (goBegin || goEnd ) {
					Integer fileID = null;
					Integer fileIDend = null;
					
					Integer beginLine = null;
					Integer endLine = null;
					if (goBegin) {
						fileID = rsBegin.getInt("FILEID");
						beginLine = rsBegin.getInt("BEGINLINE");
					}
					if (goEnd) {
						fileIDend = rsEnd.getInt("FILEID");
						endLine = rsEnd.getInt("ENDLINE");
					}
					
					// if file ids are equal ie: 127, 127
					if (fileID != null && fileIDend != null && fileID.intValue() == fileIDend.intValue()) {
						putBeginEndLineIntoMap (fileID, beginLine, endLine);
					}
					else {
						// begin IS NOT null
						if (fileID != null) {
							
							// fileIDend is null - must be put
							if (fileIDend == null) {
								// Reached only once the end cursor is exhausted, so endLine is
								// null too and the begin line is stored alone.
								putBeginEndLineIntoMap(fileID, beginLine, endLine);
							}
							else {
							// fileIDend and fileID != null
								putBeginEndLineIntoMap(fileID, beginLine, null);
							}
						}
						
						// endID is NOT null
						if (fileIDend != null) {
							// begin is null
							if (fileID == null) {
								putBeginEndLineIntoMap(fileIDend, beginLine, endLine);
							}
							else {
								// The ids differ, so the end line goes to its own file without a
								// begin, mirroring the begin half stored above.
								putBeginEndLineIntoMap(fileIDend, null, endLine);
							}
						}
						
					}
					
					if (goBegin) 
						goBegin = rsBegin.next();
					if (goEnd) 
						goEnd = rsEnd.next();
				}
			} catch (SQLException e) {
				L.error("Cannot execute select queries for begin&end annotations");
			}
		}
		
	}
	
	/**
	 * Keeps one list per file id; entries may have either side null until resolveList runs.
	 */
	private void putBeginEndLineIntoMap (Integer fileID, Integer beginLine, Integer endLine) {
		List<StartEnd> list = fileToStartEnd.get(fileID);
		if (list == null ) {
			list = new ArrayList<StartEnd>();
		}
		StartEnd o = new StartEnd();
		o.start = beginLine;
		o.end = endLine;
		list.add(o);
		
		
		fileToStartEnd.put(fileID, list);
	}
	
	/**
	 * Returns file id mapped to {file name, path}, or null if the query fails.
	 */
	public Map<Integer, String[]> getFileNamePaths () {
		
		Map<Integer,String[]> result = null;
		
		
		PreparedStatement stmt = null;
		
		try {
			stmt = connection.prepareStatement(GET_FILE_NAMES);
			ResultSet rs = stmt.executeQuery();
			
			List<Integer> ids = new ArrayList<Integer>();
			List<String> fnames = new ArrayList<String>();
			List<String> paths = new ArrayList<String>();
			while (rs.next()) {
				Integer id = rs.getInt("FILEID");
				String fname = rs.getString("FILENAME");
				String path = rs.getString("PATH");
				ids.add(id);
				fnames.add(fname);
				paths.add(path);
			}
			
			int s = ids.size();
			
			result = new HashMap<Integer, String[]>();
			
			for (int i=0; i<ids.size(); i++) {
				String[] file = new String[2];
				file[0] = fnames.get(i);
				file[1] = paths.get(i);
				
				result.put(ids.get(i), file);
			}
			
		} catch (SQLException e) {
			
			L.error("cannot get file names :\n {}", GET_FILE_NAMES, e);
		}
		
		
		
		return result;
	}
	
	/**
	 * Either field may be null while raw; after resolveList both are set and start is below end.
	 */
	private class StartEnd {
		Integer start;
		Integer end;
		
		public String toString() {
			return new StringBuilder("begin =").append(start).append(";  end=").append(end).toString();
		}
	}
	
	
	private void restructureData () {
		Iterator<Integer> it = fileToStartEnd.keySet().iterator();
		
		while (it.hasNext()) {
			Integer fileID = it.next();
			
			List<StartEnd> list = fileToStartEnd.get(fileID);
			
			if (list != null) {
				resolveList (list);
			}
		}
		
	}
	
	private void resolveList (List<StartEnd> list) {
		
		// Keyed by line number, with true for a begin and false for an end. Duplicate lines
		// collapse, and a line that is both takes whichever entry comes later in the list.
		HashMap<Integer, Boolean> lines = new HashMap<Integer, Boolean>();
		
		
		Iterator<StartEnd> it = list.iterator();
		while (it.hasNext()) {
			StartEnd o = it.next();
			if (o.start != null)
				lines.put(o.start, true);
			if (o.end != null)
				lines.put(o.end, false);
		}
		
		list.clear();
		
		List<Integer> keys = new ArrayList<Integer>();
		keys.addAll(lines.keySet());
		Collections.sort(keys);
		
		// Emits a pair only where a begin is directly followed by an end in line order. Example:
		// begins 10, 30, 35 and ends 20, 50 sort to 10b 20e 30b 35b 50e and give (10,20) and
		// (35,50). The begin at 30 and any end with no begin before it are dropped, so pairs never
		// overlap.
		Boolean lastIsStart = null;
		Integer lastLine = null;
		Iterator<Integer> it1 = keys.iterator();
		while (it1.hasNext()) {
			Integer line = it1.next();
			Boolean currentIsStart = lines.get(line);
			// if current is false and previous is start - reconstruct
			if (lastIsStart != null && lastIsStart && !currentIsStart) {
				StartEnd o = new StartEnd();
				o.start = lastLine;
				o.end = line;
				list.add(o);
			}

			lastIsStart = currentIsStart;
			lastLine = line;
		}
		lines.clear();
	}
	
	//needs connection to DB
	public void insertIntoTempTable(List<EZObjectType> list) {
		 // The begin/end queries below only see files listed in metrics_temp through this step.
		 EZHelpingTable helpOnlyIds = new EZHelpingTable (connection);
		 helpOnlyIds.insertFileIDIntoTempTable(list);
		
		// 1. get begin/end values for each file ID from list of file ID's 
		// 2. from begin and end values, resolve array begin-0 end-20, begin-30 - end-50, ...
		// using the technique for finding non overlapping intervals
		// 3. clear table
		// 4. insert begin - end values
		
		fetchData();
		restructureData();
		// Must follow fetchData, whose queries join on the file ids in metrics_temp; clearing
		// earlier would find no annotations. Files with no complete pair get no new row.
		clearTable();
		
		// insert the resolved begin - end values
		PreparedStatement stmt = getStmt(INS_TEMP_BEGIN_END);
		if (stmt != null) {
			Iterator<Integer> it = fileToStartEnd.keySet().iterator();
			while (it.hasNext()) {
				Integer fileID = it.next();
				List<StartEnd> annot = fileToStartEnd.get(fileID);
				if (annot != null) {
					Iterator<StartEnd> iter = annot.iterator();
					while (iter.hasNext()) {
						StartEnd o = iter.next();
						addBatchParams (stmt, fileID, o);
						
					}
				}
			}
			
			executeInsertBatch(stmt);
		}
	}
	
	private void addBatchParams (PreparedStatement stmt, Integer fileID, StartEnd o) {
		try {
			// Pairs missing either line are skipped.
			if (o != null &&  o.start != null && o.end != null) {
				stmt.setInt(1, fileID);
				stmt.setInt(2, o.start);
				stmt.setInt(3, o.end);
				stmt.addBatch();
			}
			
		} catch (SQLException e) {
			
			L.error("Cannot add parameter", e);
		}
		
	}
	
	private void executeInsertBatch(PreparedStatement stmt) {
		try {
			// All pairs go in one batch and are committed together; a failure is only logged.
			stmt.executeBatch();
			connection.commit();
		} catch (SQLException e) {
			
			L.error("Cannot execute batch insert ", e);
		}
		
	}
	
	/**
	 * Returns null when preparation fails; callers test for null and skip their work.
	 */
	private PreparedStatement getStmt(String SQL) {
		PreparedStatement stmt = null;
		try {
			stmt = connection.prepareStatement(SQL);
		} catch (SQLException e) {
			
			L.error("cannot prepare statement for insertion :\n{}", SQL, e);
		}
		return stmt;
	}
	
}
