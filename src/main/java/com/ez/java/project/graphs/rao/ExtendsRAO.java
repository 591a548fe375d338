/*
 * Finds the superclass names of each input class and stores them on its ImportInheritObject
 * through addExtends. computeResultsList chooses the queries by dbServer. For "sqlServer" in any
 * case, one query returns the name parts of each reference. For any other value, a first query
 * looks for the extended class among known structures, and a second runs only when the first finds
 * nothing, returning the raw reference name parts. Both statements are prepared once, reused for
 * every input and closed at the end. currentPackage is state shared by the parsers and
 * dealWithNames, reset at the start of each parse.
 */
package com.ez.java.project.graphs.rao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtendsRAO extends AbstractImportInheritRAO {


	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";	
	
	private static final Logger L = LoggerFactory.getLogger(ExtendsRAO.class);
  
    /**
     * Walks from the class's extension rows to the referenced type and returns one row per name
     * part, ordered by reference and then sequence. The parts of one reference therefore arrive
     * together, and getExtends treats sequence 1 as the start of a new name. The package is filled
     * only when the referenced type resolves to a known structure.
     */
    private static final String GET_EXTENDS = new String(
    		"SELECT aa.sname AS NAMES, aaa.qname AS PACKAGES, f.sname AS REFNAMES, f.sequence AS SEQU " +
    		"FROM packages AS aaa " +
    	    " RIGHT JOIN structures AS aa " +
    	    "ON aa.packageid = aaa.referableid " +
    	    "RIGHT JOIN referrences AS a " +
    	    " ON aa.referableid = a.referableid " +
    		"RIGHT JOIN extensions AS b " +
    		"ON a.referenceid = b.typeid " +
    		" RIGHT JOIN structures AS c " +
    		" ON c.referableid = b.structureid "+
    		"RIGHT JOIN referables AS d " + 
    		" ON d.referableid = c.referableid "+
    		"RIGHT JOIN files AS e " + 
    		" ON e.fileid = d.fileid  "+
            "RIGHT JOIN refnames AS f "+
    		"ON f.referenceid = a.referenceid " +
    		"WHERE c.sname = ? " +
    		"AND e.fname = ? " + 
    		"AND e.path = ? " +
    		"ORDER BY f.referenceid, f.sequence"); 
    
    /**
     * Used for every dialect other than SQL Server. Yields the simple name and package of each
     * extended class whose reference resolves to a structure in the database, bound to class name,
     * file name and folder path in that order.
     */
    private static final String GET_EXTENDS_WHEN_CLASS_DEFINED_HSQL = new String(
    		"SELECT  doilea.sname AS NAMES , packages.qname AS PACKAGES " + 
    		"FROM structures " +
    		"INNER JOIN extensions " + 
    		"ON extensions.structureid = structures.referableid " +
    		"INNER JOIN referrences " +
    		"ON referrences.referenceid = extensions.typeid " +
    		"INNER JOIN structures AS doilea " +
    		"ON doilea.referableid = referrences.referableid " +
    		"RIGHT JOIN packages " + 
    		"ON packages.referableid = doilea.packageid " + 
    		"INNER JOIN referables " + 
    		"ON structures.referableid = referables.referableid " +
    		"INNER JOIN files " + 
    		"ON referables.fileid = files.fileid " +
    		"WHERE structures.sname = ? " +
    		"AND files.fname = ?  " +
    		"AND files.path = ? " +
    		";");
    
    /**
     * Fallback that returns the raw name parts of each extension reference in reference and
     * sequence order, with no package column.
     */
    private static final String GET_EXTENDS_WHEN_CLASS_NOT_DEFINED_HSQL = new String(
    		"SELECT  refnames.sname AS REFNAMES ," +
    			 "refnames.sequence AS SEQU " +  
    		"FROM structures " +
			"INNER JOIN extensions " +  
			"ON extensions.structureid = structures.referableid " +
			"INNER JOIN refnames " + 
			" ON refnames.referenceid = extensions.typeid " +
			"INNER JOIN referables " + 
			"ON structures.referableid = referables.referableid " + 
			" INNER JOIN files " + 
			"ON referables.fileid = files.fileid " +
			" WHERE structures.sname = ? " +
			"AND files.fname = ?  " +
			"AND files.path = ? " +
			"ORDER BY refnames.referenceid, refnames.sequence " +
			";");
			
	/**
	 * Package of the reference being assembled. dealWithNames sets it from each row with a
	 * non-null package, and it is cleared after each finished name.
	 */
	private String currentPackage;
    
	/**
	 * @param input
	 * @param conn
	 * @param dbServer
	 */
	protected ExtendsRAO(List<ImportInheritObject>input, Connection conn, final String dbServer) {
		// The dialect name chooses the query set in computeResultsList; each input object must
		// carry a resource, since its file name and path become query parameters.
		this.dbServer = dbServer;
		setInputClasses(input);
		initConnection(conn);
	}
	
	
		
	/**
	 * Parameters follow the placeholder order: class name, file name, folder path. An SQLException
	 * is logged and that class gets no extends added.
	 */
	private void calcQueryResult(final String filename, final String path, String className, final PreparedStatement stmt, 
			final ImportInheritObject model) {
		ResultSet resultSet = null;
		List<ExtendedClass> result = null;
		
		try{
			stmt.clearParameters();
			stmt.setString(1, className);
			stmt.setString(2, filename);
			stmt.setString(3, path);
			
			resultSet = stmt.executeQuery();
			result = getExtends(resultSet);			
			model.addExtends(result);

		}catch (SQLException e) {
			L.error("Cannot retrieve data from database for resource {}, {}", new Object[]{path,filename, e});
		}
	}
	
	
	/**
	 * Same binding as calcQueryResult, but the refnames statement is consulted only when the first
	 * query returns no rows.
	 */
	private void calcQueryResultHSQL(final String filename, final String path, String className, final PreparedStatement stmt,
			final PreparedStatement stmtRefnames, final ImportInheritObject model){
		ResultSet resultSet = null;
		List<ExtendedClass> result = null;
		try{
			stmt.clearParameters();
			stmt.setString(1, className);
			stmt.setString(2, filename);
			stmt.setString(3, path);
			
			resultSet = stmt.executeQuery();
			result = getExtendsHsqlClass(resultSet);
			
			//problem case - one does not exist
			//so make new query to get refnames
			if(result.isEmpty()){
				stmtRefnames.clearParameters();
				stmtRefnames.setString(1, className);
				stmtRefnames.setString(2, filename);
				stmtRefnames.setString(3, path);
				
				resultSet = stmtRefnames.executeQuery();
				result = getExtendsHsqlNoClass(resultSet);
			}
			model.addExtends(result);
		}catch(SQLException e){
			L.error("Cannot retrieve data from database for resource {}, {}", new Object[]{path,filename, e});
		}
		
	}
	
	/**
	 * Joins the name parts of each reference with dots. Rows ("Outer",1), ("Inner",2), ("Base",1)
	 * give "Outer.Inner" when the third row starts a new name, then "Base" after the loop. Each
	 * name takes the last non-null package seen in its rows, or null.
	 */
	private  List<ExtendedClass> getExtends(ResultSet rs) throws SQLException{
		List<ExtendedClass> result = new ArrayList<ExtendedClass>();
		if(rs!=null){
			String pack = "";
		    String refnames = "";
			int sequ = -2;
			
			String allSequ = "";
		  
			currentPackage = null;
			
			while(rs.next()){
				pack = rs.getString("PACKAGES");
		  		refnames = rs.getString("REFNAMES");
				sequ = rs.getInt("SEQU");
				
				// A sequence of 1 closes the name being built, if any, and starts a new one; any
				// other sequence extends the current name.
				if(sequ==1){
					if(allSequ.length()>0){
						//create object with current values is gathered
						ExtendedClass extClass = new ExtendedClass(currentPackage, allSequ);
						result.add(extClass);
						
						allSequ="";
						currentPackage = null;
					}
					//new obj
					allSequ = dealWithNames(refnames,pack);
				}else{
					allSequ += "." + dealWithNames(refnames,pack);
				}		
			}
			//add last one
			if(allSequ.length()>0){
				ExtendedClass extClass = new ExtendedClass(currentPackage, allSequ);
				result.add(extClass);
			}
		}
		return result;
	}
	
	private List<ExtendedClass> getExtendsHsqlClass(ResultSet rs) throws SQLException{
		List<ExtendedClass> result = new ArrayList<ExtendedClass>();
		if(rs!=null){
			String names = "";
			String pack = "";
			currentPackage = null;
			
			while(rs.next()){
				names = rs.getString("NAMES");
				pack = rs.getString("PACKAGES");
				
				// Rows without a class name are skipped; the package is kept as returned, possibly
				// null.
				if(names!=null){
					ExtendedClass extClass = new ExtendedClass(pack, names);
					result.add(extClass);
				}
			}
		}
		return result;
	}
	
	private List<ExtendedClass> getExtendsHsqlNoClass(ResultSet rs) throws SQLException{
		List<ExtendedClass> result = new ArrayList<ExtendedClass>();
		if(rs!=null){
			String refnames = "";
			int sequ = -2;
			
			String allSequ = "";
		  
			currentPackage = null;
			
			while(rs.next()){
		  		refnames = rs.getString("REFNAMES");
				sequ = rs.getInt("SEQU");
				
				if(sequ==1){
					if(allSequ.length()>0){
						//create object with current values is gathered
						ExtendedClass extClass = new ExtendedClass(currentPackage, allSequ);
						result.add(extClass);
						
						allSequ="";
						currentPackage = null;
					}
					//new obj
					allSequ = dealWithNames(refnames,null);
				}else{
					allSequ += "." + dealWithNames(refnames,null);
				}		
			}
			//add last one
			if(allSequ.length()>0){
				ExtendedClass extClass = new ExtendedClass(currentPackage, allSequ);
				result.add(extClass);
			}
		}
		return result;
	}
	  

	/**
	 * Returns refnames, or "" when it is null or empty. As a side effect a non-null pack is
	 * recorded in currentPackage, while a null one leaves it unchanged.
	 */
	private String dealWithNames(String refnames, String pack){
		String concat = "";
		if(pack==null){
		  	pack="";
		}else{
			currentPackage = pack;
		}
		
		if(refnames==null || refnames.length()<=0){
		  	concat ="";
		}else{
			concat = refnames;
		}
		return concat;
	}
	
	
	
	@Override
	protected List<ImportInheritObject> computeResultsList() {
        PreparedStatement stmt = null; 
        PreparedStatement stmtHsqlRefname = null;
        try{ 
        	// Case-insensitive comparison; any other value, null included, takes the two-statement
        	// path.
        	if("sqlServer".equalsIgnoreCase(dbServer)) {
        		stmt = connection.prepareStatement(GET_EXTENDS);
        	} else {
        		stmt = connection.prepareStatement(GET_EXTENDS_WHEN_CLASS_DEFINED_HSQL);
        		//second statement, in case the extended class in not in our db
        		stmtHsqlRefname = connection.prepareStatement(GET_EXTENDS_WHEN_CLASS_NOT_DEFINED_HSQL);
        	}

        	// The same prepared statements are reused for every input; each calc method clears the
        	// parameters before binding new ones.
        	Iterator<ImportInheritObject> it = inputClasses.iterator();
        	while(it.hasNext()){
        		ImportInheritObject obj = it.next();
        		
        		String filename = getFileName(obj.getResource());
        		String path = getPathInProject(obj.getResource());        		
        		String className = obj.getName();
        		
        		if("sqlServer".equalsIgnoreCase(dbServer)){
        			calcQueryResult(filename, path, className, stmt,obj);
        		} else {
        			calcQueryResultHSQL(filename, path, className, stmt, stmtHsqlRefname, obj);
        		}
        		
        		L.debug("finished getclass for resource {}",filename);
        	}

   
        } catch (SQLException e) {
        	// When preparing a statement fails, no input is processed, yet inputClasses is still
        	// returned.
        	L.error("Fail to get preparedStatement that retrieves data ", e);
        } finally {
        	// closeStatement skips null, which covers stmtHsqlRefname, since it is never prepared
        	// on the SQL Server path.
        	closeStatement(stmt);
        	closeStatement(stmtHsqlRefname);
        }
        // Returns the list it was given, with the extends added to each object in place.
        return inputClasses;
	}
	
	
	
	
	
	/**
	 * Name of one extended type, either simple or dotted, together with its package, which may be
	 * null. toString for package "a.b" and name "C" gives "package:{a.b}   name:{C}".
	 */
	public static class ExtendedClass{
		
		private String className;
		private String classPackage;
		
	
		
		/**
		 * @param pack
		 * @param name
		 */
		public ExtendedClass(String pack, String name){
			this.className = name;
			this.classPackage = pack;
		}
		
		public void setClassName(String name){
			this.className = name;
		}
		
		public String getClassName() {
			return this.className;
		}
		
		public void setClassPackage(String pack) {
			this.classPackage = pack;
		}
		
		public String getClassPackage() {
			return this.classPackage;
		}
		
		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder("package:{");
			sb.append(classPackage);
			sb.append("} ");
			sb.append("  name:{");
			sb.append(className);
			sb.append("}");
			return sb.toString();
		}
		
	}
	
	
	
}
