/*
 * Looks up, for each input class model, the import declarations stored in the database for its
 * source file and attaches them to that model. computeResultsList prepares one query and walks the
 * input models. For each model, getQueryResult binds the file name, the project path and the four
 * import-kind ordinals. getImports then rebuilds dotted import names from rows that each hold one
 * name segment. The input list is filled in place and returned, and each import travels as an
 * IntString that pairs the name with its kind ordinal.
 */
package com.ez.java.project.graphs.rao;

import com.ez.java.compiler.mem.EZJReferenceContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportsRAO extends AbstractImportInheritRAO
{   
	private static final Logger L = LoggerFactory.getLogger(ImportsRAO.class);
	/**
	 * The four context placeholders are bound to the ordinals of the four import kinds, so only
	 * import references come back; rows are ordered by reference id, so grouping in getImports
	 * sees the rows of one reference id together.
	 */
	private static final String GET_IMPORTS =
			new String("SELECT a.referenceid AS IDS, a.sequence AS ORDERS, a.sname AS NAMES, d.context"
				+ "	AS CONTEXT "
				+ "FROM refnames AS a "

				+ "	INNER JOIN expressions AS b"
				+ "	ON a.referenceid = b.expressionid"

				+ "	INNER JOIN files AS c"
				+ "	ON c.fileid = b.fileid "

				+ "	INNER JOIN referrences AS d "
				+ "	ON d.referenceid = a.referenceid"

				+ "	WHERE c.fname = ? AND"
				+ "	c.path = ?"
				+ "	AND d.context IN (?, ?, ?, ?)"
				+ "	ORDER BY a.referenceid, a.sequence");

	
    /**
     * ImportsRAO constructor
     * 
     * @param input
     * @param conn
     * @param dbServer
     */
	protected ImportsRAO(List<ImportInheritObject> input, Connection conn, String dbServer)
    {
		this.dbServer = dbServer;
        setInputClasses(input);
        initConnection(conn);
    }

    

    /**
     * Binds file name, path and the four import-kind ordinals into the reused statement; returns
     * null if the query fails, and the caller then skips that class.
     */
    private ResultSet getQueryResult(String filename, String path, PreparedStatement stmt)
    {
    	ResultSet result = null;

    	try
    	{
    		// One statement is reused for every input model, so the previous model's bindings are
    		// dropped before rebinding.
    		stmt.clearParameters();
        	stmt.setString(1, filename);
        	stmt.setString(2, path);
        	// The context column is compared with enum ordinals, so these bindings depend on the
        	// declaration order of the EZJReferenceContext constants.
        	stmt.setInt(3, EZJReferenceContext.ONDEMAND_IMPORT.ordinal());
        	stmt.setInt(4, EZJReferenceContext.ONDEMAND_STATIC_IMPORT.ordinal());
        	stmt.setInt(5, EZJReferenceContext.SINGLE_IMPORT.ordinal());
        	stmt.setInt(6, EZJReferenceContext.SINGLE_STATIC_IMPORT.ordinal());
        	result = stmt.executeQuery();
        	
        } catch (SQLException e)
        {
            L.error("Cannot get class ids in database for resource {}, {}", path, filename, e);
        }
 
    	return result;
    }

    @Override
	protected List<ImportInheritObject> computeResultsList()
    {
        // The statement is prepared once for the whole loop and closed by try-with-resources. A
        // SQLException that escapes ends the loop, so the remaining models get no imports, but the
        // list is still returned.
        try (PreparedStatement stmt = connection.prepareStatement(GET_IMPORTS))
        {
            Iterator<ImportInheritObject> it = inputClasses.iterator();
            while (it.hasNext())
            {
            	ImportInheritObject obj = it.next();

            	String filename = getFileName(obj.getResource());
            	String path = getPathInProject(obj.getResource());

            	// A null result means the query failed and was logged; that model is left without
            	// imports and the loop goes on.
            	ResultSet rs = getQueryResult(filename, path, stmt);
            	if (rs != null)
            		getImports(rs, obj);

                L.debug("finished get imports for resource {}", filename);
            }
        } catch (SQLException e)
        {
        	L.error("Fails to retrieve data ", e);
        }

        // The list given to the constructor is returned, with imports added to its models.
        return (inputClasses);
    }

    // Rows of the same reference id hold the name segments of one import, indexed by their sequence;
    // when the id changes, the collected segments are joined with '.' into one import entry.
    private void getImports(ResultSet rs, ImportInheritObject model) throws SQLException
    {
    	// Slots are indexed by the sequence column, so a sequence value must lie in 0..24. Gaps
    	// are allowed because null slots are skipped when the name is joined.
    	String[] ordString = new String[25];
    	List<IntString> impList = new ArrayList<IntString>();
    	String importClass = "";

    	for (int i=0; i<ordString.length; i++)
    	{
    		ordString[i] = null;
    	}

    	int idOld = -1;
    	int id = -1;
    	int order = -1;
    	String names = "";
    	int context = -1;
    	int lastContext = context;
    	boolean dirty = false;

    	while (rs.next())
    	{
    		id = rs.getInt("IDS");
    		order = rs.getInt("ORDERS");
    		names = rs.getString("NAMES");
    		context = rs.getInt("CONTEXT");

    		// A new reference id closes the previous import. For example, rows (7,0,java),
    		// (7,1,util), (7,2,List) followed by (9,0,org) build ".java.util.List" when the row
    		// for id 9 is read. That is trimmed to java.util.List, and then slot 0 is set to org.
    		if (id != idOld)
    		{
    			importClass = "";

      			for (int i=0; i<ordString.length; i++)
      			{
      				if (ordString[i] != null)
      					importClass = importClass + "." + ordString[i];
      			}

      			if (importClass.length() > 0 && importClass.charAt(0) == '.')
      				importClass = importClass.substring(1, importClass.length());

      			if (importClass.length() > 0)
      			{
      				// The kind comes from a later row of the previous id. When that id had only
      				// one row, lastContext is still -1 and the context of the row just read is
      				// used instead.
      				int cont = lastContext;
      				if (cont < 0)
      					cont = context;
      				IntString obj = new IntString(importClass, cont );
      				impList.add(obj);
      				// Reset so that a following single-row import does not inherit this import's
      				// kind.
      				lastContext = -1;

      				// Clearing keeps the segments of a longer import from leaking into a shorter
      				// one that follows.
      				for (int i=0; i<ordString.length; i++)
      	    		{
      	    			ordString[i] = null;
      	    		}
      			}

      			ordString[order] = names;
      			dirty = true;
    		}
    		else
    		{
    			ordString[order] = names;
    			dirty = true;
    			lastContext = context;
    		}

    		idOld = id;
    	}

    	// The last reference id never sees an id change, so its segments are flushed here. dirty
    	// stays false only when the result set had no rows.
    	if (dirty)
    	{
   			importClass = "";

  			for (int i=0; i<ordString.length; i++)
  			{
  				if (ordString[i] != null)
  					importClass = importClass + "." + ordString[i];
  			}

  			if (importClass.length() > 0 && importClass.charAt(0) == '.')
  				importClass = importClass.substring(1, importClass.length());

  			ordString[order] = names;
  			if (importClass.length() > 0)
  			{
  				int cont = lastContext;
  				if (cont < 0)
  					cont = context;
  				IntString obj = new IntString(importClass, cont );
  				impList.add(obj);
  			}
    	}

    	// The list is passed even when it is empty, that is, when no import rows matched.
    	model.addImports(impList);
    }
    
    /**
     * Pairs an import name with the ordinal of its import kind. structureKind starts at -1 and
     * changes only through its setter.
     */
    public static class IntString
    {
    	private String importName;
    	private int importKind;
    	private int structureKind = -1;

    	public IntString(String string, int in)
    	{
    		importName = string;
    		importKind = in;
    	}

    	public void setImportName(String name)
    	{
    		importName = name;
    	}

    	public String getImportName()
    	{
    		return importName;
    	}

    	public void setImportKind(int kind)
    	{
    		importKind = kind;
    	}

    	public void setStructureKind(int kind)
    	{
    		structureKind = kind;
    	}

    	public int getStructureKind()
    	{
    		return structureKind;
    	}

    	public int getImportKind()
    	{
    		return importKind;
    	}

    	@Override
    	public String toString()
    	{
    		return new StringBuilder(
    				"type:{ ").append(importKind)
    				.append(" }").append(" text:{ ")
    				.append(importName)
    				.append(" } ")
					.append("structKind:{")
					.append(structureKind)
					.append("}").toString();
    	}
    	
        /**
         * hashCode and equals both use all three fields, so changing any field of an instance held
         * in a hash-based collection hides it from lookups.
         */
        @Override
		public int hashCode() {
        	final int prime = 31;
			int result = 1;
			result = prime * result + importKind;
			result = prime * result + ((importName==null) ? 0 : importName.hashCode());
			result = prime * result + structureKind;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			IntString other = (IntString) obj;
			if (importKind != other.importKind)
				return false;
			if (importName == null) {
				if (other.importName != null)
					return false;
			} else if (!importName.equals(other.importName))
				return false;
			if (structureKind != other.structureKind)
				return false;
			return true;
		}

    }

}
