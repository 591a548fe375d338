/*
 * Computes, for each main class in the files listed in metrics_temp, how many classes descend from
 * it directly or indirectly. fillMapT loads the structures of those files and prepares three
 * statements. The structure ids are then written back into metrics_temp, and a parent query links
 * each structure to its supertype; resolveUnknowns repeats that query for supertypes outside the
 * loaded set. The links form forest, a list of parent-plus-children lists, which bf walks upward
 * from childless nodes while summing counts into mapT. All these steps share the working fields,
 * so the public method runs them in a fixed order and clear() empties them afterwards.
 */
package com.ez.java.project.reports.metrics;

import com.ez.java.compiler.utils.Utils;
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

public class NumberOfDescendantsNew {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Corp. 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";
	
//results for a project
//<main class name and file id, numberOfDescendants>
	public static class ClassNameAndID {
		String name;
		Long id;
	}
	static class ClassNameAndDepth {
		String name;
		int depth;
	}
	/**
	 * Filled by the public method and returned directly; the next call clears and refills this
	 * same map object.
	 */
	private HashMap<ClassNameAndID,Long> fileidToResults=new HashMap<ClassNameAndID,Long>();
	
//------SQL queries--------------------------------------------------------
	private static final String GET_PARENT_ID_ALL = new String("SELECT a.referableid AS newID, b.structureid AS oldID FROM referrences AS a INNER JOIN extensions AS b ON b.typeid = a.referenceid WHERE b.structureid  IN (select metrics_int from metrics_temp);");
	/**
	 * Expects metrics_temp to hold file ids on entry and returns every structure in those files
	 * with its file name and the file and project paths, which fillMapT reads as columns 5 and 6.
	 */
	private static final String GET_INITIAL_TEMP = new String("select a.referableid as strID, a.sname as strName, d.fileid as fID, d.fname as FILENAME, d.path, projects.path AS prjPath from structures as a inner join referables as b on b.referableid = a.referableid inner join metrics_temp as c on b.fileid = c.metrics_int inner join files as d on c.metrics_int = d.fileid INNER JOIN projects ON d.projectid = projects.id;");
	private static final String DEL_TEMP_ALL = new String("delete from metrics_temp;");
	private static final String INS_TEMP_ONE = new String("insert into metrics_temp (metrics_int) values(?);");

//--------------------------------------------------------------------------
	private Connection connection=null;
	private Logger L=LoggerFactory.getLogger(NumberOfDescendantsNew.class);
	
	private EZPrepStmtPool prepStmt;
	public NumberOfDescendantsNew(Connection connection){
		this.connection=connection;
	}
	/**
	 * The shown methods use only the pool's connection, not its pooled statements.
	 */
	public NumberOfDescendantsNew(EZPrepStmtPool prepStmt){
		this.prepStmt=prepStmt;
		this.connection=prepStmt.getConnection();
	}

//------------------------------------------------------------------------	

	static class ClassT {
		Long strID;
		String strName;
		Long fileID;
		String fileName;
		Integer max;
		public String path;
		@Override
		public String toString() {
			return new StringBuilder().append("{strID=").append(strID).append("; strName=").append(strName).append(";max=").append(max).append("; fileID=").append(fileID).append("; fileName").append(fileName).append(" }").toString();
		}
		
	}
	private HashMap<Long, ClassT> mapT = new HashMap<Long, ClassT>();
	private List<ClassT> listT = new ArrayList<ClassT>();
	private PreparedStatement deleteAllStmt;
	private PreparedStatement insertAllStmt;
	private PreparedStatement selectTempValuesStmt;
	/**
	 * Element 0 is a parent id and the rest are the ids of its direct children, not a whole
	 * subtree; first() needs a non-empty list, and every tree built here starts with at least one
	 * element.
	 */
	private static class TreeSetBV extends ArrayList{
		public Object first(){
			return super.get(0);
		}
		
	}
	
	/**
	 * One list per parent id. Known structures get a singleton from createTree so that children
	 * found later attach to it; every lookup scans the whole list.
	 */
	private List<TreeSetBV> forest = new ArrayList<TreeSetBV>();
	/**
	 * Parent ids met that are not in mapT, whose own parents still have to be queried.
	 */
	private List<Long> unknown = new ArrayList<Long>();
	/**
	 * Ids seen as a child, and ids seen as a parent with at least one child; getAllCorrectLeaves
	 * uses both to find childless nodes.
	 */
	private List<Long> onlyChildren = new ArrayList<Long>();
	private List<Long> onlyRoots = new ArrayList<Long>();
	
