/*
 * Finds, for each file id listed in metrics_temp, the depth in the inheritance tree of the
 * structure whose name matches the file name. Structures are loaded into mapT, and extension links
 * are read into a forest of lists, each holding a parent first and its direct subtypes after it.
 * Parents outside the listed files are looked up round by round. A breadth-first walk from the
 * roots then stores each structure's depth. The metrics_temp table holds file ids, then structure
 * ids, then file ids again, so the steps must run in the order the public method calls them.
 */
package com.ez.java.project.reports.metrics;

import com.ez.java.project.reports.db.EZPrepStmtPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"rawtypes"})
public class DepthInInheritanceTreeNew {

	public static final String COPYRIGHT = "\n" +
	"\n" + "Licensed Materials - Property of Example Vendor\n" +
	"5737-B16\n" + "\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n" + "\n";

	// Each row links a structure id from metrics_temp (oldID) to the referable id of the type
	// named in its extension (newID), so metrics_temp must hold structure ids, not file ids, when
	// this runs.
	private static final String GET_PARENT_ID_ALL = new String(
	        "SELECT a.referableid AS newID, b.structureid AS oldID "
	        + "FROM referrences AS a "
	        + "INNER JOIN extensions AS b "
	        + "ON b.typeid = a.referenceid "
	        + "WHERE b.structureid  IN (select metrics_int from metrics_temp);");
	
	// Reads every structure declared in the files whose ids are in metrics_temp, with both the
	// structure name and the file name for the final match.
	private static final String GET_INITIAL_TEMP = new String(
			"select a.referableid as strID, a.sname as strName, d.fileid as fID, d.fname as FILENAME"
			+ " from structures as a inner join referables as b on b.referableid = a.referableid"
			+ " inner join metrics_temp as c on b.fileid = c.metrics_int"
			+ " inner join files as d on c.metrics_int = d.fileid;");
	private static final String DEL_TEMP_ALL  = new String("delete from metrics_temp;");
	private static final String INS_TEMP_ONE  = new String("insert into metrics_temp (metrics_int) values(?);");
	
	private Connection connection = null;
	private Logger L = LoggerFactory.getLogger(DepthInInheritanceTreeNew.class);
	
	private EZPrepStmtPool prepStmt;
	
	// Cleared and refilled by each public call and returned as the same object, so a later call
	// changes a map the caller already holds.
	private HashMap<Long,Long> fileidToResults = new HashMap<Long,Long>();
	// Keyed by structure id and holding only structures from the listed files, so parents found
	// elsewhere pass depth on but get none stored.
	private HashMap<Long,ClassT> mapT = new HashMap<Long,ClassT>();
	// Structure ids to write into metrics_temp for the first parent lookup.
	private List<ClassT> listT = new ArrayList<ClassT>();
	private PreparedStatement deleteAllStmt;
	private PreparedStatement insertAllStmt;
	private PreparedStatement selectTempValuesStmt;
	// Every id in mapT gets its own single-element list first, so the walk can always find a list
	// headed by any listed structure.
	private List<TreeSetBV> forest = new ArrayList<TreeSetBV>();
	// Holds parent ids from the latest lookup that are not in mapT and had no list yet; the next
	// round queries these.
	private List<Long> unknown = new ArrayList<Long>();
	// Holds every id recorded as a subtype; a list head found here is not a root.
	private List<Long> onlyChildren = new ArrayList<Long>();
	
	public DepthInInheritanceTreeNew(Connection connection) {
		this.connection = connection;
	}
	
