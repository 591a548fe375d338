/*
 * Reads the distinct qualified names of packages that contain at least one structure, using an
 * inner join from packages to structures. computeResults prepares and runs the query once, and
 * getAllPackages filters the rows. The connection must be set through the constructor or
 * initConnection before computeResults is called.
 */
package com.ez.java.project.graphs.rao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllPackagesRAO {
	 public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	 private static final Logger L = LoggerFactory.getLogger(ImplementsRAO.class);
	 
	 private static final String GET_PACKAGES=
		 new String("" +
		 		"SELECT DISTINCT a.qname AS PACK FROM packages AS a " +
		 		"INNER JOIN structures AS b ON b.packageid = a.referableid ");
		 
	 protected Connection connection;
	 
	 /**
	  * @param conn
	  */
	 public AllPackagesRAO(Connection conn) {
		 initConnection(conn);
	 }
	 
	 public void initConnection(Connection conn){
		 this.connection = conn;
	 }
	
	 
     
	 /**
	  * 
	  * Function for getting all the packages from the db
	  * @param rs
	  * @return the package names, without the default package
	  * @throws SQLException
	  */
	 
	 private List<String> getAllPackages(ResultSet rs) throws SQLException {
		 List<String> result = new ArrayList<String>();
		 // A null result set yields an empty list rather than an exception.
		 if(rs!=null){
			 String pack = "";
			 while(rs.next()){
				 pack = rs.getString("PACK");
				 // Null names and the "@" entry are left out as the default package and only
				 // logged at debug level.
				 if(pack!=null && !pack.equals("@")) {
					 result.add(pack);
				 } else {
					 L.debug("default package");
				 }
			 }
		 }
		 return result;
	 }

	 
	 
	 public List<String> computeResults() {
		 List<String> result = null;
	        // Both the statement and the result set are closed by try-with-resources. On an
	        // SQLException null is returned rather than an empty list, so a failure can be told
	        // apart from having no packages.
	        try (PreparedStatement stmt = connection.prepareStatement(GET_PACKAGES);
	        		ResultSet rs = stmt.executeQuery()) {
	            result = getAllPackages(rs);
	        } catch (SQLException e) {
	        	L.error("Fail to connect to db", e);
	        }
	        return result;
	 }
	 
}