	/**
	 * Both the query and the later statements use connection (the pool's, for the pool
	 * constructor).
	 */
	private void fillMapT(){
		try {
			PreparedStatement getInitStmt = connection.prepareStatement(GET_INITIAL_TEMP);
			ResultSet rs = getInitStmt.executeQuery();
			ClassT t = null;
			String path = null;
			String prjPath = null;
			while(rs.next()){
				t = new ClassT();
				t.strID = rs.getLong("strID");
				t.strName = rs.getString("strName");
				t.fileID = rs.getLong("fID");
				t.fileName = rs.getString("FILENAME");
				path = rs.getString(5);
				prjPath = rs.getString(6);
				// The path is made relative to the project when both paths are known; otherwise
				// the raw path is kept, and if that is null too, the reported name gets no path
				// suffix.
				if(path!=null && prjPath!=null) {
				 L.trace("path={}", path);
				 L.trace("prjPath={}", prjPath);
				 String pathInProject = Utils.pathInProject(path, prjPath);
				 L.trace("pathInProject={}", pathInProject);
									
				 t.path = pathInProject;
				}else if(path!=null) {
				   t.path = path;
				}				
				
				t.max = new Integer(0);
				
				mapT.put(t.strID, t);
			}
			rs.close();
			getInitStmt.close();
			// Each key gets a singleton tree and an entry in listT, which insertTempValues later
			// writes to metrics_temp.
			Iterator it = mapT.keySet().iterator();
			while(it.hasNext()){
				Long strID = (Long)it.next();
				t = mapT.get(strID);
				if(t!=null){
					listT.add(t);
					createTree(t.strID);
				}
			}
		} catch (SQLException e) {
			L.error("Cannot get initial values from temp table ", e);
		}
		// Prepared even if the query above failed; a failed prepare leaves the field null, and
		// deleteTempAll, insertTempValues and selectTempValuesInit then skip their work.
		try {
			deleteAllStmt = connection.prepareStatement(DEL_TEMP_ALL);
			insertAllStmt = connection.prepareStatement(INS_TEMP_ONE);
			selectTempValuesStmt = connection.prepareStatement(GET_PARENT_ID_ALL);
		} catch (SQLException e) {
			L.error("Cannot initialize stmts ", e);
		}
	}
	
	private void deleteTempAll(){
		try {
			if(deleteAllStmt!=null){
				deleteAllStmt.execute();
			}
		} catch (SQLException e) {
			L.error("Cannot delete all values from metrics_temp table ",e);
		}
	
	}
	
	/**
	 * Writes every structure id in listT as one batch and commits, so the parent query afterwards
	 * sees structure ids in place of file ids; nothing is written when listT is empty.
	 */
	private void insertTempValues(){
		if(insertAllStmt!=null){
			try{
				insertAllStmt.clearParameters();
				insertAllStmt.clearBatch();
				ClassT t = null;
				Iterator it = listT.iterator();
				while(it.hasNext()){
					t = (ClassT)it.next();
					insertAllStmt.setLong(1, t.strID);
					insertAllStmt.addBatch();
				}
				insertAllStmt.executeBatch();
				connection.commit();
			}catch (SQLException e) {
				L.error("Cannot insert temp values ",e);
			}
		}
	}
	
	/**
	 * Records the tree's parent in onlyRoots once; the contains check prevents duplicates.
	 */
	private void markItsRoot(TreeSetBV tree){
		Object root = tree.first();
		if(!onlyRoots.contains(root)){
			onlyRoots.add((Long)root);
		}
	}
	
	/**
	 * Reads the first round of links. A parent that already has a tree gets the child appended;
	 * otherwise a new two-element tree is made, and a parent absent from mapT goes into unknown
	 * for resolveUnknowns.
	 */
	private void selectTempValuesInit(){
		if(selectTempValuesStmt!=null){
			try{
				ResultSet rs = selectTempValuesStmt.executeQuery();
				listT.clear();
				
				unknown.clear();
				Long refIDnew = null;
				Long strIDold = null;
				TreeSetBV tree = null;
				while(rs.next()){
					refIDnew = rs.getLong("newID");
					strIDold = rs.getLong("oldID");
					// getLong returns 0 for SQL NULL, so refIDnew>0 drops rows that have no parent
					// id.
					if(strIDold!=null && refIDnew!=null && refIDnew>0){
						tree = findTreeWithRoot(refIDnew);
						if(tree==null){
							tree = new TreeSetBV();
							tree.add(refIDnew);
							onlyRoots.add(refIDnew);
							tree.add(strIDold);
							onlyChildren.add(strIDold);
							if(!mapT.containsKey(refIDnew)){
								unknown.add(refIDnew);
							}
							forest.add(tree);
						}else{
							tree.add(strIDold);
							onlyChildren.add(strIDold);
							markItsRoot(tree);
						}
					}
				}
				
			}catch (SQLException e) {
				L.error("Cannot insert temp values ",e);
			}
		}
	}
	