	// Statements are prepared directly on the pool's connection rather than taken from the pool.
	public DepthInInheritanceTreeNew(EZPrepStmtPool prepStmt) {
	    this.prepStmt = prepStmt;
	    this.connection = prepStmt.getConnection();
	}
	
	
	// Reads all structures of the files in metrics_temp into mapT, each with depth 0, and gives
	// each its own single-element tree. This uses the connection directly (the pool's, for the
	// pool constructor).
	private void fillMapT() {
		try{
			// If this query fails, mapT stays empty and later steps find nothing, but the three
			// statements below are still prepared.
			PreparedStatement getInitStmt = connection.prepareStatement(GET_INITIAL_TEMP);
			ResultSet rs = getInitStmt.executeQuery();
			while(rs.next()){
				ClassT t = new ClassT();
				t.strID = rs.getLong("strID");
				t.strName = rs.getString("strName");
				t.fileID = rs.getLong("fID");
				t.fileName = rs.getString("FILENAME");
				t.max = new Integer(0);
				mapT.put(t.strID, t);
			}
			rs.close();
			getInitStmt.close();
			// Iteration follows HashMap order, so the order of listT and forest is not the order
			// of the query.
			Iterator it = mapT.keySet().iterator();
			while(it.hasNext()){
				Long strID = (Long)it.next();
				ClassT t = (ClassT)mapT.get(strID);
				if(t != null){
					listT.add(t);
					createTree(t.strID);
				}
			}
		}catch (SQLException e){
			L.error("Cannot get initial values from temp table ", e);
		}
		try{
			// These are prepared on each run and closed in clear(), so one instance can run
			// several times.
			deleteAllStmt = connection.prepareStatement(DEL_TEMP_ALL);
			insertAllStmt = connection.prepareStatement(INS_TEMP_ONE);
			selectTempValuesStmt = connection.prepareStatement(GET_PARENT_ID_ALL);
		}catch (SQLException e){
			L.error("Cannot initialize stmts ", e);
		}
		
	}

	private void deleteTempAll(){
		try{
			if(deleteAllStmt != null)
				deleteAllStmt.execute();
		}catch (SQLException e){
			L.error("Cannot delete all values from metrics_temp table ", e);
		}
	}
	
	// Writes every structure id in listT as one batch and commits; the caller empties the table
	// first.
	private void insertTempValues(){
		if(insertAllStmt != null){
			try{
				insertAllStmt.clearParameters();
				insertAllStmt.clearBatch();
				Iterator it = listT.iterator();
				while(it.hasNext()){
					ClassT t = (ClassT)it.next();
					insertAllStmt.setLong(1, t.strID);
					insertAllStmt.addBatch();
				}
				insertAllStmt.executeBatch();
				connection.commit();
			}catch (SQLException e){
				L.error("Cannot insert temp values ", e);
			}
		}
	}
	
	// Keying tempMap by file id drops duplicates when one file holds several structures, so each
	// file id is written back once. A listed file with no structures is not restored.
	private void restoreTempTable(){
		deleteTempAll();
		if(insertAllStmt != null){
			try{
				insertAllStmt.clearParameters();
				insertAllStmt.clearBatch();
				HashMap<Long,Long> tempMap = new HashMap<Long,Long>();
				Iterator it = mapT.keySet().iterator();
				while(it.hasNext()){
					Long strID = (Long)it.next();
					ClassT t = (ClassT)mapT.get(strID);
					if(t != null){
						Long fileID = t.fileID;
						tempMap.put(fileID, strID);
					}
				}
				Iterator it1 = tempMap.keySet().iterator();
				while(it1.hasNext()){
					Long fileID = (Long)it1.next();
					insertAllStmt.setLong(1, fileID);
					insertAllStmt.addBatch();
				}
				insertAllStmt.executeBatch();
				connection.commit();
			}catch (SQLException e){
				L.error("Cannot insert temp values ", e);
			}
		}
	}
	
	// Clears listT and unknown before reading. A row with newID 0 or below is skipped, which
	// includes a NULL read by getLong as 0.
	private void selectTempValuesInit(){
		if(selectTempValuesStmt != null){
			try{
				ResultSet rs = selectTempValuesStmt.executeQuery();
				listT.clear();
				unknown.clear();
				while(rs.next()){
					Long refIDnew = rs.getLong("newID");
					Long strIDold = rs.getLong("oldID");
					if(strIDold != null && refIDnew != null && refIDnew > 0){
						// A parent without a list starts a new one as [parent, child]; an existing
						// list just gains the child.
						TreeSetBV tree = findTreeWithRoot(refIDnew);
						if(tree == null){
							tree = new TreeSetBV();
							tree.add(refIDnew);
							tree.add(strIDold);
							onlyChildren.add(strIDold);
							if(!mapT.containsKey(refIDnew))
								unknown.add(refIDnew);
							forest.add(tree);
						}else{
							tree.add(strIDold);
							onlyChildren.add(strIDold);
						}
					}
				}
			}catch (SQLException e){
				L.error("Cannot insert temp values ", e);
			}
		}
	}
	
