/*
 * Base for the readers that query the analysis database about Java resources. Subclasses store
 * their resource or class inputs and a JDBC connection in the protected fields through the
 * setters, then implement computeResultsList. It also supplies helpers that split a resource into
 * the file name and folder path used as query parameters, plus a statement closer that logs
 * failures instead of throwing.
 */
package com.ez.java.project.graphs.rao;

import com.ez.internal.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractImportInheritRAO {
	
	private static final Logger L = LoggerFactory.getLogger(AbstractImportInheritRAO.class);
	
	
	protected List<IResource> inputs;
	protected List<ImportInheritObject> inputClasses;
	protected Connection connection;
	/**
	 * Database dialect name, assigned directly by subclasses; ExtendsRAO compares it with
	 * "sqlServer".
	 */
	protected String dbServer;
	

	protected void setInputs(List<IResource>input) {
		this.inputs = input;
	}
	
	protected void setInputClasses(List<ImportInheritObject> in) {
		this.inputClasses = in;
	}
	
	protected void initConnection(Connection conn){
		this.connection = conn;
	}

	/**
	 * Skips null statements and logs a close failure instead of throwing, so it can be called from
	 * finally blocks.
	 */
	protected static void closeStatement(PreparedStatement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				L.error("Fail to close preparedStatement ", e);
			}
		}
	}
	
	
	protected abstract List<ImportInheritObject> computeResultsList();
	
	
	
	/**
	 * @param resource
	 * @return the resource name without its extension
	 */
	protected String getFileName(IResource resource) {
		String filename = resource.getName();
		filename= Utils.removeExtension(filename);
		return filename;
	}

	/**
	 * @param resource
	 * @return the project relative folder path of the resource, or null on error
	 */
	public static String getPathInProject(IResource resource) {
		String result = null;
		try{
			String filename = resource.getName();
			String relPath = resource.getProjectRelativePath().toString();
			// Keeps the project-relative path up to the first occurrence of the file name; for
			// "src/a/B.java" with name "B.java" the result is "src/a/". Any exception is logged
			// and null is returned.
			result = relPath.substring(0, relPath.indexOf(filename));
		}catch(Exception e){
			L.error("Cannot get path for resource {}", resource.getName(), e );
		}
		return result;
	}
	
	
}