	private void createTree(Object o) {
		TreeSetBV set = new TreeSetBV();
		set.add(o);
		forest.add(set);
	}

	/**
	 * Returns the first tree whose parent equals root, compared by long value, or null if there is
	 * none.
	 */
	private TreeSetBV findTreeWithRoot(Long root) {
		TreeSetBV result = null;
		Iterator it = forest.iterator();
		while(it.hasNext()){
			TreeSetBV tree = (TreeSetBV)it.next();
			if(tree!=null && tree.first()!=null && ((Long)tree.first()).longValue()==root.longValue()){
				result = tree;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Finds the tree that holds the id as a child rather than as its parent, that is, its parent's
	 * tree; if the id has several parents, only the first tree in forest is returned.
	 */
	private TreeSetBV findTreeWithNotRootElement(Long root) {
		TreeSetBV result = null;
		Iterator it = forest.iterator();
		while(it.hasNext()){
			TreeSetBV tree = (TreeSetBV)it.next();
			if(tree!=null && tree.first()!=null && ((Long)tree.first()).longValue()!=root.longValue() && tree.contains(root)){
				result = tree;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Uses the same linking as selectTempValuesInit for a later round; unknown is cleared first,
	 * so afterwards it holds only the parents newly found in this round.
	 */
	private void readResultSetStructures(ResultSet rs){
		try{
			Long refIDnew = null;
			Long strIDold = null;
			TreeSetBV tree = null;
			
			unknown.clear();
			
			while(rs.next()){
				refIDnew = rs.getLong("newID");
				strIDold = rs.getLong("oldID");
				if(strIDold!=null && refIDnew!=null && refIDnew>0){
					tree = findTreeWithRoot(refIDnew);
					if(tree==null){
						tree = new TreeSetBV();
						tree.add(refIDnew);
						onlyRoots.add(refIDnew);
						tree.add(strIDold);
						onlyChildren.add(strIDold);
						
						if(!mapT.containsKey(refIDnew)){
							unknown.add(refIDnew);
						}
						forest.add(tree);
					}else{
						tree.add(strIDold);
						onlyChildren.add(strIDold);
						markItsRoot(tree);
					}
				}
			}
		}catch (SQLException e) {
			L.error("Cannot read result set", e);
		}
	}
	
	/**
	 * Climbs the hierarchy one level per round: the unknown parent ids replace the contents of
	 * metrics_temp and the parent query runs again. The loop stops when a round adds no new
	 * unknown parent, or after an SQL error, which clears unknown.
	 */
	private void resolveUnknowns(){
		while(!unknown.isEmpty()){
			try {
				deleteTempAll();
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
			} catch (SQLException e) {
				L.error("Cannot get str id ", e);
				unknown.clear();
			}
		}
		unknown.clear();
	}
	/**
	 * Builds a node with max 0 for each tree whose parent id does not appear as a child in any
	 * other tree.
	 */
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
				if(otherTree!=tree){
					if(otherTree.contains(root) && otherTree.first()!=root){
						isRoot = false;
						break;
					}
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
	
	/**
	 * Both branches pick childless nodes, because a tree longer than one always has its parent in
	 * onlyRoots, so only singletons pass. The first branch also takes ids with no parent; bf drops
	 * those, since no tree holds them as a child.
	 */
	private LinkedList getAllCorrectLeaves(){
		LinkedList q = new LinkedList();
		Iterator it = forest.iterator();
		while(it.hasNext()){
			TreeSetBV tree = (TreeSetBV)it.next();
			Object root = tree.first();
			if(root!=null && tree.size()==1 && !onlyChildren.contains(root)){
				BFComput bfComput = new BFComput();
				bfComput.id = (Long)root;
				bfComput.max = 0;
				q.add(bfComput);
			}else if(root!=null && onlyChildren.contains(root) && !onlyRoots.contains(root)){
				BFComput bfComput = new BFComput();
				bfComput.id = (Long)root;
				bfComput.max = 0;
				q.add(bfComput);
			}
		}
		return q;
	}
	
	/**
	 * Returns the one shared node for an id and creates it with max 0 on first use, so
	 * contributions from several children add into the same object.
	 */
	private BFComput getUniqueNode(Long node, List<BFComput> unique){
		BFComput result = null;
		Iterator it = unique.iterator();
		while(it.hasNext()){
			BFComput o = (BFComput)it.next();
			if(o!=null && o.id.longValue()==node.longValue()){
				result = o;
				break;
			}
		}
		if(result==null){
			result = new BFComput();
			result.id = node;
			result.max = 0;
			unique.add(result);
		}
		return result;
	}
	
	// propagates descendant counts from the leaves up to their parents
	private void bf(LinkedList q) {
		List<BFComput> uniqueNodes = new ArrayList<BFComput>();
		// Keyed by node identity; this works because each id is represented by exactly one node
		// object.
		HashMap<BFComput,Integer> propagated = new HashMap<BFComput,Integer>();
		while(!q.isEmpty()){
			BFComput leaf = (BFComput)q.pollFirst();
			TreeSetBV tree = findTreeWithNotRootElement(leaf.id);
			if(tree!=null){
				Long root = (Long)tree.first();
				BFComput upper = getUniqueNode(root,uniqueNodes);
				// A child's first send adds its count plus 1 for itself (subtracting -1); later
				// sends from the same child add only the change since. Example: A has children B
				// and C, B has child D, queue [D, C]: D gives B 1, C gives A 1, then B gives A
				// 1+1, so A=3 and B=1.
				int sent = propagated.containsKey(leaf) ? propagated.get(leaf).intValue() : -1;
				upper.max = upper.max + leaf.max - sent;
				propagated.put(leaf, leaf.max);
				// Ancestors outside mapT have no ClassT, so they carry counts upward but are not
				// reported.
				ClassT t = mapT.get(upper.id);
				if(t!=null){
					t.max = upper.max;
				}
				// A parent already queued is not queued again, but it may be requeued after it was
				// polled; it then passes on only what it gained since.
				if(!q.contains(upper)){
					q.add(upper);
				}
			}
		}
	}
	
	/**
	 * Empties all working state and closes the three statements, which fillMapT prepares anew on
	 * the next call.
	 */
	private void clear(){
		listT.clear();
		mapT.clear();
		unknown.clear();
		forest.clear();
		onlyChildren.clear();
		onlyRoots.clear();
		try {
			if(deleteAllStmt!=null){
				deleteAllStmt.close();
			}
			if(insertAllStmt!=null){
				insertAllStmt.close();
			}
			if(selectTempValuesStmt!=null){
				selectTempValuesStmt.close();
			}
		} catch (SQLException e) {
			L.error("Cannot close statemens ", e);
		}
	}
	
	/**
	 * Needs metrics_temp to hold the file ids of interest on entry; on return the table holds the
	 * ids of the last parent query instead.
	 */
	public HashMap<ClassNameAndID, Long> computeNumberOfDescendantsForMainClass4All_new(){
		fillMapT();
		deleteTempAll();
		insertTempValues();
		selectTempValuesInit();
		resolveUnknowns();
		LinkedList q = getAllCorrectLeaves();
		
		bf(q);
		
		fileidToResults.clear();
		ClassNameAndID nameID;
		Iterator it = mapT.keySet().iterator();
		while(it.hasNext()){
			Long strID = (Long)it.next();
			ClassT t = mapT.get(strID);
			// The comparison ignores case; every other structure in the file still counts toward
			// its ancestors but gets no entry.
			if(t.fileName.equalsIgnoreCase(t.strName)){ //only main class
				nameID = new ClassNameAndID();
				nameID.id = t.fileID;
				//non-unique - add path												
				nameID.name = (t.path!=null && !t.path.isEmpty())?t.fileName.concat("(").concat(t.path).concat(")"):t.fileName;									 

				fileidToResults.put(nameID, new Long(t.max.intValue()));
				t.max.intValue();
			}
		}
		clear();
		return fileidToResults;
	}
	
	/**
	 * Queue node: a structure id and the descendant count gathered for it so far.
	 */
	private static class BFComput{
		@Override
		public String toString() {
			return new StringBuilder().append("{id=").append(id).append("; max=").append(max).append("}").toString();
		}
		
		Long id;
		int max;
	}
}