	private void createTree(Object o){
		TreeSetBV set  = new TreeSetBV();
		set.add(o);
		forest.add(set);
	}
	
	// Scans linearly and returns the first list whose head equals root, or null; every list is
	// created with an element, so first() always has one.
	private TreeSetBV findTreeWithRoot(Long root){
		TreeSetBV result = null;
		Iterator it = forest.iterator();
		while(it.hasNext()){
			TreeSetBV tree = (TreeSetBV)it.next();
			if(tree != null && tree.first() != null && ((Long)tree.first()).longValue() == root.longValue()){
				result = tree;
				break;
			}
		}
		return result;
	}
	
	/* currently unused */
	@SuppressWarnings("unused")
	private TreeSetBV findTreeWithNotRootElement(Long root){
		TreeSetBV result = null;
		Iterator it = forest.iterator();
		while(it.hasNext()){
			TreeSetBV tree = (TreeSetBV)it.next();
			if(tree != null && tree.first() != null && ((Long)tree.first()).longValue() != root.longValue() && tree.contains(root)){
				result = tree;
				break;
			}
		}
		return result;
	}
	
	// Repeats the parent-reading logic for a later round. Clearing unknown first leaves only the
	// parents first seen in this round.
	private void readResultSetStructures(ResultSet rs){
		try{
			unknown.clear();
			while(rs.next()){
				Long refIDnew = rs.getLong("newID");
				Long strIDold = rs.getLong("oldID");
				if(strIDold != null && refIDnew != null && refIDnew > 0){
					TreeSetBV tree = findTreeWithRoot(refIDnew);
					if(tree == null){
						tree = new TreeSetBV();
						tree.add(refIDnew);
						tree.add(strIDold);
						onlyChildren.add(strIDold);
						if(!mapT.containsKey(refIDnew))
							unknown.add(refIDnew);
						forest.add(tree);
					}else{
						tree.add(strIDold);
						onlyChildren.add(strIDold);
					}
				}
			}
		}catch (SQLException e){
			L.error("Cannot read result set", e);
		}
	}
	
	// Repeatedly looks up the ancestors of unknown parents until none remain. A failing query
	// is logged and ends the lookup.
	private void resolveUnknowns(){
		// Each id enters unknown at most once, because it is added only when no list has it as
		// head, and such a list is made at once; so the loop ends. Example: a listed class A
		// extends B from elsewhere, and B extends C. Round 1 queries B and finds C, then round 2
		// queries C, finds no parent and leaves unknown empty.
		while(!unknown.isEmpty()){
			try{
				deleteTempAll();
				// The batch replaces the table's contents with the unknown ids so the parent query
				// runs on them.
				insertAllStmt.clearParameters();
				insertAllStmt.clearBatch();
				Iterator it = unknown.iterator();
				while(it.hasNext()){
					Long o = (Long)it.next();
					insertAllStmt.setLong(1, o);
					insertAllStmt.addBatch();
				}
				insertAllStmt.executeBatch();
				ResultSet rs = selectTempValuesStmt.executeQuery();
				readResultSetStructures(rs);
			}catch(SQLException e){
				L.error("Cannot get str id ", e);
				break;
			}
		}
		unknown.clear();
	}
	
	// A head counts as a root unless some other list holds it as a non-head element.
	private LinkedList getAllRoots(){
		LinkedList q = new LinkedList();
		Iterator it = forest.iterator();
		while(it.hasNext()){
			TreeSetBV tree = (TreeSetBV)it.next();
			Object root = tree.first();
			boolean isRoot = true;
			Iterator iter = forest.iterator();
			while(iter.hasNext()){
				TreeSetBV otherTree = (TreeSetBV)iter.next();
				if(otherTree != tree && otherTree.contains(root) && otherTree.first() != root){
					isRoot = false;
					break;
				}
			}
			if(isRoot){
				BFComput bfComput = new BFComput();
				bfComput.id = (Long)root;
				bfComput.max = 0;
				q.add(bfComput);
			}
		}
		return q;
	}
	
