/*
 * Sets the structure kind on the single-type import entries already attached to each
 * ImportInheritObject. For each such import it finds every structure whose simple name equals the
 * import's last segment. It rebuilds each candidate's full name by walking outer structures with a
 * second query. It takes the kind of the first candidate whose package plus nested name equals the
 * import name, ignoring case. Both statements are prepared once, reused for all objects and closed
 * by try-with-resources.
 */
package com.ez.java.project.graphs.rao;

import com.ez.java.compiler.mem.EZJReferenceContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportsKindRAO extends AbstractImportInheritRAO
{
	public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n" + "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	private final static Logger L = LoggerFactory.getLogger(ImportsKindRAO.class);

	/**
	 * Parameter is a simple name; each row gives package, id, outer structure id and kind of one
	 * structure with that name.
	 */
	private static final String GET_STRUCTURE = new String("SELECT a.referableid AS refID, c.qname AS PACK, a.sname AS NAME, a.outerid AS OUTID, b.referablekind AS KIND FROM structures AS a "+ //
			"INNER JOIN referables AS b ON a.referableid = b.referableid " +//
			"INNER JOIN packages AS c ON c.referableid = a.packageid " +//
			"WHERE a.sname = ? ");

	/**
	 * Parameter is a structure id; returns that structure's simple name and its own outer id, one
	 * step up the nesting chain.
	 */
	private static final String GET_OUTER = new String("SELECT a.sname AS NAME, a.outerid AS OUTID FROM structures AS a "+ //
			"INNER JOIN referables AS b ON a.referableid = b.referableid " +//
			"INNER JOIN packages AS c ON c.referableid = a.packageid " +//
			"WHERE a.referableid = ? ");

	protected ImportsKindRAO(List<ImportInheritObject> input, Connection conn, String dbServer)
	{
		this.dbServer = dbServer;
		setInputClasses(input);
		initConnection(conn);
	}

	@Override
	protected List<ImportInheritObject> computeResultsList()
	{

		ResultSet rs;

		try (PreparedStatement stmt = connection.prepareStatement(GET_STRUCTURE);
				PreparedStatement stmtOUT = connection.prepareStatement(GET_OUTER))
		{

			
			Iterator<ImportInheritObject> it = inputClasses.iterator();
			while (it.hasNext())
			{
				ImportInheritObject obj = it.next();

				List<ImportsRAO.IntString> imp = obj.getImports();
				Iterator iter = imp.iterator();
				while (iter.hasNext())
				{
					ImportsRAO.IntString intString = (ImportsRAO.IntString) iter.next();

					// Imports of any other kind keep their structure kind untouched.
					if (intString.getImportKind() == EZJReferenceContext.SINGLE_IMPORT.ordinal())
					{
						String name = intString.getImportName();
						String[] all = name.split("\\.");
						// For a.b.Outer.Inner the search key is Inner; a name without dots is used
						// whole.
						name = all[all.length - 1]; // search only last item

						rs = getQueryResult(name, stmt);

						getImports(rs, intString, stmtOUT);
					}

				}
			}

		}
		catch (SQLException e)
		{
			L.error("Cannot instantiate prepared statement ", e);
		}
		return inputClasses;
	}

	/**
	 * Stops at the first matching row, so later rows cannot overwrite the kind. If getQueryResult
	 * returned null after an error, rs.next() throws and the catch logs it, leaving this import
	 * without a kind.
	 */
	private void getImports(ResultSet rs, ImportsRAO.IntString imp, PreparedStatement stmt)
	{
		try
		{
			while (rs.next())
			{
				String pack = rs.getString("PACK");
				String name = rs.getString("NAME");
				int outid = rs.getInt("OUTID");
				int kind = rs.getInt("KIND");
				
				String wholeName = getWholeName(name, outid, stmt);
				// Example: NAME Inner nested in Outer in package a.b gives a.b.Outer.Inner, which
				// matches the import a.b.Outer.Inner.
				wholeName = pack + "."+wholeName;
				
				if (imp.getImportName().equalsIgnoreCase(wholeName))
				{	
					imp.setStructureKind(kind);
					break;
				}
				
			}
		}
		catch (Exception e)
		{
			L.error("Cannot read ResultSet ", e);
		}

	}
	
	
	/**
	 * Prefixes outer names while outid is positive, and JDBC getInt returns 0 for SQL NULL, so a
	 * top-level structure ends the walk. Given Inner with outid 7, where row 7 is Outer with outid
	 * 0, the result is Outer.Inner. On SQLException the name built so far is returned.
	 */
	private String getWholeName(String name, int outid, PreparedStatement stmt)
	{
		String result = name;
		
		try {
			
			while (outid > 0)
			{
				stmt.clearParameters();
				stmt.setInt(1, outid);
				
				ResultSet rs = stmt.executeQuery();
				if (rs.next())
				{
					String outName = rs.getString("NAME");
					outid = rs.getInt("OUTID");
					result = outName + "." + result;
				}
				else
				{
					break; // outer structure not found
				}
			}
		
		} 
		catch (SQLException e) {
			L.error("Cannot retrieve outer classes ", e);
		}
		
		return result;
		
	}

	/**
	 * Returns null when binding or running the query fails.
	 */
	private ResultSet getQueryResult(String param, PreparedStatement stmt)
	{
		
		ResultSet result = null;
		
		try
		{
			
			stmt.clearParameters();
			stmt.setString(1, param);

			result = stmt.executeQuery();

		}
		catch (SQLException e)
		{
			L.error("Error on interrogating db ", e);
		}
		
		return result;
	}

}
