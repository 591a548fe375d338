/*
 * Lists the classes declared in a set of resources by querying the structures stored for each file
 * name and folder path, joined to their kind, package and enclosing structure.
 * computeResultsAsList walks the inputs in order, runs GET_CLASSES once per resource through
 * getClasses, and appends the ImportInheritObjects that getClassesFromResultSet builds, each
 * linked back to its resource.
 */
package com.ez.java.project.graphs.rao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllClassesRAO extends AbstractImportInheritRAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	private static final Logger L = LoggerFactory.getLogger(AllClassesRAO.class);
    
    /**
     * The LEFT JOIN on outerid keeps top-level classes, for which PARENT comes back null. The
     * inner joins drop any structure that has no referable, file or package row. The parameters
     * are the file name without extension and the project-relative folder path.
     */
    private static final String GET_CLASSES = 
        new String("" +
        		"SELECT a.sname AS NAMES, b.referablekind AS KINDS, d.qname AS PACKAGES, parent.sname AS PARENT " +
        		"FROM structures AS a " +
        		" LEFT JOIN structures AS parent " +
        		"ON parent.referableid = a.outerid " +
        		"INNER JOIN referables AS b " +
        		" ON b.referableid = a.referableid " +
        		"INNER JOIN files AS c " +
        		" ON c.fileid = b.fileid " +
        		"INNER JOIN packages AS d " +
        		"ON a.packageid = d.referableid " +
        		"WHERE c.fname = ? " +
        		"AND c.path = ? " );
    
	/**
	 * @param input
	 * @param conn
	 */
	public AllClassesRAO(List<IResource>input, Connection conn){
		setInputs(input);
		initConnection(conn);
	}

	
	/**
	 * The abstract hook returns null here; this class produces its results through
	 * computeResultsAsList.
	 */
	@Override
	protected List<ImportInheritObject> computeResultsList(){
		return null;
	}
	
	
	/**
	 * @return the classes defined in all input resources
	 */
	public List<ImportInheritObject> computeResultsAsList() {
		// Results from all resources are appended into one flat list, in input order.
		List<ImportInheritObject> listResult = new ArrayList<ImportInheritObject>();

		Iterator<IResource> it = inputs.iterator();
		while(it.hasNext()) {
			IResource res = it.next();
			
			String fname = getFileName(res);			
			String path = getPathInProject(res);			
		
			List<ImportInheritObject> result = getClasses(fname, path,res);				
			listResult.addAll(result);
		}
		
		return listResult;
	}
	
	
	
	
	/**
	 * Get for resource filename the class that they are defined in it
	 * @param fname
	 * @param path
	 * @return the list of the class or null if an error occurs
	 */
	private List<ImportInheritObject> getClasses(String fname, String path, IResource res) {
		List<ImportInheritObject> result = null;
        // try-with-resources closes the statement and the result set; an SQLException is logged
        // and the result stays null.
        try (PreparedStatement stmt = connection.prepareStatement(GET_CLASSES)) {
			stmt.setString(1, fname);
			stmt.setString(2, path);
	              
			try (ResultSet rs = stmt.executeQuery()) {
				result = getClassesFromResultSet(rs,res);
			}
        }catch (SQLException e) {
        	L.error("Cannot retrieve data from db for getClasses()", e );
		}
        return result;
	}
	
	private List<ImportInheritObject> getClassesFromResultSet(ResultSet rs, IResource res){
		List<ImportInheritObject> result = new ArrayList<ImportInheritObject>();
		try{
			while(rs.next()){
				String className = rs.getString("NAMES");
				int kind = rs.getInt("KINDS");
				String packa = rs.getString("PACKAGES");
				String parent = rs.getString("PARENT");
				
				// A null package is stored as the empty string, which stands for the default
				// package.
				if(packa==null){
					packa = "";//default package
				}
				// Rows with a null or empty name are logged and skipped, so the list can be
				// shorter than the number of rows.
				if(className!=null && className.length()>0){
					ImportInheritObject obj = new ImportInheritObject();
					obj.setName(className);
					obj.setKind(kind);
					obj.setPackage(packa);
					obj.setOuterClassName(parent);
					obj.setResource(res);
					result.add(obj);
				}else{
					L.warn("bad data from db for class name");
				}
			}
		
		} catch (SQLException e) {
			// A read error stops the loop, and the objects already built are still returned.
			L.error("error on reading the resultset", e);
		}
		return result;
	}
	
	
}