	// Puts at depth 0 every list head never recorded as a subtype; both branches build the same
	// entry.
	private LinkedList getAllCorrectRoots(){
		LinkedList q = new LinkedList();
		Iterator it = forest.iterator();
		while(it.hasNext()){
			TreeSetBV tree = (TreeSetBV)it.next();
			Object root = tree.first();
			if(root != null && tree.size() == 1 && !onlyChildren.contains(root)){
				BFComput bfComput = new BFComput();
				bfComput.id = (Long)root;
				bfComput.max = 0;
				q.add(bfComput);
			}else if(root != null && !onlyChildren.contains(root)){
				BFComput bfComput = new BFComput();
				bfComput.id = (Long)root;
				bfComput.max = 0;
				q.add(bfComput);
			}
		}
		return q;
	}
	
	// Each subtype is reached at its parent's depth plus 1. For example, with lists [P, A] and [A,
	// B], P gives A depth 1 and then B depth 2. The queue is handled in nondecreasing depth order,
	// so the last depth stored for a structure reached by several paths is the largest.
	private void bf(LinkedList q){
		
		while(!q.isEmpty()){
			BFComput head = (BFComput)q.pollFirst();
			TreeSetBV tree = findTreeWithRoot(head.id);
			Iterator it = tree.iterator();
			while(it.hasNext()){
				Long id = (Long)it.next();
				if(id.longValue() != head.id.longValue()){
					BFComput tail = new BFComput();
					tail.id = id;
					tail.max = head.max + 1;
					ClassT t = (ClassT)mapT.get(tail.id);
					if(t != null)
						t.max = tail.max;
					q.add(tail);
				}
			}
		}
	}
	
	// Empties all per-run state and closes the three statements so the next run starts fresh.
	private void clear(){
		listT.clear();
		mapT.clear();
		unknown.clear();
		forest.clear();
		onlyChildren.clear();
		try{
			if(deleteAllStmt != null)
				deleteAllStmt.close();
			if(insertAllStmt != null)
				insertAllStmt.close();
			if(selectTempValuesStmt != null)
				selectTempValuesStmt.close();
		}catch(SQLException e){
			L.error("Cannot close statemens ", e);
		}
	}
	
	/** 
	 * Computes the Depth In Inheritance Tree for the files listed in the
	 * metrics_temp table: builds the inheritance forest for all structures of
	 * those files (resolving ancestors declared elsewhere) and walks it
	 * breadth-first from the roots.
	 * 
	 * Returns a map from fileID to the depth of the structure whose name
	 * equals the file name. The metrics_temp table is refilled with the
	 * file ids afterwards.
	 */
	public HashMap<Long,Long> computeDepthInInheritanceTreeForMainClass4All_new(){
		fillMapT();
		// From here metrics_temp holds structure ids instead of file ids.
		deleteTempAll();
		insertTempValues();
		selectTempValuesInit();
		resolveUnknowns();
		LinkedList q = getAllCorrectRoots();
		bf(q);
		// Only structures whose name equals the file name, ignoring case, produce an entry; if
		// several match in one file, the last in map order wins.
		fileidToResults.clear();
		Iterator it = mapT.keySet().iterator();
		while(it.hasNext()){
			Long strID = (Long)it.next();
			ClassT t = (ClassT)mapT.get(strID);
			if(t.fileName.equalsIgnoreCase(t.strName)){
				fileidToResults.put(t.fileID, new Long(t.max.intValue()));
				t.max.intValue();
			}
		}
		// Puts the file ids back, so the caller finds metrics_temp as it left it, apart from files
		// with no structures.
		restoreTempTable();
		clear();
		return this.fileidToResults;
	}
	
	public static class ClassNameAndID {
		String name;
		Long id;
	}

	static class ClassNameAndDepth {
		String name;
		int depth;
	}
	
	// A queue entry pairing an id with the depth it was reached at.
	private static class BFComput{
		Long id;
		int max = 0;
	}
	
	// One loaded structure; max holds its depth, starting at 0 and set by the walk.
	static class ClassT{
		Long strID;
		String strName;
		Long fileID;
		String fileName;
		Integer max;
	}
	
	// The list's first element is the parent; first() uses get(0), which throws
	// IndexOutOfBoundsException on an empty list.
	private static class TreeSetBV extends ArrayList{
		public Object first(){
			return super.get(0);
		}
	}
}
